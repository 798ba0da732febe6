// Stand-in for the map SDK's com.baidu.mapapi.MKMapViewListener: told when a pan or zoom of the map has settled.
package com.baidu.mapapi;

public interface MKMapViewListener {
	void onMapMoveFinish();
}
