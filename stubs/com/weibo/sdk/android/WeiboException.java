// Stand-in for the Weibo SDK's WeiboException: an error answered by the Weibo service; the message is
// the service's error body.
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
