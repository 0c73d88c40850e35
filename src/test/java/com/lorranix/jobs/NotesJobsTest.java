/*
 * Robolectric tests that drive the note screens end to end, reaching them from the circle screen
 * either through the tools grid or through the home web page. Where a test needs existing data, a
 * user is first registered and given groups and notes over HTTP on the backend replacement;
 * otherwise the app's own login creates the user. Screens are chained by following the Intent each
 * one started into a freshly built activity. After each press or menu item the helpers wait on the
 * main looper, the shared AsyncWebRunner executor and the expected toast, so later asserts see
 * finished requests. Results are checked on screen, in the local database services and in the rows
 * BackendServer holds.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.ui.newnote.NewHomeNoteActivity;
import com.lorranix.ui.newnote.NewHomeNoteListActivity;
import com.lorranix.ui.newnote.NewNoteActivity;
import com.lorranix.ui.newnote.NewNoteCreateActivity;
import com.lorranix.ui.newnote.NewNoteEditActivity;
import com.lorranix.ui.newnote.NewNoteGroupEditActivity;
import com.lorranix.ui.newnote.NewNoteListFragment;
import com.lorranix.ui.newnote.NewNoteMain;
import com.lorranix.util.VerifyUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Notes: note groups, notes in them, and the notes shown in the home. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

	@Test
	public void homeShowsNoteGroupsAndNotesWrittenElsewhere() throws Exception {
		// Two groups on the server: 日记 holding 早春 (createtime 1) and 晚秋 (createtime 2), then 书信
		// holding 家书; each note's content is 写于 followed by its title.
		writtenElsewhere("home", "日记:早春:晚秋", "书信:家书");
		CircleMainActivity circle = openCircle("home");
		// The touch goes to the item's parent, which has to find the item under the item's centre
		// point.
		tap((View) circle.findViewById(R.id.main_my_library).getParent(), circle.findViewById(R.id.main_my_library));
		MyHomeActivity home = follow(circle, MyHomeActivity.class).get();
		WebView page = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		// The test relies on this resource load, reported to the page's WebViewClient, to start
		// the note list screen that the next line follows.
		shadowOf(page).getWebViewClient().onLoadResource(page, "file:///android_asset/home/book.js.cache");
		NewHomeNoteListActivity books = follow(home, NewHomeNoteListActivity.class).get();
		ListView notes = (ListView) books.findViewById(R.id.home_note_list);
		// The list opens on 书信, the group written last, with its single note.
		assertEquals("书信 [家书]", text(books, R.id.home_note_group) + " " + titles(notes));
		books.findViewById(R.id.home_note_group).performClick();
		// The group chooser is the latest popup window; position 1 in it is 日记 here.
		ListView groups = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.new_home_note_group_list);
		groups.performItemClick(null, 1, 1);
		settle();
		// 日记's notes are listed newest first: 晚秋 (createtime 2) comes before 早春 (createtime 1).
		assertEquals("日记 [晚秋, 早春]", text(books, R.id.home_note_group) + " " + titles(notes));
		// Position 1 is 早春, and its detail screen shows the content writtenElsewhere gave it.
		notes.performItemClick(null, 1, 1);
		NewHomeNoteActivity note = follow(books, NewHomeNoteActivity.class).get();
		assertEquals("早春", text(note, R.id.home_note_title));
		assertEquals("写于早春", text(note, R.id.home_content));
	}

	@Test
	public void noteGroupsAreCreatedRenamedAndDeleted() throws Exception {
		NewNoteMain main = openNotes("groups").get();
		main.findViewById(R.id.main_tab_right_layout).performClick();
		NewNoteGroupEditActivity edit = follow(main, NewNoteGroupEditActivity.class).get();
		// Passing null as the expected toast lets the refusal toast be checked on the next line
		// instead.
		nameGroup(edit, "", null);
		assertEquals("分类名称不能为空！", ShadowToast.getTextOfLatestToast());
		addGroup(edit, "旅行");
		addGroup(edit, "临时");
		// Opening the 临时 row and pressing its edit button brings up the rename dialog, prefilled
		// with the current name.
		rowButton(edit, "临时", R.id.new_note_group_edit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.note_group_center_edit_name);
		assertEquals("临时", name.getText().toString());
		name.setText("家事");
		confirm(dialog);
		toast("修改成功！");
		addGroup(edit, "杂记");
		// Tabs list groups newest first, and the renamed 家事 keeps 临时's place between 旅行 and 杂记.
		assertEquals("[杂记, 家事, 旅行]", tabs(main).toString());
		rowButton(edit, "杂记", R.id.new_note_group_delete);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("删除成功！");
		assertEquals("[家事, 旅行]", tabs(main).toString());
		// The backend and the local database list groups in creation order, the reverse of the
		// tabs.
		assertEquals("[旅行, 家事]", held("group", "title").toString());
		assertEquals("[旅行, 家事]", groupNames(edit).toString());
	}

	@Test
	public void notesAreCreatedEditedMovedAndDeleted() throws Exception {
		// The controller is kept so back() can resume this screen after the screens it starts have
		// done their work.
		ActivityController<NewNoteMain> screen = openNotes("notes");
		NewNoteMain main = screen.get();
		main.findViewById(R.id.main_tab_right_layout).performClick();
		NewNoteGroupEditActivity groups = follow(main, NewNoteGroupEditActivity.class).get();
		addGroup(groups, "旅行");
		addGroup(groups, "家事");
		groups.finish();
		// With 家事 the newest group it is page 0, so the notes written next go into 家事.
		assertEquals("[家事, 旅行]", tabs(main).toString());

		menu(main, R.id.action_add);
		NewNoteCreateActivity create = follow(main, NewNoteCreateActivity.class).get();
		menu(create, R.id.action_publish);
		assertEquals("标题和内容不能为空", ShadowToast.getTextOfLatestToast());
		writeNote(create, "春游", "去公园");
		menu(main, R.id.action_add);
		writeNote(follow(main, NewNoteCreateActivity.class).get(), "秋收", "收稻子");
		// The list is checked only after NewNoteMain has been resumed.
		back(screen);
		// Newest first on screen, creation order on the backend.
		assertEquals("[秋收, 春游]", listed(main).toString());
		assertEquals("[春游, 秋收]", held("blog", "title").toString());

		ListView list = page(main).mListView;
		// Position 1 is 春游, the older note.
		list.performItemClick(null, 1, 1);
		ActivityController<NewNoteActivity> shown = follow(main, NewNoteActivity.class);
		NewNoteActivity note = shown.get();
		assertEquals("去公园", text(note, R.id.new_note_content));
		// The add menu item is chosen before new_note_edit is clicked, and that click starts the
		// edit screen.
		menu(note, R.id.action_add);
		click(note.findViewById(R.id.new_note_edit));
		NewNoteEditActivity edit = follow(note, NewNoteEditActivity.class).get();
		((EditText) edit.findViewById(R.id.new_note_edit_content)).setText("去公园放风筝");
		// On the edit screen action_add saves the changed content.
		menu(edit, R.id.action_add);
		toast("笔记修改成功");
		back(shown);
		assertEquals("去公园放风筝", text(note, R.id.new_note_content));
		note.finish();
		back(screen);
		// The backend holds the edited content of 春游 and the untouched content of 秋收, in creation
		// order.
		assertEquals("[去公园放风筝, 收稻子]", held("blog", "content").toString());

		// action_edit puts the list into choosing mode; position 1 (春游) is chosen and then moved.
		menu(main, R.id.action_edit);
		page(main).mListView.performItemClick(null, 1, 1);
		click(page(main).mMoveNoteBtn);
		Thread.sleep(810);
		// Position 0 of the move list is 旅行, the older group, so this list does not follow the
		// tabs' newest-first order.
		page(main).mGroupListView.performItemClick(null, 0, 0);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("移动成功！");
		assertEquals("[秋收]", listed(main).toString());
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		// Page 1 is 旅行; idling 100 ms lets the page change run before the list is read.
		waitIdle();
		assertEquals("[春游]", listed(main).toString());
		// notesIn reads the local database, so the move has reached it as well.
		assertEquals(1, notesIn(main, "旅行"));

		// The only note on the 旅行 page is opened and deleted through the same menu and click path
		// as the edit above.
		page(main).mListView.performItemClick(null, 0, 0);
		note = follow(main, NewNoteActivity.class).get();
		menu(note, R.id.action_add);
		click(note.findViewById(R.id.new_note_delete));
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("删除成功！");
		back(screen);
		assertEquals("[]", listed(main).toString());
		assertEquals(0, notesIn(main, "旅行"));
		assertEquals("[秋收]", held("blog", "title").toString());

		screen.recreate(); // the device turns: the note pages come back with their groups' notes
		settle();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.main_viewpager);
		// instantiateItem hands back the fragment the adapter holds for page 0 after recreation,
		// so the rebuilt page is what gets checked.
		NewNoteListFragment first = (NewNoteListFragment) pager.getAdapter().instantiateItem(pager, 0);
		assertEquals("[秋收]", titles(first.mListView).toString());
	}

	@Test
	public void groupRulesRefuseAnEleventhGroupALongOrTakenNameAndDeletingAGroupWithNotes() throws Exception {
		// Ten groups g0 to g9, of which only g0 holds a note, fill the limit before the app logs
		// in.
		writtenElsewhere("rules", "g0:早春", "g1", "g2", "g3", "g4", "g5", "g6", "g7", "g8", "g9");
		NewNoteMain main = openNotes("rules").get();
		main.findViewById(R.id.main_tab_right_layout).performClick();
		NewNoteGroupEditActivity edit = follow(main, NewNoteGroupEditActivity.class).get();
		menu(edit, R.id.action_add);
		assertEquals("文献分类最多10个！", ShadowToast.getTextOfLatestToast());
		// g0 still holds 早春, so its delete is refused; g9 is empty and is deleted.
		rowButton(edit, "g0", R.id.new_note_group_delete);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("删除失败，请先将此分类下的内容删除！");
		rowButton(edit, "g9", R.id.new_note_group_delete);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("删除成功！");
		// 青春岁月啊 is five characters, one over the four-character limit; the next line checks that
		// the dialog stays showing.
		nameGroup(edit, "青春岁月啊", "分类名称不能超过4个字");
		assertEquals(true, ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// A taken name is refused, and the nine names below show nothing was added.
		nameGroup(edit, "g1", "分类名称已存在！");
		assertEquals("[g0, g1, g2, g3, g4, g5, g6, g7, g8]", held("group", "title").toString());
		assertEquals("[g0, g1, g2, g3, g4, g5, g6, g7, g8]", groupNames(edit).toString());
	}

	@Test
	public void noteListDeletesSeveralChosenNotesButNeitherNothingChosenNorAMoveIntoItsOwnGroup() throws Exception {
		// 日记 holds two notes and 书信 none; 书信 is newest, so it is page 0 and 日记 page 1.
		writtenElsewhere("list", "日记:早春:晚秋", "书信");
		NewNoteMain main = openNotes("list").get();
		((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
		waitIdle();
		assertEquals("[晚秋, 早春]", listed(main).toString());
		menu(main, R.id.action_edit);
		// Deleting with nothing chosen is refused with a toast.
		click(page(main).mDeleteNoteBtn);
		assertEquals("请先选择要删除的文献！", ShadowToast.getTextOfLatestToast());
		page(main).mListView.performItemClick(null, 0, 0);
		page(main).mListView.performItemClick(null, 1, 1);
		click(page(main).mMoveNoteBtn);
		Thread.sleep(810);
		// Position 0 of the move list is 日记, this page's own group, so the move is refused.
		page(main).mGroupListView.performItemClick(null, 0, 0);
		assertEquals("不能移动至当前分类", ShadowToast.getTextOfLatestToast());
		click(page(main).mNoteGroupCancel);
		// After the cancel, choosing mode is entered again and both notes are chosen anew before
		// the delete.
		menu(main, R.id.action_edit);
		page(main).mListView.performItemClick(null, 0, 0);
		page(main).mListView.performItemClick(null, 1, 1);
		click(page(main).mDeleteNoteBtn);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		toast("删除成功！");
		assertEquals("[]", listed(main).toString());
		assertEquals(0, notesIn(main, "日记"));
		assertEquals("[]", held("blog", "title").toString());
	}

	@Test
	public void anUnfinishedNoteIsKeptAsADraftWithItsTitleCutToFifteenCharacters() throws Exception {
		writtenElsewhere("draft", "日记");
		NewNoteMain main = openNotes("draft").get();
		menu(main, R.id.action_add);
		NewNoteCreateActivity create = follow(main, NewNoteCreateActivity.class).get();
		((EditText) create.findViewById(R.id.new_note_create_title)).setText("一二三四五六七八九十甲乙丙丁戊己庚");
		// The title typed is 17 characters; the screen refuses the two past 15 with a toast, and
		// the reopened draft below shows the first fifteen kept.
		assertEquals("标题不能超过15个字", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.new_note_create_content)).setText("未写完");
		Thread.sleep(810);
		// The back key is sent straight to onKeyDown, which asks whether to drop the unsaved note.
		create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("笔记尚未保存，确定放弃吗？", text(dialog, R.id.textView2));
		// With the negative button pressed the screen finishes, yet the typed text comes back as a
		// draft on the next create screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, create.isFinishing());

		menu(main, R.id.action_add);
		create = follow(main, NewNoteCreateActivity.class).get();
		// The cut title: 一二三四五六七八九十 is 10 characters and 甲乙丙丁戊 5 more, so 己庚 are dropped.
		assertEquals("一二三四五六七八九十甲乙丙丁戊", text(create, R.id.new_note_create_title));
		assertEquals("未写完", text(create, R.id.new_note_create_content));
		menu(create, R.id.action_publish);
		toast("笔记提交成功");
		menu(main, R.id.action_add);
		// After publishing, the draft is gone and the next create screen starts empty.
		assertEquals("", text(follow(main, NewNoteCreateActivity.class).get(), R.id.new_note_create_title));
		assertEquals("[一二三四五六七八九十甲乙丙丁戊]", held("blog", "title").toString());
	}

	// ---------------------------------------------------------------- the screens on the way

	static CircleMainActivity openCircle(String user) throws Exception {
		// Every user in these tests has the password secret1, which writtenElsewhere also uses for
		// its own login.
		return JobSupport.mainScreen(JobSupport.logIn(user, "secret1"));
	}

	static ActivityController<NewNoteMain> openNotes(String user) throws Exception {
		CircleMainActivity circle = openCircle(user);
		// The library tool item, not the library item homeShowsNoteGroups taps, leads to the tools
		// grid.
		tap((View) circle.findViewById(R.id.main_library_tool).getParent(), circle.findViewById(R.id.main_library_tool));
		SudokuActivity grid = follow(circle, SudokuActivity.class).get();
		GridView cells = (GridView) grid.findViewById(R.id.main_gridview);
		Thread.sleep(810);
		// Cell 4 is the one that starts NewNoteMain, as follow asserts.
		cells.performItemClick(cells.getChildAt(4), 4, 4);
		ActivityController<NewNoteMain> main = follow(grid, NewNoteMain.class);
		// Idling first runs main-looper work due within 100 ms, then settle waits until the first
		// loads are answered.
		waitIdle();
		settle();
		return main;
	}

	/** Builds the screen an activity started, with the Intent it started it with. */
	static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		// getNextStartedActivity takes the Intent off the shadow's queue, so each started screen
		// is followed once; if nothing was started, next is null and the next line throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and its first requests are sent.
		ActivityController<T> screen = Robolectric.buildActivity(type, next).setup();
		settle();
		return screen;
	}

	/** Waits, as a user would, until the screen's requests (and the syncs they start) are answered. */
	static void settle() {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncWebRunner.executorService;
		// The count rises on each check where the executor has no active task, its queue is empty
		// and the main looper is idle, and drops to 0 on any busy check; three quiet checks in a
		// row are needed, so quiet, quiet, busy, quiet starts over at 1.
		int[] quiet = { 0 };
		JobSupport.waitFor(() -> (quiet[0] = requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 3);
	}

	/** An action bar item chosen, as ActionBarSherlock hands it to the activity and its fragments. */
	static void menu(Activity activity, int id) throws InterruptedException {
		// ActionBarSherlock's onMenuItemSelected takes its own MenuItem type, so a RoboMenuItem
		// carrying only the id is wrapped.
		Thread.sleep(810);
		((SherlockFragmentActivity) activity).onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
				new MenuItemWrapper(new RoboMenuItem(id)));
		// Idling runs whatever the item posted to the main looper before the caller looks at the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void addGroup(NewNoteGroupEditActivity edit, String name) throws Exception {
		// A group counts as added only once the created toast appears.
		nameGroup(edit, name, "创建成功！");
	}

	static void nameGroup(NewNoteGroupEditActivity edit, String name, String done) throws Exception {
		// The add menu item opens the naming dialog; when done is non-null the method waits for
		// that toast and settles.
		menu(edit, R.id.action_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.note_group_center_edit_name)).setText(name);
		confirm(dialog);
		if (done != null)
			toast(done);
	}

	/** The dialog's positive button pressed; the dialog hands the press on through the looper. */
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A row of the group list opened, then one of its action buttons pressed. */
	static void rowButton(NewNoteGroupEditActivity edit, String name, int button) throws InterruptedException {
		ListView list = (ListView) edit.findViewById(R.id.new_note_group_list);
		// populateItems makes the shadow build the row views so getChildAt works; it is called
		// again after the row click so the views reflect the click.
		shadowOf(list).populateItems();
		int position = 0;
		// The first row whose group name equals name is the one used.
		while (!((NoteGroupBean) list.getAdapter().getItem(position)).getGroupName().equals(name))
			position++;
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(list).populateItems();
		Thread.sleep(810);
		list.getChildAt(position).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> groupNames(Activity activity) {
		List<String> out = new ArrayList<String>();
		// The local database for the logged-in user, in the order NoteGroupsService returns, which
		// the asserts show is creation order.
		for (NoteGroupBean group : NoteGroupsService.getAllGroups(activity, UserDaoService.getLoginUser(activity).getUserId()))
			out.add(group.getGroupName());
		return out;
	}

	static void writeNote(NewNoteCreateActivity create, String title, String content) throws Exception {
		((EditText) create.findViewById(R.id.new_note_create_title)).setText(title);
		((EditText) create.findViewById(R.id.new_note_create_content)).setText(content);
		// Waiting for the success toast makes a refused note fail here rather than later.
		menu(create, R.id.action_publish);
		toast("笔记提交成功");
	}

	static NewNoteListFragment page(NewNoteMain main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		// The adapter is asked for the current position's fragment; callers read mListView,
		// mMoveNoteBtn and other fields straight off it.
		return (NewNoteListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
	}

	static List<String> listed(NewNoteMain main) {
		return titles(page(main).mListView);
	}

	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// Titles come from the adapter's MessageBean items, not from row views, so rows that are
		// not laid out count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((MessageBean) list.getAdapter().getItem(i)).getTitle());
		return out;
	}

	/** Back on a screen that was left for another. */
	static void back(ActivityController<?> screen) {
		// pause then resume replays the lifecycle calls a screen gets when the screen on top of it
		// closes.
		screen.pause().resume().postResume();
		waitIdle();
	}

	/** A view pressed, no faster than Tool.avoidFastClick lets through. */
	static void click(View view) throws InterruptedException {
		Thread.sleep(810);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static int notesIn(Activity activity, String group) {
		// The group is found by name in the local database and its notes counted through
		// MessageService; -1 means no group of that name, which keeps a missing group apart from
		// an empty one (0).
		String uid = UserDaoService.getLoginUser(activity).getUserId();
		for (NoteGroupBean bean : NoteGroupsService.getAllGroups(activity, uid))
			if (bean.getGroupName().equals(group))
				return MessageService.getMessageByGroupIdCreatetime(activity, bean.getGroupId(), uid, 0).size();
		return -1;
	}

	/** Groups ("name:note:note...") written on another device of the user before the app logs in. */
	static void writtenElsewhere(String user, String... groups) throws Exception {
		// Registration and login go straight over HTTP with the md5 of the password, giving the
		// serverAuth the writes below need.
		JobSupport.register(user, "secret1");
		String auth = post("user/login", "clienttoken=tablet&username=" + user + "&password=" + VerifyUtil.md5("secret1"), null)
				.getJSONObject("data").getString("serverAuth");
		for (String group : groups) {
			// Part 0 is the group title, the rest note titles; "日记:早春:晚秋" gives group 日记 with 早春
			// at createtime 1 and 晚秋 at createtime 2, and "g1" with no colon gives an empty group.
			String[] names = group.split(":");
			String id = post("group/managegroup", "operation=add&type=blog&title=" + names[0], auth)
					.getJSONObject("data").getString("groupId");
			for (int i = 1; i < names.length; i++)
				post("blog/addblog", "groupid=" + id + "&title=" + names[i] + "&content=写于" + names[i] + "&createtime=" + i, auth);
		}
	}

	static JSONObject post(String path, String form, String auth) throws Exception {
		// The form goes in the request body; with auth given, clienttoken and serverauth are
		// appended so the request acts as that user, and the whole answer is parsed as one JSON
		// object.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://api.service.example/api/" + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write((form + (auth == null ? "" : "&clienttoken=tablet&serverauth=" + auth)).getBytes("UTF-8"));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8"));
	}

	static void toast(String text) {
		// Waiting for the exact text and then resetting keeps a toast from an earlier step from
		// satisfying the next wait.
		JobSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		settle();
	}

	static void waitIdle() {
		// idleFor moves the looper's clock on 100 ms, running tasks posted with delays up to that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static List<String> tabs(NewNoteMain main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
		List<String> out = new ArrayList<String>();
		// A pager that has no adapter yet gives an empty list instead of failing.
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++)
			out.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		return out;
	}

	/** A field of the logged-in user's rows on the backend replacement. */
	static List<String> held(String kind, String field) {
		// Only rows whose userId matches the logged-in user count; optString gives an empty string
		// for a missing field.
		String uid = UserDaoService.getLoginUser(RuntimeEnvironment.getApplication()).getUserId();
		List<String> out = new ArrayList<String>();
		for (JSONObject row : BackendServer.rows(kind))
			if (row.optString("userId").equals(uid) && !(kind.equals("group") && row.optInt("type") == 1)) // albums are groups too
				out.add(row.optString(field));
		return out;
	}

	/** A finger down and up on an item of the circle, no faster than Tool.avoidFastClick lets through. */
	static void tap(View parent, View item) throws InterruptedException {
		Thread.sleep(810);
		// The centre in the parent's coordinates; an item spanning left 0 to right 120 gives x 60.
		float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share down time t; the up is stamped 50 ms later.
		parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
