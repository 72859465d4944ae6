/*
 * Wraps a DataFormatter element and picks which of its Format children applies to a given key.
 */
package com.adventnet.wifi.mediation.outputparser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class DataFormatter extends ParserBaseElement {
	public DataFormatter(Element element) {
		super(element);
	}

	public boolean isAddAllKeys() {
		String value = getAttribute("addAllKeys");
		// A missing addAllKeys attribute counts as true; only a present value other than true,
		// ignoring case, gives false.
		if ((value != null) && (!("true".equalsIgnoreCase(value)))) {
			return false;
		}
		return true;
	}

	public List getFormats() {
		return getChildSubTagsByName("Format");
	}

	public Format getFormat(String substring) {
		List childList = getFormats();
		if ((childList == null) || (childList.size() == 0)) {
			return null;
		}
		// Formats are tried in order and the first hit wins: with keyRegEx true the name pattern
		// may match anywhere in the key, so name speed matches key maxspeed, and any format also
		// matches on exact name equality.
		for (int i = 0; i < childList.size(); i++) {
			Format t = (Format) childList.get(i);
			boolean keyRegEx = Boolean.valueOf(
					t.getAttribute("keyRegEx")).booleanValue();
			if (keyRegEx) {
				Pattern pattern = Pattern.compile(t.getAttribute("name"));
				Matcher matcher = pattern.matcher(substring);
				if (matcher.find()) {
					return t;
				}
			}
			if (substring.equals(t.getAttribute("name"))) {
				return t;
			}
		}

		return null;
	}
}
