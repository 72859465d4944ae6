/*
 * On its own thread, run opens an SSH or telnet transport and answers the telnet login prompts. It
 * then copies device output into the pending buffer and to the web socket until the stream ends or
 * active turns false. processUserInput writes the browser's keys to the same output stream,
 * getEmulatorStream drains the buffer, and exitTerminal, which can be reached from any of these,
 * closes the transport only once.
 */
package com.adventnet.ncm.terminal;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.TelnetTransportImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshTransportProviderImpl;
import com.calvodex.server.pns.PNSProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One browser terminal to a device: a raw SSH shell or telnet connection (logged in with the
 * credentials) whose output is kept until the browser collects it and is also pushed to the
 * user's web socket; the keys the user types are written to the device as they are.
 */
public class NCMEmulator implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(NCMEmulator.class.getName());

	private final String webSessionId;
	private final String sessionAttr;
	private final Session wsSession;
	private final Credentials credentials;
	private String remoteAddress;
	private CLITransportProvider transport;
	private OutputStream out;
	/**
	 * Shared by the reader thread and the browser's collecting calls, so every access locks on it.
	 */
	private final StringBuilder pending = new StringBuilder();
	/**
	 * Volatile because exitTerminal can run on another thread; the read loop checks it between
	 * reads.
	 */
	private volatile boolean active = true;

	public NCMEmulator(String webSessionId, String sessionAttr, Session wsSession, Credentials credentials)
	{
		this.webSessionId = webSessionId;
		this.sessionAttr = sessionAttr;
		this.wsSession = wsSession;
		this.credentials = credentials;
	}

	public String getWebSessionId()
	{
		return webSessionId;
	}

	public void setRemoteAddress(String remoteAddress)
	{
		this.remoteAddress = remoteAddress;
	}

	public boolean isSessionActive()
	{
		return active;
	}

	/**
	 * Connects, logs in (telnet answers the login and password prompts) and copies the device's
	 * output until the connection ends or the terminal is closed.
	 */
	public void run()
	{
		try
		{
			boolean telnet = "TELNET".equalsIgnoreCase(credentials.getProtocol());
			CLIProtocolOptions options = telnet ? new TelnetProtocolOptionsImpl() : new SshProtocolOptionsImpl();
			options.setRemoteHost(credentials.getHostName());
			// A missing or blank port leaves the transport's own default; a non-numeric port
			// throws and ends the session.
			if(credentials.getPort() != null && credentials.getPort().trim().length() > 0)
			{
				options.setRemotePort(Integer.parseInt(credentials.getPort().trim()));
			}
			options.setLoginName(credentials.getLogin());
			options.setPassword(credentials.getPassword());
			transport = telnet ? new TelnetTransportImpl() : new SshTransportProviderImpl();
			transport.open(options);
			out = transport.getOutputStream();
			InputStream in = transport.getInputStream();
			if(telnet)
			{
				loginOverTelnet(in);
			}
			byte[] buf = new byte[4096];
			while(active)
			{
				int n = in.read(buf, 0, buf.length);
				if(n < 0)
				{
					break;
				}
				output(new String(buf, 0, n, StandardCharsets.UTF_8));
			}
		}
		catch(Exception e)
		{
			// After exitTerminal has set active to false, the exception from the closed transport
			// is dropped, neither logged nor shown.
			if(active)
			{
				LOGGER.log(Level.SEVERE, "Terminal session to " + credentials.getHostName() + " from " + remoteAddress + " ended", e);
				output("\r\n" + e.getMessage() + "\r\n");
			}
		}
		finally
		{
			// This also runs on a normal end of stream, so the terminal is marked inactive however
			// the loop stops.
			exitTerminal();
		}
	}

	private void loginOverTelnet(InputStream in) throws Exception
	{
		// The default prompts match by suffix, so "ogin:" covers both "Login:" and "login:".
		String[][] steps = {{blank(credentials.getLoginPrompt(), "ogin:"), credentials.getLogin()}, {blank(credentials.getPasswordPrompt(), "assword:"), credentials.getPassword()}};
		StringBuilder seen = new StringBuilder();
		byte[] buf = new byte[1024];
		for(String[] step : steps)
		{
			// A step whose answer is null is skipped, with no wait for its prompt.
			if(step[1] == null)
			{
				continue;
			}
			// Each prompt is awaited for at most 15 seconds; after that the answer is sent anyway.
			long end = System.currentTimeMillis() + 15000;
			while(!seen.toString().trim().endsWith(step[0].trim()) && System.currentTimeMillis() < end)
			{
				int n = in.read(buf, 0, buf.length);
				if(n < 0)
				{
					// End of stream abandons the login without sending the remaining answers.
					return;
				}
				String s = new String(buf, 0, n, StandardCharsets.UTF_8);
				seen.append(s);
				output(s);
			}
			out.write((step[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Cleared so that the next prompt is matched only against output that follows this
			// answer.
			seen.setLength(0);
		}
	}

	private static String blank(String value, String def)
	{
		return value == null || value.trim().length() == 0 ? def : value;
	}

	private void output(String text)
	{
		synchronized(pending)
		{
			pending.append(text);
		}
		JSONObject msg = new JSONObject();
		msg.put("type", "NCM_TERMINAL");
		msg.put("terminalId", webSessionId);
		msg.put("data", text);
		// Each chunk is both buffered for polling and pushed to the socket, so the browser may
		// receive it by either path.
		PNSProvider.sendToSession(wsSession, msg.toString());
	}

	/**
	 * Writes the keys (each element a string of typed characters) to the device.
	 */
	public void processUserInput(JSONArray keysArr)
	{
		// Keys that arrive before run has opened the transport, or after exit, are dropped.
		if(!active || out == null)
		{
			return;
		}
		try
		{
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < keysArr.length(); i++)
			{
				// Elements are joined with no separator; ["l","s","\r"] sends "ls" and a carriage
				// return.
				sb.append(keysArr.get(i));
			}
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Cannot write to the terminal of " + credentials.getHostName(), e);
			// A failed write closes the whole terminal, which also ends the reader loop.
			exitTerminal();
		}
	}

	/**
	 * The output not yet collected; it is cleared.
	 */
	public String getEmulatorStream()
	{
		synchronized(pending)
		{
			String s = pending.toString();
			pending.setLength(0);
			return s;
		}
	}

	public synchronized void exitTerminal()
	{
		// Repeated calls do nothing, so only the first one closes the transport and logs.
		if(!active)
		{
			return;
		}
		active = false;
		if(transport != null)
		{
			transport.close();
		}
		LOGGER.log(Level.INFO, "Terminal {0} to {1} closed", new Object[]{sessionAttr, credentials.getHostName()});
	}
}
