/*
 * Holds one alarm's entity, source device, id, severity, event type, probe id and cycle id, built
 * either from a Properties map of query-result strings or from an Alert. Both constructors set the
 * probe id only when NmsUtil.getServerRole() is 1 or 2. For application alarms the probe id comes
 * from the source's last dotted segment. Severity, device name and cycle id can be changed after
 * construction.
 */
package com.me.opmanager.server.cache;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

public class AlarmCache {

	private String deviceName;
	private String entity;
	private String alarmID;
	private int severtity;
	private String eventType;
	/**
	 * Stays null unless the server role is 1 or 2.
	 */
	private Long probeID;
	private Long cycleId;
	
	private AlarmCache(){
	}
	public AlarmCache(Properties prop) throws Exception{
		this();
		this.entity = (String) prop.get("entity");
		this.deviceName = (String) prop.get("source");
		this.alarmID = (String) prop.get("id");
		// The severity property must be present and numeric, otherwise the NullPointerException or
		// NumberFormatException leaves the constructor.
		this.severtity = Integer.parseInt(prop.get("severity").toString());
		if(prop.get("eventType") != null) {
			this.eventType = (String) prop.get("eventType");
		}
		if(NmsUtil.getServerRole() == 1 || NmsUtil.getServerRole() == 2){
            // application alarms carry the probe id as the last dotted part of the source
            if("Applications_Alarm".equals(this.eventType)) {
                // For example, source "host.app.17" gives 17. A source without a dot is parsed
                // whole, because lastIndexOf returns -1.
                this.probeID = Long.valueOf(this.deviceName.substring(deviceName.lastIndexOf('.')+1));
            } else {
                // Needs a numeric string here. The handler's loader always supplies one, using -1
                // when the device has no probe.
                this.probeID = Long.parseLong((String) prop.get("probeID"));
            }
        }
		if(("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))) && prop.get("cycleId") != null && !"".equals(prop.get("cycleId"))) {
			this.cycleId = Long.parseLong((String) prop.get("cycleId"));
		}else{
			// -1 marks "no cycle" when cycles are disabled or the property is missing or empty.
			this.cycleId = -1l;
		}
	}
	
	public AlarmCache(Alert alert, Long probeID){
		this();
		this.entity = alert.getEntity();
		this.deviceName = alert.getSource();
		this.alarmID = Integer.toString(alert.getId());
		this.severtity = alert.getSeverity();
		if(alert.getUserProperties().getProperty("EVENTTYPE") != null) {
			this.eventType = alert.getUserProperties().getProperty("EVENTTYPE");
		}
		if(NmsUtil.getServerRole() == 1 || NmsUtil.getServerRole() == 2){
            if("Applications_Alarm".equals(this.eventType)) {
                this.probeID = Long.valueOf(this.deviceName.substring(deviceName.lastIndexOf('.')+1));
            } else {
                this.probeID = probeID;
            }
            
        }
		// Copied from the alert whatever ALARM_CYCLE_ENABLED says.
		this.cycleId = alert.getCycleId();
	}
	
	public int getSeverity(){
		return this.severtity;
	}
	
	public void setSevertity(int sev){
		this.severtity = sev;
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public Long getProbeID(){
		return this.probeID;
	}
	
	public String getEntity(){
		return this.entity;
	}
	
	public String getDeviceName(){
		return this.deviceName;
	}
	
	public String getAlarmID(){
		return this.alarmID;
	}
	
	public String getEventType() {
		return this.eventType;
	}
	public void setCycleId(Long cycleId) {
		this.cycleId = cycleId;
	}
	/**
	 * Unboxes the stored Long, so null must never be stored through setCycleId.
	 */
	public long getCycleId() {
		return this.cycleId;
	}
}
