package com.adventnet.me.opmanager.server.util;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

public class LogicalGroupUtil {
	
	/**
	 * When true, getAllGroups reports every group as status 7 with the disabled label.
	 */
	public static boolean disableGroupStatus = false;
	
/**
 * In the non-group-page mode this returns every group visible to the user, unpaged. In the
 * group-page mode it applies the request filters, counts the matches, pages and sorts, and fills
 * retMap with page, total pages and records. On any exception the list built so far, possibly
 * empty, is returned.
 */
public ArrayList getAllLogicalGroups(HttpServletRequest request, Map retMap, boolean isGroupPage) {
        
        PreparedStatement preparedStatement=null;
		ArrayList groupsList = new ArrayList();        
        try
        {
			Long loginId  = APIUtil.getInstance().getLoginId();
	        Long userId = APIUtil.getInstance().getUserId();
	        
	        boolean isIntfGrpScopeUser  = UserUtil.getInstance().isIntfGroupUser(userId);
			boolean isDeviceGrpScopeUser = UserUtil.getInstance().isDeviceGroupScopedUser(userId);
	        
	        List<Long> selGroupIds = new ArrayList<Long>();
	        String grpUserCrit = "";
	        // For group-scoped users the result is limited to their authorised group ids. The list
	        // is joined as "1,2,3" for the inline IN clauses.
	        if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	        	selGroupIds = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId, isIntfGrpScopeUser ? "interface" : "device" );
				if(selGroupIds != null && !selGroupIds.isEmpty()) {
					grpUserCrit = selGroupIds.stream().map(groupId -> String.valueOf(groupId)).collect(Collectors.joining(","));
				}
	        }
	        
        	 StringBuilder query = new StringBuilder();
        	 
	         if(!isGroupPage) {
	        	 // The value -1 means no id filter. Otherwise one placeholder is appended per
	        	 // authorised id, and the bind loop walks the same list, so the count and order of
	        	 // ids must match.
	        	 long subQueryPSLength = selGroupIds.isEmpty() ? -1 : selGroupIds.size();
	        	 
                 query.append("SELECT LG.GROUPID AS ID,MO.NAME AS GROUPNAME,* ");
                 query.append("FROM LOGICALGROUP LG INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount ");
                 query.append("FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ");
                 query.append("ON DeviceTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount ");
                 query.append("FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ");
                 query.append("ON IntfTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount ");
                 query.append("FROM LOGICALGROUPTOSUBGROUP LGT ");
                 if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	             	query.append("where MOID in ("+grpUserCrit+")");
	             }
                 query.append("group by GROUPID)) AS SubGroupTable ");
                 query.append("ON SubGroupTable.GROUPID=LG.GROUPID");
                 
                 if(subQueryPSLength != -1) {
                     query.append(" where LG.GROUPID in ( ");
                     String subquery = "";
                     for(int ps=0;ps<subQueryPSLength;ps++) {
                    	 subquery += ",?";
                     }
                     // This drops the leading comma, so 3 ids give "?,?,?".
                     subquery = subquery.substring(1);
                     query.append(subquery).append(" )");
                 }
                 OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Query for Group --> "+isGroupPage+" :: "+query.toString());
                 
	             preparedStatement = ConnectionPool.getInstance().getPreparedStatement(query.toString());
	             int index = 1;
				 if(selGroupIds!=null && !selGroupIds.isEmpty()) {				 	
					 for (Object groupId : selGroupIds) {
						preparedStatement.setLong(index++, (Long)groupId);
					 }
	 	     	 }

	             groupsList = getAllGroups(preparedStatement);
	        	 
