/*
 * Value object carrying a notification kind and its property map to NCMPushNotificationListener;
 * the kind defaults to GRID, and the map's expected keys depend on the kind.
 */
package com.adventnet.ncm.api;

import java.util.Map;

public class NCMPushNotification {
	
	private String notifType = "GRID";
	private Map properties = null;
	
	public NCMPushNotification(){
		
	}
	
	public NCMPushNotification(String notifType, Map properties){
		this.notifType=notifType;
		this.properties=properties;
	}
	
	public String getNotifType(){
		return notifType;
	}
	
	public void setNotifType(String notifType){
		this.notifType=notifType;
	}
	
	public Map getProperties(){
		return properties;
	}
	
	public void setProperties(Map properties){
		this.properties=properties;
	}
	
}
