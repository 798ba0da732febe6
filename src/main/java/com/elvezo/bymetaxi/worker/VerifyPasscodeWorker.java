/*
 * Checks a passcode by posting RequestDataProvider.verifyPasscodeRequestMap to
 * WSConfig.WS_TAXI_CHECK_PASSCODE_JSON with integer argument 0. The raw response is handed to
 * VerifyPasscodeJsonFactory, which produces the Bundle returned to the caller.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.VerifyPasscodeJsonFactory;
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

public class VerifyPasscodeWorker {

	public static Bundle start() throws IllegalStateException, IOException,
			URISyntaxException, RestClientException,
			ParserConfigurationException, JSONException,
			UserPermissionException, ServiceRefuseException,
			ResponseNullException, RequestParameterException {

		NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
				.retrieveResponseFromService(
						WSConfig.WS_TAXI_CHECK_PASSCODE_JSON, 0,
						RequestDataProvider.verifyPasscodeRequestMap);
		// The response is passed through without a status or emptiness check, so the factory alone
		// decides how an odd or empty body is handled.
		return VerifyPasscodeJsonFactory.parseResult(wsResult.wsResponse);
	}

}
