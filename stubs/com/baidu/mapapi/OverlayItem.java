// Stand-in for the map SDK's com.baidu.mapapi.OverlayItem: one marker of an ItemizedOverlay.
package com.baidu.mapapi;

import android.graphics.drawable.Drawable;

public class OverlayItem {

	private final GeoPoint mPoint;
	private final String mTitle;
	Drawable mMarker;

	/**
	 * The snippet is dropped here, unlike the SDK's OverlayItem, which keeps it.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	/** Null makes the overlay use its default marker. */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public String getTitle() {
		return mTitle;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
