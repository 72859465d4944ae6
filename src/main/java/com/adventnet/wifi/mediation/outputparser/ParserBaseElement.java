/*
 * Common base for the output parser element wrappers, reporting this package's name through
 * getPackage.
 */
package com.adventnet.wifi.mediation.outputparser;

import com.adventnet.wifi.mediation.xml.BaseElement;

import org.w3c.dom.Element;

public class ParserBaseElement extends BaseElement {
	public ParserBaseElement(Element element) {
		super(element);
	}

	public String getPackage() {
		return "com.adventnet.wifi.mediation.outputparser";
	}
}
