package com.elvezo.bymetaxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.elvezo.bymetaxi.mapview.R;
import com.elvezo.bymetaxi.mapview.SplashScreen;
import com.elvezo.bymetaxi.mapview.TaxiMapViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
		Intent next = shadowOf(splash).getNextStartedActivity();
		TaxiMapViewActivity map = Robolectric.buildActivity(TaxiMapViewActivity.class, next).setup().get();
		AppHost.serve();

		// The device: what its geocoder knows of the place, then one GPS fix.
		Address place = new Address(Locale.CHINA);
		place.setLocality("北京市");
		place.setSubLocality("东城区");
		place.setThoroughfare("东长安街");
		place.setLatitude(39.9087);
		place.setLongitude(116.3975);
		shadowOf(MKSearch.getGeocoder(app)).setFromLocation(Arrays.asList(place));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9087);
		fix.setLongitude(116.3975);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		AppHost.serve();

		View status = map.findViewById(R.id.main_location_status);
		System.out.println("title: " + ((TextView) map.findViewById(R.id.main_title_map)).getText());
		System.out.println("location status: " + (status.isShown()
				? ((TextView) map.findViewById(R.id.main_location_status_text)).getText() : "located"));
		java.lang.reflect.Field address = TaxiMapViewActivity.class.getDeclaredField("srcAddrIM");
		address.setAccessible(true);
		System.out.println("address: " + address.get(map));
		System.out.println("call button: " + ((TextView) map.findViewById(R.id.main_navigation_calling_text)).getText());

		View root = map.getWindow().getDecorView();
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
