package com.adventnet.ncm.devicemgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report of a discovery run, one row per address tried (NCMDiscoveryReport: PROFILEID,
 * IPADDRESS, STATUS, and TEMPLATENAME, SERIES, MODEL, SYSOID once known). Statuses are
 * "<order>_<name>": 0_INPROGRESS, 1_SUCCESS, 2_DEVICE_ALREADY_EXISTS, 4_FAILURE, 6_UNKNOWN,
 * 7_MULTIPLE_IP.
 */
public class NCMDiscoveryReportManager
{
	private static final Logger LOGGER = Logger.getLogger(NCMDiscoveryReportManager.class.getName());

	private static NCMDiscoveryReportManager instance = null;

	private NCMDiscoveryReportManager()
	{
	}

	public static synchronized NCMDiscoveryReportManager getInstance()
	{
		if(instance == null)
		{
			instance = new NCMDiscoveryReportManager();
		}
		return instance;
	}

	private static Long toProfileId(Object profileId)
	{
		return profileId instanceof Number ? ((Number) profileId).longValue() : Long.valueOf(String.valueOf(profileId).trim());
	}

	public void addDevicesToDiscoveryReport(Object devices, Object profileId)
	{
		addDevicesToDiscoveryReport(devices, profileId, false);
	}

	/**
	 * Puts the addresses (one address or a collection) into the profile's report as in progress;
	 * addresses already in the report keep their row. The CMDB flag marks runs started for the
	 * service desk's device list and does not change the rows.
	 */
	public synchronized void addDevicesToDiscoveryReport(Object devices, Object profileId, boolean isCmdbDiscovery)
	{
		Collection addresses = devices instanceof Collection ? (Collection) devices : Collections.singletonList(devices);
		for(Object address : addresses)
		{
			setStatus(String.valueOf(address), profileId, "0_INPROGRESS", false);
		}
	}

	public void addRecordForStatusChange(String ipAddress, Object profileId, String status)
	{
		addRecordForStatusChange(ipAddress, profileId, status, false);
	}

	/**
	 * Sets the address's status in the profile's report, adding the row when missing. The last
	 * flag tells that the change comes from the server's own discovery and does not change the row.
	 */
	public synchronized void addRecordForStatusChange(String ipAddress, Object profileId, String status, boolean fromServerDiscovery)
	{
		setStatus(ipAddress, profileId, status, true);
	}

	private void setStatus(String ipAddress, Object profileId, String status, boolean overwrite)
	{
		if(profileId == null || ipAddress == null)
		{
			return;
		}
		try
		{
			Long profile = toProfileId(profileId);
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Criteria cri = new Criteria(new Column("NCMDiscoveryReport", "PROFILEID"), profile, QueryConstants.EQUAL);
			cri = cri.and(new Column("NCMDiscoveryReport", "IPADDRESS"), ipAddress, QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("NCMDiscoveryReport", cri);
			if(dobj.isEmpty())
			{
				DataObject add = persistence.constructDataObject();
				Row row = new Row("NCMDiscoveryReport");
				row.set("PROFILEID", profile);
				row.set("IPADDRESS", ipAddress);
				row.set("STATUS", status);
				add.addRow(row);
				persistence.add(add);
			}
			else if(overwrite)
			{
				Row row = dobj.getFirstRow("NCMDiscoveryReport");
				row.set("STATUS", status);
				dobj.updateRow(row);
				persistence.update(dobj);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to record the discovery status of " + ipAddress, e);
		}
	}
}
