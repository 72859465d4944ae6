/*
 * Looks up a model name through TemplateParser for a Device built from a DeviceTable row. For a
 * vendor that the templates do not name, the lookup must return null.
 */
package com.adventnet.wifi.mediation.parser;

import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.relational.Row;

public class TemplateParserTest {

	@BeforeClass
	public static void useJdkParser() {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void aVendorTheTemplatesDoNotNameHasNoModel() throws Exception {
		// The device is built from a row, not from the numeric constructor used in other tests.
		Row data = new Row("DeviceTable");
		data.set("ipaddress", "127.0.0.1");
		data.set("vendor", Integer.valueOf(99));
		data.set("model", Integer.valueOf(1));

		// A vendor the templates do not name gives null here instead of an exception.
		assertNull(TemplateParser.getInstance().getModelAsString(new Device(data)));
	}
}
