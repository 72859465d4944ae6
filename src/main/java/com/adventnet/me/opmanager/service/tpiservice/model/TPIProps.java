package com.adventnet.me.opmanager.service.tpiservice.model;

/**
 * One property (key and value) of an integration's settings (table TPIProps).
 */
public class TPIProps implements TPIModelInterface {

	private final String property;
	private String value;
	private Long tpi_id;

	public TPIProps(String property, String value) {
		this.property = property;
		this.value = value;
	}

	/** A stored property of the settings whose ID is tpi_id. */
	public TPIProps(Long tpi_id, String property, String value) {
		this(property, value);
		this.tpi_id = tpi_id;
	}

	/** The ID of the settings the property is stored under; null before it is stored. */
	public Long getTpi_id() {
		return tpi_id;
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
