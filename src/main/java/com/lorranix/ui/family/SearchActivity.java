/*
 * Lets the user type a name, looks up matching family members for the "uid" passed in the
 * launching Intent, and returns the chosen member's id to the caller. Each edit ends in
 * afterTextChanged, which refills the shared members list from NewFamilyMemberService. It then
 * either builds the adapter over that list or tells the adapter to redraw. The adapter holds this
 * same list object, so refilling it in place is what keeps the display current. Tapping a row
 * returns RESULT_OK with the row's first element as "memberId"; the cancel button only finishes.
 */
package com.lorranix.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.lorranix.R;
import com.lorranix.adapter.SearchResultAdapter;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SherlockActivity implements View.OnClickListener,TextWatcher{
	 private EditText searchEditText;
	 private Button cancelBtn;
	 private ListView resultListview;
	 private SearchResultAdapter adapter;
	 private LinearLayout noResultLayout;
	 /**
	  * Read from the "uid" extra in onCreate and passed unchanged to every lookup, so it is null
	  * when the launcher omits that extra.
	  */
	 private String uid;
	 /**
	  * One String[] per found member, where element 0 is the id handed back on a tap. The adapter
	  * wraps this exact list, so it must be cleared and refilled, never reassigned.
	  */
	 private List<String[]> members = new ArrayList<String[]>();
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		 setContentView(R.layout.serch_activity);
		 uid = getIntent().getStringExtra("uid");		 
		 searchEditText = (EditText) findViewById(R.id.search_edit);
		 cancelBtn = (Button) findViewById(R.id.cancel_btn);
		 resultListview = (ListView) findViewById(R.id.result_listview);
		 noResultLayout = (LinearLayout) findViewById(R.id.no_result);
		 cancelBtn.setOnClickListener(this);		 
		 searchEditText.addTextChangedListener(this);
		 
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		default:
			break;
		}
		
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		
	}


	@Override
	public void afterTextChanged(final Editable s) {
		// Empty or null text hides both the list and the no-result view, so clearing the box
		// leaves the area blank instead of showing "no result".
		if(s != null && !s.toString().equals("")){
			resultListview.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			members.clear();
			members.addAll(NewFamilyMemberService.getMemberByName(this, uid, s.toString()));
			if(this.adapter == null){			       
			        this.adapter = new SearchResultAdapter(SearchActivity.this, members);
			        resultListview.setAdapter(adapter);
			}else{
			        this.adapter.notifyDataSetChanged();
			}
			// Replaced on every edit. It reads members when the tap happens, so the position
			// indexes the latest results.
			resultListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AppLog.d("long", "members.get(position)[0]:" + members.get(position)[0]);
					Intent i = new Intent();
					i.putExtra("memberId", members.get(position)[0]);
					setResult(RESULT_OK,i);
					finish();
				}
				
			});
			if(members.size() == 0){
				resultListview.setVisibility(View.GONE);
			    noResultLayout.setVisibility(View.VISIBLE);
				
			}
		}else{
			noResultLayout.setVisibility(View.GONE);
			resultListview.setVisibility(View.GONE);
		}
	}
}
