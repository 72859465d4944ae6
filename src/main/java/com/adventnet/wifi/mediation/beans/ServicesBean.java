/*
 * Keeps the access point's SNMP, trap, HTTP, NTP and Telnet settings in two ServicesTable rows.
 * Each setter writes the same column to modifiedRow, which getData returns, and to dataRow, which
 * getAllData returns; every getter reads dataRow. Unlike the radio bean, no defaults are filled
 * in, so a bean from the no-argument constructor has both rows empty until setters run.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;

/**
* This class represents attributes to the configure 
* management services for the Access Point. Management services include 
* SNMP, HTTP, NTP and Telnet.
* 
*/
public class ServicesBean extends AbstractBean{
	private Row  modifiedRow = null;
	public ServicesBean(){
		super();
		modifiedRow = new Row("ServicesTable");
		initTable();
	}
	public ServicesBean(Object  obj){
		modifiedRow = new Row("ServicesTable");		
		// Both rows are filled from the same incoming Row, so here getData and getAllData start
		// with the same values, not only later changes.
		modifiedRow.copyValues((Row)obj);
		// initTable only names dataRow, the inherited row; modifiedRow was already named when it
		// was created.
		initTable();
		this.dataRow.copyValues((Row)obj);
		
	}
	/**
	 * Sets the table name only; no default values are written, unlike RadioBean's initDefaults.
	 */
	private void initTable(){
		dataRow.setTableName("ServicesTable");
	}
	/**
	 * SNMP(Simple Network Management Protocol) enable.
	 *  
	 */
	public void setSNMPEnable(boolean isSNMPEnabled){
		dataRow.set("SNMPEnable",isSNMPEnabled);
		modifiedRow.set("SNMPEnable",isSNMPEnabled);
	}
	public boolean isSNMPEnable(){
		return dataRow.getBoolean("SNMPEnable");
	}
	/**
	 * SNMP Read Community allows only read access to the Access Point,
	 *  
	 */
	public void setReadCommunity(String readCommunity){
		dataRow.set("readCommunity",readCommunity);
		modifiedRow.set("readCommunity",readCommunity);
	}
	public String getReadCommunity(){
		return dataRow.getString("readCommunity");
	}
	/**
	 * SNMP Write Community, access all SNMP objects configuration . 
	 * 
	 */    
	public void setWriteCommunity(String writeCommunity){
		// The two writes come in the other order than in the SNMP setters above, but each row gets
		// the same value, so the result is the same.
		modifiedRow.set("writeCommunity",writeCommunity);
		dataRow.set("writeCommunity",writeCommunity);
	}
	public String getWriteCommunity(){
		return dataRow.getString("writeCommunity");
	}  
	public void setTrapDestination(String trap){
		modifiedRow.set("trapDestination",trap);
		dataRow.set("trapDestination",trap);
	}
	public String getTrapDestination(){
		return dataRow.getString("trapDestination");
	}
	public void setTrapCommunity(String trapCommunity){
		modifiedRow.set("trapCommunity",trapCommunity);
		dataRow.set("trapCommunity",trapCommunity);
	}
	public String getTrapCommunity(){
		return dataRow.getString("trapCommunity");
	}
	public void setTrapEnable(boolean  trapEnable){
		modifiedRow.set("trapEnable",trapEnable);
		dataRow.set("trapEnable",trapEnable);
	}
	public boolean isTrapEnable(){
		return dataRow.getBoolean("trapEnable");
	}

	public void setHTTPEnable(boolean isHTTPEnabled){
		modifiedRow.set("HTTPEnable",isHTTPEnabled);
		dataRow.set("HTTPEnable",isHTTPEnabled);
	}
	public boolean isHTTPEnable(){
		return dataRow.getBoolean("HTTPEnable");
	}

	public void setHTTPPort(int httpPort){
		modifiedRow.set("HTTPPort",httpPort);
		dataRow.set("HTTPPort",httpPort);
	}
	public int getHTTPPort(){
		return dataRow.getInt("HTTPPort");
	}

	public void setNTPEnable(boolean isSNTPEnabled){
		modifiedRow.set("NTPEnable",isSNTPEnabled);
		dataRow.set("NTPEnable",isSNTPEnabled);
	}
	public boolean isNTPEnable(){
		return dataRow.getBoolean("NTPEnable");
	}

	public void setNTPServerAddress(String sntpServerAddr){
		modifiedRow.set("NTPServerAddress",sntpServerAddr);
		dataRow.set("NTPServerAddress",sntpServerAddr);
	}
	public String getNTPServerAddress(){
		return dataRow.getString("NTPServerAddress");
	}
	public void setTelnetEnable(boolean isTelnetEnable){
		modifiedRow.set("telnetEnable",isTelnetEnable);
		dataRow.set("telnetEnable",isTelnetEnable);
	}
	public boolean isTelnetEnable(){
		
		return dataRow.getBoolean("telnetEnable");
		
	}
	public String toString(){
		StringBuffer sb = new StringBuffer(50);
		// Prints dataRow first and the change set last, so a value set after construction appears
		// in both parts.
		sb.append("Row "+dataRow.toString());
		sb.append("\n *******");
		sb.append("\n SNMP "+isSNMPEnable());
		sb.append("\n ReadCommunity "+getReadCommunity());
		sb.append("\n WriteCommunity "+getWriteCommunity());
		sb.append("\n TrapIP "+getTrapDestination());
		sb.append("\n TrapCommunity "+getTrapCommunity());
		sb.append("\n TrapEnable "+isTrapEnable());
		sb.append("\n HTTPEnable "+isHTTPEnable());
		sb.append("\n HTTPPort "+getHTTPPort());

		sb.append("\n NTPEnable "+isNTPEnable());
		sb.append("\n NTPIP "+getNTPServerAddress());
		sb.append("\n Telnet "+isTelnetEnable());
		sb.append("\n ** Modified Row is "+getData());
		sb.append("\n ******* \n");
		return sb.toString();
	}	
	/**
	 * The returned Row object has the values given to the set methods
	 * of this bean.
	 *
	 */
	public Object getData(){
		// The same row object is returned each time, so later setter calls show up in a reference
		// the caller keeps.
		return modifiedRow;
	}
	/**
	 * The returned Row object has all values of this bean,
	 * including those given to the set methods.
	 *
	 */
	public Object getAllData(){
		// Holds the incoming values plus every set value; callers get the live row, not a copy.
		return dataRow;
	}	
	
	
	
}
