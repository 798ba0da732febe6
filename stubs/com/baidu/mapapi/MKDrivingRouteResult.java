// Stand-in for the map SDK's com.baidu.mapapi.MKDrivingRouteResult: the plans a driving search found.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKDrivingRouteResult {

	private final ArrayList<MKRoutePlan> mPlans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKRoutePlan plan) {
		mPlans.add(plan);
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
