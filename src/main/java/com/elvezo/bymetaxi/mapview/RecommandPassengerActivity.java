/*
 * Lets the user recommend a passenger by phone number. A commit tap first checks the number
 * against an eleven-digit pattern and the user's own number, and shows an error dialog if either
 * check fails. Otherwise the sender and recipient numbers go into the shared recommend request
 * map, and the commit button is disabled while the recommend job runs behind a wait dialog.
 * onRequestFinished turns the returned status into the success dialog or an error dialog. It then
 * re-enables the button and closes the wait dialog on every reply it receives.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.dialog.RecommendErrDialog;
import com.elvezo.bymetaxi.dialog.RecommendSuccessDialog;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommandPassengerActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

	private EditText mobileNum;
	private RelativeLayout recommandBack, confirmSend;
	private Dialog waitDialog;
	private PoCRequestManager mRequestManager;

	/**
	 * Status values read from a successful recommend reply. Any other value shows no dialog.
	 */
	private static final int RECOMMEND_STATUS_FAIL = 0;
	private static final int RECOMMEND_STATUS_SUCCESS = 1;
	private static final int RECOMMEND_STATUS_REGISTED = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_passengers);

		mRequestManager = PoCRequestManager.from(this);
		initView();

	}

	private void initView() {

		mobileNum = (EditText) findViewById(R.id.recommended_passenger_tel);

		recommandBack = (RelativeLayout) findViewById(R.id.recommend_back);
		confirmSend = (RelativeLayout) findViewById(R.id.recommend_commit);
		recommandBack.setOnClickListener(this);
		confirmSend.setOnClickListener(this);

		View view = LayoutInflater.from(this).inflate(
				R.layout.wait_data_info_background, null);
		waitDialog = new Dialog(this,
				R.style.waitDialog);
		waitDialog.setContentView(view);
		((TextView) view.findViewById(R.id.wait_data_info))
				.setText(R.string.waiting_commit_info);
	}

	/**
	 * 判断是否为电话号码
	 */
	public static boolean isMobileNum(String mobiles) {
		// matches() needs the whole string to fit: a 1 followed by exactly ten digits, eleven in
		// all. Spaces, a leading + or a country code make it fail.
		Pattern p = Pattern.compile("1\\d{10}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.recommend_back:
			finish();
			break;
		case R.id.recommend_commit:
			String telNum = mobileNum.getText().toString();
			if (isMobileNum(telNum)) {
				// An exact string comparison with the user's stored number, so recommending
				// oneself is refused before any request is sent.
				if (!telNum.equals(UserInfoBean.phoneNumber)) {
					// send request data
					sendRecommendData(telNum);
				} else {
					// 不能推荐本人
					showErrDialog(this, R.string.recommend_myself_err);
				}
			} else {
				// 不是手机号
				showErrDialog(this, R.string.recommend_tel_err);
			}
			break;
		default:
			break;
		}
	}

	private void sendRecommendData(String telNum) {
		// The button is disabled so a second submit cannot start while waiting. onRequestFinished
		// enables it again.
		confirmSend.setEnabled(false);
		waitDialog.show();
		RequestDataProvider.recommendPassengerRequestMap.put(
				"phone_number_sender", UserInfoBean.phoneNumber);
		RequestDataProvider.recommendPassengerRequestMap.put(
				"phone_number_recipient", telNum);
		mRequestManager
				.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER);
	}

	private void showErrDialog(Context context, final int stringId) {
		String dialogContent = getResources().getString(stringId);
		final RecommendErrDialog recommendErrDialog = new RecommendErrDialog(
				this, R.layout.recommand_tel_err_dialog, dialogContent);

		recommendErrDialog.addUpdateTelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The own-number case has no break: it clears the field, then falls through to
				// focusing the field and closing the dialog. The other two cases keep the typed
				// number for editing. Any other string id leaves the dialog open when tapped.
				switch (stringId) {
				case R.string.recommend_myself_err:
					mobileNum.setText("");
				case R.string.recommend_tel_err:
				case R.string.recommend_tel_registered:
					mobileNum.requestFocus();
					recommendErrDialog.cancel();
					break;

				default:
					break;
				}

			}
		});
		recommendErrDialog.show();
	}

	private void showSuccessDialog() {
		RecommendSuccessDialog recommendSuccessDialog = new RecommendSuccessDialog(
				this, R.layout.recommand_success_dialog);
		recommendSuccessDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Results are received from onResume() until the screen is destroyed, so a reply that
		// arrives while it is paused still resets the commit button.
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Registration here pairs with removal in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {

		// A result code of -1 is a failure and goes to NetworkErrorLog, or to a toast when there
		// is no payload. No recommend status is read in that case.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt(
						"com.byme.taxi.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			int questType = payload.getInt(
					"com.byme.taxi.workerType", -1);
			// Replies for other job types skip the dialogs but still reach the reset below.
			if (questType == PoCRequestManager.BYME_TAXI_WORK_TYPE_RECOMMEND_PASSENGER) {
				int status = payload.getInt("status");
				switch (status) {
				// A failed recommendation reuses the invalid-number message and dialog.
				case RECOMMEND_STATUS_FAIL:
					// 推荐失败
					showErrDialog(this, R.string.recommend_tel_err);
					break;
				case RECOMMEND_STATUS_SUCCESS:
					// 推荐成功
					showSuccessDialog();
					break;
				case RECOMMEND_STATUS_REGISTED:
					// 已注册
					showErrDialog(this, R.string.recommend_tel_registered);
					break;
				default:
					break;
				}
			}
		}
		// Runs after every reply, failures and other job types included, so the button never stays
		// disabled once any reply arrives.
		confirmSend.setEnabled(true);
		waitDialog.cancel();
	}
}
