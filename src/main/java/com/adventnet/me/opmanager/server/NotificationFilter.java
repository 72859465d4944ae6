package com.adventnet.me.opmanager.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.FilterAction;

/**
 * The actions of the notification profiles: a profile (NotificationProfile) names the FilterAction
 * class that carries it out (CLASSNAME) and gives it its settings (NotificationProfileProps), with
 * the profile's id and name as profileID and name/profileName. An action is made afresh for each
 * request, so that a changed profile takes effect at once.
 */
public class NotificationFilter
{
	private static final String PROFILE_SQL = "SELECT PROFILENAME, CLASSNAME FROM NotificationProfile WHERE PROFILEID = ?";//No I18N
	private static final String PROPS_SQL = "SELECT PROPNAME, PROPVALUE FROM NotificationProfileProps WHERE PROFILEID = ?";//No I18N

	private static NotificationFilter handle = null;

	public static synchronized NotificationFilter getInstance()
	{
		if (handle == null)
		{
			handle = new NotificationFilter();
		}
		return handle;
	}

	/** The action of the profile with this id, null when there is no such profile or its class cannot be made. */
	public FilterAction getFilterAction(String profileId)
	{
		long id;
		try
		{
			id = Long.parseLong(profileId.trim());
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(1, "NotificationFilter :: no notification profile " + profileId);//No I18N
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			String name;
			String className;
			try (PreparedStatement ps = con.prepareStatement(PROFILE_SQL))
			{
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
					{
						OpManagerLogger.printLog(1, "NotificationFilter :: no notification profile " + profileId);//No I18N
						return null;
					}
					name = rs.getString(1);
					className = rs.getString(2);
				}
			}
			Properties props = new Properties();
			try (PreparedStatement ps = con.prepareStatement(PROPS_SQL))
			{
				ps.setLong(1, id);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						if (rs.getString(2) != null)
						{
							props.setProperty(rs.getString(1), rs.getString(2));
						}
					}
				}
			}
			props.setProperty("profileID", String.valueOf(id));
			props.setProperty("profileName", name);
			props.setProperty("name", name);
			FilterAction action = (FilterAction) Class.forName(className).getDeclaredConstructor().newInstance();
			action.setProperties(props);
			return action;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NotificationFilter :: cannot make the action of notification profile " + profileId, e);//No I18N
			return null;
		}
	}
}
