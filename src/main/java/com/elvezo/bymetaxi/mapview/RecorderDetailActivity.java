/*
 * Shows the details of one past taxi call. onCreate inflates the layout, puts the user's phone
 * number into the static detail request map and asks the request manager to run the detail work
 * type. When the manager reports back through onRequestFinished, the result fills the text views
 * and the rating bar. The listener is added in onStart and removed in onDestroy, and the loading
 * indicator is hidden on every result, failed or not. Tapping the back area finishes the activity.
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.crashReport.NetworkErrorLog;
import com.elvezo.bymetaxi.model.DetailModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

public class RecorderDetailActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {
    /**
     * Obtained in onCreate from this context; it starts the detail request and calls back
     * onRequestFinished on the registered listener.
     */
    private PoCRequestManager mRequestManager;
    private TextView desTV,numTV,carpoolTV,callingDateTV,responseTV,driverTV,mobileTV,extraTV;
    private RatingBar evalBar;
    private RelativeLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window features before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recorder_detail);
        mRequestManager = PoCRequestManager.from(this);
        initView();
        // Runs after initView, so every view field is assigned before a result can try to fill it.
        sendRequestData();
    }
    private void initView(){
        backLayout = (RelativeLayout)findViewById(R.id.recorder_detail_back);
        desTV = (TextView)findViewById(R.id.detail_des);
        numTV = (TextView)findViewById(R.id.detail_num);
        carpoolTV = (TextView)findViewById(R.id.detail_carpool);
        callingDateTV = (TextView)findViewById(R.id.detail_date);
        responseTV = (TextView)findViewById(R.id.detail_response_date);
        driverTV = (TextView)findViewById(R.id.detail_driver);
        evalBar = (RatingBar)findViewById(R.id.detail_eval);
        extraTV = (TextView)findViewById(R.id.detail_extra);
        mobileTV = (TextView)findViewById(R.id.detail_driver_mobile);
        backLayout.setOnClickListener(this);
    }
    private void sendRequestData(){
        // UserInfoBean.phoneNumber is filled by SplashScreen from saved preferences when a user is
        // registered; the key is put before netServiceMethod starts the request.
        RequestDataProvider.detailRequestMap.put("phone_num", UserInfoBean.phoneNumber);
        mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_DETAIL);
    }
	@Override
	protected void onStart() {
		// This activity listens from onStart until it is destroyed, so the listener is registered
		// here and removed in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}
	@Override
    public void onClick(View v) {
        finish();
    }
    @Override
    public void onRequestFinished(int resultCode, Bundle payload) {
        // Hidden first so the waiting indicator disappears for both the failure and the success
        // branch.
        findViewById(R.id.wait_data).setVisibility(View.GONE);
        // A result code of -1 marks failure. With a payload, the error type (defaulting to -1 when
        // absent) goes to NetworkErrorLog; without one, a generic server-error toast is shown.
        if (resultCode == -1) {
            if(payload!=null){
            int errorType = payload.getInt("com.byme.taxi.extras.error", -1);
            NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
            }else{
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only results tagged with the detail work type fill the views; results for other work
            // types reaching this listener change nothing.
            if(payload.getInt("com.byme.taxi.workerType")==PoCRequestManager.BYME_TAXI_WORK_TYPE_DETAIL){
                DetailModel detailModel = payload.getParcelable("com.elvezo.taxi.recorder.extra.detail");
                desTV.setText(detailModel.addr);
                numTV.setText(detailModel.num);
                // isShared is parsed as an integer: 1 selects the shared-ride text, and any other
                // number selects the not-shared text.
                if(Integer.valueOf(detailModel.isShared)==1)
                    carpoolTV.setText("合乘");
                else
                    carpoolTV.setText("不合乘");
                callingDateTV.setText(detailModel.callDate);
                responseTV.setText(detailModel.responseDate);
                // The separator is added only when both parts are non-empty. For example, driver
                // "X" with license "" shows "X", while driver "X" with license "Y" shows "X、Y".
                if(detailModel.license.equals("")||detailModel.driver.equals(""))
                    driverTV.setText(detailModel.driver+detailModel.license);
                else
                    driverTV.setText(detailModel.driver+"、"+detailModel.license);
                mobileTV.setText(detailModel.mobile);
                // The evaluation string is parsed as a float, so "4.5" sets a rating of 4.5 on the
                // bar.
                evalBar.setRating(Float.valueOf(detailModel.eval));
                extraTV.setText(detailModel.extra);
            }
        }
    }
}
