/*
 * Loads the native AvailMonAsync.dll once, when the class is first initialized, but only on a
 * 64-bit JVM whose OS name contains "Windows". The flag records success, so callers can check it
 * before invoking the native icmpPinger method.
 */
package com.me.opmanager.server.statuspoll;

import com.adventnet.nms.util.AvailDllLogger;
import com.adventnet.nms.util.FileConstants;

public class AvailDLLClass {
	public static final String AVAILMONASYNC_DLL = "AvailMonAsync.dll";
	/**
	 * Calling this while the library is not loaded fails, so check isAvailMonDllLoaded first.
	 */
	public native String[] icmpPinger(String ipAddress, int packetCount, int timeOut, boolean useIPv6,String packetSize);
	public static boolean isAvailMonDllLoaded = false;
	static 
	{
		String architecture = System.getProperty("sun.arch.data.model");
		if("64".equals(architecture) && System.getProperty("os.name").indexOf("Windows")!=-1)
		{
			System.load(FileConstants.LIB_DIR+AVAILMONASYNC_DLL);
			isAvailMonDllLoaded = true;
			AvailDllLogger.printLog(1, "******OpManagerPing 64 bit Successfully Loaded AvailMonAsync.dll*******");
		}
		else
		{
			AvailDllLogger.printLog(1, "******Unable to load AvailMonAsync.dll******* system arch :: "+architecture);
		}
	}
}
