package com.adventnet.me.opmanager.server.discovery;

import java.util.HashMap;
import java.util.Map;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Tells the switch-port mapper about discovered devices: a monitored device (MOID) that is also
 * a switch of the port mapper (its CONFIGID) is recorded in OPMToSPMMapping; and about devices
 * added to configuration management (OPMToNCMMapping).
 */
public class OPMDiscoveryNotifier
{
	public void addOPMToSPMMapping(Long moID, Long configID) throws Exception
	{
		DataObject dobj = DataAccess.constructDataObject();
		Row row = new Row("OPMToSPMMapping");//No I18N
		row.set("MOID", moID);//No I18N
		row.set("CONFIGID", configID);//No I18N
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	/** Records that the monitored device (MOID) is the configuration-management device of that resource id. */
	public void addOPMToNCMMapping(Long moID, long resourceID) throws Exception
	{
		DataAccess.delete("OPMToNCMMapping", new Criteria(new Column("OPMToNCMMapping", "MOID"), moID, 0));//No I18N
		DataObject dobj = DataAccess.constructDataObject();
		Row row = new Row("OPMToNCMMapping");//No I18N
		row.set("MOID", moID);//No I18N
		row.set("RESOURCEID", resourceID);//No I18N
		dobj.addRow(row);
		DataAccess.add(dobj);
	}

	/**
	 * The SNMP credential of a device (as OPMCommonTopoListener.getCredentialMapForDevice gives it)
	 * in the form the switch-port mapper takes: snmpVersion and community, or for v3 username, coname,
	 * authID, authPassID, privID and privPassID.
	 */
	public static HashMap getSNMPCredentialForOputils(Map credMap)
	{
		HashMap<String, String> opuMap = new HashMap<String, String>();
		if (credMap == null)
		{
			return opuMap;
		}
		String version = String.valueOf(credMap.get("SNMP_VERSION"));//No I18N
		opuMap.put("snmpVersion", version);//No I18N
		if ("3".equals(version))//No I18N
		{
			copy(credMap, "SNMP_USERNAME", opuMap, "username");//No I18N
			copy(credMap, "SNMP_CONTEXTNAME", opuMap, "coname");//No I18N
			copy(credMap, "SNMP_AUTHPROTOCOL", opuMap, "authID");//No I18N
			copy(credMap, "SNMP_AUTHPASSWORD", opuMap, "authPassID");//No I18N
			copy(credMap, "SNMP_PRIVPROTOCOL", opuMap, "privID");//No I18N
			copy(credMap, "SNMP_PRIVPASSWORD", opuMap, "privPassID");//No I18N
		}
		else
		{
			copy(credMap, "SNMP_READCOMMUNITY", opuMap, "community");//No I18N
		}
		return opuMap;
	}

	private static void copy(Map from, String fromKey, Map<String, String> to, String toKey)
	{
		Object value = from.get(fromKey);
		if (value != null)
		{
			to.put(toKey, String.valueOf(value));
		}
	}
}
