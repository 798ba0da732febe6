/*
 * Reads a version-check JSON object into a Bundle with code, url (taken from filename), version,
 * updateMessage and the get-version worker-type tag.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionInfoFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		String messages = "";
		JSONObject jsonObject = new JSONObject(wsResponse);
		int code = jsonObject.getInt("code");
		String url = jsonObject.getString("filename");
		String version = jsonObject.getString("version");
		// updateMessage is optional and becomes an empty string, never null, when absent; code,
		// filename and version are required and throw JSONException if missing.
		boolean hasMessage = jsonObject.has("updateMessage");
		if (hasMessage) {
			messages = jsonObject.getString("updateMessage");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putString("url", url);
		bundle.putString("version", version);
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_GETVERSION);
		bundle.putString("updateMessage", messages);
		return bundle;
	}
}
