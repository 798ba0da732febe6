/*
 * Fetches a driver's confirmation of one appointment from
 * WS_TAXI_GET_DRIVER_COMMIT_APPOINT_URL_JSON + appointmentId + "/status". Unlike the cancel
 * workers, this one takes the id as an argument instead of reading a static bean. Parsing and the
 * shape of the result are left entirely to ConfirmAppointJsonFactory.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.ConfirmAppointJsonFactory;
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
 * 功能：获取司机确认预约信息
 ******************************************/
public class ConfirmAppointWorker {
    public static Bundle start(String appointmentId) throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Mode value 0 is passed, as with the other status and list lookups; for an id of "7" the
        // URL is base + "7/status".
        NetworkConnection.NetworkConnectionResult result = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_GET_DRIVER_COMMIT_APPOINT_URL_JSON+ appointmentId+"/status",
                        0, RequestDataProvider.getPointCommitInfoRequestMap);
        // No worker-type tag is added here, so the returned Bundle holds only what the factory
        // puts in it.
        return ConfirmAppointJsonFactory.parseResult(result.wsResponse);
    }
}
