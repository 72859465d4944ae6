/*
 * Carries one payload between servers through Java serialization. The plain fields use default
 * serialization. The DOM element is held transient and travels as XML text: writeObject writes it
 * after the default fields, and readObject parses it back into a new document, so both methods
 * must keep the same order. Each payload setter also sets dataType, which tells the receiver which
 * getter holds the payload.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The envelope that central and probe servers exchange: a payload (a Java object, data type 0,
 * or an XML element, data type 1), the module it is for (notification type), the operation
 * (0 add, 2 update, 4 delete), the sending region and free user properties.
 */
public class DataObject implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int OBJECT_DATA = 0;
	public static final int ELEMENT_DATA = 1;

	private Object objectData;
	/**
	 * Kept out of default serialization; writeObject and readObject carry it as XML text instead.
	 */
	private transient Element elementData;
	/**
	 * Stays OBJECT_DATA until setElementData is called.
	 */
	private int dataType = OBJECT_DATA;
	private int notificationType;
	private int operationType;
	private String regionID;
	private Properties userProperties;

	public Object getObjectData() {
		return objectData;
	}

	/**
	 * Switches dataType to OBJECT_DATA but leaves any earlier element in place, so the setter
	 * called last decides dataType.
	 */
	public void setObjectData(Object objectData) {
		this.objectData = objectData;
		this.dataType = OBJECT_DATA;
	}

	public Element getElementData() {
		return elementData;
	}

	public void setElementData(Element elementData) {
		this.elementData = elementData;
		this.dataType = ELEMENT_DATA;
	}

	public int getDataType() {
		return dataType;
	}

	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public int getOperationType() {
		return operationType;
	}

	public void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public String getRegionID() {
		return regionID;
	}

	public void setRegionID(String regionID) {
		this.regionID = regionID;
	}

	public Properties getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Properties userProperties) {
		this.userProperties = userProperties;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		String xml = null;
		if (elementData != null) {
			try {
				StringWriter sw = new StringWriter();
				Transformer t = TransformerFactory.newInstance().newTransformer();
				// Leaves out the XML declaration so the string holds only the element's markup.
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				t.transform(new DOMSource(elementData), new StreamResult(sw));
				xml = sw.toString();
			} catch (TransformerException e) {
				throw new IOException(e);
			}
		}
		// Written even when null, so readObject always finds exactly one object after the default
		// fields and treats null as no element.
		out.writeObject(xml);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String xml = (String) in.readObject();
		if (xml != null) {
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				// Any input with a DOCTYPE fails to parse, and the SAXException is rethrown as an
				// IOException, which fails the whole deserialization.
				f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				// The element comes back as the root of a new document, not attached to the
				// document it came from on the sending side.
				elementData = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			} catch (ParserConfigurationException e) {
				throw new IOException(e);
			} catch (SAXException e) {
				throw new IOException(e);
			}
		}
	}

	@Override
	public String toString() {
		return "DataObject[module=" + notificationType + ",operation=" + operationType + ",region=" + regionID + "]";
	}
}
