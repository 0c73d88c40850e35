/*
 * Pins the input checks and formatting rules in Tool and IdcardValidator with fixed examples,
 * mostly one valid and one invalid case per check.
 */
package com.lorranix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 注册、完善信息、列表显示所依赖的校验和格式规则
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void phoneAndEmailChecks() {
		assertTrue(Tool.matchPhone("13812345678"));
		assertFalse(Tool.matchPhone("1381234567"));
		assertTrue(Tool.matchLinePhone("010-12345678"));
		assertFalse(Tool.matchLinePhone("12345678"));
		assertTrue(Tool.checkEmail("user.name@mail.example.com"));
		assertFalse(Tool.checkEmail("user@mail"));
	}

	@Test
	public void idCardCheckUsesLengthDateAndChecksum() {
		IdcardValidator v = IdcardValidator.getInstance();
		assertTrue(v.isIdcard("11010519491231002X") && v.verifyIdcard("11010519491231002X"));
		assertTrue(v.verifyIdcard("440304199001011233"));
		assertFalse(v.isIdcard("1101051949123100"));
		// 校验码不对、日期不存在
		assertFalse(v.verifyIdcard("110105194912310021"));
		assertFalse(v.verifyIdcard("440304199002301233"));
	}

	@Test
	public void listDatesAndRecordTime() {
		Calendar c = Calendar.getInstance();
		// clear resets every field, so only the date and time set next remain and the millis value
		// is exact.
		c.clear();
		c.set(2020, Calendar.MARCH, 5, 14, 7);
		long time = c.getTimeInMillis();
		assertEquals("2020-03-05", Tool.getDateStr(time));
		assertEquals("2020-03-05 14:07", Tool.formatContentTiem(time));
		// 14:07 is 847 minutes, or 847 × 60000 ms after midnight, so parsing the date alone yields
		// midnight of the same day.
		assertEquals(Tool.formatTime2Million("2020-03-05"), time - (14 * 60 + 7) * 60000L);
		// An empty date string gives 0 rather than an exception.
		assertEquals(0, Tool.formatTime2Million(""));
		assertEquals("12", Tool.getRecordTime(12));
		assertEquals("1'05", Tool.getRecordTime(65));
	}

	@Test
	public void avoidFastClickDropsASecondTapWithinTheInterval() throws InterruptedException {
		// The first 50 ms call passes, an immediate second is dropped, a 70 ms call keeps its own
		// record, and after 60 ms the 50 ms guard has lapsed.
		assertFalse(Tool.avoidFastClick(50));
		assertTrue(Tool.avoidFastClick(50));
		assertFalse(Tool.avoidFastClick(70)); // a screen's own longer guard is counted apart
		Thread.sleep(60);
		assertFalse(Tool.avoidFastClick(50));
	}
}
