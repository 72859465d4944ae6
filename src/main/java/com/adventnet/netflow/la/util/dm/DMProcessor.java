/*
 * Loads task-group configurations and manages the task groups built from them. The constructor
 * builds a context from a configuration file and one DMTaskGroup per group config. addTask loads
 * more groups for a table space, tags their tasks with that table space and registers them under a
 * suffixed name. startScheduler, reScheduleTask and shutdown then act on the groups that are
 * registered.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Hashtable;
import java.util.Vector;

public class DMProcessor{
	private DMContext context = null;
	private Vector taskGroups = new Vector();	
	public DMProcessor(String confFile){
		context = new DMContext(confFile);
		initializeTaskGroups();
	}

	/**
	 * Keys are the group name for groups from the constructor, and "name_tableSpace" for groups
	 * added by addTask; reScheduleTask must use the same form.
	 */
	private Hashtable taskGrpHash = new Hashtable();

	private void initializeTaskGroups() {
		Vector taskGroupConfigs = context.getTaskGroups();
		for (int i = 0; i < taskGroupConfigs.size(); i++) {
			DMTaskGroupConfig tgConfig = (DMTaskGroupConfig) taskGroupConfigs.elementAt(i);
			DMTaskGroup tg = new DMTaskGroup(tgConfig, context);
			taskGroups.addElement(tg);
			taskGrpHash.put(tgConfig.getTaskGrpName(), tg);
		}
		context.setTaskGrps(taskGrpHash);
	}
	
	public void addTask(String tableSpace, String confFile, String[] taskParams, boolean isExcludeProcess) {
		initializeTaskGroups(tableSpace,confFile,taskParams,isExcludeProcess);
	}

	/**
	 * Each group config is removed from the loaded list and either skipped or registered. An
	 * exception stops the loop, but groups that were already registered stay in place.
	 */
	private void initializeTaskGroups(String tableSpace, String confFile,
		String[] taskParams, boolean isExcludeProcess) {
        	Vector taskGroupConfigs = null;
	    	Vector config = new Vector();
        	try{
			taskGroupConfigs = DMConfigurationPopulator.getInstance().getDMConfiguration(confFile);
			A:
			while (taskGroupConfigs.size() != 0) {
				DMTaskGroupConfig tgConfig = (DMTaskGroupConfig) taskGroupConfigs.remove(0);
				String excludeDS = tgConfig.getProperty("ExcludeDataSpace");
				// Skip task groups whose excluded data space prefixes match this table space
				if (excludeDS != null) {
					// ExcludeDataSpace is a colon-separated list of prefixes: "ts1:ts2" skips
					// table spaces "ts1" and "ts2_x" but not "ts3".
					String indic[] = excludeDS.split(":");
					for (String indName : indic) {
						if (tableSpace.startsWith(indName)) {
							continue A;
						}
					}
				}

				tgConfig.excludeTask(tableSpace);
				tgConfig.excludeTaskProcess(isExcludeProcess);
				// Tasks receive the table space with a leading underscore, so "ts3" becomes
				// "_ts3".
				setTableSpace("_"+tableSpace, tgConfig);
				config.addElement(tgConfig);

				DMTaskGroup tg = new DMTaskGroup(tgConfig, context);
				// Provide a way to use task level params for executing tasks.
				tg.setTaskParams(taskParams);
				// Registering taskGroups
				taskGroups.addElement(tg);
				// addTask does not itself call startTaskGroup on these new groups.
				taskGrpHash.put(tgConfig.getTaskGrpName()+"_"+tableSpace, tg);
			} 
		} catch (Exception e) {
		    	e.printStackTrace();
		}
		// Only configs that were actually registered are passed on to the context.
		if (!config.isEmpty()) {
		    	context.addTaskGroups(config);
		}
	}
		
		
	public void setTableSpace(String tableSpace, DMTaskGroupConfig config) {
    	Vector taskConfigs = config.getTasks();
        if (taskConfigs == null || taskConfigs.isEmpty()){
	        return ;
        }
	    for(int count = 0; count < taskConfigs.size(); count++) {
	        ((DMTaskConfig)taskConfigs.get(count)).setTableSpace(tableSpace);
	    }
	}
		
	/**
	 * Starts every registered group in the order it was added.
	 */
	public void startScheduler(){
		for(int i = 0; i < taskGroups.size(); i++){
	    	DMTaskGroup tg = (DMTaskGroup)taskGroups.elementAt(i);
			tg.startTaskGroup();
	    }
	}
	
	/**
	 * Unknown or null group names are ignored without error.
	 */
	public void reScheduleTask(String taskGroupName, String taskName){
		if (taskGroupName != null){
			DMTaskGroup group = (DMTaskGroup)taskGrpHash.get(taskGroupName);
			if (group != null){
				group.reScheduleTask(taskName);
			}
		}
	}

	public Hashtable getTaskGroupHash() {
		return taskGrpHash;
	}
	
	public void shutdown(){
		for(int i = 0; i < taskGroups.size(); i++){
		    DMTaskGroup tg = (DMTaskGroup)taskGroups.elementAt(i);
			tg.stopTaskGroup();
		}
	}
		
	public static void main(String[] args) {
		DMProcessor processor = new DMProcessor("Task1.xml");
		processor.startScheduler();
	}
	
}
