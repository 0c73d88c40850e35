/*
 * Shows a product's description and its first image, using the product record from the host
 * ThreeTabFragmentActivity; the fragment must sit in that activity or the cast fails. onCreateView
 * falls back to the stored "memory" record when the host has none. onResume reads the host again
 * and refreshes the same views. setFlagBusy switches the image loader's mode for later requests.
 */
package com.lorranix.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.cache.ImageLoader;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.dao.service.ProInfoDaoService;

public class MemoryStickBasicInfoActivity extends SherlockFragment
{
	private ImageView iv_goods_exhibition;

	private TextView tv_discription;

	private float price;

	private ProInfoBean infoBean;

	private String content;

	private ImageLoader imageLoader;

	private boolean mBusy = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		infoBean = ((ThreeTabFragmentActivity) getActivity()).getData();
		imageLoader = new ImageLoader(getActivity());
		imageLoader.setLoadHD(true);
	}

	private void setImage(ImageView img, String url) {
		// The busy flag goes to the loader as its last argument, and the same ImageView is the
		// target either way.
		if (!mBusy)
			imageLoader.DisplayImage(url, img, false);
		else
			imageLoader.DisplayImage(url, img, true);
	}

	public void setFlagBusy(boolean mBusy) {
		this.mBusy = mBusy;
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host may return null, and the record of type memory from the local database is then
		// used instead.
		if (infoBean == null) {
			infoBean = ProInfoDaoService.queryByType(getActivity(), "memory");
		}
		View v = inflater.inflate(R.layout.memory_stick_basic_info, container,
				false);

		iv_goods_exhibition = (ImageView) v.findViewById(R.id.iv_goods_exhibition);
		tv_discription = (TextView) v.findViewById(R.id.tv_discription);

		iv_goods_exhibition.setImageResource(R.drawable.service_def);

		// Price example: price 100, discount 0.8 and postprice 10 give 100 * 0.8 + 10 = 90.
		if (infoBean != null) {
			price = infoBean.getPrice() * infoBean.getDiscount()
					+ infoBean.getPostprice();
			content = infoBean.getContent();
			tv_discription.setText("\t\t\t" + content);
			setImage(iv_goods_exhibition, infoBean.getImage1());
		}
		return v;
	}

	public void onResume() {
		super.onResume();
		// The host record is read again; if it is now null, the views keep whatever they showed
		// before.
		infoBean=((ThreeTabFragmentActivity) getActivity()).getData();
		if (infoBean != null) {
			price = infoBean.getPrice() * infoBean.getDiscount()+ infoBean.getPostprice();
			content = infoBean.getContent();
			tv_discription.setText("\t\t\t" + content);
			setImage(iv_goods_exhibition, infoBean.getImage1());
		}
	}
}
