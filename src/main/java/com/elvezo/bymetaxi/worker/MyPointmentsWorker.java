/*
 * Lists the user's appointments by querying the appointment-list service with
 * RequestDataProvider.getPointmentListRequestMap. AppointListJsonFactory turns the reply into the
 * returned Bundle. Nothing is added by the worker itself, so filtering or paging parameters can
 * only come from the request map.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.AppointListJsonFactory;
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
 * 功能：查询预约列表
 ******************************************/
public class MyPointmentsWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 0 is passed; the endpoint is a fixed WSConfig constant with no id appended.
        NetworkConnection.NetworkConnectionResult result = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_GET_APPOINT_LIST_URL_JSON,
                        0, RequestDataProvider.getPointmentListRequestMap);


        // An empty list or a malformed reply is handled, or thrown, inside the factory, not here.
        return  AppointListJsonFactory.parseResult(result.wsResponse);
    }
}
