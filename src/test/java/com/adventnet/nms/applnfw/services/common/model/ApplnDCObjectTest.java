/*
 * Round-trips an application data-collection config through ApplnDCObject and XMLDataWriter, then
 * checks the component, user properties and match criteria read back. Also checks
 * ApplnServerTest's validation rules and how many children it writes for a test whose only
 * argument is an empty PORT.
 */
package com.adventnet.nms.applnfw.services.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.junit.Test;

public class ApplnDCObjectTest {

	private static XMLNode read(File f) {
		return new XMLDataReader(f.getPath(), false).getRootNode();
	}

	@Test
	public void dataCollectionConfigSurvivesAWriteAndRead() throws Exception {
		File f = File.createTempFile("appln", ".xml");
		// One component with a 300 poll interval, active and not storing data, with one user
		// property, plus match criteria holding one filled and one empty OBJECT-PROPERTY-TEST.
		Files.writeString(f.toPath(), "<APPLN-DATA-COLLECTION ID='apache'>"
				+ "<CONFIG-PARAMS componentName='workers' dcXmlName='w.xml' dcDtdName='w.dtd' configClass='C' dcClass='D' pollInterval='300' active='true' storeData='false' sendEvent='true'>"
				+ "<USER-INFO><USER-PROPS propertyName='user' propertyValue='admin'/></USER-INFO></CONFIG-PARAMS>"
				+ "<MATCH-CRITERIA condition='AND'><OBJECT-PROPERTY-TEST objID='o1'>"
				+ "<STRING-COMPARE testProperty='type' testCondition='equals' expectedValue='Server'/></OBJECT-PROPERTY-TEST>"
				+ "<OBJECT-PROPERTY-TEST objID='empty'/></MATCH-CRITERIA></APPLN-DATA-COLLECTION>");
		File out = File.createTempFile("appln", ".xml");
		// The config is parsed, rebuilt as an element and written to a second file, which is
		// parsed again below.
		new XMLDataWriter(out.getPath(), new ApplnDCObject(read(f)).createXmlElement());

		ApplnDCObject back = new ApplnDCObject(read(out));
		assertEquals("apache", back.getID());
		ApplnComponent c = (ApplnComponent) back.getComponentVector().get(0);
		assertEquals("workers", c.getComponentName());
		assertEquals(300, c.getPollInterval());
		assertTrue(c.getActive());
		assertFalse(c.getStoreData());
		assertEquals("admin", c.getUserProperties().getProperty("user"));
		assertEquals("AND", back.getCriteria().getCondition());
		// Of the two OBJECT-PROPERTY-TEST elements only one comes back; the one without a
		// STRING-COMPARE is gone.
		assertEquals(1, back.getCriteria().getObjPropertyTest().size());
	}

	@Test
	public void serverTestIsValidOnlyWithAClassAndCompleteTestCases() {
		ApplnServerTest t = new ApplnServerTest();
		// Fails while the common arguments have no className.
		assertFalse(t.validate());
		Properties common = new Properties();
		common.put("className", "com.example.Test");
		t.setCommonArgs(common);
		Properties blank = new Properties();
		blank.put(" ", " ");
		// A test case whose only entry is a blank key with a blank value still validates.
		t.getTestCaseProps().add(blank);
		assertTrue(t.validate());
		Properties half = new Properties();
		half.put("status", " ");
		t.getTestCaseProps().add(half);
		// Adding a case with the key status and a blank value makes validation fail.
		assertFalse(t.validate());
	}

	@Test
	public void serverTestWithoutClassOrPortNumberWritesEveryTestCase() throws Exception {
		File f = File.createTempFile("appln", ".xml");
		Files.writeString(f.toPath(), "<APPLN-SERVER-TEST><COMMON-ARGS><PORT/></COMMON-ARGS>"
				+ "<TEST-CASE testProperty='status' expectedValue='up'/><TEST-CASE testProperty='code' expectedValue='200'/></APPLN-SERVER-TEST>");
		XMLNode out = new ApplnServerTest(read(f)).createXmlElement();
		// Two TEST-CASE elements and a COMMON-ARGS holding only an empty PORT give three child
		// nodes.
		assertEquals(3, out.getChildNodes().size());
	}
}
