package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants of the on-demand report requests sent to the probes.
 */
public class ProbeRequestConstants {
	/** Given instead of a request id when the request could not be made. */
	public static final long INTERNAL_ERROR = -1L;
	/** Given instead of a request id when none of the probes asked is up. */
	public static final long ALL_PROBES_DOWN = -2L;
	/** How long (ms) the central server waits for the probes' answers to a request. */
	public static final long DEFAULT_TIMEOUT = 30 * 60 * 1000L;

	/** Interface monitor name to the column prefix its values have in the central report table (_AVG, _MIN, _MAX). */
	public static final Map<String, String> INTERFACEMONITORNAMEVSCOLUMNNAME;

	static {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("Interface Rx Traffic", "RXTRAFFIC");//No I18N
		m.put("Interface Tx Traffic", "TXTRAFFIC");//No I18N
		m.put("Interface Rx Errors", "RXERRORS");//No I18N
		m.put("Interface Tx Errors", "TXERRORS");//No I18N
		m.put("Interface Rx Discards", "RXDISCARDS");//No I18N
		m.put("Interface Tx Discards", "TXDISCARDS");//No I18N
		m.put("Interface Rx Utilization", "RXUTILIZATION");//No I18N
		m.put("Interface Tx Utilization", "TXUTILIZATION");//No I18N
		INTERFACEMONITORNAMEVSCOLUMNNAME = Collections.unmodifiableMap(m);
	}
}
