/*
 * Robolectric tests of the circle main screen, driven through the helpers shared from
 * NotesJobsTest. Each test logs in a user, builds the screen, taps or clicks its items, and reads
 * the next started Intent to learn which screen a tap opened. The music test also plants a song
 * row, media info for the shadow player and a service binding before the screen is built, because
 * the screen plays on start. The same login Intent is then replayed to reach the second login.
 */
package com.lorranix.jobs;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.lorranix.R;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.HomeMusicService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.widget.CircleLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.lorranix.jobs.NotesJobsTest.back;
import static com.lorranix.jobs.NotesJobsTest.follow;
import static com.lorranix.jobs.NotesJobsTest.openCircle;
import static com.lorranix.jobs.NotesJobsTest.tap;
import static com.lorranix.jobs.NotesJobsTest.text;
import static com.lorranix.jobs.NotesJobsTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main circle menu, its music and first-login tip, and the tool grid it opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	@Test
	public void circleMenuItemsOpenTheirScreens() throws Exception {
		CircleMainActivity circle = openCircle("circle");
		CircleLayout menu = (CircleLayout) circle.findViewById(R.id.main_circle_layout);
		List<String> opened = new ArrayList<String>();
		// Children are tapped in index order, so the expected list below follows the child order
		// of the layout. Each getNextStartedActivity call takes one Intent off the queue, and the
		// loop leaves that queue empty for the check at the end.
		for (int i = 0; i < menu.getChildCount(); i++) {
			tap(menu, menu.getChildAt(i));
			opened.add(shadowOf(circle).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[.ui.splash.VideoDirectionActivity, .ui.account.AccountActivity, .ui.SudokuActivity, "
				+ ".ui.more.MyHomeActivity, .ui.account.ThreeTabFragmentActivity, .ui.account.TwoTabFragmentActivity, "
				+ ".ui.OffLineLoadActivity, .ui.more.MoreActivity]", opened.toString());
		// With no active network, tapping the download item must only show the toast and start
		// nothing. The null check holds because the loop above drained every earlier Intent.
		shadowOf((ConnectivityManager) circle.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(menu, circle.findViewById(R.id.main_download));
		assertEquals("网络不给力！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(circle).getNextStartedActivity());
	}

	@Test
	public void homeMusicPlaysOnTheMenuAndPausesOnReturnAndTheTipShowsOnTheSecondLogin() throws Exception {
		// The returned login Intent is reused both for binding the service and for launching the
		// screen twice.
		Intent intent = JobSupport.logIn("music", "secret1");
		String url = "http://api.service.example/upload/music/song.mp3";
		VideoBean song = new VideoBean();
		// A kind-1 row owned by the logged-in user gives the menu a track with this URL.
		song.setUid(UserDaoService.getLoginUser(RuntimeEnvironment.getApplication()).getUserId());
		song.setKind(1);
		song.setUrl(url);
		VideoService.addVideo(RuntimeEnvironment.getApplication(), song);
		// Registers a 60000 ms track with no preparation delay for this data source, so the shadow
		// player can accept setDataSource for the URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer created from here on, so the size check below proves exactly
		// one was made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// the device's part: binding the service creates it and hands its binder back
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), HomeMusicService.class),
				Robolectric.buildService(HomeMusicService.class).create().get().onBind(intent));
		// setup runs create, start and resume, and waitIdle lets the playback start settle before
		// the checks.
		ActivityController<CircleMainActivity> menu = Robolectric.buildActivity(CircleMainActivity.class, intent).setup();
		waitIdle();
		assertEquals(1, players.size());
		assertEquals(true, players.get(0).isPlaying());
		// On the first login no tip dialog is shown.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// The shadow ActivityManager is made to list the music service as running before back, so
		// code that asks for running services finds it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), HomeMusicService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		back(menu);
		assertEquals(false, players.get(0).isPlaying());

		// A second launch with the same login Intent shows the tip dialog, read from its
		// textView2.
		Robolectric.buildActivity(CircleMainActivity.class, intent).setup();
		assertEquals("请完善您的个人信息", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.textView2));
	}

	@Test
	public void toolGridCellsOpenTheirModules() throws Exception {
		CircleMainActivity circle = openCircle("grid");
		// The tool item is tapped through its parent, the view that handles the touch.
		tap((View) circle.findViewById(R.id.main_library_tool).getParent(), circle.findViewById(R.id.main_library_tool));
		SudokuActivity grid = follow(circle, SudokuActivity.class).get();
		GridView cells = (GridView) grid.findViewById(R.id.main_gridview);
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < cells.getAdapter().getCount(); i++) {
			// Waits past the 800 ms click guard before each cell so no click is dropped.
			Thread.sleep(810);
			cells.performItemClick(cells.getChildAt(i), i, i);
			// Pairs each adapter label with the screen it started, so a wrong mapping shows which
			// cell moved.
			opened.add(cells.getAdapter().getItem(i) + " " + shadowOf(grid).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[相册 .ui.photo.AlbumActivity, 音乐 .ui.more.NewBackgroundMusicActiviy, 视频 .ui.video.NewVideoListActivity, "
				+ "收藏 .ui.register.FragmentManagerActivity, 文献 .ui.newnote.NewNoteMain, 首页风格 .ui.more.HomeStyleSelectActivity, "
				+ "家谱 .ui.family.NewFamilyTreeActivity, 个人信息 .ui.account.PerfectInfosActivity, 帮助 .ui.more.HelpActivity]",
				opened.toString());
	}
}
