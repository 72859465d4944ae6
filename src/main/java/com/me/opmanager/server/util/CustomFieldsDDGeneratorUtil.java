package com.me.opmanager.server.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the data dictionary (conf/&lt;module&gt;/data-dictionary.xml) in step with the custom-field
 * columns added to the device and interface tables: a new column is declared under its table, a
 * longer text field gets its new max-size. A table no data dictionary declares is left alone.
 */
public class CustomFieldsDDGeneratorUtil {
	private static final CustomFieldsDDGeneratorUtil INSTANCE = new CustomFieldsDDGeneratorUtil();

	public static CustomFieldsDDGeneratorUtil getInstance() {
		return INSTANCE;
	}

	/** The data dictionary (conf/&lt;module&gt;/data-dictionary.xml under server.home) that declares the table; null when none does. */
	private File ddFile(String tableName) throws Exception {
		File[] modules = new File(System.getProperty("server.home", "."), "conf").listFiles(File::isDirectory);
		if (modules == null) {
			return null;
		}
		for (File module : modules) {
			File dd = new File(module, "data-dictionary.xml");
			if (dd.isFile() && table(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dd), tableName) != null) {
				return dd;
			}
		}
		return null;
	}

	private static Element table(Document doc, String tableName) {
		NodeList tables = doc.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element t = (Element) tables.item(i);
			if (t.getAttribute("name").equalsIgnoreCase(tableName)) {
				return t;
			}
		}
		return null;
	}

	private static void child(Document doc, Element parent, String tag, String text) {
		Element e = doc.createElement(tag);
		e.setTextContent(text);
		parent.appendChild(e);
	}

	/** Declares the new column: DOUBLE for a Numeric field, else CHAR of fieldLength. */
	public void addNewColumnInDD(String aliasName, String dataType, String fieldLength, String tableName) throws Exception {
		File file = ddFile(tableName);
		if (file == null) {
			return;
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element table = table(doc, tableName);
		if (table == null) {
			return;
		}
		NodeList columnsList = table.getElementsByTagName("columns");
		Element columns = columnsList.getLength() > 0 ? (Element) columnsList.item(0) : table;
		Element column = doc.createElement("column");
		column.setAttribute("name", aliasName);
		boolean numeric = "Numeric".equals(dataType);
		child(doc, column, "data-type", numeric ? "DOUBLE" : "CHAR");
		if (!numeric) {
			child(doc, column, "max-size", fieldLength);
		}
		child(doc, column, "nullable", "true");
		columns.appendChild(column);
		write(doc, file);
	}

	/** Sets the max-size of the column. */
	public void updateFieldLengthInDD(String aliasName, String fieldLength, String tableName) throws Exception {
		File file = ddFile(tableName);
		if (file == null) {
			return;
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		Element table = table(doc, tableName);
		if (table == null) {
			return;
		}
		NodeList cols = table.getElementsByTagName("column");
		for (int i = 0; i < cols.getLength(); i++) {
			Element col = (Element) cols.item(i);
			if (col.getAttribute("name").equalsIgnoreCase(aliasName)) {
				NodeList size = col.getElementsByTagName("max-size");
				if (size.getLength() > 0) {
					size.item(0).setTextContent(fieldLength);
				} else {
					child(doc, col, "max-size", fieldLength);
				}
				write(doc, file);
				return;
			}
		}
	}

	private static void write(Document doc, File file) throws Exception {
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(file));
	}
}
