package com.adventnet.netutils.spm;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.fw.util.NetUtilsSnmpTargetFactory;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpTimeticks;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

/**
 * Collects the data of a switch scan over SNMP: the system group says whether the device answers
 * and which vendor retrievers serve it (Cisco VLANs by community or context indexing, else the
 * bridge MIB alone); a device with bridge ports is a switch. The stored rows of the switch (its
 * address, system group, interfaces and ports) become the data of the scan, the port/MAC rows
 * of the last scan are dropped (the base data deletes them) and kept as the old MAC addresses;
 * the scan then fills the system group, the interfaces and ports (ifTable, ifXTable) and the MAC
 * addresses learned on each port. The interfaces read by the scan are its InterfaceRetreiver.
 */
public class DefaultSNMPDataCollector implements DataCollector, InterfaceRetreiver
{
	private static final Logger LOGGER = Logger.getLogger(DefaultSNMPDataCollector.class.getName());

	private static final String CISCO_OID = ".1.3.6.1.4.1.9.";
	private static final String SYSTEM_DATA = "SYSTEM_DATA";
	private static final String IF_TABLE = "ifTable";

	private static final String[] SYSTEM_NAMES = {"sysDescr", "sysObjectID", "sysUpTime", "sysContact", "sysName", "sysLocation"};
	private static final String[] SYSTEM_OIDS = {".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0", ".1.3.6.1.2.1.1.3.0", ".1.3.6.1.2.1.1.4.0", ".1.3.6.1.2.1.1.5.0", ".1.3.6.1.2.1.1.6.0"};

	// ifTable columns under the names SPMUtil.fillSwitchInterfacePortData reads them
	private static final String[] IF_NAMES = {"ifIndex", "ifDescr", "ifType", "ifMtu", "ifSpeed", "ifPhysAddress", "ifAdminStatus", "OperationalStatus", "ifLastChange"};
	private static final String[] IF_OIDS = {".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.3", ".1.3.6.1.2.1.2.2.1.4", ".1.3.6.1.2.1.2.2.1.5", ".1.3.6.1.2.1.2.2.1.6", ".1.3.6.1.2.1.2.2.1.7", ".1.3.6.1.2.1.2.2.1.8", ".1.3.6.1.2.1.2.2.1.9"};
	// ifXTable: ifName, ifHighSpeed, ifAlias (the ifIndex is the instance of the row)
	private static final String[] IFX_OIDS = {".1.3.6.1.2.1.31.1.1.1.1", ".1.3.6.1.2.1.31.1.1.1.15", ".1.3.6.1.2.1.31.1.1.1.18"};

	public SNMPDCContext generateDCContext() throws Exception
	{
		SNMPDCContext context = new SNMPDCContext();
		context.setInterfaceRetreiver(this);
		return context;
	}

	public boolean checkValidity(SNMPDCContext snmpDC) throws Exception
	{
		Map sysData = getSystemData(snmpDC);
		String sysOID = (String) sysData.get("sysObjectID");
		if (sysOID == null || sysOID.trim().isEmpty())
		{
			LOGGER.log(Level.WARNING, "DefaultSNMPDataCollector: {0} gives no sysObjectID", snmpDC.getIpOrHost());
			return false;
		}
		sysOID = sysOID.startsWith(".") ? sysOID : "." + sysOID;
		snmpDC.addKeyValue(SPMConstant.SYSOID, sysOID);
		snmpDC.addKeyValue(SYSTEM_DATA, sysData);
		if (sysOID.startsWith(CISCO_OID))
		{
			snmpDC.setVlanRetreiver(new CiscoVLANRetreiver());
		}
		Map indexPortMap = getPortMacRetreiver(snmpDC).getIndexPortMap(snmpDC);
		if (indexPortMap == null || indexPortMap.isEmpty())
		{
			LOGGER.log(Level.WARNING, "DefaultSNMPDataCollector: {0} has no bridge ports", snmpDC.getIpOrHost());
			return false;
		}
		loadSwitchData(snmpDC);
		return true;
	}

