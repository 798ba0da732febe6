/*
 * Sends a repeat request for the current call, using RequestDataProvider.repeatRequestMap and
 * integer argument 2. It follows the same pattern as UpdateWorker, with a different path suffix
 * and map.
 */
package com.elvezo.bymetaxi.worker;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.config.WSConfig;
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

public class RepeatWorker {

	public static void start() throws IllegalStateException, IOException, URISyntaxException,
			RestClientException, ParserConfigurationException,
			JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
		
		// The URL is the WS_TAXI_PART_URL_JSON prefix, then UserInfoBean.callingId, then
		// "/repeat". A callingId of 42 gives prefix + "42/repeat". The result is discarded, so
		// only thrown exceptions tell the caller that something failed.
		NetworkConnection
				.retrieveResponseFromService(WSConfig.WS_TAXI_PART_URL_JSON
						+ UserInfoBean.callingId+"/repeat", 2,
						RequestDataProvider.repeatRequestMap);
	}

}
