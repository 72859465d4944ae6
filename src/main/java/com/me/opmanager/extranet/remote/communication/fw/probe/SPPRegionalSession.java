package com.me.opmanager.extranet.remote.communication.fw.probe;

/**
 * A probe's session with one central server (host and port); the failover flag says whether a
 * standby central server is there to switch to when this one cannot be reached.
 */
public class SPPRegionalSession {
	private final String host;
	private final String port;
	private volatile boolean failover;

	SPPRegionalSession(String host, String port) {
		this.host = host;
		this.port = port;
	}

	public void setFailoverFlag(boolean failover) {
		this.failover = failover;
	}

	@Override
	public String toString() {
		return "SPPRegionalSession[" + host + ":" + port + ",failover=" + failover + "]";
	}
}
