/*
 * Map overlay that shows taxis as markers drawn with one composite drawable. The constructor
 * builds that drawable first, then fills the item list from the single ConfirmInfoModel when one
 * is given, or else from the TaxiInfoModel list. Each update variant clears the list, rebuilds
 * items and calls populate so the map superclass re-reads size and createItem. Items without a
 * marker are excluded from tapping by hitTest.
 */
package com.elvezo.bymetaxi.mapOverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.model.ConfirmInfoModel;
import com.elvezo.bymetaxi.model.TaxiInfoModel;

import java.util.ArrayList;
import java.util.List;

public class CarryTaxiOverlay extends ItemizedOverlay<OverlayItem> {

	private Context mContext;

	private OverlayItem carryTaxiOverlayItem;
	private List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();

	/**
	 * Built once in combTaxiMarker and shared by every item, so a change to it shows on all
	 * markers.
	 */
	private LayerDrawable emptyTaxiDrawable;

	private static final int BYME_TAXI_STATE_EMPTY = 1;
	private static final int BYME_TAXI_STATE_CONFIRM = 2;

	public CarryTaxiOverlay(ArrayList<TaxiInfoModel> carry, ConfirmInfoModel confirm, Context context, float density) {
		// No default marker is passed; each item sets its own, and an item whose status matches
		// neither case carries none.
		super(null);
		mContext = context;
		combTaxiMarker(density);
		if (confirm == null) {
			update(carry);
		} else {
			update(confirm);
		}
	}

	/**
	 * A null list leaves the overlay empty. Entries with an empty latitude or longitude string are
	 * skipped; a non-numeric coordinate or status throws NumberFormatException.
	 */
	public void update(ArrayList<TaxiInfoModel> carry) {
		if (overlayItems.size() != 0) {
			overlayItems.clear();
		}
		int size = 0;
		TaxiInfoModel taxiInfo;
		if (carry != null) {
			size = carry.size();
		}
		for (int i = 0; i < size; i++) {
			LayerDrawable drawable = null;

			taxiInfo = carry.get(i);

			if (!taxiInfo.latitude.equals("") && !taxiInfo.longitude.equals("")) {
				double latitude = Double.valueOf(taxiInfo.latitude);
				double longitude = Double.valueOf(taxiInfo.longitude);
				// Degrees are scaled to microdegrees and truncated: latitude 39.915 becomes
				// 39915000.
				GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

				// Only statuses 1 and 2 get a marker, and both get the same one. Any other status
				// leaves the marker null and unbounded, which hitTest then rejects.
				int status = Integer.valueOf(taxiInfo.status);
				carryTaxiOverlayItem = new OverlayItem(geoPoint, taxiInfo.id, null);

				switch (status) {
				case BYME_TAXI_STATE_EMPTY:
					drawable = emptyTaxiDrawable;
					break;
				case BYME_TAXI_STATE_CONFIRM:
					drawable = emptyTaxiDrawable;
					break;
				}
				carryTaxiOverlayItem.setMarker(drawable);
				if (drawable != null) {
					boundCenterBottom(drawable);
				}
				overlayItems.add(carryTaxiOverlayItem);
			}
		}
		populate();
	}

	/**
	 * Replaces all items with the single confirmed taxi, titled by license number; unlike the list
	 * variant it has no empty-coordinate check, so an empty string throws NumberFormatException.
	 */
	public void update(ConfirmInfoModel confirm) {
		if (overlayItems.size() != 0) {
			overlayItems.clear();
		}
		LayerDrawable drawable = null;
		double latitude = Double.valueOf(confirm.latitude);
		double longitude = Double.valueOf(confirm.longitude);
		GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));

		int status = Integer.valueOf(confirm.status);

		carryTaxiOverlayItem = new OverlayItem(geoPoint, confirm.license_number, null);

		switch (status) {
		case BYME_TAXI_STATE_EMPTY:
			drawable = emptyTaxiDrawable;
			break;
		case BYME_TAXI_STATE_CONFIRM:
			drawable = emptyTaxiDrawable;
			break;
		}
		carryTaxiOverlayItem.setMarker(drawable);
		if (drawable != null) {
			boundCenterBottom(drawable);
		}
		overlayItems.add(carryTaxiOverlayItem);
		populate();
	}

	/**
	 * Stacks the empty-taxi badge over the taxi icon, scaling layer 1 insets by density so the
	 * badge keeps its placement across screens. Reads mContext, so it must run after the
	 * constructor assigns it.
	 */
	private void combTaxiMarker(float density) {
		Drawable taxiDrawable = mContext.getResources().getDrawable(R.drawable.taxi);
		Drawable emptyMarkerDrawable = mContext.getResources().getDrawable(R.drawable.taxi_empty);

		Drawable[] emptyArray = { taxiDrawable, emptyMarkerDrawable };

		emptyTaxiDrawable = new LayerDrawable(emptyArray);

		emptyTaxiDrawable.setLayerInset(0, 0, 0, 0, 0);
		emptyTaxiDrawable.setLayerInset(1, (int) (20f * density), (int) (-9f * density),
				(int) (-13f * density), (int) (27f * density));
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
		if (inside == null || marker == null) {
			return false;
		} else {
			return super.hitTest(inside, marker, hitX, hitY);
		}
	}
}
