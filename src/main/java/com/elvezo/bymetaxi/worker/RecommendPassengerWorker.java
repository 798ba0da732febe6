/*
 * Sends the passenger-recommendation request built in
 * RequestDataProvider.recommendPassengerRequestMap to a fixed endpoint and turns the JSON reply
 * into a Bundle. The Bundle carries the server's status code under "status" and a worker-type tag.
 * The call runs synchronously on the calling thread, so network, service and JSON failures all
 * reach the caller as the declared exceptions.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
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
import org.json.JSONObject;

public class RecommendPassengerWorker {
    public static Bundle start() throws IllegalStateException,
            IOException, URISyntaxException, RestClientException,
            ParserConfigurationException, JSONException,
            UserPermissionException, ServiceRefuseException,
            ResponseNullException, RequestParameterException {

        // 通过网络与服务器交流，发送推荐请求，接收返回
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService("https://app.service.example/app_passenger_pushed/sendDownloadMsg",
                1, RequestDataProvider.recommendPassengerRequestMap);

        Bundle bundle = new Bundle();
        // The whole response must be one JSON object. A body that is an array or is not JSON
        // throws JSONException here.
        JSONObject respJson = new JSONObject(wsResult.wsResponse);
        // getInt throws JSONException if "status_code" is missing or cannot be read as a number. A
        // reply such as {"status_code":0} stores 0 under "status".
        int resStatus = respJson.getInt("status_code");
        bundle.putInt("status", resStatus);
        // 为workerType赋值，以便在消息处理时知道是由那个Worker发出的消息，于而进行相应的处理
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER);
        return bundle;
    }

}
