/*
 * Fills a read-only order screen from the OrderBean extra and routes its two actions. onCreate
 * must call initViews before initData, because initData writes into the views that initViews looks
 * up. The pay button hands the order's number, amount and tn to OrderPayActivity. The cancel menu
 * item confirms in a CenterDialog, shows a progress dialog and calls cancelOrder. That callback
 * closes the dialog, deletes the local copy of the order on success and finishes. The bean and
 * ordernumber fields are shared by the click, menu and cancel paths.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.register.OrderPayActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows one order passed in the Serializable extra "order". Unpaid orders (status 0) get a pay
 * button that opens OrderPayActivity, and orders with payStatus 0 get a cancel menu.
 */
@SuppressLint("SimpleDateFormat")
public class AccountOrderDetailActivity extends BaseActivity {

	/**
	 * View references looked up once in initViews; every later method assumes they are non-null.
	 */
	private TextView tv_consignee, tv_phone, tv_delivery_adress, tv_good_introduction, tv_price, tv_order_number, tv_order_time, tv_order_count,
			tv_order_state,tv_order_paid_count;
	private ImageView iv_good_icon;
	private Context mContext;
	/**
	 * Copied from the bean in initData to pick the icon; values other than "member", "memory" and
	 * "volunteer" leave the layout's default image.
	 */
	private String orderType;
	/**
	 * Passed through setImage as the third argument of ImageLoader.DisplayImage; it starts false.
	 */
	private boolean mBusy = false;
	private ImageLoader imageLoader = null;
	private OrderBean bean;
	private RelativeLayout rl_pay_item,rl_item_paied;
	private TextView bt_submit_order;
	/**
	 * Set only when a bean is present, so with no "order" extra it stays null and the cancel menu
	 * path does nothing.
	 */
	private String ordernumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_order_detail);
		mContext = this;
		imageLoader = new ImageLoader(mContext);
		bean = (OrderBean) getIntent().getSerializableExtra("order");
		getSupportActionBar().setTitle(getResources().getString(R.string.order_infos));
		// Reordering these two calls would make initData write to null views and throw.
		initViews();
		initData();

	}

	/**
	 * The same URL and view go to DisplayImage either way; only the boolean argument follows
	 * mBusy.
	 */
	private void setImage(final ImageView imageView, final String urlString) {
		if (!mBusy) {
			imageLoader.DisplayImage(urlString, imageView, false);
		} else {
			imageLoader.DisplayImage(urlString, imageView, true);
		}
	}

	private void initData() {
		// With no "order" extra every view keeps its layout text and both pay rows keep their
		// layout visibility.
		if (bean != null) {

			orderType = bean.getOrType();
			ordernumber = bean.getOrderNumber();
			tv_consignee.setText(bean.getOrName());
			tv_phone.setText(bean.getOrPhone());
			tv_delivery_adress.setText(bean.getOrAddress());

			// Statuses 0 to 4 each map to one label; any other value leaves tv_order_state with
			// its layout text.
			if (bean.getStatus() == 0) {
				tv_order_state.setText(R.string.wait_pay);
			}
			if (bean.getStatus() == 1) {
				tv_order_state.setText(R.string.wait_post);
			} 
			if (bean.getStatus() == 2) {
				tv_order_state.setText(R.string.wait_recive);
			} 
			if (bean.getStatus() == 3) {
				tv_order_state.setText(R.string.success_finish);
			} 
			if (bean.getStatus() == 4) {
				tv_order_state.setText(R.string.been_cancel);
			} 
			// String concatenation turns a null title or remark into the text "null".
			tv_good_introduction.setText(bean.getTitle()+" "+bean.getRemark());
			// The pattern "0.00" always gives two fraction digits, so 12.5 shows as "12.50" and 0.5
			// as "0.50".
			DecimalFormat  df = new DecimalFormat("0.00");
			tv_price.setText(getResources().getString(R.string.rmb_mark) + df.format(bean.getOrderAmount()));
			tv_order_number.setText(bean.getOrderNumber());
			if ("member".equals(orderType)) {
				iv_good_icon.setImageResource(R.drawable.formal_user_icon);
			} else if ("memory".equals(orderType)) {
				// The default image is set first so it stays in place when the URL is empty or the
				// loader has not delivered yet.
				iv_good_icon.setImageResource(R.drawable.eternal_default_img);
				if (!TextUtils.isEmpty(bean.getImage())) {
					setImage(iv_good_icon, bean.getImage());
				}

			} else if ("volunteer".equals(orderType)) {
				iv_good_icon.setImageResource(R.drawable.volenteer_user_icon);
			}
			// createTime is read as epoch milliseconds and shown as a date only, in the device's
			// default time zone, so the same order can show different days in different zones.
			long time = bean.getCreateTime();
			Calendar c = Calendar.getInstance();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			c.setTimeInMillis(time);
			tv_order_time.setText(format.format(c.getTime()));
			// Status 0 shows the amount in the pay row with the pay button; every other status
			// shows it in the paid row and hides the button.
			if (bean.getStatus() == 0) {
				rl_item_paied.setVisibility(View.GONE);
				rl_pay_item.setVisibility(View.VISIBLE);
				bt_submit_order.setVisibility(View.VISIBLE);
				DecimalFormat  dformat = new DecimalFormat("0.00");
				tv_order_count.setText(getResources().getString(R.string.rmb_mark) + dformat.format(bean.getOrderAmount()));
			} else {
				rl_pay_item.setVisibility(View.GONE);
				rl_item_paied.setVisibility(View.VISIBLE);
				DecimalFormat  dformat = new DecimalFormat("0.00");
				tv_order_paid_count.setText(getResources().getString(R.string.rmb_mark) + dformat.format(bean.getOrderAmount()));
				bt_submit_order.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_delivery_adress = (TextView) findViewById(R.id.tv_delivery_adress);
		tv_good_introduction = (TextView) findViewById(R.id.tv_good_introduction);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_order_number = (TextView) findViewById(R.id.tv_order_number);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		tv_order_state = (TextView) findViewById(R.id.tv_order_state);
		iv_good_icon = (ImageView) findViewById(R.id.iv_good_icon);
		rl_pay_item = (RelativeLayout) findViewById(R.id.rl_pay_item);
		rl_item_paied = (RelativeLayout) findViewById(R.id.rl_item_paied);
		tv_order_paid_count = (TextView) findViewById(R.id.tv_order_paid_count);
		bt_submit_order = (TextView) findViewById(R.id.bt_submit_order);
		// onClick below routes by view id, so this listener only acts on bt_submit_order.
		bt_submit_order.setOnClickListener(this);
		
		
		
	}

	@Override
	public void HttpResponse(String resultString, HttpRequestID httpRequestID) {

	}

	@Override
	public void HttpResponseError(int iStatusCode, HttpRequestID httpRequestFlag) {

	}

	
	@Override
	public void onClick(View v) {
		// When Tool.avoidFastClick(600L) returns true the click is ignored before any other check.
		if (Tool.avoidFastClick(600L)) {
			return;
		}
		if(v.getId() == R.id.bt_submit_order){
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
				return;
			}
			
			// The button is disabled while the pay screen is launched and re-enabled right after
			// startActivity returns; with a null bean it stays disabled.
			bt_submit_order.setEnabled(false);
			bt_submit_order.setClickable(false);
			if (bean != null) {
				Bundle bundle = new Bundle();
				bundle.putString("orderNumber", bean.getOrderNumber());
				// The amount travels as a float; OrderPayActivity receives the same value that is
				// shown here.
				bundle.putFloat("orderAmount",bean.getOrderAmount());
				bundle.putString("tn", bean.getTn());
				bundle.putString("flag", "ORDERS");
				startActivity(mContext, OrderPayActivity.class, bundle);
				
				bt_submit_order.setEnabled(true);
				bt_submit_order.setClickable(true);
			}
		}
	}

	
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu depends on payStatus, while the pay button in initData depends on status, so
		// the two can disagree for one order.
		if(bean != null && bean.getPayStatus()==0){
			getSupportMenuInflater().inflate(R.menu.cancle_order_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/** 取消订单 */
	private void cancelOrder(final String ordernumber) {
		// Sends the logged-in user's serverauth and clienttoken with the order number as a
		// CANCEL_ORDER request.
		DataManager dataManager = new SearchDataManager();
		Bundle paramBundle = new Bundle();
		paramBundle.putString("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
		paramBundle.putString("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
		paramBundle.putString("ordernum", ordernumber);
		dataManager.getData(mContext, paramBundle, HttpRequestID.CANCEL_ORDER, new DataManager.IDataCallBack() {
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID httpRequestFlag) {
				// The response is cast to OrderBean; success 1 and 0 are handled, and any other
				// value leaves the progress dialog open.
				final OrderBean mOrderBean = (OrderBean) object;
				final String message = mOrderBean.getMessage();
				int mSuccess = mOrderBean.getSuccess();
				if (mSuccess == 1) {
					// On success the dialog close and the database lookup and delete run in the
					// callback itself; only the toast and finish are posted to the UI thread.
					Tool.closeSMallProgressDialog(); 
					OrderBean cOrderBean = OrderDaoService.queryOrderByNumber(mContext,UserDaoService
							.getLoginUser(EternalApp.getInstance()).getUserId(), mOrderBean.getOrderNumber());
					if (cOrderBean != null) {
						OrderDaoService.delOrder(mContext, cOrderBean);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtil.shortToast(mContext, message);
							finish();
						}
					});
				}
				if (mSuccess == 0) {
					runOnUiThread(new Runnable() {
						public void run() {
							Tool.closeSMallProgressDialog(); 
							ToastUtil.shortToast(mContext, message);
						}
					});
				}
			}

			@Override
			public void onDBDataCallBack(Object dbOperation) {

			}

			@Override
			public void onServerDataErrorCallBack(int iStatusCode,
					HttpRequestID httpRequestFlag) {
				// Any transport error closes the progress dialog and shows the generic network
				// message.
				runOnUiThread(new Runnable() {
					public void run() {
						Tool.closeSMallProgressDialog(); 
						ToastUtil.shortToast(mContext,
						getResources().getString(R.string.network_error));
					}
				});
			}
		});
	}

	/**
	 * 点击取消订单选项菜单
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_cancel_order) {
			AppLog.i("TT", "--ordernumber--" + ordernumber);
			if (Tool.isHaveInternet(mContext)) {
				// An empty order number makes the menu item do nothing, with no toast.
				if (!TextUtils.isEmpty(ordernumber)) {
					CenterDialog centerDialog = new CenterDialog(mContext, getResources().getString(R.string.confirm_cancel_order));
					centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
						
						@Override
						public void onClickPositiveButton() {
							// The progress dialog opens before the request; cancelOrder's
							// callbacks are what close it.
							Tool.ShowSmallProgressDialog(mContext, getResources().getString(R.string.progress_dialog), true);
							cancelOrder(ordernumber);
						}
						
						@Override
						public void onClickNegativeButton() {
							
						}
					});
					centerDialog.show();
				}
			}else{
				ToastUtil.shortToast(mContext,
						getResources().getString(R.string.network_error));
			}

		}

		// The cancel item is not consumed here; it still goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	
	
	
	
	
	
}
