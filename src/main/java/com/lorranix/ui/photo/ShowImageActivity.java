/*
 * Shows a grid of pictures from one album folder and, on "done", turns the selection into a list
 * of paths for UploadPhotosActivity. The folder name and paths come from the intent extras
 * "foldername" and "data". The "from" and "type" values are passed on to the next screen and back
 * to AlbumListActivty. Done shows a progress dialog and runs changeOrientation on a background
 * thread, which posts message 1 so the next screen is opened on the main thread. The static
 * mMidPathMap and ChildAdapter.mSelectMap outlive this activity, and goBack clears the selection
 * map.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ImageUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表页面相册显示
 */
@SuppressLint("HandlerLeak")
public class ShowImageActivity extends BaseActivity  {

	/**
	 * Static, so entries from earlier visits remain. Each entry maps a path handed to the upload
	 * screen to the picture's original path. This class only adds entries.
	 */
	public static Map<String,String> mMidPathMap = new HashMap<String,String>();//旋转后的路径与原路径的对应
	private GridView mGridView;
	
	private List<String> list;
	private String mFolderName;
	private ChildAdapter adapter;
	
	private int mFrom, mType;
	
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = new Bundle();
				// The cast holds because changeOrientation always builds an ArrayList.
				bundle.putStringArrayList("items", (ArrayList<String>) msg.obj);
				Intent intent = new Intent(ShowImageActivity.this, UploadPhotosActivity.class);
				intent.putExtra("from", mFrom);
				intent.putExtra("type", mType);
				intent.putExtras(bundle);
				// The dialog opened in fetchPictures is closed before the next screen starts.
				Tool.closeSMallProgressDialog();
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
			
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image_activity);
		// The order matters. The adapter built in initEvent needs mGridView and list from initView
		// and mFolderName from initDate.
		initView();
		initDate();
		initEvent();
		
	}

	private void initDate() {
		mFrom = getIntent().getIntExtra("from", 0);
		mType = getIntent().getIntExtra("type", 0);
		mFolderName = getIntent().getStringExtra("foldername");
		actionBar.setTitle(getResources().getText(R.string.choose_image));
	}

	private void initEvent() {
		adapter = new ChildAdapter(this, mFolderName, list, mGridView);
		mGridView.setAdapter(adapter);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.child_grid);
		list = getIntent().getStringArrayListExtra("data");
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes this screen, and goBack then reopens the album list with
		// the same from and type.
		super.onBackPressed();
		goBack();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The done item is handled by the ACTIONBAR_ITEM_ID_1 case in onOptionsItemSelected.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.new_group_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			fetchPictures();
			break;

		case android.R.id.home:
			goBack();
			break;
			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取已选图片
	 */
	private void fetchPictures() {
		Tool.ShowSmallProgressDialog(ShowImageActivity.this, "图片处理中...", true);
		// Decoding and rotating large pictures runs off the main thread, so the handler is used to
		// get back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<String> selectItems = adapter.getSelectItems();
				List<String> items = changeOrientation(selectItems);

				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = items;
				mHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	private void goBack() {
		ChildAdapter.mSelectMap.clear();
		Intent intent = new Intent(ShowImageActivity.this, AlbumListActivty.class);
		intent.putExtra("from", mFrom);
		intent.putExtra("type", mType);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
		
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {}
	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {}
	
	/**
	 * Returns one path per selected item, in the same order. A picture with a non-zero EXIF angle,
	 * negative included, is decoded at screen size, rotated and saved, and the new path is
	 * returned. Any other picture, or one that cannot be decoded, keeps its own path.
	 */
	private List<String> changeOrientation(List<String> selectItems) {
		List<String> items = new ArrayList<String>();
		for (String path : selectItems) {
			int orientation=Tool.readPictureDegree(path);
			// Math.abs(...) > 0 is the same as a non-zero angle, so -90 is rotated like 90.
			if(Math.abs(orientation)>0){
				Matrix matrix = new Matrix();  
		        matrix.postRotate(orientation); 
		        Bitmap bitmap = null;
				try {
					bitmap = ImageUtil.getBitmapByUri(Uri.fromFile(new File(path)), ImageUtil.getOptions(Uri.fromFile(new File(path)),ShowImageActivity.this), EternalApp.screenWidth, EternalApp.screenHeight, ShowImageActivity.this);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				// An undecodable picture maps to itself, just like an upright one.
				if (bitmap == null) {
					mMidPathMap.put(path, path);
					items.add(path);
					continue;
				}
		        
		        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		        
		        String rotatePathString = ImageUtil.getRotation(path, rotatedBitmap);
		        
		        // The rotated path is mapped back to the original only while
		        // ChildAdapter.mSelectMap has entries. The rotated path is added to items either
		        // way.
		        if (ChildAdapter.mSelectMap.size() >0) {
		        	for (Integer i : ChildAdapter.mSelectMap.keySet()) {
		        		if (path.equals(ChildAdapter.mSelectMap.get(i))) {
						
		        			break;
		        		}
		        	}
		        	mMidPathMap.put(rotatePathString, path);
				}
		        
		        items.add(rotatePathString);
			}else {
				mMidPathMap.put(path, path);
				items.add(path);
			}
		}
		return items;
		
	}

}
