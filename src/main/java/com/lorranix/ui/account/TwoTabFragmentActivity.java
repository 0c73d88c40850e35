/*
 * Shows a tab strip over a ViewPager in one of two modes, chosen by the "flag" intent extra. With
 * "CUSTOMIZED" it shows two fixed pages that MemoryStickCustomizedAdapter builds on demand. With
 * "SERVICE" it first builds one ServiceFragment page for each service in the local store. Then,
 * when online, it asks the server for services, saves the reply to the store and sends message 2
 * to handler, whose refresh re-reads the store and rebuilds the pages. proMap links each page
 * index to the provider entries of that page's service.
 */
package com.lorranix.ui.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.bean.ServiceBean;
import com.lorranix.db.bean.ServiceEntry;
import com.lorranix.db.dao.service.BusinessService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.newnote.PagerSlidingTabStrip;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoTabFragmentActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Value of the "flag" extra. It stays null when the intent has no extras, and then onCreate
	 * sets up neither mode and the pager gets no adapter.
	 */
	private String FLAG;
	private MemoryStickCustomizedAdapter adapter;
	private ViewPager mViewPager;

	private PagerSlidingTabStrip mTabStrip;
	private MemoryStickCustomizedAdapter mViewPagerAdapter;
	private List<ProviderEntry> providerEntries;
	private List<ServiceEntry> serviceEntries;
	private String[] titles;
	/**
	 * The key is a page index, meaning the position of a service in serviceEntries, and the value
	 * is the providers stored for that service's sid. put overwrites keys but nothing removes
	 * them, so after a reload with fewer services the higher keys keep their old lists.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, List<ProviderEntry>> proMap = new HashMap<Integer, List<ProviderEntry>>();

	public Map<Integer, List<ProviderEntry>> getProMap() {
		return proMap;
	}

	public void setProMap(Map<Integer, List<ProviderEntry>> proMap) {
		this.proMap = proMap;
	}

	/**
	 * Page i of the service mode gets types[i] as its "type" argument, so only the first two pages
	 * get one.
	 */
	private String[] types = new String[] { "CRUISE", "HELICOPTER" };

	/**
	 * The handler is created on the thread that builds the activity, so refresh runs there even
	 * though message 2 is sent from the network callback. The isFinishing check skips the rebuild
	 * once the activity is closing, and other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (!TwoTabFragmentActivity.this.isFinishing()) {
					refresh();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_manager);
		mContext = this;
		if (getIntent().getExtras() != null) {
			FLAG = getIntent().getExtras().getString("flag");
		}
		initView();
		if (!Tool.isHaveInternet(mContext)) {
			ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
		}
		// The adapter constructor already attaches itself to the pager and registers as its page
		// listener; the tab strip is bound only after the pager has an adapter.
		if ("CUSTOMIZED".equals(FLAG)) {
			titles = new String[] { getResources().getString(R.string.oneself), getResources().getString(R.string.others) };
			adapter = new MemoryStickCustomizedAdapter(this.getSupportFragmentManager(), mContext, mViewPager, titles);
			mViewPager.setAdapter(adapter);
			mTabStrip.setViewPager(mViewPager);
			mTabStrip.updateTabStyles(0);
			getSupportActionBar().setTitle(R.string.customized_info);
		}

		if ("SERVICE".equals(FLAG)) {
			getSupportActionBar().setTitle(R.string.business_platform);
			// Entries from the local store are shown first, so pages appear before any network
			// reply and also without one.
			serviceEntries = BusinessService.querryServiceEntry(getApplicationContext());
			if (serviceEntries != null && serviceEntries.size() > 0) {
				titles = new String[serviceEntries.size()];
				// titles and proMap use the same index i, so tab i, page i and proMap key i all
				// refer to serviceEntries.get(i).
				for (int i = 0; i < serviceEntries.size(); i++) {
					List<ProviderEntry> proEntries = BusinessService.querryProviderEntry(mContext, serviceEntries.get(i).getSid());
					proMap.put(i, proEntries);
					titles[i] = serviceEntries.get(i).getTitle();
				}
				setProMap(proMap);
				if (titles != null && titles.length > 0) {
					initServiceAdapter(titles);
				}
			}
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
			} else {
				/*
				 * 请求网络数据
				 */
				queryServices();
			}
		}
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.select_tabs);
		mTabStrip.setTextColor(getResources().getColor(R.color.commen_text));
		mTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_title_selected_color));
	}

	/**
	 * One list is reused by every rebuild: initServiceAdapter clears and refills it, and each new
	 * BusinessServiceAdapter keeps a reference to this same list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@SuppressLint("UseSparseArrays")
	public Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	private BusinessServiceAdapter businessServiceAdapter;

	/**
	 * Clearing first makes a refresh replace the fragment list instead of appending to it. Each
	 * page gets its index as "flag" and types[i] as "type". Pages past the two types get no
	 * type.
	 */
	private void initServiceAdapter(String[] titles) {
		fragments.clear();
		// The page count follows serviceEntries, which both callers fill together with titles, so
		// the two lengths match. For three services the pages get flags 0, 1 and 2 and types
		// CRUISE, HELICOPTER and null.
		for (int i = 0; i < serviceEntries.size(); i++) {
			Bundle data = new Bundle();
			data.putInt("flag", i);
			data.putString("type", i < types.length ? types[i] : null);
			ServiceFragment fragment = new ServiceFragment();
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		AppLog.i("TT","----"+fragments.size());
		// A new adapter is built on every call and setAdapter replaces the previous one on the
		// pager; the tab strip is then rebound so it reads the new titles.
		businessServiceAdapter = new BusinessServiceAdapter(this.getSupportFragmentManager(), mContext, mViewPager, fragments, titles);
		mViewPager.setAdapter(businessServiceAdapter);
		mTabStrip.setViewPager(mViewPager);
		mTabStrip.updateTabStyles(0);
	}
	
	/**
	 * Runs after the network reply has been saved. It reloads the services from the local store
	 * and rebuilds the pages the same way onCreate does, but here it passes each sid through
	 * String.valueOf.
	 */
	private void refresh(){
        
        if("SERVICE".equals(FLAG)){
            serviceEntries.clear();
            serviceEntries =BusinessService.querryServiceEntry(mContext);
            
            if(null != serviceEntries && serviceEntries.size()>=1){
                titles=new String[serviceEntries.size()];
               for(int i = 0;i<serviceEntries.size();i++){
                   List<ProviderEntry>  proEntries =BusinessService.querryProviderEntry(mContext, String.valueOf(serviceEntries.get(i).getSid())) ;
                    proMap.put(i, proEntries);
                    titles[i]=serviceEntries.get(i).getTitle();
                }
               setProMap(proMap);
               if(!this.isFinishing() && null != titles && titles.length >0){
                   initServiceAdapter(titles);
               }
            }
        }
    }

	/**
	 * Pages come straight from the given list and titles from the given array, both by position.
	 * The context and pager arguments are not stored.
	 */
	class BusinessServiceAdapter extends FragmentPagerAdapter {

		private String[] titles = null;
		private List<Fragment> fragments = null;
		private ViewPager mViewPager;
		private Context mContext;

		public BusinessServiceAdapter(FragmentManager fm, Context context, ViewPager viewPager, List<Fragment> fragments, String[] titles) {
			super(fm);
			this.titles = titles;
			this.fragments = fragments;
		}

		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		public int getCount() {
			return fragments.size();
		}

		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	/**
	 * Builds its fragments on demand in getItem and takes the page count from titles. On
	 * construction it sets itself as the pager's adapter and page-change listener.
	 */
	class MemoryStickCustomizedAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		private String[] titles = new String[] {};
		private ViewPager mViewPager;
		private Context mContext;

		public MemoryStickCustomizedAdapter(FragmentManager fm, Context context, ViewPager viewPager, String[] titles) {
			super(fm);
			mContext = context;
			mViewPager = viewPager;
			this.titles = titles;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			actionBar.setSelectedNavigationItem(position);
			mViewPagerAdapter.getItem(position);

		}

		/**
		 * Works only in CUSTOMIZED mode: position 0 gives the "ONESELF" page with the intent's
		 * "realName" extra, and position 1 gives the "OTHERS" page. Any other position or mode
		 * returns null. The extras exist here because FLAG was read from them.
		 */
		public Fragment getItem(int position) {
			if ("CUSTOMIZED".equals(FLAG)) {
				if (position == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("realName", getIntent().getExtras().getString("realName"));
					bundle.putString("flag", "ONESELF");
					return Fragment.instantiate(mContext, MemoryStickCustomizedFragment.class.getName(), bundle);
				} else if (1 == position) {
					Bundle bundle = new Bundle();
					bundle.putString("flag", "OTHERS");
					return Fragment.instantiate(mContext, MemoryStickCustomizedFragment.class.getName(), bundle);
				}
			}
			return null;
		}

		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		public int getCount() {
			return titles.length;
		}
	}

	/**
	 * Asks the server for services with QUERY_SERVICES. Error and database callbacks do nothing,
	 * and only a reply with success 0 or 1 has an effect.
	 */
	private void queryServices(){
		DataManager dataManager=new SearchDataManager();
		Bundle bundle=new Bundle();
		bundle.putString("flag", "");
		dataManager.getData(mContext, bundle, HttpRequestID.QUERY_SERVICES, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int flag, HttpRequestID requestID) {
				
			}
			
			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				final ServiceBean serviceBean = (ServiceBean) obj;
		         final String message = serviceBean.getMessage();
		         int success = serviceBean.getSuccess();
		         // On success 0 the server's message is shown as a toast, posted through
		         // runOnUiThread so that it runs on the UI thread.
		         if (success == 0) {
		             runOnUiThread(new Runnable() {

		                 @Override
		                 public void run() {
		                     ToastUtil.shortToast(mContext, message);

		                 }
		             });
		         }
		         // On success 1, services and providers are written to the local store before
		         // message 2 is sent, so refresh reads the new data.
		         if (success == 1) {
		        	 serviceEntries = serviceBean.getServiceEntries();
		 			
		 			BusinessService.addOrUpdataServiceEntry(mContext, serviceEntries);
		 			
		 			providerEntries = serviceBean.getProviders();
		 			BusinessService.addOrUpdataProviderEntry(mContext, providerEntries);
		 			AppLog.i("TT", "--providerEntries--"+providerEntries.size());
		 			AppLog.i("TT", "--serviceEntries--"+serviceEntries.size());
		 			handler.sendMessage(handler.obtainMessage(2));
		         }
			}
			
			@Override
			public void onDBDataCallBack(Object obj) {
				
			}
		});
	}

	/**
	 * Left empty: this screen reacts to no clicks, and the service request reports through the
	 * callback in queryServices rather than through these HTTP hooks.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int flag, HttpRequestID requestID) {
		
	}
	
}
