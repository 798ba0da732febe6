/*
 * Static helpers for map geometry, device and app information, and a device identifier.
 * Coordinates arrive as GeoPoint microdegrees and are converted to degrees before distances are
 * measured. getUniqueId joins the device id, the Wi-Fi MAC and UserInfoBean.phoneNumber, then
 * turns that text into a name-based UUID string.
 */
package com.elvezo.bymetaxi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.elvezo.bymetaxi.bean.UserInfoBean;

import java.util.Random;
import java.util.UUID;

public class BymeUtil {

	/**
	 * 计算两个坐标之间的距离
	 * 
	 * @param startGeoPoint
	 * @param endGeoPoint
	 * @return 距离（米）
	 */
	public static float distanceCalculate(GeoPoint startGeoPoint, GeoPoint endGeoPoint) {

		// Location.distanceBetween writes the distance in meters into element 0; a one-element
		// array is enough because this method does not read bearings.
		float[] disres = new float[1];
		// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; for example, 39904200
		// becomes 39.9042.
		Location.distanceBetween(startGeoPoint.getLatitudeE6() / 1E6, startGeoPoint.getLongitudeE6() / 1E6, endGeoPoint.getLatitudeE6() / 1E6,
				endGeoPoint.getLongitudeE6() / 1E6, disres);

		return disres[0];
	}

	/**
	 * 地图界面显示范围的坐标获取 return [latSouth,lngWest,latNorth,lngEast,diagonal]
	 * 第0个元素是南纬，第1个元素是西经，第2个元素是北纬，第3个元素是东经，第4个元素是对角距离（公里）
	 */
	public static double[] getScreenSpan(MapView map) {
		GeoPoint mapCenter = map.getMapCenter();
		// Half spans are used so that center minus half gives the south or west edge and center
		// plus half gives the north or east edge. Example: a center latitude of 30000000 and a
		// span of 200000 give a half span of 100000, so south is 29.9 and north is 30.1.
		int latSpan = map.getLatitudeSpan() / 2; // 纬度的跨度
		int lngSpan = map.getLongitudeSpan() / 2; // 经度的跨度
		int latCenter = mapCenter.getLatitudeE6();
		int lngCenter = mapCenter.getLongitudeE6();

		double[] sPoint = new double[5];
		sPoint[0] = (latCenter - latSpan) / 1E6; // ( [0]南纬，[1]西经，[2]北纬， [3]东经)
		sPoint[1] = (lngCenter - lngSpan) / 1E6;
		sPoint[2] = (latCenter + latSpan) / 1E6;
		sPoint[3] = (lngCenter + lngSpan) / 1E6;

		// 对角距离
		GeoPoint bl = new GeoPoint(latCenter - latSpan, lngCenter - lngSpan);
		GeoPoint tr = new GeoPoint(latCenter + latSpan, lngCenter + lngSpan);
		// The corner-to-corner distance is in meters and is divided by 1e3 to get kilometers.
		sPoint[4] = distanceCalculate(tr, bl) / 1e3f;
		return sPoint;
	}

	public static String getMacAddr(Context context) {

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		String macAddress;
		if (info != null) {
			macAddress = info.getMacAddress();
		} else {
			macAddress = "";
		}
		return macAddress;
	}

	public static int getVersionCode(Context context) {
		int versionCode = 0;
		PackageManager manager = context.getPackageManager();
		try {
			// Looks up this fixed package name, not the caller's own package, and returns 0 when
			// that package is not installed.
			PackageInfo info = manager.getPackageInfo("com.elvezo.bymetaxi.mapview", 0);
			versionCode = info.versionCode; // 获取版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static void setAlpha(View headView) {
		// An alpha of 77 out of 255 is about 30% opacity.
		headView.getBackground().setAlpha(77);
	}

	private static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = "";
		}
		return deviceId;
	}

	private static String getDeviceUUID(String deviceId) {
		String deviceUUID = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
		if (deviceUUID == null) {
			deviceUUID = "";
		}
		return deviceUUID;
	}

	private static String getRandomId() {
		String id = "";
		Random rand = new Random();
		int randNum;
		for (int i = 0; i < 14; i++) {
			// nextInt(9) returns 0 to 8, so each of the 14 digits is in that range.
			randNum = rand.nextInt(9);
			id += String.valueOf(randNum);
		}
		return id;
	}

	public static String getUniqueId(Context context) {
		// The random fallback is used only when all three parts join to an empty string. In that
		// case the id differs on every call; otherwise the same inputs always map to the same
		// UUID.
		String deviceIdentify = getDeviceId(context) + getMacAddr(context) +UserInfoBean.phoneNumber;
		if (deviceIdentify.equals("")) {
			deviceIdentify = getRandomId();
		}
		String id = getDeviceUUID(deviceIdentify);
		return id;
	}
}
