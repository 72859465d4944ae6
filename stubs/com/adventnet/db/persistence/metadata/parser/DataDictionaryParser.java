// Stand-in for the persistence platform's data-dictionary reader (com.adventnet.db.persistence.metadata.parser.DataDictionaryParser):
// reads a module's data-dictionary.xml (<data-dictionary name="M"><table name="T"><columns><column name="C">
// <data-type>BIGINT</data-type><max-size>..</max-size><nullable>..</nullable>...) into a DataDictionary.
package com.adventnet.db.persistence.metadata.parser;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import java.io.InputStream;
import java.net.URL;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a data-dictionary XML file into a DataDictionary, reading each column's type, size and
 * null-ability (defaults CHAR, -1, true) and mapping the type to a java.sql.Types code, VARCHAR
 * when unlisted; tables get no primary key and no column is marked generated.
 */
public final class DataDictionaryParser {

	private DataDictionaryParser() {
	}

	/** The dictionary the file at the URL declares; an unreadable file throws. */
	public static DataDictionary getDataDictionary(URL url) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root;
		try (InputStream in = url.openStream()) {
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		}
		DataDictionary dd = new DataDictionary(root.getAttribute("name"));
		NodeList tables = root.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			String tableName = table.getAttribute("name");
			List<ColumnDefinition> columns = new ArrayList<>();
			NodeList cols = table.getElementsByTagName("column");
			for (int j = 0; j < cols.getLength(); j++) {
				Element col = (Element) cols.item(j);
				String dataType = text(col, "data-type", "CHAR").toUpperCase();
				int maxSize = Integer.parseInt(text(col, "max-size", "-1").trim());
				boolean nullable = Boolean.parseBoolean(text(col, "nullable", "true").trim());
				columns.add(new ColumnDefinition(tableName, col.getAttribute("name"), dataType, sqlType(dataType), maxSize,
						nullable, false, null));
			}
			dd.addTableDefinition(new TableDefinition(tableName, columns, null));
		}
		return dd;
	}

	private static String text(Element parent, String tag, String dflt) {
		NodeList nl = parent.getElementsByTagName(tag);
		return nl.getLength() > 0 ? nl.item(0).getTextContent() : dflt;
	}

	private static int sqlType(String dataType) {
		switch (dataType) {
			case "BIGINT":
				return Types.BIGINT;
			case "INTEGER":
				return Types.INTEGER;
			case "BOOLEAN":
				return Types.BOOLEAN;
			case "DOUBLE":
				return Types.DOUBLE;
			case "TIMESTAMP":
			case "DATETIME":
				return Types.TIMESTAMP;
			default:
				return Types.VARCHAR;
		}
	}
}
