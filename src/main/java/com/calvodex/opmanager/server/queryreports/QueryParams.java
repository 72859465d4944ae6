package com.calvodex.opmanager.server.queryreports;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The state of one run of a query report: the stored query and the working copy whose variables,
 * recursive blocks and filters are replaced (previewquery), the time period asked for and the
 * millisecond range it resolves to, paging, the filters the user gave, and the messages to show
 * with the data (addnlData: InfoMessage).
 */
public class QueryParams {

	public String query;
	public String previewquery;

	public boolean isrecursiveBlock = false;
	public List<String> recursivequery;

	/** A period name (today, yesterday, ...) or "custom" with startTime/endTime and startHour/endHour. */
	public String timePeriod;
	public String startTime;
	public String endTime;
	public String startHour;
	public String endHour;
	public long startTimeinMillis;
	public long endTimeinMillis;

	/** Names of the filter variables the user gave values for. */
	public List<String> userFilters = new ArrayList<String>();

	public Map addnlData;

	public boolean isSchedule = false;
	public long scheduleId = -1;

	/** Whether the column details of the result are wanted along with the rows. */
	public boolean getColumnDetails = true;
	/** Whether the result is shown (widget or view) rather than exported. */
	public boolean isView = false;
	/** fetchFromRowNumber and rowsToFetch of the page wanted; null for all rows. */
	public Properties paginationProps;
}
