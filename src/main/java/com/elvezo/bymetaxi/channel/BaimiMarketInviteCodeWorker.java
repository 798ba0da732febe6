/*
 * Sends an invite code for verification by writing it into the shared static
 * verifyInviteCodeRequestMap and then asking the request manager to run the verify-invite-code
 * work type.
 */
package com.elvezo.bymetaxi.channel;

import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

public class BaimiMarketInviteCodeWorker {

	private PoCRequestManager mRequestManager;
	
	public BaimiMarketInviteCodeWorker(PoCRequestManager mRequestManager) {
		this.mRequestManager = mRequestManager;
	}
	
	public void doWork(String inviteCode){
		sendData(inviteCode);
	}
	
	private void sendData(String inviteCode){
		// The put must come before netServiceMethod so the request carries this code; the map is
		// static, so each call overwrites the previous code.
		RequestDataProvider.verifyInviteCodeRequestMap.put("invite_code", inviteCode);
		// 21: verify invite code request
		mRequestManager.netServiceMethod(PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFY_INVITE_CODE);
	}
}
