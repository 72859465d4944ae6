package com.adventnet.netutils.fw.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Writes scanned addresses: each IPResources row of a batch updates the stored row of its
 * IPADDRESS (its set columns only, the RESOURCEID kept), or is added with its OpUtilsResources row
 * when the address is new. With the DNS look-up on, an address without a DNSNAME gets its name.
 * SNMPResources and IPResourcesExt rows of the batch (an SNMP sweep) go with the address of their
 * RESOURCEID, added or merged under the stored address's id.
 */
public class IPMACCacheProcessor
{
	private static final String[] DETAIL_TABLES = {"SNMPResources", "IPResourcesExt"};

	public void process(DataObject batch, boolean isDnsLookup) throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		Iterator it = batch.getRows("IPResources");
		while (it.hasNext())
		{
			rows.add((Row) it.next());
		}
		for (Row ipRow : rows)
		{
			String ip = (String) ipRow.get("IPADDRESS");
			if (ip == null)
			{
				continue;
			}
			if (ipRow.get("ADDRINLONG") == null && CommonUtil.validateIP(ip))
			{
				ipRow.set("ADDRINLONG", Long.valueOf(NetUtilities.getAddrLong(ip)));
			}
			if (ipRow.get("MACADDRESS") != null)
			{
				ipRow.set("MACADDRESS", CommonUtil.formatMAC((String) ipRow.get("MACADDRESS")));
			}
			if (isDnsLookup && ipRow.get("DNSNAME") == null)
			{
				String name = NetUtilities.getDNSName(ip);
				if (name != null && !name.equals(ip))
				{
					ipRow.set("DNSNAME", name);
				}
			}
			DataObject stored = DataAccess.get("IPResources", new Criteria(new Column("IPResources", "IPADDRESS"), ip, 0));
			Row existing = stored.getRow("IPResources");
			if (existing != null)
			{
				for (String column : ipRow.getColumns())
				{
					Object value = ipRow.get(column);
					if (value != null && !column.equalsIgnoreCase("RESOURCEID"))
					{
						existing.set(column, value);
					}
				}
				DataAccess.update(existing);
				for (Row detail : details(batch, ipRow.get("RESOURCEID")))
				{
					detail.set("RESOURCEID", existing.get("RESOURCEID"));
					Row storedDetail = DataAccess.get(detail.getTableName(), new Criteria(new Column(detail.getTableName(), "RESOURCEID"), existing.get("RESOURCEID"), 0)).getRow(detail.getTableName());
					if (storedDetail == null)
					{
						DataObject add = DataAccess.constructDataObject();
						add.addRow(detail);
						DataAccess.add(add);
					}
					else
					{
						for (String column : detail.getColumns())
						{
							if (detail.get(column) != null)
							{
								storedDetail.set(column, detail.get(column));
							}
						}
						DataAccess.update(storedDetail);
					}
				}
			}
			else
			{
				DataObject add = DataAccess.constructDataObject();
				Row resource = batch.getRow("OpUtilsResources", ipRow);
				List<Row> batchDetails = details(batch, ipRow.get("RESOURCEID"));
				if (resource == null)
				{
					resource = new Row("OpUtilsResources");
					ipRow.set("RESOURCEID", resource.get("RESOURCEID"));
				}
				add.addRow(resource);
				add.addRow(ipRow);
				for (Row detail : batchDetails)
				{
					detail.set("RESOURCEID", ipRow.get("RESOURCEID"));
					add.addRow(detail);
				}
				DataAccess.add(add);
			}
		}
	}

	/** The rows of the address's other tables in the batch (SNMP system group, OS), by its resource id there. */
	private static List<Row> details(DataObject batch, Object resourceId) throws Exception
	{
		List<Row> rows = new ArrayList<Row>();
		for (String table : DETAIL_TABLES)
		{
			Iterator it = batch.getRows(table);
			while (it.hasNext())
			{
				Row row = (Row) it.next();
				if (resourceId != null && resourceId.equals(row.get("RESOURCEID")))
				{
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
