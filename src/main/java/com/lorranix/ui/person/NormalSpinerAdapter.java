/*
 * Binds String items to the spinner adapter base, passing both arguments through.
 */
package com.lorranix.ui.person;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context, int showCount) {
		super(context, showCount);
	}

}
