package com.adventnet.nms.admin;

import com.adventnet.nms.util.NmsLogMgr;

/**
 * Stops the server process: its shutdown hooks stop the services. A restart ends the process
 * with the exit code the service wrapper restarts on (server parameter RESTART_EXIT_CODE, 2).
 */
public class ShutDownServer
{
	/** Ends the server; with normal false the exit code tells the wrapper the stop was not a normal one. */
	public void shutDownNMSServer(boolean normal)
	{
		NmsLogMgr.MISCERR.log("Server shutting down" + (normal ? "" : " (abnormal)"), 1);
		System.exit(normal ? 0 : 1);
	}

	/** Ends the server so that the service wrapper starts it again. */
	public static void restartService()
	{
		String code = com.adventnet.nms.util.NmsUtil.getParameter("RESTART_EXIT_CODE");
		NmsLogMgr.MISCERR.log("Server restarting", 1);
		System.exit(code == null ? 2 : Integer.parseInt(code.trim()));
	}
}
