package com.adventnet.netutils.spm.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.CommonUtil;

/**
 * Helpers shared by the switch-port mapper screens and scans.
 */
public class SPMCommonUtil
{
	private static final Logger LOGGER = Logger.getLogger(SPMCommonUtil.class.getName());
	private static volatile String opUtilsMachineIP;

	/**
	 * The address of this server, looked up once before scans start, so that the MAC found for it
	 * on a switch port can be told apart from the other hosts.
	 */
	public static String getIPofOpUtilsMachine()
	{
		if (opUtilsMachineIP == null)
		{
			opUtilsMachineIP = CommonUtil.getServerIP();
			LOGGER.log(Level.INFO, "SPMCommonUtil: address of this server {0}", opUtilsMachineIP);
		}
		return opUtilsMachineIP;
	}

	/** sysLocation.0 of SNMPv2-MIB. */
	private static final String SYS_LOCATION_OID = ".1.3.6.1.2.1.1.6.0";

	/** ifAlias of IF-MIB ifXTable (the ifIndex follows). */
	private static final String IF_ALIAS_OID = ".1.3.6.1.2.1.31.1.1.1.18.";

	/** Sets the physical location (SwitchPort LOCATION) of the port (resourceID, ifIndex) to the location parameter. */
	public void updatePhysicalLocation(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception
	{
		com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("SwitchPort");
		update.setUpdateColumn("LOCATION", request.getParameter("location"));
		update.setCriteria(portCriteria(request.getParameter("resourceID"), request.getParameter("ifIndex")));
		com.adventnet.persistence.DataAccess.update(update);
	}

	/**
	 * Writes the sysLocation parameter to the switch (switchName; its SNMP credential) and stores it
	 * (SNMPResources SYSLOCATION of resourceID); the error message when the switch refuses, else null.
	 */
	public String modifySysLocation(javax.servlet.http.HttpServletRequest request) throws Exception
	{
		String location = request.getParameter("sysLocation");
		if (location == null)
		{
			return com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.api.ERR_INVALID_PARAM");
		}
		String error = snmpSet(request.getParameter("switchName"), SYS_LOCATION_OID, location);
		if (error != null)
		{
			return error;
		}
		com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("SNMPResources");
		update.setUpdateColumn("SYSLOCATION", location);
		update.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SNMPResources", "RESOURCEID"), Long.valueOf(request.getParameter("resourceID").trim()), 0));
		com.adventnet.persistence.DataAccess.update(update);
		return null;
	}

	/**
	 * Writes the ifAliasName parameter as the alias of the port (ifIndex) of the switch (switchName)
	 * and stores it (SwitchPort IFALIASNAME of resourceID); the error message when refused, else null.
	 */
	public String updateifAliasName(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response) throws Exception
	{
		String alias = request.getParameter("ifAliasName");
		String ifIndex = request.getParameter("ifIndex");
		if (alias == null || ifIndex == null || !CommonUtil.isNumber(ifIndex.trim()))
		{
			return com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.api.ERR_INVALID_PARAM");
		}
		String error = snmpSet(request.getParameter("switchName"), IF_ALIAS_OID + ifIndex.trim(), alias);
		if (error != null)
		{
			return error;
		}
		com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("SwitchPort");
		update.setUpdateColumn("IFALIASNAME", alias);
		update.setCriteria(portCriteria(request.getParameter("resourceID"), ifIndex));
		com.adventnet.persistence.DataAccess.update(update);
		return null;
	}

	/**
	 * Excludes from the port map (SwitchPort STATUS 0) the ports of the ifIndexList parameter of the
	 * switch (switchID, its SPMInputConfig CONFIG_ID) when isExclude is "true", else includes them
	 * again (STATUS 1); sets the request's errorMessage when there is no such switch or port.
	 */
	public void includeOrExcludePort(javax.servlet.http.HttpServletRequest request) throws Exception
	{
		String switchId = request.getParameter("switchID");
		String[] ifIndexes = request.getParameterValues("ifIndexList");
		com.adventnet.persistence.Row config = com.adventnet.persistence.DataAccess.get("SPMInputConfig",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SPMInputConfig", "CONFIG_ID"), Long.valueOf(switchId.trim()), 0)).getRow("SPMInputConfig");
		if (config == null || ifIndexes == null || ifIndexes.length == 0)
		{
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_SCAN"));
			return;
		}
		java.util.List<Integer> ports = new java.util.ArrayList<Integer>();
		for (String value : ifIndexes)
		{
			for (String ifIndex : value.split(","))
			{
				if (CommonUtil.isNumber(ifIndex.trim()))
				{
					ports.add(Integer.valueOf(ifIndex.trim()));
				}
			}
		}
		com.adventnet.ds.query.UpdateQuery update = new com.adventnet.ds.query.UpdateQueryImpl("SwitchPort");
		update.setUpdateColumn("STATUS", Integer.valueOf("true".equalsIgnoreCase(request.getParameter("isExclude")) ? 0 : 1));
		update.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SwitchPort", "RESOURCEID"), config.get("SWITCH_ID"), 0)
				.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SwitchPort", "IFINDEX"), ports.toArray(new Integer[0]), 8)));
		if (ports.isEmpty() || com.adventnet.persistence.DataAccess.update(update) == 0)
		{
			request.setAttribute("errorMessage", com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_SCAN"));
		}
	}

	private static com.adventnet.ds.query.Criteria portCriteria(String resourceID, String ifIndex)
	{
		return new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SwitchPort", "RESOURCEID"), Long.valueOf(resourceID.trim()), 0)
				.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SwitchPort", "IFINDEX"), Integer.valueOf(ifIndex.trim()), 0));
	}

	/** Sets the object of the switch (SPMInputConfig SWITCHNAME) to value with the switch's SNMP credential; the error, or null when set. */
	private static String snmpSet(String switchName, String oid, String value) throws Exception
	{
		com.adventnet.persistence.DataObject config = com.adventnet.persistence.DataAccess.get("SPMInputConfig",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SPMInputConfig", "SWITCHNAME"), switchName, 0));
		com.adventnet.persistence.Row row = config.getRow("SPMInputConfig");
		if (row == null || row.get("CREDENTIALID") == null)
		{
			return com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.api.ERR_NO_SUCH_IP");
		}
		com.adventnet.persistence.Row credential = com.adventnet.persistence.DataAccess.get("CredentialManager",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("CredentialManager", "CREDENTIALID"), row.get("CREDENTIALID"), 0)).getRow("CredentialManager");
		if (credential == null)
		{
			return com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.api.ERR_NO_SUCH_IP");
		}
		com.adventnet.snmp.beans.SnmpTarget target = com.adventnet.me.opmanager.server.util.CredentialsUtil.getInstance().getTarget(switchName, (String) credential.get("CREDENTIALNAME"));
		target.setObjectID(oid);
		if (target.snmpSet(value) == null)
		{
			LOGGER.log(Level.WARNING, "SNMP set of {0} on {1} failed: {2}", new Object[] {oid, switchName, target.getErrorString()});
			return com.adventnet.netutils.fw.i18n.I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
		}
		return null;
	}
}
