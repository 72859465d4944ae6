/*
 * Monitors outgoing mail and raises or clears two alerts, one for the server being down and one
 * for delivery delay. Callers report a send's duration through isMailDelayThresholdViolated and
 * its outcome through mailServerAudit, which also writes an audit row and raises or clears the
 * down alert from the failure map. An hourly task started by schedlueMailDelayCheck compares the
 * delayed-mail share and the notification queue depth with thresholds from mailServerProperties to
 * decide the delay alert. Static flags record which alerts are raised; the constructor restores
 * them from stored alerts and updateAlertProperties resets one. Every alert passes through
 * sendAlert, which may drop it, otherwise generates an event and pushes a status notice to
 * connected sessions.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.la.enterprise.startup.StartUPUtil;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.opmanager.server.NotificationThread;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MailServerMonitor {

	/**
	 * Created lazily by the first getInstance call; the constructor then reads the properties file
	 * and restores the alert flags once.
	 */
	private static MailServerMonitor instance = null;
	
	private static ScheduledExecutorService mailDelayCheckSchedular = null;

	private Properties mailServerProperties = new Properties();

	/**
	 * Both counters grow in isMailDelayThresholdViolated and are reset to zero by isDelayOccurred
	 * on each scheduled check.
	 */
	private static int delayMailCount = 0;
	private static int totalMailCount = 0;
	
	/**
	 * Severity values used by sendAlert: critical when raising an alert, clear when clearing one.
	 */
	private Integer clear = OpManagerUtil.getInstance().getClearSeverity();
	private Integer critical = OpManagerUtil.getInstance().getCriticalSeverity();

	/**
	 * Stop repeated checks from raising the same alert twice; the delay alert is also kept while
	 * the down flag is set.
	 */
	private static boolean isDelayAlertRaised = false;
	private static boolean isDownAlertRaised = false;
	
	/**
	 * Read from mail.down.alerts.disable and mail.delay.alerts.disable, default false; sendAlert
	 * matches them by event type, so they suppress both raising and clearing.
	 */
	private boolean disableMailServerDownAlerts = false;
	private boolean disableMailServerDelayAlerts = false;
	
	/**
	 * The entity names are the keys loadAlertStatusVariables searches for and
	 * updateAlertProperties compares against; raise and clear share an event type but use
	 * different alarm codes.
	 */
	private static final String MAILSERVER_DOWN_ENTITY = "MailServerMonitor_Down";
	private static final String MAILSERVER_DOWN_EVENTTYPE = "MailServer Down Alarm";
	private static final String MAILSERVER_DOWN_ALARMCODE = "MAIL_SERVER_DOWN";
	private static final String MAILSERVER_DOWN_CLEAR_ALARMCODE = "MAIL_SERVER_UP";

	private static final String MAILSERVER_DELAY_ENTITY = "MailServerMonitor_Delay";
	private static final String MAILSERVER_DELAY_EVENTTYPE = "MailServer Delay Alarm";
	private static final String MAILSERVER_DELAY_ALARMCODE = "MAIL_SERVER_DELAY";
	private static final String MAILSERVER_DELAY_CLEAR_ALARMCODE = "MAIL_SERVER_CLEAR";

	
	private LogUser mailLogs = LogMgr.getLogUser("MAILLOGS");

	private MailServerMonitor() {
		readMailServerProperties();
		loadAlertStatusVariables();
	}

	public static MailServerMonitor getInstance() {
		if(instance == null) {
			instance = new MailServerMonitor();
		}
		
		return instance;
	}

	/**
	 * This method will schedule a task to run every hour.
	 * Will raise Mail Server Delay alerts
	 * delay => Delayed Mail % >= Delay Percentage && Mail Queue Count >= Mail Queue Threshold
	 * Will clear a raised Mail Server Delay alert when no delay is found and no Mail Server Down alert is raised
	 */
	public void schedlueMailDelayCheck() {
		// Each call makes its own executor and task, so calling this twice runs two hourly checks.
		ScheduledExecutorService mailDelayCheckSchedular = Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					mailLogs.log("Mail server delay check invoked..!", 3);

					// Both checks run on every pass, and isDelayOccurred resets the counters even
					// when the queue check later returns false.
					boolean isDelayOccurred = isDelayOccurred();
					boolean isMailAvailableInQueue = isMailAvailableInQueue();

					if(isDelayOccurred && isMailAvailableInQueue) {
						// The flag is already set, so no second alert is raised.
						if (isDelayAlertRaised) {
							return;
						}
						isDelayAlertRaised = true;
						
						mailLogs.log("Going to raise the Mail Server Delay alert", 3);

						Properties props = new Properties();
						// statusCode and msgType go to the UI notice; the code uses 1001 for delay
						// raise, 1002 for down raise, 1003 for delay clear and 1004 for down
						// clear.
						props.put("statusCode", 1001);
						props.put("msgType", "infoMsg");

						sendAlert(critical, MAILSERVER_DELAY_ENTITY, NmsUtil.GetString("webclient.mail.server.delay.alarmMsg") + " " + NmsUtil.GetString("webclient.mail.server.delay.alarmMsg.more"), MAILSERVER_DELAY_ALARMCODE, MAILSERVER_DELAY_EVENTTYPE, props);
					}
					else if (isDelayAlertRaised && !isDownAlertRaised) {
						isDelayAlertRaised = false;
						
						mailLogs.log("Going to clear the Mail Server Delay alert", 3);

						Properties props = new Properties();
						props.put("statusCode", 1003);
						props.put("msgType", "successMsg");

						sendAlert(clear, MAILSERVER_DELAY_ENTITY, NmsUtil.GetString("webclient.mail.server.clear"), MAILSERVER_DELAY_CLEAR_ALARMCODE, MAILSERVER_DELAY_EVENTTYPE, props);
					}
				} 
				catch(Exception ex) {
					mailLogs.log("Exception occurred while running mailDelayCheckSchedular task :: " + ex, 3);
				}
			}
		};
		// Initial delay 0, so the first check runs at once and then every hour.
		mailDelayCheckSchedular.scheduleAtFixedRate(task, 0, 1, TimeUnit.HOURS);
	}

	/**
	 * This method will read the mailServer.properties and stores it a properties object
	 */
	private void readMailServerProperties() {
		FileInputStream in = null;
		try {			
			// If the file is missing or unreadable, the properties stay empty and every
			// getProperty default applies: 50 percent, 2000 ms, queue 10, alerts enabled.
			String fileName = FileConstants.CONF_DIR + File.separator + "mailServer.properties";
			in = new FileInputStream(new File(fileName));
			mailServerProperties.load(in);
			disableMailServerDownAlerts = Boolean.parseBoolean(mailServerProperties.getProperty("mail.down.alerts.disable", "false"));
			disableMailServerDelayAlerts = Boolean.parseBoolean(mailServerProperties.getProperty("mail.delay.alerts.disable", "false"));
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing getMailServerProperties() :: " + ex, 3);
		}
		finally {
			try {
				if(in != null) {
					in.close();
				}
			}
			catch(Exception ex) {
				mailLogs.log("Exception occurred while closing FileInputStream Object :: " + ex, 3);
			}			
		}
	}

	public Properties getMailServerProperties() {
		return mailServerProperties;
	}
	
	// Restores the raised-alert flags from uncleared alerts (severity other than 5)
	private void loadAlertStatusVariables() {
		try {
			Criteria cri = new Criteria(new Column("Alert","ENTITY"),MAILSERVER_DOWN_ENTITY,0);
			cri = cri.and(new Criteria(new Column("Alert","SEVERITY"),Integer.valueOf(5),1));
			DataObject obj = DataAccess.get("Alert", cri);
			// Flags are only ever set to true here; a query failure leaves both as they were.
			if(!obj.isEmpty()) {
				isDownAlertRaised = true;
			}
			
			cri = new Criteria(new Column("Alert","ENTITY"),MAILSERVER_DELAY_ENTITY,0);
			cri = cri.and(new Criteria(new Column("Alert","SEVERITY"),Integer.valueOf(5),1));
			obj = DataAccess.get("Alert", cri);
			if(!obj.isEmpty()) {
				isDelayAlertRaised = true;
			}
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.loadAlertStatusVariables() :: " + ex, 3);
		}
	}

	public void updateAlertProperties(String entity, String status) {
		try {
			// A status other than "true" changes nothing; a null status throws and is only logged.
			// Any entity other than the down entity clears the delay flag, which lets the next
			// check raise that alert again.
			if(status.equalsIgnoreCase("true")) {
				if(MAILSERVER_DOWN_ENTITY.equals(entity)) {
					isDownAlertRaised = false;
				}
				else {
					isDelayAlertRaised = false;
				}
			}
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.updateAlertProperties() :: " + ex, 3);
		}
	}

	/**
	 * This method will calculate whether mail delay occurred based on the percentage of delayed mails among all mails counted.
	 * If the actual percentage is greater than or equal to the configured percentage then it returns true, otherwise false.
	 */
	private boolean isDelayOccurred() {
		try {
			int actualDelayPercentage = 0;
			// Both counters are reset after each check, so the ratio covers only the mails
			// counted since the previous check.
			if(delayMailCount != 0 && totalMailCount != 0) {
				// Integer division truncates: 3 delayed of 12 gives 300 / 12 = 25, below the
				// default 50. With no counted mail the percentage stays 0.
				actualDelayPercentage = (delayMailCount * 100) / totalMailCount;
			}
			delayMailCount = 0;
			totalMailCount = 0;

			// A non-numeric setting throws, is logged, and gives false, with the counters already
			// reset.
			int configuredDelayPercentage = Integer.parseInt(mailServerProperties.getProperty("mail.delay.percentage", "50"));

			mailLogs.log("MailServerMonitor.isDelayOccurred() :: actualDelayPercentage: " + actualDelayPercentage + " :: configuredDelayPercentage: " + configuredDelayPercentage, 4);

			return (actualDelayPercentage >= configuredDelayPercentage) ? true : false;
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.isDelayOccurred() :: " + ex, 3);
		}
		return false;
	}

	public void isMailDelayThresholdViolated(long milliSeconds) {
		// Read on every call; an invalid value throws to the caller before the total is counted.
		long mailDelayThreshold = Long.parseLong(mailServerProperties.getProperty("mail.delay.threshold", "2000"));
		totalMailCount++;
		// Inclusive: a send of exactly 2000 ms against the default counts as delayed.
		if(mailDelayThreshold <= milliSeconds ) {
			delayMailCount++;
		}
	}

	private boolean isMailAvailableInQueue() {
		int mailQueueThreshold = Integer.parseInt(mailServerProperties.getProperty("mail.queue.threshold", "10"));
		// Queue depth is entries minus exits, for example 25 - 14 = 11, which meets the default
		// threshold of 10.
		int actualCountInQueue = NotificationThread.countAtEntry - NotificationThread.countAtExit;

		mailLogs.log("MailServerMonitor.isMailAvailableInQueue() :: actualCountInQueue: " + actualCountInQueue + " :: mailQueueThreshold: " + mailQueueThreshold, 4);

		return (actualCountInQueue >= mailQueueThreshold) ? true : false;
	}

	public void mailServerAudit(String module, String mail_source, String fromAddress, String toAddress, String subject, long time, long timeTaken, Map failureReasonMap) {
		try {
			// Runs before the audit row is built, so the alert decision stands even if writing the
			// row fails.
			checkAndRaiseMailDownAlert(failureReasonMap);

			boolean status = true;
			String failureReason = "";
			// A non-empty map marks the send as failed; a null or empty map means success.
			if(failureReasonMap != null && !failureReasonMap.isEmpty()) {
				status = false;
				// A non-String reason throws ClassCastException, which is logged and no row is
				// written.
				failureReason = (failureReasonMap.get("failureReason") != null) ? (String) failureReasonMap.get("failureReason") : "";
			}

			// Line-break tags are flattened to spaces before the reason is stored.
			failureReason = failureReason.replaceAll("<br>", " ");

			DataObject data = DataAccess.constructDataObject();
			Row row = new Row("MailServerAudit");
			// module is a resource key resolved to text through NmsUtil.GetString.
			row.set("MODULE" , (module != null) ? NmsUtil.GetString(module) : "");
			row.set("SOURCE", (mail_source != null) ? mail_source : "");
			row.set("FROMADDRESS", (fromAddress != null) ? fromAddress : "");
			row.set("TOADDRESS", (toAddress != null) ? toAddress : "");
			row.set("SUBJECT", (subject != null) ? subject : "");
			row.set("TIME", time);
			row.set("TOTALTIME", timeTaken);
			row.set("STATUS", status);
			row.set("FAILUREREASON", failureReason);
			data.addRow(row);
			DataAccess.add(data);
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.mailServerAudit() :: " + ex, 3);
		}
	}

	private void checkAndRaiseMailDownAlert(Map failureReasonMap) {

		if(failureReasonMap != null && !failureReasonMap.isEmpty()) {
			String isMailServerDown = (failureReasonMap.get("isMailServerDown") != null) ? (String)failureReasonMap.get("isMailServerDown") : "false";

			// A failure without isMailServerDown set to "true" neither raises nor clears the down
			// alert.
			if (isDownAlertRaised || !"true".equals(isMailServerDown)) {
				return;
			}

			// The flag is set before sendAlert, so it changes even when sendAlert drops the alert.
			isDownAlertRaised = true;

			mailLogs.log("Going to raise the Mail Server Down alert", 3);

			Properties props = new Properties();
			props.put("statusCode", 1002);
			props.put("msgType", "errorMsg");

			sendAlert(critical, MAILSERVER_DOWN_ENTITY, NmsUtil.GetString("webclient.mail.server.down.alarmMsg") + " " + NmsUtil.GetString("webclient.mail.server.down.alarmMsg.more"), MAILSERVER_DOWN_ALARMCODE, MAILSERVER_DOWN_EVENTTYPE, props);
		}
		else if (isDownAlertRaised) {
			isDownAlertRaised = false;
			
			mailLogs.log("Going to clear the Mail Server Down alert", 3);
			
			Properties props = new Properties();
			props.put("statusCode", 1004);
			props.put("msgType", "successMsg");

			sendAlert(clear, MAILSERVER_DOWN_ENTITY, NmsUtil.GetString("webclient.mail.server.up"), MAILSERVER_DOWN_CLEAR_ALARMCODE, MAILSERVER_DOWN_EVENTTYPE, props);
		}
	}
	
	// Raises the mail server event and notifies the connected UI sessions
	private void sendAlert(int severity, String entity, String message, String alarmCode, String eventType, Properties props) {
		// Raise and clear share an event type, so a disabled alert kind is neither raised nor
		// cleared.
		if ((disableMailServerDownAlerts && eventType.equals(MAILSERVER_DOWN_EVENTTYPE)) || (disableMailServerDelayAlerts && eventType.equals(MAILSERVER_DELAY_EVENTTYPE))) {
			mailLogs.log(eventType + " is not generated, as it has been disabled", 3);
			return;
		}
		
		// In distributed mode the central admin server generates no mail alerts.
		if (NmsUtil.isFWADistributed && StartUPUtil.getInstance().isAdminServer()) {
			mailLogs.log("Alert not generated for FWADE Central Server| Message : " + message, 3);
			return;
		}

		OpManagerServerUtil.generateEvent("localhost", severity, entity, "MailServer", message, alarmCode, "MailServer", eventType);
		
		// push the mail server status to all connected sessions
		try {
			// The event is already generated at this point; a failure here only loses the UI
			// notice.
			JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(props);

			JSONObject notifObj = new JSONObject();
			notifObj.put("showMailServerStatusInstantly", dataObj);
			PNSProvider.sendToAllConnectedSessions(notifObj.toString());
		} catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.showMessageInUI() :: " + ex, 3);
		}
	}

	public long getMailServerAuditID() {
		// Stays -1 when the report lookup throws.
		long id = -1;
		try {
			Criteria crit = new Criteria(new Column("ReportDefinition","NAME"),"webclient.reports.Mail.Audit",0);
			DataObject obj = DataAccess.get("ReportDefinition", crit);
			if(obj != null) {
				Row r = obj.getRow("ReportDefinition");
				id = r.getLong("ID");
			}
		}
		catch(Exception ex) {
			mailLogs.log("Exception occurred while executing MailServerMonitor.getMailServerAuditID() :: " + ex, 3);
		}
		return id;
	}
}
