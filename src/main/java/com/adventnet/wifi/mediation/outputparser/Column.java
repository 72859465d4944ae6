/*
 * Wraps a Column element of the output parser XML, exposing its name, two disable flags and its
 * nested Value children.
 */
package com.adventnet.wifi.mediation.outputparser;

import com.adventnet.wifi.mediation.xml.BaseElement;

import java.util.List;

import org.w3c.dom.Element;

public class Column extends ParserBaseElement {
	public Column(Element element) {
		super(element);
	}

	public String getName() {
		return getAttribute("name");
	}

	public boolean isStoreColumnDisabled() {
		return isFalse("storeColumn");
	}

	public boolean isValueColumnDisabled() {
		return isFalse("valueColumn");
	}

	public List getValues() {
		return getChildSubTagsByName("Value");
	}

	public boolean hasValues() {
		List valueList = getValues();
		if ((valueList == null) || (valueList.size() == 0)) {
			return false;
		}
		return true;
	}

	/**
	 * Each Value child's value attribute is compared exactly and case-sensitively; with no
	 * children the result is false.
	 */
	public boolean hasValue(String attributeValue) {
		List valueList = getValues();
		for (int i = 0; i < valueList.size(); i++) {
			BaseElement bElement = (BaseElement) valueList.get(i);
			if (attributeValue.equals(bElement.getAttribute("value"))) {
				return true;
			}
		}
		return false;
	}
}
