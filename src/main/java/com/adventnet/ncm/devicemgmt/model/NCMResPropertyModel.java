package com.adventnet.ncm.devicemgmt.model;

/**
 * A changed hardware property of a device: the device (rsid) and the NCMResource column that
 * changed.
 */
public class NCMResPropertyModel
{
	private final Long rsid;
	private final String columnName;

	public NCMResPropertyModel(Long rsid, String columnName)
	{
		this.rsid = rsid;
		this.columnName = columnName;
	}

	public Long getRsid()
	{
		return rsid;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
