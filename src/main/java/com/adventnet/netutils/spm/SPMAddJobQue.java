package com.adventnet.netutils.spm;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.threadpool.TaskRunnable;
import com.adventnet.netutils.fw.util.CommonUtil;

/**
 * The queue of switch scans: each job (one switch) runs on a worker of the module's common
 * thread pool.
 */
public class SPMAddJobQue
{
	private static final Logger LOGGER = Logger.getLogger(SPMAddJobQue.class.getName());
	private static SPMAddJobQue instance;

	private SPMAddJobQue()
	{
	}

	public static synchronized SPMAddJobQue getInstance()
	{
		if (instance == null)
		{
			instance = new SPMAddJobQue();
		}
		return instance;
	}

	public void addJob(TaskRunnable job)
	{
		LOGGER.log(Level.INFO, "SPMAddJobQue: switch scan queued {0}", job);
		CommonUtil.getCommonThreadPool().execute(job);
	}
}
