/*
 * Runs the whole app start in a single Robolectric test and reports what it sees instead of
 * asserting. It opens the map with no stored phone, serves the map's first requests, and delivers
 * one fix along with a geocoder answer. It then lets a second of looper time and real time pass,
 * and serves the requests started meanwhile. Finally it prints the title, location status, source
 * address and call button text, and writes a PNG of the whole window.
 */
package com.elvezo.bymetaxi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.mapview.TaxiMapViewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=LaunchApp): Robolectric plays the phone. It starts the
 * backend stand-in, launches SplashScreen as Android would, plays the host for started services,
 * gives the device one GPS fix, and prints and saves (target/launch.png) what the map screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		AppHost.server();
		// The launcher, the 1250 ms hand-over, the map's first requests; then the device's one GPS
		// fix with what its geocoder knows of the place.
		TaxiMapViewActivity map = AppHost.openMap(null).get();
		AppHost.serve();
		AppHost.fix(39.9087, 116.3975, "北京市", "东城区", "东长安街");
		// Ten rounds advance the looper clock and real time by 100 ms each, so both posted work
		// and background threads make progress.
		for (int i = 0; i < 10; i++) {
			AppHost.idle(100);
			Thread.sleep(100);
		}
		AppHost.serve();

		View status = map.findViewById(R.id.main_location_status);
		System.out.println("title: " + ((TextView) map.findViewById(R.id.main_title_map)).getText());
		System.out.println("location status: " + (status.isShown()
				? ((TextView) map.findViewById(R.id.main_location_status_text)).getText() : "located"));
		// srcAddrIM is private and is read by reflection; renaming that field makes this line fail
		// at run time, not at compile time.
		java.lang.reflect.Field address = TaxiMapViewActivity.class.getDeclaredField("srcAddrIM");
		address.setAccessible(true);
		System.out.println("address: " + address.get(map));
		System.out.println("call button: " + ((TextView) map.findViewById(R.id.main_navigation_calling_text)).getText());

		View root = map.getWindow().getDecorView();
		// Needs a laid-out window; a zero width or height would make createBitmap throw
		// IllegalArgumentException.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/launch.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
