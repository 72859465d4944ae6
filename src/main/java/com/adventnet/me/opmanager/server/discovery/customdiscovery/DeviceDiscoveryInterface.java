package com.adventnet.me.opmanager.server.discovery.customdiscovery;

import java.util.Properties;

import com.adventnet.nms.poll.PolledData;

/**
 * The collector of a custom device type: polls one monitor of a device and answers "value" (and
 * optionally "instance"), "instanceMap" for a monitor with many instances, or "errorMsg".
 */
public interface DeviceDiscoveryInterface
{
	Properties collectData(PolledData pd) throws Exception;
}
