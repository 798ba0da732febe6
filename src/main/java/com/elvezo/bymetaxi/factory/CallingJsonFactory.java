/*
 * Returns the calling_id field of a JSON object response, throwing JSONException when it is
 * absent.
 */
package com.elvezo.bymetaxi.factory;

import org.json.JSONException;
import org.json.JSONObject;

public class CallingJsonFactory {

	/**
	 * 呼叫
	 * */
	public static String parseResult(String wsResponse) throws JSONException {
		JSONObject parser = new JSONObject(wsResponse);
		return parser.getString("calling_id");
	}

}
