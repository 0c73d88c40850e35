/*
 * Stores rows through the DAO services and reads them back: users are looked up by the uid kept in
 * the "uid" shared preferences, note groups are filtered by their owner's uid, and areas come from
 * the t_area.db file, which is copied to the app's database path before any query.
 */
package com.lorranix.db;

import android.content.Context;

import com.lorranix.db.area.CopyTool;
import com.lorranix.db.area.DBManager;
import com.lorranix.db.area.NewArea;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.SharePreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The DAO services save and read back through ORMLite on Robolectric's SQLite, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loggedInUserIsTheOneWhoseUidIsStored() {
		for (String id : new String[] { "u1", "u2" }) {
			UserBean user = new UserBean();
			user.setUserId(id);
			user.setUserName("name-" + id);
			UserDaoService.AddOrUpdata(context, user);
		}
		// The stored uid, not the order the users were added in, picks the login user; writing u1
		// here would make the expected name name-u1.
		new SharePreferenceUtil(context, "uid").setUid("u2");
		assertEquals("name-u2", UserDaoService.getLoginUser(context).getUserName());
	}

	@Test
	public void noteGroupsAreListedPerUser() {
		NoteGroupBean mine = new NoteGroupBean();
		mine.setGroupId(7);
		mine.setUid("u1");
		mine.setGroupName("旅行");
		NoteGroupBean other = new NoteGroupBean();
		other.setGroupId(8);
		other.setUid("u2");
		other.setGroupName("家事");
		NoteGroupsService.addGroup(context, mine);
		NoteGroupsService.addGroup(context, other);
		List<String> names = new ArrayList<String>();
		// Group 8 belongs to u2, so the list for u1 holds only group 7; the name lookup needs both
		// the group id and the uid.
		for (NoteGroupBean group : NoteGroupsService.getAllGroups(context, "u1")) {
			names.add(group.getGroupName());
		}
		assertEquals("[旅行]", names.toString());
		assertEquals("旅行", NoteGroupsService.getGroupNameById(context, 7, "u1"));
	}

	@Test
	public void areasAreLookedUpByParent() {
		// The file is copied under the name t_area.db to the path getDatabasePath gives for that
		// name, before DBManager is asked for any area.
		CopyTool.copyFile(context, "t_area.db", context.getDatabasePath("t_area.db").getAbsolutePath());
		List<NewArea> cities = DBManager.getNewAreas(context, 1);
		assertTrue(cities.size() > 0);
		for (NewArea city : cities) {
			assertEquals(1, city.getPid());
		}
		assertEquals("东城区", DBManager.getAreaByAreaId(context, 3).getTitle());
	}
}
