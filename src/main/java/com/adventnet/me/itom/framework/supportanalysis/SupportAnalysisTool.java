package com.adventnet.me.itom.framework.supportanalysis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;

/**
 * Collects what support needs to analyse a server: the health report, database and process
 * usage (the SupportAnalysisTasks), the logs and the configuration, into the supportAnalysis
 * folder of the logs, and zips them into the SupportAnalysis folder of the installation. Files
 * that hold secrets (database and key settings) are left out. Runs in the server or on its own
 * (standalone), reading the database settings from conf/database_params.conf.
 */
public class SupportAnalysisTool
{
	private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();

	public static String root_Dir = PureUtils.rootDir;
	public static final String CONF_DIR = root_Dir + "conf" + File.separator;//No I18N
	public static final String LOGS_DIR = root_Dir + "logs" + File.separator;//No I18N
	public static final String DBPARAMS_CONF = CONF_DIR + "database_params.conf";//No I18N

	/** The folder the zips are written to, under the installation. */
	public static final String ZIP_FOLDER = "SupportAnalysis";//No I18N

	/** Files not put in the bundle: they hold passwords or keys. */
	private static final List<String> SECRET_FILES = Arrays.asList("database_params.conf", "itom_cipher.properties", "itom_certificate_store.properties", "startup_status.properties", "itom_secured_keys.conf");//No I18N

	private static final int TOP_N = 10;

	private static SupportAnalysisTool instance = null;

	private final boolean standalone;

	private SupportAnalysisTool(boolean standalone)
	{
		this.standalone = standalone;
	}

	public static synchronized SupportAnalysisTool getInstance()
	{
		return getInstance(false);
	}

	/** The tool; standalone when it runs without the server. */
	public static synchronized SupportAnalysisTool getInstance(boolean standalone)
	{
		if (instance == null)
		{
			instance = new SupportAnalysisTool(standalone);
		}
		return instance;
	}

	private static String supportAnalysisDir()
	{
		return LOGS_DIR + "supportAnalysis" + File.separator;//No I18N
	}

	/** Makes the supportAnalysis folder of the logs when it is missing. */
	public void checkAndCreateFolder()
	{
		new File(supportAnalysisDir()).mkdirs();
	}

	/** A new folder for one collection, named by the time, under the supportAnalysis folder. */
	public String getFolderNameWithPath()
	{
		File dir = new File(supportAnalysisDir(), new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));//No I18N
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/** Keeps the newest max folders of the folder and deletes the older ones. */
	public void rollFolder(String path, int max)
	{
		File[] dirs = new File(path).listFiles(File::isDirectory);
		if (dirs == null || dirs.length <= max)
		{
			return;
		}
		Arrays.sort(dirs, Comparator.comparingLong(File::lastModified));
		for (int i = 0; i < dirs.length - max; i++)
		{
			deleteTree(dirs[i]);
		}
	}

	private static void deleteTree(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
		{
			for (File c : children)
			{
				deleteTree(c);
			}
		}
		if (!f.delete())
		{
			LOGGER.log(Level.INFO, "SupportAnalysisTool :: cannot delete {0}", f);//No I18N
		}
	}

	/** A connection to the product database, from the database settings; the caller closes it. */
	public Connection getConnection() throws Exception
	{
		DBParamsParser params = DBParamsParser.getInstance(new File(DBPARAMS_CONF));
		if (params.getDriverName() != null)
		{
			Class.forName(params.getDriverName());
		}
		return DriverManager.getConnection(params.getURL(), params.getUserName(), params.getPassword());
	}

	public void closeAllObjects(ResultSet rs, Statement st, Connection conn)
	{
		for (AutoCloseable c : new AutoCloseable[] {rs, st, conn})
		{
			try
			{
				if (c != null)
				{
					c.close();
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.FINE, "SupportAnalysisTool :: close failed", e);//No I18N
			}
		}
	}

	/** 1 on a central server, 2 on a probe, 0 on a standalone one. */
	public int getServerRole()
	{
		return NmsUtil.getServerRole();
	}

