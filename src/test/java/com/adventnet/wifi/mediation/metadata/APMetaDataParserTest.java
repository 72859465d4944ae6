/*
 * Loads each lab device's access point metadata through APMetaDataParser and compares what its
 * RadioTable supports. A device whose templates name a metadata file marks properties left out of
 * that file as unsupported. A device without such a file reports nothing unsupported.
 */
package com.adventnet.wifi.mediation.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.Device;

public class APMetaDataParserTest {

	@BeforeClass
	public static void useJdkParser() {
		// The JDK's built-in parser factory is chosen before any metadata XML is read.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void aPropertyTheDevicesMetadataLeavesOutIsUnsupported() throws Exception {
		// the lab D-Link names its own metadata file, the lab Netgear none
		Table dlinkRadio = APMetaDataParser.getAPMetaData(new Device("127.0.0.1", 91, 2700)).getTable("RadioTable");
		Table netgearRadio = APMetaDataParser.getAPMetaData(new Device("127.0.0.1", 90, 701)).getTable("RadioTable");

		// Only preamble is left out of the lab metadata file, and channel is the one property it
		// lists.
		assertEquals(Arrays.asList("preamble"), dlinkRadio.getUnsupportedPropertyNames());
		assertEquals(Arrays.asList("channel"), dlinkRadio.getSupportedPropertyNames());
		// Without a metadata file no property is marked unsupported.
		assertTrue(netgearRadio.getUnsupportedPropertyNames().isEmpty());
	}
}
