/*
 * Builds an NCMCompRuleCriteria row in memory for each case and runs
 * ComplianceChecker.validateSimpleCriteria against a fixed running configuration. Condition 10
 * needs the pattern lines present, 20 needs them absent, 30 needs them as consecutive lines and 40
 * needs that block not to appear. Pattern lines are separated by newlines and may be regular
 * expressions, as hostname core\d+ shows.
 */
package com.adventnet.ncm.devicemgmt.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A simple compliance rule's criterion against a running configuration: lines that must (or must
 * not) be present, whole lines only, an exact count, and lines that must follow each other as a block.
 */
public class ComplianceCheckerTest {

	/**
	 * transport input ssh appears twice, under two vty blocks, and ip http server appears only
	 * inside a longer line, which the tests use for the count and whole-line cases.
	 */
	private static final String RUNNING = "hostname core1\n"
			+ "service password-encryption\n"
			+ "no ip http server secure\n"
			+ "line vty 0 4\n"
			+ " exec-timeout 5 0\n"
			+ " transport input ssh\n"
			+ "line vty 5 15\n"
			+ " transport input ssh\n";

	private static boolean check(int condition, String pattern, String allowedCount) throws Exception {
		return check(condition, pattern, allowedCount, null);
	}

	/**
	 * failedLines, when not null, receives entries for pattern lines that did not match.
	 */
	private static boolean check(int condition, String pattern, String allowedCount, ArrayList failedLines) throws Exception {
		Row criterion = new Row("NCMCompRuleCriteria");
		criterion.set("CONDITION", condition);
		criterion.set("PATTERN", pattern);
		criterion.set("ALLOWED_COUNT", allowedCount);
		return ComplianceChecker.getInstance().validateSimpleCriteria(criterion, "Running", RUNNING, null, failedLines);
	}

	@Test
	public void linesMustBePresentAsWholeLines() throws Exception {
		assertTrue(check(10, "service password-encryption\nhostname core\\d+", "0"));
		// ip http server occurs only as part of the line no ip http server secure, so a whole-line
		// match fails.
		assertFalse(check(10, "no ip http server", "0"));
		ArrayList failed = new ArrayList();
		assertFalse(check(10, "hostname core1\nip ssh version 2\n\nlogging buffered", "0", failed));
		assertEquals(Arrays.asList(2, 3), failed);
	}

	@Test
	public void allowedCountMeansExactlyThatMany() throws Exception {
		assertTrue(check(10, "transport input ssh", "2"));
		// The line appears twice, so an allowed count of 1 fails even though the line is present.
		assertFalse(check(10, "transport input ssh", "1"));
		// The line appears once, so an allowed count of 2 fails.
		assertFalse(check(10, "service password-encryption", "2"));
	}

	@Test
	public void forbiddenLinesMustBeAbsent() throws Exception {
		assertTrue(check(20, "ip http server\nsnmp-server community public RO", null));
		assertFalse(check(20, "ip http server\nhostname core1", null));
	}

	@Test
	public void blockLinesMustFollowEachOther() throws Exception {
		assertTrue(check(30, "line vty 0 4\nexec-timeout 5 0\ntransport input ssh", "0"));
		// exec-timeout 5 0 sits between these two lines in the first vty block, so they are not
		// consecutive.
		assertFalse(check(30, "line vty 0 4\ntransport input ssh", "0"));
		// The second vty block has the two lines back to back once, matching the allowed count of
		// 1.
		assertTrue(check(30, "line vty 5 15\ntransport input ssh", "1"));
		assertFalse(check(40, "line vty 5 15\ntransport input ssh", null));
		assertTrue(check(40, "line vty 5 15\nexec-timeout 5 0", null));
	}
}
