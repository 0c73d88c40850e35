/*
 * Lists VideoBean entries, showing each one's description and size, and passes delete-icon taps to
 * an IOnIconOnclickListener. The adapter keeps the caller's list itself, so addVideo and clear
 * change that list in place. Neither of them notifies the view that the data changed.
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
import com.lorranix.db.bean.VideoBean;
import com.lorranix.util.AppLog;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private static final String TAG = "VideoAdapter";
    private Context context;
    /**
     * Stays null until setIOnDeleteIconOnclickListener is called, and the delete handler calls it
     * directly.
     */
    private IOnIconOnclickListener listener;

    private boolean isClickalbe = true;

    private List<VideoBean> beans;

    public VideoAdapter(Context context, List<VideoBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void setIOnDeleteIconOnclickListener(IOnIconOnclickListener l) {
        this.listener = l;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.video_list_item, null);
            viewHolder.mDefaultIcon = (ImageView) convertView
                    .findViewById(R.id.default_icon);
            viewHolder.mVideoName = (TextView) convertView
                    .findViewById(R.id.video_name);
            viewHolder.mVideoLength = (TextView) convertView
                    .findViewById(R.id.video_length);
            viewHolder.mDeleteIcon = (ImageView) convertView
                    .findViewById(R.id.delete_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final VideoBean bean = beans.get(position);

        viewHolder.mVideoName.setText(bean.getDescribe());
        // The size is shown as KB while under 1024 KB, using integer division throughout. For
        // example, 500000 gives 488 KB and 3000000 gives 2929 KB, then 2 MB. Anything under 1024
        // shows "0KB".
        if ( (bean.getVideoSize() / 1024)<1024) {
            viewHolder.mVideoLength.setText(bean.getVideoSize() / 1024 + "KB");
        } else {
            viewHolder.mVideoLength.setText(bean.getVideoSize() / 1024 / 1024
                    + "MB");
        }
        AppLog.d("dingdong", "path===" + bean.getPath());

        // Only the delete icon gets a listener here; the download callback is never called by this
        // adapter.
        viewHolder.mDeleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDeleteIconOnclick(bean);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView mDefaultIcon;
        TextView mVideoName;
        TextView mVideoLength;
        ImageView mDeleteIcon;
    }

    /**
     * This appends to the caller's list. The list view shows the new row only after
     * notifyDataSetChanged.
     */
    public void addVideo(VideoBean bean) {
        beans.add(bean);
    }

    public interface IOnIconOnclickListener {

        void onDownloadIconOnclick(VideoBean bean);

        void onDeleteIconOnclick(VideoBean bean);
    }

    /**
     * This empties the list the caller passed in, not a private copy.
     */
    public void clear() {
        beans.clear();
    }

}
