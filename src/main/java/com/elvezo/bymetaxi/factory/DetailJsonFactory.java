/*
 * Copies ten string fields of one JSON object into a DetailModel and returns it in a Bundle along
 * with the worker type. Every key is required; a missing one throws JSONException.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.DetailModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONObject parser = new JSONObject(wsResponse);
		DetailModel detailModel = new DetailModel();
		// Several model fields differ from their JSON keys, for example addr from dest_addr and
		// num from num_passager.
		detailModel.addr = parser.getString("dest_addr");
		detailModel.num = parser.getString("num_passager");
		detailModel.isShared = parser.getString("is_shared");
		detailModel.callDate = parser.getString("date_requested");
		detailModel.responseDate = parser.getString("date_responsed");
		detailModel.driver = parser.getString("driver_name");
		detailModel.license = parser.getString("license_number");
		detailModel.mobile = parser.getString("driver_mobile");
		detailModel.eval = parser.getString("eval");
		detailModel.extra = parser.getString("extra");
		bundle.putParcelable("com.elvezo.taxi.recorder.extra.detail", detailModel);
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_DETAIL);
		return bundle;
	}

}
