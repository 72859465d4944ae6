package com.adventnet.nms.admin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

/**
 * The server's own failover (one primary, one standby sharing the database), set by the server
 * parameters FOS_ENABLED, FOS_USE_ROBOCOPY, FOS_PRIMARY_HOST, FOS_PRIMARY_PORT, FOS_AUTH_KEY and
 * FOS_SERVLET_PATH; requests to the peer carry the shared key as foAuth.
 */
public class BEFailOverManager
{
	private static BEFailOverManager instance = null;

	public static synchronized BEFailOverManager getInstance()
	{
		if (instance == null)
		{
			instance = new BEFailOverManager();
		}
		return instance;
	}

	public boolean isOpmFos()
	{
		return "true".equalsIgnoreCase(NmsUtil.getParameter("FOS_ENABLED"));
	}

	/** Whether the files are kept in step with the peer by robocopy. */
	public boolean useRoboCopyForSync()
	{
		return "true".equalsIgnoreCase(NmsUtil.getParameter("FOS_USE_ROBOCOPY"));
	}

	/** webserverhost and webserverport of the primary server. */
	public Properties getPrimaryDetailsFromDB()
	{
		Properties p = new Properties();
		String host = NmsUtil.getParameter("FOS_PRIMARY_HOST");
		p.setProperty("webserverhost", host != null ? host.trim() : "127.0.0.1");
		String port = NmsUtil.getParameter("FOS_PRIMARY_PORT");
		p.setProperty("webserverport", port != null ? port.trim() : NmsUtil.getWebServerPort());
		return p;
	}

	/** url of the database and hostName of the server that holds it: the primary. */
	public Properties getDbOccupiedInstance()
	{
		Properties p = new Properties();
		p.setProperty("url", PureServerUtils.url);
		p.setProperty("hostName", getPrimaryDetailsFromDB().getProperty("webserverhost"));
		return p;
	}

	/** Whether the key is the failover key shared with the peer (none configured: no key is). */
	public boolean isValidKey(String key)
	{
		String configured = NmsUtil.getParameter("FOS_AUTH_KEY");
		return key != null && configured != null && configured.trim().length() > 0 && configured.trim().equals(key);
	}

	/** Sends the parameters ("name=value") to the peer's failover servlet and returns its answer. */
	public InputStream sendRequestToRemoteWebServer(String host, String port, String[] params, String method, boolean isHttps) throws Exception
	{
		String path = NmsUtil.getParameter("FOS_SERVLET_PATH");
		StringBuilder body = new StringBuilder();
		for (String param : params)
		{
			int eq = param.indexOf('=');
			String name = eq < 0 ? param : param.substring(0, eq);
			String value = eq < 0 ? "" : param.substring(eq + 1);
			body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		String key = NmsUtil.getParameter("FOS_AUTH_KEY");
		if (key != null)
		{
			body.append(body.length() > 0 ? "&" : "").append("foAuth=").append(URLEncoder.encode(key.trim(), "UTF-8"));
		}
		String url = (isHttps ? "https" : "http") + "://" + host + ":" + port + (path != null ? path.trim() : "/servlet/FailOverServlet");
		HttpURLConnection con;
		if ("GET".equalsIgnoreCase(method))
		{
			con = (HttpURLConnection) new URL(url + "?" + body).openConnection();
			con.setRequestMethod("GET");
		}
		else
		{
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			try (OutputStream out = con.getOutputStream())
			{
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		con.setConnectTimeout(30000);
		con.setReadTimeout(60000);
		return con.getInputStream();
	}

	public InputStream sendRequestToRemoteServer(String host, String port, String[] params, String method, boolean isHttps) throws Exception
	{
		return sendRequestToRemoteWebServer(host, port, params, method, isHttps);
	}
}
