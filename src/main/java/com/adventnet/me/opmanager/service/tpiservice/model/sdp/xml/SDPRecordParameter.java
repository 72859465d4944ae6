package com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/** One attribute of a CI record of the on-premises service desk's XML CMDB API: its name (label) and value. */
public class SDPRecordParameter implements TPIModelInterface {

	private final String name;
	private final String value;

	public SDPRecordParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
