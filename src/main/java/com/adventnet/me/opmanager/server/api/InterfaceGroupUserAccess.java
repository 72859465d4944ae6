package com.adventnet.me.opmanager.server.api;

import java.util.Set;

import com.adventnet.me.itom.framework.restapi.APIOperation;

/**
 * What a user restricted to interface groups (permission intfGroupRestricted) may call: only the
 * REST API operations configured for that permission, in any product.
 */
public class InterfaceGroupUserAccess
{
	private static final String INTF_GROUP_RESTRICTED = "intfGroupRestricted";//No I18N

	private InterfaceGroupUserAccess()
	{
	}

	public static boolean checkAccess(APIOperation operation)
	{
		if (operation == null)
		{
			return false;
		}
		for (Set<String> permissions : operation.getPermissions().values())
		{
			if (permissions != null && permissions.contains(INTF_GROUP_RESTRICTED))
			{
				return true;
			}
		}
		return false;
	}
}
