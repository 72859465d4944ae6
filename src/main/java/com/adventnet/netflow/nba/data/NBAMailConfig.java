/*
 * Mail configuration carrying an alert profile and a map of event details, from which it builds a
 * short text message once and keeps it.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.MailConfig;
import com.adventnet.nba.meta.NbaAlertProfile;

import java.util.HashMap;

public class NBAMailConfig extends MailConfig{
	private HashMap eventDetails = null;
	private String profName = null;
	private NbaAlertProfile prof = null;
	String smsmsg = null;
	public NBAMailConfig(NbaAlertProfile prof,HashMap data){
		super();
		this.prof = prof;
		this.eventDetails = data;
	}
	public NbaAlertProfile getProfile(){
		return this.prof ;
	}
	public void setProfile(NbaAlertProfile pname){
		this.prof = pname;
	}
	public HashMap getEventDetails(){
		return this.eventDetails;
	}
	public void setSMSMessage(String smsmsg){
		this.smsmsg = smsmsg;	
	}
	/**
	 * A message already set or built is returned unchanged. Otherwise the "Event_Summary_Message"
	 * entry is cut to 109 characters plus "...", so 150 characters become 112, then " At:" and
	 * "Security_Snapshot_Time" follow. A missing summary throws.
	 */
	public String getSMSMessage(){
		if(smsmsg != null) return smsmsg;
		String msg1 = (String)eventDetails.get("Event_Summary_Message");
		String msg2 = (String)eventDetails.get("Security_Snapshot_Time");
		if(msg1.length() > 109){
			 msg1 = msg1.substring(0, 109) + "...";
		}
		smsmsg = msg1 + " At:" + msg2;
		return smsmsg;
	}
}
