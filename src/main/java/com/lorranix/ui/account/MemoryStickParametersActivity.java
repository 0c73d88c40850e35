/*
 * Fragment that lists product parameters as one text row per attribute. The "flag" argument
 * chooses the source: MEMORY_STICK reads a product bean, loaded from the local store under type
 * "memory" unless onResume already took one from the host. SERVICE reads the entry held by the
 * host activity. Both sources require the host to be a ThreeTabFragmentActivity, and each shows
 * the default frame rl_def in the cases where it has nothing to list.
 */
package com.lorranix.ui.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.R;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.dao.service.ProInfoDaoService;
import com.lorranix.util.AppLog;

import java.util.List;

public class MemoryStickParametersActivity extends SherlockFragment {

	private LinearLayout rl_params,ll_layout;
	private FrameLayout rl_def;
	private ProInfoBean infoBean;

	private ProviderEntry entry;

	/** 来源标记：MEMORY_STICK 或 SERVICE */
	private String FLAG;
	private float price;
	private String content;
	private TextView tv_goods_name, tv_goods_standard, tv_goods_pack,
			tv_goods_technology, tv_goods_material, tv_goods_project,
			tv_goods_customize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// FLAG stays null when there are no arguments; onCreateView then adds no rows and
			// changes no visibility.
			FLAG = bundle.getString("flag");
		}
		AppLog.i("TT", "-----MemoryStickParametersActivity-----onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.memory_stick_parameter,
				container, false);
		ll_layout = (LinearLayout) view.findViewById(R.id.ll_layout);
		rl_params = (LinearLayout) view.findViewById(R.id.rl_params);
		rl_def = (FrameLayout) view.findViewById(R.id.rl_def);

		if ("MEMORY_STICK".equals(FLAG)) {
			if (infoBean == null) {
				infoBean = ProInfoDaoService.queryByType(getActivity(),
						"memory");
			}
			if (infoBean != null) {
				ll_layout.setVisibility(View.VISIBLE);
				// Discounted price plus postage, e.g. price 100, discount 0.8 and postprice 10
				// give 90.
				price = infoBean.getPrice() * infoBean.getDiscount()
						+ infoBean.getPostprice();
				content = infoBean.getContent();
				List<ProInfoBean.Attributes> attributes = infoBean.getList();
				String bracket_left = getResources().getString(
						R.string.bracket_left);
				String bracket_right = getResources().getString(
						R.string.bracket_right);

				// When the bean has no attributes, the layout is shown with no rows and rl_def
				// stays hidden.
				if (attributes != null && attributes.size() > 0) {
					for (int i = 0; i < attributes.size(); i++) {
						final TextView textView = new TextView(getActivity());
						textView.setTextSize(16);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// setMargins takes pixels, so this spacing does not scale with screen
						// density, while setTextSize(16) is in sp.
						params.setMargins(10, 6, 10, 6);
						textView.setLayoutParams(params);
						// Each row reads bracket_left, the name, bracket_right, a space, then the
						// value.
						String str = bracket_left
								+ attributes.get(i).getThename()
								+ bracket_right + " "
								+ attributes.get(i).getThevalue();
						textView.setText(str);
						rl_params.addView(textView);
					}
				}

			} else {
				rl_def.setVisibility(View.VISIBLE);
			}
		}

		if ("SERVICE".equals(FLAG)) {
			entry = ((ThreeTabFragmentActivity) getActivity()).getEntry();
			// A null entry leaves both ll_layout and rl_def at their layout defaults.
			if (entry != null) {

				List<ProviderEntry.Attributes> attributes = entry.getAttList();
				if (attributes != null && attributes.size() > 0) {
					ll_layout.setVisibility(View.VISIBLE);
					String bracket_left = getResources().getString(
							R.string.bracket_left);
					String bracket_right = getResources().getString(
							R.string.bracket_right);
					for (int i = 0; i < attributes.size(); i++) {
						final TextView textView = new TextView(getActivity());
						textView.setTextSize(16);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(10, 6, 10, 6);
						textView.setLayoutParams(params);
						String str = bracket_left
								+ attributes.get(i).getThename()
								+ bracket_right + " "
								+ attributes.get(i).getThevalue();
						textView.setText(str);
						rl_params.addView(textView);
					}
				} else {
					rl_def.setVisibility(View.VISIBLE);
				}
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so this bean feeds the list only when the view is
		// created again.
		infoBean = ((ThreeTabFragmentActivity) getActivity()).getData();
		if (infoBean != null)
			AppLog.i("TT", "--MemoryStickParametersActivity---onResume------"
					+ infoBean.getContent());
	}

}
