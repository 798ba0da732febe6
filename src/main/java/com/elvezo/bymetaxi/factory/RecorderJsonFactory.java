/*
 * Turns a JSON array response into a Bundle holding a list of RecorderModel entries plus the
 * recorder worker-type tag, so the receiver can tell which request produced it.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.RecorderModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecorderJsonFactory {

	/**
	 * Throws JSONException if the text is not an array or any element lacks id, dest_addr or
	 * date_requested, so one bad entry aborts the whole parse with no partial list. An empty array
	 * yields an empty list.
	 */
	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		ArrayList<RecorderModel> recorderArrayList = new ArrayList<RecorderModel>();

		JSONArray parser = new JSONArray(wsResponse);
		int size = parser.length();
		for (int i = 0; i < size; i++) {
			JSONObject recorderItem = parser.getJSONObject(i);
			RecorderModel recorderModel = new RecorderModel();
			recorderModel.id = recorderItem.getString("id");
			recorderModel.addr = recorderItem.getString("dest_addr");
			// The date_requested value is stored in the field named data.
			recorderModel.data = recorderItem.getString("date_requested");
			recorderArrayList.add(recorderModel);
		}
		bundle.putParcelableArrayList("com.elvezo.taxi.recorder.extra.list", recorderArrayList);
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_RECORDER);
		return bundle;
	}

}
