/*
 * Runs channel-specific work based on the channel id from AssetsConfig. The get-invite-code and
 * registration-success workers run only when that id equals ELVEZO_CHANNEL_BAIMIMARKET and do
 * nothing for any other channel, while invite-code verification runs for every channel.
 */
package com.elvezo.bymetaxi.channel;

import android.content.Context;

import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

public class ChannelFactory {
	
	private Context context;
	private PoCRequestManager mRequestManager;
	
	public static final String ELVEZO_CHANNEL_BAIMIMARKET = "baimishichang";
	
	public ChannelFactory(Context context, PoCRequestManager mRequestManager) {
		this.context = context;
		this.mRequestManager = mRequestManager;
	}

	public void doChannelWorker() {
		// getChannalId() must return a non-null value here, since equals is called on it.
		if (AssetsConfig.getChannalId().equals(ELVEZO_CHANNEL_BAIMIMARKET)) {
			new BaimiMarketWorker(context, mRequestManager).doWork();
		}
	}

	public void doRegisterSuccessWorker() {
		if (AssetsConfig.getChannalId().equals(ELVEZO_CHANNEL_BAIMIMARKET)) {
			new BaimiMarketRegSuccessWorker(context, mRequestManager).doWork();
		}
	}
	
	public void doVerifyInviteCodeWorker(String inviteCode){
		// No channel check here, so verification is sent whatever the channel.
		new BaimiMarketInviteCodeWorker(mRequestManager).doWork(inviteCode);
	}

}
