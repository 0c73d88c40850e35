package com.lorranix.ui.newnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;

import java.util.List;

/**
 * 文献分类编辑列表：每行展开后有修改、删除按钮（new_note_group_edit、new_note_group_delete）
 */
public class NewNoteGroupEditAdapter extends BaseAdapter {

	private Context context;
	private List<NoteGroupBean> groups;

	public NewNoteGroupEditAdapter(Context context, List<NoteGroupBean> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_group_edit_item, null);
		}
		NoteGroupBean bean = groups.get(position);
		// 与GroupEditAdapter一样显示该分类下的篇数
		((TextView) convertView.findViewById(R.id.screens_item_text)).setText(bean.getGroupName()
				+ "(共" + MessageService.getMessageByGroupId(context, bean.getGroupId(),
						UserDaoService.getLoginUser(context).getUserId()).size() + "篇)");
		return convertView;
	}
}
