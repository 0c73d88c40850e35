/*
 * Hosts the photo sort layout with a Save action and guards leaving it while an edit is in
 * progress. The isEdite flag, changed only through setEdite, decides whether Back or the home
 * button first asks to give up the edit. Confirming that dialog finishes with a slide-right
 * transition; when not editing, both fall through to the base class.
 */
package com.lorranix.ui.photo.sort;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterDialog.OnCenterDialogListener;

public class PhotoSortActivity extends BaseActivity {
	/**
	 * Read by both exit paths; while true, leaving needs a confirmation.
	 */
	private boolean isEdite;

	public boolean isEdite() {
		return isEdite;
	}

	public void setEdite(boolean isEdite) {
		this.isEdite = isEdite;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_sort);
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save item shown in the action bar when space allows; its selection goes to the base
		// class.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While editing, the dialog is shown instead of the default key handling that follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.i("TT", " -- frament -- onKeyBack ");
			AppLog.i("TT", "-- isisEdite--" + isEdite);
			if (isEdite()) {
				final CenterDialog centerDialog = new CenterDialog(PhotoSortActivity.this,getResources().getString(R.string.give_up_edite));
				centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
					
					@Override
					public void onClickPositiveButton() {
						finish();
						PhotoSortActivity.this.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
					}
					
					@Override
					public void onClickNegativeButton() {
					}
				});
				centerDialog.show();
				// Returning true consumes the key, so the activity does not close until the dialog
				// is confirmed.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			// When Tool.avoidFastClick(600) returns true, the press is reported as handled and
			// nothing else happens.
			if (Tool.avoidFastClick(600)) {
				return handled;
			}
			AppLog.i("TT", "---photn-activity");
			View currentFocus = getWindow().getCurrentFocus();
			// Hides the keyboard from the focused view before the dialog appears or the base class
			// handles the press.
			if (currentFocus != null) {
				Tool.hideSoftInput(this, currentFocus.getWindowToken());
			}
			if (isEdite()) {
				AppLog.i("TT", "--isEdite()--"+isEdite());
				final CenterDialog centerDialog = new CenterDialog(PhotoSortActivity.this,getResources().getString(R.string.give_up_edite));
				centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
					
					@Override
					public void onClickPositiveButton() {
						finish();
						PhotoSortActivity.this.overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
					}
					
					@Override
					public void onClickNegativeButton() {
					}
				});
				centerDialog.show();
			}else{
				AppLog.i("TT", "--not edit--");
				handled = super.onOptionsItemSelected(item);
			}

		}  else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	@Override
	public void onClick(View v) {
		
	}
}
