package com.adventnet.me.opmanager.server.alarmsone;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;

import org.json.JSONObject;

import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;

/**
 * Sends the alarms queued by AlarmsOneAlertObserver, one at a time in arrival order, to the
 * integration's server (the server URL of its settings) as JSON, authenticated by the settings'
 * API key and application key. An alarm that cannot be sent is logged and dropped.
 */
public class AOneThread implements Runnable
{
	private static final int TIMEOUT = 30000;

	public void run()
	{
		while (true)
		{
			try
			{
				Alert alert = AlarmsOneAlertObserver.queue.take();
				if (!AlarmsOneConstants.isAOIntegEnabled)
				{
					continue;
				}
				TPISettings settings = AlarmsOneUtil.getSettings();
				if (settings == null || settings.getServerURL() == null)
				{
					continue;
				}
				int code = send(settings, toJSON(alert));
				if (code / 100 != 2)
				{
					OpManagerLogger.printLog(2, "AOneThread :: the alarm " + alert.getEntity() + " was refused with HTTP " + code);//No I18N
				}
			}
			catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
				return;
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(2, "AOneThread :: cannot send the alarm", e);//No I18N
			}
		}
	}

	static JSONObject toJSON(Alert alert)
	{
		JSONObject json = new JSONObject();
		Properties props = alert.getProperties();
		for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			json.put(key, props.getProperty(key));
		}
		return json;
	}

	static int send(TPISettings settings, JSONObject alarm) throws Exception
	{
		HttpURLConnection con = (HttpURLConnection) new URL(settings.getServerURL()).openConnection();
		try
		{
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			con.setRequestMethod("POST");//No I18N
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json");//No I18N
			if (settings.getApikey() != null)
			{
				con.setRequestProperty("apikey", settings.getApikey());//No I18N
			}
			if (settings.getPassword() != null)
			{
				con.setRequestProperty("appkey", settings.getPassword());//No I18N
			}
			try (OutputStream out = con.getOutputStream())
			{
				out.write(alarm.toString().getBytes(StandardCharsets.UTF_8));
			}
			return con.getResponseCode();
		}
		finally
		{
			con.disconnect();
		}
	}
}
