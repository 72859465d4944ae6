/*
 * Runs one scheduled PCI review request. It finds the reviewer stored for the schedule id, looks
 * up that reviewer's mail address and collects the device ids gathered by NCMScheduleTask. It then
 * asks PCIReviewUtil for a single bulk review of those devices in the schedule creator's name. The
 * returned review id goes into the mail text.
 */
package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.client.compliance.PCIReviewUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task of a "PCI Review" schedule: asks the schedule's reviewer (NCMSchedulePCIReview) to review the
 * configurations of the schedule's devices (a pending review, PCIReviewUtil.addBulkPCIReview, which the
 * reviewer then marks through reviewPCI) and mails that it was asked, unless the schedule skips mail.
 */
public class PCIReviewTask extends NCMScheduleTask
{
	private static final Logger LOGGER = Logger.getLogger(PCIReviewTask.class.getName());

	@Override
	public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException
	{
		Row input = taskContext.getTaskInputRow();
		try
		{
			Object scheduleId = input.get("SCHEDULE_ID");
			String scheduleName = NCMServerUtil.getScheduleName(scheduleId);
			// Keyed by SCHEDULE_ID, this is the row createPCIReviewSchedule stores once the
			// schedule exists.
			DataObject review = DataAccess.get("NCMSchedulePCIReview", new Criteria(new Column("NCMSchedulePCIReview", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
			Long reviewerId = (Long) review.getFirstValue("NCMSchedulePCIReview", "REVIEWER_ID");
			DataObject reviewer = DataAccess.get("NCMPCIReviewer", new Criteria(new Column("NCMPCIReviewer", "LOGIN_ID"), reviewerId, QueryConstants.EQUAL));
			// A reviewer without an NCMPCIReviewer row is still asked, with a null mail address.
			String emailId = reviewer.isEmpty() ? null : (String) reviewer.getFirstValue("NCMPCIReviewer", "REVIEWER_EMAILID");
			List<Long> resourceIds = new ArrayList<>();
			for(Iterator it = resourcesDO.getRows("NCMResource"); it.hasNext();)
			{
				resourceIds.add((Long) ((Row) it.next()).get("RESOURCEID"));
			}
			// With no devices, no review is created and no mail is sent, and the run ends
			// normally.
			if(resourceIds.isEmpty())
			{
				LOGGER.log(Level.INFO, "PCI review schedule {0} has no devices; no review asked", scheduleName);
				return;
			}
			Long reviewId = PCIReviewUtil.getInstance().addBulkPCIReview(reviewerId, emailId, resourceIds, NCMServerUtil.getScheduleCreatedLoginName(scheduleId));
			if(!NCMServerUtil.getScheduleReportNotifType(scheduleId))
			{
				// Uses the three-argument mail workflow, with no failure or change flags, unlike
				// the backup and configlet tasks.
				SchedulingUtils.getInstance().executeEmailWorkFlow(input.get("INSTANCE_ID"), "PCI review " + reviewId + " of " + resourceIds.size() + " device(s) is pending with the reviewer.", "PCI Review: " + scheduleName);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "PCI review schedule " + taskContext.getScheduleID() + " failed", e);
			// Only the message is kept in the TaskExecutionException; the stack trace goes to the
			// log.
			throw new TaskExecutionException(e.getMessage());
		}
	}
}
