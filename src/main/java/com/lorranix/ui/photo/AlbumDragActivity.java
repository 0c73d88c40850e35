/*
 * Lets the user fill the entries of their first album, shown in a side list, with photos dropped
 * from another album's grid. onCreate runs initView, initData and initEvent in that order, because
 * each one uses what the one before it set up. Tapping an album loads its photos into the static
 * listGrid through a SearchDataManager request and swaps in the drag grid, and tapping the title
 * bar swaps back. A drop reaches drop through the DragListener that this activity registers
 * statically, and calculationListItem maps it onto a list row. The next-step menu item passes the
 * static list on to PhotoSortActivity.
 */
package com.lorranix.ui.photo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.photo.sort.PhotoSortActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.DensityUtil;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.view.PopupWindowUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDragActivity extends BaseActivity implements View.OnTouchListener, DragListener {

	private GridView mAlbumGridView;
	private RelativeLayout mTitleLayout;
	private ImageAdapter mAdapter, mImageAdapter;
	private DragGridView mDragGridView;
	private ListView mListView;
	private TextView mTitleTv;
	/**
	 * Static, so its contents are shared with any code that reads AlbumDragActivity.list and they
	 * outlive the activity. initData clears and refills it with the first album's messages, and
	 * the home item empties it.
	 */
	public static List<MessageBean> list = new ArrayList<MessageBean>();
	/**
	 * Backs the drag grid. Only the DB callback clears it, so server results add to whatever an
	 * earlier album left here.
	 */
	public static List<MessageBean> listGrid = new ArrayList<MessageBean>();
	private FrameLayout mEmptyLayout;
	public static DragListener dragListener;
	private int mListItemHeight;
	private int mListItemWidth;
	private int width;
	private int height;
	private int count;
	private int remainder;
	private int space_width;
	private ImageView mPullIconIv;
	private AlbumBean mLifeAlbum;
	private List<AlbumBean> mAlbumBeans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_drag);

		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		setDragListener(this);
		mDragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new PopupWindowUtil(AlbumDragActivity.this, 3).show();
				AlbumBean albumBean = mAlbumBeans.get(position);
				// Request arguments are positional: the album's group id first, then the version
				// stored in preferences.
				List<Integer> list = new ArrayList<Integer>();
				list.add(albumBean.getGroupId());
				list.add(new SharePreferenceUtil(AlbumDragActivity.this, "enternal_user_infos").getVersion());
				DataManager dataManager = new SearchDataManager();
				dataManager.getData(AlbumDragActivity.this,
						list,
						HttpRequestID.GET_ALBUM_PHOTOS,
						new DataManager.IDataCallBack() {

							@Override
							public void onServerDataErrorCallBack(int statusCode, HttpRequestID requestID) {
								// Only status -1 gets a message, the timeout toast; any other
								// error code leaves the grid as it was.
								if (statusCode == -1) {
									ToastUtil.shortToast(AlbumDragActivity.this, "网络连接超时,请检查网络");
								}

							}

							@Override
							public void onServerDataCallBack(final Object obj, HttpRequestID requestID) {
								if (requestID == HttpRequestID.GET_ALBUM_PHOTOS) {
									// The callbacks may run off the UI thread, so list edits,
									// visibility changes and adapter notifications are posted back
									// to it.
									AlbumDragActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											
											for (MessageBean bean : (ArrayList<MessageBean>) obj) {
												// Server results are merged, and a bean already in
												// listGrid by equals is skipped, so repeating the DB
												// result adds nothing.
												if (!listGrid.contains(bean)) {
													listGrid.add(bean);
												}
											}
											mEmptyLayout.setVisibility(listGrid.size() > 0 ? View.GONE : View.VISIBLE);
											mAdapter.notifyDataSetChanged();
										}
									});
								}
							}

							@Override
							public void onDBDataCallBack(final Object obj) {
								AlbumDragActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The database result replaces listGrid outright, unlike
										// the server path, which merges.
										listGrid.clear();
										listGrid.addAll((ArrayList<MessageBean>) obj);

										if (listGrid.size() == 0) {
											mEmptyLayout.setVisibility(View.VISIBLE);
										} else {
											mEmptyLayout.setVisibility(View.GONE);
										}
										mAdapter.notifyDataSetChanged();
									}
								});

							}
						});

				// The views swap at once, before either callback has filled the grid.
				mAlbumGridView.setVisibility(View.GONE);
				mDragGridView.setVisibility(View.VISIBLE);
				mTitleLayout.setVisibility(View.VISIBLE);

				mTitleTv.setText(albumBean.getTitle());
			}
		});

		mTitleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlbumGridView.setVisibility(View.VISIBLE);
				mDragGridView.setVisibility(View.GONE);
				mTitleLayout.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.GONE);
			}

		});

	}

	private void initView() {
		mDragGridView = (DragGridView) findViewById(R.id.drag_grid);
		// Deferred with post, so popup 2 is shown once the grid is attached rather than during
		// onCreate.
		mDragGridView.post(new Runnable() {
			
			@Override
			public void run() {
				new PopupWindowUtil(AlbumDragActivity.this, 2).show();
				
			}
		});
		mListView = (ListView) findViewById(R.id.listView1);
		mAlbumGridView = (GridView) findViewById(R.id.album_grid);
		mTitleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mTitleTv = (TextView) findViewById(R.id.album_title_tv);
		mPullIconIv = (ImageView) findViewById(R.id.pull_icon_iv);
		mEmptyLayout = (FrameLayout) findViewById(R.id.grid_list_empty);
	}

	private void initData() {
		actionBar.setTitle(R.string.edit_life_time);
		mAlbumBeans = AlbumBeanService.getAlbumBeans(this, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		// Precondition: the user has at least one album. The first one is taken out as mLifeAlbum,
		// and the rest fill the album grid.
		mLifeAlbum = mAlbumBeans.remove(0);
		width = EternalApp.screenWidth;
		height = EternalApp.screenHeight;

		mListItemWidth = (int) getResources().getDimension(R.dimen.list_item_width);
		mListItemHeight = (int) getResources().getDimension(R.dimen.list_item_height);
		// Stored negated, so the x < space_width test in calculationListItem passes only for an x
		// further below zero than this dimension.
		space_width = -(int) getResources().getDimension(R.dimen.list_grid_space);
		remainder = height % mListItemHeight;
		count = height / mListItemHeight;
		Rect rect = new Rect();
		// 取得整个视图部分
		AlbumDragActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		List<MessageBean> messeageBeans = MessageService.getMessageByGroupId(this,
				mLifeAlbum.getGroupId(),
				UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
		list.clear();
		list.addAll(messeageBeans);
		// Mode 0 is for the target list and mode 1 for the drag grid. Both adapters wrap the
		// static lists, so notifyDataSetChanged after an edit is what refreshes a view.
		mImageAdapter = new ImageAdapter(AlbumDragActivity.this, list, 0);
		mListView.setAdapter(mImageAdapter);

		mAdapter = new ImageAdapter(AlbumDragActivity.this, listGrid, 1);
		mDragGridView.setAdapter(mAdapter);

		mAlbumGridView.setAdapter(new AlbumAdpter(this, mAlbumBeans));

	}

	class AlbumAdpter extends BaseAdapter {

		private Context mContext;
		private List<AlbumBean> mAlbumBeans;
		private ImageLoader mImageLoader;
		private LayoutInflater inflater;

		public AlbumAdpter(Context context, List<AlbumBean> albumBeans) {
			super();
			mContext = context;
			mAlbumBeans = albumBeans;
			mImageLoader = new ImageLoader(mContext);
			inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		}

		@Override
		public int getCount() {
			return mAlbumBeans.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the AlbumBean; the album grid click looks the bean up in
			// mAlbumBeans itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through their ViewHolder tag, so only the bound
			// values change for each position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.album_edit_item, null);
				holder.albumCover = (ImageView) convertView.findViewById(R.id.album_edit_cover_iv);
				holder.albumName = (TextView) convertView.findViewById(R.id.album_edit_name_tv);
				holder.albumPicAmount = (TextView) convertView.findViewById(R.id.album_edit_pic_amount_tv);
				holder.albumLayout = (LinearLayout) convertView.findViewById(R.id.album_edit_layout);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			mImageLoader.DisplayImage(mAlbumBeans.get(position).getLatestPhotoURL(), holder.albumCover, false);

			holder.albumName.setText(mAlbumBeans.get(position).getTitle());

			holder.albumPicAmount.setText(String.valueOf(mAlbumBeans.get(position).getBlogcount()));
			return convertView;
		}

	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		// Returning false leaves every touch to the view's own handling.
		return false;
	}

	public void setDragListener(DragListener dragListener) {
		// Static, so only the last instance to register is reached, and it stays referenced until
		// replaced or until that instance is destroyed.
		AlbumDragActivity.dragListener = dragListener;
	}

	@Override
	public void drop(int x, int y, int fromPosition) {
		// A drop does nothing while the target list is empty.
		if (list != null && list.size() > 0) {
			calculationListItem(x, y, fromPosition);
		}
	}

	/**
	 * Maps a drop point onto a row of mListView and puts a copy of listGrid[index] there. For
	 * example, if dip2px returned its input and space_width were -10, then x = -60 passes -60 <
	 * -10 and becomes -60 + 114 = 54. That lies between 12 and 102, so x becomes 42, while y gains
	 * 22.
	 */
	public void calculationListItem(int x, int y, int index) {
		AppLog.d("JML", "gridview x = " + x + "   y = " + y);
		if (x < space_width) {
			y += DensityUtil.dip2px(context, 26 - 4);
			x += DensityUtil.dip2px(context, 126 - 12);
			if (x > DensityUtil.dip2px(context, 14 - 2) && x < DensityUtil.dip2px(context, 126 - 24)) {
				x = x - DensityUtil.dip2px(context, 14 - 2);
				AppLog.d("JML", "listview x = " + x + "   y = " + y);
				int position = mListView.pointToPosition(x, y);
				// A point between rows or past the last row gives INVALID_POSITION, and the drop
				// is ignored.
				if (position == AdapterView.INVALID_POSITION) {
					return;
				}

				MessageBean messageBean = null;
				MessageBean mess = listGrid.get(index);// 得到一个对象
				try {
					// The list receives the result of clone rather than the grid's own bean. The
					// photowall value of the replaced entry is set on it so that value stays with
					// the slot.
					messageBean = (MessageBean) mess.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
				messageBean.setPhotowall(list.get(position).getPhotowall());
				list.set(position, messageBean);
				mImageAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		// Clears the static listener only while it still points here, so a newer instance's
		// registration is not wiped.
		if (dragListener == this) {
			dragListener = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.next_step).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// Going home discards the edited list, which, being static, would otherwise outlive
			// this screen.
			list.clear();
			break;
		case Constant.ACTIONBAR_ITEM_ID_1:
			for (MessageBean messageBean : list) {
				AppLog.d("dingding", "mess.getPhotowall()===" + messageBean.getPhotowall());
			}
			Bundle bundle = new Bundle();
			bundle.putInt("groupId",mLifeAlbum.getGroupId());
			// The cast relies on list being the ArrayList it is created as.
			bundle.putParcelableArrayList("list", (ArrayList<MessageBean>) list);
			startActivity(AlbumDragActivity.this, PhotoSortActivity.class, bundle);
			break;
		}
		// Both handled cases still fall through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {

	}

	public static class ViewHolder {

		public ImageView albumCover;
		public TextView albumName;
		public TextView albumPicAmount;
		public LinearLayout albumLayout;
	}

}
