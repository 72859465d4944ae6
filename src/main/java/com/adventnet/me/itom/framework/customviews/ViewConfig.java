package com.adventnet.me.itom.framework.customviews;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * How the custom views of one module are reported: the advanced-report module they draw on, the
 * columns shown and their order, the default sort and grouping, the columns whose display name,
 * fetch or function differ from the report module's, and the permissions a user needs for them
 * (none: every user).
 */
public class ViewConfig
{
	private final int reportModuleID;
	private final String columns;
	private final String headerSequence;
	private final String sortBy;
	private final String groupBy;
	private final Set<String> permissions;
	private final String[] ignoreColumnFilterandFunction;
	private final Map<String, String> displayableColumnName;
	private final Map<String, String> overrideCustomFunction;
	private final Map<String, List<Map<String, String>>> customizedFetchColumn;

	ViewConfig(int reportModuleID, String columns, String headerSequence, String sortBy, String groupBy, Set<String> permissions, String[] ignoreColumnFilterandFunction,
			Map<String, String> displayableColumnName, Map<String, String> overrideCustomFunction, Map<String, List<Map<String, String>>> customizedFetchColumn)
	{
		this.reportModuleID = reportModuleID;
		this.columns = columns;
		this.headerSequence = headerSequence;
		this.sortBy = sortBy;
		this.groupBy = groupBy;
		this.permissions = Collections.unmodifiableSet(permissions);
		this.ignoreColumnFilterandFunction = ignoreColumnFilterandFunction;
		this.displayableColumnName = Collections.unmodifiableMap(displayableColumnName);
		this.overrideCustomFunction = Collections.unmodifiableMap(overrideCustomFunction);
		this.customizedFetchColumn = Collections.unmodifiableMap(customizedFetchColumn);
	}

	public int getReportModuleID()
	{
		return reportModuleID;
	}

	/** The selected columns, as the advanced report builder takes them. */
	public String getColumns()
	{
		return columns;
	}

	public String getHeaderSequence()
	{
		return headerSequence;
	}

	public String getSortBy()
	{
		return sortBy;
	}

	public String getGroupBy()
	{
		return groupBy;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}

	public String[] getIgnoreColumnFilterandFunction()
	{
		return ignoreColumnFilterandFunction.clone();
	}

	/** Column id to the name shown for it. */
	public Map<String, String> getDisplayableColumnName()
	{
		return displayableColumnName;
	}

	/** Column id to the function used for it instead of the report module's. */
	public Map<String, String> getOverrideCustomFunction()
	{
		return overrideCustomFunction;
	}

	/** Column id to the values fetched for it, each a map of display name to fetch. */
	public Map<String, List<Map<String, String>>> getCustomizedFetchColumn()
	{
		return customizedFetchColumn;
	}
}
