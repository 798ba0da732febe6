// Stand-in for the WeChat open SDK's WXMediaMessage: title, description, thumbnail and content of a share.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** Content of a message: a web page or an image. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
