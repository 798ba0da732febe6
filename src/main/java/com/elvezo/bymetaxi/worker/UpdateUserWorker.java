/*
 * Sends the user update built in RequestDataProvider.addUserRequestMap to a per-user URL made from
 * UserInfoBean.user_id. It returns a Bundle that always carries the update-user worker-type tag. A
 * "user_id" entry is added only when the reply is a JSON object that contains that key.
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
import org.json.JSONObject;

public class UpdateUserWorker {

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException,
            UserPermissionException, ServiceRefuseException, ResponseNullException,
            RequestParameterException {

        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(
                WSConfig.WS_TAXI_UPDATE_USER_URL_JSON + UserInfoBean.user_id + "/update",
                2, RequestDataProvider.addUserRequestMap);

        Bundle bundle = new Bundle();
        // A reply whose first character is "[" is treated as an array and not parsed, so the
        // Bundle holds only the worker type. Any other text must parse as a JSON object, or
        // JSONException is thrown.
        if(!wsResult.wsResponse.startsWith("[")){
            JSONObject jsonObject = new JSONObject(wsResult.wsResponse);
            // The has check is what lets a reply without "user_id" succeed. Without it, getString
            // would throw JSONException for the missing key.
            boolean hasUser_id = jsonObject.has("user_id");
            if(hasUser_id) {
                String user_id = jsonObject.getString("user_id");
                bundle.putString("user_id", user_id);
            }

        }
        // This is set on every path, including the array-reply path, so a handler can always tell
        // which worker produced the Bundle.
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_UPDATEUSER);
        return bundle;
    }

}
