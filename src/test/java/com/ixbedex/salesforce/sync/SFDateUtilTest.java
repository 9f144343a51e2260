/*
 * Checks the Salesforce date helpers against one fixed instant: formatting writes GMT with
 * milliseconds and a Z suffix, parsing accepts zone offsets with or without a colon, and text that
 * does not match gives null instead of an exception.
 */
package com.ixbedex.salesforce.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SFDateUtilTest {
	private static final long INSTANT = 1577934245000L; // 2020-01-02T03:04:05Z

	@Test
	void formatsInGmt() {
		assertEquals("2020-01-02T03:04:05.000Z", SFDateUtil.formatDateAsSFFormat(new Date(INSTANT)));
	}

	@Test
	void parsesBothTimestampForms() throws Exception {
		assertEquals(INSTANT, SFDateUtil.parseBySFDate("2020-01-02T05:04:05.000+02:00").getTime());
		assertEquals(INSTANT, SFDateUtil.parseBySFDate("2020-01-02T05:04:05.000+0200").getTime());
		assertNull(SFDateUtil.parseBySFDate("02/01/2020"));
		assertNull(SFDateUtil.parseBySFDate(""));
	}

	@Test
	void parsesDateOnlyFormFirst() throws Exception {
		Calendar calendar = Calendar.getInstance();
		// Read back through a Calendar in the default zone, the date-only parse keeps day 2 from
		// the text and sets the hour to 0, so the time and offset are dropped.
		calendar.setTime(SFDateUtil.parseBySFFormat3Date("2020-01-02T05:04:05.000+02:00"));
		assertEquals(2, calendar.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
		assertNull(SFDateUtil.parseBySFFormat3Date(null));
	}
}
