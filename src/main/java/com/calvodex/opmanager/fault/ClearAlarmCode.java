/*
 * Rewrites an alarm code that reports a fault into the alarm code that reports its recovery,
 * choosing the rewrite by the event type. Most types either return a fixed clear code or replace a
 * DOWN-style token at a known position. A type whose pattern is not found falls through to
 * returning the input unchanged. The result is built in an instance field that each call resets
 * before use and returns at the end.
 */
package com.calvodex.opmanager.fault;

public class ClearAlarmCode {
	
	String clearAlarmCode = null;
	
	/**
	 * Returns null only for a null downAlarmCode; otherwise it never returns null, since unmatched
	 * cases fall back to the input. eventType must not be null, because a switch on a null String
	 * throws NullPointerException.
	 */
	public String getClearAlarmCode(String downAlarmCode,String eventType) {
		
			if(downAlarmCode == null) 		return null;
			
			// the result of a previous call must not leak into this one
			clearAlarmCode = null;
			
			switch (eventType) {
				
				case "Interface Down" : 
				case "IF_ERROR_DOWN" : 
				case "IF_UTIL_DOWN" : 
				case "IF_DISCARD_DOWN" :
						// The code must contain IF_ or IF- somewhere and DOWN_ somewhere. Only the
						// first DOWN_ is swapped, its 5 characters skipped, so IF_DOWN_5 becomes
						// IF_UP_5.
						int intfAlCode = downAlarmCode.indexOf("IF_");
						if(intfAlCode == -1) {
							intfAlCode = downAlarmCode.indexOf("IF-");
						}
						int intfDownCode = downAlarmCode.indexOf("DOWN_");
						if (intfAlCode != -1 && intfDownCode != -1) {	
							clearAlarmCode = downAlarmCode.substring(0, intfDownCode)+ "UP_" + downAlarmCode.substring(intfDownCode + 5);						
							}						
					break;
					
				case "Device Down" : 
						clearAlarmCode = "DEVICE-DOWN-CLEAR";
					break;
					
				case "PRINTER DOWN" : 
						clearAlarmCode="PRINTER-UP";
					break;
					
				case "Hardware" : 
						if(downAlarmCode.startsWith("Hardware_Critical")) {
								// Keeps the 9-character Hardware_ prefix and skips the 8
								// characters of Critical, so Hardware_Critical_3 becomes
								// Hardware_Clear_3.
								clearAlarmCode = downAlarmCode.substring(0, 9) + "Clear" + downAlarmCode.substring(17);
						}	
					break;
					
				case "Port Down" :
						if(downAlarmCode.startsWith("PORT_DOWN")) {
								// Replaces the DOWN at positions 5 to 8, so PORT_DOWN_2 becomes
								// PORT_UP_2.
								clearAlarmCode = downAlarmCode.substring(0, 5) + "UP" + downAlarmCode.substring(9);
						}
					break;

				case "UPS DOWN" :
				case "UPS Battery Needs Replacement" :
				case "UPS On Battery" :
				case "UPS On Low Battery" :
						if(downAlarmCode.startsWith("UPS-DOWN")) {
								// UPS-DOWN-1 becomes UPS-UP-1; the other UPS event types clear
								// only when their code also starts with UPS-DOWN.
								clearAlarmCode = downAlarmCode.substring(0, 4) + "UP" + downAlarmCode.substring(8);
						}
					break;
					
				case "AGENT_DOWN" :
						clearAlarmCode="AGENT_UP";
					break;
					
				case "POLL_FAILURE" : 
						// Every case-sensitive occurrence of Down is replaced, so a code without
						// it comes back unchanged.
						clearAlarmCode=downAlarmCode.replaceAll("Down", "Up");
				break;
				
				case "SelfMonitoring Alarm" :
						if(downAlarmCode.startsWith("SM_THRESHOLD_DOWN_")) {
								clearAlarmCode="SM_THRESHOLD_CLEAR_" + downAlarmCode.substring("SM_THRESHOLD_DOWN_".length());
						}
					break;
					
				case "FOS SelfMonitor Alarm" :
						if(downAlarmCode.startsWith("FOS_SM_THRESHOLD_DOWN_")) {
								clearAlarmCode="FOS_SM_THRESHOLD_CLEAR_" +downAlarmCode.substring("FOS_SM_THRESHOLD_DOWN_".length());
						}
					break;
					
				case "Network Connectivity Lost" : 
						clearAlarmCode = "Network_Connectivity_Reestablished";
					break;
					
				case "IF_BANDWIDTH_EXCEEDED" : 
						clearAlarmCode = "IF_BANDWIDTH_EXCEEDED_CLEAR";
					break;
					
				case "ONE POLL" : 
						clearAlarmCode = "ONE-POLL-CLEAR";
					break;
					
				case "THREE POLL" : 
						clearAlarmCode = "THREE-POLL-CLEAR";
					break;
				
				case "Process Monitor DOWN" :
						int downIndex = downAlarmCode.indexOf("_DOWN_");
						if(downAlarmCode.startsWith("ProcessMonitor_")  && downIndex != -1) { 
							// Swaps the first 6-character _DOWN_ for _UP_, so
							// ProcessMonitor_A_DOWN_7 becomes ProcessMonitor_A_UP_7.
							clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "_UP_" + downAlarmCode.substring(downIndex + 6);	
						}
						else if(downAlarmCode.startsWith("ProcessMonitor_2")) {
							// Without a _DOWN_ token, a code starting with the 16-character
							// ProcessMonitor_2 gets that prefix rewritten, so ProcessMonitor_2abc
							// becomes ProcessMonitor_1abc.
							clearAlarmCode = "ProcessMonitor_1" + downAlarmCode.substring(16);
						}
					break;
					
				case "WAN RTT SLA Violation":
				case "VoIP QoS Violation":
						if(downAlarmCode.startsWith("IpslaTrap")) {
							// Replaces only the final character with 2, so IpslaTrap1 becomes
							// IpslaTrap2.
							clearAlarmCode = downAlarmCode.substring(0,downAlarmCode.length()-1)+"2";
						}
					break;
					
				case "HAPair":
                        clearAlarmCode = "HAPair_ServerUp";
					break;
				
				case "NETWORK_PATH_DOWN":
						clearAlarmCode = "NETWORK_PATH_UP";
					break;
					
				case "Windows Services Down":
						downIndex = downAlarmCode.indexOf("-DOWN_");
						if(downAlarmCode.startsWith("WINNT-SERVICE") && downIndex != -1) { 
							// The three prefixes are tried in order. WINNT-SERVICE-DOWN_X becomes
							// WINNT-SERVICE-UP_X.
							clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "-UP_" + downAlarmCode.substring(downIndex + 6);	
						}
						else if(downAlarmCode.startsWith("AD_SERVICE_DOWN")) {
							// Keeps the 11-character AD_SERVICE_ and skips the 4-character DOWN,
							// so AD_SERVICE_DOWN_1 becomes AD_SERVICE_UP_1.
							clearAlarmCode = downAlarmCode.substring(0, 11) + "UP" + downAlarmCode.substring(15);
						}
						else if(downAlarmCode.startsWith("Exchange_SERVICE_DOWN")) {
							// The prefix comes back upper-cased: Exchange_SERVICE_DOWN_2 becomes
							// EXCHANGE_SERVICE_UP_2.
							clearAlarmCode = "EXCHANGE_SERVICE_UP" + downAlarmCode.substring("Exchange_SERVICE_DOWN".length());
						}
						
					break;
					
				case "SWITCHSTACK":
						if(downAlarmCode.startsWith("SWITCHSTACK")) {
							// The last character becomes 5, so SWITCHSTACK1 becomes SWITCHSTACK5.
							clearAlarmCode = downAlarmCode.substring(0,downAlarmCode.length() - 1)+"5";
						}
					break;
					
				case "Probe Communication Lost":
						downIndex = downAlarmCode.indexOf("_DOWN_");
						if(downAlarmCode.startsWith("PROBE_DOWN_")  && downIndex != -1) { 
							clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "_UP_" + downAlarmCode.substring(downIndex + 6);	
						}
					break;
					
				case "FileMonitor Alarm" :
					downIndex = downAlarmCode.indexOf("_DOWN_");
					if((downAlarmCode.startsWith("FileMonitor_") || downAlarmCode.startsWith("FileFolderMonitor_")) && downIndex != -1) { 
						clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "_UP_" + downAlarmCode.substring(downIndex + 6);	
					}
				break;
				
				case "FolderMonitor Alarm" :
					downIndex = downAlarmCode.indexOf("_DOWN_");
					if((downAlarmCode.startsWith("FolderMonitor_") ||  downAlarmCode.startsWith("FileFolderMonitor_")) && downIndex != -1) { 
						clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "_UP_" + downAlarmCode.substring(downIndex + 6);	
					}
				break;
                
				case "Syslog Alarm Down" :
					downIndex = downAlarmCode.indexOf("-DOWN_");
					if(downAlarmCode.startsWith("SYSLOG-ALARM-DOWN") && downIndex != -1) { 
						clearAlarmCode = downAlarmCode.substring(0, downIndex)+ "-UP_" + downAlarmCode.substring(downIndex + 6);	
					}
                break;
                
                case "Script Down" :
        				int scriptDownIndex = downAlarmCode.indexOf("DOWN");
        				if(downAlarmCode.startsWith("SCRIPT_") ) { 
        					// The first DOWN is swapped for UP, so SCRIPT_DOWN_4 becomes
        					// SCRIPT_UP_4.
        					clearAlarmCode = downAlarmCode.substring(0, scriptDownIndex)+ "UP" + downAlarmCode.substring(scriptDownIndex + 4);	
        				}
                break;
				
				case "URL DOWN" : 
						if(downAlarmCode.startsWith("URL-DOWN")) {
							// URL-DOWN-9 becomes URL-UP-9.
							clearAlarmCode = downAlarmCode.substring(0,4) + "UP" + downAlarmCode.substring(8);
						}
				break;
				
				case "Service Down" :
						if(downAlarmCode.startsWith("SERVICE-DOWN_")) {
							// Keeps the 8-character SERVICE- and skips DOWN, so SERVICE-DOWN_3
							// becomes SERVICE-UP_3.
							clearAlarmCode = downAlarmCode.substring(0,8) + "UP" + downAlarmCode.substring(12);
						}
				break;
				
				case "Credential-Test-Failed" :
						int credFailIndex = downAlarmCode.indexOf("TEST_FAIL");
						if(credFailIndex != -1) {	
							// Keeps TEST_, the first 5 characters of the match, and skips the
							// 9-character TEST_FAIL, so X_TEST_FAIL_1 becomes X_TEST_PASS_1.
							clearAlarmCode = downAlarmCode.substring(0, credFailIndex+5)+ "PASS" + downAlarmCode.substring(credFailIndex +9);						
						}
				break;
				
				case "Threshold Down" : 
						int tdInd = downAlarmCode.indexOf("THRESHOLD-DOWN");
						if (tdInd == -1) {
							tdInd = downAlarmCode.indexOf("THRESHOLD_DOWN");
						}
						// The hyphen form is searched first, and the exact code Threshold=down has
						// its own fixed clear.
						if (downAlarmCode.equals("Threshold=down") || tdInd != -1) {
							if(downAlarmCode.equals("Threshold=down")) {
								clearAlarmCode = "Threshold=up";
							}
							else if(tdInd != -1) {
								// Keeps the 10-character THRESHOLD- or THRESHOLD_ and skips the
								// 14-character token, so CPU_THRESHOLD-DOWN_2 becomes
								// CPU_THRESHOLD-UP_2.
								clearAlarmCode = downAlarmCode.substring(0, tdInd+10)+ "UP" + downAlarmCode.substring(tdInd +14);
							}							
							}	
				break;
				
				default:	
							if(downAlarmCode.startsWith("STORAGE_")) {
								// Unlisted event types clear only STORAGE_ codes, dropping the
								// last 4 characters whatever they are, so STORAGE_X_DOWN becomes
								// STORAGE_X_UP.
								clearAlarmCode = downAlarmCode.substring(0,downAlarmCode.length()-4) + "UP";
							}
				break;
			}
		// Any case whose pattern did not match leaves the field null, so the down code is returned
		// as its own clear code.
		if(clearAlarmCode == null) {
			clearAlarmCode = downAlarmCode;
		}
	return clearAlarmCode;
	}
}
