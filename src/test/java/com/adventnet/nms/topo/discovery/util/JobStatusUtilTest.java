/*
 * Drives a job's JobStatus row, whose STATUS reads 1 while in progress and 2 when done. A job
 * completes only after allWorkflowStarted is called and every counted workflow has completed, in
 * either order.
 */
package com.adventnet.nms.topo.discovery.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Test;

/** A discovery job is INPROGRESS in JobStatus until the last of its workflows completes. */
public class JobStatusUtilTest {

	private static int status(long job) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT STATUS FROM JobStatus WHERE JOBID = " + job)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void jobCompletesWhenItsLastWorkflowEndsAfterAllStarted() throws Exception {
		Long job = 7201L;
		RelationalAPI.getInstance().execute("DELETE FROM JobStatus WHERE JOBID = " + job);
		JobStatusUtil.addJobStatus(job);
		JobStatusUtil.incrementWorkflowCount(job);
		JobStatusUtil.incrementWorkflowCount(job);
		JobStatusUtil.workflowCompleted(job);
		JobStatusUtil.allWorkflowStarted(job);
		// Two workflows were counted and one completed, so one is still outstanding after all have
		// started, and the job stays at 1.
		assertEquals(1, status(job));
		JobStatusUtil.workflowCompleted(job);
		// The second completion leaves none outstanding, so the job is 2.
		assertEquals(2, status(job));

		// a restarted job reuses its row
		JobStatusUtil.addJobStatus(job);
		// Calling addJobStatus on an existing job resets its row to in progress.
		assertEquals(1, status(job));
		RelationalAPI.getInstance().execute("DELETE FROM JobStatus WHERE JOBID = " + job);
	}

	@Test
	public void jobCompletesWhenItsWorkflowsEndedBeforeAllStarted() throws Exception {
		Long job = 7202L;
		RelationalAPI.getInstance().execute("DELETE FROM JobStatus WHERE JOBID = " + job);
		JobStatusUtil.addJobStatus(job);
		JobStatusUtil.incrementWorkflowCount(job);
		JobStatusUtil.workflowCompleted(job);
		JobStatusUtil.allWorkflowStarted(job);
		// The only workflow ended before allWorkflowStarted, so that call itself completes the
		// job.
		assertEquals(2, status(job));
		RelationalAPI.getInstance().execute("DELETE FROM JobStatus WHERE JOBID = " + job);
	}
}
