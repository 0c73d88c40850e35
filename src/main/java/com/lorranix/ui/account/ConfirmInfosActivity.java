package com.lorranix.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

/**
 * 资料已完善的用户申请正式用户、义工、永恒锁前确认个人信息。
 * "flag"：APPLY_MEMBER、APPLY_VOLUNTEER查询商品后进入AccountConfirmOrderActivity，APPLY_SAFE_KEEP申请永恒锁。
 */
public class ConfirmInfosActivity extends BaseActivity {

	private String FLAG;
	private Button mConfirmBtn;
	private String realName, phone, postAdress, detail_adress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_confirm_infos);
		actionBar.setTitle(R.string.screens_confirm_infos_title);
		if (getIntent().getExtras() != null) {
			FLAG = getIntent().getExtras().getString("flag");
		}
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		realName = user.getRealName();
		phone = user.getMobile();
		postAdress = nullToEmpty(user.getProvince()) + nullToEmpty(user.getCity())
				+ nullToEmpty(user.getDistrict());
		detail_adress = nullToEmpty(user.getAddressDetail());
		((TextView) findViewById(R.id.screens_confirm_name_tv)).setText("姓名：" + nullToEmpty(realName));
		((TextView) findViewById(R.id.screens_confirm_phone_tv)).setText("手机：" + nullToEmpty(phone));
		((TextView) findViewById(R.id.screens_confirm_address_tv)).setText("地址：" + postAdress + detail_adress);
		mConfirmBtn = (Button) findViewById(R.id.screens_confirm_btn);
		onclick(mConfirmBtn);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.screens_confirm_btn || Tool.avoidFastClick(800)) {
			return;
		}
		if (!Tool.isHaveInternet(this)) {
			ToastUtil.shortToast(this, getResources().getString(R.string.network_error));
			return;
		}
		mConfirmBtn.setEnabled(false);
		Tool.ShowSmallProgressDialog(this, getResources().getString(R.string.data_processing), true);
		if ("APPLY_SAFE_KEEP".equals(FLAG)) {
			applySafeKeep();
		} else if ("APPLY_MEMBER".equals(FLAG)) {
			queryGoods("member");
		} else if ("APPLY_VOLUNTEER".equals(FLAG)) {
			queryGoods("volunteer");
		} else {
			showResult(null);
		}
	}

	/**
	 * 查询商品信息，成功后进入订单确认页面
	 */
	private void queryGoods(String gtype) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "special");
		bundle.putString("gtype", gtype);
		DataManager manager = new SearchDataManager();
		manager.getData(this, bundle, HttpRequestID.QUERY_GOODS, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
				showResult(getResources().getString(R.string.network_error));
			}

			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				ProInfoBean data = (ProInfoBean) obj;
				if (data.getSuccess() != 1) {
					showResult(data.getMessage());
					return;
				}
				final Bundle bundle = new Bundle();
				bundle.putString("flag", FLAG);
				bundle.putString("detail_adress", detail_adress);
				bundle.putString("addresseeName", realName);
				bundle.putString("deliveryAdress", postAdress);
				bundle.putString("goodsName", data.getName());
				bundle.putInt("goodsAmount", data.getAmount());
				bundle.putString("remark", data.getRemark());
				bundle.putFloat("price", data.getPrice());
				bundle.putFloat("postPrice", data.getPostprice());
				bundle.putFloat("discount", data.getDiscount());
				bundle.putString("phone", phone);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Tool.closeSMallProgressDialog();
						mConfirmBtn.setEnabled(true);
						startActivity(ConfirmInfosActivity.this, AccountConfirmOrderActivity.class, bundle);
					}
				});
			}

			@Override
			public void onDBDataCallBack(Object obj) {
			}
		});
	}

	/**
	 * 申请永恒锁
	 */
	private void applySafeKeep() {
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		Bundle bundle = new Bundle();
		bundle.putString("clienttoken", user.getClientToken());
		bundle.putString("serverauth", user.getServerAuth());
		DataManager manager = new SearchDataManager();
		manager.getData(this, bundle, HttpRequestID.APPLY_LOCK, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
				showResult(getResources().getString(R.string.network_error));
			}

			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				showResult(((Bundle) obj).getString("message"));
			}

			@Override
			public void onDBDataCallBack(Object obj) {
			}
		});
	}

	/**
	 * 关闭进度框、提示信息并恢复按钮
	 */
	private void showResult(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tool.closeSMallProgressDialog();
				mConfirmBtn.setEnabled(true);
				if (message != null) {
					ToastUtil.shortToast(ConfirmInfosActivity.this, message);
				}
			}
		});
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}
}
