package com.adventnet.ncm.devicemgmt.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A request run over the device's REST connector: execute() gets the connector named for the
 * device, logs in, hands the request data to it, invokes the API and logs out again.
 */
public abstract class NCMRestApi
{
	private static final Logger LOGGER = Logger.getLogger(NCMRestApi.class.getName());

	protected Long resourceId;

	public NCMRestApi(Long resourceId)
	{
		this.resourceId = resourceId;
	}

	abstract void initData(DeviceRESTAPIConnector connector);

	abstract NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector);

	/**
	 * Throws DeviceRestAPIConnectionException (code 1) when the device has no REST connector, and
	 * passes on the connector's login failure.
	 */
	public NCMRestApiResponse execute() throws Exception
	{
		DeviceRESTAPIConnector connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
		if(connector == null)
		{
			throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_UNSUPPORTED);
		}
		connector.init();
		try
		{
			initData(connector);
			return invokeApi(connector);
		}
		finally
		{
			try
			{
				connector.logout();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.WARNING, "Logout failed for resource " + resourceId, e);
			}
		}
	}
}
