/*
 * Builds NBAR protocol reports from stored traffic rows: a paged list of protocols ranked by
 * summed traffic, with a grand total, and per-protocol time series for graphs. Both report paths
 * first call getNbarTable to find the lookup tables that cover the time range. When more than one
 * table matches, a TempNBAR_ view joins them with UNION ALL, and the view is dropped once the
 * report query has run. SQL is assembled in StringBuffers, and the dbType system property chooses
 * the mysql, mssql or postgres dialect. The graph path passes its raw results to normalizeAppData,
 * which scales every point and returns the axis unit.
 */
package com.adventnet.netflow.beans;

import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.flow.util.TimeZoneUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.GenerateQueryHandler;
import com.adventnet.netflow.utils.MssqlGenerateQueryHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

public class NBARReporting{

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");

    /**
     * Read once at class load. The methods call equals and endsWith on it with no null check, so
     * the property must be set before this class is first used.
     */
    private static String dbType = System.getProperty("dbType");

    /**
     * Copied when the instance is built, so a later change to NetFlowUtil.Localevalue does not
     * reach an existing instance.
     */
    private String localeValue1 = NetFlowUtil.Localevalue;
    private Locale locale = new Locale(localeValue1);
    private ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources",locale);

    /**
     * Passes no hour-of-day window (stH and edH are 0), queryFlag false and no time zone.
     */
    public float getAppList(String type, long fromTime, long toTime,
	    String index, long rows, Vector resVect, boolean getTotal,
	    long pageCount, String graphOption,String igName) {

	return getAppList(type, fromTime, toTime, index, rows, resVect,
		getTotal, pageCount, graphOption, 0,0,false,null,igName);
    }

    public float getAppList(String type, long fromTime, long toTime,
	    String index, long rows, Vector resVect, boolean getTotal,
	    long pageCount, String graphOption, long stH,long edH,boolean queryFlag,String timeZone,String igName) {

	return getAppList(type, fromTime, toTime, index, rows, resVect,
		getTotal, pageCount, graphOption, stH,edH,queryFlag,timeZone,igName, false);
    }

    /**
     * The returned float is the total for the whole interface and time selection, not just the
     * page. The page's protocol rows are added to resVect.
     */
    public float getAppList(String type, long fromTime, long toTime,
	    String index, long rows, Vector resVect, boolean getTotal,
	    long pageCount, String graphOption, long stH,long edH,boolean queryFlag,String timeZone,String igName,boolean isDevice) {
	 float myValue = getTopTenCrunch(type, fromTime, toTime, index, rows,
	    resVect, getTotal, pageCount, graphOption,stH,edH,queryFlag,timeZone,igName,isDevice);
	return myValue;
    }

    private ReportDetailsUtil getUtil() {
	return ReportDetailsUtil.getInstance();
    }

    /**
     * mssql and postgres share MssqlGenerateQueryHandler, and every other dbType gets the base
     * handler. A new handler is created on each call.
     */
    private GenerateQueryHandler getHandle() {
	if(dbType.endsWith("mssql") || dbType.endsWith("postgres"))
	    return new MssqlGenerateQueryHandler();
	else
	    return new GenerateQueryHandler();
    }
   
    private float getTopTenCrunch(String type, long fromTime, long toTime,
			    String index, long rows, Vector resVect, boolean getTotal,
			    long pageCount, String graphOption, long stH,long edH,boolean queryFlag,String timeZone,String igName)
	{ 
		return getTopTenCrunch(type, fromTime, toTime, index, rows, resVect,
						getTotal, pageCount, graphOption,stH,edH,queryFlag,timeZone,igName,false);
	}

