/*
 * Obtains an invite code and stores it in the shared static UserInfoBean.invite_code. The remote
 * service is asked first and its "invite_code" field is read. If that field is empty, a second,
 * local-network endpoint is asked and its "result" field replaces the code. A non-empty final code
 * sets InfoActivity.autoInvite. Any network, JSON or service exception propagates to the caller
 * and leaves later steps undone.
 */
package com.elvezo.bymetaxi.worker;

import android.util.Log;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapview.InfoActivity;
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
import org.json.JSONObject;

public class GetInviteCodeWorker {
	public static void start() throws IllegalStateException, IOException,
			URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException,
			UserPermissionException, ServiceRefuseException,
			ResponseNullException, RequestParameterException {

		// Sends getInviteCodeRequestMap as the request data; if this call throws, the fallback
		// request is never attempted.
		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(
						"https://service.example/appstore-management/app_pushed/getInviteCode",
						1, RequestDataProvider
								.getInviteCodeRequestMap);

		// getString throws JSONException when the key is absent, so only an empty string, not a
		// missing field, leads to the fallback.
		UserInfoBean.invite_code = new JSONObject(wsResult.wsResponse)
				.getString("invite_code");// 从服务器得到的邀请码
		Log.e("inviteCodeFromService:--------------->", UserInfoBean.invite_code);

		//如果没有从服务器得到邀请码
		if (UserInfoBean.invite_code.equals("")) {
			// Called without a request map, and only when the service returned an empty code.
			NetworkConnection.NetworkConnectionResult wsResultFromPad = NetworkConnection
					.retrieveResponseFromService(
							"http://192.168.43.1:8088/invite/getInviteCode",
							0);
			// Overwrites the shared code; if this result is also empty, autoInvite is left
			// unchanged.
			UserInfoBean.invite_code = new JSONObject(wsResultFromPad.wsResponse)
					.getString("result");// 从pad得到的邀请码
			Log.e("inviteCodeFromPad:--------------->", UserInfoBean.invite_code);
		}
		
		//如果得到了邀请码，标记自动邀请
		if(!UserInfoBean.invite_code.equals("")){
			// This method only ever sets the flag to true, so a true value from an earlier run
			// survives a later empty code.
			InfoActivity.autoInvite = true;
		}
	}

}
