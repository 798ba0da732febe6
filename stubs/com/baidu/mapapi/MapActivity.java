// Stand-in for the map SDK's com.baidu.mapapi.MapActivity: the Activity that hosts a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** The stand-in's MapView needs no binding to the manager; kept for the SDK's call order. */
	public void initMapActivity(BMapManager manager) {
	}

	protected abstract boolean isRouteDisplayed();
}
