/*
 * Gathers VoIP call-performance data for a web request and stores it as request attributes. Each
 * top location and each of its top call paths gets a comma-joined colour scale and a current
 * status. Four top-5 call-path metric lists are paired into two chart rows, and the period bounds
 * are formatted in the session's user time zone. The data comes from IpslaVoipRepGenerator, and
 * chart titles come from a resource bundle loaded once, when the class is initialised, for the
 * locale held in NetFlowUtil.Localevalue. getCallPerfDetails is the entry point that calls the
 * other methods.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.netflow.flow.util.NetFlowUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;


public class IpslaVoipHome {

    private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow.ipsla");
    /**
     * These statics are fixed when the class is initialised, so a later change to
     * NetFlowUtil.Localevalue does not alter the bundle used here.
     */
    private static String locale = NetFlowUtil.Localevalue;
    private static Locale localeObj = new Locale(locale);
    private static ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", localeObj);
    public static void getCallPerfDetails(HttpServletRequest request) throws Exception {
        getCallPerfDetails(request,null);
    }
    /**
     * The time zone comes from the session attribute userTimeZone. The timeScale and secTimeScale
     * attributes keep the strings built for the last location in the list; with no locations they
     * stay empty strings.
     */
    public static void getCallPerfDetails(HttpServletRequest request,String srcName) throws Exception {
        TimeObject timeObj = IpslaWebClientUtil.getTimeObject(request);
        String timeZone = (String) request.getSession().getAttribute("userTimeZone");
        List list = getCallPerformanceByLocations(timeObj,srcName,timeZone);
        int size = list.size();
        List secmapList = new ArrayList();
        List secTimeScaleList = new ArrayList();
        String timeScale = "";
        String subTimeScale = "";
        for (int k = 0; k < size; k++) {
            Map prop = (Map) list.get(k);
            Map locTimeScale = (Map) prop.get("timeScale");
            String locColrScale = IpslaWebClientUtil.getValuesAsString(locTimeScale, ",");
            String status = getCurrentStatus(locTimeScale);
            prop.put("clrScale", locColrScale);
            prop.put("status", status);
            
            // The secondary scale is removed from each location map rather than read, so the
            // callPerfDetails attribute no longer carries it.
            secTimeScaleList = (List) prop.remove("secTimeScale");
           
            timeScale = IpslaWebClientUtil.getKeysAsString(locTimeScale, ",");
            subTimeScale = IpslaWebClientUtil.getArrayAsString(secTimeScaleList, ",");

            List top5CallPathsList = (List) prop.get("top5CallPaths");
            int len = top5CallPathsList.size();
            for (int i = 0; i < len; i++) {
                Map top5CallPathProp = (Map) top5CallPathsList.get(i);
                // Each call path's timeScale map is removed and replaced by clrScale and status
                // strings, while the location keeps its own timeScale map.
                Map callPathTimeScale = (Map) top5CallPathProp.remove("timeScale");
                String callPathColrScl = IpslaWebClientUtil.getValuesAsString(callPathTimeScale, ",");
                String callPathStatus = getCurrentStatus(callPathTimeScale);
                top5CallPathProp.put("clrScale", callPathColrScl);
                top5CallPathProp.put("status", callPathStatus);
            }
        }
        List callPathMetrics = getTopCallPathMetrics(timeObj,srcName);
        request.setAttribute("callPerfDetails", list);
        request.setAttribute("timeScale", timeScale);
       request.setAttribute("secTimeScale", subTimeScale);
        request.setAttribute("topCallMetrics", callPathMetrics);
        Timestamp stTime = timeObj.startTime;
        Timestamp endTime = timeObj.endTime;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm MMM dd, yyyy");
        df.setTimeZone(TimeZone.getTimeZone(timeZone));
        String start = df.format(stTime);
        String end = df.format(endTime);
        request.setAttribute("startTime", start);
        request.setAttribute("endTime", end);
    }

    /**
     * Orders entries by value, ascending and in natural order, into a LinkedHashMap. Values must
     * be mutually Comparable, or the sort throws ClassCastException. Collections.sort is stable,
     * so equal values keep their original order.
     */
    static Map sortByValue(Map map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        Map result = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    
    /**
     * Returns two chart rows, each carrying c1_/c2_ title, data, unit and reportId keys. Row one
     * pairs jitter (msec) with packet loss (%), and row two pairs MOS (no unit) with latency
     * (msec).
     */
    public static List getTopCallPathMetrics(TimeObject timeObj,String srcName){
        List list = new ArrayList();
        String title1  = bundle.getString("ipsla.callPathJitter");
        String title2  = bundle.getString("ipsla.callPathPacLoss");
        
        String title3  = bundle.getString("ipsla.callPathMOS");
        String title4  = bundle.getString("ipsla.callPathLatency");
        String unit1 = "msec";
        String unit2 = "%";
        String reportId1 = "topCallPathsByJitter";
        String reportId2 = "topCallPathsByPacketLoss";
        String reportId3 = "topCallPathsByMOS";
        String reportId4 = "topCallPathsByLatency";
        List data1 = IpslaVoipRepGenerator.getTop5CallPathsByJitter(timeObj,srcName);
        List data2 = IpslaVoipRepGenerator.getTop5CallPathsByPacketLoss(timeObj,srcName);
        List data3 = IpslaVoipRepGenerator.getTop5CallPathsByMOS(timeObj,srcName);
        List data4 = IpslaVoipRepGenerator.getTop5CallPathsByLatency(timeObj,srcName);
        Map row1 = getGraphProperties(title1, title2, data1, data2);
        row1.put("c1_unit", unit1);
        row1.put("c2_unit", unit2);
        row1.put("c1_reportId", reportId1);
        row1.put("c2_reportId", reportId2);
        Map row2 = getGraphProperties(title3, title4, data3, data4);
        row2.put("c1_unit", "");
        row2.put("c2_unit", unit1);
        row2.put("c1_reportId", reportId3);
        row2.put("c2_reportId", reportId4);
        list.add(row1);
        list.add(row2);
        return list;
    }

    private static Map getGraphProperties(String title1, String title2, List data1, List data2) {
        Map graphProp = new HashMap();
        graphProp.put("c1_title", title1);
        graphProp.put("c2_title", title2);
        graphProp.put("c1_data", data1);
        graphProp.put("c2_data", data2);
        return graphProp;
    }

    /**
     * For each top location, fetches its top call paths by SOURCE_ID, which must be a String. The
     * map's values go into that same location map as a list under top5CallPaths.
     */
    public static List getCallPerformanceByLocations(TimeObject timeObj, String srcName,String timeZone) {
        List list = IpslaVoipRepGenerator.getTop5Locations(timeObj, srcName, timeZone);
        int size = list.size();
        for (int k = 0; k < size; k++) {
            Map locationDetails = (Map) list.get(k);
            String sourceId = (String) locationDetails.get("SOURCE_ID");
            Map top5CallPaths = IpslaVoipRepGenerator.getTop5CallPaths(sourceId,timeObj,timeZone);
            //Transform Call paths to a list
            locationDetails.put("top5CallPaths", new ArrayList(top5CallPaths.values()));
        }
        return list;
    }

    /**
     * Scans the values from last to first in the map's iteration order and returns the first one
     * that is not "0". If every value is "0" it returns "0", and an empty map returns "1". Values
     * must be Strings: for values 2, 3, 0, 0 the result is "3".
     */
    private static String getCurrentStatus(Map timeScale) {
        
        String result ="1";
        Object[] values = timeScale.values().toArray();
        int size = values.length;
        for(int i = size-1;i>=0;i--){
            result = (String)values[i];
            if(!result.equals("0")){
                break;
            }
        }
       return result;
    }
}
