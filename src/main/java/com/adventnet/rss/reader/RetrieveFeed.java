/*
 * Each instance carries a single server's session. initializeConnections runs first to set the
 * proxy and collect the login cookies; after that, getDataAndParse fetches one feed per call.
 * Every request goes through open, which applies the shared timeout, proxy credentials and cookie
 * list. releaseConnection empties the cookie list. Nothing here synchronizes the cookie list.
 */
package com.adventnet.rss.reader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.parser.RssParser;

/**
 * Fetches the feeds of one server and parses them. When the login settings name a login URL, the
 * user and password are first posted there (as the form fields labelUser and labelPass) and the
 * session cookies it sets are sent with every feed request. Feed URLs that are not absolute are taken
 * relative to protocol://host:port/contextPath of the login settings.
 */
public class RetrieveFeed
{
	private final FeedObject feedObject;
	/**
	 * In milliseconds, used as both the connect and the read timeout of every connection; set it
	 * before initializeConnections so it also covers the login request.
	 */
	private int timeout = 10000;
	/**
	 * Stays NO_PROXY until initializeConnections finds a proxy host, so feeds fetched without
	 * initializing go out directly and without cookies.
	 */
	private Proxy proxy = Proxy.NO_PROXY;
	private String proxyAuth;
	/**
	 * Name=value pairs taken from Set-Cookie headers, at most one per name, joined with "; " into
	 * the Cookie header of every later request.
	 */
	private final List<String> cookies = new ArrayList<String>();

	public RetrieveFeed(FeedObject feedObject)
	{
		this.feedObject = feedObject;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/** Sets up the proxy and logs in to the feed server when a login URL is given. */
	public void initializeConnections() throws IOException
	{
		FeedProxyParams proxyParams = feedObject.getFeedProxyParams();
		// A blank host means a direct connection.
		if (proxyParams != null && proxyParams.getProxyHost() != null && !proxyParams.getProxyHost().isEmpty())
		{
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyParams.getProxyHost(), proxyParams.getProxyPort()));
			if (proxyParams.getProxyUserName() != null && !proxyParams.getProxyUserName().isEmpty())
			{
				String auth = proxyParams.getProxyUserName() + ":" + (proxyParams.getProxyPassword() == null ? "" : proxyParams.getProxyPassword());
				// Example: user u and password p give "u:p", which is sent as Basic dTpw.
				proxyAuth = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
			}
		}
		FeedLoginParams login = feedObject.getFeedLoginParams();
		if (login != null && login.getLoginUrl() != null && !login.getLoginUrl().isEmpty() && login.getUserName() != null)
		{
			// Names and values are URL-encoded, so user a b is posted as a+b.
			String form = URLEncoder.encode(login.getLabelUser() == null ? "username" : login.getLabelUser(), "UTF-8") + "=" + URLEncoder.encode(login.getUserName(), "UTF-8")
					+ "&" + URLEncoder.encode(login.getLabelPass() == null ? "password" : login.getLabelPass(), "UTF-8") + "=" + URLEncoder.encode(login.getPassword() == null ? "" : login.getPassword(), "UTF-8");
			HttpURLConnection conn = open(resolve(login.getLoginUrl()));
			conn.setRequestMethod("POST");
			// Redirects are not followed, so the Set-Cookie headers of the login response itself
			// are read. A 3xx answer counts as success, because only codes of 400 and above fail.
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			int code;
			try
			{
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(form.getBytes(StandardCharsets.UTF_8));
				}
				code = conn.getResponseCode();
				// Cookies are kept before the status is checked, so a failed login still leaves
				// its cookies in the list.
				keepCookies(conn);
			}
			finally
			{
				// disconnect runs even when writing the form or reading the status throws, and the
				// exception then reaches the caller.
				conn.disconnect();
			}
			if (code >= 400)
			{
				throw new IOException("Login to " + login.getLoginUrl() + " failed with HTTP " + code);
			}
		}
	}

	/** Fetches one feed and parses it; null when the server answers with an error. */
	public ChannelIF getDataAndParse(FeedURL feedURL) throws Exception
	{
		if (feedURL == null || feedURL.getFeedUrl() == null)
		{
			return null;
		}
		HttpURLConnection conn = open(resolve(feedURL.getFeedUrl()));
		try
		{
			// An error status returns null before any cookies are kept, so a 4xx or 5xx feed
			// response leaves the session unchanged.
			if (conn.getResponseCode() >= 400)
			{
				return null;
			}
			// A feed response may refresh the session; its cookies replace any held under the same
			// name.
			keepCookies(conn);
			try (InputStream in = conn.getInputStream())
			{
				// Failures while parsing propagate to the caller, which is why the method declares
				// Exception.
				return new RssParser().parse(in);
			}
		}
		finally
		{
			conn.disconnect();
		}
	}

	/** Forgets the session of the feed server. */
	public void releaseConnection()
	{
		// The proxy settings stay; only the session cookies go, so a later fetch made without a
		// new initializeConnections is sent without a login.
		cookies.clear();
	}

	URL resolve(String url) throws IOException
	{
		if (url.matches("(?i)^[a-z][a-z0-9+.-]*://.*"))
		{
			return new URL(url);
		}
		FeedLoginParams login = feedObject.getFeedLoginParams();
		if (login == null || login.getRemoteHost() == null)
		{
			throw new IOException("No server to fetch " + url + " from");
		}
		String protocol = (login.getProtocol() == null) ? "http" : login.getProtocol();
		String context = (login.getContextPath() == null) ? "" : login.getContextPath();
		String base = protocol + "://" + login.getRemoteHost() + (login.getRemotePort() > 0 ? ":" + login.getRemotePort() : "");
		String path = (context.isEmpty() || context.startsWith("/") ? context : "/" + context);
		if (path.endsWith("/"))
		{
			path = path.substring(0, path.length() - 1);
		}
		return new URL(base + path + (url.startsWith("/") ? url : "/" + url));
	}

	private HttpURLConnection open(URL url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		if (proxyAuth != null)
		{
			conn.setRequestProperty("Proxy-Authorization", proxyAuth);
		}
		if (!cookies.isEmpty())
		{
			conn.setRequestProperty("Cookie", String.join("; ", cookies));
		}
		return conn;
	}

	private void keepCookies(HttpURLConnection conn)
	{
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
		{
			if (h.getKey() != null && h.getKey().equalsIgnoreCase("Set-Cookie"))
			{
				for (String c : h.getValue())
				{
					// Only the name=value part before the first semicolon is kept; attributes such
					// as Path and Expires are dropped and never checked.
					String pair = c.split(";", 2)[0].trim();
					String name = pair.split("=", 2)[0];
					// Replacing by name keeps one value per cookie: after sid=a and then sid=b,
					// only sid=b is left.
					cookies.removeIf(old -> old.startsWith(name + "="));
					cookies.add(pair);
				}
			}
		}
	}
}
