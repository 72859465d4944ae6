package com.adventnet.me.opmanager.server.audit;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The audit trail: who did which operation (an AuditOperations id) on which object, when and from
 * where, one AuditLog row each. Level 1 is a failure or warning, 3 a plain information entry.
 * The user and client address come from the caller, else from the API request the thread serves,
 * else the entry is the system's.
 */
public class AuditUtil
{
	private static final AuditUtil INSTANCE = new AuditUtil();

	private AuditUtil()
	{
	}

	public static AuditUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Writes an entry from its properties: OPERATIONID, DESCRIPTION, LEVEL, MOID, USERNAME,
	 * CLIENTADDRESS, TIME (the missing ones are filled in).
	 */
	public void auditEntry(Map auditProps)
	{
		if (auditProps == null)
		{
			return;
		}
		Long opId = toLong(auditProps.get("OPERATIONID"));//No I18N
		String desc = str(auditProps.get("DESCRIPTION"));//No I18N
		Long level = toLong(auditProps.get("LEVEL"));//No I18N
		String moId = str(auditProps.get("MOID"));//No I18N
		Long time = toLong(auditProps.get("TIME"));//No I18N
		write(opId, desc, level == null ? 3 : level.intValue(), moId, str(auditProps.get("USERNAME")), str(auditProps.get("CLIENTADDRESS")), time == null ? System.currentTimeMillis() : time.longValue());//No I18N
	}

	public void doAudit(Long operationId, String description, int level, String moId)
	{
		write(operationId, description, level, moId, null, null, System.currentTimeMillis());
	}

	public void doAudit(Long operationId, String description, int level, String moId, String userName)
	{
		write(operationId, description, level, moId, userName, null, System.currentTimeMillis());
	}

	/** userDetails gives USERNAME and clientAddress of a request served elsewhere. */
	public void doAudit(Long operationId, String description, int level, String moId, String userName, Map userDetails)
	{
		String user = userName;
		String client = null;
		if (userDetails != null)
		{
			if (user == null)
			{
				user = str(userDetails.get("USERNAME"));//No I18N
			}
			client = str(userDetails.get("clientAddress"));//No I18N
		}
		write(operationId, description, level, moId, user, client, System.currentTimeMillis());
	}

	/** An entry of the user management operation named by its key. */
	public void userMgmtAuditEntry(String description, int level, String operationKey)
	{
		Object id = OpManagerServerUtil.auditOperations.get(operationKey);
		write(toLong(id), description, level, null, null, null, System.currentTimeMillis());
	}

	private void write(Long operationId, String description, int level, String moId, String userName, String clientAddress, long time)
	{
		Object details = APIThreadLocal.get();
		if (details instanceof Map)
		{
			Map m = (Map) details;
			if (userName == null)
			{
				userName = str(m.get("USERNAME"));//No I18N
			}
			if (clientAddress == null)
			{
				clientAddress = str(m.get("clientAddress"));//No I18N
			}
		}
		if (userName == null)
		{
			userName = "System";//No I18N
		}
		if (clientAddress == null)
		{
			try
			{
				clientAddress = InetAddress.getLocalHost().getCanonicalHostName();
			}
			catch (Exception e)
			{
				clientAddress = "localhost";//No I18N
			}
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO AuditLog (OPERATIONID, DESCRIPTION, LEVEL, MOID, USERNAME, CLIENTADDRESS, TIME) VALUES (?, ?, ?, ?, ?, ?, ?)"))//No I18N
		{
			ps.setObject(1, operationId);
			ps.setString(2, description);
			ps.setInt(3, level);
			ps.setString(4, moId == null ? "-1" : moId);//No I18N
			ps.setString(5, userName);
			ps.setString(6, clientAddress);
			ps.setLong(7, time);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AuditUtil :: cannot write the audit entry '" + description + "' of " + userName, e);//No I18N
		}
	}

	private static Long toLong(Object o)
	{
		if (o == null)
		{
			return null;
		}
		if (o instanceof Number)
		{
			return Long.valueOf(((Number) o).longValue());
		}
		try
		{
			return Long.valueOf(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String str(Object o)
	{
		return o == null ? null : o.toString();
	}
}
