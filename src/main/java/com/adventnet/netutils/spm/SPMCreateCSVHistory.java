/*
 * Writes one CSV file, and the flags decide which kind. A system-details or virtual-IP run writes
 * the IPResources row as two lines, its column names and then its values, under a sysdetails or
 * virtualip subfolder. Otherwise a header is built and addPorts adds one line per port and MAC
 * pair. The master run covers every SPMInputConfig switch, and the per-switch run covers
 * spmConfigRow. All failures are logged, not thrown.
 */
package com.adventnet.netutils.spm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.netutils.spm.util.SPMCsvExport;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Writes the CSV history of a scanned switch: its ports (SwitchPort) with the MAC addresses learned
 * on them (FDBTable), under the SPM history directory, one file per switch and scan; the master
 * file gathers the ports of all switches. The system-details and virtual-IP runs keep the
 * switch's address data (the IPResources row) next to the history.
 */
public class SPMCreateCSVHistory implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(SPMCreateCSVHistory.class.getName());
	/**
	 * These seven columns fix the middle of every port line, between SWITCHNAME and the
	 * MACADDRESS/VLAN_ID pair.
	 */
	private static final List<String> PORT_COLUMNS = Arrays.asList("PORTNO", "IFINDEX", "IFNAME", "IFALIASNAME", "OPERATIONALSTATUS", "ADMINSTATUS", "STATUS");

	private final Row spmConfigRow;
	private final Row ipRes;
	private final Map spmBackupcsvDetails;
	private final boolean isMasterFileGeneration;
	private final boolean isSystemDetailsCollection;
	private final boolean isAddVirtualIP;

	public SPMCreateCSVHistory(Row spmConfigRow, Row ipRes, Map spmBackupcsvDetails, boolean isMasterFileGeneration, boolean isSystemDetailsCollection, boolean isAddVirtualIP)
	{
		this.spmConfigRow = spmConfigRow;
		this.ipRes = ipRes;
		this.spmBackupcsvDetails = spmBackupcsvDetails;
		this.isMasterFileGeneration = isMasterFileGeneration;
		this.isSystemDetailsCollection = isSystemDetailsCollection;
		this.isAddVirtualIP = isAddVirtualIP;
	}

	public void run()
	{
		try
		{
			String root = CommonUtil.getspmHistoryRoot(NetUtilsData.SPMHISTORYRoot);
			// The second-resolution stamp keeps files from different runs apart, but two runs
			// within the same second produce the same name.
			String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			// This branch is checked first, so it wins even when isMasterFileGeneration is also
			// set, and it returns before any port header is built.
			if (isSystemDetailsCollection || isAddVirtualIP)
			{
				if (ipRes == null)
				{
					return;
				}
				List lines = new ArrayList();
				lines.add(new ArrayList(ipRes.getColumns()));
				lines.add(new ArrayList(ipRes.getValues()));
				String kind = isSystemDetailsCollection ? "sysdetails" : "virtualip";
				// Path is root/sysdetails/<name>.csv or root/virtualip/<name>.csv, with no stamp,
				// so every run of one kind for a switch uses the same file name.
				SPMCsvExport.createCSVFile(lines, root + File.separator + kind + File.separator + fileName(spmConfigRow.get("SWITCHNAME")) + ".csv");
				return;
			}
			List lines = new ArrayList();
			List header = new ArrayList();
			header.add("SWITCHNAME");
			header.addAll(PORT_COLUMNS);
			header.add("MACADDRESS");
			header.add("VLAN_ID");
			// The header has ten columns: SWITCHNAME, the seven port columns, MACADDRESS and
			// VLAN_ID. Every line that addPorts adds has the same ten.
			lines.add(header);
			if (isMasterFileGeneration)
			{
				SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
				query.addSelectColumn(new Column(null, "*"));
				DataObject switches = DataAccess.get(query);
				for (Iterator it = switches.getRows("SPMInputConfig"); it.hasNext();)
				{
					// Passing null makes addPorts use each switch's own SWITCH_ID.
					addPorts(lines, (Row) it.next(), null);
				}
				SPMCsvExport.createCSVFile(lines, root + File.separator + "SPM_Master_" + stamp + ".csv");
			}
			else
			{
				// The per-switch run prefers the RESOURCEID of ipRes and falls back to the
				// SWITCH_ID of spmConfigRow inside addPorts.
				addPorts(lines, spmConfigRow, ipRes == null ? null : ipRes.get("RESOURCEID"));
				SPMCsvExport.createCSVFile(lines, root + File.separator + fileName(spmConfigRow.get("SWITCHNAME")) + "_" + stamp + ".csv");
			}
		}
		catch (Exception ex)
		{
			// Logging instead of rethrowing keeps a failed write from ending the thread that runs
			// this job.
			LOGGER.log(Level.WARNING, "SPMCreateCSVHistory: cannot write the history of " + (spmConfigRow == null ? null : spmConfigRow.get("SWITCHNAME")), ex);
		}
	}

	private static String fileName(Object switchName)
	{
		// Each character other than a letter, digit, dot, underscore or hyphen becomes an
		// underscore, so "core sw/1" becomes "core_sw_1". A null name becomes "null".
		return String.valueOf(switchName).replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static void addPorts(List lines, Row switchRow, Object resourceID) throws Exception
	{
		// A switch with neither id adds no lines at all.
		if (resourceID == null)
		{
			resourceID = switchRow.get("SWITCH_ID");
		}
		if (resourceID == null)
		{
			return;
		}
		SelectQuery query = new SelectQueryImpl(new Table("SwitchPort"));
		query.addSelectColumn(new Column(null, "*"));
		query.setCriteria(new Criteria(new Column("SwitchPort", "RESOURCEID"), resourceID, 0));
		DataObject ports = DataAccess.get(query);
		SelectQuery fdbQuery = new SelectQueryImpl(new Table("FDBTable"));
		fdbQuery.addSelectColumn(new Column(null, "*"));
		fdbQuery.setCriteria(new Criteria(new Column("FDBTable", "RESOURCEID"), resourceID, 0));
		// All FDB rows of the switch are fetched once and filtered per port in memory, rather than
		// queried per port.
		DataObject fdb = DataAccess.get(fdbQuery);
		for (Iterator it = ports.getRows("SwitchPort"); it.hasNext();)
		{
			Row port = (Row) it.next();
			List prefix = new ArrayList();
			prefix.add(switchRow.get("SWITCHNAME"));
			for (String column : PORT_COLUMNS)
			{
				// Missing port values become null so each value stays under its header column.
				prefix.add(port.hasValue(column) ? port.get(column) : null);
			}
			boolean any = false;
			Criteria onPort = new Criteria(new Column("FDBTable", "IFINDEX"), port.get("IFINDEX"), 0);
			for (Iterator macs = fdb.getRows("FDBTable", onPort); macs.hasNext();)
			{
				Row mac = (Row) macs.next();
				List line = new ArrayList(prefix);
				line.add(mac.get("MACADDRESS"));
				line.add(mac.get("VLAN_ID"));
				lines.add(line);
				any = true;
			}
			// A port with no learned MAC still gets one line, with null MAC and VLAN. So a port
			// with three MACs gives three lines and a port with none gives one.
			if (!any)
			{
				List line = new ArrayList(prefix);
				line.add(null);
				line.add(null);
				lines.add(line);
			}
		}
	}
}
