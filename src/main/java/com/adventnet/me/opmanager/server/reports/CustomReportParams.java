/*
 * Carries the settings of one custom or advanced report request as public mutable fields. The
 * defaults are view "graph", tableview "instance", combinedTable "false" and seriesType "VAL".
 * CustomReports fills reportID, reportName, userId, advancedReports and advancedReportsData before
 * handing the object to CustomReportUtil.getAdvancedReportData.
 */
package com.adventnet.me.opmanager.server.reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomReportParams {

	 public String reportID;
	 public String devicelist;
	 public String monitorList;
         public String tableview = "instance";
         public String view = "graph";
         /**
          * A string, not a boolean, so it is compared as text.
          */
         public String combinedTable = "false";
         public String timePeriod;
         public String timeWindow;
         public String startHour;
         public String endHour;
         public String startTime;
         public String endTime;
         public String tableType;
         public String reportCategory;
         public String graphType;
         public String graphReportType;
         public String timeKey;
         public String policyName;//No I18N
         public String reportName;//No I18N
         public String reportType;//No I18N
         public String timeToDisplay;
         public String tabletypetoView;
         public String inventorysnapType;
         public int dataCount = 0;
         public String disclaimer;
         /**
          * The report definition's key/value parameters; CustomReports replaces this empty default
          * with the map from the request or the widget.
          */
         public Map advancedReportsData = new HashMap();
         public JSONObject rcaEventsData = new JSONObject();
         public String rcaName;
         public String rcaDescription;
         public String moduleTypeForExport;
         public Map additionalData = new HashMap();
         public boolean isEntityBased = false;
         public boolean advancedReports;
         /**
          * CustomReports sets this to true for widget requests and leaves it false for full
          * reports.
          */
         public boolean isWidget = false;
         public String entityType;
         public String entityName;
         public long entityMoid;
         public int entitiesSize; //entities-any thing for which graph is generated
         /**
          * Stays null unless the caller sets it; CustomReports copies the user id of the report
          * request.
          */
         public Long userId = null;
         public boolean isDefaultAdvancedReport = false;
          public String seriesType = "VAL";
         public String graphFilterType;
         /**
          * Both monitor lists start empty, never null.
          */
         public List<String> perfMonitorsList = new ArrayList();;
         public List<String> availMonitorsList = new ArrayList();
         public boolean pngMode = false;
}
