/*
 * Holds the server's proxy settings as fixed values: host, port, optional credentials and excluded
 * hosts, read by OpManagerHTTPClient's constructor.
 */
package com.adventnet.me.opmanager.service.tpiservice.model;

import java.util.List;

/**
 * The server's HTTP proxy as the integrations use it.
 */
public class ProxyProps implements TPIModelInterface {

	private final String host;
	private final int port;
	private final String userName;
	private final String password;
	/**
	 * Kept by reference as passed; the client construction shown reads only host, port, user name
	 * and password.
	 */
	private final List<String> excludedHosts;

	public ProxyProps(String host, int port, String userName, String password, List<String> excludedHosts) {
		this.host = host;
		this.port = port;
		this.userName = userName;
		this.password = password;
		this.excludedHosts = excludedHosts;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** Hosts reached without the proxy. */
	public List<String> getExcludedHosts() {
		return excludedHosts;
	}
}
