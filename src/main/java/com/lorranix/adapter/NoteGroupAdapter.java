/*
 * Binds a list of note groups to rows that show each group's name and the number of messages that
 * group holds for the logged-in user, and marks one row with a tick. The marked row is tracked in
 * two ways. lastTimePosition is set by showMaking and by each click, and it decides the tick on
 * every rebind. oldMakingTick holds the tick view shown last, so a click can hide it at once
 * without a full refresh. Each click also reports its position to the registered
 * IOnItemClickListener, while add and clear change the list in place and leave the refresh to the
 * caller.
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
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.AppLog;

import java.util.List;

public class NoteGroupAdapter extends BaseAdapter {

    private Context context;

    private List<NoteGroupBean> groups;
    public IOnItemClickListener listener;
    int lastTimePosition = -1;
    ImageView oldMakingTick;

    /**
     * Only the first listener registered is kept; later calls are ignored while one is set.
     */
    public void setIOnItemClickListener(IOnItemClickListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public interface IOnItemClickListener {
        public void onItemClickListener(int position);
    }

    public NoteGroupAdapter(Context context, List<NoteGroupBean> beans) {
        super();
        this.context = context;
        this.groups = beans;
        AppLog.d("xinxin", "groups=" + groups);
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.note_group_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.makingTick = (ImageView) convertView.findViewById(R.id.making_tick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // lastTimePosition is the row showMaking marked or the last clicked row; keeping its tick
        // view lets the next click hide it.
        if (lastTimePosition == position) {
            holder.makingTick.setVisibility(View.VISIBLE);
            oldMakingTick = holder.makingTick;
        }
        // Every other rebound row starts with the tick hidden.
        if (lastTimePosition != position) {
            holder.makingTick.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ImageView img = (ImageView) v.findViewById(R.id.making_tick);
                img.setVisibility(View.VISIBLE);
                if (oldMakingTick != null) {
                    oldMakingTick.setVisibility(View.GONE);
                }
                oldMakingTick = img;
                // A listener must be registered before any row is clicked, since it is called here
                // without a null check.
                listener.onItemClickListener(position);
                // Recording the clicked row means later rebinds restore its tick and hide the
                // others.
                lastTimePosition = position;
            }
        });

        NoteGroupBean bean = groups.get(position);
        String title = bean.getGroupName();

        // The count is queried again on every bind, so it reflects the database at the moment the
        // row is drawn.
        List<MessageBean> messages = MessageService.getMessageByGroupId(context,
                bean.getGroupId(), UserDaoService.getLoginUser(context).getUserId());

        // For a group named Work with 3 messages the row reads "Work(共3篇)".
        holder.title.setText(title + "(共" + messages.size() + "篇)");

        return convertView;
    }

    static class ViewHolder {

        private ImageView makingTick;
        private TextView title;

    }

    /**
     * Appends to the list passed to the constructor without notifying, so the caller refreshes the
     * view.
     */
    public void add(List<NoteGroupBean> beans) {
        for (NoteGroupBean noteGroupBean : beans) {
            groups.add(noteGroupBean);
        }
    }

    /**
     * Only sets the row to tick on the next rebind; nothing redraws here, so the caller refreshes
     * the list for the tick to appear.
     */
    public void showMaking(int positon) {
        this.lastTimePosition = positon;

    }

    public void clear() {
        groups.clear();

    };

}
