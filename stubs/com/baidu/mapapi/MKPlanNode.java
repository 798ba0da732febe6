// Stand-in for the map SDK's com.baidu.mapapi.MKPlanNode: a start or end of a route search.
package com.baidu.mapapi;

public class MKPlanNode {
	public GeoPoint pt;
}
