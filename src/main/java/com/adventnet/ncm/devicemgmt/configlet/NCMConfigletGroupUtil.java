package com.adventnet.ncm.devicemgmt.configlet;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.server.ADCredentialHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The configlet groups a user may use (NCMUserConfigletGroup: LOGIN_ID, GROUPID); a user with none
 * kept is not limited to some.
 */
public class NCMConfigletGroupUtil
{
	private static final NCMConfigletGroupUtil INSTANCE = new NCMConfigletGroupUtil();

	public static NCMConfigletGroupUtil getInstance()
	{
		return INSTANCE;
	}

	/** Replaces the configlet groups of the login with those of the comma-separated ids (null or empty: none). */
	public void updateConfigletGroupSelectionForUser(Long loginId, String configletGroupIds) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM NCMUserConfigletGroup WHERE LOGIN_ID = ?"))//No I18N
			{
				ps.setLong(1, loginId.longValue());
				ps.executeUpdate();
			}
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO NCMUserConfigletGroup (LOGIN_ID, GROUPID) VALUES (?, ?)"))//No I18N
			{
				for (String id : ADCredentialHandler.toIds(configletGroupIds))
				{
					ps.setLong(1, loginId.longValue());
					ps.setLong(2, Long.parseLong(id));
					ps.executeUpdate();
				}
			}
		}
	}
}
