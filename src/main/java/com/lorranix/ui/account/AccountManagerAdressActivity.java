/*
 * Shows a stored postal address with an edit icon and a tappable address row. The icon opens
 * AccountEditPostAdressActivity with a new, empty Bundle, so none of the tag, area or detail keys
 * that screen reads are supplied. The row opens AccountAddAdressActivity. The save menu item adds
 * no behaviour of its own beyond the base handling.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;

public class AccountManagerAdressActivity extends BaseActivity {

	private Context mContext;

	/** 编辑 */
	private ImageView iv_edit;
	private RelativeLayout rl_detail_adress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_manager_post_adress);
		mContext = this;
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		iv_edit.setOnClickListener(this);

		rl_detail_adress = (RelativeLayout) findViewById(R.id.rl_detail_adress);
		rl_detail_adress.setOnClickListener(this);
	}

	@Override
	public void HttpResponse(String response, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID httpRequestID) {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_edit:
			Bundle bun = new Bundle();
			startActivity(mContext, AccountEditPostAdressActivity.class, bun);
			break;

		case R.id.rl_detail_adress:
			startActivity(mContext, AccountAddAdressActivity.class);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Save has no action here; the call only falls through to the superclass handling.
		case Constant.ACTIONBAR_ITEM_ID_1:
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
