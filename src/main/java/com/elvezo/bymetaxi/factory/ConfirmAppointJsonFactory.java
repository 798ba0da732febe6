/*
 * Parses the confirmed-appointment response into a ConfirmAppointModel placed in a Bundle. The
 * Bundle's contents depend on the response: no confirm_appointment key gives an empty Bundle, an
 * empty object gives only the worker type, and a filled object gives both the model and the worker
 * type.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.ConfirmAppointModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAppointJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		JSONObject parser = new JSONObject(wsResponse);
		Bundle bundle = new Bundle();
		// The constructor either returns an object or throws, so parser is never null here; the
		// test that matters is the has() check.
		if(parser != null && parser.has("confirm_appointment")){
			JSONObject jsonDriver = parser.getJSONObject("confirm_appointment");
			// An empty object means no confirmation yet, so the model is skipped while the worker
			// type is still set.
			if(jsonDriver.length()>0){
				ConfirmAppointModel confirmModel = new ConfirmAppointModel();
				confirmModel.appointment_id = jsonDriver.getString("appointment_id");
				confirmModel.license_number = jsonDriver.getString("license_number");
				confirmModel.phone_number = jsonDriver.getString("phone_number");
				confirmModel.driver_name = jsonDriver.getString("driver_name");
				confirmModel.driver_avatar = jsonDriver.getString("driver_avatar");
				confirmModel.date_confirmed = jsonDriver.getString("date_confirmed");
				bundle.putParcelable("com.elvezo.taxi.appointment.extra.confirm", confirmModel);
			}
			bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_DRIVERINFO_APPOINT);
		}
		return bundle;
	}

}
