/*
 * Runs queued work items one at a time on a background thread per task type, where each item pairs
 * a resource with its task properties. getScheduler lazily creates and caches one NCMPrioritizedDS
 * per known type. Its constructor picks a task class name and a cap, then starts its thread.
 * Callers enqueue with addResource or addResources, and the worker picks the first entry whose
 * resource is not already busy, builds the task class reflectively and runs it inline. A resource
 * stays busy until removeResource is called, and the cap limits how many resources may be busy at
 * once.
 */
package com.adventnet.ncm.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NCMPrioritizedScheduler {

	private NCMPrioritizedScheduler(){		
		
	}

	public static final int COMPLIANCE_REMEDITION_SCHEDULE = 0;
	public static final int APPLY_CR_RULE_SCHEDULE = 1;
	public static final int FIRMWARE_VULNERABLE_BACKUP_SCH = 2;
	public static final int FIRM_VULN_DATA_TRANSFER = 3;
	public static final int FIRM_VULN_DATA_UPDATE = 4;
	
	private static HashMap<Integer, NCMPrioritizedDS> typeVsDSMap = new HashMap<Integer, NCMPrioritizedDS>();
	public static final String RESOURCE_STRING = "Resource";
	public static final String PROPERTIES_STRING = "Properties";
	
	public static class NCMPrioritizedDS extends Thread {
		
		/**
		 * Types accepted by getInstance; any other int yields no scheduler.
		 */
		private static HashSet<Integer> task_types = new HashSet<Integer>();

		private int type;
		/**
		 * Read only through allowsPostProcessing; the worker loop never consults it, so busy marks
		 * are cleared by removeResource whatever its value.
		 */
		private boolean removeAfterProcessing = true;
		/**
		 * Class loaded by name for every task run; it needs a public constructor taking one
		 * Properties.
		 */
		private String process = null;
		/**
		 * Caps how many resources may sit in processingList at once, not threads, since tasks run
		 * inline on this one thread.
		 */
		private int maxThreadCount = 3;
		/**
		 * Resources marked busy; while a resource is here, its queued entries cannot start.
		 */
		private HashSet<Object> processingList;
		/**
		 * FIFO queue of wrapper Properties, each holding the resource under RESOURCE_STRING and
		 * the caller's properties under PROPERTIES_STRING.
		 */
		private ArrayList <Properties> yetToProcessList;
		private Lock resourceLock = new ReentrantLock();
		
		static {
			task_types.add(COMPLIANCE_REMEDITION_SCHEDULE);
			task_types.add(APPLY_CR_RULE_SCHEDULE);
			task_types.add(FIRMWARE_VULNERABLE_BACKUP_SCH);
			task_types.add(FIRM_VULN_DATA_TRANSFER);
			task_types.add(FIRM_VULN_DATA_UPDATE);
		}
		
		/**
		 * Sets the cap and task class for the type, then starts the worker at once. For example,
		 * type 3 gets cap 1: after one resource is marked busy, 1 > 1 fails, so nothing else
		 * starts until removeResource frees it.
		 */
		private NCMPrioritizedDS(int type){
			this.type = type;
			processingList = new HashSet<Object>();
			yetToProcessList = new ArrayList <Properties>();
			switch(this.type){
				case COMPLIANCE_REMEDITION_SCHEDULE:
					maxThreadCount = 5;
					process = "com.adventnet.ncm.schedulers.NCMComplianceRemeditionTask";
					removeAfterProcessing = true;
					break;
					
				case APPLY_CR_RULE_SCHEDULE:
					maxThreadCount = 5;
					process = "com.adventnet.ncm.schedulers.NCMApplyCrRuleTask";
					removeAfterProcessing = true;
					break;
					
				case FIRMWARE_VULNERABLE_BACKUP_SCH:
					maxThreadCount = 5;
					process = "com.adventnet.ncm.schedulers.NCMFVBackupSchedulerTask";
					removeAfterProcessing = false;
					break;
					
				case FIRM_VULN_DATA_TRANSFER:
					maxThreadCount = 1;
					process = "com.adventnet.ncm.schedulers.NCMFirmVulnDataTransferTask";
					removeAfterProcessing = true;
					break;

				case FIRM_VULN_DATA_UPDATE:
					maxThreadCount = 1;
					process = "com.adventnet.ncm.schedulers.NCMFirmVulnDataUpdateTask";
					removeAfterProcessing = true;
					break;
					
				default:
					break;
					
			}
			this.start();
		}
		
		public static NCMPrioritizedDS getInstance(int type){
			if(!task_types.contains(type)){
                return null;
			}
			return new NCMPrioritizedDS(type);
		}
		
		/**
		 * A null resource or null properties is ignored. Because run holds this object's monitor
		 * except while in wait, this call blocks until the worker is idle, then notify wakes it.
		 */
		public synchronized void addResource(Object resource, Properties taskProperties){
			resourceLock.lock();
			try{
				if(resource != null && taskProperties != null){
					Properties properties = new Properties();
					properties.put(RESOURCE_STRING, resource);
					properties.put(PROPERTIES_STRING, taskProperties);
					yetToProcessList.add(properties);
					//Notify the thread.
					notify();
				}
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				resourceLock.unlock();
			}
		}
		
		/**
		 * Queues one entry per key in HashMap iteration order, so the order among these entries is
		 * not defined.
		 */
		public synchronized void addResources(HashMap<Object, Properties> resourceMap) {
			if(resourceMap != null) {
				for(Object key : resourceMap.keySet()){
					addResource(key, resourceMap.get(key));
				}
			}
		}
		
		/**
		 * Frees the busy mark so entries for this resource, or others held back by the cap, can
		 * start; an absent resource only wakes the worker.
		 */
		public synchronized void removeResource(Object resource) {
			resourceLock.lock();
			try{
				processingList.remove(resource);
				//Notify the thread.
				notify();
			} catch(Exception e){
				e.printStackTrace();
			}finally{
				resourceLock.unlock();
			}
		}
		
		public boolean allowsPostProcessing() {
			return removeAfterProcessing;
		}
		
		@Override
		public synchronized void run() {
			boolean processExecuted;
			while(true){
				processExecuted = false;
				resourceLock.lock();
				try{
					//Check if any of the tasks are ready to get executed! If we still have the thread vacancy.
					if(maxThreadCount > processingList.size() && yetToProcessList.size()> 0){
						Properties properties = null;
						Object resourceName;
						Properties props;
						// Takes the oldest entry whose resource is not busy and marks it busy
						// before running; if every queued entry belongs to a busy resource,
						// nothing runs.
						for(Properties task: yetToProcessList){
							resourceName = task.get(RESOURCE_STRING);
							props = (Properties)task.get(PROPERTIES_STRING);
							if(!processingList.contains(resourceName)) {
								processingList.add(resourceName);
								properties = task;
								break;
							}
						}
						if(properties != null) {
							try {
								// The whole wrapper, not the caller's inner properties, is passed
								// to the task constructor.
								Constructor<NCMPrioritizedTask> c = (Constructor<NCMPrioritizedTask>) Class.forName(process).getConstructor(Properties.class);
								NCMPrioritizedTask prioritizedTask = c.newInstance(properties);
								// Runs synchronously on this thread. The next task starts only
								// after this returns. A task that throws frees its slot and is
								// dequeued like a finished one, so later tasks still run.
								try {
									prioritizedTask.run();
								} catch (RuntimeException e) {
									e.printStackTrace();
									processingList.remove(properties.get(RESOURCE_STRING));
								}
								processExecuted = true;
								// The entry is dequeued only after the task has run. If loading or
								// constructing the class fails, both the entry and its slot stay.
								yetToProcessList.remove(properties);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} catch (InstantiationException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							}
						}
					}
				} finally{
					resourceLock.unlock();
				}
				//Wait only when nothing was executed in this pass
				if(!processExecuted) {
					try {
						this.wait();
					} catch (InterruptedException e){
						e.printStackTrace();
					}
				}
			}
			
		}
	}
	/**
	 * Returns the cached scheduler, creating and starting it on first use; an unknown type returns
	 * null and is not cached, so later calls try again.
	 */
	public static synchronized NCMPrioritizedDS getScheduler(int type) {
		NCMPrioritizedDS instance = null;
		if(!typeVsDSMap.containsKey(type)){
			instance = NCMPrioritizedDS.getInstance(type);
			if(instance!=null){
				typeVsDSMap.put(type,instance);
			}
		}else{
			instance = typeVsDSMap.get(type);
		}
		return instance;
	}
}
