/*
 * Defines the store for SecurityModelEntry objects: subclasses add an entry under an explicit key
 * or one they derive from it, modify, remove and look entries up by index, enumerate them, and
 * write or read the table through object streams. The database flag, config flag and
 * DatabaseOperations setters do nothing unless a subclass overrides them.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.utils.DatabaseOperations;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/* Provides the necessary methods for handling of SecurityModelEntries.
*/

public abstract class  SecurityModelTable
{

	public abstract boolean addEntry (SecurityModelEntry entry, String entryKey);
	public abstract boolean addEntry (SecurityModelEntry entry);
	public abstract boolean modifyEntry (SecurityModelEntry entry);
	public abstract boolean removeEntry (SecurityModelEntry entry);
	public abstract SecurityModelEntry getEntry (Object index);
	public abstract Enumeration getEnumeration ();

	public abstract void serialize (ObjectOutputStream buff);

	public abstract void deSerialize (ObjectInputStream buff);

	public void setV3DatabaseFlag (boolean val) {}

	public void setV3ConfigFlag (boolean val) {}

	protected void setDBOperations (DatabaseOperations operations)
	{;}
}
