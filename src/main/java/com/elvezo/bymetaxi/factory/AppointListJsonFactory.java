/*
 * Parses a JSON array of appointments into AppointInfoModel objects and returns them in a Bundle
 * under a list key, together with the worker type that tells the receiver which request produced
 * the result.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.AppointInfoModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointListJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONArray appointInfoArray = null;
		ArrayList<AppointInfoModel> appointConfirmInfoArrayList = new ArrayList<AppointInfoModel>();
		// The response must be a top-level JSON array; an empty array still yields an empty list
		// plus the worker type.
		appointInfoArray = new JSONArray(wsResponse);
		int size = appointInfoArray.length();
		for(int i=0;i<size;i++){
			JSONObject parser = appointInfoArray.getJSONObject(i);
			//get confirmed data parser
			AppointInfoModel appoint = new AppointInfoModel();
			// getString throws JSONException when a key is missing, so one incomplete entry aborts
			// the whole parse and no Bundle is returned.
			appoint.appointment_id = parser.getString("appointment_id");
			appoint.status = parser.getString("status");
			appoint.dest_addr = parser.getString("dest_addr");
			appoint.src_addr = parser.getString("src_addr");
			appoint.time_executed = parser.getString("time_executed");
			appoint.phone_number = parser.getString("phone_number");
			appoint.license_number = parser.getString("license_number");
			appoint.driver_name = parser.getString("driver_name");
			appointConfirmInfoArrayList.add(appoint);
		}
		bundle.putParcelableArrayList("com.elvezo.taxi.nearby.appoint.list", appointConfirmInfoArrayList);
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_MY_APPOINT_LIST);
		return bundle;
	}

}
