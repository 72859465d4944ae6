// Stand-in for the persistence platform's XML-to-DataObject reader (com.adventnet.persistence.xml.Xml2DoConverter):
// reads a data file whose root element holds one element per row, named as its table, with the columns as attributes
// (<UIPages PAGE_ID="1" NAME="..."/>), into a DataObject of new rows. Values are typed by the table's definition.
package com.adventnet.persistence.xml;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.File;
import java.sql.Types;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the file with DOCTYPE declarations refused, then turns each element child of the root
 * into a row. An attribute of a known column is trimmed and becomes a Long, Integer, Boolean or
 * Double by its SQL type, so a malformed number throws NumberFormatException. Other values stay
 * strings.
 */
public class Xml2DoConverter {

	public static DataObject transform(String xmlFilePath) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new File(xmlFilePath)).getDocumentElement();
		DataObject dObj = new WritableDataObject();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			dObj.addRow(toRow((Element) node));
		}
		return dObj;
	}

	private static Row toRow(Element element) throws Exception {
		String tableName = element.getTagName();
		TableDefinition td = MetaDataUtil.getTableDefinitionByName(tableName);
		Row row = new Row(td != null ? td.getTableName() : tableName);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			ColumnDefinition cd = td != null ? td.getColumnDefinitionByName(attr.getNodeName()) : null;
			row.set(attr.getNodeName(), convert(attr.getNodeValue(), cd));
		}
		return row;
	}

	private static Object convert(String value, ColumnDefinition cd) {
		if (cd == null || value == null) {
			return value;
		}
		switch (cd.getSQLType()) {
			case Types.BIGINT:
				return Long.valueOf(value.trim());
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return Integer.valueOf(value.trim());
			case Types.BOOLEAN:
			case Types.BIT:
				return Boolean.valueOf(value.trim());
			case Types.DOUBLE:
			case Types.FLOAT:
				return Double.valueOf(value.trim());
			default:
				return value;
		}
	}
}
