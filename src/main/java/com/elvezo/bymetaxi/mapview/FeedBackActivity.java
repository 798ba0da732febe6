/*
 * Screen where the user picks one of four cancel reasons shown as image radio buttons, rates the
 * trip, adds a note and submits it as a feedback request. onClick routes each tap by view id.
 * Reason rows swap the checked image and record choicedCode, and commit fills the shared
 * RequestDataProvider.feedbackRequestMap, calls PoCRequestManager and finishes. Every onResume
 * slides a prompt banner in and hides it two seconds later. The calling and driver ids come from
 * the launching intent.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

public class FeedBackActivity extends Activity implements View.OnClickListener{
	private static final int CANCEL_REASON_CODE_GETON = 1;
	private static final int CANCEL_REASON_CODE_WAIT = 2;
	private static final int CANCEL_REASON_CODE_TRIP = 3;
	private static final int CANCEL_REASON_CODE_CANCEL = 4;
	public static final int CANCEL_REASON_TAXI = 101;
	public static final int CANCEL_REASON_USER = 102;
	private static final int ANIMITION_TIME = 500;
	/**
	 * The launching intent, read at commit time for the callingId and driverId extras.
	 */
	private Intent resultIntent;
	/**
	 * CANCEL_REASON_CODE_GETON matches getOnRadioBtn, which is preselected in initView, so a
	 * commit with no tap still sends a reason that agrees with the screen.
	 */
	private int choicedCode = CANCEL_REASON_CODE_GETON;
	/**
	 * The rating stays 5 until the bar reports a change, so an untouched bar submits "5.0".
	 */
	private float ratingValue = 5f;
	private ImageView getOnRadioBtn;
	private ImageView waitRadioBtn;
	private ImageView tripRadioBtn;
	private ImageView driverCancelRadioBtn;
	/**
	 * The radio currently drawn as checked; failCallingReasonRadioGroup compares against it, so
	 * onClick updates it only after that call.
	 */
	private ImageView currentChoicedButton;
	private EditText noteEditText;
	private RelativeLayout getonLayout;
	private RelativeLayout waitLayout;
	private RelativeLayout tripLayout;
	private RelativeLayout driverLayout;
	private RelativeLayout promptLayout;
	private RelativeLayout commitLayout;
	private RelativeLayout backLayout;
	private RatingBar ratingBar;
	private Animation cancelPomptAnimation = null;
	private Animation cancelPomptHiddenAnimation = null;
	private PoCRequestManager requestManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		requestManager = PoCRequestManager.from(this);
		resultIntent = getIntent();
		initView();
		initAmination();
	}
	private void initView(){
		backLayout = (RelativeLayout) findViewById(R.id.feedback_back);
		getOnRadioBtn = (ImageView) findViewById(R.id.get_on_img);
		waitRadioBtn = (ImageView) findViewById(R.id.wait_long_img);
		tripRadioBtn = (ImageView) findViewById(R.id.other_trip_img);
		driverCancelRadioBtn = (ImageView) findViewById(R.id.driver_cancel_img);
		noteEditText = (EditText) findViewById(R.id.note);
		commitLayout = (RelativeLayout) findViewById(R.id.feedback_commit);
		getonLayout = (RelativeLayout) findViewById(R.id.get_on);
		waitLayout = (RelativeLayout) findViewById(R.id.wait_long);
		tripLayout = (RelativeLayout) findViewById(R.id.other_trip);
		driverLayout = (RelativeLayout) findViewById(R.id.driver_cancel);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		promptLayout = (RelativeLayout) findViewById(R.id.driver_cancel_prompt);
		
		currentChoicedButton = getOnRadioBtn;
		
		backLayout.setOnClickListener(this);
		getonLayout.setOnClickListener(this);
		waitLayout.setOnClickListener(this);
		tripLayout.setOnClickListener(this);
		driverLayout.setOnClickListener(this);
		commitLayout.setOnClickListener(this);
		ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
		
	}
	/**
	 * The show animation slides the prompt from one of its own heights above (-1 relative) down
	 * into place, and the hide animation does the reverse; both take ANIMITION_TIME, 500 ms.
	 */
	private void initAmination(){
		// 提示栏promptLayout的展示动画.
		cancelPomptAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF,
				0.0f);
		cancelPomptAnimation.setDuration(ANIMITION_TIME);
		// 提示栏promptLayout的延迟隐藏动画
		cancelPomptHiddenAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1);
		cancelPomptHiddenAnimation.setDuration(ANIMITION_TIME);
	}
	//点击进入该选择取消行程原因页面会启动此方法
	private void chooseFeedbackType() {
		promptLayout.startAnimation(cancelPomptAnimation);
		promptLayout.setVisibility(View.VISIBLE);
				// After 2000 ms the prompt slides back up and is set GONE; the Handler is created
				// in onResume, so it posts to the main thread.
				Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					promptLayout
							.startAnimation(cancelPomptHiddenAnimation);
					promptLayout.setVisibility(View.GONE);
				}
			}, 2000);
		}

	private void failCallingReasonRadioGroup(ImageView choicedRadio) {
		// Tapping the row that is already checked changes nothing; otherwise the new image becomes
		// checked and the previous one plain.
		if (!choicedRadio.equals(currentChoicedButton)) {
			choicedRadio.setImageResource(R.drawable.feedback_radio_choiced);
			currentChoicedButton.setImageResource(R.drawable.feedback_radio);
		}
	}
	private void sendFeedBackInfo() {
			String note = noteEditText.getText().toString().trim();
			// All values go into a static shared map that the request manager reads for the
			// feedback work type, so every put must come before netServiceMethod; e.g. choicedCode
			// 2 becomes "2" and rating 4.5 becomes "4.5".
			RequestDataProvider.feedbackRequestMap.put("result",String.valueOf(choicedCode));
			RequestDataProvider.feedbackRequestMap.put("eval",String.valueOf(ratingValue));
			RequestDataProvider.feedbackRequestMap.put("extra", note);
			RequestDataProvider.feedbackRequestMap.put("calling_id", resultIntent.getStringExtra("callingId"));
			RequestDataProvider.feedbackRequestMap.put("driver_id", resultIntent.getStringExtra("driverId"));
			RequestDataProvider.feedbackRequestMap.put("phone_num", UserInfoBean.phoneNumber);
			requestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_FEEDBACK);	
			// Closes right after the request is started, without waiting for a reply.
			finish();
		}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.feedback_back:
			finish();
			break;
		// Each reason branch redraws first and then records the new button, because the redraw
		// compares against the old currentChoicedButton.
		case R.id.get_on:
			failCallingReasonRadioGroup(getOnRadioBtn);
			currentChoicedButton = getOnRadioBtn;
			choicedCode = CANCEL_REASON_CODE_GETON; 
			break;
		case R.id.wait_long:
			failCallingReasonRadioGroup(waitRadioBtn);
			currentChoicedButton = waitRadioBtn;
			choicedCode = CANCEL_REASON_CODE_WAIT;
			break;
		case R.id.other_trip:
			failCallingReasonRadioGroup(tripRadioBtn);
			currentChoicedButton = tripRadioBtn;
			choicedCode = CANCEL_REASON_CODE_TRIP;
			break;
		case R.id.driver_cancel:
			failCallingReasonRadioGroup(driverCancelRadioBtn);
			currentChoicedButton = driverCancelRadioBtn;
			choicedCode = CANCEL_REASON_CODE_CANCEL;
			break;
		case R.id.feedback_commit:
			sendFeedBackInfo();
			break;

		default:
			break;
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		// The prompt replays each time the screen resumes, not only on first launch.
		chooseFeedbackType();
	}
	RatingBar.OnRatingBarChangeListener ratingChangeListener = new RatingBar.OnRatingBarChangeListener() {
		
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
		boolean fromUser) {
				// Keeps the latest rating whether the user or code changed it.
				ratingValue = rating;
			}
		};
}
