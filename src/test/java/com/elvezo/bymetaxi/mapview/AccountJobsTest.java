/*
 * Drives the passenger account screens end to end. Each test stores a user, opens a screen as the
 * app would, types and clicks, and lets AppHost.serve() run the requests against TaxiServer. It
 * then checks toasts, dialogs, stored preferences, the server's request log and SMS outbox, and
 * the next started activity. Some tests first seed backend data through call(), which uses the
 * app's own NetworkConnection. The backend is reset before each test and the map and passcode
 * timers are stopped after it.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.config.AssetsConfig;
import com.elvezo.bymetaxi.config.WSConfig;
import com.elvezo.bymetaxi.model.RecorderModel;
import com.elvezo.bymetaxi.restfull.network.NetworkConnection;
import com.elvezo.bymetaxi.util.FileOperation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4, 14, 15, 16, 18 and 19 from the screens that open them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The user most tests sign in as; several tests seed backend records under this number before
	 * the screen opens.
	 */
	private static final String PHONE = "13800138000";
	private final Application app = RuntimeEnvironment.getApplication();
	private PasscodeActivity passcodeScreen;
	/**
	 * Kept so tearDown can take the map through pause, stop and destroy.
	 */
	private ActivityController<TaxiMapViewActivity> map;

	@Before
	public void setUp() {
		// Resets the backend before each test; the count, log and outbox checks below expect to
		// see only this test's requests.
		AppHost.server().reset();
		// These map flags are statics that outlive activities, so each test starts with neither
		// flag set.
		TaxiMapViewActivity.isCalling = TaxiMapViewActivity.isAppointing = false;
	}

	/** Stops the map's and the passcode screen's timers, which would tick on into later tests. */
	@After
	public void tearDown() throws Exception {
		if (map != null) {
			map.pause().stop().destroy();
		}
		if (passcodeScreen != null) {
			((Timer) ReflectionHelpers.getField(passcodeScreen, "timer")).cancel();
			Thread.sleep(20);
			idle();
		}
	}

	/** The splash reads the stored user (none for a null phone). */
	private void signIn(String phone, String status) {
		// Reset so that registration is decided from the stored user, not from what an earlier
		// test left.
		SplashScreen.isRegister = false;
		AppHost.registered(phone);
		// user_id 1 is the id that appears in the update path /user/1/update the info test checks
		// in the log.
		prefs().edit().putString("user_id", "1").putString("status", status).commit();
		start(SplashScreen.class);
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("user_info", 0);
	}

	/** Taps a view and opens the screen it starts. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		click(from, id);
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once with both class names when a tap opens a different screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Built from the intent that was actually started, so extras set by the caller reach the
		// new screen.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private TaxiMapViewActivity map() {
		// Stored in the field so tearDown can stop it.
		map = Robolectric.buildActivity(TaxiMapViewActivity.class).setup();
		return map.get();
	}

	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** A request through the app's own connection code. */
	private static String call(String url, int method, String... pairs) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments are key and value in turn; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			params.put(pairs[i], pairs[i + 1]);
		}
		// Returns the raw response body; callers parse it themselves.
		return NetworkConnection.retrieveResponseFromService(url, method, params).wsResponse;
	}

	private static String appoint() throws Exception {
		// 86400000 ms is one day, so the appointment always lies in the future; the H pattern
		// writes the hour without a leading zero.
		String time = new SimpleDateFormat("yyyy-MM-dd H:mm").format(new Date(System.currentTimeMillis() + 86400000L));
		return new JSONObject(call(WSConfig.WS_TAXI_CREATE_APPOINTMENT_URL_JSON, 1, "phone_num", PHONE, "s_lat", "39.9",
				"s_long", "116.4", "time_executed", time)).getString("appointment_id");
	}

	private static String text(Object in, int id) {
		// Takes an Activity or a View, such as a list row or a dialog's decor view, and returns
		// null when the id is not found, which recommend() relies on.
		TextView v = (TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id));
		return v == null ? null : v.getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String log() {
		return AppHost.server().log().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks a passcode and types the one the server sent by SMS. */
	private void passcode(PasscodeActivity p, String phone) {
		passcodeScreen = p;
		type(p, R.id.passcode_phone, phone);
		click(p, R.id.get_passcode);
		AppHost.serve();
		// Always reads message 0, so this works only while the outbox was empty before this
		// request.
		assertEquals(phone, AppHost.server().outbox().get(0).phone);
		// Strips every non-digit and keeps the first six; e.g. a text with the digits 123456
		// followed by 90 yields 12345690 and then 123456.
		type(p, R.id.passcode, AppHost.server().outbox().get(0).text.replaceAll("\\D+", "").substring(0, 6));
	}

	@Test
	public void unregisteredUserBindsPhoneFromMap() throws Exception {
		signIn(null, "0");
		map();
		AppHost.serve();
		PasscodeActivity p = open(map.get(), R.id.main_my_byme, PasscodeActivity.class);
		assertEquals(app.getString(R.string.get_passcode), text(p, R.id.passcode_title));
		// An 11-digit number starting with 2 fails the format check with a toast before any
		// request.
		type(p, R.id.passcode_phone, "23912345678");
		click(p, R.id.get_passcode);
		assertEquals("请确认手机号码是否正确！", toast());
		// Verifying before any passcode was asked gives the other toast, also without a request.
		click(p, R.id.passcode_verify);
		assertEquals("请先获取有效验证码并正确输入！", toast());
		passcode(p, "13912345678");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		TextView get = (TextView) p.findViewById(R.id.get_passcode);
		// The get button stays disabled during the countdown; the loop waits up to 300 rounds of
		// 10 ms for its text to read 90.
		assertFalse(get.isEnabled());
		for (int i = 0; i < 300 && !get.getText().toString().equals("90"); i++) {
			idle();
			Thread.sleep(10);
		}
		assertEquals("90", get.getText().toString());

		String right = text(p, R.id.passcode);
		// Any six digits other than the right code: 000000, or 111111 when 000000 was the code.
		type(p, R.id.passcode, right.equals("000000") ? "111111" : "000000");
		click(p, R.id.passcode_verify);
		AppHost.serve();
		assertEquals("验证失败,请输入正确的验证码！", toast());
		type(p, R.id.passcode, right);
		click(p, R.id.passcode_verify);
		AppHost.serve();
		assertEquals("登录成功", toast());
		// A successful login sets the static registration flag and stores the new phone with
		// status 0.
		assertTrue(SplashScreen.isRegister);
		assertEquals("13912345678", prefs().getString("phone", ""));
		assertEquals("0", prefs().getString("status", ""));
		assertEquals(TaxiMapViewActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// the shipped assets/config names no channel: no regClient
		assertFalse(log().contains("regClient"));
	}

	@Test
	public void firstBindOnTheMarketChannelAlsoRegistersTheClient() throws Exception {
		// the config a "baimishichang" build ships with
		ReflectionHelpers.setStaticField(AssetsConfig.class, "assetValues",
				new String[] { "svncode=1", "debug=1", "channel_id=baimishichang" });
		signIn(null, "0");
		map();
		AppHost.serve();
		PasscodeActivity p = open(map.get(), R.id.main_my_byme, PasscodeActivity.class);
		passcode(p, "13912345678");
		click(p, R.id.passcode_verify);
		AppHost.serve();
		// The second serve() runs services started while the first round's results were being
		// delivered.
		AppHost.serve();
		AssetsConfig.loadFileFromAsset(app);
		assertTrue(log(), log().matches("(?s).*POST /app_pushed/regClient \\{[^}]*phone_number=13912345678[^}]*\\} -> 200.*"));
	}

	@Test
	public void rebindReturnsNewNumberToInfo() {
		signIn(PHONE, "1");
		InfoActivity info = start(InfoActivity.class);
		PasscodeActivity p = open(info, R.id.info_rebind, PasscodeActivity.class);
		assertEquals(app.getString(R.string.rebind), text(p, R.id.passcode_title));
		passcode(p, "13912340000");
		click(p, R.id.passcode_verify);
		AppHost.serve();
		// In rebind mode the passcode screen finishes with a result instead of starting the map.
		assertTrue(p.isFinishing());
		// Hands the passcode screen's result code and intent back to InfoActivity, as Android
		// would, using the request intent the info screen recorded.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
				shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("13912340000", text(info, R.id.phone_number));
		// The stored phone is unchanged; only the info screen shows the new number.
		assertEquals(PHONE, prefs().getString("phone", ""));
	}

	@Test
	public void myBymeShowsServerCountsAndOpensEachRow() throws Exception {
		// One call and two appointments seeded for PHONE before sign-in are what make the counts
		// read 1 and 2.
		call(WSConfig.WS_TAXI_CALLING_URL_JSON, 1, "phone_num", PHONE, "s_lat", "39.9", "s_long", "116.4");
		appoint();
		appoint();
		signIn(PHONE, "1");
		MyBymeActivity my = open(map(), R.id.main_my_byme, MyBymeActivity.class);
		AppHost.serve();
		assertEquals("积分：25", text(my, R.id.myByme_scores));
		assertEquals("1", text(my, R.id.callings_num));
		assertEquals("2", text(my, R.id.appointments_num));
		int[] rows = { R.id.mybyme_updateDetails, R.id.myByme_callingRecords, R.id.myByme_appointmentRecords,
				R.id.mybyme_score_rules, R.id.myByme_recommend_passengers, R.id.myByme_points_recorder };
		Class<?>[] screens = { InfoActivity.class, RecorderActivity.class, AppointRecorderActivity.class,
				PointsRulesActivity.class, RecommandPassengerActivity.class, PointsRecorderActivity.class };
		// getNextStartedActivity removes each start it returns, so each row's click is matched
		// only against its own screen.
		for (int i = 0; i < rows.length; i++) {
			click(my, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void infoAddsCompletedUserWithPickedBirthdayAndSex() throws Exception {
		signIn(PHONE, "1");
		InfoActivity info = start(InfoActivity.class);
		type(info, R.id.name, "新乘客");
		click(info, R.id.birth_day);
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: month 4 is the fifth month, which the stored birthday
		// writes as 05.
		picker.updateDate(1990, 4, 3);
		AppHost.click(picker, DialogInterface.BUTTON_POSITIVE);
		// Female is sent as gender 0 and stored as sex false, as the checks below show.
		click(info, R.id.female);
		click(info, R.id.info_commit);
		AppHost.serve();
		assertEquals("恭喜您，注册成功", toast());
		// Reads the user back through the app's own client, to check what actually reached the
		// backend.
		String user = call(WSConfig.WS_TAXI_GET_USER_JSON, 0, "phone_num", PHONE);
		assertTrue(user, user.contains("\"username\":\"新乘客\",\"phone_number\":\"" + PHONE
				+ "\",\"gender\":\"0\",\"invite_code\":\"\",\"birthday\":\"1990-05-03\""));
		assertEquals("1990-05-03", prefs().getString("birth", ""));
		assertFalse(prefs().getBoolean("sex", true));
	}

	@Test
	public void infoUpdatesWhileIncompleteKeepsSexAndNeedsPhone() throws Exception {
		signIn(PHONE, "0");
		// Sex false is stored beforehand and has to survive an update that never touches the sex
		// choice.
		prefs().edit().putBoolean("sex", false).commit();
		InfoActivity info = start(InfoActivity.class);
		type(info, R.id.invite, "ABC");
		click(info, R.id.info_commit);
		AppHost.serve();
		assertTrue(log(), log().matches(".*PUT /taxi-api/user/1/update \\{[^}]*invite_code=ABC[^}]*\\} -> 200.*"));
		assertTrue(log(), log().matches(".*PUT /taxi-api/user/1/update \\{[^}]*gender=0[^}]*\\} -> 200.*"));
		assertFalse(prefs().getBoolean("sex", true));
		// After a successful update the stored status reads 1 and the invite field is locked.
		assertEquals("1", prefs().getString("status", ""));
		assertFalse(info.findViewById(R.id.invite).isEnabled());

		// An empty phone stops the commit with a toast, and no service is started.
		type(info, R.id.phone_number, "");
		click(info, R.id.info_commit);
		assertEquals("手机号码不能为空", toast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void galleryAvatarIsSavedUploadedAndShownUnlessTooBig() throws Exception {
		// The avatar path is checked with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState("mounted");
		signIn(PHONE, "1");
		InfoActivity info = start(InfoActivity.class);
		// Menu item id 0 starts the pick activity whose result is fed back below.
		info.onContextItemSelected(new RoboMenuItem(0));
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data",
				Bitmap.createBitmap(97, 96, Bitmap.Config.ARGB_8888)));
		assertEquals("图片太大请重新选择", toast());
		assertFalse(log().contains("upload"));

		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// Waits up to 500 rounds of 10 ms for the latest dialog to close before checking the
		// upload log.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(log(), log().contains("/user/" + PHONE + "/upload {} [image] -> 200"));
		assertTrue(new FileOperation().isExist());
		// The same Bitmap instance is shown, so the screen displays the picked bitmap itself.
		assertEquals(photo, ((BitmapDrawable) info.portrait.getDrawable()).getBitmap());
	}

	private String calling(String lat, String dest) throws Exception {
		// Creates a call for PHONE at the given latitude and returns its calling_id, for seeding
		// records and feedback.
		return new JSONObject(call(WSConfig.WS_TAXI_CALLING_URL_JSON, 1, "phone_num", PHONE, "s_lat", lat,
				"s_long", "116.4011", "dest_addr", dest, "num_passager", "2", "is_shared", "1")).getString("calling_id");
	}

	private void loadMore(ListView list) {
		// The last adapter position is XListView's footer, so clicking the view built for it
		// starts a load when paging is enabled; with paging off the click does nothing.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		AppHost.serve();
	}

	@Test
	public void callRecordsPageToTheEndAndOpenADetail() throws Exception {
		signIn(PHONE, "1");
		RecorderActivity none = start(RecorderActivity.class);
		AppHost.serve();
		assertEquals(View.VISIBLE, none.findViewById(R.id.recorder_no_records).getVisibility());

		for (int i = 0; i < 10; i++) {
			calling("10", "远处" + i); // no taxi there
		}
		call(WSConfig.WS_TAXI_FEEDBACK_URL_JSON, 1, "calling_id", calling("39.9172", "国贸"), "result", "1",
				"eval", "4", "extra", "准时");
		RecorderActivity records = start(RecorderActivity.class);
		AppHost.serve();
		ListView list = (ListView) records.findViewById(R.id.recorder_list);
		// Eleven calls exist; the first page shows ten of them plus the footer row.
		assertEquals(10 + 1, list.getCount());
		loadMore(list);
		assertEquals(11 + 1, list.getCount());
		// The first seeded call comes last, at position 10, so the records run newest first.
		assertEquals("远处0", ((RecorderModel) list.getItemAtPosition(10)).addr);
		loadMore(list);
		// A load past the last record brings no rows and only shows a toast.
		assertEquals("数据已加载完全！", toast());
		assertEquals(View.GONE, records.findViewById(R.id.recorder_no_records).getVisibility());

		// Position 0 is the newest record, the call that got the feedback.
		list.performItemClick(null, 0, 0);
		RecorderDetailActivity detail = Robolectric.buildActivity(RecorderDetailActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		AppHost.serve();
		String[] shown = { "国贸", "2", "合乘", "王建国、京B·T1001", "13910000001", "准时" };
		int[] ids = { R.id.detail_des, R.id.detail_num, R.id.detail_carpool, R.id.detail_driver,
				R.id.detail_driver_mobile, R.id.detail_extra };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(shown[i], text(detail, ids[i]));
		}
		String today = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
		// Only the day part is compared, so the exact time of the request does not matter.
		assertTrue(text(detail, R.id.detail_date).startsWith(today) && text(detail, R.id.detail_response_date).startsWith(today));
		// The feedback's eval 4 shows as a rating of 4.
		assertEquals(4f, ((RatingBar) detail.findViewById(R.id.detail_eval)).getRating(), 0);
	}

	@Test
	public void failedCallRecordPagesEndTheWaitAndAreAskedAgain() throws Exception {
		signIn(PHONE, "1");
		// While maintenance is on, the first page fails, and the screen still has to close its
		// waiting dialog.
		AppHost.server().setMaintenance(true);
		start(RecorderActivity.class);
		AppHost.serve();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AppHost.server().setMaintenance(false);
		// With a page of ten, eleven calls give a full first page and a second page holding one
		// record.
		for (int i = 0; i < 11; i++) {
			calling("10", "远处" + i);
		}
		ListView list = (ListView) start(RecorderActivity.class).findViewById(R.id.recorder_list);
		AppHost.serve();
		AppHost.server().setMaintenance(true);
		// This page request fails; the next load must be allowed again and bring the eleventh
		// record, which leaves 11 rows plus the footer.
		loadMore(list);
		AppHost.server().setMaintenance(false);
		loadMore(list);
		assertEquals(11 + 1, list.getCount());
	}

	@Test
	public void pointsOfTheMonthByDayAndOtherMonths() throws Exception {
		// the backend gives 10 for a recommended passenger and takes 10 for a cancelled appointment
		call("https://app.service.example/app_passenger_pushed/sendDownloadMsg", 1, "phone_number_sender", PHONE,
				"phone_number_recipient", "13933334444");
		// With the recommendation above, today has one add and one reduce of 10 each, which makes
		// two entries in the day list.
		call(WSConfig.WS_TAXI_CANCEL_APPOINT_CODE_URL_JSON + appoint() + "/cancel", 2);
		signIn(PHONE, "1");
		PointsRecorderActivity points = start(PointsRecorderActivity.class);
		AppHost.serve();
		String month = text(points, R.id.points_recorder_date);
		assertEquals(new SimpleDateFormat("yyyy年M月").format(new Date()), month);
		LinearLayout days = (LinearLayout) points.findViewById(R.id.points_recorder_list_container);
		assertEquals(1, days.getChildCount());
		View day = days.getChildAt(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(day, R.id.points_listview_date));
		assertEquals("增加 : 10", text(day, R.id.points_listview_add));
		assertEquals("减少 : 10", text(day, R.id.points_listview_reduce));
		assertEquals(2, ((LinearLayout) day.findViewById(R.id.points_listview)).getChildCount());

		// The previous month has no records, so the day list empties and the no-data view shows.
		click(points, R.id.points_recorder_pre_btn);
		AppHost.serve();
		assertFalse(month.equals(text(points, R.id.points_recorder_date)));
		assertEquals(0, days.getChildCount());
		assertEquals(View.VISIBLE, points.findViewById(R.id.points_recorder_no_data).getVisibility());
		click(points, R.id.points_recorder_next_btn);
		AppHost.serve();
		assertEquals(month, text(points, R.id.points_recorder_date));
		assertEquals(1, days.getChildCount());
		// Going past the current month is refused: the button disables and no request starts.
		click(points, R.id.points_recorder_next_btn);
		assertFalse(points.findViewById(R.id.points_recorder_next_btn).isEnabled());
		assertNull(shadowOf(app).getNextStartedService());

		open(points, R.id.points_recorder_rules, PointsRulesActivity.class);
	}

	/** Sends a number; returns the message of the dialog shown ("" for success). */
	private String recommend(String number) {
		RecommandPassengerActivity screen = start(RecommandPassengerActivity.class);
		type(screen, R.id.recommended_passenger_tel, number);
		click(screen, R.id.recommend_commit);
		AppHost.serve();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		String message = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recommend_content_text);
		// text() returns null when the dialog has no message view.
		return message == null ? "" : message;
	}

	@Test
	public void recommendSendsTheDownloadSms() {
		signIn(PHONE, "1");
		assertEquals("", recommend("13933334444"));
		// Index 0 holds this message because the backend was reset before the test.
		assertEquals("13933334444", AppHost.server().outbox().get(0).phone);
		assertTrue(AppHost.server().outbox().get(0).text.startsWith(PHONE));
	}

	@Test
	public void recommendReplyWhilePausedFreesTheCommitButton() {
		signIn(PHONE, "1");
		ActivityController<RecommandPassengerActivity> screen = Robolectric.buildActivity(RecommandPassengerActivity.class).setup();
		type(screen.get(), R.id.recommended_passenger_tel, "13933334444");
		click(screen.get(), R.id.recommend_commit);
		// The reply arrives while the screen is paused; after resume the commit button must be
		// usable again.
		screen.pause();
		AppHost.serve();
		screen.resume();
		assertTrue(screen.get().findViewById(R.id.recommend_commit).isEnabled());
	}

	@Test
	public void recommendShowsWhyNoSmsWasSent() throws Exception {
		// Registers 13922220000 as a passenger, so recommending it hits the already-registered
		// case.
		call(WSConfig.WS_TAXI_ADD_USER_URL_JSON, 1, "phone_number", "13922220000", "gender", "1");
		signIn(PHONE, "1");
		// A ten-digit number fails the format check.
		assertEquals(app.getString(R.string.recommend_tel_err), recommend("1393333444"));
		assertEquals(app.getString(R.string.recommend_myself_err), recommend(PHONE));
		assertFalse(log().contains("sendDownloadMsg"));
		assertEquals(app.getString(R.string.recommend_tel_registered), recommend("13922220000"));
		signIn("13955556666", "1"); // no passenger of the backend
		// A sender unknown to the backend gets the number error even for a valid recipient.
		assertEquals(app.getString(R.string.recommend_tel_err), recommend("13977778888"));
		// None of these cases sent an SMS.
		assertTrue(AppHost.server().outbox().isEmpty());
	}
}