	/** The daily tables of the raw table (raw + M_D_YYYY) from start to end that exist. */
	public List<String> getStatsDataTables(String rawTable, long startTime, long endTime)
	{
		List<String> tables = new ArrayList<String>();
		Connection conn = null;
		ResultSet rs = null;
		try
		{
			conn = getConnection();
			List<String> existing = new ArrayList<String>();
			rs = conn.getMetaData().getTables(null, null, "%", new String[] {"TABLE"});//No I18N
			while (rs.next())
			{
				existing.add(rs.getString("TABLE_NAME").toLowerCase());//No I18N
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(startTime);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			while (cal.getTimeInMillis() <= endTime)
			{
				String day = (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.YEAR);
				for (String t : existing)
				{
					if (t.equals((rawTable + day).toLowerCase()) || t.startsWith((rawTable + day + "_").toLowerCase()))
					{
						tables.add(t);
					}
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool.getStatsDataTables :: failed", e);//No I18N
		}
		finally
		{
			closeAllObjects(rs, null, conn);
		}
		return tables;
	}

	/**
	 * Writes all processes and the top 10 by CPU or Memory (type) into the folder: ps on Linux,
	 * tasklist on Windows.
	 */
	public void collectAllAndTopNProcesses(String type, String folderPath)
	{
		boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N
		boolean cpu = "CPU".equalsIgnoreCase(type);//No I18N
		String[] cmd = windows ? new String[] {"tasklist", "/V", "/FO", "CSV"}//No I18N
			: new String[] {"ps", "-eo", "pid,ppid,user,%cpu,%mem,rss,etime,args", "--sort=" + (cpu ? "-%cpu" : "-rss")};//No I18N
		List<String> lines = new ArrayList<String>();
		try
		{
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				String line;
				while ((line = r.readLine()) != null)
				{
					lines.add(line);
				}
			}
			p.waitFor(60, TimeUnit.SECONDS);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool.collectAllAndTopNProcesses :: cannot list the processes", e);//No I18N
			return;
		}
		String name = type.toLowerCase();
		try (FileWriter all = new FileWriter(new File(folderPath, "all_processes_" + name + ".txt")); FileWriter top = new FileWriter(new File(folderPath, "top" + TOP_N + "_processes_" + name + ".txt")))//No I18N
		{
			for (int i = 0; i < lines.size(); i++)
			{
				all.write(lines.get(i) + System.lineSeparator());
				if (i <= TOP_N)
				{
					top.write(lines.get(i) + System.lineSeparator());
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool.collectAllAndTopNProcesses :: cannot write to " + folderPath, e);//No I18N
		}
	}

	/**
	 * Collects the support data and zips it. bundleFiles runs the health report and the database
	 * and process tasks first; doZip writes SupportAnalysis/support_&lt;time&gt;.zip with the logs
	 * and the configuration and returns its path under the installation (else the path of the
	 * supportAnalysis folder). fromServer is true when called in the running server. null when
	 * the zip cannot be written.
	 */
	public String createZipOfSupportAnalysis(boolean bundleFiles, boolean doZip, boolean fromServer)
	{
		checkAndCreateFolder();
		if (bundleFiles)
		{
			runTasks();
		}
		if (!doZip)
		{
			return supportAnalysisDir();
		}
		File zipDir = new File(root_Dir, ZIP_FOLDER);
		zipDir.mkdirs();
		String zipName = "support_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".zip";//No I18N
		File zip = new File(zipDir, zipName);
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath())))
		{
			addTree(out, new File(LOGS_DIR), "logs/");//No I18N
			addTree(out, new File(CONF_DIR), "conf/");//No I18N
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool.createZipOfSupportAnalysis :: cannot write " + zip, e);//No I18N
			return null;
		}
		LOGGER.log(Level.INFO, "SupportAnalysisTool :: support zip written : {0} (from server : {1})", new Object[] {zip, fromServer});//No I18N
		return ZIP_FOLDER + File.separator + zipName;
	}

	private void runTasks()
	{
		ExecutorService es = Executors.newFixedThreadPool(3);
		try
		{
			es.submit(() -> HealthCheckUtil.getInstance().generateHealthReport());
			es.submit(HealthCheckUtil.getInstance().getDBType().equals("PGSQL") ? new PgsqlDBTask() : new MssqlDbTask());//No I18N
			es.submit(new ProcessUsageTask());
			es.shutdown();
			if (!es.awaitTermination(10, TimeUnit.MINUTES))
			{
				LOGGER.log(Level.WARNING, "SupportAnalysisTool :: the support tasks did not end in 10 minutes, zipping what there is");//No I18N
			}
			writeDatabaseDetails();
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool :: support tasks failed", e);//No I18N
		}
		finally
		{
			es.shutdownNow();
		}
	}

	/** The database size and session counts (and the SQL Server's details) the database task found, into DatabaseDetails.properties of the supportAnalysis folder. */
	private void writeDatabaseDetails()
	{
		SupportAnalysisInfo info = SupportAnalysisInfo.getInstance();
		Object[] values = {"pgsqlDbSize", info.getPgsqlDbSize(), "activeSessionCount", info.getActiveSessionCount(), "totalSessionCount", info.getTotalSessionCount(),//No I18N
			"sqlServerVersion", info.getSqlServerVersion(), "sqlServerEdition", info.getSqlServerEdition(), "dbHostName", info.getDBHostName()};//No I18N
		Properties details = new Properties();
		for (int i = 0; i < values.length; i += 2)
		{
			if (values[i + 1] != null)
			{
				details.setProperty((String) values[i], String.valueOf(values[i + 1]));
			}
		}
		try (FileWriter w = new FileWriter(new File(supportAnalysisDir(), "DatabaseDetails.properties")))//No I18N
		{
			details.store(w, "Database details");//No I18N
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "SupportAnalysisTool :: cannot write the database details", e);//No I18N
		}
	}

	private void addTree(ZipOutputStream out, File f, String name) throws Exception
	{
		if (f.isDirectory())
		{
			File[] children = f.listFiles();
			if (children != null)
			{
				for (File c : children)
				{
					addTree(out, c, name + c.getName() + (c.isDirectory() ? "/" : ""));
				}
			}
			return;
		}
		if (!f.isFile() || SECRET_FILES.contains(f.getName()) || f.getName().endsWith(".keystore") || f.getName().endsWith(".jks"))//No I18N
		{
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		try (InputStream in = new FileInputStream(f))
		{
			in.transferTo(out);
		}
		out.closeEntry();
	}
}
