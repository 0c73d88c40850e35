/*
 * Drives whole user journeys through real activities under Robolectric against the in-process
 * BackendServer, using navigation and typing helpers from MoreJobsTest and JobSupport. The
 * journeys cover the my-home web page and leaving a message there, and choosing, downloading and
 * ticking home styles. They also cover changing the password and its local rules, and the
 * security-question page and storage-lock application. Most checks read a toast, the next started
 * intent or service, or the user record the server keeps. JobSupport.waitFor polls for work that
 * finishes in the background. PageWebView is a WebView shadow that keeps every javascript: URL in
 * a static list so a test can read what the app injected into the page.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.Addresses;
import com.lorranix.Constant;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.account.AccountActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.more.HomeStyleActivity;
import com.lorranix.ui.more.HomeStyleBigImage;
import com.lorranix.ui.more.HomeStyleSelectActivity;
import com.lorranix.ui.more.LeaveMessageActivity;
import com.lorranix.ui.more.LockAccessActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.ui.more.PasswordQuestionActivity;
import com.lorranix.ui.more.SecretActivity;
import com.lorranix.ui.widget.GalleryFlow;
import com.lorranix.ui.widget.InfoShowDailog;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.SharePreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.lorranix.jobs.MoreJobsTest.circle;
import static com.lorranix.jobs.MoreJobsTest.click;
import static com.lorranix.jobs.MoreJobsTest.last;
import static com.lorranix.jobs.MoreJobsTest.later;
import static com.lorranix.jobs.MoreJobsTest.offline;
import static com.lorranix.jobs.MoreJobsTest.open;
import static com.lorranix.jobs.MoreJobsTest.started;
import static com.lorranix.jobs.MoreJobsTest.tap;
import static com.lorranix.jobs.MoreJobsTest.text;
import static com.lorranix.jobs.MoreJobsTest.toast;
import static com.lorranix.jobs.MoreJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My home and home styles, and security (password, security question, storage lock). */
@RunWith(RobolectricTestRunner.class)
public class HomeSecurityJobsTest {

