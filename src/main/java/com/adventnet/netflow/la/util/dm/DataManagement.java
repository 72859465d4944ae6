/*
 * Exposes a DMProcessor as a managed service. create builds the processor from fileName, start
 * starts its scheduler and stop shuts it down. So setFileName must come before create, and create
 * before every other operation, since they all use the processor. The task group operations look
 * up a DMTaskGroup by name in the processor's table and do nothing for unknown names, apart from a
 * log line in runTaskGroupNow.
 */
package com.adventnet.netflow.la.util.dm;

import com.adventnet.persistence.DataObject;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class DataManagement implements DataManagementMBean
{
	private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());
	
	private DMProcessor processor = null;

	private String fileName = "/conf/DataManagement.xml";

	public DataManagement()	throws NamingException
	{
	}

	public void createService()
	{
		processor = new DMProcessor(fileName);
	}

	public void create(DataObject obj){createService();}
	public void start(){startService();}
	public void stop(){stopService();}
	public void destroy(){}

	public void startService()
	{
		processor.startScheduler();
	}

	public void stopService()
	{
		processor.shutdown();
	}


	public String showStatus(){return "Under progress...";}

	public DMProcessor getDMProcessor()
	{
		return processor;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void startTaskGroup(String name)
	{
		DMTaskGroup tskGrp = (DMTaskGroup)processor.getTaskGroupHash().get(name);
		if(tskGrp != null){
			tskGrp.startTaskGroup();
		}
	}
	
	/**
	 * Forces a run of each task: the task is rescheduled with type "once" and an interval of 1 SEC
	 * while DMTaskGroup.START_IMMEDIATELY is set. Then the flag is cleared, the saved interval and
	 * type are put back and the task is rescheduled again. A failure on one task is logged and the
	 * loop moves on to the next.
	 */
	public void runTaskGroupNow(String name)
	{
		logger.log(Level.INFO,"hash:"+processor.getTaskGroupHash());
		DMTaskGroup tskGrp = (DMTaskGroup)processor.getTaskGroupHash().get(name);
		if(tskGrp != null)
		{
			Vector tasks = tskGrp.getConfig().getTasks();
			for(int i=0;i<tasks.size();i++)
			{
			try
			{
				DMTaskGroup.START_IMMEDIATELY = true;
				DMTaskConfig taskConfig = (DMTaskConfig) tasks.elementAt(i);
				String tcname = taskConfig.getName();
				logger.log(Level.INFO,"tc:"+tcname);
				long old = taskConfig.getInterval();
				String old_type = taskConfig.getType();
				taskConfig.setInterval(1L);
				taskConfig.setType("once");
				taskConfig.setIntervalUnit("SEC");
				tskGrp.reScheduleTask(tcname);
				DMTaskGroup.START_IMMEDIATELY = false;
				taskConfig.setInterval(old);
				taskConfig.setIntervalUnit("SEC");
				taskConfig.setType(old_type);
				tskGrp.reScheduleTask(tcname);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logger.log(Level.INFO,"rt:"+e);
			}
			}
		
		}
		else
		{
			logger.log(Level.INFO,"No Such Task Group:"+name);
		}
	}

	public void stopTaskGroup(String name)
	{
		DMTaskGroup tskGrp = (DMTaskGroup)processor.getTaskGroupHash().get(name);
		if(tskGrp != null){
			tskGrp.stopTaskGroup();
		}
	}
	
}
