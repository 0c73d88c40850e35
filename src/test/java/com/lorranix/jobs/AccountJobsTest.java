/*
 * Drives the account jobs end to end under Robolectric, from login to the data the screens leave
 * behind. Each test logs in with its own account, taps the circle main menu, and walks forward
 * with open(), which builds the next screen from the exact Intent the previous one started and
 * checks its class. Child screens report back through back(), which hands their result to the
 * parent screen. Clicks, taps and menu steps first go through later(), so the screens accept them
 * and pending main-thread work runs. Results are checked both in the local DAO services and in
 * BackendServer's rows.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.dao.service.BusinessService;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.account.AccountActivity;
import com.lorranix.ui.account.AccountConfirmOrderActivity;
import com.lorranix.ui.account.AccountEditPostAdressActivity;
import com.lorranix.ui.account.AccountOneItemActivity;
import com.lorranix.ui.account.AccountOrderDetailActivity;
import com.lorranix.ui.account.ConfirmInfosActivity;
import com.lorranix.ui.account.MemoryStickOrderConfirmActivity;
import com.lorranix.ui.account.MyPointActivity;
import com.lorranix.ui.account.PerfectInfosActivity;
import com.lorranix.ui.account.ThreeTabFragmentActivity;
import com.lorranix.ui.account.TwoTabFragmentActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.ui.person.DisplayQR;
import com.lorranix.ui.person.PersonalInformationActivity;
import com.lorranix.ui.register.OrderPayActivity;
import com.lorranix.view.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Account and profile, postal addresses, the memory stick shop and orders, business services. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Test
	public void profileIsChangedOnItsScreensAndSavedWithItsQrCodeAndPoints() throws Exception {
		CircleMainActivity circle = circle("acc_ann");
		PersonalInformationActivity info = personalInformation(circle);
		// The account name shown here is the login name, which saved() later reads to find the
		// server row.
		assertEquals("acc_ann", text(info, R.id.tv_your_account));

		AccountOneItemActivity phone = open(click(info, R.id.rl_phone), AccountOneItemActivity.class);
		type(phone, R.id.et_input, "12345");
		// A five-digit phone is refused with a toast and the screen stays open, so it can be
		// retyped and then handed back.
		menu(phone, 101);
		assertEquals(phone.getString(R.string.bad_format_phone), ShadowToast.getTextOfLatestToast());
		type(phone, R.id.et_input, "13912345678");
		back(info, phone);
		AccountOneItemActivity email = open(click(info, R.id.rl_email), AccountOneItemActivity.class);
		type(email, R.id.et_input, "ann@example.com");
		back(info, email);
		AccountOneItemActivity name = open(click(info, R.id.rl_realname), AccountOneItemActivity.class);
		type(name, R.id.et_input, "李安");
		back(info, name);
		assertEquals("13912345678", text(info, R.id.tv_phone));
		click(info, R.id.rl_birth); // the birthday is picked on the wheel too
		((WheelView) info.findViewById(R.id.selectYear)).setCurrentItem(90);
		// The label follows the year wheel with no confirm step; the test expects row 90 to give a
		// year starting with 1990 and keeps the whole text to compare with the server.
		String birthday = text(info, R.id.tv_birthday);
		assertEquals("1990", birthday.substring(0, 4));

		menu(info, 101);
		// waitFor polls until the local login user carries the new real name; only then is the
		// backend row read.
		JobSupport.waitFor(() -> "李安".equals(UserDaoService.getLoginUser(info).getRealName()));
		JSONObject row = BackendServer.user("acc_ann");
		assertEquals("13912345678", row.getString("mobile"));
		assertEquals("ann@example.com", row.getString("email"));
		assertEquals(birthday, row.getString("birthDate"));

		DisplayQR qr = open(click(info, R.id.rl_two_dimention_code), DisplayQR.class);
		// The QR screen receives the server's tempAuthCode as its CorrelationCode extra and must
		// show an image.
		assertEquals(row.getString("tempAuthCode"), qr.getIntent().getStringExtra("CorrelationCode"));
		assertNotNull(((ImageView) qr.findViewById(R.id.imageview)).getDrawable());

		AccountActivity account = open(tap(circle, R.id.main_my_account), AccountActivity.class);
		MyPointActivity points = open(click(account, R.id.rl_my_point), MyPointActivity.class);
		assertEquals("acc_ann", text(points, R.id.point_name));
		assertEquals(points.getString(R.string.point_experience_join), text(points, R.id.point_status));
	}

	@Test
	public void postalAddressIsPickedOnTheAreaWheelsSavedAndEdited() throws Exception {
		PersonalInformationActivity info = personalInformation(circle("acc_cai"));
		AccountEditPostAdressActivity edit = open(click(info, R.id.rl_post_adress), AccountEditPostAdressActivity.class);
		click(edit, R.id.rl_adress);
		// Rows 3, 1, 2 are expected to give 广东省, 深圳市 and 南山区, as the address text checked below
		// shows.
		wheels(edit, 3, 1, 2);
		menu(edit, 101);
		// With no detail address the save is refused with a toast and the screen stays open.
		assertEquals(edit.getString(R.string.detail_adress_cannot_empty), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.et_detail_adress, "科技园1号");
		back(info, edit);
		// The profile runs province, city, district and detail together, while the reopened edit
		// screen shows the three area names separated by spaces.
		assertEquals("广东省深圳市南山区科技园1号", text(info, R.id.tv_adress));
		saved(info, "南山区");

		edit = open(click(info, R.id.rl_post_adress), AccountEditPostAdressActivity.class);
		assertEquals("广东省 深圳市 南山区", text(edit, R.id.tv_adress));
		click(edit, R.id.rl_adress);
		// Rows 0, 0, 3 move the address to 北京市 and 海淀区; saved() waits for the new district before
		// the row's other fields are checked.
		wheels(edit, 0, 0, 3);
		type(edit, R.id.et_detail_adress, "中关村2号");
		back(info, edit);
		JSONObject row = saved(info, "海淀区");
		assertEquals("北京市", row.getString("province"));
		assertEquals("中关村2号", row.getString("addressDetail"));
		assertEquals(6, row.getInt("districtid"));
	}

	@Test
	public void memoryStickIsBoughtToAnAddressAndItsOrderStaysUnpaid() throws Exception {
		ThreeTabFragmentActivity shop = open(tap(circle("acc_dan"), R.id.main_memory_stick), ThreeTabFragmentActivity.class);
		// The order is placed only after the price label reads ¥209.00, the product the test
		// expects the shop to show.
		JobSupport.waitFor(() -> "¥209.00".equals(text(shop, R.id.tv_price)));
		MemoryStickOrderConfirmActivity confirm = open(click(shop, R.id.bt_submit_order),
				MemoryStickOrderConfirmActivity.class);
		click(confirm, R.id.bt_submit_order);
		// Submitting before the owner's details are filled in is refused with a toast.
		assertEquals(confirm.getString(R.string.prefect_customized_info), ShadowToast.getTextOfLatestToast());
		TwoTabFragmentActivity owner = open(click(confirm, R.id.rl_part_one), TwoTabFragmentActivity.class);
		type(owner, R.id.et_real_name, "邓丹");
		back(confirm, owner);
		AccountEditPostAdressActivity post = open(click(confirm, R.id.rl_take_deliver_info),
				AccountEditPostAdressActivity.class);
		// The real name typed on the owner screen reaches the address screen as the prefilled
		// addressee.
		assertEquals("邓丹", text(post, R.id.et_addressee_name));
		click(post, R.id.rl_adress);
		wheels(post, 4, 0, 1);
		type(post, R.id.et_detail_adress, "文三路3号");
		back(confirm, post);

		OrderPayActivity pay = open(click(confirm, R.id.bt_submit_order), OrderPayActivity.class);
		JSONObject order = orders("acc_dan").get(0);
		// The server keeps the address as one string, province to detail, with no separators.
		assertEquals("浙江省杭州市西湖区文三路3号", order.getString("orAddress"));
		assertEquals(order.getString("orderNumber"), text(pay, R.id.tv_order_number));
		click(pay, R.id.bt_get_tn);
		// Pressing bt_get_tn on this order ends in the toast 订单未支付; the order then counts as
		// unpaid locally (pay state 0) and on the server (payStatus 0).
		JobSupport.waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
		String uid = UserDaoService.getLoginUser(pay).getUserId();
		assertEquals(1, OrderDaoService.queryOrdersByPayState(pay, uid, 0).size());
		assertEquals(0, orders("acc_dan").get(0).getInt("payStatus"));
	}

	@Test
	public void ordersAreListedByStateAndAnUnpaidOneIsCancelledFromItsDetail() throws Exception {
		CircleMainActivity circle = circle("acc_eve");
		// Both orders are posted straight to the API with the login's session, so the order list
		// has to fetch them from the server.
		place(circle, "goods/buyMemoryStick", "orname=Eve&orphone=13800138000&oraddress=" + URLEncoder.encode("上海市黄浦区1号", "UTF-8"));
		place(circle, "goods/applyMember", "orname=Eve");
		AccountActivity account = open(tap(circle, R.id.main_my_account), AccountActivity.class);
		ThreeTabFragmentActivity orders = open(click(account, R.id.rl_my_order), ThreeTabFragmentActivity.class);
		ViewPager pager = (ViewPager) orders.findViewById(R.id.viewpager);
		// getPageTitle returns a CharSequence, so it is turned into a String for the wait; the
		// three tabs count all, unpaid and paid orders.
		JobSupport.waitFor(() -> "全部(2)".equals(String.valueOf(pager.getAdapter().getPageTitle(0))));
		assertEquals("待付款(2)", pager.getAdapter().getPageTitle(1));
		assertEquals("已付款(0)", pager.getAdapter().getPageTitle(2));

		ListView list = (ListView) page(orders, 0).getView().findViewById(R.id.list);
		// The test does not fix which order is listed first, so the row opened is the memory-stick
		// one, at index 0 or else 1.
		int memory = "memory".equals(((OrderBean) list.getAdapter().getItem(0)).getOrType()) ? 0 : 1;
		later();
		list.performItemClick(null, memory, memory);
		AccountOrderDetailActivity detail = open(orders, AccountOrderDetailActivity.class);
		assertEquals(detail.getString(R.string.wait_pay), text(detail, R.id.tv_order_state));
		assertEquals("上海市黄浦区1号", text(detail, R.id.tv_delivery_adress));
		menu(detail, R.id.action_cancel_order);
		// Cancelling asks for confirmation; the positive button sends the cancel, after which the
		// detail screen finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobSupport.waitFor(() -> detail.isFinishing());
		// Only the member order survives, on the server and in the local order table.
		assertEquals("member", orders("acc_eve").get(0).getString("orType"));
		assertEquals(1, orders("acc_eve").size());
		assertEquals(1, OrderDaoService.queryOrders(detail, UserDaoService.getLoginUser(detail).getUserId()).size());
	}

	@Test
	public void businessServicesAreListedAndOneIsShownInDetail() throws Exception {
		TwoTabFragmentActivity services = open(tap(circle("acc_fay"), R.id.main_business_service),
				TwoTabFragmentActivity.class);
		ViewPager pager = (ViewPager) services.findViewById(R.id.viewpager);
		// The adapter may still be null when the wait starts, so it is checked before counting the
		// two tabs.
		JobSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals("直升机", pager.getAdapter().getPageTitle(1));
		ListView list = (ListView) page(services, 0).getView().findViewById(R.id.list);
		assertEquals("长江游船", ((ProviderEntry) list.getAdapter().getItem(0)).getName());
		later();
		list.performItemClick(null, 0, 0);
		ThreeTabFragmentActivity detail = open(services, ThreeTabFragmentActivity.class);
		JobSupport.waitFor(() -> page(detail, 0).getView() != null
				&& "¥1999.00".equals(text(page(detail, 0).getView(), R.id.tv_price)));
		assertEquals("\t\t\t船上纪念会", text(page(detail, 0).getView(), R.id.tv_discription));
		// Opening the detail leaves exactly one provider entry stored locally under "1".
		assertEquals(1, BusinessService.querryProviderEntry(detail, "1").size());
	}

	@Test
	public void profileIsCompletedToApplyAsMemberThenAsVolunteer() throws Exception {
		CircleMainActivity circle = circle("acc_gus");
		AccountActivity account = open(tap(circle, R.id.main_my_account), AccountActivity.class);
		PerfectInfosActivity perfect = open(click(account, R.id.rl_apply_member), PerfectInfosActivity.class);
		type(perfect, R.id.et_real_name, "顾斯");
		click(perfect, R.id.bt_submit);
		// With only a real name typed, the first missing field reported is the ID card.
		assertEquals(perfect.getString(R.string.entry_idcard), ShadowToast.getTextOfLatestToast());
		type(perfect, R.id.et_id_card, "11010519491231002X");
		type(perfect, R.id.et_email, "gus@example.com");
		type(perfect, R.id.et_phone, "13700137000");
		click(perfect, R.id.rl_adress);
		wheels(perfect, 2, 0, 2);
		type(perfect, R.id.et_detail_adress, "外滩5号");
		click(perfect, R.id.bt_submit);
		// Submitting the complete profile opens a dialog; its positive button leads to the member
		// order confirmation.
		JobSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AccountConfirmOrderActivity member = open(perfect, AccountConfirmOrderActivity.class);
		open(click(member, R.id.bt_submit_order), OrderPayActivity.class);
		assertEquals(1, BackendServer.user("acc_gus").getInt("verified"));

		ConfirmInfosActivity confirm = open(click(account, R.id.rl_apply_volunteer), ConfirmInfosActivity.class);
		// The volunteer application reuses the address entered for membership: rows 2, 0, 2 give
		// 上海市, 上海市 and 浦东新区, the city repeating the province.
		assertEquals("地址：上海市上海市浦东新区外滩5号", text(confirm, R.id.screens_confirm_address_tv));
		AccountConfirmOrderActivity volunteer = open(click(confirm, R.id.screens_confirm_btn), AccountConfirmOrderActivity.class);
		open(click(volunteer, R.id.bt_submit_order), OrderPayActivity.class);
		List<JSONObject> placed = orders("acc_gus");
		assertEquals("member", placed.get(0).getString("orType"));
		// Orders come back in the order rows() lists them: member first, then volunteer, which
		// stays unpaid.
		assertEquals("volunteer", placed.get(1).getString("orType"));
		assertEquals(0, placed.get(1).getInt("payStatus"));
	}

	@Test
	public void safeKeepingIsOrderedToTheAddressTheProfileWasCompletedWith() throws Exception {
		AccountActivity account = open(tap(circle("acc_ivy"), R.id.main_my_account), AccountActivity.class);
		PerfectInfosActivity perfect = open(click(account, R.id.rl_apply_safe_keep), PerfectInfosActivity.class);
		type(perfect, R.id.et_real_name, "艾薇");
		type(perfect, R.id.et_id_card, "11010519491231002X");
		type(perfect, R.id.et_email, "ivy@example.com");
		type(perfect, R.id.et_phone, "13700137001");
		click(perfect, R.id.rl_adress);
		wheels(perfect, 2, 0, 2);
		type(perfect, R.id.et_detail_adress, "外滩5号");
		click(perfect, R.id.bt_submit);
		// Unlike the member application, no dialog has to be accepted here: the submit starts the
		// order confirmation directly.
		AccountConfirmOrderActivity order = open(perfect, AccountConfirmOrderActivity.class);
		assertEquals("上海市上海市浦东新区外滩5号", text(order, R.id.tv_addressee_adress));
	}

	// ---------------------------------------------------------------- shared steps

	static PersonalInformationActivity personalInformation(CircleMainActivity circle) {
		// The profile screen is reached through the More screen, two screens away from the circle
		// menu.
		MoreActivity more = open(tap(circle, R.id.main_more), MoreActivity.class);
		return open(click(more, R.id.personal_info_layout), PersonalInformationActivity.class);
	}

	/** Saves the personal information and waits until the server holds the district. */
	static JSONObject saved(PersonalInformationActivity info, String district) {
		String name = text(info, R.id.tv_your_account);
		menu(info, 101);
		// optString yields an empty string while the district is absent, so the wait keeps polling
		// until the server row carries the expected district.
		JobSupport.waitFor(() -> district.equals(BackendServer.user(name).optString("district")));
		return BackendServer.user(name);
	}

	/** The live orders the server holds for an account. */
	static List<JSONObject> orders(String name) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Rows keep the order rows() returns them in, and callers index into that; an account with
		// no orders yields an empty list.
		for (JSONObject o : BackendServer.rows("order"))
			if (o.getString("userId").equals(BackendServer.user(name).getString("userId")))
				mine.add(o);
		return mine;
	}

	/** Places an order as the account's other device would, with the session the login gave. */
	static void place(Activity activity, String path, String form) throws Exception {
		// Setting doOutput makes HttpURLConnection send a POST with the form as its body, and the
		// login's session token is appended as serverauth.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example/api/" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write((form + "&serverauth=" + UserDaoService.getLoginUser(activity).getServerAuth())
				.getBytes("UTF-8"));
		// Reading the response code completes the request; anything but 200 fails the test, and
		// the body is closed unread.
		assertEquals(200, connection.getResponseCode());
		connection.getInputStream().close();
	}

	/** The page a FragmentPagerAdapter shows at a position. */
	static Fragment page(FragmentActivity activity, int position) {
		// FragmentPagerAdapter tags each page fragment with the pager's view id and the item id,
		// which by default is the position; the lookup gives null until that page has been
		// created.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
	}

	/** Turns the province, city and district wheels to the given rows. */
	static void wheels(Activity activity, int province, int city, int district) {
		((WheelView) activity.findViewById(R.id.wheel_first)).setCurrentItem(province);
		((WheelView) activity.findViewById(R.id.wheel_second)).setCurrentItem(city);
		((WheelView) activity.findViewById(R.id.wheel_third)).setCurrentItem(district);
	}

	// ---------------------------------------------------------------- driving the screens

	static CircleMainActivity circle(String name) throws Exception {
		// Each test passes its own account name, so each test's server rows belong to its own
		// user.
		return JobSupport.mainScreen(JobSupport.logIn(name, "secret1"));
	}

	/** Taps an item of the circle menu where it is drawn. */
	static Activity tap(CircleMainActivity circle, int id) {
		View item = circle.findViewById(id);
		View menu = (View) item.getParent();
		// getLeft, getRight, getTop and getBottom are relative to the parent, so the centre is
		// computed in the parent menu view's coordinates and the events are dispatched to that
		// parent.
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		later();
		// DOWN and UP share one down time and are 50 ms apart, forming a single tap at the item's
		// centre.
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return circle;
	}

	/** A click a moment after the last one (the screens drop clicks closer than 800 ms of the wall clock). */
	static Activity click(Activity activity, int id) {
		later();
		activity.findViewById(id).performClick();
		return activity;
	}

	static void later() {
		try {
			// 810 ms clears the 800 ms wall-clock gap with 10 ms to spare, which is why a real
			// sleep is used.
			Thread.sleep(810);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Idling the main looper for a second then runs what the previous step posted, such as
		// delayed UI updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static void menu(Activity activity, int id) {
		later();
		// The fake item goes straight to onMenuItemSelected on the options panel, so no real menu
		// has to exist.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
	}

	/** Builds the screen the activity started, with that very Intent. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// A started Intent for a different class fails here, not at a later step.
		Intent next = JobSupport.nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() creates, starts, resumes and shows the activity, so its views can be clicked at
		// once.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Saves a child screen and hands its result back to the screen that opened it for one. */
	static void back(Activity parent, Activity child) {
		menu(child, 101);
		// The child must finish on menu item 101; input it refuses leaves it open and fails here.
		assertEquals(true, child.isFinishing());
		// open() built the child from the Intent the parent started, so passing child.getIntent()
		// lets the parent's shadow match the result to its request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

}
