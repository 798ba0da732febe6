/*
 * Fetches the details of one record from WS_TAXI_PART_URL_JSON followed by a static id set through
 * setId(). Callers must therefore call setId() and then start(). Because the id is shared static
 * state, two threads doing this pair at once can fetch each other's record. DetailJsonFactory
 * builds the returned Bundle.
 */
package com.elvezo.bymetaxi.worker;

import android.os.Bundle;

import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.factory.DetailJsonFactory;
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
 * 功能：获取明细信息
 ******************************************/
public class DetailWorker {
    /**
     * Holds the id between setId() and start(); it stays unchanged after use and is null until
     * first set.
     */
    private static String detailId;

    public static Bundle start() throws IllegalStateException, IOException, URISyntaxException, RestClientException, ParserConfigurationException, JSONException, UserPermissionException, ServiceRefuseException, ResponseNullException, RequestParameterException {
        // With detailId "17" the URL is base + "17"; if it was never set, the path ends in "null".
        NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection
                .retrieveResponseFromService(WSConfig.WS_TAXI_PART_URL_JSON + DetailWorker.detailId, 0,
                        RequestDataProvider.detailRequestMap);

        return DetailJsonFactory.parseResult(wsResult.wsResponse);
    }


    /**
     * Only records the id; no request is sent until start().
     */
    public static void setId(String id) {
        detailId = id;
    }
}
