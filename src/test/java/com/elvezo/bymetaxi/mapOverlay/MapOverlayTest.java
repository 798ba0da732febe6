/*
 * Tests the map's overlays under Robolectric. The first test sends a GPS fix to a built
 * TaxiMapViewActivity and checks the stored position. It also checks the corners of the nearby
 * search box in RequestDataProvider.nearbyRequestMap and the worker type of the fetch that
 * follows. The other tests build CarryTaxiOverlay from a taxi list or a confirmed taxi and check
 * which entries become items and which answer a tap.
 */
package com.elvezo.bymetaxi.mapOverlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.mapview.TaxiMapViewActivity;
import com.elvezo.bymetaxi.model.ConfirmInfoModel;
import com.elvezo.bymetaxi.model.TaxiInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.util.BymeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapOverlayTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Written by the focus listener and read by tapAbove; cleared before each tap, so a miss reads
	 * as null.
	 */
	private OverlayItem focus;

	@Test
	public void fixDrawsScopeAndStartsNearbyFetch() {
		// These statics can be left set by earlier tests and would otherwise carry into this
		// activity.
		TaxiMapViewActivity.isDraw = false;
		UserInfoBean.myGeoPoint = null;
		RequestDataProvider.nearbyRequestMap.clear();
		TaxiMapViewActivity activity = Robolectric.buildActivity(TaxiMapViewActivity.class).setup().get();
		// Drops the services started during setup, so the started service read below is one
		// started after the fix and the draw.
		shadowOf(activity.getApplication()).clearStartedServices();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		GeoPoint me = UserInfoBean.myGeoPoint;
		// E6 means degrees times one million: 39.9 becomes 39900000.
		assertEquals(39900000, me.getLatitudeE6());
		assertEquals(116400000, me.getLongitudeE6());

		MapView map = (MapView) activity.findViewById(R.id.bmapsView);
		// A draw onto an offscreen 480x800 bitmap is enough to run the map's overlays without a
		// window.
		map.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

		// The box's corners lie 3000 m north/south and east/west of the fix: sqrt(2) * 3000 m from it.
		GeoPoint tr = corner("tr_lat", "tr_lng");
		GeoPoint bl = corner("bl_lat", "bl_lng");
		// sqrt(2) * 3000 = 4242.6, which rounds to 4243; the 30 m tolerance covers the distance
		// formula and the E6 truncation in corner().
		assertEquals(4243, BymeUtil.distanceCalculate(me, tr), 30);
		assertEquals(4243, BymeUtil.distanceCalculate(me, bl), 30);
		Intent fetch = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(3, fetch.getIntExtra("com.byme.taxi.workerType", -1));
	}

	private static GeoPoint corner(String lat, String lng) {
		// The int cast truncates toward zero, so a corner can fall up to one millionth of a degree
		// short.
		return new GeoPoint((int) (Double.parseDouble(RequestDataProvider.nearbyRequestMap.get(lat)) * 1E6),
				(int) (Double.parseDouble(RequestDataProvider.nearbyRequestMap.get(lng)) * 1E6));
	}

	private static TaxiInfoModel taxi(String id, String lat, String lng, String status) {
		TaxiInfoModel taxi = new TaxiInfoModel();
		taxi.id = id;
		taxi.latitude = lat;
		taxi.longitude = lng;
		taxi.status = status;
		return taxi;
	}

	@Test
	public void markersOnlyForFreeOrConfirmedTaxisWithCoordinates() {
		ArrayList<TaxiInfoModel> taxis = new ArrayList<TaxiInfoModel>();
		taxis.add(taxi("free", "39.9", "116.4", "1"));
		taxis.add(taxi("confirmed", "39.9", "116.401", "2"));
		taxis.add(taxi("busy", "39.9", "116.402", "3"));
		// One taxi per filter case: status 1, status 2, status 3, and status 1 with an empty
		// latitude.
		taxis.add(taxi("lost", "", "116.403", "1"));
		CarryTaxiOverlay overlay = new CarryTaxiOverlay(taxis, null, context, 1f);
		// Three items out of four: only the taxi without a latitude is dropped, so the status-3
		// taxi is still an item, and the taps below show that it answers no tap.
		assertEquals(3, overlay.size());

		MapView map = new MapView(context);
		// A laid-out view gives the projection a size, so geo points map to real pixels; the
		// centre is the middle taxi's longitude.
		map.layout(0, 0, 480, 800);
		map.getController().setZoom(18);
		map.getController().setCenter(new GeoPoint(39900000, 116401000));
		map.getOverlays().add(overlay);
		overlay.setOnFocusChangeListener(new ItemizedOverlay.OnFocusChangeListener() {
			@Override
			public void onFocusChanged(ItemizedOverlay<?> o, OverlayItem newFocus) {
				focus = newFocus;
			}
		});

		assertEquals("free", tapAbove(map, 116400000).getTitle());
		assertEquals("confirmed", tapAbove(map, 116401000).getTitle());
		assertNull(tapAbove(map, 116402000));
		assertNull(tapAbove(map, 116403000));
	}

	@Test
	public void confirmedTaxiOfAnotherStatusIsAnItemWithoutMarker() {
		ConfirmInfoModel confirm = new ConfirmInfoModel();
		confirm.license_number = "京B·T1001";
		confirm.latitude = "39.9";
		confirm.longitude = "116.4";
		confirm.status = "3";
		// With no taxi list, the confirmed taxi on its own makes the one item, even with status 3.
		assertEquals(1, new CarryTaxiOverlay(null, confirm, context, 1f).size());
	}

	/** Taps 5 px above the taxi's point, inside a bottom-centred marker; returns the focused item. */
	private OverlayItem tapAbove(MapView map, int lngE6) {
		focus = null;
		// Uses the map's current projection, so it must run after zoom and centre are set; the tap
		// goes 5 px above because the marker sits on top of this point.
		Point pt = map.getProjection().toPixels(new GeoPoint(39900000, lngE6), null);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same time and spot form a tap; focus is read right after
		// dispatch, so the overlay has to report focus without a looper pass.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y - 5, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt.x, pt.y - 5, 0));
		return focus;
	}
}
