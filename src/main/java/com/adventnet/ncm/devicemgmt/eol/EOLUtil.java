/*
 * Reads the devices for the end-of-life update and supplies a single-thread scheduler that is
 * created on first use. The public readers wrap any checked failure of the private query methods
 * in IllegalStateException, so callers get an unchecked error rather than an empty list when the
 * database cannot be read. getEolUpdateInfo left-joins each device with its sysObjectID mapping,
 * so a device without one still yields an entry with a null OID.
 */
package com.adventnet.ncm.devicemgmt.eol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Helpers of the EOL update: the devices to match, with their sysObjectID (NCMDeviceSysoidMapping),
 * series and model, the EOL executor and the temporary folder.
 */
public class EOLUtil
{
	/**
	 * Created on first use by the synchronized getter and shared after that; its one thread is a
	 * daemon named NCMEolUpdater, so it does not keep the JVM alive.
	 */
	private static ScheduledThreadPoolExecutor executor = null;

	public static synchronized ScheduledThreadPoolExecutor getScheduledExecutor()
	{
		if(executor == null)
		{
			executor = new ScheduledThreadPoolExecutor(1, r -> {
				Thread t = new Thread(r, "NCMEolUpdater");
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}

	public static ArrayList<Long> getAllResourceIds()
	{
		try
		{
			return readAllResourceIds();
		}
		catch(Exception e)
		{
			throw new IllegalStateException("The devices cannot be read", e);
		}
	}

	private static ArrayList<Long> readAllResourceIds() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		ArrayList<Long> ids = new ArrayList<>();
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			ids.add((Long) ((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	public static ArrayList<EolUpdateInfo> getEolUpdateInfo(List<Long> resourceIds)
	{
		try
		{
			return readEolUpdateInfo(resourceIds);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("The devices cannot be read", e);
		}
	}

	private static ArrayList<EolUpdateInfo> readEolUpdateInfo(List<Long> resourceIds) throws Exception
	{
		ArrayList<EolUpdateInfo> infos = new ArrayList<>();
		// A null or empty id list returns an empty list without querying, which avoids building an
		// IN criterion with no values.
		if(resourceIds == null || resourceIds.isEmpty())
		{
			return infos;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "*"));
		sq.addSelectColumn(new Column("NCMDeviceSysoidMapping", "*"));
		sq.addJoin(new Join("NCMResource", "NCMDeviceSysoidMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceIds.toArray(), QueryConstants.IN));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		// OIDs are keyed by RESOURCEID; if a device has several mapping rows, the last one read
		// wins.
		HashMap<Object, String> oids = new HashMap<>();
		Iterator oidItr = dobj.getRows("NCMDeviceSysoidMapping");
		while(oidItr.hasNext())
		{
			Row row = (Row) oidItr.next();
			oids.put(row.get("RESOURCEID"), (String) row.get("SYSOID"));
		}
		Iterator itr = dobj.getRows("NCMResource");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			infos.add(new EolUpdateInfo((Long) row.get("RESOURCEID"), oids.get(row.get("RESOURCEID")), (String) row.get("SERIES"), (String) row.get("MODEL")));
		}
		return infos;
	}

	/**
	 * Deletes the files left in the EOL temporary folder.
	 */
	public static void cleanUpEolTempFolder()
	{
		// listFiles returns null when the folder is missing or unreadable, and the check below
		// then does nothing; subfolders and failed deletes are ignored.
		File[] files = new File(EolConstants.EOL_TEMP_FOLDER).listFiles();
		if(files != null)
		{
			for(File f : files)
			{
				if(f.isFile())
				{
					f.delete();
				}
			}
		}
	}
}
