/*
 * Groups point records by day: each record becomes a PointsRecorderDetailModel with a time, a sign
 * flag, an unsigned amount and a reason, collected under one PointsRecorderModel per distinct day
 * with running add and reduce totals. dateArrayList and pointsRecorderModels are kept in step, so
 * a day's index in one is its model's index in the other. Groups appear in the order their day is
 * first seen.
 */
package com.elvezo.bymetaxi.factory;

import android.os.Bundle;

import com.elvezo.bymetaxi.model.PointsRecorderDetailModel;
import com.elvezo.bymetaxi.model.PointsRecorderModel;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsRecorderJsonFactory {

	public static Bundle parseResult(String wsResponse) throws JSONException {
		Bundle bundle = new Bundle();
		ArrayList<String> dateArrayList = new ArrayList<String>();
		ArrayList<PointsRecorderModel> pointsRecorderModels = new ArrayList<PointsRecorderModel>();
		JSONObject result = new JSONObject(wsResponse);
		JSONArray datas = result.getJSONArray("records");
		int size = datas.length();
		if (result != null && size != 0) {
			for (int i = 0; i < size; i++) {
				JSONObject data = datas.getJSONObject(i);
				String date = data.getString("create_time");
				String points = data.getString("points");
				String reason = data.getString("reason");
				boolean isReduce = false;
				// The first ten characters of create_time are the day key and characters 11 to 16
				// the displayed time; a value shorter than 16 characters throws
				// StringIndexOutOfBoundsException.
				String dateStr = date.substring(0, 10);
				PointsRecorderDetailModel pointsRecorderDetailModel = new PointsRecorderDetailModel();
				pointsRecorderDetailModel.createTime = date.substring(11, 16);

				// A negative value is marked with flag -1 and stored without its leading sign:
				// "-5" becomes points "5", which is added to reducePoints, while "3" keeps flag 1
				// and is added to addPoints.
				if (Integer.parseInt(points) < 0) {
					isReduce = true;
				}
				if (isReduce) {
					pointsRecorderDetailModel.flag = -1;
					pointsRecorderDetailModel.points = points.substring(1);
				} else {
					pointsRecorderDetailModel.flag = 1;
					pointsRecorderDetailModel.points = points;
				}

				pointsRecorderDetailModel.reason = reason;
				// A day already seen reuses its model through the shared index; records "-5" and
				// "3" on one day give a single model with reducePoints 5, addPoints 3 and two
				// detail entries.
				if (dateArrayList.contains(dateStr)) {
					PointsRecorderModel pointsRecorderModel = pointsRecorderModels
							.get(dateArrayList.indexOf(dateStr));
					pointsRecorderModel.parcelables
							.add(pointsRecorderDetailModel);

					if (isReduce) {
						pointsRecorderModel.reducePoints += Integer
								.parseInt(pointsRecorderDetailModel.points);
					} else {
						pointsRecorderModel.addPoints += Integer
								.parseInt(pointsRecorderDetailModel.points);
					}
					pointsRecorderModel.date = dateStr;
				} else {
					dateArrayList.add(dateStr);
					PointsRecorderModel pointsRecorderModel = new PointsRecorderModel();
					pointsRecorderModel.parcelables
							.add(pointsRecorderDetailModel);

					if (isReduce) {
						pointsRecorderModel.reducePoints += Integer
								.parseInt(pointsRecorderDetailModel.points);
					} else {
						pointsRecorderModel.addPoints += Integer
								.parseInt(pointsRecorderDetailModel.points);
					}
					pointsRecorderModel.date = dateStr;
					pointsRecorderModels.add(pointsRecorderModel);
				}
			}
		}
		bundle.putInt("com.byme.taxi.workerType", PoCRequestManager.BYME_TAXI_WORK_TYPE_POINTS_RECORDER);
		// size is the number of raw records, not the number of day groups in data.
		bundle.putInt("size", size);
		bundle.putParcelableArrayList("data", pointsRecorderModels);
		return bundle;
	}

}
