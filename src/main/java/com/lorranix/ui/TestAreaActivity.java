/*
 * Places the area picker in the layout view and logs each selection: names joined with no
 * separator, ids joined with colons, both under the tag long.
 */
package com.lorranix.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.lorranix.R;
import com.lorranix.db.area.NewAreaService;

public class TestAreaActivity extends Activity {
	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context is set before super.onCreate so that it is ready when the area service is built.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		LinearLayout layout =(LinearLayout) findViewById(R.id.layout);
		NewAreaService service = new NewAreaService(context, layout);
		service.setOnSelectArea(new NewAreaService.OnSelectArea() {
			
			@Override
			public void onSelectName(String provice, String city, String cou) {
				// For example, names A, B and C are logged as ABC.
				Log.d("long",provice+""+city+cou);
				
			}
			
			@Override
			public void onSelectId(int proviceId, int cityId, int couId) {
				Log.d("long",proviceId+":"+cityId+":"+couId);
				
			}
		});
	}
}
