/*
 * Lists the notes of one note group at a time, lets the user switch groups from a drop-down popup,
 * and opens a tapped note in NewHomeNoteActivity. Setup runs initPopWindow first, which resolves
 * uid and builds the group popup and its adapter. initNoteGroupAdapter then calls getGroupsFromDB,
 * which selects the first group and calls initListData to load that group's local notes and ask
 * the server for a page. Server callbacks return to the UI thread and re-read the local database
 * rather than using the response object. The groupId and version fields hold the current
 * selection, and a static instance lets the detail screen finish this one.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.adapter.NewHomeNoteListAdapter;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** 
 * @ClassName: NewHomeNoteListActivity 
 * @Description: 按分组显示便签列表，可切换分组并查看便签详情
 */
@TargetApi(11)
public class NewHomeNoteListActivity extends BaseActivity
{
	// 便签列表
	private ListView mNoteListView;
	
	/**
	 * Groups in reverse of the order the database returns them; it backs mGroupAdapter, and popup
	 * row positions index straight into it.
	 */
	private List<NoteGroupBean> groups = new ArrayList<NoteGroupBean>();
	
	/**
	 * Holds the fresh database read before it is copied into groups.
	 */
	private List<NoteGroupBean> groupCaches = new ArrayList<NoteGroupBean>();
	 
	/**
	 * Notes of the current group shown by noteAdapter; getPageFromDB refills this same list object
	 * in place.
	 */
	private List<MessageBean> beanList = new ArrayList<MessageBean>();
	
	/**
	 * Holds the fresh database read before it is copied into beanList.
	 */
	private List<MessageBean> beanCacheList = new ArrayList<MessageBean>();
	
	/**
	 * Set in initSelf and cleared in onDestroy; NewHomeNoteActivity reads it through getInstance
	 * to close this screen as well.
	 */
	private static NewHomeNoteListActivity activity = null;
	
	private RelativeLayout mNoNoteLayout;
	
	/**
	 * Stays -1 until getGroupsFromDB or a popup row picks a group; it is sent with each note
	 * request and compared in the response callbacks.
	 */
	private int groupId = -1;
	
	/**
	 * Version of the selected group, sent with each note request.
	 */
	private int version = 0;
	
	private ImageView mHomeListClose;
	
	// 分组名称View
	private TextView mHomeNoteGroupTv;
	
	// 便签列表适配器
	private NewHomeNoteListAdapter noteAdapter;
	
	// 分组适配器
	private NewHomeNoteGroupAdapter mGroupAdapter;
	
	// 便签分组pop
	private PopupWindow mPopupWindow;
	 
	private String uid;
	
