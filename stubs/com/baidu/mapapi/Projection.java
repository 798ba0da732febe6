// Stand-in for the map SDK's com.baidu.mapapi.Projection: Web-Mercator conversion between points and screen pixels.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Points are used as plain latitude and longitude with no datum shift, whereas the SDK's GeoPoint
 * is in Baidu's own offset coordinates.
 */
public class Projection {

	/** Earth's equatorial radius in metres (Web Mercator). */
	private static final double EARTH_RADIUS = 6378137;

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** Width of the whole world in pixels at the view's zoom: 256-pixel tiles, 2^zoom of them across. */
	double worldSize() {
		return 256.0 * (1 << mMapView.getZoomLevel());
	}

	static double lonToX(double lon, double world) {
		return (lon + 180) / 360 * world;
	}

	static double latToY(double lat, double world) {
		double s = Math.sin(Math.toRadians(Math.max(-MapView.MAX_LAT, Math.min(MapView.MAX_LAT, lat))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world;
	}

	static double xToLon(double x, double world) {
		return x / world * 360 - 180;
	}

	static double yToLat(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	/** Fills out with the point's screen pixel, the map's centre being the view's centre. */
	public Point toPixels(GeoPoint in, Point out) {
		double world = worldSize();
		double x = lonToX(in.getLongitudeE6() / 1E6, world) - lonToX(mMapView.mCenterLon, world);
		double y = latToY(in.getLatitudeE6() / 1E6, world) - latToY(mMapView.mCenterLat, world);
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(x + mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(y + mMapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize();
		double wx = lonToX(mMapView.mCenterLon, world) + x - mMapView.getWidth() / 2.0;
		double wy = latToY(mMapView.mCenterLat, world) + y - mMapView.getHeight() / 2.0;
		return new GeoPoint((int) Math.round(yToLat(wy, world) * 1E6), (int) Math.round(xToLon(wx, world) * 1E6));
	}

	/** Pixels that the given metres take at the equator, at the view's zoom. */
	public float metersToEquatorPixels(float meters) {
		return (float) (meters * worldSize() / (2 * Math.PI * EARTH_RADIUS));
	}
}
