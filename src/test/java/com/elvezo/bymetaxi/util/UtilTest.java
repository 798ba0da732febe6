/*
 * Checks two helpers: ImageOperate's bitmap-to-bytes round trip, and CheckNetWork.isConnected
 * following the active network that the connectivity shadow is given.
 */
package com.elvezo.bymetaxi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void bitmapSurvivesTheByteRoundTrip() {
		Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
		// PNG keeps pixels exactly, so the one coloured pixel must come back unchanged at the same
		// place.
		bitmap.setPixel(2, 1, 0xFFFF0000);
		Bitmap back = ImageOperate.getBitmapFromByte(ImageOperate.getBitmapByte(bitmap, "png"));
		assertEquals(6, back.getWidth());
		assertEquals(4, back.getHeight());
		assertEquals(0xFFFF0000, back.getPixel(2, 1));
		// Null bytes give a null bitmap rather than an exception.
		assertNull(ImageOperate.getBitmapFromByte(null));
	}

	@Test
	public void checkNetWorkFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A connected Wi-Fi network counts as connected.
		assertTrue(CheckNetWork.isConnected(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// The same network in a disconnected state gives false, so the state is read, not just
		// whether a network exists.
		assertFalse(CheckNetWork.isConnected(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		// No active network at all also gives false.
		assertFalse(CheckNetWork.isConnected(context));
	}
}
