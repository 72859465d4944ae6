package com.adventnet.snmp.mibs;

import java.util.Hashtable;
import java.util.Vector;

/** A loaded MIB module: its name, file, imports and the nodes it defines. */
public class MibModule
{
	final String name;
	final String fileName;
	final Hashtable imports = new Hashtable();
	final Vector nodes = new Vector();
	final Hashtable typeDefs = new Hashtable();
	final Vector errors = new Vector();
	MibOperations ops;

	MibModule(String name, String fileName)
	{
		this.name = name;
		this.fileName = fileName;
	}

	public String getName()
	{
		return name;
	}

	public String getFileName()
	{
		return fileName;
	}

	/** Imported module name to the Vector of names imported from it. */
	public Hashtable getImports()
	{
		return imports;
	}

	public String toString()
	{
		return name;
	}
}
