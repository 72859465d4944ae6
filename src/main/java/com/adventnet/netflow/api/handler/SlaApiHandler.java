/*
 * Assembles IP SLA dashboard data as maps of named lists. getVoipDboard reads the time window from
 * the request and adds call performance by location. It then unpacks each two-chart widget from
 * the top call path metrics into entries keyed by the last word of each chart title. getWanDboard
 * runs up to three top-10 queries, chosen by rType. When dbType is anything other than postgres,
 * the helpers copy each row's upper-case or mixed-case column values to lower-case keys in place,
 * so both database paths give callers the same keys.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.netflow.ipsla.IPSLADBUtil;
import com.adventnet.netflow.ipsla.IpslaQueryGenerator;
import com.adventnet.netflow.ipsla.IpslaVoipHome;
import com.adventnet.netflow.ipsla.IpslaWebClientUtil;
import com.adventnet.netflow.ipsla.TimeObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class SlaApiHandler extends DefaultApiHandler {

	/**
	 * This is to fetch data related to VoIP DashBoard.
	 */
	public HashMap getVoipDboard(HttpServletRequest req, String tZone){
		HashMap map=new HashMap();
	    TimeObject to= IpslaWebClientUtil.getTimeObject(req);
	    map.put("callperf",IpslaVoipHome.getCallPerformanceByLocations(to, null, tZone));
	    Object data=IpslaVoipHome.getTopCallPathMetrics(to, req.getParameter("srcname"));
	    ArrayList dashList=(ArrayList) data;
	    String key=null;
	    // The property is read on every call and compared ignoring case, so "Postgres" also takes
	    // the postgres path.
	    boolean isPsql = System.getProperty("dbType").equalsIgnoreCase("postgres")?true:false;
	    for(int i=0;i<dashList.size();i++){
	    	HashMap dashWidget=(HashMap) dashList.get(i);
	    	// The key is the title's final word: a title "Top Call Latency" gives "Latency", and
	    	// its unit goes under "Latencyunit". Widgets whose titles end in the same word
	    	// overwrite earlier entries in the map.
	    	key=(String) dashWidget.get("c1_title");
	    	key=key.substring(key.lastIndexOf(" ")+1, key.length());
	    	if(isPsql)
	    		map.put(key, dashWidget.get("c1_data"));
	    	else
	    		map.put(key, processWanDataForMssql((ArrayList)dashWidget.get("c1_data")));
	    	map.put(key+"unit", dashWidget.get("c1_unit"));
	    	// The second chart of the same widget is keyed and converted the same way as the
	    	// first.
	    	key=(String) dashWidget.get("c2_title");
	    	key=key.substring(key.lastIndexOf(" ")+1, key.length());
	    	if(isPsql)
	    		map.put(key, dashWidget.get("c2_data"));
	    	else
	    		map.put(key, processWanDataForMssql((ArrayList)dashWidget.get("c2_data")));
	    	map.put(key+"unit", dashWidget.get("c2_unit"));
	    }

		return map;
	}
	
	/**
	 * Changes each Properties row in place, adding lower-case aliases beside the original keys,
	 * and returns the same list object it was given.
	 */
	private ArrayList processWanDataForMssql(ArrayList list){
		for(int i=0;i<list.size();i++){
			Properties tempMap=(Properties)list.get(i);
			tempMap.put("sourcename", tempMap.get("SOURCENAME"));
			tempMap.put("targetname", tempMap.get("TARGETNAME"));
			tempMap.put("collectorname", tempMap.get("COLLECTORNAME"));
			tempMap.put("minval", tempMap.get("minVal"));
			tempMap.put("maxval", tempMap.get("maxVal"));
			tempMap.put("avgval", tempMap.get("avgVal"));
			list.set(i,tempMap);
		}
		return list;
	}


	/**
	 * This is to fetch data related to WAN DashBoard.
	 */
	public HashMap getWanDboard(HttpServletRequest req, TimeObject to, String rType){
		// A window supplied by the caller wins; only a null one falls back to the request
		// parameters.
		if(to==null)	
			to=IpslaWebClientUtil.getTimeObject(req);
		boolean isPsql = System.getProperty("dbType").equalsIgnoreCase("postgres")?true:false;
		 String dataQuery = "";
		 IpslaQueryGenerator queryGenerator= IpslaQueryGenerator.getInstance();
		 HashMap map = new HashMap();
		// Each section runs when rType names it, ignoring case, or when rType is empty. So ""
		// yields perfList, availList and alertList together, and any other value returns an empty
		// map.
		if("perfList".equalsIgnoreCase(rType) || "".equalsIgnoreCase(rType)){
			dataQuery = queryGenerator.getTopCallPathsByRTT(to, 10);
		    List tableData= IPSLADBUtil.executeQuery(dataQuery);
		    if(!isPsql){
			    for(int i=0;i<tableData.size();i++){
			    	Properties temp=(Properties) tableData.get(i);
			    	temp.put("collectiontime", temp.get("COLLECTIONTIME"));
			    	// Only this path appends " msec" to the average; postgres rows keep the raw
			    	// value.
			    	temp.put("average", temp.get("AVERAGE") + " msec");
			    	temp.put("sourcename", temp.get("SOURCENAME"));
			    	temp.put("targetname", temp.get("TARGETNAME"));
			    	temp.put("probe_id", temp.get("PROBE_ID"));
			    	temp.put("collectorname", temp.get("COLLECTORNAME"));
			    }
		   }
		    map.put("perfList", tableData);
	    }
		if("availList".equalsIgnoreCase(rType) || "".equalsIgnoreCase(rType)){
			dataQuery = queryGenerator.getRTTTopAvailabilityQry(to, 10);
			List tableData1= IPSLADBUtil.executeQuery(dataQuery);
			 if(!isPsql){
				    for(int i=0;i<tableData1.size();i++){
				    	Properties temp=(Properties) tableData1.get(i);
				    	temp.put("collectiontime", temp.get("COLLECTIONTIME"));
				    	// The source key here is mixed-case "Availability", unlike the other
				    	// upper-case columns.
				    	temp.put("availability", temp.get("Availability"));
				    	temp.put("sourcename", temp.get("SOURCENAME"));
				    	temp.put("targetname", temp.get("TARGETNAME"));
				    	temp.put("probe_id", temp.get("PROBE_ID"));
				    	temp.put("collectorname", temp.get("COLLECTORNAME"));
				    }
			   }
			map.put("availList", tableData1);
		}
		if("alertList".equalsIgnoreCase(rType) || "".equalsIgnoreCase(rType)){
			dataQuery = queryGenerator.getTopCallPathsByAlert(to, 10);
			List tableData2= IPSLADBUtil.executeQuery(dataQuery);
			 if(!isPsql){
				    for(int i=0;i<tableData2.size();i++){
				    	Properties temp=(Properties) tableData2.get(i);
				    	temp.put("collectiontime", temp.get("COLLECTIONTIME"));
				    	temp.put("minlatency", temp.get("MINLATENCY"));
				    	temp.put("maxlatency", temp.get("MAXLATENCY"));
				    	temp.put("rising_rtt", temp.get("RISING_RTT"));
				    	temp.put("falling_rtt", temp.get("FALLING_RTT"));
				    	temp.put("sourcename", temp.get("SOURCENAME"));
				    	temp.put("targetname", temp.get("TARGETNAME"));
				    	temp.put("probe_id", temp.get("PROBE_ID"));
				    	temp.put("collectorname", temp.get("COLLECTORNAME"));
				    	temp.put("average", temp.get("AVERAGE"));
				    }
			   }
			map.put("alertList", tableData2);
		}
		return map;
	}
	
	/**
	 * Applies the same aliasing as the list helpers, but to a single map, which is changed in
	 * place and returned.
	 */
	private Map processThresholdData(Map map){
		map.put("collectorname", map.get("COLLECTORNAME"));
		map.put("saaversion", map.get("SAAVERSION"));
		map.put("targetname", map.get("TARGETNAME"));
		map.put("sourcename", map.get("SOURCENAME"));
		map.put("iosversion", map.get("IOSVERSION"));
		return map;
	}
}
