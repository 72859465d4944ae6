package com.adventnet.wifi.mediation.config;

import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.SNMPCredentials;

import java.util.HashMap;

/**
 * The SNMP sessions the mediation opens to devices while one request runs, one per device
 * address. Every public call of the API releases the device's session when it is done.
 */
public class DeviceSessionReleaser
{
	private static final HashMap sessions = new HashMap();

	/** The device's SNMP session, opened with its SNMP credentials on first use. */
	public static synchronized SnmpTarget getSnmpTarget(Device device)
	{
		String address = device.getDeviceName();
		SnmpTarget target = (SnmpTarget) sessions.get(address);
		if (target != null)
		{
			return target;
		}
		SNMPCredentials creds = device.getSNMPCredentials();
		target = new SnmpTarget();
		target.setTargetHost(address);
		target.setTargetPort(creds.getPort());
		target.setCommunity(creds.getReadCommunity());
		String write = creds.getWriteCommunity();
		target.setWriteCommunity(write != null ? write : creds.getReadCommunity());
		target.setSnmpVersion(creds.getVersion() == SNMPCredentials.SNMP_v2c ? SnmpServer.SNMP_VERSION_2C : SnmpServer.SNMP_VERSION_1);
		target.setTimeoutInMilliSec(creds.getTimeout());
		target.setRetries(SNMPCredentials.SNMP_RETRIES);
		sessions.put(address, target);
		return target;
	}

	/** Closes the sessions opened to the device; a device without any is left as it is. */
	public static void releaseSession(Device device)
	{
		if (device == null)
		{
			return;
		}
		SnmpTarget target;
		synchronized (DeviceSessionReleaser.class)
		{
			target = (SnmpTarget) sessions.remove(device.getDeviceName());
		}
		if (target != null)
		{
			target.releaseResources();
		}
	}

	public static void release(Device device)
	{
		releaseSession(device);
	}
}
