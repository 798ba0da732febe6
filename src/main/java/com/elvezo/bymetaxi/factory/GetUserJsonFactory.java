/*
 * Loads the user profile from a JSON object into the static fields of UserInfoBean, so the result
 * is shared app-wide. The Bundle carries only the worker type, and receivers read the data from
 * UserInfoBean.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject userInfoJson = new JSONObject(wsResponse);
		int size = userInfoJson.length();
		// An empty object leaves the previous UserInfoBean values untouched; a partial object
		// throws partway, leaving earlier fields already overwritten.
		if (userInfoJson != null && size != 0) {
			UserInfoBean.username = userInfoJson.getString("username");
			UserInfoBean.phoneNumber = userInfoJson.getString("phone_number");
			UserInfoBean.gender = userInfoJson.getString("gender");
			UserInfoBean.invite_code = userInfoJson.getString("invite_code");
			UserInfoBean.birth = userInfoJson.getString("birthday");
			UserInfoBean.callings = userInfoJson.getString("callings");
			UserInfoBean.appointments = userInfoJson.getString("appointments");
			// points is read as an int, so a non-numeric value throws JSONException.
			UserInfoBean.points = userInfoJson.getInt("points");
			UserInfoBean.status = userInfoJson.getString("status");
		}
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_GETUSER);
		return bundle;
	}

}
