package com.elvezo.bymetaxi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.elvezo.bymetaxi.service.PoCService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.TaxiServer;

/**
 * Plays the Android host for tests: Robolectric records startService without running it, so
 * serve() runs each recorded PoCService intent against the taxi backend stand-in (started once per
 * JVM) and idles the main looper until every result has reached PoCRequestManager's listener.
 */
public class AppHost {

	private static final long TIMEOUT_MS = 30000;
	private static int sStartId;
	private static TaxiServer sServer;

	/** The backend stand-in, started at the first call. */
	public static TaxiServer server() {
		if (sServer == null) {
			sServer = TaxiServer.start();
		}
		return sServer;
	}

	/** Runs all pending started services and waits until their results were delivered. */
	public static void serve() {
		server();
		List<ServiceController<PoCService>> running = new ArrayList<ServiceController<PoCService>>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Robolectric's ResultReceiver answers on the sending thread; a device's hands the result
			// to the receiver's handler, the main thread here.
			final ResultReceiver to = intent.getParcelableExtra("com.byme.taxi.receiver");
			if (to != null) {
				intent.putExtra("com.byme.taxi.receiver", new ResultReceiver(null) {
					@Override
					protected void onReceiveResult(int code, Bundle data) {
						new Handler(Looper.getMainLooper()).post(() -> to.send(code, data));
					}
				});
			}
			running.add(Robolectric.buildService(PoCService.class, intent).create().startCommand(0, ++sStartId));
		}
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		for (ServiceController<PoCService> service : running) {
			// A WorkerService stops itself once its last intent has sent its result.
			while (!shadowOf(service.get()).isStoppedBySelf()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no result for " + service.getIntent());
				}
				shadowOf(Looper.getMainLooper()).idle();
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			service.destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
