/*
 * Static helpers that let Robolectric tests drive the app the way a device would. serve() turns
 * recorded service starts into real PoCService runs and waits on the main looper, and idle() and
 * idle(ms) advance that looper. The other helpers set the stored user, GPS state, geocoder answer,
 * running task and installed packages before a screen is built. All state is static: the
 * TaxiServer lives for the whole JVM and sStartId keeps rising across tests, so tests reset the
 * server themselves. The usual order is registered or openMap, then serve() after each action that
 * starts a request, then fix to deliver a location.
 */
package com.elvezo.bymetaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;

import com.baidu.mapapi.MKSearch;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapview.SettingActivity;
import com.elvezo.bymetaxi.mapview.SplashScreen;
import com.elvezo.bymetaxi.mapview.TaxiMapViewActivity;
import com.elvezo.bymetaxi.service.PoCService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import server.TaxiServer;

/**
 * Plays the Android host for tests: Robolectric records startService without running it, so
 * serve() runs each recorded PoCService intent against the taxi backend stand-in (started once per
 * JVM) and idles the main looper until every result has reached PoCRequestManager's listener.
 * It also plays the device the job tests share: stored user, GPS, geocoder, launcher start.
 */
public class AppHost {

	private static final long TIMEOUT_MS = 30000;
	/**
	 * Incremented before each startCommand, so the first id is 1 and ids keep rising across tests
	 * in the same JVM.
	 */
	private static int sStartId;
	private static TaxiServer sServer;

	/** The backend stand-in, started at the first call. */
	public static TaxiServer server() {
		if (sServer == null) {
			// Lazy start, so a test that never calls server(), serve() or a helper that uses them
			// never starts the backend.
			sServer = TaxiServer.start();
		}
		return sServer;
	}

	/** Runs all pending started services and waits until their results were delivered. */
	public static void serve() {
		// Makes sure the backend is up before any service sends its request.
		server();
		List<ServiceController<PoCService>> running = new ArrayList<ServiceController<PoCService>>();
		Intent intent;
		// getNextStartedService removes each intent it returns, so this drains the queue and a
		// later serve() sees only starts made after this one.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Robolectric's ResultReceiver answers on the sending thread; a device's hands the result
			// to the receiver's handler, the main thread here.
			final ResultReceiver to = intent.getParcelableExtra("com.byme.taxi.receiver");
			// Intents without a receiver extra run unchanged.
			if (to != null) {
				intent.putExtra("com.byme.taxi.receiver", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int code, Bundle data) {
						// Posting to the main looper means listeners see results only when the
						// looper is idled, in the order the results were sent.
						new Handler(Looper.getMainLooper()).post(() -> to.send(code, data));
					}
				});
			}
			// All services are created and started before any is waited on, so their requests may
			// overlap.
			running.add(Robolectric.buildService(PoCService.class, intent).create().startCommand(0, ++sStartId));
		}
		// One deadline for the whole batch, not one per service: if the first service takes 25 s,
		// the next has about 5 s left.
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		for (ServiceController<PoCService> service : running) {
			// A WorkerService stops itself once its last intent has sent its result.
			while (!shadowOf(service.get()).isStoppedBySelf()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no result for " + service.getIntent());
				}
				// Each pass delivers results already posted, then sleeps 10 ms instead of
				// spinning.
				idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			// Destroying each controller after it stops keeps finished services from carrying into
			// the next serve().
			service.destroy();
		}
		// Delivers results posted after the last service stopped.
		idle();
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms of the main looper's clock pass. */
	public static void idle(long ms) {
		// Advances the looper's clock by ms and runs every task that falls due within that span,
		// such as delayed posts and handler timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Turns the device's GPS provider on or off. */
	public static void gps(boolean on) {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** The device as a registered user left it: the phone stored in "user_info" (none for null), GPS on. */
	public static void registered(String phone) {
		// commit() writes before returning, so a screen built right after reads the new phone;
		// putString with null removes the key.
		app().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("phone", phone).commit();
		gps(true);
	}

	/** The launcher screen, 1250 ms after it opened. */
	public static SplashScreen splash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the clock past the splash's delayed hand-over is what makes its next started
		// activity available to openMap.
		idle(1250);
		return splash;
	}

	/** The app from its launcher screen for a registered phone: the map with the intent the splash started. */
	public static ActivityController<TaxiMapViewActivity> openMap(String phone) {
		registered(phone);
		// The map is built from the intent the splash actually sent, so any extras it added reach
		// the map's onCreate.
		return Robolectric.buildActivity(TaxiMapViewActivity.class, shadowOf(splash()).getNextStartedActivity()).setup();
	}

	/** The user's and the map's statics back at their first values: no phone read, no call, no fix, home. */
	public static void resetMap() {
		// These statics outlive every activity, so values left by one test would otherwise shape
		// the next test's map.
		UserInfoBean.phoneNumber = "0";
		UserInfoBean.callingId = "0";
		UserInfoBean.myGeoPoint = null;
		TaxiMapViewActivity.isDraw = false;
		TaxiMapViewActivity.isCalling = false;
		TaxiMapViewActivity.isHome = true;
	}

	/** A GPS fix at lat, lng, then the main looper idled; the geocoder answers as it answered before. */
	public static void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamps the fix with the current elapsed-realtime clock instead of leaving it at zero.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		idle();
	}

	/** A GPS fix whose place the geocoder answers with this city, district and street. */
	public static void fix(double lat, double lng, String city, String district, String street) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		// The shadow keeps this answer for later lookups, which is why the two-argument fix reuses
		// whatever was set last.
		shadowOf(MKSearch.getGeocoder(app())).setFromLocation(Collections.singletonList(address));
		fix(lat, lng);
	}

	/** Taps a dialog button and runs what the tap posted. */
	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Settings as the map's settings button opens it (its onStart reads the top task). */
	public static SettingActivity settings() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), SettingActivity.class);
		// The task list has to be in place before setup() runs, because SettingActivity reads it
		// in onStart.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/** Installs an app of that package on the device. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
	}
}
