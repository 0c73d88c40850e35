/*
 * Lists note groups for editing. Each row shows the group name with the number of the logged-in
 * user's messages in that group, looked up again every time the row is bound. When the delete icon
 * is shown, tapping it passes the group to the registered IDataChangeListener. add and remove
 * change the list handed to the constructor and refresh the view, but showDeleteIcon and
 * hideDeleteIcon only set a flag, so the caller must call notifyDataSetChanged to redraw.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.AppLog;

import java.util.List;

public class GroupEditAdapter extends BaseAdapter {

	private Context context;
	public List<NoteGroupBean> groups;
	private static String title;
	private IDataChangeListener listener;
	boolean isShowDelIcon = false;

	public GroupEditAdapter(Context context, List<NoteGroupBean> groups) {
		this.context = context;
		this.groups = groups;
		AppLog.d("xinxin", "groups="+groups);
	}
	/**
	 * 注册监听
	 */
	public void setOnDataChangeListener(IDataChangeListener listener) {
		
		// Only the first listener registered is kept; later calls are ignored, even with a
		// different listener.
		if(this.listener==null){			
			this.listener = listener;
		}
	}

	public interface IDataChangeListener{
		public void onDeleteGroupChange(NoteGroupBean bean, int groupId);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.note_group_edit_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.category_title);
			holder.delIcon = (ImageView) convertView.findViewById(R.id.del_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (isShowDelIcon) {
			holder.delIcon.setVisibility(View.VISIBLE);
		} else {
			holder.delIcon.setVisibility(View.GONE);			
		}
		final NoteGroupBean bean = groups.get(position);
		
		// A fresh click listener is set on every bind, so a recycled row always acts on the
		// position it currently shows.
		holder.delIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLog.d("dingdong", "position===="+position);
				// A listener must be registered before any delete icon is clicked, since this call
				// dereferences it directly.
				listener.onDeleteGroupChange(bean, groups.get(position).getGroupId());
			}
		});
		String name=bean.getGroupName();
		// For a group named "Travel" holding 3 of the user's messages, the title reads
		// "Travel(共3篇)".
		holder.title.setText(name+"(共"+MessageService.getMessageByGroupId(context, bean.getGroupId(), UserDaoService.getLoginUser(context).getUserId()).size()+"篇)");
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		ImageView delIcon;
	}
	/**
	 * 删除
	 */
	public void remove(int postion) {
		// Removing by index shifts every later group down by one, so positions saved earlier, such
		// as a result of getPositionBygroupId, are stale after this call.
		groups.remove(postion);
		this.notifyDataSetChanged();
	}

	/**
	 * Linear search that returns the index of the first group with a matching id, or -1 if none
	 * matches.
	 */
	public int getPositionBygroupId(int groupId) {
		for (int i = 0; i < groups.size(); i++) {
			NoteGroupBean bean = groups.get(i);
			if (bean.getGroupId() == groupId) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 添加
	 */
	public void add(NoteGroupBean bean) {
		groups.add(bean);
		this.notifyDataSetChanged();
	}

	public void showDeleteIcon() {
		isShowDelIcon = true;
	}

	public void hideDeleteIcon() {
		isShowDelIcon = false;
	}
}
