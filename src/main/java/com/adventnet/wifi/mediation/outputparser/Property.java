/*
 * Wraps a Property element, reading its attributes and supplying defaults for the separator and
 * delimiter.
 */
package com.adventnet.wifi.mediation.outputparser;

import com.adventnet.wifi.mediation.util.Util;

import org.w3c.dom.Element;

public class Property extends ParserBaseElement {
	public Property(Element element) {
		super(element);
	}

	public String getName() {
		return getAttribute("name");
	}

	public String getStartString() {
		return getAttribute("startString");
	}

	public String getEndString() {
		return getAttribute("endString");
	}

	public String getType() {
		return getAttribute("type");
	}

	public boolean isTable() {
		return isType("table");
	}

	public boolean isIndex() {
		return isType("index");
	}

	/**
	 * Comparison ignores case, and a missing type attribute never matches.
	 */
	private boolean isType(String substring) {
		if (substring.equalsIgnoreCase(getAttribute("type"))) {
			return true;
		}
		return false;
	}

	public String getSeparator() {
		// The attribute is read under the spelling seperator; when absent, a colon is used and the
		// fallback is logged.
		String separator = getAttribute("seperator");
		if (separator == null) {
			Util.printLog("Seperator is not specified, Taking : as default Token");
			separator = ":";
		}
		return separator;
	}

	public String getDelimiter() {
		String value = getAttribute("delimiter");
		if (value == null) {
			Util.printLog("Delimiter is not specified, Taking Space as default Token");
			value = " ";
		}
		return value;
	}

	public String getRegEx() {
		return getAttribute("regEx");
	}

	public boolean isTableHeader() {
		String value = getAttribute("tableHeader");
		// Only an explicit false, in any case, disables the header; a missing attribute means
		// true.
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return true;
	}
}
