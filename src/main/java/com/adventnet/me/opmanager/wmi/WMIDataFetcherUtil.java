package com.adventnet.me.opmanager.wmi;

import com.adventnet.me.opmanager.server.hostresource.HRDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

/**
 * WMI queries of the data collection. WMI is reached through the Windows WMI service of this
 * server (DCOM); on another operating system every query fails with an error that says so.
 */
public class WMIDataFetcherUtil
{
	/** Code given when this server cannot make WMI queries. */
	static final String NOT_AVAILABLE = "WMI_NOT_AVAILABLE";//No I18N

	private static final Map<String, String> ERROR_MESSAGES = new HashMap<String, String>();

	static
	{
		ERROR_MESSAGES.put("0x80070005", "Access is denied. Check the user name and password and the DCOM/WMI permissions of the user.");//No I18N
		ERROR_MESSAGES.put("0x80041003", "Access is denied to the WMI namespace for this user.");//No I18N
		ERROR_MESSAGES.put("0x800706BA", "The RPC server is unavailable. The machine is down or a firewall blocks WMI.");//No I18N
		ERROR_MESSAGES.put("0x80041010", "The WMI class is not available on the machine.");//No I18N
		ERROR_MESSAGES.put("0x8004100E", "The WMI namespace is not available on the machine.");//No I18N
		ERROR_MESSAGES.put("0x80041017", "Query was not syntactically valid.");//No I18N
		ERROR_MESSAGES.put("0x80070721", "A security package specific error occurred (authentication level).");//No I18N
		ERROR_MESSAGES.put(NOT_AVAILABLE, "WMI queries need the server to run on Windows.");//No I18N
	}

	private static final WMIDataFetcherInterface FETCHER = new WMIDataFetcherInterface()
	{
		public DefaultTableModel getWMIDataAsTableModel(Properties props) throws WMIDataException
		{
			throw new WMIDataException(ERROR_MESSAGES.get(NOT_AVAILABLE) + " Machine: " + props.getProperty("REMOTE_MACHINE_NAME"), NOT_AVAILABLE);//No I18N
		}
	};

	public static WMIDataFetcherInterface getWMIDataFetcherInterface()
	{
		return FETCHER;
	}

	/**
	 * Query properties for the machine with the credentials of its host resource details; the
	 * namespace defaults to ROOT\CIMV2. With noDnsResolve the machine name is used as given.
	 */
	public static Properties getDataFetcherProps(String machine, HRDetails hrd, String namespace, String className, List columns, String criteria, boolean noDnsResolve)
	{
		Properties props = new Properties();
		props.setProperty("REMOTE_MACHINE_NAME", machine);//No I18N
		props.put("RESOLVE_DNS", !noDnsResolve);//No I18N
		if (hrd != null && hrd.getUserName() != null && !hrd.getUserName().isEmpty())
		{
			props.setProperty("USER_NAME", hrd.getUserName());//No I18N
			if (hrd.getPassWord() != null)
			{
				props.setProperty("PASSWORD", hrd.getPassWord());//No I18N
			}
		}
		props.setProperty("NAME_SPACE", namespace != null ? namespace : "ROOT\\CIMV2");//No I18N
		props.setProperty("TABLE_NAME", className);//No I18N
		if (columns != null)
		{
			props.put("COLUMNS", columns);//No I18N
		}
		if (criteria != null && !criteria.isEmpty())
		{
			props.setProperty("CRITERIA", criteria);//No I18N
		}
		return props;
	}

	/** Domain, user name and password of a "DOMAIN\\user" login (domain empty when it has none). */
	public static String[] getDomainUsernPwd(String userName, String password)
	{
		String domain = "";
		String user = userName == null ? "" : userName;
		int slash = user.indexOf('\\');
		if (slash != -1)
		{
			domain = user.substring(0, slash);
			user = user.substring(slash + 1);
		}
		return new String[] {domain, user, password};
	}

	/** Readable text of a WMI error code; null for an unknown code. */
	public static String getErrorMsgForErrorCode(String errorCode)
	{
		return errorCode == null ? null : ERROR_MESSAGES.get(errorCode.trim());
	}
}
