package com.adventnet.me.opmanager.server.util;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.api.NCMDiscoveryscheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.nms.topodb.TopoListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

/**
 * Hands a device just added to the other modules: to the device cache, to configuration management (an SNMP device of
 * a category it takes, added there in the background by NCMDiscoveryscheduler: by address, system
 * OID and name, mapped to this device and given the SNMP profile of its SNMP credential). As the topology
 * listener it is made at the start (registered with the TopoAPI), it does so for each device added, as the
 * system settings say (DiscoveryUtil.addToNCM, addToIPAM), and has the groups' discovery rules
 * (DiscoveryUtil.ruleSets) evaluated on it.
 */
public class OPMCommonTopoListener implements TopoListener
{
	private static final OPMCommonTopoListener INSTANCE = new OPMCommonTopoListener();

	private OPMCommonTopoListener()
	{
		try
		{
			NmsWrapperUtil.getTopoAPI().addTopoListener(this);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OPMCommonTopoListener :: cannot register with the topology API", e);//No I18N
		}
	}

	public void update(TopoNotificationEvent event)
	{
		if (!"Added".equals(event.getUpdateType()) || !(event.getNewManagedObject() instanceof OpManagerObject))//No I18N
		{
			return;
		}
		OpManagerObject opmObj = (OpManagerObject) event.getNewManagedObject();
		addDevicesToOtherModules(opmObj, String.valueOf(DiscoveryUtil.addToNCM), String.valueOf(DiscoveryUtil.addToIPAM));
		if (DiscoveryUtil.ruleSets == null)
		{
			DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();
		}
		if (!DiscoveryUtil.ruleSets.isEmpty())
		{
			LogicalGroupUtil.getInstance().scheduleDeviceRuleEvaluation(opmObj, DiscoveryUtil.ruleSets);
		}
	}

	public static OPMCommonTopoListener getInstance()
	{
		return INSTANCE;
	}

	/** addToNCM / addToIPAM: "true" when the system settings hand new devices to that module. */
	public void addDevicesToOtherModules(OpManagerObject opmObj, String addToNCM, String addToIPAM)
	{
		com.me.opmanager.server.cache.DeviceCacheHandler.getInstance().addDevice(opmObj);
		if (!Boolean.parseBoolean(addToNCM) || !opmObj.getIsSNMP() || !RESTApiQueryUtil.getInstance().isNcmAllowedCategory(opmObj.getCategory()))
		{
			return;
		}
		NCMDiscoveryscheduler.getInstance().addNewDeviceToNCM(opmObj.getIpAddress(), "admin", opmObj.getSysOID(), null, true, opmObj.getName(), opmObj.getMoID());//No I18N
	}

	/**
	 * The SNMP credential mapped to the device (SNMPCredentialMap): SNMP_VERSION ("3" for a v3
	 * credential, else "2"), SNMP_READCOMMUNITY, SNMP_WRITECOMMUNITY, SNMP_PORT and, for v3,
	 * SNMP_USERNAME, SNMP_CONTEXTNAME, SNMP_AUTHPROTOCOL, SNMP_AUTHPASSWORD, SNMP_PRIVPROTOCOL,
	 * SNMP_PRIVPASSWORD; null when the device has none.
	 */
	public static Map getCredentialMapForDevice(Long moID)
	{
		if (moID == null)
		{
			return null;
		}
		String credName = CredentialsUtil.getInstance().getSnmpCredentialName(moID.longValue());
		if (credName == null)
		{
			return null;
		}
		try
		{
			DataObject credDO = CredentialsUtil.getInstance().getSnmpCredentialDO(credName);
			if (credDO == null)
			{
				return null;
			}
			Row v3 = credDO.getRow("SNMPV3CREDENTIALDETAILS");//No I18N
			Row v2 = credDO.getRow("SnmpCredentialDetails");//No I18N
			if (v3 == null && v2 == null)
			{
				return null;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			Row row = v3 != null ? v3 : v2;
			put(map, "SNMP_PORT", row.get("PORT"));//No I18N
			if (v3 != null)
			{
				map.put("SNMP_VERSION", "3");//No I18N
				put(map, "SNMP_USERNAME", v3.get("USERNAME"));//No I18N
				put(map, "SNMP_CONTEXTNAME", v3.get("CONTEXTNAME"));//No I18N
				put(map, "SNMP_AUTHPROTOCOL", v3.get("AUTHPROTOCOL"));//No I18N
				put(map, "SNMP_AUTHPASSWORD", v3.get("AUTHPASSWORD"));//No I18N
				put(map, "SNMP_PRIVPROTOCOL", v3.get("PRIVPROTOCOL"));//No I18N
				put(map, "SNMP_PRIVPASSWORD", v3.get("PRIVPASSWORD"));//No I18N
			}
			else
			{
				map.put("SNMP_VERSION", "2");//No I18N
				put(map, "SNMP_READCOMMUNITY", v2.get("READCOMMUNITY"));//No I18N
				put(map, "SNMP_WRITECOMMUNITY", v2.get("WRITECOMMUNITY"));//No I18N
			}
			return map;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "OPMCommonTopoListener :: cannot read the SNMP credential of " + moID, e);//No I18N
			return null;
		}
	}

	private static void put(Map<String, String> map, String key, Object value)
	{
		if (value != null)
		{
			map.put(key, String.valueOf(value));
		}
	}
}
