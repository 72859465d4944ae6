package com.adventnet.netutils.spm;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.SnmpUtilities;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Port and MAC data of a switch from the BRIDGE-MIB: bridge port to ifIndex (dot1dBasePortTable)
 * and the MAC addresses learned on each bridge port (dot1dTpFdbTable), as SPMVlan and FDBTable
 * rows of the scan. Vendor retrievers extend it.
 */
public class DefaultPortMACRetreiver implements PortMacRetreiver
{
	private static final Logger LOGGER = Logger.getLogger(DefaultPortMACRetreiver.class.getName());

	public Map getIndexPortMap(SNMPDCContext snmpDC) throws Exception
	{
		Map indexMap = (Map) snmpDC.getValue(SPMConstant.INDEX_PORT);
		if (indexMap == null)
		{
			Map[] maps = SPMUtil.getIndexPortMaps(getGroupData(snmpDC, "SwitchPortIfData"));
			snmpDC.addKeyValue(SPMConstant.INDEX_PORT, maps[0]);
			snmpDC.addKeyValue(SPMConstant.PORT_INDEX, maps[1]);
			indexMap = maps[0];
		}
		return indexMap;
	}

	public Map getPortIndexMap(SNMPDCContext snmpDC) throws Exception
	{
		if (snmpDC.getValue(SPMConstant.PORT_INDEX) == null)
		{
			getIndexPortMap(snmpDC);
		}
		return (Map) snmpDC.getValue(SPMConstant.PORT_INDEX);
	}

	/** Bridge port (as text) to the map of MAC addresses learned on it. */
	public Map getPortMacMap(SNMPDCContext snmpDC, DataObject data) throws Exception
	{
		return SPMUtil.getPortMacMap(data, getGroupData(snmpDC, "SwitchPortMacData"), getIndexPortMap(snmpDC), snmpDC);
	}

	public void fillPortMacData(SNMPDCContext snmpDC, DataObject data) throws Exception
	{
		Object resourceID = data.getFirstValue("OpUtilsResources", "RESOURCEID");
		Map portIndexMap = getPortIndexMap(snmpDC);
		List ifIndexList = (List) snmpDC.getValue(SPMConstant.IFINDEX_LIST);
		CacheSPMVlanDO cacheDO = new CacheSPMVlanDO(data);
		Map portMacMap = getPortMacMap(snmpDC, data);
		for (Iterator it = portMacMap.keySet().iterator(); it.hasNext();)
		{
			Object port = it.next();
			Object ifIndex = portIndexMap == null ? null : portIndexMap.get(port);
			if (ifIndex == null || "".equals(ifIndex) || (ifIndexList != null && !ifIndexList.contains(ifIndex)))
			{
				continue;
			}
			Row vlanRow = new Row("SPMVlan");
			vlanRow.set(2, resourceID);
			vlanRow.set(3, Integer.valueOf(String.valueOf(ifIndex)));
			vlanRow.set(4, null);
			Row cached = cacheDO.findRow(vlanRow);
			if (cached == null)
			{
				cacheDO.addRow(vlanRow);
			}
			else
			{
				vlanRow = cached;
			}
			for (Object mac : ((Map) portMacMap.get(port)).keySet())
			{
				Row fdbRow = new Row("FDBTable");
				fdbRow.set(1, vlanRow.get(1));
				fdbRow.set(2, mac);
				if (data.findRow(fdbRow) == null)
				{
					data.addRow(fdbRow);
				}
			}
		}
	}

	private static Map getGroupData(SNMPDCContext snmpDC, String group)
	{
		Hashtable v3 = snmpDC.getSnmpVersion() == 3 ? snmpDC.getSnmpV3Credentials() : null;
		return SnmpUtilities.getInstance().getGroupSnmpData(snmpDC.getIpOrHost(), snmpDC.getCommunity(), snmpDC.getPort(), snmpDC.getRetries(), snmpDC.getTimeOut(), group, CommonUtil.getCommonThreadPool(), "default", false, true, v3, snmpDC.getSnmpVersion());
	}

	/**
	 * The SPMVlan rows of a scan (switch resource, ifIndex, VLAN) with a look-up by those three
	 * values, so that each port/VLAN pair is added to the data of the scan once.
	 */
	public static class CacheSPMVlanDO
	{
		private final DataObject data;
		private final Map<String, Row> rows = new HashMap<String, Row>();

		public CacheSPMVlanDO(DataObject data) throws DataAccessException
		{
			this.data = data;
			for (Iterator it = data.getRows("SPMVlan"); it.hasNext();)
			{
				Row row = (Row) it.next();
				rows.put(key(row), row);
			}
		}

		private static String key(Row row)
		{
			return row.get(2) + "/" + row.get(3) + "/" + row.get(4);
		}

		public Row findRow(Row row)
		{
			return rows.get(key(row));
		}

		public void addRow(Row row) throws DataAccessException
		{
			data.addRow(row);
			rows.put(key(row), row);
			LOGGER.log(Level.FINE, "SPMVlan row added {0}", row);
		}
	}
}
