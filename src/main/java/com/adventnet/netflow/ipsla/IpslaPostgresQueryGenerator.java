/*
 * Builds PostgreSQL-flavoured SQL as strings for IP SLA reports: a hop-by-hop listing for one
 * path, joined with an RTT table and a totals table. It also builds to_char/extract expressions
 * that bucket or label timestamps by a numeric time-unit code, wraps a query in a COUNT(*) to get
 * its row total, and adds LIMIT/OFFSET paging. The methods share no state, and callers splice
 * their outputs into larger queries. Only minTime and maxTime pass through escapeLiteral; table
 * names, the path id and column names go in as given.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpslaPostgresQueryGenerator extends IpslaQueryGenerator {

    protected String limit10Prefix = " Top 10 ";
    protected String limit10Suffix = "";
    /**
     * DATE and NUMERIC_MONTH select the branch in dateFormat; any other pattern value makes it
     * return an empty string.
     */
    public static final int DATE = 0;
    public static final int NUMERIC_MONTH = 1;

    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected IpslaPostgresQueryGenerator() {

    }

    /**
     * Lists each hop level of one path with its collection time, average, IP address and
     * attempt/completion/error/over-threshold totals, ordered by level. The time filter is added
     * only when minTime is non-null and non-empty, and maxTime is then used without its own check.
     */
    public String getAllHopsInPaths(String rttTable, String totalStatsTable, Long eachPathId, String minTime, String maxTime) {
        String criteria = "";
        if((minTime != null) && !minTime.equals("")){
            criteria = "and "+rttTable+".COLLECTIONTIME >= '"+escapeLiteral(minTime)+"' and "+rttTable+".COLLECTIONTIME <= '"+escapeLiteral(maxTime)+"'";
        }
        // The totals table is joined on both probe id and collection time, so each RTT sample
        // pairs with the totals row of the same probe and sample.
        String qry = "select LEVEL,"+rttTable+".COLLECTIONTIME,AVERAGE,IPADDRESS,"+totalStatsTable+".TOTALATTEMPTS,"+totalStatsTable+".TOTALCOMPLETIONS,"+totalStatsTable+".TOTALERRORS,"+totalStatsTable+".TOTALOVERTHRESHOLD from PathHop join HopAddress on HopAddress.HOP_ID = PathHop.HOP_ID join "+rttTable+" on "+rttTable+".PROBE_ID = PathHop.PATHECHO_ID JOIN "+totalStatsTable+" ON (" + rttTable + ".PROBE_ID = " + totalStatsTable + ".PROBE_ID) and (" + rttTable + ".COLLECTIONTIME = " + totalStatsTable + ".COLLECTIONTIME) where PathHop.path_id="+eachPathId+" "+criteria+" order by path_id,level;";
        return qry;
    }

    /**
     * Doubles backslashes and single quotes so the value sits inside a single-quoted literal, e.g.
     * O'x becomes O''x; null is returned as null, which concatenation then renders as the text
     * "null".
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public String dateFormat(String timeColumn, int pattern) {
        String format = "";
        switch (pattern) {
            case DATE:
                // Formatting to a day string and casting back to timestamp drops the time of day.
                format = "to_char(" + timeColumn + ",text 'YYYY-MM-DD')::timestamp";
                break;
            case NUMERIC_MONTH:
                format = "to_char(" + timeColumn + ",text 'MM')";
                break;
        }
        return format;
    }

    @Override
    public String getDateFormat(String timeColumn, int timeUnit) {
        return getDateFormat("", timeColumn, timeUnit);
    }

    @Override
    public String getDateFormat(String table, String timeColumn, int timeUnit) {
        String format = null;
        // Time-unit codes: 10 and 11 give the hour of day, 5 the day of month, 2 the abbreviated
        // month name and 7 the abbreviated weekday; any other code returns null. The table
        // argument is not used.
        if ((timeUnit == 11) || (timeUnit == 10)) {
            format = " extract(hour from " + timeColumn + ")";
        } else if (timeUnit == 5) {
            format = " extract(day from " + timeColumn + ")";
        } else if (timeUnit == 2) {
            format =  "to_char(" + timeColumn + ", text 'Mon')";
        } else if (timeUnit == 7) {
            format = "to_char(" + timeColumn + ", text 'Dy')";
        }
        return format;
    }

    @Override
    public String getDateFormatFull(String timeColumn, int timeUnit) {
        String format = null;
        if ((timeUnit == 11)
                || (timeUnit == 10)) {
            format = "DD-MM-YYYY HH24:MI:SS";
        } else if (timeUnit == 7) {
            format = "Mon, YYYY Dy";
        } else if (timeUnit == 5) {
            format = "DD-MM-YYYY";
        } else if (timeUnit == 2) {
            format =  "Mon, YYYY";
        } else {
            // Unknown units fall back to the full date-time pattern, so this method never returns
            // null.
            format = "DD-MM-YYYY HH24:MI:SS";
        }
        String prefix = "to_char(" + timeColumn + ",text ";
        String suffix = "'" + format + "')";
        return prefix + suffix;
    }

    @Override
    public String getGroupByExpression(String table, String timeColumn, int timeUnit, String timeZone) {
        String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table + "." + timeColumn, NetFlowUtil.dbType, timeZone);
        String groupByExpression = null;
        String prefix = "";
        String suffix = "";
        // Hour units group by HH24 alone, so the same hour on different days falls in one bucket.
        // Units 7 and 5 group by calendar day, and 12 uses the zone-adjusted column unformatted.
        // Any other unit returns null, not an expression.
        if ((timeUnit == 11) || (timeUnit == 10)) {
            groupByExpression = "HH24";
            prefix = "to_char(" + offSetCol + ",text ";
            suffix = "'" + groupByExpression + "')";
        } else if ((timeUnit == 7) || (timeUnit == 5)) {
            groupByExpression = "YYYY-MM-DD";
            prefix = "to_char(" + offSetCol + ",text ";
            suffix = "'" + groupByExpression + "')";
        } else if (timeUnit == 12) {
            prefix = " " + offSetCol + " ";
        } else {
            return null;
        }
        return prefix + suffix;
    }

    public String getUnionQueryPrefix() {
        return "((";
    }

    public String getUnionQuerySuffix() {
        return "))";
    }

    /**
     * Rewrites a query into a row count over it. For "select a, b from T order by a", group 1 is
     * "a, b from T", giving "select COUNT(*) as totalRows from ( select a, b from T ) as T1".
     * Without a match the result is null.
     */
    public String getTotalRowCountQry(String qry) {
        // An optional TOP n after select is skipped. Group 1 cannot run across a " from ("
        // sequence, and its tail stops before ORDER BY or a ") as" closing. Without DOTALL, "."
        // does not match line breaks, so the captured text ends at the first newline.
        String regEx = "select\\s+(?:top\\s+\\d+)*((?:(?!\\s+from\\s+\\().)*?from\\s+((?:(?!\\s+order\\s+by)(?!\\s+\\)\\s+as).)*))";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(qry);
        if(matcher.find()){
            if(matcher.groupCount() < 2){
                return null;
            }
            String selectTotalRows = " COUNT(*) as totalRows ";
            String totRowQuery = matcher.group(1);
            StringBuffer countQry = new StringBuffer();
            countQry.append("select ");
            countQry.append(selectTotalRows);

            countQry.append( " from ( ");
            countQry.append(" select ");
            countQry.append(totRowQuery);
            countQry.append(" ) as T1");
            return countQry.toString();
        }
        return null;
    }

    /**
     * Returns the text after GROUP BY up to ORDER BY or a closing parenthesis, or an empty string
     * when the query has no GROUP BY.
     */
    private String getGroupByColumns(String str) {
        String regEx = "group\\s+by\\s+((?:(?!order\\s+by)(?!\\s+\\)).)*)";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        String groupByStr = "";
        if(matcher.find()){
            groupByStr = matcher.group(1);
        }
        return groupByStr;
    }

    @Override
    public String getLimitSuffix(int pageNumber, int pageLength) {
        // A -1 in either argument turns paging off and yields an empty string. Pages count from 1:
        // page 3 of length 20 gives LIMIT 20 OFFSET 40.
        if ((pageNumber != -1) && (pageLength != -1)) {
            int startIndex = (pageNumber - 1) * pageLength;
            int noOfRecords = pageLength;
            return "LIMIT " + noOfRecords + " OFFSET " + startIndex;
        }
        return "";
    }
}
