/*
 * Declares the SYSLOG module identifier and four distinct int codes, 0 and 19 to 21, as interface
 * constants.
 */
package com.adventnet.nms.syslog.common;

public interface SyslogSessionConstants 
{
	public static final String MODULEID = "SYSLOG";

	public static final int CLOSE = 0;

	public static final int SYSLOG_CONFIGURATION = 19;
	public static final int SYSLOG_STATUS = 20;
	public static final int FETCH_SYSLOG_DETAILS = 21;
}
