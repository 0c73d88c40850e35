/*
 * Robolectric tests of the More and help screens, the account form, the update check, push
 * messages and network changes. circle logs a user in and opens the main screen. tap sends a touch
 * to a circle item, while click and menu act on ordinary screens. open then takes the Intent the
 * last action started, checks its class and builds that screen from it. All three actions first
 * call later, which lets the wall clock and the main looper move on so the screens' click guard
 * accepts them. Backend effects are checked through BackendServer rows and users, and push traffic
 * is fed through push.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushService;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.receiver.DoubleLogin;
import com.lorranix.receiver.InternetReceiver;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.account.AccountActivity;
import com.lorranix.ui.account.DisplayProtocolActivity;
import com.lorranix.ui.account.PerfectInfosActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.more.AboutUs;
import com.lorranix.ui.more.FeedBackActivity;
import com.lorranix.ui.more.HelpActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.ui.more.OperatingGuideActivity;
import com.lorranix.util.Tool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More and settings, push messages, network state (home and security: HomeSecurityJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

	@Test
	public void helpEntriesOpenAndFeedbackIsSent() throws Exception {
		// tap returns the circle screen so open can read the Intent the tap started.
		MoreActivity more = open(tap(circle("mia"), R.id.main_more), MoreActivity.class);
		HelpActivity help = open(click(more, R.id.about_layout), HelpActivity.class);
		OperatingGuideActivity guide = open(click(help, R.id.guidance_layout), OperatingGuideActivity.class);
		assertTrue(shadowOf((WebView) guide.findViewById(R.id.operating_webview)).getLastLoadedUrl()
				.endsWith("/wap/guide?platform=android"));
		AboutUs about = open(click(help, R.id.about_us_layout), AboutUs.class);
		assertEquals("版本：V1.0", text(about, R.id.versionNum));
		assertEquals("0KB/1024MB", text(more, R.id.space_label));

		final FeedBackActivity feedback = open(click(help, R.id.feedback_layout), FeedBackActivity.class);
		// The options item with id 101 is chosen three times: with an empty message, with a
		// malformed email, and with valid input.
		menu(feedback, 101);
		assertEquals("请您填写意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_message, "照片能按年份排就好了");
		type(feedback, R.id.et_your_email, "mia@example");
		menu(feedback, 101);
		assertEquals(feedback.getString(R.string.error_email_format), ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_your_email, "mia@example.com");
		menu(feedback, 101);
		// Submitting finishes the screen only after the backend answers, so the test waits for
		// that before reading the stored row.
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		JSONObject row = last("feedback");
		assertEquals("照片能按年份排就好了", row.getString("content"));
		assertEquals("mia@example.com", row.getString("linkemail"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		// Confirming the dialog starts the clear, and its toast is awaited because it comes later.
		click(more, R.id.clear_layout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast(more.getString(R.string.clean_over));
	}

	@Test
	public void volunteerFormShowsItsAgreement() throws Exception {
		AccountActivity account = open(tap(circle("vic"), R.id.main_my_account), AccountActivity.class);
		Activity form = open(click(account, R.id.rl_apply_volunteer), PerfectInfosActivity.class);
		DisplayProtocolActivity protocol = open(click(form, R.id.rl_protocl), DisplayProtocolActivity.class);
		assertEquals(protocol.getString(R.string.volunteer_user), text(protocol, R.id.tv_display_protocol));
	}

	@Test
	public void updateCheckOffersTheServersNewerVersion() throws Exception {
		MoreActivity more = open(tap(circle("ned"), R.id.main_more), MoreActivity.class);
		click(more, R.id.check_update_layout);
		// The checking toast shows at once, while the version dialog is awaited because it appears
		// only after the server answers.
		assertEquals("正在检查新版本…", ShadowToast.getTextOfLatestToast());
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本为1.1是否更新?", shadowOf(dialog).getMessage().toString());
		// The negative button starts the download view, and idling runs the work it posted before
		// the Intent is read.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/upload/app/eternal-1.1.apk"));
	}

	@Test
	public void pushIsBoundMessagesAndClicksArriveAndLogOutUnbinds() throws Exception {
		// The Android ID set here is what the backend is expected to record as the push user id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-p");
		MoreActivity more = open(tap(circle("pia"), R.id.main_more), MoreActivity.class);
		// Replays the service Intent started at login through the push service so the binding
		// reaches the backend.
		push(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()); // the push service the login started
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "device-p".equals(BackendServer.user("pia").optString("pushUserId"));
			}
		});
		// A message action reaches the application as a started screen, not an activity of the
		// test.
		push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"title\":\"t\",\"description\":\"d\"}"));
		assertEquals(DoubleLogin.class.getName(), started().getComponent().getClassName());
		// An Intent with no action but with notification extras produces a notification, and
		// get(0) takes the first one posted.
		push(new Intent().putExtra("notification_title", "新留言").putExtra("notification_content", "有人在你的家园留言"));
		NotificationManager notices = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("有人在你的家园留言", shadowOf(notice).getContentText().toString());
		// Sending the content intent and idling starts the grid screen, carrying the title extra
		// along.
		notice.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent sudoku = started();
		assertEquals(SudokuActivity.class.getName(), sudoku.getComponent().getClassName());
		assertEquals("新留言", sudoku.getStringExtra("notification_title"));

		// Logging out opens login with the user name filled in, then the backend drops the channel
		// id asynchronously.
		click(more, R.id.exit_login);
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("pia", login.getStringExtra("name"));
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !BackendServer.user("pia").has("pushChannelId");
			}
		});
		// Once unbound, the same message starts nothing.
		push(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", "{}"));
		assertEquals(null, started()); // logged out: no "logged in elsewhere" screen
	}

	@Test
	public void connectivityChangesReachTheNetworkReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		// Offline: the broadcast must leave the receiver's static flag false.
		ConnectivityManager cm = offline();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(InternetReceiver.flag);

		// The flag is set beforehand so the later assertFalse proves the receiver cleared it.
		Tool.isNetErr = true;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(InternetReceiver.flag);
		assertFalse(Tool.isNetErr);
		assertEquals("已连接2G/3G网络！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Polls until the latest toast text equals the given one, for toasts shown after background
	 * work.
	 */
	static void toast(final String text) {
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The row the backend replacement took in last of a kind (tests run one after another). */
	static JSONObject last(String kind) {
		// The rows are assumed non-empty; with none, get(-1) throws IndexOutOfBoundsException.
		List<JSONObject> rows = BackendServer.rows(kind);
		return rows.get(rows.size() - 1);
	}

	/** The device loses its network. */
	static ConnectivityManager offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device offline, and the manager is returned so a caller
		// can set a network again.
		shadowOf(cm).setActiveNetworkInfo(null);
		return cm;
	}

	/** The push channel's part: the push service is started with what came in and passes it on. */
	static void push(Intent intent) {
		// Start flags 0 and start id 1 feed the Intent to onStartCommand, and idling runs whatever
		// it posted to the main thread.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started outside an activity (by a receiver or the application). */
	static Intent started() {
		// Reads the application's record of started activities, where Intents started from a
		// receiver or service context are expected to land.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// ---------------------------------------------------------------- driving the screens

	static CircleMainActivity circle(String name) throws Exception {
		// Every user in these tests shares this password.
		return JobSupport.mainScreen(JobSupport.logIn(name, "secret1"));
	}

	/** Taps an item of the circle menu where it is drawn. */
	static Activity tap(CircleMainActivity circle, int id) throws InterruptedException {
		View item = circle.findViewById(id);
		View menu = (View) item.getParent();
		// Aims at the item's centre in the parent's coordinates: left 100 and right 200 give x =
		// 150.
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		later();
		long now = SystemClock.uptimeMillis();
		// DOWN and UP fall at the same point 50 ms apart, so the menu reads them as a tap and not
		// as a drag.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return circle;
	}

	/** A click a moment after the last one (the screens drop clicks closer than 800 ms). */
	static Activity click(Activity activity, int id) throws InterruptedException {
		later();
		activity.findViewById(id).performClick();
		return activity;
	}

	/** Lets a moment pass: the screens drop clicks closer than 800 ms on the wall clock. */
	static void later() throws InterruptedException {
		// Sleeping 810 ms moves the wall clock past the 800 ms guard. idleFor then moves the main
		// looper on by one second and runs what was posted meanwhile.
		Thread.sleep(810);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void menu(Activity activity, int id) throws InterruptedException {
		later();
		// A RoboMenuItem with the given id is passed as an options-panel selection, just as the
		// menu would send it.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
	}

	/** Builds the screen the activity started, with that very Intent. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Takes the next started Intent off the queue, checks its target and builds the screen
		// from that same Intent so its extras carry over.
		Intent next = JobSupport.nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
