package com.adventnet.dpi.db;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.dpi.utils.DPIConfHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DPI (deep packet inspection) data settings: whether DPI data is taken in, how many hours
 * of it are kept, and how many DPI engines a flow analysis server takes (conf/netflow/DPIConf.properties).
 */
public class DPIDataDumper
{
	/** Whether DPI is enabled (DPI_ENABLE_DISABLE). */
	public static volatile boolean dpiEnabled = Boolean.parseBoolean(DPIConfHandler.getProp("DPI_ENABLE_DISABLE", "false"));
	/** Hours of DPI data kept (DPI_CLEANUP_DAYS times 24). */
	public static volatile long retainDPIHrs = Long.parseLong(DPIConfHandler.getProp("DPI_CLEANUP_DAYS", "7")) * 24L;
	/** DPI engines one server takes (DPI_COUNT_PER_NFA). */
	public static volatile long countPerNFA = Long.parseLong(DPIConfHandler.getProp("DPI_COUNT_PER_NFA", "0"));

	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final DPIDataDumper INSTANCE = new DPIDataDumper();

	private DPIDataDumper()
	{
	}

	public static DPIDataDumper getInstance()
	{
		return INSTANCE;
	}

	/** Turns the taking in of DPI data on or off for this run. */
	public void setDPIDisableEnable(boolean enable)
	{
		dpiEnabled = enable;
	}

	/**
	 * Creates the raw table that takes the DPI records of one engine (DPIRaw_&lt;agent id&gt;) and
	 * records it, open (END_INDEX -1) from now on, in DPI_MetaTable, where the raw clean-up finds
	 * the tables to drop.
	 */
	public void createRawTable(Long agentID)
	{
		String table = "DPIRaw_" + agentID;
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (Statement st = con.createStatement())
			{
				st.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + " (COLLECTION_TIME BIGINT, SRC_IP VARCHAR(50), DST_IP VARCHAR(50), SRC_PORT INTEGER, DST_PORT INTEGER, PROTOCOL INTEGER, APP_NAME VARCHAR(250), BYTES BIGINT, PACKETS BIGINT)");
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO DPI_MetaTable (LOOKUP_TABLENAME, AGENT_ID, START_INDEX, END_INDEX) SELECT ?, ?, ?, -1 WHERE NOT EXISTS (SELECT 1 FROM DPI_MetaTable WHERE LOOKUP_TABLENAME = ?)"))
			{
				ps.setString(1, table);
				ps.setLong(2, agentID);
				ps.setLong(3, System.currentTimeMillis());
				ps.setString(4, table);
				ps.executeUpdate();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not create the DPI raw table " + table, e);
		}
	}
}
