/*
 * Shows a one-time notice overlay and closes the activity on the first touch anywhere on it.
 */
package com.lorranix.ui.photo.sort;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorranix.R;

public class PhotoSortGuideActivity extends Activity{
	private RelativeLayout rl_first_notice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_sort_guide);
		rl_first_notice = (RelativeLayout) findViewById(R.id.rl_first_notice);
		rl_first_notice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PhotoSortGuideActivity.this.finish();
				// Returning false leaves the touch unconsumed, but finish has already been
				// requested.
				return false;
			}
		});
	}
}
