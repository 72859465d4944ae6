package com.adventnet.start.checks;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.start.opm.StartupConstants;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the start-up checks in their phases and, when one fails, holds the start and shows the
 * maintenance page (its message, solution and whom to contact) on the web port instead of the
 * product; the failed check's watchdog restarts the server when the cause is gone. A standby node
 * of a failover pair shows its status page on the same small web server.
 *
 * Phases: pre checks before the database (GeneralPreChecks), the initial check of the database
 * (MickeyErrorAndDBChecks), the start-up checks (GeneralChecks, GeneralEEChecks, and
 * ProbeStartupCheck on a probe, PreStandbyChecks on a standby), and the failover checks
 * (MickeyFosChecks). A check class that is not part of the build is skipped.
 */
public class StartupCheckHandler
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N
	private static final String PKG = "com.adventnet.start.checks.";//No I18N

	private static StartupCheckHandler instance = null;

	private final Object holdLock = new Object();
	private HttpServer pageServer = null;
	private volatile String pageHtml = null;
	private volatile StartupChecks failedCheck = null;

	private StartupCheckHandler()
	{
	}

	public static synchronized StartupCheckHandler getInstance()
	{
		if (instance == null)
		{
			instance = new StartupCheckHandler();
		}
		return instance;
	}

	private StartupChecks load(String simpleName)
	{
		try
		{
			return (StartupChecks) Class.forName(PKG + simpleName).getDeclaredConstructor().newInstance();
		}
		catch (ClassNotFoundException e)
		{
			LOGGER.log(Level.INFO, "StartupCheckHandler :: check {0} is not part of the build, skipped", simpleName);//No I18N
		}
		catch (Throwable t)
		{
			LOGGER.log(Level.WARNING, "StartupCheckHandler :: cannot create check " + simpleName, t);//No I18N
		}
		return null;
	}

	/** Runs the checks in order; the first that fails is shown. true when all passed. */
	private boolean runChecks(String... names)
	{
		if (!StartupHandlerUtil.getInstance().isChecksEnabled())
		{
			return true;
		}
		for (String name : names)
		{
			StartupChecks check = load(name);
			if (check != null && !check.runCheck())
			{
				showMaintanenceModePage(check);
				return false;
			}
		}
		return true;
	}

	/** Checks before the database is used; a failure is shown and the start is held. */
	public void doPreCheck()
	{
		if (!runChecks("GeneralPreChecks"))//No I18N
		{
			holdStart();
		}
	}

	/** The check of the database at the start of the server: true when the page must be shown. */
	public boolean doInitialCheck()
	{
		return !runChecks("MickeyErrorAndDBChecks");//No I18N
	}

	/** The checks of the start-up service; a failure is shown and the start is held. */
	public void doStartupCheck()
	{
		boolean ok;
		if (!StartupHandlerUtil.getInstance().isPrimaryServer())
		{
			ok = runChecks("GeneralChecks", "GeneralEEChecks", "PreStandbyChecks");//No I18N
		}
		else if (NmsUtil.isProbe)
		{
			ok = runChecks("GeneralChecks", "GeneralEEChecks", "ProbeStartupCheck");//No I18N
		}
		else
		{
			ok = runChecks("GeneralChecks", "GeneralEEChecks");//No I18N
		}
		if (ok)
		{
			StartupHandlerUtil.getInstance().setHoldOn(false);
		}
		else
		{
			holdStart();
		}
	}

	/** The failover checks after the modules started; a failure is shown. */
	public void doMickeyFosStartupCheck()
	{
		runChecks("MickeyFosChecks");//No I18N
	}

	/** Waits while the start is held for a failed check, until shutDown or the watchdog ends it. */
	private void holdStart()
	{
		synchronized (holdLock)
		{
			while (StartupHandlerUtil.getInstance().isHoldOn() && StartupHandlerUtil.getInstance().isMaintenanceModeActive())
			{
				try
				{
					holdLock.wait(60 * 1000L);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	/**
	 * Shows the maintenance page of the failed check, starts its watchdog and holds the start. A
	 * check that is to be mailed only is mailed to the administrator (the mail settings kept for
	 * the start) instead.
	 */
	public void showMaintanenceModePage(StartupChecks check)
	{
		if (check.getErrorMessage() == null)
		{
			check.setValues();
		}
		if (check.isSendMailOnly())
		{
			java.util.Properties mail = StartupHandlerUtil.getInstance().getMailProperties();
			if (mail != null)
			{
				StartupHandlerUtil.getInstance().sendEmail(mail, check.getProductDisplayName() + " : " + check.getErrorMessage(), check.getErrorMessage() + "\n\n" + (check.getSolutionDetails() == null ? "" : check.getSolutionDetails()));//No I18N
			}
			StartupLogUtil.getInstance().writeStartupAction("StartupCheckHandler :: failure mailed : " + check.getErrorMessage(), true);//No I18N
			return;
		}
		failedCheck = check;
		pageHtml = maintenancePage(check);
		StartupHandlerUtil util = StartupHandlerUtil.getInstance();
		util.setHoldOn(true);
		util.setMaintenanceModeActive(true);
		StartupLogUtil.getInstance().writeStartupAction("StartupCheckHandler :: maintenance page shown for " + check.getClass().getSimpleName() + " : " + check.getErrorMessage(), true);//No I18N
		startTomcat();
		try
		{
			check.invokeWatchDog();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupCheckHandler :: watchdog of " + check.getClass().getSimpleName() + " failed", e);//No I18N
		}
	}

	public StartupChecks getFailedCheck()
	{
		return failedCheck;
	}

	static String escape(String s)
	{
		if (s == null)
		{
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");//No I18N
	}

	private static String maintenancePage(StartupChecks check)
	{
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>");//No I18N
		sb.append(escape(check.getProductDisplayName())).append("</title></head><body><h2>");//No I18N
		sb.append(escape(check.getErrorMessage())).append("</h2>");//No I18N
		if (check.getSolutionDetails() != null)
		{
			sb.append("<p>").append(escape(check.getSolutionDetails())).append("</p>");//No I18N
		}
		if (check.getContactSupportMsg() != null)
		{
			sb.append("<p>").append(escape(check.getContactSupportMsg())).append("</p>");//No I18N
		}
		return sb.append("</body></html>").toString();//No I18N
	}

	/** The page the small web server shows: the maintenance page, else the failover status page. */
	private byte[] currentPage()
	{
		String html = pageHtml;
		if (html == null)
		{
			File fos = new File(StartupConstants.FOS_HTML_FILE);
			try
			{
				html = fos.exists() ? new String(Files.readAllBytes(fos.toPath()), StandardCharsets.UTF_8) : "<!DOCTYPE html><html><body><h2>The server is starting.</h2></body></html>";//No I18N
			}
			catch (Exception e)
			{
				html = "<!DOCTYPE html><html><body><h2>The server is starting.</h2></body></html>";//No I18N
			}
		}
		return html.getBytes(StandardCharsets.UTF_8);
	}

	public synchronized boolean isTomcatStarted()
	{
		return pageServer != null;
	}

	/** Starts the small web server on the web port (webserver.address, webserver.port). */
	public synchronized void startTomcat()
	{
		if (pageServer != null)
		{
			return;
		}
		String address = System.getProperty("webserver.address", "127.0.0.1");//No I18N
		int port = Integer.parseInt(System.getProperty("webserver.port", "18080"));//No I18N
		try
		{
			HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
			server.createContext("/", exchange -> {//No I18N
				byte[] body = currentPage();
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");//No I18N
				exchange.sendResponseHeaders(503, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			});
			server.start();
			pageServer = server;
			LOGGER.log(Level.INFO, "StartupCheckHandler :: status page served on {0}:{1}", new Object[] {address, String.valueOf(port)});//No I18N
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupCheckHandler :: cannot serve the status page on " + address + ":" + port, e);//No I18N
		}
	}

	public synchronized void stopTomcat()
	{
		if (pageServer != null)
		{
			pageServer.stop(0);
			pageServer = null;
		}
	}

	/** Ends the maintenance mode: the page server stops and a held start goes on. */
	public void shutDown()
	{
		stopTomcat();
		StartupHandlerUtil.getInstance().setMaintenanceModeActive(false);
		synchronized (holdLock)
		{
			holdLock.notifyAll();
		}
	}
}
