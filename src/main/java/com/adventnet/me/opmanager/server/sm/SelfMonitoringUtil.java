package com.adventnet.me.opmanager.server.sm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;

/**
 * Helpers of the self-monitoring of the server (its CPU, memory, disk, data collection): the
 * names it reports under, the last severity of a monitor, its notifications in the web client and
 * the local commands that measure the server's processes.
 */
public class SelfMonitoringUtil
{
	/** Name (ReportDefinition.NAME) of the report of the failed data collections. */
	public static final String DATA_COLLECTION_REPORT = "DataCollectionFailures";//No I18N

	private static final long CMD_TIMEOUT_SECONDS = 60;

	private static SelfMonitoringUtil instance = null;

	private SelfMonitoringUtil()
	{
	}

	public static synchronized SelfMonitoringUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SelfMonitoringUtil();
		}
		return instance;
	}

	/** The product name the self-monitoring messages use for this server. */
	public String getProductName()
	{
		if (NmsUtil.isNCM)
		{
			return "NCM";//No I18N
		}
		else if (NmsUtil.isNetFlow)
		{
			return "NetFlow Analyzer";//No I18N
		}
		else if (NmsUtil.isFWA)
		{
			return "FireWall Analyzer";//No I18N
		}
		else if (NmsUtil.isOpUtils)
		{
			return "OpUtils";//No I18N
		}
		return "OpManager";//No I18N
	}

	/** The id of the report of the failed data collections, -1 when there is none. */
	public long getDataCollectionReportId()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT ID FROM ReportDefinition WHERE NAME = ?"))//No I18N
		{
			ps.setString(1, DATA_COLLECTION_REPORT);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : -1L;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "SelfMonitoringUtil.getDataCollectionReportId :: failed", e);//No I18N
			return -1L;
		}
	}

	/**
	 * The severity of the monitor's alarm (the self-monitoring events carry the monitor name as
	 * their entity); clear when it has none.
	 */
	public int getPreviousSeverity(String monitorName)
	{
		try
		{
			AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");//No I18N
			Alert alert = api != null ? api.getAlert(monitorName) : null;
			if (alert != null)
			{
				return alert.getSeverity();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "SelfMonitoringUtil.getPreviousSeverity :: failed for " + monitorName, e);//No I18N
		}
		return SeverityInfo.getInstance().getClear();
	}

	/**
	 * Shows the monitor's message in the web client: once for data archiving and the BCP
	 * monitors, else again at the monitor's notify interval while it lasts.
	 */
	public void pushInstantNotification(SMConfiguration smConfiguration)
	{
		try
		{
			Properties dataProps = new Properties();
			dataProps.put("showInstantNotification", smConfiguration.getInstantNotificationMessage());//No I18N
			JSONObject jsonObj = APIUtil.getInstance().propertiesToJSONObject(dataProps);
			Map notifProps = new Properties();
			notifProps.put("data", jsonObj.toString());//No I18N
			notifProps.put("showAdminOnly", smConfiguration.isAdminOnly());//No I18N
			if (smConfiguration.getMonitorName().equals("DataArchiving") || smConfiguration.getMonitorName().contains("BCP"))//No I18N
			{
				notifProps.put("oneTimeNotification", true);//No I18N
			}
			else
			{
				notifProps.put("notifyInterval", smConfiguration.getNotifyInterval());//No I18N
			}
			OpManagerInfoFetcher.getInstance().addInstantAlert(smConfiguration.getMonitorName(), notifProps);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "SelfMonitoringUtil.pushInstantNotification :: failed for " + smConfiguration.getMonitorName(), e);//No I18N
		}
	}

	public String getLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";//No I18N
		}
	}

	public String getLocalHostAddress()
	{
		try
		{
			return InetAddress.getLocalHost().getHostAddress();
		}
		catch (Exception e)
		{
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/**
	 * Runs the command line through the system shell (sh -c, or cmd /c on Windows) and returns
	 * the lines it printed; empty when it cannot run or does not end in time.
	 */
	public Vector executeCmd(String cmd)
	{
		Vector<String> lines = new Vector<String>();
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N
		ProcessBuilder pb = windows ? new ProcessBuilder("cmd", "/c", cmd) : new ProcessBuilder("sh", "-c", cmd);//No I18N
		pb.redirectErrorStream(true);
		Process p = null;
		try
		{
			p = pb.start();
			final Process proc = p;
			final Vector<String> out = new Vector<String>();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream(), StandardCharsets.UTF_8)))
				{
					String line;
					while ((line = in.readLine()) != null)
					{
						out.add(line);
					}
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(2, "SelfMonitoringUtil.executeCmd :: read failed: " + cmd, e);//No I18N
				}
			});
			reader.setDaemon(true);
			reader.start();
			if (!p.waitFor(CMD_TIMEOUT_SECONDS, TimeUnit.SECONDS))
			{
				lines.clear();
			}
			else
			{
				reader.join(TimeUnit.SECONDS.toMillis(CMD_TIMEOUT_SECONDS));
				lines.addAll(out);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "SelfMonitoringUtil.executeCmd :: failed: " + cmd, e);//No I18N
			lines.clear();
		}
		finally
		{
			if (p != null && p.isAlive())
			{
				p.destroyForcibly();
			}
		}
		return lines;
	}
}
