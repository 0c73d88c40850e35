/*
 * Binds download rows for a list of VideoBean items and turns clicks on them into start, pause and
 * cancel callbacks. Each getView re-reads its bean through VideoService and picks the bar's
 * maximum and the row icon. It then shows progress from one of three DownloadTaskQueue maps,
 * chosen by kind: 0 for video, 1 for music, any other kind for style. The selected list runs
 * parallel to beans and holds, per row, whether a task is active, which drives the checkbox.
 * Starting, pausing and cancelling are handed to the IOnResumeDownloadListener, which must be set
 * before any click.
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
import com.lorranix.ui.upload.DownloadTask;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.MediaFile;
import com.lorranix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private Context context;
	private List<VideoBean> beans;
	/**
	 * Each getView appends this row's bar, as do the two text lists below for their views. A
	 * recycled row view is appended again on every bind, so these lists grow with scrolling and
	 * can hold the same view more than once.
	 */
	public List<ProgressBar> progressList = new ArrayList<ProgressBar>();
	public List<TextView> textViews = new ArrayList<TextView>();
	public List<TextView> mOperationTexts = new ArrayList<TextView>();
	/**
	 * One flag per bean, filled with false in the constructor. getView and the click handler index
	 * it by position, so it must have an entry for every position in beans.
	 */
	public List<Boolean> selected = new ArrayList<Boolean>();
	private IOnResumeDownloadListener listener;

	public DownloadAdapter(Context context, List<VideoBean> beans) {
		super();
		this.context = context;
		this.beans = beans;
		for (int i = 0; i < beans.size(); i++) {
			selected.add(false);
		}

	}

	public void setOnResumeDownloadListener(IOnResumeDownloadListener l) {
		this.listener = l;
	}

	public interface IOnResumeDownloadListener {
		public void onPauseDownload(VideoBean bean, int position);

		public void onCancelDownload(VideoBean bean, int position);

		public void onResumeDownload(VideoBean bean, int position, int progress);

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

	/**
	 * Every bind reuses the holder when a view is recycled, so each field set below must be reset
	 * here or it keeps the previous row's value.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.download_item, null);
			viewHolder.mNameText = (TextView) convertView
					.findViewById(R.id.video_name);
			viewHolder.mProgressBar = (ProgressBar) convertView
					.findViewById(R.id.download_progress);
			viewHolder.mPercentText = (TextView) convertView
					.findViewById(R.id.percent);
			viewHolder.mCancelOperationBtn = (ImageButton) convertView
					.findViewById(R.id.cancel_operation);
			viewHolder.mDownloadicon = (ImageView) convertView
					.findViewById(R.id.download_icon);
			viewHolder.mOperationCheck = (CheckBox) convertView
					.findViewById(R.id.operation);

			viewHolder.mOperationText = (TextView) convertView
					.findViewById(R.id.operation_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Looks the bean up again by id, so the row shows the stored status and pause position
		// rather than the list's copy.
		final VideoBean bean = VideoService.getVideoBeanById(context, beans
				.get(position).getId());
		viewHolder.mNameText.setText(bean.getDescribe());
		
		// Only a non-video url with transcoding state 3 uses the transcoding size as the maximum;
		// every other case uses the video size.
		if (MediaFile.isAndroidVideoFileType(bean.getUrl())) {
			viewHolder.mProgressBar.setMax(bean.getVideoSize());
		} else if (3 == bean.getTranscodingState()) {
			viewHolder.mProgressBar.setMax((int) bean.getTranscodingSize());
		} else {
			viewHolder.mProgressBar.setMax(bean.getVideoSize());
		}
		
		// Clears progress left over from a recycled view before the branches below set it.
		viewHolder.mProgressBar.setProgress(0);
		viewHolder.mOperationCheck.setVisibility(View.VISIBLE);
		viewHolder.mCancelOperationBtn.setVisibility(View.VISIBLE);
		// Kinds 0 and 3 share the video icon. A kind outside 0 to 4 keeps whatever image the
		// recycled view last had.
		if (bean.getKind() == 0) {
			viewHolder.mDownloadicon.setImageResource(R.drawable.video_icon);
		} else if (bean.getKind() == 1) {
			viewHolder.mDownloadicon.setImageResource(R.drawable.music_icon);
		} else if (bean.getKind() == 2) {
			viewHolder.mDownloadicon.setImageResource(R.drawable.home_icon);
		} else if (bean.getKind() == 3) {
			viewHolder.mDownloadicon.setImageResource(R.drawable.video_icon);
		} else if (bean.getKind() == 4) {
			viewHolder.mDownloadicon.setImageResource(R.drawable.record_icon);
		}

		// All three branches below share one shape: a task in the map marks the row selected, and
		// no task marks it unselected.
		if (bean.getKind() == 0) {
			if (DownloadTaskQueue.downloadTaskMap.get(bean.getVideoId()) != null) {
				selected.set(position, true);
				// A task with count 0 shows the waiting label with the stored pause position. A
				// stored status of 0 switches the label to the paused text.
				if (DownloadTaskQueue.downloadTaskMap.get(bean.getVideoId()).count == 0) {
					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mProgressBar
							.setProgress((int) bean.getPausePosition());
					// Percent is progress over max, truncated. Progress 250 of 1000 gives 0.25,
					// shown as "25%". With max 0 the bar clamps progress to 0, so 0f/0 is NaN,
					// which casts to 0 and shows "0%".
					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setText("暂停下载");
					}
				} else {
					// A running task's count is used directly as the bar's progress, in the same
					// units as the maximum.
					viewHolder.mOperationText.setText("正在下载");
					viewHolder.mProgressBar
							.setProgress(DownloadTaskQueue.downloadTaskMap
									.get(bean.getVideoId()).count);
					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");

					// A task whose count still rounds to 0% is shown as waiting rather than
					// running.
					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				}
			}

			else {
				selected.set(position, false);
				// With no queued task, a stored pause position above 0 restores the partial
				// progress.
				if (bean.getPausePosition() > 0) {
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());
					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");

					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("暂停下载");

					}

					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				} else {
					// A pause position of 0 or below always shows 0% and the waiting label.
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());
					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mPercentText.setText("0%");
				}

			}
		} else if (bean.getKind() == 1) {
			// Same logic as kind 0, but reads the music task map.
			if (DownloadTaskQueue.downloadMusicTaskMap.get(bean.getVideoId()) != null) {
				selected.set(position, true);
				if (DownloadTaskQueue.downloadMusicTaskMap.get(bean
						.getVideoId()).count == 0) {
					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mProgressBar
							.setProgress((int) bean.getPausePosition());
					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setText("暂停下载");
					}
				} else {
					viewHolder.mOperationText.setText("正在下载");
					viewHolder.mProgressBar
							.setProgress(DownloadTaskQueue.downloadMusicTaskMap
									.get(bean.getVideoId()).count);

					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				}

			}

			else {
				AppLog.d("dingdong", "暂停了");
				selected.set(position, false);

				if (bean.getPausePosition() > 0) {
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());

					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setText("暂停下载");

					}

					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				} else {
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());
					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mPercentText.setText("0%");
				}

			}

		} else {
			// Every kind other than 0 and 1 reads the style task map.
			if (DownloadTaskQueue.downloadTaskStyleMap.get(bean.getVideoId()) != null) {
				selected.set(position, true);
				if (DownloadTaskQueue.downloadTaskStyleMap.get(bean
						.getVideoId()).count == 0) {
					AppLog.d(
							"ddk",
							"downloadTaskStyleMap!=null   count =="
									+ DownloadTaskQueue.downloadTaskStyleMap
											.get(bean.getVideoId()).count
									+ "bean.getPausePosition()==="
									+ bean.getPausePosition());

					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mProgressBar
							.setProgress((int) bean.getPausePosition());
					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setText("暂停下载");
					}
				} else {
					AppLog.d(
							"ddk",
							"downloadTaskStyleMap!=null   count =="
									+ DownloadTaskQueue.downloadTaskStyleMap
											.get(bean.getVideoId()).count
									+ "bean.getPausePosition()==="
									+ bean.getPausePosition());

					viewHolder.mOperationText.setText("正在下载");
					viewHolder.mProgressBar
							.setProgress(DownloadTaskQueue.downloadTaskStyleMap
									.get(bean.getVideoId()).count);

					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				}

			}

			else {
				selected.set(position, false);

				if (bean.getPausePosition() > 0) {
					AppLog.d("ddk",
							"bean.getPausePosition()===" + bean.getPausePosition());
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());

					float result = (float) viewHolder.mProgressBar
							.getProgress()
							/ viewHolder.mProgressBar.getMax();
					int p = (int) (100 * result);
					viewHolder.mPercentText.setText(p + "%");
					if (bean.getStatus() == 0) {
						viewHolder.mOperationText.setText("暂停下载");

					}

					if (p == 0) {
						viewHolder.mOperationText.setVisibility(View.VISIBLE);
						viewHolder.mOperationText.setText("等待下载");
					}
				} else {
					viewHolder.mProgressBar.setProgress((int) bean
							.getPausePosition());
					viewHolder.mOperationText.setVisibility(View.VISIBLE);
					viewHolder.mOperationText.setText("等待下载");
					viewHolder.mPercentText.setText("0%");
				}

			}
		}

		// Shows the flag just set by the branch above, so the checkbox matches whether a task is
		// queued.
		viewHolder.mOperationCheck.setChecked(selected.get(position));
		// A final copy lets the click listener reach this row's views.
		final ViewHolder holder = viewHolder;
		viewHolder.mOperationCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				AppLog.d("dingdongkai",
						"selected.get(position)=="
								+ String.valueOf(selected.get(position)));
				if (bean != null) {
					// An unselected row starts a download. Status is 2, or 3 if DownloadTaskQueue
					// already holds tasks; for example, with one task queued the status becomes 3
					// and the label shows waiting.
					if (!selected.get(position)) {
						 AppLog.d("dingdongkai", "下载");
						int status = 2;
						if (DownloadTaskQueue.getDownloadTaskSize() > 0) {
							status = 3;
							holder.mOperationText.setVisibility(View.VISIBLE);
							holder.mOperationText.setText("等待下载");
						}
						// listener is used without a check, so it must be set before any row is
						// clicked. The bar is taken from this row's holder.
						listener.onResumeDownload(bean, position,
								holder.mProgressBar.getProgress());

						// The status is written and saved after the listener call, and the row is
						// marked selected, so the next click takes the pause path.
						bean.setStatus(status);
						VideoService.updateVideo(context, bean);

						selected.set(position, true);
					} else {
						 AppLog.d("dingdongkai", "暂停");
						// Kinds 0 and 1 use their own maps; every other kind is paused through
						// the style map.
						if (bean.getKind() == 0) {
							DownloadTask task = DownloadTaskQueue.downloadTaskMap
									.get(bean.getVideoId());
							// Pausing is allowed only for a task with run status 1. Otherwise a
							// toast is shown and the checkbox, which toggled itself on click, is
							// reset to the stored flag.
							if (task != null
									&& task.getRunStatus() == 1) {
								bean.setStatus(0);
								listener.onPauseDownload(bean, position);
								selected.set(position, false);
							} else {
								ToastUtil.shortToast(context,
										"该任务正在等待，请稍后再试");
								((CheckBox) view).setChecked(selected
										.get(position));
							}
						} else if (1 == bean.getKind()) {
							DownloadTask task = DownloadTaskQueue.downloadMusicTaskMap
									.get(bean.getVideoId());
							if (task != null
									&& task.getRunStatus() == 1) {
								bean.setStatus(0);
								listener.onPauseDownload(bean, position);
								selected.set(position, false);
							} else {
								ToastUtil.shortToast(context,
										"该任务正在等待，请稍后再试");
								((CheckBox) view).setChecked(selected
										.get(position));
							}
						} else {
							DownloadTask task = DownloadTaskQueue.downloadTaskStyleMap
									.get(bean.getVideoId());
							if (task != null
									&& task.getRunStatus() == 1) {
								bean.setStatus(0);
								listener.onPauseDownload(bean, position);
								selected.set(position, false);
							} else {
								ToastUtil.shortToast(context,
										"该任务正在等待，请稍后再试");
								((CheckBox) view).setChecked(selected
										.get(position));
							}
						}
					}
				}
			}
		});
		// Cancel passes the bean from the adapter's list, not the copy re-read from VideoService.
		viewHolder.mCancelOperationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCancelDownload(beans.get(position), position);
			}
		});

		textViews.add(viewHolder.mPercentText);
		mOperationTexts.add(viewHolder.mOperationText);
		progressList.add(viewHolder.mProgressBar);
		return convertView;
	}

	/**
	 * Linear search over beans by id. It returns the first matching index, or -1 when no bean has
	 * that id.
	 */
	public int getPosition(int id) {

		for (int i = 0; i < beans.size(); i++) {
			VideoBean video = beans.get(i);
			if (video.getId() == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView mNameText;
		ImageButton mCancelOperationBtn;
		ImageView mDownloadicon;

		CheckBox mOperationCheck;
		TextView mOperationText;
		ProgressBar mProgressBar;
		TextView mPercentText;
	}
}
