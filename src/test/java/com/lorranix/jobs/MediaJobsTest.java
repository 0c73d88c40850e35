package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.DownloadService;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.service.HomeMusicService;
import com.lorranix.service.UploadMusicService;
import com.lorranix.service.UploadService;
import com.lorranix.ui.more.NewBackgroundMusicActiviy;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.OffLineLoadActivity;
import com.lorranix.ui.OffLineLoadOthersActivity;
import com.lorranix.ui.upload.DownloadFragment;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.NewUploadOrDownloadActivity;
import com.lorranix.ui.upload.UploadFragment;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.ui.video.UploadVideoActivity;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.VerifyUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos, background music, the upload/download manager and offline download, from the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String name; // the account logged in last
	private CircleMainActivity circle; // its main screen
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void wifi() {
		// the device is on Wi-Fi (the upload screens ask before using a mobile network), its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void videosAreChosenUploadedPausedResumedListedAndDeleted() throws Exception {
		Intent toVideos = tool(2);
		NewVideoListActivity list = open(NewVideoListActivity.class, toVideos);
		menu(list, R.id.action_add);
		Intent pick = picker(list);
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(onStorage("notes.txt", 10))));
		assertEquals("暂不支持该格式！", ShadowToast.getTextOfLatestToast());
		uploadVideo(list, pick, onStorage("sea.mp4", 64 << 10), "海边");
		run(UploadService.class);
		JobSupport.waitFor(() -> "视频上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		menu(list, R.id.action_add);
		File big = onStorage("birthday.mp4", 12 << 20);
		uploadVideo(list, picker(list), big, "生日");
		// while it uploads, the list's banner opens the transfer screen: pause there, then resume
		pauseAndResume(list, R.id.up_down_video, "video", big, UploadService.class, "视频上传成功！");
		assertEquals(2, list.mAdapter.getCount());
		// back in the list later: it comes from the server; delete the seaside video
		NewVideoListActivity again = open(NewVideoListActivity.class, toVideos);
		JobSupport.waitFor(() -> again.mAdapter.getCount() == 2);
		menu(again, R.id.action_edit);
		int sea = "海边".equals(((VideoBean) again.mAdapter.getItem(0)).getDescribe()) ? 0 : 1;
		((ListView) again.findViewById(R.id.list_view)).performItemClick(null, sea, sea);
		later();
		again.findViewById(R.id.new_media_delete).performClick();
		yes();
		JobSupport.waitFor(() -> again.mAdapter.getCount() == 1);
		assertEquals("生日", ((VideoBean) again.mAdapter.getItem(0)).getDescribe());
		assertEquals(1, mine("video").size());
		assertEquals("生日", mine("video").get(0).getString("content"));
	}

	@Test
	public void songsAreUploadedPausedResumedListedPlayedAndDeleted() throws Exception {
		Intent toMusic = tool(1);
		NewBackgroundMusicActiviy music = open(NewBackgroundMusicActiviy.class, toMusic);
		menu(music, 1);
		Intent pick = picker(music);
		File gone = new File(Environment.getExternalStorageDirectory(), "gone.mp3");
		shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
		assertEquals("暂不支持该格式！", ShadowToast.getTextOfLatestToast());
		shadowOf(music).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(onStorage("rain.mp3", 64 << 10))));
		run(UploadMusicService.class);
		JobSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		menu(music, 1);
		File big = onStorage("river.mp3", 12 << 20);
		shadowOf(music).receiveResult(picker(music), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
		pauseAndResume(music, R.id.screens_music_top_tv, "music", big, UploadMusicService.class, "上传成功");
		assertEquals(1, mine("music").get(1).getInt("done"));
		assertEquals(2, music.musicListAdapter.getCount());
		// back in the list later: it comes from the server; a tap plays the song, then delete the other
		NewBackgroundMusicActiviy again = open(NewBackgroundMusicActiviy.class, toMusic);
		JobSupport.waitFor(() -> again.musicListAdapter.getCount() == 2);
		int rain = "rain.mp3".equals(((VideoBean) again.musicListAdapter.getItem(0)).getDescribe()) ? 0 : 1;
		ListView songs = (ListView) again.findViewById(R.id.screens_listview);
		later();
		songs.performItemClick(null, 1 - rain, 1 - rain);
		Intent play = shadowOf(again).getNextStartedActivity();
		assertEquals("audio/*", play.getType());
		assertEquals(big.length(), new File(play.getData().getPath()).length());
		menu(again, 2);
		songs.performItemClick(null, rain, rain);
		menu(again, 3);
		JobSupport.waitFor(() -> again.musicListAdapter.getCount() == 1);
		assertEquals("river.mp3", ((VideoBean) again.musicListAdapter.getItem(0)).getDescribe());
		assertEquals(1, mine("music").size());
	}

	@Test
	public void queuedUploadsAndADownloadShowTheirProgressAndEndStates() throws Exception {
		NewVideoListActivity list = open(NewVideoListActivity.class, tool(2));
		menu(list, R.id.action_add);
		uploadVideo(list, picker(list), onStorage("long.mp4", 12 << 20), "长片");
		menu(list, R.id.action_add);
		uploadVideo(list, picker(list), onStorage("short.mp4", 64 << 10), "短片");
		later();
		list.findViewById(R.id.up_down_video).performClick();
		open(NewUploadOrDownloadActivity.class, shadowOf(list).getNextStartedActivity());
		ListView uploads = (ListView) UploadFragment.getInstance().getView().findViewById(R.id.list);
		run(UploadService.class);
		run(UploadService.class);
		JobSupport.waitFor(() -> String.valueOf(text(uploads, 0, R.id.upload_percent)).matches("[1-9]\\d?%"));
		assertEquals("正在上传", text(uploads, 0, R.id.upload_operation_text));
		assertEquals("等待上传", text(uploads, 1, R.id.upload_operation_text));
		uploads.getChildAt(1).findViewById(R.id.upload_operation).performClick(); // a waiting upload can't be paused
		assertEquals("该任务正在等待，请稍后再试", ShadowToast.getTextOfLatestToast());
		JobSupport.waitFor(() -> uploads.getAdapter().getCount() < 2); // each leaves the list when done
		JobSupport.waitFor(() -> uploads.getAdapter().getCount() == 0);
		assertEquals(View.GONE, list.findViewById(R.id.up_down_video).getVisibility());
		// the device loses its copy of the short one: a tap downloads it again
		int index = "短片".equals(((VideoBean) list.mAdapter.getItem(0)).getDescribe()) ? 0 : 1;
		VideoBean shortOne = (VideoBean) list.mAdapter.getItem(index);
		File copy = new File(new FileDirManager(shortOne.getUid()).getVideo(), shortOne.getUrl().replaceAll(".*/", ""));
		assertTrue(copy.delete());
		later();
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, index, index);
		yes();
		list.findViewById(R.id.up_down_video).performClick();
		open(NewUploadOrDownloadActivity.class, shadowOf(list).getNextStartedActivity());
		ListView downloads = (ListView) DownloadFragment.getInstance().getView().findViewById(R.id.list);
		assertEquals("等待下载", text(downloads, 0, R.id.operation_text));
		run(DownloadService.class);
		JobSupport.waitFor(() -> downloads.getAdapter().getCount() == 0);
		assertEquals(64 << 10, copy.length());
		later();
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, index, index); // now it plays
		assertEquals(Uri.fromFile(copy), shadowOf(list).getNextStartedActivity().getData());
	}

	@Test
	public void aVideoLeftPartlyDownloadedIsDownloadedWhole() throws Exception {
		NewVideoListActivity list = open(NewVideoListActivity.class, tool(2));
		menu(list, R.id.action_add);
		uploadVideo(list, picker(list), onStorage("short.mp4", 64 << 10), "短片");
		run(UploadService.class);
		JobSupport.waitFor(() -> "视频上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		VideoBean video = (VideoBean) list.mAdapter.getItem(0);
		File copy = new File(new FileDirManager(video.getUid()).getVideo(), video.getUrl().replaceAll(".*/", ""));
		FileOutputStream part = new FileOutputStream(copy); // an earlier download broke off after 1000 bytes
		part.write(new byte[1000]);
		part.close();
		later();
		((ListView) list.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		yes();
		run(DownloadService.class);
		JobSupport.waitFor(() -> DownloadTaskQueue.getAllDownloadTaskSize() == 0);
		assertEquals(64 << 10, copy.length());
	}

	@Test
	public void aVideoWhoseTranscodeFailedIsSentToBeTranscodedAgain() throws Exception {
		NewVideoListActivity list = open(NewVideoListActivity.class, tool(2));
		menu(list, R.id.action_add);
		uploadVideo(list, picker(list), onStorage("trip.mov", 64 << 10), "旅行"); // a format the device can't play
		run(UploadService.class);
		JobSupport.waitFor(() -> "视频上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		// this device keeps no copy, and the server's transcoder reported a failure (the replacement never fails one)
		VideoBean trip = VideoService.getVideoBeanById(app, ((VideoBean) list.mAdapter.getItem(0)).getId());
		assertTrue(new File(new FileDirManager(trip.getUid()).getVideo(), trip.getUrl().replaceAll(".*/", "")).delete());
		trip.setTranscodingState(4);
		VideoService.updateVideo(app, trip);
		ListView videos = (ListView) list.findViewById(R.id.list_view);
		later();
		videos.performItemClick(null, 0, 0);
		yes(); // 视频转码失败，是否对视频进行重新转码？
		JobSupport.waitFor(() -> mine("video").get(0).getInt("transcodingState") == 1);
		later();
		videos.performItemClick(null, 0, 0); // now it is being transcoded, not failed again
		assertEquals("视频正在转码中，请等待！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownDataIsDownloadedForOfflineUse() throws Exception {
		NewBackgroundMusicActiviy music = open(NewBackgroundMusicActiviy.class, tool(1));
		menu(music, 1);
		shadowOf(music).receiveResult(picker(music), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(onStorage("rain.mp3", 64 << 10))));
		run(UploadMusicService.class);
		JobSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		VideoBean song = (VideoBean) music.musicListAdapter.getItem(0);
		File copy = new File(new FileDirManager(song.getUid()).getMUSIC(), song.getUrl().replaceAll(".*/", ""));
		assertTrue(copy.delete()); // this device keeps no copy
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertEquals(null, tap(circle, R.id.main_download)); // offline, the download waits for a network
		assertEquals("网络不给力！", ShadowToast.getTextOfLatestToast());
		wifi();
		OffLineLoadActivity offline = open(OffLineLoadActivity.class, tap(circle, R.id.main_download));
		run(DownloadTaskService.class);
		JobSupport.waitFor(() -> copy.length() == 64 << 10);
		JobSupport.waitFor(() -> "下载完成".equals(((TextView) offline.findViewById(R.id.music_download_info)).getText().toString()));
	}

	@Test
	public void aLinkedMembersDataIsDownloadedForOfflineUse() throws Exception {
		String other = "kin" + System.nanoTime() % 100000, otherId = songFromAnotherDevice(other, "wind.mp3", 32 << 10);
		circle();
		link(other);
		OffLineLoadActivity offline = open(OffLineLoadActivity.class, tap(circle, R.id.main_download));
		JobSupport.waitFor(() -> "下载完成".equals(((TextView) offline.findViewById(R.id.music_download_info)).getText().toString()));
		RoboMenu options = new RoboMenu(app); // once the run is over, the related members item shows
		offline.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		assertTrue(options.findItem(R.id.action_connection).isVisible());
		menu(offline, R.id.action_connection);
		OffLineLoadOthersActivity others = open(OffLineLoadOthersActivity.class, shadowOf(offline).getNextStartedActivity());
		ListView members = (ListView) others.findViewById(R.id.download_others);
		assertEquals("阿林", text(members, 0, R.id.download_others_item_name));
		members.getChildAt(0).findViewById(R.id.download_others_item_download).performClick();
		run(DownloadTaskService.class);
		File copy = new File(new FileDirManager(otherId).getMUSIC(), held("music", otherId).get(0).getString("relativePath"));
		JobSupport.waitFor(() -> copy.length() == 32 << 10);
	}

	/** The other member, on their own device, registers and uploads a song (the music job above); returns their id. */
	private static String songFromAnotherDevice(String other, String song, int size) throws Exception {
		JobSupport.register(other, "secret1");
		JSONObject u = post("user/login", "clienttoken=kin&username=" + other + "&password=" + VerifyUtil.md5("secret1"))
				.getJSONObject("data");
		try (Socket socket = new Socket("api.service.example", 80)) {
			socket.getOutputStream().write(("POST /api/music/socketuploadMusic HTTP/1.1\r\nContent-Type: multipart/form-data\r\n"
					+ "Content-Length: " + size + "\r\nfilesize: " + size + "\r\nposition: 0\r\nclienttoken: kin\r\nserverauth: "
					+ u.getString("serverAuth") + "\r\nmusicname: " + song + "\r\n\r\n").getBytes("UTF-8"));
			socket.getOutputStream().write(new byte[size]);
			socket.getInputStream().read();
		}
		return u.getString("userId");
	}

	/** From another device, the user links a member of the family tree to the other account (the family job). */
	private void link(String other) throws Exception {
		UserBean me = UserDaoService.getLoginUser(app);
		String auth = "clienttoken=" + me.getClientToken() + "&serverauth=" + me.getServerAuth();
		post("family/listmember", auth);
		String member = post("family/addmember", auth + "&name=" + URLEncoder.encode("阿林", "UTF-8") + "&sex=1")
				.getJSONObject("data").getString("memberId");
		post("family/associate", auth + "&memberid=" + member + "&linkcode=" + BackendServer.user(other).getString("authCode"));
	}

	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example/api/" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/**
	 * The second upload of a screen: its banner opens the transfer screen, the upload runs and is
	 * paused there (the server keeps the part sent), then resumed from there to the end.
	 */
	private void pauseAndResume(Activity screen, int banner, String kind, File file, Class<? extends Service> service,
			String done) throws Exception {
		later();
		screen.findViewById(banner).performClick();
		open(NewUploadOrDownloadActivity.class, shadowOf(screen).getNextStartedActivity());
		ListView rows = (ListView) UploadFragment.getInstance().getView().findViewById(R.id.list);
		run(service);
		JobSupport.waitFor(() -> "正在上传".equals(text(rows, 0, R.id.upload_operation_text)));
		rows.getChildAt(0).findViewById(R.id.upload_operation).performClick();
		JobSupport.waitFor(() -> mine(kind).size() > 1 && mine(kind).get(1).getLong("position") > 0);
		assertEquals("暂停上传", text(rows, 0, R.id.upload_operation_text));
		assertTrue(mine(kind).get(1).getLong("position") < file.length());
		later();
		rows.getChildAt(0).findViewById(R.id.upload_operation).performClick();
		run(service);
		JobSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(file.length(), mine(kind).get(1).getLong("position"));
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** Hands the chosen file to the list and describes it on the upload screen, which starts the upload. */
	private void uploadVideo(NewVideoListActivity list, Intent pick, File file, String describe) {
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		UploadVideoActivity upload = open(UploadVideoActivity.class, shadowOf(list).getNextStartedActivity());
		((TextView) upload.findViewById(R.id.describe)).setText(describe);
		menu(upload, R.id.action_add);
		JobSupport.waitFor(upload::isFinishing); // once the server has taken it, the upload service is started
	}

	/** What the backend replacement holds of a kind for the logged-in user. */
	private List<JSONObject> mine(String kind) {
		return held(kind, UserDaoService.getLoginUser(app).getUserId());
	}

	private static List<JSONObject> held(String kind, String userId) {
		List<JSONObject> rows = BackendServer.rows(kind);
		rows.removeIf(o -> !o.optString("userId").equals(userId));
		return rows;
	}

	/** Confirms the dialog the screen shows. */
	private static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text of a row as the list shows it. */
	private static String text(ListView rows, int row, int id) {
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		return rows.getChildCount() <= row ? null : ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Logs in and opens an entry of the tool grid from the main circle. */
	private Intent tool(int position) throws Exception {
		circle();
		Activity sudoku = open(Class.forName("com.lorranix.ui.SudokuActivity").asSubclass(Activity.class),
				tap(circle, R.id.main_library_tool));
		((GridView) sudoku.findViewById(R.id.main_gridview)).performItemClick(null, position, position);
		return shadowOf(sudoku).getNextStartedActivity();
	}

	/** Logs a new account in; the main circle comes up. */
	private CircleMainActivity circle() throws Exception {
		Intent main = JobSupport.logIn(name = "media" + System.nanoTime() % 100000, "secret1");
		// the device's part: binding the home music service hands its binder back
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HomeMusicService.class),
				Robolectric.buildService(HomeMusicService.class).create().get().onBind(null));
		return circle = open(CircleMainActivity.class, main);
	}

	/** Taps an item of the circle where it is drawn; returns what it starts. */
	private static Intent tap(CircleMainActivity circle, int id) {
		View item = circle.findViewById(id);
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		later();
		long now = SystemClock.uptimeMillis();
		((View) item.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		((View) item.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		return shadowOf(circle).getNextStartedActivity();
	}

	/** The chooser a screen started, the last thing it started (plain starts are listed with results too). */
	private static Intent picker(Activity activity) {
		Intent pick = null;
		for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null;)
			pick = next;
		while (shadowOf(activity).getNextStartedActivityForResult() != null);
		return pick;
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(0, screen);
		return screen.get();
	}

	/** The host's part at the end: the screens still open are destroyed (their static handles go with them). */
	@After
	public void closeScreens() {
		for (ActivityController<?> screen : opened)
			screen.pause().stop().destroy();
	}

	private static void menu(Activity activity, int id) {
		later();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
	}

	/** A moment later: the screens ignore a tap within 800 ms of the last one. */
	private static void later() {
		try {
			Thread.sleep(800); // Tool.avoidFastClick reads the wall clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: runs the service the app started, with the very Intent it started it with. */
	private <T extends Service> T run(Class<T> type) {
		JobSupport.waitFor(() -> {
			Intent next = shadowOf(app).peekNextStartedService();
			if (next != null && !next.getComponent().getClassName().equals(type.getName()))
				shadowOf(app).getNextStartedService();
			return next != null && next.getComponent().getClassName().equals(type.getName());
		});
		Intent intent = shadowOf(app).getNextStartedService();
		T service = Robolectric.buildService(type, intent).create().get();
		service.onStartCommand(intent, 0, 1);
		return service;
	}

	private static File onStorage(String name, int size) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}
}
