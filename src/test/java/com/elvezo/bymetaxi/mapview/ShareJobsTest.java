/*
 * Exercises sharing. rideWithDriver walks from the map through a text call to a confirmed driver
 * so the share circle shows, and fly taps a share target and collects the intent it starts.
 * WeiboActivity tests post through WeiboService, whose recorded posts let share compare the count
 * before and after and return the new one. setUp clears the stored fix and keeps an access token
 * before any screen opens, and tearDown destroys the map so its timer does not outlive the test.
 * The settings and About tests start from AppHost.settings and follow the intents each tap starts.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvezo.bymetaxi.AppHost;
import com.elvezo.bymetaxi.bean.UserInfoBean;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 11-13: share a ride, the Weibo screen, settings and About. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<TaxiMapViewActivity> controller;

	@Before
	public void setUp() {
		// A null fix makes WeiboActivity fall back to its default place unless a ride sets a new
		// one.
		UserInfoBean.myGeoPoint = null;
		// Stores a token through AccessTokenKeeper so WeiboActivity finds one already kept.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("kept", "3600"));
	}

	@After
	public void tearDown() {
		// stops the map's timer
		if (controller != null) {
			controller.destroy();
		}
	}

	/** From the app's start to a text call whose driver the map shows. */
	private TaxiMapViewActivity rideWithDriver() {
		// Each ride starts from a clean server, since every test that rides makes its own call.
		AppHost.server().reset();
		controller = AppHost.openMap("13800138000");
		TaxiMapViewActivity map = controller.get();
		// Delivers the replies to the requests the map sends while opening.
		AppHost.serve();

		AppHost.fix(39.9087, 116.3975, "北京市", null, "东长安街");
		// A short looper advance and a second serve let the requests that follow the fix be
		// answered.
		idle(100);
		AppHost.serve();

		map.findViewById(R.id.main_text_call_btn).performClick();
		// The map is paused, as it would be with CallingActivity in front.
		controller.pause();
		// CallingActivity is built from the exact intent the map started, so it sees the fix and
		// address the map passed on.
		CallingActivity calling = Robolectric.buildActivity(CallingActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		calling.callTaxi();
		AppHost.serve();
		// The intent CallingActivity starts carries the call's answer back to the map, which then
		// resumes.
		controller.newIntent(shadowOf(calling).getNextStartedActivity()).resume();
		// what the map's 5 s poll task runs
		map.getConfirmStateInfo();
		AppHost.serve();
		// isShown holds only if the view and all its ancestors are visible.
		assertTrue(map.findViewById(R.id.share_circle).isShown());
		map.findViewById(R.id.share).performClick();
		return map;
	}

	/** Taps Weibo or WeChat on the share panel and lets the fly-out animation end. */
	private static Intent fly(TaxiMapViewActivity map, int button) {
		// idle(600) advances the looper past the fly-out animation, after which the started intent
		// exists; null comes back when nothing was started.
		map.findViewById(button).performClick();
		idle(600);
		return shadowOf(map).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static JSONObject share(WeiboActivity weibo) throws InterruptedException {
		// Post count taken first, so the post this call makes can be picked out by index.
		int before = WeiboService.getPosts().size();
		((EditText) weibo.findViewById(R.id.weibo_content)).append(" " + System.nanoTime());
		weibo.findViewById(R.id.weibo_share).performClick();
		// Up to 500 rounds of 10 ms looper time and 10 ms real time, about 10 s at most, waiting
		// for the screen to finish after posting.
		for (int i = 0; i < 500 && !weibo.isFinishing(); i++) {
			idle(10);
			Thread.sleep(10);
		}
		// Exactly one new post must have been recorded.
		assertEquals(before + 1, WeiboService.getPosts().size());
		return WeiboService.getPosts().get(before);
	}

	@Test
	public void sharedRideScreenshotGoesToWeiboWithMyPlace() throws Exception {
		TaxiMapViewActivity map = rideWithDriver();
		assertTrue(map.findViewById(R.id.screenshot).isShown());
		assertTrue(map.findViewById(R.id.share_relative).isShown());

		Intent intent = fly(map, R.id.weibo);
		assertEquals(WeiboActivity.class.getName(), intent.getComponent().getClassName());
		assertNotNull(intent.getParcelableExtra("image"));
		// A screenshot shared from the ride carries a callTime of 0.
		assertEquals(0, intent.getIntExtra("callTime", -1));
		// The screenshot's file; its length is checked against the uploaded picture's size.
		File shot = new File(intent.getStringExtra("filename"));
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.weibo_share_content), text(weibo, R.id.weibo_content));
		JSONObject post = share(weibo);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// An equal size shows the screenshot file itself was uploaded.
		assertEquals(shot.length(), post.getLong("pic_size"));
		// The post's place is the ride's fix, sent as text.
		assertEquals("39.9087", post.getString("lat"));
		assertEquals("116.3975", post.getString("long"));
	}

	@Test
	public void weChatMissingThenInstalledGetsTheScreenshot() {
		TaxiMapViewActivity map = rideWithDriver();
		// Without the chat app installed, nothing is started and only a toast appears.
		assertNull(fly(map, R.id.weixin));
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());

		// Once the package is present, the same tap sends the screenshot.
		AppHost.install("com.tencent.mm");
		Intent sent = fly(map, R.id.weixin);
		assertEquals("com.tencent.mm", sent.getPackage());
		// Scene 1 here, while the settings link share sends scene 0.
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertTrue(new File(sent.getStringExtra("imagePath")).isFile());

		// A second tap on share closes the panel and hides the screenshot button again.
		map.findViewById(R.id.share).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.share_relative).getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.screenshot).getVisibility());
	}

	/**
	 * Builds WeiboActivity with only callTime, so that value alone picks the default text.
	 */
	private static String shareText(int callTime) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboActivity.class)
				.putExtra("callTime", callTime);
		return text(Robolectric.buildActivity(WeiboActivity.class, intent).setup().get(), R.id.weibo_content);
	}

	@Test
	public void callTimePicksTheShareText() {
		// The boundaries are inclusive: 30 gives the quick text, 31 to 60 the medium and slow
		// texts as tested, and 61 the plain one.
		assertEquals(app.getString(R.string.weibo_share_content_call_quick), shareText(30));
		assertEquals(app.getString(R.string.weibo_share_content_call_medium), shareText(31));
		assertEquals(app.getString(R.string.weibo_share_content_call_slow), shareText(60));
		assertEquals(app.getString(R.string.weibo_share_content), shareText(61));
	}

	@Test
	public void withoutFixTheDefaultPlaceAndTheIconAreShared() throws Exception {
		// With no extras there is neither a fix nor an image file.
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		JSONObject post = share(weibo);
		// The default coordinates used when no fix was made.
		assertEquals("39.909604", post.getString("lat"));
		assertEquals("116.397228", post.getString("long"));
		// A positive size shows an image, the icon, is sent even without a screenshot.
		assertTrue(post.getLong("pic_size") > 0);
	}

	@Test
	public void counterFollowsTextAndStopsAtHundred() {
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		EditText content = (EditText) weibo.findViewById(R.id.weibo_content);
		// The starting count is the length of the default text, whatever it is.
		int start = content.length();
		assertEquals(start + "/100", text(weibo, R.id.weibo_words_num));
		content.append("abc");
		assertEquals((start + 3) + "/100", text(weibo, R.id.weibo_words_num));

		// 120 characters on top of the default text; the field keeps only 100 in total and warns
		// with a toast.
		content.append(new String(new char[120]).replace('\0', 'x'));
		assertEquals(100, content.length());
		assertEquals("100/100", text(weibo, R.id.weibo_words_num));
		assertEquals("输入的字数不能超过100", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unreadableImageShowsFailureAndStays() throws Exception {
		// A path that cannot be read, so the post cannot be made.
		Intent intent = new Intent(app, WeiboActivity.class).putExtra("filename", "/no/such.png");
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class, intent).setup().get();
		weibo.findViewById(R.id.weibo_share).performClick();
		// Waits up to about 10 s for any toast, since the post runs off the main looper.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle(10);
			Thread.sleep(10);
		}
		assertEquals("分享失败,请稍候重试", ShadowToast.getTextOfLatestToast());
		// On failure the screen stays open so the user can retry.
		assertTrue(!weibo.isFinishing());
	}

	@Test
	public void settingsSharePanelSendsLinkToChatAndOpensWeibo() {
		// Installed first so the link share finds the chat app.
		AppHost.install("com.tencent.mm");
		SettingActivity settings = AppHost.settings();
		View panel = settings.findViewById(R.id.setting_share_detail);
		settings.findViewById(R.id.setting_shared).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		settings.findViewById(R.id.setting_share_btn_amm).performClick();
		Intent sent = shadowOf(settings).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		// Scene 0 for the settings link share.
		assertEquals(0, sent.getIntExtra("scene", -1));
		assertEquals("http://taxi.example", sent.getStringExtra("webpageUrl"));

		settings.findViewById(R.id.setting_share_btn_sina_weibo).performClick();
		assertEquals(WeiboActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.setting_share_btn_cancel).performClick();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void aboutShowsVersionOpensSiteAndAsksBeforeCalling() {
		SettingActivity settings = AppHost.settings();
		settings.findViewById(R.id.setting_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("1.0.1", text(about, R.id.about_version_name));

		about.findViewById(R.id.website).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.taxi-service.example", site.getDataString());

		about.findViewById(R.id.service_phone).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Nothing is dialled before the user confirms.
		assertNull(shadowOf(about).getNextStartedActivity());
		AppHost.click(ask, DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(about).getNextStartedActivity();
		// Confirming starts a direct call to the service number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
