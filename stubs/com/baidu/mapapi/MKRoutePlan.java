// Stand-in for the map SDK's com.baidu.mapapi.MKRoutePlan: one plan of a route search, holding its routes.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKRoutePlan {

	private final ArrayList<MKRoute> mRoutes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		mRoutes.add(route);
	}

	public MKRoute getRoute(int index) {
		return mRoutes.get(index);
	}
}
