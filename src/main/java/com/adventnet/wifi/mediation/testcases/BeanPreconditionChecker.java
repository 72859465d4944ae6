package com.adventnet.wifi.mediation.testcases;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.exception.InvalidInputsException;

/**
 * What a configuration request needs before anything is looked up or sent: a device with an
 * address and SNMP credentials, a bean, and for a firmware bean the TFTP server and the image.
 */
public class BeanPreconditionChecker
{
	public static void check(Device device, AbstractBean bean) throws InvalidInputsException
	{
		if (device == null)
		{
			throw new InvalidInputsException("No device given");
		}
		String address = device.getDeviceName();
		if (address == null || address.trim().length() == 0)
		{
			throw new InvalidInputsException("The device has no address");
		}
		if (device.getSNMPCredentials() == null)
		{
			throw new InvalidInputsException("No SNMP credentials for " + address);
		}
		if (bean == null)
		{
			throw new InvalidInputsException("No bean given for " + address);
		}
		if (bean instanceof FirmwareBean)
		{
			FirmwareBean firmware = (FirmwareBean) bean;
			if (firmware.getTftpCredentials() == null || firmware.getTftpCredentials().getServerName() == null)
			{
				throw new InvalidInputsException("No TFTP server given for the firmware of " + address);
			}
			if (firmware.getImageFilePath() == null || firmware.getImageFilePath().trim().length() == 0)
			{
				throw new InvalidInputsException("No firmware image given for " + address);
			}
		}
	}
}