	private float getTopTenCrunch(String type, long fromTime, long toTime,
			    String index, long rows, Vector resVect, boolean getTotal,
			    long pageCount, String graphOption, long stH,long edH,boolean queryFlag,String timeZone,String igName,boolean isDevice) {
		String inOut = null;
		long differ = fromTime- toTime;
		float totalOctets = 0;
		long endRow;
		long startRow;
		long rowsReturned;
		// Paging example: pageCount 3 and rows 10 give startRow 20 and endRow 11, which is one row
		// more than the page size.
		startRow = (pageCount-1) * rows;
		endRow = rows+1;
		rowsReturned = startRow+endRow;
		
		// The type is checked for "Out" or "OUT" only. For example, "AppOut" selects OUT_BYTES,
		// while a lowercase "out" stays on the IN column.
		if (graphOption.equalsIgnoreCase("packets")) {
		    inOut = " IN_PKTS_COUNT ";
		    if ((type.indexOf("Out")!=-1) || (type.indexOf("OUT")!=-1)) {
			inOut = " OUT_PKTS_COUNT ";
		    }
		} else {
		    inOut = " IN_BYTES ";
		    if ((type.indexOf("Out")!=-1) || (type.indexOf("OUT")!=-1)) {
			inOut = " OUT_BYTES ";
		    }

    	}		

		GenerateQueryHandler h1 = new GenerateQueryHandler();
		// May create a temporary view. It is null when no table covers the range; the SQL is still
		// built but is only run when tName is non-null.
		String tName = getNbarTable(fromTime, toTime);
		StringBuffer totQry = null;
		totQry = new StringBuffer();
		totQry.append("select sum(" + inOut + ") from ");
		totQry.append(tName);
		totQry.append(" where ");
		// "-1" means every interface that the handler lists for igName. Any other index is parsed
		// as a long, which throws NumberFormatException if it is not numeric. With isDevice, that
		// id is expanded through the handler instead of being compared with =.
		if (!index.equals("-1")) {
			totQry.append("INTERFACE_ID ");
			if(isDevice)
				totQry.append(getHandle().getQueryForDeviceList(Long.parseLong(index), igName));
			else
				totQry.append("= " + Long.parseLong(index) );
			totQry.append(" and ");
		} else {
			totQry.append("INTERFACE_ID ");
			totQry.append(getHandle().getQueryForDeviceList(-1, igName));
			totQry.append(" and ");
		}
		
		totQry.append("COLLECTION_TIME between '");
		totQry.append(getUtil().getTimeStamp(fromTime));
		totQry.append("' and '");
		totQry.append(getUtil().getTimeStamp(toTime));
		totQry.append("'");
		// A start hour with no end hour is widened to end at 2400. For example, stH 900 and edH 0
		// give the window 900 to 2400. This also changes edH for the detail query further down.
		if((stH!=0)&&(edH==0))
			edH=2400;
		totQry.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone,NetFlowUtil.dbType));
	
		if (tName != null) {
			String tot=DBQueryUtil.getInstance().executeQueryForSingleValue(totQry.toString(),
					null);
		// A null or empty result leaves the total at 0.
		if(tot!=null && !(tot.equals("")))
			totalOctets = Float.parseFloat(tot);
			nfLogger.finer("query for NBAR Total is " + totQry.toString());
		}


		StringBuffer query = new StringBuffer();
		StringBuffer frmClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		StringBuffer grpByClause = new StringBuffer();
		StringBuffer cntQuery = new StringBuffer();
		String selectSubClause = NetFlowUtil.highPriority;
		String selectListClause = " rowsum,PROTOCOL_NAME ";
		String orderListClause = " order by rowSum  desc ";
		
		// Only mysql gets an explicit select keyword here. The other dialects hand query and
		// cntQuery to CommonDBUtil.getSqlQryForRange, which builds the ranged statement from them.
		if(dbType.equals("mysql"))
			query.append("select  ");

		query.append(selectSubClause);
		// cntQuery mirrors query but selects only PROTOCOL_NAME. It shares the same from, where
		// and group by text, and is the first element passed to getSqlQryForRange.
		cntQuery.append(selectSubClause);
		cntQuery.append(" PROTOCOL_NAME ");
		query.append(" sum(" + inOut + ") as rowsum");
		query.append(" ,PROTOCOL_NAME ");

		nfLogger.finer("tName" + tName);
		frmClause.append(" from  " + tName);
		whereClause.append(" where ");

		if (!index.equals("-1")) {
			if(isDevice){
				whereClause.append("INTERFACE_ID ");
				whereClause.append(getHandle().getQueryForDeviceList(Long.parseLong(index), igName));
			}else{
				whereClause.append("INTERFACE_ID ");
				whereClause.append("= " + Long.parseLong(index));
			}
			whereClause.append(" and ");
		} else {
			whereClause.append("INTERFACE_ID ");
			whereClause.append(getHandle().getQueryForDeviceList(-1, igName));
			// There is no trailing space after "and", but inOut starts with a space, so the SQL
			// stays valid.
			whereClause.append(" and");
		}
		// Dropping zero rows does not change the sums. It only keeps protocols with no traffic in
		// this direction out of the list.
		whereClause.append(inOut);
		whereClause.append("!='0'");
		whereClause.append(" and COLLECTION_TIME between '");
		whereClause.append(getUtil().getTimeStamp(fromTime));
		whereClause.append("' and '");
		whereClause.append(getUtil().getTimeStamp(toTime));
		whereClause.append("'");
		if((stH!=0)&&(edH==0))
			edH=2400;
		whereClause.append(TimeZoneUtil.getStEdTimeForFilter(stH, edH, queryFlag, "COLLECTION_TIME", timeZone,NetFlowUtil.dbType));
		query.append(frmClause.toString());
		cntQuery.append(frmClause.toString());
		query.append(whereClause.toString());
		cntQuery.append(whereClause.toString());

		grpByClause.append(" group by PROTOCOL_NAME ");
		query.append(grpByClause.toString());
		cntQuery.append(grpByClause.toString());
		String qry="";
		if(dbType.equals("mysql")){
			// MySQL LIMIT takes an offset and then a count. Page 3 with 10 rows gives "limit 20 ,
			// 11".
			query.append("order by rowsum desc limit " + startRow + " , " + endRow);
			qry=query.toString();
		}else {
			String[] queries = {cntQuery.toString(),query.toString()}; 
			CommonDBUtil.getInstance();
			qry = CommonDBUtil.getSqlQryForRange(queries,selectListClause,orderListClause,startRow,endRow);
		}
		if (tName != null) {
		    
			DBQueryUtil.getInstance().executeNBARQuery(
				qry, 2, resVect);
			// This logs the unranged query text, which for non-mysql dialects is not the qry that
			// was executed.
			nfLogger.finer("query for NBAR details is " + query.toString());
		}

		// Only names made by getNbarTable start with TempNBAR, so the single real lookup table is
		// never dropped. postgres and the default dialect use the same statement.
		if (tName != null && tName.startsWith("TempNBAR")) {
				String drpqry="";
				if (dbType.equals("postgres")){
					drpqry="drop view if exists " + tName;
				}else if (dbType.equals("mssql")){
					drpqry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tName + "' AND type = 'V') drop view " + tName;
				}else{
					drpqry="drop view if exists " + tName;
				}
				System.out.println("The query used to drop the tempraw is " + drpqry );
				DBQueryUtil.getInstance().executeUpdate(drpqry, null );
				nfLogger.finer("Dropped table =" + tName);
			}
		return totalOctets;

    }



	/**
	 * Selects tables whose range overlaps [stime, etime]: START_INDEX <= etime, and END_INDEX is
	 * either -1 (open) or >= stime. The parameters are bound in placeholder order: etime, -1,
	 * stime. Example: with table A spanning 0 to 100 and table B spanning 100 to -1, stime 50 and
	 * etime 150 match both, so a view is built. Returns null when nothing matches or when creating
	 * the view fails.
	 */
	public String getNbarTable(long stime, long etime) {
	    
		LinkedList whereCri = new LinkedList();
	    
		whereCri.add(new Long(etime));
		whereCri.add(new Integer(-1));
		whereCri.add(new Long(stime));
	    
		String query = "SELECT LOOKUP_TABLENAME from NBAR_MetaTable where"
			+ "  (START_INDEX <= ? ) and  (END_INDEX = ? OR END_INDEX >= ? ) order by START_INDEX, END_INDEX";
		nfLogger.finer("Lookuptable query: ret from time and to time query is "
			+ query);
	    
		Vector tabls =  new Vector(DBQueryUtil.getInstance().executeQueryForSingleColumn(query, whereCri));
		nfLogger.finer("Lookuptables: ret from time and to time is "
			+ tabls);
		
		if (tabls != null) {
			Iterator rawtbls = tabls.iterator();
			
			if(tabls.size() ==1)
			{
				nfLogger.finer("single table");
				return (String) rawtbls.next();
			}else if (tabls.size() > 1) {
				// The view name comes from the current milliseconds. createTempNbarandInsertTables
				// drops any view with that name before the create text is returned.
				String tablnm ="TempNBAR_" + System.currentTimeMillis();
				String qry = "";
				qry = createTempNbarandInsertTables(tablnm,tabls);
				if (DBQueryUtil.getInstance().executeUpdate(qry, null)) {
				    nfLogger.finer("Lookup table for RAW query -" + qry);
				    return tablnm;}
			}
		} 
		
		return null;
	}




	/**
	 * Runs the drop of newTblName right away but only returns the CREATE VIEW text, which the
	 * caller executes. Tables [A,B,C] give "CREATE VIEW T AS SELECT * FROM A UNION ALL SELECT *
	 * FROM B UNION ALL SELECT * FROM C". The only caller passes at least two tables.
	 */
	public String createTempNbarandInsertTables(String newTblName,
			Vector tabls) {
		StringBuffer createTbl = new StringBuffer();
		System.out.println("The tables ins nbarreporting  is createTempNbarandInsertTables "  + tabls);
		Iterator rawtbls = tabls.iterator();
		

		try {
			LinkedList whereCri = new LinkedList();
			whereCri.add(newTblName);
			String dropQuery;
			// The sysobjects form binds the name through the placeholder. The postgres form has no
			// placeholder, but whereCri is still passed.
			dropQuery="IF  EXISTS (SELECT * FROM sysobjects WHERE name = ? AND type = 'V') DROP VIEW "+newTblName;
			if(dbType.equals("postgres"))
				dropQuery="DROP VIEW IF EXISTS "+newTblName;
			DBQueryUtil.getInstance().executeRawUpdate(dropQuery, whereCri);
			createTbl.append(" CREATE VIEW "
					+ newTblName + " AS ");			
			// The counter stops one table early, so the last table is appended after the loop
			// without a trailing UNION ALL.
			int cntr = tabls.size();
			while (rawtbls.hasNext() && cntr > 1) {
				createTbl.append(" SELECT * FROM ");
				createTbl.append(rawtbls.next());
				createTbl.append(" UNION ALL ");
			cntr--;
			}
			createTbl.append(" SELECT * FROM "
					+ rawtbls.next());

		}catch(Exception e){
		System.out.println("The exception occoured while creating the tempraw table ");
		e.printStackTrace();
	 }

		System.out.println("The query to create a new raw table in mssql is " + createTbl.toString());
		return createTbl.toString();
	}


	/* Populate Traffic Graph for Applications */

    public String populateApplicationDataset(
	    String appINOUT, Vector appNameList, long sTime, long eTime,
	    String index, HashMap dataForGraph, String graphOption, long speed,boolean isBuss,String igName)
	{
		return populateApplicationDataset(appINOUT,appNameList,sTime,eTime,index,dataForGraph,graphOption,speed,isBuss,igName,false);

	}

    /**
     * Fills dataForGraph with time-bucketed series per protocol and returns the y-axis label. It
     * returns "" when appNameList is null or no table covers the range.
     */
    public String populateApplicationDataset(
	    String appINOUT, Vector appNameList, long sTime, long eTime,
	    String index, HashMap dataForGraph, String graphOption, long speed,boolean isBuss,String igName,boolean isDevice) {
    	if (appNameList == null) {
	    return "";
	}
	boolean isApp = true;

	String inOut = null;
	if (!(graphOption.equalsIgnoreCase("packets"))) {
	    inOut = " IN_BYTES ";
	    if ((appINOUT.indexOf("Out")!=-1) || (appINOUT.indexOf("OUT") != -1)) {
		inOut = " OUT_BYTES ";
	    }
	} else {
	    inOut = " IN_PKTS_COUNT ";
	    if ((appINOUT.indexOf("Out")!=-1) || (appINOUT.indexOf("OUT") != -1)) {
		    inOut = " OUT_PKTS_COUNT ";
	    }
	}
	String yaxislabel = "";
	Vector vector = new Vector();
	long worklen = appNameList.size();
	long divisor =1 ;
	long timediff = eTime - sTime;
	String tablePeriod = "";
	long multiplier = 1;
	String truncVal="";
	// Bucket size follows the span in milliseconds: up to 21,700,000 uses 5 minutes, up to 12
	// hours 10 minutes, up to 26 hours 30 minutes, up to 52 hours 60 minutes, up to 30 days 6
	// hours, and beyond that 24 hours. For example, a 24-hour span of 86,400,000 gives 30Min.
	// divisor is in minutes for the first four cases and in hours for the last two.
	if (timediff <= 21700000) {
	    tablePeriod = "5Min";
	    divisor = 5;
		
	} else if (timediff <= 43300000) {//12 hrs
	    divisor = 10;
	       tablePeriod = "10Min";
	    
	} else if (timediff <= 93600000) {//26 hrs
	    divisor = 30;
	       tablePeriod = "30Min";
	    
	} else if (timediff <= 187200000) {//52 hrs
		tablePeriod = "hourly";
		divisor = 60;
		truncVal="hour";
	} else if (timediff <= 2592000000l) {//30 Days
	    tablePeriod = "6Hour";
            divisor = 6;
	} else {//more than 30 Days
            tablePeriod = "24Hour";
            divisor = 24;
	   	truncVal="day";
	}

	String tableT = "";
	String colTimeCrit="";
	// Each dialect rounds COLLECTION_TIME down to the start of its bucket. In mssql, minute 47
	// with divisor 10 gives (47/10)*10 = 40. In mysql, 14:47 gives 14*10000 + 40*100 = 144000,
	// shown as "144000". The postgres minute buckets use the ceiling_minutes database function.
	if (dbType.equals("mssql")){
		if (tablePeriod.equalsIgnoreCase("24Hour")||tablePeriod.equalsIgnoreCase("6Hour"))
			colTimeCrit = " dateadd(hour,(datediff(hour,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) ";
		else
			colTimeCrit = " dateadd(minute,(datediff(minute,0,COLLECTION_TIME)/"+divisor+")*"+divisor+",0) ";
	}else if(dbType.equals("postgres")){
		if (tablePeriod.equalsIgnoreCase("24Hour")||tablePeriod.equalsIgnoreCase("hourly"))
			colTimeCrit = " date_trunc('"+truncVal+"',COLLECTION_TIME) ";
		else if (tablePeriod.equalsIgnoreCase("6Hour"))
			colTimeCrit = " date_trunc('day',COLLECTION_TIME) + concat(floor(date_part('hour',COLLECTION_TIME)/6)*6,' hours')::interval ";
		else
			colTimeCrit = " ceiling_minutes(COLLECTION_TIME,"+(divisor)+")::timestamp ";
	}else {
		if (tablePeriod.equalsIgnoreCase("24Hour")||tablePeriod.equalsIgnoreCase("6Hour"))
			colTimeCrit = " concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(floor(hour(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*10000 , '%H%i%s')) " ;
		else
			colTimeCrit = " concat(date_format(COLLECTION_TIME, '%Y%m%d'),time_format(hour(collection_time)*10000+floor(minute(COLLECTION_TIME)/"+divisor+" )*"+divisor+"*100 , '%H%i%s')) " ;
	}
	StringBuffer query = new StringBuffer();

	query.append("select "+NetFlowUtil.highPriority+" ");

	/* Calculate the data for volume, packets, speed and percentage */
	if (graphOption.equalsIgnoreCase("volume") || graphOption.equalsIgnoreCase("packets")) {
	    	query.append( " SUM(" + inOut +  ") as n,COLTIME,COLA from ( select ");
		query.append( " " + inOut + "," + colTimeCrit + " as COLTIME, PROTOCOL_NAME as COLA from ");
	} else if (graphOption.equalsIgnoreCase("speed") || graphOption.equalsIgnoreCase("percentage")) {
	    	query.append( " SUM(" + inOut +"* 8)/SUM(COLLECTION_INTERVAL*60) as n,COLTIME,COLA from ( select ");
		query.append( " " + inOut + ",COLLECTION_INTERVAL," + colTimeCrit + " as COLTIME, PROTOCOL_NAME as COLA from ");
	}
	String tName = getNbarTable(sTime,eTime);
	float totalOctets = 0;
	query.append(tName);
	query.append(" where ");

	// Unlike getTopTenCrunch, a single index is compared as a quoted string, with embedded quotes
	// doubled.
	if (!index.equals("-1")) {
		if(isDevice){
			query.append("INTERFACE_ID ");
			query.append(getHandle().getQueryForDeviceList(Long.parseLong(index), igName));
		}
		else{
			query.append("INTERFACE_ID = '");
			query.append(index.replace("'", "''"));
			query.append("'");
		}
		query.append(" and");
	} else {
		query.append("INTERFACE_ID ");
		query.append(getHandle().getQueryForDeviceList(-1, igName));
		query.append(" and");
	}

	
	// ORs one PROTOCOL_NAME test for each name except "null" and "Others", matched ignoring case.
	// ["HTTP","Others"] gives "( PROTOCOL_NAME  = 'HTTP') and ". If every name is excluded,
	// setLength removes the "(" and no protocol filter is applied.
	if (worklen> 0) {
		int filterStart = query.length();
		query.append("(");
			for (int kk = 0; kk < worklen; kk++) {
				String appCri = (String) appNameList.get(kk);
				if (appCri.equalsIgnoreCase("null") || appCri.equalsIgnoreCase("Others")) {
	    			}else{

					if (query.length() > filterStart + 1) {
		    				query.append(" OR ");
					}
					query.append(" PROTOCOL_NAME ");
					query.append(" = '");
					query.append(((String) (appNameList.get(kk))).replace("'", "''"));
					query.append("'");
	    			}
			}
			if (query.length() > filterStart + 1)
				query.append(") and ");
			else
				query.setLength(filterStart);
	}
	// No hour-of-day window is applied on this path.
	query.append(" COLLECTION_TIME between '");
	query.append(getUtil().getTimeStamp(sTime));
	query.append("' and '");
	query.append(getUtil().getTimeStamp(eTime));
	query.append("'");
	
	// The outer select groups the inner rows by protocol and bucket.
	query.append(" ) AS nbarIndGraph ");
	query.append(" group by COLA, COLTIME order by n desc ");
	
	nfLogger.finer("The query for getting NBAR Application Graph ::: " + query.toString());
	vector.add(query.toString());
	double appMax = 1;
	if (tName != null) {
	    // appMax stays 1 when no query runs. Otherwise it comes from the result and drives the
	    // unit choice.
	    appMax = DBQueryUtil.getInstance().executeApplicationGraphQuery(vector, dataForGraph,appINOUT,null,"false",false,null,"ipaddress");
	    yaxislabel = normalizeAppData(dataForGraph, graphOption, speed, tablePeriod, appMax);
	}
	if (tName != null && tName.startsWith("TempNBAR")) {
			String qry="";
			if(dbType.equals("postgres")){
				qry="drop view if exists " + tName;
			}else if (dbType.equals("mssql")){
				qry = "IF  EXISTS (SELECT * FROM sysobjects WHERE name = '" + tName + "' AND type = 'V') drop view " + tName;
			}else{
				qry="drop view if exists " + tName;
			}
			DBQueryUtil.getInstance().executeUpdate(qry, null );
			nfLogger.finer("Dropped table =" + tName);
		}
	return yaxislabel;
    }

    /**
     * Picks one divisor and a label, then divides every point in place. For volume, a user-defined
     * divisor wins when it is not 1; otherwise the getDivisor result is matched to kilo, mega or
     * giga. Any other divisor keeps the label "bytes" but still divides. For percentage, a speed
     * of 1,000,000 gives div 10,000, so 250,000 bps becomes 25. A speed below 100 makes div 0, and
     * the double division then gives Infinity or NaN.
     */
    public String normalizeAppData(
	    HashMap<String, HashMap> dataForGraph, String graphOption,
	    long speed, String tablePeriod, double appMax) {
	
	long div = ReportDetailsUtil.getInstance().getDivisor(appMax);
	nfLogger.finer("division" + div);
	String yAxis = "";
	if (graphOption.equalsIgnoreCase("volume")) {
	    yAxis = "bytes";

	    if (NetFlowUtil.divValueForVolume != 1) {
			yAxis = NetFlowUtil.userDefinedUnitForVolume;
			div = NetFlowUtil.divValueForVolume;
	    }else if (div == NetFlowUtil.kilo) {
			yAxis = NetFlowUtil.volCalcWith1024 ? "KiB" : "KB";
	    } else if (div == NetFlowUtil.mega) {
			yAxis = NetFlowUtil.volCalcWith1024 ? "MiB" : "MB";
	    } else if (div == NetFlowUtil.giga) {
			yAxis = NetFlowUtil.volCalcWith1024 ? "GiB" : "GB";
	    }
	} else if (graphOption.equalsIgnoreCase("speed")) {
	    nfLogger.finer("tablePer" + tablePeriod);
	    nfLogger.finer("speed" + speed);
	    nfLogger.finer("grp opt" + graphOption);
	    long graphDiv = 1;
	    yAxis = "bps";
	    // The speed unit is chosen from appMax directly, not from getDivisor.
	    if (NetFlowUtil.divValueForSpeed != 1) {
			yAxis = NetFlowUtil.userDefinedUnitForSpeed;
			graphDiv = NetFlowUtil.divValueForSpeed;
	    } else if (appMax >= NetFlowUtil.giga) {
		yAxis = NetFlowUtil.volCalcWith1024 ? "Gibps" : "Gbps";
		graphDiv = NetFlowUtil.giga;
	    } else if (appMax >= NetFlowUtil.mega) {
		yAxis = NetFlowUtil.volCalcWith1024 ? "Mibps" : "Mbps";
		graphDiv = NetFlowUtil.mega;
	    } else if (appMax >= NetFlowUtil.kilo) {
		yAxis = NetFlowUtil.volCalcWith1024 ? "Kibps" : "Kbps";
		graphDiv = NetFlowUtil.kilo;
	    }
	    div = graphDiv;
	} else if (graphOption.equalsIgnoreCase("percentage")) {
	    
	    yAxis = "%";
	    div = getDivideValue(graphOption, tablePeriod,speed);
	    nfLogger.finer("per div value"+div);
	}else if(graphOption.equalsIgnoreCase("Packets"))
	{
	        yAxis = "packets";
		div = 1;
	    
	}
	    for (String key: dataForGraph.keySet()) {
		HashMap<Long,Double> dataPoints = dataForGraph.get(key);
		
		// Replacing the values of existing keys is not a structural change, so putting while
		// iterating keySet is allowed. Each Double divided by the long stays a double.
		for (Long key1: dataPoints.keySet()){
		    dataPoints.put(key1,(dataPoints.get(key1))/(div));
		}
	    
	dataForGraph.put(key,dataPoints);
	}
	return yAxis;
    }

    /**
     * Integer arithmetic: speed*1/100 truncates, so 150 gives 1. Only percentage changes the value
     * from 1.
     */
    private long getDivideValue(String graphOption, String tablePeriod, long speed) {
	
	long divideValue = 1;
	if (graphOption.equalsIgnoreCase("percentage")) {
	    
	    nfLogger.finer("tab period is" + tablePeriod);
	    divideValue*=speed;
		    divideValue/=100;
	}
	nfLogger.finer("divvlaue"+divideValue);
	return divideValue;
    }

}
