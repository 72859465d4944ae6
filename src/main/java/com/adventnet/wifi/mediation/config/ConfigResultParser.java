package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.DataObject;

/**
 * The rows the model's output parser makes of the replies of a template that ran (see
 * ConfigReader.parse).
 */
public class ConfigResultParser
{
	public static DataObject fetchData(Device device, String templateName, ConfigResult result) throws MediationException
	{
		return ConfigReader.parse(device, templateName, result);
	}
}
