package com.me.opmanager.server.poll;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.poll.StartIntfPoll;

/**
 * The interface data polling of the poll scheduler that runs INTF polls apart from the other data
 * polls: owns the pool (sized by "intf_poll" in the threads conf file) on which StartIntfPoll runs
 * the interface polls.
 */
public class DevicePollScheduler {
	private static final DevicePollScheduler INSTANCE = new DevicePollScheduler();

	private ThreadPoolExecutor intfExecutor;

	public static DevicePollScheduler getInstance() {
		return INSTANCE;
	}

	public synchronized void startIntfDataPolling() {
		if (intfExecutor != null && !intfExecutor.isShutdown()) {
			return;
		}
		Properties threads = OpmCommonUtil.getInstance().readTheConfFile();
		Object count = threads.get("intf_poll");//No I18N
		int size = (count instanceof Integer && ((Integer) count).intValue() > 0) ? ((Integer) count).intValue() : 1;
		intfExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(size);
		StartIntfPoll.setIntfExecutor(intfExecutor);
	}

	public synchronized void stopIntfDataPolling() {
		if (intfExecutor != null) {
			intfExecutor.shutdown();
			intfExecutor = null;
			StartIntfPoll.setIntfExecutor(null);
		}
	}
}
