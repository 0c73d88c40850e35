/*
 * Robolectric tests of the photo screens reached from the tools grid: images are put into
 * MediaStore, picked through the folder and image choosers, uploaded, moved, described, given a
 * recorded voice and deleted. Screens are chained by following the Intent each one started into a
 * newly built activity, with menu items and popup clicks fed in between. JobSupport.waitFor holds
 * each step until a toast, an adapter count or a backend row shows the request finished. Outcomes
 * are checked on screen, in local MessageService data and in BackendServer's photo rows, and
 * NotesJobsTest supplies post and settle.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.photo.AlbumActivity;
import com.lorranix.ui.photo.AlbumListActivty;
import com.lorranix.ui.photo.BrowsingPhotosActivity;
import com.lorranix.ui.photo.ModifyPhotoActivity;
import com.lorranix.ui.photo.NewPhotoListActivity;
import com.lorranix.ui.photo.ShowImageActivity;
import com.lorranix.ui.photo.UploadPhotosActivity;
import com.lorranix.ui.photo.sort.LifeTimeRecordActivity;
import com.lorranix.ui.widget.SoundMeter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Albums, photos and voice on photos, from the tools grid; the helpers PhotoWallJobsTest shares. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

	@Test
	public void twoPickedImagesAreUploadedToTheFirstStageAlbum() throws Exception {
		// openAlbums returns only once the album grid shows its four albums.
		AlbumActivity albums = openAlbums("uploader");
		putImages("a.jpg", "b.jpg");
		menu(albums, 101);
		// pick with no image indices leaves nothing checked and lands on an empty upload screen.
		UploadPhotosActivity empty = pick(albums);
		menu(empty, 101);
		assertEquals("您未选择任何图片", ShadowToast.getTextOfLatestToast());
		// With nothing picked, the add tile, last in the grid, is position 0 and brings up the
		// source popup again.
		Thread.sleep(800);
		((GridView) empty.findViewById(R.id.upload_multipled_photo_gridview)).performItemClick(null, 0, 0);
		// Images 0 and 1 are picked and uploaded; upload waits until the first album counts 2.
		albums = upload(pick(empty, 0, 1));
		AlbumBean childhood = (AlbumBean) ((GridView) albums.findViewById(R.id.life_time_album_gv)).getAdapter().getItem(0);
		assertEquals("童年的天真", childhood.getTitle());
		// Locally the first album's group holds both photos as type 1 messages.
		assertEquals(2, MessageService.getMessagesByTypeSQL(albums, " AND m.type = 1 AND m.groupId = " + childhood.getGroupId(),
				UserDaoService.getLoginUser(albums).getUserId()).size());
		// Every backend photo of this user carries that album's group id.
		for (JSONObject photo : photos())
			assertEquals(childhood.getGroupId(), photo.getInt("groupId"));
		Thread.sleep(800);
		GridView cells = (GridView) albums.findViewById(R.id.life_time_album_gv);
		cells.performItemClick(cells.getChildAt(1), 1, 1); // an album with no photo yet, as the screen shows it
		GridView youth = (GridView) follow(albums, NewPhotoListActivity.class).findViewById(R.id.photos_gridview);
		// An empty album yields an adapter with count 0, not a missing adapter, which the wait
		// requires.
		JobSupport.waitFor(() -> youth.getAdapter() != null && youth.getAdapter().getCount() == 0);
	}

	@Test
	public void aTenthImageIsRefusedAndNinePickedLeaveNoAddTile() throws Exception {
		AlbumActivity albums = openAlbums("picker");
		putImages("1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg", "9.jpg", "10.jpg");
		menu(albums, 101);
		// Ticking the tenth image is refused with a toast; the upload grid holds just the nine
		// picks, with no add tile after them.
		UploadPhotosActivity upload = pick(albums, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertEquals("最多可以选取9张照片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, ((GridView) upload.findViewById(R.id.upload_multipled_photo_gridview)).getAdapter().getCount());
		// Back asks whether to leave; confirming returns to the album list and empties the static
		// tempUploadList.
		upload.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		follow(upload, AlbumActivity.class);
		assertEquals(0, UploadPhotosActivity.tempUploadList.size());
	}

	@Test
	public void photosAreMovedBrowsedTheirTextChangedAndDeleted() throws Exception {
		// Two images are uploaded into the first album, whose group id is kept to tell moved
		// photos apart.
		AlbumActivity albums = upload(pickTwo(openAlbums("browser")));
		int childhood = ((AlbumBean) ((GridView) albums.findViewById(R.id.life_time_album_gv)).getAdapter().getItem(0)).getGroupId();
		NewPhotoListActivity list = openChildhood(albums);
		GridView grid = (GridView) list.findViewById(R.id.photos_gridview);
		AdapterView<?> edit = (AdapterView<?>) list.findViewById(R.id.edit_lv);
		// Menu 101 opens the photo list's edit list; item 1 there is the move, refused with a
		// toast while no photo is chosen.
		menu(list, 101);
		edit.performItemClick(null, 1, 1);
		assertEquals("请先选择需要移动的照片", ShadowToast.getTextOfLatestToast());
		// Grid position 1 is chosen; the move targets offer 青春的飞扬 first, and confirming moves the
		// photo there.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		edit.performItemClick(null, 1, 1);
		AdapterView<?> targets = (AdapterView<?>) list.findViewById(R.id.move_group_lv);
		assertEquals("青春的飞扬", targets.getAdapter().getItem(0));
		targets.performItemClick(null, 0, 0);
		confirm();
		JobSupport.waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()));
		// One photo is left in the childhood grid and one backend row now has another group.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(1, photos().stream().filter(p -> p.optInt("groupId") != childhood).count());

		// The remaining photo is browsed; 1/1 shows it is the only one in the pager.
		BrowsingPhotosActivity browsing = browse(list, grid);
		assertEquals("1/1", text(browsing, R.id.pager_count_tv));
		modify(browsing, m -> ((EditText) m.findViewById(R.id.upload_photo_description)).setText("外婆家的院子"));
		assertEquals("外婆家的院子", text(browsing, R.id.auther_name_tv));
		assertEquals(1, photos().stream().filter(p -> p.optString("content").equals("外婆家的院子")).count());
		// 0x65 is 101, the same item id used elsewhere; here it opens a popup with delete and edit
		// items.
		menu(browsing, 0x65);
		assertEquals("删除", popupItem(R.id.del_photo).getText().toString());
		assertEquals(browsing.getString(R.string.edit_photo_description), popupItem(R.id.edit_photo_description).getText().toString());
		popupClick(R.id.del_photo);
		confirm();
		// The browsing screen finishes after the delete.
		JobSupport.waitFor(() -> browsing.isFinishing());
		// The row left is the moved photo, whose text was never set, so its content is empty.
		assertEquals(1, photos().size());
		assertEquals("", photos().get(0).getString("content"));
	}

	@Test
	public void aVoiceIsRecordedForAPhotoStoppedByACallUploadedPlayedAndDeleted() throws Exception {
		NewPhotoListActivity list = openChildhood(upload(pickTwo(openAlbums("speaker"))));
		BrowsingPhotosActivity browsing = browse(list, (GridView) list.findViewById(R.id.photos_gridview));
		Thread.sleep(800);
		// record_layout starts the recording screen; its Intent is kept to pair the result with it
		// later.
		browsing.findViewById(R.id.record_layout).performClick();
		Intent recording = JobSupport.nextStarted(browsing);
		LifeTimeRecordActivity record = Robolectric.buildActivity(LifeTimeRecordActivity.class, recording).setup().get();
		// The recorder is read from the SoundMeter field so its shadow state can be checked after
		// the call.
		MediaRecorder microphone = ((SoundMeter) ReflectionHelpers.getField(record, "mSoundMeter")).getmRecorder();
		byte[] voice = speak(record);
		// A ringing call is set on the telephony shadow and announced by broadcast; the screen has
		// to release the recorder in response.
		shadowOf((TelephonyManager) record.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		record.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(microphone).getState());
		// iv_ok ends recording, and its result Intent is delivered to the browsing screen as
		// onActivityResult would receive it.
		record.findViewById(R.id.iv_ok).performClick();
		shadowOf(browsing).receiveResult(recording, Activity.RESULT_OK, shadowOf(record).getResultIntent());
		// Uploaded once a backend photo's voiceSize equals the bytes written; a task id of 12
		// gives the 6 header bytes plus 2 digits, 8 in all.
		JobSupport.waitFor(() -> photos().stream().anyMatch(p -> p.optInt("voiceSize") == voice.length));

		// Every media source is reported as 3000 ms long, so playback can start and the text
		// checked for " / " appears.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		browsing.findViewById(R.id.record_iv).performClick();
		JobSupport.waitFor(() -> text(browsing, R.id.recode_content_tv).contains(" / "));
		menu(browsing, 0x65);
		assertEquals("删除语音", popupItem(R.id.delete_voice).getText().toString());
		// Deleting the voice puts the record text back to its default string and clears voiceURL
		// on every backend photo.
		popupClick(R.id.delete_voice);
		confirm();
		JobSupport.waitFor(() -> browsing.getString(R.string.record_content).equals(text(browsing, R.id.recode_content_tv)));
		assertEquals(0, photos().stream().filter(p -> p.optString("voiceURL").length() > 0).count());

		// the photos are deleted on the server meanwhile: the edit gets the server's refusal and the requests go on
		NotesJobsTest.post("photo/delete", "blogid=" + photos().stream().map(p -> p.optString("blogId")).collect(Collectors.joining(",")),
				UserDaoService.getLoginUser(browsing).getServerAuth());
		menu(browsing, 0x65);
		popupClick(R.id.edit_photo_description);
		ModifyPhotoActivity modify = Robolectric.buildActivity(ModifyPhotoActivity.class, JobSupport.nextStarted(browsing)).setup().get();
		((EditText) modify.findViewById(R.id.upload_photo_description)).setText("晒谷场");
		menu(modify, 101);
		JobSupport.waitFor(() -> "照片不存在".equals(ShadowToast.getTextOfLatestToast()));
		// settle makes the test end only once the executor and looper are quiet after the refusal.
		NotesJobsTest.settle();
	}

	@Test
	public void aPickInOneFolderStaysMarkedAfterAPickInAnother() throws Exception {
		AlbumActivity albums = openAlbums("folders");
		// b.jpg goes into its own Trip folder, so the chooser lists two folders.
		putImages("a.jpg", "Trip/b.jpg");
		menu(albums, 101);
		UploadPhotosActivity upload = pick(chooser(albums, 2, 0), 0);
		upload = pick(chooser(add(upload), 2, 1), 0); // the same place in the other folder
		// back in the first folder its pick still shows, and both picks are uploaded
		ShowImageActivity first = chooser(add(upload), 2, 0);
		GridView grid = (GridView) first.findViewById(R.id.child_grid);
		// The row view is built fresh by getView, so its checkbox reflects the adapter's state for
		// image 0.
		assertEquals(true, ((CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox)).isChecked());
		// Uploading waits for two photos in the first album, one from each folder.
		upload(pick(first));
	}

	static SudokuActivity openTools(String name) throws Exception {
		return openTools(JobSupport.mainScreen(JobSupport.logIn(name, "secret1")));
	}

	static SudokuActivity openTools(CircleMainActivity circle) throws Exception {
		Thread.sleep(800);
		// onItemClick is called directly with the library tool view, bypassing the touch path that
		// tap() in NotesJobsTest uses.
		circle.onItemClick(circle.findViewById(R.id.main_library_tool), null);
		SudokuActivity tools = follow(circle, SudokuActivity.class);
		Thread.sleep(800);
		return tools;
	}

	static AlbumActivity openAlbums(String name) throws Exception {
		return openAlbums(openTools(name));
	}

	static AlbumActivity openAlbums(SudokuActivity tools) throws Exception {
		((GridView) tools.findViewById(R.id.main_gridview)).performItemClick(null, 0, 0);
		// Tools grid item 0 opens the albums; the wait needs exactly the four albums these tests
		// expect.
		AlbumActivity albums = follow(tools, AlbumActivity.class);
		GridView cells = (GridView) albums.findViewById(R.id.life_time_album_gv);
		JobSupport.waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 4);
		return albums;
	}

	static UploadPhotosActivity pickTwo(AlbumActivity albums) throws Exception {
		putImages("a.jpg", "b.jpg");
		menu(albums, 101);
		return pick(albums, 0, 1);
	}

	/** From the source popup the screen showed: the phone's album, its one folder, the given images, done. */
	static UploadPhotosActivity pick(Activity from, int... images) throws Exception {
		// A count of 1 makes the chooser wait for exactly one folder.
		return pick(chooser(from, 1, 0), images);
	}

	/** From the source popup the screen showed: the phone's album, which has that many folders, and the given folder. */
	static ShowImageActivity chooser(Activity from, int count, int folder) {
		// The source popup's item with id edit_photo_description is the one that opens the phone's
		// album folders.
		popupClick(R.id.edit_photo_description);
		AlbumListActivty folders = follow(from, AlbumListActivty.class);
		AdapterView<?> list = (AdapterView<?>) folders.findViewById(R.id.screens_listview);
		// The helper goes on only once exactly count folders are listed.
		JobSupport.waitFor(() -> list.getAdapter().getCount() == count);
		list.performItemClick(null, folder, folder);
		return follow(folders, ShowImageActivity.class);
	}

	/** The given images of the chooser, then done. */
	static UploadPhotosActivity pick(ShowImageActivity chooser, int... images) throws Exception {
		GridView grid = (GridView) chooser.findViewById(R.id.child_grid);
		// Each checkbox is clicked on a row view built by getView rather than on an attached
		// child; the click is what marks the pick.
		for (int i : images)
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		// Menu 101 confirms the picks and returns to the upload screen.
		menu(chooser, 101);
		return follow(chooser, UploadPhotosActivity.class);
	}

	/** The upload screen's add tile, last in its grid. */
	static UploadPhotosActivity add(UploadPhotosActivity upload) throws Exception {
		Thread.sleep(800);
		GridView grid = (GridView) upload.findViewById(R.id.upload_multipled_photo_gridview);
		// Position count-1 is the add tile; two picks plus the tile make count 3, so position 2 is
		// clicked.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		return upload;
	}

	/** Uploads the two picked images to the first stage album and returns the album list that opens. */
	static AlbumActivity upload(UploadPhotosActivity upload) throws Exception {
		menu(upload, 101);
		JobSupport.waitFor(() -> upload.getString(R.string.upload_sucess).equals(ShadowToast.getTextOfLatestToast()));
		AlbumActivity albums = follow(upload, AlbumActivity.class);
		GridView cells = (GridView) albums.findViewById(R.id.life_time_album_gv);
		// The first album's blogcount reaching 2 shows the list reloaded after the upload.
		JobSupport.waitFor(() -> cells.getAdapter() != null && ((AlbumBean) cells.getAdapter().getItem(0)).getBlogcount() == 2);
		return albums;
	}

	private static NewPhotoListActivity openChildhood(AlbumActivity albums) throws Exception {
		Thread.sleep(800);
		GridView cells = (GridView) albums.findViewById(R.id.life_time_album_gv);
		// An adapter-built view is passed as the clicked view for position 0.
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
		NewPhotoListActivity list = follow(albums, NewPhotoListActivity.class);
		GridView grid = (GridView) list.findViewById(R.id.photos_gridview);
		// Waits until both uploaded photos are listed.
		JobSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		return list;
	}

	static BrowsingPhotosActivity browse(Activity from, GridView grid) throws Exception {
		Thread.sleep(800);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return follow(from, BrowsingPhotosActivity.class);
	}

	/** The browsing screen's edit item: the edit screen, what is typed there, save, and its result handed back. */
	static void modify(BrowsingPhotosActivity browsing, Consumer<ModifyPhotoActivity> typing) throws Exception {
		menu(browsing, 0x65);
		popupClick(R.id.edit_photo_description);
		// The Intent is taken once and used both to build the edit screen and to pair its result
		// with the request.
		Intent editing = JobSupport.nextStarted(browsing);
		ModifyPhotoActivity modify = Robolectric.buildActivity(ModifyPhotoActivity.class, editing).setup().get();
		typing.accept(modify);
		menu(modify, 101);
		// The result Intent is read only after the edit screen has finished.
		JobSupport.waitFor(() -> modify.isFinishing());
		shadowOf(browsing).receiveResult(editing, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
	}

	/** The microphone's part: the file the recorder writes holds what was said. */
	static byte[] speak(LifeTimeRecordActivity record) throws Exception {
		MediaRecorder microphone = ((SoundMeter) ReflectionHelpers.getField(record, "mSoundMeter")).getmRecorder();
		// The bytes begin with the AMR header text and end with the screen's task id; their length
		// is what the test later matches as voiceSize.
		byte[] voice = ("#!AMR\n" + record.getTaskId()).getBytes("UTF-8");
		// The shadow recorder keeps the output path the screen set but writes no file, so the
		// voice is written here.
		FileOutputStream out = new FileOutputStream(shadowOf(microphone).getOutputPath());
		out.write(voice);
		out.close();
		return voice;
	}

	/** Image files put on the device's storage through MediaStore, as a camera app would. */
	static void putImages(String... names) throws Exception {
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		for (String name : names) {
			ContentValues values = new ContentValues();
			// For "Trip/b.jpg" the name is b.jpg and the relative path Pictures/Trip/.
			values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(name).getName());
			if (name.contains("/")) // "Folder/name.jpg": a folder of its own under Pictures
				values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + new File(name).getParent() + "/");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// The inserted row is queried back for DATA, the file path MediaStore assigned, and a
			// small JPEG is written there because the insert creates no file.
			Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			c.close();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// A 40 by 30 bitmap compressed at quality 90 makes a real JPEG file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
	}

	/** The logged-in user's photos the backend holds (not the lifetime wall's placeholders). */
	static List<JSONObject> photos() {
		String user = UserDaoService.getLoginUser(RuntimeEnvironment.getApplication()).getUserId();
		// blogType 1 keeps uploaded photos; rows of other types for this user are left out.
		return BackendServer.rows("photo").stream().filter(p -> p.optInt("blogType") == 1 && p.optString("userId").equals(user))
				.collect(Collectors.toList());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** An options menu item as the framework hands it over: to the activity, then to its fragments. */
	static void menu(Activity activity, int id) {
		try {
			// The InterruptedException is rethrown unchecked, so unlike NotesJobsTest's menu this
			// one declares no checked exception.
			Thread.sleep(800);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		((SherlockFragmentActivity) activity).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				new MenuItemWrapper(new RoboMenuItem(id)));
		// Idling runs what the item posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void popupClick(int id) {
		popupItem(id).performClick();
	}

	/** An item of the popup the screen showed last. */
	static TextView popupItem(int id) {
		// The latest popup window the application shadow recorded; a popup shown after the wanted
		// one hides it.
		return (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	static void confirm() {
		// Unlike NotesJobsTest.confirm the looper is not idled here, so callers that need the
		// effect wait for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Unlike NotesJobsTest.follow this returns the activity, not its controller, and does not
		// settle afterwards.
		Intent next = JobSupport.nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
