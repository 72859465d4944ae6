/*
 * Checks ErrorUtil's knowledge-base lookup against the UNKNOWN_HOST_URL general property, which is
 * added only when absent, and checks the format of remark messages.
 */
package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.adventnet.netutils.fw.i18n.I18nUtil;

import testsupport.TestDb;

/**
 * Remarks are the message of a key followed by its argument; known errors carry a knowledge-base link
 * taken from the general properties.
 */
public class ErrorUtilTest {

	/**
	 * Set only when the test inserted the property, so the clean-up leaves an existing property
	 * alone.
	 */
	private boolean made;

	@After
	public void cleanUp() throws Exception {
		if (made) {
			TestDb.sql("DELETE FROM GeneralProperty WHERE KEY = 'UNKNOWN_HOST_URL'");
		}
	}

	@Test
	public void remarksAndKnowledgeBaseLinks() throws Exception {
		List<String> url = TestDb.rows("SELECT VALUE FROM GeneralProperty WHERE KEY = 'UNKNOWN_HOST_URL'");
		if (url.isEmpty()) {
			TestDb.sql("INSERT INTO GeneralProperty (KEY, VALUE) VALUES ('UNKNOWN_HOST_URL', 'http://127.0.0.1/kb/unknown-host')");
			made = true;
			url = TestDb.rows("SELECT VALUE FROM GeneralProperty WHERE KEY = 'UNKNOWN_HOST_URL'");
		}
		assertEquals(url.get(0), ErrorUtil.getReadKB(ErrorUtil.UNKNOWN_HOST));
		// An error with no link configured gives null.
		assertNull(ErrorUtil.getReadKB(ErrorUtil.SCAN_IN_PROGRESS));

		// The remark is the localized message, then " - ", then the argument in single quotes.
		assertEquals(I18nUtil.getMsg(ErrorUtil.UNREACHABLE_HOST) + " - '10.1.1.1'", ErrorUtil.getRemarksMsg(ErrorUtil.UNREACHABLE_HOST, "10.1.1.1"));
		// With an empty argument, the English message stands alone, without the dash or the
		// quotes.
		assertEquals(I18nUtil.getENMsg(ErrorUtil.UNREACHABLE_HOST), ErrorUtil.getRemarksENMsg(ErrorUtil.UNREACHABLE_HOST, ""));
		// A null key gives an empty string, whatever the argument.
		assertEquals("", ErrorUtil.getRemarksMsg(null, "10.1.1.1"));
	}
}
