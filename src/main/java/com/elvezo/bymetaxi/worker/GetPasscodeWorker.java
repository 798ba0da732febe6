/*
 * Requests an SMS passcode using RequestDataProvider.getPasscodeRequestMap and parses the reply
 * with GetPasscodeJsonFactory. It is the only worker here that calls the five-argument form of
 * retrieveResponseFromService, passing OUTTIME for both trailing arguments. Exceptions propagate,
 * and the factory alone shapes the returned Bundle.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.GetPasscodeJsonFactory;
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
 * 功能：获取短信密码
 ******************************************/
public class GetPasscodeWorker {
    /**
     * Shared by both trailing arguments of the call below, so changing it changes both together.
     */
    private static final int OUTTIME = 90000;

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
        // Mode value 0 is passed, like the other lookups; only the extra OUTTIME arguments set
        // this call apart.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_GET_PASSCODE_JSON, 0,
                        RequestDataProvider.getPasscodeRequestMap, OUTTIME, OUTTIME);

        return GetPasscodeJsonFactory.parseResult(wsResult.wsResponse);
    }
}
