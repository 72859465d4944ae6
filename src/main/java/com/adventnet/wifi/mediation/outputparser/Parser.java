/*
 * Wraps the root element of the output parser definition and finds a Command by name.
 */
package com.adventnet.wifi.mediation.outputparser;

import java.util.List;

import org.w3c.dom.Element;

public class Parser extends ParserBaseElement {
	public Parser(Element element) {
		super(element);
	}

	public List getCommands() {
		return getChildSubTagsByName("Command");
	}

	public Command getCommand(String substring) {
		Object obj = null;
		Command t = null;
		if (substring == null) {
			return null;
		}
		List childList = getCommands();
		for (int i = 0; i < childList.size(); i++) {
			t = (Command) childList.get(i);
			obj = t.getName();
			// A command matches by its name attribute or by any Name child text; the first such
			// command in document order is returned.
			if (substring.equals(obj)) {
				return t;
			}
			obj = t.getTextNodesAsList("Name");
			if (((List) obj).contains(substring)) {
				return t;
			}
		}

		return null;
	}
}
