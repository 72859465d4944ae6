package com.adventnet.me.opmanager.server.util;

import java.util.Map;

import com.adventnet.me.opmanager.server.discovery.OPMDiscoveryNotifier;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.api.RESTApiQueryUtil;

/**
 * Hands a device just added to the other modules: to configuration management (an SNMP device of
 * a category it takes, added there by address, system OID and name, and mapped to this device).
 */
public class OPMCommonTopoListener
{
	private static final OPMCommonTopoListener INSTANCE = new OPMCommonTopoListener();

	private OPMCommonTopoListener()
	{
	}

	public static OPMCommonTopoListener getInstance()
	{
		return INSTANCE;
	}

	/** addToNCM / addToIPAM: "true" when the system settings hand new devices to that module. */
	public void addDevicesToOtherModules(OpManagerObject opmObj, String addToNCM, String addToIPAM)
	{
		if (!Boolean.parseBoolean(addToNCM) || !opmObj.getIsSNMP() || !RESTApiQueryUtil.getInstance().isNcmAllowedCategory(opmObj.getCategory()))
		{
			return;
		}
		try
		{
			Map result = RESTApiQueryUtil.getInstance().addDevice(opmObj.getIpAddress(), "admin", opmObj.getSysOID(), null, true, opmObj.getName());//No I18N
			Object resourceId = result.get("resourceId");//No I18N
			if (Boolean.TRUE.equals(result.get("isSuccess")) && resourceId != null && opmObj.getMoID() != null)//No I18N
			{
				new OPMDiscoveryNotifier().addOPMToNCMMapping(opmObj.getMoID(), ((Number) resourceId).longValue());
			}
			else
			{
				OpManagerLogger.printLog(2, "OPMCommonTopoListener :: " + opmObj.getName() + " not added to configuration management: " + result.get("statusMsg"));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OPMCommonTopoListener :: cannot add " + opmObj.getName() + " to configuration management", e);//No I18N
		}
	}
}
