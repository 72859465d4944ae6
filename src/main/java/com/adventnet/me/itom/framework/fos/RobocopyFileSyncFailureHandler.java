/*
 * Runs robocopy between failover servers after checking the paths, tracks how many syncs fail in a
 * row, and raises mail and browser alerts when failures persist. runRoboCopyCommand runs robocopy
 * and turns its output into a success flag plus a message key kept in syncErrorMessage, then
 * passes the flag to processRoboCopyFailures. The third failure in a row sends a "lastthreepolls"
 * request to the peer server and starts a daily task that sends "daily" requests, and a success
 * cancels that task and zeroes both counters. sendSyncFailureEmail takes a type, a day count and a
 * reason key as strings and builds and sends the matching mail and push notice. All state lives in
 * one lazily created singleton whose constructor reads the failover mode and the mail recipients
 * once.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.admin.BEFailOverManager;
import com.adventnet.nms.util.FailOverUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.server.pns.PNSProvider;
import com.zoho.mickey.ha.HAHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RobocopyFileSyncFailureHandler {
	private static final Logger LOGGER = Logger.getLogger(RobocopyFileSyncFailureHandler.class.getName());
	/**
	 * The single shared instance, created on the first getInstance call.
	 */
	private static RobocopyFileSyncFailureHandler fosFileSyncFailurehandler = null;
	private ITOMFosUtil itomFosUtil =null;
	private StartupHandlerUtil shUtil = null;
	/**
	 * Comma-separated recipient list, never null once the constructor has run, because
	 * loadNotificationEmailIds falls back to an empty string.
	 */
	private String notificationEmailIds;
	/**
	 * Holds a resource key rather than display text; it is resolved with NmsUtil.GetString only
	 * when a message is logged or mailed.
	 */
	private String syncErrorMessage = null;
	private boolean isMickeyFosEnabled = false;
	private boolean isOPMFOSRobocopyFileSyncEnabled = false;
	private boolean isDailyMailSchedulerRunning = false ;
	/**
	 * Number of daily alert runs since the scheduler started, sent to the peer as
	 * totalSyncFailureInDays.
	 */
	private int totalSyncFailureDays = 0;
	/**
	 * Consecutive failed syncs since the last success or scheduler stop.
	 */
	private int copyReplFailureCount;
	/**
	 * One worker thread, so daily sends never overlap.
	 */
	private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> dailyMailFuture = null;
	/**
	 * These constants are lowercase because sendSyncFailureEmail lowercases the incoming type
	 * before the switch.
	 */
	private final String daily = "daily";
	private final String lastThreePolls = "lastthreepolls";
	private final String takeover = "takeover";

	/**
	 * Synchronized so that two threads making the first call at the same time still build only one
	 * instance.
	 */
	public static synchronized RobocopyFileSyncFailureHandler getInstance() {
		if(fosFileSyncFailurehandler == null) {
			fosFileSyncFailurehandler = new RobocopyFileSyncFailureHandler();
		}
		return fosFileSyncFailurehandler;
	}
	
	/**
	 * The HA check must run before loadNotificationEmailIds, because that method reads through
	 * itomFosUtil, which is only set when HA is enabled.
	 */
	private RobocopyFileSyncFailureHandler() {
		shUtil = StartupHandlerUtil.getInstance();
		loadIsMickeyFosEnabled();
		loadIsOPMFOSRobocopyFileSyncEnabled();
		loadNotificationEmailIds();
	}
	
	private void loadIsOPMFOSRobocopyFileSyncEnabled() {
		// Both checks must hold: OpManager failover must be active and configured to sync with
		// robocopy.
		if(BEFailOverManager.getInstance().isOpmFos() && BEFailOverManager.getInstance().useRoboCopyForSync()) {
			isOPMFOSRobocopyFileSyncEnabled = true;
		}
	}
	
	private void loadIsMickeyFosEnabled() {
		isMickeyFosEnabled = HAHelper.isHAEnabled(); 
		if (isMickeyFosEnabled) {
			// itomFosUtil stays null otherwise, and every use of it in this class is behind an
			// isMickeyFosEnabled check.
			itomFosUtil = ITOMFosUtil.getInstance();
		}
	}
	
	private void incrementCopyReplFailureCount() {
		// Wraps to 0 before incrementing, so the count becomes 1 instead of overflowing to a
		// negative value, and 1 does not re-trigger the three-failure alert.
		if (copyReplFailureCount == Integer.MAX_VALUE) {
			resetCopyReplFailureCount();
		}
		copyReplFailureCount++;
	}
	
	protected void resetCopyReplFailureCount() {
		copyReplFailureCount = 0;
	}
	
	/**
	 * Example: fail, fail, fail sets the count to 1, 2, 3, and at 3 the lastthreepolls mail is
	 * sent and the daily task starts; a later success stops the task and sets the count back to 0.
	 */
	public void processRoboCopyFailures(boolean isCopySuccess) {
		try {
			if(isCopySuccess) {
				String lastSyncSuccessTime = new Date().toString();
				 LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.processRoboCopyFailures() : Last successful sync happened on "+ lastSyncSuccessTime);
				 // On success this cancels any running daily task and always resets the failure
				 // count.
				 stopDailySyncFailureMailScheduler();
			 }
			 else {
				incrementCopyReplFailureCount();
				// In robocopy mode on the primary server, every failure sends a takeover alert,
				// not only the third.
				if (isOPMFOSRobocopyFileSyncEnabled && shUtil.isPrimaryServer()) {
					LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.processRoboCopyFailures() : Unable to sync files from secondary during Takeover. Hence sending email");
					sendSyncFailureToActivePeer("takeover");
				}
			 }
			// Equality rather than >= means the three-poll mail goes out and the daily scheduler
			// starts exactly once per run of failures. Nothing on this path resets the counter, so
			// the fourth and later failures do not trigger it again. Only a successful sync
			// resets it.
			if (copyReplFailureCount == 3) {
				LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.processRoboCopyFailures() : Last three File sync has been failed.Hence sending email");
				sendSyncFailureToActivePeer("lastthreepolls");
				startDailySyncFailureMailScheduler();
			}
			if(isMickeyFosEnabled) {
				// Stores a resource key, not text, as the last replication result.
				itomFosUtil.updateOrAddFosParams("REPL_LAST_EXECUTION_RESULT", isCopySuccess ? "widget.status.success" : "widget.status.failure");
			}
		 }
		 catch (Exception e) {
			 LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.processRoboCopyFailures() : Error occurred.");
			 e.printStackTrace();
		 }	 	 
	}
	
	private void startDailySyncFailureMailScheduler() {
		LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.startDailySyncFailureMailScheduler() : Scheduler started");
        // The first run comes one day after the start and later runs follow every day; the day
        // count rises before each send, so the first daily mail reports 1.
        dailyMailFuture = scheduler.scheduleAtFixedRate(() -> {
            try {
            		totalSyncFailureDays++;
                    LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.startDailySyncFailureMailScheduler() : Sending daily sync failure mail to primary server at "+new Date());
                    sendSyncFailureToActivePeer("daily");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.startDailySyncFailureMailScheduler() : Error in daily failure mail scheduler.",e);
            }
        }, 1, 1, TimeUnit.DAYS);
        isDailyMailSchedulerRunning = true;
	}
	
	/**
	 * Sends an HTTP(S) request to the peer's web server asking it to mail the alert, and reports
	 * any error only through the log.
	 */
	private void sendSyncFailureToActivePeer(String type) {
		try {
			String host;
			String port;
			if (isOPMFOSRobocopyFileSyncEnabled) {
				// In robocopy mode the target host and port come from the primary server record in
				// the database.
				Properties primaryDetails = BEFailOverManager.getInstance().getPrimaryDetailsFromDB();
				host = primaryDetails.getProperty("webserverhost");
				port = primaryDetails.getProperty("webserverport");
			} else {
				if (!isMickeyFosEnabled) {
					// With neither failover mode enabled there is no peer to notify, so nothing is
					// sent.
					return;
				}
				host = itomFosUtil.getPeerIP();
				port = NmsUtil.getWebServerPort();
			}
			// The peer is called with this server's own protocol setting.
			boolean isHttps = NmsUtil.getProtocolName().equalsIgnoreCase("https");
			// possibleReason carries the message key from the last classified failure, which
			// sendSyncFailureEmail later resolves to text.
			String[] params = {"operation=sendmailAlertToActivePeer", "type=" + type,
					"totalSyncFailureInDays=" + totalSyncFailureDays, "possibleReason=" + syncErrorMessage };
			BEFailOverManager.getInstance().sendRequestToRemoteServer(host, port, params, "POST", isHttps);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING,"RobocopyFileSyncFailureHandler.sendSyncFailureToActivePeer() : Error in sending mail alert servlet call to primary server", e);
		}
	}

	/**
	 * Only the scheduled daily task is cancelled, so the single-thread executor stays usable and
	 * a later call to startDailySyncFailureMailScheduler on this singleton can schedule again.
	 */
	private void stopDailySyncFailureMailScheduler() {
		// Only a running scheduler needs its day count cleared and its task cancelled, but the
		// failure count below is reset on every call.
		if (isDailyMailSchedulerRunning) {
			isDailyMailSchedulerRunning = false;
			totalSyncFailureDays = 0;
			if (dailyMailFuture != null) {
				// cancel(true) also interrupts a daily send that is in progress.
				dailyMailFuture.cancel(true);
				dailyMailFuture = null;
			}
			LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.stopDailySyncFailureMailScheduler() : Scheduler stopped as the last sync is successful");
		}
		resetCopyReplFailureCount();
	}
	
	/**
	 * type is matched case-insensitively; an unknown type leaves the body null, so no mail or
	 * notification is produced.
	 */
	public void sendSyncFailureEmail(String type, String totalSyncFailInDays, String possibleReason) {
		Properties defaultBrandProps = StartupHandlerUtil.loadProperties(FileConstants.DEFAULTBRANDPROP_PROPERTIES);
		String productDisplayName = defaultBrandProps.getProperty("defaultProductDisplayName", "OpManager");
		String product = defaultBrandProps.getProperty("trayDisplayName", "CalvoDex OpManager");
		String subject = MessageFormat.format(NmsUtil.GetString("webclient.fos.replfailure.mail.subject"),productDisplayName);
		String supportMailId = shUtil.getStartupProperties().getProperty("SUPPORT_MAIL_ID", "product-support@support.example");
		if (possibleReason != null) {
			// The reason arrives as a resource key and is replaced here with its text.
			possibleReason = NmsUtil.GetString(possibleReason);
		}
		if (NmsUtil.isMSPEdition) {
			// The MSP edition only changes the default address; a configured SUPPORT_MAIL_ID still
			// takes precedence.
			supportMailId = shUtil.getStartupProperties().getProperty("SUPPORT_MAIL_ID","msp-product-support@support.example");
		}
		// The mail names this server's own host, while the push notice names the other server.
		String fosHost = getFosHostName(shUtil.isPrimaryServer());
		String body = null;
		switch (type.toLowerCase()) {
		case daily:
			// Daily mails are suppressed when the primary's startup status has
			// SKIP_EMAIL_NOTIFICATION set to true; a missing value parses as false, so the mail is
			// sent.
			boolean skipNotification = Boolean.parseBoolean(FailOverUtil.getPrimaryStartupStatus("SKIP_EMAIL_NOTIFICATION").getProperty("PARAM_VALUE"));
			if(!skipNotification) {
				// HA-mode templates take no reason argument, while the robocopy-mode templates
				// place the reason before the support address.
				body=isMickeyFosEnabled?MessageFormat.format(NmsUtil.GetString("webclient.fos.replfailure.daily.mail.body"),totalSyncFailInDays, productDisplayName, fosHost, supportMailId, product)
						:MessageFormat.format(NmsUtil.GetString("webclient.opmfos.replfailure.daily.mail.body"),totalSyncFailInDays, productDisplayName, fosHost, possibleReason, supportMailId, product);
			}
			break;
		case lastThreePolls:
			body=isMickeyFosEnabled?MessageFormat.format(NmsUtil.GetString("webclient.fos.replfailure.mail.body"),productDisplayName, fosHost, supportMailId, product)
					:MessageFormat.format(NmsUtil.GetString("webclient.opmfos.replfailure.lasthreepolls.mail.body"),productDisplayName, fosHost, possibleReason, supportMailId, product);
			break;
		case takeover:
				body = MessageFormat.format(NmsUtil.GetString("webclient.opmfos.replfailure.takeover.mail.body"),productDisplayName, fosHost, possibleReason, supportMailId, product);
			break;
		}
		if(body!=null) {
			try {
				LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.sendSyncFailureEmail() : Going to generate File Sync Failure mail alert");	
				sendEmail(body, subject);
				// Takeover alerts are mail only; the other types also push a banner to connected
				// browser sessions.
				if(!type.equalsIgnoreCase(takeover))
					generateSyncFailureNotification();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.sendSyncFailureEmail() : Error Occurred", e);
			}
		}
	}
	
	private void sendEmail(String body,String subject) {
		try {
			OpManagerUtil opManagerUtil = OpManagerUtil.getInstance();
			// Addresses are split on commas without trimming, and an empty list is passed as null.
			String[] toAddress = notificationEmailIds.isEmpty() ? null : notificationEmailIds.split(",");
			opManagerUtil.sendMail(null, body, "HTML", null, subject, toAddress, "$defaultFromAddress", null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "RobocopyFileSyncFailureHandler.sendEmail() : Error in sending mail alert",e);
		}
	}
	
	/**
	 * Returns null when neither failover mode is enabled.
	 */
	private String getFosHostName(boolean isPrimary) {
		String hostName = null;
		if (isOPMFOSRobocopyFileSyncEnabled) {
			String serverKey = isPrimary ? "Primary Server" : "Secondary Server";
			// Failover details are keyed by "Primary Server" or "Secondary Server", and each entry
			// holds a Host property.
			Properties failoverDetails = (Properties)(FailOverUtil.getFailoverDetails()).get(serverKey);
			hostName = failoverDetails.getProperty("Host");
		} else if (isMickeyFosEnabled) {
			hostName = itomFosUtil.getFosHostName(isPrimary);
		}
		return hostName;
	}
	
	private void loadNotificationEmailIds() {
		if (isMickeyFosEnabled) {
			// The NOTIFICATION_EMAIL failover parameter takes precedence over the startup property
			// MAIL_SERVER_TOID.
			notificationEmailIds = itomFosUtil.getFosParams().getProperty("NOTIFICATION_EMAIL", null);
		}
		if (notificationEmailIds == null || notificationEmailIds.isEmpty()) {
			notificationEmailIds = shUtil.getStartupProperties().getProperty("MAIL_SERVER_TOID", "");
		}
	}
	
	private void generateSyncFailureNotification() {
		try {
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.generateSyncFailureNotification() : Going to generate File Sync Failure notification for all the active users");
			Properties props = new Properties();
			// The banner text names the opposite server, because isPrimaryServer is negated.
			props.setProperty("message", MessageFormat.format(NmsUtil.GetString("webclient.fos.replfailure.topband.msg"), getFosHostName(!shUtil.isPrimaryServer())));
			JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(props);
			JSONObject notifObj = new JSONObject();
			notifObj.put("showWebSocketMessage", dataObj);
			// Sends the message under showWebSocketMessage to every open push session, so all
			// logged-in users see it.
			PNSProvider.sendToAllConnectedSessions(notifObj.toString());
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.generateSyncFailureNotification() :: File Sync failure has been notified for all the active users");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When robocopy sync is off, this returns false without running anything or touching the
	 * failure count.
	 */
	public boolean runRoboCopyCommand(String sourceDir,String destinationDir) {
		boolean result = false;
		if (isOPMFOSRobocopyFileSyncEnabled) {
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopyCommand() :Going to sync  files from ["
					+ sourceDir + "]  to  [" + destinationDir + "]");
			result = runRoboCopy(sourceDir, destinationDir);
			processRoboCopyFailures(result);
		}
		return result;
	}
	
	private boolean runRoboCopy(String sourceDir, String destinationDir) {
		// Remains -1 if the process fails to start or its exit code is never read, and
		// processRoboCopyResult treats -1 as a failure.
		int exitValue = -1;
		String rootCanonicalPath = null;
		String sourceCanonicalPath = null;
		String destinationCanonicalPath = null;
		try {
			// Canonical forms resolve ".." and links, so the prefix checks below compare real
			// locations.
			rootCanonicalPath = new File(PureUtils.rootDir).getCanonicalPath();
			destinationCanonicalPath = new File(destinationDir).getCanonicalPath();
			sourceCanonicalPath = new File(sourceDir).getCanonicalPath();
		} catch (IOException e) {
			// The I/O error text is matched to pick the message key later shown as the likely
			// reason.
			if (e.getMessage() != null) {
				if (e.getMessage().contains("The referenced account is currently locked out")) {
					syncErrorMessage = "webclient.opmfos.replfailure.lockout";
				} else if (e.getMessage().contains("The network path was not found") || e.getMessage().contains("No such file or directory") || e.getMessage().contains("cannot find the path specified")) {
					syncErrorMessage = "webclient.opmfos.replfailure.networkpathissue";
				} else if (e.getMessage().contains("The user name or password is incorrect")) {
					syncErrorMessage = "webclient.opmfos.replfailure.authenticationfailure";
				} else {
					syncErrorMessage = "webclient.opmfos.replfailure.general";
				}
			} else {
				syncErrorMessage = "webclient.opmfos.replfailure.general";
			}
			LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.runRoboCopy() : : syncErrorMessage : " + NmsUtil.GetString(syncErrorMessage));
			e.printStackTrace();
			return false;
		}
		LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: sourceDir - " + sourceDir);
		LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: destinationDir - " + destinationDir);
		// An empty directory string fails here without running robocopy.
		if ("".equals(sourceDir) || "".equals(destinationDir)) {
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Source / Destination directory validation failed - " + sourceDir + "  " + destinationDir);
			return false;
		}
		// Paths starting with two backslashes are network shares and skip the check that the path
		// lies under the root folder.
		if(!sourceDir.startsWith("\\\\")) {
			if(!sourceCanonicalPath.startsWith(rootCanonicalPath)) {
				LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Source directory validation failed since the path is outside <OpManager> Home - " + sourceDir);
				return false;
			}
			// The canonical forms are used here, as in the check above. Only the text after the
			// root is scanned for "..\" or "../".
			String srcFilePath = sourceCanonicalPath.substring(rootCanonicalPath.length());
			if( srcFilePath.indexOf("..\\") != -1 || srcFilePath.indexOf("../") != -1){
				LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Source directory validation failed with .. after <OpManager> Home - " + sourceDir);
				return false;
			}
		}else if(sourceDir.contains("..")){
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Source directory validation failed for shared path - " + sourceDir);
			return false;
		}
		// The destination is tested for a share prefix using its canonical form, unlike the
		// source, which is tested in its raw form.
		if(!destinationCanonicalPath.startsWith("\\\\")) {
			if(! destinationCanonicalPath.startsWith(rootCanonicalPath)) {
				LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Destination directory validation failed since the path is outside <OpManager> Home  - " + destinationDir);
				return false;
			}
			String destFilePath = destinationCanonicalPath.substring(rootCanonicalPath.length());
			if( destFilePath.indexOf("..\\") != -1 || destFilePath.indexOf("../") != -1){
				LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Destination directory validation failed .. after <OpManager> Home - " + destinationDir);
				return false;
			}
		}else if(destinationDir.contains("..")){
			LOGGER.log(Level.INFO, "RobocopyFileSyncFailureHandler.runRoboCopy() :: Destination directory validation failed for shared path - " + destinationDir);
			return false;
		}
		
		Process p = null;
		BufferedReader reader = null;
		ProcessBuilder pb = new ProcessBuilder();
		List<String> cmds = new ArrayList<String>();
		// The flags set restartable copying, subdirectories including empty ones, backup mode, no
		// retries or waits, and output without progress or file and directory lists.
		cmds.add(FileConstants.WIN_SYS_ROOT + "robocopy");
		cmds.add(sourceDir);
		cmds.add(destinationDir);
		cmds.add("/z");
		cmds.add("/E");
		cmds.add("/B");
		cmds.add("/R:0");
		cmds.add("/W:0");
		cmds.add("/np");
		cmds.add("/ndl");
		cmds.add("/nfl");
		cmds.add("/tee");
		pb.command(cmds);
		List<String> command = pb.command();
		LOGGER.log(Level.INFO,"command :: " + command);

		StringBuilder output = new StringBuilder();
		try {
			p = pb.start();
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			// Standard output is read to its end before waitFor, so the child process cannot block
			// on a full pipe.
			while ((line = reader.readLine()) != null) {
				LOGGER.log(Level.INFO, line);
				output.append(line).append("\n");
			}
			p.waitFor();
			exitValue = p.exitValue();
			LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.runRoboCopy() :: Exitcode : " + exitValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
	        if (p != null) {
	            // Destroying the process in finally ends robocopy even when reading or waiting
	            // threw an exception.
	            p.destroy();
	        }
	        try {
	            if (reader != null) {
	                reader.close();
	            }
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    
		}
		String result = output.toString();
		return processRoboCopyResult(exitValue, result);
	}
	
	private boolean processRoboCopyResult(int exitValue, String result) {
		// The output text is checked before the exit code, so an error message marks the sync as
		// failed even when the exit code is low.
		if(result.contains("ERROR 1326") || result.contains("0x0000052E")){
			LOGGER.log(Level.INFO,"Authentication failed: Incorrect username or password.");
			syncErrorMessage = "webclient.opmfos.replfailure.authenticationfailure";
			return false;
		} else if(result.contains("ERROR 53") || result.contains("Network path was not found") || result.contains("ERROR 67") || result.contains("The network name cannot be found")){
			LOGGER.log(Level.INFO,"Network Path/Share Issue: Check the hostname or network share name.");
			syncErrorMessage = "webclient.opmfos.replfailure.networkpathissue";
			return false;
		} else if(result.contains("ERROR 5") || result.contains("Access is denied")){
			LOGGER.log(Level.INFO,"Access Denied: You do not have permission to access the resource.");
			syncErrorMessage = "webclient.opmfos.replfailure.accessdenied";
			return false;
		}else if(exitValue > 7 && exitValue < 16 || exitValue == 16 || exitValue == -1) {
			LOGGER.log(Level.INFO,"Warning: Some of the files or directories could not be copied to the remote directory ");
			syncErrorMessage = "webclient.opmfos.replfailure.general";
			return false;
		}else {
			// A success clears the stored reason, so later alerts do not carry a stale cause.
			syncErrorMessage = null;
			LOGGER.log(Level.INFO,"RobocopyFileSyncFailureHandler.processRoboCopyResult() : Copied files from the remote directory successfully.");
			return true;
		}
	}
}
