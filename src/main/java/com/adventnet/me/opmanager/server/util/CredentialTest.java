package com.adventnet.me.opmanager.server.util;

import java.util.Properties;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.beans.SnmpTarget;

/**
 * Tests a stored SNMP credential against a device: the device must answer a request for its
 * system object id (sysObjectID) made with the credential.
 */
public class CredentialTest
{
	static final String SYS_OBJECT_ID = ".1.3.6.1.2.1.1.2.0";//No I18N

	/** Retries of checkSnmpWithRetries when the server setting SNMP_CREDENTIAL_TEST_RETRIES names none. */
	static final int DEFAULT_RETRIES = 2;

	/** "true" when the device answers with the credential as stored; else why it did not. */
	public String checkSnmp(String host, String credentialName)
	{
		return test(host, credentialName, -1);
	}

	/**
	 * As checkSnmp, asking again up to the configured number of retries (server setting
	 * SNMP_CREDENTIAL_TEST_RETRIES, else 2) before giving up: result ("true" or why not) and
	 * credentialName.
	 */
	public Properties checkSnmpWithRetries(String host, String credentialName)
	{
		int retries = DEFAULT_RETRIES;
		String setting = NmsUtil.getParameter("SNMP_CREDENTIAL_TEST_RETRIES");//No I18N
		if (setting != null)
		{
			try
			{
				retries = Math.max(0, Integer.parseInt(setting.trim()));
			}
			catch (NumberFormatException e)
			{
				retries = DEFAULT_RETRIES;
			}
		}
		Properties result = new Properties();
		result.setProperty("result", test(host, credentialName, retries));//No I18N
		result.setProperty("credentialName", credentialName == null ? "" : credentialName);//No I18N
		return result;
	}

	private String test(String host, String credentialName, int retries)
	{
		if (host == null || credentialName == null)
		{
			return "No device or credential to test";//No I18N
		}
		DataObject cred = CredentialsUtil.getInstance().getSnmpCredentialDO(credentialName);
		if (cred == null || cred.isEmpty())
		{
			return "No SNMP credential named " + credentialName;//No I18N
		}
		try
		{
			SnmpTarget target = CredentialsUtil.getInstance().getTarget(host, credentialName);
			if (retries >= 0)
			{
				target.setRetries(retries);
			}
			target.setObjectID(SYS_OBJECT_ID);
			String answer = target.snmpGet();
			if (answer != null)
			{
				return "true";//No I18N
			}
			String error = target.getErrorString();
			return error != null && !error.isEmpty() ? error : "No response from " + host;//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "CredentialTest :: testing " + credentialName + " on " + host + " failed", e);//No I18N
			return e.getMessage() != null ? e.getMessage() : "No response from " + host;//No I18N
		}
	}
}
