/*
 * Shows one of three tabbed screens in a ViewPager with a PagerSlidingTabStrip, picked by the
 * "flag" extra: a memory-stick product with a price bar and order button, the user's orders split
 * by payment state, or a service provider's detail. Each mode first builds its pages from data
 * cached in the local database, then sends a request through SearchDataManager. The request
 * callbacks save the reply to the database and post message 0, 2 or 3 to the handler, which
 * rebuilds or refreshes the pager. The public fields and getters hold the product, provider entry,
 * images and order lists that the pages are built around.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.bean.ServiceDetailBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.BusinessService;
import com.lorranix.db.dao.service.OrderDaoService;
import com.lorranix.db.dao.service.ProInfoDaoService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.newnote.PagerSlidingTabStrip;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ThreeTabFragmentActivity extends BaseActivity{

	private ViewPager mViewPager;
	private AccountFragmentAdapter mViewPagerAdapter;
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * Read from the "flag" extra in onCreate and again in onResume. It picks the onCreate branch,
	 * and AccountFragmentAdapter.getItem reads it each time it builds a page.
	 */
	private String FLAG;
	private Context mContext;
	/**
	 * Tab titles last built by handler messages 2 and 3 or by onResume. refreshData passes them to
	 * a new AccountFragmentAdapter when none exists yet.
	 */
	private String[] titles;
	/**
	 * Overwritten with request parameters by queryAllOrders and queryMemoryStick. onCreate reads
	 * the intent extras through a local variable of the same name, not this field.
	 */
	private Bundle bundle;
	
	/**
	 * Product shown in MEMORY_STICK mode. onCreate loads it from the database, a successful
	 * queryMemoryStick reply replaces it, and it supplies the price label and the extras for the
	 * order confirmation screen.
	 */
	public ProInfoBean data;
	private RelativeLayout rl_bottom;
	private RelativeLayout rl_bt;
	private TextView tv_price;
	private TextView bt_submit_order;
	/**
	 * Read by onActivityResult to find the order to mark as paid. It is set through
	 * setOrderNumber.
	 */
	private String orderNumber;
	/**
	 * Provider record for SERVICE mode. onCreate loads it from BusinessService, and each
	 * queryServiceDetail reply replaces it.
	 */
	private ProviderEntry entry;
	private ArrayList<String> images;
	private RelativeLayout rl_link;
	private TextView tv_offical_website;
	private List<ProviderEntry> providerEntries;
	/**
	 * These five strings are loaded only in the ORDERS branch of onCreate. A title is label + left
	 * parenthesis + count + right parenthesis, so three orders give str_all_order, the left
	 * parenthesis, "3" and the right parenthesis joined together.
	 */
	private String str_all_order;
	private String str_not_pay;
	private String str_paid;
	private String str_left_parenthesis;
	private String str_right_parenthesis;
	private OrderFragmentAdapter orderFragmentAdapter;
	/**
	 * Reused by initOrders, which clears it and adds three new OrderListFragment instances on
	 * every rebuild.
	 */
	private List<Fragment> orderFragments=new ArrayList<Fragment>();
	public String getoType() {
		return oType;
	}

	public void setoType(String oType) {
		this.oType = oType;
	}
	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public ProviderEntry getEntry() {
		return entry;
	}

	public void setEntry(ProviderEntry entry) {
		this.entry = entry;
	}
	

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		// The cast needs an ArrayList. Any other List implementation throws ClassCastException
		// here.
		this.images = (ArrayList<String>) images;
	}
	private String oType;
	/*ORDER fragment*/
	public List<OrderBean> allOrders=new ArrayList<OrderBean>();
	public List<OrderBean> notPayOrders=new ArrayList<OrderBean>();
	public List<OrderBean> paidOrders=new ArrayList<OrderBean>();
   /**
   * @return the allOrders
   */
   public List<OrderBean> getAllOrders() {
   	return allOrders;
   }

   /**
   * @param allOrders the allOrders to set
   */
   public void setAllOrders(List<OrderBean> allOrders) {
   	this.allOrders = allOrders;
   }

   /**
   * @return the notPayOrders
   */
   public List<OrderBean> getNotPayOrders() {
   	return notPayOrders;
   }

   /**
   * @param notPayOrders the notPayOrders to set
   */
   public void setNotPayOrders(List<OrderBean> notPayOrders) {
   	this.notPayOrders = notPayOrders;
   }

   /**
   * @return the paidOrders
   */
   public List<OrderBean> getPaidOrders() {
   	return paidOrders;
   }

   /**
   * @param paidOrders the paidOrders to set
   */
   public void setPaidOrders(List<OrderBean> paidOrders) {
   	this.paidOrders = paidOrders;
   }

  /**
  * @return the providerEntries
  */
  public List<ProviderEntry> getProviderEntries() {
  	return providerEntries;
  }

  /**
  * @param providerEntries the providerEntries to set
  */
  public void setProviderEntries(List<ProviderEntry> providerEntries) {
  	this.providerEntries = providerEntries;
  }


  /**
   * Index of the order tab last selected. initOrders passes it to setCurrentItem so that a rebuild
   * stays on the same tab.
   */
  private int item;
  /**
   * Handed to the order pages by index as their "flag" argument: 0 for all, 1 for unpaid, 2 for
   * paid. The order must match the titles built for the tabs.
   */
  public String[] orderType={"ORDERS_ALL","ORDERS_NON_PAY","ORDERS_PAID"};
