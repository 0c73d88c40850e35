/*
 * Builds the rows of an upload list from VideoBean entries. On each bind it re-reads the bean from
 * VideoService and looks for a running task in TaskQueue's video or music map to choose the
 * progress, the percent and the status text. A `selected` list, one flag per position, records
 * whether the row counts as uploading (true) or paused (false). getView, the check box click
 * handler and pause() all write to that list. Clicks are passed to the IOnResumeUploadListener, so
 * it must be set before any row can be tapped.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.upload.UploadMusicHttpTask;
import com.lorranix.ui.upload.UploadTask;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {

    //公用进度条
    public List<ProgressBar> progressList = new ArrayList<ProgressBar>();
    //百分比
    public List<TextView> textViews = new ArrayList<TextView>();
    //操作
    public List<CheckBox> mOperationChecks = new ArrayList<CheckBox>();

    public List<TextView> mOperationTexts = new ArrayList<TextView>();

    public List<ImageButton> mCancelOperationBtns = new ArrayList<ImageButton>();
    
    public List<VideoBean>  beans;

    /**
     * Holds one flag per entry of `beans` and must stay the same length, because getView and the
     * click handler read and write it by position. True means a task exists and the check box
     * shows as checked.
     */
    public List<Boolean> selected = new ArrayList<Boolean>();

    private Context context;
    /**
     * Stays null until setOnResumeUploadListener is called, and the click handlers call it
     * directly.
     */
    private IOnResumeUploadListener listener;

    public UploadAdapter(Context context, List<VideoBean> beans) {
        this.context = context;
        this.beans = beans;

        // Every row starts as not selected; getView then overwrites each flag from TaskQueue when
        // the row is bound.
        for (int i = 0; i < beans.size(); i++) {
            selected.add(false);
        }
    }

    public void setOnResumeUploadListener(IOnResumeUploadListener l) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        // The holder is stored as the view's tag, so a recycled row skips the findViewById
        // lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.upload_item, null);
            viewHolder.mNameText = (TextView) convertView
                    .findViewById(R.id.upload_video_name);
            viewHolder.mUploadIcon = (ImageView) convertView
                    .findViewById(R.id.upload_icon);
            viewHolder.mProgressBar = (ProgressBar) convertView
                    .findViewById(R.id.upload_progress);
            viewHolder.mPercentText = (TextView) convertView
                    .findViewById(R.id.upload_percent);
            viewHolder.mCancelOperationBtn=(ImageButton)convertView.findViewById(R.id.cancel_upload_operation);
            viewHolder.mOperationCheck = (CheckBox) convertView
                    .findViewById(R.id.upload_operation);
            viewHolder.mOperationText=(TextView)convertView.findViewById(R.id.upload_operation_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the id comes from the list's bean. Size, kind and pause position are taken from the
        // stored copy, so the row reflects saved progress.
        final VideoBean bean = VideoService.getVideoBeanById(context, beans.get(position).getId());//获取数据库中最新的互动视频信息
        final int kind = bean.getKind();//0为视频，1为音乐
        if(0==kind){
            viewHolder.mUploadIcon.setImageResource(R.drawable.video_icon);
        }else{
            viewHolder.mUploadIcon.setImageResource(R.drawable.music_icon);
        }
        viewHolder.mNameText.setText(bean.getDescribe());
        // The progress bar's max is the size, so the pause position and the task count must be in
        // the same unit. For example, size 2000 and progress 500 give 500/2000 = 0.25, shown as
        // "25%".
        viewHolder.mProgressBar.setMax(bean.getVideoSize());
        if(0==kind){
        	//视频
            UploadTask videoTask = TaskQueue.uploadTaskMap.get(bean.getVideoId());
        	if(null!=videoTask){
        		AppLog.d("dingdong", "uploadtask!=null   "+"count =="+videoTask.count+"video.size==="+bean.getVideoSize());
        		selected.set(position, true);
        		// A count of 0 means the task exists but has reported no progress yet, so the
        		// saved pause position is shown with the waiting text.
        		if(0==videoTask.count){
        			viewHolder.mProgressBar.setProgress((int)bean.getPausePosition());
        			float result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			// The cast truncates the value: 1999/2000 gives 99, so the processing state
        			// and the disabled check box appear only at exactly 100%.
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        			viewHolder.mOperationText.setText("等待上传");
        			if(100==per){
        				viewHolder.mOperationText.setText("正在处理中");
        				viewHolder.mOperationCheck.setClickable(false);
        			}
        		}else{
        			viewHolder.mOperationText.setText("正在上传");
        			// Once the task is counting, its count replaces the stored pause position as
        			// the progress value.
        			viewHolder.mProgressBar.setProgress(videoTask.count);
        			AppLog.d("dingdong", "viewHolder.mProgressBar.getMax()==="+viewHolder.mProgressBar.getMax()+"viewHolder.mProgressBar.getProgress()==="+viewHolder.mProgressBar.getProgress());
        			float result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        			if(100==per){
        				viewHolder.mOperationText.setText("正在处理中");
        				viewHolder.mOperationCheck.setClickable(false);
        			}
        		}
        	}else{
        		AppLog.d("dingdong", "uploadtask=null   "+"bean.getPausePosition() =="+bean.getPausePosition());
        		// With no task in the map the row is treated as paused, whatever state it had
        		// before.
        		selected.set(position, false);
        		viewHolder.mOperationText.setVisibility(View.VISIBLE);
        		viewHolder.mOperationText.setText("暂停上传");
        		float result = 0f;
        		// A pause position of zero or below resets the bar and shows "0%" directly,
        		// without dividing.
        		if (bean.getPausePosition() > 0) {
        			viewHolder.mProgressBar.setProgress((int)bean.getPausePosition());
        			result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        		} else {
        			viewHolder.mProgressBar.setProgress(0);
        			viewHolder.mPercentText.setText("0%");
        		}
        	}
        	// The check box always mirrors the flag just decided, so a recycled view does not keep
        	// an earlier row's state.
        	viewHolder.mOperationCheck.setChecked(selected.get(position));
        }else{
        	//音乐
        	UploadMusicHttpTask musicTask=TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()+"");
        	if(null!=musicTask){
        		AppLog.d("dingdong", "UploadMusicHttpTask!===null   "+"up.count =="+musicTask.count);
        		selected.set(position, true);
        		if(0==musicTask.count){
        			viewHolder.mProgressBar.setProgress((int)bean.getPausePosition());
        			float result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        			viewHolder.mOperationText.setText("等待上传");
        			if(100==per){
        				viewHolder.mOperationText.setText("正在处理中");
        				viewHolder.mOperationCheck.setClickable(false);
        			}
        		}else{
        			viewHolder.mOperationText.setText("正在上传");
        			viewHolder.mProgressBar.setProgress(musicTask.count);
        			float result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        			if(100==per){
        				viewHolder.mOperationText.setText("正在处理中");
        				viewHolder.mOperationCheck.setClickable(false);
        			}
        		}
        	}else{
        		AppLog.d("dingdong", "UploadMusicHttpTask====null      "+"pausePosition==="+bean.getPausePosition());
        		selected.set(position, false);
        		viewHolder.mOperationText.setVisibility(View.VISIBLE);
        		viewHolder.mOperationText.setText("暂停上传");
        		float result = 0f;
        		AppLog.d("dingdong", "  adapter position==="+position+"    pausePosition==="+bean.getPausePosition());
        		if (bean.getPausePosition() > 0) {
        			viewHolder.mProgressBar.setProgress((int)bean.getPausePosition());
        			result = (float) viewHolder.mProgressBar.getProgress()
        					/ (float) viewHolder.mProgressBar.getMax();
        			int per = (int) (result * 100);// 百分比
        			viewHolder.mPercentText.setText(per + "%");
        		} else {
        			viewHolder.mProgressBar.setProgress(0);
        			viewHolder.mPercentText.setText("0%");
        		}
        	}
        	viewHolder.mOperationCheck.setChecked(selected.get(position));
        }
        // This final copy lets the click listeners below reach this row's widgets.
        final ViewHolder holder=viewHolder;
        viewHolder.mOperationCheck
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no network the click is ignored and `selected` is left unchanged.
                        if (!Tool.isHaveInternet(context)) {
                            ToastUtil.shortToast(context, "网络不给力！");
                            return;
                        }
                        if (null != bean
                                && !selected.get(position)) {//上传
                            AppLog.d("dingdongkai", "续传了奥！videoid=="+bean.getVideoId());
                            // A resume happens only when no task exists for this kind. Kind 0
                            // needs no video task and kind 1 needs no music task, and any other
                            // kind passes both tests. The flag is set only after the listener has
                            // been called.
                            if((0!=bean.getKind()||null==TaskQueue.uploadTaskMap.get(bean.getVideoId()))&&(1!=bean.getKind()||null==TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()+""))){
                            	holder.mOperationText.setVisibility(View.VISIBLE);
                            	listener.onResumeUpload(bean, position);
                            	selected.set(position, true);
                            }
                            
                        } else if (null != bean && selected.get(position)) {//暂停
                        	// A pause is allowed only when a task exists and its run status is 1.
                        	// Otherwise the check box is set back to the stored flag, which undoes
                        	// the toggle the click already made.
                        	if(0==bean.getKind()){
                        		UploadTask task = TaskQueue.uploadTaskMap.get(bean.getVideoId());
                        		if(null!=task&&1==task.getRunStatus()){
                        			holder.mOperationText.setVisibility(View.VISIBLE);
                        			listener.onPauseUpload(bean, position);
                        			selected.set(position, false);//暂停了
                        		}else{
                        			ToastUtil.shortToast(context, "该任务正在等待，请稍后再试");
                                    ((CheckBox)v).setChecked(selected.get(position));
                        		}
                        	}else if(1==bean.getKind()){
                        		UploadMusicHttpTask task=TaskQueue.uploadMusicHttpTaskMap.get(bean.getId()+"");
                        		if(null!=task&&1==task.getRunStatus()){
                        			holder.mOperationText.setVisibility(View.VISIBLE);
                        			listener.onPauseUpload(bean, position);
                        			selected.set(position, false);//暂停了
                        		}else{
                        			ToastUtil.shortToast(context, "该任务正在等待，请稍后再试");
                                    ((CheckBox)v).setChecked(selected.get(position));
                        		}
                        	}
                        	
                        }
                    }
                });
        // Cancel uses the list's bean rather than the one re-read from the database.
        viewHolder.mCancelOperationBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onCancelUpload(beans.get(position), position);
			}
		});
        progressList.add(viewHolder.mProgressBar);
        textViews.add(viewHolder.mPercentText);
        mOperationChecks.add(viewHolder.mOperationCheck);
        mCancelOperationBtns.add(viewHolder.mCancelOperationBtn);
        mOperationTexts.add(viewHolder.mOperationText);
        
        return convertView;
    }// getView

    class ViewHolder {
        TextView mNameText;// 视频名字
        ImageView mUploadIcon;// 图标
        ProgressBar mProgressBar;// 进度条
        TextView mPercentText;// 百分比
        CheckBox mOperationCheck;//暂停
        TextView mOperationText;
        ImageButton mCancelOperationBtn;//取消

    }

    /**
     * This changes only the flag, not the widgets; the row shows the change the next time it is
     * bound.
     */
    public void pause(int position) {
        selected.set(position, false);

    }

    /**
     * Returns the index of the first bean whose videoId equals the argument, or -1 if none does.
     * Null entries are skipped, but a bean with a null videoId throws.
     */
    public int getPosition(String videoId) {
        for (int i = 0; i < beans.size(); i++) {
            VideoBean bean = beans.get(i);
            if (null != bean) {
                if (bean.getVideoId().equals(videoId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Matches on the numeric id, which is the same id getView uses for its database lookup. It
     * returns -1 if there is no match, and entries are not checked for null.
     */
    public int getPositionById(int sourceId) {
        for (int i = 0; i < beans.size(); i++) {
            VideoBean bean = beans.get(i);
            if (bean.getId() == sourceId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This interface receives the resume, pause and cancel requests, each with the bean and its
     * row position.
     */
    public interface IOnResumeUploadListener {
        void onResumeUpload(VideoBean bean, int position);

        void onPauseUpload(VideoBean bean, int position);
        
        void onCancelUpload(VideoBean bean, int position);
    }
}
