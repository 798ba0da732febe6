/*
 * Parses a passcode-verification response into a Bundle carrying its status_code and the
 * verify-passcode worker-type tag; when the status is 200 it also copies the user object into
 * UserInfoBean's static fields.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPasscodeJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();

		JSONObject result = new JSONObject(wsResponse);
		// status_code is required; a missing or non-numeric value throws before anything is
		// stored.
		int statusCode = result.getInt("status_code");

		/**
		 * parse user info
		 */
		if(statusCode == 200){
			// getJSONObject throws rather than returning null when user is absent, so a 200
			// response must include it; an empty object skips the copy and leaves earlier
			// UserInfoBean values in place.
			JSONObject userJsonObject = result.getJSONObject("user");
			if(userJsonObject != null && userJsonObject.length() != 0){
				// Each key is read with getString, so a missing key throws partway through and
				// leaves the fields already set from this response.
				UserInfoBean.username = userJsonObject.getString("username");
				UserInfoBean.phoneNumber = userJsonObject.getString("phone_number");
				UserInfoBean.gender =  userJsonObject.getString("gender");
				UserInfoBean.invite_code = userJsonObject.getString("invite_code");
				UserInfoBean.birth = userJsonObject.getString("birthday");
				UserInfoBean.avatar = userJsonObject.getString("avatar");
				UserInfoBean.device_id = userJsonObject.getString("device_id");
				UserInfoBean.user_id = userJsonObject.getString("id");
				UserInfoBean.status = userJsonObject.getString("status");
			}
		}
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFYPASSCODE);
		bundle.putInt("status_code", statusCode);
		return bundle;
	}
}
