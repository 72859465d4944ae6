package com.me.opmanager.extranet.utils.server;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.util.NmsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Short ways to the platform objects that the distributed-server code uses: the module APIs,
 * the severity table, the database pool and the build number of the installation.
 */
public class NmsWrapperUtil {
	private static final Logger LOGGER = Logger.getLogger(NmsWrapperUtil.class.getName());

	private NmsWrapperUtil() {
	}

	public static Object getAPI(String name) {
		return NmsUtil.getAPI(name);
	}

	public static TopoAPI getTopoAPI() {
		return (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	public static SeverityInfo getSeverityInfo() {
		return SeverityInfo.getInstance();
	}

	public static ConnectionPool getConnectionPool() {
		return ConnectionPool.getInstance();
	}

	/** The build number of the installed files (server parameter BUILD_NUMBER), null when unknown. */
	public static String getBuildNumber() {
		return NmsUtil.getParameter("BUILD_NUMBER");
	}

	public static void registerWithTopoAPI(TopoActionListener listener) {
		try {
			getTopoAPI().addTopoActionListener(listener);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot register " + listener + " with the topology API", ex);
		}
	}

	/** Blocks until the platform modules have started. */
	public static void waitTillWebNMSModulesAreStarted() {
		while (!NmsUtil.webNMSModulesStarted) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
