/*
 * Creates an appointment by sending RequestDataProvider.createPointmentRequestMap to the
 * create-appointment service. CreateAppointJsonFactory pulls the new appointment id out of the
 * reply. The Bundle pairs that id with the worker-type tag, so the consumer can both route the
 * result and keep the id for later status checks or cancellation.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.CreateAppointJsonFactory;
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
 * 功能：创建预约
 ******************************************/
public class CreatePointmentWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // The request map must be filled before the call; mode value 1 is passed, matching the
        // other submitting workers.
        NetworkConnection.NetworkConnectionResult result = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_CREATE_APPOINTMENT_URL_JSON,
                        1, RequestDataProvider.createPointmentRequestMap);

        // Parsing happens before the Bundle is built, so a JSONException from the factory means no
        // Bundle is returned at all.
        String appointment_id = CreateAppointJsonFactory.parseResult(result.wsResponse);

        Bundle bundle = new Bundle();
        // The id is stored as given, even when it is null.
        bundle.putString("appointment_id", appointment_id);
        // The tag is set whatever the parsed id turns out to be.
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT);

        return bundle;
    }
}
