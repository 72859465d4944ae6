/*
 * Builds VoIP IP SLA report data. For each report it asks IpslaQueryGenerator for SQL text, runs
 * it through IPSLADBUtil.executeQuery or the inherited executeQuery helpers, and shapes the rows
 * into maps or lists. The call path lookups by jitter, packet loss, MOS and latency return the
 * query rows as they come. getTop5CallPaths and getTop5Locations merge several result maps keyed
 * by probe id or source id. MOS scale results go through generateToolTipForMOSScale, which swaps
 * each entry's per-time tooltip map for one comma-joined string.
 */
package com.adventnet.netflow.ipsla;

import com.adventnet.me.opmanager.ipsla.IPSLAUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class IpslaVoipRepGenerator extends IpslaReportsGenerator{
	
	/**
	 * Shared generator used by the four getTop5CallPathsBy methods; the other methods declare a
	 * local variable of the same name from getInstance, which hides this field.
	 */
	static IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
	
	public static Logger sysout = Logger.getLogger("systemprint");
	private static Logger nfLogger = Logger.getLogger("com.adventnet.netflow");
	
	public static List getTop5CallPathsByJitter(TimeObject timeObj, String  srcName){
		
		String pathsByJitterQry = queryGen.getTopCallPathsByJitter(timeObj, srcName);
		// The rows come back exactly as IPSLADBUtil.executeQuery produces them; the query text is
		// logged at FINER only after it has run.
		List topPathsByJitter = IPSLADBUtil.executeQuery(pathsByJitterQry);
		
		nfLogger.finer("paths By Jitter :: "+ pathsByJitterQry);
		
		return topPathsByJitter;
	}
	
	public static List getTop5CallPathsByPacketLoss(TimeObject timeObj, String srcName) {
		String pathsByPktLossQry = queryGen.getTopCallPathsByPacketLoss(timeObj, srcName);
		List topPathsByPktLoss = IPSLADBUtil.executeQuery(pathsByPktLossQry);
		nfLogger.finer("paths By packetLoss :: "+ pathsByPktLossQry);
		return topPathsByPktLoss;
		
	}

	public static List getTop5CallPathsByMOS(TimeObject timeObj, String srcName) {
		String pathsByMOSQry = queryGen.getTopCallPathsByMOS(timeObj, srcName);
		List topPathsByMOS = IPSLADBUtil.executeQuery(pathsByMOSQry);
		nfLogger.finer("paths By mos :: "+ pathsByMOSQry);
		return topPathsByMOS;
	}
	
	public static List getTop5CallPathsByLatency(TimeObject timeObj, String srcName) {
		String pathsByLatencyQry = queryGen.getTopCallPathsByLatency(timeObj, srcName);
		List topPathsByLatency = IPSLADBUtil.executeQuery(pathsByLatencyQry);
		nfLogger.finer("paths By Latency :: "+ pathsByLatencyQry);
		return topPathsByLatency;
	}

	/*
	 * returns a map keyed by probe id whose values hold the call path's MOS scale,
	 * tooltip and average VoIP QoS metrics
	 */
	public static Map getTop5CallPaths(String sourceId, TimeObject timeObj, String timeZone) {
		IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
		String qry = queryGen.getMOSScaleData(sourceId, timeObj, timeZone);
		String avgVoipQosQry  = queryGen.getAvgVoipQoSMetrics(timeObj);
		String defaultCategory = "0";
		// The placeholder map is built with category "0", which getTooltip renders as "Not
		// Monitored", and is handed to executeQuery together with the query.
		Map dummyDataMap = IPSLADBUtil.getDummyDataMap(timeObj, defaultCategory, timeZone);
		// Each value in the result must hold "timeScale" and "tooltip" maps keyed by time string,
		// because generateToolTipForMOSScale reads both.
		Map  callPathMOSScale = executeQuery(qry, "PROBE_ID", timeObj, "displayDate","Category","mosAvg", dummyDataMap);
		generateToolTipForMOSScale(callPathMOSScale);
		Map avgVoipQos = executeQuery(avgVoipQosQry, "PROBE_ID");
		
		for(Iterator iterator = callPathMOSScale.keySet().iterator(); iterator.hasNext();){
			String probeId = (String)iterator.next();
			Map dataMap = (Map)callPathMOSScale.get(probeId);
			// When any averages exist, every probe in the MOS map needs a matching entry; an empty
			// average result leaves the MOS data as it is.
			if(!avgVoipQos.isEmpty())
				dataMap.putAll((Map)avgVoipQos.get(probeId));
		}
		return callPathMOSScale;
	}

	/*
	 * returns the top locations as a List, each entry being a Map with the location's
	 * source id, name, total and bad call path counts and MOS scale data
	 */
	public static List getTop5Locations(TimeObject timeObj, String srcName, String timeZone) {
		Map mosAvgData = getTop5LocationsByMOSAvg(timeObj, srcName);
		Map numBadPathData = getTopLocationsByBadPaths(timeObj, srcName);
		Map mosDataMap = getLocationMOSScaleData(timeObj, srcName, timeZone);
		Map locationProps;
		Map sourceProps;
		Map props;
		
		List list = new ArrayList();
		// Only locations returned by the MOS average query appear in the list, in that map's
		// iteration order.
		for(Iterator iterator = mosAvgData.keySet().iterator();iterator.hasNext();){
			locationProps = new HashMap();
			String sourceId = (String)iterator.next();
			sourceProps = (Map)mosAvgData.get(sourceId);
			Map numBadPathProps = (Map)numBadPathData.get(sourceId);
			
			// Concatenating with "" turns a missing value into the text "null" rather than a null
			// reference.
			String sourceName = (String)(sourceProps.get("SOURCENAME")+"");
			String  totalCallPaths = (String)(sourceProps.get("totalCallPaths")+"");
			// Locations absent from the bad path query count as "0" bad call paths.
			String numBadCallPaths = "0";
			if(numBadPathProps!= null)
				numBadCallPaths = (String)(numBadPathProps.get("numBadCallPaths")+"");
			
			// Each location from the MOS average query must also be present in the MOS scale data,
			// since props is dereferenced below.
			props = (Map)mosDataMap.get(sourceId);
			locationProps.put("SOURCE_ID", sourceId);
			locationProps.put("SOURCENAME", sourceName);
			locationProps.put("totalCallPaths",  totalCallPaths);
			locationProps.put("numBadCallPaths", numBadCallPaths);
			locationProps.put("timeScale", props.get("timeScale"));
			locationProps.put("tooltip", props.get("tooltip"));
			// The scale data's "secondaryTimeScale" is exposed under the shorter key
			// "secTimeScale".
			locationProps.put("secTimeScale", props.get("secondaryTimeScale"));
			list.add(locationProps);
		}
		return list;
	}
	
	public static Map getLocationMOSScaleData(TimeObject timeObj, String srcName, String timeZone) {
		IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
		String qry = queryGen.getMOSForAllSourceRouters(timeObj, null, srcName, timeZone);
		String defaultCategory = "0";
		Map dummyDataMap = IPSLADBUtil.getDummyDataMap(timeObj, defaultCategory, timeZone);
		List list = IPSLADBUtil.executeQuery(qry);
		// Rows are keyed by SOURCE_ID and take their scale values from the minMOS column rather
		// than mosAvg.
		Map dataMap = executeQuery(list, "SOURCE_ID", timeObj,"displayDate","Category","minMOS", dummyDataMap);
		generateToolTipForMOSScale(dataMap);
		return dataMap;
	}
	
	public static Map getTopLocationsByBadPaths(TimeObject timeObj, String srcName) {
		IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
		String qry = queryGen.getTopLocationsByBadPath(timeObj, srcName);
		return executeQuery(qry, "SOURCE_ID");
	}
	
	public static Map getTop5LocationsByMOSAvg(TimeObject timeObj, String srcName) {
		IpslaQueryGenerator queryGen = IpslaQueryGenerator.getInstance();
		String qry = queryGen.getTop5LocationsByMOSAvg(timeObj, srcName);
		return executeQuery(qry, "SOURCE_ID");
	}
	
	/**
	 * Walks each entry's timeScale (time to category) and finds the MOS value for the same time
	 * string in the tooltip map. A LinkedHashMap keeps the joined text in timeScale order. Because
	 * the tooltip map is replaced by a String, a second call on the same data would fail on the
	 * Map cast.
	 */
	private static void generateToolTipForMOSScale(Map dataMap) {
		for(Iterator iterator = dataMap.keySet().iterator();iterator.hasNext();){
			String key = (String)iterator.next();
			Map details = (Map)dataMap.get(key);
			Map timeScale = (Map) details.get("timeScale");
			Map tooltip = (Map)details.get("tooltip");
			
			Map tooltipLH = new LinkedHashMap();
			for(Iterator time = timeScale.keySet().iterator(); time.hasNext();){
				String timeStr = (String)time.next();
				String category = (String)timeScale.get(timeStr);
				String value = (String)tooltip.get(timeStr);
				String tooltipText = getTooltip(category,value);
				tooltipLH.put(timeStr, tooltipText);
			}
			String tooltipStr = IPSLAUtil.getValuesAsString(tooltipLH, ",");
			details.put("tooltip", tooltipStr);
		}
	}
	
	/**
	 * For example, ("2", "3.8") gives "Fair ( MOS :3.8  )" and ("0", x) gives "Not Monitored". An
	 * unlisted category such as "5" gives "Not Monitored ( MOS :...  )" with the value appended.
	 */
	private static String getTooltip(String status,  String val){
		String prefix = "";
		if(status.equals("1"))
			prefix = "Good";
		else if(status.equals("2"))
			prefix = "Fair";
		else if(status.equals("3"))
			prefix = "Poor";
		else
			prefix = "Not Monitored";
		// category "0" means not monitored, so no MOS value is shown
		if(!status.equals("0"))
			return prefix+" ( MOS :"+val+"  )";
		return prefix;
	}
	
}
