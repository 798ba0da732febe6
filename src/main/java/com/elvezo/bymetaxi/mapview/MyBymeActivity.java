/*
 * Shows the signed-in user's profile screen: portrait, name, phone, points, and counts of callings
 * and appointments, plus rows that open other screens. onStart restores the static UserInfoBean
 * fields from the "user_info" preferences when the phone number is still "0", then fills the
 * shared getUserRequestMap and sends the GETUSER request. onResume first paints cached values from
 * preferences and the stored portrait file, then registers for request results; onStop
 * unregisters. When the GETUSER reply arrives, onRequestFinished reads the counts and points from
 * UserInfoBean and saves the points back to preferences, so the next onResume shows them before
 * any reply.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.BymeUtil;
import com.elvezo.bymetaxi.util.FileOperation;
import com.elvezo.bymetaxi.util.ImageOperate;

public class MyBymeActivity extends Activity implements View.OnClickListener,
		PoCRequestManager.OnRequestFinishedListener {

	private RelativeLayout myBymeBack;
	private ImageView portrait;
	private TextView userName;
	private TextView userTelephone;
	private TextView pointsText;
	private TextView callingsNum;
	private TextView appointmentsNum;
	private RelativeLayout updateDetails;
	private RelativeLayout callingRecords;
	private RelativeLayout appointRecords;
	private RelativeLayout pointsRules;
	private RelativeLayout recommendOthers;
	private RelativeLayout pointsRecorder;

	/**
	 * Same "user_info" store that PasscodeActivity writes after verification; this screen reads
	 * "username" and "points" from it and writes only "points".
	 */
	private SharedPreferences sharedPreferences;
	private FileOperation fileOperation;
	private PoCRequestManager mRequestManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mybyme);

		sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
		fileOperation = new FileOperation();
		initView();

		// Listeners are added in onResume, not here, so results are received only between onResume
		// and onStop.
		mRequestManager = PoCRequestManager.from(this);
	}

	private void initView() {
		portrait = (ImageView) findViewById(R.id.mybyme_portrait);
		userName = (TextView) findViewById(R.id.myByme_name_text);
		userTelephone = (TextView) findViewById(R.id.myByme_phone_text);
		pointsText = (TextView) findViewById(R.id.myByme_scores);
		callingsNum = (TextView) findViewById(R.id.callings_num);
		appointmentsNum = (TextView) findViewById(R.id.appointments_num);
		myBymeBack = (RelativeLayout) findViewById(R.id.mybyme_back);
		updateDetails = (RelativeLayout) findViewById(R.id.mybyme_updateDetails);
		callingRecords = (RelativeLayout) findViewById(R.id.myByme_callingRecords);
		appointRecords = (RelativeLayout) findViewById(R.id.myByme_appointmentRecords);
		pointsRules = (RelativeLayout) findViewById(R.id.mybyme_score_rules);
		recommendOthers = (RelativeLayout) findViewById(R.id.myByme_recommend_passengers);
		pointsRecorder = (RelativeLayout) findViewById(R.id.myByme_points_recorder);

		BymeUtil.setAlpha(findViewById(R.id.my_byme_line_one));
		BymeUtil.setAlpha(findViewById(R.id.my_byme_line_two));
		BymeUtil.setAlpha(findViewById(R.id.my_byme_line_three));
		BymeUtil.setAlpha(findViewById(R.id.my_byme_line_four));
		BymeUtil.setAlpha(findViewById(R.id.my_byme_line_five));

		myBymeBack.setOnClickListener(this);
		updateDetails.setOnClickListener(this);
		callingRecords.setOnClickListener(this);
		appointRecords.setOnClickListener(this);
		pointsRules.setOnClickListener(this);
		recommendOthers.setOnClickListener(this);
		pointsRecorder.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 先恢复userdata
		if (UserInfoBean.phoneNumber.equals("0")) {
			SharedPreferences sharedPref = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			UserInfoBean.phoneNumber = sharedPref.getString("phone",
					UserInfoBean.phoneNumber);
			UserInfoBean.callingId = sharedPref.getString("calling_id",
					UserInfoBean.callingId);
			// Coordinates are stored as strings. For a missing "latitude" with
			// UserInfoBean.latitude at 30.5, the fallback is "30.5", which parses back to 30.5; a
			// stored non-numeric string makes parseDouble throw NumberFormatException.
			UserInfoBean.latitude = Double.parseDouble(sharedPref.getString(
					"latitude", "" + UserInfoBean.latitude));
			UserInfoBean.longitude = Double.parseDouble(sharedPref.getString(
					"longitude", "" + UserInfoBean.longitude));
			UserInfoBean.device_id = sharedPref.getString("device_id",
					UserInfoBean.device_id);
			UserInfoBean.user_id = sharedPref.getString("user_id",
					UserInfoBean.user_id);
		}
		// refresh points, callings and appointment numbers
		PackageInfo packageInfo = null;
		// Reads this app's own version name to build the "version" parameter.
		PackageManager packageManager = this.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(
					"com.elvezo.bymetaxi.mapview", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// getUserRequestMap is a static map shared across the app, so both entries must be put
		// before netServiceMethod sends GETUSER; each start overwrites them.
		RequestDataProvider.getUserRequestMap.put("phone_num",
				UserInfoBean.phoneNumber);
		// Joins the version name with the code from AssetsConfig; for example, "2.1" and "345"
		// give "2.1.345".
		RequestDataProvider.getUserRequestMap.put("version",
				packageInfo.versionName + "." + AssetsConfig.getSvnCode());
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_GETUSER);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The portrait is replaced only when the stored image file exists; otherwise the layout's
		// default image stays.
		if (fileOperation.isExist()) {
			Bitmap bitmap = ImageOperate.getBitmapFromByte(fileOperation
					.getBymeContext());
			portrait.setImageBitmap(bitmap);
		}
		userName.setText(sharedPreferences.getString("username", ""));
		userTelephone.setText("电话:" + UserInfoBean.phoneNumber);
		// Shows the last cached points, 0 if none, until the GETUSER reply replaces them.
		pointsText.setText("积分：" + sharedPreferences.getInt("points", 0));
		mRequestManager.addOnRequestFinishedListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onResume; because onStart sends a new GETUSER request
		// each time the screen returns, a reply missed while stopped is requested again.
		mRequestManager.removeOnRequestFinishedListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back row finishes the screen, and every other row starts its activity without
		// extras; unknown ids fall through to the default and do nothing.
		int id = v.getId();
		switch (id) {
		case R.id.mybyme_back:
			finish();
			break;
		case R.id.mybyme_updateDetails:
			Intent updateIntent = new Intent(this, InfoActivity.class);
			startActivity(updateIntent);
			break;
		case R.id.mybyme_score_rules:
			Intent scoreRulesIntent = new Intent(this,
					PointsRulesActivity.class);
			startActivity(scoreRulesIntent);
			break;
		case R.id.myByme_recommend_passengers:
			Intent recommandIntent = new Intent(this,
					RecommandPassengerActivity.class);
			startActivity(recommandIntent);
			break;
		case R.id.myByme_points_recorder:
			Intent pointsRecorderIntent = new Intent(this,
					PointsRecorderActivity.class);
			startActivity(pointsRecorderIntent);
			break;
		case R.id.myByme_callingRecords:
			Intent callingRecordsIntent = new Intent(this, RecorderActivity.class);
			startActivity(callingRecordsIntent);
			break;
		case R.id.myByme_appointmentRecords:
			Intent appointRecordsIntent = new Intent(this,
					AppointRecorderActivity.class);
			startActivity(appointRecordsIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		// -1 marks a failed request. An error type from the extras, or -1 when absent, goes to
		// NetworkErrorLog; without a payload only a toast is shown.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt("com.byme.taxi.extras.error",
						-1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Replies for other worker types are ignored here.
			int flag = payload.getInt("com.byme.taxi.workerType", -1);
			if (flag == PoCRequestManager.BYME_TAXI_WORK_TYPE_GETUSER) {
				// A count stays hidden unless it is non-null and is not the literal text "null".
				if (UserInfoBean.callings != null
						&& !UserInfoBean.callings.equals("null")) {
					callingsNum.setVisibility(View.VISIBLE);
					callingsNum.setText(UserInfoBean.callings);
				}
				if (UserInfoBean.appointments != null
						&& !UserInfoBean.appointments.equals("null")) {
					appointmentsNum.setVisibility(View.VISIBLE);
					appointmentsNum.setText(UserInfoBean.appointments);
				}
				pointsText.setText("积分：" + UserInfoBean.points);
				// commit writes synchronously, so the points are stored before the next onResume
				// reads them.
				sharedPreferences.edit().putInt("points", UserInfoBean.points)
						.commit();
			}
		}
	}
}
