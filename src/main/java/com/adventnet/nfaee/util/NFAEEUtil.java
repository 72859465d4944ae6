package com.adventnet.nfaee.util;

import com.adventnet.netflow.flow.util.NFAProperties;

import java.io.IOException;
import java.net.URL;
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
}
