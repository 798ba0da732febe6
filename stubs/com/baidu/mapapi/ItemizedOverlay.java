// Stand-in for the map SDK's com.baidu.mapapi.ItemizedOverlay: a layer of markers, each at its item's point.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	public static interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay<?> overlay, OverlayItem newFocus);
	}

	private final Drawable mDefaultMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private OnFocusChangeListener mOnFocusChangeListener;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads size() and createItem() again; call after every change to the items. */
	protected final void populate() {
		mItems.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			mItems.add(createItem(i));
		}
	}

	/** Sets the bounds so the drawable's bottom centre is its anchor; a null drawable throws, as in the SDK. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	/** Sets the bounds so the drawable's centre is its anchor; a null drawable throws, as in the SDK. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mOnFocusChangeListener = listener;
	}

	/** hitX and hitY are relative to the item's point on screen. */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		return marker != null && marker.getBounds().contains(hitX, hitY);
	}

	private Drawable markerOf(Item item) {
		return item.mMarker != null ? item.mMarker : mDefaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (int i = 0; i < mItems.size(); i++) {
			Item item = mItems.get(i);
			Drawable marker = markerOf(item);
			if (marker == null || item.getPoint() == null) {
				continue;
			}
			Rect bounds = marker.getBounds();
			if (bounds.isEmpty()) {
				boundCenterBottom(marker);
			}
			projection.toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean onTap(int x, int y, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		// The last item is drawn on top, so it is tried first.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Item item = mItems.get(i);
			if (item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), pt);
			if (hitTest(item, markerOf(item), x - pt.x, y - pt.y)) {
				if (mOnFocusChangeListener != null) {
					mOnFocusChangeListener.onFocusChanged(this, item);
				}
				return true;
			}
		}
		if (mOnFocusChangeListener != null) {
			mOnFocusChangeListener.onFocusChanged(this, null);
		}
		return false;
	}
}
