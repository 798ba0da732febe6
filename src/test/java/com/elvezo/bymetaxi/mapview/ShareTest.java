/*
 * Robolectric tests for sharing from the Weibo screen and from Settings to the WeChat timeline.
 * The Weibo tests go through share(), which types a text, taps share and then pumps the main
 * looper through awaitToast() until the result toast appears. Each outcome is then read from the
 * toast, from whether the activity is finishing, from the newest entry in WeiboService's post list
 * and from the token that AccessTokenKeeper holds. The timeline tests instead check the toast or
 * the intent that Settings starts, depending on whether the WeChat package is installed.
 */
package com.elvezo.bymetaxi.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.elvezo.bymetaxi.AppHost.idle;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvezo.bymetaxi.AppHost;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The Robolectric application, the context under which AccessTokenKeeper keeps and reads the
	 * token throughout these tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the Weibo screen, types a fresh text and taps share; returns the text. */
	private String share(WeiboActivity activity) throws InterruptedException {
		// The nanoTime suffix gives every call a new text, so a share never repeats an earlier
		// post, which repeatedTextIsRefused shows would be refused.
		String text = "share " + System.nanoTime();
		((EditText) activity.findViewById(R.id.weibo_content)).setText(text);
		// The click only starts the post; its answer comes back later, so the toast has to be
		// awaited before anything is asserted.
		activity.findViewById(R.id.weibo_share).performClick();
		awaitToast();
		return text;
	}

	/** Runs the main looper until a toast shows (the post answers from a worker thread). */
	private static void awaitToast() throws InterruptedException {
		// At most 500 rounds of idling plus a 10 ms sleep, so at least five seconds of waiting,
		// ending at the first toast; if none comes, the loop just ends and the caller's toast
		// assertion fails.
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			idle();
			Thread.sleep(10);
		}
	}

	private static String lastPost() {
		// The newest recorded post, which is the one the preceding share() made, since each share
		// appends.
		return WeiboService.getPosts().get(WeiboService.getPosts().size() - 1).optString("text");
	}

	@Test
	public void storedTokenPostsAtOnce() throws Exception {
		// Keeping a token before the screen opens lets the share post at once; the last assertion
		// checks that posting leaves this token unchanged.
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("kept", "3600"));
		WeiboActivity activity = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		String text = share(activity);

		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(text, lastPost());
		assertEquals("kept", AccessTokenKeeper.readAccessToken(context).getToken());
	}

	@Test
	public void withoutTokenShareSignsInThenPosts() throws Exception {
		// No token is kept here, so the share has to sign in first and then post the same text.
		WeiboActivity activity = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		String text = share(activity);

		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(text, lastPost());
		// The sign-in done on the way leaves a token with a valid session in the keeper.
		assertTrue(AccessTokenKeeper.readAccessToken(context).isSessionValid());
	}

	@Test
	public void repeatedTextIsRefused() throws Exception {
		AccessTokenKeeper.keepAccessToken(context, new Oauth2AccessToken("kept", "3600"));
		String text = share(Robolectric.buildActivity(WeiboActivity.class).setup().get());
		// Clears the first share's toast; otherwise awaitToast() would return at once on the old
		// toast instead of waiting for the refusal.
		ShadowToast.reset();
		WeiboActivity again = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		((EditText) again.findViewById(R.id.weibo_content)).setText(text);
		again.findViewById(R.id.weibo_share).performClick();
		awaitToast();

		assertEquals("分享失败，连续两次发布的微博不可以重复", ShadowToast.getTextOfLatestToast());
		// A refused post leaves the screen open, unlike the successful shares, which finish it.
		assertFalse(again.isFinishing());
	}

	@Test
	public void boundTokenSurvivesNewScreenUntilCleared() throws Exception {
		WeiboActivity activity = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		// Binding answers through the main looper, so idle() runs it before the toast is read.
		activity.findViewById(R.id.weibo_auth).performClick();
		idle();
		assertEquals("已成功绑定", ShadowToast.getTextOfLatestToast());

		// authLabel() opens a new screen each time, so the label shows what the keeper holds at
		// creation: the unauthorize text while bound and the authorize text once cleared.
		assertEquals(context.getString(R.string.weibo_unauthorize), authLabel());
		AccessTokenKeeper.clear(context);
		assertEquals(context.getString(R.string.weibo_authorize), authLabel());
	}

	/**
	 * Builds a fresh WeiboActivity and returns the text of its auth label.
	 */
	private String authLabel() {
		WeiboActivity activity = Robolectric.buildActivity(WeiboActivity.class).setup().get();
		return ((TextView) activity.findViewById(R.id.weibo_auth_textview)).getText().toString();
	}

	/** Opens Settings (its onStart reads the top task) and taps share to the WeChat timeline. */
	private SettingActivity shareToTimeline() {
		SettingActivity activity = AppHost.settings();
		activity.findViewById(R.id.setting_share_btn_amm_friends).performClick();
		return activity;
	}

	@Test
	public void timelineShareWithoutWeChatShowsToast() {
		SettingActivity activity = shareToTimeline();

		// Without the package installed, only a toast appears and no activity is started.
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void timelineShareSendsRequestToWeChat() {
		// Makes the WeChat package present, so the share sends an intent instead of showing the
		// toast.
		AppHost.install("com.tencent.mm");
		SettingActivity activity = shareToTimeline();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		// The default of -1 makes a missing scene extra fail this assertion.
		assertEquals(1, sent.getIntExtra("scene", -1));
		assertEquals("http://taxi.example", sent.getStringExtra("webpageUrl"));
	}
}
