package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushService;
import com.lorranix.AppStart;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.receiver.DoubleLogin;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.account.AccountConfirmOrderActivity;
import com.lorranix.ui.account.PerfectInfosActivity;
import com.lorranix.ui.login.AuthCountDownActivity;
import com.lorranix.ui.login.AuthCountDownInstructionActivity;
import com.lorranix.ui.login.AuthLoginActivity;
import com.lorranix.ui.login.ForgetAuthCodeActivity;
import com.lorranix.ui.login.ForgetPwd;
import com.lorranix.ui.login.GetAuthCodeActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.ui.register.OrderPayActivity;
import com.lorranix.ui.register.ProtocolActivity;
import com.lorranix.ui.register.SelectSexActivity;
import com.lorranix.ui.register.VipRegisterMoreActivity;
import com.lorranix.ui.splash.MemoryCodeActivity;
import com.lorranix.ui.splash.SplashActivity;
import com.lorranix.ui.splash.VideoDirectionActivity;
import com.lorranix.util.VerifyUtil;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First visit, log in, auth-code login, QR login, register. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/** The device's part: it has an id, which the screens send as their client token. */
	@Before
	public void deviceId() {
		BackendServer.start();
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-a");
	}

	/** First visit: the splash's first-visit button, the guide video ends, its register way opens the register tabs. */
	@Test
	public void firstVisitWatchesGuideThenRegisters() {
		SplashActivity splash = AppStart.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		splash.findViewById(R.id.splash_first).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		VideoDirectionActivity video = AppStart.launch(VideoDirectionActivity.class, next);
		assertTrue(video.findViewById(R.id.video_direction_layout).isShown());
		video.findViewById(R.id.regist_layout).performClick();
		next = shadowOf(video).getNextStartedActivity();
		assertEquals(FragmentManagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("video", next.getStringExtra("tag"));
	}

	/** The memory-code screen (as the settings open it): an empty code is refused, a typed one opens that home. */
	@Test
	public void memoryCodeOpensThatHome() {
		MemoryCodeActivity screen = open(MemoryCodeActivity.class);
		enterMemoryCode(screen, "");
		assertEquals("记忆码不能为空", ShadowToast.getTextOfLatestToast());
		enterMemoryCode(screen, "88886666");
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("88886666", home.getStringExtra("memoryCode"));
	}

	private static void enterMemoryCode(MemoryCodeActivity screen, String code) {
		screen.findViewById(R.id.enter_memory_code).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Log in: a missing account and a wrong password get the code's messages; then the right one opens the main screen and binds this device's push, the next start logs in by itself, log out returns to login. */
	@Test
	public void logInThenAutoLogInThenLogOut() throws Exception {
		JobSupport.register("login_lena", "secret1");
		LoginActivity login = open(LoginActivity.class);
		type(login, "", "secret1");
		assertEquals("帐户不能为空", toast());
		type(login, "login_lena", "wrong12");
		assertEquals("用户名或密码错误", toast());
		login.findViewById(R.id.forget_pwd).performClick();
		assertEquals(ForgetPwd.class.getName(), next(login));
		type(login, "login_lena", "secret1");
		assertEquals(CircleMainActivity.class.getName(), JobSupport.nextStarted(login).getComponent().getClassName());
		assertEquals("login_lena", UserDaoService.getLoginUser(app()).getUserName());
		Intent push = shadowOf(app()).getNextStartedService();
		assertEquals(PushService.class.getName(), push.getComponent().getClassName());
		MoreJobsTest.push(push);
		JobSupport.waitFor(() -> "device-a".equals(BackendServer.user("login_lena").optString("pushUserId")));

		LoginActivity again = open(LoginActivity.class);
		assertEquals(CircleMainActivity.class.getName(), JobSupport.nextStarted(again).getComponent().getClassName());

		MoreActivity more = open(MoreActivity.class);
		more.findViewById(R.id.exit_login).performClick();
		Intent out = JobSupport.nextStarted(more);
		assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
		assertEquals("login_lena", out.getStringExtra("name"));
	}

	/** The account is logged in on another device: the next request's 1005 opens DoubleLogin, whose button returns to login. */
	@Test
	public void loginElsewhereShowsDoubleLoginWhoseButtonReturnsToLogin() throws Exception {
		JobSupport.logIn("login_mara", "secret1");
		post("http://login.example/api/user/login", "platform=android&clienttoken=other&username=login_mara&password="
				+ VerifyUtil.md5("secret1"));
		LoginActivity again = open(LoginActivity.class);
		Intent elsewhere = JobSupport.nextStarted(again);
		assertEquals(DoubleLogin.class.getName(), elsewhere.getComponent().getClassName());
		DoubleLogin dialog = Robolectric.buildActivity(DoubleLogin.class, elsewhere).setup().get();
		dialog.findViewById(R.id.double_login).performClick();
		Intent back = shadowOf(dialog).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("login_mara", back.getStringExtra("name"));
	}

	/** Auth version: a wrong auth code gets the server's message and is cleared; a sealed account's auth code and the picture code log in and show the storage days left. */
	@Test
	public void authCodeLogInShowsStorageCountDown() throws Exception {
		String authCode = sealedAuthCode("login_seal");
		EternalApp.getInstance().sharePerference.setVersionType("auth");
		SplashActivity splash = AppStart.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("二维码登录", text(splash, R.id.splash_login));
		splash.findViewById(R.id.splash_login).performClick();
		assertEquals(CaptureActivity.class.getName(), next(splash));
		splash.findViewById(R.id.splash_first).performClick();
		AuthLoginActivity login = Robolectric.buildActivity(AuthLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		login.findViewById(R.id.tv_getAuthCode).performClick();
		assertEquals(GetAuthCodeActivity.class.getName(), next(login));
		login.findViewById(R.id.tv_retrieve_authCode).performClick();
		assertEquals(ForgetAuthCodeActivity.class.getName(), next(login));
		login.findViewById(R.id.bt_auth_login).performClick();
		assertEquals("授权码不能为空", ShadowToast.getTextOfLatestToast());
		set(login, R.id.et_auth_code, "wrong-code");
		set(login, R.id.et_verify_code, pictureCode(login.findViewById(R.id.wv_verify_code)));
		ShadowToast.reset();
		login.findViewById(R.id.bt_auth_login).performClick();
		assertEquals("授权码无效", toast());
		assertEquals("", text(login, R.id.et_auth_code));
		set(login, R.id.et_auth_code, authCode);
		login.findViewById(R.id.bt_auth_login).performClick();
		AuthCountDownActivity days = Robolectric.buildActivity(AuthCountDownActivity.class, JobSupport.nextStarted(login)).setup().get();
		assertEquals("364", text(days, R.id.tv_three) + text(days, R.id.tv_two) + text(days, R.id.tv_one));
		days.findViewById(R.id.iv_storage_instructions).performClick();
		assertEquals(AuthCountDownInstructionActivity.class.getName(), next(days));
	}

	/** QR login from the splash's 扫码登录: an empty scan and an unknown code get their messages on the scanner; a sealed account's auth code logs it in and shows the storage days left. */
	@Test
	public void scanLogInShowsStorageCountDown() throws Exception {
		String authCode = sealedAuthCode("login_scan");
		SplashActivity splash = AppStart.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		splash.findViewById(R.id.scan_login_layout).performClick();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		scan(scanner, "");
		assertEquals("授权码不能为空", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		scan(scanner, "wrong-code");
		assertEquals("授权码无效", toast());
		assertFalse(scanner.isFinishing());
		scan(scanner, authCode);
		AuthCountDownActivity days = Robolectric.buildActivity(AuthCountDownActivity.class, JobSupport.nextStarted(scanner)).setup().get();
		assertEquals("364", text(days, R.id.tv_three) + text(days, R.id.tv_two) + text(days, R.id.tv_one));
		assertEquals("login_scan", UserDaoService.getLoginUser(app()).getUserName());
		assertTrue(scanner.isFinishing());
	}

	/** Registers an account and has it apply for sealed storage from another device; returns its auth code. */
	private static String sealedAuthCode(String name) throws Exception {
		JobSupport.register(name, "secret1");
		String auth = new JSONObject(post("http://login.example/api/user/login",
				"platform=android&clienttoken=other&username=" + name + "&password=" + VerifyUtil.md5("secret1")))
				.getJSONObject("data").getString("serverAuth");
		post("http://api.service.example/api/user/applyStorage", "clienttoken=other&fullname=Seal&serverauth=" + auth);
		return BackendServer.user(name).getString("authCode");
	}

	/** Does the camera's part: types a code into the scanner and confirms it as decoded. */
	private static void scan(CaptureActivity scanner, String code) {
		ViewGroup typed = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) typed.getChildAt(0)).setText(code);
		typed.getChildAt(1).performClick();
	}

	/** Quick register from the login screen's menu: the protocol opens, a mismatched confirmation is refused, then the account registers and its first login asks for the profile. */
	@Test
	public void quickRegisterThenLogIn() throws Exception {
		FragmentManagerActivity tabs = registerTabs();
		tabs.findViewById(R.id.protocol_layout).performClick();
		assertEquals(ProtocolActivity.class.getName(), next(tabs));
		set(tabs, R.id.count_et, "login_quick");
		set(tabs, R.id.password_et, "secret1");
		set(tabs, R.id.confirm_password_et, "secret2");
		tabs.findViewById(R.id.quick_register_btn).performClick();
		assertEquals(tabs.getString(R.string.pwd_confirm_not_same), ShadowToast.getTextOfLatestToast());
		set(tabs, R.id.confirm_password_et, "secret1");
		set(tabs, R.id.verify_code_et, pictureCode(tabs.findViewById(R.id.quick_register_webview)));
		tabs.findViewById(R.id.quick_register_btn).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, JobSupport.nextStarted(tabs)).setup().get();
		assertEquals("login_quick", text(login, R.id.login_account));
		type(login, "login_quick", "secret1");
		assertEquals(PerfectInfosActivity.class.getName(), JobSupport.nextStarted(login).getComponent().getClassName());
	}

	/** VIP register: the id card fills birth and sex, the sex is chosen, a missing real name is refused; the member order's payment stays unpaid; the account logs in. */
	@Test
	public void vipRegisterLeavesMemberOrderUnpaidThenLogsIn() throws Exception {
		FragmentManagerActivity tabs = registerTabs();
		((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(1);
		assertEquals(tabs.getString(R.string.regist_formal_user), tabs.getSupportActionBar().getTitle().toString());
		set(tabs, R.id.et_vip_count, "login_vip");
		set(tabs, R.id.et_vip_pw, "secret1");
		set(tabs, R.id.et_vip_confirm_pw, "secret1");
		set(tabs, R.id.et_vip_idcard, "11010519491231002X");
		assertEquals("1949-12-31", text(tabs, R.id.tv_birth));
		assertEquals(tabs.getString(R.string.female), text(tabs, R.id.tv_show_sex));
		click(tabs.findViewById(R.id.rl_sex));
		Intent choose = shadowOf(tabs).getNextStartedActivity();
		SelectSexActivity sex = Robolectric.buildActivity(SelectSexActivity.class, choose).setup().get();
		sex.findViewById(R.id.rl_man).performClick();
		shadowOf(tabs).receiveResult(choose, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		assertEquals(tabs.getString(R.string.male), text(tabs, R.id.tv_show_sex));
		click(tabs.findViewById(R.id.bt_vip_nextstep));
		assertEquals(tabs.getString(R.string.entry_real_name), ShadowToast.getTextOfLatestToast());
		set(tabs, R.id.et_real_name, "王芳");
		click(tabs.findViewById(R.id.bt_vip_nextstep));
		VipRegisterMoreActivity more = Robolectric.buildActivity(VipRegisterMoreActivity.class, JobSupport.nextStarted(tabs)).setup().get();
		set(more, R.id.et_email, "wang@example.com");
		set(more, R.id.et_phone, "13900139000");
		set(more, R.id.et_detail_adress, "长安街1号");
		set(more, R.id.et_check_code, pictureCode(more.findViewById(R.id.register_webview)));
		click(more.findViewById(R.id.bt_goto_order));
		final AccountConfirmOrderActivity order = Robolectric.buildActivity(AccountConfirmOrderActivity.class,
				JobSupport.nextStarted(more)).setup().get();
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(order, R.id.tv_goods_name).length() > 0;
			}
		});
		click(order.findViewById(R.id.bt_submit_order));
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, JobSupport.nextStarted(order)).setup().get();
		ShadowToast.reset();
		click(pay.findViewById(R.id.bt_get_tn));
		assertEquals("订单未支付", toast());
		JSONObject placed = BackendServer.rows("order").get(BackendServer.rows("order").size() - 1);
		assertEquals(BackendServer.user("login_vip").getString("userId"), placed.getString("userId"));
		assertEquals("upmp", placed.getString("paytype"));
		assertEquals(0, placed.getInt("payStatus"));
		LoginActivity login = open(LoginActivity.class);
		type(login, "login_vip", "secret1");
		assertEquals(CircleMainActivity.class.getName(), JobSupport.nextStarted(login).getComponent().getClassName());
	}

	/** Auth login: a wrong picture code gets the server's message and is cleared, the auth code stays. */
	@Test
	public void authLogInWrongPictureCodeIsCleared() throws Exception {
		AuthLoginActivity login = open(AuthLoginActivity.class);
		pictureCode(login.findViewById(R.id.wv_verify_code));
		set(login, R.id.et_auth_code, "12345678");
		set(login, R.id.et_verify_code, "abcd");
		login.findViewById(R.id.bt_auth_login).performClick();
		assertEquals("验证码错误", toast());
		assertEquals("", text(login, R.id.et_verify_code));
		assertEquals("12345678", text(login, R.id.et_auth_code));
	}

	/** Quick register: a name already taken gets the server's message, and the picture code is cleared for a new one. */
	@Test
	public void quickRegisterTakenNameIsRefused() throws Exception {
		JobSupport.register("login_taken", "secret1");
		FragmentManagerActivity tabs = registerTabs();
		set(tabs, R.id.count_et, "login_taken");
		set(tabs, R.id.password_et, "secret1");
		set(tabs, R.id.confirm_password_et, "secret1");
		set(tabs, R.id.verify_code_et, pictureCode(tabs.findViewById(R.id.quick_register_webview)));
		ShadowToast.reset();
		tabs.findViewById(R.id.quick_register_btn).performClick();
		assertEquals("用户名已存在", toast());
		assertEquals("", text(tabs, R.id.verify_code_et));
	}

	/** VIP register's checks: a wrong id-card check digit, then on the second step a malformed phone and a short picture code. */
	@Test
	public void vipRegisterRefusesBadIdCardPhoneAndCode() throws Exception {
		FragmentManagerActivity tabs = registerTabs();
		set(tabs, R.id.et_vip_count, "login_vip2");
		set(tabs, R.id.et_vip_pw, "secret1");
		set(tabs, R.id.et_vip_confirm_pw, "secret1");
		set(tabs, R.id.et_real_name, "王芳");
		set(tabs, R.id.et_vip_idcard, "110105194912310021");
		click(tabs.findViewById(R.id.bt_vip_nextstep));
		assertEquals(tabs.getString(R.string.invalid_format_idcard), ShadowToast.getTextOfLatestToast());
		Bundle first = new Bundle();
		first.putString("username", "login_vip2");
		VipRegisterMoreActivity more = Robolectric.buildActivity(VipRegisterMoreActivity.class,
				new Intent(app(), VipRegisterMoreActivity.class).putExtra("bundle", first)).setup().get();
		set(more, R.id.et_email, "wang@example.com");
		set(more, R.id.et_phone, "1390013900");
		click(more.findViewById(R.id.bt_goto_order));
		assertEquals(more.getString(R.string.bad_format_phone), ShadowToast.getTextOfLatestToast());
		set(more, R.id.et_phone, "13900139000");
		set(more, R.id.et_check_code, "123");
		click(more.findViewById(R.id.bt_goto_order));
		assertEquals(more.getString(R.string.count_enough), ShadowToast.getTextOfLatestToast());
	}

	/** Taps a view as a user would, after the pause the app's fast-click guard asks for. */
	private static void click(android.view.View view) throws InterruptedException {
		Thread.sleep(900);
		view.performClick();
	}

	/** The register tabs as the login screen's register menu item opens them. */
	private static FragmentManagerActivity registerTabs() {
		LoginActivity login = open(LoginActivity.class);
		login.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(101)));
		return Robolectric.buildActivity(FragmentManagerActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Does the WebView's part: loads the picture-code image it was given; returns the code the picture shows. */
	private static String pictureCode(android.view.View webView) throws Exception {
		new URL(shadowOf((android.webkit.WebView) webView).getLastLoadedUrl()).openStream().close();
		return BackendServer.captcha(Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** Posts a form to the backend replacement as another device would and returns its answer. */
	private static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type, new Intent(app(), type)).setup().get();
	}

	private static void set(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The class of the screen the activity started last. */
	private static String next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Types an account and password into the login screen, taps log in and waits for the toast. */
	private static void type(LoginActivity login, String name, String password) {
		ShadowToast.reset();
		set(login, R.id.login_account, name);
		set(login, R.id.login_pwd, password);
		login.findViewById(R.id.login_in).performClick();
	}

	private static String toast() {
		JobSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}
}
