/*
 * Checks the input rules of the account edit screens and how the order and product DAO services
 * store repeated rows. Screens are built straight from hand-made Intents instead of being reached
 * by navigation, and each save goes through the menu() step shared with AccountJobsTest, so it
 * waits and idles like the end-to-end tests.
 */
package com.lorranix.jobs;

import android.content.Context;
import android.content.Intent;

import com.lorranix.R;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.ProInfoDaoService;
import com.lorranix.ui.account.AccountEditPostAdressActivity;
import com.lorranix.ui.account.AccountOneItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.lorranix.jobs.AccountJobsTest.menu;
import static com.lorranix.jobs.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the account, address and order jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

	@Test
	public void editScreensRejectAShortNameABadEmailABadRecipientPhoneAndALongRecipientName() {
		// A one-character real name is refused with a toast.
		AccountOneItemActivity name = item("REALNAME", "李");
		assertEquals(name.getString(R.string.invalid_digit_realname), ShadowToast.getTextOfLatestToast());
		AccountOneItemActivity email = item("EMAIL", "ann@");
		assertEquals(email.getString(R.string.error_email_format), ShadowToast.getTextOfLatestToast());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountEditPostAdressActivity.class)
				.putExtra("tag", "MEM_STICK_POST").putExtra("addresseeName", "邓丹").putExtra("phone", "12345")
				.putExtra("provinceStr", "浙江省").putExtra("cityStr", "杭州市").putExtra("districtStr", "西湖区")
				.putExtra("detail_adress", "文三路3号");
		AccountEditPostAdressActivity post = Robolectric.buildActivity(AccountEditPostAdressActivity.class, intent).setup().get();
		// The post screen starts with the extras as its field values, so the five-digit phone from
		// the Intent is the first thing refused.
		menu(post, 101);
		assertEquals(post.getString(R.string.bad_format_phone), ShadowToast.getTextOfLatestToast());
		type(post, R.id.et_phone, "0571-88886666");
		// The landline number passes, so the next refusal is for the name: eight 邓丹 plus one 邓
		// make 17 characters.
		type(post, R.id.et_addressee_name, "邓丹邓丹邓丹邓丹邓丹邓丹邓丹邓丹邓");
		menu(post, 101);
		assertEquals(post.getString(R.string.addressee_name_digit), ShadowToast.getTextOfLatestToast());
		// None of the refused screens may finish.
		assertEquals(false, name.isFinishing() || email.isFinishing() || post.isFinishing());
	}

	@Test
	public void theSafeKeepingAddressIsSavedAndHandedBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountEditPostAdressActivity.class)
				.putExtra("tag", "APPLY_SAFE_KEEP").putExtra("provinceStr", "浙江省").putExtra("cityStr", "杭州市")
				.putExtra("districtStr", "西湖区").putExtra("detail_adress", "文三路3号");
		AccountEditPostAdressActivity post = Robolectric.buildActivity(AccountEditPostAdressActivity.class, intent).setup().get();
		menu(post, 101);
		assertEquals(true, post.isFinishing());
		// With the APPLY_SAFE_KEEP tag and no recipient name or phone the save succeeds and hands
		// the detail address back as addressdetail.
		assertEquals("文三路3号", shadowOf(post).getResultIntent().getStringExtra("addressdetail"));
	}

	@Test
	public void storedOrderKeepsItsPaymentNumberAndMovesToThePaidList() {
		Context context = RuntimeEnvironment.getApplication();
		OrderBean unpaid = new OrderBean().paseJSON("{\"data\":{\"userId\":\"u1\",\"orderNumber\":\"N1\",\"tn\":\"T1\"}}");
		OrderDaoService.addOrUpdate(context, unpaid);
		OrderBean paid = new OrderBean().paseJSON("{\"data\":{\"userId\":\"u1\",\"orderNumber\":\"N1\",\"payStatus\":1}}");
		// The second JSON has no tn; storing it under the same user and order number keeps T1 and
		// moves the order from pay state 0 to 1.
		OrderDaoService.addOrUpdate(context, paid);
		assertEquals("T1", OrderDaoService.queryOrderByNumber(context, "u1", "N1").getTn());
		assertEquals(1, OrderDaoService.queryOrdersByPayState(context, "u1", 1).size());
		assertEquals(0, OrderDaoService.queryOrdersByPayState(context, "u1", 0).size());
	}

	@Test
	public void aNewMemoryStickProductReplacesTheStoredOne() {
		Context context = RuntimeEnvironment.getApplication();
		ProInfoDaoService.addOrUpdate(context,
				new ProInfoBean().paseJson("{\"data\":{\"id\":1,\"gtype\":\"memory\",\"name\":\"8G\"}}"), "memory");
		ProInfoDaoService.addOrUpdate(context,
				new ProInfoBean().paseJson("{\"data\":{\"id\":2,\"gtype\":\"memory\",\"name\":\"16G\"}}"), "memory");
		// Products are kept per type, so the 16G product with id 2 replaces the 8G one with id 1
		// for memory.
		assertEquals("16G", ProInfoDaoService.queryByType(context, "memory").getName());
	}

	/**
	 * Builds a one-item edit screen for that flag, types the text and presses menu item 101,
	 * leaving the screen and its toast to be checked.
	 */
	static AccountOneItemActivity item(String flag, String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountOneItemActivity.class).putExtra("flag", flag);
		AccountOneItemActivity item = Robolectric.buildActivity(AccountOneItemActivity.class, intent).setup().get();
		type(item, R.id.et_input, text);
		menu(item, 101);
		return item;
	}
}
