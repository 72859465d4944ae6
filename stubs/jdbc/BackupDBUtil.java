// Stand-in for the database backup tool's helper (jdbc.BackupDBUtil): reads a database settings file.
package jdbc;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class BackupDBUtil {
	private static final BackupDBUtil INSTANCE = new BackupDBUtil();

	public static BackupDBUtil getInstance() {
		return INSTANCE;
	}

	/** The settings of a database_params.conf file (url, username, password, ...). */
	public Properties getDBProps(String fileName) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(fileName)) {
			p.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + fileName, e);
		}
		// handed back under the names its callers read (userName, driverName) as well
		for (String k : new String[] {"userName", "driverName"}) {
			if (p.getProperty(k) == null && p.getProperty(k.toLowerCase()) != null) {
				p.setProperty(k, p.getProperty(k.toLowerCase()));
			}
		}
		return p;
	}

	/** Sets a start-up property (startup_status.properties); written to the file when persist, else for this run only. */
	public void updateStartupProperties(String key, String value, boolean persist) {
		if (persist) {
			com.adventnet.start.opm.StartupHandlerUtil.getInstance().updateStartupFileProperties(key, value);
		} else {
			com.adventnet.start.opm.StartupHandlerUtil.getInstance().setLocalStartupProperties(key, value);
		}
	}

	/** Whether the probe's tray-icon program exeName is present at trayIcon. */
	public boolean isProbeTrayIconExists(java.io.File trayIcon, String exeName) {
		return trayIcon.isFile() && trayIcon.getName().equalsIgnoreCase(exeName);
	}
}
