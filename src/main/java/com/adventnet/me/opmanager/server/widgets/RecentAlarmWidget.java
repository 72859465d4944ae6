package com.adventnet.me.opmanager.server.widgets;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;

/**
 * The recent-alarms widget's severity filter (WidgetAlarmSeverity: one row of ID = the widget
 * association and SEVERITY per severity shown).
 */
public class RecentAlarmWidget
{
	/** The check boxes of the edit form by the severity each stands for. */
	private static final String[][] SEVERITY_PARAMS = {{"Critical", "1"}, {"Trouble", "2"}, {"Attention", "3"}, {"ServiceDown", "4"}, {"Clear", "5"}, {"UnKnown", "6"}, {"UnManaged", "7"}};//No I18N

	/**
	 * Saves the severities ticked in the edit form ("on") as the widget's filter; with "All", or
	 * none ticked, the widget keeps no filter and shows every severity.
	 */
	public static void updateSeverity(HttpServletRequest request, Long widgetAssocID) throws DataAccessException
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			boolean auto = con.getAutoCommit();
			con.setAutoCommit(false);
			try
			{
				try (PreparedStatement del = con.prepareStatement("DELETE FROM WidgetAlarmSeverity WHERE ID = ?"))//No I18N
				{
					del.setLong(1, widgetAssocID);
					del.executeUpdate();
				}
				if (request.getParameter("All") == null)//No I18N
				{
					try (PreparedStatement ins = con.prepareStatement("INSERT INTO WidgetAlarmSeverity (ID, SEVERITY) VALUES (?, ?)"))//No I18N
					{
						for (String[] sp : SEVERITY_PARAMS)
						{
							if ("on".equals(request.getParameter(sp[0])))//No I18N
							{
								ins.setLong(1, widgetAssocID);
								ins.setInt(2, Integer.parseInt(sp[1]));
								ins.executeUpdate();
							}
						}
					}
				}
				con.commit();
			}
			catch (Exception e)
			{
				con.rollback();
				throw e;
			}
			finally
			{
				con.setAutoCommit(auto);
			}
		}
		catch (Exception e)
		{
			throw new DataAccessException("cannot save the severities of widget " + widgetAssocID + ": " + e.getMessage(), e);//No I18N
		}
	}
}
