/*
 * Parses a JSON array of taxis into TaxiInfoModel objects and returns them in a Bundle with the
 * worker type.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.TaxiInfoModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby taxis JSON parser
 * 
 * */
public class NearbyJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		JSONArray taxiArray = null;
		ArrayList<TaxiInfoModel> taxiArrayList = new ArrayList<TaxiInfoModel>();
		taxiArray = new JSONArray(wsResponse);
		int taxiSize = taxiArray.length();
		// For an empty array the list key is never put, so receivers must allow it to be absent;
		// the null test cannot fail because the constructor either returns or throws.
		if (taxiArray != null && taxiSize != 0) {
			for (int i = 0; i < taxiSize; i++) {
				JSONObject taxiJsonObject = taxiArray.getJSONObject(i);
				TaxiInfoModel taxi = new TaxiInfoModel();
				// The model id comes from the lic_id key.
				taxi.id = taxiJsonObject.getString("lic_id");
				taxi.latitude = taxiJsonObject.getString("latitude");
				taxi.longitude = taxiJsonObject.getString("longitude");
				taxi.direction = taxiJsonObject.getString("direction");
				taxi.status = taxiJsonObject.getString("status");
				taxi.date_requested = taxiJsonObject
						.getString("date_requested");
				taxiArrayList.add(taxi);
			}
			bundle.putParcelableArrayList("com.elvezo.taxi.nearby.extra.taxis",
					taxiArrayList);
		}
		
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY);
		return bundle;
	}

}
