/*
 * Builds SQL text for reading, counting, updating and deleting flow events and alert events. Each
 * builder also appends bind values to a caller-supplied LinkedList, in the same order as the ?
 * markers it writes, and the caller hands both to execute, executeSelect or
 * executeQueryForSingleValue. Request parameters for status, criteriaList, oper, time window, sort
 * and paging become WHERE, ORDER BY and paging clauses. getValues and getCriteriaList are the
 * shared helpers that write placeholders and push values together. Paging text depends on
 * NetFlowUtil.dbType; a few methods instead return SelectQueryImpl objects for the persistence
 * API.
 */
package com.adventnet.nba.client.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nba.client.util.NbaQueryUtil;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class NbaApiQueryUtil {
	public static long execute(String query) {
	    return NbaQueryUtil.execute(query, null);
	}
	
	public static long execute(String query, LinkedList whereCri) {
	    return NbaQueryUtil.execute(query, whereCri);
	}
	
	public static Object[] executeSelect(String query) {
	    return NbaQueryUtil.executeSelect(query, null);
	}
	
	public static Object[] executeSelect(String query,LinkedList whereCri) {
	    return NbaQueryUtil.executeSelect(query, whereCri);
	}
	
	/**
	 * Opens its own connection, binds whereCri through NbaQueryUtil.setStmtValues and returns the
	 * first column of the first row as a string. Any exception is printed, not thrown, so both "no
	 * row" and "failure" come back as the initial empty string.
	 */
	public static String executeQueryForSingleValue(String query,LinkedList whereCri) {
	    String result = "";
	    ResultSet rs = null;
	    Connection conn = null;
	    PreparedStatement stmt = null;
	    try {
	    	conn = RelationalAPI.getInstance().getConnection();
	    	stmt = conn.prepareStatement(query);
	    	NbaQueryUtil.setStmtValues(conn, stmt, whereCri);
			rs = stmt.executeQuery();
	        // Only the first row is read; any further rows are ignored.
	        if(rs.next()) {
	            result = rs.getString(1);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (stmt != null) {
	                stmt.close();
	            }
	            if (conn != null) {
	                conn.close();
	            }
	        } catch (Exception ee) {
	            ee.printStackTrace();
	        }
	    }
	    return result;
	}
	
	/**
	 * Builds the paged event list over NBA_FE. Binds are pushed in text order: status codes, then
	 * the two STARTON timestamps, then criteria values. For URIs containing "/v2" with a filter
	 * map, attack names become PROBLEMCLASS criteria joined by OR and state names become status
	 * codes. Otherwise criteriaList, status and oper come from the request.
	 */
	public static String getFlowEventQuery(HttpServletRequest request,String tZone, HashMap filter,long totRecs,LinkedList whereCri)
	{
		StringBuffer query = new StringBuffer();
		String selectList = " EVID, STREAM, PROBLEM, RSCNAME, SUMMARY, SEVERITY, STARTON, ENDON, STATUS, KIND, OFFENDERS, TARGETS, TRANSITS, PROBLEMCLASS, HITS ";
		query.append("select "+ selectList +" from NBA_FE");
		// Status "1" is used when no status parameter is given, or when the /v2 state list names
		// none of Open, Close or Ignore.
		String status = String.valueOf(1L);
		String st = request.getParameter("status");
		String critlist="";
		String subCriteria="";
		String andOr="";
		if(request.getRequestURI().contains("/v2") && filter != null)
		{
			// Example: a list of ["DDos","Scans"] yields
			// "(PROBLEMCLASS-PROBLEM,3_-1)@@(PROBLEMCLASS-PROBLEM,4_-1)". getCriteriaList turns
			// that into two PROBLEMCLASS=? tests joined by OR, binding 3 and 4.
			ArrayList ls=(filter.get("NFA_Attacks") != null)?(ArrayList)filter.get("NFA_Attacks"):new ArrayList();
			if(ls.size() > 0)
			{
				if(ls.contains("DDos"))
				{
					critlist="(PROBLEMCLASS-PROBLEM,3_-1)";
				}
				if(ls.contains("Scans"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,4_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,4_-1)";
				}
				if(ls.contains("Bad_Src-Dst"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,1_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,1_-1)";
				}
				if(ls.contains("Suspect_Flows"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,2_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,2_-1)";
				}
				// andOr is set to OR whenever the list is non-empty, even if no listed name
				// matched.
				andOr="OR";
			}
			// Example: ["Open","Ignore"] gives "1,3", which getValues turns into STATUS IN ( ? , ?
			// ) binding 1 and 3.
			ArrayList lis=(filter.get("NFA_Attacks_State") != null)?(ArrayList)filter.get("NFA_Attacks_State"):new ArrayList();
			if(lis.size() > 0)
			{
				if(lis.contains("Open"))
				{
					subCriteria= "1";
				}
				if(lis.contains("Close"))
				{
					subCriteria= (subCriteria.length() == 0)?"2":subCriteria+",2";
				}
				if(lis.contains("Ignore"))
				{
					subCriteria= (subCriteria.length() == 0)?"3":subCriteria+",3";
				}
				status= (subCriteria.length() == 0)?status:subCriteria;
			}
		}
		else
		{
			// The criteriaList request parameter takes precedence over a request attribute of the
			// same name.
			critlist = (request.getParameter("criteriaList") != null)?request.getParameter("criteriaList"):(String)request.getAttribute("criteriaList");
			if(st != null && !"".equalsIgnoreCase(st))
			{
				status = st;
			}
			andOr = request.getParameter("oper");
		}
		
		// getValues must run before the timestamps are added, because its placeholders come first
		// in the text. A non-numeric status makes Long.parseLong throw NumberFormatException.
		query.append(" where STATUS IN "+getValues(status,whereCri));
		String fTime = request.getParameter("StartTime");
		String tTime = request.getParameter("EndTime");
		String tFrame = request.getParameter("TimeFrame");
		// The BETWEEN clause is added only when both returned strings are non-null.
		// Timestamp.valueOf needs them in yyyy-mm-dd hh:mm:ss form.
		String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
		if(stEdTime[0]!=null && stEdTime[1]!=null)
		{
			query.append(" and ");
			query.append(" STARTON between ? and ? ");
			whereCri.add(Timestamp.valueOf(stEdTime[0]));
			whereCri.add(Timestamp.valueOf(stEdTime[1]));
		}
		if(critlist != null && !"".equalsIgnoreCase(critlist))
		{
			query.append(" and (");
			query.append(getCriteriaList(critlist,andOr,whereCri));
			query.append(")");
		}
		String sortby = request.getParameter("sortByColumn");
		String sortorder = request.getParameter("sortByType");
		// Sort column and direction go into the text only after isSafeSort accepts them; otherwise
		// rows are ordered newest STARTON first.
		if(isSafeSort(sortby, sortorder))
		{
			query.append(" order by ");
			query.append(sortby);
			query.append(" ");
			query.append(sortorder);
		}
		else
		{
			query.append(" order by STARTON desc");
		}
		// Page defaults to 1 and rows to 100. Example: page 3 with 50 rows gives offset (3-1)*50 =
		// 100.
		long pcount = Long.parseLong((request.getParameter("pageCount")!= null)?request.getParameter("pageCount"):"1");
		long rcount = Long.parseLong((request.getParameter("rows")!= null)?request.getParameter("rows"):"100");
		long toffset = (pcount-1)* rcount;
		switch(NetFlowUtil.dbType)
		{
		case 0 :
			query.append(" limit ");
			// Requests rcount+1 rows, one more than the page size.
			query.append(rcount+1);
			query.append(" offset ");
			query.append(toffset);
		return query.toString();
		
		case 1 :
			// MSSQL has no LIMIT here, so the total record count is passed in to size the nested
			// TOP queries.
			return getOffsetQueryForMssql(query, rcount, pcount, selectList,totRecs);
		
		case 2 :
			query.append(" limit ");
			query.append(toffset);
			query.append(",");
			query.append(rcount+1);
		return query.toString();
		}
		// Any other dbType value returns the query without paging.
		return query.toString();
	}
	
	/**
	 * Lists alert events joined to their profiles. Each filter is optional, and isCrit records
	 * whether an earlier clause exists, so " and " is written only between clauses and WHERE only
	 * when at least one was added.
	 */
	public static String getAlertEventQuery(HttpServletRequest request, String tZone,long totRecds,LinkedList whereCri){
		
		StringBuffer query = new StringBuffer();
		String selectList = "A.PROFILE_ID, A.PROFILE_NAME, EVID, STARTON, ENDON, EVENT_MESSAGE";
		query.append("select "+ selectList + " from NBA_AlertProfile as A JOIN NBA_FE_Alert as B on A.PROFILE_ID=B.PROFILE_ID ");
		
		String profileID = request.getParameter("profileID");
		
		StringBuilder whereCrit = new StringBuilder();
		boolean isCrit = Boolean.FALSE;
		// A missing profileID or "-1" means all profiles. Any other value must parse as a long.
		if(profileID != null && !"-1".equalsIgnoreCase(profileID)){
			whereCrit.append(" B.PROFILE_ID = ?");
			isCrit = Boolean.TRUE;
			whereCri.add(Long.parseLong(profileID));
		}
		
		String fTime = request.getParameter("StartTime");
		String tTime = request.getParameter("EndTime");
		String tFrame = request.getParameter("TimeFrame");
		
		// Unlike the event list, the time window is applied only when both explicit times or a
		// time frame are supplied. The two bound values here are the strings as returned, not
		// Timestamp objects.
		if((fTime != null && tTime != null) || tFrame != null){
			  
			String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
			if(stEdTime[0]!=null && stEdTime[1]!=null)
			{	
				if(isCrit)
					whereCrit.append(" and ");
				whereCrit.append(" STARTON between ? and ? ");
				whereCri.add(stEdTime[0]);
				whereCri.add(stEdTime[1]);
				isCrit = Boolean.TRUE;
				
			}
		}
		
		String critlist = request.getParameter("criteriaList");
		String andOr = request.getParameter("oper");
		if(critlist != null && !"".equalsIgnoreCase(critlist))
		{
			String critlist1 = getCriteriaList(critlist,andOr,whereCri);
			
			if(isCrit)
				whereCrit.append(" and ");
			whereCrit.append("(");
			whereCrit.append(critlist1);
			whereCrit.append(")");
			isCrit = Boolean.TRUE;
		}
		
		if(isCrit){
			query.append(" where ").append(whereCrit.toString()).append(" ");
		}
		
		String sortby = request.getParameter("sortByColumn");
		String sortorder = request.getParameter("sortByType");
		if(isSafeSort(sortby, sortorder))
		{
			query.append(" order by ");
			query.append(sortby);
			query.append(" ");
			query.append(sortorder);
		}
		else
		{
			query.append(" order by STARTON desc");
		}
		
		// Paging applies only when both page and rows are non-empty. No extra row is requested
		// here, unlike getFlowEventQuery.
		String pcount = request.getParameter("page");
		String rcount = request.getParameter("rows");
		if(pcount!= null && !"".equalsIgnoreCase(pcount) && rcount != null && !"".equalsIgnoreCase(rcount)){
		
			long toffset = (Long.parseLong(pcount)-1)* Long.parseLong(rcount);
			switch(NetFlowUtil.dbType)
			{
				case 0 :
				    query.append(" limit ");
				    query.append(rcount);
				    query.append(" offset ");
				    query.append(toffset);
				    return query.toString();
				
				case 1 :
					// The "A." prefixes are stripped because the MSSQL wrapper selects these
					// columns from derived tables, where the A alias is not visible.
					return getOffsetQueryForMssql(query, Long.parseLong(rcount), Long.parseLong(pcount), selectList.replace("A.", ""), totRecds);
				
				case 2 :
				    query.append(" limit ");
				    query.append(toffset);
				    query.append(",");
				    query.append(rcount);
				    return query.toString();
			}
		}
		return query.toString();
	}
	
	/**
	 * Expects one bind value, the EVID, supplied by the caller.
	 */
	public static String getEventSummaryQuery()
	{
		StringBuilder qry = new StringBuilder();
		qry.append(" select A.EVID, KIND,STREAM,PROBLEM,PROBLEMCLASS,SUMMARY, B.LDIST_SIP,B.LDIST_DIP ");
		qry.append(" from NBA_FE as A JOIN NBA_FE_SDAgg as B on A.EVID=B.EVID where A.EVID=?");
		return qry.toString();
	}
	
	public static String getEventDetailQuery()
	{
		StringBuilder qry = new StringBuilder();
		qry.append(" select A.EVID,STATUS,KIND,STREAM,PROBLEM,PROBLEMCLASS,SEVERITY,STARTON,ENDON,SUMMARY,");
		qry.append("B.SUM_OCTETS,B.SUM_PACKETS,B.CNT_FLOWS,B.LDIST_SIP,B.LDIST_DIP,B.LDIST_SNET,B.LDIST_DNET,B.LDIST_SPORT,");
		qry.append("B.LDIST_DPORT,B.LDIST_APP,B.LDIST_ICMPPORT,B.LDIST_TCPFLAGS,B.LDIST_PROTO,B.LDIST_TOS,B.LDIST_RIP,B.LDIST_IN_INTF,B.LDIST_OUT_INTF,B.LDIST_CONN");
		qry.append(" from NBA_FE as A JOIN NBA_FE_SDAgg as B on A.EVID=B.EVID where A.EVID=?");
		return qry.toString();
	}

	/**
	 * The status is pushed first because the SET placeholder comes before the IN list. Example:
	 * evId "5,9" with status "2" gives "update NBA_FE set STATUS=? where EVID in ( ? , ? )" with
	 * binds [2, 5, 9].
	 */
	public static String updateStatusQuery(String evId,String status,LinkedList whereCri)
	{
		StringBuilder qry = new StringBuilder();
		whereCri.add(Long.parseLong(status));
		qry.append(" update NBA_FE set STATUS=? where EVID in "+getValues(evId,whereCri));
		return qry.toString();
	}
	
	/**
	 * evId is a comma-separated list of numeric ids, each bound as a long through getValues.
	 */
	public static String deleteEventQuery(String evId,LinkedList whereCri)
	{
		StringBuilder qry = new StringBuilder();
		qry.append(" delete from NBA_FE where EVID  in "+getValues(evId,whereCri));
		return qry.toString();
	}

	/**
	 * Parses "(name,value)@@(name,value)" entries into predicates joined by andOr, pushing one or
	 * two bind values per entry. The result has no outer parentheses; each caller wraps it in "("
	 * and ")".
	 */
	public static String getCriteriaList(String critlist,String andOr,LinkedList whereCri)
	{
		if(critlist != null && !"".equalsIgnoreCase(critlist))
		{
			// Any entry whose name is not in cnameList makes the whole result " 1=1 ", which drops
			// every criterion and its bound values.
			String[] clist= critlist.split("@@");
			// Recording the starting size lets both rollback paths remove only values this call
			// added, leaving earlier status and time binds in place.
			int bound = whereCri.size();
			StringBuilder criStr = new StringBuilder();
			
			ArrayList cnameList=new ArrayList();
			cnameList.add("PROBLEMCLASS-PROBLEM");
			cnameList.add("OFFENDERS");
			cnameList.add("TARGETS");
			cnameList.add("OFNGEO");
			cnameList.add("TGTGEO");
			cnameList.add("OFNTOPO");
			cnameList.add("TGTTOPO");
			cnameList.add("TRANSITS");
			cnameList.add("SEVERITY");
			cnameList.add("KIND");
			cnameList.add("RSCNAME");
			for(int i=0;i<clist.length;i++){
				StringBuilder value = new StringBuilder();
				// The first and last characters of each entry are dropped and the rest is split on
				// commas. Example: "(SEVERITY,3)" gives ["SEVERITY","3"]. A value containing a
				// comma keeps only the part before that comma.
				String[] cpair = clist[i].substring(1,clist[i].length()-1).split(",");
				String cname = cpair[0];
				if(!cnameList.contains(cname))
				{
					while(whereCri.size() > bound)
						whereCri.removeLast();
					return " 1=1 ";
				}
				
				String cval = cpair[1].trim();
				// The value is "class_problem", and a problem of -1 selects the whole class.
				// Example: "3_7" gives (PROBLEMCLASS= ? and PROBLEM= ?) binding 3 and 7; "3_-1"
				// gives PROBLEMCLASS=? binding 3.
				if("PROBLEMCLASS-PROBLEM".equalsIgnoreCase(cname))
				{
					String[] cpval = cval.split("_");
					if(!"-1".equalsIgnoreCase(cpval[1]))
					{	
						value.append(" (PROBLEMCLASS= ? and  PROBLEM= ? ) ");
						whereCri.add(Long.parseLong(cpval[0]));
						whereCri.add( Long.parseLong(cpval[1]));
					}
					else
					{
						value.append("PROBLEMCLASS=? ");
						whereCri.add(Long.parseLong(cpval[0]));
					}
				}
				else if("OFNGEO".equalsIgnoreCase(cname)||"TGTGEO".equalsIgnoreCase(cname)||"OFNTOPO".equalsIgnoreCase(cname)||"TGTTOPO".equalsIgnoreCase(cname))
				{
					// Each * becomes + and each $ becomes %, so a $ in the value acts as a LIKE
					// wildcard.
					cval=cval.replace("*","+");
					cval=cval.replace("$","%");
					// indexOf != 0 means the value does not start with "Not Available". Such
					// values also match summaries that lack the word Location; values starting
					// with "Not Available" use only the LIKE test.
					if(cval.indexOf("Not Available")!=0)
					{
						value.append("( SUMMARY like ?  or  SUMMARY not like '%Location%')");
					}
					else
						value.append("SUMMARY like ? ");
					whereCri.add("%"+cval+"%");
					
				}
				else if("OFFENDERS".equalsIgnoreCase(cname) || "TARGETS".equalsIgnoreCase(cname) || "TRANSITS".equalsIgnoreCase(cname))
				{
					value.append("SUMMARY").append(" like ? ");
					whereCri.add("%"+cval+"%");
				}
				else
				{
					// Only SEVERITY, KIND and RSCNAME reach this branch, and only names from
					// cnameList are written into the text. RSCNAME binds as a string; the other
					// two must parse as longs.
					value.append(cname).append("= ? ");
					whereCri.add(("RSCNAME".equalsIgnoreCase(cname)) ? cval :Long.parseLong(cval));
				}
	
				// The operator is checked only from the second entry on, so a single entry works
				// even when oper is absent.
				if(i == 0)
				{
					criStr.append(value.toString());
				}
				else
				{
					// the joining operator goes into the SQL text, so only AND / OR are accepted
					if(!"AND".equalsIgnoreCase(andOr) && !"OR".equalsIgnoreCase(andOr))
					{
						while(whereCri.size() > bound)
							whereCri.removeLast();
						return " 1=1 ";
					}
					criStr.append("  ").append(andOr).append(" ").append(value.toString());
				}
			}
			return criStr.toString();
		}
		return "";
	}
	
	
	/**
	 * Counts events with status 1 per PROBLEMCLASS, largest count first. The window is added when
	 * either bound is non-zero. Both bounds are formatted with SimpleDateFormat in the JVM default
	 * zone and parsed back by Timestamp.valueOf in that zone, so a zero bound becomes the epoch in
	 * local time.
	 */
	public static String getProblemClassEventCount(long stTime, long edTime,LinkedList whereCri)
	{
		StringBuffer clsQuery = new StringBuffer();
		clsQuery.append("select PROBLEMCLASS as cls, count(EVID) as count from NBA_FE where STATUS =");
		clsQuery.append("?");
		whereCri.add(1L);
		if(stTime !=0  || edTime !=0 )
		{
			SimpleDateFormat sdfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String ftime = sdfmt.format(stTime);
			String totime = sdfmt.format(edTime);
			clsQuery.append(" and STARTON between ");
			clsQuery.append("?");
			clsQuery.append(" and ");
			clsQuery.append("?");
			whereCri.add(Timestamp.valueOf(ftime));
			whereCri.add(Timestamp.valueOf(totime));
		}
		clsQuery.append(" group by PROBLEMCLASS order by count(EVID) desc ");
		return clsQuery.toString();
	}

	/**
	 * Repeats getFlowEventQuery's status, time and criteria logic without sort or paging. The
	 * count therefore covers the same rows the list pages through, and it feeds the totRecs
	 * argument for MSSQL paging. tableName is written into the text as given.
	 */
	public static String getTotalRecordsQuery(HttpServletRequest request,String tZone, String tableName, HashMap filter,LinkedList whereCri)
	{
		StringBuffer query = new StringBuffer();
		query.append("select count(*) from ").append(tableName);
		String status = String.valueOf(1L);
		String st = request.getParameter("status");
		String critlist="";
		String andOr="";
		String subCriteria="";
		if(request.getRequestURI().contains("/v2") && filter != null)
		{
			ArrayList ls=(filter.get("NFA_Attacks") != null)?(ArrayList)filter.get("NFA_Attacks"):new ArrayList();
			if(ls.size() > 0)
			{
				if(ls.contains("DDos"))
				{
					critlist="(PROBLEMCLASS-PROBLEM,3_-1)";
				}
				if(ls.contains("Scans"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,4_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,4_-1)";
				}
				if(ls.contains("Bad_Src-Dst"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,1_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,1_-1)";
				}
				if(ls.contains("Suspect_Flows"))
				{
					critlist=critlist.length() == 0 ?"(PROBLEMCLASS-PROBLEM,2_-1)":critlist+"@@(PROBLEMCLASS-PROBLEM,2_-1)";
				}
				andOr="OR";
			}
			ArrayList lis=(filter.get("NFA_Attacks_State") != null)?(ArrayList)filter.get("NFA_Attacks_State"):new ArrayList();
			if(lis.size() > 0)
			{
				if(lis.contains("Open"))
				{
					subCriteria= "1";
				}
				if(lis.contains("Close"))
				{
					subCriteria= (subCriteria.length() == 0)?"2":subCriteria+",2";
				}
				if(lis.contains("Ignore"))
				{
					subCriteria= (subCriteria.length() == 0)?"3":subCriteria+",3";
				}
				status= (subCriteria.length() == 0)?status:subCriteria;
			}
			
		}
		else
		{
			critlist = (request.getParameter("criteriaList") != null)?request.getParameter("criteriaList"):(String)request.getAttribute("criteriaList");
			if(st != null && !"".equalsIgnoreCase(st))
			{
				status = st;
			}
			andOr = request.getParameter("oper");
		}
		
		query.append(" where STATUS IN "+getValues(status,whereCri));
		
		String fTime = request.getParameter("StartTime");
		String tTime = request.getParameter("EndTime");
		String tFrame = request.getParameter("TimeFrame");
		String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
		if(stEdTime[0]!=null && stEdTime[1]!=null)
		{
			query.append(" and ");
			query.append(" STARTON between ? and ? ");
			if (whereCri != null) {
			    whereCri.add(Timestamp.valueOf(stEdTime[0]));
			    whereCri.add(Timestamp.valueOf(stEdTime[1]));
			}
		}
		if(critlist != null && !"".equalsIgnoreCase(critlist))
		{
			query.append(" and (");
			query.append(getCriteriaList(critlist,andOr,whereCri));
			query.append(")");
		}
		return query.toString();
	}
	
	/**
	 * Counts alert rows for one profile, or for all when profileID is -1. Placeholders are written
	 * even when whereCri is null; in that case the caller must supply the values some other way.
	 */
	public static String getProfileAlertCountQuery(HttpServletRequest request,Long profileID,String tZone,LinkedList whereCri)
	{
		StringBuilder query = new StringBuilder();
		query.append("select count(EVID) as EventID from NBA_FE_ALERT");
		
		StringBuilder whereCrit = new StringBuilder();
		boolean whereCl = Boolean.FALSE;
		if(profileID != -1){
			whereCrit.append(" PROFILE_ID=?");
			whereCl = Boolean.TRUE;
			if(whereCri != null)
				whereCri.add(profileID);
		}
		
		String fTime = request.getParameter("StartTime");
		String tTime = request.getParameter("EndTime");
		String tFrame = request.getParameter("TimeFrame");
		
		if((fTime != null && tTime != null )|| tFrame != null){
			String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
			if(stEdTime[0]!=null && stEdTime[1]!=null)
			{
				if(whereCl)
					whereCrit.append(" and ");
				
				whereCrit.append(" STARTON between ? and ?");
				whereCl = Boolean.TRUE;
				if(whereCri != null){
					whereCri.add(Timestamp.valueOf(stEdTime[0]));
					whereCri.add(Timestamp.valueOf(stEdTime[1]));
				}	
			}
		}
		
		if(whereCl){
			query.append(" where ").append(whereCrit.toString());
		}
		return query.toString();
	}
	
	/**
	 * Builds and runs the count immediately. Both millisecond bounds become timestamp strings
	 * through ReportDetailsUtil before Timestamp.valueOf parses them. The result string from
	 * executeQueryForSingleValue goes straight to Integer.parseInt.
	 */
	public static Integer getAlertCount(Long profileID, long startTime, long endTime){
		LinkedList whereCrit = new LinkedList();
		StringBuilder query = new StringBuilder("SELECT COUNT(EVID) AS EVENTID FROM NBA_FE_ALERT WHERE ");
		if(profileID != -1){
			query.append("PROFILE_ID=? AND ");
			whereCrit.add(profileID);
		}
		query.append("STARTON BETWEEN ? AND ?;");
		
		whereCrit.add(Timestamp.valueOf(ReportDetailsUtil.getInstance().getTimeStamp(startTime)));
		whereCrit.add(Timestamp.valueOf(ReportDetailsUtil.getInstance().getTimeStamp(endTime)));
		
		String totalCount = executeQueryForSingleValue(query.toString(),whereCrit);
		
		return Integer.parseInt(totalCount);
	}
	
	public static String getEventByColQuery(String col, HttpServletRequest request,String tZone, LinkedList whereCri)
	{
		// Supplies the fixed frame string "600000" as the fallback when the request has no
		// TimeFrame.
		return getEventByColQuery(col, request, tZone, "600000",whereCri);
	}
	
	/**
	 * Groups events by col, returning count, earliest and latest STARTON per value, largest count
	 * first. col goes into the text twice as given. Here criteria precede the time window, and the
	 * binds follow that same order.
	 */
	public static String getEventByColQuery(String col, HttpServletRequest request,String tZone,String tFrame, LinkedList whereCri)
	{
		StringBuilder query = new StringBuilder();
		String status = String.valueOf(1L);
		// A missing status parameter becomes "1"; an empty one also leaves status at "1".
		String st = (request.getParameter("status") != null)?request.getParameter("status"):"1";
		if(st != null && !"".equalsIgnoreCase(st))
		{
			status = st;
		}
		query.append(" select ").append(col).append(" as COLA, count(EVID) as count, MIN(STARTON), MAX(STARTON) from NBA_FE ");
		query.append(" where STATUS IN "+getValues(status,whereCri));
		String critlist = request.getParameter("criteriaList");
		String andOr = request.getParameter("oper");
		if(critlist != null && !"".equalsIgnoreCase(critlist))
		{
			String critlist1 = getCriteriaList(critlist,andOr,whereCri);
			query.append(" and (");
			query.append(critlist1);
			query.append(")");
		}
		String fTime = request.getParameter("StartTime");
		String tTime = request.getParameter("EndTime");
		// A TimeFrame request parameter overrides the frame passed in.
		tFrame =  (request.getParameter("TimeFrame") != null)?request.getParameter("TimeFrame"):tFrame;
		String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
		if(stEdTime[0]!=null && stEdTime[1]!=null)
		{
			query.append(" and ");
			query.append(" STARTON between ? and ? ");
			whereCri.add(Timestamp.valueOf(stEdTime[0]));
			whereCri.add(Timestamp.valueOf(stEdTime[1]));
		}
		query.append(" group by ").append(col).append(" order by count(EVID) desc");
		String pcount = request.getParameter("page");
		String rcount = request.getParameter("rows");
		return limitOffsetQuery(query, pcount, rcount);
	}

	
	/**
	 * Writes the base select and status filter, then relies on getCriteriaQuery for time,
	 * criteria, sort and paging. The same pattern is used by getTopNDeviceQuery and
	 * getTopInterface.
	 */
	public static String getTopNIpListQuery(HttpServletRequest request,String tZone,String tFrame, LinkedList whereCri)
	{
		StringBuilder query = new StringBuilder();
		String status = String.valueOf(1L);
		String st = (request.getParameter("status") != null)?request.getParameter("status"):"1";
		if(st != null && !"".equalsIgnoreCase(st))
		{
			status = st;
		}
		query.append("select EVID, SUMMARY, STARTON, ENDON, STATUS, KIND from NBA_FE");
		query.append(" where STATUS IN "+getValues(status,whereCri));
		return getCriteriaQuery(request, query, tZone, tFrame,whereCri);
	}

	public static String getTopNDeviceQuery(HttpServletRequest request,String tZone,String tFrame, LinkedList whereCri)
	{
		StringBuilder query = new StringBuilder();
		String status = String.valueOf(1L);
		String st = (request.getParameter("status") != null)?request.getParameter("status"):"1";
		if(st != null && !"".equalsIgnoreCase(st))
		{
			status = st;
		}
		query.append("select A.EVID, STARTON, ENDON, STATUS, KIND, B.LDIST_RIP from NBA_FE as A JOIN NBA_FE_SDAgg as B on A.EVID=B.EVID");
		query.append(" where STATUS IN "+getValues(status,whereCri));
		// Passes the fixed frame string "6000000" as the fallback when the request has no
		// TimeFrame.
		return getCriteriaQuery(request, query, tZone, "6000000",whereCri);
	}

	public static String getTopInterface(HttpServletRequest request,String tZone,String tFrame, LinkedList whereCri)
	{
		StringBuilder query = new StringBuilder();
		String status = String.valueOf(1L);
		String st = (request.getParameter("status") != null)?request.getParameter("status"):"1";
		if(st != null && !"".equalsIgnoreCase(st))
		{
			status = st;
		}
		query.append("select A.EVID, STATUS, QUERY_URL from NBA_FE as A JOIN NBA_FE_Util as B on A.EVID=B.EVID");
		query.append(" where STATUS IN "+getValues(status,whereCri));
		return getCriteriaQuery(request, query, tZone, tFrame,whereCri);
	}
	
	/**
	 * Appends to a query that already has a WHERE clause, so every addition starts with " and ".
	 * Binds are pushed in text order: timestamps, then criteria values.
	 */
	public static String getCriteriaQuery(HttpServletRequest request,StringBuilder query,String tZone,String tFrame,LinkedList whereCri)
	{
	    String fTime = request.getParameter("StartTime");
            String tTime = request.getParameter("EndTime");
            tFrame =  (request.getParameter("TimeFrame") != null)?request.getParameter("TimeFrame"):tFrame;
            String[] stEdTime = TimeZoneUtil.getStartEndTime(tFrame,fTime,tTime,tZone);
	    if(stEdTime[0]!=null && stEdTime[1]!=null)
	    {
	        query.append(" and ");
	        query.append(" STARTON between ? and ? ");
	        whereCri.add(Timestamp.valueOf(stEdTime[0]));
	        whereCri.add(Timestamp.valueOf(stEdTime[1]));
	    }
	    
	    String critlist = request.getParameter("criteriaList");
	    String andOr = request.getParameter("oper");
	    if(critlist != null && !"".equalsIgnoreCase(critlist))
	    {
	        String critlist1 = getCriteriaList(critlist,andOr,whereCri);
	        query.append(" and (");
	        query.append(critlist1);
	        query.append(")");
	    }
	    
	    String sortby = request.getParameter("sortByColumn");
	    String sortorder = request.getParameter("sortByType");
	    if(isSafeSort(sortby, sortorder))
	    {
	        query.append(" order by ");
	        query.append(sortby);
	        query.append(" ");
	        query.append(sortorder);
	    }
	    else
	    {
	        query.append(" order by STARTON desc");
	    }

	    
	    String pcount = request.getParameter("page");
	    String rcount = request.getParameter("rows");
	    if(pcount!= null && !"".equalsIgnoreCase(pcount) && rcount != null && !"".equalsIgnoreCase(rcount))
	    {
	        long toffset = (Long.parseLong(pcount)-1)* Long.parseLong(rcount);
	        switch(NetFlowUtil.dbType)
	        {
	        case 0 :
	            query.append(" limit ");
	            query.append(rcount);
	            query.append(" offset ");
	            query.append(toffset);
	            query.toString();
	            break;

	        case 1 :
	            // MSSQL returns everything up to the end of the page. Example: page 3 with 20 rows
	            // gives TOP 60, which includes the rows of pages 1 and 2. replaceFirst is
	            // case-sensitive and hits the first lowercase "select".
	            long elimit = toffset+Long.parseLong(rcount);
	            return query.toString().replaceFirst("select", "select TOP "+elimit);

	        case 2 :
	            query.append(" limit ");
	            query.append(toffset);
	            query.append(",");
	            query.append(rcount);
	            query.toString();
	            break;
	        }
	    }
		return query.toString();
	}
	
	/**
	 * Shared paging for queries built elsewhere. Without both page and rows the query is returned
	 * unpaged. Example: page 2 with 25 rows gives "limit 25 offset 25" for dbType 0 and "limit
	 * 25,25" for dbType 2. Rows are parsed as an int for these dialects, so values beyond int
	 * range throw.
	 */
	public static String limitOffsetQuery(StringBuilder query, String pcount, String rcount)
	{
		if(pcount!= null && !"".equalsIgnoreCase(pcount) && rcount != null && !"".equalsIgnoreCase(rcount))
		{
			long toffset = (Long.parseLong(pcount)-1)* Long.parseLong(rcount);
		    switch(NetFlowUtil.dbType)
				{
				case 0 :
				    query.append(" limit ");
				    query.append(Integer.parseInt(rcount));
				    query.append(" offset ");
				    query.append(toffset);
				return query.toString();
				
				case 1 :
				    long elimit = toffset+Long.parseLong(rcount);
				    return query.toString().replaceFirst("select", "select TOP "+elimit);
				
				case 2 :
				    query.append(" limit ");
				    query.append(toffset);
				    query.append(",");
				    query.append(Integer.parseInt(rcount));
				return query.toString();
				}
		}
		return query.toString();
	}
	
	/**
	 * Resolves the requested window and chooses a chart bucket width from its length. Returns the
	 * window bounds plus plotintvl (the bucket in milliseconds) and tQuery, an SQL expression that
	 * rounds STARTON into that bucket for the current database. Windows up to 1 h use 1 min
	 * buckets; up to 2 h, 2 min; up to 6 h, 5 min; up to 12 h, 10 min; up to 24 h, 30 min; up to 2
	 * d, 60 min; up to 7 d, 2 h; up to 30 d, 12 h; anything longer, 24 h.
	 */
	public static HashMap getTimeslotString(HttpServletRequest request, String tZone)
	{
			String fTime = request.getParameter("StartTime");
			String tTime = request.getParameter("EndTime");
			String tFrame = request.getParameter("TimeFrame");
			long ftimeL=0;
			long ttimeL = 0;
			HashMap valueMap = new HashMap();
			// The Vector is read by position: 0 and 1 hold the from and to strings, 2 and 3 the
			// same instants in milliseconds.
			Vector v = TimeZoneUtil.getAllStartEndTime(tFrame, fTime, tTime, tZone);
			
			ftimeL = (Long) v.get(2);
			ttimeL = (Long) v.get(3);
			valueMap.put("fromTimeMS",ftimeL);
			valueMap.put("toTimeMS",ttimeL);
			valueMap.put("fromTimeStr",(String) v.get(0));
			valueMap.put("toTimeStr",(String) v.get(1));
		
		String dbtype = NbaQueryUtil.getDbType();
		
		long interval = ttimeL-ftimeL;
		// Stays empty when the database type is not mysql, mssql or postgres.
		String tQuery = "";
		long plotInterval = 0L;
		if(interval<=1*60*60*1000L) 
		{
			plotInterval = 60000L;
			if(dbtype.equals("mysql")){
				// The MySQL form rebuilds an HHMMSS value with the minute floored to the bucket.
				// Example: 14:37 with 5-minute buckets gives 14*10000 + 7*5*100 = 143500, that is
				// 14:35:00.
				tQuery = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/1 )*1*100 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				// The MSSQL form counts whole minutes from date 0, floors them to the bucket by
				// integer division, then adds them back. Example: with 5-minute buckets, minute
				// count N becomes (N/5)*5.
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/1)*1,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,1)::timestamp ";
			}
		}
		else if(interval<=2*60*60*1000L) 
		{
			plotInterval = 2*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/2 )*2*100 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/2)*2,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,2)::timestamp ";
			}
		}
		else if(interval<=6*60*60*1000L) 
		{
			plotInterval = 5*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/5 )*5*100 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/5)*5,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,5)::timestamp ";
			}
		}
		else if(interval<=12*60*60*1000L) 
		{
			plotInterval = 10*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/10 )*10*100 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/10)*10,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,10)::timestamp ";
			}
		}
		else if(interval<=24*60*60*1000L) 
		{
			plotInterval = 30*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(STARTON, '%Y%m%d'),time_format(hour(STARTON)*10000+floor(minute(STARTON)/30 )*30*100 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/30)*30,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,30)::timestamp ";
			}
		}
		else if(interval<=2*24*60*60*1000L) 
		{
			plotInterval = 60*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/1 )*1*10000 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/60)*60,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,60)::timestamp ";
			}
		}
		else if(interval<=7*24*60*60*1000L) 
		{
			plotInterval = 2*60*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/2 )*2*10000 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/120)*120,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,120)::timestamp ";
			}
		}
		else if(interval<=30*24*60*60*1000L) 
		{
			plotInterval = 12*60*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/12 )*12*10000 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/720)*720,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,720)::timestamp ";
			}
		}
		else if(interval<=3*30*24*60*60*1000L) 
		{
			plotInterval = 24*60*60000L;
			if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			}
			else if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/1440)*1440,0)";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,1440)::timestamp ";
			}
		}
		else{
			plotInterval = 24*60*60000L;
			if(dbtype.equals("mssql")){
				tQuery = "dateadd(minute,(datediff(minute,0,Starton)/1440)*1440,0)";
			}
			else if(dbtype.equals("mysql")){
				tQuery = "unix_timestamp(concat(date_format(starton, '%Y%m%d'),time_format(floor(hour(starton)/24 )*24*10000 , '%H%i%s')))";
			}
			else if(dbtype.equals("postgres")){
				tQuery = " ceiling_minutes(STARTON,1440)::timestamp ";
			}
		}
		valueMap.put("plotintvl",plotInterval);
		valueMap.put("tQuery",tQuery);
		
		return valueMap;
	}

	/**
	 * Returns the column maximum as a long, or 0 when the query yields null rows or a null
	 * maximum, such as on an empty table. The value is cast directly to Long.
	 */
	public static long getMaxId(String tableName, String colName)
	{
	    StringBuilder sb = new StringBuilder();
	    sb.append("select max(").append(colName).append(") from ").append(tableName);
	    Object[] frows = NbaQueryUtil.executeSelect(sb.toString());
	    Object[] fcolumns = (frows==null)? null:(Object[]) frows[0];
	    return (fcolumns!=null && fcolumns[0]!=null) ? ((Long) fcolumns[0]) : 0L;
	}
	
	/**
	 * Returns false both when no profile has this name and when the lookup throws.
	 */
	public static boolean profileExists(String profName) {
		try {
            SelectQueryImpl selectAltProps = new SelectQueryImpl(new Table("Nba_AlertProfile"));
            selectAltProps.addSelectColumn(new Column("Nba_AlertProfile", "*"));
            Criteria crit = new Criteria(new Column("Nba_AlertProfile","PROFILE_NAME"), profName, 0);
            selectAltProps.setCriteria(crit);
            DataObject dObject =  NetFlowPersistenceRemote.getPersistence().get(selectAltProps);
            return dObject.getRows("Nba_AlertProfile").hasNext();
		}
		catch (Exception e) {
            e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Selects profiles with their filters and field ranges through two joins. It is limited to one
	 * profile only when profileID is non-null, and then profileID must parse as a long.
	 */
	public static SelectQueryImpl getProfileDetailsQuery(String profileID) {
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NBA_AlertProfile"));
        sq.addSelectColumn(new Column("NBA_AlertProfile", "*"));
        sq.addSelectColumn(new Column("NBA_Alert_Filter", "*"));
        sq.addSelectColumn(new Column("NBA_Alert_FilterFieldRange", "*"));
        if (profileID != null) 
        {
            sq.setCriteria(new Criteria(new Column("NBA_AlertProfile", "PROFILE_ID"),Long.valueOf(profileID), 0));
        }
        sq.addJoin(new Join("NBA_AlertProfile", "NBA_Alert_Filter", new Criteria(new Column("NBA_AlertProfile","PROFILE_ID"), new Column("NBA_Alert_Filter","PROFILE_ID"), 0), 1));
        sq.addJoin(new Join("NBA_Alert_Filter", "NBA_Alert_FilterFieldRange", new Criteria(new Column("NBA_Alert_Filter","FID"), new Column("NBA_Alert_FilterFieldRange","FID"), 0), 1));
        return sq;
	}
	
	// Pages on MSSQL by nesting TOP queries: first page takes TOP n, later pages reverse the order twice
	private static String getOffsetQueryForMssql(StringBuffer query, long rcount,
	                long pcount, String selectList, long totRecds)
	{
	    // Example: page 2, 10 rows, 25 total gives elimit 21 and range 11. Since 21 < 25, rc = 11.
	    // The inner TOP 21 (newest first) is reversed, its last 11 are taken, and the final order
	    // restores newest first. With 15 total, rc = 15 % 10 = 5, the rows remaining on the last
	    // page; with 20 total, rc = 10.
	    long elimit = ((pcount * rcount) + 1);
	    long range = rcount + 1;
	    long rc = 0L;
	    if(elimit < totRecds)
	    {
	        rc = range;
	    }
	    else if(elimit == totRecds)
	    {
	        rc = range - 1 ;
	    }
	    else
	    {
	        rc = (totRecds % (range-1) == 0) ? range-1 : totRecds % (range-1) ;
	    }
	    
	    
	    if(pcount == 1)
	    {
	        return query.toString().replaceFirst("select", "select TOP "+ elimit);
	    }
	    else
	    {
	        // The first "select" of the original text is replaced, so the original query becomes
	        // the innermost derived table, keeping its own ORDER BY under TOP.
	        String retQry = " select "+selectList+" from (select TOP "+rc+" "+selectList+" from (select TOP "+elimit;
	        query.append(" ) AS customTbl1 order by STARTON asc ) AS customTbl2 order by STARTON desc");
	        return query.toString().replaceFirst("select", retQry);
	    }
	}
	
	/**
	 * Splits a comma-separated list into a parenthesised placeholder list and binds each item as a
	 * long. Example: "1,3" gives "( ? , ? )" with binds 1 and 3. Items with spaces, and an empty
	 * string, fail Long.parseLong.
	 */
	public static String getValues(String value,LinkedList whereCri)
	{
		StringBuilder sb = new StringBuilder();
		String[] vals = value.split(",");
		whereCri.add(Long.parseLong(vals[0]));
		sb.append("( ? ");
		for(long i=1;i<vals.length;i++)
		{
			whereCri.add(Long.parseLong(vals[(int) i]));
			sb.append(" , ? ");
		}
		sb.append(" ) ");
		return sb.toString();
	}
	
	// sort column and direction are written into the SQL text, so both must be plain tokens
	private static boolean isSafeSort(String sortby, String sortorder)
	{
		return sortby != null && sortby.matches("[A-Za-z0-9_.]+")
				&& ("asc".equalsIgnoreCase(sortorder) || "desc".equalsIgnoreCase(sortorder));
	}
	
	/**
	 * Counts alert rows in the time window, limited to one profile only when profileID > 0. Zero
	 * and negative ids both mean all profiles.
	 */
	public static SelectQueryImpl getAlertEventCountQuery(long profileID,long startTime,long endTime)
	{
		String tableAlias = "NBA_FE_Alert";
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableAlias));
		Column col = new Column(tableAlias,"EVID").count();
		selectQuery.addSelectColumn(col);
		Criteria criteria1 = null;
	    if(profileID>0)
	    {
			criteria1 = new Criteria(new Column(tableAlias,"PROFILE_ID"),profileID,0);
	    }
		Criteria criteria2 = new Criteria(new Column(tableAlias,"STARTON"),new Timestamp[] {new Timestamp(startTime),new Timestamp(endTime)},14);
		if(criteria1==null)
		{
			selectQuery.setCriteria(criteria2);
		}
		else
		{
			selectQuery.setCriteria(criteria1.and(criteria2));
		}
		return selectQuery;
	}

	/**
	 * Same profile rule as the count query. The sort goes against the profile table only for
	 * PROFILE_NAME, otherwise against the alert table, and an empty sortColumn adds no sort.
	 */
	public static SelectQueryImpl getAlertEventsQuery(long profileID,long startTime,long endTime,int pageCount,int rowCount, String sortColumn,boolean isAscending)
	{
		String tableA = "NBA_AlertProfile";
		String tableB = "NBA_FE_Alert";
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableA));
		selectQuery.addSelectColumn(new Column(tableA,"PROFILE_ID"));
		selectQuery.addSelectColumn(new Column(tableA,"PROFILE_NAME"));
		selectQuery.addSelectColumn(new Column(tableB,"EVID"));
		selectQuery.addSelectColumn(new Column(tableB,"STARTON"));
		selectQuery.addSelectColumn(new Column(tableB,"EVENT_MESSAGE"));
		selectQuery.addJoin(new Join(tableA, tableB, new String[]{"PROFILE_ID"},new String[] {"PROFILE_ID"}, 1));
		Criteria criteria1 = null;
	    if(profileID>0)
	    {
			criteria1 = new Criteria(new Column(tableA,"PROFILE_ID"),profileID,0);
	    }
		Criteria criteria2 = new Criteria(new Column(tableB,"STARTON"),new Timestamp[] {new Timestamp(startTime),new Timestamp(endTime)},14);
		if(criteria1==null)
		{
			selectQuery.setCriteria(criteria2);
		}
		else
		{
			selectQuery.setCriteria(criteria1.and(criteria2));
		}
		if(!"".equals(sortColumn))
		{
			selectQuery.addSortColumn(new SortColumn(("PROFILE_NAME".equals(sortColumn))?tableA:tableB,sortColumn,isAscending));
		}
		if(pageCount>0 && rowCount>0)
		{
			// The range start is 1-based. Example: page 3 with 25 rows starts at (3-1)*25+1 = 51.
			int startRange = ((pageCount-1)*rowCount)+1;
			selectQuery.setRange(new Range(startRange,rowCount));
		}
		return selectQuery;
	}
}
