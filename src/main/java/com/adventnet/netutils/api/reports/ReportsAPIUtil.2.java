package com.adventnet.netutils.api.reports;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.netutils.api.admin.ColorConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIConstants;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.nms.util.NmsUtil;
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

public class ReportsAPIUtil {

  private static Logger logger = Logger
    .getLogger("OpUtilsAPI");

  public LinkedHashMap getSwitchesByUsage(HttpServletRequest request) {
    Connection con = null;
    DataSet ds = null;
    LinkedHashMap switchbyUsage = new LinkedHashMap();

    String startIndex = request.getParameter("page");
    String numOfObjects = request.getParameter("rows");
    String sortByColumn = request.getParameter("sortByColumn");
    String sortByType = request.getParameter("sortByType");
    try {

      //generating selectQuery
      SelectQuery selectQuery = getSwitchesByUsageSelectQuery(request);

      if (isNotNull(startIndex) && isNotNull(numOfObjects)
        && (NumberUtils.isDigits(startIndex))
        && (NumberUtils.isDigits(numOfObjects))) {
        startIndex = new Integer(startIndex).intValue() - 1 + "";
        if (new Integer(startIndex).intValue() > 0) {
          startIndex = new Integer(startIndex).intValue()
            * (new Integer(numOfObjects).intValue()) + 1 + "";
        }
        else {
          startIndex = new Integer(0).toString();
        }
        Range range = new Range(new Integer(startIndex), new Integer(
          numOfObjects));
        selectQuery.setRange(range);
      }

      List sortColumnList = null;
      if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
        selectQuery.removeSortColumn(new SortColumn(new Column(
          "SPMSummary", "AVAILABLE", "SPMSUMMARY.AVAILABLE"),false));
        Column column = null;
        if (sortByColumn.equalsIgnoreCase("port-usage")) {
          column = new Column("SPMSummary",
            "PORTUSAGE");
        } else {
          column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
        }
        SortColumn sortColumn = new SortColumn(column,
          sortByType.equalsIgnoreCase("asc"));
        sortColumnList = new ArrayList();
        sortColumnList.add(sortColumn);
      }
      if (sortColumnList != null && sortColumnList.size() > 0) {
        selectQuery.addSortColumns(sortColumnList);
      }

      OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
      opuscopeuser.addSPMSwitchJoin(selectQuery);

      con = RelationalAPI.getInstance().getConnection();
      ds = RelationalAPI.getInstance().executeQuery(selectQuery,
        con);

      while (ds.next()) {
        LinkedHashMap spmSwitchReport = new LinkedHashMap();
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCHNAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCH_ID"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCH_ID")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IPADDRESS"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "IPRESOURCES.IPADDRESS")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "DNSNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "IPRESOURCES.DNSNAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TASK_NAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "GROUPTASKNAME.TASK_NAME")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "USED"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.USED")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "AVAILABLE"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.AVAILABLE")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TRANSIENT"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.TRANSIENT")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TOTAL"), getZeroIfNull("" + ds.getValue(
          "SPMSUMMARY.TOTAL")));
        spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PORTUSAGE"), addPercentSymbol("" + ds.getValue(
          "SPMSUMMARY.PORTUSAGE")));
       spmSwitchReport.put(SPMAPIConstants.DB_TO_API_MAPPING.get("SYSDESCR"),IPAMAPIUtil.getNullCheck("" + ds.getValue("SNMPRESOURCES.SYSDESCR")));

       if(NmsUtil.getServerRole() == 1)
       {
          spmSwitchReport.put("ProbeId",ds.getValue("SPMINPUTCONFIG.PROBEID"));
          if(NmsUtil.isMSPCentral)
          {
            spmSwitchReport.put("customerID",ds.getValue("CustomerToRegionalServerMap.customerID"));
          }
       }
        switchbyUsage.put(ds.getValue("SPMINPUTCONFIG.SWITCH_ID"),
          spmSwitchReport);
      }
      //to get total records
      if (isNotNull(numOfObjects)
        && (NumberUtils.isDigits(numOfObjects))) {
        LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(
          selectQuery, numOfObjects, request);
        if (totalRecords != null && !totalRecords.isEmpty()) {
          for (Iterator itr = totalRecords.entrySet().iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry) itr.next();
            switchbyUsage.put(me.getKey(), me.getValue());
          }
        }
      }

    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
      ex.printStackTrace();
    }
    finally {
      if (ds != null) {
        try {
        ds.close();
        } catch (SQLException ex) {
         logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
         ex.printStackTrace();
        }
      }
      if (con != null) {
          try {
              con.close();
            } catch (SQLException ex) {
              logger.log(Level.WARNING, "Exception occured in getSwitchesByUsage() in ReportsAPIUtil.java ==>{0} ", ex);
              ex.printStackTrace();
            }
      }
    }

    return switchbyUsage;
  }

    public SelectQuery getSwitchPortByStatusSelectQuery(HttpServletRequest request){
        String switchName = request.getParameter("switchName");
        String taskName = request.getParameter("taskName");
        String subFilter = request.getParameter("subfilter");
        String vendorName = request.getParameter("vendorName");
        String severity = request.getParameter("severity");
        String ifSpeed = request.getParameter("ifSpeed");
        String ifType = request.getParameter("ifType");
        SelectQuery selectQuery = null;
        Criteria criteria = null;
        try{
            selectQuery = ReportsAPIGetQuery.getSwitchPortByStatus();

            if(isNotNull(severity)){
                Integer[] filterValues = ColorConstants.getSeverityAsIntegerArray(
                  ColorConstants.PORT_MAPPING, severity);
                if(filterValues != null && filterValues.length > 0){
                    criteria = new Criteria(new Column("SwitchPort", "AVAILABILITY"),
                        filterValues, 8);
                }
            }
            if(isNotNull(switchName) && !switchName.equalsIgnoreCase("all")){
                Criteria availCrteria = new Criteria(
                        new Column("SPMInputConfig", "SWITCHNAME"),
                        switchName, 0);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }

            if(isNotNull(taskName) && !taskName.equalsIgnoreCase("all")){
                Criteria availCrteria = new Criteria(
                        new Column("GroupTaskName", "TASK_NAME"),
                        taskName, 0);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }
            
            if(isNotNull(ifSpeed) && !ifSpeed.equalsIgnoreCase("all")){
                Criteria cr1 = new Criteria(
                           new Column("SwitchPort", "STATUS"),
                           new Integer(1), 0);
                 
                Criteria cr2 = new Criteria(
                        new Column("OpUtilsSNMPInterface", "BAUDRATE"),
                        ifSpeed, 0);

              Criteria availCrteria = cr1.and(cr2);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }
            
            if(isNotNull(ifType) && !ifType.equalsIgnoreCase("all")){
                Criteria cr1 = new Criteria(
                           new Column("SwitchPort", "STATUS"),
                           new Integer(1), 0);
                 
                Criteria cr2 = new Criteria(
                        new Column("OpUtilsSNMPInterface", "IFTYPE"),
                        ifType, 0);
              Criteria availCrteria = cr1.and(cr2);
                if(criteria != null){
                    criteria = criteria.and(availCrteria);
                }else{
                    criteria = availCrteria;
                }
            }

            if(isNotNull(subFilter))
            {

              if(subFilter.equalsIgnoreCase("byVendor")&& isNotNull(vendorName) && (!vendorName.equalsIgnoreCase("All")))
              {
                  Criteria vendorCriteria = new Criteria(
                          new Column("SwitchOIDData", "TYPE"),
                          vendorName, 0, false);
                  if(criteria != null){
                      criteria = criteria.and(vendorCriteria);
                  }else{
                      criteria = vendorCriteria;
                  }

              }
            }
             if(criteria != null){
                    Criteria baseCriteria = selectQuery.getCriteria();
                    if (baseCriteria != null) {
                        criteria = baseCriteria.and(criteria);
                    }
                    selectQuery.setCriteria(criteria);
                }
        }catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatusSelectQuery() in ReportsAPIUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return selectQuery;
    }

  public LinkedHashMap getSwitchPortByStatus(HttpServletRequest request) {
    Connection con = null;
    DataSet ds = null;
    String startIndex = request.getParameter("page");
    String numOfObjects = request.getParameter("rows");
    String sortByColumn = request.getParameter("sortByColumn");
    String sortByType = request.getParameter("sortByType");
    LinkedHashMap portsUsageReport = new LinkedHashMap();
    try {
      //generating selectQuery
      SelectQuery selectQuery = getSwitchPortByStatusSelectQuery(request);

      if (isNotNull(startIndex) && isNotNull(numOfObjects)
        && (NumberUtils.isDigits(startIndex))
        && (NumberUtils.isDigits(numOfObjects))) {
        startIndex = new Integer(startIndex).intValue() - 1 + "";
        if (new Integer(startIndex).intValue() > 0) {
          startIndex = new Integer(startIndex).intValue()
            * (new Integer(numOfObjects).intValue()) + 1 + "";
        }
        else {
          startIndex = new Integer(0).toString();
        }
        Range range = new Range(new Integer(startIndex), new Integer(
          numOfObjects));
        selectQuery.setRange(range);
      }

      List sortColumnList = null;
      if (isNotNull(sortByColumn) && isNotNull(sortByType)) {
        selectQuery.removeSortColumn(new SortColumn(new Column(
          "IPResources", "ADDRINLONG"), true));
        Column column = null;
        if (sortByColumn.equalsIgnoreCase("connected-port-ifindex")) {
          column = new Column("OpUtilsSNMPInterface",
            "IFINDEX", "OPUTILSSNMPINTERFACE.IFINDEX");
        } else if (sortByColumn.equalsIgnoreCase("connected-port-iftype")) {
          column = new Column("OpUtilsSNMPInterface",
            "IFTYPE", "OPUTILSSNMPINTERFACE.IFTYPE");
        } else if (sortByColumn.equalsIgnoreCase("availability")) {
          column = new Column("SwitchPort",
            "AVAILABILITY", "SWITCHPORT.AVAILABILITY");
        } 
        else {
          column = SPMAPIConstants.SEARCH_KEY.get(sortByColumn);
        }
        SortColumn sortColumn = new SortColumn(column,
          sortByType.equalsIgnoreCase("asc"));
        sortColumnList = new ArrayList();
        sortColumnList.add(sortColumn);
      }
      if (sortColumnList != null && sortColumnList.size() > 0) {
        selectQuery.addSortColumns(sortColumnList);
      }

      OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
      opuscopeuser.addSPMSwitchJoin(selectQuery);

      con = RelationalAPI.getInstance().getConnection();
      ds = RelationalAPI.getInstance().executeQuery(selectQuery,
        con);

      while (ds.next()) {
        LinkedHashMap portsUsage = new LinkedHashMap();
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "TASK_NAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "GROUPTASKNAME.TASK_NAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "SWITCHNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SPMINPUTCONFIG.SWITCHNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PORTNO"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.PORTNO")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.IFNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFALIASNAME"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.IFALIASNAME")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "AVAILABILITY"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SwitchPort.AVAILABILITY")), "SwitchPort_AVAILABILITY"));
        portsUsage.put("connected-port-ifspeed",
          IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.BAUDRATE")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFINDEX"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFINDEX")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFDESCR"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFDESCR")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "IFTYPE"), getI18NKeyFromIntegerCategorySet(IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFTYPE")),"IFTYPE"));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "LOCATION"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "SWITCHPORT.LOCATION")));
        portsUsage.put(SPMAPIConstants.DB_TO_API_MAPPING.get(
          "PHYSADDR"), IPAMAPIUtil.getNullCheck("" + ds.getValue(
          "OPUTILSSNMPINTERFACE.PHYSADDR")));
        portsUsageReport.put(ds.getValue("SPMINPUTCONFIG.SWITCHNAME") + "-" + ds.getValue(
          "OPUTILSSNMPINTERFACE.IFINDEX"), portsUsage);
      }
       //to get total records
      if (isNotNull(numOfObjects)
        && (NumberUtils.isDigits(numOfObjects))) {
        LinkedHashMap totalRecords = IPAMAPIUtil.getTotalRecords(
          selectQuery, numOfObjects, request);
        if (totalRecords != null && !totalRecords.isEmpty()) {
          for (Iterator itr = totalRecords.entrySet().iterator(); itr.hasNext();) {
            Map.Entry me = (Map.Entry) itr.next();
            portsUsageReport.put(me.getKey(), me.getValue());
          }
        }
      }
    } catch (Exception ex) {
      logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
      ex.printStackTrace();
    }
    finally {
      if (ds != null) {
        try {
        ds.close();
        } catch (SQLException ex) {
          logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
          ex.printStackTrace();
        }
      }
      if (con != null) {
          try {
              con.close();
            } catch (SQLException ex) {
              logger.log(Level.WARNING, "Exception occured in getSwitchPortByStatus() in ReportsAPIUtil.java ==>{0} ", ex);
              ex.printStackTrace();
            }
      }
    }

    return portsUsageReport;
}

}
