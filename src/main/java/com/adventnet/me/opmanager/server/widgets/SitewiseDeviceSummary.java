/*
 * Builds the site-wise device summary widget. For each managed object of TYPE 'Region' that has a
 * matching RegionalServerInfo row, it returns the probe's name, display name, id and site id, its
 * count of alerts with severity below 5, the number of distinct devices raising those alerts, and
 * its total device count. generateWidget reads an optional "viewName" value stored for the report,
 * picks one of five SQL builders from it, prepares the statement and hands the rows to
 * DBQueryUtil. Every builder has the same shape: a probe subquery with two aggregates, alerts and
 * device counts, each grouped by PROBEID and left-joined to it. When the user is business-view or
 * device-group scoped, each builder adds a user filter to both aggregates.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.util.DBQueryUtil;

import java.sql.PreparedStatement;
import java.util.List;

public class SitewiseDeviceSummary extends DefaultWidgetDataSource {

	/**
	 * Any exception in lookup, query building or execution is printed and swallowed, so a response
	 * is still returned, just without reportData or forward set. The statement is closed in the
	 * finally block whichever branch ran.
	 */
	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
		WidgetResponse response = new WidgetResponse();
		String query=null;
		PreparedStatement ps = null;
		try {
			// viewName is null when the report has no "viewName" row or the lookup failed, and
			// that case uses the unfiltered query over all device categories.
			String viewName = this.getAddnlReportParamVal(params.reportID);
			if(viewName == null) {
				query = this.getQuery(params);
				// The SQL is fully assembled before preparing. No parameters are bound afterwards,
				// because every value, including the user scope filter, is already inlined by the
				// builder.
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}
			
			else if("Servers".equals(viewName)) {
				query = this.getServersQuery(params);
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}
			else if("Network".equals(viewName)) {
				query = this.getNetworkQuery(params);
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}
			else if("Virtual".equals(viewName)) {
				query = this.getVirtualQuery(params);
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}
			else if("Storage".equals(viewName)) {
				query = this.getStorageQuery(params);
				ps = NmsUtil.relapi.getPreparedStatement(query);
			}
			
			OpManagerLogger.printLog(4, "WidgetID : "+params.reportID+" : "+params.name+" Widget Query : \n"+query);
			// The query text is passed along with the prepared statement. The resulting list
			// becomes the widget's report data, one entry per probe row in PROBEDISPLAYNAME order.
			List siteWiseData = DBQueryUtil.getDataAsArrays(ps, query,false, true);
			response.reportData = siteWiseData;
			// The forward key names the view that renders the site-wise summary from reportData.
			response.forward = "sitewiseSummary";
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		finally{
			// Errors from close are ignored so that the response is always returned after cleanup.
			try {
			if(ps != null){
				ps.close();
			}
			} catch (Exception ex) {
			}
		}
		return response;
	}

	/**
	 * Looks up the AddnlReportParams row whose ID is the report id and whose KEYCOLUMN is
	 * "viewName", and returns its VALUECOLUMN. It returns null both when no such row exists and
	 * when the DataAccessException path is taken, so the caller treats both like an unset view.
	 */
	private String getAddnlReportParamVal(Long reportID){
		try {
			DataObject addnlParamsDO = DataAccess.get("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "ID"), reportID, 0).and(new Column("AddnlReportParams", "KEYCOLUMN"), "viewName", 0));
			Row addnlParamRow = addnlParamsDO.getRow("AddnlReportParams");
			if(addnlParamRow == null) {
				return null;
			}
			return (String) addnlParamRow.get("VALUECOLUMN");
		}catch(DataAccessException dae) {
			dae.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Default builder, with no category restriction. Per probe, alertCount counts Alert rows and
	 * ERRDEV counts distinct alert sources. For example, device A with 3 qualifying alerts and
	 * device B with 1 give alertCount 4 and ERRDEV 2. Because both aggregates are left-joined, a
	 * probe with no qualifying alerts still appears, with null counts.
	 */
	private String getQuery(WidgetParams params) {
		
		   StringBuffer selQueryBuf = new StringBuffer();
           selQueryBuf.append("SELECT ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV ");
           selQueryBuf.append("FROM (SELECT NAME as PROBENAME,DISPLAYNAME as PROBEDISPLAYNAME,STATUS,MOID as PROBEID,SITEID FROM ManagedObject WHERE TYPE='Region') as ProbeDetails ");
           // The inner join keeps only probes that also have a RegionalServerInfo row with the
           // same name.
           selQueryBuf.append("INNER JOIN RegionalServerInfo on RegionalServerInfo.NAME=ProbeDetails.PROBENAME ");
           selQueryBuf.append("LEFT JOIN (SELECT mo.PROBEID, Count(Alert.ENTITY) as alertCount, Count(DISTINCT(Alert.SOURCE)) as ERRDEV from ManagedObject mo inner join OpManagerObject oo on oo.NAME=mo.NAME inner join Alert on oo.NAME=Alert.SOURCE ");
           // The business-view check comes first, so a user flagged as both kinds of scoped user
           // gets only the business-view filter. The fragment is appended right after the joins
           // and before the where or GROUP BY text. The same choice is repeated for the
           // device-count subquery, so both counts see the same set of devices.
           if(params.isBVScopedUser)
           {
               selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
           }
           else if(params.isDeviceGroupScopedUser)
           {
               selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID"));
           }
           // Alerts with severity 5 or above are left out of both alertCount and ERRDEV before
           // grouping by probe.
           selQueryBuf.append("  where Alert.severity<5 GROUP BY mo.PROBEID) as AlertDetails on AlertDetails.PROBEID=ProbeDetails.PROBEID ");
           // TOTALDEVCOUNT counts every ManagedObject under the probe that has an OpManagerObject
           // row of the same name, whatever its alert state.
           selQueryBuf.append("LEFT JOIN (SELECT ManagedObject.PROBEID,COUNT(ManagedObject.NAME) as TOTALDEVCOUNT FROM ManagedObject INNER JOIN OpManagerObject on OpManagerObject.NAME=ManagedObject.NAME ");
           if(params.isBVScopedUser)
           {
               selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("OpManagerObject.NAME", params.userId));
           }
           else if(params.isDeviceGroupScopedUser)
           {
        	   selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
           }
           selQueryBuf.append("  GROUP BY ManagedObject.PROBEID) as DeviceDetails on DeviceDetails.PROBEID=ProbeDetails.PROBEID ORDER BY PROBEDISPLAYNAME");
           return selQueryBuf.toString();
	}
	
	/**
	 * Same as the default query, but both aggregates are limited to devices whose category is
	 * Server or DomainController. The probe list itself is not filtered, so a probe with no such
	 * devices still appears with null counts.
	 */
	private String getServersQuery(WidgetParams params) {
		
	   StringBuffer selQueryBuf = new StringBuffer();
       selQueryBuf.append("SELECT ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV ");
       selQueryBuf.append("FROM (SELECT NAME as PROBENAME,DISPLAYNAME as PROBEDISPLAYNAME,STATUS,MOID as PROBEID,SITEID FROM ManagedObject WHERE TYPE='Region') as ProbeDetails ");
       selQueryBuf.append("INNER JOIN RegionalServerInfo on RegionalServerInfo.NAME=ProbeDetails.PROBENAME ");
       selQueryBuf.append("LEFT JOIN (SELECT mo.PROBEID, Count(Alert.ENTITY) as alertCount, Count(DISTINCT(Alert.SOURCE)) as ERRDEV from ManagedObject mo inner join OpManagerObject oo on oo.NAME=mo.NAME inner join Alert on oo.NAME=Alert.SOURCE ");
       if(params.isBVScopedUser)
       {
           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
       }
       else if(params.isDeviceGroupScopedUser)
       {
           selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID"));
       }
       selQueryBuf.append("where oo.category in ('Server','DomainController') and Alert.SEVERITY<5 GROUP BY mo.PROBEID ) as AlertDetails on AlertDetails.PROBEID=ProbeDetails.PROBEID ");
       selQueryBuf.append("LEFT JOIN (SELECT ManagedObject.PROBEID,COUNT(ManagedObject.NAME) as TOTALDEVCOUNT FROM ManagedObject INNER JOIN OpManagerObject oo on oo.NAME=ManagedObject.NAME ");
       if(params.isBVScopedUser)
       {
           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
       }
       else if(params.isDeviceGroupScopedUser)
       {
    	   selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
       }
       selQueryBuf.append(" where oo.category in ('Server','DomainController') GROUP BY ManagedObject.PROBEID) as DeviceDetails on DeviceDetails.PROBEID=ProbeDetails.PROBEID ORDER BY PROBEDISPLAYNAME");
       return selQueryBuf.toString();
}
	
	/**
	 * Both aggregates are limited to the categories that getFilterQuery returns for the "Network"
	 * classification. That list is fetched twice per call, once for each subquery.
	 */
	private String getNetworkQuery(WidgetParams params) {
		
		StringBuffer selQueryBuf = new StringBuffer();
	       selQueryBuf.append("SELECT ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV ");
	       selQueryBuf.append("FROM (SELECT NAME as PROBENAME,DISPLAYNAME as PROBEDISPLAYNAME,STATUS,MOID as PROBEID,SITEID FROM ManagedObject WHERE TYPE='Region') as ProbeDetails ");
	       selQueryBuf.append("INNER JOIN RegionalServerInfo on RegionalServerInfo.NAME=ProbeDetails.PROBENAME ");
	       selQueryBuf.append("LEFT JOIN (SELECT mo.PROBEID, Count(Alert.ENTITY) as alertCount, Count(DISTINCT(Alert.SOURCE)) as ERRDEV from ManagedObject mo inner join OpManagerObject oo on oo.NAME=mo.NAME inner join Alert on oo.NAME=Alert.SOURCE  ");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	           selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID"));
	       }
	       selQueryBuf.append(" where oo.category in "+this.getFilterQuery("Network") +" and Alert.SEVERITY<5 GROUP BY mo.PROBEID ) as AlertDetails on AlertDetails.PROBEID=ProbeDetails.PROBEID ");
	       selQueryBuf.append("LEFT JOIN (SELECT ManagedObject.PROBEID,COUNT(ManagedObject.NAME) as TOTALDEVCOUNT FROM ManagedObject INNER JOIN OpManagerObject oo on oo.NAME=ManagedObject.NAME ");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	    	   selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
	       }
	       selQueryBuf.append("  where oo.category in "+this.getFilterQuery("Network") +" GROUP BY ManagedObject.PROBEID) as DeviceDetails on DeviceDetails.PROBEID=ProbeDetails.PROBEID ORDER BY PROBEDISPLAYNAME");
	       return selQueryBuf.toString();
	}
	
	/**
	 * Both aggregates are limited to devices whose virtualtype ends in "-VM", matched with a LIKE
	 * pattern, so any prefix before "-VM" qualifies.
	 */
	private String getVirtualQuery(WidgetParams params) {
		
		StringBuffer selQueryBuf = new StringBuffer();
	       selQueryBuf.append("SELECT ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV ");
	       selQueryBuf.append("FROM (SELECT NAME as PROBENAME,DISPLAYNAME as PROBEDISPLAYNAME,STATUS,MOID as PROBEID,SITEID FROM ManagedObject WHERE TYPE='Region') as ProbeDetails ");
	       selQueryBuf.append("INNER JOIN RegionalServerInfo on RegionalServerInfo.NAME=ProbeDetails.PROBENAME ");
	       selQueryBuf.append("LEFT JOIN (SELECT mo.PROBEID, Count(Alert.ENTITY) as alertCount, Count(DISTINCT(Alert.SOURCE)) as ERRDEV from ManagedObject mo inner join OpManagerObject oo on oo.NAME=mo.NAME inner join Alert on oo.NAME=Alert.SOURCE ");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	           selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID"));
	       }
	       selQueryBuf.append(" where oo.virtualtype like '%-VM' and Alert.SEVERITY<5 GROUP BY mo.PROBEID ) as AlertDetails on AlertDetails.PROBEID=ProbeDetails.PROBEID ");
	       selQueryBuf.append("LEFT JOIN (SELECT ManagedObject.PROBEID,COUNT(ManagedObject.NAME) as TOTALDEVCOUNT FROM ManagedObject INNER JOIN OpManagerObject oo on oo.NAME=ManagedObject.NAME ");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("oo.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	    	   selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
	       }
	       selQueryBuf.append(" where oo.virtualtype like '%-VM' GROUP BY ManagedObject.PROBEID) as DeviceDetails on DeviceDetails.PROBEID=ProbeDetails.PROBEID ORDER BY PROBEDISPLAYNAME");
	       return selQueryBuf.toString();
	}
	
	/**
	 * Both aggregates are limited to RAID, FCSwitch and TapeLibrary categories. Unlike the other
	 * builders, alerts are joined on mo.NAME, and the outer query groups and filters on the device
	 * count, so probes without storage devices are dropped rather than shown with nulls.
	 */
	private String getStorageQuery(WidgetParams params) {
		
		StringBuffer selQueryBuf = new StringBuffer();
	       selQueryBuf.append("SELECT ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV ");
	       selQueryBuf.append("FROM (SELECT NAME as PROBENAME,DISPLAYNAME as PROBEDISPLAYNAME,STATUS,MOID as PROBEID,SITEID FROM ManagedObject WHERE TYPE='Region') as ProbeDetails ");
	       selQueryBuf.append("INNER JOIN RegionalServerInfo on RegionalServerInfo.NAME=ProbeDetails.PROBENAME ");
	       selQueryBuf.append("LEFT JOIN (SELECT mo.PROBEID, Count(Alert.ENTITY) as alertCount, Count(DISTINCT(Alert.SOURCE)) as ERRDEV from ManagedObject mo inner join OpManagerObject on OpManagerObject.NAME=mo.NAME inner join Alert on mo.NAME=Alert.SOURCE");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("OpManagerObject.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	           selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID"));
	       }
	       selQueryBuf.append(" where OpManagerObject.category in ('RAID','FCSwitch','TapeLibrary') and Alert.SEVERITY<5 GROUP BY mo.PROBEID ) as AlertDetails on AlertDetails.PROBEID=ProbeDetails.PROBEID ");
	       selQueryBuf.append("LEFT JOIN (SELECT ManagedObject.PROBEID,COUNT(ManagedObject.NAME) as TOTALDEVCOUNT FROM ManagedObject INNER JOIN OpManagerObject on OpManagerObject.NAME=ManagedObject.NAME");
	       if(params.isBVScopedUser)
	       {
	           selQueryBuf.append(OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("OpManagerObject.NAME", params.userId));
	       }
	       else if(params.isDeviceGroupScopedUser)
	       {
	    	   selQueryBuf.append(GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID"));
	       }
	       // The HAVING clause removes probes whose TOTALDEVCOUNT is not above zero. A probe with
	       // no storage devices gets a null count from the left join, and a null fails the
	       // comparison. So a site with no RAID, FCSwitch or TapeLibrary devices does not show up
	       // in this view.
	       selQueryBuf.append(" where OpManagerObject.category in ('RAID','FCSwitch','TapeLibrary') GROUP BY ManagedObject.PROBEID) as DeviceDetails on DeviceDetails.PROBEID=ProbeDetails.PROBEID GROUP BY ProbeDetails.PROBENAME,ProbeDetails.PROBEDISPLAYNAME,ProbeDetails.PROBEID,ProbeDetails.SITEID,AlertDetails.alertCount,DeviceDetails.TOTALDEVCOUNT, AlertDetails.ERRDEV HAVING DeviceDetails.TOTALDEVCOUNT > 0 ORDER BY PROBEDISPLAYNAME");
	       return selQueryBuf.toString();
	}
	
	/**
	 * Fetches the category list mapped to the given classification and formats it with
	 * getInCondtion. The result is spliced straight after "in" in the Network query, so it must be
	 * a complete parenthesised list.
	 */
	private String getFilterQuery(String classification)
	{
		return APIDBUtil.getInstance().getInCondtion(APIDBUtil.getInstance().getCategoryListForClassification(classification));
	}
}
