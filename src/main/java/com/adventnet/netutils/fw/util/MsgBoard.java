package com.adventnet.netutils.fw.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The message board of the tools module: numbered messages (OpUtilsMsgBoard) that the pages show
 * until the condition they report is put right; updateMsgStatus shows or hides them.
 */
public class MsgBoard
{
	private static final Logger LOGGER = Logger.getLogger(MsgBoard.class.getName());

	/**
	 * Sets the messages with the ids shown (with the text given, when not empty) or hidden, for
	 * the user given or for all users (null).
	 */
	public static void updateMsgStatus(String[] ids, String message, boolean show, String userName)
	{
		if (ids == null)
		{
			return;
		}
		for (String id : ids)
		{
			try
			{
				Criteria criteria = new Criteria(new Column("OpUtilsMsgBoard", "MSG_ID"), id, 0);
				if (userName != null)
				{
					criteria = criteria.and(new Criteria(new Column("OpUtilsMsgBoard", "USER_NAME"), userName, 0));
				}
				DataObject data = DataAccess.get("OpUtilsMsgBoard", criteria);
				if (data == null || data.isEmpty())
				{
					if (!show)
					{
						continue;
					}
					Row row = new Row("OpUtilsMsgBoard");
					row.set("MSG_ID", id);
					row.set("USER_NAME", userName);
					row.set("MESSAGE", message);
					row.set("STATUS", Boolean.TRUE);
					DataObject added = DataAccess.constructDataObject();
					added.addRow(row);
					DataAccess.add(added);
					continue;
				}
				for (java.util.Iterator it = data.getRows("OpUtilsMsgBoard"); it.hasNext();)
				{
					Row row = (Row) it.next();
					row.set("STATUS", Boolean.valueOf(show));
					if (message != null && message.length() > 0)
					{
						row.set("MESSAGE", message);
					}
					data.updateRow(row);
				}
				DataAccess.update(data);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "MsgBoard: cannot update message " + id, ex);
			}
		}
	}
}
