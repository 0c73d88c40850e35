/*
 * Shows one user's notes in one group as a list and lets the user open a note, or select notes to
 * delete them or move them to another group. onCreateView finds the views and then calls
 * initGroup, initNotes, initNoteFromServer and initEvents, in that order. The list loads from the
 * local database first, then a server request runs and the list is reloaded from the database when
 * it returns. The notes list is shared by the adapter, the click handlers and getPageFromDB, and
 * selectnotes carries the user's picks into the delete and move requests. isEmpty chooses the
 * options menu, and isEditEnable decides whether a tap selects a row or opens it.
 */
package com.lorranix.ui.newnote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lint check is silenced because of the three-argument constructor; the public no-argument
 * constructor plus the arguments bundle lets the system recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class NewNoteListFragment extends SherlockFragment{

    /**
     * Rows shown in the list. getPageFromDB refills this same object in place, and only initNotes
     * assigns a new list to it.
     */
    public List<MessageBean> notes = new ArrayList<MessageBean>();
    /**
     * Temporary result holder; getPageFromDB points it at a new query result on each call.
     */
    public List<MessageBean> noteCaches = new ArrayList<MessageBean>();
    /**
     * Notes picked in edit mode and sent as-is to the delete and move requests; cleared by cancel,
     * by hideMoveNoteView and after a successful delete.
     */
    public List<MessageBean> selectnotes = new ArrayList<MessageBean>();

	public NewNoteAdapter mAdapter;

	public String uid;
    int groupId;
    int version;

	public ListView mListView;
	public Button mDeleteNoteBtn;
	public Button mMoveNoteBtn;
	public Button mCancelBtn;

	public LinearLayout mEditNoteLayout;//删除／移动 包含View

	/**
	 * True only between showEditNoteView and hideEditNoteView; while true, a tap on a row toggles
	 * its selection instead of opening the note.
	 */
	boolean isEditEnable = false;
	/**
	 * Read by onCreateOptionsMenu to choose between the two menu resources.
	 */
	boolean isEmpty = false;
	/**
	 * Counts onResume calls so the first one, which follows onCreateView's own load, skips the
	 * database reload.
	 */
	int resumeCount =0;
	
	private List<NoteGroupBean> groups;
	public NewNoteCreateGroupAdapter mGroupAdapter;

	public ListView mGroupListView;
	public ImageView mHalftransView;
	public TextView mNoteGroupCancel;

	public LinearLayout mNone;
	public LinearLayout mMoveNoteLayout;
	
	public ProgressBar progressBar;

	/**
	 * These three values drive every database query and server request here. Nothing in this class
	 * changes them after construction. They are also kept in the arguments, so a fragment the
	 * system recreates through the no-argument constructor gets them back in onCreate.
	 */
	NewNoteListFragment(String uid, int groupId,int version){
		this.uid = uid;
		this.groupId = groupId;
        this.version = version;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		args.putInt("groupId", groupId);
		args.putInt("version", version);
		setArguments(args);
	}

	/**
	 * Used when the system recreates the fragment; uid, groupId and version come back from the
	 * arguments in onCreate.
	 */
	public NewNoteListFragment() {
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Needs the arguments bundle set by the three-value constructor; the fields are always
        // taken from it, not from the constructor's assignments.
        uid = getArguments().getString("uid");
        groupId = getArguments().getInt("groupId");
        version = getArguments().getInt("version");
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_note_list, null);
        mListView = (ListView)view.findViewById(R.id.listview);
        mEditNoteLayout  =(LinearLayout)view.findViewById(R.id.new_note_list_edit); //删除／移动layout
        mHalftransView  =(ImageView)view.findViewById(R.id.halftrans_view);
        mNone = (LinearLayout)view.findViewById(R.id.new_note_list_none);
        mMoveNoteLayout = (LinearLayout)view.findViewById(R.id.new_note_list_move);
        mGroupListView = (ListView)view.findViewById(R.id.new_note_create_group_listview);
        mNoteGroupCancel= (TextView)view.findViewById(R.id.new_note_create_group_cancel);
        progressBar = (ProgressBar) view.findViewById(R.id.note_progressbar);

        mDeleteNoteBtn = (Button)view.findViewById(R.id.new_note_delete);
        mMoveNoteBtn = (Button)view.findViewById(R.id.new_note_move);
        mCancelBtn = (Button)view.findViewById(R.id.new_note_cancel);
        
        
        // Order matters: the adapters need the list views found above, and initNoteFromServer
        // reads notes.size() to decide whether to show the progress bar, so it must follow
        // initNotes.
        initGroup();
        initNotes();
        initNoteFromServer();
        initEvents();

        return view;
    }


    @Override
    public void onResume() {
    	super.onResume();
    	// Later resumes, such as returning from a note or from the create screen, reload the list
    	// so edits made there show up.
    	if(resumeCount>0){
    		getPageFromDB(0);
    	}
    	resumeCount ++;
    	
    	// With more than three groups the move panel's list is fixed at 160dp, so it scrolls
    	// instead of growing; with five groups it stays 160dp tall, with three it keeps its layout
    	// height.
    	if(groups.size()>3){
    		setListViewHeight(mGroupListView);
    	}
    	
    }

	public void initNotes() {
		// The first load passes the current time as createtime, while every later reload through
		// getPageFromDB passes 0.
		notes = MessageService.getMessageByGroupIdCreatetime(getActivity(), groupId,uid,System.currentTimeMillis());
		mAdapter = new NewNoteAdapter(getActivity(), notes);
		mListView.setAdapter(mAdapter);
	}
	
	public void initGroup(){
		groups = NoteGroupsService.getAllGroups(getActivity(), uid);
		mGroupAdapter = new NewNoteCreateGroupAdapter(getActivity(), groups);
		mGroupListView.setAdapter(mGroupAdapter);
	}
	
	
	/**
	 * Reloads notes from the database for this uid and groupId, updates the empty placeholder and
	 * isEmpty, refreshes the adapter and rebuilds the menu.
	 */
	public void getPageFromDB(long createtime) {
		noteCaches.clear();//清空noteCache
		noteCaches = MessageService.getMessageByGroupIdCreatetime(getActivity(), groupId,uid,createtime);
		AppLog.d("MMM", "notes3.size===" + notes.size());
		// Cleared and refilled rather than reassigned, so the list object given to the adapter in
		// initNotes is the one that gets the new rows.
		notes.clear();
		notes.addAll(noteCaches);

		// The placeholder only appears once the progress bar is gone, so it doesn't show while the
		// first server request is pending; isEmpty is set either way.
		if (notes.size() == 0) {
			if(View.GONE == progressBar.getVisibility()){
				mNone.setVisibility(View.VISIBLE);
			}
			isEmpty = true;

		} else {
			isEmpty = false;
			mNone.setVisibility(View.GONE);
		}

		mAdapter.initNotifyDataSetChanged();
		// Invalidating the menu makes onCreateOptionsMenu run again and pick a menu from the new
		// isEmpty.
		initMemu();
	}
	
	@SuppressLint("NewApi")
	public void initMemu() {
		// The null check covers calls from network callbacks after the fragment has detached; the
		// cast requires the host to be NewNoteMain.
		if (getActivity() != null) {
			((NewNoteMain) getActivity()).invalidateOptionsMenu();
		}
	}
	
	private void initEvents() {
		//取消分组
		mNoteGroupCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideMoveNoteView();
			}
		});
		//半透明遮罩，点击时收起分组
		mHalftransView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				hideMoveNoteView();
			}
		});
		//List的条目点击
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				//position 包括headviews
				int selectposition = position - mListView.getHeaderViewsCount();
				if(isEditEnable){//下面的编辑按钮时为true 非编辑为false
					mAdapter.setItemSelect(selectposition);// 把选中的ItemView状态改变
					mAdapter.notifyDataSetChanged();// 刷新ListView
					// After the adapter toggles the row, its isSelected entry decides whether the
					// note is added to or removed from selectnotes, keeping the two in step.
					if(mAdapter.isSelected.get(selectposition)){//如果为选中状态
						selectnotes.add(notes.get(selectposition));
					}else{//不选中
						selectnotes.remove(notes.get(selectposition));
					}
				}else{//启动activity
					Intent intent = new Intent(getActivity(), NewNoteActivity.class);
	            	Bundle bundle =new Bundle(); 
	            	// The tapped note is passed as a parcelable; when that screen closes, onResume
	            	// reloads the list.
	            	bundle.putParcelable("message", notes.get(selectposition));
	            	intent.putExtras(bundle);
	            	startActivity(intent);
	            	getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		//分组点击
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				if (!Tool.avoidFastClick(800)) {
					final NoteGroupBean group =groups.get(position);
					// A network type of 0 blocks the move with a toast before any dialog appears.
					if(Tool.getNetWorkType(getActivity()) == 0){
						ToastUtil.shortToast(getActivity(), "网络不给力");
					}else{//有网
						//当前分组不可移入
						if(group.getGroupId()==groupId){
							ToastUtil.shortToast(getActivity(), "不能移动至当前分类");
						}else{
							showMoveDialog(group);
						}
					}
					
				}
			}
		});
		//移动
		mMoveNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.avoidFastClick(800)) {
					if(Tool.getNetWorkType(getActivity()) == 0){
						ToastUtil.shortToast(getActivity(), "网络不给力");
					}else{
						if(selectnotes.size()>0){
							// hideEditNoteView leaves selectnotes untouched, so the selection
							// carries into the move panel.
							hideEditNoteView();
							showMoveNoteView();
						}else{
							ToastUtil.shortToast(getActivity(), "请先选择要移动的文献！");
						}
					}
				}
			}
		});
		//删除
		mDeleteNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Tool.avoidFastClick(800)) {
					if(Tool.getNetWorkType(getActivity()) == 0){
						ToastUtil.shortToast(getActivity(), "网络不给力");
					}else{
						if(selectnotes.size()>0){
							showDeleteDialog();
						}else{
							ToastUtil.shortToast(getActivity(), "请先选择要删除的文献！");
						}
					}
				}
			}
		});
		//取消编辑 删除／取消 layout
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Tool.avoidFastClick(800)){
					// Cleared here because hideEditNoteView does not clear the selection itself.
					selectnotes.clear();
					hideEditNoteView();
				}

			}
		});

	}

	private void showMoveDialog(final NoteGroupBean group) {
		CenterDialog centerDialog = new CenterDialog(getActivity(), "您确定要移动吗？");
		centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

			@Override
			public void onClickPositiveButton() {
				moveNotes(group);
			}

			@Override
			public void onClickNegativeButton() {

			}
		});
		centerDialog.show();
	}

	public void moveNotes(final NoteGroupBean group) {
		// The selected notes go first and the target group id second in one list for the MOVE_NOTE
		// request.
		ArrayList<Object> datas = new ArrayList<Object>();
		datas.add(selectnotes);
		datas.add(group.getGroupId());
		
		Tool.ShowSmallProgressDialog(getActivity(), "移动分类中...", true);
		
		DataManager dm = new UpdateDataManager();
		dm.updateData(getActivity(), datas, HttpRequestID.MOVE_NOTE,new DataManager.IUpdateDataCallBack() {
				@Override
				public void onUpdateDataSuccessCallBack(String message,HttpRequestID requestID) {
					// Callbacks may arrive off the UI thread and after detach, so the activity is
					// checked before posting and again inside the runnable, since the fragment can
					// detach in between.
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) return;
							initGroupsNoteCount();
							Tool.closeSMallProgressDialog();
							// Closing the move panel also clears selectnotes; initFragmentAgain on
							// the host then rebuilds the group screen.
							hideMoveNoteView();
							
							ToastUtil.shortToast(getActivity(), "移动成功！");
							//刷新分组界面
							((NewNoteMain)getActivity()).initFragmentAgain();
							
						}
					});
					
				}
				@Override
				public void onUpdateDataErrorCallBack(int errorCode,HttpRequestID requestID) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) return;
							// On failure only the progress dialog closes; the move panel and the
							// selection stay as they were.
							Tool.closeSMallProgressDialog();
							ToastUtil.shortToast(getActivity(), "网络不给力！");
						}
					});
					
				}

		});
	}
	
    public void setListViewHeight(ListView listView) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 160dp is converted to pixels for the current screen density.
        params.height = DensityUtil.dip2px(getActivity(), 160.0F);
        listView.setLayoutParams(params);
     
    }

	private void showDeleteDialog() {
		CenterDialog centerDialog = new CenterDialog(getActivity(), "您确定要删除吗？");
		centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

			@Override
			public void onClickPositiveButton() {
				deleteNotes();
			}

			@Override
			public void onClickNegativeButton() {

			}
		});
		centerDialog.show();
	}


	//从后台获得数量儿根新 分类数量
	public void initGroupsNoteCount(){
		// Request parameters for the group count query: the user id and the literal data type
		// "group".
		Map<String,String> map =  new HashMap<String,String>();
		map.put("userid", uid);
		map.put("userdata", "group");
		DataManager dm = new SearchDataManager();
		dm.getData(getActivity(), map, HttpRequestID.CONNECTION_DATA, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {
				
			}

			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				
			}

			@Override
			public void onDBDataCallBack(Object obj) {
				
			}
		});
	}
	
	public void deleteNotes() {
		// The progress dialog opened here is closed in both the success and error callbacks.
		Tool.ShowSmallProgressDialog(getActivity(), "删除文献中...", true);
		
		DataManager dm = new DeleteDataManager();
		dm.deleteData(getActivity(), selectnotes, HttpRequestID.NOTE_DELETE,new DataManager.IDeleteDataCallBack() {
				@Override
				public void onDeleteDataSuccessCallBack(String message,HttpRequestID requestID) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) return;
							initGroupsNoteCount();//删除后更新分组个数
							Tool.closeSMallProgressDialog();
							// Must run before selectnotes.clear(): removeAll uses the selection,
							// and clearing it first would remove nothing. getPageFromDB(0) then
							// reloads from the database anyway.
							notes.removeAll(selectnotes);
							mAdapter.initNotifyDataSetChanged();
							selectnotes.clear();
							hideEditNoteView();
							
							getPageFromDB(0);
							
							 ToastUtil.shortToast(getActivity(), "删除成功！");
							
						}
					});
					
				}
				@Override
				public void onDeleteDataErrorCallBack(int errorCode,HttpRequestID requestID) {
					if (getActivity() == null) return;
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getActivity() == null) return;
							Tool.closeSMallProgressDialog();
							// On error the edit panel closes but selectnotes keeps its entries,
							// and the adapter no longer shows check marks.
							hideEditNoteView();
							ToastUtil.shortToast(getActivity(), "网络不给力！");
						}
					});
				}

		});
	}

	//网络获取note 列表
    private void initNoteFromServer(){
        // The spinner only appears when the database gave no rows; otherwise the cached notes stay
        // visible while the request runs.
        if (notes.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        HashMap<String, Object> map =  new HashMap<String,Object>();
        map.put("uid", uid);
        map.put("groupId", groupId);
        map.put("version", version);


        // The createtime value read here was never put into the map.
        Log.d("notelist","   uid=="+uid+"   groupId=="+groupId+"createtime=="+map.get("createtime"));
        SearchDataManager dm = new SearchDataManager();
        dm.getData(getActivity(), map, HttpRequestID.GET_NOTE_LIST_BY_GROUP, new DataManager.IDataCallBack() {
            @Override
            public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        ToastUtil.shortToast(getActivity(), "网络不给力！");


                        // After a failed request, the placeholder, isEmpty and menu are set from
                        // whatever the database load left in notes.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }

                        if (notes.size() > 0) {
                            isEmpty = false;
                            mNone.setVisibility(View.GONE);
                            initMemu();
                        } else {
                            isEmpty = true;
                            mNone.setVisibility(View.VISIBLE);
                            initMemu();
                        }
                    }
                });
            }

            @Override
            public void onServerDataCallBack(Object obj,HttpRequestID requestID) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) return;
                        // The spinner is hidden first so getPageFromDB can show the empty
                        // placeholder; the callback's object is not read, and the list comes from
                        // the database.
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            progressBar.setVisibility(View.GONE);
                        }
                        getPageFromDB(0);
                    }
                });

            }

            @Override
            public void onDBDataCallBack(Object obj) {

            }
        });
    }

    private void showMoveNoteView(){
    	// The isShown guard keeps repeated calls from restarting the slide-in animation.
    	if(!mMoveNoteLayout.isShown()){
    		mHalftransView.setVisibility(View.VISIBLE);
    		mMoveNoteLayout.setVisibility(View.VISIBLE);
    		mMoveNoteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in_2));
    	}
    }
    
    
    public void hideMoveNoteView(){
    	if(mMoveNoteLayout.isShown()){
	    	// Any way of closing the move panel clears the selection, and the edit panel was
	    	// already hidden when the move panel opened.
	    	selectnotes.clear();
    		mHalftransView.setVisibility(View.GONE);
	    	mMoveNoteLayout.setVisibility(View.GONE);
	    	mMoveNoteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out_2));
    	}
    	
    }
    
    //显示删除／移动view
    private void showEditNoteView(){
        if(!mEditNoteLayout.isShown()){
            // Turns on selection mode in the adapter and redraws the rows before the delete and
            // move bar slides in.
            isEditEnable = true;
            mAdapter.showEditSelect(true);
            mAdapter.initNotifyDataSetChanged();
            mEditNoteLayout.setVisibility(View.VISIBLE);
            mEditNoteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in_2));
        }
    	
    }
    
    public void hideEditNoteView(){
    	AppLog.d("xiaomi", "xinxin.....");
        if(mEditNoteLayout.isShown()){
            isEditEnable = false;
            mAdapter.showEditSelect(false);
            mAdapter.initNotifyDataSetChanged();
            mEditNoteLayout.setVisibility(View.GONE);
            mEditNoteLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out_2));
        }
    }

    //编辑菜单按钮
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch handles an item fully and returns true; unknown items go to the superclass.
        boolean result = true;
        if (item.getItemId() == R.id.action_edit) {
            //编辑
            if (Tool.getNetWorkType(getActivity()) == 0) {
                ToastUtil.shortToast(getActivity(), getResources().getString(R.string.network_error));
            } else {
                // The edit item first closes an open move panel; otherwise it toggles the edit
                // panel and clears the selection when closing it.
                if(mMoveNoteLayout.isShown()){
                    hideMoveNoteView();
                }else{
                    if(mEditNoteLayout.isShown()){
                        selectnotes.clear();
                        hideEditNoteView();
                    }else{
                        showEditNoteView();
                    }
                }
            }

        } else if (item.getItemId() == R.id.action_add) {
            //添加
            if (Tool.getNetWorkType(getActivity()) == 0) {
                ToastUtil.shortToast(getActivity(), getResources().getString(R.string.network_error));
            } else {
            	if(mMoveNoteLayout.isShown()){
            		hideMoveNoteView();
            	}
                if(mEditNoteLayout.isShown()){
                    selectnotes.clear();
                    hideEditNoteView();
                }
                // Any open panel is closed first; only uid and groupId are passed to the create
                // screen, not version.
                Intent newintent = new Intent(getActivity(), NewNoteCreateActivity.class);
                newintent.putExtra("uid", uid);
                newintent.putExtra("groupId", groupId);
                startActivity(newintent);
            }

        } else if (item.getItemId() == android.R.id.home) {
            //back
            if(mMoveNoteLayout.isShown()){
                hideMoveNoteView();
            }else{
                if(mEditNoteLayout.isShown()){
                    selectnotes.clear();
                    hideEditNoteView();
                }else{
                    getActivity().finish();
                }
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates new_note_main when the list is empty and main otherwise; initMemu triggers this
        // again after each reload.
        if (isEmpty)
            inflater.inflate(R.menu.new_note_main, menu);
        else
            inflater.inflate(R.menu.main, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }
}
