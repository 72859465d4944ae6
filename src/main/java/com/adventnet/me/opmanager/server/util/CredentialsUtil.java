package com.adventnet.me.opmanager.server.util;

import java.util.Iterator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpAPI;

/**
 * The stored credentials: CredentialManager (CREDENTIALID, CREDENTIALNAME) names each one; its
 * details are in SnmpCredentialDetails (SNMP v1/v2c: READCOMMUNITY, WRITECOMMUNITY, PORT, TIMEOUT,
 * RETRIES), SNMPV3CREDENTIALDETAILS (USERNAME, CONTEXTNAME, AUTHPROTOCOL, AUTHPASSWORD, PRIVPROTOCOL,
 * PRIVPASSWORD, PORT, TIMEOUT, RETRIES, SECURITYLEVEL) or CommonCredential (USERNAME, PASSWORD, for
 * CLI and WMI). A device's SNMP credential is mapped in SNMPCredentialMap (MOID, CREDENTIALID), its
 * WMI credential in WMICredentialMap (MOID, CREDENTIALID).
 */
public class CredentialsUtil
{
	private static final String[] SNMP_TABLES = {"CredentialManager", "SnmpCredentialDetails", "SNMPV3CREDENTIALDETAILS"}; //No I18N

	private static CredentialsUtil instance = null;

	private CredentialsUtil()
	{
	}

	public static synchronized CredentialsUtil getInstance()
	{
		if (instance == null)
		{
			instance = new CredentialsUtil();
		}
		return instance;
	}

	private static Criteria eq(String table, String column, Object value)
	{
		return new Criteria(Column.getColumn(table, column), value, 0);
	}

	/** The id of the credential of that name; null when there is none. */
	public Long getCredentialID(String credName)
	{
		try
		{
			DataObject dobj = DataAccess.get("CredentialManager", eq("CredentialManager", "CREDENTIALNAME", credName)); //No I18N
			return dobj.isEmpty() ? null : (Long) dobj.getFirstRow("CredentialManager").get("CREDENTIALID"); //No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the credential " + credName, e); //No I18N
			return null;
		}
	}

