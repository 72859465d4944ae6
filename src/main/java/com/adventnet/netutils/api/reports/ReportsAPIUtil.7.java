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
import com.adventnet.netutils.fw.util.SchedulerUtil;
import com.adventnet.netutils.spm.DaysHoursMinutesSecs;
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

import org.apache.commons.lang3.math.NumberUtils;

public class ReportsAPIUtil
{
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    public LinkedHashMap getAdministrativelyDisabledPorts(final HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        final String startIndex = request.getParameter("page");
        final String numOfObjects = request.getParameter("rows");
        final String sortByColumn = request.getParameter("sortByColumn");
        final String sortByType = request.getParameter("sortByType");
        final LinkedHashMap administrativelyDisabledPorts = new LinkedHashMap();
        try {
            final SelectQuery selectQuery = this.getAdministrativelyDisabledPortsSelectQuery(request);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                // Turns the page number into the start row of the range
                String tStartIndex = new Integer(startIndex) - 1 + "";
                if (new Integer(tStartIndex) > 0) {
                    tStartIndex = new Integer(tStartIndex) * new Integer(numOfObjects) + 1 + "";
                }
                else {
                    tStartIndex = new Integer(0).toString();
                }
                final Range range = new Range(new Integer(tStartIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SwitchPort", "IFALIASNAME", "SWITCHPORT.IFALIASNAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
                    column = new Column("OpUtilsSNMPInterface", "BAUDRATE", "OPUTILSSNMPINTERFACE.BAUDRATE");
                }
                else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                }
                else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                final SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns((List)sortColumnList);
            }
            final OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                final LinkedHashMap switches = new LinkedHashMap();
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LOCATION")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("ADMINSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.ADMINSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                switches.put("connected-port-speed", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DUPLEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.DUPLEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFMTU"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFMTU")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PHYSADDR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.PHYSADDR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE"));
                administrativelyDisabledPorts.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + dataset.getValue("SWITCHPORT.PORTNO"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                final LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    final Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        final Map.Entry me = (Map.Entry)itr.next();
                        administrativelyDisabledPorts.put(me.getKey(), me.getValue());
                    }
                }
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                }
                catch (SQLException ex2) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex2);
                    ex2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException ex3) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex3);
                    ex3.printStackTrace();
                }
            }
        }
        return administrativelyDisabledPorts;
    }
    
    public SelectQuery getPortsByOperationalStatusSelectQuery(final HttpServletRequest request) {
        final String switchName = request.getParameter("switchName");
        final String oprStatus = request.getParameter("oprStatus");
        final String timePeriod = request.getParameter("timePeriod");
        final String fromDate = request.getParameter("fromDate");
        final String toDate = request.getParameter("toDate");
        Criteria criteria = null;
        Criteria resCriteria = null;
        SelectQuery selectQuery = null;
        try {
            selectQuery = ReportsAPIGetQuery.getPortsByOperationalStatus();
            if (isNotNull(switchName) && !switchName.equals("all")) {
                resCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), (Object)switchName, 0);
            }
            if (isNotNull(oprStatus) && oprStatus.equals("Up")) {
                criteria = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), (Object)1, 0);
            }
            else if (isNotNull(oprStatus) && oprStatus.equals("Down")) {
                criteria = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), (Object)2, 0);
            }
            else {
                final Criteria cr1 = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), (Object)1, 0);
                final Criteria cr2 = new Criteria(new Column("SwitchPort", "OPERATIONALSTATUS"), (Object)2, 0);
                criteria = cr1.or(cr2);
            }
            if (resCriteria != null) {
                criteria = resCriteria.and(criteria);
            }
            final Criteria timeCriteria = this.getTimePeriodCriteria(timePeriod, fromDate, toDate);
            if (timePeriod != null && timeCriteria != null) {
                criteria = criteria.and(timeCriteria);
            }
            if (criteria != null) {
                final Criteria baseCriteria = selectQuery.getCriteria();
                if (baseCriteria != null) {
                    criteria = baseCriteria.and(criteria);
                }
                selectQuery.setCriteria(criteria);
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatusSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }
    
    public LinkedHashMap getPortsByOperationalStatus(final HttpServletRequest request) {
        Connection connection = null;
        DataSet dataset = null;
        final String startIndex = request.getParameter("page");
        final String numOfObjects = request.getParameter("rows");
        final String sortByColumn = request.getParameter("sortByColumn");
        final String sortByType = request.getParameter("sortByType");
        final LinkedHashMap portsByOperationalStatus = new LinkedHashMap();
        try {
            final SelectQuery selectQuery = this.getPortsByOperationalStatusSelectQuery(request);
            if (isNotNull(startIndex) && isNotNull(numOfObjects) && NumberUtils.isDigits(startIndex) && NumberUtils.isDigits(numOfObjects)) {
                // Turns the page number into the start row of the range
                String tStartIndex = new Integer(startIndex) - 1 + "";
                if (new Integer(tStartIndex) > 0) {
                    tStartIndex = new Integer(tStartIndex) * new Integer(numOfObjects) + 1 + "";
                }
                else {
                    tStartIndex = new Integer(0).toString();
                }
                final Range range = new Range(new Integer(tStartIndex), new Integer(numOfObjects));
                selectQuery.setRange(range);
            }
            List sortColumnList = null;
            if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
                selectQuery.removeSortColumn(new SortColumn(new Column("SPMInputConfig", "SWITCHNAME", "SPMINPUTCONFIG.SWITCHNAME"), false));
                Column column = null;
                if (sortByColumn.equalsIgnoreCase("connected-port-speed")) {
                    column = new Column("OpUtilsSNMPInterface", "BAUDRATE", "OPUTILSSNMPINTERFACE.BAUDRATE");
                }
                else if (sortByColumn.equalsIgnoreCase("status-change-time") || sortByColumn.equalsIgnoreCase("total-up-or-down-time")) {
                    column = new Column("SwitchPort", "LAST_CHANGE_TIME", "SWITCHPORT.LAST_CHANGE_TIME");
                }
                else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
                    column = new Column("OpUtilsSNMPInterface", "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
                }
                else {
                    column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
                }
                final SortColumn sortColumn = new SortColumn(column, sortByType.equalsIgnoreCase("asc") ? true : false);
                sortColumnList = new ArrayList();
                sortColumnList.add(sortColumn);
            }
            if (sortColumnList != null && sortColumnList.size() > 0) {
                selectQuery.addSortColumns((List)sortColumnList);
            }
            final OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
            opuscopeuser.addSPMSwitchJoin(selectQuery);
            RelationalAPI.getInstance().getSelectSQL(selectQuery);
            connection = RelationalAPI.getInstance().getConnection();
            dataset = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (dataset.next()) {
                final LinkedHashMap switches = new LinkedHashMap();
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SPMINPUTCONFIG.SWITCHNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PORTNO"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.PORTNO")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.IFALIASNAME")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LOCATION"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LOCATION")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("OPERATIONALSTATUS"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.OPERATIONALSTATUS")), "SwitchPort_OPERATIONALSTATUS"));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("LAST_CHANGE_TIME"), IPAMAPIUtil.getCorrectDate(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME"))));
                switches.put("status-change-time_long", SchedulerUtil.getInstance().convertDateToLong(IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME")), "yyyy-MM-dd HH:mm:ss.SSS"));
                switches.put("connected-port-speed", IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.BAUDRATE")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFDESCR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFDESCR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFINDEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFINDEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("DUPLEX"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.DUPLEX")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFMTU"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFMTU")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("PHYSADDR"), IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.PHYSADDR")));
                switches.put(SPMAPIConstants.DB_TO_API_MAPPING.get("IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + dataset.getValue("OPUTILSSNMPINTERFACE.IFTYPE")), "IFTYPE"));
                final Object portDownTime = IPAMAPIUtil.getNullCheck("" + dataset.getValue("SWITCHPORT.LAST_CHANGE_TIME"));
                String downTime = "";
                if (isNotNull(portDownTime.toString())) {
                    final DaysHoursMinutesSecs days = new DaysHoursMinutesSecs(portDownTime.toString());
                    downTime = days.getTotalDownTime();
                }
                switches.put("total-up-or-down-time", downTime);
                portsByOperationalStatus.put(dataset.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + dataset.getValue("SWITCHPORT.PORTNO"), switches);
            }
            if (isNotNull(numOfObjects) && NumberUtils.isDigits(numOfObjects)) {
                final LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(selectQuery, numOfObjects, request);
                if (totalRecords != null && !totalRecords.isEmpty()) {
                    final Iterator itr = totalRecords.entrySet().iterator();
                    while (itr.hasNext()) {
                        final Map.Entry me = (Map.Entry)itr.next();
                        portsByOperationalStatus.put(me.getKey(), me.getValue());
                    }
                }
            }
        }
        catch (Exception ex) {
            ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatus() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        finally {
            if (dataset != null) {
                try {
                    dataset.close();
                }
                catch (SQLException ex2) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getPortsByOperationalStatus() in ReportsAPIUtil.java ==>{0} ", ex2);
                    ex2.printStackTrace();
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                }
                catch (SQLException ex3) {
                    ReportsAPIUtil.logger.log(Level.WARNING, "Exception occured in getAdministrativelyDisabledPorts() in ReportsAPIUtil.java ==>{0} ", ex3);
                    ex3.printStackTrace();
                }
            }
        }
        return portsByOperationalStatus;
    }
}
