/*
 * Callbacks that pass a tapped map point, or a circle's start and stop points.
 */
package com.elvezo.bymetaxi.mapview;

import com.baidu.mapapi.GeoPoint;

public interface MapViewListener {
	public void onClick(GeoPoint geoPoint);

	public void onDrawCircle(GeoPoint startPoint, GeoPoint stopPoint);
}
