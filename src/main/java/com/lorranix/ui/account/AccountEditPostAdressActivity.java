/*
 * Edits a postal address (province, city and district picked from a wheel, plus a free-text
 * detail) and, for some launch tags, also a recipient name and phone. onCreate reads the starting
 * values and the "tag" extra from the intent. It shows the name and phone rows only for
 * APPLY_MEMBER_PAY and MEM_STICK_POST, and wires NewAreaService, whose callbacks overwrite the
 * area ids and names. Tapping the area row toggles the wheel, seeding it with the current ids;
 * touching a text field or empty space hides it. Saving runs check() and, for recognised tags,
 * puts every field into the launching intent and finishes with result code 2003.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.area.NewAreaService;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class AccountEditPostAdressActivity extends BaseActivity {

	private Context mContext;
	private Bundle bundle;
	/** 收件人姓名 ||| 联系人 */
	private RelativeLayout rl_name;
	private View divide_line_first;
	/** 联系方式 */
	private RelativeLayout rl_phone;
	private View divide_line_second;
	/** 收件人(填写真实姓名） */
	private EditText et_addressee_name;
	/** 方式 */
	private EditText et_phone;
	/** 收件地址 */
	private RelativeLayout rl_adress;
	/** 详细地址 */
	private EditText et_detail_adress;
	private TextView tv_adress;
	/** 选择地区 */
	private LinearLayout rl_area_wheel;

	/**
	 * Area names joined with no separator, as provinceName + cityName + countiesName; set only by
	 * the picker's onSelectName, and put before the detail in the returned "retStr" extra.
	 */
	private String retStr;// 地区
	private String provinceStr;// 省
	private String cityStr;// 市
	private String districtStr;// 区

	/**
	 * Area ids; Bundle.getInt gives 0 for a missing key, so they start at 0 unless supplied, then
	 * follow the picker's onSelectId and seed the wheel in onClick.
	 */
	private int provinceid;// 省
	private int cityid;// 市
	private int districtid;// 区

	private String addressdetail;// 详细地址
	private String addresseeName;// 收件人姓名
	private String phone;// 联系电话

	/**
	 * Launch tag from the "tag" extra; it picks the title, whether name and phone are shown, and
	 * which save branch runs. Stays null when the intent has no extras.
	 */
	private String starFrom;

	private NewAreaService areaService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_edit_adress);
		mContext = this;
		// Views must be bound before the extras are applied to them below; initViews also sets the
		// default refactor_address title, which the tag branches may replace.
		initViews();

		// 这里保存传递过来的数据
		bundle = getIntent().getExtras();
		if (null != bundle) {
			starFrom = getIntent().getExtras().getString("tag");
			addressdetail = bundle.getString("detail_adress");// 详细地址
			provinceStr = bundle.getString("provinceStr");// 省
			cityStr = bundle.getString("cityStr");// 市
			districtStr = bundle.getString("districtStr");// 区

			provinceid = bundle.getInt("provinceid");// 省
			cityid = bundle.getInt("cityid");// 市
			districtid = bundle.getInt("districtid");// 区

			// 申请会员要做出相应的设置
			if ("APPLY_MEMBER_PAY".equals(starFrom)) {
				getSupportActionBar().setTitle(R.string.reciever_address);
				// Reveals the name and phone rows, so the visibility test just below passes and
				// check() later validates both fields.
				showhideViews();
				phone = getIntent().getExtras().getString("phone");// 联系电话
				addresseeName = getIntent().getExtras().getString("addresseeName");// 收件人姓名

				if (rl_name.getVisibility() == View.VISIBLE) {
					et_addressee_name.setText(addresseeName);
					et_addressee_name.setSelection(addresseeName.length());
					et_phone.setText(phone);
					et_phone.setSelection(phone.length());// 光标
				}

			} else if ("MEM_STICK_POST".equals(starFrom)) {

				getSupportActionBar().setTitle(getResources().getString(R.string.reciever_address));
				showhideViews();
				phone = getIntent().getExtras().getString("phone");// 接收
				addresseeName = getIntent().getExtras().getString("addresseeName");// 接收

				if (rl_name.getVisibility() == View.VISIBLE) {
					et_addressee_name.setText(addresseeName);
					et_addressee_name.setSelection(addresseeName.length());
					et_phone.setText(phone);
					et_phone.setSelection(phone.length());// 光标
				}
			} else if ("EDITE_INFOS".equals(starFrom)
					|| "APPLY_MEMBER".equals(starFrom)
					|| "APPLY_VOLUNTEER".equals(starFrom)
					|| "APPLY_SAFE_KEEP".equals(starFrom)) {
				getSupportActionBar().setTitle(R.string.refactor_address);
			}

			// 其他不变
			if (!TextUtils.isEmpty(addressdetail)) {
				// Prefilled detail is capped at 100 characters, e.g. a 130-character value shows
				// only its first 100.
				if (addressdetail.length() > 100) {
					addressdetail = addressdetail.substring(0, 100);
				}
				et_detail_adress.setText(addressdetail);
				et_detail_adress.setSelection(addressdetail.length());
			}
		}

		// bundle is null here when the intent has no extras; the picker gets the same bundle the
		// fields were read from.
		areaService = new NewAreaService(this, rl_area_wheel, bundle);
		areaService.setOnSelectArea(new NewAreaService.OnSelectArea() {
			@Override
			public void onSelectId(int provinceId, int cityId, int countiesId) {
				AccountEditPostAdressActivity.this.provinceid = provinceId;
				AccountEditPostAdressActivity.this.cityid = cityId;
				AccountEditPostAdressActivity.this.districtid = countiesId;
				AppLog.i("TT", "-- 省 --" + provinceId + "-- 市 --"
						+ cityId + "-- 区 --" + countiesId);
			}

			@Override
			public void onSelectName(String provinceName, String cityName,
					String countiesName) {
				AccountEditPostAdressActivity.this.provinceStr = provinceName;
				AccountEditPostAdressActivity.this.cityStr = cityName;
				AccountEditPostAdressActivity.this.districtStr = countiesName;
				// Both display forms come from the same three names: retStr with no spaces, the
				// label with single spaces between them.
				retStr = provinceName + cityName + countiesName;
				tv_adress.setText(provinceName + " " + cityName + " "
						+ countiesName);
				AppLog.i("TT", "-- 省 --" + provinceName + "-- 市 --"
						+ cityName + "-- 区 --" + countiesName);
			}
		});

	}

	private void initViews() {
		rl_name = (RelativeLayout) findViewById(R.id.rl_name);
		divide_line_first = findViewById(R.id.divide_line_first);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		divide_line_second = findViewById(R.id.divide_line_second);

		et_addressee_name = (EditText) findViewById(R.id.et_addressee_name);
		et_phone = (EditText) findViewById(R.id.et_phone);

		rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
		rl_adress.setOnClickListener(this);
		et_detail_adress = (EditText) findViewById(R.id.et_detail_adress);
		tv_adress = (TextView) findViewById(R.id.tv_adress);

		rl_area_wheel = (LinearLayout) findViewById(R.id.rl_area_wheel);
		// Each field's listener only hides the wheel and returns false, so the field still
		// receives the touch for focus and typing.
		et_addressee_name.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE)
					rl_area_wheel.setVisibility(View.GONE);
				return false;
			}
		});
		et_phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE)
					rl_area_wheel.setVisibility(View.GONE);
				return false;
			}
		});
		et_detail_adress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE)
					rl_area_wheel.setVisibility(View.GONE);
				return false;
			}
		});

		getSupportActionBar().setTitle(R.string.refactor_address);
	}

	// 显示收件人与联系电话
	private void showhideViews() {
		rl_name.setVisibility(View.VISIBLE);
		divide_line_first.setVisibility(View.VISIBLE);
		rl_phone.setVisibility(View.VISIBLE);
		divide_line_second.setVisibility(View.VISIBLE);
	}

	/** 根据标志判断检查内容 */
	private boolean check() {

		// 判断姓名
		if (View.GONE != rl_name.getVisibility()) {
			// The name is validated unless its row is GONE. It must be non-empty after trimming
			// and at most 16 characters after Tool.replaceBackSpace, e.g. 17 characters is
			// rejected with a toast.
			addresseeName = et_addressee_name.getText().toString().trim();
			if (TextUtils.isEmpty(addresseeName)) {
				ToastUtil.shortToast(mContext,
						getResources().getString(R.string.addressee_name));
				return false;
			} else {
				addresseeName = Tool.replaceBackSpace(addresseeName);
				if (addresseeName.length() > 16) {
					ToastUtil
							.shortToast(
									mContext,
									getResources()
											.getString(
													R.string.addressee_name_digit));
					return false;
				}
				addresseeName = Tool.replaceBackSpace(addresseeName);
			}
		}

		// 判断电话
		if (View.VISIBLE == rl_phone.getVisibility()) {
			// The phone is validated only when its row is VISIBLE and passes if it matches either
			// Tool.matchPhone or Tool.matchLinePhone.
			phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.shortToast(mContext, getResources()
						.getString(R.string.phone_cannot_empty));
				return false;
			} else {
				// 判断手机格式对错
				if (!Tool.matchPhone(phone) && !Tool.matchLinePhone(phone)) {
					ToastUtil.shortToast(this,
							getResources().getString(R.string.bad_format_phone));
					return false;
				}
			}
		}

		// 判断地址
		addressdetail = et_detail_adress.getText().toString().trim();
		// All three area names must be non-empty, whether they came from the launch extras or the
		// picker, and then the detail is required. Each check shows one toast and stops at the
		// first failure.
		if (TextUtils.isEmpty(provinceStr) || TextUtils.isEmpty(cityStr)
				|| TextUtils.isEmpty(districtStr)) {
			ToastUtil.shortToast(mContext,
					getResources().getString(R.string.area_cannot_empty));
			return false;
		} else {
			if (TextUtils.isEmpty(addressdetail)) {
				ToastUtil
						.shortToast(
								mContext,
								getResources().getString(
										R.string.detail_adress_cannot_empty));
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public void HttpResponse(String response, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID httpRequestID) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_adress:
			// The logged-in user's stored area ids are only logged here; the wheel is seeded from
			// this screen's own ids.
			UserBean userBean = UserDaoService.getLoginUser(EternalApp
					.getInstance().getApplicationContext());
			AppLog.i("TT", "-provinceid-" + userBean.getProvinceid()
					+ "-- cityid --" + userBean.getCityid()
					+ "--bean.getDistrictid()-- " + userBean.getDistrictid());
			if (rl_area_wheel.getVisibility() == View.VISIBLE) {
				rl_area_wheel.setVisibility(View.GONE);
			} else {
				// The soft keyboard is hidden before the wheel is shown so the two do not overlap
				// the form together.
				Tool.hideSoftInput(mContext, rl_adress);
				rl_area_wheel.setVisibility(View.VISIBLE);
				// Seeds the wheel with the current ids, so reopening it starts from the last pick
				// or from the launch values.
				areaService.setData(provinceid, cityid, districtid);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached for touches that no child view consumed, such as empty space; the wheel is
		// hidden and the event still goes to the default handling.
		if (rl_area_wheel.getVisibility() == View.VISIBLE) {
			rl_area_wheel.setVisibility(View.GONE);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// Results are written into the intent that launched this screen and returned with code
			// 2003 in both branches.
			Intent intent = getIntent();
			// 当跳转页面在支付订单中修改收货地址时
			if ("APPLY_MEMBER_PAY".equals(starFrom) && check()) {
				intent.putExtra("provinceStr", provinceStr);
				intent.putExtra("cityStr", cityStr);
				intent.putExtra("districtStr", districtStr);

				intent.putExtra("provinceid", provinceid);
				intent.putExtra("cityid", cityid);
				intent.putExtra("districtid", districtid);

				intent.putExtra("phone", phone);
				intent.putExtra("addresseeName", addresseeName);
				intent.putExtra("addressdetail", addressdetail);
				// The returned display string is retStr followed directly by the detail, i.e. the
				// three area names and then the detail text with no separators.
				intent.putExtra("retStr", retStr + addressdetail);// 返回之前界面的地址显示
				setResult(2003, intent);
				this.finish();
			}
			// 当跳转页面在 大米点提升、编辑个人资料时候
			if (("UPGRADE_PAY".equals(starFrom)
					|| "EDITE_INFOS".equals(starFrom)
					|| "APPLY_MEMBER".equals(starFrom)
					|| "APPLY_VOLUNTEER".equals(starFrom) || "MEM_STICK_POST"
						.equals(starFrom) || "APPLY_SAFE_KEEP".equals(starFrom)) && check()) {
				intent.putExtra("addresseeName", addresseeName);// 收件人
				intent.putExtra("phone", phone);// 电话
				intent.putExtra("provinceStr", provinceStr);
				intent.putExtra("cityStr", cityStr);
				intent.putExtra("districtStr", districtStr);
				intent.putExtra("provinceid", provinceid);
				intent.putExtra("cityid", cityid);
				intent.putExtra("districtid", districtid);
				intent.putExtra("addressdetail", addressdetail);
				intent.putExtra("retStr", retStr + addressdetail);// 返回之前界面的地址显示
				setResult(2003, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
