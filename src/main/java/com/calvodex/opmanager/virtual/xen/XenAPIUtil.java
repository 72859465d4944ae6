package com.calvodex.opmanager.virtual.xen;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Helpers of the XenServer monitoring.
 */
public class XenAPIUtil {

	/** The format the Xen logs print times in; a new one each call, as SimpleDateFormat is not thread safe. */
	public static DateFormat getXenDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");//No I18N
	}
}
