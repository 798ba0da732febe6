// Stand-in for the map SDK's com.baidu.mapapi.MKPoiInfo: one place found by a POI search.
package com.baidu.mapapi;

public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
