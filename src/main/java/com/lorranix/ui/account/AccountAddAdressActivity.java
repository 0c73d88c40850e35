/*
 * Lets the user pick a province, city and county from a wheel panel filled by NewAreaService, and
 * shows the chosen names above a free-text detail address field. Tapping the address row toggles
 * the panel. The action bar gains a save item, and selecting any item is handed to the base class.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.db.area.NewAreaService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;

/**
 * <p>
 * Description:address information
 * </p>
 * File: AccountAddAdressActivity.java
 */
public class AccountAddAdressActivity extends BaseActivity
{
	private Context mContext;
	
	private RelativeLayout rl_adress;
	/**
	 * Item id for the save action added in onCreateOptionsMenu.
	 */
	private final int MENU_SAVE_ADRESS = 101;
	private TextView tv_adress;
	private LinearLayout rl_area_wheel;
	private EditText et_detail_adress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.account_add_adress);
		mContext = this;
		
		rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
		rl_adress.setOnClickListener(this);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		rl_area_wheel = (LinearLayout) findViewById(R.id.rl_area_wheel);
		et_detail_adress = (EditText) findViewById(R.id.et_detail_adress);
		
		// The service draws its wheels inside rl_area_wheel and reports each selection through
		// both callbacks.
		NewAreaService newService = new NewAreaService(mContext, rl_area_wheel);
		newService.setOnSelectArea(new NewAreaService.OnSelectArea()
		{
			@Override
			public void onSelectId(int provinceId, int cityId, int countiesId)
			{
				// The numeric ids are only logged and are not kept by this activity.
				AppLog.i("TT","--provinceId--"+provinceId + "--cityId--"+cityId+ "--countiesId--" + countiesId);
			}
			
			@Override
			public void onSelectName(String province, String city, String counties)
			{
				// The names are joined with single spaces, so "P", "C", "X" display as "P C X".
				tv_adress.setText(province + " " + city + " " + counties);
				AppLog.i("TT","--province--"+province + "--city--"+city+ "--counties--" + counties);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// SHOW_AS_ACTION_IF_ROOM puts Save in the bar when there is space and in the overflow menu
		// otherwise.
		menu.add(Menu.NONE, MENU_SAVE_ADRESS, 0, R.string.save).setShowAsAction(
			MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(
		com.actionbarsherlock.view.MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID)
	{
		
	}
	
	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID)
	{
		
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.rl_adress)
		{
			// Only VISIBLE counts as shown, so a panel that is GONE or INVISIBLE becomes VISIBLE
			// on the next tap.
			if(rl_area_wheel.getVisibility() == View.VISIBLE){
				rl_area_wheel.setVisibility(View.GONE);
			}else{
				rl_area_wheel.setVisibility(View.VISIBLE);
			}
		}
	}
}
