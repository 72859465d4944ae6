// Stand-in for the persistence platform's reader of persistence-configurations.xml
// (com.adventnet.persistence.ConfigurationParser): each element with a "name" and a "value" attribute is one setting.
package com.adventnet.persistence;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigurationParser {
	private final Map<String, String> values = new HashMap<>();

	public ConfigurationParser(String fileName) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		NodeList all = f.newDocumentBuilder().parse(new File(fileName)).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element e = (Element) all.item(i);
			if (e.hasAttribute("name") && e.hasAttribute("value")) {
				values.put(e.getAttribute("name"), e.getAttribute("value"));
			}
		}
	}

	public String getConfigurationValue(String name) {
		return values.get(name);
	}
}
