package com.adventnet.netutils.fw;

import com.adventnet.netutils.fw.threadpool.ThreadPoolController;

import java.util.ArrayList;
import java.util.logging.Logger;

public class ToolInstanceKeeper {

	private ArrayList instanceData;
	private int toolsToBeInMemory = 10;
	private Logger logger ;

	/**
	 * The default constructor of this class. 
	 * toolsToBeInMemory defaults to 10.
	 */
	public ToolInstanceKeeper() {
		instanceData = new ArrayList();
	}

	/**
	 * This method will append the toolInstance object to the array list for
	 * memory clean up
	 */
	public void checkAndRegisterToolInstance(Object toolInstance) {
		if (instanceData.contains(toolInstance)) {
			instanceData.remove(toolInstance);
			instanceData.add(toolInstance);
		}
		else {
			instanceData.add(toolInstance);
		}
		checkAndCleanMemory();
	}

	/** 
	 * This method will remove the tool objects which are not required for more time.
	 */
	public synchronized void checkAndCleanMemory() {
		if (instanceData == null) { 
			return; 
		}
		int size = instanceData.size();
		if (size <= toolsToBeInMemory) {
			return;
		}
		int delCount = size - toolsToBeInMemory;
		int deletedCount = 0;
		ArrayList toBeDeletedInstances = new ArrayList(1);
		for (int i = 0; i < size; i++) {
			Object obj = instanceData.get(i);
			if (obj instanceof DataContainer) {
				DataContainer dContainer = (DataContainer) obj;
				if (dContainer.isRunning() == false) {
					deletedCount++;
					dContainer.cleanUpResources();
					toBeDeletedInstances.add(dContainer);
				}
				if (deletedCount == delCount) {
					break;
				}
			}
		}
		int len = toBeDeletedInstances.size();
		for (int i = 0; i < len; i++) {
			instanceData.remove((DataContainer)toBeDeletedInstances.get(i));
		}
		toBeDeletedInstances.clear();
		toBeDeletedInstances = null;
	}

	/**
	 * Clean up all resources. 
	 */
	public synchronized void cleanUpAllResources() {
		if (instanceData == null) { 
			return; 
		}
		int size = instanceData.size();
		for (int i = 0; i < size; i++) {
			Object obj = instanceData.get(i);
			if (obj instanceof DataContainer) {
				if (obj instanceof ThreadPoolController) {
					((ThreadPoolController)obj).shutDownThreadPool();
				}
				DataContainer dContainer = (DataContainer) obj;
				dContainer.cleanUpResources();
			}
		}
		instanceData.clear();
		instanceData = null;
	}

	/**
	 * @param c value which determines how many objects are kept without cleanup. 
	 */
	public void setToolsInMemory(int c) {
		toolsToBeInMemory = c;
	}
}
