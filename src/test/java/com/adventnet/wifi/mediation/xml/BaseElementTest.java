/*
 * Parses a two-entry Mibs document with Util.getBaseElement and calls removeMatchedNode with a
 * child tag name and a value in a Properties object. The test then checks that only the entry
 * whose oid_value child holds that value is dropped, and that the other entry keeps both of its
 * children.
 */
package com.adventnet.wifi.mediation.xml;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.util.Util;

public class BaseElementTest {

	@BeforeClass
	public static void useJdkParser() {
		// Sets the parser factory to the JDK's built-in implementation before any parse in this
		// class, so the result does not depend on which parser jars the class path holds.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void removesTheMatchedEntryAndKeepsTheOthersWhole() throws Exception {
		BaseElement root = Util.getBaseElement("<Mibs>"
				+ "<Mib><name>mac</name><oid_value>1.4.1</oid_value></Mib>"
				+ "<Mib><name>route</name><oid_value>1.4.2</oid_value></Mib></Mibs>");
		Properties include = new Properties();
		include.setProperty("nodeName", "oid_value");
		include.setProperty("value", "1.4.1");

		root.removeMatchedNode(include, null);

		List left = root.getChildNodes();
		assertEquals(1, left.size());
		assertEquals("route", ((BaseElement) left.get(0)).getTextNodeAsString("name"));
		assertEquals("1.4.2", ((BaseElement) left.get(0)).getTextNodeAsString("oid_value"));
	}
}
