// Stand-in for the Smart Update Manager library (com.adventnet.tools.sum.transport.SUMHttpClientImpl): the update
// client's HTTP transport. It opens a web session on the update server by reading the server's page (the fourth
// and fifth arguments: folder and file) and keeps its JSESSIONID, then runs the client's session
// (SUMHttpResponseHandler: one POST a message, in the Context setting's path or /SUM) on its own thread.
package com.adventnet.tools.sum.transport;

import java.net.HttpURLConnection;
import java.net.HttpCookie;
import java.net.URL;
import java.util.Properties;

import com.adventnet.tools.sum.client.session.SUMHttpResponseHandler;
import com.me.opmanager.extranet.remote.communication.fw.EEProxyServerUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

public class SUMHttpClientImpl implements SUMTransportInterface
{
	private Properties props = new Properties();
	private String host = null;
	private int port = 0;
	private String page = null;

	public void init(Properties props)
	{
		this.props = props;
	}

	public void init(String[] args)
	{
		host = args[0];
		port = Integer.parseInt(args[1]);
		if (port <= 0 && args[2] != null)
		{
			port = Integer.parseInt(args[2].trim());
		}
		page = "/" + args[3] + "/" + args[4];
	}

	public int open(String[] args) throws Exception
	{
		String protocol = props.getProperty("Protocol", "http");
		HttpURLConnection conn = (HttpURLConnection) new URL(protocol, host, port, page).openConnection(EEProxyServerUtil.getInstance().getProxy());
		if (protocol.equals("https"))
		{
			EEFrameworkUtil.setHNV(conn, true);
		}
		EEProxyServerUtil.getInstance().setProxyAuthorizationHeader(conn);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
		{
			return -1;
		}
		String jsessionId = null;
		for (int i = 1; conn.getHeaderFieldKey(i) != null; i++)
		{
			if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie"))
			{
				for (HttpCookie cookie : HttpCookie.parse(conn.getHeaderField(i)))
				{
					if (cookie.getName().equals("JSESSIONID"))
					{
						jsessionId = cookie.getValue();
					}
				}
			}
		}
		conn.disconnect();
		new Thread(new SUMHttpResponseHandler(host, jsessionId, port, props.getProperty("Context")), "SUM HTTP Session").start();
		return 0;
	}

	public void close()
	{
	}
}
