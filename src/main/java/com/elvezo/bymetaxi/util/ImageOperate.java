/*
 * Static bitmap helpers with no shared state: they decode bytes, compress to bytes and fetch from
 * a URL.
 */
package com.elvezo.bymetaxi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Turns bitmaps into bytes and back, and loads a bitmap from a URL.
 */
public class ImageOperate {

	/**
	 * Decodes image bytes; null or empty bytes give null.
	 */
	public static Bitmap getBitmapFromByte(byte[] temp) {
		if (temp == null || temp.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(temp, 0, temp.length);
	}

	/**
	 * Compresses the bitmap in the named format ("png", "jpeg", "webp") at full quality.
	 */
	public static byte[] getBitmapByte(Bitmap bitmap, String format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The name is upper-cased and looked up with CompressFormat.valueOf, so "png" maps to PNG
		// and an unknown name throws IllegalArgumentException; quality 100 is the highest setting.
		bitmap.compress(Bitmap.CompressFormat.valueOf(format.toUpperCase()), 100, out);
		return out.toByteArray();
	}

	/**
	 * Runs on a worker thread; an empty url or any failure gives null.
	 */
	public static Bitmap loadBitmapFromUrl(String url) {
		Bitmap bitmap = null;
		try {
			// The network read happens on the calling thread; data that does not decode makes
			// decodeStream return null.
			InputStream is = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
