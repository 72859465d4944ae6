package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.me.opmanager.server.cache.AssetDetailsCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the hardware inventory of a device (model, serial number, OS and version, RAM, disk,
 * MAC) by SNMP for an SNMP device, else by WMI, stores it and raises a hardware-change event
 * against the values stored before.
 */
public class DeviceMetricsCollection extends DeviceMetricsHandler {

	private static final DeviceMetricsCollection INSTANCE = new DeviceMetricsCollection();

	public static DeviceMetricsCollection getInstance() {
		return INSTANCE;
	}

	/** Collection at discovery. */
	public boolean collectMetricInfo(OpManagerObject opmObj) {
		return collectMetricInfo(opmObj, false, true);
	}

	/** Collection at discovery; with csvHasSerialNumber the serial number given by the import is kept. */
	public boolean collectMetricInfo(OpManagerObject opmObj, boolean csvHasSerialNumber) {
		return collectMetricInfo(opmObj, csvHasSerialNumber, true);
	}

	/** True when at least one metric was collected. */
	public boolean collectMetricInfo(OpManagerObject opmObj, boolean csvHasSerialNumber, boolean isDiscovery) {
		if (opmObj == null) {
			return false;
		}
		String deviceName = opmObj.getName();
		String deviceType = opmObj.getType();
		String vendorName;
		try {
			vendorName = OpManagerUtil.getVendorName(Long.valueOf(opmObj.getVendorID()));
		} catch (Exception ex) {
			vendorName = null;
		}
		if (vendorName == null) {
			vendorName = ""; //No I18N
		}
		Map<String, String> values = new HashMap<>();
		boolean collected = false;
		for (String metricName : DeviceMetricsConstants.metricNames) {
			if ("SerialNumber".equals(metricName) && csvHasSerialNumber) { //No I18N
				values.put(metricName, opmObj.getSerialNumber());
				continue;
			}
			String value = opmObj.getIsSNMP()
					? collectDataForSNMP(deviceName, deviceType, vendorName, metricName, opmObj)
					: collectDataForWMI(deviceName, deviceType, vendorName, metricName, isDiscovery);
			if (!DeviceMetricsUtil.isNullOrEmpty(value)) {
				values.put(metricName, value);
				collected = true;
			}
		}
		DeviceMetricsLogger.debug("DeviceMetricsCollection :: collectMetricInfo : " + deviceName + " :: " + values);
		if (!collected) {
			return false;
		}
		DeviceMetrics previous = DeviceMetricsUtil.getDeviceMetricsInfo(deviceName);
		DeviceMetrics current = new DeviceMetrics(vendorName, values.get("Model"), values.get("SerialNumber"), values.get("OS"), //No I18N
				values.get("SoftwareVersion"), values.get("RAM"), values.get("HDD"), values.get("MACAddress")); //No I18N
		storeMetricInfo(deviceName, current);
		// the caller (discovery) saves its own object afterwards: it carries the sizes just stored
		Long[] sizes = AssetDetailsCache.getInstance().get(deviceName);
		if (sizes[0] > 0) {
			opmObj.setRamSize(sizes[0].intValue());
		}
		if (sizes[1] > 0) {
			opmObj.setHardDiskSize(sizes[1].intValue());
		}
		DeviceMetricsUtil.generateEventForHardwareChange(opmObj, current, previous);
		return true;
	}
}
