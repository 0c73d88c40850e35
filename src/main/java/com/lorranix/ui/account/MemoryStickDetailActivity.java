/*
 * Shows a vertical list of product images, or a default placeholder layout when there are none.
 * The "flag" argument picks the image source in onCreate. "SERVICE" takes the list from the host
 * ThreeTabFragmentActivity. "MEMORY_STICK" takes the host's product record, or the stored "memory"
 * record if the host has none, and uses its image list. onCreateView then binds DetailAdapter,
 * whose rows load each URL through the shared ImageLoader, and setFlagBusy switches the loader's
 * mode.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.dao.service.ProInfoDaoService;

import java.util.ArrayList;

public class MemoryStickDetailActivity extends SherlockFragment {

	private ListView list;

	private float price;

	private String content;

	private FrameLayout rl_def;

	private ArrayList<String> images;

	private String FLAG = "";

	private ImageLoader imageLoader;

	private boolean mBusy = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(getActivity());
		imageLoader.setLoadHD(true);

		// get the flag
		Bundle bundle = getArguments();
		if (bundle != null) {
			FLAG = bundle.getString("flag");

			if ("SERVICE".equals(FLAG)) {
				images = (ArrayList<String>) ((ThreeTabFragmentActivity) getActivity())
						.getImages();
			}
		}
		// This check sits outside the bundle test; without arguments FLAG stays empty, so images
		// stays null and the placeholder is shown.
		if ("MEMORY_STICK".equals(FLAG)) {
			ProInfoBean infoBean = ((ThreeTabFragmentActivity) getActivity())
					.getData();
			if (infoBean == null) {
				infoBean = ProInfoDaoService.queryByType(getActivity(),
						"memory");
			}
			if (infoBean != null) {
				price = infoBean.getPrice() * infoBean.getDiscount()
						+ infoBean.getPostprice();
				content = infoBean.getContent();
				images = infoBean.getImages();
			}
		}

	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.memory_stick_detail, container,
				false);
		rl_def = (FrameLayout) v.findViewById(R.id.rl_def);
		list = (ListView) v.findViewById(R.id.list);
		// A null list and an empty list both end in the placeholder branch, and the ListView is
		// then left without an adapter.
		if (images != null && images.size() > 0) {
			DetailAdapter detailAdapter = new DetailAdapter(getActivity(),
					images);
			list.setAdapter(detailAdapter);
		} else {
			rl_def.setVisibility(View.VISIBLE);
		}
		return v;
	}

	class DetailAdapter extends BaseAdapter {
		private Context context;

		private LayoutInflater inflater;

		private ArrayList<String> images;

		public DetailAdapter(Context context, ArrayList<String> images) {
			this.context = context;
			this.images = images;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}
		 
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a view is inflated only when none is supplied, and its ImageView
			// is cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.memory_stick_item, null);

				holder.iv_display = (ImageView) convertView
						.findViewById(R.id.iv_display);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// show image
			holder.iv_display.setImageResource(R.drawable.service_def);
			// The placeholder set just above clears a recycled row's old image before the new URL
			// is requested.
			setImage(holder.iv_display, images.get(position));

			return convertView;
		}

	}

	class ViewHolder {
		ImageView iv_display;
	}

	public void onResume() {
		super.onResume();
		((ThreeTabFragmentActivity) getActivity()).getData();
	}

	private void setImage(ImageView img, String url) {
		if (!mBusy)
			imageLoader.DisplayImage(url, img, false);
		else
			imageLoader.DisplayImage(url, img, true);
	}

	/**
	 * The busy state is read on each setImage call, so a change affects only rows bound after it.
	 */
	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

}
