package com.calvodex.opmanager.agent;

import java.io.File;

import com.calvodex.opmanager.agent.logger.AgentLogger;

/**
 * The agent installer package a server offers for download, under server.home/agent: it carries
 * the server's display name ("&lt;name&gt;_Agent.zip", characters a file name cannot hold
 * replaced by "_"), so that agents installed from it are known to belong to that probe.
 */
public class AgentMsiHandler {
	private static final AgentMsiHandler INSTANCE = new AgentMsiHandler();
	static final String AGENT_DIR = System.getProperty("server.home", ".") + File.separator + "agent";//No I18N

	private volatile String zipFileName;

	public static AgentMsiHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Names the installer package after the display name; unless it is being built anew, the
	 * package already made is renamed to it.
	 */
	public synchronized void setZipFileName(String displayName, boolean isNewPackage) {
		if (displayName == null || displayName.trim().isEmpty()) {
			return;
		}
		String newName = displayName.trim().replaceAll("[\\\\/:*?\"<>|\\s]+", "_") + "_Agent.zip";//No I18N
		String oldName = zipFileName;
		zipFileName = newName;
		if (!isNewPackage && oldName != null && !oldName.equals(newName)) {
			File oldZip = new File(AGENT_DIR, oldName);
			if (oldZip.isFile() && !oldZip.renameTo(new File(AGENT_DIR, newName))) {
				AgentLogger.printLog(1, "AgentMsiHandler: cannot rename " + oldZip + " to " + newName);//No I18N
			}
		}
	}
}
