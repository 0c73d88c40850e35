/*
 * Binds a list of VideoBean audio entries to rows that show a title and a size label, and plays
 * one entry at a time through a single shared MediaPlayer. Each playMusic call starts a worker
 * thread. That thread plays a local file when its length matches the stored size, otherwise
 * streams the URL when online, and routes UI changes through the handler. The handler also takes
 * numbered messages: 1 removes a deleted item, 2 stores and shows a message, 4 toggles play/stop,
 * 5 restarts on another row, 6 hides the word view. Play/stop icons shared with callers sit in
 * mapAll, keyed by position.
 */
package com.lorranix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<VideoBean> musicBeans;
	/**
	 * Created once in the constructor and reused for every track; stopMusic resets it to idle so
	 * that setDataSource can be called again.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * Play/stop icons keyed by row position, handed back into transformIcon and closeAllIcon;
	 * clear() sets it to null.
	 */
	public Map<Integer, ImageView> mapAll = new HashMap<Integer, ImageView>();
	/**
	 * Holds the text of the last what=2 message, which a later what=1 message shows again after
	 * the deletion.
	 */
	private String message;
	private ProgressBar progressBar;
	private TextView word;
	private Long spaceUsed;

	public MusicListAdapter(final Context context, List<VideoBean> musics) {
		this.musicBeans = musics;
		this.context = context;
		
		mediaPlayer = new MediaPlayer();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Used when playMusic finds no playable source: the toast and the icon reset to play are
	 * posted so they run on the handler's thread.
	 */
	private void showNoNetwork(final ImageView playOrStop) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.shortToast(context, "网络不给力！");
				playOrStop.setImageResource(R.drawable.music_play);
			}
		});
	}

	/**
	 * Called from the worker's catch blocks: reset() returns the player to idle so the next
	 * playMusic can set a new source, and the icon change is posted to the handler thread.
	 */
	private void resetAfterFailure(final ImageView playOrStop) {
		mediaPlayer.reset();
		handler.post(new Runnable() {
			@Override
			public void run() {
				playOrStop.setImageResource(R.drawable.music_play);
			}
		});
	}

	/**
	 * stop() then reset() leaves the player idle and ready for a new data source; what=5,
	 * completion and error all go through here before any restart.
	 */
	public void stopMusic(){
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
	}

	@Override
	public int getCount() {
		return musicBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return musicBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.music_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.music_title);
			holder.sizeAndDuration = (TextView) convertView.findViewById(R.id.music_length_size);
			holder.musicLayout = (RelativeLayout)convertView.findViewById(R.id.music_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
			
			holder.name.setText(musicBeans.get(position).getDescribe());
    		// Sizes under 1 MiB show in KiB, larger ones in MiB, cut (not rounded) to one decimal
    		// by keeping one character after the last dot: 1536 bytes gives 1.5, so "1.5kb";
    		// 3,500,000 bytes gives 3.3378..., so "3.3M".
    		int musicSize = musicBeans.get(position).getVideoSize();
			if(musicSize<1024*1024){
				 String size = musicSize / 1024.0 +"";
				 String size2 = size.substring(0,size.lastIndexOf(".")+2);
				holder.sizeAndDuration.setText(size2+"kb");
			}else{
				String size = (musicSize/1024.0/1024.0)+"";
				 String size2 = size.substring(0,size.lastIndexOf(".")+2);
					holder.sizeAndDuration.setText(size2+"M");
			}
			return convertView;
	}

	/**
	 * Only the row at position gets the stop icon, and only while the player is playing; every
	 * other icon, and that one too once playback has ended, gets the play icon.
	 */
	public void transformIcon(int position, Map<Integer, ImageView> icons){
		for(Integer i : icons.keySet()){
				if (position == i && mediaPlayer.isPlaying()) {
					icons.get(i).setImageResource(R.drawable.music_stop);
				}else{
					icons.get(i).setImageResource(R.drawable.music_play);
				}
			}
	}
	
	/**
	 * Resets every stored icon to play and hides the progress bar and word view when they are
	 * shown.
	 */
	public void closeAllIcon(Map<Integer, ImageView> icons){
		for(Integer i : icons.keySet()){
				icons.get(i).setImageResource(R.drawable.music_play);
		}
		if(progressBar!=null && progressBar.isShown()){
			progressBar.setVisibility(View.GONE);
		}
		if(word!=null && word.isShown()){
			word.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds the
	 * adapter, so the adapter must be created on a thread with a Looper, normally the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Deletes the item from storage and from the list, then stops playback, since the
				// deleted entry may be the one playing, and refreshes the rows last.
				VideoBean music = (VideoBean)msg.obj;
					VideoService.deleteVideo(context, music);
					musicBeans.remove(music);
					stopMusic(); 
					if(Tool.isHaveInternet(context))
					{
						UserBean userBean = UserDaoService.getLoginUser(context);
						// The login user's used space is rewritten only when the device is online.
						userBean.setSpaceUsed(spaceUsed);
						UserDaoService.updateLoginUser(context, userBean);
						AppLog.d("MMM", "spaceUsed 22222 ="+UserDaoService.getLoginUser(context).getSpaceUsed().toString());
					}
					if(message!=null){
						ToastUtil.shortToast(context, message);
					}
					Tool.closeSMallProgressDialog();
					notifyDataSetChanged();
				break;
			case 2:
				Tool.closeSMallProgressDialog();
				// Kept in the field so that a following what=1 can repeat it.
				message = (String)msg.obj;
				if(message!=null)
					ToastUtil.shortToast(context, message);
				break;
			case 3:
				ToastUtil.shortToast(context, "下载该音乐");
				break;
			case 4:
				// Toggle from a play button: arg1 is the row position and obj is its icon. A
				// playing player is stopped; otherwise that row starts.
				int pos = msg.arg1;
				final ImageView imageView = (ImageView) msg.obj;
				if(mediaPlayer.isPlaying()){//停止
					AppLog.d("MMM","第二次点击停止播放");
					if(word!=null && word.isShown()){
						word.setVisibility(View.GONE);
					}
					imageView.setImageResource(R.drawable.music_play);
					stopMusic();
				}else{//播放
					AppLog.d("MMM","第一次点击播放");
					imageView.setImageResource(R.drawable.music_stop);
					playMusic(pos, imageView);
				}
				break;
			case 5:
				int pos5 = msg.arg1;
				final ImageView image_Btn = (ImageView) msg.obj;
				// When switching rows the current track is stopped and reset first, because
				// setDataSource is only valid on an idle player.
				stopMusic();
				playMusic(pos5, image_Btn);
				image_Btn.setImageResource(R.drawable.music_stop);
				break;
			case 6:
				// Only sent after the sender has checked that word is non-null and shown.
				word.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		};

	};
	
	public void playMusic(final int position,final ImageView playOrStop) {
		
		// Runs on a new thread because prepare() blocks while a local file or stream is loaded;
		// each call starts its own thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					VideoBean bean = musicBeans.get(position);
					AppLog.d("dingding", "path==="+bean.getPath());
					// An empty URL string is handled like having no network, and the thread ends
					// without playing.
					Uri uri = Uri.parse(musicBeans.get(position).getUrl());
					if(!"".equals(uri.toString())){
						//获取播放路径
						if(bean.getPath()!=null && !"".equals(bean.getPath())){
							File file = new File(bean.getPath());
							AppLog.d("dingding", "音频 bean.getPath()==="+bean.getPath()+"    file.length()==="+file.length()+"   bean.getVideoSize()==="+bean.getVideoSize());
                        	//检测是否有本地的资源文件、根据路径播放
							if(file.exists() && file.length()==bean.getVideoSize()){
								mediaPlayer.setDataSource(bean.getPath());
								AppLog.d("dingdong", "音乐 已存在");
							}else if(Tool.isHaveInternet(context)){
                        		//不存在：检测网络、根据url播放（需要联网）
                        		mediaPlayer.setDataSource(context, uri);
                        	}else{
                        		// Toast needs a Looper, so it is shown on the UI thread through
                        		// handler and this worker thread ends here.
                        		showNoNetwork(playOrStop);
                        		return;
                        	}
						}else{
							AppLog.d("dingdong", "音乐path====null");
							// With no stored path, the expected file is the entry's name inside
							// the music folder for its uid, checked the same way.
							File file = new File(new FileDirManager(bean.getUid()).getMUSIC(), bean.getName());
							String path = file.getAbsolutePath();
							File file2 = new File(path);
							if(file2.exists() && file2.length()==bean.getVideoSize()){
								mediaPlayer.setDataSource(path);
								AppLog.d("dingdong", "音乐 已存在");
							}else if(Tool.isHaveInternet(context)){
                        		//不存在：检测网络、根据url播放（需要联网）
                        		mediaPlayer.setDataSource(context, uri);
                        	}else{
                        		showNoNetwork(playOrStop);
                        		return;
                        	}
						}
						// Listeners are set after prepare and before start. Completion and error
						// both restore the play icon and reset the player, and onError returning
						// true marks the error as handled.
						mediaPlayer.prepare();
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								playOrStop.setImageResource(R.drawable.music_play);
								stopMusic();
							}
						});
						mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								AppLog.d("MMM", "音乐出问题了");
								playOrStop.setImageResource(R.drawable.music_play);
								stopMusic();
								if(word!=null && word.isShown())
									handler.sendEmptyMessage(6);
								return true;
							}
						});
						// Hides word through message 6 so that the view change runs on the handler
						// thread.
						if(word!=null && word.isShown())
							handler.sendEmptyMessage(6);
						mediaPlayer.start();
					}else{
						showNoNetwork(playOrStop);
						return;
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					resetAfterFailure(playOrStop);
				}catch(IllegalStateException e){
					e.printStackTrace();
					resetAfterFailure(playOrStop);
				}catch(IOException e){
					e.printStackTrace();
					resetAfterFailure(playOrStop);
				}
				
			}
		}).start();
	
	}
	
	/**
	 * After this call mapAll is null, so it must not be used again, including as the argument to
	 * transformIcon or closeAllIcon.
	 */
	public void clear(){
		mapAll.clear();
		mapAll = null;
		System.gc();
	}
	
   public static class ViewHolder {
		public TextView name;
		public RelativeLayout musicLayout;
		public TextView sizeAndDuration;
		public TextView loadingWord;
	}

}