	public void fillSPMData(SNMPDCContext snmpDC, DataObject data) throws Exception
	{
		Map sysData = (Map) snmpDC.getValue(SYSTEM_DATA);
		SPMUtil.fillSnmpSysData(data, sysData, snmpDC.getCommunity());
		String upTime = (String) sysData.get("sysUpTime");
		long ticks = upTime == null || upTime.trim().isEmpty() ? 0L : Long.parseLong(upTime.trim());
		snmpDC.addKeyValue(SPMConstant.SYSUPTIME_ORIGINAL, String.valueOf(ticks));
		Long bootTime = Long.valueOf(System.currentTimeMillis() - ticks * 10L);

		if (snmpDC.getVlanRetreiver() != null)
		{
			snmpDC.getVlanRetreiver().getVlanVsIndexMap(snmpDC);
		}
		PortMacRetreiver portMacRetreiver = getPortMacRetreiver(snmpDC);
		Map indexPortMap = portMacRetreiver.getIndexPortMap(snmpDC);
		portMacRetreiver.getPortIndexMap(snmpDC);

		List ifIndexList = new ArrayList();
		for (Iterator it = getInterfaceData(snmpDC, "ifIndex"); it.hasNext();)
		{
			ifIndexList.add(it.next());
		}
		snmpDC.addKeyValue(SPMConstant.IFINDEX_LIST, ifIndexList);

		Map snmpData = new HashMap();
		snmpData.put(IF_TABLE, getIfTable(snmpDC));
		SPMUtil.fillSwitchInterfacePortData(data, snmpData, indexPortMap, bootTime, snmpDC);
		// a port seen for the first time is shown (STATUS 0 is a port the user excluded)
		for (Iterator it = data.getRows("SwitchPort"); it.hasNext();)
		{
			Row port = (Row) it.next();
			if (port.get("STATUS") == null)
			{
				port.set("STATUS", Integer.valueOf(1));
				data.updateRow(port);
			}
		}
		Map ifXData = new HashMap();
		ifXData.put("ifXTable", getIfXTable(snmpDC));
		SPMUtil.fillSwitchInterfaceifXTableData(data, ifXData, new HashMap());

		portMacRetreiver.fillPortMacData(snmpDC, data);

		Row config = data.getRow("SPMInputConfig");
		config.set("LAST_SCAN_TIME", Long.valueOf(System.currentTimeMillis()));
		data.updateRow(config);
	}

	/** The values of a column of the ifTable of the switch (read once per scan). */
	public Iterator getInterfaceData(SNMPDCContext snmpDC, String column) throws Exception
	{
		DefaultTableModel ifTable = getIfTable(snmpDC);
		List values = new ArrayList();
		int index = SPMUtil.getIndex(ifTable, column);
		for (int i = 0; index >= 0 && i < ifTable.getRowCount(); i++)
		{
			Object value = ifTable.getValueAt(i, index);
			if (value != null && !"".equals(value))
			{
				values.add(value);
			}
		}
		return values.iterator();
	}

	private static PortMacRetreiver getPortMacRetreiver(SNMPDCContext snmpDC)
	{
		Object retreiver = snmpDC.getValue(PortMacRetreiver.class.getName());
		if (retreiver == null)
		{
			retreiver = snmpDC.getVlanRetreiver() instanceof CiscoVLANRetreiver ? new CiscoPortMacRetreiver() : new DefaultPortMACRetreiver();
			snmpDC.addKeyValue(PortMacRetreiver.class.getName(), retreiver);
		}
		return (PortMacRetreiver) retreiver;
	}

