/*
 * Drives the map activity end to end under Robolectric. Each test opens it through AppHost.openMap
 * for one registered phone, feeds location fixes with AppHost.fix, and lets queued server replies
 * through with AppHost.serve. It then checks the views, dialogs, started intents and server log.
 * setUp resets the shared server and the map's static state before every test, so no test sees
 * another's calls or fixes, and tearDown takes the activity down through pause, stop and destroy.
 * Where the activity works on a real thread, await spins the main looper with short sleeps until a
 * condition holds.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapOverlay.CarryTaxiOverlay;
import com.elvezo.bymetaxi.mapOverlay.MyLocationOverlay;
import com.elvezo.bymetaxi.mapOverlay.ScopeOverlay;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.service.PoCService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import server.Backend;
import server.TaxiServer;

/** Jobs 2, 3, 20, 21 and 22 on the map screen, opened as SplashScreen opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

	/**
	 * Used both to open the map and to match the server log lines that the version and cancel
	 * tests look for.
	 */
	private static final String PHONE = "13800138000"; // registered in stubs/server/users.txt

	/**
	 * The application context, whose shadow records activities started outside the map, such as
	 * the installer intent, and whose shared preferences hold the saved user state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TaxiServer server;
	/**
	 * Kept so tearDown can close whatever activity a test left open; the crash test swaps in a
	 * freshly built one.
	 */
	private ActivityController<TaxiMapViewActivity> controller;
	private TaxiMapViewActivity map;

	@Before
	public void setUp() {
		// Reset before each test, because the server and the map's statics are shared by every
		// test in the process.
		server = AppHost.server();
		server.reset();
		AppHost.resetMap();
	}

	@After
	public void tearDown() {
		// Null when a test never called open.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Sets controller and map together; every view helper below reads map, so open must run first.
	 */
	private void open() {
		controller = AppHost.openMap(PHONE);
		map = controller.get();
	}

	/** Idles the main looper while a real thread works, until done holds (5 s at most). */
	private static void await(BooleanSupplier done) {
		// Wall-clock deadline rather than looper time, since the awaited work runs on real threads
		// that idle() does not advance.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			// Checked before each pass, so a condition that never holds fails after about 5 s
			// instead of hanging the run.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			try {
				// Gives the worker thread real time to post its result between looper passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Rethrown as an AssertionError so an interrupt fails the test instead of being
				// swallowed.
				throw new AssertionError(e);
			}
		}
	}

	private View view(int id) {
		return map.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private MapView mapView() {
		return (MapView) view(R.id.bmapsView);
	}

	/**
	 * Linear scan that returns the first overlay of the given type, or null when none is on the
	 * map.
	 */
	private static <T> T overlay(MapView mapView, Class<T> type) {
		for (Overlay overlay : mapView.getOverlays()) {
			if (type.isInstance(overlay)) {
				return type.cast(overlay);
			}
		}
		return null;
	}

	@Test
	public void locateMeMarksTheFixAndReadsAddressAndCity() {
		open();
		// The test expects the city argument in UserInfoBean.city, and the district and street
		// arguments joined as the text call's source address further down.
		AppHost.fix(39.915, 116.404, "北京市", "东城区", "东长安街");
		MapView mapView = mapView();
		// The location marker must be the very first overlay, not just present somewhere in the
		// list.
		assertTrue(mapView.getOverlays().get(0) instanceof MyLocationOverlay);
		assertTrue(overlay(mapView, ScopeOverlay.class) != null);
		assertEquals("北京市", UserInfoBean.city);
		// A served city brings up no out-of-range dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Polled with await, because the status bar hides only after work that runs off the main
		// looper.
		await(() -> view(R.id.main_location_status).getVisibility() == View.GONE);

		// A later fix (the manager asks for one every 3 s) moves the marker and adds nothing.
		int overlays = mapView.getOverlays().size();
		// Advancing the looper clock 3 s lets the next update request go out before the second fix
		// arrives.
		idle(3000);
		AppHost.fix(39.916, 116.405);
		// An equal overlay count shows the second fix moved the existing marker instead of
		// stacking a new one.
		assertEquals(overlays, mapView.getOverlays().size());

		// The address read goes with the fix to the text call screen.
		SplashScreen.isRegister = true;
		view(R.id.main_text_call_btn).performClick();
		Intent calling = shadowOf(map).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
		assertEquals("东城区东长安街", calling.getStringExtra("srcIM"));
		// 39.916 is the second fix, not the first, so the intent carries the latest position.
		assertEquals(39.916, calling.getDoubleExtra("slat", 0), 1e-9);
	}

	@Test
	public void cityOutsideTheServedCitiesBringsTheOutOfRangeDialog() {
		open();
		// A null street is enough here, since only the city decides the range check.
		AppHost.fix(29.65, 91.13, "拉萨市", "城关区", null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("我们暂时不支持您所在的地区\n敬请期待！", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void noFixInTimeShowsFailedAndATapLocatesAgain() throws Exception {
		open();
		// Kept so the test can later prove that tapping the status starts a new thread instead of
		// reusing this one.
		Thread check = ReflectionHelpers.getField(map, "locateThread");
		// The check thread waits 3 minutes of real time (System.currentTimeMillis, not the looper
		// clock); its timeout message is sent here as that thread sends it.
		((Handler) ReflectionHelpers.getField(map, "handler")).sendEmptyMessage(7);
		// Runs the handler so the posted message takes effect before the views are checked.
		idle();
		assertEquals(map.getString(R.string.fail_locate), text(R.id.main_location_status_text));
		assertEquals(View.VISIBLE, view(R.id.main_location_fail_icon).getVisibility());
		assertEquals(View.GONE, view(R.id.location_progress).getVisibility());
		// Failing stops the updates: a fix now does not reach the map.
		AppHost.fix(39.915, 116.404);
		assertNull(UserInfoBean.myGeoPoint);

		view(R.id.main_location_status).performClick();
		assertEquals(map.getString(R.string.locating), text(R.id.main_location_status_text));
		assertEquals(View.VISIBLE, view(R.id.location_progress).getVisibility());
		// Reference comparison: the retry must have replaced the check thread.
		assertTrue(ReflectionHelpers.getField(map, "locateThread") != check);
		AppHost.fix(39.915, 116.404);
		await(() -> view(R.id.main_location_status).getVisibility() == View.GONE);
		// The fix of 39.915 degrees, times one million, is 39915000, the GeoPoint's E6 form.
		assertEquals(39915000, UserInfoBean.myGeoPoint.getLatitudeE6());
	}

	@Test
	public void nearbyFreeTaxisShowAsMarkersAndATapShowsTheLicence() {
		open();
		AppHost.fix(39.917, 116.401);
		MapView mapView = mapView();
		// One draw pass onto an offscreen bitmap of the view's own size runs the map's drawing
		// before the nearby-taxi reply is served.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
		AppHost.serve();
		// Five free taxis lie inside the box; the busy one and the one in another city do not show.
		assertEquals(5, overlay(mapView, CarryTaxiOverlay.class).size());

		View bubble = map.findViewById(R.id.paopao_lic_number);
		assertEquals(View.GONE, ((View) bubble.getParent()).getVisibility());
		// 39917200 and 116401100 are 39.9172 and 116.4011 degrees in E6 form; projecting them
		// gives the screen point of the taxi to tap.
		Point pt = mapView.getProjection().toPixels(new GeoPoint(39917200, 116401100), null);
		long t = SystemClock.uptimeMillis();
		// A DOWN followed by an UP at the same time and spot makes a tap, placed 5 pixels above
		// the projected point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pt.x, pt.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, pt.x, pt.y - 5, 0));
		assertEquals(View.VISIBLE, ((View) bubble.getParent()).getVisibility());
		assertEquals("京B·T1001", ((TextView) bubble).getText().toString());
	}

	@Test
	public void newerVersionListsItsLinesAndUpgradeDownloadsAndOpensTheInstaller() throws Exception {
		open();
		// Serving lets the version check answer, and that answer raises the update dialog.
		AppHost.serve();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到可用的新版本1.1", shadowOf(dialog).getTitle().toString());
		ListView lines = (ListView) dialog.findViewById(R.id.container);
		// The dialog's list shows one row per line of the new version's notes, two here.
		assertEquals(2, lines.getAdapter().getCount());
		assertEquals("预约叫车更方便", lines.getAdapter().getItem(0));
		assertEquals("修复已知问题", lines.getAdapter().getItem(1));

		// The download runs on its own thread and starts the installer from the application
		// context, so the wait watches the app's shadow and not the map's.
		AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Byte-for-byte equality with the served package shows the whole file was written where
		// the install intent points.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/taxi-1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void versionNotNewerShowsNoDialog() {
		// Setting the installed versionCode to 2 before open makes the query carry code=2; the
		// server's reply is then not newer, so no dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		open();
		AppHost.serve();
		assertTrue(server.log().toString().contains("GET /phone/" + PHONE + " {code=2} -> 200"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksAndConfirmingStopsTheServiceFinishesAndCancelsTheCall() throws Exception {
		// A text call as CallingActivity makes it and hands its answer to the map.
		RequestDataProvider.callingRequestMap.put("phone_num", PHONE);
		RequestDataProvider.callingRequestMap.put("s_lat", "39.915");
		RequestDataProvider.callingRequestMap.put("s_long", "116.404");
		// One-element array, so the listener lambda can hand the reply back out.
		final Bundle[] answer = new Bundle[1];
		PoCRequestManager.OnRequestFinishedListener listener = (code, payload) -> answer[0] = payload;
		PoCRequestManager.from(app).addOnRequestFinishedListener(listener);
		PoCRequestManager.from(app).netServiceMethod(1);
		AppHost.serve();
		// Kept to match the cancel request in the server log at the end.
		String callingId = answer[0].getString("calling_id");
		open();
		// Cleared after open and before the new intent, which must leave the map in its calling
		// state.
		TaxiMapViewActivity.isHome = false;
		controller.newIntent(new Intent(app, TaxiMapViewActivity.class).putExtra("response", answer[0]));
		assertTrue(TaxiMapViewActivity.isCalling);

		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认是否退出", shadowOf(ask).getMessage().toString());
		// The negative button only dismisses the dialog and leaves the activity running.
		AppHost.click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(map.isFinishing());

		map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A snapshot of live threads, taken before confirming, so the thread the confirm starts
		// can be told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(map.isFinishing());
		assertEquals(PoCService.class.getName(), shadowOf(map).getNextStoppedService().getComponent().getClassName());
		// The cancel waits 10 s on its own thread: wake it early.
		final Thread[] delay = new Thread[1];
		await(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				// A new thread whose stack passes through TaxiMapViewActivity is taken to be the
				// cancel's delay thread.
				if (!before.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("TaxiMapViewActivity")) {
					delay[0] = e.getKey();
				}
			}
			return delay[0] != null;
		});
		// The interrupt cuts the 10 s wait short, and join makes sure the cancel request is queued
		// before serving.
		delay[0].interrupt();
		delay[0].join();
		AppHost.serve();
		assertTrue(server.log().toString().contains("PUT /taxi-api/calling/" + callingId + "/cancel {phone_num=" + PHONE + "} -> 200"));
	}

	@Test
	public void crashSavesTheUserStateUploadsTheGzLogAndARestartReadsItBack() throws Exception {
		open();
		AppHost.fix(39.915, 116.404);
		// An exception left uncaught on a separate thread reaches the app's default handler, as a
		// real crash would.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		// The handler kills the process; Robolectric's shadow records the kill instead of exiting.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// The fix made above is saved to preferences as a string before the process dies.
		assertEquals("116.404", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("longitude", null));
		Backend.Upload report = server.crashReports().get(0);
		assertTrue(report.filename.endsWith("_crashreport.gz"));
		// The report is gzip data whose first line names the phone and which contains the
		// exception.
		String log = new String(new GZIPInputStream(new ByteArrayInputStream(report.bytes)).readAllBytes(), "UTF-8");
		assertTrue(log.startsWith("phone_number: " + PHONE));
		assertTrue(log.contains("IllegalStateException: boom"));

		// The process is gone: the map opened again reads the saved state.
		controller.pause().stop().destroy();
		// Blanking the statics means the checks below can only pass if the values are read back
		// from the saved preferences.
		UserInfoBean.phoneNumber = "0";
		UserInfoBean.latitude = 0;
		UserInfoBean.longitude = 0;
		// Built directly rather than through AppHost.openMap, so the stored state is the only
		// source of the user.
		controller = Robolectric.buildActivity(TaxiMapViewActivity.class).setup();
		assertEquals(PHONE, UserInfoBean.phoneNumber);
		assertEquals(39.915, UserInfoBean.latitude, 1e-9);
		assertEquals(116.404, UserInfoBean.longitude, 1e-9);
	}
}
