// Stand-in for the Weibo sign-in (OAuth2) and posting service: one local account, whose posts are
// kept in memory for the life of the process.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeiboService {

	/** Lifetime of an issued token, in seconds. */
	public static final long EXPIRES_IN = 86400;

	private static final List<JSONObject> posts = new ArrayList<JSONObject>();

	/**
	 * Signs the account in for the app clientId and answers on the main thread with a new token.
	 * There is no remembered sign-in session, so forceLogin asks for nothing more.
	 */
	public static void authorize(Context context, String clientId, String redirectUri, boolean forceLogin,
			final WeiboAuthListener listener) {
		// The token is made up at once, with no sign-in page, no check of clientId or redirectUri,
		// and never onCancel or onError. The real Weibo OAuth2 sign-in has the user sign in on a
		// web page, which can fail or be cancelled.
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * Posts a status. A text equal to the account's last post is refused, as is an expired token.
	 * @return the posted status as JSON
	 * @throws WeiboException with the service's error body as message
	 */
	public static synchronized String post(Oauth2AccessToken token, String request, String text, byte[] pic,
			String lat, String lon) throws WeiboException {
		if (!token.isSessionValid()) {
			throw new WeiboException(error("expired_token", 21327, request));
		}
		if (!posts.isEmpty() && posts.get(posts.size() - 1).optString("text").equals(text)) {
			throw new WeiboException(error("repeat content!", 20019, request));
		}
		try {
			JSONObject status = new JSONObject();
			status.put("id", posts.size() + 1);
			status.put("created_at", System.currentTimeMillis());
			status.put("text", text);
			status.put("lat", lat);
			status.put("long", lon);
			if (pic != null) {
				status.put("pic_size", pic.length);
			}
			posts.add(status);
			return status.toString();
		} catch (JSONException e) {
			throw new WeiboException(error(e.getMessage(), 10001, request));
		}
	}

	/** The posted statuses, oldest first. */
	public static synchronized List<JSONObject> getPosts() {
		return new ArrayList<JSONObject>(posts);
	}

	private static String error(String error, int code, String request) {
		return "{\"error\":\"" + error + "\",\"error_code\":" + code + ",\"request\":\"" + request + "\"}";
	}
}
