package com.adventnet.me.opmanager.tools.confchanges;

import java.util.Hashtable;

/**
 * One step of an upgrade's database migration: executeUpdate applies it, executeRevert takes it
 * back. The arguments are the settings of the upgrade run.
 */
public interface DBMigrationIfc
{
	public void executeUpdate(Hashtable args);

	public void executeRevert(Hashtable args);
}
