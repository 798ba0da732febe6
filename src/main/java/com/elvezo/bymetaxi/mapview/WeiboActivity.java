/*
 * Lets the user edit a share text and post it to Weibo with an image and the current location, and
 * binds or unbinds the Weibo account. onCreate sizes the preview from screen density. It then
 * calls initView, which reads the intent extras (bitmap, file path, call time), picks the starting
 * text and loads the stored access token. Clicks either share at once when the token is valid or
 * run authorization first, and AuthDialogListener continues the share after a successful login.
 * Results from the Weibo API come back through WeiboRequestListener as message codes that the
 * handler turns into toasts or a finish.
 */
package com.elvezo.bymetaxi.mapview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.util.FileOperation;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class WeiboActivity extends Activity {

	/** Maximum length of the share content */
	public static final int MAX_LENGTH = 100;

    /** Sina weibo application key */  
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    /** Sina weibo application callback address */
    private static final String REDIRECT_URL = "http://redirect.example";
    /** Sina weibo oauth2 access token */
    public static Oauth2AccessToken accessToken;
    
	/** Authorize button */
	public RelativeLayout authButton;
	/** The weibo title Layout */
	public RelativeLayout weiboTitle;
	/** Share button */
	private RelativeLayout shareButton;
	/** Back button */
	private RelativeLayout weiboBack;
	/** Waiting indicator shown while sharing. */
	private RelativeLayout waitData;
	/** Shows the weibo authorization status */
	private TextView authTextView;
	/** Shows the photo */
	private TextView imageTextView;
	/** Input share content */
	private EditText weiboEdit;
	/** Remain count. */
	private TextView weiboWordsNum;
	public WeiboClient mWeibo;
	
	/**
	 * Preview image passed in the "image" extra; it is only displayed as the background of
	 * imageTextView, while the upload uses filename.
	 */
	private Bitmap bitmap;
	/**
	 * Path of the image file uploaded with the post, taken from the "filename" extra or, when that
	 * is absent, produced by saving the app icon in initView.
	 */
	private String filename;
	/**
	 * Value of the "callTime" extra (0 when missing); initView uses it only to choose which share
	 * text to prefill.
	 */
	private int callTime;
	
	/** Button codes in this View */
	View.OnClickListener weiboClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			int type = v.getId();
			switch (type) {
			
				// Close this screen
				case R.id.weibo_back:
					WeiboActivity.this.finish();
					break;

				// Authorize the weibo account, or unbind it while the session is valid
				case R.id.weibo_auth:
					// A valid session means the button acts as unbind: the stored token is cleared
					// and re-read so the static field matches what is now kept.
					if(accessToken.isSessionValid()){
						AccessTokenKeeper.clear(WeiboActivity.this);
						accessToken = AccessTokenKeeper.readAccessToken(WeiboActivity.this);
						authTextView.setText(authorizeText);
					}else{
						mWeibo.authorize(WeiboActivity.this, new AuthDialogListener(false));
					}
					break;

				// Share the content to weibo
				case R.id.weibo_share:
					weiboEdit.clearFocus();
					// With no valid session the share is not dropped: authorization runs with
					// share=true, and AuthDialogListener.onComplete posts the current text once a
					// token arrives.
					if(accessToken.isSessionValid()){
						share2weibo(weiboEdit.getText().toString(), filename);		
					}else{
						mWeibo.authorize(WeiboActivity.this, new AuthDialogListener(true));
					}
					break;
			}
		}
    	
    };

	private String authorizeText = "";
	private String unauthorizeText = "";
	private String shareContent;
	
	/** The latitude of the shared point */
    private String lat = "39.909604";
    /** The longitude of the shared point */
    private String lon = "116.397228";

    /**
     * Turns the codes sent by WeiboRequestListener into UI feedback on the thread that created
     * this handler: 0 is success, 1 is a generic failure and 20019 is repeated content.
     */
    private Handler handler = new Handler(){
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
    		
    		// The waiting indicator shown by share2weibo is hidden for every code, including ones
    		// no case handles.
    		waitData.setVisibility(View.GONE);
    		
    		int type = msg.what;
    		switch( type ){
    		
    			//Share succeed. 
    			case 0:
    				Toast.makeText(WeiboActivity.this, "分享成功", Toast.LENGTH_LONG).show();
    				WeiboActivity.this.finish();
    				// Called right after finish so the closing screen fades instead of using the
    				// default transition.
    				WeiboActivity.this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    				break;
    				
    			//Share fails.
    			case 1:
    				Toast.makeText(WeiboActivity.this, "分享失败,请稍候重试", Toast.LENGTH_SHORT ).show();
    				break;
    			case 20019:
    				Toast.makeText(WeiboActivity.this, "分享失败，连续两次发布的微博不可以重复", Toast.LENGTH_SHORT ).show();
    				break;
    		}
    	}
    };
    
    private int width;
    private int height;
    
    /**
     * Initial this activity.
     */
    @SuppressLint("NewApi") 
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo);
		DisplayMetrics displayMestrics = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(displayMestrics);
        
        // Scales a 160x200 size by densityDpi/240: at 240 dpi it stays 160x200, at 320 dpi it
        // becomes 213x266 after truncation.
        width = (int) ((displayMestrics.densityDpi/240.0)*160);
        height = (int) ((displayMestrics.densityDpi/240.0)*200);
		// Must come after width and height are set, because initView sizes the preview with them.
		initView();
		GeoPoint myPoint = UserInfoBean.myGeoPoint;
		if( myPoint != null )
		{
			// Coordinates are stored as millionths of a degree, so 39909604 becomes "39.909604";
			// without a known position the preset lat/lon are kept.
			lat = myPoint.getLatitudeE6()/1E6 + "";
			lon = myPoint.getLongitudeE6()/1E6 + "";
		}
		mWeibo = WeiboClient.getInstance(CONSUMER_KEY, REDIRECT_URL);
		mWeibo.setForceLogin("true");
	}

    private void initView(){
    
    	authorizeText = getResources().getString(R.string.weibo_authorize);
    	unauthorizeText = getResources().getString(R.string.weibo_unauthorize);
    	shareContent = getResources().getString(R.string.weibo_share_content);
    	
    	authButton = (RelativeLayout)findViewById(R.id.weibo_auth);
    	weiboTitle = (RelativeLayout)findViewById(R.id.weibo_title);
    	shareButton = (RelativeLayout)findViewById(R.id.weibo_share);
    	weiboBack = (RelativeLayout)findViewById(R.id.weibo_back);
    	waitData = (RelativeLayout)findViewById(R.id.weibo_wait_data);
    	authTextView = (TextView)findViewById(R.id.weibo_auth_textview);
    	imageTextView = (TextView)findViewById(R.id.image);
    	
    	weiboEdit = (EditText)findViewById(R.id.weibo_content);
    	Intent intent = getIntent();
    	if(intent!=null)
    	{
    		bitmap = intent.getParcelableExtra("image");
    		filename = intent.getStringExtra("filename");
    		callTime = intent.getIntExtra("callTime", 0);
    		if(bitmap!=null )
    		{
    			imageTextView.setWidth(width);
    			BitmapDrawable drawable = new BitmapDrawable(bitmap);
    			imageTextView.setBackgroundDrawable(drawable);
    		}
    		// Buckets in seconds: 1–30 quick, 31–45 medium, 46–60 slow; 0 (missing extra),
    		// negatives and anything over 60 fall back to the default text.
    		if(callTime >0 && callTime <= 30)
    		{
    			shareContent = getResources().getString(R.string.weibo_share_content_call_quick);
    		}
    		else if(callTime > 30 && callTime <= 45)
    		{
    			shareContent = getResources().getString(R.string.weibo_share_content_call_medium);
    		}
    		else if(callTime > 45 && callTime <= 60)
    		{
    			shareContent = getResources().getString(R.string.weibo_share_content_call_slow);
    		}
    		else
    		{
    			shareContent = getResources().getString(R.string.weibo_share_content);
    		}
    	}
    	// Without a file path, a copy of the app icon is saved and its path is used, so a share
    	// still carries an image.
    	if(filename == null)
    	{
			imageTextView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
			Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			filename = FileOperation.saveBitmap2File(this, defaultBitmap);
    	}
    	weiboEdit.setText(shareContent);
    	
        // character counter
		weiboWordsNum = (TextView) findViewById(R.id.weibo_words_num);
		// Starts the counter from the prefilled text, e.g. a 12-character text shows "12/100";
		// BymeTextWatcher keeps it updated from then on.
		weiboWordsNum.setText(weiboEdit.getText().toString().length() + "/" + MAX_LENGTH);
		weiboEdit.addTextChangedListener(new BymeTextWatcher(this, weiboEdit, weiboWordsNum, MAX_LENGTH));
		
    	weiboEdit.requestFocus();
    	// close this screen
    	weiboBack.setOnClickListener(weiboClickListener);
        // share to weibo
        shareButton.setOnClickListener(weiboClickListener);    
        // authorize the weibo account
    	authButton.setOnClickListener(weiboClickListener);
    	
		// The stored token decides the auth label: a valid session shows the unbind text, anything
		// else shows the authorize text.
		accessToken = AccessTokenKeeper.readAccessToken(WeiboActivity.this);
		if(accessToken.isSessionValid()){
			authTextView.setText(unauthorizeText);
		}else{
			authTextView.setText(authorizeText);
		}		
    }

    /**
     * Share the shareText and photo to weibo.
     * @param shareText The share content.
     * @param imagePath The share photo path.
     */
    private void share2weibo(String shareText, String imagePath){
    
    	waitData.setVisibility(View.VISIBLE);
		StatusesAPI api = new StatusesAPI(accessToken);
		RequestListener weiboRequest = new WeiboRequestListener();
		System.out.println(imagePath);
		
		// A null or empty path posts text only through update; any other path uploads that file
		// with the text through upload.
		if( imagePath == null || imagePath.equals("") ){
			api.update(shareText, lat, lon, weiboRequest);
		}else{
			api.upload(shareText, imagePath, lat, lon, weiboRequest);		  
		}
  }
    
    /**
     * Weibo Authorize Listener
     */
    class AuthDialogListener implements WeiboAuthListener{

    	// true means share | false means authorize
    	private boolean share;
    	
    	/**
    	 * share selects what follows a successful login: true posts the current edit text, false
    	 * only confirms the binding with a toast.
    	 */
    	public AuthDialogListener(boolean share)
    	{
    		this.share = share;
    	}
        /** Complete get the access token.*/
    	@Override
        public void onComplete(Bundle values) {
            // The token and its lifetime are read from the bundle under the OAuth2 keys
            // "access_token" and "expires_in".
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
    		authTextView.setText(unauthorizeText);
			AccessTokenKeeper.clear(WeiboActivity.this);
            // The static token is replaced before share2weibo runs, because share2weibo builds
            // StatusesAPI from this field.
            accessToken = new Oauth2AccessToken(token, expires_in);
    		
    		if(share)
    		{
    			share2weibo(weiboEdit.getText().toString(), filename);
    		}
    		else
    		{
    			Toast.makeText(WeiboActivity.this, "已成功绑定", Toast.LENGTH_LONG).show();
    		}
    		
            // The new token is persisted last, after the old stored one was cleared, so the next
            // launch reads it in initView.
            AccessTokenKeeper.keepAccessToken(WeiboActivity.this, accessToken);
        }

        /** Authorize error.*/
        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        /** Authorize cancel.*/
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        /** Authorize exception.*/
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    
    /**
     * WeiboRequest Listener
     */
    class WeiboRequestListener implements RequestListener{

		/**
		 * @param response The response of weibo api.
		 */
		@Override
		public void onComplete(String response) {
			// The response body is ignored; any completed request counts as success.
			handler.sendEmptyMessage(0);		
		}

		@Override
		public void onError(WeiboException e) {
			Log.w("Weibo", String.valueOf(e.getMessage()));
			String message = e.getMessage();
			// The length check guards subSequence(10, 25); only when those 15 characters are
			// "repeat content!" is code 20019 sent, otherwise the generic failure 1.
			if(message != null && message.length() >= 25 && message.subSequence(10, 25).equals("repeat content!")){
				handler.sendEmptyMessage(20019);
			}else{
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onIOException(IOException e) {
			Log.w("Weibo", String.valueOf(e.getMessage()));
			// Network failures share the generic failure code with API errors.
			handler.sendEmptyMessage(1);		
		}			
    }
}