	@Test
	@Config(shadows = PageWebView.class, qualifiers = "h1024dp")
	public void homePageLeavesAMessageAndUsesADownloadedStyle() throws Exception {
		CircleMainActivity circle = circle("hal");
		Activity home = open(tap(circle, R.id.main_my_library), MyHomeActivity.class);
		// The page is taken as the first child of the content frame, which is where the activity
		// puts its WebView.
		WebView page = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// the account's style 1 is not on the device: the preset style shows, the other waits for wifi
		assertEquals("file:///android_asset/style2/style2_offline.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您选择的房子风格本地没有"));
		// the page's own message button asks for its marker resource
		shadowOf(page).getWebViewClient().onLoadResource(page, "file:///android_asset/style2/home/leavemessage.js?t=1");
		final LeaveMessageActivity message = open(home, LeaveMessageActivity.class);
		// With both fields empty, the nickname check runs first and stops the send.
		click(message, R.id.bt_leave_words);
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(message, R.id.et_nick_name, "邻居小王");
		type(message, R.id.et_content, "祝你们全家幸福");
		click(message, R.id.bt_leave_words);
		// The message is sent in the background, and the screen finishing is the sign that the
		// send completed.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return message.isFinishing();
			}
		});
		JSONObject row = last("leaveMessage");
		assertEquals("邻居小王", row.getString("nickname"));
		assertEquals("祝你们全家幸福", row.getString("content"));

		MoreActivity more = open(tap(circle, R.id.main_more), MoreActivity.class);
		HomeStyleSelectActivity select = open(click(more, R.id.home_style_download_rl),
				HomeStyleSelectActivity.class);
		GridView styles = styles(select);
		// Child 2 is the third style, the one not yet on the device, and tapping its image opens
		// the large preview dialog.
		styles.getChildAt(2).findViewById(R.id.home_style_img1).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HomeStyleBigImage);
		ShadowDialog.getLatestDialog().dismiss();
		final TextView third = (TextView) styles.getChildAt(2).findViewById(R.id.home_style_btn1);
		assertEquals("立即下载", third.getText().toString());
		later();
		third.performClick();
		Intent download;
		// Earlier screens may already have started other services, so queued intents are skipped
		// until the DownloadService one comes up.
		do { // the service this tap started, after the ones started before
			download = shadowOf(select).getNextStartedService();
		} while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
		// Robolectric does not run a started service on its own, so it is built from the captured
		// intent and given one start command.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		// The button label changes from 立即下载 to 推荐装饰 once the download is installed. After that,
		// the same button switches to the style.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "推荐装饰".equals(third.getText().toString());
			}
		});
		later();
		third.performClick();
		assertEquals("风格切换成功", ShadowToast.getTextOfLatestToast());
		// The style choice reaches the server in the background, so the test polls until
		// favoriteStyle reads 3.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BackendServer.user("hal").optInt("favoriteStyle") == 3;
			}
		});
		// a downloaded style whose icon is gone from the card keeps an empty place in the gallery
		assertTrue(new File(Constant.HOME_STYLE_PATH + "/3/style3.png").delete());
		ActivityController<HomeStyleActivity> gallery = Robolectric.buildActivity(HomeStyleActivity.class,
				JobSupport.nextStarted(click(more, R.id.home_style_layout))).setup();
		GalleryFlow flow = (GalleryFlow) gallery.get().findViewById(R.id.Gallery01);
		// The count is the two preset styles plus the downloaded one. Position 2 is that style,
		// and it shows no image.
		assertEquals(3, flow.getCount());
		assertNull(((ImageView) flow.getAdapter().getView(2, null, flow)).getDrawable());
		gallery.destroy();
		home = open(tap(circle, R.id.main_my_library), MyHomeActivity.class);
		page = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// With style 3 on the device, the page now loads from the style folder instead of the
		// preset in the assets.
		assertEquals("file:///" + Constant.HOME_STYLE_PATH + "/3/style3_offline.html", shadowOf(page).getLastLoadedUrl());

		// offline, the loaded page is handed the user's own music kept on the device
		File song = new File(new FileDirManager(UserDaoService.getLoginUser(home).getUserId()).getMUSIC(), "song.mp3");
		assertTrue(song.createNewFile());
		offline();
		// Replaying the end of the page load while offline makes the client push the local music
		// list into the page as a javascript: URL. The slash appears escaped as \/ in that script
		// because the list is written as JSON.
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		String script = PageWebView.scripts.get(PageWebView.scripts.size() - 1);
		assertTrue(script, script.contains("window.loadmusic(musics)") && script.contains("music\\/song.mp3"));
	}

	/** The style list once the server's three styles are shown. */
	static GridView styles(final Activity select) {
		// The style list comes from the server, so the test waits until the grid holds exactly its
		// three cards.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView styles = (GridView) select.findViewById(R.id.gridview);
				return styles != null && styles.getChildCount() == 3;
			}
		});
		return (GridView) select.findViewById(R.id.gridview);
	}

	/** The device's WebView: a javascript: URL runs in the page shown (kept here) and loads no page of its own. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		/**
		 * The list is static and never cleared, so it can hold scripts from earlier tests, and
		 * callers read only its last entry.
		 */
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			// javascript: URLs stop here and are not passed to super, so getLastLoadedUrl still
			// names the page that is showing.
			if (url.startsWith("javascript:")) {
				scripts.add(url);
			} else {
				super.loadUrl(url);
			}
		}
	}

	@Test
	@Config(qualifiers = "h1024dp")
	public void offlineAStyleOnTheDeviceIsUsedButNoneDownloaded() throws Exception {
		MoreActivity more = open(tap(circle("oli"), R.id.main_more), MoreActivity.class);
		HomeStyleSelectActivity select = open(click(more, R.id.home_style_download_rl),
				HomeStyleSelectActivity.class);
		GridView styles = styles(select);
		offline();
		later();
		// Offline, the third style is not on the device, so the download is refused with a
		// no-network toast.
		styles.getChildAt(2).findViewById(R.id.home_style_btn1).performClick();
		assertEquals("当前为无网络状态，不可操作", ShadowToast.getTextOfLatestToast());
		later();
		// Child 1 is a preset style and needs no network, so the switch succeeds and is stored in
		// the local preferences.
		styles.getChildAt(1).findViewById(R.id.home_style_btn1).performClick();
		assertEquals("风格切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new SharePreferenceUtil(select, "enternal_user_infos").getHomeStyleId());
		later();
		// The server keeps the account's earlier style, 1, because offline switches are not sent
		// to it.
		assertEquals(1, BackendServer.user("oli").optInt("favoriteStyle")); // the server is not told
	}

	@Test
	public void styleGalleryTickSendsTheStyle() throws Exception {
		MoreActivity more = open(tap(circle("gus"), R.id.main_more), MoreActivity.class);
		HomeStyleActivity styles = open(click(more, R.id.home_style_layout), HomeStyleActivity.class);
		GalleryFlow gallery = (GalleryFlow) styles.findViewById(R.id.Gallery01);
		// The gallery holds at least the two presets, plus any styles earlier tests left
		// downloaded.
		assertTrue(gallery.getCount() >= 2); // the two preset styles, and those downloaded
		gallery.setSelection(1);
		// Running the main looper lets the selection callback relabel the checkbox with the chosen
		// style's name.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox tick = (CheckBox) styles.findViewById(R.id.home_style_chechbox);
		assertEquals("美式家园", tick.getText().toString());
		assertFalse(tick.isChecked());
		// Ticking stores the style index locally, sends favoriteStyle 2 to the server and closes
		// the gallery.
		tick.performClick();
		assertEquals(Addresses.MY_HOME_STYLE2, new SharePreferenceUtil(styles, "enternal_user_infos").getHomeStyleIndex());
		toast("您选择的家园风格为：美式家园");
		assertEquals(2, BackendServer.user("gus").optInt("favoriteStyle"));
		assertTrue(styles.isFinishing());
	}

	@Test
	public void passwordIsChangedOnceTheOldOneAndTheRepeatMatch() throws Exception {
		AccountActivity account = open(tap(circle("sam"), R.id.main_my_account), AccountActivity.class);
		SecretActivity secret = open(click(account, R.id.rl_change_pwd), SecretActivity.class);
		// An empty old password is refused first, before any other check runs.
		click(secret, R.id.modify_password_save_btn);
		assertEquals("请您输入旧密码", ShadowToast.getTextOfLatestToast());
		// The mismatch is found on the device and its toast is read at once. The
		// wrong-old-password and success toasts follow a server reply and are asserted with
		// toast(...) instead.
		passwords(secret, "secret1", "newpass1", "newpass2");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		passwords(secret, "secret9", "newpass1", "newpass1");
		toast("旧密码错误");
		passwords(secret, "secret1", "newpass1", "newpass1");
		toast("修改成功");
		later();
		// A successful change sends the user to the login screen, and only the new password then
		// reaches the main screen.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertEquals(CircleMainActivity.class.getName(), JobSupport.logIn("sam", "newpass1").getComponent().getClassName());
	}

	@Test
	public void passwordRulesStopAChangeBeforeItIsSent() throws Exception {
		AccountActivity account = open(tap(circle("ray"), R.id.main_my_account), AccountActivity.class);
		SecretActivity secret = open(click(account, R.id.rl_change_pwd), SecretActivity.class);
		// Each rule stops the change in turn: four characters is under the six-character minimum,
		// then a space is refused, then Chinese characters are refused.
		passwords(secret, "secret1", "new1", "new1");
		assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
		passwords(secret, "secret1", "new pass1", "new pass1");
		assertEquals("密码中不能包含空格", ShadowToast.getTextOfLatestToast());
		passwords(secret, "secret1", "新密码abc", "新密码abc");
		assertEquals("密码不能包含汉字", ShadowToast.getTextOfLatestToast());
		later();
		// No screen was started, so none of the three attempts got past the rules.
		assertEquals(null, started());
	}

	/**
	 * Fills the old, new and repeat fields in that order, then presses save.
	 */
	static void passwords(Activity secret, String old, String now, String again) throws InterruptedException {
		type(secret, R.id.old_password, old);
		type(secret, R.id.new_password, now);
		type(secret, R.id.re_new_password, again);
		click(secret, R.id.modify_password_save_btn);
	}

	@Test
	public void storageLockIsAppliedForAndThenShownUnderReview() throws Exception {
		AccountActivity account = open(tap(circle("liv"), R.id.main_my_account), AccountActivity.class);
		SecretActivity secret = open(click(account, R.id.rl_change_pwd), SecretActivity.class);
		PasswordQuestionActivity question = open(click(secret, R.id.secret_layout), PasswordQuestionActivity.class);
		// The security question is a web page whose URL carries the client token and a serverauth
		// value made of word characters.
		assertTrue(shadowOf((WebView) question.findViewById(R.id.webview)).getLastLoadedUrl()
				.matches(".*/clientweb/user/showSecurityQuestion\\?clienttoken=.*&serverauth=\\w+"));

		LockAccessActivity lock = open(click(secret, R.id.lock_layout), LockAccessActivity.class);
		click(lock, R.id.lock);
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(lock, R.id.name, "孙丽");
		// A seven-digit phone number is refused, and the eleven-digit number typed next is
		// accepted.
		type(lock, R.id.phone, "1391234");
		type(lock, R.id.post_address, "北京市海淀区1号");
		click(lock, R.id.lock);
		assertEquals("请正确填写手机号", ShadowToast.getTextOfLatestToast());
		type(lock, R.id.phone, "13912345678");
		click(lock, R.id.lock);
		final Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation dialog shows the postal address after a full-width colon.
		assertEquals("：北京市海淀区1号", ((TextView) confirm.findViewById(R.id.realname_content_tv)).getText().toString());
		confirm.findViewById(R.id.ok_btn).performClick();
		// The application is sent in the background. Success shows as a new InfoShowDailog holding
		// the auth code the server stored for the user.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof InfoShowDailog;
			}
		});
		JSONObject apply = last("apply");
		assertEquals("孙丽", apply.getString("fullname"));
		Dialog code = ShadowDialog.getLatestDialog();
		assertEquals(BackendServer.user("liv").getString("authCode"),
				((TextView) code.findViewById(R.id.name_content_tv)).getText().toString());
		// Closing the code dialog ends the session and starts the login screen.
		code.findViewById(R.id.ok_center_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		account = open(tap(JobSupport.mainScreen(JobSupport.logIn("liv", "secret1")), R.id.main_my_account),
				AccountActivity.class);
		final SecretActivity again = open(click(account, R.id.rl_change_pwd), SecretActivity.class);
		// The review state is fetched after the screen opens, so the test waits for the auditing
		// label to read 审核中....
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "审核中...".equals(text(again, R.id.auditing));
			}
		});
		// While the application is under review, tapping the lock row only shows a toast.
		click(again, R.id.lock_layout);
		assertEquals("封存申请正在审核中.", ShadowToast.getTextOfLatestToast());
	}
}
