// Stand-in for the Weibo SDK's StatusesAPI: posts a status, with or without an image, to the Weibo
// service stand-in on a worker thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboService;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		request("/2/statuses/update.json", content, null, lat, lon, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		request("/2/statuses/upload.json", content, file, lat, lon, listener);
	}

	private void request(final String path, final String content, final String file, final String lat,
			final String lon, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// The image is only read into memory, and the service keeps just its size. The
					// real upload sends the image itself to the Weibo API over HTTP as multipart
					// form data.
					byte[] pic = file == null ? null : read(file);
					listener.onComplete(WeiboService.post(accessToken, path, content, pic, lat, lon));
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	private static byte[] read(String file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
