/*
 * Fetches the user's points history and converts the reply with PointsRecorderJsonFactory. It is
 * the only worker in this group whose endpoint is a string literal rather than a WSConfig
 * constant, so editing WSConfig does not change where it connects. The request map must be filled
 * before start() runs.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.factory.PointsRecorderJsonFactory;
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

/******************************************
 * 功能：积分明细
 ******************************************/
public class PointsRecorderWorker {
    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException,RequestParameterException {

        // Mode value 0 is passed along with pointsRecorderRequestMap, and the address is fixed at
        // compile time.
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService("https://service.example/taxi-management/service/user_point_detail", 0,
                        RequestDataProvider.pointsRecorderRequestMap);

        // The returned Bundle holds whatever the factory produces, with no worker-type tag added.
        return PointsRecorderJsonFactory.parseResult(wsResult.wsResponse);
    }
}
