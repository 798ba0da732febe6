/*
 * Submits the taxi-calling request from RequestDataProvider.callingRequestMap to the calling
 * service. It returns a Bundle with the worker-type tag and the calling_id that CallingJsonFactory
 * extracts from the reply. The worker adds no data of its own, so the request map must be complete
 * before start() runs. Network and parsing exceptions propagate unchanged.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.CallingJsonFactory;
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

/******************************************
 * 功能：叫车
 ******************************************/
public class CallingWorker {

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 1 is passed, the same as for the add-user, create-appointment and feedback
        // requests.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_CALLING_URL_JSON, 1,
                        RequestDataProvider.callingRequestMap);

        Bundle bundle = new Bundle();
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING);
        // Whatever parseResult returns is stored under calling_id, including null, which
        // Bundle.putString accepts, so the caller must check the value.
        bundle.putString("calling_id", CallingJsonFactory.parseResult(wsResult.wsResponse));

        return bundle;
    }

}
