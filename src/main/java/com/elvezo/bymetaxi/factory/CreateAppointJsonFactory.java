/*
 * Returns the appointment_id field of a JSON object response, throwing JSONException when it is
 * absent.
 */
package com.elvezo.bymetaxi.factory;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAppointJsonFactory {

	/**
	 * 创建预约(返回预约的ID)
	 * */
	public static String parseResult(String wsResponse) throws JSONException {
		JSONObject parser = new JSONObject(wsResponse);
		return parser.getString("appointment_id");
	}

}
