package com.adventnet.netflow.flow.util;

/**
 * Names of the flow module's configuration tables.
 */
public class NetFlowTables
{
	public static final String dscpGrpInfoTable = "DscpGroupInfo";
}
