/*
 * Shows MessageBean items as rows of three lines: title, creation date and content. Each getView
 * call looks up the three TextViews by id in the new or recycled row and fills all of them from
 * the bean at that position.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页文献列表：标题、创建日期、内容
 */
public class NewHomeNoteListAdapter extends BaseAdapter {

	private Context context;
	private List<MessageBean> beans;

	public NewHomeNoteListAdapter(Context context, List<MessageBean> beans) {
		this.context = context;
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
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
		// The date line treats createTime as milliseconds since the epoch and formats it as
		// year-month-day in the device's default time zone. For example, 0 prints 1970-01-01 under
		// UTC.
		MessageBean bean = beans.get(position);
		((TextView) convertView.findViewById(R.id.screens_item_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.screens_item_date)).setText(
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(bean.getCreateTime())));
		((TextView) convertView.findViewById(R.id.screens_item_sub)).setText(bean.getContent());
		return convertView;
	}
}
