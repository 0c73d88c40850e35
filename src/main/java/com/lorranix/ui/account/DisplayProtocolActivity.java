/*
 * Shows one of two agreement texts chosen by the "flag" extra. "FORMAL_USER" and "VOLUNTEER_USER"
 * each pick a title and a string resource. The text is set once in onCreate.
 */
package com.lorranix.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;

public class DisplayProtocolActivity extends BaseActivity {

 	private TextView tv_display_protocol;
 	private String protocol_str;
 	private String FLAG;

 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.protocol_display);
 		tv_display_protocol = (TextView) findViewById(R.id.tv_display_protocol);
 		Bundle b = getIntent().getExtras();
 		if (b != null) {
 			FLAG = b.getString("flag");
 		}
 		// A missing or unknown flag leaves the default title and a null protocol_str, so the
 		// TextView shows no text.
 		if ("FORMAL_USER".equals(FLAG)) {
			getSupportActionBar().setTitle(getResources().getString(R.string.former_user_protocol_title));
			protocol_str = getResources().getString(R.string.formal_user);
		} else if ("VOLUNTEER_USER".equals(FLAG)) {
			getSupportActionBar().setTitle(getResources().getString(R.string.volunteer_protocol_title));
			protocol_str = getResources().getString(R.string.volunteer_user);
		}
 		tv_display_protocol.setText(protocol_str);
 	}
 	
 	@Override
 	public void onClick(View v) {
 		
 	}

 	@Override
 	public void HttpResponse(String resultString, HttpRequestID httpRequestID) {

 	}

 	@Override
 	public void HttpResponseError(int iStatusCode, HttpRequestID httpRequestFlag) {

 	}
 }
