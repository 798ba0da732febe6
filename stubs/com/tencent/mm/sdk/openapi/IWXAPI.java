// Stand-in for the WeChat open SDK's IWXAPI: the link from an app to the WeChat app on the device.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** True when the WeChat app (package com.tencent.mm) is installed. */
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** Hands the request to the WeChat app; false when there is no WeChat app to take it. */
	boolean sendReq(SendMessageToWX.Req req);
}
