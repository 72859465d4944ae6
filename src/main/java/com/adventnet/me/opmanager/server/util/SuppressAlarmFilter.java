/*
 * Event filter that drops an alarm event, by returning null, while its device, interface or
 * monitor is inside an active suppression window. Windows come from
 * SuppressAlarmDBUtil.suppressAlarmMap, whose "Devices" map is keyed by event source and
 * "Interfaces" map by interface name. Each entry holds Long STARTTIME and ENDTIME values, where
 * ENDTIME -1 means open-ended. Events without ALARMCODE, outside the OPM or OPMPLUS editions, on
 * server role 1 or with severity "5" pass unchecked. Alerts are never filtered.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.FilterClient;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuppressAlarmFilter implements FilterClient {

	/**
	 * getInstance is called only for its effect when the filter starts; the returned instance is
	 * not kept.
	 */
	public void init() {
		SuppressAlarmDBUtil.getInstance();
	}

	/**
	 * Returns null for a suppressed event, otherwise the same event. Any exception, such as a
	 * missing severity, a missing config map, a non-numeric id or an absent STARTTIME/ENDTIME, is
	 * caught and the event passes through.
	 */
	public Event filter(Event evt) {
		try {
			boolean isAlarmSuppressed = Boolean.FALSE;
			Properties eventProps = evt.getProperties();
			String alarmCode = (String) eventProps.get("ALARMCODE");
			if (alarmCode == null) {
				return evt;
			}
			if (!(NmsUtil.isOPM || NmsUtil.isOPMPLUS)
					|| NmsUtil.getServerRole() == 1) {
				return evt;
			}
			String severity = (String) eventProps.get("severity");
			// Assumes severity is present; if it is null, this throws and the catch passes the
			// event.
			if (severity.equals("5")) {
				return evt;
			}

			NmsLogMgr.eventAudit.log(
					"SuppressAlarmFilter - Event Properties : " + eventProps,
					4);

			HashMap deviceConfigMap = (HashMap) SuppressAlarmDBUtil.suppressAlarmMap
					.get("Devices");
			HashMap interfaceConfigMap = (HashMap) SuppressAlarmDBUtil.suppressAlarmMap
					.get("Interfaces");
			String entity = evt.getEntity();
			String source = evt.getSource();
			// For interface alarms, the interface's own window is checked first. If that is not
			// active, the device window of the event source is checked.
			if (alarmCode.startsWith("IF_UTIL_DOWN")
					|| alarmCode.startsWith("IF_ERROR_DOWN")
					|| alarmCode.startsWith("IF_DISCARD_DOWN")
					|| alarmCode.startsWith("IF_UTIL_UP")
					|| alarmCode.startsWith("IF_ERROR_UP")
					|| alarmCode.startsWith("IF_DISCARD_UP")
					|| alarmCode.startsWith("IF_BANDWIDTH_EXCEEDED")
					|| alarmCode.startsWith("IF-DOWN")
					|| alarmCode.startsWith("IF-UP")) {
				String intfName = null;
				if (alarmCode.startsWith("IF-DOWN")
						|| alarmCode.startsWith("IF-UP")) {
					// For example, "Gi0/1_Poll" gives "Gi0/1", and an entity without "_Poll" is
					// used whole.
					String[] entitySplit = entity.split("_Poll");
					intfName = entitySplit[0];
				} else {
					// the interface's MO id is the number before "_Poll" or at the end of the entity
					Pattern pattern = Pattern.compile("\\d*(?=_Poll|$)");
					Matcher matcher = pattern.matcher(entity);
					if (matcher.find()) {
						Map intfDetails = MODBUtil.getInstance()
								.getMoDetailsForID(
										Long.parseLong(matcher.group(0)));
						intfName = (String) intfDetails.get("name");
					}
				}
				HashMap intfSuppressProps = (HashMap) interfaceConfigMap
						.get(intfName);
				HashMap deviceSuppressProps = (HashMap) deviceConfigMap
						.get(source);
				// A window is active when STARTTIME <= now and ENDTIME is either >= now or -1. For
				// example, start 1000 with end -1 at now 5000 suppresses the alarm.
				if (intfSuppressProps != null && !intfSuppressProps.isEmpty()
						&& (((Long) intfSuppressProps.get("ENDTIME")) >= System
								.currentTimeMillis()
						|| ((Long) intfSuppressProps.get("ENDTIME")) == -1)
						&& (Long) intfSuppressProps.get("STARTTIME") <= System
								.currentTimeMillis()) {
					NmsLogMgr.eventAudit.log(
							"SuppressAlarmFilter - Alarm Suppressed for Interface : "
									+ intfName + " for Entity " + entity, 4);
					isAlarmSuppressed = Boolean.TRUE;
				} else if (deviceSuppressProps != null
						&& !deviceSuppressProps.isEmpty()
						&& (((Long) deviceSuppressProps.get("ENDTIME")) >= System
								.currentTimeMillis()
						|| ((Long) deviceSuppressProps.get("ENDTIME")) == -1)
						&& (Long) deviceSuppressProps.get("STARTTIME") <= System
								.currentTimeMillis()) {
					NmsLogMgr.eventAudit.log(
							"SuppressAlarmFilter - Alarm Suppressed for Interface : "
									+ intfName + " for Entity " + entity, 4);
					isAlarmSuppressed = Boolean.TRUE;
				} else {
					isAlarmSuppressed = Boolean.FALSE;
				}
			} else {
				// Other alarms use only the device window; the same rule applies, with the start
				// time tested after the end time.
				HashMap suppressProps = (HashMap) deviceConfigMap.get(source);
				if (suppressProps != null && !suppressProps.isEmpty()
						&& (((Long) suppressProps.get("ENDTIME")) >= System
								.currentTimeMillis() || ((Long) suppressProps
								.get("ENDTIME")) == -1)) {
					if ((Long) suppressProps.get("STARTTIME") <= System
							.currentTimeMillis()) {
						NmsLogMgr.eventAudit.log(
								"SuppressAlarmFilter - Alarm Suppressed for Device : "
										+ source + " for Entity " + entity, 4);
						isAlarmSuppressed = Boolean.TRUE;
					} else {
						isAlarmSuppressed = Boolean.FALSE;
					}
				} else {
					isAlarmSuppressed = Boolean.FALSE;
				}
			}
			// The monitor check runs only when nothing has been suppressed yet and both ids are
			// present. monitorTypeID must parse as an integer, or the catch passes the event.
			if (!isAlarmSuppressed && eventProps.get("monitorTypeID") != null
					&& eventProps.get("monitorID") != null) {
				Integer monitorTypeID = Integer.parseInt((String) eventProps
						.get("monitorTypeID"));
				String monitorID = (String) eventProps.get("monitorID");
				if (SuppressAlarmDBUtil.isMonitorInSuppressionState(source,
						monitorTypeID, monitorID)) {
					NmsLogMgr.eventAudit
							.log("SuppressAlarmFilter - Alarm Suppressed for Monitor - Device :"
									+ source
									+ " MonitorType "
									+ monitorTypeID
									+ " MonitorID " + monitorID, 4);
					isAlarmSuppressed = Boolean.TRUE;
				} else {
					isAlarmSuppressed = Boolean.FALSE;
				}
			}
			if (isAlarmSuppressed) {
				return null;
			}
			return evt;
		} catch (Exception ex) {
			ex.printStackTrace();
			return evt;
		}
	}

	/**
	 * Alerts are returned unchanged; suppression applies only to events.
	 */
	public Alert filter(Alert alt) {
		return alt;
	}
}
