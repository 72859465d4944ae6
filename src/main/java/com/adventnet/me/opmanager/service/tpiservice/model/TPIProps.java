package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One property (key and value) of an integration's settings (table TPIProps).
 */
public class TPIProps implements TPIModelInterface {

	private final String property;
	private String value;

	public TPIProps(String property, String value) {
		this.property = property;
		this.value = value;
	}

	public String getProperty() {
		return property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
