package com.lorranix.ui.newnote;

import android.content.Context;

import com.lorranix.db.bean.NoteGroupBean;

import java.util.List;

/**
 * 首页文献分类弹出列表，与选择文献分类的列表相同
 */
public class NewHomeNoteGroupAdapter extends NewNoteCreateGroupAdapter {

	public NewHomeNoteGroupAdapter(Context context, List<NoteGroupBean> groups) {
		super(context, groups);
	}
}
