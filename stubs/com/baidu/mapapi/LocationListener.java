// Stand-in for the map SDK's com.baidu.mapapi.LocationListener: receives location fixes on the UI thread.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
