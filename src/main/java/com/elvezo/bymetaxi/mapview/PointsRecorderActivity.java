/*
 * Shows the user's points history one month at a time. The screen opens on the current month, and
 * the previous and next buttons step a year and month pair that is rebuilt into a year-month
 * request value. On each resume and each month change, sendData writes the phone number and that
 * value into the shared points request map, starts the points-recorder job and shows a wait
 * dialog. onRequestFinished then clears the list and rebuilds it from the returned groups and
 * their detail rows, or shows the empty-state layout when the size is zero. The screen takes
 * replies only between onResume and onStop.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.model.PointsRecorderDetailModel;
import com.elvezo.bymetaxi.model.PointsRecorderModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class PointsRecorderActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

	private PoCRequestManager mRequestManager;

	private RelativeLayout backBtn;
	private RelativeLayout rulesBtn;
	private Button nextBtn;
	private Button preBtn;
	private TextView dateTV;
	private LinearLayout container;
	private RelativeLayout nullRecorderLayout;
	private Dialog waitDialog;

	/**
	 * The month on screen, counted 1 to 12 rather than Calendar's 0 to 11. changeDate moves this
	 * pair, and onClick compares it with the current pair to stop the next button.
	 */
	private int mYear;
	private int mMonth;
	/**
	 * Today's year and month, set once in getCurrentDate. They are the upper limit for stepping
	 * forward.
	 */
	private int currentMonth;
	private int currentYear;
	/**
	 * The month request value: the year, a hyphen and a two-digit month. A month of 7 is written
	 * as 07.
	 */
	private StringBuilder dateParam;

	/**
	 * Direction flags for changeDate. Any other value leaves the month unchanged but still
	 * rebuilds the label and reloads.
	 */
	private static final int DATE_PRE_TYPE = 201;
	private static final int DATE_NEXT_TYPE = 202;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.points_recorder);
		initView();
		mRequestManager = PoCRequestManager.from(this);
		// getCurrentDate writes to dateTV, so it must run after initView. It sends nothing itself:
		// the first request comes from onResume, using the dateParam set here.
		getCurrentDate();
	}

	private void initView() {
		backBtn = (RelativeLayout) this
				.findViewById(R.id.points_recorder_back);
		rulesBtn = (RelativeLayout) this
				.findViewById(R.id.points_recorder_rules);
		nextBtn = (Button) this.findViewById(R.id.points_recorder_next_btn);
		preBtn = (Button) this.findViewById(R.id.points_recorder_pre_btn);
		dateTV = (TextView) this.findViewById(R.id.points_recorder_date);
		container = (LinearLayout) this
				.findViewById(R.id.points_recorder_list_container);
		nullRecorderLayout = (RelativeLayout) this
				.findViewById(R.id.points_recorder_no_data);

		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		View view = mLayoutInflater.inflate(
				R.layout.wait_data_info_background, null);
		waitDialog = new Dialog(this, R.style.waitDialog);
		waitDialog.setContentView(view);

		backBtn.setOnClickListener(this);
		rulesBtn.setOnClickListener(this);
		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private void getCurrentDate() {
		Calendar c = Calendar.getInstance();
		currentYear = mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0, so one is added to store months as 1 to 12.
		currentMonth = mMonth = c.get(Calendar.MONTH) + 1;
		dateParam = new StringBuilder().append(mYear).append("-")
				.append((mMonth) < 10 ? ("0" + mMonth) : mMonth);
		dateTV.setText(mYear + "年" + (mMonth) + "月");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered before sendData, so this screen is already listening when the
		// reply is reported.
		mRequestManager.addOnRequestFinishedListener(this);
		// Runs on every resume, so returning from the rules screen reloads the month on screen.
		sendData();
	}

	@Override
	public void onStop() {
		super.onStop();
		mRequestManager.removeOnRequestFinishedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.points_recorder_back:
			finish();
			break;
		case R.id.points_recorder_rules:
			startActivity(new Intent(getApplicationContext(),
					PointsRulesActivity.class));
			break;
		case R.id.points_recorder_pre_btn:
			// Stepping back always leaves a later month to return to, so a next button that was
			// disabled at the current month is enabled again.
			if (!nextBtn.isEnabled())
				nextBtn.setEnabled(true);
			changeDate(DATE_PRE_TYPE);
			break;
		case R.id.points_recorder_next_btn:
			// At the current month a tap only disables the button and sends nothing. Reaching the
			// current month by stepping forward leaves the button enabled until it is tapped once
			// more.
			if (mYear == currentYear && mMonth == currentMonth) {
				nextBtn.setEnabled(false);
			} else
				changeDate(DATE_NEXT_TYPE);
			break;
		}
	}

	private void changeDate(int flag) {
		switch (flag) {
		case DATE_PRE_TYPE:
			// Wraps across the year. From month 1 it goes to month 12 of the year before, so year
			// Y month 1 becomes year Y-1 month 12.
			if (mMonth == 1) {
				mYear--;
				mMonth = 12;
			} else {
				mMonth--;
			}
			break;
		case DATE_NEXT_TYPE:
			// From month 12 it goes to month 1 of the next year, so year Y month 12 becomes year
			// Y+1 month 1.
			if (mMonth == 12) {
				mYear++;
				mMonth = 1;
			} else {
				mMonth++;
			}
			break;
		default:
			break;
		}
		// Uses the same padded format as getCurrentDate, so the request value and the label stay
		// in step with mYear and mMonth.
		dateParam = new StringBuilder().append(mYear).append("-")
				.append((mMonth) < 10 ? ("0" + mMonth) : mMonth);
		dateTV.setText(mYear + "年" + (mMonth) + "月");
		sendData();
	}

	private void sendData() {
		// The dialog stays up until onRequestFinished cancels it, whatever the result.
		waitDialog.show();
		// The month and phone number go into the static map held by RequestDataProvider.
		// netServiceMethod receives only the job type, so the map has to be filled before it is
		// called.
		RequestDataProvider.pointsRecorderRequestMap.put("mobile",
				UserInfoBean.phoneNumber);
		RequestDataProvider.pointsRecorderRequestMap.put("month",
				dateParam.toString());
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_POINTS_RECORDER);
	}

	@SuppressWarnings("deprecation")
	private void addListView(ArrayList<Parcelable> parcelables) {
		// Builds one block for each returned group: the date heading, the added and removed
		// totals, then that group's detail rows. Blocks are appended to container in payload
		// order.
		for (int i = 0; i < parcelables.size(); i++) {
			// The payload list is typed as Parcelable, so each element is cast. An element of any
			// other class would throw ClassCastException here.
			PointsRecorderModel pointsRecorderModel = (PointsRecorderModel) parcelables
					.get(i);
			ArrayList<PointsRecorderDetailModel> pointsRecorderDetailModels = pointsRecorderModel.parcelables;
			View layout = LayoutInflater.from(this).inflate(
					R.layout.points_recorder_listview, null);
			((TextView) layout.findViewById(R.id.points_listview_date))
					.setText(pointsRecorderModel.date);
			((TextView) layout.findViewById(R.id.points_listview_add))
					.setText("增加 : " + pointsRecorderModel.addPoints);
			((TextView) layout.findViewById(R.id.points_listview_reduce))
					.setText("减少 : " + pointsRecorderModel.reducePoints);

			addChildView(
					(LinearLayout) layout.findViewById(R.id.points_listview),
					pointsRecorderDetailModels);

			container.addView(layout);
		}
	}

	@SuppressWarnings("deprecation")
	private void addChildView(LinearLayout parentView,
			ArrayList<PointsRecorderDetailModel> pointsRecorderDetailModels) {
		for (int i = 0; i < pointsRecorderDetailModels.size(); i++) {
			View pv = LayoutInflater.from(this).inflate(
					R.layout.points_recorder_item, null);
			PointsRecorderDetailModel pointsRecorderDetailModel = pointsRecorderDetailModels
					.get(i);
			TextView date = (TextView) pv
					.findViewById(R.id.points_recorder_item_date);
			TextView reason = (TextView) pv
					.findViewById(R.id.points_recorder_item_reason);
			TextView change = (TextView) pv
					.findViewById(R.id.points_recorder_item_change);
			date.setText(pointsRecorderDetailModel.createTime);
			reason.setText(pointsRecorderDetailModel.reason);
			// A flag above zero shows a gain, and zero or below shows a loss. With points 5, flag
			// 1 gives +5 and flag 0 gives -5.
			if (pointsRecorderDetailModel.flag > 0)
				change.setText("+" + pointsRecorderDetailModel.points);
			else
				change.setText("-" + pointsRecorderDetailModel.points);
			BymeUtil.setAlpha(pv.findViewById(R.id.points_recorder_item_line));
			parentView.addView(pv);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		// The dialog is closed on every reply, including failures and replies for other job types.
		waitDialog.cancel();
		// A result code of -1 means failure. With a payload, its error code goes to
		// NetworkErrorLog; without one, a generic server-error toast is shown. Either way the
		// current list is left as it is.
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
			// Replies for other job types reported through the same manager are ignored.
			int quest = payload.getInt("com.byme.taxi.workerType", -1);
			if (quest != PoCRequestManager.BYME_TAXI_WORK_TYPE_POINTS_RECORDER)
				return;
			// Old blocks are removed first, so changing month replaces the list instead of adding
			// to it.
			container.removeAllViews();
			int size = payload.getInt("size");
			// A size of zero shows the empty-state layout. Otherwise the layout is hidden and the
			// "data" list is rendered.
			if (size != 0) {
				nullRecorderLayout.setVisibility(View.GONE);
				addListView(payload.getParcelableArrayList("data"));
			} else {
				nullRecorderLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
