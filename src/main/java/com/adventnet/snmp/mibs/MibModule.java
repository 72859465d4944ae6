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
	final Vector textualConventions = new Vector();
	final Vector traps = new Vector();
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

	/** The MibTCs the module defines. */
	public Vector getTextualConventions()
	{
		return textualConventions;
	}

	/** The MibTraps (TRAP-TYPE) the module defines. */
	public Vector getTraps()
	{
		return traps;
	}

	/** The nodes the module defines whose parent it does not define (the tops of its subtrees). */
	public Vector getTopNodes()
	{
		Vector v = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			MibNode n = (MibNode) nodes.elementAt(i);
			if ((n.parent == null || n.parent.module != this) && !v.contains(n)) v.addElement(n);
		}
		return v;
	}

	public String toString()
	{
		return name;
	}
}
