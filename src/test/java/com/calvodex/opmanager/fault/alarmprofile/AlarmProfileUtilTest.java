/*
 * Checks that AlarmProfileUtil.validateCondition evaluates a match pattern of numbered criteria
 * joined by AND, OR and brackets, looking up each number in a map of criterion results. Each test
 * takes the shared instance from getInstance and passes a fresh map, so no results carry over
 * between calls.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class AlarmProfileUtilTest {

	/**
	 * The system property applies to the whole JVM, so it stays set for every later test run in
	 * the same JVM.
	 */
	@BeforeClass
	public static void jdkXmlParser() {
		// as conf/startup.conf sets it for the program
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	/**
	 * Maps criterion numbers 1, 2 and 3 to the given outcomes, in argument order.
	 */
	private static Map<Integer, Boolean> results(boolean one, boolean two, boolean three) {
		Map<Integer, Boolean> values = new HashMap<Integer, Boolean>();
		values.put(1, one);
		values.put(2, two);
		values.put(3, three);
		return values;
	}

	@Test
	public void matchPatternCombinesTheCriteriaResults() {
		AlarmProfileUtil util = AlarmProfileUtil.getInstance();
		assertTrue(util.validateCondition("(1 AND (2 OR 3))", results(true, false, true)));
		assertFalse(util.validateCondition("(1 AND (2 OR 3))", results(true, false, false)));
		assertFalse(util.validateCondition("(1 AND (2 OR 3))", results(false, true, true)));
	}

	@Test
	public void andBindsTighterThanOr() {
		AlarmProfileUtil util = AlarmProfileUtil.getInstance();
		// read as 1 OR (2 AND 3)
		assertTrue(util.validateCondition("(1 OR 2 AND 3)", results(true, false, false)));
		assertFalse(util.validateCondition("(1 OR 2 AND 3)", results(false, true, false)));
	}

	@Test
	public void criterionTenIsNotReadAsCriterionOne() {
		Map<Integer, Boolean> values = new HashMap<Integer, Boolean>();
		values.put(1, false);
		values.put(10, true);
		// Only criterion 10 is true, so the result is true only when the digits 1 and 0 are read
		// as one number.
		assertTrue(AlarmProfileUtil.getInstance().validateCondition("(1 OR 10)", values));
	}
}
