/*
 * Cancels the current order by sending cancelRequestMap to WS_TAXI_PART_URL_JSON +
 * UserInfoBean.callingId + "/cancel". The reply is discarded: success is signalled only by start()
 * returning, while failures arrive as the declared exceptions. The returned Bundle holds just the
 * worker-type tag.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.bean.UserInfoBean;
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
 * 功能：取消订单
 ******************************************/
public class CancelWorker {

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
        // callingId is a static field read at call time, so it must hold the order id first; a
        // null becomes "null" in the path, for example base + "null/cancel".
        NetworkConnection.retrieveResponseFromService(WSConfig.WS_TAXI_PART_URL_JSON + UserInfoBean.callingId +"/cancel", 2,
                RequestDataProvider.cancelRequestMap);

        Bundle bundle = new Bundle();
        // No reply data is added, so consumers can rely only on this tag.
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORE_TYPE_CANCEL);

        return bundle;
    }
}
