/*
 * A preference activity that only calls its superclass onCreate and loads no preferences.
 */
package com.lorranix.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class test extends SherlockPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
