package com.adventnet.nms.extranet.rta.di.polling.common.model;

import java.io.Serializable;

/**
 * One comparison of a polling rule's match criteria: the property, the condition, the value
 * compared with and the type of the value.
 */
public class Compare implements Serializable
{
	private final String property;
	private final String condition;
	private final String value;
	private final String type;

	public Compare(String property, String condition, String value, String type)
	{
		this.property = property;
		this.condition = condition;
		this.value = value;
		this.type = type;
	}

	public String getProperty() { return property; }
	public String getCondition() { return condition; }
	public String getValue() { return value; }
	public String getType() { return type; }
}
