/*
 * Checks that Result.getMatchingResult passes over a nested Result that has no cmd_pattern and
 * returns the child whose pattern matches the command text.
 */
package com.adventnet.wifi.mediation.xml;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.util.Util;

public class ResultTest {

	/**
	 * The outer Result wraps two nested ones and the first lacks cmd_pattern, so taking it would
	 * make the assertion see "No pattern".
	 */
	private static final String XML = "<ResultPatterns><Result>"
			+ "<Result><message>No pattern</message></Result>"
			+ "<Result><cmd_pattern>channel</cmd_pattern><message>Channel</message></Result>"
			+ "</Result></ResultPatterns>";

	@BeforeClass
	public static void useJdkParser() {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void aChildWithoutCmdPatternIsPassedOver() throws Exception {
		Result parent = (Result) Util.getBaseElement(XML).getChildSubTagsByName("Result").get(0);

		assertEquals("Channel", parent.getMatchingResult("channel 99").getMessage());
	}
}
