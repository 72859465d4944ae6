package com.adventnet.nfaee.util;

import com.adventnet.netflow.flow.util.NFAProperties;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import javax.net.ssl.HttpsURLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The working mode of the flow module in a distributed set-up (WORKING_MODE of
 * conf/netflow/nfa.properties: 0 standalone, 1 reporting (central) server, 2 collector server)
 * and what follows from it.
 */
public class NFAEEUtil
{
	private static final Logger LOGGER = Logger.getLogger(NFAEEUtil.class.getName());
	private static NFAEEUtil instance = null;

	private NFAEEUtil()
	{
		if (NFAEEConstants.workingMode == -1)
		{
			NFAEEConstants.workingMode = readWorkingMode();
		}
	}

	public static synchronized NFAEEUtil getInstance()
	{
		if (instance == null)
		{
			instance = new NFAEEUtil();
		}
		return instance;
	}

	/** WORKING_MODE of nfa.properties; standalone when it is not set. */
	private static long readWorkingMode()
	{
		String mode = NFAProperties.getInstance().getProperty("WORKING_MODE", String.valueOf(NFAEEConstants.STANDALONE));
		try
		{
			return Long.parseLong(mode.trim());
		}
		catch (NumberFormatException e)
		{
			LOGGER.log(Level.WARNING, "WORKING_MODE is not a number: {0}", mode);
			return NFAEEConstants.STANDALONE;
		}
	}

	public boolean isCollectorServer()
	{
		return NFAEEConstants.workingMode == NFAEEConstants.COLLECTOR_SERVER;
	}

	public boolean isReportingServer()
	{
		return NFAEEConstants.workingMode == NFAEEConstants.REPORTING_SERVER;
	}

	/** A reporting server with collectors, or a collector of one. */
	public boolean isEnterpriseEdition()
	{
		return isReportingServer() || isCollectorServer();
	}

	/**
	 * Whether this is the central (reporting) server, which takes its flow data from its
	 * collectors: the callers refuse their collector-side operations there ("nfa.cs.notAllowed").
	 */
	public boolean allowForInternalColl()
	{
		return isReportingServer();
	}

	/** An HTTPS connection to the reporting server at the given URL. */
	public HttpsURLConnection opentHttpsConnection(URL url) throws IOException
	{
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
		con.setConnectTimeout(30000);
		con.setReadTimeout(60000);
		return con;
	}

	/** The path of the reporting server that takes its collectors' alarms and message changes. */
	private static final String CS_ALERT_PATH = "/nfaee/CollectorAlert";

	/** The reporting server's address, from the settings this collector was registered with. */
	private String getCSUrl(String path)
	{
		return (NFAEEConstants.isHttp ? "http" : "https") + "://" + NFAEEConstants.serverIP + ":" + NFAEEConstants.httpsPort + path;
	}

	/** Name and unique id of a collector known here; both null for an unknown one. */
	public String[] getCollInfo(long collID)
	{
		CollectorDetails det = (NFAEEConstants.collDetails == null) ? null : NFAEEConstants.collDetails.getCollDetails(collID);
		if (det == null)
		{
			return new String[]{null, null};
		}
		return new String[]{det.getCollectorName(), det.getUniqueID()};
	}

	/**
	 * A collector hands an alarm that it raised locally on to its reporting server, whose entity
	 * carries the resource type and this collector's id; false when it is no collector or the
	 * server did not take it.
	 */
	public boolean pushToCS(String source, long severity, String entity, String category, String message, String failureObject, String displayName, String type, long time, boolean notify, long resType)
	{
		if (!isCollectorServer())
		{
			return false;
		}
		HashMap alarm = new HashMap();
		alarm.put("ACTION", "ALERT");
		alarm.put("SOURCE", source);
		alarm.put("SEVERITY", Long.valueOf(severity));
		alarm.put("ENTITY", entity + "_" + resType + "_0_0_0_" + NFAEEConstants.collDetails.getCollID());
		alarm.put("CATEGORY", category);
		alarm.put("MESSAGE", message);
		alarm.put("FAILURE_OBJECT", failureObject);
		alarm.put("DISPLAY_NAME", displayName);
		alarm.put("TYPE", type);
		alarm.put("TIME", Long.valueOf(time));
		alarm.put("NOTIFY", String.valueOf(notify));
		boolean sent = NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(getCSUrl(CS_ALERT_PATH), alarm, null);
		if (!sent)
		{
			LOGGER.log(Level.INFO, "alarm {0} not sent to the reporting server", entity);
		}
		return sent;
	}

	/** An alarm of a flow device (resource type 16) handed on to the reporting server. */
	public boolean pushToCS(String source, int severity, String entity, String category, String message, String failureObject, String displayName, String type, long time, boolean notify)
	{
		return pushToCS(source, (long) severity, entity, category, message, failureObject, displayName, type, time, notify, 16L);
	}

	/** A collector tells its reporting server that the state of one of its messages changed. */
	public boolean pushMsgChangeToCS(String action)
	{
		if (!isCollectorServer())
		{
			return false;
		}
		HashMap msg = new HashMap();
		msg.put("ACTION", "MESSAGE_CHANGE");
		msg.put("MESSAGE_ACTION", action);
		return NFAEECommunicationUtil.getInstance().sendRequestToCSAndGetResponse(getCSUrl(CS_ALERT_PATH), msg, null);
	}
}
