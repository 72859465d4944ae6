/*
 * Holds one TEXTUAL-CONVENTION: name and syntax are fixed when built, while status, description,
 * reference and module stay null until package code sets them.
 */
package com.adventnet.snmp.mibs;

/** A TEXTUAL-CONVENTION of a MIB module. */
public class MibTC
{
	final String name;
	final LeafSyntax syntax;
	String status;
	String description;
	String reference;
	MibModule module;

	MibTC(String name, LeafSyntax syntax)
	{
		this.name = name;
		this.syntax = syntax;
	}

	public String getName()
	{
		return name;
	}

	public LeafSyntax getSyntax()
	{
		// The shared LeafSyntax itself, not a copy.
		return syntax;
	}

	public String getStatus()
	{
		return status;
	}

	public String getTCDescription()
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
