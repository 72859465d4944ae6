package com.adventnet.ncm.ncmee;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The enterprise edition of the configuration-management module: a central server (server role
 * 1) with probe servers (role 2). Devices of a central are mapped to their probe in
 * NCMResourceProbeMap; a stand-alone server (role 0) has no probes.
 */
public class NCMEEUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMEEUtil.class.getName());

	private static NCMEEUtil instance = null;

	private NCMEEUtil()
	{
	}

	public static synchronized NCMEEUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMEEUtil();
		}
		return instance;
	}

	/**
	 * True on a central or probe server.
	 */
	public boolean isEnterpriseEdition()
	{
		int role = NmsUtil.getServerRole();
		return role == 1 || role == 2;
	}

	/**
	 * True when this server is part of an enterprise installation of the module.
	 */
	public boolean isValidInstallation()
	{
		return isEnterpriseEdition();
	}

	public boolean isValidOPMMSPInstallation()
	{
		return NmsUtil.isMSPCentral;
	}

	public boolean isValidRMMInstallation()
	{
		return NmsUtil.isRMMCentral;
	}

	/**
	 * A central forwards calls meant for a probe with the probe's id in the "probeId" parameter.
	 */
	public boolean isRequestForProbe(HttpServletRequest request, HttpServletResponse response)
	{
		String probeId = request.getParameter("probeId");
		return probeId != null && !probeId.trim().isEmpty();
	}

	/**
	 * The ids of the probes known to this central; none elsewhere.
	 */
	public List<String> getRegionIds()
	{
		List<String> regions = new ArrayList<>();
		if(NmsUtil.getServerRole() != 1)
		{
			return regions;
		}
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceProbeMap"));
			sq.addSelectColumn(new Column("NCMResourceProbeMap", "*"));
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			LinkedHashSet<String> ids = new LinkedHashSet<>();
			Iterator itr = dobj.getRows("NCMResourceProbeMap");
			while(itr.hasNext())
			{
				Object probe = ((Row) itr.next()).get("PROBE_ID");
				if(probe != null)
				{
					ids.add(String.valueOf(probe));
				}
			}
			regions.addAll(ids);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the probes", e);
		}
		return regions;
	}

	private Row getProbeRow(String resourceId)
	{
		if(NmsUtil.getServerRole() != 1 || resourceId == null)
		{
			return null;
		}
		try
		{
			DataObject dobj = DataAccess.get("NCMResourceProbeMap", new Criteria(new Column("NCMResourceProbeMap", "RESOURCEID"), Long.valueOf(resourceId), QueryConstants.EQUAL));
			return dobj.isEmpty() ? null : dobj.getFirstRow("NCMResourceProbeMap");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the probe of resource " + resourceId, e);
			return null;
		}
	}

	/**
	 * The id of the probe that manages the device (on a central), else null.
	 */
	public String getProbeForDevice(String resourceId)
	{
		Row row = getProbeRow(resourceId);
		return row == null || row.get("PROBE_ID") == null ? null : String.valueOf(row.get("PROBE_ID"));
	}

	/**
	 * The name of the probe that manages the device (on a central), else null.
	 */
	public String getProbeNameForDevice(String resourceId)
	{
		Row row = getProbeRow(resourceId);
		return row == null ? null : (String) row.get("PROBE_NAME");
	}

	/**
	 * On a central, grid rows carry the probe name of the device as their last cell.
	 */
	public void addProbeNameToGridList(List list, String resourceId)
	{
		if(NmsUtil.getServerRole() == 1)
		{
			String name = getProbeNameForDevice(resourceId);
			list.add(name == null ? "" : name);
		}
	}

	/**
	 * On an MSP central, narrows the criteria to the devices of the login's customers' probes.
	 */
	public Criteria addCriteriaForMSPCustomer(Criteria criteria, String tableName, String columnName, Long loginId) throws Exception
	{
		if(!NmsUtil.isMSPCentral || loginId == null)
		{
			return criteria;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceProbeMap"));
		sq.addSelectColumn(new Column("NCMResourceProbeMap", "*"));
		sq.setCriteria(new Criteria(new Column("NCMResourceProbeMap", "CUSTOMER_LOGIN_ID"), loginId, QueryConstants.EQUAL));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		List<Object> ids = new ArrayList<>();
		Iterator itr = dobj.getRows("NCMResourceProbeMap");
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		if(ids.isEmpty())
		{
			ids.add(-1L);
		}
		Criteria msp = new Criteria(new Column(tableName, columnName), ids.toArray(), QueryConstants.IN);
		return criteria == null ? msp : criteria.and(msp);
	}

	/**
	 * As above, narrowing the query's criteria.
	 */
	public SelectQuery addCriteriaForMSPCustomer(SelectQuery query, String tableName, String columnName, Long loginId) throws Exception
	{
		query.setCriteria(addCriteriaForMSPCustomer(query.getCriteria(), tableName, columnName, loginId));
		return query;
	}

	/**
	 * Devices marked for deletion (NCMResource.MARKED_FOR_DELETE), which grids leave out.
	 */
	public List<Long> getMarkedForDeletedDevices()
	{
		List<Long> ids = new ArrayList<>();
		try
		{
			DataObject dobj = DataAccess.get("NCMResource", new Criteria(new Column("NCMResource", "MARKED_FOR_DELETE"), Boolean.TRUE, QueryConstants.EQUAL));
			Iterator itr = dobj.getRows("NCMResource");
			while(itr.hasNext())
			{
				ids.add((Long) ((Row) itr.next()).get("RESOURCEID"));
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read devices marked for deletion", e);
		}
		if(ids.isEmpty())
		{
			ids.add(-1L);
		}
		return ids;
	}

	/**
	 * The build number in conf/startup.properties ("build.number"), or null.
	 */
	public String getBaseBuildNumberFromStartupProp() throws Exception
	{
		File file = new File(NCMServerUtil.SERVER_HOME + File.separator + "conf" + File.separator + "startup.properties");
		if(!file.exists())
		{
			return null;
		}
		Properties props = new Properties();
		try(InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		return props.getProperty("build.number");
	}
}
