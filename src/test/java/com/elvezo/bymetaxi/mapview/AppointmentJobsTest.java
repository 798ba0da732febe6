/*
 * Drives the appointment flow end to end under Robolectric against the in-process TaxiServer. The
 * map opens with a location fix, the calling screen commits an appointment, and the map's poll and
 * expiry tasks are run by hand to check the route, the dialogs and the static appointing state. A
 * second group books eleven appointments straight through request 17 of PoCRequestManager, then
 * pages the records list, opens details and cancels. Every step that sends a request is followed
 * by serve(), and assertions read the server log, toasts and the latest dialogs. setUp clears
 * server state and the map's statics, because both outlive a single test.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.model.AppointInfoModel;
import com.elvezo.bymetaxi.requestDataPack.RequestDataProvider;
import com.elvezo.bymetaxi.requestmanager.PoCRequestManager;
import com.elvezo.bymetaxi.xList.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.TaxiServer;

/** Jobs 7 (appointment from the call screen, polled on the map) and 17 (appointment records, cancel). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

	private static final String PHONE = "13800138000"; // registered in stubs/server/users.txt
	/** Within reach of the free taxis of stubs/server/taxis.txt, and far from all of them. */
	private static final double NEAR_LAT = 39.915, FAR_LAT = 39.80, LNG = 116.404;

	/**
	 * Used for the package-manager shadow, string resources and the check that no service was
	 * started.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TaxiServer server;
	/**
	 * Set only by openMap; tearDown destroys it when present, so the records-only tests leave it
	 * null and skip that step.
	 */
	private ActivityController<TaxiMapViewActivity> controller;
	private TaxiMapViewActivity map;

	@Before
	public void setUp() {
		// One server is shared through AppHost. It is reset first because log lines are matched
		// with contains, and an earlier test's lines could otherwise satisfy this test's
		// assertions.
		server = AppHost.server();
		server.reset();
		// No newer version: the map's start shows no update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		// The appointing flag and the task map are statics on TaxiMapViewActivity and survive
		// between tests in the same JVM. Clearing them lets the isEmpty and isAppointing checks
		// prove what this test did.
		AppHost.resetMap();
		TaxiMapViewActivity.isAppointing = false;
		TaxiMapViewActivity.appointTaskMap.clear();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Idles first, so main-looper work such as a request started by a click has been issued before
	 * AppHost.serve answers it; the other order would find nothing queued.
	 */
	private static void serve() {
		idle();
		AppHost.serve();
	}

	/**
	 * Adds minutes to the clock and formats the result. minutes is a long, so bookEleven's 660
	 * minutes become 39,600,000 ms without int overflow. With pattern "H:mm", an hour of nine
	 * prints as "9", not "09".
	 */
	private static String in(long minutes, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() + minutes * 60000));
	}

	private static String text(Object screen, int id) {
		// Activity and Dialog share no findViewById supertype, hence the branch. A non-TextView id
		// fails with ClassCastException.
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The map as the splash screen opens it, with a fix at lat. */
	private void openMap(double lat) {
		controller = AppHost.openMap(PHONE);
		map = controller.get();
		// The fix comes after the map is created, so the map has a location before any screen is
		// opened from it; serve then answers the requests the map sent meanwhile.
		AppHost.fix(lat, LNG, "北京市", "东城区", "东长安街");
		serve();
	}

	/** The map's text call button, then the appointment tab with a destination chosen. */
	private ActivityController<CallingActivity> callingScreen() {
		map.findViewById(R.id.main_text_call_btn).performClick();
		// Taking the intent also removes it from the shadow's queue, so later
		// getNextStartedActivity calls see only newer launches.
		Intent open = shadowOf(map).getNextStartedActivity();
		// The map is paused as it would be behind the new screen, which keeps its lifecycle in
		// step before newIntent and resume in commit.
		controller.pause();
		ActivityController<CallingActivity> calling = Robolectric.buildActivity(CallingActivity.class, open).setup();
		CallingActivity screen = calling.get();
		screen.findViewById(R.id.calling_tab_appointment).performClick();
		screen.findViewById(R.id.calling_appoint_destination).performClick();
		// Hands the calling screen the destination chooser's answer directly, with the des, lat
		// and lng extras it reads, instead of running the chooser activity.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("des", "王府井").putExtra("lat", 39.914).putExtra("lng", 116.411));
		return calling;
	}

	/** Commits the appointment; the map takes the answer as a new intent. Returns the appointment id. */
	private String commit(ActivityController<CallingActivity> calling) {
		// The click queues the request; serve sends and answers it, and only then does the success
		// toast exist.
		calling.get().findViewById(R.id.calling_commit).performClick();
		serve();
		assertEquals("呼叫成功！", ShadowToast.getTextOfLatestToast());
		Intent back = shadowOf(calling.get()).getNextStartedActivity();
		assertTrue(calling.get().isFinishing());
		// The calling screen pauses before the map takes the new intent and resumes, in the order
		// Android runs the two lifecycles; it is stopped and destroyed afterwards.
		calling.pause();
		controller.newIntent(back).resume();
		calling.stop().destroy();
		// This id is also the key of the map's poll task in appointTaskMap.
		return back.getBundleExtra("response").getString("appointment_id");
	}

	/**
	 * True only when a RouteOverlay is on the map and the route info panel is visible at the same
	 * time. The first RouteOverlay found decides, and a map with none gives false.
	 */
	private boolean appointRouteShown() {
		for (Overlay overlay : ((MapView) map.findViewById(R.id.bmapsView)).getOverlays()) {
			if (overlay instanceof RouteOverlay) {
				return map.findViewById(R.id.main_route_info).getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}

	/** The map's 5 s poll of worker 18 fires once. */
	private static void poll(TimerTask task) {
		// Runs the task on the test thread instead of waiting on the map's Timer; serve answers
		// the status request the run sends.
		task.run();
		serve();
	}

	@Test
	public void appointmentShowsRouteAndDialogAndThePollShowsTheConfirmingDriver() {
		// NEAR_LAT puts free taxis in reach, so the poll finds a confirming driver.
		openMap(NEAR_LAT);
		// The screen's default pickup time is expected to be thirty minutes ahead, to the minute,
		// and is sent as time_executed.
		String time = in(30, "yyyy-MM-dd HH:mm");
		String id = commit(callingScreen());
		assertTrue(server.log().toString().contains("time_executed=" + time));
		assertTrue(appointRouteShown());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.see_my_appoint));
		assertTrue(TaxiMapViewActivity.isAppointing);

		// The map stores the poll task under the appointment id returned by commit.
		TimerTask task = TaxiMapViewActivity.appointTaskMap.get(id);
		poll(task);
		Dialog success = ShadowDialog.getLatestDialog();
		assertEquals("王建国接受了您的预约", text(success, R.id.driver_name_Text));
		assertEquals("车牌号：京B·T1001", text(success, R.id.license_num_Text));
		assertEquals("电话：13910000001", text(success, R.id.driver_phone_Text));
		// Polling for it stopped: the task was cancelled already.
		assertFalse(task.cancel());
		// On confirmation the entry is removed and the appointing flag is cleared along with the
		// cancel.
		assertTrue(TaxiMapViewActivity.appointTaskMap.isEmpty());
		assertFalse(TaxiMapViewActivity.isAppointing);
	}

	@Test
	public void tenMinutesAheadIsTooEarlyAndSendsNothingElevenIsBooked() {
		openMap(NEAR_LAT);
		ActivityController<CallingActivity> calling = callingScreen();
		EditText time = (EditText) calling.get().findViewById(R.id.calling_appoint_get_on_time);
		time.setText(in(10, "yyyy-MM-dd HH:mm"));
		calling.get().findViewById(R.id.calling_commit).performClick();
		// Only idle, not serve: the check rejects the time before any request exists.
		idle();
		assertEquals("至少要提前10分钟才算预约哦，重新选择时间吧！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No started service proves the appointment request was never issued for the ten-minute
		// time.
		assertNull(shadowOf(app).peekNextStartedService());

		// Eleven minutes passes the ten-minute minimum. The unpadded-hour pattern also checks that
		// typed text reaches the request unchanged.
		String later = in(11, "yyyy-MM-dd H:mm");
		time.setText(later);
		commit(calling);
		assertTrue(server.log().toString().contains("time_executed=" + later));
	}

	@Test
	public void unconfirmedAppointmentStopsPollingAfterTwoHours() {
		// FAR_LAT leaves every free taxi out of reach, so the poll finds no driver and the
		// appointment stays pending.
		openMap(FAR_LAT);
		String id = commit(callingScreen());
		TimerTask task = TaxiMapViewActivity.appointTaskMap.get(id);
		poll(task);
		// No driver yet: no success dialog, still polled.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.see_my_appoint));
		assertSame(task, TaxiMapViewActivity.appointTaskMap.get(id));

		map.new Task(13, id).run(); // the expiry the map scheduled 2 hours ahead
		// The expiry's effects run on the main looper; no request is involved, so idle suffices.
		idle();
		assertFalse(task.cancel());
		assertTrue(TaxiMapViewActivity.appointTaskMap.isEmpty());
		assertFalse(TaxiMapViewActivity.isAppointing);
	}

	/** Eleven appointments near the taxis, each confirmed by the nearest driver; returns the last one's time. */
	private String bookEleven() {
		AppHost.registered(PHONE);
		// Fills the shared static request map that request 17 reads, bypassing the calling screen.
		// Only time_executed changes inside the loop.
		RequestDataProvider.createPointmentRequestMap.put("phone_num", PHONE);
		RequestDataProvider.createPointmentRequestMap.put("s_lat", "" + NEAR_LAT);
		RequestDataProvider.createPointmentRequestMap.put("s_long", "" + LNG);
		RequestDataProvider.createPointmentRequestMap.put("src_addr", "东长安街");
		RequestDataProvider.createPointmentRequestMap.put("dest_addr", "王府井");
		String last = null;
		for (int i = 1; i <= 11; i++) {
			// Booking i is i hours ahead, so every time differs and the eleventh, 660 minutes
			// ahead, is the latest, which the records show first.
			RequestDataProvider.createPointmentRequestMap.put("time_executed", last = in(60 * i, "yyyy-MM-dd HH:mm"));
			PoCRequestManager.from(app).netServiceMethod(17);
			// Served inside the loop so each request is answered before the next one overwrites
			// time_executed in the shared map.
			serve();
		}
		return last;
	}

	/** The records as My Byme opens them, with their first page. */
	private ActivityController<AppointRecorderActivity> records() {
		MyBymeActivity myByme = Robolectric.buildActivity(MyBymeActivity.class).setup().get();
		// Answers what My Byme requests on start before its records entry is clicked.
		serve();
		myByme.findViewById(R.id.myByme_appointmentRecords).performClick();
		ActivityController<AppointRecorderActivity> records = Robolectric.buildActivity(AppointRecorderActivity.class,
				shadowOf(myByme).getNextStartedActivity()).setup();
		// Answers the records screen's request for its first page.
		serve();
		return records;
	}

	@Test
	public void myBymeListsTheRecordsPageByPageAndADetailShowsTheDriver() {
		String last = bookEleven();
		AppointRecorderActivity records = records().get();
		XListView list = (XListView) records.findViewById(R.id.appoints_list);
		// The footer's hint text sits inside the footer view, so its parent is what takes the
		// load-more click.
		View footer = (View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent();
		// The adapter counts one view the list adds besides the records, hence the minus one. The
		// first page holds ten; the second adds the eleventh; a third tap adds nothing and toasts
		// that all data is loaded.
		assertEquals(10, list.getAdapter().getCount() - 1);
		footer.performClick();
		serve();
		assertEquals(11, list.getAdapter().getCount() - 1);
		footer.performClick();
		serve();
		assertEquals(11, list.getAdapter().getCount() - 1);
		assertEquals("数据已加载完全！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, records.findViewById(R.id.appoints_no_records).getVisibility());

		// The newest (last booked, latest time) comes first.
		list.performItemClick(null, 0, 0);
		AppointRecorderDetailActivity detail = Robolectric.buildActivity(AppointRecorderDetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		// The record carries seconds, which the booking time lacked, so ":00" is appended.
		assertEquals(last + ":00", text(detail, R.id.getOntime));
		assertEquals("东长安街", text(detail, R.id.srcAddress));
		assertEquals("王府井", text(detail, R.id.des_adr));
		assertEquals("王建国", text(detail, R.id.driverName));
		assertEquals("13910000001", text(detail, R.id.driver_phonenum));
		assertEquals("京B·T1001", text(detail, R.id.license_num));
		// Visible for a confirmed record; the cancel test shows it hidden for an unconfirmed one.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.service_phone).getVisibility());
	}

	@Test
	public void aFailedPageIsAskedAgainAndABackFromADetailListsEachRecordOnce() {
		bookEleven();
		ActivityController<AppointRecorderActivity> records = records();
		XListView list = (XListView) records.get().findViewById(R.id.appoints_list);
		View footer = (View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent();
		// The page request made under maintenance fails.
		server.setMaintenance(true);
		footer.performClick();
		serve();
		server.setMaintenance(false);
		// A count of eleven after the retry shows the failed second page was asked for again, not
		// skipped.
		footer.performClick();
		serve();
		assertEquals(11, list.getAdapter().getCount() - 1);

		// Opens the last record, then takes the list through a full stop and restart, as a back
		// press from the detail would.
		list.performItemClick(null, 10, 10);
		records.pause().stop().restart().resume();
		serve();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			ids.add(((AppointInfoModel) list.getItemAtPosition(i)).appointment_id);
		}
		// Equal sizes mean the reload after the restart appended no record a second time.
		assertEquals(list.getAdapter().getCount() - 1, ids.size());
	}

	@Test
	public void cancelFromTheRecordsRemovesTheMapRouteAndASecondCancelFails() {
		// FAR_LAT keeps the appointment unconfirmed, so the detail hides the service phone.
		openMap(FAR_LAT);
		String id = commit(callingScreen());
		assertTrue(appointRouteShown());
		// The dialog's "my appointments" opens the records.
		ShadowDialog.getLatestDialog().findViewById(R.id.see_my_appoint).performClick();
		controller.pause();
		AppointRecorderActivity records = Robolectric.buildActivity(AppointRecorderActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		serve();
		((XListView) records.findViewById(R.id.appoints_list)).performItemClick(null, 0, 0);
		// The intent is kept so the same record can be opened a second time after the cancel.
		Intent open = shadowOf(records).getNextStartedActivity();
		ActivityController<AppointRecorderDetailActivity> first = Robolectric.buildActivity(AppointRecorderDetailActivity.class, open).setup();
		AppointRecorderDetailActivity detail = first.get();
		assertEquals(View.GONE, detail.findViewById(R.id.service_phone).getVisibility());

		detail.findViewById(R.id.cancel_appoint).performClick();
		assertEquals("您确定要取消预约吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirms the cancel prompt; serve then sends the PUT and answers it.
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		serve();
		assertTrue(server.log().toString().contains("PUT /taxi-api/appointment/" + id + "/cancel {phone_num=" + PHONE + "} -> 200"));
		assertEquals("已取消", text(detail, R.id.cancelTextView));
		assertFalse(detail.findViewById(R.id.cancel_appoint).isEnabled());
		// The cancel also reaches the paused map: its route is gone and the poll entry removed.
		assertFalse(appointRouteShown());
		assertTrue(TaxiMapViewActivity.appointTaskMap.isEmpty());

		// The same record opened again: the server no longer cancels it.
		first.pause();
		// Built from the same intent as the first detail, so it shows the record as it was opened;
		// the server refuses the repeated cancel and the failure dialog appears.
		AppointRecorderDetailActivity again = Robolectric.buildActivity(AppointRecorderDetailActivity.class, open).setup().get();
		again.findViewById(R.id.cancel_appoint).performClick();
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		serve();
		assertEquals(app.getString(R.string.appoint_cancel_fail), text(ShadowDialog.getLatestDialog(), R.id.appoint_cancel_Text));
	}
}
