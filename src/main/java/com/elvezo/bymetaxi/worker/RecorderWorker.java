/*
 * Posts RequestDataProvider.recorderRequestMap to WSConfig.WS_TAXI_CALLING_URL_JSON with integer
 * argument 0. RecorderJsonFactory then builds the returned Bundle from the raw response text, so
 * the keys in that Bundle are set by the factory, not by this worker.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.RecorderJsonFactory;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;
import com.elvezo.bymetaxi.restfull.network.NetworkConnection;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class RecorderWorker {
	
	public static Bundle start() throws IllegalStateException,
			IOException, URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException,
			UserPermissionException, ServiceRefuseException,
			ResponseNullException, RequestParameterException {

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(WSConfig.WS_TAXI_CALLING_URL_JSON,
						0,
						RequestDataProvider.recorderRequestMap);
		// The response string goes to the factory unchanged. This worker does no status check or
		// empty-body check.
		return RecorderJsonFactory.parseResult(wsResult.wsResponse);
	}

}
