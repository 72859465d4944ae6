/*
 * Holds the SNMP settings of one device as mutable fields with getters and setters that store and
 * return values unchanged, with no checks. A new instance starts at port 161, timeout 5 and 0
 * retries, with version and both protocol codes at 0 and every string null.
 */
package com.calvodex.opmanager.server.util;

/**
 * The SNMP settings of one device: its address and port, timeout and retries, the version, the
 * community of v1/v2c, and the user, context and protocols of v3 (0 = none). A target is set up
 * from them (NCMSnmpUtil.getVlanSnmpTargetfromDevice).
 */
public class SnmpDevice
{
	private String targetHost;
	/**
	 * 161 is the well-known SNMP agent port, kept unless setTargetPort replaces it.
	 */
	private int targetPort = 161;
	private int timeout = 5;
	private int retries = 0;
	/**
	 * An int field, so it reads 0 until setVersion is called.
	 */
	private int version;
	/**
	 * Filled only for v1/v2c; stays null otherwise unless a setter sets it.
	 */
	private String community;
	private String userName;
	private String contextName;
	private int authProtocol;
	/**
	 * Stored as the string passed in; getAuthPassword returns that same reference.
	 */
	private String authPassword;
	private int privProtocol;
	/**
	 * Like authPassword, it is held in the form the caller gave it.
	 */
	private String privPassword;

	public String getTargetHost() { return targetHost; }
	public void setTargetHost(String targetHost) { this.targetHost = targetHost; }
	public int getTargetPort() { return targetPort; }
	public void setTargetPort(int targetPort) { this.targetPort = targetPort; }
	public int getTimeout() { return timeout; }
	public void setTimeout(int timeout) { this.timeout = timeout; }
	public int getRetries() { return retries; }
	public void setRetries(int retries) { this.retries = retries; }
	public int getVersion() { return version; }
	public void setVersion(int version) { this.version = version; }
	public String getCommunity() { return community; }
	public void setCommunity(String community) { this.community = community; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getContextName() { return contextName; }
	public void setContextName(String contextName) { this.contextName = contextName; }
	public int getAuthProtocol() { return authProtocol; }
	public void setAuthProtocol(int authProtocol) { this.authProtocol = authProtocol; }
	public String getAuthPassword() { return authPassword; }
	public void setAuthPassword(String authPassword) { this.authPassword = authPassword; }
	public int getPrivProtocol() { return privProtocol; }
	public void setPrivProtocol(int privProtocol) { this.privProtocol = privProtocol; }
	public String getPrivPassword() { return privPassword; }
	public void setPrivPassword(String privPassword) { this.privPassword = privPassword; }
}
