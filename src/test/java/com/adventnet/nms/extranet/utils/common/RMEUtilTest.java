/*
 * Checks the RMEUtil helpers. CSV join and split keep element order, and empty input gives null
 * both ways. Sorted key enumeration can put one given key first. Second counts are formatted in
 * the largest units.
 */
package com.adventnet.nms.extranet.utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

public class RMEUtilTest {

	@Test
	public void csvJoinSplitAndSortedKeysWithTheFirstKeyAhead() {
		// The elements are joined with commas in the given order, unsorted.
		String csv = RMEUtil.getString(new String[] {"b", "a", "c"});
		assertEquals("b,a,c", csv);
		assertArrayEquals(new String[] {"b", "a", "c"}, RMEUtil.getArray(csv));
		assertNull(RMEUtil.getString(new String[0]));
		assertNull(RMEUtil.getArray(""));
		Hashtable<String, String> ht = new Hashtable<>();
		for (String k : new String[] {"delta", "alpha", "zulu", "mike"}) ht.put(k, k);
		// With "mike" as the first key, it leads and the rest follow alphabetically. Without a
		// first key, all keys are alphabetical.
		assertEquals(List.of("mike", "alpha", "delta", "zulu"), Collections.list(RMEUtil.getSortedEnumeration(ht, "mike")));
		assertEquals(List.of("alpha", "delta", "mike", "zulu"), Collections.list(RMEUtil.getSortedEnumeration(ht)));
	}

	@Test
	public void secondsAreFormattedInTheLargestUnits() {
		assertEquals("59 second(s)", RMEUtil.getFormatedTimeString(59));
		// 125 = 2×60 + 5, so both minutes and seconds show.
		assertEquals("2 minute(s) 5 second(s)", RMEUtil.getFormatedTimeString(125));
		assertEquals("2 minute(s)", RMEUtil.getFormatedTimeString(120));
		// 3725 = 3600 + 120 + 5. Only hours and minutes appear, with the spacing exactly as the
		// expected string has it.
		assertEquals("1 hour(s)2 minute(s) ", RMEUtil.getFormatedTimeString(3725));
		assertEquals("2 hour(s)", RMEUtil.getFormatedTimeString(7200));
		// 90000 = 86400 + 3600 gives days and hours. Exact multiples such as 172800 drop the zero
		// lower unit.
		assertEquals("1 day(s)1 hour(s)", RMEUtil.getFormatedTimeString(90000));
		assertEquals("2 day(s)", RMEUtil.getFormatedTimeString(172800));
	}
}
