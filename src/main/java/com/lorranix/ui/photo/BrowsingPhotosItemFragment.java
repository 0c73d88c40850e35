/*
 * Shows one photo from the "messageBeans" argument list, chosen by the "position" argument, in a
 * PhotoView. Tapping the photo toggles the host's action bar and calls movedLayout. The arguments
 * are read in onCreate, so they must be set before the fragment is created.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.cache.BigImageLoader;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.photoview.PhotoView;
import com.lorranix.photoview.PhotoViewAttacher;

import java.util.List;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class BrowsingPhotosItemFragment extends SherlockFragment {

	private BigImageLoader mImageLoader;
	private List<MessageBean> mMessageBeans;
	private int mPosition;
	private PhotoView mPhotoPv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	private void initDate() {
		mImageLoader = new BigImageLoader(getActivity());

		Bundle bundle = getArguments();
		mMessageBeans = bundle.getParcelableArrayList("messageBeans");
		mPosition = bundle.getInt("position");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browsing_photo_item, container, false);
		mPhotoPv = (PhotoView) view.findViewById(R.id.photo_pv);

		mPhotoPv.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@SuppressLint("NewApi")
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The host must be a BrowsingPhotosActivity, or this cast fails on the first tap.
				ActionBar actionBar = ((BrowsingPhotosActivity) getActivity()).getSupportActionBar();
				if (actionBar.isShowing()) {
					actionBar.hide();
				} else {
					actionBar.show();
				}
				((BrowsingPhotosActivity) getActivity()).movedLayout();
			}
		});
		MessageBean messageBean = mMessageBeans.get(mPosition);
		// Both getSurl and getUrl go to the loader for the one view.
		mImageLoader.DisplayImage(messageBean.getSurl(),messageBean.getUrl(), mPhotoPv, false);
		return view;
	}
}
