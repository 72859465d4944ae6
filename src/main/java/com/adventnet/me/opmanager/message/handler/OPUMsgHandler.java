package com.adventnet.me.opmanager.message.handler;

import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * Messages of the address-management and switch-port module that ask the user to add something
 * (a subnet, a switch, a schedule): the message is hidden once the table holds such a row.
 */
public class OPUMsgHandler
{
	/**
	 * Hides the message of the action when the table has a row (matching the criteria, when
	 * given), and shows it again when it has none.
	 */
	public static void checkWhetherToHideOrUnHideMessage(String tableName, String action, Criteria criteria)
	{
		try
		{
			DataObject dobj = DataAccess.get(tableName, criteria);
			if (dobj != null && !dobj.isEmpty())
			{
				MessageProvider.getInstance().hideMessageForAction(action);
			}
			else
			{
				MessageProvider.getInstance().unhideMessageForAction(action);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(1, "OPUMsgHandler: cannot check " + tableName + " for the message " + action + " : " + e);//No I18N
		}
	}
}
