/*
 * Parses a confirm-calling response into a Bundle holding the numeric state, the worker type and,
 * when the confirm_calling object has fields, a ConfirmInfoModel of the driver and taxi details.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.ConfirmInfoModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject parser = new JSONObject(wsResponse);
		int state = parser.getInt("state");
		// getJSONObject throws when confirm_calling is missing or not an object, so the null check
		// below never sees null; only the empty-object case skips the model.
		JSONObject confirmInfo = parser.getJSONObject("confirm_calling");
		int confirmSize = confirmInfo.length();
		if (confirmInfo != null && confirmSize != 0) {
			ConfirmInfoModel confirm = new ConfirmInfoModel();
			confirm.id = confirmInfo.getString("calling_id");
			confirm.latitude = confirmInfo.getString("latitude");
			confirm.longitude = confirmInfo.getString("longitude");
			confirm.direction = confirmInfo.getString("direction");
			confirm.license_number = confirmInfo.getString("license_number");
			// The model's status comes from the taxi_status key, not a key named status.
			confirm.status = confirmInfo.getString("taxi_status");
			confirm.date_confirmed = confirmInfo.getString("date_confirmed");
			confirm.driver_name = confirmInfo.getString("driver_name");
			confirm.phone_number = confirmInfo.getString("phone_number");
			confirm.driver_id = confirmInfo.getString("driver_id");
			confirm.driver_avatar = confirmInfo.getString("driver_avatar");
			bundle.putParcelable("com.elvezo.taxi.nearby.extra.confirm", confirm);
		}
		bundle.putInt("state", state);
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_CONFIRM);
		return bundle;
	}

}
