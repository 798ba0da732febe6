// Stand-in for the map SDK's com.baidu.mapapi.MKAddrInfo: the answer of a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents;
}
