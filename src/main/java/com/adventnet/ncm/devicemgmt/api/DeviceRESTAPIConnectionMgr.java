/*
 * Builds the connector for a device by reading its stored REST connector details, taking the class
 * name under "CONNECTOR" and instantiating it reflectively through a public constructor that takes
 * a Long resource id. It returns null when no details or class name are stored, or when loading,
 * constructing or casting fails; a failure is logged.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceRESTAPIConnectionMgr 
{
    private static final Logger LOGGER = Logger.getLogger(DeviceRESTAPIConnectionMgr.class.getName());
	public static DeviceRESTAPIConnector getConnector(Long resourceId )
	{
		Map<String, Object> connector = NCMConfigletDBUtil.getInstance().getRestConnectorDetails(resourceId);
		
		if( connector != null && connector.containsKey("CONNECTOR") )
		{
			String className = (String)connector.get("CONNECTOR");
			try
			{
                                @SuppressWarnings("rawtypes")
                                Constructor c = Class.forName(className).getConstructor(new Class[] {Long.class});
				return (DeviceRESTAPIConnector)c.newInstance(new Object[] {resourceId});
			}
			catch(Exception e)
			{
                            LOGGER.log(Level.SEVERE, "Unable to get the connctor due to :: ",e);
				return null;
			}
		}
		
		return null;
	}
}
