/*
 * Shows a memory-stick order for the logged-in user and sends it to the server. onCreate reads
 * price, remark and image from the launching intent's extras, binds the views, then fills them
 * from the stored login user. The two rows open edit screens, and onActivityResult writes their
 * results back into the same name and address fields. Tapping submit runs check() on those fields,
 * disables the button and calls pushOrder, whose server callback caches the returned order and
 * opens the payment screen.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.register.OrderPayActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.DecimalFormat;

public class MemoryStickOrderConfirmActivity extends BaseActivity {

	private RelativeLayout rl_part_one, rl_take_deliver_info;
	private TextView tv_account_name, tv_goods_content, tv_good_price,
			tv_order_count, bt_submit_order, tv_post_adress, tv_addressee_name,
			tv_addressee_phone, tv_real_name;
	private ImageView iv_emblem_icon;
	private UserBean userBean;
	private Context mContext;

	/**
	 * Working copy of the order data: it starts from the login user in initData and is overwritten
	 * by onActivityResult. check() and pushOrder read these fields rather than the views.
	 */
	private String accountName, realName, addresseeName, phone, postAddress,
			provinceStr, cityStr, districtStr, detailAdress, remark, image;
	/**
	 * Boxed Float filled from the "price" extra; Bundle.getFloat yields 0.0 when the key is
	 * absent, so a bundle without it shows 0.00 in both price labels.
	 */
	private Float price;
	private int provinceid, cityid, districtid;

	/** 加载商品图片 */
	private ImageLoader imageLoader;
	/** 为 true 时只从缓存读取图片 */
	private boolean mBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.memory_stick_confirm_order);
		imageLoader = new ImageLoader(mContext);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			price = bundle.getFloat("price");
			remark = bundle.getString("remark");
			image = bundle.getString("image");
		}
		// initViews must run before initData, because initData writes into the views that
		// initViews looks up.
		initViews();
		initData();
	}

	/**
	 * Both branches make the same call and differ only in the cache-only argument, which is mBusy
	 * passed through.
	 */
	private void setImage(ImageView iv, String url) {
		// 正常情况下获取网络直接刷新
		if (!mBusy) {
			imageLoader.DisplayImage(url, iv, false);
		} else {
			// 只是从缓存读取
			imageLoader.DisplayImage(url, iv, true);
		}
	}

	private void initData() {
		getSupportActionBar().setTitle(R.string.confirm_order);
		// Assumes a logged-in user is stored; every field filled below comes from this bean.
		userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
		accountName = userBean.getUserName();
		realName = userBean.getRealName();

		// The addressee defaults to the real name; the address editor can later replace it with a
		// different name.
		addresseeName = realName;
		tv_account_name.setText(accountName);

		if (TextUtils.isEmpty(addresseeName)) {
			tv_real_name.setText(R.string.not_filled);
		} else {
			tv_real_name.setText(addresseeName);
		}

		phone = userBean.getMobile();
		provinceStr = userBean.getProvince();
		cityStr = userBean.getCity();
		districtStr = userBean.getDistrict();

		provinceid = userBean.getProvinceid();
		cityid = userBean.getCityid();
		districtid = userBean.getDistrictid();

		detailAdress = userBean.getAddressDetail();
		// The parts are joined with no separator, e.g. "A", "B", "C" and "D" give "ABCD"; this is
		// the string pushOrder sends as oraddress.
		postAddress = provinceStr + cityStr + districtStr + detailAdress;

		// The addressee block is shown only when province, city and district are all non-empty;
		// otherwise the address row shows a prompt whose second part is coloured through an HTML
		// font tag.
		if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)
				&& !TextUtils.isEmpty(districtStr)) {
			tv_addressee_name.setVisibility(View.VISIBLE);
			tv_post_adress.setVisibility(View.VISIBLE);
			tv_addressee_phone.setVisibility(View.VISIBLE);
			tv_addressee_name.setText(addresseeName);
			tv_post_adress.setText(postAddress);
			tv_addressee_phone.setText(phone);
		} else {
			String notic = getResources().getString(
					R.string.notic_add_post_adress)
					+ "<font color=red>"
					+ getResources().getString(R.string.click_create)
					+ "</font>";
			tv_post_adress.setText(Html.fromHtml(notic));
		}
		// The default image is set first, so the view has content before any remote image arrives
		// or when there is none.
		iv_emblem_icon.setImageResource(R.drawable.eternal_default_img);
		if (!TextUtils.isEmpty(image)) {
			setImage(iv_emblem_icon, image);
		}

		// The pattern "0.00" always prints two decimals: 12.5 gives "12.50", 0.5 gives "0.50".
		DecimalFormat df = new DecimalFormat("0.00");
		tv_goods_content.setText(getResources().getString(R.string.memory_stick)+
				getResources().getString(R.string.blank_character)+remark);
		// The price and the order total show the same formatted value, e.g. a price of 12.5 shows
		// the rmb mark followed by 12.50 in both.
		tv_good_price.setText(getResources().getString(R.string.rmb_mark)
				+ df.format(price));
		tv_order_count.setTextColor(Color.parseColor("#FF0000"));
		tv_order_count.setText(getResources().getString(R.string.rmb_mark)
				+ df.format(price));
	}

	private void initViews() {

		tv_account_name = (TextView) findViewById(R.id.tv_account_name);
		tv_real_name = (TextView) findViewById(R.id.tv_real_name);
		rl_part_one = (RelativeLayout) findViewById(R.id.rl_part_one);
		// The activity itself listens for both rows and the submit button; onClick tells them
		// apart by view id.
		rl_part_one.setOnClickListener(this);
		rl_take_deliver_info = (RelativeLayout) findViewById(R.id.rl_take_deliver_info);
		rl_take_deliver_info.setOnClickListener(this);
		tv_goods_content = (TextView) findViewById(R.id.tv_goods_content);
		tv_good_price = (TextView) findViewById(R.id.tv_good_price);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		bt_submit_order = (TextView) findViewById(R.id.bt_submit_order);
		bt_submit_order.setOnClickListener(this);
		tv_post_adress = (TextView) findViewById(R.id.tv_post_adress);

		tv_addressee_name = (TextView) findViewById(R.id.tv_addressee_name);
		tv_addressee_phone = (TextView) findViewById(R.id.tv_addressee_phone);

		iv_emblem_icon = (ImageView) findViewById(R.id.iv_emblem_icon);

	}

	/**
	 * Tests the fields in a fixed order and stops at the first empty one, so each call shows at
	 * most one toast: real name, then province/city/district, then detail address, then phone.
	 * Returns true only when all of them are non-empty.
	 */
	private boolean check() {
		boolean flag = true;
		String temp = "";

		if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(realName)) {

			temp = getResources().getString(R.string.prefect_customized_info);
			ToastUtil.shortToast(mContext, temp);
			flag = false;
		} else if (TextUtils.isEmpty(provinceStr) || TextUtils.isEmpty(cityStr)
				|| TextUtils.isEmpty(districtStr)) {

			temp = getResources().getString(R.string.area_cannot_empty);
			ToastUtil.shortToast(mContext, temp);
			flag = false;
		} else if (TextUtils.isEmpty(detailAdress)) {

			temp = getResources().getString(R.string.detail_adress_cannot_empty);
			ToastUtil.shortToast(mContext, temp);
			flag = false;
		} else if (TextUtils.isEmpty(phone)) {

			temp = getResources().getString(R.string.addressee_phone);
			ToastUtil.shortToast(mContext, temp);
			flag = false;
		}
		return flag;

	}

	@Override
	public void onClick(View v) {
		// When avoidFastClick(600) reports true, the click is dropped before any branch runs.
		if (Tool.avoidFastClick(600)) {
			return;
		}
		if (v.getId() == R.id.rl_part_one) {

			// Request code 1000 is matched in onActivityResult together with result code 2000.
			Intent mIntent = new Intent(mContext, TwoTabFragmentActivity.class);
			mIntent.putExtra("flag", "CUSTOMIZED");
			mIntent.putExtra("realName", realName);
			startActivityForResult(mIntent, 1000);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		if (v.getId() == R.id.rl_take_deliver_info) {
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
				return;
			}
			// 编辑收货地址
			Intent mIntent = new Intent(mContext,
					AccountEditPostAdressActivity.class);

			
			// The current address parts and ids go to the editor so it opens pre-filled; its reply
			// arrives under request code 1001 with result code 2003.
			Bundle bundle = new Bundle();
			bundle.putString("tag", "MEM_STICK_POST");
			bundle.putString("provinceStr", provinceStr);
			bundle.putString("cityStr", cityStr);
			bundle.putString("districtStr", districtStr);
			bundle.putInt("provinceid", provinceid);
			bundle.putInt("cityid", cityid);
			bundle.putInt("districtid", districtid);
			bundle.putString("phone", phone);
			bundle.putString("addresseeName", addresseeName);
			bundle.putString("detail_adress", detailAdress);
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 1001);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

		if (v.getId() == R.id.bt_submit_order) {
			AppLog.i("TT", "---推送订单 ");
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
				return;
			}
			// check() runs before the button is disabled, so a failed check leaves the button
			// usable.
			if (check()) {

				if (!Tool.isHaveInternet(mContext)) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
					return;
				}
				// Disabled so one tap sends one order. It is re-enabled when the server reply
				// has success 1 or 0, or when the request fails.
				bt_submit_order.setClickable(false);
				bt_submit_order.setEnabled(false);
				pushOrder();

			}
		}

	}

	/**
	 * Builds the request from the user's auth values and the working fields, not from the views,
	 * so values set in onActivityResult are the ones sent; zipcode and ormessage go as empty
	 * strings.
	 */
	private void pushOrder() {
		DataManager dataManager = new SearchDataManager();
		Bundle paraBundle = new Bundle();

		paraBundle.putString("serverauth", userBean.getServerAuth());
		paraBundle.putString("clienttoken", userBean.getClientToken());

		paraBundle.putString("username", accountName);
		paraBundle.putString("realname", realName);

		paraBundle.putString("oraddress", postAddress);
		paraBundle.putString("orname", addresseeName);
		paraBundle.putString("orphone", phone);
		paraBundle.putString("zipcode", "");
		paraBundle.putString("ormessage", "");
		paraBundle.putString("country", getResources().getString(R.string.country_china));
		// 86是中国的代码
		paraBundle.putInt("countryid", 86);
		paraBundle.putString("provinceStr", provinceStr);
		paraBundle.putString("cityStr", cityStr);
		paraBundle.putString("districtStr", districtStr);
		paraBundle.putInt("provinceid", provinceid);
		paraBundle.putInt("cityid", cityid);
		paraBundle.putInt("districtid", districtid);

		AppLog.i("TT", " addresseeName "+addresseeName+" realName  " +realName);
		// Each callback touches views only inside runOnUiThread.
		dataManager.getData(mContext, paraBundle,
				HttpRequestID.BUY_MEMORY_STICK, new DataManager.IDataCallBack() {
					
					@Override
					public void onServerDataErrorCallBack(int nErrorType,
							HttpRequestID requestID) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.shortToast(mContext,
										getResources().getString(R.string.network_error));
								bt_submit_order.setClickable(true);
								bt_submit_order.setEnabled(true);
							}
						});
						
					}
					
					@Override
					public void onServerDataCallBack(Object object,
							HttpRequestID id) {
						// For this request id the reply object is cast directly to OrderBean.
						final OrderBean orderBean = (OrderBean) object;
						final String message = orderBean.getMessage();
						int success = orderBean.getSuccess();
						if (success == 1) {

							// 缓存数据
							OrderDaoService.addOrUpdate(mContext, orderBean);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The payment screen receives the server's order number and
									// amount, not the price shown on this screen.
									Bundle bundle = new Bundle();
									bundle.putString("orderNumber", orderBean.getOrderNumber());
									bundle.putFloat("orderAmount", orderBean.getOrderAmount());
									bundle.putString("flag", "BUY_MEM_STICK");
									// 跳转到支付页面
									startActivity(mContext,
											OrderPayActivity.class, bundle);							
									bt_submit_order.setEnabled(true);
									bt_submit_order.setClickable(true);
								}
							});
							
						} else if (success == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ToastUtil.shortToast(mContext, message);
									bt_submit_order.setClickable(true);
									bt_submit_order.setEnabled(true);
								}
							});
						}
					}

					@Override
					public void onDBDataCallBack(Object object) {

					}
				});
	}

	@Override
	public void HttpResponse(String response, HttpRequestID id) {

	}

	@Override
	public void HttpResponseError(int nErrorType, HttpRequestID id) {
		// Only shows a network-error toast; the submit button state is handled by pushOrder's own
		// callback.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ToastUtil.shortToast(MemoryStickOrderConfirmActivity.this, getResources().getString(R.string.network_error));
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 请求是从“定制”列表的跳转
		if (requestCode == 1000
				&& (resultCode == 2000)) {
			// The real name and account name are replaced. addresseeName takes the new real name
			// only while it is still empty, so a name set in the address editor is kept.
			realName = data.getStringExtra("realName");
			accountName = data.getStringExtra("accountName");
			if (TextUtils.isEmpty(addresseeName)) {
				addresseeName = realName;
			}
			tv_account_name.setVisibility(View.VISIBLE);
			tv_account_name.setText(accountName);
			tv_real_name.setVisibility(View.VISIBLE);
			tv_real_name.setText(realName);
		}

		// 请求是从编辑收货地址页面的返回
		if (requestCode == 1001
				&& (resultCode == 2003)) {
			Bundle bundle = data.getExtras();
			addresseeName = bundle.getString("addresseeName");
			phone = bundle.getString("phone");
			// The displayed address is the editor's "retStr" as returned, not rebuilt from the
			// parts as in initData. The parts and ids are still stored, because check() and
			// pushOrder read them.
			postAddress = bundle.getString("retStr");

			provinceStr = bundle.getString("provinceStr");
			cityStr = bundle.getString("cityStr");
			districtStr = bundle.getString("districtStr");

			provinceid = bundle.getInt("provinceid");
			cityid = bundle.getInt("cityid");
			districtid = bundle.getInt("districtid");

			detailAdress = bundle.getString("addressdetail");
			tv_post_adress.setText(postAddress);
			tv_addressee_name.setVisibility(View.VISIBLE);
			tv_addressee_name.setText(addresseeName);

			tv_post_adress.setText(postAddress);
			tv_addressee_phone.setVisibility(View.VISIBLE);
			tv_addressee_phone.setText(phone);
		}
	}

}
