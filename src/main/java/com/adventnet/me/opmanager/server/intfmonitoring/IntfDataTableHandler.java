package com.adventnet.me.opmanager.server.intfmonitoring;

import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;

/**
 * The tables of the interfaces' collected data (the family IFHCRAWDATA of the raw 64-bit
 * counter samples, see DynamicTableHandler).
 */
public class IntfDataTableHandler
{
	public static final String IFHC_RAW_TABLE = "IFHCRAWDATA";//No I18N

	private static final IntfDataTableHandler INSTANCE = new IntfDataTableHandler();

	private IntfDataTableHandler()
	{
	}

	public static IntfDataTableHandler getInstance()
	{
		return INSTANCE;
	}

	/** The raw table the interface samples are now written to. */
	public String getIfHCRaw()
	{
		return DynamicTableHandler.getInstance().getCurrentTable(IFHC_RAW_TABLE);
	}
}
