// Stand-in for the map SDK's com.baidu.mapapi.MapController: moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.moveTo(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	/** Kept within MapView.MIN_ZOOM and MapView.MAX_ZOOM. */
	public void setZoom(int zoomLevel) {
		mMapView.zoomTo(zoomLevel);
	}
}
