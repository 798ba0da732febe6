// Stand-in for the map SDK's com.baidu.mapapi.Overlay: one layer that MapView draws over the map.
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	/** Called twice per frame, first with shadow true, then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap at screen (x, y); true when this layer took it. */
	boolean onTap(int x, int y, MapView mapView) {
		return false;
	}
}
