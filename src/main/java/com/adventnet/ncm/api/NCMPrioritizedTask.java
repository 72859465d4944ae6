/*
 * Base for work run by NCMPrioritizedScheduler: the constructor unpacks the scheduler's wrapper
 * Properties into resource and taskProperties. postProcessing clears the resource's busy mark on
 * the scheduler for the same type, creating that scheduler if needed.
 */
package com.adventnet.ncm.api;

import java.util.Properties;

public abstract class NCMPrioritizedTask implements Runnable {
	public int type;
	public Object resource;
	public Properties taskProperties;
	
	private NCMPrioritizedTask(){		
	}
	public NCMPrioritizedTask(int type, Properties properties){
		this.type = type;
		if(properties != null) {
			taskProperties = (Properties)properties.get(NCMPrioritizedScheduler.PROPERTIES_STRING);
			resource = properties.get(NCMPrioritizedScheduler.RESOURCE_STRING);
		}
	}
	public void postProcessing(){
		NCMPrioritizedScheduler.NCMPrioritizedDS ds = NCMPrioritizedScheduler.getScheduler(type);
		ds.removeResource(resource);
	}
}
