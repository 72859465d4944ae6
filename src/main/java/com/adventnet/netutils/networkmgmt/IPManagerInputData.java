package com.adventnet.netutils.networkmgmt;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * What one scan of a subnet works on: the subnet (NETID, address, mask), its scan options
 * (SCAN_DETAILS: one '0'/'1' each for ICMP ping, SNMP, DNS look-up, WMI), the DNS server, the
 * Active Directory domain of the subnet and the publish settings of the scan's results.
 */
public class IPManagerInputData
{
	private static final Logger LOGGER = Logger.getLogger(IPManagerInputData.class.getName());

	private Long netID;
	private String subnetInAction;
	private String netMaskInAction;
	private String scanDetail;
	private String dnsServer;
	private DataObject adDomainDO;
	private Hashtable pulishMap;

	public Long getNetID() { return netID; }
	public void setNetID(Long netID) { this.netID = netID; }
	public String getSubnetInAction() { return subnetInAction; }
	public void setSubnetInAction(String subnet) { this.subnetInAction = subnet; }
	public String getNetMaskInAction() { return netMaskInAction; }
	public void setNetMaskInAction(String mask) { this.netMaskInAction = mask; }
	public String getScanDetail() { return scanDetail; }
	public void setScanDetail(String scanDetail) { this.scanDetail = scanDetail; }
	public String getDnsServer() { return dnsServer; }
	public void setDnsServer(String dnsServer) { this.dnsServer = dnsServer; }
	public DataObject getADDomainDO() { return adDomainDO; }
	public void setADDomainDO(DataObject adDomainDO) { this.adDomainDO = adDomainDO; }
	public Hashtable getPulishMap() { return pulishMap; }
	public void setPulishMap(Hashtable pulishMap) { this.pulishMap = pulishMap; }

	/** True when no scan option of the subnet is on: its addresses are only recorded as not scanned. */
	public boolean getNotScanDetail()
	{
		return scanDetail != null && !scanDetail.equalsIgnoreCase("null") && scanDetail.indexOf('1') < 0;
	}

	/** Names of the credentials of the subnet (SubNetwork CREDENTIALID: ids separated by commas); none when it has none. */
	public String[] getCredentialName()
	{
		if (netID == null)
		{
			return new String[0];
		}
		try
		{
			DataObject dobj = DataAccess.get("SubNetwork", new Criteria(new Column("SubNetwork", "NETID"), netID, 0));
			Row row = dobj.getRow("SubNetwork");
			Object credentials = row == null ? null : row.get("CREDENTIALID");
			if (credentials == null || credentials.toString().trim().length() == 0 || credentials.toString().equals("null"))
			{
				return new String[0];
			}
			String[] names = credentials.toString().split(",");
			for (int i = 0; i < names.length; i++)
			{
				names[i] = names[i].trim();
				if (names[i].matches("\\d+"))
				{
					Row credential = DataAccess.get("CredentialManager", new Criteria(new Column("CredentialManager", "CREDENTIALID"), Long.valueOf(names[i]), 0)).getRow("CredentialManager");
					if (credential != null)
					{
						names[i] = (String) credential.get("CREDENTIALNAME");
					}
				}
			}
			return names;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the credentials of subnet " + netID, ex);
			return new String[0];
		}
	}
}
