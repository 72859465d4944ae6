package com.adventnet.start.checks;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.start.opm.StartupHandlerUtil;

/**
 * The state of the PostgreSQL server of the settings (conf database parameters): whether it accepts
 * connections (pg_isready), whether it refuses them because it is in crash recovery, and whether its
 * port is held by another program.
 */
public class PgSqlPortHandler
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N

	/** pg_isready exit codes: accepting, rejecting (starting up or recovering), no response, not attempted. */
	public static final int PG_ACCEPTING = 0;
	public static final int PG_REJECTING = 1;
	public static final int PG_NO_RESPONSE = 2;
	public static final int PG_NO_ATTEMPT = 3;

	private static PgSqlPortHandler instance = null;

	private PgSqlPortHandler()
	{
	}

	public static synchronized PgSqlPortHandler getInstance()
	{
		if (instance == null)
		{
			instance = new PgSqlPortHandler();
		}
		return instance;
	}

	private DBParamsParser params()
	{
		return StartupHandlerUtil.getInstance().getDbParamsParser();
	}

	/** The exit code of pg_isready for the server of the settings (see the PG_ constants). */
	public int isPgReady()
	{
		DBParamsParser p = params();
		if (p == null)
		{
			return PG_NO_ATTEMPT;
		}
		try
		{
			Process proc = new ProcessBuilder("pg_isready", "-h", p.getDbHost(), "-p", String.valueOf(p.getPort()), "-t", "10").redirectErrorStream(true).start();//No I18N
			if (!proc.waitFor(30, TimeUnit.SECONDS))
			{
				proc.destroyForcibly();
				return PG_NO_RESPONSE;
			}
			return proc.exitValue();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "PgSqlPortHandler.isPgReady() :: cannot run pg_isready", e);//No I18N
			return PG_NO_ATTEMPT;
		}
	}

	/** Whether the server refuses connections because it is recovering (SQL state 57P03, "in recovery mode"). */
	public boolean isPgsqlServerInRecoveryMode()
	{
		DBParamsParser p = params();
		if (p == null)
		{
			return false;
		}
		try (Connection c = DriverManager.getConnection(p.getURL(), p.getUserName(), p.getPassword()))
		{
			return false;
		}
		catch (SQLException e)
		{
			return "57P03".equals(e.getSQLState()) && e.getMessage() != null && e.getMessage().contains("recovery");//No I18N
		}
	}

	/** Whether something listens on the server's port that does not answer as PostgreSQL. */
	public boolean isPgsqlPortOccupiedByOtherApp()
	{
		DBParamsParser p = params();
		if (p == null)
		{
			return false;
		}
		try (Socket s = new Socket())
		{
			s.connect(new InetSocketAddress(p.getDbHost(), p.getPort()), 5000);
		}
		catch (Exception e)
		{
			return false;
		}
		return isPgReady() == PG_NO_RESPONSE;
	}

	/**
	 * Acts on the end of a PostgreSQL failure: restarts the service when the server accepts
	 * connections again (if restartWhenReady), else stops it (if stopWhenDown), so that the next
	 * start runs the checks again.
	 */
	public void handlePgsqlFailure(boolean restartWhenReady, boolean stopWhenDown)
	{
		int ready = isPgReady();
		LOGGER.log(Level.INFO, "PgSqlPortHandler.handlePgsqlFailure() :: pg_isready :: " + ready);//No I18N
		if (ready == PG_ACCEPTING)
		{
			if (restartWhenReady)
			{
				ShutDownServer.restartService();
			}
		}
		else if (stopWhenDown)
		{
			new ShutDownServer().shutDownNMSServer(false);
		}
	}
}
