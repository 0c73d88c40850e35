/*
 * Shows the logged-in user's note groups as a tab strip over a ViewPager, with one
 * NewNoteListFragment page per group. onCreate builds the views and then queues initFragment,
 * which reads the groups from the local store and fills the parallel fragments and titles lists
 * that NotePagerAdapter serves. It also queues a server group sync whose success callback calls
 * initFragmentAgain to rebuild those lists. Back and home first hide an open move or edit panel on
 * the current page through closeDialog, and finish the activity only when none was open. A static
 * field exposes the live instance through getInstance until onDestroy clears it.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.Tool;
import com.lorranix.view.PopupWindowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One pager tab per note group, each backed by a NewNoteListFragment; the tab strip titles come
 * from titles.
 */
public class NewNoteMain extends BaseActivity {

	private String uid;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * Replaced by each load with the service result in reversed order; initFragmentAgain uses its
	 * size to tell whether the pager was ever set up.
	 */
	private List<NoteGroupBean> noteGroups = new ArrayList<NoteGroupBean>();
	private NotePagerAdapter mAdapter;
	/**
	 * Tab 最右边的加号
	 */
	private RelativeLayout mGroupAdd;
	/**
	 * Index-aligned with titles and with pager positions, so
	 * fragments.get(mViewPager.getCurrentItem()) is the page on screen.
	 */
	private ArrayList<SherlockFragment> fragments = new ArrayList<SherlockFragment>();
	/**
	 * Set in initView and cleared in onDestroy, so getInstance returns null before creation and
	 * after destruction.
	 */
	private static NewNoteMain activity;
	List<String> titles= new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initEvents();
		initData();
	}

	private void initView() {
		activity = this;
		setContentView(R.layout.new_note_main);
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.main_tab);
		mTabStrip.setTextColor(getResources().getColor(R.color.commen_text));
		mTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_title_selected_color));
		mGroupAdd = (RelativeLayout)findViewById(R.id.main_tab_right_layout);
		getSupportActionBar().setTitle("我的文献");  
	}

	private void initEvents() {
		super.onclick(mGroupAdd);
	}

	private void initData() {
		uid = UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId();
		Log.d("alexdoe", "uid===" + uid + "   noteGroups.size===" + noteGroups.size());
		// initFragment runs before initGroupsAdapter in the same task, so mAdapter already exists
		// if groups were found when the sync result later calls initFragmentAgain.
		mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                initFragment();
                initGroupsAdapter();
            }
        },10);
		
		// Queued with no delay, so it is due before the 10 ms fragment setup above.
		mViewPager.post(new Runnable() {
            @Override
            public void run() {
            	new PopupWindowUtil(NewNoteMain.this,0).show();
            }
        });
		
		
	}
	private void initFragment(){
		noteGroups = NoteGroupsService.getAllGroups(this, uid);
		// Tabs appear in the reverse of the order the service returns.
		Collections.reverse(noteGroups);
		// With no groups, no adapter is attached and mAdapter stays null; initFragmentAgain then
		// retries through this method instead of notifying.
		if(noteGroups.size()>0){
			titles.clear();
			fragments.clear();
			for (int i = 0; i < noteGroups.size(); i++) {
				NoteGroupBean noteGroup = noteGroups.get(i);
				fragments.add(new NewNoteListFragment(noteGroup.getUid(), noteGroup.getGroupId(), noteGroup.getVersion()));
				titles.add(noteGroups.get(i).getGroupName());
			}
			// A limit equal to the page count keeps every page alive, e.g. 4 groups give a limit
			// of 4, so switching tabs does not destroy any list page.
			mViewPager.setOffscreenPageLimit(titles.size());
			mAdapter = new NotePagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mAdapter);
			mTabStrip.setViewPager(mViewPager);
			mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int position) { 
				}
				@SuppressLint("NewApi")
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
				// Every scroll state change, from drag start to idle, resets the move, edit and
				// selection state of the current page through initEditFragment.
				public void onPageScrollStateChanged(int arg0) { 
					initEditFragment();
				}
			});
		}
	}
    /**
     * 重新生成整个fragment
     */
	public void initFragmentAgain() {
		// Skips the rebuild when the sync result arrives after the activity started finishing.
		if(!isFinishing()){
			// A non-empty list means initFragment already attached mAdapter, so notifying it is
			// valid; otherwise the full setup runs.
			if(noteGroups.size()>0){
				noteGroups.clear();
				noteGroups = NoteGroupsService.getAllGroups(this, uid);
				Collections.reverse(noteGroups);
				fragments.clear();
				titles.clear();
				for (int i = 0; i < noteGroups.size(); i++) {
					NoteGroupBean noteGroup = noteGroups.get(i);
					fragments.add(new NewNoteListFragment(uid, noteGroup.getGroupId(), noteGroup.getVersion()));
					titles.add(noteGroup.getGroupName());
				}
				// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
				// re-request every page, so the newly built fragments replace the old ones.
				mAdapter.notifyDataSetChanged();
			    mTabStrip.notifyDataSetChanged();
			    mTabStrip.updateTabStyles(mViewPager.getCurrentItem());
			}else{
				initFragment();
			}
		}
	}
	
	/**
	 * 同步分组信息
	 */
	private void initGroupsAdapter() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", uid);
		map.put("userdata", "group");
		DataManager dm = new SearchDataManager();
		dm.getData(this, map, HttpRequestID.CONNECTION_DATA, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int error, HttpRequestID requestID ) {

			}

			@Override
			public void onServerDataCallBack(Object data, HttpRequestID requestID) {
				// runOnUiThread posts the rebuild to the main thread when the callback comes from
				// another thread and runs it at once otherwise; the returned data is not used, and
				// only the success event triggers a rebuild from the local store.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initFragmentAgain();
					}
				});
			}

			@Override
			public void onDBDataCallBack(Object data) {

			}
		});
	}
	
	//每个分组的笔记个数
	public void initGroupsNoteCount() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", uid);
		map.put("userdata", "group");
		DataManager dm = new SearchDataManager();
		dm.getData(this, map, HttpRequestID.CONNECTION_DATA, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int error, HttpRequestID requestID ) {

			}

			@Override
			public void onServerDataCallBack(Object data, HttpRequestID requestID) {
			}

			@Override
			public void onDBDataCallBack(Object data) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_right_layout:
			// Hides any open move or edit panel on the current page before the group editor opens;
			// the result is ignored.
			closeDialog();
			Intent intent = new Intent(this, NewNoteGroupEditActivity.class);
			intent.putExtra("uid", uid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	
	public static NewNoteMain getInstance() { 
        return activity; 
    } 

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int error, HttpRequestID requestID) {

	}
	
	public void initEditFragment() {
		if(fragments.size()>0){
			// The cast holds because both load methods only add NewNoteListFragment instances.
			NewNoteListFragment fg = (NewNoteListFragment) fragments.get(mViewPager.getCurrentItem());
			if (fg.mMoveNoteLayout!=null && fg.mMoveNoteLayout.isShown()) {
				fg.hideMoveNoteView();
			}
			if(fg.mEditNoteLayout!=null && fg.mEditNoteLayout.isShown()){	
				fg.hideEditNoteView();
			}
			if (fg.mAdapter!=null) {
				fg.mAdapter.showEditSelect(false);
				fg.mAdapter.initNotifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * 关闭右边编辑或者移动笔记界面
	 */
	public boolean closeDialog(){
		// The move panel is checked before the edit panel and the method returns after hiding one,
		// so each call hides at most one panel and returns true only then.
		if(fragments.size()>0 && fragments.get(mViewPager.getCurrentItem())!=null){
			NewNoteListFragment fg = (NewNoteListFragment) fragments.get(mViewPager.getCurrentItem());
			if (fg.mMoveNoteLayout!=null && fg.mMoveNoteLayout.isShown()) {
				fg.hideMoveNoteView();
				return true;
			}
			if(fg.mEditNoteLayout!=null && fg.mEditNoteLayout.isShown()){	
				fg.hideEditNoteView();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			Tool.avoidFastClick(800);
			// A first press only hides an open panel; the activity finishes once nothing is left
			// to hide.
			if(!closeDialog()){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}else{
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			Tool.avoidFastClick(800);
			if(!closeDialog()){
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
    public class NotePagerAdapter extends FragmentStatePagerAdapter {

        public NotePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getItemPosition(Object object) {
        	// Reporting every page as gone forces a full refresh on notifyDataSetChanged instead
        	// of reusing the cached fragments.
        	return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public SherlockFragment getItem(int position) {
        	return fragments.get(position);
        }

        @Override
        public int getCount() {
            // titles must be the same size, or getPageTitle fails for the extra positions.
            return fragments.size();
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so getInstance cannot hand out a destroyed activity.
		if(activity != null){
			activity = null;
		}
	}

}
