// Stand-in for the map SDK's com.baidu.mapapi.MLocationManager: passes on fixes from Android's LocationManager (GPS, network).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;

public class MLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context mContext;
	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();
	private final boolean[] mEnabled = new boolean[PROVIDERS.length];
	private long mMinTime = 3000;
	private boolean mStarted;
	private boolean mRegistered;

	private final android.location.LocationListener mFixListener = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
				listener.onLocationChanged(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	MLocationManager(Context context) {
		mContext = context;
	}

	/** Seconds between fixes, at most and at least; the shorter is asked of Android. */
	public void setNotifyInternal(int maxSeconds, int minSeconds) {
		mMinTime = Math.min(maxSeconds, minSeconds) * 1000L;
		if (mRegistered) {
			unregister();
			register();
		}
	}

	/** 0 is GPS, 1 is the network provider. */
	public void enableProvider(int provider) {
		if (provider >= 0 && provider < PROVIDERS.length && !mEnabled[provider]) {
			mEnabled[provider] = true;
			if (mRegistered) {
				unregister();
				register();
			}
		}
	}

	public void requestLocationUpdates(LocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		update();
	}

	public void removeUpdates(LocationListener listener) {
		mListeners.remove(listener);
		update();
	}

	void start() {
		mStarted = true;
		update();
	}

	void stop() {
		mStarted = false;
		update();
	}

	private void update() {
		boolean wanted = mStarted && !mListeners.isEmpty();
		if (wanted && !mRegistered) {
			register();
		} else if (!wanted && mRegistered) {
			unregister();
		}
	}

	private void register() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		for (int i = 0; i < PROVIDERS.length; i++) {
			if (mEnabled[i]) {
				try {
					lm.requestLocationUpdates(PROVIDERS[i], mMinTime, 0, mFixListener, Looper.getMainLooper());
				} catch (IllegalArgumentException e) {
					// The device has no such provider.
				} catch (SecurityException e) {
					// Location permission refused; no fixes come.
				}
			}
		}
		mRegistered = true;
	}

	private void unregister() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(mFixListener);
		mRegistered = false;
	}
}
