// Stand-in for the map SDK's com.baidu.mapapi.BMapManager: holds the map engine's context, listener and location manager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	/** The SDK's error code for a failed network request. */
	static final int ERROR_NETWORK_CONNECT = 2;

	final Context mContext;
	MKGeneralListener mGeneralListener;
	private final MLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mLocationManager = new MLocationManager(mContext);
	}

	/** The key is not checked by this stand-in. */
	public void init(String key, MKGeneralListener listener) {
		mGeneralListener = listener;
	}

	/** Location fixes are passed on only while started. */
	public void start() {
		mLocationManager.start();
	}

	public void stop() {
		mLocationManager.stop();
	}

	public void destroy() {
		mLocationManager.stop();
		mGeneralListener = null;
	}

	public MLocationManager getLocationManager() {
		return mLocationManager;
	}
}
