package com.adventnet.me.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;

/**
 * Notification templates (profiles) that other features name directly: alarm profiles, flow and
 * firewall alarms and forecast alarms pick a profile by its id.
 */
public class NotificationUtil
{
	/** The templates among templateIDs that are enabled profiles, in the given order; the others are left out for the alarm. */
	public Vector<Long> getProfilesForTemplates(List<Long> templateIDs, Alert alert)
	{
		Vector<Long> enabled = new Vector<Long>();
		if (templateIDs == null)
		{
			return enabled;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT ENABLED FROM NotificationProfile WHERE PROFILEID = ?"))//No I18N
		{
			for (Long id : templateIDs)
			{
				if (id == null || enabled.contains(id))
				{
					continue;
				}
				ps.setLong(1, id.longValue());
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next() && rs.getBoolean(1))
					{
						enabled.add(id);
					}
					else
					{
						OpManagerLogger.printLog(2, "NotificationUtil :: notification template " + id + " is disabled or gone; not used for " + (alert == null ? "" : alert.getEntity()));//No I18N
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NotificationUtil :: cannot read the notification templates " + templateIDs, e);//No I18N
		}
		return enabled;
	}

	/** Whether the template is a notification profile the user can pick: one that exists. */
	public static boolean isNotificationTemplateValid(Long templateID, Long userID)
	{
		if (templateID == null || userID == null)
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM NotificationProfile WHERE PROFILEID = ?"))//No I18N
		{
			ps.setLong(1, templateID.longValue());
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "NotificationUtil :: cannot read the notification template " + templateID, e);//No I18N
			return false;
		}
	}
}
