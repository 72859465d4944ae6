package com.adventnet.me.opmanager.server.reports;

import java.io.Serializable;
import java.util.Map;

/**
 * What a report hands back: its rows (reportData), the column headers, the page definition that
 * shows it, the page to forward to, and any further data by name.
 */
public class ReportResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Object reportData = null;
	public Object headers = null;
	public String pageDef = null;
	public String forward = null;
	public Map additionalRespData = null;
}
