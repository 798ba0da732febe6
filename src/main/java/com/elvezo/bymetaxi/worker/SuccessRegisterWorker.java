package com.elvezo.bymetaxi.worker;

import android.content.Context;

import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;
import com.elvezo.bymetaxi.restfull.network.NetworkConnection;
import com.elvezo.bymetaxi.util.CheckNetWork;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class SuccessRegisterWorker {
	public static final String TAG = "com.elvezo.bymetaxi.worker.SuccessRegisterWorker";
	
	public static void start(Context context) throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException,
			JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(
						"https://app.service.example/app_pushed/regClient",
						1,
						RequestDataProvider.marketRegSuccessMap);

		// 失败时等待网络恢复后重发一次
		if (wsResult.status != 200) {
			// Any status other than 200 starts this wait. It has no time limit, polling every 2
			// seconds and blocking the calling thread until CheckNetWork reports a connection or
			// the thread is interrupted.
			while (!CheckNetWork.isConnected(context)) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					// An interrupt cancels the wait and the retry; the flag is kept for the caller.
					Thread.currentThread().interrupt();
					return;
				}
			}
			// This single retry's result is ignored, so a second failure goes unreported.
			NetworkConnection.retrieveResponseFromService("https://app.service.example/app_pushed/regClient",
					1,
					RequestDataProvider.marketRegSuccessMap);
		}
	}

}
