package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The proxy server through which the server reaches outside hosts, as set in
 * conf/OpManager/proxy.conf under the server home: status (true when a proxy is to be used), host,
 * port, username, password and excludedHosts (a comma list of hosts reached directly).
 */
public class ProxyUtil
{
	private static final String PROXY_FILE = "conf" + File.separator + "OpManager" + File.separator + "proxy.conf"; //No I18N

	private static ProxyUtil instance = null;

	private ProxyUtil()
	{
	}

	public static synchronized ProxyUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ProxyUtil();
		}
		return instance;
	}

	/** The proxy settings; empty when none are set or the file cannot be read. */
	public Properties getProxyProps()
	{
		Properties props = new Properties();
		File file = new File(System.getProperty("server.home", "."), PROXY_FILE); //No I18N
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (IOException e)
			{
				OpManagerLogger.printErr(1, "Cannot read the proxy settings from " + file, e); //No I18N
				props.clear();
			}
		}
		return props;
	}

	/** Opens a connection to the URL, through the proxy when one is set and the host is not excluded. */
	public URLConnection openConnectionAndSetProxyIfPresent(URL url) throws IOException
	{
		Properties props = getProxyProps();
		if (!"true".equals(props.getProperty("status")) || props.getProperty("host") == null) //No I18N
		{
			return url.openConnection();
		}
		for (String host : props.getProperty("excludedHosts", "").split(",")) //No I18N
		{
			if (!host.trim().isEmpty() && host.trim().equalsIgnoreCase(url.getHost()))
			{
				return url.openConnection();
			}
		}
		int port = Integer.parseInt(props.getProperty("port", "80").trim()); //No I18N
		URLConnection conn = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(props.getProperty("host"), port))); //No I18N
		String user = props.getProperty("username"); //No I18N
		if (user != null && !user.isEmpty())
		{
			String auth = user + ":" + props.getProperty("password", ""); //No I18N
			conn.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth.getBytes("UTF-8"))); //No I18N
		}
		return conn;
	}
}
