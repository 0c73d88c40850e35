package com.lorranix.ui.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机相册列表：按文件夹列出本机图片，点击进入ShowImageActivity选择图片，
 * "from"、"type"原样传下去。
 */
public class AlbumListActivty extends BaseActivity {

	private ListView mListView;
	private TextView mEmptyTv;
	private int mFrom, mType;
	// 文件夹名 -> 图片路径
	private Map<String, ArrayList<String>> mFolders = new LinkedHashMap<String, ArrayList<String>>();
	private List<String> mFolderNames = new ArrayList<String>();
	private FolderAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_list_page);
		actionBar.setTitle(R.string.screens_album_list_title);
		mFrom = getIntent().getIntExtra("from", 0);
		mType = getIntent().getIntExtra("type", 0);
		mListView = (ListView) findViewById(R.id.screens_listview);
		mEmptyTv = (TextView) findViewById(R.id.screens_empty_tv);
		mEmptyTv.setText("没有图片");
		mAdapter = new FolderAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mFolderNames.get(position);
				Intent intent = new Intent(AlbumListActivty.this, ShowImageActivity.class);
				intent.putExtra("from", mFrom);
				intent.putExtra("type", mType);
				intent.putExtra("foldername", name);
				intent.putStringArrayListExtra("data", mFolders.get(name));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// ShowImageActivity返回时会重新打开本页
				finish();
			}
		});
		loadImages();
	}

	private void loadImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path == null) {
							continue;
						}
						File parent = new File(path).getParentFile();
						String name = parent == null ? "" : parent.getName();
						if (folders.get(name) == null) {
							folders.put(name, new ArrayList<String>());
						}
						folders.get(name).add(path);
					}
					cursor.close();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFolders.clear();
						mFolders.putAll(folders);
						mFolderNames.clear();
						mFolderNames.addAll(folders.keySet());
						mEmptyTv.setVisibility(mFolderNames.isEmpty() ? View.VISIBLE : View.GONE);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFolderNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mFolderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlbumListActivty.this).inflate(
						R.layout.screens_two_text_item, null);
			}
			String name = mFolderNames.get(position);
			((TextView) convertView.findViewById(R.id.screens_item_title)).setText(name);
			((TextView) convertView.findViewById(R.id.screens_item_date)).setText(
					"(" + mFolders.get(name).size() + ")");
			convertView.findViewById(R.id.screens_item_sub).setVisibility(View.GONE);
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}
}
