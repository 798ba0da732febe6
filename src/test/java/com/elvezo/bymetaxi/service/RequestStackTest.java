/*
 * Robolectric tests that send requests through PoCRequestManager to the local test server and
 * record every listener callback. setUp resets the server and registers the listener. request()
 * clears the records, starts the work, lets AppHost.serve() run it and demands exactly one
 * callback. errorOf() additionally expects code -1 and returns the error type from the payload.
 * Request fields live in static maps on RequestDataProvider (and in UserInfoBean.callingId), so
 * each test fills the keys its request reads, and values stay there after the test.
 */
package com.elvezo.bymetaxi.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.model.TaxiInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.TaxiServer;

/** Requests through PoCRequestManager, PoCService, the workers and NetworkConnection to the backend. */
@RunWith(RobolectricTestRunner.class)
public class RequestStackTest {

	/**
	 * A passenger phone the server accepts, so requests with this phone_num pass the user check
	 * that the 401 case fails.
	 */
	private static final String PASSENGER = "13800138000"; // registered in stubs/server/users.txt

	/**
	 * Parallel lists: entry i of results and entry i of codes come from the same callback.
	 */
	private final List<Bundle> results = new ArrayList<Bundle>();
	private final List<Integer> codes = new ArrayList<Integer>();
	private final PoCRequestManager.OnRequestFinishedListener listener = new PoCRequestManager.OnRequestFinishedListener() {
		@Override
		public void onRequestFinished(int resultCode, Bundle resultData) {
			codes.add(resultCode);
			results.add(resultData);
		}
	};
	private PoCRequestManager manager;

	@Before
	public void setUp() {
		// Starts each test with the server's data and log reset, so earlier requests cannot change
		// answers or what the log contains.
		AppHost.server().reset();
		manager = PoCRequestManager.from(RuntimeEnvironment.getApplication());
		manager.addOnRequestFinishedListener(listener);
	}

	private Bundle request(int workType) {
		results.clear();
		codes.clear();
		manager.netServiceMethod(workType);
		// Runs the pending work so that the callback has arrived before the count is checked.
		AppHost.serve();
		// Exactly one callback; none, or a second delivery, fails here.
		assertEquals(1, results.size());
		return results.get(0);
	}

	private int errorOf(int workType) {
		Bundle payload = request(workType);
		// -1 is the failure code, and the payload's error extra then holds the error type that the
		// tests compare.
		assertEquals(-1, (int) codes.get(0));
		return payload.getInt("com.byme.taxi.extras.error");
	}

	private void nearby(String trLat, String trLng, String blLat, String blLng) {
		// The box is given by its top-right and bottom-left corners; calling_id is set too, since
		// the nearby request reads it.
		RequestDataProvider.nearbyRequestMap.put("phone_num", PASSENGER);
		RequestDataProvider.nearbyRequestMap.put("tr_lat", trLat);
		RequestDataProvider.nearbyRequestMap.put("tr_lng", trLng);
		RequestDataProvider.nearbyRequestMap.put("bl_lat", blLat);
		RequestDataProvider.nearbyRequestMap.put("bl_lng", blLng);
		RequestDataProvider.nearbyRequestMap.put("calling_id", "0");
	}

	@Test
	public void nearbyTaxisOfTheBoxReachTheListener() {
		// The box spans latitude 39.91 to 39.92 and longitude 116.40 to 116.41; the server has two
		// taxis inside it, which arrive in server order with the latitude as a six-decimal string.
		nearby("39.92", "116.41", "39.91", "116.40");
		Bundle payload = request(PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY);
		assertEquals(0, (int) codes.get(0));
		// The payload carries the worker type, 3 for the nearby request.
		assertEquals(3, payload.getInt("com.byme.taxi.workerType"));
		ArrayList<TaxiInfoModel> taxis = payload.getParcelableArrayList(PoCRequestManager.REQUEST_EXTRA_NEARBY_TAXIS);
		assertEquals(2, taxis.size());
		assertEquals("京B·T1001", taxis.get(0).id);
		assertEquals("京B·T1002", taxis.get(1).id);
		assertEquals("39.917200", taxis.get(0).latitude);
	}

