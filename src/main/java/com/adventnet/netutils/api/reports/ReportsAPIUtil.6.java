package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ReportsAPIUtil {
	
	private static Logger logger = Logger.getLogger("OpUtilsAPI");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedHashMap getSwitchesWithVirtualIp(HttpServletRequest request) {

		Connection con = null;
		DataSet ds = null;
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String sortByColumn = request.getParameter("sortByColumn");
		String sortByType = request.getParameter("sortByType");
		LinkedHashMap switchInfo = new LinkedHashMap();
		try {
			SelectQuery sq = ReportsAPIGetQuery.getSwitchesWithVirtualIp();
			if (isNotNull(page)
					&& isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(page)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				String recordPerPage = page;
				String startPage = new Integer(recordPerPage).intValue() - 1 + "";
				if (new Integer(startPage).intValue() > 0) {
					startPage = new Integer(startPage).intValue()
							* new Integer(rows).intValue() + 1
							+ "";
				} else {
					startPage = new Integer("0").toString();
				}
				Range range = new Range(new Integer(startPage),
						new Integer(rows));

				sq.setRange(range);
			}

			List sortcolumnlist = null;
			if (isNotNull(sortByColumn)
					&& isNotNull(sortByType)) {
				sq.removeSortColumn(new SortColumn(new Column(
						"IPResources", "ADDRINLONG", "IPRESOURCES.ADDRINLONG"), false));
				Column col = null;
				if (sortByColumn.equalsIgnoreCase("ip-address")) {
					col = new Column("IPResources", "ADDRINLONG");
				}
				else if (sortByColumn.equalsIgnoreCase("device-type")) {
					col = new Column("OIDData", "BASE_TYPE","OIDDATA.BASE_TYPE");
				}
				else {
					col = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
				}
				SortColumn sortCol = new SortColumn(col, (sortByType
						.equalsIgnoreCase("asc")) ? true : false);
				sortcolumnlist = new ArrayList();
				sortcolumnlist.add(sortCol);
			}
			if (sortcolumnlist != null && sortcolumnlist.size() > 0) {
				sq.addSortColumns(sortcolumnlist);
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(sq);
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, con);
			while (ds.next()) {
				LinkedHashMap switchInfoMap = new LinkedHashMap();
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.PORTNO")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFNAME")+""));			
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFALIASNAME")+""));				
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"),
                		IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LOCATION")+""));                
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IPADDRESS"),
						IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.IPADDRESS")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("MACADDRESS"),
				IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.MACADDRESS")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DNSNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("IPRESOURCES.DNSNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"),
								IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX")+""));
				switchInfoMap.put("connected-port-speed",
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+""));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFTYPE")+""),"IFTYPE"));
	            switchInfoMap.put("device-type", IPAMAPIUtil.getNullCheck(ds.getValue("OIDDATA.BASE_TYPE")+""));
				
				switchInfo.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+"-"+ds.getValue("IPRESOURCES.IPADDRESS"), switchInfoMap);
			}
			if (isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				LinkedHashMap countMap = IPAMAPIUtil.getTotalRecords(sq, rows, request);
				if(countMap != null && !countMap.isEmpty()){
					Iterator itr = countMap.entrySet().iterator();
	                while (itr.hasNext()) {
	                    Map.Entry me = (Map.Entry) itr.next();
	                    switchInfo.put(me.getKey(), me.getValue());
	                }
				}
				
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
					ds = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getSwitchesWithVirtualIp() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
		}
		return switchInfo;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedHashMap getStackedPortDetails(HttpServletRequest request) {

		Connection con = null;
		DataSet ds = null;
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		String sortByColumn = request.getParameter("sortByColumn");
		String sortByType = request.getParameter("sortByType");
		LinkedHashMap switchInfo = new LinkedHashMap();
		try {
			SelectQuery sq = ReportsAPIGetQuery.getStackedPortDetails();
			if (isNotNull(page)
					&& isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(page)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				String recordPerPage = page;
				String startPage = new Integer(recordPerPage).intValue() - 1 + "";
				if (new Integer(startPage).intValue() > 0) {
					startPage = new Integer(startPage).intValue()
							* new Integer(rows).intValue() + 1
							+ "";
				} else {
					startPage = new Integer("0").toString();
				}
				Range range = new Range(new Integer(startPage),
						new Integer(rows));

				sq.setRange(range);
			}

			List sortcolumnlist = null;
			if (isNotNull(sortByColumn)
					&& isNotNull(sortByType)) {
				sq.removeSortColumn(new SortColumn(new Column(
						"SwitchPort", "IFALIASNAME", "SWITCHPORT.IFALIASNAME"), false));
				Column col = null;
				if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
					col = new Column("OpUtilsSNMPInterface", "BAUDRATE","OPUTILSSNMPINTERFACE.BAUDRATE");
				} else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
					col = new Column("OpUtilsSNMPInterface", "IFTYPE","OPUTILSSNMPINTERFACE.IFTYPE");
				} else {
					col = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
				}
				SortColumn sortCol = new SortColumn(col, (sortByType
						.equalsIgnoreCase("asc")) ? true : false);
				sortcolumnlist = new ArrayList();
				sortcolumnlist.add(sortCol);
			}
			if (sortcolumnlist != null && sortcolumnlist.size() > 0) {
				sq.addSortColumns(sortcolumnlist);
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			opuscopeuser.addSPMSwitchJoin(sq);
			RelationalAPI.getInstance().getSelectSQL(sq);			
			con = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, con);
			while (ds.next()) {
				LinkedHashMap switchInfoMap = new LinkedHashMap();
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.PORTNO")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFNAME")+""));			
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"),
						IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.IFALIASNAME")+""));				
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"),
                		IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LOCATION")+""));                
                switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"),
                		IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.LAST_CHANGE_TIME")+"")));
				switchInfoMap.put("connected-port-speed",
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFDESCR")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"),
						IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX")+""));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"),
						ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.OPERATIONALSTATUS")+""),"SwitchPort_OPERATIONALSTATUS"));
				switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("AVAILABILITY"),
						ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.AVAILABILITY")+""),"SwitchPort_AVAILABILITY"));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("OPUTILSSNMPINTERFACE.IFTYPE")+""),"IFTYPE"));
	            switchInfoMap.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"),
	            		ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck(ds.getValue("SWITCHPORT.ADMINSTATUS")+""),"SwitchPort_OPERATIONALSTATUS"));				
				switchInfo.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME")+"-"+ds.getValue("OPUTILSSNMPINTERFACE.IFINDEX"), switchInfoMap);
			}
			if (isNotNull(rows)
					&& org.apache.commons.lang3.math.NumberUtils.isDigits(rows)) {
				LinkedHashMap countMap = IPAMAPIUtil.getTotalRecords(sq, rows, request);
				if(countMap != null && !countMap.isEmpty()){
					Iterator itr = countMap.entrySet().iterator();
	                while (itr.hasNext()) {
	                    Map.Entry me = (Map.Entry) itr.next();
	                    switchInfo.put(me.getKey(), me.getValue());
	                }
				}
				
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		} finally {
			try {
				if (ds != null) {
					ds.close();
					ds = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
			try {
				if (con != null) {
					con.close();
					con = null;
				}
			} catch (SQLException ex) {
				logger.log(Level.WARNING,
						"Exception occured in getStackedPortDetails() in ReportsAPIUtil.java ==>{0} ",
						ex);
				ex.printStackTrace();
			}
		}
		return switchInfo;
	}
	
	
	public SelectQuery getAdministrativelyDisabledPortsSelectQuery(HttpServletRequest request){
		String switchName = request.getParameter("switchName");
		SelectQuery sq = null;
		Criteria cri = null;
		try {
			sq = ReportsAPIGetQuery.getAdministrativelyDisabledPorts();
			if(isNotNull(switchName) && !switchName.equals("all")){
				cri = new Criteria(new Column("SPMInputConfig","SWITCHNAME"),switchName,0);
			}
			if(cri!=null){
				Criteria existingcri = sq.getCriteria();
				if (existingcri != null) {
					cri = existingcri.and(cri);
				}
				sq.setCriteria(cri);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in getAdministrativelyDisabledPortsSelectQuery() in ReportsAPIUtil.java ==>{0} ",
					ex);
			ex.printStackTrace();
		}
		return sq;
	}
	

}
