/*
 * Asks the dispatch centre to place a phone call by sending
 * RequestDataProvider.phoneCallRequestMap to WS_TAXI_PHONE_CALL_JSON. It returns nothing and
 * discards the reply, so the caller learns of success only when no exception is thrown.
 */
package com.elvezo.bymetaxi.worker;

import com.elvezo.bymetaxi.config.WSConfig;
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
 * 功能：调度中心拨打电话
 ******************************************/
public class PhoneCallWorker {
    public static void start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 0 is passed; the result object is not used.
        NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_PHONE_CALL_JSON, 0,
                        RequestDataProvider.phoneCallRequestMap);

    }
}
