package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.util.NetUtilsData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class ToolInstanceManager {

	private Hashtable keeperData;
	private static ToolInstanceManager tiManager;
	private Thread gcRunnerThread;
	private int gcInterval = 3600000;
	private int toolsToBeInMemory = 10;
	private boolean run = true;
	Integer syncInt = new Integer(0);
	int rCount = 0;
	/**
	 * Default constructor
	 */
	private ToolInstanceManager() {
		keeperData = new Hashtable();
		readAndCollectData();
		startGCRunner();
	}

	public static synchronized ToolInstanceManager getInstance() {
		if (tiManager == null) {
			tiManager = new ToolInstanceManager();
		}
		return tiManager;
	}
	/**
	 * This method will read the GC_INTERVAL and TOOLS_IN_MEMORY 
	 * from the NetUtilsData and initialize the interval and tools to be in memory count.
	 * If a value is out of range then this method will initialize the
	 * gcInterval = 10 mins. and toolsToBeInMemory = 5
	 */ 
	private void readAndCollectData() {
		gcInterval = Integer.parseInt(NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.GC_INTERVAL));
		if (gcInterval < 5000 || gcInterval > 86400000) {
			gcInterval = 600000;
		}
		toolsToBeInMemory = Integer.parseInt(NetUtilsData.getInstance().getNetUtilsMap(NetUtilsData.TOOLS_IN_MEMORY));
		if (toolsToBeInMemory < 5 || toolsToBeInMemory > 20) {
			toolsToBeInMemory = 5;
		}
	}
	/**
	 * This method will return the instance of ToolInstanceKeeper class
	 * from the keeperData hashtable
	 * @param sessionIDKey
	 */
	private ToolInstanceKeeper getInstanceKeeper(String sessionIDKey) {
		ToolInstanceKeeper iKeeper = (ToolInstanceKeeper) keeperData.get(sessionIDKey);
		if (iKeeper == null) {
			keeperData.put(sessionIDKey, iKeeper = new ToolInstanceKeeper());
			iKeeper.setToolsInMemory(toolsToBeInMemory);
		}
		return iKeeper;
	}

	/**
	 * The instance will be registered to the ToolInstanceKeeper for future clean up
	 * @param sessionIDKey
	 * @param toolInstance
	 */
	public synchronized void checkAndRegisterToolInstance(String sessionIDKey, Object toolInstance) {
		ToolInstanceKeeper instanceKeeper = getInstanceKeeper(sessionIDKey);
		instanceKeeper.checkAndRegisterToolInstance(toolInstance);
	}

	/**
	 * Release all the resources of this session id's tools. 
	 * It will invoke the ToolInstanceKeeper to free all the objects under 
	 * this id. 
	 */
	public synchronized void cleanUpAllResources(String sessionIDKey) {
		ToolInstanceKeeper iKeeper = (ToolInstanceKeeper) keeperData.remove(sessionIDKey);
		if (iKeeper != null) {
			iKeeper.cleanUpAllResources();
		}
	}

	/**
	 * This method will run the GCRunner thread which is responsible for executing
	 * the methods checkAndCleanMemory() periodically calculated by the gcInterval 
	 */
	public void startGCRunner() {
		gcRunnerThread = new GCRunner();
		gcRunnerThread.setName("GCRUNNER");
		gcRunnerThread.start();
	}
	/**
	 * This method will stop the GCRunner thread.
	 */
	public void stopGCRunner() {
		run = false;
		if (gcRunnerThread != null) {
			synchronized (syncInt) {
				syncInt.notify();
			}
		}
		gcRunnerThread = null;
	}
	/**
	 * This method will check the memory and clean up.
	 * 
	 */
	private void cleanMemory() {
		synchronized (keeperData) {
			Set keySet = keeperData.keySet();
			Iterator ite = keySet.iterator();
			while (ite.hasNext()) {
				ToolInstanceKeeper tiKeeper = (ToolInstanceKeeper) keeperData.get((String) ite.next());
				tiKeeper.checkAndCleanMemory();
			}
		}
	}
	/**
	 * GCRunner Thread implementation
	 *
	 */
	class GCRunner extends Thread {
		@Override
		public void run() {
			try {
				while (run) {
					cleanMemory();
					long st = System.currentTimeMillis();
					System.runFinalization();
					System.gc();
					rCount++;
					synchronized (syncInt) {
						syncInt.wait(gcInterval);
					}
				}
			} catch (Exception e) {}
		}
	}
}
