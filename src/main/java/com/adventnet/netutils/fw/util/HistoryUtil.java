package com.adventnet.netutils.fw.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * State of the tools that outlives a session: scans cut short by a restart, the creation time of
 * the default groups, and the user's preferences per tool (OpUtilsPreference: USER_NAME, TOOL_ID,
 * PROPERTY_NAME, PROPERTY_VALUE).
 */
public class HistoryUtil
{
	private static final Logger LOGGER = Logger.getLogger(HistoryUtil.class.getName());
	private static final HistoryUtil INSTANCE = new HistoryUtil();

	/** Subnet scan states (SubNetwork.STATUS). */
	private static final Integer SUBNET_NOT_SCANNED = Integer.valueOf(0);
	private static final Integer SUBNET_IN_PROGRESS = Integer.valueOf(1);
	private static final Integer SUBNET_WAITING_IN_QUEUE = Integer.valueOf(4);
	/** Switch scan states (SPMInputConfig.STATUS): 0 not scanned, 1 in progress, 2 completed, 3 failed. */
	private static final Integer SWITCH_NOT_SCANNED = Integer.valueOf(0);
	private static final Integer SWITCH_IN_PROGRESS = Integer.valueOf(1);

	public static HistoryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Subnet scans that were running or queued when the server stopped are not scanned now. */
	public static void updateScanStatusInProgressAndWaitingInQueue() throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("SubNetwork");
		query.setUpdateColumn("STATUS", SUBNET_NOT_SCANNED);
		query.setCriteria(new Criteria(new Column("SubNetwork", "STATUS"), new Integer[]{SUBNET_IN_PROGRESS, SUBNET_WAITING_IN_QUEUE}, QueryConstants.IN));
		int count = DataAccess.update(query);
		LOGGER.log(Level.INFO, "{0} subnet scans cut short by the restart set to not scanned", count);
	}

	/** Switch scans that were running when the server stopped are not scanned now. */
	public static void updateInProgressIntoNotScannedForSPM() throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("SPMInputConfig");
		query.setUpdateColumn("STATUS", SWITCH_NOT_SCANNED);
		query.setCriteria(new Criteria(new Column("SPMInputConfig", "STATUS"), SWITCH_IN_PROGRESS, QueryConstants.EQUAL));
		int count = DataAccess.update(query);
		LOGGER.log(Level.INFO, "{0} switch scans cut short by the restart set to not scanned", count);
	}

	/** Stamps the tool's group of that name (GroupTaskName.CREATED_TIME) with the current time. */
	public static void updateDefaultGroupCreationTime(String groupName, String toolId) throws Exception
	{
		UpdateQuery query = new UpdateQueryImpl("GroupTaskName");
		query.setUpdateColumn("CREATED_TIME", Long.valueOf(System.currentTimeMillis()));
		query.setCriteria(new Criteria(new Column("GroupTaskName", "TASK_NAME"), groupName, QueryConstants.EQUAL)
				.and(new Criteria(new Column("GroupTaskName", "TOOL_ID"), toolId, QueryConstants.EQUAL)));
		DataAccess.update(query);
	}

	/** The current user's preference of the tool, or "" when none is stored. */
	public String getPreferenceValue(String toolId, String property)
	{
		try
		{
			Row row = getPreferenceRow(toolId, property);
			if (row != null && row.get("PROPERTY_VALUE") != null)
			{
				return row.get("PROPERTY_VALUE").toString();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot read the preference " + property + " of " + toolId, e);
		}
		return "";
	}

	public void updatePreferenceValue(String toolId, String property, String value)
	{
		try
		{
			Row row = getPreferenceRow(toolId, property);
			DataObject dobj = DataAccess.constructDataObject();
			if (row == null)
			{
				row = new Row("OpUtilsPreference");
				row.set("USER_NAME", userName());
				row.set("TOOL_ID", toolId);
				row.set("PROPERTY_NAME", property);
				row.set("PROPERTY_VALUE", value);
				dobj.addRow(row);
				DataAccess.add(dobj);
			}
			else
			{
				UpdateQuery query = new UpdateQueryImpl("OpUtilsPreference");
				query.setUpdateColumn("PROPERTY_VALUE", value);
				query.setCriteria(preferenceCriteria(toolId, property));
				DataAccess.update(query);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot store the preference " + property + " of " + toolId, e);
		}
	}

	private Row getPreferenceRow(String toolId, String property) throws Exception
	{
		DataObject dobj = DataAccess.get("OpUtilsPreference", preferenceCriteria(toolId, property));
		return dobj.getRow("OpUtilsPreference");
	}

	private static Criteria preferenceCriteria(String toolId, String property)
	{
		return new Criteria(new Column("OpUtilsPreference", "USER_NAME"), userName(), QueryConstants.EQUAL)
				.and(new Criteria(new Column("OpUtilsPreference", "TOOL_ID"), toolId, QueryConstants.EQUAL))
				.and(new Criteria(new Column("OpUtilsPreference", "PROPERTY_NAME"), property, QueryConstants.EQUAL));
	}

	private static String userName()
	{
		String user = WebClientUtilities.getLoggedInUserName();
		return user == null ? CommonUtil.getDefaultAdminUser() : user;
	}
}