	/**
	 * The stored rows of the switch as the data of the scan: its input row (and subnets), the
	 * address rows (those of its address, or added for a new one), system group, interfaces and ports. The port/MAC
	 * rows of the last scan go to the base data, to be deleted, and their MAC addresses per
	 * ifIndex are the old ones.
	 */
	private static void loadSwitchData(SNMPDCContext snmpDC) throws Exception
	{
		Row config = snmpDC.getSpmInputConfigRow();
		Object switchID = config.get("SWITCH_ID");
		if (switchID == null)
		{
			// an address the subnet scan (or a router's ARP table) already holds keeps its resource
			Row held = DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), snmpDC.getValue(SPMConstant.IPADDRESS), 0)).getRow("IPResources");
			switchID = held == null ? null : held.get("RESOURCEID");
		}
		DataObject data = DataAccess.constructDataObject();
		if (switchID != null)
		{
			data.merge(DataAccess.get("OpUtilsResources", new Criteria(new Column("OpUtilsResources", "RESOURCEID"), switchID, 0)));
			data.merge(DataAccess.get("IPResources", new Criteria(new Column("IPResources", "RESOURCEID"), switchID, 0)));
		}
		if (data.getRow("OpUtilsResources") == null || data.getRow("IPResources") == null)
		{
			DataObject resource = SPMUtil.addNewResourceRow(DataAccess.constructDataObject(), (String) snmpDC.getValue(SPMConstant.IPADDRESS), null);
			DataAccess.add(resource);
			data = resource;
			switchID = resource.getFirstValue("OpUtilsResources", "RESOURCEID");
		}
		if (!switchID.equals(config.get("SWITCH_ID")))
		{
			config.set("SWITCH_ID", switchID);
			if (config.get("CONFIG_ID") instanceof Long)
			{
				// the address is the switch's even if this scan fails
				UpdateQuery query = new UpdateQueryImpl("SPMInputConfig");
				query.setUpdateColumn("SWITCH_ID", switchID);
				query.setCriteria(new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), config.get("CONFIG_ID"), 0));
				DataAccess.update(query);
			}
		}
		for (String table : new String[] {"SNMPResources", "OpUtilsSNMPInterface", "SwitchPort"})
		{
			data.merge(DataAccess.get(table, new Criteria(new Column(table, "RESOURCEID"), switchID, 0)));
		}

		DataObject old = DataAccess.get("SPMVlan", new Criteria(new Column("SPMVlan", "RESOURCEID"), switchID, 0));
		Map oldMacs = new HashMap();
		List vlanIDs = new ArrayList();
		for (Iterator it = old.getRows("SPMVlan"); it.hasNext();)
		{
			vlanIDs.add(((Row) it.next()).get("ID"));
		}
		if (!vlanIDs.isEmpty())
		{
			old.merge(DataAccess.get("FDBTable", new Criteria(new Column("FDBTable", "VLAN_ID"), vlanIDs.toArray(), 8)));
		}
		List oldRows = new ArrayList();
		for (Iterator it = old.getRows("FDBTable"); it.hasNext();)
		{
			Row fdb = (Row) it.next();
			Row vlan = old.getRow("SPMVlan", new Criteria(new Column("SPMVlan", "ID"), fdb.get("VLAN_ID"), 0));
			List macs = (List) oldMacs.get(vlan.get("IFINDEX"));
			if (macs == null)
			{
				macs = new ArrayList();
				oldMacs.put(vlan.get("IFINDEX"), macs);
			}
			if (!macs.contains(fdb.get("MACADDRESS")))
			{
				macs.add(fdb.get("MACADDRESS"));
			}
			oldRows.add(fdb);
		}
		for (Iterator it = old.getRows("SPMVlan"); it.hasNext();)
		{
			oldRows.add(it.next());
		}
		for (Iterator it = oldRows.iterator(); it.hasNext();)
		{
			old.deleteRow((Row) it.next());
		}

		data.addRow(config);
		DataObject input = snmpDC.getSpmInputConfig();
		if (input != null)
		{
			for (Iterator it = input.getRows("SPMSubnets"); it.hasNext();)
			{
				data.addRow((Row) it.next());
			}
		}
		Object lastScan = config.get("LAST_SCAN_TIME");
		long last = lastScan == null ? System.currentTimeMillis() : Long.parseLong(String.valueOf(lastScan));
		snmpDC.setSwitchLastScanTime(new Timestamp(last).toString());
		snmpDC.setOldMacAddressMap(oldMacs);
		snmpDC.setSPMBaseData(old);
		snmpDC.setSPMData(data);
	}

	private static Map getSystemData(SNMPDCContext snmpDC)
	{
		Map sysData = new HashMap();
		SnmpTarget target = getTarget(snmpDC);
		try
		{
			target.setObjectIDList(SYSTEM_OIDS);
			SnmpVar[] values = target.snmpGetVariables();
			for (int i = 0; values != null && i < values.length && i < SYSTEM_NAMES.length; i++)
			{
				if (values[i] != null)
				{
					sysData.put(SYSTEM_NAMES[i], text(values[i]));
				}
			}
		}
		finally
		{
			returnTarget(snmpDC, target);
		}
		return sysData;
	}

	/** The text of a value; TimeTicks (sysUpTime, ifLastChange) as the number of ticks SPMUtil reads. */
	private static String text(SnmpVar v)
	{
		return v instanceof SnmpTimeticks ? String.valueOf(((SnmpTimeticks) v).longValue()) : v.toString();
	}

	private DefaultTableModel getIfTable(SNMPDCContext snmpDC)
	{
		DefaultTableModel ifTable = (DefaultTableModel) snmpDC.getValue(IF_TABLE);
		if (ifTable == null)
		{
			ifTable = new DefaultTableModel(IF_NAMES, 0);
			SnmpTarget target = getTarget(snmpDC);
			try
			{
				target.setObjectIDList(IF_OIDS);
				SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
				for (int i = 0; rows != null && i < rows.length; i++)
				{
					Object[] cells = new Object[IF_NAMES.length];
					for (int j = 0; j < cells.length && j < rows[i].length; j++)
					{
						cells[j] = rows[i][j] == null || rows[i][j].getVariable() == null ? "" : text(rows[i][j].getVariable());
					}
					ifTable.addRow(cells);
				}
			}
			finally
			{
				returnTarget(snmpDC, target);
			}
			snmpDC.addKeyValue(IF_TABLE, ifTable);
		}
		return ifTable;
	}

	private static DefaultTableModel getIfXTable(SNMPDCContext snmpDC)
	{
		DefaultTableModel ifXTable = new DefaultTableModel(new String[] {"ifIndex", "ifName", "ifHSpeed", "ifAlias"}, 0);
		SnmpTarget target = getTarget(snmpDC);
		try
		{
			target.setObjectIDList(IFX_OIDS);
			SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
			for (int i = 0; rows != null && i < rows.length; i++)
			{
				int[] oid = rows[i][0].getObjectID().toIntArray();
				Vector cells = new Vector();
				cells.add(String.valueOf(oid[oid.length - 1]));
				for (int j = 0; j < IFX_OIDS.length; j++)
				{
					cells.add(j < rows[i].length && rows[i][j] != null && rows[i][j].getVariable() != null ? rows[i][j].getVariable().toString() : "");
				}
				ifXTable.addRow(cells);
			}
		}
		finally
		{
			returnTarget(snmpDC, target);
		}
		return ifXTable;
	}

	/** A target at the switch with the SNMP settings of the scan (v1/v2c community or v3 user). */
	private static SnmpTarget getTarget(SNMPDCContext snmpDC)
	{
		SnmpTarget target;
		if (snmpDC.getSnmpVersion() == 3)
		{
			Hashtable v3 = snmpDC.getSnmpV3Credentials();
			SnmpPing snmpPing = new SnmpPing();
			target = snmpPing.getSnmpV3Taraget(snmpDC.getPort(), snmpDC.getRetries(), snmpDC.getTimeOut(), v3);
			int ret = target.create_v3_tables();
			if (ret == -3)
			{
				target.manage_v3_tables();
			}
			snmpPing.checkSnmpResponse(ret, "DefaultSNMPDataCollector", target.getErrorString());
			return target;
		}
		target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
		target.setSnmpVersion(snmpDC.getSnmpVersion() == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
		target.setTargetHost(snmpDC.getIpOrHost());
		target.setTargetPort(snmpDC.getPort());
		target.setCommunity(snmpDC.getCommunity());
		target.setRetries(snmpDC.getRetries());
		target.setTimeout(snmpDC.getTimeOut());
		return target;
	}

	private static void returnTarget(SNMPDCContext snmpDC, SnmpTarget target)
	{
		if (snmpDC.getSnmpVersion() != 3)
		{
			NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}
}
