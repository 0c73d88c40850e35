/*
 * Lists the logged-in user's orders and lets the user pay for unpaid ones. The "flag" argument
 * selects paid, unpaid or all orders from the local order store. onCreate reads the flag and the
 * user, onCreateView queries the matching list and passes it to refresh, which shows either the
 * empty layout or an OrderAdapter. Tapping a row opens the order detail screen. Tapping the state
 * label of an unpaid row passes its tn to Tool.startSecurityUniformControls straight away, or
 * first sends a PUSH_ORDER request and uses the tn of the order the server returns.
 */
package com.lorranix.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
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
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListFragment extends SherlockFragment {

  /**
   * Created in onCreate from the activity context and used only by setImage, for rows of type
   * "memory".
   */
  private ImageLoader imageLoader;

  /**
   * Set by each state-label tap, then handed to the host ThreeTabFragmentActivity and to the
   * PUSH_ORDER request.
   */
  private String orderNumber;// 订单编号
  private String oType;// 订单类型

  private RelativeLayout rl_non_order;

  private ListView list;
  private UserBean userBean;

  /**
   * Only the list whose branch matches FLAG is ever filled. The row click handler tests FLAG the
   * same way, so it indexes the same list the adapter shows.
   */
  private List<OrderBean> paidOrders = new ArrayList<OrderBean>();
  private List<OrderBean> notPayOrders = new ArrayList<OrderBean>();
  private List<OrderBean> allOrders = new ArrayList<OrderBean>();

  /**
   * Defaults to "" so that with no arguments none of the three branches in onCreateView or the
   * click handler match.
   */
  private String FLAG = "";
  private Context mContext;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContext = getActivity();
    // Read once here. onCreateView calls userBean.getUserId(), so a user must be stored by the
    // time the view is built.
    userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
    Bundle bundle = getArguments();
    if (null != bundle) {
      FLAG = bundle.getString("flag");
    }
    imageLoader = new ImageLoader(mContext);
  }

  private boolean mBusy = false;

  /**
   * Forwards the image URL and the mBusy flag to ImageLoader.DisplayImage.
   */
  private void setImage(ImageView imageView, String item) {
    if (!mBusy) {
      imageLoader.DisplayImage(item, imageView, false);// load image
    } else {
      imageLoader.DisplayImage(item, imageView, true);// load image
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.account_order_list, container, false);

    list = (ListView) view.findViewById(R.id.list);
    rl_non_order = (RelativeLayout) view.findViewById(R.id.rl_non_order);

    // Each branch replaces the list field with a new query result. Pay state 1 selects paid orders
    // and 0 selects unpaid ones, matching the payState test in getView.
    if ("ORDERS_PAID".equals(FLAG)) {// 已支付头衔订单
      paidOrders.clear();
      paidOrders = OrderDaoService.queryOrdersByPayState(getActivity(),
          userBean.getUserId(), 1);
      refresh(paidOrders);
    }
    if ("ORDERS_NON_PAY".equals(FLAG)) {// 未支付头衔订单
      notPayOrders.clear();
      notPayOrders = OrderDaoService.queryOrdersByPayState(getActivity(),
          userBean.getUserId(), 0);
      refresh(notPayOrders);
    }
    if ("ORDERS_ALL".equals(FLAG)) {// 所有头衔订单
      allOrders.clear();
      allOrders = OrderDaoService.queryOrders(getActivity(),
          userBean.getUserId());

      refresh(allOrders);
    }

    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Returns early when Tool.avoidFastClick(800) reports a repeat tap, so a quick double tap
        // opens only one detail screen.
        if (Tool.avoidFastClick(800)) {
          return;
        }

        // The placeholder is kept only when FLAG matches no branch. In that case no adapter was
        // set, so no row can be tapped.
        OrderBean orderBean = new OrderBean();

        if ("ORDERS_ALL".equals(FLAG)) {
          orderBean = allOrders.get(position);
        }
        if ("ORDERS_NON_PAY".equals(FLAG)) {// 未支付头衔订单
          orderBean = notPayOrders.get(position);
        }
        if ("ORDERS_PAID".equals(FLAG)) {// 已支付头衔订单
          orderBean = paidOrders.get(position);
        }

        if (null != orderBean) {
          AppLog.i("TT", "--orderNumber--" + orderBean.getOrderNumber());
          Intent i = new Intent(getActivity(), AccountOrderDetailActivity.class);
          i.putExtra("order", orderBean);
          startActivity(i);
          // Called right after startActivity so the slide animation applies to this transition.
          getActivity().overridePendingTransition(R.anim.push_left_in,
              R.anim.push_left_out);
        }

      }
    });

    return view;
  }

  /**
   * Replaced with a new instance by each non-empty refresh.
   */
  public OrderAdapter adapter;

  /**
   * For an empty list, only the empty layout is shown and the ListView keeps whatever adapter it
   * already had. For a non-empty list, a new adapter is built over that same list object.
   */
  public void refresh(List<OrderBean> orderBeans) {

    if (orderBeans.size() == 0) {
      rl_non_order.setVisibility(View.VISIBLE);
    }

    if (null != orderBeans && orderBeans.size() > 0) {
      rl_non_order.setVisibility(View.GONE);
      adapter = new OrderAdapter(orderBeans, getActivity());
      list.setAdapter(adapter);
    }

  }

  class OrderAdapter extends BaseAdapter {
    private List<OrderBean> orderBeans;
    private Context context;
    private LayoutInflater inflater;

    public OrderAdapter(List<OrderBean> os, Context context) {
      this.orderBeans = os;
      this.context = context;
      inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
      return orderBeans.size();
    }

    @Override
    public Object getItem(int position) {
      return orderBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the item id.
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
      ViewHolder holder;
      // Final so the click listener below can capture it. Each getView call puts a new listener on
      // the reused tv_state, so the label always acts on the order now shown in that row.
      final OrderBean orderBean = orderBeans.get(position);

      // A row view is inflated and its children looked up only when no recycled view is passed in.
      // Recycled views get their cached ViewHolder back from the tag.
      if (null == view) {
        holder = new ViewHolder();
        view = inflater.inflate(R.layout.account_order_list_item, null);

        holder.iv_goods_icon = (ImageView) view
            .findViewById(R.id.iv_goods_icon);
        holder.tv_description = (TextView) view
            .findViewById(R.id.tv_description);
        holder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        holder.tv_state = (TextView) view.findViewById(R.id.tv_state);

        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }

      // The icon depends on the order type. For "memory", the default image is set first and is
      // replaced only when the order has a non-empty image URL.
      if ("member".equals(orderBean.getOrType())) {
        holder.iv_goods_icon.setImageResource(R.drawable.formal_user_icon);
      } else if ("volunteer".equals(orderBean.getOrType())) {
        holder.iv_goods_icon.setImageResource(R.drawable.volenteer_user_icon);
      } else if ("memory".equals(orderBean.getOrType())) {
        holder.iv_goods_icon.setImageResource(R.drawable.eternal_default_img);
        if (!TextUtils.isEmpty(orderBean.getImage())) {
          setImage(holder.iv_goods_icon, orderBean.getImage());
        }
      }

      // Final copy so the anonymous listener and callbacks can reach the row's views.
      final ViewHolder holder1 = holder;

      holder.tv_state.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (Tool.avoidFastClick(600)) {
            return;
          }

          String tn = null;
          if (null != orderBean) {
            // These are fragment fields, not locals. The server callback below uses a copy taken
            // at this tap.
            orderNumber = orderBean.getOrderNumber();
            oType = orderBean.getOrType();
            tn = orderBean.getTn();
            AppLog.i("TT", "-getTag-orderNumber--" + orderNumber);
          }

          // With a stored tn, the host receives the order number and type and tn is used directly.
          // Without one, the server is asked for the order first.
          if (!TextUtils.isEmpty(tn)) {

            // The host must be a ThreeTabFragmentActivity, otherwise the cast throws.
            ThreeTabFragmentActivity t = (ThreeTabFragmentActivity) getActivity();
            if (null != t) {
              ((ThreeTabFragmentActivity) getActivity())
                  .setOrderNumber(orderNumber);
              ((ThreeTabFragmentActivity) getActivity()).setoType(oType);
            }

            Tool.startSecurityUniformControls(getActivity(), tn);

          } else {
            // With no connection, only a toast is shown and the label stays enabled.
            if (!Tool.isHaveInternet(mContext)) {
              ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
            } else {

              // The label stays disabled while the request runs so a second tap can't send another
              // request. Each callback branch that reaches the UI thread enables it again.
              holder1.tv_state.setClickable(false);
              holder1.tv_state.setEnabled(false);

              final String payOrderNumber = orderNumber;
              DataManager dataManager = new SearchDataManager();
              Bundle paramBundle = new Bundle();
              paramBundle.putString("ordernum", orderNumber);
              paramBundle.putString("paytype", "upmp");
              // Sends ordernum and paytype under PUSH_ORDER. The callbacks make every view change
              // through runOnUiThread, because Android views may only be touched on the main
              // thread.
              dataManager.getData(mContext, paramBundle, HttpRequestID.PUSH_ORDER,
                  new DataManager.IDataCallBack() {

                    @Override
                    public void onServerDataErrorCallBack(
                        final int reason_id, HttpRequestID requestID) {
                      // The fragment may have been detached before the server answers. Then no UI
                      // work is done.
                      final Activity activity = getActivity();
                      if (null == activity) {
                        return;
                      }
                      activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                          ToastUtil.shortToast(
                              mContext,
                              mContext.getResources().getString(R.string.network_error));// 网络异常

                          holder1.tv_state.setClickable(true);
                          holder1.tv_state.setEnabled(true);
                        }
                      });
                    }

                    @Override
                    public void onServerDataCallBack(Object object,
                        HttpRequestID requestID) {
                      // The response is cast to OrderBean. success 1 means the order was accepted
                      // and 0 means the server sent a message to show. For any other value,
                      // nothing is done.
                      final OrderBean orderBean = (OrderBean) object;
                      final String message = orderBean.getMessage();
                      final int success = orderBean.getSuccess();

                      if (success == 1) {// 添加 true
                        // The returned order is saved before the activity check, so it is stored
                        // even if the screen has gone.
                        OrderDaoService.addOrUpdate(mContext, orderBean);

                        final String tn = orderBean.getTn();

                        final Activity activity = getActivity();
                        if (null == activity) {
                          return;
                        }

                        // An accepted order with no tn shows the server's message and re-enables
                        // the label.
                        if (TextUtils.isEmpty(tn)) {

                          activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                              ToastUtil.shortToast(mContext, message);

                              holder1.tv_state.setClickable(true);
                              holder1.tv_state.setEnabled(true);
                            }
                          });

                        } else {
                          // Unlike the direct path, only the order number captured at the tap is
                          // handed to the host, not the type.
                          activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                              ThreeTabFragmentActivity t = (ThreeTabFragmentActivity) activity;
                              if (null != t) {
                                t.setOrderNumber(payOrderNumber);
                              }
                              Tool.startSecurityUniformControls(activity, tn);

                              holder1.tv_state.setClickable(true);
                              holder1.tv_state.setEnabled(true);
                            }
                          });

                        }

                      } else if (success == 0) {// 请重新申请 false
                        final Activity activity = getActivity();
                        if (null == activity) {
                          return;
                        }
                        activity.runOnUiThread(new Runnable() {

                          @Override
                          public void run() {
                            ToastUtil.shortToast(mContext, message);

                            holder1.tv_state.setClickable(true);
                            holder1.tv_state.setEnabled(true);
                          }
                        });
                      }
                    }

                    // This request relies only on the server callbacks, so the database callback
                    // does nothing.
                    @Override
                    public void onDBDataCallBack(Object object) {
                    }
                  });
            }
          }

        }
      });
      if (null != orderBean) {

        // Title and remark are joined with one space.
        holder.tv_description
            .setText(orderBean.getTitle() + " " + orderBean.getRemark());

        // The pattern "0.00" gives exactly two decimals. For example, 12.5 becomes "12.50" and
        // 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("0.00");
        // The price is prefixed with the currency mark string resource.
        String price = getResources().getString(R.string.rmb_mark)
            + df.format(orderBean.getOrderAmount());

        holder.tv_amount.setText(price);

        // Only pay state 0 shows the state label. Any other value hides it, so only unpaid rows
        // have a pay action.
        int payState = orderBean.getPayStatus();// 支付状态：（0 未支付 1 已支付）

        if (payState == 0) {
          holder.tv_state.setVisibility(View.VISIBLE);
        } else {
          holder.tv_state.setVisibility(View.GONE);
        }
      }

      return view;
    }
  }

  /**
   * Caches a row's child views in the row's tag so recycled rows skip findViewById.
   */
  class ViewHolder {
    ImageView iv_goods_icon;
    TextView tv_description;
    TextView tv_amount;
    TextView tv_state;
  }
}
