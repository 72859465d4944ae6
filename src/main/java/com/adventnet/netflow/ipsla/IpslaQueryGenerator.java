/*
 * Builds SQL text for probe reports (round-trip time, availability, MOS, jitter, latency and
 * packet loss) and only returns it; running the query is left to the caller. getInstance picks one
 * shared generator from the dbType system property and sets the static roundFunc cast that every
 * ROUND expression embeds. Each report method takes the start and end timestamps from a
 * TimeObject, asks DynamicTableHandler for the data table covering that range, and joins it to
 * ProbeGroup, Collector, Source, NetFlow_Router, Target and usually ThresholdValues. It then adds
 * '1'/'2'/'3' status columns and the row-limit fragments from getLimitPrefix, getLimitSuffix and
 * constructLimitQuery, which subclasses can override for their dialect.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.me.opmanager.ipsla.reports.IpslaReportObject;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;

import java.util.logging.Logger;

public class IpslaQueryGenerator{

    /**
     * Pair of limit fragments split like getLimitPrefix/getLimitSuffix: one goes right after
     * SELECT, the other at the end of the statement; in this base form the prefix is empty and the
     * suffix caps the result at ten rows.
     */
    protected String limit10Prefix = "";
    protected String limit10Suffix = "LIMIT 10";

    /**
     * Shared by all generators; the RTT, availability, jitter, IPDV, latency and packet-loss
     * builders log their finished query at FINER through it.
     */
    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Holds whichever generator getInstance created first; the declared type is the base class, so
     * the MSSQL and Postgres generators must be subclasses.
     */
    static IpslaQueryGenerator singletonInst = null;
    static IpslaMSSQLQueryGenerator singletonInst_mssql =null;
    private static IpslaPostgresQueryGenerator singletonInst_postgres =null;

    /**
     * SQL expressions, not values: each concat call yields text such as "
     * CONCAT('IPSLA_ECHO_',ProbeGroup.PROBE_ID,'_1')", which the database evaluates per row. They
     * are built at construction through the overridable concat, so a subclass override decides the
     * final form.
     */
    String ipsla1 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_1");
    String ipsla2 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_2");
    String ipsla3 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_3");
    String ipsla4 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_4");
    String ipsla5 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_5");
    String ipsla6 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_6");
    String ipsla7 = concat("ProbeGroup.PROBE_ID" , "IPSLA_ECHO_", "_7");

    /**
     * Same pattern with the IPSLA_VOIP_ prefix and suffixes _1 to _7, giving per-row CONCAT
     * expressions over ProbeGroup.PROBE_ID.
     */
    String voip1 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_1");
    String voip2 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_2");
    String voip3 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_3");
    String voip4 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_4");
    String voip5 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_5");
    String voip6 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_6");
    String voip7 = concat("ProbeGroup.PROBE_ID" , "IPSLA_VOIP_", "_7");

    /**
     * Three CONCAT expressions with the shorter IPSLA_ prefix and suffixes _1 to _3.
     */
    String echo1 = concat("ProbeGroup.PROBE_ID" , "IPSLA_", "_1");
    String echo2 = concat("ProbeGroup.PROBE_ID" , "IPSLA_", "_2");
    String echo3 = concat("ProbeGroup.PROBE_ID" , "IPSLA_", "_3");

    /**
     * Appended right after each averaged expression inside ROUND(...); it stays empty unless
     * getInstance chose the postgres branch, where it becomes a ::numeric cast so ROUND gets a
     * numeric argument with a decimal-places count. It is static, so it is shared by every
     * instance and set only while the singleton is first built.
     */
    private static String roundFunc = "";

    /**
     * Pattern codes accepted by dateFormat: DATE gives a year-month-day string, NUMERIC_MONTH a
     * two-digit month.
     */
    public static final int DATE = 0;
    public static final int NUMERIC_MONTH = 1;

    /**
     * Creates the generator only on the first call, then returns the same object every time. The
     * dbType property must be set, because equalsIgnoreCase is called on its value; "MSSQL" and
     * "postgres" match without regard to case, and any other value gets this base generator with
     * its LIMIT syntax.
     */
    public static IpslaQueryGenerator getInstance() {
        if (singletonInst == null) {
                 // Reset before the branch so only the postgres choice leaves a cast in roundFunc.
                 roundFunc = "";
                if(System.getProperty("dbType").equalsIgnoreCase("MSSQL")){
                    singletonInst = new IpslaMSSQLQueryGenerator();
                }
                else if(System.getProperty("dbType").equalsIgnoreCase("postgres")){
                    singletonInst = new IpslaPostgresQueryGenerator();
                    roundFunc = "::numeric";
                }
                else{
                    singletonInst = new IpslaQueryGenerator();
                }
        }
        return singletonInst;
    }

    /**
     * Protected so callers go through getInstance while the dialect subclasses can still call it.
     */
    protected IpslaQueryGenerator(){
    }

    public String getTableEmptyCheck(String tableName) {
    	// The caller can tell whether the table has rows by whether this returns one; the name is
    	// inserted as raw SQL text.
    	return "select * from "+tableName+" limit 1;";
    }


    /**
     * Convenience form with no source filter: passing null skips the router display name
     * condition.
     */
    public String getTopCallPathsByAlert(TimeObject timeobject,int limit){
        return getTopCallPathsByAlert(timeobject, limit, null);
    }
    /**
     * Result per echo probe: the average is SUM(AVERAGE) divided by the row count, with 1.0*
     * keeping the division fractional, rounded to one place. Status is '3' when that average
     * reaches RISING_RTT, '2' when it is above FALLING_RTT, otherwise '1'. With rising 100 and
     * falling 50, an average of 120 gives '3' and 70 gives '2'. Sorting by status DESC puts '3'
     * rows first. Both ends of the time range are inclusive.
     */
    public String getTopCallPathsByAlert(TimeObject timeobject,int limit,String srcName){
        java.sql.Timestamp stTime = timeobject.startTime;
        java.sql.Timestamp endTime = timeobject. endTime;
        String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime,endTime);
        // Unlike getSrcWhereClause, only null skips this filter; an empty name still adds a
        // condition. The trailing " and " joins it to the time condition that follows WHERE.
        String whereClause = ( srcName != null ) ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and " : "";

        String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN("+rttTable+".PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MAX(MAXLATENCY) as MAXLATENCY,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) as AVERAGE,MIN(MINLATENCY) as MINLATENCY,MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT,case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '3' else case when  ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '2' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '1' end end end as status from Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID  LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on (IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+rttTable+" on (IpEcho.PROBE_ID = "+rttTable+".PROBE_ID ) JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID WHERE "+whereClause+" COLLECTIONTIME >= '"+stTime+"' AND COLLECTIONTIME <= '"+endTime+"' AND CollectorType.COLLECTORTYPE='Echo' GROUP BY ProbeGroup.PROBE_ID ORDER BY status DESC "+getLimitSuffix(limit)+";";
        return qry;
    }

    /**
     * Convenience form with no source filter.
     */
    public String getTopCallPathsByRTT(TimeObject timeobject,int limit){
        return getTopCallPathsByRTT(timeobject, limit, null);
    }
    /**
     * Same columns, joins and status rule as getTopCallPathsByAlert, but the rows are ranked by
     * the rounded average RTT, highest first, so the limit keeps the slowest paths.
     */
    public String getTopCallPathsByRTT(TimeObject timeobject,int limit,String srcName){
        java.sql.Timestamp stTime = timeobject.startTime;
        java.sql.Timestamp endTime = timeobject. endTime;
        String rttTable = DynamicTableHandler.getInstance().getRttTable(stTime,endTime);
        String whereClause = ( srcName != null ) ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and " : "";

        String qry = "select "+getLimitPrefix(limit)+ " MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN("+rttTable+".PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MAX(MAXLATENCY) as MAXLATENCY,ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) as AVERAGE,MIN(MINLATENCY) as MINLATENCY,MIN(RISING_RTT) as RISING_RTT,MIN(FALLING_RTT) as FALLING_RTT,case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) >= MIN(ThresholdValues.RISING_RTT) then '3' else case when  ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) > MIN(ThresholdValues.FALLING_RTT) then '2' else case when ROUND(((1.0*SUM(AVERAGE))/count(ProbeGroup.PROBE_ID))"+roundFunc+",1) <= MIN(ThresholdValues.FALLING_RTT) then '1' end end end as status from Source JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID JOIN Collector on Collector.SOURCE_ID = Source.SOURCE_ID JOIN ProbeGroup on ProbeGroup.PROBEGROUP_ID = Collector.PROBEGROUP_ID LEFT JOIN IpEcho on IpEcho.PROBE_ID = ProbeGroup.PROBE_ID  LEFT JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) LEFT JOIN Target on (IpEcho.TARGET_ID = Target.TARGET_ID ) LEFT JOIN "+rttTable+" on (IpEcho.PROBE_ID = "+rttTable+".PROBE_ID ) JOIN CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID WHERE "+whereClause+" COLLECTIONTIME >= '"+stTime+"' AND COLLECTIONTIME <= '"+endTime+"' AND CollectorType.COLLECTORTYPE='Echo' GROUP BY ProbeGroup.PROBE_ID ORDER BY AVERAGE DESC "+getLimitSuffix(limit)+";";
        nfLogger.finer("Top RTT QUERY ::" + qry);
        return qry;
    }
    
    
    /**
     * Convenience form with no source filter.
     */
    public String getRTTTopAvailabilityQry(TimeObject timeObj, int limit){
        return getRTTTopAvailabilityQry(timeObj, limit, null);
    }
    /**
     * Availability is 100 * SUM(TOTALCOMPLETIONS) / SUM(TOTALATTEMPTS), capped at 100 and rounded
     * to whole numbers; status re-rounds the same ratio to one place and gives '3' below 100 and
     * '1' at exactly 100. A ratio of 99.94 displays as 100 but rounds to 99.9, so its status is
     * '3'. Rows with zero attempts are dropped, so each group's denominator is positive. Ascending
     * order lists the least available paths first, and the start bound here is exclusive.
     */
    public String getRTTTopAvailabilityQry(TimeObject timeObj, int limit, String srcName){
    	java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable(stTime, endTime);
        String timeColumn = "COLLECTIONTIME";
        // This filter matches Source.SOURCENAME, while the RTT queries match
        // NetFlow_Router.ROUTER_DISPLAYNAME.
        String whereClause = ( srcName != null ) ? "Source.SOURCENAME='" + escapeQuotes(srcName) + "' and " : "";
        String qry = "select "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME ,case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",0)>100 then 100 else ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",0) end  as Availability,MAX(COLLECTIONTIME) as COLLECTIONTIME,ProbeGroup.PROBE_ID,case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)<100 then '3' else case when ROUND((100*(SUM(TOTALCOMPLETIONS))/SUM(TOTALATTEMPTS))"+roundFunc+",1)=100 then '1' end end as status from ProbeGroup join Collector on Collector.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID join CollectorType on CollectorType.COLLECTORTYPE_ID=Collector.COLLECTORTYPE_ID join Source on Source.SOURCE_ID=Collector.SOURCE_ID JOIN NetFlow_Router ON NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on ProbeGroup.TARGET_ID=Target.TARGET_ID JOIN ThresholdValues on (ThresholdValues.PROBEGROUP_ID=ProbeGroup.PROBEGROUP_ID) join "+totalStatsTable+" on "+totalStatsTable+".PROBE_ID=ProbeGroup.PROBE_ID where "+whereClause+" COLLECTORTYPE='Echo' and COLLECTIONTIME>'"+stTime+"' and COLLECTIONTIME<='"+endTime+"' and "+totalStatsTable+".TOTALATTEMPTS!=0"+" group by ProbeGroup.PROBE_ID order by Availability Asc "+ getLimitSuffix(limit)+";";
        nfLogger.finer("Top RTT AVAIL QUERY ::" + qry);
        return qry;
    }

    /**
     * Ranks sources, not single probes: rows are grouped by Source.source_id, counting distinct
     * probes and averaging AVG_MOS. Ascending order on Avg, then minAvg, keeps the five sources
     * with the lowest MOS. The time column shown is the earliest collection time after the
     * time-zone offset, formatted with unit code 10, so only its hour appears.
     */
    @SuppressWarnings("unused")
	public String getTop5LocationsByMOSAvg(TimeObject timeObj, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        // TimeZoneUtil wraps the column in an expression that shifts it into the requested zone
        // for the configured database type.
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String displayDate = getDateFormat(voipJitterTable,timeColumn_display,timeObj.getInt("timeUnit"));
        String whereClause = ( srcName != null ) ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and " : "";
        String qry = "select "+getLimitPrefix(5)+
        " Source.SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+getDateFormat(timeColumn_display,10)+" as time,count(DISTINCT(ProbeGroup.PROBE_ID)) as totalCallPaths,AVG(AVG_MOS) as Avg,MIN(AVG_MOS) as minAvg from "+
        voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+whereClause+
        " COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by Source.source_id order by Avg,minAvg " +getLimitSuffix(5)+" ;";

        return qry;
    }

    /**
     * Counts, per source, the distinct probes that had at least one sample in the bad MOS band
     * during the range; sources with no such sample produce no row. Results are sorted by that
     * count ascending, then by earliest sample time, and no row limit is applied.
     */
    @SuppressWarnings("unused")
	public String getTopLocationsByBadPath(TimeObject timeObj, String srcName){
        // With AVG_MOS of 250, 250/100 = 2.5 falls in the band and counts; 300 gives 3.0 and does
        // not, and negative values are left out by the >= 0 bound.
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        String timeColumn_display = "MIN("+voipJitterTable+".COLLECTIONTIME)";
        String whereClause = ( srcName != null ) ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and " : "";
        // a call path is bad when its MOS is below 3.0
        String qry = "select Source.SOURCE_ID,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(COLLECTIONTIME) as time,COUNT(DISTINCT(ProbeGroup.PROBE_ID)) as numBadCallPaths from "+
        voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID " +
        "where "+whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and ( (AVG_MOS/100) < 3.0 and (AVG_MOS/100) >= 0 ) "+
        "group by Source.SOURCE_ID order by numBadCallPaths,time;";
        return qry;
    }

    /**
     * Passes no paging object, so the query returns every row, and no source filter.
     */
    public String getMOSForAllSourceRouters(TimeObject timeObj,String probeId, String timeZone){
      return getMOSForAllSourceRouters(timeObj, probeId, null, null, timeZone);
    }
    /**
     * Adds a router display name filter but still no paging object.
     */
    public String getMOSForAllSourceRouters(TimeObject timeObj,String probeId,String srcName, String timeZone){
        return getMOSForAllSourceRouters(timeObj, probeId, null, srcName, timeZone);
    }

    // Picks the time unit code used for formatting from the length of the range
    private int getMOSTimeUnit(long differ) {
    	// Boundaries are strict: a range of exactly 86400000 ms gets 10, while a three-day range
    	// of 259200000 ms exceeds one day but not 604800000 and gets 7.
    	int timeUnit;
		if( differ > 604800000L )
			// More than One Week
			timeUnit = 5;
		else if( differ > 86400000L )
			// More than One Day
			timeUnit = 7;
		else
			timeUnit = 10;
		return timeUnit;
	}

    /**
     * Groups MOS samples by source and time bucket. The display format comes from the length of
     * the range, but the grouping bucket comes from timeObj's own timeUnit, which must be one
     * getGroupByExpression accepts (5, 7, 10, 11 or 12), or the text "null" lands in the SELECT
     * and GROUP BY. Category rates the lowest AVG_MOS/100 in the bucket: 4.0 or more gives '1',
     * 3.0 or more '2', 0 or more '3'; a minimum of 380 gives 3.8 and '2'.
     */
    public String getMOSForAllSourceRouters(TimeObject timeObj,String probeId,IpslaReportObject tableInfo,String srcName, String timeZone){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        long differ = endTime.getTime() - stTime.getTime();
        int timeUnit = getMOSTimeUnit( differ );
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        // The offset expression uses the timeZone argument, so display and grouping follow the
        // caller's zone rather than the one stored in timeObj.
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);
        String timeColumn_display = "MIN("+addDateStr+")";
        String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeZone);
        String displayDate = getDateFormat(voipJitterTable,timeColumn_display,timeUnit);
        String timeWithDate = getDateFormatFull(timeColumn_display,timeUnit);
        // Empty when tableInfo is null or the request is for a PDF, so those exports get every
        // row; otherwise a page window such as "LIMIT 50,25".
        String limitSuffix = getLimitSuffix(tableInfo);
        // Starts with " and " so it can be placed after the time range; empty when no probe is
        // given, which covers all probes.
        String whereClause = isProbeIdEquals(probeId);
        String srcClause = (srcName != null) ? "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and " : "";
        String qry = "select "+displayDate+" as displayDate,"+
        timeWithDate+" as timeWithDate,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,COUNT(collectiontime),ROUND(MIN(AVG_MOS)/100"+roundFunc+",2) as minMOS,ROUND(AVG(MAX_MOS)/100"+roundFunc+",2) as maxMOS,ROUND((AVG(AVG_MOS))/(100)"+roundFunc+",2) as avgMOS,case when (MIN(AVG_MOS))/(100) >= 4.0 then '1' else case when (MIN(AVG_MOS))/(100) >= 3.0 then '2' else case when (MIN(AVG_MOS))/(100) >= 0 then '3' end end end as Category from "+
        voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+srcClause+
        " collectiontime >= '"+stTime+"' and collectiontime <= '"+endTime+"' "+whereClause+" group by Source.source_id,"+groupByExpression+" order by COLLECTIONTIME "+limitSuffix+";";

        // The LIMIT suffix is already in the text when this hook runs; the base hook returns it
        // unchanged, and a subclass can rewrite the whole statement for its paging syntax.
        qry = constructLimitQuery(qry, tableInfo);
        return qry;
    }

    /**
     * Returns one row per probe and time bucket for a single source. mosAvg averages each sample's
     * minimum and maximum MOS and divides by 100 in one step: two samples with MIN_MOS 300 and 400
     * and MAX_MOS 400 and 420 give (700 + 820) / (2 * 200) = 3.8, so Category is '2'. The same 4.0
     * and 3.0 cut-offs as getMOSForAllSourceRouters decide the category. The statement has no
     * trailing semicolon or limit.
     */
    public String getMOSScaleData(String sourceId,TimeObject timeObj, String timeZone){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        long differ = endTime.getTime() - stTime.getTime();
        int timeUnit = getMOSTimeUnit( differ );
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        String addDateStr = TimeZoneUtil.addOffsetToDateQuery(voipJitterTable + "." + timeColumn, NetFlowUtil.dbType, timeZone);

        // Grouping uses timeObj's zone while the display column uses the timeZone argument, so the
        // two can differ if they are not the same zone.
        String groupByExpression = getGroupByExpression(voipJitterTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String timeColumn_display = "MIN("+addDateStr+")";
        String displayDate = getDateFormat(voipJitterTable,timeColumn_display,timeUnit);

        String qry = "select "+displayDate+" as displayDate,MIN(COLLECTIONTIME) as COLLECTIONTIME,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+groupByExpression+" as time,ProbeGroup.PROBE_ID,COUNT(COLLECTIONTIME),(SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) as mosAvg,case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 4.0 then '1' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 3.0 then '2' else case when (SUM(MIN_MOS)+SUM(MAX_MOS))/(COUNT(COLLECTIONTIME)*200) >= 0 then '3' end end end as Category from "+
        voipJitterTable+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID where "+
        "COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' and Source.SOURCE_ID = '"+escapeQuotes(sourceId)+"' group by ProbeGroup.PROBE_ID,"+groupByExpression+" order by COLLECTIONTIME";

        return qry;
    }

    /**
     * One row per probe over the whole range, with no source filter or limit, sorted by rounded
     * jitter, highest first. The status cut-offs are fixed numbers, not ThresholdValues: jitter
     * above 20 is '3', below 2 '1', else '2'; latency above 119 is '3', below 10 '1', else '2';
     * packet loss above 1 is '3', exactly 0 '1', else '2'. An average jitter of 15 therefore rates
     * '2'.
     */
    public String getAvgVoipQoSMetrics(TimeObject timeObj) {
    	java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable( stTime,endTime);
        String qry =  "select MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(NetFlow_Router.ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_JITTER)"+roundFunc+",0) as avgJitterVal,ROUND(AVG(PACKETLOSS_PERC)"+roundFunc+",2) as packetLossPerc,ROUND(AVG(AVG_OWLATENCY)"+roundFunc+",0) as avgOWLatency, " +
                      "case when  AVG(AVG_JITTER) > 20 then '3' else case when AVG(AVG_JITTER) < 2 then '1' else case when AVG(AVG_JITTER) >= 2 then '2' end end end as avgJitterStatus, " +
                      "case when  AVG(AVG_OWLATENCY) > 119 then '3' else case when AVG(AVG_OWLATENCY) < 10 then '1' else case when AVG(AVG_OWLATENCY) >= 10 then '2' end end end as avgOWLatencyStatus, " +
                      "case when  (AVG(PACKETLOSS_PERC)) > 1 then '3' else case when (AVG(PACKETLOSS_PERC)) = 0 then '1' else case when (AVG(PACKETLOSS_PERC)) <= 1 then '2' end end end as packetLossStatus from "+
                       voipJitterSD+" join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID = Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID   where "+
                       voipJitterSD+".COLLECTIONTIME >= '"+stTime+"' and "+voipJitterSD+".COLLECTIONTIME <= '"+endTime+"' group by "+voipJitterSD+".PROBE_ID ORDER BY avgJitterVal desc";
        return qry;
     }

    /**
     * No source filter; the limit passes straight through to getLimitSuffix.
     */
    public String getTopCallPathsByJitter(TimeObject timeObj,int limit){
    	return getTopCallPathsByJitter(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByJitter(TimeObject timeObj, String srcName){
        return getTopCallPathsByJitter(timeObj, 5, srcName);
    }
    /**
     * Per probe, Status rates AVG(AVG_JITTER) and maxValStatus rates MAX(AVG_JITTER) against the
     * probe group's thresholds. The rising test comes first: at or above RISING_JITTER gives '3',
     * at or below FALLING_JITTER '1', in between '2'. With rising 30 and falling 10, an average of
     * 12 is '2'. The inner join to ThresholdValues drops probes without a threshold row.
     */
    public String getTopCallPathsByJitter(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
        // Both null and an empty name mean no filter here, and the clause ends with " and " so it
        // must stand right before the time condition.
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+voipJitterTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(AVG_JITTER) minVal,MAX(AVG_JITTER) maxVal,ROUND(AVG(AVG_JITTER)"+roundFunc+",0) as avgVal,case when  AVG(AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when AVG(AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when AVG(AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as Status,case when  MAX(AVG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when MAX(AVG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when MAX(AVG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as maxValStatus from "+voipJitterTable+
               " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
               whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+voipJitterTable+".PROBE_ID ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByPosJitter(TimeObject timeObj,int limit){
    	return getTopCallPathsByPosJitter(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByPosJitter(TimeObject timeObj, String srcName){
        return getTopCallPathsByPosJitter(timeObj, 5, srcName);
    }

    /**
     * Reads positive jitter from the video table chosen for the range and rates it with the jitter
     * thresholds as in getTopCallPathsByJitter. minVal and maxVal come from MIN_POS_JITTER and
     * MAX_POS_JITTER, while maxValStatus rates MAX(AVG_POS_JITTER), the largest per-sample
     * average, not maxVal.
     */
    public String getTopCallPathsByPosJitter(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_POS_JITTER) minVal,MAX(MAX_POS_JITTER) maxVal,ROUND(AVG(AVG_POS_JITTER)"+roundFunc+",0) as avgVal,case when  AVG(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when AVG(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when AVG(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as Status,case when  MAX(AVG_POS_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when MAX(AVG_POS_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when MAX(AVG_POS_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as maxValStatus from "+videoSDTable+
               " join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
               whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+videoSDTable+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        nfLogger.finer("PosJitter Query ::"+qry);
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByNegJitter(TimeObject timeObj,int limit){
        return getTopCallPathsByNegJitter(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByNegJitter(TimeObject timeObj, String srcName){
        return getTopCallPathsByNegJitter(timeObj, 5, srcName);
    }

    /**
     * Mirrors getTopCallPathsByPosJitter on the negative jitter columns and rates them against the
     * same RISING_JITTER and FALLING_JITTER thresholds.
     */
    public String getTopCallPathsByNegJitter(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_NEG_JITTER) minVal,MAX(MAX_NEG_JITTER) maxVal,ROUND(AVG(AVG_NEG_JITTER)"+roundFunc+",0) as avgVal,case when  AVG(AVG_NEG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when AVG(AVG_NEG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when AVG(AVG_NEG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as Status,case when  MAX(AVG_NEG_JITTER) >= MIN(ThresholdValues.RISING_JITTER) then '3' else case when MAX(AVG_NEG_JITTER) <= MIN(ThresholdValues.FALLING_JITTER)   then '1' else case when MAX(AVG_NEG_JITTER) > MIN(ThresholdValues.FALLING_JITTER) then '2' end end end as maxValStatus from "+videoSDTable+
               " join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
               whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+videoSDTable+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj,int limit){
    	 return getTopCallPathsByIPDVJitter(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj, String srcName){
        return getTopCallPathsByIPDVJitter(timeObj, 5, srcName);
    }

    /**
     * Rates the average and the largest per-sample AVG_IA_OUT_JITTER against the RISING_IJ and
     * FALLING_IJ thresholds instead of the jitter ones, using the same '3'/'1'/'2' order of tests;
     * it returns no minVal or maxVal columns.
     */
    public String getTopCallPathsByIPDVJitter(TimeObject timeObj, int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as  COLLECTORNAME , "+videoSDTable+".PROBE_ID, MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,ROUND(AVG(AVG_IA_OUT_JITTER)"+roundFunc+",0) as avgVal,case when  AVG(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '3' else case when AVG(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ)   then '1' else case when AVG(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '2' end end end as Status,case when  MAX(AVG_IA_OUT_JITTER) >= MIN(ThresholdValues.RISING_IJ) then '3' else case when MAX(AVG_IA_OUT_JITTER) <= MIN(ThresholdValues.FALLING_IJ)   then '1' else case when MAX(AVG_IA_OUT_JITTER) > MIN(ThresholdValues.FALLING_IJ) then '2' end end end as maxValStatus from "+videoSDTable+
               " join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
               whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+videoSDTable+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        nfLogger.finer("IPDVJitter Query ::"+qry);
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByLatency(TimeObject timeObj,int limit){
    	return getTopCallPathsByLatency(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByLatency(TimeObject timeObj, String srcName){
        return getTopCallPathsByLatency(timeObj, 5, srcName);
    }

    /**
     * One-way latency from the voice table: minVal and maxVal come from MIN_OWLATENCY and
     * MAX_OWLATENCY, and Status rates the average. maxValStatus rates MAX(MAX_OWLATENCY), so one
     * high sample can mark a probe '3' while its average stays lower.
     */
    public String getTopCallPathsByLatency(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWLATENCY) as minVal,MAX(MAX_OWLATENCY) as maxVal,ROUND(AVG(AVG_OWLATENCY)"+roundFunc+",0) as avgVal, case when  AVG(AVG_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '3' else case when AVG(AVG_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '1' else case when AVG(AVG_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '2' end end end as Status,case when  MAX(MAX_OWLATENCY) >= MIN(ThresholdValues.RISING_LATENCY) then '3' else case when MAX(MAX_OWLATENCY) <= MIN(ThresholdValues.FALLING_LATENCY)  then '1' else case when MAX(MAX_OWLATENCY) > MIN(ThresholdValues.FALLING_LATENCY) then '2' end end end as maxValStatus from "+voipJitterSD+
                    " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
                    whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+voipJitterSD+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        nfLogger.finer("Latency Query ::"+qry);
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit){
    	return getTopCallPathsByVideoLatency(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByVideoLatency(TimeObject timeObj, String srcName){
        return getTopCallPathsByVideoLatency(timeObj, 5, srcName);
    }

    /**
     * Same shape as getTopCallPathsByLatency, but it reads the OWTT columns from the video table
     * and still rates them with RISING_LATENCY and FALLING_LATENCY.
     */
    public String getTopCallPathsByVideoLatency(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String videoSDTable = DynamicTableHandler.getInstance().getVideoSDTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,MIN(MIN_OWTT) as minVal,MAX(MAX_OWTT) as maxVal,ROUND(AVG(AVG_OWTT)"+roundFunc+",0) as avgVal, case when  AVG(AVG_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '3' else case when AVG(AVG_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY)  then '1' else case when AVG(AVG_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '2' end end end as Status,case when  MAX(MAX_OWTT) >= MIN(ThresholdValues.RISING_LATENCY) then '3' else case when MAX(MAX_OWTT) <= MIN(ThresholdValues.FALLING_LATENCY)  then '1' else case when MAX(MAX_OWTT) > MIN(ThresholdValues.FALLING_LATENCY) then '2' end end end as maxValStatus from "+videoSDTable+
                    " join ProbeGroup on ProbeGroup.PROBE_ID = "+videoSDTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
                    whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+videoSDTable+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByMOS(TimeObject timeObj,int limit){
    	return getTopCallPathsByMOS(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByMOS(TimeObject timeObj, String srcName){
        return getTopCallPathsByMOS(timeObj, 5, srcName);
    }

    /**
     * MOS is stored scaled by 100, so each value is divided by 100 before comparison. Higher is
     * better, so the codes run the other way from the jitter queries: at or above RISING_MOS gives
     * '1', above FALLING_MOS '2', else '3'. With rising 4.0 and falling 3.0, an AVG_MOS of 360
     * gives 3.6 and '2'. minValStatus rates the lowest MIN_MOS. Sorting by avgVal descending ranks
     * the best MOS first.
     */
    public String getTopCallPathsByMOS(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String voipJitterTable = DynamicTableHandler.getInstance().getVoipJitterTable(stTime,endTime);
        String whereClause = getSrcWhereClause(srcName);
        String qry = "select  "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN(ProbeGroup.PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,MIN(Target.TARGET_ID) as TARGET_ID,"+
                     "ROUND(MIN(MIN_MOS/100)"+roundFunc+",1) minVal,ROUND(MAX(MAX_MOS/100)"+roundFunc+",1) maxVal,ROUND(AVG(AVG_MOS)/100"+roundFunc+",1) as avgVal,"+
                     "case when AVG(AVG_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '1' else case when  AVG(AVG_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '2' else case when AVG(AVG_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '3' end end end as Status,"+
                     "case when MIN(MIN_MOS)/100 >= MIN(ThresholdValues.RISING_MOS) then '1' else case when  MIN(MIN_MOS)/100 > MIN(ThresholdValues.FALLING_MOS) then '2' else case when MIN(MIN_MOS)/100 <= MIN(ThresholdValues.FALLING_MOS) then '3' end end end as minValStatus "+
                     " from "+voipJitterTable+
                     " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID where "+
                    whereClause+" COLLECTIONTIME >= '"+stTime+"' and COLLECTIONTIME <= '"+endTime+"' group by "+voipJitterTable+".PROBE_ID"+" ORDER BY avgVal desc  "+getLimitSuffix(limit)+" ";
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit){
    	return getTopCallPathsByPacketLoss(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByPacketLoss(TimeObject timeObj, String srcName){
        return getTopCallPathsByPacketLoss(timeObj, 5, srcName);
    }

    /**
     * The total-stats join matches both probe and collection time, so only samples present in both
     * tables count. totalPackets is SUM(TOTALCOMPLETIONS) * 1000. Status rates
     * AVG(PACKETLOSS_PERC) and maxValStatus the largest percentage, against the PACKETLOSS
     * thresholds. The time bounds name the voice table because both joined tables have a
     * COLLECTIONTIME column.
     */
    public String getTopCallPathsByPacketLoss(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable( stTime,endTime);
        String voipJitterSD = DynamicTableHandler.getInstance().getVoipJitterSDTable( stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        String groupByExpression = getGroupByExpression(voipJitterSD,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String whereClause = getSrcWhereClause(srcName);

        String qry = "select "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN("+voipJitterSD+".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+
                     "MIN(Target.TARGET_ID) as TARGET_ID,MIN(PACKETLOSS_PERC) as minVal,MAX(PACKETLOSS_PERC) as maxVal,ROUND(AVG(PACKETLOSS_PERC)"+roundFunc+",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets, case when  (AVG(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '3' else case when (AVG(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '1' else case when (AVG(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '2' end end end as Status, case when  (MAX(PACKETLOSS_PERC)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '3' else case when (MAX(PACKETLOSS_PERC)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '1' else case when (MAX(PACKETLOSS_PERC)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '2' end end end as maxValStatus from "+voipJitterSD+
                    " join ProbeGroup on ProbeGroup.PROBE_ID = "+voipJitterSD+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join "+totalStatsTable+ " on ( "+totalStatsTable+".PROBE_ID = "+voipJitterSD+".PROBE_ID and "+ totalStatsTable+".COLLECTIONTIME = "+voipJitterSD+".COLLECTIONTIME) " +
                    "where "+whereClause+" "+voipJitterSD+".COLLECTIONTIME >= '"+stTime+"' and "+voipJitterSD+".COLLECTIONTIME <= '"+endTime+"' group by ProbeGroup.PROBE_ID order by avgVal desc "+getLimitSuffix(limit)+" ";
        return qry;
    }

    /**
     * No source filter; the limit passes through unchanged.
     */
    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit){
    	return getTopCallPathsByVideoPacketLoss(timeObj, limit, null);
    }

    /**
     * Source-filtered form with a fixed limit of five rows.
     */
    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj, String srcName){
        return getTopCallPathsByVideoPacketLoss(timeObj, 5, srcName);
    }

    /**
     * Works like getTopCallPathsByPacketLoss on the video table, but the loss is a count: avgVal
     * holds SUM(TOTAL_PKT_LOST), and Status compares that sum against the PACKETLOSS thresholds
     * while maxValStatus uses the largest single TOTAL_PKT_LOST.
     */
    public String getTopCallPathsByVideoPacketLoss(TimeObject timeObj,int limit, String srcName){
        java.sql.Timestamp stTime = timeObj.startTime;
        java.sql.Timestamp endTime = timeObj. endTime;
        String totalStatsTable = DynamicTableHandler.getInstance().getTotalStatsTable( stTime,endTime);
        String videoDataTable = DynamicTableHandler.getInstance().getVideoDataTable( stTime,endTime);
        String timeColumn = "COLLECTIONTIME";
        String groupByExpression = getGroupByExpression(videoDataTable,timeColumn,timeObj.getInt("timeUnit"),timeObj.getTimeZone());
        String whereClause = getSrcWhereClause(srcName);

        String qry = "select "+getLimitPrefix(limit)+" MIN(Collector.COLLECTORNAME) as COLLECTORNAME  , MIN("+videoDataTable+".PROBE_ID) as PROBE_ID,MIN(Source.SOURCE_ID) as SOURCE_ID,MIN(ROUTER_DISPLAYNAME) as SOURCENAME,MIN(TARGETNAME) as TARGETNAME,"+
                     "MIN(Target.TARGET_ID) as TARGET_ID,MIN(TOTAL_PKT_LOST) as minVal,MAX(TOTAL_PKT_LOST) as maxVal,ROUND(SUM(TOTAL_PKT_LOST)"+roundFunc+",2) as avgVal,(SUM(TOTALCOMPLETIONS)*1000) as totalPackets, case when  (SUM(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '3' else case when (SUM(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '1' else case when (SUM(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '2' end end end as Status, case when  (MAX(TOTAL_PKT_LOST)) >= MIN(ThresholdValues.RISING_PACKETLOSS) then '3' else case when (MAX(TOTAL_PKT_LOST)) <= MIN(ThresholdValues.FALLING_PACKETLOSS) then '1' else case when (MAX(TOTAL_PKT_LOST)) > MIN(ThresholdValues.FALLING_PACKETLOSS) then '2' end end end as maxValStatus from "+videoDataTable+
                    " join ProbeGroup on ProbeGroup.PROBE_ID = "+videoDataTable+".PROBE_ID join Collector on Collector.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join Source on Source.SOURCE_ID = Collector.SOURCE_ID join NetFlow_Router on NetFlow_Router.ROUTER_ID=Source.SRC_ROUTER_ID join Target on Target.TARGET_ID = ProbeGroup.TARGET_ID join ThresholdValues on ThresholdValues.PROBEGROUP_ID = ProbeGroup.PROBEGROUP_ID join "+totalStatsTable+ " on ( "+totalStatsTable+".PROBE_ID = "+videoDataTable+".PROBE_ID and "+ totalStatsTable+".COLLECTIONTIME = "+videoDataTable+".COLLECTIONTIME) " +
                    "where "+whereClause+" "+videoDataTable+".COLLECTIONTIME >= '"+stTime+"' and "+videoDataTable+".COLLECTIONTIME <= '"+endTime+"' group by ProbeGroup.PROBE_ID order by avgVal desc "+getLimitSuffix(limit)+" ";
        nfLogger.finer("PacketLoss Query ::"+qry);
        return qry;
    }

    /**
     * Wraps the column in DATE_FORMAT: DATE gives '%Y-%m-%d' and NUMERIC_MONTH gives '%m'; any
     * other code returns an empty string. dateFormat("t", DATE) yields
     * "DATE_FORMAT(t,'%Y-%m-%d')".
     */
    public String dateFormat( String timeColumn ,int pattern) {
        String format = "";
        switch( pattern ) {
            case DATE:
                format = "DATE_FORMAT(" + timeColumn + ",'%Y-%m-%d')";
                break;
            case NUMERIC_MONTH:
                format = "DATE_FORMAT(" + timeColumn + ",'%m')";
                break;
        }
        return format;
    }

    /**
     * Chooses a complete label for a time unit code: 10 or 11 gives date and time to the second, 7
     * day, short month, year and short weekday, 5 day-month-year, 2 short month and year. Unknown
     * codes fall back to the full date-time, so this never returns null.
     */
    public String getDateFormatFull(String timeColumn, int timeUnit){
        String format = null;
        if( timeUnit == 11 || timeUnit == 10 )
            format = "%d-%m-%Y %H:%i:%s";
        else if( timeUnit == 7 )
            format = "%d %b, %Y  %a";
        else if( timeUnit == 5 )
            format = "%d-%m-%Y";
        else if( timeUnit == 2 )
            format = "%b, %Y";
        else
            format = "%d-%m-%Y %H:%i:%s";
        // For column x and code 5 the result is "DATE_FORMAT(x,'%d-%m-%Y')".
        String prefix = "DATE_FORMAT("+timeColumn +",";
        String suffix = "'"+format+"')";
        return prefix+suffix;
    }

    /**
     * Delegates with an empty table name, which the three-argument form does not use in the text.
     */
    public String getDateFormat(String timeColumn, int timeUnit){
        return getDateFormat("",timeColumn,timeUnit);
    }

    /**
     * Gives a short label: hour for 10 or 11, short weekday for 7, day of month for 5, short month
     * name for 2. Any other code returns null, which string concatenation turns into the text
     * "null", so callers must pass one of these codes.
     */
    public String getDateFormat(String table, String timeColumn, int timeUnit){
        String format = null;
        if( timeUnit == 11 || timeUnit == 10 )
            format = "%H";
        else if( timeUnit == 7 )
            format = "%a";
        else if( timeUnit == 5 )
            format = "%d";
        else if( timeUnit == 2 )
            format = "%b";
        else
            return null;
        // For column x and code 7 the result is "DATE_FORMAT(x,'%a')".
        String prefix = "DATE_FORMAT("+timeColumn +",";
        String suffix = "'"+format+"')";
        return prefix+suffix;
    }


    /**
     * Builds the time-bucket key on the zone-shifted column: 10 or 11 gives '%H', so the key is
     * only the hour of day; 5 or 7 gives '%y-%m-%d', one bucket per calendar day; 12 returns the
     * shifted column itself, so each distinct timestamp is its own group. Other codes return null.
     */
    public String getGroupByExpression(String table, String timeColumn,int timeUnit, String timeZone){
        String offSetCol = TimeZoneUtil.addOffsetToDateQuery(table + "." + timeColumn, NetFlowUtil.dbType, timeZone);
        String groupByExpression = null;
        String prefix = "";
        String suffix = "";
        if(timeUnit == 11 || timeUnit == 10){
            groupByExpression = "%H";
            prefix = "DATE_FORMAT("+offSetCol +",";
            suffix = "'"+groupByExpression+"')";
        }
        else if(timeUnit == 7 || timeUnit == 5){
            groupByExpression = "%y-%m-%d";
            prefix = "DATE_FORMAT("+offSetCol +",";
            suffix = "'"+groupByExpression+"')";
        }
        		else if(timeUnit == 12){
            // Surrounded by spaces because the caller drops it straight into SELECT and GROUP BY
            // lists.
            prefix = " "+offSetCol+" ";
        }
        else{
            return null;
        }
        return prefix+suffix;

    }
    /**
     * Text placed right after SELECT; this dialect puts the limit at the end, so it is empty here.
     */
    public String getLimitPrefix(int limit){
        return "";
    }

    /**
     * Any negative limit drops the clause and returns every row; zero still yields "LIMIT 0".
     */
    public String getLimitSuffix(int limit){
        if(limit < 0)return "";
        return "LIMIT "+limit;
    }

    /**
     * String form of the prefix, also empty for this dialect.
     */
    public String getLimitPrefix(String limit){
        return "";
    }

    /**
     * Takes the limit as text with no range check, so whatever is passed lands after LIMIT.
     */
    public String getLimitSuffix(String limit){
        return "LIMIT "+limit;
    }
    /**
     * Empty for null or "" so every probe is included; otherwise it adds the probe match with
     * quotes doubled.
     */
    private String isProbeIdEquals(String probeId) {
        String result = "";
        if(probeId != null && !probeId.equals("")) {
            result = " and ProbeGroup.PROBE_ID='"+escapeQuotes(probeId)+"'";
        }
        return result;
    }

    /**
     * Null and "" both yield no filter; the result ends with " and " so the caller must follow it
     * with another condition.
     */
    private String getSrcWhereClause(String srcName) {
        String result = "";
        if ( srcName != null && !srcName.equals("")) {
            result = "NetFlow_Router.ROUTER_DISPLAYNAME='"+escapeQuotes(srcName)+"' and ";
        }
        return result;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeQuotes(String value) {
        // A value such as it's becomes it''s; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Null info and PDF requests get no limit; otherwise the page number and length select the
     * window.
     */
    public String getLimitSuffix(IpslaReportObject tableInfo) {
    	if(tableInfo == null || tableInfo.isFromPdfRequest) {
    		return "";
    	}
    	return getLimitSuffix( tableInfo.getPageNumber(), tableInfo.getPageLength() );
    }


    public String getLimitSuffix(int pageNumber, int pageLength) {
    	// A -1 in either argument means the caller wants every row.
    	if( pageNumber == -1 || pageLength == -1 ) {
    		return "";
		}
		// Pages are 1-based: page 3 with length 25 starts at (3 - 1) * 25 = 50, giving "LIMIT
		// 50,25".
		int startIndex = ( pageNumber - 1 ) * pageLength;
		int noOfRecords = pageLength;
		return "LIMIT "+startIndex+","+noOfRecords;
    }


    /**
     * Same as the three-argument form with no suffix, so the column is followed only by the prefix
     * literal.
     */
    public String concat( String column, String prefix ) {
    	return concat(column, prefix, null);
    }

    /**
     * Either literal may be null and is then left out; concat("c", "P_", null) gives "
     * CONCAT('P_',c)". The prefix and suffix are wrapped in quotes as is, while the column is
     * added as an SQL expression.
     */
    public String concat( String column, String prefix, String suffix ) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(" CONCAT(");
    	if( prefix != null ) {
    		buffer.append( "'"+prefix+"'," );
    	}
    	buffer.append( column );
    	if( suffix != null ) {
    		buffer.append( ",'"+suffix+"'" );
    	}
    	buffer.append(")");
    	return buffer.toString();
    }

    // Returns the query unchanged; subclasses may rewrite it for paging
    public String constructLimitQuery(String qry, IpslaReportObject tableInfo) {
    	// The base dialect already puts paging in the LIMIT suffix, so nothing is rewritten here.
    	return qry;
    }
    
    /**
     * Same pass-through for callers that give the page numbers directly; the arguments are not
     * used in this form.
     */
    public String constructLimitQuery(String qry, int pageNumber, int pageLength, int noOfRecords) {
    	return qry;
    }
}
