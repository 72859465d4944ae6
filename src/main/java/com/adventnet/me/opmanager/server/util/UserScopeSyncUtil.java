package com.adventnet.me.opmanager.server.util;

import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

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
}
