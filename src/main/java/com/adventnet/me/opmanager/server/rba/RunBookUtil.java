package com.adventnet.me.opmanager.server.rba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.CriteriaUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;

/**
 * Run books triggered by alarms: a notification profile whose action is "Run Book" (RunBookAction,
 * with the run book's id in its setting rbID) runs the run book for the device of each alarm its
 * rules match.
 */
public class RunBookUtil
{
	private static RunBookUtil handle = null;

	public static synchronized RunBookUtil getInstance()
	{
		if (handle == null)
		{
			handle = new RunBookUtil();
		}
		return handle;
	}

	/** The ids of the run-book profiles whose rules cover the device. */
	public Vector<String> getAssociatedWfProfiles(String source)
	{
		Vector<String> ids = new Vector<String>();
		CriteriaUtil criteria = CriteriaUtil.getInstance();
		for (CriteriaUtil.Rule rule : criteria.getRules())
		{
			String id = String.valueOf(rule.profileId);
			if (rule.runBook && !ids.contains(id) && criteria.coversDevice(rule, source))
			{
				ids.add(id);
			}
		}
		return ids;
	}

	/** Whether the object is no device a run book can act on: an external node (the far end of a link), or no managed object at all. */
	public boolean isExternalMO(Long moID)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT TYPE FROM ManagedObject WHERE MOID = ?"))//No I18N
		{
			ps.setLong(1, moID.longValue());
			try (ResultSet rs = ps.executeQuery())
			{
				return !rs.next() || "ExternalNode".equalsIgnoreCase(rs.getString(1));//No I18N
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.RBA_ERR.fail("RunBookUtil :: cannot read the managed object " + moID, e);//No I18N
			return true;
		}
	}

	/** The action of a run-book profile: runs the run book of its setting rbID for an alarm the profile's rules match. */
	public static class RunBookAction extends FilterAction
	{
		public Alert runAction(Alert alert)
		{
			CriteriaUtil criteria = CriteriaUtil.getInstance();
			boolean matches = false;
			for (CriteriaUtil.Rule rule : criteria.getRules())
			{
				if (String.valueOf(rule.profileId).equals(profileID) && criteria.matchesAlarm(rule, alert))
				{
					matches = true;
					break;
				}
			}
			if (!matches)
			{
				return alert;
			}
			try
			{
				TaskInput input = new TaskInput(1);
				input.rbID = Long.parseLong(getProperties().getProperty("rbID"));//No I18N
				input.moID = MODBUtil.getInstance().getMoID(alert.getSource());
				input.trigger.instance = alert.getEntity();
				ExecuteRunBook run = new ExecuteRunBook(input);
				run.initialize();
				run.execute();
			}
			catch (Exception e)
			{
				addErrorLog(alert, e);
			}
			return alert;
		}
	}
}
