/*
 * Installed as a thread's uncaught-exception handler, it saves the current user fields to
 * preferences, writes a gzip crash report, uploads it, and then ends the process. The report file
 * is named once, in the constructor, from the creation time, so every crash handled by one
 * instance goes to the same file. uncaughtException drives the sequence: saveUserInfo, then the
 * stack trace to text, then write2ErrorLog, whose finally block runs uploadFile on a joined
 * thread. Only after that is the process killed or restarted.
 */
package com.elvezo.bymetaxi.crashReport;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.mapview.BMapApp;
import com.elvezo.bymetaxi.util.MemInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("SimpleDateFormat")
public class UEHandler implements Thread.UncaughtExceptionHandler {
	private BMapApp softApp;
	private File fileErrorLog;

	public UEHandler(BMapApp app) {
		this.softApp = app;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = formatter.format(new Date());
		// crash日志通过格式TIME_crashreport.gz命名存储crash日志文件
		fileErrorLog = new File(BMapApp.PATH_ERROR_LOG + date + "_crashreport.gz");
	}

	private void saveUserInfo() {
		// Each key is committed through its own editor, so keys written before a failure stay
		// stored; the values are read from UserInfoBean's static fields at crash time.
		SharedPreferences sp = softApp.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		sp.edit().putString("phone", UserInfoBean.phoneNumber).commit();
		sp.edit().putString("latitude", "" + UserInfoBean.latitude).commit();
		sp.edit().putString("longitude", "" + UserInfoBean.longitude).commit();
		sp.edit().putString("calling_id", UserInfoBean.callingId).commit();
		sp.edit().putString("device_id", UserInfoBean.device_id).commit();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		//程序终止前存储用户信息
		saveUserInfo();
		//记录crash报告
		String info = null;
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			// The stack trace is captured in memory; if this fails, info stays null and the log
			// line shows null.
			ex.printStackTrace(printStream);
			byte[] data = baos.toByteArray();
			info = new String(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally { // 关闭流
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null)
					baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("ByMeError", "Error[" + info + "]");
		write2ErrorLog(fileErrorLog, info);

		// 界面处理
		Log.d("PalmError", "SDK version:" + Build.VERSION.SDK_INT);
		// Below API 8 the package is restarted through ActivityManager; from then on the process
		// kills itself so it does not go on after the crash.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			ActivityManager localActivityManager = (ActivityManager) softApp.getSystemService(Context.ACTIVITY_SERVICE);
			localActivityManager.restartPackage(softApp.getPackageName());
		} else
			// 杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void write2ErrorLog(File file, String errorLog) {
		GZIPOutputStream gzip = null;
		FileOutputStream fos = null;
		BufferedOutputStream buf = null;
		// 获取当前手机信息和手机内存使用情况

		try {
			//记录异常信息
			if (!file.exists()) {
				File parent = file.getParentFile();
				parent.mkdirs();
			}
			file.createNewFile();
			// The file is opened in append mode, so a second crash in the same instance adds a
			// further gzip member after the first instead of overwriting it.
			fos = new FileOutputStream(file, true);
			gzip = new GZIPOutputStream(fos);
			buf = new BufferedOutputStream(gzip);

			String msg = "phone_number: " + UserInfoBean.phoneNumber + "  " + "os_version: " + android.os.Build.VERSION.RELEASE + "  " + "model: "
					+ android.os.Build.MODEL;
			msg = msg + "\r\n";
			String mem_available_info = String.valueOf(MemInfo.getmem_UNUSED(softApp.getApplicationContext()));
			String mem_total_info = String.valueOf(MemInfo.getmem_TOLAL());
			String mem_info = "Memory_Info available/total :" + mem_available_info + "/" + mem_total_info;
			mem_info = mem_info + "\r\n";

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = formatter.format(new Date());
			String time_info = "start time : " + date;
			time_info = time_info + "\r\n";

			PackageManager pm = softApp.getPackageManager();
			// The version is the package's versionName with AssetsConfig.getSvnCode appended, e.g.
			// 2.1 and svncode 42 give 2.1.42; if the package is not found, the exception is caught
			// before anything is written.
			PackageInfo pi = pm.getPackageInfo("com.elvezo.bymetaxi.mapview", 0);
			String version_info = "version : " + pi.versionName + "." + AssetsConfig.getSvnCode();
			version_info = version_info + "\r\n";
			// Record order: user and device line, version, memory available/total, time written,
			// then the stack trace.
			buf.write(msg.getBytes());
			buf.write(version_info.getBytes());
			buf.write(mem_info.getBytes());
			buf.write(time_info.getBytes());
			buf.write(errorLog.getBytes());
			buf.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally { // 关闭IO流
			try {
				if (buf != null)
					buf.close();
				if (gzip != null)
					gzip.close();
				if (fos != null)
					fos.close();
				// 上传日志：主线程不能联网，在新线程上传并等它结束后再终止进程
				Thread upload = new Thread() {
					@Override
					public void run() {
						uploadFile();
					}
				};
				upload.start();
				upload.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void uploadFile() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// 上报文件
			URI uri = new URI(WSConfig.WS_TAXI_CRASH_REPORT_JSON);
			HttpPost httpPost = new HttpPost(uri);
			httpPost.addHeader("Accept-Encoding", "gzip");
			MultipartEntity entity = new MultipartEntity();
			FileBody errorFile = new FileBody(fileErrorLog);
			// A missing or empty report is not sent.
			if (errorFile.getContentLength() <= 0) {
				return;
			}
			entity.addPart("file", errorFile);
			httpPost.setEntity(entity);
			// 执行
			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			Log.i("bymeTaxi_phone_crash_report", String.valueOf(statusLine.getStatusCode()));
		} catch (Exception e) {
			Log.e("bymeTaxi_phone_crash_report", e.toString());
		}
	}
}
