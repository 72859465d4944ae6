/*
 * Parses an inline metadata document through Util.getBaseElement and checks that a table which
 * extends another is given its parent's properties. Asking about support twice must not add the
 * inherited properties a second time.
 */
package com.adventnet.wifi.mediation.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.util.Util;

public class APMetaDataTest {

	/**
	 * RadioTable lists only preamble and gets channel through extends="BaseRadioTable"; RadioBean
	 * maps to RadioTable.
	 */
	private static final String XML = "<APMetaData>"
			+ "<Definition name=\"RadioBean\"><Table>RadioTable</Table></Definition>"
			+ "<Table name=\"BaseRadioTable\"><Property name=\"channel\"/></Table>"
			+ "<Table name=\"RadioTable\" extends=\"BaseRadioTable\"><Property name=\"preamble\"/></Table>"
			+ "</APMetaData>";

	@BeforeClass
	public static void useJdkParser() {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void takesTheParentPropertiesOnceHoweverOftenItIsAsked() throws Exception {
		// getBaseElement builds the object from the root element, here APMetaData.
		APMetaData metaData = (APMetaData) Util.getBaseElement(XML);

		assertTrue(metaData.isSupported("RadioBean", "channel"));
		// The second lookup is the one that would add channel again if inheritance were applied on
		// every call.
		assertTrue(metaData.isSupported("RadioBean", "channel"));

		// channel plus preamble gives 2; three would mean the parent was merged twice.
		assertEquals(2, metaData.getTable("RadioTable").getProperties().size());
	}
}
