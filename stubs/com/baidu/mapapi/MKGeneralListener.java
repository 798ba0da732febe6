// Stand-in for the map SDK's com.baidu.mapapi.MKGeneralListener: told of network and key problems.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
