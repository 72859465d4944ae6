package com.adventnet.snmp.snmp2;

import java.util.Hashtable;

/**
 * The security models of an SnmpAPI: for each model number its table and entry classes and
 * the table instance. Registered: 1 and 2 community based (v1, v2c), 3 USM.
 */
public class SecurityProvider
{
	private final Hashtable classNames = new Hashtable();
	private final Hashtable tables = new Hashtable();

	SecurityProvider(SnmpAPI api)
	{
		String[] community = { "com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable",
				"com.adventnet.snmp.snmp2.security.community.SnmpCommunityEntry" };
		String[] usm = { "com.adventnet.snmp.snmp2.usm.USMUserTable", "com.adventnet.snmp.snmp2.usm.USMUserEntry" };
		classNames.put(Integer.valueOf(1), community);
		classNames.put(Integer.valueOf(2), community);
		classNames.put(Integer.valueOf(3), usm);
		SecurityModelTable commTable = new com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable();
		tables.put(Integer.valueOf(1), commTable);
		tables.put(Integer.valueOf(2), commTable);
		tables.put(Integer.valueOf(3), new com.adventnet.snmp.snmp2.usm.USMUserTable());
	}

	/** Registers a security model by the classes of its table and entries. */
	public void registerSecurityModel(int securityModel, String tableClass, String entryClass)
	{
		classNames.put(Integer.valueOf(securityModel), new String[] { tableClass, entryClass });
	}

	/** Creates the table of a registered model from its table class (once). */
	public SecurityModelTable createTable(int securityModel) throws SnmpException
	{
		SecurityModelTable t = getTable(securityModel);
		if (t != null) return t;
		String[] c = getClassNames(securityModel);
		if (c == null) throw new SnmpException("Security model " + securityModel + " is not registered");
		try {
			t = (SecurityModelTable) Class.forName(c[0]).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new SnmpException("Cannot create the table of security model " + securityModel + ": " + e);
		}
		tables.put(Integer.valueOf(securityModel), t);
		return t;
	}

	/** { table class, entry class } of the model, or null when it is not registered. */
	public String[] getClassNames(int securityModel)
	{
		return (String[]) classNames.get(Integer.valueOf(securityModel));
	}

	public boolean isSupportedSecurityModel(int securityModel)
	{
		return classNames.containsKey(Integer.valueOf(securityModel));
	}

	public SecurityModelTable getTable(int securityModel)
	{
		return (SecurityModelTable) tables.get(Integer.valueOf(securityModel));
	}
}
