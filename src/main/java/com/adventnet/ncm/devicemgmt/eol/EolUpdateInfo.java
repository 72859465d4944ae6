package com.adventnet.ncm.devicemgmt.eol;

/**
 * What the EOL match of one device uses: its sysObjectID, series and model.
 */
public class EolUpdateInfo
{
	private final Long resourceId;
	private final String sysoid;
	private final String series;
	private final String model;

	public EolUpdateInfo(Long resourceId, String sysoid, String series, String model)
	{
		this.resourceId = resourceId;
		this.sysoid = sysoid;
		this.series = series;
		this.model = model;
	}

	public Long getResourceId()
	{
		return resourceId;
	}

	public String getSysoid()
	{
		return sysoid;
	}

	public String getSeries()
	{
		return series;
	}

	public String getModel()
	{
		return model;
	}
}
