/*
 * Shared run entry for the module's scheduled tasks. executeTask first builds one DataObject
 * holding the run's devices and mail rows, found through the Task_Input row's INSTANCE_ID. It then
 * calls the subclass's executeSchedule with that DataObject. A failure while reading the data
 * stops the run before executeSchedule is called, while failures inside executeSchedule are left
 * to the subclass.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the module's scheduled tasks. Each run gathers what the schedule's task input names:
 * the devices (NCMResource rows of the device group in NCMPollingDeviceGroup, or of the saved
 * query in NCMPollingCriteria) and the mail settings (NCMEmailRecipients, NCM_Email_Task_Input,
 * NCM_To_Address), and hands them to executeSchedule.
 */
public abstract class NCMScheduleTask implements Task
{
	private static final Logger LOGGER = Logger.getLogger(NCMScheduleTask.class.getName());

	public abstract void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException;

	@Override
	public void executeTask(TaskContext taskContext) throws TaskExecutionException
	{
		DataObject resourcesDO;
		try
		{
			resourcesDO = getScheduleData(taskContext.getTaskInputRow());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read the data of schedule " + taskContext.getScheduleID(), e);
			throw new TaskExecutionException(e.getMessage());
		}
		// Runs outside the try, so the subclass's own TaskExecutionException reaches the task
		// engine unwrapped.
		executeSchedule(taskContext, resourcesDO);
	}

	/**
	 * Empty, so calling it has no effect on a run in progress.
	 */
	@Override
	public void stopTask() throws TaskExecutionException
	{
	}

	private DataObject getScheduleData(Row taskInputRow) throws Exception
	{
		DataObject result = new WritableDataObject();
		// Without an INSTANCE_ID the result is empty, and subclasses see no NCMResource rows and
		// no mail rows.
		if(taskInputRow == null || taskInputRow.get("INSTANCE_ID") == null)
		{
			return result;
		}
		Object instanceId = taskInputRow.get("INSTANCE_ID");
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

		Long queryId = null;
		DataObject dg = DataAccess.get("NCMPollingDeviceGroup", new Criteria(new Column("NCMPollingDeviceGroup", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		// A device group row takes precedence: when one exists, NCMPollingCriteria is not
		// consulted, even if the group itself is gone and no query id is found.
		if(!dg.isEmpty())
		{
			DataObject group = DataAccess.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), dg.getFirstValue("NCMPollingDeviceGroup", "DEVICE_GROUP_ID"), QueryConstants.EQUAL));
			if(!group.isEmpty())
			{
				queryId = (Long) group.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
			}
		}
		else
		{
			DataObject criteria = DataAccess.get("NCMPollingCriteria", new Criteria(new Column("NCMPollingCriteria", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
			if(!criteria.isEmpty())
			{
				queryId = (Long) criteria.getFirstValue("NCMPollingCriteria", "QUERYID");
			}
		}
		if(queryId != null)
		{
			SelectQuery sq = QueryUtil.getSelectQuery(queryId);
			if(sq != null)
			{
				// Adds every NCMResource column to the saved query so the merged result holds
				// whole NCMResource rows, which the subclasses iterate.
				sq.addSelectColumn(new Column("NCMResource", "*"));
				result.merge(persistence.get(sq));
			}
		}

		DataObject recipients = DataAccess.get("NCMEmailRecipients", new Criteria(new Column("NCMEmailRecipients", "INSTANCE_ID"), instanceId, QueryConstants.EQUAL));
		if(!recipients.isEmpty())
		{
			result.merge(recipients);
			// Only the first recipients row's NCM_INPUT_ID is used to fetch the mail input and the
			// To addresses.
			Object inputId = recipients.getFirstValue("NCMEmailRecipients", "NCM_INPUT_ID");
			result.merge(DataAccess.get("NCM_Email_Task_Input", new Criteria(new Column("NCM_Email_Task_Input", "NCM_INPUT_ID"), inputId, QueryConstants.EQUAL)));
			result.merge(DataAccess.get("NCM_To_Address", new Criteria(new Column("NCM_To_Address", "NCM_INPUT_ID"), inputId, QueryConstants.EQUAL)));
		}
		return result;
	}
}
