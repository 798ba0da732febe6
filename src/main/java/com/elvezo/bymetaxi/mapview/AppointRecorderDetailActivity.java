/*
 * Shows one appointment record passed in the intent as "recorderModel" and lets the user call the
 * driver or cancel the appointment. Which buttons show depends on the record's status string and,
 * for status "3", whether the scheduled time has passed. Confirming a cancel fills shared request
 * state and runs the cancel work type through PoCRequestManager. The reply arrives in
 * onRequestFinished, which on status 200 stops the matching timer task in
 * TaxiMapViewActivity.appointTaskMap and calls the static OnAppointCancel listener when no tasks
 * remain. Replies are listened for only between onResume and onPause.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.AppointKeyBean;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.model.AppointInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimerTask;

@SuppressLint("SimpleDateFormat")
public class AppointRecorderDetailActivity extends Activity implements View.OnClickListener,PoCRequestManager.OnRequestFinishedListener{
	private PoCRequestManager mRequestManager;
	private RelativeLayout backLayout;
	
	private TextView time;
	private TextView desAddress;
	private TextView srcAddress;
	private TextView driverName;
	private TextView driverPhone;
	private TextView licenseNum;
	private RelativeLayout callPhone;
	private RelativeLayout cancelAppoint;
	private TextView cancel;
	AppointInfoModel appointModel;
	
	/**
	 * The callback is held in a static field so another screen can learn that the last running
	 * appointment task was cancelled; adding replaces any earlier listener, and removing clears
	 * it.
	 */
	public static interface OnAppointCancel{
		void onAppointCancelListener();
	}
	
	public static OnAppointCancel appointCancel;
	
	public static void addAppointCancelListener(OnAppointCancel ac){
		appointCancel = ac;
	}
	
	public static void removeAppointCancelListener(){
		appointCancel = null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.appoint_recorder_detail);
		mRequestManager = PoCRequestManager.from(this);
		// May be null if the extra is missing; setValueforView then leaves every field as the
		// layout sets it.
		appointModel = (AppointInfoModel) getIntent().getParcelableExtra("recorderModel");
		initView();
		setValueforView();
	}
	

	private void initView(){
		backLayout = (RelativeLayout) findViewById(R.id.recorder_detail_back);
		time = (TextView) findViewById(R.id.getOntime);
		desAddress = (TextView) findViewById(R.id.des_adr);
		srcAddress = (TextView) findViewById(R.id.srcAddress);
		driverName = (TextView) findViewById(R.id.driverName);
		driverPhone = (TextView) findViewById(R.id.driver_phonenum);
		licenseNum = (TextView) findViewById(R.id.license_num);
		callPhone = (RelativeLayout) findViewById(R.id.service_phone);
		cancel = (TextView) findViewById(R.id.cancelTextView);
		callPhone.setOnClickListener(callListener);
		cancelAppoint = (RelativeLayout) findViewById(R.id.cancel_appoint);
		cancelAppoint.setOnClickListener(cancelListener);
		backLayout.setOnClickListener(this);
	}
	
	private void setValueforView(){
		if(appointModel!=null){
			time.setText(appointModel.time_executed);
			desAddress.setText(appointModel.dest_addr);
			srcAddress.setText(appointModel.src_addr);
			driverName.setText(appointModel.driver_name);
			driverPhone.setText(appointModel.phone_number);
			licenseNum.setText(appointModel.license_number);
			
			String status = appointModel.status;
			// Status "3" is the only case that can keep the call button, and both buttons hide
			// once the current time reaches time_executed. The string comparison orders like time
			// because the fields are fixed-width and most significant first: on the same day,
			// 10:00:00 against 09:30:00 compares positive, so both buttons hide.
			if(status.equals("3")){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String nowTime = formatter.format(new Date());
				if(nowTime.compareTo(appointModel.time_executed) >= 0){
					//时间已过,隐藏此二者布局
					callPhone.setVisibility(View.GONE);
					cancelAppoint.setVisibility(View.GONE);
				}	
			}else{
				//否则不同状态下该布局决定是否显示
				callPhone.setVisibility(View.GONE);
				// Every other status hides the call button; the cancel button also hides for "2",
				// "4" and "99", and stays for the rest.
				if(status.equals("2")||status.equals("4")||status.equals("99")){
					cancelAppoint.setVisibility(View.GONE);
				}
			}
		}
	}
	private View.OnClickListener callListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + appointModel.phone_number));
			startActivity(intent);
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(AppointRecorderDetailActivity.this);
			// Status "3" gets a longer warning that suggests calling the driver first; in both
			// branches the positive button sends the same cancel request.
			if(appointModel.status.equals("3")){
				builder.setMessage("您确定要取消预约吗？\n建议您给司机打电话说明情况，\n否则会被司机投诉爽约哦！")
				.setNegativeButton(
					"取消",
					new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.cancel();
		
						}
					})
				.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								sendRequestData();	
					}
		}).create().show();
			}else{
			builder.setMessage("您确定要取消预约吗？")
			.setNegativeButton(
				"取消",
				new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
	
					}
				})
			.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							sendRequestData();	
				}
			}).create().show();
			}
		}
	};

	
	
	
	/**
	 * The appointment id goes through the static AppointKeyBean field and the phone through the
	 * shared map; both must be set before netServiceMethod runs the cancel work type.
	 */
	private void sendRequestData() {
		AppointKeyBean.cancelAppoint_id = appointModel.appointment_id;
		RequestDataProvider.cancelPointmentRequestMap.put("phone_num", UserInfoBean.phoneNumber);
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_CANCEL_APPOINT);
	}
	
	/**
	 * The listener is removed on pause, so a reply that arrives while another screen covers this
	 * one is not handled here.
	 */
	@Override
	protected void onPause() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		this.finish();
		
	}
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt(
						"com.byme.taxi.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(
						getApplicationContext(), errorType);
			} else {
				Toast.makeText(this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Resources resources = getResources();
			int serviceType = payload
					.getInt("com.byme.taxi.workerType");
			if (serviceType == PoCRequestManager.BYME_TAXI_WORK_TYPE_CANCEL_APPOINT) {
				// 200 means the cancel succeeded; 400 opens an AppointDialog with the cancel
				// layout and the failure text; any other code changes nothing.
				int statusCode = payload.getInt("status");
				if (statusCode == 200) {
					
					// 取消约车请求
					TimerTask task = TaxiMapViewActivity.appointTaskMap.get(appointModel.appointment_id);
					if(task!= null ){
						task.cancel();
						TaxiMapViewActivity.appointTaskMap.remove(appointModel.appointment_id);
						if(TaxiMapViewActivity.appointTaskMap.size() == 0){
							TaxiMapViewActivity.isAppointing = false;
							appointCancel.onAppointCancelListener();
						}
					}
					// The button text changes and the button is disabled, so this screen cannot
					// send a second cancel for the same appointment.
					cancel.setText("已取消");
					cancelAppoint.setEnabled(false);
				} else if (statusCode == 400) {
					new AppointDialog(
							this, R.layout.appoint_cancell_dialog,
							resources.getString(R.string.appoint_cancel_fail)).show();
				}
			}
		}
		
	}
}
