// Stand-in for the map SDK's com.baidu.mapapi.MKRoute: one route of a plan, here a straight one.
package com.baidu.mapapi;

public class MKRoute {

	final GeoPoint mStart;
	final GeoPoint mEnd;
	private final int mDistance;

	MKRoute(GeoPoint start, GeoPoint end, int distance) {
		mStart = start;
		mEnd = end;
		mDistance = distance;
	}

	/** Length in metres. */
	public int getDistance() {
		return mDistance;
	}
}
