package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The jqGrid paging context of a request: page ("page", from 1), rows per page ("rows"), sort
 * ("sidx" as Table__COLUMN, "sord" asc/desc) and search filters ("_search" with "filters" as
 * jqGrid JSON: groupOp and rules of field, op, data; or one searchField, searchOper,
 * searchString). Fields are named Table__COLUMN.
 */
public class PagingContext
{
	public int pageNumber = 1;
	public int pageSize = 25;
	public int totalPages = 0;
	public Map<String, List<Filter>> filters = new LinkedHashMap<>();
	private boolean orGroup = false;
	public Set<String> searchColumns = new LinkedHashSet<>();
	public boolean isHardwareSearchEnabled = false;
	public List<Long> hardwareSearchResIds = new ArrayList<>();
	private String sortIndex;
	private boolean ascending = true;
	private boolean search;

	public PagingContext(HttpServletRequest request)
	{
		pageNumber = parse(request.getParameter("page"), 1);
		pageSize = parse(request.getParameter("rows"), 25);
		sortIndex = request.getParameter("sidx");
		ascending = !"desc".equalsIgnoreCase(request.getParameter("sord"));
		search = "true".equalsIgnoreCase(request.getParameter("_search"));
		if(search)
		{
			String json = request.getParameter("filters");
			if(json != null && !json.trim().isEmpty())
			{
				JSONObject obj = new JSONObject(json);
				orGroup = "OR".equalsIgnoreCase(obj.optString("groupOp", "AND"));
				JSONArray rules = obj.optJSONArray("rules");
				for(int i = 0; rules != null && i < rules.length(); i++)
				{
					JSONObject rule = rules.getJSONObject(i);
					addFilter(rule.optString("field"), rule.optString("op"), rule.optString("data"));
				}
			}
			else if(request.getParameter("searchField") != null)
			{
				addFilter(request.getParameter("searchField"), request.getParameter("searchOper"), request.getParameter("searchString"));
			}
		}
	}

	private void addFilter(String field, String op, String data)
	{
		filters.computeIfAbsent(field, k -> new ArrayList<>()).add(new Filter(op, data));
	}

	/**
	 * One search condition of a field: the jqGrid operator and the value searched for.
	 */
	public static class Filter
	{
		private final String searchOper;
		private final String searchString;

		public Filter(String searchOper, String searchString)
		{
			this.searchOper = searchOper;
			this.searchString = searchString;
		}

		public String getSearchOper()
		{
			return searchOper;
		}

		public String getSearchString()
		{
			return searchString;
		}
	}

	private static int parse(String value, int def)
	{
		try
		{
			int v = Integer.parseInt(value);
			return v > 0 ? v : def;
		}
		catch(Exception e)
		{
			return def;
		}
	}

	private static Column toColumn(String field)
	{
		int sep = field == null ? -1 : field.indexOf("__");
		if(sep <= 0 || sep + 2 >= field.length())
		{
			return null;
		}
		return new Column(field.substring(0, sep), field.substring(sep + 2));
	}

	/**
	 * The sort column named by "sidx" (Table__COLUMN), or null when none or not of that form.
	 */
	public SortColumn getSortColumn()
	{
		Column column = toColumn(sortIndex);
		return column == null ? null : new SortColumn(column, ascending);
	}

	/**
	 * The QueryConstants comparator of a jqGrid search operator; EQUAL when unknown.
	 */
	public int getQueryComparator(String op)
	{
		if(op == null)
		{
			return QueryConstants.EQUAL;
		}
		switch(op)
		{
			case "ne": return QueryConstants.NOT_EQUAL;
			case "lt": return QueryConstants.LESS_THAN;
			case "le": return QueryConstants.LESS_EQUAL;
			case "gt": return QueryConstants.GREATER_THAN;
			case "ge": return QueryConstants.GREATER_EQUAL;
			case "bw": return QueryConstants.STARTS_WITH;
			case "cn": return QueryConstants.CONTAINS;
			case "nc": return QueryConstants.NOT_LIKE;
			case "in": return QueryConstants.IN;
			case "ni": return QueryConstants.NOT_IN;
			default: return QueryConstants.EQUAL;
		}
	}

	/**
	 * The search filters as a criteria (joined by the group's AND/OR), or null when the grid does
	 * not search. The fields searched are collected in searchColumns.
	 */
	public Criteria getSearchCriteria()
	{
		searchColumns.clear();
		Criteria criteria = null;
		for(Map.Entry<String, List<Filter>> entry : filters.entrySet())
		{
			searchColumns.add(entry.getKey());
			Column column = toColumn(entry.getKey());
			if(column == null)
			{
				continue;
			}
			for(Filter filter : entry.getValue())
			{
				int comparator = getQueryComparator(filter.getSearchOper());
				String data = filter.getSearchString() == null ? "" : filter.getSearchString();
				Object value = data;
				if(comparator == QueryConstants.NOT_LIKE)
				{
					value = "*" + data + "*";
				}
				else if(comparator == QueryConstants.IN || comparator == QueryConstants.NOT_IN)
				{
					value = data.split(",");
				}
				Criteria c = new Criteria(column, value, comparator, false);
				criteria = criteria == null ? c : (orGroup ? criteria.or(c) : criteria.and(c));
			}
		}
		return criteria;
	}

	/**
	 * Works out the number of pages for the record count, and moves the page number back onto the
	 * last page when it lies beyond it.
	 */
	public void processPagingContext(int totalRecords)
	{
		totalPages = totalRecords > 0 ? (int) Math.ceil((double) totalRecords / pageSize) : 0;
		if(pageNumber > totalPages && totalPages > 0)
		{
			pageNumber = totalPages;
		}
	}

	/**
	 * The rows of the current page (start index from 1).
	 */
	public Range getRange()
	{
		return new Range((pageNumber - 1) * pageSize + 1, pageSize);
	}
}
