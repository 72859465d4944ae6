/*
 * Holds one task group's settings: a Properties set giving the group's name, thread class name,
 * start-immediately flag and other keyed values, plus a Vector of DMTaskConfig entries.
 * excludeTaskProcess and excludeTask prune that Vector in place. The first drops named processes
 * from each task's three process lists, and the second drops whole tasks matched by data space
 * prefix. Since setTasks keeps the caller's Vector, every holder of that Vector sees the change.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DMTaskGroupConfig
{
	Properties configuration = new Properties();

	public Properties getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Properties configuration) {
		this.configuration = configuration;
	}


	String getThreadClassName(){
		return configuration.getProperty("classname");
	}

	Vector tasks = new Vector();

	public Vector getTasks() {
		return tasks;
	}

	public void setTasks(Vector tasks) {
		this.tasks = tasks;
	}

	public void addTask(DMTaskConfig task){
		tasks.addElement(task);
	}

	public String getTaskGrpName()
	{
		return configuration.getProperty("name");
	}

	boolean scheduleOption = false;

	public boolean getScheduleOption()
	{
		String startNow =  configuration.getProperty("start_immediately");
		if(startNow != null){
			// Only a present key updates the cached flag, so without it the last value, initially
			// false, is returned; Boolean.valueOf gives true only for "true" in any letter case.
			scheduleOption = Boolean.valueOf(startNow).booleanValue();
		}
		return scheduleOption;
	}

	public String getProperty(String name)
	{
		return configuration.getProperty(name);
	}

	public void excludeTaskProcess(boolean isExclude)
	{
		if(!isExclude){
        	return;
    	}
        Vector taskConfigs = getTasks();
        if (taskConfigs == null || taskConfigs.isEmpty()) {
            return;
        }
        
        DMTaskConfig tConfig = null;
        HashSet<String> excludeProcess = null;
 		for (int count=0; count < taskConfigs.size(); count++) {
 		    tConfig = (DMTaskConfig)taskConfigs.get(count);
            String excNames= (String)tConfig.getParameter("ExcludeProcess");
            if (excNames != null) {
            	// For example "purge:archive" gives {purge, archive}, and processes with exactly
            	// those names are then removed from the pre, main and post lists.
            	excludeProcess = new HashSet<String>(Arrays.asList(excNames.split(":")));
            } else {
            	continue;
            }
            removeProcess(tConfig.getPreProcesses(), excludeProcess);
            removeProcess(tConfig.getProcesses(), excludeProcess);
            removeProcess(tConfig.getPostProcesses(), excludeProcess);
    	}
 	}
 	
 	private void removeProcess(Vector processes, HashSet<String> excludeProcess)
 	{
        Iterator proIter  = processes.iterator();
        DMProcessConfig pConfig = null;
        while (proIter.hasNext()) {
       	 pConfig = (DMProcessConfig)proIter.next();
       	 if (excludeProcess.contains(pConfig.getName())) {
       		// Removing through the iterator lets the Vector shrink during the walk without a
       		// ConcurrentModificationException.
       		proIter.remove();
       	 }
        }
        
 	}
	
 	/* Based on the excludeDataSpace configuration this method excludes the task from the taskgroup */
	public void excludeTask(String dsName)
	{
        Vector taskConfigs = getTasks();
		
        if (taskConfigs == null || taskConfigs.isEmpty()) {
            return;
        }
        
        DMTaskConfig tConfig = null;
        String[] excludeDSNames;
        Iterator taskConfigIter = taskConfigs.iterator(); 
        
        while (taskConfigIter.hasNext()) {
       	 tConfig = (DMTaskConfig)taskConfigIter.next();
            String excDS= (String)tConfig.getParameter("excludeDataSpace");
            if (excDS != null) {
				excludeDSNames = excDS.split(":");
				for (String indName : excludeDSNames) {
					// With "tmp:bak", data space "tmp_flows" drops the task; the break prevents a
					// second remove on the same element, which would throw IllegalStateException.
					if (dsName.startsWith(indName)) {
						taskConfigIter.remove();
						break;
					}
				}
            } 
        }
    }
}
