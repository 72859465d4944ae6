/*
 * Rewrites a report's SQL template before it runs. Stored variable blocks replace ${name}$
 * placeholders, and #{name}# blocks are expanded into UNION ALL queries over the tables that cover
 * the report period. Custom field aliases in &{field}& and &${field}&$ become column projections,
 * request JSON filters become COALESCE expressions, and pagination or a count wrapper is added in
 * the current database's syntax. Rewriting methods that take a QueryParams change its previewquery
 * in place and return the same object, reaching each other through getInstance. Recursive
 * expansion needs the time window, so it fills the start and end milliseconds before it looks up
 * tables.
 */
package com.calvodex.opmanager.server.queryreports;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.report.ReportsLogger;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerTimeStamp;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class QueryService
{

	/**
	 * The one shared instance, created by the first getInstance call and reused afterwards.
	 */
	private static QueryService queryService = null;
	private ReportsLogger logger = new ReportsLogger(QueryService.class.getName());

	/**
	 * Private so that instances come only from getInstance.
	 */
	private QueryService()
	{

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static QueryService getInstance()
	{
		if (queryService == null)
		{
			queryService = new QueryService();
		}

		return queryService;
	}

	/**
	 * Collects the #{name}# names in previewquery, marks the params as recursive and replaces
	 * previewquery with the expanded text. An exception is logged rather than thrown, so the flag
	 * and list set before the failure stay set while previewquery keeps its old value.
	 */
	public QueryParams checkRecursiveBlocks(QueryParams params)
	{
		try
		{
			List<String> recursiveQueries = getInstance().extractRecursiveBlocks(params.previewquery);
			if (!recursiveQueries.isEmpty())
			{
				params.isrecursiveBlock = true;
				params.recursivequery = recursiveQueries;
				params.previewquery = getInstance().modifyRecursiveBlocks(params, recursiveQueries);
			}
		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occurred in checkRecursiveBlocks. " + e.getMessage());
			logger.throwing(e);

		}

		return params;
	}

	/**
	 * Loads the stored rows for the given names. For each block it resolves its %{alias}%
	 * placeholders to the source tables of the report window and joins one copy of the block per
	 * table with UNION ALL. The finished blocks then replace the matching #{name}# placeholders.
	 * It returns previewquery, unchanged when no rows are found or no block was built.
	 */
	public String modifyRecursiveBlocks(QueryParams params, List<String> recursiveQuery) throws Exception
	{
		// Maps each variable name to its finished union text, which is later put in place of
		// #{name}#.
		HashMap variableBlock = new HashMap();
		DataObject obj = QueryUtil.getInstance().getQueryVariables(recursiveQuery.toArray(new String[0]));
		if (!obj.isEmpty())
		{
			// Sets startTimeinMillis and endTimeinMillis, which every table lookup below reads.
			getInstance().getReportTimeParams(params);
			Iterator<Row> customVariables = obj.getRows("CustomQueryVariables");
			while (customVariables.hasNext())
			{
				Row variable = customVariables.next();
				String qry = variable.get("VARIABLEBLOCK").toString();
				StringBuffer sb = new StringBuffer();
				// A set, so a placeholder repeated in one block counts once: "%{a}% join %{a}%"
				// gives size 1, and the later replacement still fills both occurrences.
				Set<String> uniqueLookup = getInstance().extractUniqueVariables(qry, "\\%\\{([^}]*)\\}\\%"); // find
																				// unique
																				// lookup
																				// table
																				// list
				List<String> lookup = new ArrayList<>(uniqueLookup);
				logger.fine("[ QueryReport ] :: Unique lookup tables: " + lookup);
				int size = uniqueLookup.size();
				if (!uniqueLookup.isEmpty() && size > 0)
				{

					// Alias names are turned into lookup table names; a name with no entry is kept
					// as written.
					Set<String> lookupTableList = new HashSet<>();
					for (String tableName : uniqueLookup)
					{
						lookupTableList.add(QueryServiceConstants.ALIASNAME_VS_LOOKUPTABLENAME.
								getOrDefault(tableName, tableName).toString());
					}
					// One distinct placeholder: its table list comes either from QueryUtil or from
					// the raw tables. Two or more placeholders take the map-based branch further
					// down.
					if (size < 2)
					{
						List<String> listTables = null;
						// Names in neither known set end in a warning and a break, which stops the
						// loop over the remaining rows. Blocks built before that point are still
						// applied.
						if (QueryServiceConstants.supportedRecursiveVariables.containsAll(lookupTableList))
						{
							listTables = QueryUtil.getInstance().getSourceTable(params.startTimeinMillis, params.endTimeinMillis, lookup.get(0));
						}
						else if (QueryServiceConstants.RAW_TABLES.containsAll(lookupTableList))
						{
							listTables = CustomReportUtil.getInstance().getRawTables(lookup.get(0), params.startTimeinMillis, params.endTimeinMillis);
						}
						else
						{
							logger.warning("QueryReport: Invalid dynamic table name present in query variable. Tables: " + lookupTableList);
							break;
						}
						logger.fine("[ QueryReport ] :: Dynamic table list " + listTables);

						Map<String, String> map = new HashMap<>();
						// The first table fills the block. Each further table re-reads the stored
						// block and appends it after UNION ALL, so tables [T1, T2] with "select *
						// from %{x}%" give "select * from T1 UNION ALL select * from T2".
						if (listTables.size() != 0)
						{
							Iterator<String> it = listTables.iterator();
							if (it.hasNext())
							{
								map.put(lookup.get(0), it.next());
								qry = getInstance().replaceVariables(qry, map, "\\%\\{([^}]*)\\}\\%"); // replace
																				// dynamic
																				// table
																				// block
																				// with
																				// corresponding
																				// table
																				// name
								sb.append(qry);
							}
							while (it.hasNext())
							{
								sb.append(" UNION ALL ");
								map.put(lookup.get(0), it.next());
								// Re-read because qry already holds the substituted text and has
								// no placeholder left to fill.
								qry = variable.get("VARIABLEBLOCK").toString();
								qry = getInstance().replaceVariables(qry, map, "\\%\\{([^}]*)\\}\\%");
								sb.append(qry);
							}
							// The continue skips the break at the end of the loop, so the next row
							// is processed.
							variableBlock.put(variable.get("VARIABLENAME").toString(), sb.toString()); // recursive
																				// variable
																				// name
																				// with
																				// final
																				// block
																				// attached
																				// with
																				// union
							continue;
						}
						else
						{
							// With no table in the period the caller gets an InfoMessage, and
							// control reaches the break below, which ends the loop.
							params.addnlData = new HashMap();
							params.addnlData.put("InfoMessage", NmsUtil.GetString("webclient.reports.view.nodata"));
							logger.info("QueryReport:: No table present for given period, startTime: " + new OpManagerTimeStamp(params.startTimeinMillis) + " End Time: " + new OpManagerTimeStamp(params.endTimeinMillis));
						}
					}
					else if (!QueryServiceConstants.LOOKUPTABLENAME_PREFIX.keySet().containsAll(lookupTableList))
					{
						// Placeholders whose lookup names are not all known prefixes are refused
						// here, and control falls to the break.
						logger.warning("QueryReport:: Multiple dynamic tables are not supported in query. " + lookupTableList);
					}
					else
					{
						// Returns, for each lookup table name, the list of its source tables
						// within the window.
						Map<String, List> listTables = QueryUtil.getInstance().getSourceTableMap(params.startTimeinMillis, params.endTimeinMillis, lookupTableList); // get
																// source
																// table
																// list
						logger.fine("QueryUtil::  Dynamic table map " + listTables);
						if (listTables.size() == 0)
						{
							params.addnlData = new HashMap();
							params.addnlData.put("InfoMessage", NmsUtil.GetString("webclient.reports.view.nodata"));
							logger.info("QueryReport: No table present for give period, startTime: " + new OpManagerTimeStamp(params.startTimeinMillis) + " End Time: " + new OpManagerTimeStamp(params.endTimeinMillis));
						}
						else
						{
							// Continues only when the map has one key. Index i walks that key's
							// list, and every placeholder j takes entry i of its own list after
							// $$name$$ in the entry is replaced by the alias. Key N with [A, B]
							// and one alias gives "block(A) UNION ALL block(B)".
							if (listTables.size() <= 1)
							{
								String name = QueryServiceConstants.ALIASNAME_VS_LOOKUPTABLENAME.
										getOrDefault(lookup.get(0), lookup.get(0)).toString();
								for (int i = 0; i < listTables.get(name).size(); i++)
								{
									Map<String, String> tableMap = new HashMap();
									for (int j = 0; j < lookup.size(); j++)
									{
										name = QueryServiceConstants.ALIASNAME_VS_LOOKUPTABLENAME.
												getOrDefault(lookup.get(j), lookup.get(j)).toString();
										String tableName = listTables.get(name).get(i).toString();
										Map temp = new HashMap();
										temp.put(name, lookup.get(j));
										tableName = getInstance().replaceVariables(tableName, temp, "\\$\\$([^}]*)\\$\\$");
										tableMap.put(lookup.get(j), tableName);
									}
									qry = variable.get("VARIABLEBLOCK").toString();
									qry = getInstance().replaceVariables(qry, tableMap, "\\%\\{([^}]*)\\}\\%");
									// The separator goes before every block except the first.
									if (i != 0)
									{
										sb.append(" UNION ALL ");
									}
									sb.append(qry);
								}
								variableBlock.put(variable.get("VARIABLENAME").toString(), sb.toString());
								continue;
							}
							else
							{
								// A map with more than one key is not expanded; control falls to
								// the break.
								logger.warning("QueryReport:: Multiple dynamic tables are not supported in query. " + listTables);
							}

						}
					}
				}
				else
				{
					// A block with no %{...}% placeholder records nothing, so its #{name}# stays
					// in the query as written.
					continue;
				}
				// Reached after each warning or no-data case, it stops processing the rows that
				// are left.
				break;
			}

			if (variableBlock.size() > 0)
			{
				// Names with no built block keep their #{name}# text, because replaceVariables
				// falls back to the full match.
				getInstance().replaceVariables(params, variableBlock, "#\\{([^}]*)\\}#"); // replace
																				// recursive
																				// variables
																				// with
																				// final
																				// block
			}
		}
		return params.previewquery;
	}

	/**
	 * Returns the names between ${ and }$ in order of appearance, duplicates included: "${x}$
	 * ${x}$" gives [x, x].
	 */
	public List<String> extractVariables(String query)
	{ // extract variables
		List<String> extractedStrings = new ArrayList<>();
		Pattern pattern = Pattern.compile("\\$\\{([^}]*)\\}\\$");
		Matcher matcher = pattern.matcher(query);

		while (matcher.find())
		{
			extractedStrings.add(matcher.group(1));
		}

		return extractedStrings;
	}

	/**
	 * Replaces ${name}$ with the stored blocks in one pass over the original text, so placeholders
	 * inside an inserted block are not expanded again. When no stored row matches, or an exception
	 * is logged, params is returned unchanged.
	 */
	public QueryParams modifyQuery(QueryParams params)
	{
		try
		{
			List<String> list = getInstance().extractVariables(params.previewquery);
			Map<String, String> map = new HashMap<>();

			DataObject obj = QueryUtil.getInstance().getQueryVariables(list.toArray(new String[0]));
			if (obj.isEmpty())
			{
				return params;
			}
			Iterator<Row> customvariables = obj.getRows("CustomQueryVariables");
			while (customvariables.hasNext())
			{
				Row variable = customvariables.next();
				map.put(variable.get("VARIABLENAME").toString(), variable.get("VARIABLEBLOCK").toString());
			}

			return getInstance().replaceVariables(params, map, "\\$\\{([^}]*)\\}\\$");

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in modifyQuery. " + e.getMessage());
			logger.throwing(e);
		}

		return params;
	}

	/**
	 * Turns device aliases (&{name}&) and interface aliases (&${name}&$) into projections of
	 * custom field columns. A device field "Owner" whose column alias is COL5 becomes
	 * CustomFieldsForDevices.COL5 as "Owner". Rows whose OBJECTTYPE is neither "1" nor "2" are
	 * ignored, and their placeholders stay in the query.
	 */
	public QueryParams modifyFields(QueryParams params)
	{
		try
		{
			List<String> list = getInstance().extractVariables(params.previewquery, "\\&\\{([^}]*)\\}\\&"); // get
																				// device
																				// fields
																				// from
																				// query
			list.addAll(getInstance().extractVariables(params.previewquery, "\\&\\$\\{([^}]*)\\}\\&\\$")); // get
																				// interface
																				// fields
																				// from
																				// query

			Map deviceMap = new HashMap();
			Map interfaceMap = new HashMap();

			if (list.size() > 0)
			{
				DataObject obj = QueryUtil.getInstance().getAliasHeaders(list.toArray(new String[0])); // get
																				// device
																				// and
																				// interfaces
																				// table
																				// column
																				// name
																				// corresponding
																				// to
																				// field
																				// alias
																				// name
				if (!obj.isEmpty())
				{
					Iterator<Row> fields = obj.getRows("CustomFieldsDefinition");
					while (fields.hasNext())
					{
						Row row = fields.next();
						// Follows the relationship row to the FieldsMetaData row that holds the
						// table column alias for this field.
						Row r = obj.getRow("RelationshipTable", row);
						String column = obj.getRow("FieldsMetaData", r).get("ALIASNAME").toString();
						String name = row.get("FIELDNAME").toString();
						String type = row.get("OBJECTTYPE").toString();
						if ("1".equals(type))
						{
							deviceMap.put(name, "CustomFieldsForDevices." + column + " as \"" + name + "\"");

						}
						else if ("2".equals(type))
						{
							interfaceMap.put(name, "CustomFieldsForInterfaces." + column + " as \"" + name + "\"");
						}
					}
					// The two patterns cannot match each other's placeholders, because the
					// interface form has "$" between "&" and "{".
					getInstance().replaceVariables(params, deviceMap, "\\&\\{([^}]*)\\}\\&"); // replace
																				// field
																				// alias
																				// name
																				// with
																				// corresponding
																				// column
																				// name
					getInstance().replaceVariables(params, interfaceMap, "\\&\\$\\{([^}]*)\\}\\&\\$");
				}
			}

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in modifyFields. " + e.getMessage());
			logger.throwing(e);
		}

		return params;

	}

	/**
	 * Same scan as the one-argument form, but with the caller's pattern, whose group 1 must
	 * capture the name.
	 */
	public List<String> extractVariables(String query, String pat)
	{
		List<String> extractedStrings = new ArrayList<>();
		Pattern pattern = Pattern.compile(pat);
		Matcher matcher = pattern.matcher(query);

		while (matcher.find())
		{
			extractedStrings.add(matcher.group(1));
		}

		return extractedStrings;
	}

	/**
	 * Like extractVariables, but duplicates are dropped and the order is lost.
	 */
	public Set<String> extractUniqueVariables(String query, String pat)
	{
		Set<String> extractedStrings = new HashSet<>();
		Pattern pattern = Pattern.compile(pat);
		Matcher matcher = pattern.matcher(query);

		while (matcher.find())
		{
			extractedStrings.add(matcher.group(1));
		}

		return extractedStrings;
	}

	/**
	 * Uses [^}]+ rather than *, so an empty "#{}#" is not reported.
	 */
	public List<String> extractRecursiveBlocks(String input)
	{
		List<String> extractedStrings = new ArrayList<>();
		Pattern pattern = Pattern.compile("#\\{([^}]+)\\}#");
		Matcher matcher = pattern.matcher(input);

		while (matcher.find())
		{
			extractedStrings.add(matcher.group(1));
		}

		return extractedStrings;
	}

	/**
	 * Replaces every match in one left-to-right pass, and a name missing from the map keeps its
	 * whole placeholder text. quoteReplacement keeps $ and \ in values literal. previewquery is
	 * assigned only after the pass, so an exception leaves it unchanged.
	 */
	public QueryParams replaceVariables(QueryParams params, Map<String, String> variableMap, String pat)
	{
		try
		{
			Pattern pattern = Pattern.compile(pat);
			Matcher matcher = pattern.matcher(params.previewquery);
			StringBuffer replacedString = new StringBuffer();

			while (matcher.find())
			{
				String variable = matcher.group(1);
				String replacement = variableMap.getOrDefault(variable, matcher.group());
				matcher.appendReplacement(replacedString, Matcher.quoteReplacement(replacement));
			}

			matcher.appendTail(replacedString);
			params.previewquery = replacedString.toString();

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in replaceVariables. " + e.getMessage());
			logger.throwing(e);
		}

		return params;
	}

	/**
	 * Works like the QueryParams overload on a plain string. An exception is logged and null is
	 * returned, not the input.
	 */
	public String replaceVariables(String input, Map<String, String> variableMap, String pat)
	{
		try
		{
			Pattern pattern = Pattern.compile(pat);
			Matcher matcher = pattern.matcher(input);
			StringBuffer replacedString = new StringBuffer();

			while (matcher.find())
			{
				String variable = matcher.group(1);
				String replacement = variableMap.getOrDefault(variable, matcher.group());
				matcher.appendReplacement(replacedString, Matcher.quoteReplacement(replacement));
			}

			matcher.appendTail(replacedString);
			return replacedString.toString();

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in replaceVariables. " + e.getMessage());
			logger.throwing(e);
		}

		return null;
	}

	/**
	 * Fills *{name}* placeholders and keeps unknown ones as written. Values go to
	 * appendReplacement unquoted, so a $ or backslash in a value is read as a group reference or
	 * escape; the values built by getTimeVariablesMapping contain neither.
	 */
	public String replaceTimeVariables(String input, Map<String, String> variableMap)
	{ 

		Pattern pattern = Pattern.compile("\\*\\{([^\\}]+)\\}\\*");
		Matcher matcher = pattern.matcher(input);
		StringBuffer replacedString = new StringBuffer();

		while (matcher.find())
		{
			String variable = matcher.group(1);
			String replacement = variableMap.getOrDefault(variable, matcher.group());
			matcher.appendReplacement(replacedString, replacement);
		}

		matcher.appendTail(replacedString);

		return replacedString.toString();
	}

	/**
	 * "custom" builds the window from the given start and end dates and hours. Any other period
	 * takes its bounds from ReportUtil.getDates, and a missing StartTime or EndTime entry makes
	 * the Long constructor throw a NumberFormatException.
	 */
	public void getReportTimeParams(QueryParams queryParams)
	{
		if ("custom".equals(queryParams.timePeriod))
		{
			Date dt1 = ReportUtil.getInstance().parseAndSetDateWithHour(new Date(), queryParams.startTime, queryParams.startHour);
			Date dt2 = ReportUtil.getInstance().parseAndSetDateWithHour(new Date(), queryParams.endTime, queryParams.endHour);
			queryParams.startTimeinMillis = dt1.getTime();
			queryParams.endTimeinMillis = dt2.getTime();
		}
		else
		{
			Map<String, String> timeMap = ReportUtil.getInstance().getDates(queryParams.timePeriod);
			queryParams.startTimeinMillis = new Long(timeMap.get("StartTime"));
			queryParams.endTimeinMillis = new Long(timeMap.get("EndTime"));
		}
	}

	/**
	 * Each entry has the form "name=default", and entries without "=" are skipped. The split limit
	 * of 2 lets the default contain "=". With "category=c.name" and filters {"category":"Server"}
	 * the result is COALESCE('Server',c.name); with no value it is COALESCE(null,c.name). Results
	 * are keyed by the full entry text, and each name is also added to params.userFilters.
	 */
	public Map<String, String> getUserFilters(QueryParams params, String filters, List<String> userVariable) throws Exception
	{
		Map<String, String> userVariableMap = new HashMap<String, String>();

		for (Iterator<String> it = userVariable.iterator(); it.hasNext(); )
		{
			String key = it.next();
			String[] parts = key.split("=", 2);
			if (parts.length == 2)
			{
				String part1 = parts[0];
				String part2 = parts[1];
				Object value = getInstance().getRequestfilters(part1, filters);
				params.userFilters.add(part1);
				StringBuilder queryfilter = new StringBuilder();
				queryfilter.append("COALESCE(");
				if (value == null)
				{
					// Appending a null reference writes the text "null", which is the SQL NULL, so
					// COALESCE falls back to the default expression.
					queryfilter.append(value);
				}
				else
				{
					queryfilter.append("'");
					// escape quotes so the filter value stays a single SQL literal
					queryfilter.append(String.valueOf(value).replace("'", "''"));
					queryfilter.append("'");
				}
				queryfilter.append(",");
				queryfilter.append(part2);
				queryfilter.append(")");
				userVariableMap.put(key, queryfilter.toString());

			}
		}

		return userVariableMap;
	}

	/**
	 * Maps a filter name, in any case, to the request property that holds its value. Null or empty
	 * filters, an unknown name or unparsable JSON all give null. Values come back as strings
	 * because JSONObjectToProp converts them.
	 */
	public Object getRequestfilters(String key, String filters)
	{

		Object retValue = null;
		try
		{
			if (filters != null && !filters.isEmpty())
			{
				JSONObject obj = new JSONObject(filters);
				Properties prop = getInstance().JSONObjectToProp(obj);
				switch (key.toLowerCase())
				{
					case "businessview":
						retValue = prop.getProperty("bview", null);
						break;
					case "category":
						retValue = prop.getProperty("category", null);
						break;
					case "groupname":
						retValue = prop.getProperty("groupname", null);
						break;
					case "devicename":
						retValue = prop.getProperty("selectedAgent", null);
						break;
					case "orgid":
						retValue = prop.getProperty("selectedOrg", null);
						break;
					case "profileid":
						retValue = prop.getProperty("selectedProfileId", null);
						break;
					case "policyname":
						retValue = prop.getProperty("selectedPollObj", null);
						break;

					default:
						retValue = null;
				}
			}

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in getrequestfilters. " + e.getMessage());
			logger.throwing(e);
		}

		return retValue;

	}

	/**
	 * Supplies both bounds as epoch milliseconds and as single-quoted date literals ready for SQL.
	 * If an exception occurs, the entries added before it are still returned.
	 */
	public Map getTimeVariablesMapping(QueryParams params)
	{

		Map<String, String> timemap = new HashMap<String, String>();

		try
		{
			getInstance().getReportTimeParams(params);
			timemap.put("Start_Time_MilliSeconds", String.valueOf(params.startTimeinMillis));
			timemap.put("End_Time_MilliSeconds", String.valueOf(params.endTimeinMillis));
			timemap.put("Start_Time_DateFormat", "'" + getInstance().millisecondsToDate(params.startTimeinMillis) + "'");
			timemap.put("End_Time_DateFormat", "'" + getInstance().millisecondsToDate(params.endTimeinMillis) + "'");

		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in getTimeVaiablesMapping. " + e.getMessage());
			logger.throwing(e);

		}

		return timemap;
	}

	/**
	 * Formats in the JVM's default time zone; 0 ms in UTC gives "1970-01-01 00:00:00".
	 */
	public String millisecondsToDate(long milli)
	{
		Date date = new Date(milli);
		String fdate = "";
		try
		{
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fdate = formatter.format(date);
		}
		catch (Exception e)
		{
			logger.warning("QueryReport: Exception occured in millisecondsToDate. " + e.getMessage());
			logger.throwing(e);

		}

		return fdate;
	}

	/**
	 * Finds FROM and JOIN followed by names and comma lists, strips double quotes and the
	 * keywords, then splits on commas. select * from "a", b join c gives {a, b, c}. A subquery
	 * such as "from (" is not matched, because a name cannot contain "(".
	 */
	public Set<String> getTableList(String query) throws Exception
	{
		Set<String> tableList = new HashSet<String>();
		Pattern pattern = Pattern.compile("(FROM|JOIN)\\s+([^()\\s\\,]+)((?:\\s*,\\s*[^()\\s\\,]+))*", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);
		while (matcher.find())
		{
			String tableName = matcher.group();
			Pattern pat = Pattern.compile("\"|FROM\\s|JOIN\\s", Pattern.CASE_INSENSITIVE);
			Matcher match = pat.matcher(tableName);
			tableName = match.replaceAll("");
			String[] tableNameSplit = tableName.split(",");
			for (String name : tableNameSplit)
			{
				tableList.add(name.trim());
			}
		}
		return tableList;
	}

	/**
	 * fetchFromRowNumber is a 1-based first row and rowsToFetch is the page size. Null properties
	 * return the query unchanged. Positions are found in the lowercase copy and applied to
	 * finalQuery, so the copy is rebuilt after each edit to keep the indexes in step.
	 */
	public String addLimitToQuery(String queryString, Properties paginationProps)
	{
		StringBuffer finalQuery = new StringBuffer(queryString);
		StringBuffer query = new StringBuffer(queryString.toLowerCase());
		if (paginationProps != null)
		{
			int offset = Integer.parseInt(paginationProps.get("fetchFromRowNumber").toString());
			int limit = Integer.parseInt(paginationProps.get("rowsToFetch").toString());
			if (PureServerUtils.getDatabaseName().equals("MSSQL"))
			{
				// An existing TOP is removed. A plain TOP n also caps the page so it does not pass
				// row n: TOP 50 with offset 41 and limit 20 gives limit 10. PERCENT or WITH TIES
				// are removed without changing the limit.
				if (isPatternPresent("(top)\\s+(\\d+)\\s+(percent |with ties )*", query.toString()))
				{
					Pattern pat = Pattern.compile("(top)\\s+(\\d+)\\s+(percent |with ties )*", Pattern.CASE_INSENSITIVE);
					Matcher match = pat.matcher(finalQuery);
					if (match.find())
					{
						if (!Pattern.compile("(percent|with ties)", Pattern.CASE_INSENSITIVE).matcher(match.group()).find())
						{
							int val = Integer.parseInt(match.group(2));
							limit = (val - offset + 1) < limit ? (val - offset + 1) : limit;
						}
						finalQuery = new StringBuffer(match.replaceFirst(" "));
						query = new StringBuffer(finalQuery.toString().toLowerCase());
					}
				}
				// When both counts are equal, every ORDER BY is taken to belong to an OVER clause,
				// so the query has no ordering of its own.
				int overPattern = getInstance().countPattern("over\\s*\\(.*order\\s+by", query.toString());
				int orderPattern = getInstance().countPattern("order\\s+by", query.toString());
				// SQL Server before 2012 has no OFFSET/FETCH, so the query is wrapped with
				// ROW_NUMBER and a range filter instead.
				if (FailedPDDBUtil.getMSSQLServerVersion() < 2012)
				{
					String orderByValue = "1";
					boolean isOrderBy = getInstance().isPatternPresent("(order\\s+by)", query.toString()) && (orderPattern > overPattern);
					if (isOrderBy)
					{
						// substring(9) drops the 9 characters of " order by", so " order by name
						// desc" leaves " name desc" as the row_number ordering.
						String orderByQuery = finalQuery.substring(lastPatternIndex("\\sorder\\s+by", query.toString()));
						orderByValue = orderByQuery.substring(9);
					}
					// Offset 7 is the length of "select ", so the rownum column becomes the first
					// item of the first select.
					finalQuery.insert(query.indexOf("select ") + 7, "row_number() over (order by " + orderByValue + " ) as rownum, ");
					query = new StringBuffer(finalQuery.toString().toLowerCase());
					finalQuery.insert(query.indexOf("select "), "select * from ( ");
					query = new StringBuffer(finalQuery.toString().toLowerCase());
					StringBuffer tempQuery = new StringBuffer("");
					// Rows offset through offset+limit-1 inclusive; offset 21 with limit 10
					// selects rownum 21 to 30.
					tempQuery.append(" ) as temp where rownum between ").append(offset).append(" and ").append((offset + limit - 1));
					if (isOrderBy)
					{
						// Placed before the final ORDER BY, which then sorts the outer wrapper.
						finalQuery.insert(lastPatternIndex("\\sorder\\s+by", query.toString()), tempQuery);
					}
					else
					{
						finalQuery.append(tempQuery);
					}
				}
				else
				{
					// OFFSET/FETCH needs an ORDER BY, so "order by 1" is added when the query has
					// none outside OVER clauses.
					if (!getInstance().isPatternPresent("(order\\s+by)", query.toString()) || overPattern == orderPattern)
					{
						finalQuery.append(" order by 1 ");
					}
					query = new StringBuffer(finalQuery.toString().toLowerCase());
					if (query.toString().contains(" offset "))
					{
						String offsetQuery = finalQuery.substring(query.indexOf(" offset "));
						finalQuery = new StringBuffer(finalQuery.substring(0, query.indexOf(" offset ")));
						// An existing OFFSET n is shifted by the zero-based page start: OFFSET 5
						// with page row 21 becomes offset 25.
						finalQuery.append(getInstance().addLimitAndOffset("(offset)\\s+(\\d+)", offsetQuery + " ", limit, (offset - 1), false));
					}
					else
					{
						// Rows to skip are one less than the 1-based start; row 1 gives offset 0.
						finalQuery.append(" offset ").append((offset - 1)).append(" rows");
					}
					query = new StringBuffer(finalQuery.toString().toLowerCase());
					if (getInstance().isPatternPresent("(fetch\\s+next)", query.toString()))
					{
						String rowQuery = finalQuery.substring(query.indexOf(" fetch "));
						finalQuery = new StringBuffer(finalQuery.substring(0, query.indexOf(" fetch ")));
						// An existing FETCH NEXT or FIRST n is capped the same way as TOP n,
						// through addLimitAndOffset.
						finalQuery.append(getInstance().addLimitAndOffset("(fetch\\s+next)\\s+(\\d+)", rowQuery, limit, offset, true));
					}
					else if (getInstance().isPatternPresent("(fetch\\s+first)", query.toString()))
					{
						String rowQuery = finalQuery.substring(query.indexOf(" fetch "));
						finalQuery = new StringBuffer(finalQuery.substring(0, query.indexOf(" fetch ")));
						finalQuery.append(getInstance().addLimitAndOffset("(fetch\\s+first)\\s+(\\d+)", rowQuery, limit, offset, true));
					}
					else
					{
						finalQuery.append(" fetch next ").append(limit).append(" rows only ");
					}
				}

			}
			else
			{
				// Other databases use LIMIT/OFFSET. An existing LIMIT and everything after it is
				// cut off, rewritten and appended back, so the clause order is kept.
				if (getInstance().isPatternPresent("(limit)\\s+(\\d+)", query.toString()))
				{
					int limitIndex = getInstance().getPatternIndex("\\s(limit)\\s+(\\d+)", query.toString());
					String limitQuery = finalQuery.substring(limitIndex);
					finalQuery = new StringBuffer(finalQuery.substring(0, limitIndex));
					finalQuery.append(getInstance().addLimitAndOffset("(limit)\\s+(\\d+)", limitQuery, limit, offset, true));
				}
				else
				{
					finalQuery.append(" limit ").append(limit);
				}
				query = new StringBuffer(finalQuery.toString().toLowerCase());
				// Page offset 11 with limit 10 and no existing clauses gives "... limit 10 offset
				// 10".
				if (getInstance().isPatternPresent("(offset)\\s+(\\d+)", query.toString()))
				{
					int offsetIndex = getInstance().getPatternIndex("\\s(offset)\\s+(\\d+)", query.toString());
					String offsetQuery = finalQuery.substring(offsetIndex);
					finalQuery = new StringBuffer(finalQuery.substring(0, offsetIndex));
					finalQuery.append(getInstance().addLimitAndOffset("(offset)\\s+(\\d+)", offsetQuery, limit, (offset - 1), false));
				}
				else
				{
					finalQuery.append(" offset ").append((offset - 1));
				}
			}
		}
		return finalQuery.toString();
	}

	/**
	 * Wraps the query in select count(*). When it has an ORDER BY outside OVER clauses, the text
	 * from the last " order by" is dropped. MSSQL keeps that tail only when it has FETCH. Other
	 * databases put back the tail from whichever of LIMIT or OFFSET appears first.
	 */
	public String getCountQuery(String finalQuery)
	{
		StringBuffer queryBuf = new StringBuffer("select count(*) from ( ");
		int overPattern = getInstance().countPattern("over\\s*\\(.*order\\s+by", finalQuery);
		int orderPattern = getInstance().countPattern("order\\s+by", finalQuery);
		if (getInstance().isPatternPresent("(order\\s+by)", finalQuery) && (overPattern != orderPattern))
		{
			int orderIndex = lastPatternIndex("\\sorder\\s+by", finalQuery);
			queryBuf.append(finalQuery, 0, orderIndex);
			if (PureServerUtils.getDatabaseName().equals("MSSQL"))
			{
				if (getInstance().isPatternPresent("(\\s+fetch\\s+(next|first)\\s+)", finalQuery))
				{
					queryBuf.append(finalQuery.substring(orderIndex));
				}
			}
			else if (getInstance().isPatternPresent("(limit)\\s+(\\d+)", finalQuery) || getInstance().isPatternPresent("(offset)\\s+(\\d+)", finalQuery))
			{
				int limit = getInstance().getPatternIndex("(limit)\\s+(\\d+)", finalQuery);
				int offset = getInstance().getPatternIndex("(offset)\\s+(\\d+)", finalQuery);
				// "select a from t order by a limit 10 offset 20" has LIMIT before OFFSET, so the
				// tail is " limit 10 offset 20" and the ordering is gone.
				if ((offset == -1) || (limit != -1) && (offset > limit))
				{
					queryBuf.append(finalQuery.substring(lastPatternIndex("\\slimit\\s", finalQuery)));
				}
				else
				{
					queryBuf.append(finalQuery.substring(lastPatternIndex("\\soffset\\s", finalQuery)));
				}
			}
		}
		else
		{
			queryBuf.append(finalQuery);
		}
		queryBuf.append(" ) as tempCountQuery ");

		logger.fine("[ QueryUtil ] :: [ CountQuery ] : " + queryBuf.toString());
		return queryBuf.toString();
	}

	/**
	 * Rewrites only the first match, writing the matched keyword, one space and the new number. A
	 * limit becomes min(n - offset + 1, limit): LIMIT 100 with offset 91 and limit 20 gives 10. An
	 * offset becomes offset + n, or just offset when n is 0. Without a match the query is returned
	 * unchanged.
	 */
	public String addLimitAndOffset(String regex, String query, int limit, int offset, boolean isLimit)
	{

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);
		StringBuffer replacedString = new StringBuffer();

		int value = 0;
		if (matcher.find())
		{
			int val = Integer.parseInt(matcher.group(2));
			if (isLimit)
			{
				value = (val - offset + 1) < limit ? (val - offset + 1) : limit;
			}
			else
			{
				value = val > 0 ? (offset + val) : offset;
			}
			matcher.appendReplacement(replacedString, matcher.group(1) + " " + value);
		}
		matcher.appendTail(replacedString);

		return replacedString.toString();
	}

	/**
	 * Every value is stored through String.valueOf, so numbers, booleans and nested JSON come back
	 * as their text.
	 */
	public Properties JSONObjectToProp(JSONObject jsonObj)
	{
		Properties props = new Properties();
		Iterator keys = jsonObj.keys();
		while (keys.hasNext())
		{
			String key = (String) keys.next();
			props.put(key, String.valueOf(jsonObj.get(key)));
		}
		return props;
	}

	public boolean isPatternPresent(String regex, String query)
	{

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);
		if (matcher.find())
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns the start of the first case-insensitive match, or -1.
	 */
	public int getPatternIndex(String regex, String query)
	{

		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);
		if (matcher.find())
		{
			return matcher.start();
		}

		return -1;
	}

	/**
	 * Returns the start of the last match, or -1. Callers use it to find the trailing ORDER BY,
	 * LIMIT or OFFSET rather than one inside a subquery.
	 */
	private int lastPatternIndex(String regex, String query)
	{
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(query);
		int index = -1;
		while (matcher.find())
		{
			index = matcher.start();
		}
		return index;
	}

	/**
	 * Counts non-overlapping case-insensitive matches from left to right.
	 */
	public int countPattern(String regex, String query)
	{
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(query);
		int count = 0;
		while (matcher.find())
		{
			count++;
		}

		return count;
	}

}
