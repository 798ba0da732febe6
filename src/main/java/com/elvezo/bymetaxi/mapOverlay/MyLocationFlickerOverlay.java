/*
 * Overlay holding at most one non-tappable marker, placed a fixed screen distance above the user's
 * location and added or removed on each flicker call; stopFlicker removes it. Because each call
 * re-projects the location, the offset stays constant in pixels across zoom levels.
 */
package com.elvezo.bymetaxi.mapOverlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;

import java.util.ArrayList;
import java.util.List;

public class MyLocationFlickerOverlay extends ItemizedOverlay<OverlayItem> {

	private OverlayItem myFlickerOverlayItem;

	private Drawable flickerDrawable;
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public MyLocationFlickerOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		flickerDrawable = defaultMarker;
	}

	/**
	 * Returns without change when myGeoPoint is null. The offset is applied in pixels and
	 * converted back, so with density 1.5 the point moves 45 pixels up and with density 3 it moves
	 * 90; the x shift is always zero.
	 */
	public void flicker(boolean isShowMyLocation, GeoPoint myGeoPoint, Projection projection, float density) {
		if (myGeoPoint == null) {
			return;
		}

		Point myLoctionFlickerPoint = new Point();
		projection.toPixels(myGeoPoint, myLoctionFlickerPoint);

		Point fixMyLocationPoint = new Point();
		double diff = 0f;
		fixMyLocationPoint.x = (int) (myLoctionFlickerPoint.x + diff * (density / 1.5));
		fixMyLocationPoint.y = (int) (myLoctionFlickerPoint.y - 45 * (density / 1.5));

		GeoPoint latestPoint = projection.fromPixels(fixMyLocationPoint.x, fixMyLocationPoint.y);

		if (isShowMyLocation) {
			// The old item is removed before the new one is added, so the list never holds more
			// than one marker.
			if (overlayItems.contains(myFlickerOverlayItem)) {
				overlayItems.remove(myFlickerOverlayItem);
			}
			myFlickerOverlayItem = new OverlayItem(latestPoint, null, null);
			myFlickerOverlayItem.setMarker(flickerDrawable);
			overlayItems.add(myFlickerOverlayItem);
		} else {
			overlayItems.remove(myFlickerOverlayItem);
		}

		populate();
	}

	/**
	 * Removing an item that is absent leaves the list unchanged; populate still runs.
	 */
	public void stopFlicker() {
		overlayItems.remove(myFlickerOverlayItem);
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {

		return overlayItems.get(index);
	}

	@Override
	public int size() {
		return overlayItems.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
	}

	@Override
	protected boolean hitTest(OverlayItem inside, Drawable marker, int hitX, int hitY) {
		return false;
	}
}
