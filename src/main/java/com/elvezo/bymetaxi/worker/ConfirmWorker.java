/*
 * Polls the status of the current taxi order at WS_TAXI_PART_URL_JSON + UserInfoBean.callingId +
 * "/status" and hands the reply to ConfirmJsonFactory. It shares its base URL with CancelWorker
 * and DetailWorker, so a change to that constant affects all three. The caller gets the factory's
 * Bundle unchanged, and exceptions propagate.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.ConfirmJsonFactory;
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
 * 功能：获取确认信息
 ******************************************/
public class ConfirmWorker {


    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // callingId is read when start() runs, so it must be set before polling; for an id of "9"
        // the path ends in "9/status".
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_PART_URL_JSON + UserInfoBean.callingId +"/status", 0,
                        RequestDataProvider.confirmRequestMap);

        // The factory alone decides the Bundle's keys; no worker-type tag is added.
        return ConfirmJsonFactory.parseResult(wsResult.wsResponse);
    }

}
