/*
 * Cancels a submitted appointment by building its URL from the cancel base URL,
 * AppointKeyBean.cancelAppoint_id and "/cancel". The id is read from a static field at call time,
 * so it has to be assigned before start(). The reply body is ignored, and the Bundle reports only
 * the numeric status from the connection result and the worker-type tag.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.bean.AppointKeyBean;
import com.elvezo.bymetaxi.config.WSConfig;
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
 * 功能：取消已提交预约
 ******************************************/
public class CancelPointmentWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // Plain string concatenation: base + "42" + "/cancel" gives base42/cancel, so the base
        // must already end with whatever separator the service needs, and a null id becomes the
        // text "null".
        NetworkConnection.NetworkConnectionResult result = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_CANCEL_APPOINT_CODE_URL_JSON+ AppointKeyBean.cancelAppoint_id+"/cancel",
                        2, RequestDataProvider.cancelPointmentRequestMap);

        Bundle bundle = new Bundle();
        // The status is copied without being checked, so the caller decides what counts as
        // success.
        bundle.putInt("status", result.status);
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_CANCEL_APPOINT);

        return bundle;
    }
}
