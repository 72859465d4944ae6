/*
 * Builds a DOM element with one attribute and one child and sets it as a DataObject's payload. The
 * object goes through Java serialization into a byte array and is read back. The test then checks
 * that the data type is ELEMENT_DATA and that the attribute value and the child name came through.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The envelope keeps its XML element payload when it is serialized from one server to another. */
public class DataObjectTest {

	@Test
	public void elementPayloadSurvivesSerialization() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("DevicePackage");
		root.setAttribute("DEVICETYPE", "dobj-type");
		root.appendChild(doc.createElement("Graph"));
		DataObject sent = new DataObject();
		sent.setElementData(root);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sent);
		}
		DataObject received;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			received = (DataObject) in.readObject();
		}

		// The checks compare content rather than identity, because deserialization yields a new
		// object graph built from the bytes.
		assertEquals(DataObject.ELEMENT_DATA, received.getDataType());
		assertEquals("dobj-type", received.getElementData().getAttribute("DEVICETYPE"));
		assertEquals("Graph", received.getElementData().getFirstChild().getNodeName());
	}
}
