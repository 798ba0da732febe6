/*
 * Fetches the member's profile from the get-user service using
 * RequestDataProvider.getUserRequestMap. The reply is returned as the Bundle built by
 * GetUserJsonFactory, with no worker-type tag added. The call blocks, and network, permission and
 * parsing failures all come back as the declared exceptions.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.GetUserJsonFactory;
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
 * 功能：获取会员信息
 ******************************************/
public class GetUserWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // The request map supplies all parameters and must be ready before start(); mode value 0
        // is passed.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_GET_USER_JSON, 0,
                        RequestDataProvider.getUserRequestMap);

        // Any key the consumer reads depends only on what the factory writes.
        return GetUserJsonFactory.parseResult(wsResult.wsResponse);
    }
}
