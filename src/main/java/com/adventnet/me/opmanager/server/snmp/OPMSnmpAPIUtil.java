package com.adventnet.me.opmanager.server.snmp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpSession;

/**
 * The SNMP sessions that the server's utilities share, one open session per name over one SNMP API,
 * and the SNMP polling settings (conf/SnmpPolling.properties).
 */
public class OPMSnmpAPIUtil
{
	private static OPMSnmpAPIUtil instance = null;

	private SnmpAPI api = null;
	private final Map<String, SnmpSession> sessions = new HashMap<String, SnmpSession>();
	private Properties pollingProps = null;

	private OPMSnmpAPIUtil()
	{
	}

	public static synchronized OPMSnmpAPIUtil getInstance()
	{
		if (instance == null)
		{
			instance = new OPMSnmpAPIUtil();
		}
		return instance;
	}

	/** The open session of that name, opened on first use; null when it cannot be opened. */
	public synchronized SnmpSession getSnmpSessionForUtility(String sessionName)
	{
		SnmpSession session = sessions.get(sessionName);
		if (session == null)
		{
			try
			{
				if (api == null)
				{
					api = new SnmpAPI();
				}
				session = new SnmpSession(api);
				session.open();
				sessions.put(sessionName, session);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OPMSnmpAPIUtil : cannot open the SNMP session " + sessionName, e); //No I18N
				return null;
			}
		}
		return session;
	}

	/** A setting of conf/SnmpPolling.properties; null when it is not set. */
	public synchronized String getPollingProperty(String name)
	{
		if (pollingProps == null)
		{
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(FileConstants.SNMPPOLLING_PROPERTIES))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "OPMSnmpAPIUtil : cannot read " + FileConstants.SNMPPOLLING_PROPERTIES, e); //No I18N
			}
			pollingProps = props;
		}
		return pollingProps.getProperty(name);
	}
}
