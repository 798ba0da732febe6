// Stand-in for the WeChat open SDK's SendMessageToWX: a message share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** Chat with one friend. */
		public static final int WXSceneSession = 0;
		/** The user's moments timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
