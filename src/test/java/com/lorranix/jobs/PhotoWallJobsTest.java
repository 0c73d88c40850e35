/*
 * Drives the photo screens end to end under Robolectric against the in-process BackendServer,
 * checking both what the screens show and the rows the server ends up with. Each test reaches its
 * screen through helpers shared with PhotoJobsTest, acts with clicks and hand-built touch events,
 * picks up each started screen with follow, and then polls server rows or view state with
 * JobSupport.waitFor. openDrag, openSort and drag chain the album list to the wall, its edit
 * screen and the sort screen in the order these screens are reached. Sleeps, pool draining and
 * main-looper idling give background requests and posted UI work time to settle before each check.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.cache.FileCache;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.db.dao.service.CartoonService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.ui.photo.AlbumActivity;
import com.lorranix.ui.photo.AlbumDragActivity;
import com.lorranix.ui.photo.BrowsingPhotosActivity;
import com.lorranix.ui.photo.LifetimeActivity;
import com.lorranix.ui.photo.LifetimeInHomeActivity;
import com.lorranix.ui.photo.TestRecordActivity;
import com.lorranix.ui.photo.UploadPhotosActivity;
import com.lorranix.ui.photo.sort.LifeTimeRecordActivity;
import com.lorranix.ui.photo.sort.PhotoSortActivity;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.view.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.IntUnaryOperator;
import java.util.stream.Collectors;

import static com.lorranix.jobs.PhotoJobsTest.browse;
import static com.lorranix.jobs.PhotoJobsTest.confirm;
import static com.lorranix.jobs.PhotoJobsTest.follow;
import static com.lorranix.jobs.PhotoJobsTest.menu;
import static com.lorranix.jobs.PhotoJobsTest.modify;
import static com.lorranix.jobs.PhotoJobsTest.openAlbums;
import static com.lorranix.jobs.PhotoJobsTest.openTools;
import static com.lorranix.jobs.PhotoJobsTest.photos;
import static com.lorranix.jobs.PhotoJobsTest.pick;
import static com.lorranix.jobs.PhotoJobsTest.pickTwo;
import static com.lorranix.jobs.PhotoJobsTest.putImages;
import static com.lorranix.jobs.PhotoJobsTest.speak;
import static com.lorranix.jobs.PhotoJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lifetime wall and its sort screen with the album's voice, and the collection tabs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoWallJobsTest {

	@Test
	public void theLifetimeWallIsReorderedByDragAndSavedWithAnAlbumVoiceThenTheVoiceDeleted() throws Exception {
		AlbumActivity albums = openAlbums("sorter");
		assertEquals(10, ((LinearLayout) albums.findViewById(R.id.life_time_pics_layout)).getChildCount());
		// The strip shows ten items at once, but the ten CartoonService entries arrive in the
		// background, so the test waits for them before opening the sort screen; the sort rows'
		// placeholders come from these entries, as the getCartoon check in the next test shows.
		JobSupport.waitFor(() -> CartoonService.getCartoons(albums).size() == 10);
		PhotoSortActivity sort = openSort(albums);
		ListView rows = (ListView) sort.findViewById(android.R.id.list);
		// Dragging row 0's handle onto row 1 swaps the two rows, so the row holding photowall slot
		// 1 now sits at position 1.
		drag(rows, 0, 1);
		assertEquals(1, ((MessageBean) rows.getAdapter().getItem(1)).getPhotowall());
		Thread.sleep(1500);
		sort.findViewById(R.id.ll_record_state).performClick();
		// The record toggle starts LifeTimeRecordActivity for a result; Robolectric does not pass
		// results between activities by itself, so the test builds that screen from the captured
		// intent, records through speak, and hands its result intent back with receiveResult.
		Intent recording = JobSupport.nextStarted(sort);
		LifeTimeRecordActivity record = Robolectric.buildActivity(LifeTimeRecordActivity.class, recording).setup().get();
		byte[] voice = speak(record);
		record.findViewById(R.id.iv_ok).performClick();
		shadowOf(sort).receiveResult(recording, Activity.RESULT_OK, shadowOf(record).getResultIntent());
		Thread.sleep(1000);
		// After menu item 101 the sort screen starts AlbumActivity, which follow picks up.
		menu(sort, 101);
		AlbumActivity back = follow(sort, AlbumActivity.class);
		// The upload runs in the background; the wall counts as saved once the server's album row
		// records a voice of exactly the recorded byte length.
		JobSupport.waitFor(() -> lifetimeAlbum().optInt("voiceSize") == voice.length);
		int wall = lifetimeAlbum().optInt("groupId");
		// Maps a 1-based photowall slot to the stored theorder of that slot's photo in the wall's
		// album; get throws if the slot has no row. After the swap, slot 2 comes first (0), slot 1
		// second (1) and slot 3 stays third (2).
		IntUnaryOperator order = slot -> BackendServer.rows("photo").stream()
				.filter(p -> p.optInt("groupId") == wall && p.optInt("photowall") == slot).findFirst().get().optInt("theorder");
		assertEquals(1, order.applyAsInt(1));
		assertEquals(0, order.applyAsInt(2));
		assertEquals(2, order.applyAsInt(3));

		// Second pass on the same wall: with a voice saved, the record toggle is pressed,
		// test_record plays the voice, and delete_record removes it.
		sort = openSort(back);
		Thread.sleep(1500);
		sort.findViewById(R.id.ll_record_state).performClick();
		Thread.sleep(800);
		// Without media info the shadow player cannot prepare a source; this gives every source a
		// 3000 ms length and no preparation delay, so the playback screen can show its time text.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		sort.findViewById(R.id.test_record).performClick();
		TestRecordActivity play = follow(sort, TestRecordActivity.class);
		// The playback screen has started once its time label shows the " / " separator.
		JobSupport.waitFor(() -> text(play, R.id.test_record_time).contains(" / "));
		Thread.sleep(1500);
		sort.findViewById(R.id.ll_record_state).performClick();
		Thread.sleep(800);
		sort.findViewById(R.id.delete_record).performClick();
		confirm();
		// After the confirm dialog the deletion reaches the server, and the test ends once
		// voiceURL in the album row reads as empty.
		JobSupport.waitFor(() -> lifetimeAlbum().optString("voiceURL").isEmpty());
	}

	@Test
	public void aPhotoDraggedFromAnAlbumOntoTheWallTakesItsSlotWhenSaved() throws Exception {
		// Two photos are uploaded into a new album, then the wall's edit item starts
		// AlbumDragActivity.
		LifetimeActivity lifetime = openDrag(PhotoJobsTest.upload(pickTwo(openAlbums("framer"))));
		AlbumDragActivity drag = follow(lifetime, AlbumDragActivity.class);
		((GridView) drag.findViewById(R.id.album_grid)).performItemClick(null, 0, 0);
		GridView grid = (GridView) drag.findViewById(R.id.drag_grid);
		FileCache cache = new FileCache(drag);
		// Clicking the first album cell fills drag_grid; a drag can only start once both cells are
		// laid out and the first photo's thumbnail is cached on disk with a non-zero length.
		JobSupport.waitFor(() -> grid.getChildCount() == 2 && cache.getFile(AlbumDragActivity.listGrid.get(0).getSurl()).length() > 0);
		MessageBean photo = AlbumDragActivity.listGrid.get(0);
		ListView wall = (ListView) drag.findViewById(R.id.listView1);
		// The slot number of the wall's second row, kept so the server check below can find what
		// was stored in that slot.
		int slot = ((MessageBean) wall.getAdapter().getItem(1)).getPhotowall();
		// the point on the wall's second row, given in the grid's own coordinates as the grid reports a drop
		int[] from = new int[2], to = new int[2];
		grid.getLocationInWindow(from);
		wall.getLocationInWindow(to);
		// The wall's window position plus half its width across, and the second row's top plus 10
		// px down, minus the grid's window position, so the drop point falls inside row 1 even
		// though every event goes to the grid.
		int x = to[0] + wall.getWidth() / 2 - from[0], y = to[1] + wall.getChildAt(1).getTop() + 10 - from[1];
		long t = SystemClock.uptimeMillis();
		// The press at (10,10) lands on the first grid cell; advancing the main looper by a second
		// runs any long-press callback the grid posted before the move and release arrive.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, x, y, 0));
		// The dropped photo replaces the second row at once, before anything is saved.
		assertEquals(photo.getMesgId(), ((MessageBean) wall.getAdapter().getItem(1)).getMesgId());

		// Saving goes through the sort screen: menu 101 on the edit screen opens
		// PhotoSortActivity, and menu 101 there returns to the album list.
		menu(drag, 101);
		PhotoSortActivity sort = follow(drag, PhotoSortActivity.class);
		Thread.sleep(1000);
		menu(sort, 101);
		AlbumActivity back = follow(sort, AlbumActivity.class);
		String user = UserDaoService.getLoginUser(drag).getUserId();
		// Exactly one of this user's server photo rows may hold the slot, and its thumbnail must
		// be the dragged photo's surl.
		List<JSONObject> placed = BackendServer.rows("photo").stream().filter(p -> p.optInt("photowall") == slot
				&& p.optString("userId").equals(user)).collect(Collectors.toList());
		assertEquals(1, placed.size());
		assertEquals(photo.getSurl(), placed.get(0).getString("thumbnail")); // the wall's own row for the photo
		// AsyncWebRunner's shared pool is cast to ThreadPoolExecutor so the test can wait until no
		// request is running or queued before reopening the wall.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncWebRunner.executorService;
		JobSupport.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()); // the album list's answer too
		// Reopening the edit screen reads back the saved wall, so row 1 must now carry the photo's
		// surl.
		wall = (ListView) follow(openDrag(back), AlbumDragActivity.class).findViewById(R.id.listView1);
		assertEquals(photo.getSurl(), ((MessageBean) wall.getAdapter().getItem(1)).getSurl());

		// taken off the wall again: the slot's placeholder comes back, the photo stays in its album
		sort = openSort(back);
		ListView rows = (ListView) sort.findViewById(android.R.id.list);
		// Pressing iv_del on row 1 and confirming takes the photo off; after the looper idles, the
		// row shows the CartoonService placeholder for that slot, looked up by the slot number as
		// a string.
		rows.getChildAt(1).findViewById(R.id.iv_del).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CartoonService.getCartoon(sort, String.valueOf(slot)).getSurl(), ((MessageBean) rows.getAdapter().getItem(1)).getSurl());
		menu(sort, 101);
		// Waits for the toast that follows the save before leaving the sort screen.
		JobSupport.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		back = follow(sort, AlbumActivity.class);
		JobSupport.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		lifetime = openDrag(back);
		// With the photo removed the wall is back to its ten items, so the pager again starts at
		// 10 × 100 = 1000.
		assertEquals(10 * 100, ((ViewPager) lifetime.findViewById(R.id.image_wall_viewpager)).getCurrentItem());
		wall = (ListView) follow(lifetime, AlbumDragActivity.class).findViewById(R.id.listView1);
		// The placeholder row carries the slot number as its message id.
		assertEquals(String.valueOf(slot), ((MessageBean) wall.getAdapter().getItem(1)).getMesgId());
		// The local message record still has the photo's original groupId.
		assertEquals(photo.getGroupId(), MessageService.getMessageByMsgId(back, photo.getMesgId()).get(0).getGroupId());
	}

	@Test
	public void theLifetimeWallsAllPhotosTabOpensOnTheFirstPhoto() throws Exception {
		AlbumActivity albums = PhotoJobsTest.upload(pickTwo(openAlbums("leafer")));
		Thread.sleep(800);
		((LinearLayout) albums.findViewById(R.id.life_time_pics_layout)).getChildAt(0).findViewById(R.id.life_time_item_pic_iv)
				.performClick();
		// Opening the wall from the strip's first item and pressing allPhotoBtn switches the pager
		// to the user's two uploaded photos; this screen starts them at item 0, not at a multiple
		// of the count.
		LifetimeActivity lifetime = follow(albums, LifetimeActivity.class);
		ViewPager pager = (ViewPager) lifetime.findViewById(R.id.image_wall_viewpager);
		lifetime.findViewById(R.id.allPhotoBtn).performClick();
		JobSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	@Config(qualifiers = "h1024dp")
	public void theHomePagesPhotoMarkerPlaysTheWallInTurnThenShowsAllPhotos() throws Exception {
		// Logs in as a fixed user, uploads two photos through the tools screen, then opens the
		// home page.
		CircleMainActivity circle = JobSupport.mainScreen(JobSupport.logIn("visitor", "secret1"));
		PhotoJobsTest.upload(pickTwo(openAlbums(openTools(circle))));
		Activity home = MoreJobsTest.open(MoreJobsTest.tap(circle, R.id.main_my_library), MyHomeActivity.class);
		WebView page = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// The home page is a WebView; its client is handed the photo script's resource load
		// directly, and that call is what starts LifetimeInHomeActivity, so no page script has to
		// run.
		shadowOf(page).getWebViewClient().onLoadResource(page, "file:///android_asset/style2/home/photo.js.cache?t=1");
		LifetimeInHomeActivity wall = follow(home, LifetimeInHomeActivity.class);
		ViewPager pager = (ViewPager) wall.findViewById(R.id.image_wall_viewpager);
		JobSupport.waitFor(() -> pager.getAdapter() != null);
		assertEquals(wall.getString(R.string.auto_play), ShadowToast.getTextOfLatestToast());
		assertEquals(10 * 100, pager.getCurrentItem()); // the endless pager starts a hundred rounds into the wall's ten
		// Five seconds of looper time run the auto-play steps, so the pager must have moved past
		// 1000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(pager.getCurrentItem() > 10 * 100);
		// allPhotoBtn asks the server for all photos; once the pool drains and the looper idles,
		// the pager sits at 2 × 100 = 200 for the two uploads and no_pic stays hidden.
		wall.findViewById(R.id.allPhotoBtn).performClick();
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncWebRunner.executorService;
		JobSupport.waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()); // the server's answer too
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2 * 100, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.no_pic).getVisibility());
	}

	@Test
	public void theWallOpenedForAnAlbumShowsThatAlbumsPhotos() throws Exception {
		AlbumActivity albums = PhotoJobsTest.upload(pickTwo(openAlbums("albumwall")));
		GridView cells = (GridView) albums.findViewById(R.id.life_time_album_gv);
		// the wall opened for one album, with the extras the screen defines (no screen opens it so yet)
		Intent open = new Intent(albums, LifetimeInHomeActivity.class).putExtra("isFromHome", false)
				.putExtra("uid", UserDaoService.getLoginUser(albums).getUserId())
				.putExtra("groupId", ((AlbumBean) cells.getAdapter().getItem(0)).getGroupId());
		// Built straight from the intent; idling the main looper delivers the album's photo load
		// before the checks.
		LifetimeInHomeActivity wall = Robolectric.buildActivity(LifetimeInHomeActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, wall.findViewById(R.id.no_pic).getVisibility());
		assertEquals(2 * 100, ((ViewPager) wall.findViewById(R.id.image_wall_viewpager)).getCurrentItem()); // the album's two photos
	}

	@Test
	public void twoImagesAreCollectedAsPaintingsOneNamedAndDatedThenMovedToCurios() throws Exception {
		SudokuActivity tools = openTools("collector");
		// Two images are put where pick can find them, and grid position 3 on the tools screen
		// opens the collection screen.
		putImages("c.jpg", "d.jpg");
		((GridView) tools.findViewById(R.id.main_gridview)).performItemClick(null, 3, 3);
		FragmentManagerActivity collection = follow(tools, FragmentManagerActivity.class);
		menu(collection, 102);
		// Menu 102 leads to the picker; the upload screen's group label must hold the value
		// asserted next, and saving stores both images with specialtype cp.
		UploadPhotosActivity upload = pick(collection, 0, 1);
		assertEquals("书画", text(upload, R.id.image_upload_group_name_tv));
		menu(upload, 101);
		JobSupport.waitFor(() -> photos().stream().filter(p -> p.optString("specialtype").equals("cp")).count() == 2);
		collection = follow(upload, FragmentManagerActivity.class);
		GridView paintings = (GridView) collection.findViewById(R.id.collection_gridview);
		JobSupport.waitFor(() -> paintings.getAdapter().getCount() == 2);

		BrowsingPhotosActivity browsing = browse(collection, paintings);
		modify(browsing, m -> {
			((EditText) m.findViewById(R.id.collection_name_et)).setText("溪山行旅图（临本）外婆家的院子里挂的那一幅");
			((EditText) m.findViewById(R.id.collection_author_et)).setText("外公");
			m.findViewById(R.id.collection_time_tv).performClick();
			((WheelView) m.findViewById(R.id.modify_colleciton_data_year_select)).setCurrentItem(1990 - 1900);
			menu(m, 101);
			// The first save is refused with the collecion_name_limited toast because the name is
			// too long; the name is then shortened, and the checks below show the shorter one was
			// saved.
			assertEquals(m.getString(R.string.collecion_name_limited), ShadowToast.getTextOfLatestToast());
			((EditText) m.findViewById(R.id.collection_name_et)).setText("溪山行旅图");
		});
		assertEquals("溪山行旅图", text(browsing, R.id.photo_name_tv));
		assertTrue(text(browsing, R.id.time_tv).startsWith("1990-"));
		JSONObject dated = photos().stream().filter(p -> p.optString("title").equals("溪山行旅图")).findFirst().get();
		assertEquals("外公", dated.getString("author"));
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year of the stored
		// writetime.
		assertEquals(1990, 1900 + new Date(dated.getLong("writetime")).getYear());

		menu(collection, 101);
		// After menu 101 on the collection screen, tapping the first painting brings up edit_lv in
		// the grid's parent; its item 1, once confirmed, moves that painting out of the grid.
		paintings.performItemClick(paintings.getChildAt(0), 0, 0);
		Thread.sleep(800);
		((AdapterView<?>) ((View) paintings.getParent()).findViewById(R.id.edit_lv)).performItemClick(null, 1, 1);
		confirm();
		JobSupport.waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, paintings.getAdapter().getCount());
		// Exactly one server row now has specialtype an.
		assertEquals(1, photos().stream().filter(p -> p.optString("specialtype").equals("an")).count());
	}

	/** From the album list's lifetime strip: the lifetime wall, its edit screen, the next step, the sort screen. */
	private static PhotoSortActivity openSort(AlbumActivity albums) throws Exception {
		AlbumDragActivity drag = follow(openDrag(albums), AlbumDragActivity.class);
		menu(drag, 101);
		return follow(drag, PhotoSortActivity.class);
	}

	/** Opens the lifetime wall from the album list's strip and presses its edit item; returns the wall screen. */
	private static LifetimeActivity openDrag(AlbumActivity albums) throws Exception {
		// Gives the album list time to fill the lifetime strip; getChildAt(0) returns null while
		// the strip is empty.
		Thread.sleep(800);
		((LinearLayout) albums.findViewById(R.id.life_time_pics_layout)).getChildAt(0).findViewById(R.id.life_time_item_pic_iv)
				.performClick();
		LifetimeActivity lifetime = follow(albums, LifetimeActivity.class);
		// The caller follows the AlbumDragActivity this item starts.
		menu(lifetime, 100);
		return lifetime;
	}

	/** Presses row from's drag handle, moves the finger to row to and lets go. */
	private static void drag(ListView rows, int from, int to) {
		View handle = rows.getChildAt(from).findViewById(R.id.drag_handle);
		Rect r = new Rect();
		handle.getDrawingRect(r);
		// The handle's rect is converted from its own coordinates to the list's, because the
		// events are dispatched to the list; the press goes to the handle's centre.
		rows.offsetDescendantRectToMyCoords(handle, r);
		// The middle of row to, so the release lands inside that row.
		int y = rows.getChildAt(to).getTop() + rows.getChildAt(to).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), y, 0));
	}

	/**
	 * Returns the logged-in user's first server group row with status 1, which these tests read as
	 * the lifetime album; get throws if there is none.
	 */
	private static JSONObject lifetimeAlbum() {
		String user = UserDaoService.getLoginUser(RuntimeEnvironment.getApplication()).getUserId();
		return BackendServer.rows("group").stream().filter(g -> g.optInt("status") == 1 && g.optString("userId").equals(user))
				.findFirst().get();
	}
}
