/*
 * Queries nearby devices through WS_TAXI_NEARBY_URL_JSON with
 * RequestDataProvider.nearbyRequestMap, and NearbyJsonFactory builds the returned Bundle. Any
 * position or radius must already be in the request map, because the worker sends it unchanged.
 * Errors propagate to the caller.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.NearbyJsonFactory;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;
import com.elvezo.bymetaxi.restfull.network.NetworkConnection;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

/******************************************
 * 功能：获取附近设备信息
 ******************************************/
public class NearbyWorker {

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 0 is passed, and the map is read at call time, so the latest values are the
        // ones sent.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_NEARBY_URL_JSON, 0,
                        RequestDataProvider.nearbyRequestMap);

        // The Bundle's layout is defined entirely by the factory.
        return NearbyJsonFactory.parseResult(wsResult.wsResponse);
    }

}
