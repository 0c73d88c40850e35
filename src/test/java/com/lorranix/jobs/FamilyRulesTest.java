/*
 * Checks two rules of the family tree through direct calls, with no screen involved.
 * Relationship.transformationRelationship takes a kinship term and one step of context and returns
 * the term for the person reached, so a chain of steps folds one step at a time.
 * NewFamilyMemberService.dealWithFamilyMember takes a flat list of members and returns a
 * FamilyTopDatas. That result has one FamilyEachLevel per generation, with the direct-line member
 * in the middle, other women in a female list, and spouses and children hung on the member they
 * belong to.
 */
package com.lorranix.jobs;

import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.ui.family.FamilyEachLevel;
import com.lorranix.ui.family.FamilyTopDatas;
import com.lorranix.util.Relationship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the family tree rests on: how kinship folds along a chain, and how members are placed in levels. */
@RunWith(RobolectricTestRunner.class)
public class FamilyRulesTest {

	@Test
	public void kinshipFoldsAlongAChainOfContexts() {
		String kin = "我自己";
		// Six elder-father steps starting from oneself end in a generic ancestor term that carries
		// the generation count, 6.
		for (String step : new String[] { "长辈爸爸", "长辈爸爸", "长辈爸爸", "长辈爸爸", "长辈爸爸", "长辈爸爸" }) {
			kin = Relationship.transformationRelationship(kin, step);
		}
		assertEquals("直系祖先(6代)", kin);
		assertEquals("叔伯", Relationship.transformationRelationship("祖父", "晚辈儿子"));
		assertEquals("我自己", Relationship.transformationRelationship("儿子", "长辈爸爸"));
		assertEquals("亲戚", Relationship.transformationRelationship("直系祖先(6代)", "同辈兄弟"));
		// A step without a generation prefix such as 长辈, 同辈 or 晚辈 gives null, not a relative.
		assertNull(Relationship.transformationRelationship("我自己", "兄弟"));
	}

	@Test
	public void cousinsStayCousinsAmongPeers() {
		assertEquals("堂兄弟", Relationship.transformationRelationship("我自己", "同辈堂兄弟"));
		assertEquals("堂姊妹", Relationship.transformationRelationship("兄弟", "同辈堂姊妹"));
		assertEquals("姊妹", Relationship.transformationRelationship("我自己", "同辈姊妹"));
	}

	@Test
	public void membersArePlacedInLevelsWithTheDirectLineInTheMiddle() {
		// The arguments are id, level, sex, directLine, parentId and partnerId. Level -1 is the
		// generation above level 0, and directLine 1 marks the line the tree is centred on.
		NewFamilyMember grandpa = member("g", -1, 1, 1, "", "");
		NewFamilyMember me = member("me", 0, 1, 1, "g", "");
		NewFamilyMember sister = member("s", 0, 2, 0, "g", "");
		NewFamilyMember wife = member("w", 0, 2, 0, "", "me");
		NewFamilyMember son = member("son", 1, 1, 1, "me", "");
		NewFamilyMember daughter = member("d", 1, 2, 0, "me", "");
		// The members go in shuffled, so levels and children must be rebuilt from level, parentId
		// and partnerId and not from list order.
		FamilyTopDatas tree = NewFamilyMemberService.dealWithFamilyMember(
				Arrays.asList(son, wife, grandpa, daughter, me, sister));

		assertEquals(-1, tree.getMinLevel());
		// Levels run from -1 to 1, which makes three.
		assertEquals(3, tree.getLevelNumber());
		List<FamilyEachLevel> levels = tree.getFamilyLevelList();
		assertSame(grandpa, levels.get(0).midMember);
		assertSame(me, levels.get(1).midMember);
		// The sister has sex 2 and is off the direct line, so she is listed among the level's
		// females. The wife joins no level list and is attached to me through her partnerId.
		assertEquals(Arrays.asList(sister), levels.get(1).females);
		assertEquals(Arrays.asList(wife), me.getSpousesList());
		assertEquals(1, levels.get(1).maxSpouseNumber);
		assertSame(son, levels.get(2).midMember);
		assertEquals(Arrays.asList(daughter), levels.get(2).females);
		assertEquals(Arrays.asList(son, daughter), me.getChildrenList());
		assertEquals(1, tree.getMaxFemaleNumber());
	}

	private static NewFamilyMember member(String id, int level, int sex, int directLine, String parent, String partner) {
		NewFamilyMember m = new NewFamilyMember();
		m.setMemberId(id);
		m.setLevel(level);
		m.setSex(sex);
		m.setDirectLine(directLine);
		m.setParentId(parent);
		m.setPartnerId(partner);
		return m;
	}
}
