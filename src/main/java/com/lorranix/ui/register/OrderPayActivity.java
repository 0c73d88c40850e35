/*
 * Shows an order's number and amount, lets the user start payment, and reacts to the payment
 * result that comes back in onActivityResult. onCreate reads the order and a mode string from the
 * launching intent. onClick either uses a tn it already holds or first asks the server for one
 * with a PUSH_ORDER request. When the result reports success, forceRequest re-queries the order
 * and updates the stored login user, and FLAG picks the next screen; the APPLY_SAFE_KEEP mode also
 * calls applySafeKeep. Server replies arrive in IDataCallBack objects that post UI work through
 * runOnUiThread.
 */
package com.lorranix.ui.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.account.AccountConfirmOrderActivity;
import com.lorranix.ui.account.ThreeTabFragmentActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.DecimalFormat;

/**
 * The activity itself is registered as the click listener of bt_get_tn, so button taps reach the
 * onClick override below.
 */
public class OrderPayActivity extends BaseActivity
{
    private TextView tv_order_number;
    private TextView tv_pay_amount;
    private TextView tv_pay_method;
    /**
     * The only action button. It is disabled while a PUSH_ORDER request is outstanding, and that
     * request's callbacks enable it again.
     */
    private Button bt_get_tn;

    /**
     * Read with getFloat, so it is 0 when the extra is absent. It is only used for display in
     * initData.
     */
    private float orderAmount;
    private String orderNumber;
    /**
     * The payment tn passed in by the caller. When it is empty, onClick requests one from the
     * server instead.
     */
    private String tn;
    /**
     * Mode string taken from the "flag" extra. onActivityResult and forceRequest compare it with
     * fixed literals such as "ORDERS" or "BUY_MEM_STICK" to decide where to navigate and which
     * user fields to set.
     */
    private String FLAG;
    /**
     * Filled only in APPLY_MEMBER_PAY mode. After a successful payment it is forwarded to
     * LoginActivity together with passWord, as "name" and "pwd".
     */
    private String userName;
    private String passWord;
    /**
     * Holds the activity itself, so that inner Runnables and callbacks can pass it to toasts and
     * DAO calls.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_register_pay_order);
        this.mContext = this;
        
        // Without extras, every string field stays null and orderAmount stays 0, so the screen
        // shows no order number and an amount of 0.00.
        if (getIntent().getExtras() != null)
        {
            FLAG = getIntent().getExtras().getString("flag");
            orderNumber = getIntent().getExtras().getString("orderNumber");
            orderAmount = getIntent().getExtras().getFloat("orderAmount");
            tn = getIntent().getExtras().getString("tn");
            AppLog.i("TT", "--FLAG--" + FLAG + "-- TN --" + tn);

            if ("APPLY_MEMBER_PAY".equals(FLAG))
            {
                userName = getIntent().getExtras().getString("userName");
                passWord = getIntent().getExtras().getString("passWord");
            }
        }
        // The order of these calls matters: initEvents and initData both use the views that
        // initViews looks up.
        initViews();
        initEvents();
        initData();
    }

    private void initData()
    {
        tv_order_number.setText(orderNumber);
        tv_pay_amount.setTextColor(Color.parseColor("#FF0000"));
        // The pattern always prints two decimals. For example, 12.5f becomes "12.50" and 3f
        // becomes "3.00"; the result is then prefixed with the R.string.rmb_mark text.
        DecimalFormat df = new DecimalFormat("0.00");
        String str = getResources().getString(R.string.rmb_mark) + df.format(orderAmount);
        tv_pay_amount.setText(str);
        tv_pay_method.setText(getResources().getString(R.string.pay_method));
    }

    private void initViews()
    {
        tv_order_number = (TextView)findViewById(R.id.tv_order_number);
        tv_pay_amount = (TextView)findViewById(R.id.tv_pay_amount);
        tv_pay_method = (TextView)findViewById(R.id.tv_pay_method);
        bt_get_tn = (Button)findViewById(R.id.bt_get_tn);

    }

    private void initEvents()
    {
        bt_get_tn.setOnClickListener(this);
    }

    /**
     * Does nothing with the reply. Every request sent from this screen passes its own
     * IDataCallBack to getData.
     */
    @Override
    public void HttpResponse(String data, HttpRequestID request)
    {

    }

