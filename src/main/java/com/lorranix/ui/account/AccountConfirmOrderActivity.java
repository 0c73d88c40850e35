/*
 * Shows an order confirmation screen for the member, volunteer and memory stick flows, then
 * submits the order and hands off to OrderPayActivity. onCreate reads the "flag" and pricing
 * extras, binds the views, wires clicks and calls initDate, which fills the address from the
 * stored login user and renders the goods text and total. For APPLY_MEMBER_PAY the price is
 * fetched by queryPrice, whose reply overwrites the price fields and calls initDate again. onClick
 * either opens the address editor, whose result onActivityResult copies back, or sends the order
 * request chosen by the flag. The static instance field points at the live activity until
 * onDestroy clears it.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.ProInfoDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.ui.register.OrderPayActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.text.DecimalFormat;

public class AccountConfirmOrderActivity extends BaseActivity {

    private TextView tv_post_goods_type;
    private RelativeLayout rl_part_one;
    private TextView tv_addressee_name;
    private TextView tv_goods_name;
    private TextView tv_addressee_adress;
    private TextView tv_addressee_phone;
    private TextView tv_good_price;
    private TextView bt_submit_order;
    private String addresseeName;
    private String deliveryAdress;
    private Context mContext;
    private String goodsName;
    private String remark;
    /**
     * Unit price; with discount and postPrice it gives totalPrice = price * discount + postPrice,
     * so 100, 0.9 and 10 give 100.
     */
    private float price;
    private float discount;
    private float postPrice;
    private ImageView iv_emblem_icon;
    /**
     * Chooses the flow; the code compares it with APPLY_MEMBER, UPGRADE_PAY, APPLY_VOLUNTEER,
     * APPLY_SAFE_KEEP and APPLY_MEMBER_PAY, and any other value sets no goods text in initDate.
     */
    private String FLAG;
    private TextView tv_order_count;
    /**
     * Static handle to the current screen, assigned at the start of onCreate and set back to null
     * in onDestroy.
     */
    public static AccountConfirmOrderActivity instance = null;
    private TextView tv_goods_info;
    private String phone;
    /**
     * userName and passWord are read from the extras only in the APPLY_MEMBER_PAY flow and stay
     * null otherwise; they are forwarded to OrderPayActivity and LoginActivity.
     */
    private String userName;
    private String passWord;
    /**
     * Login user loaded in initDate; supplies the address ids and, for most flags, the clienttoken
     * and serverauth sent with the order.
     */
    private UserBean bean;
    private String provinceStr;
    private String cityStr;
    private String districtStr;
    private String detail_adress;
    private int provinceid;
    private int cityid;
    private int districtid;
    /**
     * Amount shown in both price views and tested before submitting; it is recomputed whenever
     * price, discount or postPrice change.
     */
    private float totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the layout is set, so the static handle exists for the whole life of the
        // screen.
        instance = this;
        setContentView(R.layout.account_confirm_order);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FLAG = bundle.getString("flag");
            // The query starts before the remaining extras are read; once its reply reaches the UI
            // thread, the server's name, remark and prices replace the values read below.
            if ("APPLY_MEMBER_PAY".equals(FLAG)) {
                queryPrice("member");
                userName = bundle.getString("userName");
                passWord = bundle.getString("passWord");
            }
            addresseeName = bundle.getString("addresseeName");
            deliveryAdress = bundle.getString("deliveryAdress");
            detail_adress = bundle.getString("detail_adress");
            goodsName = bundle.getString("goodsName");
            remark = bundle.getString("remark");
            // Bundle.getFloat returns 0 for a missing key, so with no extras the total is 0 * 0 +
            // 0 = 0, which makes the submit button re-query the price.
            price = bundle.getFloat("price");
            discount = bundle.getFloat("discount");
            postPrice = bundle.getFloat("postPrice");
            phone = bundle.getString("phone");
            // With price 200, discount 0.5 and postPrice 8 this gives 108, rendered later as
            // "108.00".
            totalPrice=price*discount+postPrice;

        }
        // initViews must run before initDate, because initDate writes straight into the views it
        // looks up.
        initViews();
        initEvents();
        initDate();
    }

    /**
     * Asks the server for goods data of the given type ("member" or "volunteer" at the call sites)
     * with flag "special". A success value of 1 caches the ProInfoBean, copies its fields,
     * recomputes totalPrice and re-renders; 0 shows the server message; any other value changes
     * nothing on screen.
     */
    public void queryPrice(String gtypee) {
        Tool.ShowSmallProgressDialog(mContext,
                getResources().getString(R.string.progress_dialog), true);
        Bundle bundle = new Bundle();
        bundle.putString("flag", "special");
        bundle.putString("gtype", gtypee);
        DataManager manager = new SearchDataManager();
        manager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS,
                new DataManager.IDataCallBack() {

                    @Override
                    public void onServerDataErrorCallBack(int errorCode,
                            HttpRequestID mHttpRequestID) {
                        // Dialog and toast work is posted to the UI thread, since the callback is
                        // not assumed to run there.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Tool.closeSMallProgressDialog();
                                ToastUtil
                                        .shortToast(
                                                mContext,
                                                getResources()
                                                        .getString(
                                                                R.string.network_error));
                            }
                        });
                    }

                    @Override
                    public void onServerDataCallBack(Object mObject,
                            HttpRequestID mHttpRequestID) {
                        Tool.closeSMallProgressDialog();
                        final ProInfoBean data;
                        final String message;
                        int success;
                        data = (ProInfoBean) mObject;
                        message = data.getMessage();
                        success = data.getSuccess();
                        if (success == 1) {// 成功
                            // The goods data is stored through ProInfoDaoService before the screen
                            // is updated.
                            ProInfoDaoService.addOrUpdate(mContext, data);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Tool.closeSMallProgressDialog();
                                    goodsName = data.getName();
                                    remark = data.getRemark();
                                    price = data.getPrice();
                                    discount = data.getDiscount();
                                    postPrice = data.getPostprice();
                                    // Same formula as onCreate, so the shown total always follows
                                    // the latest price fields.
                                    totalPrice=price*discount+postPrice;
                                    // Re-renders the goods line and both price views with the new
                                    // values.
                                    initDate();
                                }
                            });
                        } else if (success == 0) {// 失败
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    ToastUtil.shortToast(mContext, message);

                                }
                            });
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object mObject) {

                    }
                });
    }

    /**
     * The requests made here report back through DataManager callbacks, so these two overrides
     * have nothing to handle.
     */
    @Override
    public void HttpResponse(String dataJson, HttpRequestID mHttpRequestID) {

    }

    @Override
    public void HttpResponseError(int errorCode, HttpRequestID mHttpRequestID) {

    }

    /**
     * 初始化数据
     */
    private void initDate() {
        // Reads the login user afresh on every call; when one exists, its address parts and ids
        // replace the current ones, including the detail_adress taken from the extras.
        bean = UserDaoService.getLoginUser(EternalApp.getInstance()
                .getApplicationContext());
        if (bean != null) {
            provinceStr = bean.getProvince();
            cityStr = bean.getCity();
            districtStr = bean.getDistrict();
            detail_adress = bean.getAddressDetail();
            provinceid = bean.getProvinceid();
            cityid = bean.getCityid();
            districtid = bean.getDistrictid();
        }
        // Flag decides the emblem and goods text: member flows show the formal user icon,
        // volunteers the volunteer icon, and APPLY_SAFE_KEEP keeps the icon but changes the goods
        // type label.
        if ("APPLY_MEMBER".equals(FLAG) || "UPGRADE_PAY".equals(FLAG)) {
            iv_emblem_icon.setImageResource(R.drawable.formal_user_icon);
            if (!TextUtils.isEmpty(remark)) {//正式会员，志愿者处理
                // Goods name and remark are joined by a tab; an empty or null remark shows the
                // name alone.
                tv_goods_name.setText(goodsName + "\t" + remark);
            } else {
                tv_goods_name.setText(goodsName);
            }
        } else if ("APPLY_VOLUNTEER".equals(FLAG)) {
            iv_emblem_icon.setImageResource(R.drawable.volenteer_user_icon);
            if (!TextUtils.isEmpty(remark)) {//正式会员，志愿者处理
                tv_goods_name.setText(goodsName + "\t" + remark);
            } else {
                tv_goods_name.setText(goodsName);
            }
        } else if ("APPLY_SAFE_KEEP".equals(FLAG)) {
            tv_post_goods_type.setText(R.string.post_memory_strick);
            if (!TextUtils.isEmpty(remark)) {
                tv_goods_name.setText(goodsName + "\t" + remark);
            } else {
                tv_goods_name.setText(goodsName);
            }
        } else if ("APPLY_MEMBER_PAY".equals(FLAG)) {
            iv_emblem_icon.setImageResource(R.drawable.formal_user_icon);
            if (!TextUtils.isEmpty(remark)) {//正式会员，志愿者处理
                tv_goods_name.setText(goodsName + "\t" + remark);
            } else {
                tv_goods_name.setText(goodsName);
            }
        }

        // 90 shows as "90.00", 0.5 as "0.50" and 0 as "0.00".
        DecimalFormat df = new DecimalFormat("0.00");
        // Both the item price and the order total show the same value, the full totalPrice with
        // postage included.
        tv_good_price.setText(getResources().getString(R.string.rmb_mark)
                + df.format(totalPrice));
        // The total is drawn in red.
        tv_order_count.setTextColor(Color.parseColor("#FF0000"));
        tv_order_count.setText(getResources().getString(R.string.rmb_mark)
                + df.format(totalPrice));
        // Recipient fields come from the extras or from onActivityResult; the user bean does not
        // overwrite them.
        tv_addressee_name.setText(addresseeName);
        tv_addressee_adress.setText(deliveryAdress);
        tv_addressee_phone.setText(phone);
    }

    private void initEvents() {
        // Passes the two views handled in onClick, the address row and the submit button.
        onclick(rl_part_one, bt_submit_order);
    }

    private void initViews() {
        tv_post_goods_type = (TextView) findViewById(R.id.tv_post_goods_type);
        rl_part_one = (RelativeLayout) findViewById(R.id.rl_part_one);
        tv_addressee_name = (TextView) findViewById(R.id.tv_addressee_name);
        tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
        tv_addressee_adress = (TextView) findViewById(R.id.tv_addressee_adress);
        tv_addressee_phone = (TextView) findViewById(R.id.tv_addressee_phone);
        tv_good_price = (TextView) findViewById(R.id.tv_good_price);
        iv_emblem_icon = (ImageView) findViewById(R.id.iv_emblem_icon);
        bt_submit_order = (TextView) findViewById(R.id.bt_submit_order);
        tv_order_count = (TextView) findViewById(R.id.tv_order_count);
        tv_goods_info = (TextView) findViewById(R.id.tv_goods_info);

    }

    /**
     * Dispatches taps on the address row and the submit button; the whole handler is skipped when
     * Tool.avoidFastClick(800) returns true.
     */
    @Override
    public void onClick(View v) {
        if (!Tool.avoidFastClick(800)) {
            Bundle bundle;
            Intent intent;
            bundle = new Bundle();
            switch (v.getId()) {
            case R.id.rl_part_one:
                // The editor always receives the "APPLY_MEMBER_PAY" tag, whatever FLAG is, along
                // with the current address so it can be prefilled.
                bundle.putString("tag", "APPLY_MEMBER_PAY");
                bundle.putString("provinceStr", provinceStr);
                bundle.putString("cityStr", cityStr);
                bundle.putString("districtStr", districtStr);
                bundle.putString("detail_adress", detail_adress);
                bundle.putInt("provinceid", provinceid);
                bundle.putInt("cityid", cityid);
                bundle.putInt("districtid", districtid);
                bundle.putString("addresseeName", addresseeName);
                bundle.putString("phone", phone);
                intent = new Intent(mContext, AccountEditPostAdressActivity.class);
                intent.putExtras(bundle);
                // Request code 1000 must match the check in onActivityResult, or the edited
                // address is ignored.
                startActivityForResult(intent, 1000);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.bt_submit_order:
            	AppLog.i("TT", "--submitorder--");
                // Without internet access nothing is sent and only a network error toast appears.
                if(Tool.isHaveInternet(mContext)){
                	// An empty name or a zero price or total means the price is not loaded yet, so
                	// this tap only re-queries it; the user taps again once the reply arrives.
                	// Flags other than the member and volunteer ones do nothing on such a tap.
                	if (TextUtils.isEmpty(goodsName) || price == 0 || totalPrice == 0) {
                		if ("APPLY_MEMBER".equals(FLAG) || "UPGRADE_PAY".equals(FLAG)) {
                			queryPrice("member");
                		} else if ("APPLY_VOLUNTEER".equals(FLAG)) {
                			queryPrice("volunteer");
                		}
                	} else {
                		Tool.ShowSmallProgressDialog(mContext,
                				getResources().getString(R.string.progress_dialog), true);
                		DataManager manager = new SearchDataManager();
                		Bundle paramBundle = new Bundle();
                		paramBundle.putString("country",
                				getResources().getString(R.string.country_china));
                		paramBundle.putString("provinceStr", provinceStr);
                		paramBundle.putString("cityStr", cityStr);
                		paramBundle.putString("districtStr", districtStr);
                		// The country is sent both as a name from resources and as the fixed id
                		// 86, next to the province, city and district ids.
                		paramBundle.putInt("countryid", 86);
                		paramBundle.putInt("provinceid", provinceid);
                		paramBundle.putInt("cityid", cityid);
                		paramBundle.putInt("districtid", districtid);
                		// The display address goes as oraddress, with recipient name and phone;
                		// zipcode and message are always empty.
                		paramBundle.putString("oraddress", deliveryAdress);
                		paramBundle.putString("orname", addresseeName);
                		paramBundle.putString("orphone", phone);
                		paramBundle.putString("zipcode", "");
                		paramBundle.putString("ormessage", "");
                		HttpRequestID requestID = null;
                		// Flag picks both the request type and where the tokens come from;
                		// APPLY_SAFE_KEEP also sends the user name and real name.
                		if ("APPLY_SAFE_KEEP".equals(FLAG)) {
                			paramBundle.putString("clienttoken", bean.getClientToken());
                			paramBundle.putString("serverauth", bean.getServerAuth());
                			requestID = HttpRequestID.BUY_MEMORY_STICK;
                			paramBundle.putString("username", bean.getUserName());
                			paramBundle.putString("realname", bean.getRealName());
                		} else if ("APPLY_MEMBER".equals(FLAG)
                				|| "UPGRADE_PAY".equals(FLAG)) {
                			paramBundle.putString("clienttoken", bean.getClientToken());
                			paramBundle.putString("serverauth", bean.getServerAuth());
                			requestID = HttpRequestID.APPLY_MEMBER;
                		} else if ("APPLY_MEMBER_PAY".equals(FLAG)) {
                			// The member payment flow prefers the in-memory login user and falls
                			// back to the one stored through UserDaoService.
                			if (User.getLoginUser() != null) {
                				paramBundle.putString("clienttoken", User
                						.getLoginUser().getClientToken());
                				paramBundle.putString("serverauth", User.getLoginUser()
                						.getServerAuth());
                			} else {
                				paramBundle.putString(
                						"clienttoken",
                						UserDaoService.getLoginUser(
                								EternalApp.getInstance()
                								.getApplicationContext())
                								.getClientToken());
                				paramBundle.putString(
                						"serverauth",
                						UserDaoService.getLoginUser(
                								EternalApp.getInstance()
                								.getApplicationContext())
                								.getServerAuth());
                			}
                			// APPLY_MEMBER_PAY uses the same request as APPLY_MEMBER and
                			// UPGRADE_PAY; only the token source differs.
                			requestID = HttpRequestID.APPLY_MEMBER;
                		} else if ("APPLY_VOLUNTEER".equals(FLAG)) {
                			paramBundle.putString("clienttoken", bean.getClientToken());
                			paramBundle.putString("serverauth", bean.getServerAuth());
                			requestID = HttpRequestID.APPLY_VOLUNTEER;
                		}
                		manager.getData(mContext, paramBundle, requestID,
                				new DataManager.IDataCallBack() {

                			@Override
                			public void onServerDataErrorCallBack(
                					int errorCode, HttpRequestID mHttpRequestID) {
                				// A server error only enables the submit button again.
                				bt_submit_order.setEnabled(true);
                				bt_submit_order.setClickable(true);
                			}

                			@Override
                			public void onServerDataCallBack(Object mObject,
                					HttpRequestID mHttpRequestID) {
                				final OrderBean orderBean;
                				final String message;
                				int success;
                				orderBean = (OrderBean) mObject;
                				message = orderBean.getMessage();
                				success = orderBean.getSuccess();
                				// On success the order is saved through OrderDaoService, and its
                				// number and amount, with the flag and credentials, go to the
                				// payment screen.
                				if (success == 1) {// 成功
                					OrderDaoService.addOrUpdate(mContext, orderBean);
                					final Bundle bundletemp = new Bundle();
                					bundletemp.putString("flag", FLAG);
                					bundletemp.putString("orderNumber",
                							orderBean.getOrderNumber());
                					bundletemp.putFloat("orderAmount",
                							orderBean.getOrderAmount());
                					bundletemp.putString("userName", userName);
                					bundletemp.putString("passWord", passWord);

                					// Starting the payment screen and re-enabling the button are
                					// UI work, so they are posted to the UI thread.
                					runOnUiThread(new Runnable() {
                						public void run() {
                							Tool.closeSMallProgressDialog();
                							/**
												 *弹出支付页面
												 */
                							startActivity(mContext,
													OrderPayActivity.class,
													bundletemp);
                							bt_submit_order.setEnabled(true);
                							bt_submit_order.setClickable(true);
                						}
                					});
                				} else if (success == 0) {// 失败
                					// Failure closes the dialog, shows the server's message and
                					// enables the button again; success values other than 1 or 0
                					// produce no reaction.
                					runOnUiThread(new Runnable() {

                						public void run() {
                							Tool.closeSMallProgressDialog();
                							ToastUtil.shortToast(mContext, message);
                							bt_submit_order.setEnabled(true);
                							bt_submit_order.setClickable(true);
                						}
                					});
                				}
                			}

                			@Override
                			public void onDBDataCallBack(Object mObject) {

                			}
                		});
                	}
                }else{
                	ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
                }
                break;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the address editor's reply, request 1000 with result code 2003, is applied; other
        // results and a missing extras bundle leave the address unchanged.
        if( requestCode == 1000 && resultCode == 2003){
        	Bundle bundle = data.getExtras();
        	if(bundle != null){
        		addresseeName = bundle.getString("addresseeName");
        		tv_addressee_name.setText(addresseeName);
        		phone = bundle.getString("phone");
        		tv_addressee_phone.setText(phone);
        		provinceStr = bundle.getString("provinceStr");
        		cityStr = bundle.getString("cityStr");
        		districtStr = bundle.getString("districtStr");
        		provinceid = bundle.getInt("provinceid");
        		cityid = bundle.getInt("cityid");
        		districtid = bundle.getInt("districtid");
        		// The editor returns the detail under "addressdetail" and the full display address
        		// under "retStr", keys that differ from the ones sent to it.
        		detail_adress = bundle.getString("addressdetail");
        		deliveryAdress = bundle.getString("retStr");
        		tv_addressee_adress.setText(deliveryAdress);
        	}
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem item) {
        // Up button: in the member payment flow, when the login user has a mobile number, a
        // confirmation dialog replaces the normal navigation.
        if (item.getItemId() == android.R.id.home) {
            if ("APPLY_MEMBER_PAY".equals(FLAG) && !TextUtils.isEmpty(bean.getMobile())) {
                CenterDialog centerDialog = new CenterDialog(mContext,
                        getResources().getString(R.string.dialog_tip),
                        getResources().getString(R.string.apply_member_exit));
                centerDialog
                        .setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

                            @Override
                            public void onClickPositiveButton() {
                                // Confirming sends the saved credentials to LoginActivity with
                                // flag "VipRegister", finishes the FragmentManagerActivity
                                // instance if one is live, and then finishes this screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("name", userName);
                                bundle.putString("pwd", passWord);
                                bundle.putString("flag", "VipRegister");
                                startActivity(mContext, LoginActivity.class,
                                        bundle);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                if (FragmentManagerActivity.instance != null) {
                                    FragmentManagerActivity.instance.finish();
                                }
                                finish();
                            }

                            @Override
                            public void onClickNegativeButton() {

                            }
                        });
                centerDialog.show();
                // False tells the framework the home event was not consumed here, because the
                // dialog now decides what happens.
                return false;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the Up button, so both exits from the member payment flow ask before
        // leaving.
        if ("APPLY_MEMBER_PAY".equals(FLAG) && !TextUtils.isEmpty(bean.getMobile())) {
            CenterDialog centerDialog = new CenterDialog(mContext,
                    getResources().getString(R.string.dialog_tip),
                    getResources().getString(R.string.apply_member_exit));
            centerDialog
                    .setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

                        // Same confirm action as the Up button dialog: log in with the saved
                        // credentials and close the registration screens.
                        @Override
                        public void onClickPositiveButton() {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", userName);
                            bundle.putString("pwd", passWord);
                            bundle.putString("flag", "VipRegister");
                            startActivity(mContext, LoginActivity.class,
                                    bundle);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            if (FragmentManagerActivity.instance != null) {
                                FragmentManagerActivity.instance.finish();
                            }
                            finish();
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
            centerDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so it does not point at a destroyed activity.
        if (instance != null) {
            instance = null;
        }
    }
}
