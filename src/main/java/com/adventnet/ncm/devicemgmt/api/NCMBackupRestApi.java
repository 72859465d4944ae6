package com.adventnet.ncm.devicemgmt.api;

/**
 * Backup request: takes the configuration from the device over its REST connector. Success
 * means the device returned a non-empty configuration.
 */
public class NCMBackupRestApi extends NCMRestApi
{
	private String configuration = null;

	public NCMBackupRestApi(Long resourceId)
	{
		super(resourceId);
	}

	public String getConfiguration()
	{
		return configuration;
	}

	@Override
	void initData(DeviceRESTAPIConnector connector)
	{
		connector.setOperation("backup");
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector)
	{
		try
		{
			configuration = connector.backupConfig();
		}
		catch(Exception e)
		{
			return new NCMRestApiResponse(false, e.getMessage());
		}
		if(configuration == null || configuration.trim().isEmpty())
		{
			return new NCMRestApiResponse(false, "No configuration received from the device");
		}
		return new NCMRestApiResponse(true, "");
	}
}
