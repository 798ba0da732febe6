/*
 * Reads the integer status_code from a JSON object response and returns it in a Bundle next to the
 * worker type.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPasscodeJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		int status_code = new JSONObject(wsResponse).getInt("status_code");
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_GETPASSCODE);
		bundle.putInt("status_code", status_code);
		return bundle;
	}

}
