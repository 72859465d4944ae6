package com.adventnet.me.opmanager.wireless.utils;

import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SNMP reads of the wireless LAN controllers: a target with the controller's own credentials,
 * and the values read shown as their property wants them.
 */
public class WLCSNMPUtils
{
	private static final WLCSNMPUtils INSTANCE = new WLCSNMPUtils();

	public static WLCSNMPUtils getInstance()
	{
		return INSTANCE;
	}

	/** A target of the controller (its address, port, community or v3 user, timeout and retries). */
	public SnmpTarget getSnmpTarget(SnmpNode node)
	{
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(node.getIpAddress());
		target.setTargetPort(node.getSnmpport());
		target.setCommunity(node.getCommunity());
		target.setTimeout(node.getSnmpTimeout());
		target.setRetries(node.getSnmpRetries());
		String version = node.getVersion();
		if ("v2".equalsIgnoreCase(version) || "v2c".equalsIgnoreCase(version))//No I18N
		{
			target.setSnmpVersion(1);
		}
		else if ("v3".equalsIgnoreCase(version))//No I18N
		{
			target.setSnmpVersion(3);
			target.setPrincipal(node.getUserName());
			target.setContextName(node.getContextName());
		}
		else
		{
			target.setSnmpVersion(0);
		}
		return target;
	}

	/** The value of the variable of the property as text; null when the controller gave none. */
	public String convertVarBind(SnmpVarBind varBind, WLCOIDProps oidProps)
	{
		if (varBind == null || varBind.getErrindex() != 0)
		{
			return null;
		}
		SnmpVar var = varBind.getVariable();
		if (var == null || var instanceof SnmpNull)
		{
			return null;
		}
		return var.toString().trim();
	}
	/**
	 * The walk of a column of the controller: instance (the OID after the column, without its
	 * leading dot) to the value; empty when the controller does not answer.
	 */
	public Map<String, SnmpVar> walk(SnmpNode node, String columnOID)
	{
		Map<String, SnmpVar> values = new LinkedHashMap<String, SnmpVar>();
		SnmpTarget target = getSnmpTarget(node);
		try
		{
			target.setObjectIDList(new String[] {columnOID});
			SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
			String base = new SnmpOID(columnOID).toString();
			for (int i = 0; rows != null && i < rows.length; i++)
			{
				if (rows[i].length > 0 && rows[i][0] != null && rows[i][0].getVariable() != null)
				{
					String full = rows[i][0].getObjectID().toString();
					if (full.startsWith(base + "."))
					{
						values.put(full.substring(base.length() + 1), rows[i][0].getVariable());
					}
				}
			}
		}
		finally
		{
			target.releaseResources();
		}
		return values;
	}
}
