/*
 * Requests an invite code for this device. It puts the MAC address and the fixed app id "7" into
 * the static getInviteCodeRequestMap, then asks the request manager to run the get-invite-code
 * work type. The inviteCode getter and setter only hold a value for callers, and sendData does not
 * read it.
 */
package com.elvezo.bymetaxi.channel;

import android.content.Context;

import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.util.BymeUtil;

public class BaimiMarketWorker {

	private Context context;
	private PoCRequestManager mRequestManager;
	
	private String inviteCode;
	
	public String getInviteCode() {
		return inviteCode;
	}

	public void setInviteCode(String inviteCode) {
		this.inviteCode = inviteCode;
	}

	public BaimiMarketWorker(Context context, PoCRequestManager mRequestManager ) {
		this.context = context;
		this.mRequestManager = mRequestManager;
	}
	
	public void doWork(){
		sendData();
	}
	
	private void sendData(){
		// Values are written before netServiceMethod is called; since the map is static, each call
		// replaces the previous mac and app_id entries.
		String wifiMacAddr = BymeUtil.getMacAddr(context);
		RequestDataProvider.getInviteCodeRequestMap.put("mac", wifiMacAddr);
		RequestDataProvider.getInviteCodeRequestMap.put("app_id", "7");
		// 16: get invite code request
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_GETINVITECODE);
	}
	
}
