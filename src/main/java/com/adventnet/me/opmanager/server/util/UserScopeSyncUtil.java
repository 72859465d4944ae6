package com.adventnet.me.opmanager.server.util;

import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.Map;

/**
 * Keeps the probes' copies of the users' scopes in step with the central server: a change of the
 * business views of users goes to every probe as a user-entity message (422).
 */
public class UserScopeSyncUtil
{
	/** The message type that the probes take user scope changes in (RegionalModuleListener). */
	public static final int USER_ENTITY_SYNC = 422;
	private static final UserScopeSyncUtil INSTANCE = new UserScopeSyncUtil();

	public static UserScopeSyncUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Sends the scope change to all probes; scopeInfo holds "type" (BusinessView), "action" (ADD,
	 * UPDATE, DELETE) and the ids concerned.
	 */
	public void sendDataToProbes(Map scopeInfo)
	{
		String action = scopeInfo.get("action") == null ? "UPDATE" : String.valueOf(scopeInfo.get("action"));//No I18N
		ITOMEEDataTransfer.getInstance().sendData(action, scopeInfo, USER_ENTITY_SYNC, null, 1);
	}

	/**
	 * On a probe: takes over the user scope rows the central server sends (the rows of all users at
	 * the first sync, 421, or those of a change, 422); an add stores new rows, an update changes them.
	 */
	public void addOrUpdateUserEntity(String operation, DataObject dataObject) throws Exception
	{
		Object data = dataObject.getObjectData();
		if (!(data instanceof com.adventnet.persistence.DataObject))
		{
			OpManagerLogger.printLog(1, "UserScopeSyncUtil :: no scope rows in " + dataObject);//No I18N
			return;
		}
		com.adventnet.persistence.DataObject rows = (com.adventnet.persistence.DataObject) data;
		if ("ADD".equalsIgnoreCase(operation))//No I18N
		{
			DataAccess.add(rows);
		}
		else
		{
			DataAccess.update(rows);
		}
	}

	/**
	 * On a probe: drops the scopes the central server took from users: a criteria names the rows, or
	 * the map of sendDataToProbes names the users (centralUserIds) and the business views
	 * (lastAssociatedBvIds) they lost.
	 */
	public void deleteUserEntity(String operation, DataObject dataObject) throws Exception
	{
		Object data = dataObject.getObjectData();
		if (data instanceof Criteria)
		{
			DataAccess.delete((Criteria) data);
			return;
		}
		if (!(data instanceof Map))
		{
			return;
		}
		Map scopeInfo = (Map) data;
		Collection users = (Collection) scopeInfo.get("centralUserIds");//No I18N
		Collection views = (Collection) scopeInfo.get("lastAssociatedBvIds");//No I18N
		if (users == null || views == null)
		{
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM USERTOBUSINESSVIEWMAPPINGS WHERE BV_ID = ? AND LOGIN_ID IN (SELECT LOGIN_ID FROM AaaLogin WHERE USER_ID = ?)"))//No I18N
		{
			for (Object user : users)
			{
				for (Object view : views)
				{
					ps.setLong(1, ((Number) view).longValue());
					ps.setLong(2, ((Number) user).longValue());
					ps.executeUpdate();
				}
			}
		}
	}
}
