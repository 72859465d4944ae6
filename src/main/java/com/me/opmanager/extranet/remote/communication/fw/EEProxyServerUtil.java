package com.me.opmanager.extranet.remote.communication.fw;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import com.adventnet.me.opmanager.server.util.ProxyUtil;

/**
 * The proxy through which this server opens its connections to outside servers (the central server,
 * the update server), from the server's proxy settings (ProxyUtil): status, host, port, username,
 * password.
 */
public class EEProxyServerUtil {
	private static final EEProxyServerUtil INSTANCE = new EEProxyServerUtil();

	public static EEProxyServerUtil getInstance() {
		return INSTANCE;
	}

	private Properties enabledProps() {
		Properties props = ProxyUtil.getInstance().getProxyProps();
		if (!"true".equals(props.getProperty("status")) || props.getProperty("host") == null || props.getProperty("host").trim().isEmpty()) {//No I18N
			return null;
		}
		return props;
	}

	/** The configured HTTP proxy, Proxy.NO_PROXY when none is set. */
	public Proxy getProxy() {
		Properties props = enabledProps();
		if (props == null) {
			return Proxy.NO_PROXY;
		}
		int port = Integer.parseInt(props.getProperty("port", "80").trim());//No I18N
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(props.getProperty("host").trim(), port));//No I18N
	}

	/** Adds the Basic Proxy-Authorization header when the proxy needs a user. */
	public void setProxyAuthorizationHeader(HttpURLConnection conn) {
		Properties props = enabledProps();
		if (props == null) {
			return;
		}
		String user = props.getProperty("username");//No I18N
		if (user != null && !user.isEmpty()) {
			String auth = user + ":" + props.getProperty("password", "");//No I18N
			conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));//No I18N
		}
	}
}
