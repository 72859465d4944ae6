package com.adventnet.netflow.utils;

/**
 * Parts of the flow report queries that depend on what the report is about.
 */
public class GenerateQueryHandler
{
	/**
	 * The condition on an INTERFACE_ID column that keeps the interfaces of a report: those of the
	 * device (router) with the given id, or, for -1, all interfaces, or those of the interface
	 * group igName when one is given.
	 */
	public String getQueryForDeviceList(long deviceID, String igName)
	{
		if (deviceID != -1)
		{
			return " in (select INTERFACE_ID from NetFlow_Interface where ROUTER_ID = " + deviceID + ") ";
		}
		if (igName != null && !igName.isEmpty())
		{
			return " in (select BussDeviceMap.DEVICE_ID from BussDeviceMap join BusinessView on BusinessView.BUSS_ID = BussDeviceMap.BUSS_ID where BusinessView.BUSS_NAME = '" + igName.replace("'", "''") + "') ";
		}
		return " in (select INTERFACE_ID from NetFlow_Interface) ";
	}
}
