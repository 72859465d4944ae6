package com.adventnet.snmp.mibs;

import java.util.Vector;

/** The parse errors of one kind met in a MIB module. */
public class MibErrorMessages
{
	private final String type;
	private final String message;
	private final Vector errors = new Vector();

	MibErrorMessages(String type, String message)
	{
		this.type = type;
		this.message = message;
	}

	void add(ErrorObject e)
	{
		errors.addElement(e);
	}

	public String getType()
	{
		return type;
	}

	public String getErrorMessage()
	{
		return message;
	}

	/** The ErrorObjects. */
	public Vector getErrorObjects()
	{
		return errors;
	}
}
