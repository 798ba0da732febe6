// Stand-in for the map SDK's com.baidu.mapapi.MKPoiResult: one page of a POI search.
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
