/*
 * Startup screen that checks the network, then GPS, then the saved user before moving on to the
 * map screen. With no connection it shows a non-cancelable dialog that either opens wireless
 * settings or closes the screen. With a connection it checks the GPS provider; if GPS is off, it
 * shows a prepared dialog that opens location settings or continues after a toast. Each continuing
 * path reaches checkUserStoreExist, which sets the static isRegister flag and
 * UserInfoBean.phoneNumber from preferences and schedules the switch to TaxiMapViewActivity.
 * Results from both settings screens return through onActivityResult.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.util.CheckNetWork;

public class SplashScreen extends Activity {
	private SharedPreferences sharedPreferences;
	/**
	 * Static flag set by checkUserStoreExist: true only when preferences hold a phone value other
	 * than "0".
	 */
	public static boolean isRegister = false;
    private LocationManager alm;
    private Dialog gpsDialog;
    /**
     * Request codes that let onActivityResult tell the location settings result from the wireless
     * settings result.
     */
    private static final int GPS_FOR_RESULT = 1;
    private static final int NETWORK_FOR_RESULT = 2;

    @Override
    public void onCreate(Bundle icicle) {
        // Requested before setContentView, since window features must be set before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        setContentView(R.layout.splashscreen);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Built here but shown only by checkGpsState when GPS is off. Its own button handlers
        // cancel it through this field.
        gpsDialog = new AlertDialog.Builder(SplashScreen.this).setMessage("为正常使用，需要开启GPS") // 提示消息
                .setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        gpsDialog.cancel();
                        // If starting the location settings screen throws, a toast asks the user
                        // to change the setting by hand.
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, GPS_FOR_RESULT);
                        } catch (Exception e) {
                            Toast.makeText(SplashScreen.this, "开启设置失败，请您手动设置！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Toast.makeText(SplashScreen.this, "未开启GPS！可能会影响到您使用本软件", Toast.LENGTH_SHORT).show();
                        gpsDialog.cancel();

                        // Cancelling still lets startup continue without GPS.
                        checkUserStoreExist();
                    }
                }).create();
        // 检查网络
        checkNetworkConnection();
    }

    /**
     * 检测网络环境
     */
    private void checkNetworkConnection() {

        // GPS is checked only once a connection exists. Without one, the dialog stays until the
        // user opens settings or quits.
        if (!CheckNetWork.isConnected(this)) {
            Dialog alertDialog;
            alertDialog = new AlertDialog.Builder(SplashScreen.this).setMessage("为正常使用，需要开启您的网络") // 提示消息
                    .setCancelable(false).setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(
                                    android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                            startActivityForResult(intent, NETWORK_FOR_RESULT);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            // Cancelling the network dialog closes the splash screen, so startup
                            // does not continue offline.
                            finish();
                        }
                    }).create();
            alertDialog.show();
        } else {
            checkGpsState();
        }
    }

    /**
     * 检测是否开启了gps
     */
    private void checkGpsState() {
        try {
            // 获取GPS
            alm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; network-based location is not counted.
            if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

                checkUserStoreExist();
            } else {
                // 提示手动开启GPS
                gpsDialog.show();
            }
        } catch (IllegalArgumentException e) {
            // 如果无法获取GPS则启动失败
            Toast.makeText(SplashScreen.this, "初始化GPS模块失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测用户信息是否存在
     */
    private void checkUserStoreExist() {
    	sharedPreferences = this.getSharedPreferences("user_info", MODE_PRIVATE);
        // "0" is the default for a missing entry, so a stored phone value of "0" is also treated
        // as not registered.
        String phoneNum = sharedPreferences.getString("phone", "0");
        if (phoneNum == null || phoneNum.equals("0") ) {
            isRegister = false;
        } else {
            isRegister = true;
            UserInfoBean.phoneNumber = phoneNum;
        }
        // Called on both branches, so the move to the map is scheduled whether or not a user is
        // registered.
        intentManage();
    }

    /**
     * 网络可用时延迟跳转到地图界面
     */
    private void intentManage() {
        // The connection is checked again here. If it dropped since the first check, nothing is
        // scheduled and the splash screen stays open.
        if (CheckNetWork.isConnected(SplashScreen.this)) {
            // A Handler created on the main thread runs the switch 1250 ms later. The splash is
            // finished after the map screen starts, so back does not return to it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(SplashScreen.this, TaxiMapViewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 1250);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screens return no data. A network result is checked all the same, a GPS
        // result without data continues startup, and any other request code closes the activity.
        if (data != null || requestCode == NETWORK_FOR_RESULT) {
            switch (requestCode) {
                case GPS_FOR_RESULT:
                    // alm is assigned in checkGpsState, which runs before the GPS dialog can send
                    // the user to settings, so it is set when this result arrives.
                    if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Toast.makeText(SplashScreen.this, "未开启GPS！可能会影响到您使用本软件", Toast.LENGTH_SHORT)
                                .show();
                    }
                    checkUserStoreExist();
                    break;
                case NETWORK_FOR_RESULT:
                    if (!CheckNetWork.isConnected(SplashScreen.this)) {
                        Toast.makeText(SplashScreen.this, "请检查您的网络配置是否正确", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        // Skipped while the GPS dialog is already showing, so the check does not
                        // show it a second time.
                        if (!gpsDialog.isShowing()) {
                            checkGpsState();
                        }
                    }

                    break;

                default:
                    break;
            }
        } else if (requestCode == GPS_FOR_RESULT) {
            checkUserStoreExist();
        } else {
            finish();
        }

    }
}
