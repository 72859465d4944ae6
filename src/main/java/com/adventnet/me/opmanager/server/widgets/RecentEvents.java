/*
 * Supplies the recent-events widget by building SQL over EventTable. getQuery asks getSQLQuery for
 * a count query and a row query, then passes both with the row limit to
 * ReportUtil.getDynamicEventTableQuery. getSQLQuery narrows rows by site, business view, logical
 * group or scoped user, configured severities and category. toIdList turns comma-separated IDs
 * into numeric lists for the IN clauses.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.me.opmanager.server.apminteg.IT360Util;
import com.adventnet.me.opmanager.server.dynamictables.EventTableHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.Iterator;

public class RecentEvents extends RecentAlarmWidget{

	public RecentEvents(){
		showPage = "RecentEvents";
		type = "events";
		opClear = "true";
	}

	@Override
	protected String getQuery(WidgetParams params) {
		// The row limit is the widget's showOnly setting, or 10 when that is 0; showOnly 25 gives
		// 25 and an unset value gives 10.
		int range;
		if(params.range.showOnly != 0) {
			range = params.range.showOnly;
		}
		else {
			range = 10;
		}
		String countQry = getSQLQuery(true, params);
		return ReportUtil.getDynamicEventTableQuery(countQry, EventTableHandler.TABLE_COUNT_FOR_REPORY_QRY, 0, range, params, getSQLQuery(false, params), null, null);
	}

	protected String getSQLQuery(boolean isCountQry, WidgetParams params){
	    StringBuffer queryBuf = new StringBuffer("select ");
	    String range = "";
	    String dbType = PureServerUtils.getDatabaseName();
	    if(dbType.equals("MSSQL") && !isCountQry) {
	    	// The literal limitPrefix token goes right after select only in the MSSQL row query;
	    	// the count query never carries it.
	    	queryBuf.append("limitPrefix");
	    }
	    if(isCountQry) {
	    	queryBuf.append(" count(*) from EventTable ev ");
	    }
	    else {
	    	queryBuf.append(" SOURCE,CATEGORY,ENTITY,ev.DISPLAYNAME,ev.SEVERITY,TEXT, TTIME from EventTable ev");
	    }
	    
	    if((params.customerId != null) || (IT360Util.isSPEdition && params.siteIds != null))
		{
	    	// Outside the SP edition the single customer ID is the site filter; in the SP edition
	    	// the siteIds list replaces it.
	    	String tempSiteId =params.customerId+"";
	    	if(IT360Util.isSPEdition){
	    		tempSiteId = params.siteIds;
	    	}
			queryBuf.append(" INNER JOIN ManagedObject as MO ON ev.SOURCE=MO.NAME AND MO.SITEID in " + "(" + toIdList(tempSiteId)+") ");
		}
	    if(params.bview != null) {
	    	queryBuf.append(" INNER JOIN GroupTable GT ON ev.SOURCE=GT.MEMBERNAME AND GT.NAME='")
	    	.append(params.bview.replace("'", "''")).append("'");
	    }
	    if(params.logicalGroupId != 0){
	    	queryBuf.append(" INNER JOIN ManagedObject LMO ON LMO.NAME=ev.SOURCE INNER JOIN (SELECT DISTINCT ManagedObject.MOID as MANAGEDID from ManagedObject INNER JOIN LOGICALGROUPTODEVICE as LGD ON ManagedObject.MOID=LGD.MOID  INNER JOIN LOGICALGROUP LG ON LG.GROUPID=LGD.GROUPID and LG.GROUPID IN (")
	        .append(toIdList(params.selectedGroupIds)).append(")) as GroupMO ON LMO.MOID=GroupMO.MANAGEDID");
	    }else if (params.isBVScopedUser) {
			queryBuf.append(OpManagerDBUtil.getInstance().getDistinctQueryFilterIfBVuser_Mod("ev.SOURCE", params.userId)+" ");
	    }
		try {
			DataObject dObj = getDataObject(params.reportID);
			// Any severity row linked to the widget's association row adds a join that keeps only
			// events of the configured severities. A DataAccessException is printed and the query
			// continues without that filter.
			Iterator it = dObj.getRows("WidgetAlarmSeverity", dObj.getRow("WidgetAssociation"));
			if(it.hasNext()) {
				queryBuf.append(" INNER JOIN WidgetAlarmSeverity ws ON ev.SEVERITY=ws.SEVERITY AND ws.ID=")
		    	.append(params.reportID);
			}
		} catch (DataAccessException dae) {
			dae.printStackTrace();
		}
		// The WHERE clause is appended last because every branch above adds joins, which must
		// precede it; single quotes in the category are doubled.
		if(params.category != null) {
			queryBuf.append(" where ev.CATEGORY='").append(params.category.replace("'", "''")).append("' ");
		}
		
		return queryBuf.toString();
	}

	/**
	 * Parses each comma-separated piece as a long and rejoins the pieces, so "3, 7" becomes "3,7".
	 * A non-numeric piece throws NumberFormatException, and null input returns null.
	 */
	private static String toIdList(Object ids) {
		if(ids == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(String id : ids.toString().split(",")) {
			if(sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Long.parseLong(id.trim()));
		}
		return sb.toString();
	}
}
