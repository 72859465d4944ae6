package com.adventnet.me.opmanager.server.dynamictables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The tables the detected anomalies are written to: a family of daily tables made like
 * ANOMALYDATA (registered with the DynamicTableHandler). When a day ends, its table is closed in
 * MetaTable and the next day's table is begun.
 */
public class AnomalyDynamicTableHandler
{
	public static final String ANOMALY_TABLE = "ANOMALYDATA";//No I18N

	private static final AnomalyDynamicTableHandler INSTANCE = new AnomalyDynamicTableHandler();

	private TableParams params = null;

	private AnomalyDynamicTableHandler()
	{
	}

	public static AnomalyDynamicTableHandler getInstance()
	{
		return INSTANCE;
	}

	/** The table of today's anomalies; ANOMALYDATA itself when no table of the family could be made. */
	public synchronized String getCurrentAnomalyTable()
	{
		long dayStart = DynamicTableHandler.periodStart(2, System.currentTimeMillis());
		String today = ANOMALY_TABLE + "_" + new SimpleDateFormat("yyyyMMddHH").format(new Date(dayStart));//No I18N
		if (params != null && today.equals(params.currentTable))
		{
			return today;
		}
		params = new TableParams(ANOMALY_TABLE);
		params.swapTime = 2;
		DynamicTableHandler.getInstance().register(params);
		if (params.currentTable != null && !today.equals(params.currentTable))
		{
			// the open table is of an earlier day: it ends where today begins
			closeOpenTable(dayStart);
			params.currentTable = null;
			DynamicTableHandler.getInstance().register(params);
		}
		return params.currentTable != null ? params.currentTable : ANOMALY_TABLE;
	}

	private void closeOpenTable(long endTime)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE MetaTable SET ENDTIME = ? WHERE LOOKUPTABLENAME = ? AND ENDTIME = -1"))//No I18N
		{
			ps.setLong(1, endTime);
			ps.setString(2, ANOMALY_TABLE);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AnomalyDynamicTableHandler :: cannot close the table of the previous day", e);//No I18N
		}
	}
}