	/**
	 * Set to true whenever a group is chosen; it makes getPageFromDB scroll back to the top and
	 * initNoteAdapter request from the current time.
	 */
	boolean isFirstPage = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_note_list);
		initSelf();
	}
	

	/** 
	 * @Title: initSelf 
	 * @Description: 初始化控件、监听和数据
	 */
	private void initSelf()
	{
		// Set before anything else so the detail screen can reach this instance.
		activity = this;
		findViewById();
		initEvents();
		initData(); 
	}

	/** 
	 * @Title: findViewById 
	 * @Description: 查询控件
	 */
	private void findViewById()
	{
		mNoteListView = (ListView) findViewById(R.id.home_note_list);
		mNoNoteLayout = (RelativeLayout) findViewById(R.id.home_no_note_layout);
		mHomeNoteGroupTv = (TextView) findViewById(R.id.home_note_group);
		mHomeListClose = (ImageView) findViewById(R.id.home_list_close);
	}
	
	public static NewHomeNoteListActivity getInstance()
	{
		return activity;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A newer instance may already have replaced the static reference, so only this instance's
		// own entry is cleared.
		if(activity == this)
		{
			activity = null;
		}
	}

	/** 
	 * @Title: initEvents 
	 * @Description: 初始化监听器
	 */
	private void initEvents()
	{
		
		mHomeListClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The first tap on close only dismisses an open group popup; closing the screen
				// needs a second tap.
				if(mPopupWindow.isShowing())
				{
					mPopupWindow.dismiss();
				}else
				{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		mHomeNoteGroupTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(mPopupWindow.isShowing())
				{
					mHomeNoteGroupTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pop_down), null);
					mPopupWindow.dismiss();
				}else
				{
					mHomeNoteGroupTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pop_up), null);
					// 让弹出框相对分组名称居中
					int x = -(DensityUtil.dip2px(context, 200) - mHomeNoteGroupTv.getWidth())/2;
					// Example: if 200dp is 400px and the group name is 160px wide, x =
					// -(400-160)/2 = -120, so the 200dp popup starts 120px left of the text and
					// sits centred under it.
					mPopupWindow.showAsDropDown(mHomeNoteGroupTv, x, 0);
				}
			}
		});
		
		mNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				Intent intent = new Intent(NewHomeNoteListActivity.this, NewHomeNoteActivity.class);
				// ListView positions count header views, so they are subtracted to index beanList.
				MessageBean bean = beanList.get(position - mNoteListView.getHeaderViewsCount());
				// Sets the uid on the note before it is passed to the detail screen, which logs
				// it.
				bean.setUid(uid);
				Bundle bundle = new Bundle();
				bundle.putParcelable("message", bean);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/** 
	 * @Title: initData 
	 * @Description: 获取数据，设置适配器
	 */
	private void initData()
	{
		// initPopWindow must come first: it sets uid and creates mGroupAdapter and mPopupWindow,
		// which getGroupsFromDB and the click listeners use.
		initPopWindow();
		initNoteGroupAdapter();
	}
	
	/** 
	 * @Title: initListData 
	 * @Description: 读取当前分组在本地数据库中的便签，设置适配器并请求服务器数据
	 */
	private void initListData()
	{
		// Replaces beanList with a new list, and a new adapter is built on it just after, so later
		// in-place changes in getPageFromDB reach this adapter's list.
		beanList = MessageService.getMessageByGroupIdCreatetime(this, groupId, uid, System.currentTimeMillis());
		if(beanList.size()>0)
		{
			mNoNoteLayout.setVisibility(View.GONE);
		}else
		{
			mNoNoteLayout.setVisibility(View.VISIBLE);
		}
		noteAdapter = new NewHomeNoteListAdapter(this, beanList);
		mNoteListView.setAdapter(noteAdapter);
		// Asks the server for the first page of the selected group right after showing the local
		// data.
		initNoteAdapter(isFirstPage);
	}
	
	/**
	 * @Title: initPopWindow
	 * @Description: 初始化查看分组pop
	 */
	private void initPopWindow()
	{
		// Uses the uid passed in the Intent, or the logged-in user's id when that extra is missing
		// or empty.
		uid = this.getIntent().getExtras().getString("uid");
		if(TextUtils.isEmpty(uid))
		{
			uid =  UserDaoService.getLoginUser(context).getUserId();
		}
		groups = NoteGroupsService.getAllGroups(this, uid);
		// Reversed so the group shown first here matches the first group that getGroupsFromDB
		// later selects.
		Collections.reverse(groups);
		if(groups.size()>0)
		{
			mHomeNoteGroupTv.setText(groups.get(0).getGroupName());
		}
		mGroupAdapter = new NewHomeNoteGroupAdapter(this, groups);
		View view = LayoutInflater.from(this).inflate(R.layout.new_home_note_group_pop, null);
		ListView listView = (ListView) view.findViewById(R.id.new_home_note_group_list);
		listView.setAdapter(mGroupAdapter);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		// With focus and outside touches enabled, a tap outside the popup or the back key closes
		// it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Resets the arrow icon however the popup is dismissed, including a tap outside.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				mHomeNoteGroupTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pop_down), null);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				NoteGroupBean bean = groups.get(position);
				groupId = bean.getGroupId();
				version = bean.getVersion();
				mHomeNoteGroupTv.setText(bean.getGroupName());
				isFirstPage = true;
				// Reloads the chosen group's local notes into the existing adapter before asking
				// the server.
				getPageFromDB(0);
				if (beanList.size() <= 0)
				{
					// Shows a progress dialog only when no local notes exist; the note request
					// callbacks close it.
					Tool.ShowSmallProgressDialog(NewHomeNoteListActivity.this, getResources().getString(R.string.progress_dialog), true);
				}
				initNoteAdapter(isFirstPage);
				mPopupWindow.dismiss();
				mHomeNoteGroupTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pop_down), null);
			}
		});
	}
	
	/**
	 * @Title: initNoteGroupAdapter
	 * @Description: 读取本地分组，并从服务器获取分组列表后刷新
	 */
	private void initNoteGroupAdapter()
	{
		getGroupsFromDB();
		// Shows a progress dialog when there are no groups or no notes yet; it is closed by the
		// note request callbacks, or in getGroupsFromDB when no group exists.
		if(groups.size() <= 0||beanList.size() <= 0)
		{
			Tool.ShowSmallProgressDialog(this, getResources().getString(R.string.progress_dialog), true);
		}
		DataManager dm = new SearchDataManager();
		// Whether the group request succeeds or fails, the local groups are re-read on the UI
		// thread, which resets the selection to the first group and reloads its notes.
		dm.getData(this, uid, HttpRequestID.GET_HOME_NOTEGROUP_LIST, new DataManager.IDataCallBack()
		{
			
			@Override
			public void onServerDataErrorCallBack(int code, HttpRequestID requestID)
			{
				runOnUiThread(new Runnable()
				{
					
					@Override
					public void run()
					{
						getGroupsFromDB();
					}
				});
			}
			
			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID)
			{
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run()
					{
						getGroupsFromDB();
					}
				});
			}
			
			@Override
			public void onDBDataCallBack(Object obj)
			{
			}
		});
	}
	
	/** 
	 * @Title: getGroupsFromDB 
	 * @Description: 获取本地数据库分组数据，并更新适配器
	 */
	public void getGroupsFromDB()//获取更新分组信息，适配器
	{
		groupCaches.clear();
		groupCaches = NoteGroupsService.getAllGroups(this, uid);
		// groups is refilled in place rather than reassigned, so the list held by mGroupAdapter is
		// the one that changes before notifyDataSetChanged.
		groups.clear();
		groups.addAll(groupCaches);
		// Same reversal as initPopWindow, so popup positions keep matching groups.
		Collections.reverse(groups);
		if(groups.size()>0)
		{
			mHomeNoteGroupTv.setText(groups.get(0).getGroupName());
			groupId = groups.get(0).getGroupId();
			version = groups.get(0).getVersion();
			mGroupAdapter.notifyDataSetChanged();
			// Builds a fresh note adapter for the first group and starts its server request.
			initListData();
		}else
		{
			// With no groups, no note request starts, so the progress dialog is closed here
			// instead.
			Tool.closeSMallProgressDialog();
		}
	}
	
	/** 
	 * @Title: getPageFromDB 
	 * @Description: 获取本地数据库中当前分组的便签，并更新适配器
	 */
	public void getPageFromDB(long createtime)
	{
		// Does nothing until initListData has created the adapter.
		if(noteAdapter!=null)
		{
			beanCacheList.clear();
			beanCacheList = MessageService.getMessageByGroupIdCreatetime(this, groupId, uid, createtime);
			AppLog.d("dingdongkai", "notes3.size===" + beanList.size() + "groupId===" + groupId + "uid===" + uid);
			// Copying into the existing beanList keeps the list object given to noteAdapter, so
			// notifyDataSetChanged refreshes it.
			beanList.clear();
			beanList.addAll(beanCacheList);
			noteAdapter.notifyDataSetChanged();
			if(isFirstPage)
			{
				mNoteListView.setSelection(0);
			}
			if(beanList.size()>0)
			{
				mNoNoteLayout.setVisibility(View.GONE);
			}else
			{
				mNoNoteLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 从服务器请求当前分组的便签数据
	 * @param firstPage 是否请求第一页
	 */
	private void initNoteAdapter(boolean firstPage)
	{
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("groupId", groupId);
		map.put("version", version);
		long createtime;
		// The first page is requested up to the current time; later pages use the createtime of
		// the last loaded note as the cursor.
		if (firstPage)
		{
			createtime = System.currentTimeMillis();
		} else
		{
			createtime = beanList.get(beanList.size() - 1).getCreateTime();
		}
		map.put("createtime", createtime);
		Log.d("dingdongkai", "   uid==" + uid + "   groupId==" + groupId);
		SearchDataManager dm = new SearchDataManager();
		dm.getData(this, map, HttpRequestID.GET_NOTE_LIST_BY_GROUP, new DataManager.IDataCallBack()
		{
			@Override
			public void onServerDataErrorCallBack(int code, HttpRequestID requestID)
			{
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run()
					{
						Tool.closeSMallProgressDialog();
						// 只在分组未被切换时刷新
						if(groupId == (Integer)map.get("groupId"))
						{
							getPageFromDB(0);
						}
					}
				});
			}
			
			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID)
			{
				runOnUiThread(new Runnable() 
				{
					
					@Override
					public void run()
					{
						Tool.closeSMallProgressDialog();
						// Same stale-response check as the error path, so only the group still on
						// screen is reloaded.
						if(groupId == (Integer)map.get("groupId"))
						{
							getPageFromDB(0);
						}
					}
				});
			}
			
			@Override
			public void onDBDataCallBack(Object obj)
			{
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key first closes an open popup, and only a second press leaves the screen.
			if(mPopupWindow.isShowing())
			{
				mPopupWindow.dismiss();
			}else
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

		// Returning true marks the back key as handled, so the framework does not also process it.
		return true;
	}
	@Override
	public void onClick(View arg0)
	{
		
	}
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID)
	{
		
	}
	@Override
	public void HttpResponseError(int code, HttpRequestID requestID)
	{
		
	}

}
