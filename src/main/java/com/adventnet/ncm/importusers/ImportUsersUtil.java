package com.adventnet.ncm.importusers;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user audit of the module (NCM_UserAudit): who did what from where and when.
 */
public class ImportUsersUtil
{
	private static final Logger LOGGER = Logger.getLogger(ImportUsersUtil.class.getName());

	private static ImportUsersUtil instance = null;

	private ImportUsersUtil()
	{
	}

	public static synchronized ImportUsersUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ImportUsersUtil();
		}
		return instance;
	}

	/**
	 * The address the user came from; the loopback address is shown as this machine's address.
	 */
	public static String getRemoteHost(String remoteAddr)
	{
		if(remoteAddr == null)
		{
			return null;
		}
		try
		{
			InetAddress address = InetAddress.getByName(remoteAddr);
			if(address.isLoopbackAddress())
			{
				return InetAddress.getLocalHost().getHostAddress();
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINE, "Unable to resolve " + remoteAddr, e);
		}
		return remoteAddr;
	}

	/**
	 * Records one user action. A failure is only logged.
	 */
	public static void userAudit(String userName, String loginName, String ipAddress, String operationType, String description)
	{
		try
		{
			DataObject dobj = new WritableDataObject();
			Row row = new Row("NCM_UserAudit");
			row.set("USERNAME", userName);
			row.set("LOGINNAME", loginName);
			row.set("IPADDRESS", ipAddress);
			row.set("OPERATIONTYPE", operationType);
			row.set("DESCRIPTION", description);
			row.set("LASTACCESSEDTIME", new Timestamp(System.currentTimeMillis()));
			dobj.addRow(row);
			DataAccess.add(dobj);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to add user audit for " + userName, e);
		}
	}
}
