/*
 * Collects a departure and a destination for either an immediate taxi call or a future
 * appointment, checks them, and searches a driving route between the two points. Only when the
 * route search answers does it fill a shared request map and ask the request manager to send it.
 * Addresses start from the launching intent and can be replaced with results from
 * DestinationActivity, keyed by the MODIFY_FLAG_* request codes. isAppoint, set by the tab switch,
 * picks which address set is checked, routed and sent. On success it opens TaxiMapViewActivity
 * with the response and finishes; on route or request failure it re-enables the commit button.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.wheel.ArrayWheelAdapter;
import com.elvezo.bymetaxi.wheel.NumericWheelAdapter;
import com.elvezo.bymetaxi.wheel.OnWheelChangedListener;
import com.elvezo.bymetaxi.wheel.OnWheelScrollListener;
import com.elvezo.bymetaxi.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Taxi call screen, including text call and appointment,
 * sharing the ride or not, and booking time.
 */

@SuppressLint("SimpleDateFormat")
public class CallingActivity extends Activity implements
PoCRequestManager.OnRequestFinishedListener{

	
	/**
	 * Obtained in onCreate; this activity is registered as its result listener only between
	 * onResume and onPause.
	 */
	PoCRequestManager mRequestManager;

	public static final int CALL_STYLE_CALLING = 2001;
	public static final int CALL_SYTLE_CARPOOL = 2002;
	/**
	 * These two values are sent as the "is_shared" field, so the server receives "0" or "1".
	 */
	private static final int CALLING_STATE_SHARE_NO_CARPOOL = 0;
	private static final int CALLING_STATE_SHARE_CARPOOL = 1;

	/**
	 * Each flag is both the "flag" extra given to DestinationActivity and the request code of that
	 * launch, so onActivityResult can tell which of the four addresses to overwrite.
	 */
	public static final int  MODIFY_FLAG_APPOINT_SRC = 101;
	public static final int  MODIFY_FLAG_APPOINT_DES = 102;
	public static final int  MODIFY_FLAG_CALLING_SRC = 103;
	public static final int  MODIFY_FLAG_CALLING_DES = 104;

	private BMapApp app;

	private RelativeLayout callTaxiTab;
	private RelativeLayout appointTaxiTab;

	private EditText time;
	private TimeDialog timeDialog;
	private Button callingModifyBtn;
	private TextView callingSrc; 
	private EditText imDesEdit;
	public boolean isCurrentDestination = true;
	private EditText appointDesEdit;
	private Button appointSrcModifyBtn;
	private TextView appointSrc;
	private EditText passengerPhone;
	private EditText passengerName;
	private RelativeLayout carpoolConfirm;
	private RelativeLayout carpoolCancel;
	private RelativeLayout callingBack;
	private RelativeLayout callingConfirm;
	private ImageView carpoolConfirmImg;
	private ImageView carpoolCancelImg;
	/**
	 * Changed only by shareCheckedChangeListener and read by callTaxi; it starts as no carpool.
	 */
	private int       carpoolState=  CALLING_STATE_SHARE_NO_CARPOOL;
	private RelativeLayout callTaxiContent;
	private RelativeLayout appointTaxiContent;
	private RelativeLayout count_1;
	private RelativeLayout count_2;
	private RelativeLayout count_3;
	private RelativeLayout count_4;
	/**
	 * Kept as a string because callTaxi puts it straight into the request map;
	 * countChooseClickListener sets it to one of "1" through "4".
	 */
	private String passengerNum="1";
	private TextView commitText;
	/**
	 * Decides which address set the commit listener validates, which request the route callback
	 * sends, and which failure toast onRequestFinished shows.
	 */
	private boolean isAppoint = false;
	//Protagonists of business requests
	private String callingSrcAddr;
	/**
	 * A coordinate of 0 counts as "not set" in the check methods, so the defaults block a commit
	 * until a real point is supplied.
	 */
	private double srcLat;
	private double srcLng;
	private String callingDesAddr;
	private double desLat;
	private double desLng;
	private String appointmentSrcAddr;
	private String appointmentDesAddr;
	private double appointSrcLat;
	private double appointSrcLng;
	private double appointDesLat;
	private double appointDesLng;
	/**
	 * Milliseconds from the current minute to the chosen appointment time; it is written only when
	 * validateAppointTime accepts the time and is forwarded to the map screen after a successful
	 * appointment.
	 */
	private long  appointInterval;
	/**
	 * Rebuilt on every resume by initRouteService; driveRoute uses whichever instance is current.
	 */
	private MKSearch mkSearch;         
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the window rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calling);
		
		mRequestManager = PoCRequestManager.from(this);
		
		app = (BMapApp)this.getApplication();
		// The map manager lives on the application and is created only once; onResume calls start
		// on it, so it must exist before the first resume.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApp.MyGeneralListener());
		}
		
		initView();
		initAddress();
	}

	@Override
	public void onStart ()
	{
		super.onStart();
		// A phone number of "0" is taken to mean the static user info has not been loaded yet, so
		// it is restored from the "user_info" preferences. Each stored value falls back to its
		// current in-memory value.
		if(UserInfoBean.phoneNumber.equals("0"))
		{
			SharedPreferences sharedPref = this.getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			UserInfoBean.phoneNumber = sharedPref.getString("phone", UserInfoBean.phoneNumber);
			UserInfoBean.callingId = sharedPref.getString("calling_id", UserInfoBean.callingId);		
			// Latitude and longitude are stored as strings, so they are parsed back to doubles
			// here; the fallback is the current value turned into a string.
			UserInfoBean.latitude = Double.parseDouble(sharedPref.getString("latitude", ""+UserInfoBean.latitude));
			UserInfoBean.longitude = Double.parseDouble(sharedPref.getString("longitude", ""+UserInfoBean.longitude));			
			UserInfoBean.device_id = sharedPref.getString("device_id", UserInfoBean.device_id);			             
		}
	}



	/**
	 * Initialize and set UI controls
	 */
	private void initView() {
		callTaxiTab = (RelativeLayout)findViewById(R.id.calling_tab_immediately);
		appointTaxiTab =(RelativeLayout)findViewById(R.id.calling_tab_appointment);
		time = (EditText)findViewById(R.id.calling_appoint_get_on_time);
		appointSrcModifyBtn = (Button)findViewById(R.id.calling_modify_appoint_src);
		callingModifyBtn = (Button)findViewById(R.id.calling_modify_calling_src);
		appointSrc =(TextView)findViewById(R.id.calling_appoint_src);
		callingSrc = (TextView)findViewById(R.id.calling_src_detail);
		passengerName = (EditText)findViewById(R.id.calling_appoint_name);
		passengerPhone = (EditText)findViewById(R.id.calling_appoint_phone);
		callTaxiContent = (RelativeLayout)findViewById(R.id.calling_immediately);
		appointTaxiContent =(RelativeLayout)findViewById(R.id.calling_appointment);
		callingConfirm = (RelativeLayout)findViewById(R.id.calling_commit);
		callingBack = (RelativeLayout)findViewById(R.id.calling_back);
		carpoolConfirm =(RelativeLayout)findViewById(R.id.calling_carpool_yes);
		carpoolCancel = (RelativeLayout) findViewById(R.id.calling_carpool_no);
		carpoolConfirmImg =(ImageView)findViewById(R.id.calling_carpool_yes_img);
		carpoolCancelImg = (ImageView)findViewById(R.id.calling_carpool_no_img);
		count_1 = (RelativeLayout)findViewById(R.id.calling_count_one);
		count_2 = (RelativeLayout)findViewById(R.id.calling_count_two);
		count_3 = (RelativeLayout)findViewById(R.id.calling_count_three);
		count_4 = (RelativeLayout)findViewById(R.id.calling_count_four);
		commitText = (TextView)findViewById(R.id.calling_commit_text);
		imDesEdit = (EditText)findViewById(R.id.calling_des_detail);
		appointDesEdit =(EditText)findViewById(R.id.calling_appoint_destination);
		
		callTaxiTab.setOnClickListener(switchClickListener);
		appointTaxiTab.setOnClickListener(switchClickListener);
		callingBack.setOnClickListener(backClickListener);
		appointSrcModifyBtn.setOnClickListener(modifyOnClickListener);
		imDesEdit.setOnClickListener(modifyOnClickListener);
		appointDesEdit.setOnClickListener(modifyOnClickListener);
		callingModifyBtn.setOnClickListener(modifyOnClickListener);
		
		// The default appointment time is 30 minutes from now. Calendar carries minute overflow
		// into the hour, so 14:45 becomes minute 75 and then 15:15.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, c.get(Calendar.MINUTE)+30);
		String currentTime = formatTime("yyyy-MM-dd HH:mm",c.getTime());
		time.setText(currentTime);
		
		time.setOnClickListener(timeOnClickListener);
		// With no input type and no touch focus, no keyboard appears and the text changes only
		// through the time dialog.
		time.setInputType(InputType.TYPE_NULL);  
		time.setFocusableInTouchMode(false);  
		time.clearFocus();

		// The passenger phone field starts with the user's own number; appointTaxi also falls back
		// to that number if the field is left empty.
		passengerPhone.setText(UserInfoBean.phoneNumber);
		
		carpoolConfirm.setOnClickListener(shareCheckedChangeListener);
		carpoolCancel.setOnClickListener(shareCheckedChangeListener);
		callingConfirm.setOnClickListener(confirmOnClickListener);
		count_1.setOnClickListener(countChooseClickListener);
		count_2.setOnClickListener(countChooseClickListener);
		count_3.setOnClickListener(countChooseClickListener);
		count_4.setOnClickListener(countChooseClickListener);
		
		// One dialog instance is created here and reused for every tap on the time field.
		timeDialog = new TimeDialog(CallingActivity.this);
	}

	
	/**
	 * Initialize the departure of the call and of the appointment from the address passed by the home page
	 */
	private void initAddress() {
		// Both tabs begin at the same departure. A missing extra gives null text or 0 coordinates,
		// and the check methods then refuse the commit.
		Intent intent = this.getIntent();
		String srcIm =  intent.getStringExtra("srcIM");
		double slat =intent.getDoubleExtra("slat", 0);
		double slng =intent.getDoubleExtra("slng", 0);
		setCallingSrcInfo(srcIm, slat, slng);
		setAppointSrcInfo(srcIm, slat, slng);
	}
	
	/**
	 * Initialize the set of appointment address information
	 * @param appointmentSrcAddr
	 * @param appointSrcLat
	 * @param appointSrcLng
	 */
	private void setAppointSrcInfo(String appointmentSrcAddr, double appointSrcLat, double appointSrcLng) {
		// Each of the four setters updates the stored address, its on-screen text and its
		// coordinates together, so what is shown and what is sent stay in step.
		this.appointmentSrcAddr = appointmentSrcAddr;
		appointSrc.setText(appointmentSrcAddr);
		this.appointSrcLat = appointSrcLat;
		this.appointSrcLng = appointSrcLng;
	}
	
	/**
	 * The appointment information set
	 * @param appointmentDesAddr
	 * @param appointDesLat
	 * @param appointDesLng
	 */
	private void setAppointDesInfo(String appointmentDesAddr, double appointDesLat, double appointDesLng) {
		this.appointmentDesAddr = appointmentDesAddr;
		appointDesEdit.setText(appointmentDesAddr);
		this.appointDesLat = appointDesLat;
		this.appointDesLng = appointDesLng;
	}
	
	/**
	 * The departure information set on call
	 * @param callingSrcAddr
	 * @param srcLat
	 * @param srcLng
	 */
	private void setCallingSrcInfo(String callingSrcAddr, double srcLat, double srcLng) {
		this.callingSrcAddr = callingSrcAddr;
		callingSrc.setText(callingSrcAddr);
		this.srcLat = srcLat;
		this.srcLng = srcLng;
	}

	/**
	 * Destination information set on call
	 * @param callingDesAddr
	 * @param desLat
	 * @param desLng
	 */
	private void setCallingDesInfo(String callingDesAddr, double desLat, double desLng) {
		this.callingDesAddr = callingDesAddr;
		imDesEdit.setText(callingDesAddr);
		this.desLat = desLat;
		this.desLng = desLng;
	}
	
	/**
	 * Check whether the departure information of the call is complete
	 * @return
	 */
	private boolean checkCallingSrcInfo() {
		// Complete means a non-empty address and both coordinates non-zero. For example, "X" at
		// (39.9, 116.4) passes, while "X" at (0, 116.4) fails. The other three checks follow the
		// same rule for their own fields.
		boolean isComplete = false;
		if ((callingSrcAddr != null && !callingSrcAddr.equals(""))
				&& srcLat != 0 && srcLng != 0) {
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * Check whether the destination information of the call is complete
	 * @return
	 */
	private boolean checkCallingDesInfo() {
		boolean isComplete = false;
		if ((callingDesAddr != null && !callingDesAddr.equals(""))
				&& desLat != 0 && desLng != 0) {
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * Check whether the destination information of the appointment is complete
	 * @return
	 */
	private boolean checkAppointDesInfo() {
		boolean isComplete = false;
		if ((appointmentDesAddr != null && !appointmentDesAddr.equals(""))
				&& appointDesLat != 0 && appointDesLng != 0) {
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * Check whether the departure information of the appointment is complete
	 * @return
	 */
	private boolean checkAppointSrcInfo() {
		boolean isComplete = false;
		if ((appointmentSrcAddr != null && !appointmentSrcAddr.equals(""))
				&& appointSrcLat != 0 && appointSrcLng != 0) {
			isComplete = true;
		}
		return isComplete;
	}
	
	/**
	 * Check that the appointment time is more than 10 minutes ahead; otherwise show a hint
	 * @return
	 */
	private boolean validateAppointTime() {
		boolean isComplete = false;
		try {
			// Both times are parsed at minute precision, so the seconds of the current time are
			// dropped before the two are compared.
			long appointmillisecond = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time.getText().toString()).getTime();
			long currentmillisecond = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(formatTime("yyyy-MM-dd HH:mm",new Date())).getTime();
			// 600000 ms is 10 minutes. With now at 14:00, choosing 14:10 gives exactly 600000,
			// which is rejected with the hint dialog. Choosing 14:15 gives 900000, which is
			// accepted and stored as appointInterval.
			if (appointmillisecond - currentmillisecond <= 600000.0) {
				new AlertDialog.Builder(this).setMessage("至少要提前10分钟才算预约哦，重新选择时间吧！").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) 
							{
									dialog.cancel();
								}
						}).create().show();
			}else {
				appointInterval = appointmillisecond - currentmillisecond;
				isComplete = true;
			}
		} catch (ParseException e) {
			// If the text cannot be parsed, the method returns false without showing the dialog,
			// so the commit silently does nothing.
			e.printStackTrace();
		}
		return isComplete;
	}
		

	
	/**
	 * Format a date with the given pattern
	 * @param format
	 * @param date
	 * @return
	 */
	private String formatTime(String format,Date date)
	{
		SimpleDateFormat sdf= new SimpleDateFormat(format);  
		return  sdf.format(date);
	}
	
	/**
	 * request appointment 
	 */
	public void appointTaxi()
	{
		// Called only from the driving-route callback, after the addresses have already passed
		// their checks; only the time is validated here.
		if (validateAppointTime()) {
			setCommitBtnState();				
			// The map is a static shared object, so each key is overwritten on every send rather
			// than built fresh.
			RequestDataProvider.createPointmentRequestMap.put("phone_num",UserInfoBean.phoneNumber);
			RequestDataProvider.createPointmentRequestMap.put("s_lat",String.valueOf(appointSrcLat));
			RequestDataProvider.createPointmentRequestMap.put("s_long",String.valueOf(appointSrcLng));
			RequestDataProvider.createPointmentRequestMap.put("d_lat",String.valueOf(appointDesLat));
			RequestDataProvider.createPointmentRequestMap.put("d_long",String.valueOf(appointDesLng));
			RequestDataProvider.createPointmentRequestMap.put("src_addr",appointmentSrcAddr);
			RequestDataProvider.createPointmentRequestMap.put("dest_addr",appointmentDesAddr);
			RequestDataProvider.createPointmentRequestMap.put("passenger_name",passengerName.getText().toString());
			String passage_tel = passengerPhone.getText().toString();
			// An empty passenger phone field is replaced by the user's own number.
			if("".equals(passage_tel))
			{
				passage_tel = UserInfoBean.phoneNumber;
			}
			RequestDataProvider.createPointmentRequestMap.put("passenger_tel",passage_tel);
			RequestDataProvider.createPointmentRequestMap.put("time_executed",time.getText().toString());
			// The answer arrives asynchronously in onRequestFinished, keyed by this work type.
			mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT);
		}
	}
	
	/**
	 * text call
	 */
	public void callTaxi()
	{					
		// The button is disabled before the request is queued, so a second tap cannot send a
		// duplicate while this one is pending.
		setCommitBtnState();	
		RequestDataProvider.callingRequestMap.put("phone_num",UserInfoBean.phoneNumber);
		RequestDataProvider.callingRequestMap.put("s_lat",String.valueOf(srcLat));
		RequestDataProvider.callingRequestMap.put("s_long",String.valueOf(srcLng));
		RequestDataProvider.callingRequestMap.put("d_lat",String.valueOf(desLat));
		RequestDataProvider.callingRequestMap.put("d_long",String.valueOf(desLng));
		RequestDataProvider.callingRequestMap.put("num_passager",passengerNum);
		RequestDataProvider.callingRequestMap.put("is_shared",String.valueOf(carpoolState));
		RequestDataProvider.callingRequestMap.put("dest_addr",callingDesAddr);
		RequestDataProvider.callingRequestMap.put("src_addr",callingSrcAddr);
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING);
	}
	
	/**
	 * Sets the call to taxi button to the sending state
	 */
	private void setCommitBtnState(){
		// This sending state is undone in two places: when the route search returns null, and when
		// onRequestFinished reports a failure.
		callingConfirm.setBackgroundResource(R.drawable.share_btn_background);
		commitText.setText("发送中");
		callingConfirm.setEnabled(false);
	}
	
	/**
	 * To set the time dialog properties 
	 */
	public class TimeDialog extends Dialog
	{

		/**
		 * The dialog lets the user pick a day (today, tomorrow or the day after), an hour and a
		 * quarter-hour, and writes the result into the outer time field as "yyyy-MM-dd H:mm".
		 */
		public TimeDialog(Context context)
		{
			super(context);
		}

		/**
		 * Show time dialog
		 */
		public void showDialog ()
		{
			// Works on the outer timeDialog field rather than this, so it only acts on the
			// instance built in initView.
			if(!timeDialog.isShowing())
			{
				timeDialog.show();
			}
		}
		
		/**
		 * The index on the day wheel is used as a day offset from today: 0, 1 or 2.
		 */
		String items[] = new String[] { "今天", "明天" ,"后天"};
		/**
		 * The day that the confirm button and the scroll-finish handler format; it starts as today
		 * and is replaced by the change listener.
		 */
		Date date = new Date();
		/**
		 * While timeScrolled is true, the change listener does nothing and the text is written
		 * once, when scrolling finishes.
		 */
		boolean timeChanged = false;
		private boolean timeScrolled = false;
		
		/**
		 * Initialize the dialog box properties
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.time_layout);
			this.setTitle("\t\t\t设置乘车日期和时间");
			final WheelView day = (WheelView) findViewById(R.id.day);
			day.setCurrentItem(0);
			day.setAdapter(new ArrayWheelAdapter<String>(items));
			final WheelView hours = (WheelView) findViewById(R.id.hour);
			hours.setAdapter(new NumericWheelAdapter(0, 23));
			hours.setLabel("时");
			final WheelView mins = (WheelView) findViewById(R.id.mins);
			// The minute wheel has four items, indexes 0 to 3, and each stands for a quarter hour;
			// the text is built as index times 15.
			mins.setAdapter(new NumericWheelAdapter(0, 3, "%02d",true));
			mins.setLabel("分");
			mins.setCyclic(true);
			Button button =(Button) findViewById(R.id.confirm);
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					String currentDate = formatTime("yyyy-MM-dd", date);
					// Index 0 gives "00" and the others give "15", "30" or "45". The hour is not
					// zero-padded, so hour index 9 with minute index 3 gives "9:45".
					String s =  mins.getCurrentItem()==0 ? "00" : ""+mins.getCurrentItem()*15; 
					time.setText(currentDate+ " " + hours.getCurrentItem()+":"+s);
					timeDialog.cancel();
				}
				
			});
			// Presets the wheels to 30 minutes from now, with the minutes rounded down to a
			// quarter. For example, 14:52 becomes 15:22, so the hour is 15 and the minute index is
			// 22/15 = 1, which shows 15.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.MINUTE, c.get(Calendar.MINUTE)+30);
			int curHours  = c.get(Calendar.HOUR_OF_DAY);
			int curMinutes = c.get(Calendar.MINUTE);
			hours.setCurrentItem(curHours);
			mins.setCurrentItem(curMinutes / 15);

			OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					if (!timeScrolled) {
						timeChanged = true;
						Calendar c = Calendar.getInstance();
						// The new index of whichever wheel changed is added to today's date as a
						// number of days, and the result becomes date.
						c.set(Calendar.DATE, c.get(Calendar.DATE) + newValue);
						date = c.getTime();
						String currentDate = formatTime("yyyy-MM-dd", date);
						String s =  mins.getCurrentItem()==0 ? "00" : ""+mins.getCurrentItem()*15; 
						time.setText(currentDate + " " + hours.getCurrentItem()+ ":" +s);						
						timeChanged = false;
					}
				}
			};
			day.addChangingListener(wheelListener);
			hours.addChangingListener(wheelListener);
			mins.addChangingListener(wheelListener);

			// Registered only on the hour and minute wheels; day changes reach the text only
			// through the change listener.
			OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					timeScrolled = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					timeScrolled = false;
					timeChanged = true;
					String date1 = formatTime("yyyy-MM-dd", date);
					String s =  mins.getCurrentItem()==0 ? "00" : ""+mins.getCurrentItem()*15; 
					time.setText(date1 + " "+ hours.getCurrentItem()+ ":" + s);			
					timeChanged = false;
				}
			};
			hours.addScrollingListener(scrollListener);
			mins.addScrollingListener(scrollListener);
		}
	}

	/**
	 * View switching state
	 */
	private OnClickListener switchClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Besides swapping the tab look and the visible panel, this sets isAppoint, which
			// drives every later branch.
			int type = v.getId();
			switch (type) {
			case R.id.calling_tab_immediately:	
				isAppoint = false;
				callTaxiTab.setBackgroundResource(R.drawable.tab_left_background_choiced);
				appointTaxiTab.setBackgroundResource(R.drawable.tab_right_background_unchoiced);
				appointTaxiContent.setVisibility(View.GONE);
				callTaxiContent.setVisibility(View.VISIBLE);
				break;
			case R.id.calling_tab_appointment:
				callTaxiTab.setBackgroundResource(R.drawable.tab_left_background_unchoiced);
				appointTaxiTab.setBackgroundResource(R.drawable.tab_right_background_choiced);
				callTaxiContent.setVisibility(View.GONE);
				appointTaxiContent.setVisibility(View.VISIBLE);
				isAppoint = true;
				break;
			}
		}
	};
	
	
	/**
	 * Bind to show the time dialog listener
	 */
	private OnClickListener timeOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			timeDialog.show();
		}
	};
	
	/**
	 * The monitor requests to change the starting and destination
	 */
	private OnClickListener modifyOnClickListener =new OnClickListener()
	{
		public void onClick(View v) {
			Intent modifyIntent = new Intent();
			// An unknown view id leaves the flag at 0, and no case in onActivityResult handles 0.
			int flag=0;
			int id = v.getId();
			switch (id) {
			case R.id.calling_modify_appoint_src:
				flag = MODIFY_FLAG_APPOINT_SRC;
				break;
			case R.id.calling_appoint_destination:
				flag = MODIFY_FLAG_APPOINT_DES;
				break;
			case R.id.calling_modify_calling_src:
				flag =MODIFY_FLAG_CALLING_SRC;
				break;
			case R.id.calling_des_detail:
				flag =MODIFY_FLAG_CALLING_DES;
				break;
			}
			modifyIntent.putExtra("flag", flag);
			modifyIntent.setClass(CallingActivity.this,
					DestinationActivity.class);
			// The flag doubles as the request code, which is how onActivityResult knows which
			// address the returned data belongs to.
			startActivityForResult(modifyIntent, flag);
		}
	};

	/**
	 * Listener choosing the number of passengers
	 */
	private OnClickListener countChooseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			switch (id) {
			case R.id.calling_count_one:
				// Each case gives the tapped count its own background and resets the other three,
				// so exactly one count is highlighted after any tap.
				count_1.setBackgroundResource(R.drawable.person_count_background);
				count_2.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_3.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_4.setBackgroundResource(R.drawable.person_count_background_choiced);
				passengerNum="1";
				break;
			case R.id.calling_count_two:
				count_2.setBackgroundResource(R.drawable.person_count_background);
				count_1.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_3.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_4.setBackgroundResource(R.drawable.person_count_background_choiced);
				passengerNum="2";
				break;
			case R.id.calling_count_three:
				count_3.setBackgroundResource(R.drawable.person_count_background);
				count_1.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_2.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_4.setBackgroundResource(R.drawable.person_count_background_choiced);
				passengerNum="3";
				break;
			case R.id.calling_count_four:
				count_4.setBackgroundResource(R.drawable.person_count_background);
				count_1.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_2.setBackgroundResource(R.drawable.person_count_background_choiced);
				count_3.setBackgroundResource(R.drawable.person_count_background_choiced);
				passengerNum="4";
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Commit listener: checks the addresses and searches a driving route before sending the request
	 */
	private OnClickListener confirmOnClickListener =new OnClickListener()
	{
		@Override
		public void onClick(View v) {
		
			// Nothing is sent here. A valid pair of addresses starts a route search, and the
			// request goes out from the route callback.
			if (isAppoint) {
				if (!checkAppointSrcInfo()) {
					Toast.makeText(CallingActivity.this, "出发地址信息有误，请重新选择！",Toast.LENGTH_SHORT).show();
				}
				else if (!checkAppointDesInfo()) {
					Toast.makeText(CallingActivity.this, "目的地址信息有误，请重新选择！",Toast.LENGTH_SHORT).show();
				}
				else 
				{    
					// GeoPoint takes integer microdegrees, so a latitude of 39.915 becomes
					// 39915000; the cast drops anything finer than that.
					driveRoute(new GeoPoint((int) (appointSrcLat * 1e6), (int) (appointSrcLng * 1e6)),
								new GeoPoint((int)(appointDesLat * 1e6),(int) (appointDesLng * 1e6)));
				}
			} else {
				if (!checkCallingSrcInfo()) {
					Toast.makeText(CallingActivity.this, "出发地址信息有误，请重新选择！",Toast.LENGTH_SHORT).show();
				} else if (!checkCallingDesInfo()) {
					Toast.makeText(CallingActivity.this, "目的地址信息有误，请重新选择！",Toast.LENGTH_SHORT).show();
				} else  
				{          
					driveRoute(new GeoPoint((int) (srcLat * 1e6), (int) (srcLng * 1e6)),
								new GeoPoint((int)(desLat * 1e6),(int)(desLng * 1e6)));
				}
			}
		}
		
	};
	
	/**
	 * Listener closing this screen
	 */
	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CallingActivity.this.finish();
		}
	};
	
	/**
	 * Listener choosing whether to share the ride
	 */
	private OnClickListener shareCheckedChangeListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int checkedId = v.getId();				
			if(checkedId == carpoolConfirm.getId())
			{	
				carpoolConfirmImg.setImageResource(R.drawable.feedback_radio_choiced);
				carpoolCancelImg.setImageResource(R.drawable.feedback_radio);
				carpoolState = CALLING_STATE_SHARE_CARPOOL;
				
			}
			else if(checkedId == carpoolCancel.getId())
			{
				carpoolCancelImg.setImageResource(R.drawable.feedback_radio_choiced);
				carpoolConfirmImg.setImageResource(R.drawable.feedback_radio);
				carpoolState = CALLING_STATE_SHARE_NO_CARPOOL;
			}
		}

	};

	
	@Override
	protected void onPause() {
		// Paired with the add in onResume, so request results reach this activity only while it is
		// in the foreground; the map manager is stopped here and started again there.
		mRequestManager.removeOnRequestFinishedListener(this);
		if (app.mBMapMan != null)
		{
			app.mBMapMan.stop();
		}		
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		mRequestManager.addOnRequestFinishedListener(this);
		// Depends on onCreate having created mBMapMan.
		app.mBMapMan.start();
		// A fresh search object is bound to the map manager on each resume, after the manager has
		// been started.
		initRouteService();
		super.onResume();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null intent leaves every address unchanged. resultCode is not checked, so any returned
		// data is applied; missing lat or lng extras become 0, and the check methods then reject
		// that address.
		if (data != null) {
			String desAddr = data.getStringExtra("des");
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			
			switch (requestCode) {
			case MODIFY_FLAG_APPOINT_SRC:
				setAppointSrcInfo(desAddr, lat, lng);
				break;
			case MODIFY_FLAG_APPOINT_DES:
				setAppointDesInfo(desAddr, lat, lng);				
				break;
			case MODIFY_FLAG_CALLING_SRC:
				setCallingSrcInfo(desAddr, lat, lng);
				break;
			case MODIFY_FLAG_CALLING_DES:
				setCallingDesInfo(desAddr, lat, lng);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Public and static so that other screens can read the last driving route found here; it holds
	 * the first route of the first plan.
	 */
	public static MKRoute route;   
	
	/**
	 * Start the service according to the address, find route
	 */
	private void initRouteService()
	{
			mkSearch = new MKSearch();
			mkSearch.init(app.mBMapMan, new MKSearchListener() {

				@Override
				public void onGetWalkingRouteResult(MKWalkingRouteResult result,
						int error) {

				}

				@Override
				public void onGetTransitRouteResult(MKTransitRouteResult result,
						int error) {

				}

				@Override
				public void onGetPoiResult(MKPoiResult result, int type, int error) {
				}

				@Override
				public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
					// A null result means no route could be searched. The commit button is
					// restored to its normal look and a hint is shown, and no request is sent.
					if (result == null) {
						callingConfirm.setEnabled(true);
						commitText.setText(R.string.commit);
						callingConfirm.setBackgroundResource(R.drawable.calling_style);
						Toast.makeText(CallingActivity.this,"请检查您的地址是否正确或者网络是否正常？",Toast.LENGTH_SHORT).show();
					}
					else {
						// The first plan and its first route are taken. The request is sent
						// whether or not this route is null; a null route only adds a toast.
						route = result.getPlan(0).getRoute(0);
						if(route == null)
						{
							Toast.makeText(CallingActivity.this, "为查询到路线！", Toast.LENGTH_SHORT).show();
						}			
						if (isAppoint) {
							appointTaxi();
						} else {
							callTaxi();
						}
					}
				}

				@Override
				public void onGetBusDetailResult(MKBusLineResult result, int error) {
				}

				@Override
				public void onGetAddrResult(MKAddrInfo result, int error) {
				}

				@Override
				public void onGetPoiDetailSearchResult(int type, int error) {
				}

				@Override
				public void onGetRGCShareUrlResult(String url, int error) {
				}

				@Override
				public void onGetSuggestionResult(MKSuggestionResult result, int error) {
				}
			});

	}
	
	/**
	 * Search a driving route between the two points
	 * @param startGeoPoint
	 * @param endGeoPoint
	 */
	private void driveRoute(GeoPoint startGeoPoint, GeoPoint endGeoPoint)
	{
		MKPlanNode myNode = new MKPlanNode();
		myNode.pt = startGeoPoint ;
		MKPlanNode destinationNode = new MKPlanNode();
		destinationNode.pt =  endGeoPoint;
		// The two nodes are given by point only, so null is passed for both city names in the
		// search below. The answer arrives in onGetDrivingRouteResult.
		mkSearch.setDrivingPolicy(1);
		mkSearch.drivingSearch(null,  myNode, null,  destinationNode);
	}

	
	@Override
	public void onRequestFinished(int resultCode, Bundle payload) {

		// -1 marks failure. The error code in the payload, defaulting to -1, is handed to
		// NetworkErrorLog; if there is no payload, a generic server-error toast is shown instead.
		if (resultCode == -1) {

			int errorType = -1;

			if(payload != null)
			{
				errorType = payload.getInt("com.byme.taxi.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
			}
			else
			{
				Toast.makeText(CallingActivity.this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}	
			
			// A second toast names the failed action, and the commit button is put back so the
			// user can retry.
			if(isAppoint)
			{
				Toast.makeText(CallingActivity.this, "预约失败，请重新预约！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(CallingActivity.this, "呼叫失败，请重新呼叫！", Toast.LENGTH_SHORT).show();
			}
			
			callingConfirm.setEnabled(true);
			commitText.setText(R.string.commit);
			callingConfirm.setBackgroundResource(R.drawable.calling_style);			
		}
		else
		{
			// On success the payload carries the work type; both call and appointment show the
			// same toast and open the map screen with the whole response.
			int flag = payload.getInt("com.byme.taxi.workerType");
			
			switch (flag) {
			case PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING:
			case PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT:
					Toast.makeText(CallingActivity.this, "呼叫成功！", Toast.LENGTH_SHORT).show();
					
					// The map screen's static isHome flag is cleared before it is started.
					TaxiMapViewActivity.isHome  = false;

					Intent callingIntent = new Intent();
					callingIntent.putExtra("response", payload);
					callingIntent.putExtra("isTextCalling", true);
					// Only an appointment passes appointInterval; a text call sends just the
					// response and the isTextCalling flag.
					if (flag == PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT) {
						callingIntent.putExtra("appointInterval", appointInterval);
					}
					callingIntent.setClass(CallingActivity.this,TaxiMapViewActivity.class);
					startActivity(callingIntent);

					// Finishing removes this screen, so going back from the map view does not
					// return to the filled-in form.
					CallingActivity.this.finish();
					break;
			default:
				break;
			}
		}
	}

}
