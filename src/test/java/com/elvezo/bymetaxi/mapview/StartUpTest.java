package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.elvezo.bymetaxi.config.AssetsConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: start-up from the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		gps(true);
	}

	private void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private SplashScreen start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
		return splash;
	}

	@Test
	public void appReadsShippedConfigAndOpensMapAfterDelay() {
		assertTrue(app instanceof BMapApp);
		assertEquals("1", AssetsConfig.getDebugValue());
		assertFalse(BMapApp._DEBUG);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(TaxiMapViewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertFalse(SplashScreen.isRegister);
	}

	@Test
	public void gpsOffAsksAndCancelStillGoesOn() {
		gps(false);
		SplashScreen splash = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
		assertEquals(TaxiMapViewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkAsksAndCancelClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void storedPhoneMakesUserRegistered() {
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("phone", "13800000000").commit();
		start();
		assertTrue(SplashScreen.isRegister);
	}
}
