/*
 * Holds the task-group configuration read from the named resource at construction, plus a
 * Hashtable of groups that is set separately. A load failure is logged and leaves the list null,
 * and a missing resource also yields null.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public class DMContext {

	private static Logger logger = Logger.getLogger(DMPreProcessHandler.class.getName());

	public DMContext(String confFile){
		initializeContext(confFile);
	}

	void initializeContext(String parserRuleFile){
		try{
			setTaskGroups(DMConfigurationPopulator.getInstance().getDMConfiguration(parserRuleFile));
		}catch(Exception ex){
			logger.info(" UNABLE TO LOAD CONFIGURATION FILE");
			ex.printStackTrace();
		}
	}
	
	Vector taskGrpConfig = null;

	public void setTaskGroups(Vector tgc){
		this.taskGrpConfig = tgc;
	}

	public void addTaskGroups(Vector tgc){
		this.taskGrpConfig.addAll(tgc);
	}

	public Vector getTaskGroups(){
		return this.taskGrpConfig;
	}
	
	Hashtable taskGrpHash = null;	
	public Hashtable getTaskGrps()
	{
		return taskGrpHash;
	}
	
	public void setTaskGrps(Hashtable tg)
	{
		this.taskGrpHash = tg;
	}


	/**
	 * Loads a file from a fixed path and logs the tasks of its first group.
	 */
	public static void main(String[] args){
		DMContext context = new DMContext("C:\\work\\projects\\sample\\fa\\conf\\DataManagement.xml");
		logger.info(" TaskGroups ::  "+((DMTaskGroupConfig)context.getTaskGroups().elementAt(0)).getTasks());
	}
	
}
