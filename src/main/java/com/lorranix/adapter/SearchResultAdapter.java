/*
 * Shows search results held as string arrays. Element 1 becomes the title. Element 2 becomes a
 * formatted date only when it reads as a whole number. The layout's third text line is hidden on
 * every bind.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 家谱成员搜索结果，每行为 0:memberId,1:name,2:birthDate
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<String[]> members;

	public SearchResultAdapter(Context context, List<String[]> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_two_text_item, null);
		}
		String[] member = members.get(position);
		((TextView) convertView.findViewById(R.id.screens_item_title)).setText(member[1]);
		// Defaults to blank, so a recycled row never keeps the previous person's date.
		String birthday = "";
		// One leading minus is stripped before the digit test, so "-86400000" passes and prints
		// 1969-12-31 under UTC. A lone "-", text such as "abc", an empty string or a missing
		// element leaves the date blank.
		if (member.length > 2 && !TextUtils.isEmpty(member[2]) && TextUtils.isDigitsOnly(member[2].startsWith("-") && member[2].length() > 1 ? member[2].substring(1) : member[2])) {
			birthday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(member[2])));
		}
		((TextView) convertView.findViewById(R.id.screens_item_date)).setText(birthday);
		// Hidden on each bind because results fill only two of the layout's three lines.
		convertView.findViewById(R.id.screens_item_sub).setVisibility(View.GONE);
		return convertView;
	}
}
