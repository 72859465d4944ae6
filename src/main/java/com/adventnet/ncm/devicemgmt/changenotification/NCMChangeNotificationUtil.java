/*
 * Creates one shared five-thread scheduled pool when the class loads, and the static getter hands
 * that same pool to every caller.
 */
package com.adventnet.ncm.devicemgmt.changenotification;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class NCMChangeNotificationUtil {
	
	private static ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(5); //Number of threads
	
	public static ScheduledThreadPoolExecutor getScheduledExecutor() {
		return scheduledThreadPoolExecutor;
	}


}
