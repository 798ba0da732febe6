/*
 * Sets up the application process: it reads the asset config to decide debug mode and, outside
 * debug mode, installs a process-wide crash handler. It also creates the database service, starts
 * the Baidu map manager with its key and a listener, and configures the map location manager. A
 * static reference to the instance lets the listener show toasts.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Application;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.crashReport.UEHandler;
import com.elvezo.bymetaxi.databaseOperation.DBService;

import java.io.File;

public class BMapApp extends Application {
	/**
	 * whether is in debug mode
	 */

	public static boolean _DEBUG = false;

	// 发送日志文件的存放地址
	public static final String PATH_ERROR_LOG = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator
			+ "taxi"
			+ File.separator + "log" + File.separator + "phone_android_";

	DBService db;
	static BMapApp bMapApp;
	BMapManager mBMapMan = null;
	// 百度MapAPI的key
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	
	// 未捕获异常处理器
	private UEHandler ueHandler;

	@Override
	public void onCreate() {
		AssetsConfig.loadFileFromAsset(this);
		// A value of "1" turns debug mode off; any other value turns it on.
		if (AssetsConfig.getDebugValue().equals("1")) {
			_DEBUG = false;
		} else {
			_DEBUG = true;
		}
		/**
		 * Set up crash handler
		 */
		if (!_DEBUG) {
			// 异常处理，如果程序发生UncaughtException则交给ueh来处理
			ueHandler = new UEHandler(this);
			Thread.setDefaultUncaughtExceptionHandler(ueHandler);
		}
		/*
		 * creat the db
		 */
		db = new DBService(this);
		Log.v(
				"BMapApiDemoApp",
				"onCreate");
		// Set before the map manager starts, because MyGeneralListener uses it to get a context
		// for its toast.
		bMapApp = this;
		mBMapMan = new BMapManager(
				this);
		mBMapMan.init(
				mStrKey, new MyGeneralListener());

		// 设置定位的监听时间和距离
		mBMapMan.getLocationManager().setNotifyInternal(3,
				3);
		mBMapMan.getLocationManager().enableProvider(0);
		mBMapMan.getLocationManager().enableProvider(1);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		// The null check and reset make sure destroy runs at most once.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}

	/**
	 * A network error is logged and shown to the user as a long toast; a permission error is only
	 * logged.
	 */
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener",
					"onGetNetworkState error is " + iError);
			Toast.makeText(bMapApp.getApplicationContext(),
					"您的网络出错啦！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener",
					"onGetPermissionState error is " + iError);
		}
	}
}
