/*
 * Sends the add-user request held in RequestDataProvider.addUserRequestMap to the add-user service
 * and turns the reply into a Bundle. The call is synchronous, so the caller picks the thread, and
 * every declared exception passes straight through. The Bundle always carries the worker-type tag
 * from PoCRequestManager, and it carries user_id only when the reply parses as a JSON object with
 * that key.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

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

/******************************************
 * 功能：添加用户
 ******************************************/
public class AddUserWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

        // The request map is read as it stands at call time, so it must be filled before start();
        // the integer 1 is the mode value NetworkConnection expects for this endpoint.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_ADD_USER_URL_JSON, 1,
                        RequestDataProvider.addUserRequestMap);

        Bundle bundle = new Bundle();
        // A reply beginning with '[' is not parsed, because JSONObject would throw JSONException
        // on array text; in that case the Bundle holds only the worker type.
        if (!wsResult.wsResponse.startsWith("[")) {
            JSONObject parser = new JSONObject(wsResult.wsResponse);
            boolean hasUser_id = parser.has("user_id");
            // A missing key is not an error, so the caller must handle a Bundle with no user_id.
            if (hasUser_id) {
                bundle.putString("user_id", parser.getString("user_id"));
            }
        }
        // The tag is added after parsing, so it is present whether or not user_id was found, and
        // it lets the consumer route the result.
        bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_ADDUSER);

        return bundle;
    }
}
