package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;

import java.util.List;

/**
 * The radio interfaces (RadioInterfaceInfo) of a device, as its driver reads them.
 */
public class RadioInterfaceFetcher
{
	/** @param failIfNone true: a device without radio interfaces is an error */
	public static List getRadioInterfaceList(Device device, boolean failIfNone) throws MediationException
	{
		List radios = ConfigBase.getFetcher(device).fetchRadioInterfaces(device);
		if (failIfNone && radios.isEmpty())
		{
			throw new MediationException("No radio interface found on " + device);
		}
		return radios;
	}

	public static RadioInterfaceInfo findRadioInfo(List radios, int radioIndex)
	{
		return BeanFlagChecker.findByRadioIndex(radios, radioIndex);
	}

	/** The device's radio interfaces; a device without any is an error. */
	public static List fetchDevices(Device device) throws MediationException
	{
		return getRadioInterfaceList(device, true);
	}
}
