/*
 * Settings screen that lets the user go back, open the about screen, or raise a share panel that
 * slides up from the bottom. The panel's buttons share a web-page card, with the app icon as
 * thumbnail, to a WeChat chat or to WeChat Moments through the WeChat SDK, or open WeiboActivity.
 * The SDK client is created and registered in onCreate, before any button can use it. If the
 * activity starts while the WeChat login screen is the top activity of the running task, a toast
 * asks the user to press back again.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * sharePomp is the share panel that the two animations slide in and out; shareLayout is the
     * row that opens it.
     */
    private RelativeLayout shareLayout,aboutLayout,sharePomp,settingBackLayout;
    private Button shareAmmBtn,shareAmmFriendsBtn,shareSinaWeiboBtn,shareCancelBtn;
    /**
     * Private codes passed to shareAmm to choose the chat scene (205) or the timeline scene (203).
     * Only these two values are acted on there.
     */
    private static final int SESSION_STATE = 205;
    private static final int TIMELINE_STATE = 203;
    private Animation sharePomptAnimation = null;
    private Animation sharePomptHiddenAnimation = null;
    private static final int ANIMITION_TIME = 500;
    public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    private IWXAPI wx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initView();
		initWXSdk();
		initAmination();
	}
	private void initAmination() {
		// The arguments are X from, X to, Y from, Y to. X stays at 0 while Y goes from 1 to 0 of
		// the panel's own height, so the panel slides up into place.
		sharePomptAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, // from
				Animation.RELATIVE_TO_SELF, 0, // to
				Animation.RELATIVE_TO_SELF, 1,// from
				Animation.RELATIVE_TO_SELF, 0);// to

		sharePomptAnimation.setDuration(ANIMITION_TIME);

		// The reverse motion: Y goes from 0 to 1 of the panel's own height, sliding the panel down
		// out of view over the same 500 ms.
		sharePomptHiddenAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, // from
				Animation.RELATIVE_TO_SELF, 0, // to
				Animation.RELATIVE_TO_SELF, 0,// from
				Animation.RELATIVE_TO_SELF, 1);// to

		sharePomptHiddenAnimation.setDuration(ANIMITION_TIME);
	}
	private void initView(){
		settingBackLayout = (RelativeLayout)findViewById(R.id.setting_back);
		aboutLayout = (RelativeLayout)findViewById(R.id.setting_about);
		shareLayout = (RelativeLayout)findViewById(R.id.setting_shared);
		sharePomp = (RelativeLayout)findViewById(R.id.setting_share_detail);
		shareAmmBtn = (Button)findViewById(R.id.setting_share_btn_amm);
		shareAmmFriendsBtn = (Button)findViewById(R.id.setting_share_btn_amm_friends);
		shareSinaWeiboBtn = (Button)findViewById(R.id.setting_share_btn_sina_weibo);
		shareCancelBtn = (Button)findViewById(R.id.setting_share_btn_cancel);

		aboutLayout.setOnClickListener(this);
		settingBackLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		shareAmmBtn.setOnClickListener(this);
		shareAmmFriendsBtn.setOnClickListener(this);
		shareSinaWeiboBtn.setOnClickListener(this);
		shareCancelBtn.setOnClickListener(this);
	}
	private void initWXSdk(){
		// shareAmm sends every request through this client, so it is created and registered in
		// onCreate before any share button can be pressed.
		wx = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
		wx.registerApp("YOUR_WX_APP_ID");
	}
	@Override
	public void onClick(View v) {
	    int id = v.getId();
	    switch (id) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_shared:
            	// Made visible before the animation starts, because a view set to GONE does not
            	// draw its animation.
            	sharePomp.setVisibility(View.VISIBLE);
            	sharePomp.startAnimation(sharePomptAnimation);
            	break;
            case R.id.setting_about:
                Intent aboutIntent1 = new Intent();
                aboutIntent1.setClass(this, AboutActivity.class);
                startActivity(aboutIntent1);
                break;
            case R.id.setting_share_btn_amm:
                shareAmm(SESSION_STATE);
                break;
            case R.id.setting_share_btn_amm_friends:
                shareAmm(TIMELINE_STATE);
                break;
            case R.id.setting_share_btn_sina_weibo:
                shareWeibo();
                break;
            case R.id.setting_share_btn_cancel:
            	sharePomp.startAnimation(sharePomptHiddenAnimation);
            	sharePomp.setVisibility(View.GONE);
                break;
            default:
                break;
        }
	}
    private void shareAmm(int state) {
        // The app icon is compressed to PNG at quality 100 into memory, and those bytes become the
        // message thumbnail.
        Bitmap bmp = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.icon)).getBitmap();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
            
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://taxi.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "分享个打车神器给你";
        msg.description = "真心推荐示例出租车，一键叫车、约车，正规出租专车接送，车到下楼！在线打车: http://taxi.example/";
        msg.thumbData = output.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each call its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        switch (state) {
        // The chat scene is sent directly, without the install and API-support checks used for the
        // timeline.
        case SESSION_STATE:
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wx.sendReq(req);
            break;
        case TIMELINE_STATE:
            // Timeline sharing checks first that WeChat is installed and then that its API is
            // supported, showing a long toast for whichever check fails.
            if (wx.isWXAppInstalled()) {
                if (wx.isWXAppSupportAPI()) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    wx.sendReq(req);
                }else{
                    Toast.makeText(this,"当前您的微信版本不支持该功能",Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,"您还没有安装微信",Toast.LENGTH_LONG).show();
            }
            break;
        }  
    }
    private void shareWeibo() {
    	Intent intent = new Intent();
    	intent.setClass(SettingActivity.this, WeiboActivity.class);
    	startActivity(intent);	
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * 判断当前界面是否在微信SimpleLoginUI界面
	 */
	@Override
	protected void onStart() {
		
		// The string is compared whole, in the form ComponentName.toString produces:
		// "ComponentInfo{package/class}".
		if(isTopActivy("ComponentInfo{com.tencent.mm/com.tencent.mm.ui.login.SimpleLoginUI}")){
			Toast.makeText(this, "为了正常使用，请再次点击返回键！", Toast.LENGTH_LONG).show();
		}
		super.onStart();
	}
	  /**
	   * Asks ActivityManager for one running task and compares the string form of that task's top
	   * activity with cmdName. It returns false when no task list comes back.
	   */
	  public boolean isTopActivy(String cmdName) {  
		    ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);  
		    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);  
		    String cmpNameTemp = null;  
		    if(null != runningTaskInfos){  
		        cmpNameTemp = (runningTaskInfos.get(0).topActivity).toString();  
		        Log.e("cmpname", "cmpname:"+cmdName);  
		    }  
		    if(null == cmpNameTemp) return false;  
		  
		    return cmpNameTemp.equals(cmdName);  
		} 
}
