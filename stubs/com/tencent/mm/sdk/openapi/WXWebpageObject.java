// Stand-in for the WeChat open SDK's WXWebpageObject: a web page link shared to WeChat.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
