/*
 * Dialog that shows one family member's name, sex and birth date, read-only, and closes when its
 * OK button is pressed. The member passed to the constructor replaces the default new member. init
 * fills the views only after onCreate has inflated the layout and found them.
 */
package com.lorranix.ui.family;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.util.Tool;

public class FamilyTreeConnectionAddDailog extends Dialog {

	TextView mConnectionName;
	TextView mConnectionSex;
	TextView mConnectionBirthday;
	Button mConnectionOk;
	String name, sfyz, yhm, mm;
	NewFamilyMember familymember = new NewFamilyMember();

	public FamilyTreeConnectionAddDailog(Context context, NewFamilyMember member) {
		super(context);
		familymember = member;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is added, so this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connection_add_dialog);
		mConnectionName = (TextView) findViewById(R.id.connection_name);
		mConnectionSex = (TextView) findViewById(R.id.connection_sex);
		mConnectionBirthday = (TextView) findViewById(R.id.connection_birthday);
		mConnectionOk = (Button) findViewById(R.id.connection_ok);
		init();
	}

	private void init() {
		mConnectionName.setText(familymember.getName());
		// A sex value of 1 shows the male label, and any other value shows the female label.
		if (familymember.getSex() == 1) {
			mConnectionSex.setText("男");
		} else {
			mConnectionSex.setText("女");
		}

		// getBirthDate must be non-null here, because longValue is called on it directly.
		mConnectionBirthday.setText(Tool.getDateStr(familymember.getBirthDate().longValue()));

		mConnectionOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();

			}
		});
	}
}
