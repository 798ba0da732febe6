/*
 * Holds one shared client whose key, callback address and force-login flag are passed to
 * WeiboService.authorize when signing in.
 */
package com.elvezo.bymetaxi.mapview;

import android.content.Context;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboService;

/**
 * The app's link to Sina Weibo sign-in: keeps the app key, the callback address and whether the
 * sign-in page must ask for the login again.
 */
public class WeiboClient {

	private static WeiboClient instance;

	private String appKey;
	private String redirectUrl;
	private boolean forceLogin;

	private WeiboClient() {
	}

	/**
	 * Each call overwrites the shared key and callback address, so every holder of the instance
	 * uses the values from the last call.
	 */
	public static synchronized WeiboClient getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new WeiboClient();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/**
	 * @param forceLogin "true" to ask for the login even when the account is already signed in
	 */
	public void setForceLogin(String forceLogin) {
		// Only "true", in any letter case, turns force-login on; null or any other text turns it
		// off.
		this.forceLogin = Boolean.parseBoolean(forceLogin);
	}

	/**
	 * Signs in; the listener gets the access token on the main thread.
	 */
	public void authorize(Context context, WeiboAuthListener listener) {
		WeiboService.authorize(context, appKey, redirectUrl, forceLogin, listener);
	}
}
