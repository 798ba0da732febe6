/*
 * Reports a completed registration for the channel. It fills the shared static marketRegSuccessMap
 * with the device's MAC address, the fixed app id "7", and the current user id and phone number
 * from UserInfoBean. It then triggers the registration-success work type.
 */
package com.elvezo.bymetaxi.channel;

import android.content.Context;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.BymeUtil;

public class BaimiMarketRegSuccessWorker {

	private Context context;
	private PoCRequestManager mRequestManager;
	
	private String inviteCode;
	
	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public BaimiMarketRegSuccessWorker(Context context, PoCRequestManager mRequestManager ) {
		this.context = context;
		this.mRequestManager = mRequestManager;
	}
	
	public void doWork(){
		sendData();
	}
	
	private void sendData(){
		// The MAC address is read with the context passed at construction.
		String wifiMacAddr = BymeUtil.getMacAddr(context);
		RequestDataProvider.marketRegSuccessMap.put("mac", wifiMacAddr);
		RequestDataProvider.marketRegSuccessMap.put("app_id", "7");
		// Both values are read from UserInfoBean when the call runs, so they must be set before
		// doWork; if not, phoneNumber is still its starting value "0". All four puts come before
		// the request call so it sends them together.
		RequestDataProvider.marketRegSuccessMap.put("user_id", UserInfoBean.user_id);
		RequestDataProvider.marketRegSuccessMap.put("phone_number", UserInfoBean.phoneNumber);
		
		// 22: market registration success request
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_SUCCESS_REGISTER);
	}
	
}
