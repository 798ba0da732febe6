/*
 * Verifies a phone number by SMS passcode, either for a first bind or a rebind chosen by the
 * "bind" intent extra. The get-passcode button accepts only 11-digit numbers starting with '1',
 * sends GETPASSCODE, disables itself and starts a per-second countdown: a Timer task posts the
 * remaining count to a main-thread Handler that relabels the button and, at -1, re-enables it. The
 * verify button shows a waiting overlay and sends the phone, passcode and device details as
 * VERIFYPASSCODE. onRequestFinished tells the two replies apart by worker type and status code. On
 * a verified first bind it saves the profile to "user_info" and opens the map screen; on a rebind
 * it returns a result to the caller; both then finish.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.channel.ChannelFactory;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class PasscodeActivity extends Activity implements
		PoCRequestManager.OnRequestFinishedListener {

	private EditText phoneNumET;
	private EditText passcodeET;
	private Button getPasscodeButton;
	private RelativeLayout backLayout;
	private RelativeLayout verifyLayout;
	private RelativeLayout waitDataLayout;
	private TextView title;
	/**
	 * Set on every click of either button, so the verify reply puts the number from the most
	 * recent click into its result intent.
	 */
	private String phoneNum;
	/**
	 * Values of the "bind" extra; a missing extra counts as a first bind.
	 */
	public static final int INTENT_MANAGE_REBIND = 2001;
	public static final int INTENT_MANAGE_FIRSTBIND = 2002;

	private TimerTask getPasscodeTask;
	/**
	 * One Timer serves the whole screen; each accepted click schedules a new Task on it.
	 */
	private Timer timer = new Timer();
	private int bindType = 0;

	private final int GET_PASSCODE_LIMITE = 90;
	/**
	 * Next value the Task sends: it starts at 90 and counts down to -1, which the handler treats
	 * as reset.
	 */
	private int count = GET_PASSCODE_LIMITE;
	private PoCRequestManager mRequestManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestManager = PoCRequestManager.from(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passcode_layout);

		initView();
		// Must run after initView because it sets the title view.
		checkBindType();

	}

	private void initView() {
		phoneNumET = (EditText) findViewById(R.id.passcode_phone);
		passcodeET = (EditText) findViewById(R.id.passcode);
		getPasscodeButton = (Button) findViewById(R.id.get_passcode);
		backLayout = (RelativeLayout) findViewById(R.id.passcode_back);
		verifyLayout = (RelativeLayout) findViewById(R.id.passcode_verify);
		title = (TextView) findViewById(R.id.passcode_title);
		waitDataLayout = (RelativeLayout) findViewById(R.id.wait_data);
		TextView waitDataTV = (TextView) findViewById(R.id.wait_data_info);
		waitDataTV.setText("正在验证，请稍后！");
		// The overlay stays hidden until verify is clicked.
		waitDataLayout.setVisibility(View.GONE);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getPasscodeButton.setOnClickListener(getPasscodeClickListener);
		verifyLayout.setOnClickListener(verifyClickListener);
	}

	private View.OnClickListener verifyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The overlay is shown before validation and hidden again when a field is empty.
			waitDataLayout.setVisibility(View.VISIBLE);
			phoneNum = phoneNumET.getText().toString().trim();
			String passcode = passcodeET.getText().toString().trim();
			// Both fields are trimmed, so input made only of spaces counts as empty.
			if (phoneNum == null || passcode == null || passcode.equals("")
					|| phoneNum.equals("")) {
				Toast.makeText(PasscodeActivity.this, "请先获取有效验证码并正确输入！",
						Toast.LENGTH_SHORT).show();
				waitDataLayout.setVisibility(View.GONE);
				return;
			}
			// Verify stays disabled until a reply arrives; the end of onRequestFinished re-enables
			// it while the overlay is showing.
			verifyLayout.setEnabled(false);
			// The request map is static and shared, so every entry must be put before
			// netServiceMethod sends the request.
			RequestDataProvider.verifyPasscodeRequestMap.put("phone_num",
					phoneNum);
			RequestDataProvider.verifyPasscodeRequestMap.put("passcode",
					passcode);
			RequestDataProvider.verifyPasscodeRequestMap.put("device_id",
					BymeUtil.getUniqueId(getApplicationContext()));
			RequestDataProvider.verifyPasscodeRequestMap.put("channel_id",
					AssetsConfig.getChannalId());
			RequestDataProvider.verifyPasscodeRequestMap.put("device_type", "1");
			RequestDataProvider.verifyPasscodeRequestMap.put("mac_addr",
					BymeUtil.getMacAddr(getApplicationContext()));
			mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFYPASSCODE);
		}
	};

	private View.OnClickListener getPasscodeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			phoneNum = phoneNumET.getText().toString().trim();
			if (phoneNum == null || phoneNum.equals("")) {
				Toast.makeText(PasscodeActivity.this, "请先输入手机号！	",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// charAt(0) is reached only after an empty number has been rejected above.
			char firstNum = phoneNum.charAt(0);
			// For example, "13800138000" (11 characters, first '1') is accepted, while a 10-digit
			// number or one starting with '2' gets the toast.
			if (phoneNum.length() == 11 && firstNum == '1') {
				getPasscodeTask = new Task();
				// The first tick comes after 1 s and the rest follow each second: the label shows
				// 90 at 1 s and 0 at 91 s, and it resets at 92 s.
				timer.schedule(getPasscodeTask, 1000, 1000);
				RequestDataProvider.getPasscodeRequestMap.put("phone_num",
						phoneNum);
				mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_GETPASSCODE);
				// The button stays disabled until the handler receives -1, so a second Task cannot
				// start while one is counting.
				getPasscodeButton.setEnabled(false);
			} else {
				Toast.makeText(PasscodeActivity.this, "请确认手机号码是否正确！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void checkBindType() {
		// Any other value leaves the title from the layout.
		bindType = getIntent().getIntExtra("bind", INTENT_MANAGE_FIRSTBIND);
		if (bindType == INTENT_MANAGE_FIRSTBIND) {
			title.setText(R.string.get_passcode);
		} else if (bindType == INTENT_MANAGE_REBIND) {
			title.setText(R.string.rebind);
		}
	}

	@Override
	protected void onResume() {
		// The listener is registered from onResume until the screen is destroyed, so a reply that
		// arrives while it is paused still re-enables verify.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The countdown's timer thread ends with the screen.
		timer.cancel();
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		// Error replies have no worker type, so neither flow below runs, but the overlay cleanup
		// at the end still does.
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
			// Bundle.getInt without a default returns 0 when the key is absent.
			int flag = payload.getInt("com.byme.taxi.workerType");
			int code = payload.getInt("status_code");
			if (flag == PoCRequestManager.BYME_TAXI_WORK_TYPE_GETPASSCODE) {
				// 200 confirms the SMS with a dialog and 400 asks the user to recheck the number;
				// other codes show nothing. The countdown keeps running in every case.
				if (code == 200) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
							"验证码已发送，请注意查收短信。系统短信容易被屏蔽，敬请留意。")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				} else if (code == 400) {
					Toast.makeText(PasscodeActivity.this, "请确认手机号码是否正确！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (flag == PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFYPASSCODE) {
				if (code == 200) {
					SplashScreen.isRegister = true;
					Intent intent = new Intent();
					intent.putExtra("phone_num", phoneNum);
					if (bindType == INTENT_MANAGE_FIRSTBIND) {
						// The channel registration runs only when the reply has left a non-null
						// user_id.
						if (UserInfoBean.user_id != null) {
							ChannelFactory cf = new ChannelFactory(
									getApplicationContext(), mRequestManager);
							cf.doRegisterSuccessWorker();
						}
						Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
						// A gender of "1" is stored as sex true; any other value gives false.
						boolean sex = UserInfoBean.gender.equals("1") ? true
								: false;

						SharedPreferences sharedPreferences = getSharedPreferences(
								"user_info", MODE_PRIVATE);

						// Eight keys are committed one by one; MyBymeActivity later reads
						// "username", "phone", "device_id" and "user_id" from this store.
						sharedPreferences.edit()
								.putString("username", UserInfoBean.username)
								.commit();
						sharedPreferences.edit()
								.putString("birth", UserInfoBean.birth)
								.commit();
						sharedPreferences.edit().putBoolean("sex", sex).commit();
						sharedPreferences.edit()
								.putString("phone", UserInfoBean.phoneNumber)
								.commit();
						sharedPreferences.edit()
								.putString("invite", UserInfoBean.invite_code)
								.commit();
						sharedPreferences.edit()
								.putString("device_id",
										UserInfoBean.device_id).commit();
						sharedPreferences.edit()
								.putString("user_id", UserInfoBean.user_id)
								.commit();
						sharedPreferences.edit()
								.putString("status", UserInfoBean.status)
								.commit();
						Intent checkInIntent = new Intent();
						checkInIntent.setClass(this, TaxiMapViewActivity.class);
						startActivity(checkInIntent);
					} else if (bindType == INTENT_MANAGE_REBIND) {
						// The caller gets the request's result code and an intent carrying
						// "phone_num".
						setResult(resultCode, intent);
					}
					finish();
				} else if (code == 400) {
					Toast.makeText(this, "验证失败,请输入正确的验证码！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// isShown is true only while the overlay is visible. Any reply, including failures and
		// GETPASSCODE replies that arrive during verification, hides it and re-enables verify.
		if (waitDataLayout.isShown()) {
			waitDataLayout.setVisibility(View.GONE);
			verifyLayout.setEnabled(true);
		}
	}

	// counts the resend button down; -1 resets it
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 is the last value the Task sends and ends the countdown.
			if (msg.what == -1) {
				count = GET_PASSCODE_LIMITE;
				getPasscodeButton.setText(R.string.passcode_note);
				getPasscodeButton.setEnabled(true);
				// Cancelling the task stops further ticks. The timer stays alive for the next
				// click, until onDestroy cancels it.
				if (getPasscodeTask != null) {
					getPasscodeTask.cancel();
				}
			} else {
				// msg.what carries the seconds left.
				getPasscodeButton.setText(String.valueOf(msg.what));
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer's thread and only posts to the handler, which was created on the main
	 * thread, so the button is changed only on the main thread.
	 */
	class Task extends TimerTask {

		public Task() {
		}

		@Override
		public void run() {
			// Post-decrement sends the current count and then lowers it, so 90 is the first value
			// shown.
			handler.sendEmptyMessage(count--);
		}
	}

}
