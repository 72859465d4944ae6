/*
 * Runs a scheduled report job for the task engine: it reads INSTANCE_ID and SCHEDULE_ID from the
 * task input row and passes them, with the task context, to the scheduled-report email workflow in
 * ReportSchedulingUtils. On any exception it records a schedule audit with the placeholder path
 * "Not Available", logs the error, and rethrows it wrapped in TaskExecutionException.
 */
package com.adventnet.ncm.reporting.task;

import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportGeneratorTask extends NCMScheduleTask {
    private Logger logger = Logger.getLogger(ReportGeneratorTask.class.getName());

    /**
     * This method is invoked by Task Engine during Scheduled Tasks. This executes the
     * reports generation part.
     */
    public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException {
	logger.log(Level.FINEST, "Execute ReportGeneratorTask called", taskContext);
	try {
	    Row taskInputRow = taskContext.getTaskInputRow();
	    // INSTANCE_ID must hold a Long; any other type fails the cast and takes the same failure
	    // path as a workflow error.
	    Long instanceId = (Long) taskInputRow.get("INSTANCE_ID");
	    Object scheduleId = taskInputRow.get("SCHEDULE_ID");
	    ReportSchedulingUtils.getInstance().executeEmailWorkFlowForScheduledReports(instanceId, taskContext, scheduleId);
	} catch (Exception e) {
	    // The audit call has its own try, so a failure there is only logged and the original
	    // exception is still the one wrapped and thrown.
	    try {
		String relativeFilePathName = "Not Available";
		SchedulingUtils.getInstance().addScheduleAudit(taskContext, relativeFilePathName);
	    } catch (Exception ex) {
		logger.log(Level.SEVERE, "Exception while adding schedule Audit", ex);
	    }
	    logger.log(Level.SEVERE, "Exception while executing ReportGeneratorTask", e);
	    throw new TaskExecutionException("Exception while executing ReportGeneratorTask", e);
	}// end of catch
    }

}
