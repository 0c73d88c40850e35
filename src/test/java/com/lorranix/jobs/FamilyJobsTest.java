/*
 * Drives the family tree jobs end to end: adding, editing, deleting and searching members, linking
 * them to other accounts, birthday and memorial reminders, and visiting a linked member's home.
 * The tree is reached from the circle menu's tool grid, and each screen is built from the Intent
 * the previous one started. Each built screen's ActivityController goes into a static map, so the
 * tree can be paused and resumed, or destroyed and rebuilt, to make it show changes. People are
 * found by their drawn names, and taps wait a second and require a shown view. Results are checked
 * in the backend's member rows and the local member table.
 */
package com.lorranix.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lorranix.R;
import com.lorranix.backend.BackendServer;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.SudokuActivity;
import com.lorranix.ui.family.FamilyTreeDetail;
import com.lorranix.ui.family.FamilyTreeDetailMemberConnectionAdd;
import com.lorranix.ui.family.FamilyTreeDetailMemberEdit;
import com.lorranix.ui.family.NewFamilyTreeActivity;
import com.lorranix.ui.family.SearchActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.ui.newnote.NewHomeNoteListActivity;
import com.lorranix.ui.splash.SplashActivity;
import com.lorranix.util.Tool;
import com.lorranix.view.wheel.WheelView;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

	@Test
	public void treeShowsMembersAndAddsFatherSpouseAndSon() throws Exception {
		NewFamilyTreeActivity tree = openTree("famtree");
		// A new tree draws a 父亲 entry above the user, who appears under the login name.
		assertEquals(list("父亲", "famtree"), names(tree));

		FamilyTreeDetailMemberEdit father = open(click(tree, "父亲"), FamilyTreeDetailMemberEdit.class);
		save(father);
		// Saving with no name is refused with this toast and the edit screen stays open for the
		// name to be typed.
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
		type(father, "王大");
		saved(father, tree);
		FamilyTreeDetailMemberEdit spouse = open(click(open(click(tree, "famtree"), FamilyTreeDetail.class),
				R.id.family_tree_detail_member_add_spouse), FamilyTreeDetailMemberEdit.class);
		type(spouse, "李梅");
		saved(spouse, tree);
		FamilyTreeDetailMemberEdit former = open(click(open(click(tree, "famtree"), FamilyTreeDetail.class),
				R.id.family_tree_detail_member_add_spouse), FamilyTreeDetailMemberEdit.class);
		type(former, "张兰");
		// The second spouse is marked as a former one, which the backend keeps as the subtitle 前任.
		click(former, R.id.spouse_relation);
		click(former, R.id.family_member_spouse_before);
		saved(former, tree);
		FamilyTreeDetailMemberEdit son = open(click(open(click(tree, "famtree"), FamilyTreeDetail.class),
				R.id.family_tree_detail_member_add_son), FamilyTreeDetailMemberEdit.class);
		type(son, "王小");
		click(son, R.id.parent_layout);
		ListView mothers = (ListView) son.findViewById(R.id.parent_select_listview);
		// With two spouses the son's parent list offers both; row 1 is expected to be 张兰, as her
		// memberId becomes his motherId below.
		assertEquals(2, mothers.getAdapter().getCount());
		shadowOf(mothers).performItemClick(1);
		saved(son, tree);

		List<String> drawn = list("父亲", "王大", "famtree", "李梅", "张兰", "王小");
		// A 父亲 entry is still drawn at the top, above 王大 and the user's line.
		assertEquals(drawn, names(tree));
		String self = held("famtree").getString("memberId");
		assertEquals(held("王大").getString("memberId"), held("famtree").getString("parentId"));
		assertEquals(self, held("李梅").getString("partnerId"));
		assertEquals(1, held("李梅").getInt("kinRelation")); // a wife of the direct line is kin
		assertEquals("前任", held("张兰").getString("subTitle"));
		assertEquals(self, held("王小").getString("parentId"));
		assertEquals(held("张兰").getString("memberId"), held("王小").getString("motherId"));
		// Five members are stored locally: the user, 王大, 李梅, 张兰 and 王小; the 父亲 entry is not one of
		// them.
		assertEquals(5, NewFamilyMemberService.getNewFamilyMembersByUserId(tree, held("famtree").getString("userId")).size());
		// The rebuilt tree must draw the same names in the same order.
		assertEquals(drawn, names(reopen(tree)));
	}

	@Test
	public void sonOfAFatherWithOneWifeGetsHerAsMother() throws Exception {
		NewFamilyTreeActivity tree = openTree("famonly");
		FamilyTreeDetailMemberEdit spouse = open(click(open(click(tree, "famonly"), FamilyTreeDetail.class),
				R.id.family_tree_detail_member_add_spouse), FamilyTreeDetailMemberEdit.class);
		type(spouse, "李梅");
		saved(spouse, tree);
		FamilyTreeDetailMemberEdit son = open(click(open(click(tree, "famonly"), FamilyTreeDetail.class),
				R.id.family_tree_detail_member_add_son), FamilyTreeDetailMemberEdit.class);
		type(son, "王小");
		saved(son, tree);
		// With a single spouse no mother is picked, yet she becomes the son's mother.
		assertEquals(held("李梅").getString("memberId"), held("王小").getString("motherId"));
	}

	@Test
	public void editedMemberKeepsBirthAndDeathDatesAndHead() throws Exception {
		NewFamilyTreeActivity tree = openTree("famedit");
		addFather(tree, "王大");
		FamilyTreeDetailMemberEdit edit = open(menu(open(click(tree, "王大"), FamilyTreeDetail.class), R.id.action_add),
				FamilyTreeDetailMemberEdit.class);
		lived(edit, false);
		// External storage is reported as mounted before the head picker is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(edit, R.id.family_tree_detail_edit_head);
		// Item 0 of the picker dialog starts an activity for a result; the gallery answer and then
		// the crop answer each take the next such request in turn.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		answer(edit, new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		save(edit);
		JobSupport.waitFor(() -> edit.isFinishing());

		FamilyTreeDetail shown = open(edit, FamilyTreeDetail.class);
		assertEquals("1950-03-15", text(shown, R.id.family_tree_detail_birthday));
		// Born 1950-03-15 and dead 2020-06-01, the member is shown as having lived 70 years: 2020
		// minus 1950, the birthday having passed by June.
		assertEquals("享年70岁", text(shown, R.id.family_tree_detail_death_date));
		NewFamilyMember stored = NewFamilyMemberService.getNewFamilyMembersByMemberId(tree, held("王大").getString("memberId")).get(0);
		assertEquals(held("王大").getString("headPortrait"), stored.getHeadPortrait());
		// The stored head is a path ending in .png and equals the server's headPortrait.
		assertTrue(stored.getHeadPortrait().endsWith(".png"));
		assertEquals(1, held("王大").getInt("isDead"));
		assertEquals("2020-06-01", Tool.getDateStr(held("王大").getLong("deathDate")));
	}

	@Test
	public void searchMarksTheFoundMemberInTheTree() throws Exception {
		NewFamilyTreeActivity tree = openTree("famseek");
		addFather(tree, "王大");
		// Menu item 1 starts the search screen for a result, and the search is built from that
		// very Intent so its result can be matched back.
		menu(tree, 1);
		Intent asked = shadowOf(tree).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_edit);
		input.setText("李");
		// Typing alone filters; no member's name contains 李, so the empty-result view shows.
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
		input.setText("王");
		ListView rows = (ListView) search.findViewById(R.id.result_listview);
		assertEquals(1, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		shadowOf(tree).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(View.VISIBLE, marker(tree, "王大"));
		// Picking the result marks only that member's location on the tree.
		assertEquals(View.GONE, marker(tree, "famseek"));
	}

	@Test
	public void searchShowsBirthdayOfMemberBornBefore1970() throws Exception {
		NewFamilyTreeActivity tree = openTree("famelder");
		FamilyTreeDetailMemberEdit father = open(click(tree, "父亲"), FamilyTreeDetailMemberEdit.class);
		type(father, "王大");
		click(father, R.id.family_tree_detail_member_edit_birthday);
		// Rows 50, 2, 14 on the birth wheels give 1950-03-15, a date before 1970-01-01 and so a
		// negative millisecond value.
		wheels(father, BIRTH, 50, 2, 14);
		saved(father, tree);
		menu(tree, 1);
		Intent asked = shadowOf(tree).getNextStartedActivityForResult().intent;
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked).setup().get();
		((EditText) search.findViewById(R.id.search_edit)).setText("王");
		ListView rows = (ListView) search.findViewById(R.id.result_listview);
		View row = rows.getAdapter().getView(0, null, rows);
		// The search row must still show that pre-1970 date as 1950-03-15.
		assertEquals("1950-03-15", ((TextView) row.findViewById(R.id.screens_item_date)).getText().toString());
	}

	@Test
	public void deletedMemberLeavesTreeDatabaseAndBackend() throws Exception {
		NewFamilyTreeActivity tree = openTree("famprune");
		addFather(tree, "王大");
		String id = held("王大").getString("memberId");
		FamilyTreeDetailMemberEdit edit = open(menu(open(click(tree, "王大"), FamilyTreeDetail.class), R.id.action_add),
				FamilyTreeDetailMemberEdit.class);
		click(edit, R.id.family_tree_detail_member_edit_delete);
		// Deleting asks for confirmation; the edit screen finishes after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobSupport.waitFor(() -> edit.isFinishing());
		refresh(tree);
		assertEquals(list("父亲", "famprune"), names(tree));
		assertTrue(NewFamilyMemberService.getNewFamilyMembersByMemberId(tree, id).isEmpty());
		// Only the user's own member row stays on the server.
		assertEquals(1, held().size());
	}

	@Test
	public void memberIsConnectedByMemoryCodeOrScanAndCancelled() throws Exception {
		JobSupport.register("famkin", "secret1");
		// The other account's authCode is the memory code the connect screen accepts.
		String code = BackendServer.user("famkin").getString("authCode");
		NewFamilyTreeActivity tree = openTree("famlink");
		addFather(tree, "王大");
		FamilyTreeDetailMemberConnectionAdd connect = open(click(open(click(tree, "王大"), FamilyTreeDetail.class),
				R.id.family_tree_detail_connection_add), FamilyTreeDetailMemberConnectionAdd.class);
		codeDialog(connect, "");
		// An empty code is refused with this toast and the connect screen stays open.
		assertEquals("记忆码不能为空", ShadowToast.getTextOfLatestToast());
		codeDialog(connect, code);
		JobSupport.waitFor(() -> connect.isFinishing());
		assertEquals(1, held("王大").getInt("associated"));
		assertEquals(BackendServer.user("famkin").getString("userId"), held("王大").getString("associateUserId"));

		tree = reopen(tree);
		FamilyTreeDetail detail = open(click(tree, "王大"), FamilyTreeDetail.class);
		assertEquals("已关联", text(detail, R.id.family_tree_detail_connection));
		// On a linked member the same row offers to cancel the link, confirmed in a dialog.
		click(detail, R.id.family_tree_detail_connection_add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JobSupport.waitFor(() -> detail.isFinishing());
		assertEquals(0, held("王大").getInt("associated"));
		// The tree is refreshed so the next tap sees the member as unlinked.
		refresh(tree);

		FamilyTreeDetailMemberConnectionAdd scan = open(click(open(click(tree, "王大"), FamilyTreeDetail.class),
				R.id.family_tree_detail_connection_add), FamilyTreeDetailMemberConnectionAdd.class);
		click(scan, R.id.family_tree_detail_member_connection_add_er);
		Intent asked = shadowOf(scan).getNextStartedActivityForResult().intent;
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, asked).setup().get();
		// The scanner's content holds a group whose first child takes a typed code and whose
		// second submits it, so no camera is needed.
		ViewGroup typed = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) typed.getChildAt(0)).setText(code);
		typed.getChildAt(1).performClick();
		// The scanner's result goes back to the connect screen under the request its Intent
		// belongs to.
		shadowOf(scan).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		JobSupport.waitFor(() -> scan.isFinishing());
		assertEquals(1, held("王大").getInt("associated"));
	}

	@Test
	public void birthdayAndMemorialDaySetAlarmsThatNotifyAndSurviveABoot() throws Exception {
		NewFamilyTreeActivity tree = openTree("famkeep");
		addFather(tree, "王大");
		FamilyTreeDetailMemberEdit edit = open(menu(open(click(tree, "王大"), FamilyTreeDetail.class), R.id.action_add),
				FamilyTreeDetailMemberEdit.class);
		lived(edit, true);
		saved(edit, tree);

		AlarmManager alarms = (AlarmManager) tree.getSystemService(Context.ALARM_SERVICE);
		List<String> when = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Times are formatted in the default time zone, and each alarm is fired at once to
			// post its notice.
			when.add(new SimpleDateFormat("MM-dd HH:mm").format(new Date(alarm.triggerAtTime)));
			alarm.operation.send();
		}
		// Sorting makes the check independent of scheduling order: one alarm at 08:00 on the
		// birthday, one at 08:00 on the death day.
		assertEquals(list("03-15 08:00", "06-01 08:00"), sorted(when));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<String>();
		NotificationManager notices = (NotificationManager) tree.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notice : shadowOf(notices).getAllNotifications()) {
			// The first five characters of each notice's text are dropped, leaving the date and
			// whose day it is.
			shown.add(shadowOf(notice).getContentText().toString().substring(5));
		}
		assertEquals(list("03-15是王大 的生日", "06-01是王大 的忌日"), sorted(shown));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// Earlier started activities were cleared, so the next started one is what the tapped
		// notice opened.
		shadowOf(notices).getAllNotifications().get(0).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SplashActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// All alarms are cancelled, so the two counted after the boot broadcast are ones it
		// scheduled again.
		for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<ShadowAlarmManager.ScheduledAlarm>(shadowOf(alarms).getScheduledAlarms())) {
			alarms.cancel(alarm.operation);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}

	@Test
	public void aLinkedMembersCardOpensTheirHomeWithTheirNotes() throws Exception {
		// Another account first writes a note titled 家书 in group 书信; the guest then links 王大 to
		// that account.
		NotesJobsTest.writtenElsewhere("famhost", "书信:家书");
		CircleMainActivity circle = JobSupport.mainScreen(JobSupport.logIn("famguest", "secret1"));
		NewFamilyTreeActivity tree = openTree(circle);
		addFather(tree, "王大");
		FamilyTreeDetailMemberConnectionAdd connect = open(click(open(click(tree, "王大"), FamilyTreeDetail.class),
				R.id.family_tree_detail_connection_add), FamilyTreeDetailMemberConnectionAdd.class);
		codeDialog(connect, BackendServer.user("famhost").getString("authCode"));
		JobSupport.waitFor(() -> connect.isFinishing());
		// The tree is destroyed so the home's own family link opens a fresh one.
		controllers.get(tree).pause().stop().destroy();

		// the own home's family link, the linked member's card, its visit-home button, the book link there
		MyHomeActivity home = open(MoreJobsTest.tap(circle, R.id.main_my_library), MyHomeActivity.class);
		NewFamilyTreeActivity homeTree = open(link(home, "family"), NewFamilyTreeActivity.class);
		JobSupport.waitFor(() -> names(homeTree).contains("王大"));
		click(homeTree, "王大");
		// Tapping a linked member opens a dialog whose visit-home button starts that member's
		// home.
		ShadowDialog.getLatestDialog().findViewById(R.id.family_visit_home_btn).performClick();
		MyHomeActivity other = open(homeTree, MyHomeActivity.class);
		NewHomeNoteListActivity books = open(link(other, "book"), NewHomeNoteListActivity.class);
		ListView notes = (ListView) books.findViewById(R.id.home_note_list);
		// The other home's note list must show the host's group and its one title.
		JobSupport.waitFor(() -> "书信 [家书]".equals(text(books, R.id.home_note_group) + " " + NotesJobsTest.titles(notes)));
	}

	/** The home's page asks for that link's marker resource, as a tap on it does. */
	private static Activity link(MyHomeActivity home, String name) {
		// The WebView is the first child of the content view, and its client is given the link's
		// resource name under the home asset folder.
		WebView page = (WebView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(page).getWebViewClient().onLoadResource(page, "file:///android_asset/home/" + name + ".js.cache");
		return home;
	}

	/** Taps the memory-code row and confirms its dialog with that code typed. */
	private static void codeDialog(Activity connect, String code) throws InterruptedException {
		click(connect, R.id.family_tree_detail_member_connection_add_memory);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted before the caller checks a toast or waits
		// for the screen to close.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addFather(NewFamilyTreeActivity tree, String name) throws Exception {
		FamilyTreeDetailMemberEdit father = open(click(tree, "父亲"), FamilyTreeDetailMemberEdit.class);
		type(father, name);
		saved(father, tree);
	}

	/** Picks 1950-03-15 on the birthday wheels, marks the member dead and picks 2020-06-01; ticks both reminders if asked. */
	private static void lived(Activity edit, boolean remind) throws InterruptedException {
		click(edit, R.id.family_tree_detail_member_edit_birthday);
		wheels(edit, BIRTH, 50, 2, 14);
		click(edit, R.id.family_tree_detail_member_edit_live_r);
		click(edit, R.id.family_member_death);
		// tap() requires a shown view, so the death-date row is tapped only after the member is
		// marked dead.
		click(edit, R.id.family_tree_detail_member_edit_death);
		// Month and day rows count from zero: rows 2 and 14 give 03-15, rows 5 and 0 give 06-01.
		wheels(edit, DEATH, 70, 5, 0);
		if (remind) {
			click(edit, R.id.family_tree_detail_member_edit_birthday_r);
			click(edit, R.id.family_tree_detail_member_edit_death_r);
		}
	}

	/**
	 * Year, month and day wheel ids in the order wheels() turns them.
	 */
	private static final int[] BIRTH = { R.id.family_tree_detail_member_edit_year_select,
			R.id.family_tree_detail_member_edit_month_select, R.id.family_tree_detail_member_edit_day_select };
	private static final int[] DEATH = { R.id.family_tree_detail_member_edit_death_year_select,
			R.id.family_tree_detail_member_edit_death_month_select, R.id.family_tree_detail_member_edit_death_day_select };

	/** Turns the year, month and day wheels to those rows, as a finger would. */
	private static void wheels(Activity edit, int[] ids, int... rows) {
		// ids and rows are read in step; fewer than three rows throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
			((WheelView) edit.findViewById(ids[i])).setCurrentItem(rows[i]);
		}
	}

	/** The gallery or the crop screen the activity started answers with that data. */
	private static void answer(Activity activity, Intent data) {
		// Takes the next request for a result the activity started and answers it with RESULT_OK,
		// so answers must come in the order the requests were made.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	// ---------------------------------------------------------------- driving the screens

	private static NewFamilyTreeActivity openTree(String name) throws Exception {
		return openTree(JobSupport.mainScreen(JobSupport.logIn(name, "secret1")));
	}

	private static NewFamilyTreeActivity openTree(CircleMainActivity circle) throws Exception {
		// Drops controllers left by an earlier test before any screen of this one is recorded.
		controllers.clear();
		View tool = circle.findViewById(R.id.main_library_tool);
		float x = (tool.getLeft() + tool.getRight()) / 2f, y = (tool.getTop() + tool.getBottom()) / 2f;
		// The pause keeps the one-second tap gap before the touch reaches the circle menu, the
		// tool item's parent, at the item's centre.
		Thread.sleep(1000);
		((View) tool.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		((View) tool.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		SudokuActivity sudoku = open(circle, SudokuActivity.class);
		((GridView) sudoku.findViewById(R.id.main_gridview)).performItemClick(null, 6, 6);
		// Grid item 6, clicked above, must start the tree screen, which open() checks.
		NewFamilyTreeActivity tree = open(sudoku, NewFamilyTreeActivity.class);
		// The tree is returned only once it draws at least one name.
		JobSupport.waitFor(() -> !names(tree).isEmpty());
		return tree;
	}

	/** Leaves the tree and opens it again from the tool grid (the same Intent): it asks the backend anew. */
	private static NewFamilyTreeActivity reopen(NewFamilyTreeActivity tree) {
		// The old tree is destroyed first; the new one is built from the same Intent and recorded
		// so later refreshes find it.
		controllers.get(tree).pause().stop().destroy();
		ActivityController<NewFamilyTreeActivity> again = Robolectric.buildActivity(NewFamilyTreeActivity.class, tree.getIntent()).setup();
		controllers.put(again.get(), again);
		JobSupport.waitFor(() -> !names(again.get()).isEmpty());
		return again.get();
	}

	/**
	 * Controllers of the screens built through open() and reopen(), looked up by refresh() and
	 * reopen(); an activity built elsewhere has no entry.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = JobSupport.nextStarted(from);
		assertEquals(type.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
		// Each built screen is recorded so its lifecycle can be driven later.
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user comes back to the tree: it pauses and resumes. */
	private static void refresh(Activity tree) {
		// Pausing then resuming runs the tree's resume step again, which the tests use to see
		// changes made on other screens.
		controllers.get(tree).pause().resume();
	}

	/** Taps the person drawn with that name. */
	private static Activity click(Activity activity, String name) throws InterruptedException {
		return tap(activity, find(activity.getWindow().getDecorView(), name));
	}

	private static Activity click(Activity activity, int id) throws InterruptedException {
		return tap(activity, activity.findViewById(id));
	}

	/** A user taps only what is shown, and the screens drop taps closer than a second. */
	private static Activity tap(Activity activity, View view) throws InterruptedException {
		// Tapping a hidden view fails at once instead of clicking something a user could not
		// reach.
		assertTrue(view.isShown());
		Thread.sleep(1000);
		view.performClick();
		return activity;
	}

	private static Activity menu(Activity activity, int id) throws InterruptedException {
		// After the one-second gap the fake item reaches the Sherlock screen through
		// onOptionsItemSelected, wrapped in MenuItemWrapper; idling then runs what the choice
		// posted.
		Thread.sleep(1000);
		((SherlockFragmentActivity) activity).onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void type(Activity edit, String name) {
		((EditText) edit.findViewById(R.id.family_tree_detail_member_edit_name)).setText(name);
	}

	private static void save(Activity edit) throws InterruptedException {
		menu(edit, R.id.action_add);
	}

	/** Saves, waits until the screen closes after the backend's answer and returns to the tree. */
	private static void saved(Activity edit, Activity tree) throws InterruptedException {
		save(edit);
		// waitFor polls until the edit screen finishes, then the tree is refreshed so it shows the
		// change.
		JobSupport.waitFor(() -> edit.isFinishing());
		refresh(tree);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The person layout drawn with that name. */
	private static View find(View view, String name) {
		// The parent of the name TextView is the person layout, the view that is tapped and the
		// one holding the location marker.
		if (view.getId() == R.id.family_item_person_name_tv && name.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		// Searches depth first in child order and returns the first match, or null when no such
		// name is drawn.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int marker(Activity tree, String name) {
		return find(tree.getWindow().getDecorView(), name).findViewById(R.id.family_item_person_location_layout).getVisibility();
	}

	/** The names the tree draws, top to bottom. */
	private static List<String> names(Activity tree) {
		List<String> out = new ArrayList<String>();
		// Only the tree layout is searched, depth first in child order, so names elsewhere on the
		// screen are left out.
		collect(tree.findViewById(R.id.screens_family_tree_layout), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getId() == R.id.family_item_person_name_tv) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), out);
		}
	}

	private static List<String> sorted(List<String> names) {
		// Sorts in place and returns the same list.
		Collections.sort(names);
		return names;
	}

	private static List<String> list(String... names) {
		// Arrays.asList gives a fixed-size list; List.equals compares it element by element with a
		// collected ArrayList.
		return Arrays.asList(names);
	}

	/** The backend replacement's live member rows of the logged-in user. */
	private static List<JSONObject> held() throws Exception {
		String user = UserDaoService.getLoginUser(RuntimeEnvironment.getApplication()).getUserId();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : BackendServer.rows("member")) {
			// Rows are kept only for the user logged in on this device, in the order rows()
			// returns them.
			if (user.equals(row.getString("userId"))) {
				out.add(row);
			}
		}
		return out;
	}

	private static JSONObject held(String name) throws Exception {
		for (JSONObject row : held()) {
			if (name.equals(row.getString("name"))) {
				return row;
			}
		}
		// A missing name fails the test with that name instead of yielding null.
		throw new AssertionError("no member " + name);
	}
}
