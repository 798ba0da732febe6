/*
 * Asks an upgrade service whether a newer version exists for this install. It sends the app's
 * version code and keys the URL by UserInfoBean.phoneNumber. The host depends on the
 * BMapApp._DEBUG flag, and a non-empty reply is parsed by VersionInfoFactory.
 */
package com.elvezo.bymetaxi.worker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.factory.VersionInfoFactory;
import com.elvezo.bymetaxi.mapview.BMapApp;
import com.elvezo.bymetaxi.restfull.exception.RequestParameterException;
import com.elvezo.bymetaxi.restfull.exception.ResponseNullException;
import com.elvezo.bymetaxi.restfull.exception.RestClientException;
import com.elvezo.bymetaxi.restfull.exception.ServiceRefuseException;
import com.elvezo.bymetaxi.restfull.exception.UserPermissionException;
import com.elvezo.bymetaxi.restfull.network.NetworkConnection;
import com.elvezo.bymetaxi.util.BymeUtil;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class VersionInfoWorker {
	
	public static Bundle start(Context context) throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
		HashMap<String, String> param = new HashMap<String, String>();
		// The version code is turned into its decimal string, so a code of 15 is sent as "15".
		// This is the only parameter in the request.
		param.put("code", BymeUtil.getVersionCode(context)+"");
        String updateurl;
        // When _DEBUG is true the test upgrade host is used, and otherwise the production host.
        // Both paths end in "/phone/" plus the phone number.
        if(BMapApp._DEBUG){
            updateurl = "https://upgradetest.service.example/phone/"+ UserInfoBean.phoneNumber;
        }else {
            updateurl = "https://upgrade.vendor.example/phone/"+ UserInfoBean.phoneNumber;
        }
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(updateurl, 0, param);
		// TextUtils.isEmpty is true for both null and "", so either reply returns null instead of
		// a Bundle. Callers must handle that null.
		return TextUtils.isEmpty(wsResult.wsResponse) ? null : VersionInfoFactory.parseResult(wsResult.wsResponse);
	}

}
