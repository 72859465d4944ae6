/*
 * Wraps a Format element that turns a parsed string into a typed value. formatValue first maps the
 * input through a matching Value child to its displayValue, then converts the result by the
 * numeric type attribute.
 */
package com.adventnet.wifi.mediation.outputparser;

import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.BaseElement;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Format extends ParserBaseElement {
	public Format(Element element) {
		super(element);
	}

	public String getName() {
		return getAttribute("name");
	}

	public int getType() {
		int type = getAttributeAsInt("type");
		// A missing type, read as -1, becomes 4, which matches none of convertValue's cases and so
		// keeps the string.
		if (type == -1) {
			type = 4;
		}
		return type;
	}

	public String getDisplayName() {
		String name = getAttribute("displayName");
		if (name == null) {
			name = getName();
		}
		return name;
	}

	public String getRegEx() {
		return getAttribute("regEx");
	}

	/**
	 * Value children without a value attribute are skipped; a child matches when keyRegEx is true
	 * and its pattern is found anywhere in the input, or when the value equals the input ignoring
	 * case.
	 */
	private BaseElement findMatchingValue(List childList, String substring) {
		for (int i = 0; i < childList.size(); i++) {
			BaseElement t = (BaseElement) childList.get(i);
			String attribValue = t.getAttribute("value");
			if (attribValue == null) {
				continue;
			}
			boolean rule = "true".equalsIgnoreCase(t.getAttribute("keyRegEx"));
			if (rule) {
				Pattern pattern = Pattern.compile(t.getAttribute("value"));
				Matcher matcher = pattern.matcher(substring);
				if (matcher.find()) {
					return t;
				}
			}
			if (attribValue.equalsIgnoreCase(substring)) {
				return t;
			}
		}
		return null;
	}

	private Object convertValue(String substring) {
		// Type 2 falls back to -1 on bad input, while types 5 and 6 let NumberFormatException
		// escape; type 3 is true only for the text true in any case.
		if (getType() == 2) {
			try {
				return new Integer(substring);
			} catch (NumberFormatException e) {
				return new Integer(-1);
			}
		}if (getType() == 3) {
			if (substring.equalsIgnoreCase("true")) {
				return new Boolean(true);
			}
			return new Boolean(false);
		}if (getType() == 5) {
			return new Float(substring);
		}if (getType() == 40) {
			return ConfigLoader.parseValue(substring);
		}
		if (getType() == 6) {
			return new Long(substring);
		}
		return substring;
	}

	public Object formatValue(String substring) {
		List childList = getChildSubTagsByName("Value");
		if ((childList == null) || (childList.size() == 0)) {
			return convertValue(substring);
		}
		BaseElement b = findMatchingValue(childList, substring);
		if (b == null) {
			return convertValue(substring);
		}
		// The displayValue replaces the input before conversion, so a matching Value with
		// displayValue 1 under type 2 yields Integer 1.
		substring = b.getAttribute("displayValue");
		Util.printLog("ChildList : " + childList + "====" + b.getAttribute("displayName"));
		return convertValue(substring);
	}

	public String getValueDisplayName(String name) {
		List nodes = getChildSubTagsByName("Value");
		String pvalue = null;
		// Every node is scanned, so the last one whose value equals the name sets the result; null
		// when none does.
		for (int cnt = 0; cnt < nodes.size(); cnt++) {
			BaseElement node = (BaseElement) nodes.get(cnt);
			if ((node == null) || (!node.getAttribute("value").equals(name))) {
				continue;
			}
			pvalue = node.getAttribute("displayName");
		}
		return pvalue;
	}
}
