/*
 * Holds one SMIv1 trap definition; name, enterprise and number are fixed when built, and the other
 * fields stay null or empty until package code sets them.
 */
package com.adventnet.snmp.mibs;

import java.util.Vector;

/** A TRAP-TYPE (SMIv1) of a MIB module: enterprise, variables and its specific number. */
public class MibTrap
{
	final String name;
	final String enterprise;
	final int value;
	Vector variables = new Vector();
	String description;
	String reference;
	MibModule module;

	MibTrap(String name, String enterprise, int value)
	{
		this.name = name;
		this.enterprise = enterprise;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getEnterprise()
	{
		return enterprise;
	}

	public int getValue()
	{
		return value;
	}

	public Vector getVariables()
	{
		// Returns the live Vector, so changes made by a caller show in the trap.
		return variables;
	}

	public String getDescription()
	{
		return description;
	}

	public String getReference()
	{
		return reference;
	}

	public String toString()
	{
		return name;
	}
}
