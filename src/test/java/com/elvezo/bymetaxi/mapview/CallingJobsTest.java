/*
 * Drives the live calling flows from the map under Robolectric: a text call through
 * CallingActivity and DestinationActivity, the address search with paging and history, the
 * calling-limit dialog, the dispatched-driver panel and phone call, ending a ride with feedback
 * and its record, and voice calls through AudioCallActivity. Geocoder answers are preset through
 * the shadow of the geocoder MKSearch returns. The map's timers are either waited on with real
 * sleeps or run by hand, with their TimerTask fields read by reflection. Every request is answered
 * by AppHost in serve() after idle. setUp resets the server and the static calling state on
 * TaxiMapViewActivity, UserInfoBean and CallingActivity, which outlives a single test.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.MKSearch;
import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.elvezo.bymetaxi.mapOverlay.MyLocationFlickerOverlay;
import com.elvezo.bymetaxi.util.AudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.TaxiServer;

/** Jobs 5, 6, 8, 9 and 10 from the map: text call, choosing addresses, voice call, the call under way, feedback. */
@RunWith(RobolectricTestRunner.class)
public class CallingJobsTest {

	private Context app;
	private TaxiServer server;
	/**
	 * Set by openMap and destroyed in tearDown only when a test opened it.
	 */
	private ActivityController<TaxiMapViewActivity> map;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = AppHost.server();
		server.reset();
		// Puts the map back in its home state; without this a call from an earlier test would
		// leave the map calling.
		TaxiMapViewActivity.isHome = true;
		TaxiMapViewActivity.isCalling = false;
		// Starts at "0" so that an asserted "1000" proves this test's call set it.
		UserInfoBean.callingId = "0";
		CallingActivity.route = null;
	}

	@After
	public void tearDown() {
		if (map != null) {
			map.destroy();
		}
	}

	/**
	 * Idles first so requests started on the main looper exist before AppHost answers them.
	 */
	private void serve() {
		idle();
		AppHost.serve();
	}

	/** The app from its launcher screen with a registered phone stored, the map after a fix in Beijing. */
	private TaxiMapViewActivity openMap() {
		map = AppHost.openMap("13800138000");
		// Answers the map's start-up requests; the fix then gives the address that the calling
		// screen shows as the source.
		serve();
		AppHost.fix(39.915, 116.404, "北京市", "东城区", "东长安街");
		return map.get();
	}

	/** What the geocoder answers next. */
	private void places(Address... addresses) {
		// Sets what the geocoder returns next. Called with no arguments, it gives an empty result,
		// so the destination screen shows only its history.
		shadowOf(MKSearch.getGeocoder(app)).setFromLocation(new ArrayList<Address>(Arrays.asList(addresses)));
	}

	private static Address place(String name, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** Taps the view, leaves the map for the screen it opens. */
	private <T extends Activity> T leaveMapBy(int view, Class<T> screen) {
		map.get().findViewById(view).performClick();
		Intent intent = shadowOf(map.get()).getNextStartedActivity();
		// The map is paused and stopped as when fully hidden; callFromText later restarts it with
		// the intent that brings it back.
		map.pause().stop();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Taps an address field of caller, types, taps the list's footer pages times, picks a row and hands the result back. */
	private DestinationActivity choose(Activity caller, int field, String typed, int pages, int row) {
		caller.findViewById(field).performClick();
		// The screen is started for a result; its intent is used to build DestinationActivity.
		ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		// Drains the plain started-activity record of the same launch, so the caller's later
		// getNextStartedActivity returns only newer launches.
		shadowOf(caller).getNextStartedActivity();
		DestinationActivity dest = Robolectric.buildActivity(DestinationActivity.class, asked.intent).setup().get();
		ListView list = (ListView) dest.findViewById(R.id.destination_list);
		if (typed != null) {
			((EditText) dest.findViewById(R.id.destination_edit)).setText(typed);
			// Idle after typing lets the search run and fill the list before any footer tap.
			idle();
		}
		for (int i = 0; i < pages; i++) {
			((View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent()).performClick();
			idle();
		}
		list.performItemClick(null, row, row);
		idle();
		// The two activities are built separately, so the destination's result code and intent are
		// handed back to the caller by hand.
		shadowOf(caller).receiveResult(asked.intent, shadowOf(dest).getResultCode(), shadowOf(dest).getResultIntent());
		return dest;
	}

	/** Text call from the map to Beijing station (3.1 km away), 3 passengers, carpool: the map comes back calling. */
	private TaxiMapViewActivity callFromText() throws InterruptedException {
		openMap();
		CallingActivity calling = leaveMapBy(R.id.main_text_call_btn, CallingActivity.class);
		places(place("天安门", 39.9087, 116.3975), place("北京站", 39.9428, 116.404));
		// Row 1 is the second place given to the geocoder, the station.
		choose(calling, R.id.calling_des_detail, "站", 0, 1);
		calling.findViewById(R.id.calling_count_three).performClick();
		calling.findViewById(R.id.calling_carpool_yes).performClick();
		calling.findViewById(R.id.calling_commit).performClick();
		serve();
		assertTrue(calling.isFinishing());
		// The map gets the calling screen's intent before restart and resume, so it comes back in
		// calling state.
		map.newIntent(shadowOf(calling).getNextStartedActivity()).restart().resume();
		// Waits one timer tick so the map's timed work has run before any test reads the screen.
		flicker();
		return map.get();
	}

	/** Lets the map's timer tick (500 ms); tells whether the flicker overlay is on the map. */
	private boolean flicker() throws InterruptedException {
		// 600 ms is longer than the 500 ms tick; idle then runs what the tick posted to the main
		// looper.
		Thread.sleep(600);
		idle();
		boolean on = false;
		for (Object overlay : ((ZoomControlMapView) map.get().findViewById(R.id.bmapsView)).getOverlays()) {
			// Scans every overlay; one flicker overlay anywhere makes the result true.
			on |= overlay instanceof MyLocationFlickerOverlay;
		}
		return on;
	}

	/** Runs the timer task the map scheduled under field, as its Timer does once it is due. */
	private void fire(String field) {
		((TimerTask) ReflectionHelpers.getField(map.get(), field)).run();
		serve();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private boolean logged(String start) {
		for (String line : server.log()) {
			// Matches only answered requests: the prefix must fit, and the line must end with a
			// 200 status.
			if (line.startsWith(start) && line.endsWith("-> 200")) {
				return true;
			}
		}
		return false;
	}

	private static void positive() {
		// The latest dialog must be an AlertDialog, or the cast fails.
		AppHost.click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void textCallPutsTheMapInCallingState() throws Exception {
		TaxiMapViewActivity m = callFromText();

		String sent = server.log().toString();
		// The whole log is passed as the failure message so a mismatch shows what was sent.
		assertTrue(sent, logged("POST /taxi-api/callings {") && sent.contains("num_passager=3") && sent.contains("is_shared=1")
				&& sent.contains("dest_addr=北京站") && sent.contains("src_addr=东城区东长安街"));
		assertEquals("1000", UserInfoBean.callingId);
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_countdown_watch).getVisibility());
		assertEquals(m.getString(R.string.main_cancel_calling_str), text(m, R.id.main_navigation_calling_text));
		// Beijing station is 3.1 km from the fix, as callFromText states.
		assertEquals("3.1", text(m, R.id.main_distance));
		assertTrue(flicker());
		// The map polls the calling's status 5 s after it came back.
		for (int i = 0; i < 60 && !logged("GET /taxi-api/calling/1000/status"); i++) {
			Thread.sleep(100);
			serve();
		}
		assertTrue(logged("GET /taxi-api/calling/1000/status"));
	}

	@Test
	public void missingDestinationSendsNothing() {
		openMap();
		CallingActivity calling = leaveMapBy(R.id.main_text_call_btn, CallingActivity.class);
		// The source combines the fix's district and street.
		assertEquals("东城区东长安街", text(calling, R.id.calling_src_detail));
		calling.findViewById(R.id.calling_commit).performClick();
		idle();
		assertEquals("目的地址信息有误，请重新选择！", ShadowToast.getTextOfLatestToast());
		// No started service proves the call request was never issued.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void addressSearchPagesAndKeepsTheChoiceInHistory() {
		openMap();
		CallingActivity calling = leaveMapBy(R.id.main_text_call_btn, CallingActivity.class);
		Address[] found = new Address[12];
		for (int i = 0; i < found.length; i++) {
			// Place i lies at latitude 39.91 + i/1000, so row 11 is at 39.921 and its name ends in
			// 11.
			found[i] = place("王府井" + i, 39.91 + i / 1000.0, 116.41);
		}
		places(found);
		// One footer tap: the first page holds ten places, and row 11 exists only once the second
		// page has loaded.
		DestinationActivity dest = choose(calling, R.id.calling_modify_calling_src, "王府井", 1, 11);
		assertEquals(dest.getString(R.string.destination_title_src), text(dest, R.id.destination_title_text));
		// Ten places a page: row 11 is there once the footer loaded the second page.
		assertEquals(39.921, shadowOf(dest).getResultIntent().getDoubleExtra("lat", 0), 1e-6);
		assertEquals("王府井11", text(calling, R.id.calling_src_detail));

		// Chosen again, the place is kept once; next time the screen opens on this history.
		choose(calling, R.id.calling_modify_calling_src, "王府井", 1, 11);
		places();
		DestinationActivity again = choose(calling, R.id.calling_modify_calling_src, null, 0, 0);
		// One history entry plus the view the list adds: choosing the same place twice stored it
		// once.
		assertEquals(1 + 1, ((ListView) again.findViewById(R.id.destination_list)).getCount());
		// History returns the chosen place's name and coordinates without a new search.
		assertEquals("王府井11", shadowOf(again).getResultIntent().getStringExtra("des"));
		assertEquals(116.41, shadowOf(again).getResultIntent().getDoubleExtra("lng", 0), 1e-6);
	}

	@Test
	public void limitDialogContinuesOrEndsTheCall() throws Exception {
		TaxiMapViewActivity m = callFromText();
		// Running the limit task shows the dialog asking whether to keep calling.
		fire("callingLimiteTask");
		Dialog limit = ShadowDialog.getLatestDialog();
		assertTrue(limit.isShowing());
		limit.findViewById(R.id.call_proc).performClick();
		serve();
		assertTrue(logged("PUT /taxi-api/calling/1000/repeat"));
		// Choosing to continue sends the repeat request and closes the dialog.
		assertFalse(limit.isShowing());

		fire("callingLimiteTask");
		// The second run shows the same dialog object again; the test clicks through the earlier
		// reference.
		limit.findViewById(R.id.call_cancel).performClick();
		serve();
		assertTrue(logged("PUT /taxi-api/calling/1000/cancel"));
		assertEquals(m.getString(R.string.main_calling_by_text_str), text(m, R.id.main_navigation_calling_text));
		assertEquals(View.GONE, m.findViewById(R.id.main_countdown_watch).getVisibility());
		// Ending from the limit dialog opens no feedback screen, unlike ending a ride whose driver
		// was shown.
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	/** Polls until the server's dispatched taxi shows in the driver panel with its avatar. */
	private TaxiMapViewActivity driverShown() throws InterruptedException {
		TaxiMapViewActivity m = callFromText();
		// The info task fetches the dispatched taxi; the avatar loads after the answer, so the
		// loop waits up to 300 rounds of 10 ms.
		fire("getInfoTask");
		ImageView avatar = (ImageView) m.findViewById(R.id.main_taxi_portrait);
		for (int i = 0; i < 300 && avatar.getDrawable() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		return m;
	}

	@Test
	public void dispatchedDriverShowsAndCanBeCalled() throws Exception {
		TaxiMapViewActivity m = driverShown();
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_taxi_info).getVisibility());
		assertEquals("京B·T1001", text(m, R.id.main_taxi_info_number));
		assertEquals("王建国", text(m, R.id.main_driver_name));
		int metres = Integer.parseInt(text(m, R.id.main_driver_distance));
		// A range rather than an exact value: the distance comes from the fix and the taxi
		// position, about 200 to 360 metres.
		assertTrue("distance " + metres, metres > 200 && metres < 360);
		// The avatar is shown as a 48-pixel-wide bitmap.
		assertEquals(48, ((BitmapDrawable) ((ImageView) m.findViewById(R.id.main_taxi_portrait)).getDrawable())
				.getBitmap().getWidth());

		m.findViewById(R.id.main_call_taxi).performClick();
		// Confirms the call prompt. The analytics request must be answered before the dial intent
		// starts.
		positive();
		serve();
		assertTrue(server.log().toString(), logged("GET /taxi-api/analysis/phonecall"));
		Intent dial = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13910000001", dial.getDataString());
	}

	@Test
	public void finishingTheRideAsksFeedbackThatTheRecordShows() throws Exception {
		TaxiMapViewActivity m = driverShown();
		// While a driver is shown, the navigation button ends the ride: after confirmation it
		// cancels the call and asks for feedback.
		m.findViewById(R.id.main_navigation_calling_btn).performClick();
		positive();
		serve();
		assertTrue(logged("PUT /taxi-api/calling/1000/cancel"));
		Intent asked = shadowOf(m).getNextStartedActivity();
		assertEquals(FeedBackActivity.class.getName(), asked.getComponent().getClassName());

		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, asked).setup().get();
		// The wait-long choice is expected in the request as result=2, alongside the rating and
		// note.
		feedback.findViewById(R.id.wait_long).performClick();
		((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(3);
		((EditText) feedback.findViewById(R.id.note)).setText("等了很久");
		feedback.findViewById(R.id.feedback_commit).performClick();
		serve();
		assertTrue(feedback.isFinishing());
		String sent = server.log().toString();
		assertTrue(sent, logged("POST /taxi-api/feedbacks") && sent.contains("calling_id=1000") && sent.contains("result=2"));

		Activity records = Robolectric.buildActivity(RecorderActivity.class).setup().get();
		// Answers the record list's request; the first row is this test's call.
		serve();
		((ListView) records.findViewById(R.id.recorder_list)).performItemClick(null, 0, 0);
		Activity detail = Robolectric.buildActivity(RecorderDetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		serve();
		assertEquals("北京站", text(detail, R.id.detail_des));
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.detail_eval)).getRating(), 0);
		// The log is the failure message, so a missing note shows what the feedback request
		// carried.
		assertEquals(server.log().toString(), "等了很久", text(detail, R.id.detail_extra));
	}

	/** Holds the voice button of the screen the map opens; the test plays the microphone by filling the recorder's file. */
	private AudioCallActivity hold(long millis) throws Exception {
		openMap();
		// Mounted storage lets the recorder place its file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AudioCallActivity audio = leaveMapBy(R.id.main_navigation_calling_btn, AudioCallActivity.class);
		View button = audio.findViewById(R.id.audio_call_button);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Writes an AMR header into the recorder's file, standing in for the microphone so a
		// recording exists when the button is released.
		Files.write(Paths.get(((AudioRecord) ReflectionHelpers.getField(audio, "audioRecord")).fileName), "#!AMR\n".getBytes());
		Thread.sleep(millis);
		// The up event carries the held time as its event time, matching the real sleep.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 10, 10, 0));
		return audio;
	}

	@Test
	public void voiceCallIsUploadedAndTheMapCalls() throws Exception {
		// 1200 ms is over the one-second minimum. The next sleep and idle let the recording finish
		// before the confirm dialog is accepted.
		AudioCallActivity audio = hold(1200);
		Thread.sleep(1100);
		idle();
		positive();
		Intent back = null;
		// Up to 300 rounds of 10 ms for the upload's answer and the intent back to the map.
		for (int i = 0; i < 300 && back == null; i++) {
			Thread.sleep(10);
			idle();
			back = shadowOf(audio).getNextStartedActivity();
		}
		assertTrue(server.log().toString(), logged("POST /taxi-api/voicecallings/raise"));
		map.newIntent(back).restart().resume();
		TaxiMapViewActivity m = map.get();
		assertEquals("1000", UserInfoBean.callingId);
		assertEquals(View.VISIBLE, m.findViewById(R.id.main_countdown_watch).getVisibility());
		// A voice call has no chosen destination, so no route info is shown.
		assertEquals(View.GONE, m.findViewById(R.id.main_route_info).getVisibility());
		assertEquals(m.getString(R.string.main_cancel_calling_str), text(m, R.id.main_navigation_calling_text));
	}

	@Test
	public void voiceUnderOneSecondPromptsAndSendsNothing() throws Exception {
		// 500 ms is under one second, so the screen prompts the user to speak again.
		AudioCallActivity audio = hold(500);
		String file = ((AudioRecord) ReflectionHelpers.getField(audio, "audioRecord")).fileName;
		assertEquals("说清楚一些司机才会接你哦，再说一次吧！",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// The short recording's file is deleted.
		assertFalse(new File(file).exists());
		// The prefix also covers the raise path, so no voice request of any kind was answered.
		assertFalse(logged("POST /taxi-api/voicecallings"));
	}

	/** A device's recorder stopped before any audio came in: stop() throws. */
	@Implements(MediaRecorder.class)
	public static class NoAudioYetRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Makes the recorder's stop fail as it does when no audio has arrived.
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = NoAudioYetRecorder.class)
	public void voiceReleasedBeforeAnyAudioPromptsAndSendsNothing() throws Exception {
		// The same checks must hold when stop throws: a prompt, no file and no request.
		voiceUnderOneSecondPromptsAndSendsNothing();
	}
}
