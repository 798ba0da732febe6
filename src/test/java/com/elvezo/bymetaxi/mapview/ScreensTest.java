/*
 * Checks resources against what the code expects of them, without running the app's flows. LAYOUTS
 * pairs each layout with the ids looked up in it and the class each view is cast to; the first
 * test inflates every layout and asserts that each id is found and is an instance of that class.
 * The second test opens every activity the manifest declares, after seeding the preference and
 * running task that some of them read while starting. The third checks that drawables the code
 * decodes or measures have real bitmaps or a size, and that the map's call button starts with its
 * idle label.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.bymetaxi.wheel.WheelView;
import com.elvezo.bymetaxi.xList.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Every layout the code loads holds the views it looks up, with the class it casts them to, and
 * every activity of the manifest opens on these resources.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Short aliases keep the table readable; V accepts any view at all.
	 */
	private static final Class<?> RL = RelativeLayout.class, TV = TextView.class, ET = EditText.class,
			IV = ImageView.class, BTN = Button.class, LL = LinearLayout.class, V = View.class;

	/** layout, then pairs of id and the class the code casts the view to */
	private static final Object[][] LAYOUTS = {
		{R.layout.main, R.id.bmapsView, ZoomControlMapView.class, R.id.main_countdown_watch, RL,
			R.id.countdown__watch_view, CountDownView.class, R.id.share_circle, RL, R.id.main_call_taxi, BTN,
			R.id.main_title_map, TV, R.id.main_setting, RL, R.id.main_taxi_info, RL, R.id.main_taxi_info_number, TV,
			R.id.main_location_status, RL, R.id.location_progress, ProgressBar.class, R.id.main_location_status_text, TV,
			R.id.main_location_fail_icon, IV, R.id.main_driver_name, TV, R.id.main_driver_distance, TV,
			R.id.main_taxi_portrait, IV, R.id.main_navigation_calling_btn, RL, R.id.main_navigation_calling_text, TV,
			R.id.main_my_byme, RL, R.id.main_text_call_btn, RL, R.id.main_locate, RL, R.id.main_route_info, RL,
			R.id.main_distance, TV, R.id.main_text_call_img, RL, R.id.main_text_call_text, TV,
			R.id.main_call_taxi_suggestion, IV, R.id.share, TV, R.id.screenshot, TV, R.id.share_left_relative, RL,
			R.id.share_relative, RL, R.id.weibo, TV, R.id.weixin, TV},
		{R.layout.paopao, R.id.paopao_lic_number, TV},
		{R.layout.limite_dialog, R.id.call_proc, BTN, R.id.call_cancel, BTN},
		{R.layout.update_listview, R.id.container, ListView.class},
		{R.layout.appoint_call_dialog, R.id.appoint_confirm_button, RL, R.id.see_my_appoint, RL},
		{R.layout.appoint_success_dialog, R.id.appoint_confirm_button, RL, R.id.driver_name_Text, TV,
			R.id.license_num_Text, TV, R.id.driver_phone_Text, TV, R.id.call_driver_button, RL},
		{R.layout.appoint_cancell_dialog, R.id.appoint_confirm_button, RL, R.id.appoint_cancel_Text, TV},
		{R.layout.calling, R.id.calling_tab_immediately, RL, R.id.calling_tab_appointment, RL,
			R.id.calling_appoint_get_on_time, ET, R.id.calling_modify_appoint_src, BTN, R.id.calling_modify_calling_src, BTN,
			R.id.calling_appoint_src, TV, R.id.calling_src_detail, TV, R.id.calling_appoint_name, ET,
			R.id.calling_appoint_phone, ET, R.id.calling_immediately, RL, R.id.calling_appointment, RL,
			R.id.calling_commit, RL, R.id.calling_back, RL, R.id.calling_carpool_yes, RL, R.id.calling_carpool_no, RL,
			R.id.calling_carpool_yes_img, IV, R.id.calling_carpool_no_img, IV, R.id.calling_count_one, RL,
			R.id.calling_count_two, RL, R.id.calling_count_three, RL, R.id.calling_count_four, RL,
			R.id.calling_commit_text, TV, R.id.calling_des_detail, ET, R.id.calling_appoint_destination, ET},
		{R.layout.time_layout, R.id.day, WheelView.class, R.id.hour, WheelView.class, R.id.mins, WheelView.class,
			R.id.confirm, BTN},
		{R.layout.destination, R.id.destination_edit, ET, R.id.destination_back, RL, R.id.destination_list, XListView.class,
			R.id.destinaion_tips, RL, R.id.destination_title_text, TV},
		{R.layout.destination_item, R.id.des_item_title, TV, R.id.des_item_detail, TV, R.id.des_item_line, V},
		{R.layout.item, R.id.poi_name, TV, R.id.poi_address, TV},
		{R.layout.history_item, R.id.history_item_text, TV},
		{R.layout.audio_call, R.id.calling_back, RL, R.id.audio_call_button, RL, R.id.audio_call_microphone, TV,
			R.id.recording, IV, R.id.main_calling_audio_text, TV},
		{R.layout.feedback, R.id.feedback_back, RL, R.id.get_on_img, IV, R.id.wait_long_img, IV, R.id.other_trip_img, IV,
			R.id.driver_cancel_img, IV, R.id.note, ET, R.id.feedback_commit, RL, R.id.get_on, RL, R.id.wait_long, RL,
			R.id.other_trip, RL, R.id.driver_cancel, RL, R.id.ratingBar, RatingBar.class, R.id.driver_cancel_prompt, RL},
		{R.layout.mybyme, R.id.mybyme_portrait, IV, R.id.myByme_name_text, TV, R.id.myByme_phone_text, TV,
			R.id.myByme_scores, TV, R.id.callings_num, TV, R.id.appointments_num, TV, R.id.mybyme_back, RL,
			R.id.mybyme_updateDetails, RL, R.id.myByme_callingRecords, RL, R.id.myByme_appointmentRecords, RL,
			R.id.mybyme_score_rules, RL, R.id.myByme_recommend_passengers, RL, R.id.myByme_points_recorder, RL,
			R.id.my_byme_line_one, V, R.id.my_byme_line_two, V, R.id.my_byme_line_three, V, R.id.my_byme_line_four, V,
			R.id.my_byme_line_five, V},
		{R.layout.person_info, R.id.info_commit, RL, R.id.info_back, RL, R.id.portrait, IV, R.id.name, ET,
			R.id.birth_day, ET, R.id.phone_number, ET, R.id.male, RL, R.id.female, RL, R.id.male_img, IV,
			R.id.female_img, IV, R.id.invite, ET, R.id.info_rebind, RL},
		{R.layout.passcode_layout, R.id.passcode_phone, ET, R.id.passcode, ET, R.id.get_passcode, BTN,
			R.id.passcode_back, RL, R.id.passcode_verify, RL, R.id.passcode_title, TV, R.id.wait_data, RL,
			R.id.wait_data_info, TV},
		{R.layout.wait_data_info},
		{R.layout.wait_data_info_background, R.id.wait_data_info, TV},
		{R.layout.recorders, R.id.recorder_list, XListView.class, R.id.recorders_back, RL, R.id.recorder_no_records, RL},
		{R.layout.recorder_item, R.id.recorder, TV, R.id.recorder_time, TV},
		{R.layout.recorder_detail, R.id.recorder_detail_back, RL, R.id.detail_des, TV, R.id.detail_num, TV,
			R.id.detail_carpool, TV, R.id.detail_date, TV, R.id.detail_response_date, TV, R.id.detail_driver, TV,
			R.id.detail_eval, RatingBar.class, R.id.detail_extra, TV, R.id.detail_driver_mobile, TV, R.id.wait_data, V},
		{R.layout.appoint_recorders, R.id.appoints_list, XListView.class, R.id.appoints_back, RL,
			R.id.appoints_no_records, RL},
		{R.layout.appoint_recorder_detail, R.id.recorder_detail_back, RL, R.id.getOntime, TV, R.id.des_adr, TV,
			R.id.srcAddress, TV, R.id.driverName, TV, R.id.driver_phonenum, TV, R.id.license_num, TV,
			R.id.service_phone, RL, R.id.cancelTextView, TV, R.id.cancel_appoint, RL},
		{R.layout.points_recorder, R.id.points_recorder_back, RL, R.id.points_recorder_rules, RL,
			R.id.points_recorder_next_btn, BTN, R.id.points_recorder_pre_btn, BTN, R.id.points_recorder_date, TV,
			R.id.points_recorder_list_container, LL, R.id.points_recorder_no_data, RL},
		{R.layout.points_recorder_listview, R.id.points_listview_date, TV, R.id.points_listview_add, TV,
			R.id.points_listview_reduce, TV, R.id.points_listview, LL},
		{R.layout.points_recorder_item, R.id.points_recorder_item_date, TV, R.id.points_recorder_item_reason, TV,
			R.id.points_recorder_item_change, TV, R.id.points_recorder_item_line, V},
		{R.layout.points_rules, R.id.points_rules_back, RL},
		{R.layout.recommend_passengers, R.id.recommended_passenger_tel, ET, R.id.recommend_back, RL,
			R.id.recommend_commit, RL},
		{R.layout.recommand_tel_err_dialog, R.id.recommend_close_button, RL, R.id.recommend_tel_update_button, RL,
			R.id.recommend_content_text, TV},
		{R.layout.recommand_success_dialog, R.id.recommend_success_close_button, RL},
		{R.layout.setting, R.id.setting_back, RL, R.id.setting_about, RL, R.id.setting_shared, RL,
			R.id.setting_share_detail, RL, R.id.setting_share_btn_amm, BTN, R.id.setting_share_btn_amm_friends, BTN,
			R.id.setting_share_btn_sina_weibo, BTN, R.id.setting_share_btn_cancel, BTN},
		{R.layout.about, R.id.about_back, RL, R.id.website, RL, R.id.service_phone, RL, R.id.about_version_name, TV},
		{R.layout.weibo, R.id.weibo_auth, RL, R.id.weibo_title, RL, R.id.weibo_share, RL, R.id.weibo_back, RL,
			R.id.weibo_wait_data, RL, R.id.weibo_auth_textview, TV, R.id.image, TV, R.id.weibo_content, ET,
			R.id.weibo_words_num, TV},
		{R.layout.splashscreen},
	};

	/**
	 * Application context used to reach the package manager, preferences, the activity manager and
	 * resources.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void everyLayoutHoldsTheViewsTheCodeLooksUp() {
		// A plain Activity supplies a themed context for inflation without running any of the
		// app's own activity code.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Resources res = host.getResources();
		for (Object[] row : LAYOUTS) {
			// Inflated with a null root, so each layout stands alone; rows holding only a layout
			// are still inflated, and their pair loop simply does not run.
			View root = LayoutInflater.from(host).inflate((Integer) row[0], null);
			// Steps by two over id and class pairs, so every row after its layout must hold an
			// even number of entries.
			for (int i = 1; i < row.length; i += 2) {
				// A label such as main/bmapsView names the failing layout and id in the message.
				String where = res.getResourceEntryName((Integer) row[0]) + "/" + res.getResourceEntryName((Integer) row[i]);
				View view = root.findViewById((Integer) row[i]);
				assertNotNull(where, view);
				// isInstance also accepts subclasses, so ZoomControlMapView passes for the map and
				// any view passes for V.
				assertTrue(where + " is " + view.getClass().getName(), ((Class<?>) row[i + 1]).isInstance(view));
			}
		}
		// WeiboActivity sizes the image with RelativeLayout.LayoutParams
		View weibo = LayoutInflater.from(host).inflate(R.layout.weibo, null);
		// The image's parent must be a RelativeLayout for those layout params to match.
		assertTrue(weibo.findViewById(R.id.image).getParent() instanceof RelativeLayout);
	}

	@Test
	public void everyManifestActivityOpens() throws Exception {
		// GET_ACTIVITIES fills the activities array from the manifest.
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// A fixed count: adding or removing a manifest activity fails here, so the loop below is
		// known to cover every one.
		assertEquals(19, activities.length);
		// a bound user, as InfoActivity expects (it parses the stored status)
		context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("status", "0").commit();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityInfo info : activities) {
			// a device lists the opened screen's own task (SettingActivity reads it in onStart)
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = new ComponentName(context, info.name);
			shadowOf(manager).setTasks(Collections.singletonList(task));
			// Loaded by name from the manifest; asSubclass fails fast if the name is not an
			// Activity, and setup takes it through create to resume.
			Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
			// runs the first layout pass
			idle();
		}
	}

	@Test
	public void artTheCodeDecodesOrMeasuresIsThere() {
		Resources res = context.getResources();
		// Must be a bitmap and not another drawable type, so a cast to BitmapDrawable holds.
		assertTrue(res.getDrawable(R.drawable.icon) instanceof BitmapDrawable);
		// decodeResource returns null when the resource is not a decodable bitmap.
		assertNotNull(BitmapFactory.decodeResource(res, R.drawable.watch_pointer));
		for (int id : new int[] { R.drawable.taxi, R.drawable.taxi_empty, R.drawable.my_location, R.drawable.my_flicker,
				R.drawable.feedback_radio, R.drawable.feedback_radio_choiced }) {
			// getIntrinsicHeight returns -1 for drawables without their own size, so a positive
			// value means the code can measure it.
			assertTrue(res.getResourceEntryName(id), res.getDrawable(id).getIntrinsicHeight() > 0);
		}
		// the map's call button tells idle from calling by this label
		TaxiMapViewActivity map = Robolectric.buildActivity(TaxiMapViewActivity.class).setup().get();
		assertEquals(res.getString(R.string.main_calling_by_text_str),
				((TextView) map.findViewById(R.id.main_navigation_calling_text)).getText().toString());
	}
}
