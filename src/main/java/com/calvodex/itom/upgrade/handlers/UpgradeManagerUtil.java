package com.calvodex.itom.upgrade.handlers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.operations.server.ppmaudit.PPMAuditUtil;
import com.calvodex.itom.upgrade.standalone.UpgradeManagerConstants;
import com.calvodex.opmanager.upgrade.PPMStartUpMigrationHandler;

/**
 * The upgrade manager's side of a service pack upgrade in a failover pair. The service pack under
 * way is kept in UpgradeManagerConstants.STORED_PPM_PROPS_FILE; its UPGRADE_STATUS goes from
 * IN_PROGRESS (set when the upgrade starts) to PRIMARY_UPGRADED when the primary server starts
 * again, and to COMPLETED when the standby server starts after it. The failover nodes
 * (FOSNodeDetails: IP, STATUS, BUILD_NUMBER) are cached, refreshed on each status change.
 */
public class UpgradeManagerUtil {
	private static final UpgradeManagerUtil INSTANCE = new UpgradeManagerUtil();
	private static final Logger LOGGER = Logger.getLogger("UpgradeManager");//No I18N

	static final String UPGRADE_STATUS = "UPGRADE_STATUS";//No I18N
	static final String IN_PROGRESS = "IN_PROGRESS";//No I18N
	static final String PRIMARY_UPGRADED = "PRIMARY_UPGRADED";//No I18N
	static final String COMPLETED = "COMPLETED";//No I18N

	/** node IP to its failover status and build number ("STATUS", "BUILD_NUMBER") */
	private volatile Properties failoverProps = new Properties();

	public static UpgradeManagerUtil getInstance() {
		return INSTANCE;
	}

	/** The stored service pack properties; empty when no upgrade was started. */
	public synchronized Properties getStoredPPMProps() {
		Properties props = new Properties();
		File file = new File(UpgradeManagerConstants.STORED_PPM_PROPS_FILE);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Cannot read " + file, e);//No I18N
			}
		}
		return props;
	}

	/** Reads the failover nodes again into the cache. */
	public void updateFailoverPropertiesCache() {
		Properties nodes = new Properties();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT IP, STATUS, BUILD_NUMBER FROM FOSNodeDetails")) {//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties node = new Properties();
					if (rs.getString(2) != null) {
						node.setProperty("STATUS", rs.getString(2));//No I18N
					}
					node.setProperty("BUILD_NUMBER", String.valueOf(rs.getLong(3)));//No I18N
					nodes.put(rs.getString(1), node);
				}
			}
			failoverProps = nodes;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the failover nodes", e);//No I18N
		}
	}

	/** The cached failover nodes (IP to its STATUS and BUILD_NUMBER). */
	Properties getFailoverProps() {
		return failoverProps;
	}

	/**
	 * The primary server has started: an upgrade under way has its primary done, and this first start after the
	 * service pack runs its start-up migration (the elements' down time of the day, PPMStartUpMigrationHandler).
	 */
	public void doPrimaryStartupActions() {
		updateFailoverPropertiesCache();
		if (advance(IN_PROGRESS, PRIMARY_UPGRADED, "Primary server started after the upgrade to ")) {//No I18N
			PPMStartUpMigrationHandler.getInstance().updateDownTimeDataForAvailability();
		}
	}

	/** The standby server has started: an upgrade whose primary is done is complete. */
	public void doStandbyStartupActions() {
		updateFailoverPropertiesCache();
		advance(PRIMARY_UPGRADED, COMPLETED, "Standby server started after the upgrade to ");//No I18N
	}

	/** Moves the stored status from one step to the next; whether it did. */
	private synchronized boolean advance(String from, String to, String auditText) {
		Properties props = getStoredPPMProps();
		if (!from.equals(props.getProperty(UPGRADE_STATUS))) {
			return false;
		}
		props.setProperty(UPGRADE_STATUS, to);
		File file = new File(UpgradeManagerConstants.STORED_PPM_PROPS_FILE);
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot write " + file, e);//No I18N
			return false;
		}
		PPMAuditUtil.getInstance().addPPMAudit(auditText + props.getProperty("PPM_NAME", ""));//No I18N
		LOGGER.log(Level.INFO, "Upgrade of {0}: {1}", new Object[] {props.getProperty("PPM_NAME", ""), to});//No I18N
		return true;
	}

	/**
	 * Sends a request (subTaskCode: 200 restart the service, ...) to the other server of the
	 * failover pair, posted as form fields to &lt;fos.peer.url&gt;/servlets/HealthCheckFOSRequest; the
	 * peer's address is a setting (system property fos.peer.url). False when it is not set or the
	 * peer does not take the request.
	 */
	public boolean sendHealthCheckFOSRequest(Properties request) {
		String peer = System.getProperty("fos.peer.url");//No I18N
		if (peer == null || peer.trim().isEmpty()) {
			LOGGER.log(Level.WARNING, "No failover peer set (fos.peer.url): request " + request + " not sent");//No I18N
			return false;
		}
		java.net.HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			for (String key : request.stringPropertyNames()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(java.net.URLEncoder.encode(key, "UTF-8")).append('=').append(java.net.URLEncoder.encode(request.getProperty(key), "UTF-8"));//No I18N
			}
			con = (java.net.HttpURLConnection) new java.net.URL(peer.replaceAll("/+$", "") + "/servlets/HealthCheckFOSRequest").openConnection();//No I18N
			con.setRequestMethod("POST");//No I18N
			con.setDoOutput(true);
			con.setConnectTimeout(10000);
			con.setReadTimeout(30000);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//No I18N
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
			}
			return con.getResponseCode() == 200;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failover peer did not take request " + request, e);//No I18N
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** Asks the other server of the failover pair to run the health check of the service pack under way. */
	public boolean startHealthCheckInPeer() {
		Properties request = new Properties();
		request.setProperty("task", "healthcheck");//No I18N
		request.setProperty("PPM_NAME", getStoredPPMProps().getProperty("PPM_NAME", ""));//No I18N
		return sendHealthCheckFOSRequest(request);
	}
}
