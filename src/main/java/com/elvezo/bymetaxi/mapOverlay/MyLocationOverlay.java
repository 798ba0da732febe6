/*
 * Overlay with one non-tappable marker at the user's position. The constructor and update both
 * replace the previous item with a new one at the given point, centered on its drawable, then call
 * populate so the map re-reads the list.
 */
package com.elvezo.bymetaxi.mapOverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.elvezo.bymetaxi.mapview.R;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {

	private OverlayItem myLocationOverlayItem;
	private Drawable myDrawable;

	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	public MyLocationOverlay(GeoPoint myGeoPoint, Context context) {
		// The superclass default marker and myDrawable are separate Drawable instances loaded from
		// the same resource; items use myDrawable.
		super(context.getResources().getDrawable(R.drawable.my_location));
		myDrawable = context.getResources().getDrawable(R.drawable.my_location);
		update(myGeoPoint);
	}

	public void update(GeoPoint myGeoPoint) {
		if (myLocationOverlayItem != null) {
			overlayItems.remove(myLocationOverlayItem);
		}
		overlayItems.remove(myLocationOverlayItem);

		myLocationOverlayItem = new OverlayItem(myGeoPoint, null, null);
		myLocationOverlayItem.setMarker(myDrawable);

		// boundCenter sets the drawable's bounds so the icon's center sits on the point, rather
		// than its bottom edge as with the taxi markers.
		boundCenter(myDrawable);
		overlayItems.add(myLocationOverlayItem);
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
