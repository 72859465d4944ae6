package com.me.tools.zcutil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Uploads the usage tracking data (conf/METracking/TrackTrial.json) to the tracking collector.
 * The collector is a remote host: its URL comes from the setting metrack.upload.url, and with
 * no URL set nothing leaves the machine.
 */
public class METrack
{
	private static final Logger LOGGER = Logger.getLogger(METrack.class.getName());

	/** Posts the tracking data once, through the proxy when proxyProps has status "true". */
	public static void ZCScheduler(Properties proxyProps) throws IOException
	{
		String target = System.getProperty("metrack.upload.url");//No I18N
		if (target == null || target.trim().isEmpty())
		{
			throw new IOException("No tracking collector set (metrack.upload.url), data not posted");//No I18N
		}
		File data = new File(System.getProperty("server.home", "."), "conf" + File.separator + "METracking" + File.separator + "TrackTrial.json");//No I18N
		if (!data.exists())
		{
			throw new IOException("No tracking data in " + data);//No I18N
		}
		byte[] body = Files.readAllBytes(data.toPath());
		URL url = new URL(target.trim());
		HttpURLConnection conn;
		if (proxyProps != null && "true".equals(proxyProps.getProperty("status")) && proxyProps.getProperty("host") != null)//No I18N
		{
			int port = Integer.parseInt(proxyProps.getProperty("port", "80").trim());//No I18N
			conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyProps.getProperty("host"), port)));//No I18N
			String user = proxyProps.getProperty("username");//No I18N
			if (user != null && !user.isEmpty())
			{
				String auth = user + ":" + proxyProps.getProperty("password", "");//No I18N
				conn.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));//No I18N
			}
		}
		else
		{
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");//No I18N
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");//No I18N
		try (OutputStream out = conn.getOutputStream())
		{
			out.write(body);
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		if (code / 100 != 2)
		{
			throw new IOException("Tracking collector answered " + code);//No I18N
		}
		LOGGER.info("Tracking data posted to " + url.getHost());//No I18N
	}
}
