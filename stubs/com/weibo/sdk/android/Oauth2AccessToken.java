// Stand-in for the Weibo SDK's Oauth2AccessToken: an OAuth2 token and the time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String token = "";
	/** Expiry time in milliseconds since the epoch; 0 when there is none. */
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/**
	 * @param token the access token
	 * @param expiresIn seconds from now until the token expires
	 */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
