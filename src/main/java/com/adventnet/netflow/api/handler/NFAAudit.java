package com.adventnet.netflow.api.handler;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * The audit trail of the flow module: each operation (an AuditOperations key) is written as one
 * AuditLog entry whose text is the message of its key with the operation's details, by the user
 * of the request (its apiKey) from the request's address.
 */
public class NFAAudit
{
	private static final NFAAudit INSTANCE = new NFAAudit();

	public static NFAAudit getInstance()
	{
		return INSTANCE;
	}

	/** One entry of the operation on the device moId (-1 for none): message with its arguments. */
	public void addToauditDB(String operationKey, long moId, String message, Object[] args, HttpServletRequest req)
	{
		String apiKey = (req == null) ? null : req.getParameter("apiKey");
		String user = (apiKey == null) ? null : APIUtil.getInstance().getUserDetailsForKey(apiKey).getProperty("USERNAME");
		write(operationKey, NFAI18NUtil.getInstance().getNbaString(message, args), moId, user, (req == null) ? null : req.getRemoteAddr());
	}

	/**
	 * One entry per device or group named in rList (name to its device id, -1 for a group):
	 * message with the name and desc.
	 */
	public void addToauditDB(Map rList, String operationKey, String message, String desc, HttpServletRequest req)
	{
		for (Iterator it = rList.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry e = (Map.Entry) it.next();
			addToauditDB(operationKey, ((Number) e.getValue()).longValue(), message, new Object[] { e.getKey(), desc }, req);
		}
	}

	/**
	 * An entry of a request that the flow generators' servlet served without an API key: user is
	 * the sending generator, client its address.
	 */
	public void addServletAudit(String operationKey, long moId, String message, Object[] args, HttpServletRequest req, String user, String client)
	{
		write(operationKey, NFAI18NUtil.getInstance().getNbaString(message, args), moId, user, client);
	}

	/**
	 * Puts the interfaces that query (columns: the interface name, its router id) gives for params
	 * into rList, name to router id.
	 */
	public void getInterfaceName(String query, int columnCount, Map rList, List params)
	{
		for (Object o : DBQueryUtil.getInstance().getResult(query, columnCount, params))
		{
			Vector row = (Vector) o;
			rList.put(row.get(0), Long.valueOf(String.valueOf(row.get(1))));
		}
	}

	/** Puts the names (nameColumn) of the groups of table whose idColumn is in ids (comma separated) into rList, with -1. */
	public void getGroupName(Map rList, String table, String idColumn, String ids, String nameColumn)
	{
		LinkedList params = new LinkedList();
		StringBuilder in = new StringBuilder();
		for (String id : ids.split(","))
		{
			params.add(Long.valueOf(id.trim()));
			in.append((in.length() == 0) ? "?" : ",?");
		}
		for (Object name : DBQueryUtil.getInstance().executeQueryForSingleColumn("select " + nameColumn + " from " + table + " where " + idColumn + " in (" + in + ")", params))
		{
			rList.put(name, Long.valueOf(-1));
		}
	}

	private void write(String operationKey, String description, long moId, String user, String client)
	{
		Object opId = OpManagerServerUtil.auditOperations.get(operationKey);
		Map details = new java.util.HashMap();
		if (client != null)
		{
			details.put("clientAddress", client);
		}
		AuditUtil.getInstance().doAudit((opId instanceof Long) ? (Long) opId : null, description, 3, String.valueOf(moId), user, details);
	}
}
