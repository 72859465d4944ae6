package com.adventnet.nms.topo.discovery.util;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks each running discovery job in memory and mirrors its state to the JobStatus table, which
 * holds INPROGRESS until the last workflow finishes and COMPLETED after.
 */
public class JobStatusUtil
{

	private static Logger log = Logger.getLogger( JobStatusUtil.class.getName());

	public static Integer INPROGRESS = new Integer(1);

	public static Integer COMPLETED = new Integer(2);

	/**
	 * Keyed by job id; a job with no entry here is ignored by every counter method, so calls for
	 * unknown or finished jobs do nothing.
	 */
	static HashMap map = new HashMap();


	/**
	 * To add the Status of a Job,when the Job is started.
	 * @param jobid the jobid that the Job is associated with
	 * @throws DataAccessException IF UNABLE TO TALK TO DB
	 * @throws TopoException
	 */
	public static void addJobStatus(Long jobid) throws DataAccessException, TopoException {
		log.log(Level.FINEST, "addJobStatus for jobId : {0}", jobid);
		// A fresh counter replaces any earlier one for the same id, so restarting a job resets its
		// workflow count to zero.
		JobWorkflowCount jwf = new JobWorkflowCount();
		synchronized(map)
		{
			map.put(jobid,jwf);
		}
		Row r = new Row("JobStatus");
		r.set("JOBID", jobid);
		DataObject dobj = DiscoveryUtil.getPersistence().get("JobStatus", r);
		// An existing JobStatus row for this id is reused and set back to INPROGRESS; otherwise a
		// new row is added.
		if(dobj.containsTable("JobStatus"))
		{
			dobj.set("JobStatus","STATUS",INPROGRESS);
			DiscoveryUtil.getPersistence().update(dobj);
		}
		else
		{
			r = new Row("JobStatus");
			r.set("JOBID", jobid);
			r.set("STATUS", INPROGRESS);
			dobj.addRow(r);
			DiscoveryUtil.getPersistence().add(dobj);
		}
	}

	/**
	 * To update the Status of a Job.
	 * @param jobid JobId that the Job is associated with
	 * @throws DataAccessException IF UNABLE TO TALK TO DB
	 * @throws TopoException
	 */
	public static void updateJobStatus(Long jobid) throws DataAccessException, TopoException {
		log.log(Level.FINEST, "updateJobStatus for jobId : {0}", jobid);
		// The entry is removed before the table is updated, so only the first caller for a job
		// writes COMPLETED.
		boolean removed;
		synchronized(map)
		{
			removed = map.remove(jobid) != null;
		}
		if(removed)
		{
			Row r = new Row("JobStatus");
			r.set("JOBID", jobid);

			DataObject dobj = DiscoveryUtil.getPersistence().get("JobStatus", r);
			dobj.set("JobStatus","STATUS",COMPLETED);
			DiscoveryUtil.getPersistence().update(dobj);
		}
	}

	/**
	 * get called when all the workflow related to the Job are started.
	 * @param jobid JobId that the Job is associated with
	 */
	public static void allWorkflowStarted(Long jobid)
	{
		log.log(Level.FINEST, "allWorkFlowStarted for jobId : {0}", jobid);
		JobWorkflowCount jwf;
		synchronized(map)
		{
			jwf = (JobWorkflowCount)map.get(jobid);
		}
		if(jwf == null)
		{
			return;
		}
		boolean done;
		synchronized(jwf)
		{
			jwf.isAllWorkflowStarted = true;
			done = jwf.wfcount == 0;
		}
		if(done)
		{
			try
			{
				updateJobStatus(jobid);
			}
			catch(Exception e)
			{
				log.log(Level.WARNING, "Unable to update job status for jobId : " + jobid, e);
			}
		}
	}

	/**
	 * get called when one of the workflow related to the Job is completed.
	 * @param jobid JobId that the Job is associated with
	 * @throws DataAccessException IF UNABLE TO TALK TO DB
	 * @throws TopoException
	 */
	public static void workflowCompleted(Long jobid) throws DataAccessException, TopoException
	{
		log.log(Level.FINER, "Completed workflow with jobId : {0}", jobid);
		JobWorkflowCount jwf;
		synchronized(map)
		{
			jwf = (JobWorkflowCount)map.get(jobid);
		}
		if(jwf == null)
		{
			return;
		}
		// Increments and decrements lock the per-job counter so parallel workflows do not lose
		// updates.
		synchronized(jwf)
		{
			jwf.wfcount--;	
		}
		// The job is complete only once starting has finished and the count is back to zero; a
		// zero reached while workflows are still being started does not count.
		if(jwf.isAllWorkflowStarted && jwf.wfcount == 0)
		{
			updateJobStatus(jobid);
		}
	}

	/**
	 * get called when new workflow related to the Job is created
	 * @param jobid JobId that the Job associated with
	 */
	public static void incrementWorkflowCount(Long jobid)
	{
		log.log(Level.FINEST, "incrementWorkflowCount for jobId : {0}", jobid);
		JobWorkflowCount jwf;
		synchronized(map)
		{
			jwf = (JobWorkflowCount)map.get(jobid);
		}
		if(jwf == null)
		{
			return;
		}	
		synchronized(jwf)
		{
			jwf.wfcount++;
		}
	}
	/**
	 * Per-job state: wfcount rises as workflows are created and falls as they finish.
	 */
	static class JobWorkflowCount
	{
		boolean isAllWorkflowStarted;
		int wfcount;
	}
}
