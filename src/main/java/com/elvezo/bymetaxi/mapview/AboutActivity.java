/*
 * Shows an about screen with three tappable rows: going back, opening a website in the browser,
 * and calling a service number after a confirmation dialog. onCreate tags each row with an int
 * constant and routes every click to this activity's onClick, which switches on that tag. It also
 * fills the version text with the package's versionName, a dot, and AssetsConfig.getSvnCode().
 */
package com.elvezo.bymetaxi.mapview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.bymetaxi.config.AssetsConfig;

public class AboutActivity extends Activity implements View.OnClickListener{

	/**
	 * Tag values stored on the clickable rows; onClick unboxes the tag and switches on these
	 * values, so each view given this listener must carry one of them as an Integer.
	 */
	private static final int BACK = 0;

	private static final int WEBSITE = 1;

	private static final int SERVICE_PHONE = 2;

	private RelativeLayout back;
	
	private RelativeLayout website;
	
	private RelativeLayout servicePhone;
	
	private TextView versionName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView adds content,
		// so this call must stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.about);
		
		back = (RelativeLayout) findViewById(R.id.about_back);
		back.setTag(BACK);
		back.setOnClickListener(this);
		
		website = (RelativeLayout) findViewById(R.id.website);
		website.setTag(WEBSITE);
		website.setOnClickListener(this);
		
		servicePhone = (RelativeLayout) findViewById(R.id.service_phone);
		servicePhone.setTag(SERVICE_PHONE);
		servicePhone.setOnClickListener(this);
		servicePhone.setOnClickListener(this);
		
		versionName = (TextView) findViewById(R.id.about_version_name);
		PackageInfo pi;
		try {
			// If this package lookup fails, the exception is caught and the version text keeps
			// whatever the layout sets.
			pi = this.getPackageManager().getPackageInfo("com.elvezo.bymetaxi.mapview", 0);
			String versionString = pi.versionName + "." + AssetsConfig.getSvnCode();
			versionName.setText(versionString);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// An untagged view here would give null and fail when unboxed, so every view wired to this
		// listener needs setTag first.
		int tag = (Integer) v.getTag();
		switch(tag) {
			case BACK:
				this.finish();
				break;
			case WEBSITE:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.taxi-service.example"));
				startActivity(intent);
				break;
			case SERVICE_PHONE:
				// The dial intent is built only when the positive button is pressed; the negative
				// button just dismisses the dialog.
				new AlertDialog.Builder(this).setMessage("是否要拨打电话?").setPositiveButton(
						"确定", new DialogInterface.OnClickListener() {  
							
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
		                    	Intent intent = new Intent(Intent.ACTION_CALL,
		                    			Uri.parse("tel:4000000000"));
		                    	startActivity(intent);
	                    }  
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	        	  
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }  
	                }).create().show();
				break;
		}
	}

}
