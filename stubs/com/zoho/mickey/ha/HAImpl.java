// Stand-in for the server platform's failover processor (com.zoho.mickey.ha.HAImpl): the module start-up
// processor that, on start, records this node in FOSNodeDetails as serving; its peer is the other row.
// standAloneMasterHealthCheck tells whether this node may serve on its own: true when no other node
// of the pair is serving.
package com.zoho.mickey.ha;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;

public class HAImpl implements ModuleStartStopProcessor {
	private HAConfig config;

	public void initialize() throws Exception {
		config = new HAConfig();
		if (config.ipaddr() == null) {
			throw new HAException("ipaddr is not set in conf/itom_fos.conf", null);
		}
	}

	public HAConfig getHAConfig() {
		return config;
	}

	public String getOtherAliveNode() throws Exception {
		return DBUtil.getOtherNodeIP(true);
	}

	public String getOtherNode() throws Exception {
		return DBUtil.getOtherNodeIP(false);
	}

	public static boolean standAloneMasterHealthCheck() {
		try {
			String serving = DBUtil.getServingNodeIP();
			return serving == null || serving.equals(new HAConfig().ipaddr());
		} catch (Exception e) {
			// The serving node cannot be read: this node cannot be shown to be the one serving.
			return false;
		}
	}

	public void preStartProcess() throws Exception {
	}

	public void postStartProcess() throws Exception {
		DBUtil.updateStatus(config.ipaddr(), "serving");
	}

	public void stopProcess() throws Exception {
		DBUtil.updateStatus(config.ipaddr(), "alive");
	}
}
