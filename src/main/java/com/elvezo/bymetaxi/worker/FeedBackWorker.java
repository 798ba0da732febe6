/*
 * Sends user feedback held in RequestDataProvider.feedbackRequestMap to the feedback service. The
 * method returns nothing: the reply and its status are discarded, so a normal return is the only
 * sign of success and every failure reaches the caller as one of the declared exceptions.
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
 * 功能：发送反馈
 ******************************************/
public class FeedBackWorker {
    public static void start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 1 is passed; the returned result object is not kept.
        NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_FEEDBACK_URL_JSON, 1,
                        RequestDataProvider.feedbackRequestMap);

    }
}
