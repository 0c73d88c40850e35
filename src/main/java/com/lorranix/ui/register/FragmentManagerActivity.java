/*
 * Hosts a two-page ViewPager with a tab strip in one of two modes, chosen by the "key" intent
 * extra: registration (quick and VIP pages) or collection management (painting and curio pages,
 * each a CollectionFragment). The inner adapter builds the pages and, in collection mode, records
 * each fragment in a map under its group name string. The public refresh methods use that map to
 * update a fragment's list. Back, home and the login menu item finish the activity in ways that
 * depend on the mode and the "tag" extra. The static instance field holds the live activity from
 * onCreate until onDestroy.
 */
package com.lorranix.ui.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.newnote.PagerSlidingTabStrip;
import com.lorranix.ui.photo.CollectionFragment;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;
import com.lorranix.view.PopupWindowUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @func：vip用户和普通用户注册容器（ViewPager），以及收藏管理容器
 *
 */

@SuppressLint("UseSparseArrays")
public class FragmentManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Mode values compared with the "key" extra; with any other value the adapter returns null
	 * pages and getPageTitle falls back to super.
	 */
	public static final int KEY_QUICKREGISTER = 1;
	public static final int KEY_COLLECTION = 2;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no activity of this class
	 * is alive.
	 */
	public static FragmentManagerActivity instance;
	/**
	 * Filled only in collection mode, by getItem and instantiateItem, under the two group name
	 * strings, so it holds at most two fragments; a later put for the same name replaces the older
	 * fragment.
	 */
	private Map<String,Fragment> map=new HashMap<String,Fragment>();
	/** 界面类型：注册或收藏 */
	private int mKey;
	/** tag 是跳过来 的 页面不同 */
	private String tag;
	/* 注册界面 ViewPager适配器 */
	private FragmentViewPagerAdapter mViewPagerAdapter;
	private ViewPager mViewPager;
	/* 自定义控件：分类Tab栏 */
	private PagerSlidingTabStrip mTabStrip;

	/* 注册Tab栏显示资源 */
	private int[] mRegisterTabNames = { R.string.commom_user,
			R.string.vip_user };
	private int[] mCollectionTabNames = {R.string.collection_painting,R.string.collection_curio};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_manager);
		instance = this;
		mKey = getIntent().getExtras().getInt("key");
		tag = getIntent().getExtras().getString("tag");
		// initView must run first because initBar and initData use mViewPager and mTabStrip.
		initView();
		initBar();
		initData();
		initEvent();
	}

	private void initEvent() {
		mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Selecting the second (VIP) page in registration mode opens a popup built with
				// the argument 5.
				if (KEY_QUICKREGISTER == mKey && arg0 == 1) {
					PopupWindowUtil util = new PopupWindowUtil(FragmentManagerActivity.this, 5);
					util.show();
				}
				
				if(KEY_QUICKREGISTER == mKey) {
					actionBar.setTitle(arg0 == 0 ? R.string.regist_experience_user
							: R.string.regist_formal_user);					
				}
				
				// Takes every recorded collection fragment out of edit mode when the page changes;
				// in registration mode the map is empty and the loop does nothing.
				Set<String> keySet = map.keySet();
				for (String string : keySet) {
					CollectionFragment fragment=(CollectionFragment) map.get(string);
					fragment.restoringEditState();
				}
			}
		});
	}

	private void initData() {

		// The adapter gets this activity's mKey, so the same two positions map to different
		// fragments per mode.
		mViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),this, mKey);
		mViewPager.setAdapter(mViewPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		mTabStrip.setViewPager(mViewPager);
		mTabStrip.updateTabStyles(0);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.select_tabs);
	}

	private void initBar() {
		actionBar.setTitle(KEY_QUICKREGISTER == mKey ? R.string.regist_experience_user
				: R.string.collection);
		// The tab strip is hidden in registration mode; the action bar title changes with the page
		// instead.
		mTabStrip.setVisibility(KEY_QUICKREGISTER == mKey ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fragment ViewPager 适配器
	 */
	public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

		private Context mContext;
		private int mKey;

		public FragmentViewPagerAdapter(FragmentManager fm, Context context,
				int key) {
			super(fm);
			mContext = context;
			mKey = key;
		}

		@SuppressWarnings("deprecation")
		@Override
		public Fragment getItem(int position) {
			// Registration mode: position 0 is the quick form and position 1 is the VIP form.
			if (KEY_QUICKREGISTER == mKey) {
				if (position == 0) {
					return Fragment.instantiate(mContext, QuickRegisterFragment.class.getName());
				} else if (1 == position) {
					return Fragment.instantiate(mContext, VipRegisterFragment.class.getName());
				}
			}
			if (KEY_COLLECTION == mKey) {

				// Collection mode passes the collection type through the "type" argument; getCount
				// limits position to 0 or 1, so name is never null at the put.
				Bundle bundle= new Bundle();
				String name = null;
				if (position == 0) {
					bundle.putInt("type", MessageBean.MESSAGEBEAN_COLLECITON_PAINTING);
					name = MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
				}
				if (1 == position) {
					bundle.putInt("type", MessageBean.MESSAGEBEAN_COLLECITON_CURIO);
					name = MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR;
				}
				Fragment fragment=Fragment.instantiate(mContext, CollectionFragment.class.getName(),bundle);
				map.put(name, fragment);
				AppLog.d("JJJ", "groupName"+name+"   instantiate = "+fragment);
				return fragment;
			}
			return null;
		}

		@Override
		public int getCount() {
			// Both modes have exactly two pages, matching the two-entry title arrays indexed in
			// getPageTitle.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment already held by the FragmentManager without
			// calling getItem, so storing the returned item here keeps the map pointing at the
			// live fragment, for example after the activity is recreated.
			Object item = super.instantiateItem(container, position);
			if (KEY_COLLECTION == mKey) {
				map.put(position == 0 ? MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR
						: MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR, (Fragment) item);
			}
			return item;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (KEY_QUICKREGISTER == mKey) {
				return getResources().getString(
						mRegisterTabNames[position]);
			}
			if (KEY_COLLECTION == mKey ) {
				return getResources().getString(
						mCollectionTabNames[position]);
			}
			return super.getPageTitle(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}
	
	/**
	 * The list is prepended only while the static CollectionFragment.isMove flag is set, and the
	 * flag is cleared afterwards, so one move causes one insert. messageBeans must be non-empty
	 * because the log line reads its first element. With no adapter yet, the list changes but no
	 * notify or empty-layout update happens.
	 */
	public void refreshFragmentAdpter(String groupName,List<MessageBean> messageBeans){
		CollectionFragment fragment=(CollectionFragment) map.get(groupName);
		if (fragment!=null&&CollectionFragment.isMove) {
			List<MessageBean> messageBeanList = fragment.getMessageBeans();
			AppLog.d("JML", "refresh = "+messageBeans.get(0).getSpecialtype());
			messageBeanList.addAll(0,messageBeans);
			if (fragment.getAdpter() != null) {
				fragment.getAdpter().notifyDataSetChanged();
				fragment.showEmptyLayout();
			}
			CollectionFragment.isMove=false;
		}
	}
	
	/**
	 * Unlike the list overload, this one inserts at the front regardless of isMove.
	 */
	public void refreshFragmentAdpter(String groupName,MessageBean message){
		CollectionFragment fragment=(CollectionFragment) map.get(groupName);
		if (fragment!=null) {
			fragment.getMessageBeans().add(0, message);
			if (fragment.getAdpter() != null) {
				fragment.getAdpter().notifyDataSetChanged();
			}
		}
	}
	
	public void refreshCollection(String groupName){
		CollectionFragment fragment=(CollectionFragment) map.get(groupName);
		if (fragment!=null) {
			// Reloads the whole group through the fragment instead of patching its list.
			fragment.getData();
		}
	}

	@Override
	public void HttpResponse(String result, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int errCode, HttpRequestID requestID) {
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		// When Tool.avoidFastClick(800) returns true, the press is dropped.
		if (Tool.avoidFastClick(800)) {
			return;
		}
		if (mKey==KEY_COLLECTION) {
			// 将收藏管理界面中的GridView恢复到非编辑状态
			int currentItem = mViewPager.getCurrentItem();
			String name;
			// The group name follows the page index: 0 is painting, anything else is curio.
			if (currentItem == 0) {
				name = MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
			}else {
				name = MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR;
			}
			CollectionFragment fragment=(CollectionFragment) map.get(name);
			// The first back press only leaves edit mode; a press outside edit mode opens
			// SudokuActivity and finishes this screen with a slide animation.
			if (CollectionFragment.isEdit) {
				fragment.restoringEditState();
			}else {
				Intent intent = new Intent(FragmentManagerActivity.this,SudokuActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		if (KEY_QUICKREGISTER == mKey) {
			// Registration mode clears the bundle held by EternalApp before leaving, then reopens
			// LoginActivity only when "tag" is "login".
			if (EternalApp.getInstance().getBundle() != null) {
				AppLog.i("TT", "clearbundle");
				EternalApp.getInstance().getBundle().clear();				
			} 
			if (tag.equals("login")) {
				Intent intent = new Intent(FragmentManagerActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (KEY_QUICKREGISTER == mKey) {
			// The login action appears only in registration mode.
			MenuItem item = menu.add(0, Constant.ACTIONBAR_ITEM_ID_6, 0, getResources().getString(R.string.login));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (Tool.avoidFastClick(800)) {
				return false;
			}
			// In collection mode, the home button does nothing here.
			if (KEY_QUICKREGISTER == mKey) {
				if (EternalApp.getInstance().getBundle() != null) {
					AppLog.i("TT", "clearbundle");
					EternalApp.getInstance().getBundle().clear();
				}
				if (tag.equals("login")) {
					Intent intent = new Intent(FragmentManagerActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				finish();
			}
			break;
		case Constant.ACTIONBAR_ITEM_ID_6:
			// Hides the keyboard first. LoginActivity is reopened only when "tag" is "login" or
			// "video", but the activity finishes in every case.
			Tool.hideSoftInput(FragmentManagerActivity.this, mViewPager);
			if (tag.equals("login") || tag.equals("video")) {
				Intent intent = new Intent(FragmentManagerActivity.this,LoginActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		default:
			break;
		}
		// Returns false for every item, including handled ones, and never calls super.
		return false;
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance = null;
		}
	}
	
}