    /**
     * The toast is posted through runOnUiThread, so it appears on the UI thread whichever thread
     * reports the error.
     */
    @Override
    public void HttpResponseError(int resultCode, HttpRequestID request)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                    ToastUtil.shortToast(mContext,
                            getResources().getString(R.string.network_error));
            }
        });
    }

    /**
     * Only delegates to the superclass; no menu items are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        AppLog.i("TT", "--requestCode--" + requestCode + "--resultCode--"
                + resultCode);
        // Returns silently when no result intent or no extras came back. The screen stays open and
        // nothing is stored.
        if (data == null || data.getExtras() == null)
        {
            return;
        }
        Bundle extras = data.getExtras();
        String result = extras.getString("pay_result");
        AppLog.i("TT", "-- result --" + result);

        // The comparison ignores case, so "SUCCESS" also counts. A value other than success, fail
        // or cancel produces no toast.
        if (result.equalsIgnoreCase("success"))
        {
            // Starts the server re-query before choosing the next screen. Its callback updates the
            // stored user separately from the navigation below.
            forceRequest();
            // Each FLAG check below matches a different literal, so at most one branch runs;
            // APPLY_MEMBER and APPLY_VOLUNTEER share one branch. This bundle carries that branch's
            // extras to the next screen.
            final Bundle bundle = new Bundle();
            
            if ("APPLY_MEMBER_PAY".equals(FLAG))//会员在线支付
            {
                bundle.putString("name", userName);
                bundle.putString("pwd", passWord);
                // The login screen receives the credentials together with the "VipRegister" flag.
                bundle.putString("flag", "VipRegister");
                
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivityClearTop(mContext, LoginActivity.class, bundle);
                        EternalApp.getInstance().onTerminate();
                        // AccountConfirmOrderActivity keeps a static instance. When that instance
                        // is still set, it is finished along with this activity.
                        if (AccountConfirmOrderActivity.instance != null)
                        {
                            AccountConfirmOrderActivity.instance.finish();
                        }
                        finish();
                    }
                });
                
            }
            if ("BUY_MEM_STICK".equals(FLAG))//个人中心---记忆棒在线支付
            {
                // ThreeTabFragmentActivity is opened with flag "MEMORY_STICK". The buyms field
                // itself is set in forceRequest's callback, not here.
                bundle.putString("flag", "MEMORY_STICK");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivityClearTop(mContext, ThreeTabFragmentActivity.class, bundle);
                        finish();
                    }
                });
            }
            if ("APPLY_SAFE_KEEP".equals(FLAG))//个人中心---密码启动--申请代保管
            {
                // The lock-state change happens in applySafeKeep's callback. The navigation below
                // is posted whatever that reply turns out to be.
                applySafeKeep();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivityClearTop(mContext, CircleMainActivity.class, bundle);
                        finish();
                    }
                });
            }
            if ("APPLY_MEMBER".equals(FLAG)||"APPLY_VOLUNTEER".equals(FLAG))//朋友圈--申请会员--升级志愿者--在线支付
            {
                // Both modes open CircleMainActivity with an empty bundle. The member or volunteer
                // field is set in forceRequest's callback.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivityClearTop(mContext, CircleMainActivity.class, bundle);
                        finish();
                    }
                });
            }
            if ("ORDERS".equals(FLAG))//账户---制定订单---点击支付按钮--在线支付
            {
                bundle.putString("flag", "REFRESH");
                AppLog.i("TT", "---refresh--");
                
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        // Looks up the stored order by the login user's id and orderNumber.
                        // Payment status 1 is then saved through addOrUpdate, and an orType of
                        // "member" or "volunteer" also updates and saves the login user.
                        OrderBean bean = OrderDaoService.queryOrderByNumber(mContext,
                                UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),
                                orderNumber);
                        bean.setPayStatus(1);//已付款状态
                        
                        if ("member".equals(bean.getOrType()))
                        {
                            UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                            ub.setMember(true);
                            UserDaoService.AddOrUpdata(mContext, ub);
                        }
                        else if ("volunteer".equals(bean.getOrType()))
                        {
                            UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                            ub.setVolunteer(true);
                            UserDaoService.AddOrUpdata(mContext, ub);
                        }
                        OrderDaoService.addOrUpdate(mContext, bean);
                        startActivityClearTop(mContext, ThreeTabFragmentActivity.class, bundle);
                        finish();
                    }
                });
            }
            if ("UPGRADE_PAY".equals(FLAG))//个人中心---升级账户信息--升级志愿者--在线支付
            {
                // Passes the mode itself, "UPGRADE_PAY", as the flag. This branch uses
                // startActivity rather than startActivityClearTop.
                bundle.putString("flag", FLAG);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startActivity(mContext, MoreActivity.class, bundle);//个人中心-设置
                        finish();
                    }
                });
            }
            // Shown for every successful result. If FLAG matched none of the branches above, this
            // screen simply stays open after the toast.
            ToastUtil.shortToast(mContext, getResources()
                    .getString(R.string.pay_success));
        }
        else if (result.equalsIgnoreCase("fail"))
        {
            // Fail and cancel only show a toast. The screen stays open, so the user can press the
            // button again.
            ToastUtil.shortToast(mContext, getResources().getString((R.string.pay_fail)));
        }
        else if (result.equalsIgnoreCase("cancel"))
        {
            ToastUtil.shortToast(mContext, getResources().getString((R.string.cancel_pay)));
        }
    }
    
  /**
   * Sends an APPLY_LOCK request with the login user's client token and server auth. A success
   * value of 0 shows the server message. A success value of 1 with errorcode "9000" sets lock
   * state 2 on the login user and saves it. Any other combination is ignored without feedback.
   */
  public void applySafeKeep()
  {
      DataManager dataManager = new SearchDataManager();
      Bundle data = new Bundle();
      data.putString("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
      data.putString("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());

      dataManager.getData(mContext, data, HttpRequestID.APPLY_LOCK, new DataManager.IDataCallBack()
      {
          @Override
          public void onServerDataCallBack(Object object,
                  HttpRequestID requestID)
          {
              // The reply is cast to a Bundle and read by the keys message, errorcode and success.
              final Bundle getObject = (Bundle)object;
              final String message = getObject.getString("message");
              final String errorCode = getObject.getString("errorcode");
              final int getSuccess = getObject.getInt("success");

              if (getSuccess == 0)
              {
                  runOnUiThread(new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          ToastUtil.shortToast(mContext, message);
                      }
                  });

              }
              if (getSuccess == 1)
              {
                  if ("9000".equals(errorCode))
                  {
                      runOnUiThread(new Runnable()
                      {
                          @Override
                          public void run()
                          {
                              UserBean testbean = UserDaoService.getLoginUser(EternalApp.getInstance());
                              testbean.setLockState(2);
                              // The same UserBean becomes the in-memory login user and is also
                              // written through UserDaoService, so both copies hold lock state 2.
                              User.setLoginUser(testbean);
                              UserDaoService.AddOrUpdata(mContext, testbean);
                              ToastUtil.shortToast(mContext, message);
                          }
                      });
                  }
              }
          }

          // A network failure only shows a toast; the stored lock state is left unchanged.
          @Override
          public void onServerDataErrorCallBack(int resultCode,
                  HttpRequestID requestID)
          {
              runOnUiThread(new Runnable()
              {
                  @Override
                  public void run()
                  {
                      ToastUtil.shortToast(mContext,
                              getResources().getString(R.string.network_error));
                  }
              });
          }

          @Override
          public void onDBDataCallBack(Object object)
          {

          }
      });
  }

  /**
   * Re-queries orderNumber through QUERY_ORDER with force "1"; the flag and type keys are sent
   * empty. On success 1 it sets the member, volunteer or buyms field of the login user according
   * to FLAG. It then looks at the first returned order's orType and saves the returned orders. On
   * success 0 it shows the server message.
   */
  private void forceRequest()
  {
      DataManager dataManager = new SearchDataManager();
      Bundle data = new Bundle();
      data.putString("flag", "");
      data.putString("type", "");
      data.putString("ordernum", orderNumber);
      data.putString("force", "1");

      dataManager.getData(mContext, data, HttpRequestID.QUERY_ORDER, new DataManager.IDataCallBack()
      {

          @Override
          public void onServerDataCallBack(Object object,
                  HttpRequestID requestID)
          {
              OrderBean orderBean = (OrderBean)object;

              // A null reply is ignored, so nothing is updated in that case.
              if (orderBean != null)
              {
                  String message = orderBean.getMessage();
                  int success = orderBean.getSuccess();

                  if (success == 0)
                  {
                      final String msg = message;
                      runOnUiThread(new Runnable()
                      {
                          @Override
                          public void run()
                          {
                              ToastUtil.shortToast(mContext, msg);
                          }
                      });
                  }
                  if (success == 1)
                  {
                      // Both member-paying modes set member to true. This happens regardless of
                      // the order's own type.
                      if ("APPLY_MEMBER_PAY".equals(FLAG) || "APPLY_MEMBER".equals(FLAG)) //会员在线支付 || 申请为会员
                      {
                          UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                          ub.setMember(true);
                          UserDaoService.AddOrUpdata(mContext, ub);
                      }
                      // APPLY_VOLUNTEER and UPGRADE_PAY both mark the user as a volunteer.
                      if ("APPLY_VOLUNTEER".equals(FLAG) || "UPGRADE_PAY".equals(FLAG)) //升级志愿者
                      {
                          UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                          ub.setVolunteer(true);
                          UserDaoService.AddOrUpdata(mContext, ub);
                      }
                      if ("BUY_MEM_STICK".equals(FLAG)) //购买记忆棒
                      {
                          UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                          ub.setBuyms(true);
                          UserDaoService.AddOrUpdata(mContext, ub);
                      }
                      // A null or empty list skips this step. Only the first order's orType is
                      // checked, but the whole list is passed to addOrUpdate.
                      if (orderBean.getOrders() != null)
                      {
                          if (orderBean.getOrders().size() > 0)
                          {
                              OrderBean bean = (OrderBean)orderBean.getOrders().get(0);
                              
                              // This can repeat an update made above. For example, FLAG
                              // "APPLY_MEMBER" together with a first order of type "member" sets
                              // member to true twice, and both writes store the same value.
                              if ("member".equals(((OrderBean)orderBean.getOrders().get(0)).getOrType()))
                              {
                                  UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                                  ub.setMember(true);
                                  UserDaoService.AddOrUpdata(mContext, ub);
                              }
                              else if ("volunteer".equals(((OrderBean)orderBean.getOrders().get(0)).getOrType()))
                              {
                                  UserBean ub = UserDaoService.getLoginUser(EternalApp.getInstance());
                                  ub.setVolunteer(true);
                                  UserDaoService.AddOrUpdata(mContext, ub);
                              }
                              OrderDaoService.addOrUpdate(mContext, orderBean.getOrders());
                          }
                      }
                  }
              }
          }

          // Errors are ignored: no toast is shown, and the navigation already chosen in
          // onActivityResult goes ahead.
          @Override
          public void onServerDataErrorCallBack(int resultCode,
                  HttpRequestID requestID)
          {

          }

          @Override
          public void onDBDataCallBack(Object object)
          {

          }
      });
  }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.bt_get_tn)
        {
            // Without internet the tap ends here, and the button keeps its state.
            if (!Tool.isHaveInternet(mContext))
            {
                ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
                return;
            }
            // When Tool.avoidFastClick(800L) returns true, the tap is dropped before any payment
            // or request starts.
            if (Tool.avoidFastClick(800L))
            {
                return;
            }

            // A tn supplied by the launching intent is used directly, with no server call.
            if (!TextUtils.isEmpty(tn))
            {
                AppLog.i("TT", "tn 有效---直接支付---" + tn);
                Tool.startSecurityUniformControls(this, tn);
            }
            else
            {
                // Setting both enabled and clickable to false blocks further taps until one of the
                // callbacks below restores them.
                bt_get_tn.setEnabled(false);
                bt_get_tn.setClickable(false);
                
                DataManager manager = new SearchDataManager();
                Bundle data = new Bundle();
                data.putString("ordernum", orderNumber);
                // Requests a tn for orderNumber with paytype "upmp" through PUSH_ORDER.
                data.putString("paytype", "upmp");

                manager.getData(mContext, data,
                        HttpRequestID.PUSH_ORDER, new DataManager.IDataCallBack()
                        {
                            @Override
                            public void onDBDataCallBack(Object object)
                            {
                            }

                            @Override
                            public void onServerDataCallBack(
                                    Object object,
                                    HttpRequestID requestID)
                            {
                                OrderBean ob = (OrderBean)object;
                                final String message = ob.getMessage();
                                final int getSuccess = ob.getSuccess();

                                if (getSuccess == 1)
                                {
                                    // The returned order is stored locally before its tn is
                                    // checked.
                                    OrderDaoService.addOrUpdate(context, ob);
                                    // This local tn shadows the field, so the field stays empty
                                    // and a later tap asks the server again.
                                    final String tn = ob.getTn();
                                    if (TextUtils.isEmpty(tn))
                                    {
                                        // A successful reply with an empty tn shows the failure
                                        // text and re-enables the button so the user can retry.
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                ToastUtil.shortToast(mContext, getResources().getString(R.string.error_get_tn_fail));
                                                bt_get_tn.setClickable(true);
                                                bt_get_tn.setEnabled(true);
                                            }
                                        });
                                    }
                                    else
                                    {
                                        runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Tool.startSecurityUniformControls(OrderPayActivity.this, tn);
                                                AppLog.i("TT", "-- TN --" + tn);
                                                bt_get_tn.setClickable(true);
                                                bt_get_tn.setEnabled(true);
                                            }
                                        });
                                    }
                                }
                                else if (getSuccess == 0)
                                {
                                    // Success 0 shows the server's own message and re-enables the
                                    // button.
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            ToastUtil.shortToast(mContext, message);
                                            bt_get_tn.setClickable(true);
                                            bt_get_tn.setEnabled(true);

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onServerDataErrorCallBack(
                                    int resultCode, HttpRequestID requestID)
                            {
                                // A network error shows the standard network text and re-enables
                                // the button, so the user can try again.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
                                        bt_get_tn.setClickable(true);
                                        bt_get_tn.setEnabled(true);
                                    }
                                });
                            }
                        });
            }
        }
    }
}
