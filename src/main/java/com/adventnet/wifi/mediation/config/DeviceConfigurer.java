package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.xml.BaseElement;

import java.util.List;

/**
 * Settles which firmware level of a model's templates serves a device, and whether the model's
 * firmware can be upgraded.
 */
public class DeviceConfigurer
{
	/** The template every firmware upgrade runs. */
	static final String FIRMWARE_UPGRADE_TEMPLATE = "FirmwareUpgradeTemplate";

	/**
	 * Sets the device's compatible firmware version: BASE (the vendor and model levels) when the
	 * model has no Firmware nodes; otherwise the Firmware node whose id is the device's version,
	 * else the highest id below it, else BASE. The version is read from the device when it is not
	 * known yet; the read runs on the BASE level.
	 */
	public static void resolveFirmwareVersion(Device dev) throws MediationException
	{
		dev.setCompatibleFirmwareVersion("BASE");
		TemplateParser parser = TemplateParser.getInstance();
		if (!parser.isVendorSupported(dev.getVendor()))
		{
			return;
		}
		BaseElement model = parser.getModel(dev);
		if (model == null)
		{
			return;
		}
		List firmwares = model.getChildSubTagsByName("Firmware");
		if (firmwares.isEmpty())
		{
			return;
		}
		String version = dev.getFirmwareVersion();
		if (version == null)
		{
			version = ConfigBase.getFirmwareVersion(dev);
			dev.setFirmwareVersion(version);
		}
		if (version == null)
		{
			return;
		}
		String best = null;
		for (int i = 0; i < firmwares.size(); i++)
		{
			String id = ((BaseElement) firmwares.get(i)).getAttribute("id");
			if (id == null)
			{
				continue;
			}
			if (id.equalsIgnoreCase(version.trim()))
			{
				best = id;
				break;
			}
			if (compareVersions(id, version) < 0 && (best == null || compareVersions(id, best) > 0))
			{
				best = id;
			}
		}
		if (best != null)
		{
			dev.setCompatibleFirmwareVersion(best);
		}
	}

	/** Throws when the device's templates define no firmware upgrade. */
	public static void checkFirmwareSupport(Device device) throws MediationException
	{
		TemplateParser.getInstance().getTemplate(device, FIRMWARE_UPGRADE_TEMPLATE);
	}

	/**
	 * Compares dotted versions number by number ("12.3(7)JA" as 12, 3, 7); a part without digits
	 * counts as 0.
	 */
	static int compareVersions(String a, String b)
	{
		String[] pa = a.trim().split("[^0-9]+");
		String[] pb = b.trim().split("[^0-9]+");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++)
		{
			long va = (i < pa.length && pa[i].length() > 0) ? Long.parseLong(pa[i]) : 0;
			long vb = (i < pb.length && pb[i].length() > 0) ? Long.parseLong(pb[i]) : 0;
			if (va != vb)
			{
				return (va < vb) ? -1 : 1;
			}
		}
		return 0;
	}
}
