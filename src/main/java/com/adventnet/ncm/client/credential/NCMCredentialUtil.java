/*
 * Reads and records device credential data: stored credential values per device and protocol,
 * device ids and names looked up by address or id, one SNMP connection profile with its transport
 * and v3 settings, and the per-device state of a credential update. Each method runs its own query
 * through DataAccess or the lookup persistence and keeps nothing between calls. The only shared
 * objects are the singleton and a lazily created single-thread executor, which
 * getScheduledExecutor hands to callers that queue update work.
 */
package com.adventnet.ncm.client.credential;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Device credentials of the module. A device's credentials per protocol are name/value pairs
 * (NCMResourceCredentials: RESOURCEID, PROTOCOLID, CREDENTIAL_NAME, CREDENTIAL_VALUE), named like
 * "SSH_LoginName", "TELNET_Password", "SSH_EnablePassword". The progress of a credential update
 * is kept per device in NCMCredentialUpdateStatus.
 */
public class NCMCredentialUtil
{
	private static NCMCredentialUtil instance = null;

	private static ScheduledThreadPoolExecutor executor = null;

	private NCMCredentialUtil()
	{
	}

	public static synchronized NCMCredentialUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMCredentialUtil();
		}
		return instance;
	}

	/**
	 * The executor credential updates run on (one thread, so updates do not overlap).
	 */
	public static synchronized ScheduledThreadPoolExecutor getScheduledExecutor()
	{
		if(executor == null)
		{
			// With a single thread, queued tasks run one at a time in submission order. A daemon
			// thread does not keep the JVM from exiting, and the fixed name identifies it in
			// thread dumps.
			executor = new ScheduledThreadPoolExecutor(1, r -> {
				Thread t = new Thread(r, "NCMCredentialUpdater");
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}

	/**
	 * The named credentials of the device for the protocol, name to value; names not stored are
	 * left out.
	 */
	public HashMap getNewCredentialValues(Long resourceId, Long protocolId, String[] keys) throws Exception
	{
		HashMap values = new HashMap();
		// A null or empty key array returns an empty map without querying.
		if(keys == null || keys.length == 0)
		{
			return values;
		}
		Criteria cri = new Criteria(new Column("NCMResourceCredentials", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		// With no protocol, all protocols match. If the same name is stored under several
		// protocols, whichever row is iterated last overwrites the others in the map.
		if(protocolId != null)
		{
			cri = cri.and(new Column("NCMResourceCredentials", "PROTOCOLID"), protocolId, QueryConstants.EQUAL);
		}
		cri = cri.and(new Column("NCMResourceCredentials", "CREDENTIAL_NAME"), keys, QueryConstants.IN);
		DataObject dobj = DataAccess.get("NCMResourceCredentials", cri);
		Iterator itr = dobj.getRows("NCMResourceCredentials");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			values.put(row.get("CREDENTIAL_NAME"), row.get("CREDENTIAL_VALUE"));
		}
		return values;
	}

	/**
	 * The ids of the devices with these addresses (NCMResource.ADDRESS), in no set order.
	 */
	public List getResourceIdsForIpAddresses(String[] ipAddresses) throws Exception
	{
		List ids = new ArrayList();
		// A null or empty address array returns an empty list without querying.
		if(ipAddresses == null || ipAddresses.length == 0)
		{
			return ids;
		}
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "ADDRESS"), ipAddresses, QueryConstants.IN));
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			// Several devices sharing one address are all returned.
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	/**
	 * The names of the devices, in the order of the ids given; unknown ids are skipped.
	 */
	public List getResourceNames(List resourceIds) throws Exception
	{
		List names = new ArrayList();
		if(resourceIds == null || resourceIds.isEmpty())
		{
			return names;
		}
		DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIds.toArray(), QueryConstants.IN));
		HashMap byId = new HashMap();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			byId.put(row.get("RESOURCEID"), row.get("RESOURCENAME"));
		}
		for(Object id : resourceIds)
		{
			// Ids may be Longs or numeric strings and are turned into Long to match the map keys,
			// so "42" finds 42L. A repeated id repeats its name.
			Object name = byId.get(id instanceof Long ? id : Long.valueOf(String.valueOf(id)));
			if(name != null)
			{
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * The SNMP connection settings of the named profile: ConnectionSpec with SnmpConnectionSpec,
	 * TransportParams and IPParameters, and for SNMP v3 SnmpV3ConnectionSpec and USMParams.
	 */
	public DataObject getSnmpConnectionSpec(String connectionId) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("ConnectionSpec"));
		sq.addSelectColumn(new Column("ConnectionSpec", "*"));
		sq.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
		sq.addSelectColumn(new Column("TransportParams", "*"));
		sq.addSelectColumn(new Column("IPParameters", "*"));
		sq.addSelectColumn(new Column("SnmpV3ConnectionSpec", "*"));
		sq.addSelectColumn(new Column("USMParams", "*"));
		// Joins ConnectionSpec to SnmpConnectionSpec, then to the v3 spec and its USMParams
		// through SSParamsID, and to TransportParams and IPParameters. Every column of each table
		// is selected, so the caller gets whole rows.
		sq.addJoin(new Join("ConnectionSpec", "SnmpConnectionSpec", new String[]{"ConnectionID"}, new String[]{"ConnectionID"}, 2));
		sq.addJoin(new Join("SnmpConnectionSpec", "SnmpV3ConnectionSpec", new String[]{"ConnectionID"}, new String[]{"ConnectionID"}, 1));
		sq.addJoin(new Join("SnmpV3ConnectionSpec", "USMParams", new String[]{"SSParamsID"}, new String[]{"SSParamsID"}, 1));
		sq.addJoin(new Join("SnmpConnectionSpec", "TransportParams", new String[]{"TransportParamsID"}, new String[]{"TransportParamsID"}, 2));
		sq.addJoin(new Join("TransportParams", "IPParameters", new String[]{"TransportParamsID"}, new String[]{"TransportParamsID"}, 2));
		sq.setCriteria(new Criteria(new Column("ConnectionSpec", "ConnectionID"), connectionId, QueryConstants.EQUAL));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * Records the credential-update state of the devices (CREDENTIALS_INPROGRESS,
	 * CREDENTIALS_UPDATED, ...).
	 */
	public void setCredentialUpdateStatus(String[] resourceIds, String status) throws Exception
	{
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Each id must parse as a long, otherwise NumberFormatException is thrown before anything
		// is written.
		Long[] ids = Arrays.stream(resourceIds).map(Long::valueOf).toArray(Long[]::new);
		DataObject dobj = DataAccess.get("NCMCredentialUpdateStatus", new Criteria(new Column("NCMCredentialUpdateStatus", "RESOURCEID"), ids, QueryConstants.IN));
		DataObject add = persistence.constructDataObject();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for(Long id : ids)
		{
			Row condition = new Row("NCMCredentialUpdateStatus");
			condition.set("RESOURCEID", id);
			// The condition row finds an already stored row for this device inside the fetched
			// DataObject.
			Row row = dobj.getRow("NCMCredentialUpdateStatus", condition);
			// New rows go into a separate DataObject and are added in one call; existing rows are
			// changed in place. All rows get the same timestamp.
			if(row == null)
			{
				row = new Row("NCMCredentialUpdateStatus");
				row.set("RESOURCEID", id);
				row.set("STATUS", status);
				row.set("UPDATED_TIME", now);
				add.addRow(row);
			}
			else
			{
				row.set("STATUS", status);
				row.set("UPDATED_TIME", now);
				dobj.updateRow(row);
			}
		}
		// Both writes are skipped when they have nothing to store.
		if(!add.isEmpty())
		{
			persistence.add(add);
		}
		if(!dobj.isEmpty())
		{
			persistence.update(dobj);
		}
	}
}
