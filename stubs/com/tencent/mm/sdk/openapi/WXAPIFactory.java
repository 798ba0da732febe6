// Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it: requests go to the
// package com.tencent.mm as an Intent, when that package is installed.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {

	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here, whereas the SDK, given true, checks the signature of the
	 * installed WeChat app.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		@Override
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean isWXAppSupportAPI() {
			// Only installation is checked here; the SDK also checks that the installed WeChat
			// version supports the API.
			return isWXAppInstalled();
		}

		@Override
		public boolean sendReq(SendMessageToWX.Req req) {
			if (!isWXAppInstalled()) {
				return false;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WECHAT_PACKAGE);
			intent.putExtra("appId", appId);
			intent.putExtra("transaction", req.transaction);
			intent.putExtra("scene", req.scene);
			WXMediaMessage msg = req.message;
			intent.putExtra(Intent.EXTRA_SUBJECT, msg.title);
			intent.putExtra(Intent.EXTRA_TEXT, msg.description);
			intent.putExtra("thumbData", msg.thumbData);
			if (msg.mediaObject instanceof WXWebpageObject) {
				intent.setType("text/plain");
				intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
			} else if (msg.mediaObject instanceof WXImageObject) {
				intent.setType("image/*");
				intent.putExtra("imagePath", ((WXImageObject) msg.mediaObject).imagePath);
			}
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
