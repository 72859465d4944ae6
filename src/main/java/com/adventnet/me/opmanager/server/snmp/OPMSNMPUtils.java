package com.adventnet.me.opmanager.server.snmp;

import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;

/**
 * SNMP access to the managed devices: a target set up with the device's address and its SNMP
 * credential (the one mapped to it, else the community, version and port it was discovered with),
 * and the SNMPv3 engine and user entries a v3 device needs before it can be polled.
 */
public class OPMSNMPUtils
{
	private OPMSNMPUtils()
	{
	}

	/** An SNMP target for the managed object; the caller releases its resources. */
	public static SnmpTarget getSnmpTarget(ManagedObject mo)
	{
		SnmpTarget target = new SnmpTarget();
		String host = mo.getName();
		if (mo instanceof TopoObject)
		{
			TopoObject topo = (TopoObject) mo;
			if (topo.getIpAddress() != null && !topo.getIpAddress().isEmpty())
			{
				host = topo.getIpAddress();
			}
		}
		target.setTargetHost(host);
		String credName = mo.getMoID() == null ? null : CredentialsUtil.getInstance().getSnmpCredentialName(mo.getMoID());
		if (credName != null)
		{
			SnmpTarget credTarget = CredentialsUtil.getInstance().getTarget(host, credName);
			target.releaseResources();
			return credTarget;
		}
		if (mo instanceof TopoObject)
		{
			TopoObject topo = (TopoObject) mo;
			String version = topo.getVersion();
			if ("v3".equalsIgnoreCase(version)) //No I18N
			{
				target.setSnmpVersion(SnmpServer.SNMP_VERSION_3);
				target.setPrincipal(topo.getUserName());
				if (topo.getContextName() != null)
				{
					target.setContextName(topo.getContextName());
				}
			}
			else
			{
				target.setSnmpVersion("v1".equalsIgnoreCase(version) ? SnmpServer.SNMP_VERSION_1 : SnmpServer.SNMP_VERSION_2C); //No I18N
				if (topo.getCommunity() != null)
				{
					target.setCommunity(topo.getCommunity());
				}
			}
		}
		if (mo instanceof SnmpNode && ((SnmpNode) mo).getSnmpport() > 0)
		{
			target.setTargetPort(((SnmpNode) mo).getSnmpport());
		}
		return target;
	}

	/**
	 * Discovers the SNMP engine of the v3 device at that address and registers the user of its
	 * mapped credential with it.
	 */
	public static void manageV3Tables(String ipAddress, long moID)
	{
		String credName = CredentialsUtil.getInstance().getSnmpCredentialName(moID);
		if (credName == null)
		{
			OpManagerLogger.printLog(2, "OPMSNMPUtils.manageV3Tables() :: no SNMP credential is mapped to " + moID); //No I18N
			return;
		}
		SnmpTarget target = CredentialsUtil.getInstance().getTarget(ipAddress, credName);
		try
		{
			if (target.getSnmpVersion() != SnmpServer.SNMP_VERSION_3)
			{
				return;
			}
			if (target.manage_v3_tables() <= 0)
			{
				OpManagerLogger.printLog(2, "OPMSNMPUtils.manageV3Tables() :: v3 tables of " + ipAddress + " not set : " + target.getErrorString()); //No I18N
			}
		}
		finally
		{
			target.releaseResources();
		}
	}

	/** After the device's address changed, registers its v3 user with the engine at the new address. */
	public static void syncSNMPv3Credential(long moID, String name, String prevIpAddress, String newIpAddress)
	{
		OpManagerLogger.printLog(2, "OPMSNMPUtils.syncSNMPv3Credential() :: " + name + " moved from " + prevIpAddress + " to " + newIpAddress); //No I18N
		manageV3Tables(newIpAddress, moID);
	}
}
