/*
 * Start-up tests for SplashScreen. The screen checks GPS and the network, may ask in a dialog, and
 * after a delay starts TaxiMapViewActivity. setUp turns GPS on so that only the test that turns it
 * off sees the GPS dialog. idle(ms) advances the clock, which pins the delay between the two idle
 * calls of the first test.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.config.AssetsConfig;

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
		// GPS defaults to on, so any dialog in the network tests comes from the missing network
		// alone.
		AppHost.gps(true);
	}

	@Test
	public void appReadsShippedConfigAndOpensMapAfterDelay() {
		assertTrue(app instanceof BMapApp);
		// The shipped config's debug value reads "1", yet BMapApp._DEBUG is false, so the two must
		// not be assumed to agree.
		assertEquals("1", AssetsConfig.getDebugValue());
		assertFalse(BMapApp._DEBUG);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Nothing has started at 1200 ms, and the map has started by 1250 ms, so the splash delay
		// lies between these two times.
		idle(1200);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(50);
		assertEquals(TaxiMapViewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// No phone is stored in this test, so the user counts as unregistered.
		assertFalse(SplashScreen.isRegister);
	}

	@Test
	public void gpsOffAsksAndCancelStillGoesOn() {
		AppHost.gps(false);
		SplashScreen splash = AppHost.splash();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Cancelling the GPS question does not stop start-up; the usual delay follows, and the map
		// opens.
		AppHost.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		idle(1250);
		assertEquals(TaxiMapViewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNetworkAsksAndCancelClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests express having no network at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = AppHost.splash();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		AppHost.click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the network question finishes the splash without starting anything.
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void noNetworkSetAndBackWithTheNetworkOnGoesOn() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the real network so it can be put back later, as if the user had switched it on in
		// settings.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = AppHost.splash();
		AppHost.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(splash).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		// The user turns the network on; the settings screen answers with no data.
		shadowOf(cm).setActiveNetworkInfo(network);
		// The settings screen answers with RESULT_CANCELED and no data, yet start-up goes on, so
		// the splash decides by the network being back and not by the result code.
		shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertFalse(splash.isFinishing());
		idle(1250);
		assertEquals(TaxiMapViewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedPhoneMakesUserRegistered() {
		// A stored phone number is what makes SplashScreen.isRegister true when the splash opens.
		AppHost.registered("13800000000");
		AppHost.splash();
		assertTrue(SplashScreen.isRegister);
	}
}