	/** The rows of an SNMP credential (its name and v1/v2c or v3 details); empty when there is none. */
	public DataObject getSNMPCredentialDO(Long credentialId)
	{
		DataObject result = DataAccess.constructDataObject();
		if (credentialId == null)
		{
			return result;
		}
		try
		{
			for (String table : SNMP_TABLES)
			{
				result.merge(DataAccess.get(table, eq(table, "CREDENTIALID", credentialId))); //No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the SNMP credential " + credentialId, e); //No I18N
		}
		return result;
	}

	/** As getSNMPCredentialDO, for the credential of that name. */
	public DataObject getSnmpCredentialDO(String credName)
	{
		return getSNMPCredentialDO(getCredentialID(credName));
	}

	/** The rows of every SNMP credential. */
	public DataObject getAllSNMPCredentialDO()
	{
		DataObject result = DataAccess.constructDataObject();
		try
		{
			for (String table : new String[] {"SnmpCredentialDetails", "SNMPV3CREDENTIALDETAILS"}) //No I18N
			{
				DataObject details = DataAccess.get(table, (Criteria) null);
				result.merge(details);
				Iterator it = details.getRows(table);
				while (it.hasNext())
				{
					Object id = ((Row) it.next()).get("CREDENTIALID"); //No I18N
					result.merge(DataAccess.get("CredentialManager", eq("CredentialManager", "CREDENTIALID", id))); //No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the SNMP credentials", e); //No I18N
		}
		return result;
	}

	/** The CLI/WMI credential (CommonCredential rows) of that name; null when there is none. */
	public DataObject getCommonCredentialDO(String credName)
	{
		Long id = getCredentialID(credName);
		if (id == null)
		{
			return null;
		}
		try
		{
			DataObject dobj = DataAccess.get("CommonCredential", eq("CommonCredential", "CREDENTIALID", id)); //No I18N
			return dobj.isEmpty() ? null : dobj;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the credential " + credName, e); //No I18N
			return null;
		}
	}

	/** The name of the SNMP credential mapped to the device; null when none is. */
	public String getSnmpCredentialName(long moId)
	{
		try
		{
			DataObject map = DataAccess.get("SNMPCredentialMap", eq("SNMPCredentialMap", "MOID", moId)); //No I18N
			if (map.isEmpty())
			{
				return null;
			}
			Object id = map.getFirstRow("SNMPCredentialMap").get("CREDENTIALID"); //No I18N
			DataObject cred = DataAccess.get("CredentialManager", eq("CredentialManager", "CREDENTIALID", id)); //No I18N
			return cred.isEmpty() ? null : (String) cred.getFirstRow("CredentialManager").get("CREDENTIALNAME"); //No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the SNMP credential of " + moId, e); //No I18N
			return null;
		}
	}

	/** Whether the credential differs from the SNMP credential mapped to the device (or none is). */
	public boolean isItNewSnmpCredentialForDevice(long moId, Long credId)
	{
		try
		{
			DataObject map = DataAccess.get("SNMPCredentialMap", eq("SNMPCredentialMap", "MOID", moId)); //No I18N
			return map.isEmpty() || !credId.equals(map.getFirstRow("SNMPCredentialMap").get("CREDENTIALID")); //No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the SNMP credential of " + moId, e); //No I18N
			return true;
		}
	}

	/** Whether a WMI credential is mapped to the device. */
	public boolean isWMIPassedDevice(OpManagerObject opmObj)
	{
		try
		{
			return !DataAccess.get("WMICredentialMap", eq("WMICredentialMap", "MOID", opmObj.getMoID())).isEmpty(); //No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot read the WMI credential of " + opmObj.getName(), e); //No I18N
			return false;
		}
	}

	/** An SNMP target for the device with the SNMP credential of that name. */
	public SnmpTarget getTarget(String deviceName, String credName)
	{
		SnmpTarget target = new SnmpTarget();
		target.setTargetHost(deviceName);
		applyCredential(target, getSnmpCredentialDO(credName));
		return target;
	}

	/** Sets the version, port, timeout, retries and community or v3 user of the credential on the target. */
	static void applyCredential(SnmpTarget target, DataObject credDO)
	{
		try
		{
			Row v3 = credDO.getRow("SNMPV3CREDENTIALDETAILS"); //No I18N
			Row v2 = credDO.getRow("SnmpCredentialDetails"); //No I18N
			Row row = v3 != null ? v3 : v2;
			if (row == null)
			{
				return;
			}
			if (row.get("PORT") != null) //No I18N
			{
				target.setTargetPort(((Number) row.get("PORT")).intValue()); //No I18N
			}
			if (row.get("TIMEOUT") != null) //No I18N
			{
				target.setTimeout(((Number) row.get("TIMEOUT")).intValue()); //No I18N
			}
			if (row.get("RETRIES") != null) //No I18N
			{
				target.setRetries(((Number) row.get("RETRIES")).intValue()); //No I18N
			}
			if (v3 != null)
			{
				target.setSnmpVersion(SnmpServer.SNMP_VERSION_3);
				target.setPrincipal((String) v3.get("USERNAME")); //No I18N
				if (v3.get("CONTEXTNAME") != null) //No I18N
				{
					target.setContextName((String) v3.get("CONTEXTNAME")); //No I18N
				}
				String auth = (String) v3.get("AUTHPROTOCOL"); //No I18N
				String priv = (String) v3.get("PRIVPROTOCOL"); //No I18N
				int level = 0;
				if (auth != null && !auth.isEmpty() && !"NO_AUTH".equalsIgnoreCase(auth)) //No I18N
				{
					target.setAuthProtocol(auth.toUpperCase().startsWith("SHA") ? SnmpAPI.SHA_AUTH : SnmpAPI.MD5_AUTH); //No I18N
					target.setAuthPassword((String) v3.get("AUTHPASSWORD")); //No I18N
					level = 1;
					if (priv != null && !priv.isEmpty() && !"NO_PRIV".equalsIgnoreCase(priv)) //No I18N
					{
						target.setPrivProtocol(priv.toUpperCase().startsWith("AES") ? SnmpAPI.CFB_AES_128 : SnmpAPI.CBC_DES); //No I18N
						target.setPrivPassword((String) v3.get("PRIVPASSWORD")); //No I18N
						level = 3;
					}
				}
				target.setSecurityLevel((byte) level);
			}
			else
			{
				target.setSnmpVersion(SnmpServer.SNMP_VERSION_2C);
				target.setCommunity((String) v2.get("READCOMMUNITY")); //No I18N
				if (v2.get("WRITECOMMUNITY") != null) //No I18N
				{
					target.setWriteCommunity((String) v2.get("WRITECOMMUNITY")); //No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "CredentialsUtil : cannot apply the credential", e); //No I18N
		}
	}
}
