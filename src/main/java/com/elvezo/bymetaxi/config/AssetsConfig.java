/*
 * Loads the packaged asset named config into memory as lines of text and answers key lookups from
 * those lines. loadFileFromAsset must run before the getters, and until it succeeds they return
 * their defaults. Each getter takes the first line that starts with its key and drops the key plus
 * the one character after it, so a line like svncode=42 yields 42.
 */
package com.elvezo.bymetaxi.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AssetsConfig {
	private static String assetValues[];

	public static void loadFileFromAsset(Context context) {
		try {
			// The asset is read byte by byte to end of stream; any failure is printed and leaves
			// assetValues as it was.
			InputStream readMapStream = context.getResources().getAssets().open("config");
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while (true) {
				int ch = readMapStream.read();
				if (ch == -1) {
					break;
				}
				outStream.write(ch);
			}
			byte[] buff = outStream.toByteArray();
			outStream.close();
			readMapStream.close();

			String str = new String(buff, "UTF-8");
			assetValues = str.split("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getSvnCode() {
		String svnCode = "1";
		if (assetValues != null) {
			for (int i = 0; i < assetValues.length; i++) {
				String item = assetValues[i];
				if (item.startsWith("svncode")) {
					svnCode = item.substring("svncode".length() + 1);
					break;
				}
			}
		}
		return svnCode;
	}

	public static String getDebugValue() {
		String debugEnable = "1";
		if (assetValues != null) {
			for (int i = 0; i < assetValues.length; i++) {
				String item = assetValues[i];
				if (item.startsWith("debug")) {
					debugEnable = item.substring("debug".length() + 1);
					break;
				}
			}
		}
		// Only the first character of the value is returned, so debug=1 and debug=10 both give 1.
		return String.valueOf(debugEnable.charAt(0));
	}

	public static String getChannalId() {
		String channelId = "";
		if (assetValues != null) {
			for (int i = 0; i < assetValues.length; i++) {
				String item = assetValues[i];
				if (item.startsWith("channel_id")) {
					channelId = item.substring("channel_id".length() + 1);
					break;
				}
			}
		}
		return channelId;
	}
	
}