	@Test
	public void serverAnswersReachTheListenerAsTheirErrorTypes() {
		// Not a registered passenger: 401.
		RequestDataProvider.callingRequestMap.put("phone_num", "13700000000");
		RequestDataProvider.callingRequestMap.put("s_lat", "39.915");
		RequestDataProvider.callingRequestMap.put("s_long", "116.404");
		// Each case maps an HTTP status onto an error type; here 401 becomes 3, and below 404
		// becomes 6, 204 becomes 5 and 400 becomes 2.
		assertEquals(3, errorOf(PoCRequestManager.BYME_TAXI_WORE_TYPE_CALLING));
		// No such calling: 404.
		UserInfoBean.callingId = "424242";
		// The confirm request takes its calling id from the static UserInfoBean.callingId set just
		// above, and the id is unknown to the server.
		RequestDataProvider.confirmRequestMap.put("phone_num", PASSENGER);
		assertEquals(6, errorOf(PoCRequestManager.BYME_TAXI_WORK_TYPE_CONFIRM));
		// No call records: 204.
		RequestDataProvider.recorderRequestMap.put("phone_num", PASSENGER);
		RequestDataProvider.recorderRequestMap.put("page", "1");
		assertEquals(5, errorOf(PoCRequestManager.BYME_TAXI_WORK_TYPE_RECORDER));
		// An appointment in the past: 400 with an error body, no appointment_id to read.
		RequestDataProvider.createPointmentRequestMap.put("phone_num", PASSENGER);
		RequestDataProvider.createPointmentRequestMap.put("s_lat", "39.915");
		RequestDataProvider.createPointmentRequestMap.put("s_long", "116.404");
		RequestDataProvider.createPointmentRequestMap.put("time_executed", "2013-05-01 10:00");
		assertEquals(2, errorOf(PoCRequestManager.BYME_TAXI_WORK_TYPE_CREATEAPPOINT));
	}

	@Test
	public void unavailableServerReachesTheListenerAsRefusalOrConnexionFailure() {
		nearby("39.92", "116.41", "39.91", "116.40");
		// A server in maintenance answers with a refusal, error type 4; a stopped server cannot be
		// reached at all, which gives type 1.
		AppHost.server().setMaintenance(true);
		assertEquals(4, errorOf(PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY));
		AppHost.server().stop();
		try {
			assertEquals(1, errorOf(PoCRequestManager.BYME_TAXI_WORE_TYPE_NEARBY));
		} finally {
			// Runs even when the assertion fails, so that later tests find a started server out of
			// maintenance.
			TaxiServer.start().setMaintenance(false);
		}
	}

	@Test
	public void workerReturningNothingStillDeliversItsWorkType() {
		// This request reads "phone_number", not "phone_num" like the others.
		RequestDataProvider.phoneCallRequestMap.put("phone_number", PASSENGER);
		RequestDataProvider.phoneCallRequestMap.put("driver_id", "d1001");
		Bundle payload = request(PoCRequestManager.BYME_TAXI_WORK_TYPE_PHONECALL);
		assertEquals(0, (int) codes.get(0));
		assertNotNull(payload);
		// Even with no data from its worker, the callback reports success with a non-null bundle
		// that names worker type 12.
		assertEquals(12, payload.getInt("com.byme.taxi.workerType"));
	}

	@Test
	public void inviteCodeRequestsRunOrFailInsteadOfReportingSuccess() {
		RequestDataProvider.getInviteCodeRequestMap.put("mac", "00:11:22:33:44:55");
		RequestDataProvider.getInviteCodeRequestMap.put("app_id", "7");
		request(PoCRequestManager.BYME_TAXI_WORK_TYPE_GETINVITECODE);
		// Only the server log is checked: the request must have reached this path, whatever its
		// outcome.
		assertTrue(AppHost.server().log().toString().contains("POST /appstore-management/app_pushed/getInviteCode"));
		// 21 has no worker.
		RequestDataProvider.verifyInviteCodeRequestMap.put("invite_code", "A1B2");
		// Without a worker, the request ends as error type 6 rather than as a success.
		assertEquals(6, errorOf(PoCRequestManager.BYME_TAXI_WORK_TYPE_VERIFY_INVITE_CODE));
	}
}
