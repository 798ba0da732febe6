/*
 * Creating the object starts the work at once on a new thread. download fetches apkUrl into a
 * temporary file in FileOperation.FOLDER and renames it to the apk, and install then posts the
 * installer intent to the main thread. Nothing is reported back to the caller; a failure is logged
 * and ends the thread.
 */
package com.elvezo.bymetaxi.autoUpdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvezo.bymetaxi.util.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new apk into the taxi folder on a background thread, then opens the installer.
 * The apk is written to a ".tmp" file first and renamed when complete, so a ".tmp" left behind is
 * an interrupted download.
 */
public class AutoUpdateApk {

	private Context context;
	private String apkUrl;
	/** True when the server is more than one version ahead: an interrupted download is dropped. */
	private boolean isIgnoreResume;

	public AutoUpdateApk(Context context, String apkUrl, boolean isIgnoreResume) {
		this.context = context;
		this.apkUrl = apkUrl;
		this.isIgnoreResume = isIgnoreResume;
		new Thread() {
			@Override
			public void run() {
				File apk = download();
				if (apk != null) {
					install(apk);
				}
			}
		}.start();
	}

	/**
	 * Resumes an interrupted download with a Range request unless isIgnoreResume; a server that
	 * answers 200 instead of 206 sends the whole file again. Returns null on any failure.
	 */
	private File download() {
		try {
			File folder = new File(FileOperation.FOLDER);
			folder.mkdirs();
			// The file name is the last path segment of the url, so ".../taxi.apk" gives taxi.apk;
			// a url ending in '/' falls back to update.apk.
			String name = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = "update.apk";
			}
			File apk = new File(folder, name);
			File tmp = new File(folder, name + ".tmp");
			if (isIgnoreResume) {
				tmp.delete();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			// A tmp file of, say, 1000 bytes asks for "bytes=1000-" to get the rest of the file.
			if (tmp.length() > 0) {
				conn.setRequestProperty("Range", "bytes=" + tmp.length() + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			// The stream appends on 206 and truncates on 200, so a full answer overwrites any
			// partial data.
			FileOutputStream fos = new FileOutputStream(tmp, code == HttpURLConnection.HTTP_PARTIAL);
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			is.close();
			conn.disconnect();
			// Any earlier apk of the same name is replaced; if the rename fails, null is returned
			// and the tmp file stays for the next try.
			apk.delete();
			return tmp.renameTo(apk) ? apk : null;
		} catch (Exception e) {
			Log.e("AutoUpdateApk", "download failed: " + apkUrl, e);
			return null;
		}
	}

	private void install(File apk) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity is posted to the main looper because install runs on the download thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
	}
}
