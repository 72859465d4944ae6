package com.me.opmanager.itomee;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.server.advancedreports.ondemandreports.ProbeRequestConstants;

/**
 * Central server side of a request to the probes (e.g. an on-demand report): one request id for
 * the whole request and one probe request id for each probe that is up and is to answer. Probes
 * that are down are left out and listed apart.
 */
public class ProbeRequestGenerator
{
	private static final Logger LOGGER = Logger.getLogger(ProbeRequestGenerator.class.getName());
	static final int STATUS_CLEAR = 5;

	private final long requestType;
	private final List<String> requestedProbes;
	private final List<String> probeNames = new ArrayList<String>();
	private final List<String> downProbes = new ArrayList<String>();
	private final Map<String, Long> probeRequestIds = new LinkedHashMap<String, Long>();

	public ProbeRequestGenerator(long requestType, Collection<String> probeNames)
	{
		this.requestType = requestType;
		this.requestedProbes = new ArrayList<String>(probeNames);
	}

	/**
	 * Records the request and a probe request for each probe that is up. Returns the request id,
	 * ProbeRequestConstants.ALL_PROBES_DOWN when no probe is up, or INTERNAL_ERROR.
	 */
	public long startRequestGeneration()
	{
		probeNames.clear();
		downProbes.clear();
		probeRequestIds.clear();
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("SELECT STATUS, MANAGED FROM ManagedObject WHERE TYPE = 'Region' AND NAME = ?"))//No I18N
			{
				for (String probe : requestedProbes)
				{
					ps.setString(1, probe);
					boolean up = false;
					try (ResultSet rs = ps.executeQuery())
					{
						if (rs.next())
						{
							up = rs.getInt(1) == STATUS_CLEAR && !Boolean.FALSE.equals(rs.getObject(2));
						}
					}
					(up ? probeNames : downProbes).add(probe);
				}
			}
			if (probeNames.isEmpty())
			{
				LOGGER.log(Level.INFO, "No probe up among " + requestedProbes + " for request type " + requestType);//No I18N
				return ProbeRequestConstants.ALL_PROBES_DOWN;
			}
			boolean autoCommit = con.getAutoCommit();
			con.setAutoCommit(false);
			try
			{
				long requestId;
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO ProbeRequest (REQUESTTYPE, CREATEDTIME) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS))//No I18N
				{
					ps.setLong(1, requestType);
					ps.setLong(2, System.currentTimeMillis());
					ps.executeUpdate();
					try (ResultSet rs = ps.getGeneratedKeys())
					{
						rs.next();
						requestId = rs.getLong(1);
					}
				}
				try (PreparedStatement ps = con.prepareStatement("INSERT INTO ProbeRequestDetails (REQUESTID, PROBENAME) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS))//No I18N
				{
					for (String probe : probeNames)
					{
						ps.setLong(1, requestId);
						ps.setString(2, probe);
						ps.executeUpdate();
						try (ResultSet rs = ps.getGeneratedKeys())
						{
							rs.next();
							probeRequestIds.put(probe, rs.getLong(1));
						}
					}
				}
				con.commit();
				return requestId;
			}
			catch (Exception e)
			{
				con.rollback();
				probeRequestIds.clear();
				throw e;
			}
			finally
			{
				con.setAutoCommit(autoCommit);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot create the probe request of type " + requestType, e);//No I18N
			return ProbeRequestConstants.INTERNAL_ERROR;
		}
	}

	/**
	 * Sends the request object to the probe: serialized into the probe's outbox
	 * (ProbeRequestData, by its probe request id), from which the probe's connection to this
	 * server takes it. A probe that is not to answer this request gets nothing.
	 */
	public void sendObjectToProbes(String probeName, Serializable requestObject) throws Exception
	{
		Long probeRequestId = probeRequestIds.get(probeName);
		if (probeRequestId == null)
		{
			LOGGER.log(Level.INFO, "Probe " + probeName + " is not part of the request; nothing sent");//No I18N
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			out.writeObject(requestObject);
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO ProbeRequestData (PROBEREQUESTID, PROBENAME, REQUESTDATA, SENTTIME) VALUES (?, ?, ?, ?)"))//No I18N
		{
			ps.setLong(1, probeRequestId);
			ps.setString(2, probeName);
			ps.setBytes(3, bytes.toByteArray());
			ps.setLong(4, System.currentTimeMillis());
			ps.executeUpdate();
		}
	}

	/** Probe request id of each probe that is to answer. */
	public Map<String, Long> getAllProbeRequestIds()
	{
		return probeRequestIds;
	}

	/** Probes that are up and are to answer the request. */
	public List<String> getProbeNames()
	{
		return probeNames;
	}

	/** Probes that were down when the request was made. */
	public List<String> getDownProbes()
	{
		return downProbes;
	}
}