/*ORDER fragment*/
	/*SERVICE fragment*/
	public ServiceDetailBean detailBean;
	public List<ServiceDetailBean.Attributes> attributes;
	public ServiceDetailBean.LowestPrice lowestPrice;
	/*SERVICE fragment*/
	
	@SuppressLint("HandlerLeak")
	public Handler handler=new Handler(){

		// Network callbacks post here, and the handler runs the UI work: 0 after a memory-stick
		// reply, 2 after order data is saved, 3 after a service detail is saved.
		public void handleMessage(Message msg) {
			if(msg.what==0){
				// This array serves only the guard below. refreshData builds any new adapter from
				// the titles field, not from this array.
				String[] memoryStricTitle={getResources().getString(R.string.basic_info),
						getResources().getString(R.string.params_data),
						getResources().getString(R.string.goods_detail)};
				
				if(!isFinishing()&&null!=memoryStricTitle&&memoryStricTitle.length>0){
					refreshData();
				}
				// Message 0 is sent only by queryMemoryStick, which onCreate starts only in
				// MEMORY_STICK mode, the one mode that looks up tv_price.
				DecimalFormat df=new DecimalFormat("0.00");
				// The total is price times discount plus postage, for example 100 * 0.8 + 10 = 90,
				// shown as "90.00".
				tv_price.setText(getResources().getString(R.string.rmb_mark) + df.format(data.getPrice() * data.getDiscount() + data.getPostprice()));
			}
			// Reloads all three lists from the local database for the logged-in user, with pay
			// state 0 for unpaid and 1 for paid. It then rebuilds the titles with their counts and
			// rebuilds the pager.
			if (msg.what == 2) {
				// Clearing empties the old list object before the field points to the new query
				// result, so anything still holding the old list sees it empty.
				allOrders.clear();
				allOrders=OrderDaoService.queryOrders(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				notPayOrders.clear();
				notPayOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),0);
				paidOrders.clear();
				paidOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),1);
				
				if (null!=allOrders) {
					setAllOrders(allOrders);
				}
				if (null!=notPayOrders&&null!=mContext) {
					setNotPayOrders(notPayOrders);
				}
				
				if (null!=paidOrders) {
					setPaidOrders(paidOrders);
				}
				// With 5 orders, of which 2 are unpaid and 3 paid, the counts in the three titles
				// are 5, 2 and 3.
				String str_all_order_format=str_all_order+str_left_parenthesis+allOrders.size()+str_right_parenthesis;
				String str_not_pay_format=str_not_pay+str_left_parenthesis+notPayOrders.size()+str_right_parenthesis;
				String str_paid_format=str_paid+str_left_parenthesis+paidOrders.size()+str_right_parenthesis;
				titles=new String[]{str_all_order_format,str_not_pay_format,str_paid_format};
				// initOrders discards the current order pages and adapter and creates new ones
				// with these titles.
				if(!isFinishing()&&null!=titles&&titles.length>0){
					initOrders(titles);
				}
			}
			// Sent after a service detail is saved. The first message builds the adapter, and
			// later ones refresh it, which recreates the pages because getItemPosition returns
			// POSITION_NONE.
			if(msg.what==3){
				titles=new String[]{getResources().getString(R.string.service_intro),getResources().getString(R.string.service_params)
						,getResources().getString(R.string.service_detail)};
				if(!isFinishing()&&null!=titles&&titles.length>0){
					// The adapter is still null here when onCreate found no cached provider entry,
					// since initData runs there only for a non-null entry.
					if (mViewPagerAdapter==null) {
						initData(titles);
					}else {
						refreshData();
					}
					
				}
			}
			
		};
		
	};
	
	
   /**
   * @return the data
   */
   public ProInfoBean getData() {
   	return data;
   }

   /**
   * @param data the data to set
   */
   public void setData(ProInfoBean data) {
   	this.data = data;
   }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up the pager and the tab
		// strip in it.
		setContentView(R.layout.fragment_manager);
		mContext=this;
		initView();
		// This local is null when the activity starts without extras. FLAG then stays null and
		// none of the three branches runs.
		Bundle bundle=getIntent().getExtras();
		if (null!=bundle) {
			FLAG = bundle.getString("flag");
		}
		
		// Shows the cached price and the pages at once, then fetches fresh goods data. Message 0
		// refreshes both when the reply arrives.
		if ("MEMORY_STICK".equals(FLAG)) {
			getSupportActionBar().setTitle(R.string.memory_stick);
			rl_bottom=(RelativeLayout) findViewById(R.id.rl_bottom);
			rl_bottom.setVisibility(View.VISIBLE);
			rl_bt=(RelativeLayout) findViewById(R.id.rl_bt);
			rl_bt.setVisibility(View.VISIBLE);
			bt_submit_order=(TextView) findViewById(R.id.bt_submit_order);
			tv_price=(TextView) findViewById(R.id.tv_price);
			// Reads the row cached under "memory". On a first run it is null, and the price label
			// keeps its layout text.
			data=ProInfoDaoService.queryByType(mContext, "memory");
			if (null!=data) {
				setData(data);
				DecimalFormat df=new DecimalFormat("0.00");
				tv_price.setText(getResources().getString(R.string.rmb_mark) + df.format(data.getPrice() * data.getDiscount() + data.getPostprice()));
			}
			String[] memoryStricTitle={getResources().getString(R.string.basic_info),
					getResources().getString(R.string.params_data),
					getResources().getString(R.string.goods_detail)};
			
			if(!isFinishing()&&null!=memoryStricTitle&&memoryStricTitle.length>0){
				initData(memoryStricTitle);
			}
			
			// Runs after initData so that the pages already exist when message 0 refreshes them.
			queryMemoryStick();
			
			bt_submit_order.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A true result from Tool.avoidFastClick(600L) drops the click.
					if(Tool.avoidFastClick(600L)){
						return;
					}
					if (!Tool.isHaveInternet(mContext)) {
						ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));	
					}else {
						// A user with an empty mobile number and a verified value of 0 is sent to
						// PerfectInfosActivity with request code 1000. onActivityResult opens the
						// order confirmation when that screen returns result 2000.
						if (TextUtils.isEmpty(UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile())&&UserDaoService.getLoginUser(EternalApp.getInstance()).getVerified()==0) {
							Intent intent=new Intent(mContext,PerfectInfosActivity.class);
							intent.putExtra("flag", "CircleMainActivity");
							startActivityForResult(intent, 1000);
						}else {
							if (null!=data) {
								// Only the price, the first image and the remark go to the
								// confirmation screen. The discount and postage used for the price
								// label are not passed.
								Bundle bundle=new Bundle();
								bundle.putFloat("price", data.getPrice());
								bundle.putString("image", data.getImage1());
								bundle.putString("remark", data.getRemark());
								Intent intent=new Intent(mContext,MemoryStickOrderConfirmActivity.class);
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}
				}
			});
		}
		// Shows the orders already stored locally, then asks the server for all orders when
		// online. That reply triggers message 2.
		if ("ORDERS".equals(FLAG)) {
			getSupportActionBar().setTitle(R.string.my_order);
			str_all_order=getResources().getString(R.string.order_all);
			str_not_pay=getResources().getString(R.string.order_not_pay);
			str_paid=getResources().getString(R.string.order_already_pay);
			
			str_left_parenthesis=getResources().getString(R.string.left_parenthesis);
			str_right_parenthesis=getResources().getString(R.string.right_parenthesis);
			
			allOrders=OrderDaoService.queryOrders(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
			notPayOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),0);
			paidOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),1);
			// The pager is built here only when all three queries return lists. Otherwise it stays
			// empty until message 2 or onResume builds it.
			if (null!=allOrders&&null!=notPayOrders&&null!=paidOrders) {
				setAllOrders(allOrders);
				setNotPayOrders(notPayOrders);
				setPaidOrders(paidOrders);
				String str_all_order_format=str_all_order+str_left_parenthesis+allOrders.size()+str_right_parenthesis;
				String str_not_pay_format=str_not_pay+str_left_parenthesis+notPayOrders.size()+str_right_parenthesis;
				String str_paid_format=str_paid+str_left_parenthesis+paidOrders.size()+str_right_parenthesis;
				String[] titles=new String[]{str_all_order_format,str_not_pay_format,str_paid_format};
				if(!isFinishing()&&null!=titles&&titles.length>0){
					initOrders(titles);
				}
			}
			
			// When offline, only a toast is shown and the local lists stay on screen.
			if (false==Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
			}else {
				queryAllOrders();
			}
		}
		if ("SERVICE".equals(FLAG)) {
			rl_bottom=(RelativeLayout) findViewById(R.id.rl_bottom);
			rl_bottom.setVisibility(View.VISIBLE);
			rl_link=(RelativeLayout) findViewById(R.id.rl_link);
			rl_link.setVisibility(View.VISIBLE);
			tv_offical_website=(TextView) findViewById(R.id.tv_offical_website);
			// A type of CRUISE or HELICOPTER sets the matching title. Any other type keeps the
			// default action bar title.
			String type = bundle.getString("type");			
			if ("CRUISE".equals(type)) {
				getSupportActionBar().setTitle(R.string.houseboat);
			}
			if ("HELICOPTER".equals(type)) {
				getSupportActionBar().setTitle(R.string.helicopter);
			}
			String[] serviceTitles={getResources().getString(R.string.service_intro),getResources().getString(R.string.service_params)
					,getResources().getString(R.string.service_detail)};
			
			if (null!=bundle) {
				String pid = bundle.getString("pid");
				// Bundle.getLong returns 0 when the "id" extra is absent.
				long id=bundle.getLong("id");
				images=bundle.getStringArrayList("images");
				setImages(images);
				if(!TextUtils.isEmpty(pid)){
					// Looks up the cached entry by the login user's id, pid and id.
					entry=BusinessService.querryProviderEntry(mContext,UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),pid,id);
					if(entry!=null){
						// Both parse steps replace entry with the value they return. The entry is
						// stored through setEntry only when the parsed list or lowest price is
						// non-null.
						if(!TextUtils.isEmpty(entry.getAttributes())){
							entry=entry.paseAttr(entry);
							if(entry.getAttList()!=null){
								setEntry(entry);
							}
						}
						if(!TextUtils.isEmpty(entry.getMeta())){
							entry=entry.paseLowestPrice(entry);
							if (entry.getLowestPrice()!=null) {
								setEntry(entry);
							}	
						}
						// Pages are built here only for a cached entry. Otherwise message 3 builds
						// them through initData once the detail arrives.
						if(!isFinishing()&&null!=serviceTitles&&serviceTitles.length>0){
							initData(serviceTitles);
						}
					}
					// Returning here also skips attaching the website click listener below.
					if (!Tool.isHaveInternet(mContext)) {
						ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));	
						return;
					}
					// The request carries the numeric id under the "pid" parameter, not the pid
					// string.
					queryServiceDetail(id);
				}
			}
			tv_offical_website.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes onResume read the flag of the newest intent, for example
		// "REFRESH".
		setIntent(intent);
	}



	@Override
   protected void onResume() {
	   super.onResume();
	   if (null!=getIntent().getExtras()) {
		   FLAG=getIntent().getExtras().getString("flag");
	   }
	   if ("REFRESH".equals(FLAG)||"ORDERS".equals(FLAG)) {
		   if (null!=allOrders) {
			   allOrders.clear();
		   }
		   allOrders=OrderDaoService.queryOrders(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		   if (null!=notPayOrders) {
			   notPayOrders.clear();
		   }
		   notPayOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),0);
		   if (null!=paidOrders) {
			   paidOrders.clear();
		   }
		   paidOrders=OrderDaoService.queryOrdersByPayState(mContext, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId(),1);
		   
		   if (null!=allOrders) {
			   setAllOrders(allOrders);
		   }
		   if (null!=notPayOrders) {
			   setNotPayOrders(notPayOrders);
		   }
		   
		   if (null!=paidOrders) {
			   setPaidOrders(paidOrders);
		   }
		   String str_all_order_format=str_all_order+str_left_parenthesis+allOrders.size()+str_right_parenthesis;
		   String str_not_pay_format=str_not_pay+str_left_parenthesis+notPayOrders.size()+str_right_parenthesis;
		   String str_paid_format=str_paid+str_left_parenthesis+paidOrders.size()+str_right_parenthesis;
		   titles=new String[]{str_all_order_format,str_not_pay_format,str_paid_format};
		   if(null!=titles&&titles.length>0){
			   // Unlike the handler paths, this rebuild does not check isFinishing.
			   initOrders(titles);
		   }
		   
	   }
	   
   }



	@Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
	   // Request 1000 with result 2000 is the return from PerfectInfosActivity and goes on to the
	   // order confirmation. Any other result that carries data is read as a payment result.
	   if (requestCode==1000&&resultCode==2000) {
		   if (null!=data) {
	   			Bundle bundle=new Bundle();
				bundle.putFloat("price", getData().getPrice());
				bundle.putString("image", getData().getImage1());
				bundle.putString("remark", getData().getRemark());
				Intent intent=new Intent(mContext,MemoryStickOrderConfirmActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
	   }else {
		   if (null!=data) {
			   Bundle extras =  data.getExtras();
				// The value is compared ignoring case. "success" sets the stored order's pay
				// status to 1, saves it and asks the server to confirm through forceRequest, while
				// "fail" and "cancel" only show a toast.
				String payResult = extras.getString("pay_result");
				AppLog.i("TT", "--pay_result--"+payResult);
				if (payResult.equalsIgnoreCase("success")) {
					String orderNumber=getOrderNumber();
					if(!TextUtils.isEmpty(orderNumber)){
						OrderBean updateOrder=null;
						updateOrder=OrderDaoService.queryOrderByNumber(mContext, UserDaoService.getLoginUser(mContext).getUserId(), orderNumber);
						updateOrder.setPayStatus(1);
						OrderDaoService.addOrUpdate(mContext, updateOrder);
						forceRequest(orderNumber);
					}
				}else if (payResult.equalsIgnoreCase("fail")) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.pay_fail));
				}else if (payResult.equalsIgnoreCase("cancel")) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.cancel_pay));
				}
			}
	   }
	   
   }



	private void initOrders(String[] orderTitles) {
		// Every call discards the old fragments, builds a new adapter and rewires the tab strip,
		// so it is safe to call on each refresh.
		if (null!=orderFragments) {
			orderFragments.clear();
		}
		// The bound 3 matches the length of orderType and of the titles built for the tabs.
		for (int i = 0; i < 3; i++) {
			OrderListFragment orderListFragment=new OrderListFragment();
			Bundle data = new Bundle();	
			data.putString("flag", orderType[i]);
			orderListFragment.setArguments(data);
			orderFragments.add(orderListFragment);
		}
		if (null!=orderFragments&&orderFragments.size()>0) {
			orderFragmentAdapter = new OrderFragmentAdapter(getSupportFragmentManager(),mContext,mViewPager,orderFragments,orderTitles);
			mViewPager.setAdapter(orderFragmentAdapter);
			orderFragmentAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(item);
			mTabStrip.setViewPager(mViewPager);
			mTabStrip.notifyDataSetChanged();
			mTabStrip.updateTabStyles(0);
			mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// remember the selected tab so a rebuild keeps it
					item=position;
				}
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
				
			});
		}
		
	}

	/**
	 * Pages come from the given list by index, and titles come from the array by the same index,
	 * so both need the same length.
	 */
	class OrderFragmentAdapter extends FragmentPagerAdapter {

		private String[] titles;
		private List<Fragment> fragments;

		public OrderFragmentAdapter(FragmentManager fm, Context context, ViewPager viewPager, List<Fragment> fragments, String[] titles) {
			super(fm);
			this.titles = titles;
			this.fragments=fragments;
		}

		@Override
		public Fragment getItem(int location) {
			return fragments.get(location);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}
	/**
	 * Creates an adapter only when none exists, and the AccountFragmentAdapter constructor
	 * attaches it to the pager. Notifying then makes getItem build new fragments for every page.
	 */
	private void refreshData() {
		if (null==mViewPagerAdapter) {
			mViewPagerAdapter=new AccountFragmentAdapter(getSupportFragmentManager(), mContext, mViewPager,titles);
		}
		mViewPagerAdapter.notifyDataSetChanged();
		mTabStrip.notifyDataSetChanged();
		
   }

	private void initData(String[] memoryStricTitle) {
		// Exactly three titles are needed, since getItem builds pages only for positions 0 to 2
		// and returns null for others.
		if(null==memoryStricTitle||memoryStricTitle.length!=3){
			return;
		}
		// The constructor already attaches the adapter to the pager, and the next line attaches it
		// again.
		mViewPagerAdapter=new AccountFragmentAdapter(getSupportFragmentManager(), mContext, mViewPager,memoryStricTitle);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPagerAdapter.notifyDataSetChanged();

		mTabStrip.setViewPager(mViewPager);
		mTabStrip.notifyDataSetChanged();
		mTabStrip.updateTabStyles(0);
		mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) { 

			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
	}
	
	
	
	private void initView() {
		// Must run after setContentView, because both views are looked up in the layout.
		mViewPager=(ViewPager)findViewById(R.id.viewpager);
		mTabStrip=(PagerSlidingTabStrip) findViewById(R.id.select_tabs);
		mTabStrip.setTextColor(getResources().getColor(R.color.commen_text));
		mTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_title_selected_color));
		mTabStrip.updateTabStyles(0);
	}


	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Builds pages by FLAG and position. The constructor attaches the adapter to the given pager
	 * itself.
	 */
	class AccountFragmentAdapter extends FragmentPagerAdapter {

		private ViewPager mViewPager;
		private Context mContext;
		private String[] title;
		public AccountFragmentAdapter(FragmentManager fm,Context context,ViewPager viewPager,String[] memoryStricTitle) {
			super(fm);
			this.title=memoryStricTitle;
			mContext=context;
			mViewPager=viewPager;
			mViewPager.setAdapter(this);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		// forces the pages to be recreated on notifyDataSetChanged
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public Fragment getItem(int location) {
			Fragment fragment=null;
			Bundle bundle = new Bundle();
			// Fragment.instantiate creates the class by name and passes the bundle as its
			// arguments, so every page gets "flag" set to the current mode.
			if ("MEMORY_STICK".equals(FLAG)) {
				bundle.putString("flag", "MEMORY_STICK");
				if (location == 0) {
					fragment = Fragment.instantiate(mContext, MemoryStickBasicInfoActivity.class.getName(), bundle);
					return fragment;
				} else if (1 == location) {
					fragment = Fragment.instantiate(mContext, MemoryStickParametersActivity.class.getName(), bundle);
					return fragment;
				} else if (2 == location) {
					fragment = Fragment.instantiate(mContext, MemoryStickDetailActivity.class.getName(), bundle);
					return fragment;
				}
			}
			// SERVICE mode uses its own class for page 0 but reuses the memory-stick parameter and
			// detail classes for pages 1 and 2, told apart by the "SERVICE" flag.
			if ("SERVICE".equals(FLAG)) {
				bundle.putString("flag", FLAG);				
				if (location == 0) {
					fragment = Fragment.instantiate(mContext, ServiceBasicInfoFragment.class.getName(), bundle);
					return fragment;
				} else if (1 == location) {
					fragment = Fragment.instantiate(mContext, MemoryStickParametersActivity.class.getName(), bundle);
					return fragment;
				} else if (2 == location) {
					fragment = Fragment.instantiate(mContext, MemoryStickDetailActivity.class.getName(), bundle);
					return fragment;
				}
			}
			
			// Reached for a FLAG other than MEMORY_STICK or SERVICE, or for a position above 2.
			return null;
		}

		@Override
		public int getCount() {
			// Equals the number of titles, which initData limits to 3.
			return title.length;
		}
	}

	@Override
	public void HttpResponse(String response, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {
		
	}
	
	/**
	 * Asks the server about one order with force set to "1" and an empty flag and type. When
	 * success is 1 and orders come back, the local records are updated.
	 */
	private void forceRequest(final String orderNumber){
		DataManager dataManager = new SearchDataManager();
		Bundle bundle=new Bundle();
		bundle.putString("flag", "");
		bundle.putString("type", "");
		bundle.putString("ordernum", orderNumber);
		bundle.putString("force", "1");
		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_ORDER, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int errorId, HttpRequestID requestID) {
				// The toast is posted to the UI thread through runOnUiThread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
					}
				});
			}
			
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID requestID) {
				final OrderBean orderBean=(OrderBean) object;
				if (null!=orderBean) {
					final String message = orderBean.getMessage();
					final int success = orderBean.getSuccess();
					if (success == 0) {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.shortToast(mContext, message);
							}
						});
					}
					if (success == 1) {
						if (null != orderBean.getOrders() && orderBean.getOrders().size() > 0) {
							// Only the first returned order's type is checked. "member" or
							// "volunteer" sets the matching flag on the stored login user before
							// the orders are saved.
							if("member".equals(orderBean.getOrders().get(0).getOrType())){
								UserBean user=UserDaoService.getLoginUser(EternalApp.getInstance());
								user.setMember(true);
								UserDaoService.AddOrUpdata(mContext,user);							
							}else if("volunteer".equals(orderBean.getOrders().get(0).getOrType())){
								UserBean user=UserDaoService.getLoginUser(EternalApp.getInstance());
								user.setVolunteer(true);
								UserDaoService.AddOrUpdata(mContext,user);							
							}
							OrderDaoService.addOrUpdate(mContext, orderBean.getOrders());
						}	   
					}
					// Sent for any non-null reply, including success 0, so the order tabs are
					// rebuilt from the database each time.
					handler.sendMessage(handler.obtainMessage(2));
				}
			}
			
			@Override
			public void onDBDataCallBack(Object object) {
				
			}
		});
	}
	
	/**
	 * On success, deletes the orders currently held in allOrders from the database, stores the
	 * server's list and posts message 2 to rebuild the tabs. Any other reply shows its message as
	 * a toast.
	 */
	private void queryAllOrders(){
		DataManager dataManager = new SearchDataManager();
		bundle=new Bundle();
		bundle.putString("flag", "all");
		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_ALL_ORDER, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int errorId, HttpRequestID requestID) {
				
			}
			
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID requestID) {
				OrderBean orderBean=(OrderBean) object;
				final int success = orderBean.getSuccess();
				final String message = orderBean.getMessage();
				if (success == 1) {
					List<OrderBean> orderBeans=orderBean.getOrders();
					if (orderBeans.size()>= 0) {
						if (allOrders!=null&&allOrders.size()>0) {
							OrderDaoService.delOrders(mContext, allOrders);
						}
						OrderDaoService.addOrUpdate(mContext, orderBeans);
						handler.sendEmptyMessage(2);
					}
				}else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.shortToast(mContext, message);
						}
					});
				}
			}
			
			@Override
			public void onDBDataCallBack(Object object) {
				
			}
		});
	}
	
	/**
	 * Requests the goods of type "memory" with platform "android" and flag "special". The reply is
	 * handled only when success is 1.
	 */
	private void queryMemoryStick(){
		DataManager dataManager = new SearchDataManager();
		bundle=new Bundle();
		bundle.putString("platform", "android");
		bundle.putString("flag", "special");
		bundle.putString("gtype", "memory");
		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int errorId, HttpRequestID requestID) {
				
			}
			
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID requestID) {
				// The field is replaced only after success is checked. Only a successful reply is
				// cached under "memory", the key onCreate reads.
				ProInfoBean result=(ProInfoBean) object;
				if (null!=result&&result.getSuccess() == 1) {
					data=result;
					ProInfoDaoService.addOrUpdate(mContext, data,"memory");
					// Message 0 refreshes the pages and recomputes the price label from the new
					// data.
					handler.sendMessage(handler.obtainMessage(0));
				}
				
			}
			
			@Override
			public void onDBDataCallBack(Object object) {
				
			}
		});
	}
	
 
   @Override
   protected void onDestroy() {
	   super.onDestroy();
   }

	/**
	 * Requests the provider detail with flag "provider" and the numeric id as "pid". When success
	 * is 1 the entry is saved and message 3 rebuilds or refreshes the pages, and when it is 0 the
	 * reply's message is shown.
	 */
	private void queryServiceDetail(long id){
		DataManager dataManager = new SearchDataManager();
		Bundle bundle=new Bundle();
		bundle.putString("flag", "provider");
		bundle.putLong("pid", id);
		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_SERVICES_DETAIL, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int errorId, HttpRequestID requestID) {
				
			}
			
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID requestID) {
				// The field is overwritten with the reply before success is checked, so a reply
				// with success 0 also replaces the cached entry in memory.
				entry=(ProviderEntry) object;
				final String message=entry.getMessage();
				int success=entry.getSuccess();
				if(success==0){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastUtil.shortToast(mContext, message);
						}
					});
				}
				if(success==1){
					BusinessService.addOrUpdataProviderEntry(mContext, entry);
					setEntry(entry);
					handler.sendMessage(handler.obtainMessage(3));
				}
				
			}
			
			@Override
			public void onDBDataCallBack(Object object) {
				
			}
		});
	}
	
}