	        	 return groupsList;
	         }
	         
	         // SQL Server-style ISNULL and PostgreSQL COALESCE both turn a missing count from the
	         // LEFT JOINs into 0.
	         boolean ispgsqlDB = (PureServerUtils.getDatabaseName()).equalsIgnoreCase("POSTGRESQL");
             String nullFunctSt = !ispgsqlDB ? "ISNULL" : "COALESCE";
	         
    	     ArrayList psValList = null;
		     ArrayList<Integer> psValTypeList = null;
		     StringBuilder countQry = new StringBuilder();
		     // The COUNT alias picks the count that matches the group type. Sorting by "count"
		     // orders on this alias.
		     countQry.append("CASE WHEN GROUPTYPE = 'DEVICE' THEN ").append(nullFunctSt).append("(DeviceTable.DeviceCount, 0) ");
		     countQry.append("WHEN GROUPTYPE = 'INTERFACE' THEN ").append(nullFunctSt).append("(IntfTable.IntfCount, 0) ");
		     countQry.append("WHEN GROUPTYPE = 'GROUP' THEN ").append(nullFunctSt).append("(SubGroupTable.SubGroupcount, 0) END AS COUNT,");
		     
                 // This query has no leading SELECT. The count query and both paging wrappers
                 // below put their own SELECT or SELECT TOP n in front, so the keyword must not be
                 // added here.
                 query.append(" LG.GROUPID AS ID,MO.NAME AS GROUPNAME,DESCRIPTION,GROUPTYPE,STATUS,DISPLAYNAME,SYNCSTATUS,");
                 query.append(countQry).append(nullFunctSt).append("(SubGroupTable.SubGroupcount,0) as SubGroupcount,");
                 query.append(nullFunctSt).append("(DeviceTable.DeviceCount,0) as DeviceCount,");
                 query.append(nullFunctSt).append("(IntfTable.IntfCount,0) as IntfCount ");
                 query.append("FROM LOGICALGROUP LG INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount ");
                 query.append("FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ");
                 query.append("ON DeviceTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount ");
                 query.append("FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ");
                 query.append("ON IntfTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount ");
                 query.append("FROM LOGICALGROUPTOSUBGROUP LGT "); 
	             if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	            	query.append("where MOID in ("+grpUserCrit+")");
	             }
                 query.append(" group by GROUPID)) AS SubGroupTable ");
                 query.append("ON SubGroupTable.GROUPID=LG.GROUPID ");
                 
                 // This decides whether the request filter is joined with AND or starts the WHERE
                 // clause.
                 boolean isCritAdded = Boolean.FALSE;
	             if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	            	 query.append(" WHERE LG.GROUPID in ( ").append(grpUserCrit).append(" )");
	            	 isCritAdded = Boolean.TRUE;
	             }
                 
	         // The filter bind values and their types come back in the returned map. The local
	         // psValList and psValTypeList stay null, so only the map's lists may be used for
	         // binding.
	         Map<String, Object> qryFilters = getQueryFilter(request, psValList, psValTypeList, ispgsqlDB);
	         String qryCritera = (String) qryFilters.get("qryCritera");
	         if(qryCritera != null && !"".equals(qryCritera)){
	        	 query.append(isCritAdded ? " AND " : " WHERE ").append(qryCritera);
	         }
	         
	         StringBuilder totCntQry = new StringBuilder(" SELECT COUNT(*) from ( SELECT ").append(query.toString()).append(") as Table1");
	         OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Total Count Query for Group:: --> "+isGroupPage+" :: "+totCntQry.toString());
	         long total = getTotalCount(totCntQry.toString(), (ArrayList) qryFilters.get("psValList"), (ArrayList) qryFilters.get("psValTypeList"));
	         
       	     int currentPage = Integer.valueOf((String) qryFilters.get("page"));
             int pageLength = Integer.valueOf((String) qryFilters.get("rows"));
             long pages = 0L;
             if(pageLength > 0) {
        	     // Total 25 with 10 rows per page gives 3 pages. Total 0 gives 0, which is raised
        	     // to 1. When pageLength is not positive, the whole result is one page of total
        	     // rows and pages stays 0.
        	     pages = ((total % pageLength) == 0) ? (int)total/pageLength : ((int)total/pageLength)+1;        	     
        	     if(pages == 0) {
        		     pages = 1;
        	     }
             } 
             else {
        	     pageLength = Long.valueOf(total).intValue();
             }
             
             // Page 3 with 10 rows gives offset 20.
             int offSet = (currentPage-1)*pageLength;
             
             retMap.put("page", currentPage);
             retMap.put("total", pages);
             retMap.put("records", total);	
             
             // Page 0 on the group page fills retMap with the counts only and returns an empty
             // list.
             if(isGroupPage && currentPage == 0) {
            	 return groupsList;
             }
             
			 // Any value other than "desc" becomes "asc", so only these two words reach the ORDER
			 // BY.
			 String sortByType = "desc".equalsIgnoreCase((String) qryFilters.get("sortByType")) ? "desc" : "asc";
			 Properties qryPropMap = (Properties) qryFilters.get("qryPropMap");
			 String sortByColumn = (String) qryFilters.get("sortByColumn");
             // The request column is mapped through qryPropMap, and unknown names fall back to
             // DISPLAYNAME. Only the first comma-separated entry is used for ordering.
             String[] sortByColStTmp = qryPropMap.getProperty(sortByColumn, "DISPLAYNAME").split(",");
            
             StringBuilder qrySB = new StringBuilder();
             if(ispgsqlDB) {
            	 qrySB.append(" SELECT ").append(query).append(" ORDER BY ");
                 if(!"count".equalsIgnoreCase(sortByColumn)) {
                	 // Display names are ordered by LOWER(...) so the order ignores case.
                	 if(sortByColumn.equalsIgnoreCase("groupDisplayName")){
                		 qrySB.append(" LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType);
                	 } else {
                		 qrySB.append(sortByColStTmp[0]).append(" ").append(sortByType);
                	 }                    
                 } else {
                	 qrySB.append("COUNT").append(" ").append(sortByType);
                 }
	             qrySB.append(" limit ").append(pageLength).append(" offset ").append(offSet);
             } else {
            	 // Without LIMIT/OFFSET, the page is cut out with nested TOP queries sorted in opposite orders
            	 String sortByTypeRev = "asc".equalsIgnoreCase(sortByType)? "desc" : "asc";
			        	 
                 // Without LIMIT/OFFSET the page is cut with three nested TOP queries. The inner
                 // one takes the first currentPage*pageLength rows in sort order, the middle one
                 // reverses the order and keeps the last pageLength of them, and the outer one
                 // restores the order. For page 3 of 10 rows, TOP 30 then TOP 10 gives rows 21-30.
                 // With 25 rows in total it gives rows 21-25.
                 qrySB.append(" SELECT * from ( SELECT TOP ").append(pageLength)
                 						 		.append(" * from ( SELECT TOP ").append(((currentPage - 1)*pageLength)+pageLength)
                 						 										.append(" ").append(query.toString());
                 
                 if(!"count".equalsIgnoreCase(sortByColumn)) {
                     if(sortByColumn.equalsIgnoreCase("groupDisplayName")){
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType).append(" ) as table1");
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByTypeRev).append(" ) as table2");
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType);
                     } else {
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByType).append(" ) as table1");
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByTypeRev).append(" ) as table2");
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByType);
                     }                    
                 } else {
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByType).append(" ) as table1");
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByTypeRev).append(" ) as table2");
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByType);
                 }
             }
             
             OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Query for Group:: --> "+isGroupPage+" :: "+qrySB);
             // On the group page the statement passed is still null. getAllGroups runs qrySB
             // through TopoDBUtil with the filter bind values instead.
             groupsList = getAllGroups(preparedStatement, qrySB.toString(), (ArrayList) qryFilters.get("psValList"),
				     							(ArrayList) qryFilters.get("psValTypeList"), isGroupPage);
             // Availability is not a column of the query, so this ordering is applied in memory to
             // the rows of the fetched page. It returns maps rather than Properties.
             if(sortByColumn != null && ("availability").equalsIgnoreCase(sortByColumn)){
             	return sortByAvailability(groupsList, sortByType);  
             }
             return groupsList;
        }
        catch(Exception e) 
		{
        	e.printStackTrace();
        }
	    return groupsList;
	}
	
	
	 public ArrayList getAllGroups(PreparedStatement preparedStatement){
		 return getAllGroups(preparedStatement, null, null, null, Boolean.FALSE);
	 }


	 /**
	  * With isGroupPage false, the given statement is executed as is and availability is "NA".
	  * With it true, the query is run with its bind lists and today's availability is looked up by
	  * group name. The result set and the statement are closed in every case.
	  */
	 public ArrayList getAllGroups(PreparedStatement preparedStatement, String query, ArrayList psStmtValues, ArrayList<Integer> psStmtValTypes, boolean isGroupPage){
         
		    ArrayList<Properties> groupsList = new ArrayList<Properties>();
		    HashMap availability =  (isGroupPage) ? getAvailabilityForGroups() : null;

	        ResultSet rs = null;
	        try {
	        	rs = ((!isGroupPage) ? preparedStatement.executeQuery() : TopoDBUtil.getResultSet(preparedStatement, query, psStmtValues, psStmtValTypes));
	            while (rs.next()) {
	                Properties groupProp=new Properties();
	                
	                String groupID  = String.valueOf(rs.getLong("ID"));
	                Properties prop = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));
	                String groupName = rs.getString("GROUPNAME");
	                String groupDescr = rs.getString("DESCRIPTION");
	                String groupStatus = String.valueOf(rs.getInt("STATUS"));
	                String groupType = rs.getString("GROUPTYPE");
					int syncStatus = rs.getInt("SYNCSTATUS");
					
					groupProp.setProperty("groupID",groupID);
					groupProp.setProperty("groupName", groupName);
					groupProp.setProperty("status", groupStatus);
					// On a probe, rows with a non-zero SYNCSTATUS are marked as coming from the
					// central server.
					if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && syncStatus != 0){
						groupProp.setProperty("fromCentral", "true");
					}
					
					if (disableGroupStatus) {
						// every group is shown with status 7 and a "disabled" label
						groupProp.setProperty("status", "7"); 
						groupProp.put("statusLabel",NmsUtil.GetString("webclient.devices.intftypes.disabled"));
					} else if (groupStatus.equals("7")) {
						groupProp.put("statusLabel", NmsUtil.GetString("webclient.map.view.unmanaged"));
					} else {
	                	groupProp.setProperty("statusLabel",NmsUtil.GetString(SeverityInfo.getInstance().getName(Integer.parseInt(groupStatus))));
	                }
	                
	                groupProp.setProperty("statusImg","/images/devices/status"+Integer.parseInt(groupStatus)+".gif");
	                groupProp.setProperty("groupDisplayName", rs.getString("DISPLAYNAME"));
	                // A literal "NULL" or an empty description counts as missing.
	                if((groupDescr != null) && !groupDescr.equalsIgnoreCase("NULL") && !groupDescr.equalsIgnoreCase("")){
	                    groupProp.setProperty("description",groupDescr);
	                }
	                else{
	                    groupProp.setProperty("description",NmsUtil.GetString("webclient.logicalgroup.nodescription"));
	                }
	                
	                // Only the lowercase types below get a display type and a count. A null
	                // GROUPTYPE throws here, and the catch ends the loop, keeping the rows read so
	                // far.
	                switch (groupType) {
					
						case "group":
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.audit.logicalgroup"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("SubGroupcount")));
						break;
						case "device" :	
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.wf.category.device"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("DeviceCount")));
						break;
						case "interface" :
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.snapshot.desc.interface"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("IntfCount")));
						break;
					}				    
				    
					 // The first letter is upper-cased, so "device" becomes "Device".
					 String upperGroupType = groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
					 String availValue = (availability != null && !availability.isEmpty() && availability.containsKey(groupName)) ? String.valueOf(availability.get(groupName)) : "NA"; 
					
					groupProp.setProperty("groupType", upperGroupType);
					groupProp.setProperty("availability", availValue);
					
	                groupsList.add(groupProp);
	            }
	            
	        }
	        catch(Exception e) {
				e.printStackTrace();
	        }
	        finally {
	            OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,preparedStatement);
	        }
	        return groupsList;
		}
	 
	 /**
	  * This copies each Properties into an ordered map and sorts on the availability string, not
	  * on a number. In ascending order "100" comes before "9.5", and "NA" sorts after all digits.
	  */
	 private ArrayList<Map<String, Object>> sortByAvailability(ArrayList<Properties> groupsList, String sortByType) {
		 ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
		 Map propertyMap = new LinkedHashMap();
		 for (Properties group : groupsList) {
			propertyMap =  new LinkedHashMap(group);
			groupList.add(propertyMap);
		 }
		 
		 if("DESC".equalsIgnoreCase(sortByType)) {
			 Collections.sort(groupList, Comparator.comparing(o -> (String) o.get("availability"), Comparator.reverseOrder()));			
		 } else {
			 Collections.sort(groupList, Comparator.comparing(o -> (String) o.get("availability")));
		 }
		 
		return groupList;
	 }

	 
	 /**
	  * This computes today's availability per group name from the hourly tables of the day, joined
	  * with UNION ALL. Values are formatted "#.##" and clamped at 0. An empty map is returned when
	  * the query fails, which includes the case of no tables for today.
	  */
	 public HashMap getAvailabilityForGroups(){
		 
		 ResultSet rs = null;
		 Statement stmt = null;
		 HashMap avail = new HashMap();
		 try{
	         HashMap dates = ReportUtil.getInstance().getDates("Today");
	         long startTime = Long.valueOf((String)dates.get("StartTime"));
	         long endTime = Long.valueOf((String)dates.get("EndTime"));
	         List<String> tableList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(startTime), Long.valueOf(endTime),"ElementAvailabilityHourly");
	         StringBuffer sb = new StringBuffer();
	         for(String table: tableList){
	        	 sb.append(" select DISPLAYNAME,mo.NAME,mo.PARENTKEY,SUM(UPTIME) AS UPTIME,SUM(ONHOLD) AS ONHOLD,SUM(ONMAINTENANCE) AS ONMAINTENANCE,SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS PARENTDOWN,SUM(ELEMENTDOWN) AS ELEMENTDOWN,SUM(NOTMONITORED) AS  NOTMONITORED,ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as avail,SUM(UPTIME+ONHOLD+ONMAINTENANCE+DEPENDENTUNAVAILABLE+PARENTDOWN+ELEMENTDOWN) as totaltime from ");
	        	 sb.append(table);
	        	 sb.append(" , ManagedObject mo,LogicalGroup LGrp where ELEMENTID=LGrp.GROUPID AND mo.NAME=LGrp.NAME ");
	        	 sb.append(" AND COLLECTIONTIME >= '");
	        	 sb.append(new OpManagerTimeStamp(startTime).toString());
	        	 sb.append("' AND COLLECTIONTIME <= '");
	        	 sb.append(new OpManagerTimeStamp(endTime).toString());
	        	 
	        	 sb.append("'  group by mo.NAME,mo.DISPLAYNAME,mo.PARENTKEY,PARENTDOWN,ELEMENTDOWN,DEPENDENTUNAVAILABLE,UPTIME");
	        	 
	        	 // UNION ALL goes between tables, never after the last one.
	        	 if(tableList.indexOf(table) != tableList.size()-1){
	        		 sb.append(" UNION ALL ");
	        		 }
	         }
	         
	         // The formula is (1 - down/(down + up + .0001)) * 100. With up 3500 and down 100 it
	         // gives 97.222. The .0001 keeps an all-zero row from dividing by zero and yields 100
	         // for it.
	         String query = "select NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail from "+
	        	 		"(select DISPLAYNAME,NAME,PARENTKEY,SUM(UPTIME) AS TEMPUPTIME,SUM(ONHOLD) AS TEMPONHOLD,SUM(ONMAINTENANCE) AS TEMPONMAINTENANCE,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(TOTALTIME) as TEMPTOTALTIME,SUM(NOTMONITORED) AS NOTMONITORED from ("
					+ sb.toString() + " ) as TEMP group by NAME,DISPLAYNAME,PARENTKEY ) as finalBlock";
	         
			 stmt =  ConnectionPool.getInstance().getConnection().createStatement();
			 rs = stmt.executeQuery(query);
			 OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAvailabilityForGroups:: Query --> "+query);
			 
			 Float availability;
			 // A value of 97.222 becomes "97.22", and 100.0 becomes "100".
			 DecimalFormat df = new DecimalFormat("#.##");
			 while(rs.next()){
				availability = rs.getFloat("AVAIL");
			    availability = (availability < 0)? 0 : availability; 
				avail.put(rs.getString("NAME"), df.format(availability));
			 }
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
		 finally {
			 OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, stmt);
			}
		 
	     return avail;
	 }
	 
	 
}
