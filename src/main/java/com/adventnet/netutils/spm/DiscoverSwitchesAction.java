package com.adventnet.netutils.spm;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.SnmpUtil;
import com.adventnet.netutils.spm.util.SPMTreeUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Finds the switches of subnets: every address of each subnet the request gives (parameters
 * ipAddress&lt;n&gt; with mask&lt;n&gt;) is asked over SNMP (SNMPVersions v1 or v2, community
 * switchCommunity) whether it bridges ports; each switch found that the tool does not know yet is
 * added to the group of discovered switches (GID 1) to wait for approval. The sweep runs in the
 * background; the request's errorMessage is set when its input is wrong.
 */
public class DiscoverSwitchesAction
{
	private static final Logger LOGGER = Logger.getLogger(DiscoverSwitchesAction.class.getName());

	/** Group of the switch tree that holds the discovered switches until they are approved. */
	private static final String DISCOVERED_GROUP = "1";

	/** The largest subnet swept (a /16). */
	private static final long MAX_HOSTS = 65534;

	public void discoverSwitchesFromSubnets(HttpServletRequest request) throws Exception
	{
		final String community = request.getParameter("switchCommunity");
		final int version = ("" + request.getParameter("SNMPVersions")).toLowerCase().contains("2") ? 2 : 1;
		final Long credentialId = getCredentialId(community);
		if (credentialId == null)
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.spm.NO_CREDENTIAL_FOR_COMMUNITY"));
			return;
		}
		Vector ipList = new Vector();
		Vector maskList = new Vector();
		SPMCsvModifyAction.constructParamList(ipList, maskList, request);
		final List<long[]> ranges = new ArrayList<long[]>();
		for (Object ipParam : ipList)
		{
			String suffix = ipParam.toString().substring(ipParam.toString().indexOf("ipAddress") + "ipAddress".length());
			String ip = request.getParameter(ipParam.toString());
			String mask = request.getParameter("mask" + suffix);
			if (!CommonUtil.validateIP(ip) || !CommonUtil.validateIP(mask))
			{
				request.setAttribute("errorMessage", I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
				return;
			}
			long maskLong = NetUtilities.getAddrLong(mask);
			long network = NetUtilities.getAddrLong(ip) & maskLong;
			long broadcast = network | (~maskLong & 0xFFFFFFFFL);
			if (broadcast - network - 1 > MAX_HOSTS)
			{
				request.setAttribute("errorMessage", I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
				return;
			}
			ranges.add(broadcast - network > 1 ? new long[] {network + 1, broadcast - 1} : new long[] {network, broadcast});
		}
		if (ranges.isEmpty())
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.errorcode.INVALID_INPUT_DATA"));
			return;
		}
		new Thread(() -> sweep(ranges, community, version, credentialId), "SPM-Switch-Discovery").start();
	}

	/** The SNMP credential (CredentialManager) whose read community is that community, or null. */
	private static Long getCredentialId(String community) throws Exception
	{
		if (community == null || community.length() == 0)
		{
			return null;
		}
		SelectQuery query = new SelectQueryImpl(new Table("SnmpCredentialDetails"));
		query.addJoin(new Join("SnmpCredentialDetails", "CredentialManager", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("SnmpCredentialDetails", "*"));
		query.setCriteria(new Criteria(new Column("SnmpCredentialDetails", "READCOMMUNITY"), community, 0));
		Row row = DataAccess.get(query).getRow("SnmpCredentialDetails");
		return row == null ? null : Long.valueOf("" + row.get("CREDENTIALID"));
	}

	private void sweep(List<long[]> ranges, String community, int version, Long credentialId)
	{
		GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
		int found = 0;
		for (long[] range : ranges)
		{
			for (long address = range[0]; address <= range[1]; address++)
			{
				String host = NetUtilities.convertAddr(address);
				try
				{
					if (SPMUtil.isExist(host, host) || !SnmpUtil.getIsSwitch(host, community, settings.getSNMPPort(), settings.getSNMPTimeout(), settings.getSNMPRetries(), version))
					{
						continue;
					}
					DataObject data = DataAccess.constructDataObject();
					Row row = new Row("SPMInputConfig");
					row.set("SWITCHNAME", host);
					row.set("CREDENTIALID", credentialId);
					row.set("SNMP_VERSION", Integer.valueOf(version));
					row.set("SNMPSWEEPENABLED", Integer.valueOf(0));
					row.set("SNMP_SCAN_TYPE", SPMConstant.SPM_SCAN_TYPE_SNMPGROUP);
					row.set("STATUS", Integer.valueOf(1));
					row.set("OWNER", CommonUtil.getDefaultAdminUser());
					// a stored switch holds its address's resource (the one the subnet scan made, else a new one) before any scan
					Row held = DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), host, 0)).getRow("IPResources");
					row.set("SWITCH_ID", held != null ? held.get("RESOURCEID") : SPMUtil.addNewResourceRow(data, host, null).getFirstValue("OpUtilsResources", "RESOURCEID"));
					data.addRow(row);
					DataAccess.add(data);
					SPMTreeUtil.addNewSwitchInTreeGroup((Long) data.getFirstRow("SPMInputConfig").get("CONFIG_ID"), host, DISCOVERED_GROUP);
					found++;
				}
				catch (Exception ex)
				{
					LOGGER.log(Level.WARNING, "Switch discovery: cannot check or add " + host, ex);
				}
			}
		}
		LOGGER.log(Level.INFO, "Switch discovery done: {0} new switches wait for approval", found);
	}
}
