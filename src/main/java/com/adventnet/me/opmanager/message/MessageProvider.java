package com.adventnet.me.opmanager.message;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Shows and hides the messages that the web client lists for an action (a missing subnet, a
 * flow collector that is down, ...). A message is a row of MsgContent named by MSG_NAME; it is
 * shown while MSG_STATUS is true.
 */
public class MessageProvider
{
	private static final String TABLE = "MsgContent";//No I18N
	private static final String USER_TABLE = "MsgHiddenForUser";//No I18N

	private static final MessageProvider INSTANCE = new MessageProvider();

	private MessageProvider()
	{
	}

	public static MessageProvider getInstance()
	{
		return INSTANCE;
	}

	/** The action is done: its message is no longer shown. */
	public void hideMessageForAction(String action)
	{
		setStatus(action, false);
	}

	/**
	 * The user has done the action: its message is no longer shown to that user. The users are
	 * kept as rows of MsgHiddenForUser (USER_ID, MSG_NAME).
	 */
	public void hideMessageForAction(long userID, String action)
	{
		try
		{
			Criteria crit = new Criteria(Column.getColumn(USER_TABLE, "USER_ID"), userID, 0)//No I18N
				.and(new Criteria(Column.getColumn(USER_TABLE, "MSG_NAME"), action, 0));//No I18N
			DataObject dobj = DataAccess.get(USER_TABLE, crit);
			if (dobj != null && !dobj.isEmpty())
			{
				return;
			}
			Row row = new Row(USER_TABLE);
			row.set("USER_ID", userID);//No I18N
			row.set("MSG_NAME", action);//No I18N
			DataObject toAdd = DataAccess.constructDataObject();
			toAdd.addRow(row);
			DataAccess.add(toAdd);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(1, "MessageProvider: cannot hide the message " + action + " for the user " + userID + " : " + e);//No I18N
		}
	}

	/** The action is needed again: its message is shown. */
	public void unhideMessageForAction(String action)
	{
		setStatus(action, true);
	}

	/** true while the message of the action is shown. */
	public boolean getStatusForAction(String action)
	{
		try
		{
			DataObject dobj = DataAccess.get(TABLE, new Criteria(Column.getColumn(TABLE, "MSG_NAME"), action, 0));//No I18N
			if (dobj == null || dobj.isEmpty())
			{
				return false;
			}
			Object status = dobj.getFirstValue(TABLE, "MSG_STATUS");//No I18N
			return status != null && Boolean.valueOf(status.toString());
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(1, "MessageProvider: cannot read the message status of " + action + " : " + e);//No I18N
			return false;
		}
	}

	private void setStatus(String action, boolean show)
	{
		try
		{
			UpdateQuery upQuery = new UpdateQueryImpl(TABLE);
			upQuery.setUpdateColumn("MSG_STATUS", show);//No I18N
			upQuery.setCriteria(new Criteria(Column.getColumn(TABLE, "MSG_NAME"), action, 0));//No I18N
			DataAccess.update(upQuery);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(1, "MessageProvider: cannot set the message status of " + action + " to " + show + " : " + e);//No I18N
		}
	}
}
