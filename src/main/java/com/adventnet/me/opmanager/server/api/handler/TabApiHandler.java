/*
 * Builds the JSON summary counts shown on a tabbed view, choosing what to count from the tabName
 * and subTab request parameters and from the caller's scope. getTabViewDetails first works out
 * whether the user is limited to interface groups, device groups or business views. It then
 * follows one branch (inventory, maps, virtualInventory, ipsla or performance custom graphs),
 * which fills a single ordered map through the inherited dbUtil helper and other data utilities. A
 * scope violation ends the request early with error 5050; otherwise the map is serialized once at
 * the end, and it is empty when no branch matches.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.opmanager.ipsla.IPSLADBUtil;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.vlan.db.VlanObjectPersistence;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TabApiHandler extends DefaultAPIHandler{
	
public TabApiHandler() {
		
	}

@SuppressWarnings("unchecked")
public void getTabViewDetails(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
{
	String tabName = request.getParameter("tabName");
	String subTab = request.getParameter("subTab");
	long userId = APIUtil.getInstance().getUserId();
	boolean isIntfGrpUser = UserUtil.getInstance().isIntfGroupUser(userId);
	boolean isDeviceGroupScopedUser = UserUtil.getInstance().isDeviceGroupScopedUser(userId);
	boolean isBVScopedUser = UserUtil.getInstance().isBVScopedUser(userId);
	
	// Interface-group users may only open the inventory tab's "interfaces" or "Counter" subtab;
	// both strings are compared with exact case here, while the branches below compare subTab
	// ignoring case.
	if(isIntfGrpUser){
			if(!("inventory".equals(tabName) && ("interfaces".equals(subTab) || "Counter".equals(subTab)))) 
			{
				// The return stops the handler before it builds and sends a second response after
				// the error.
				params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
				return;
			}
		}
	 
  	String classification = request.getParameter("classification");
  	String categoryList = null;
  	
  	// categoryList stays null without a classification and is passed on to the inventory queries
  	// as their category filter.
  	if(classification !=null) 
  	{
  		categoryList = dbUtil.getCategoryListForClassification(classification);
  	}
  	
  	boolean monitoringAgent = classification != null && classification.equals("MonitoringAgent");
	String customerID = request.getParameter("selCustomerID");
	String regionID = request.getParameter("regionID");
	LinkedHashMap map = new LinkedHashMap();

	if("inventory".equals(tabName))
	{
		// A missing subTab selects the full inventory summary; the later subtab checks call
		// methods on subTab, so they are reached only when it is set.
		if(subTab == null)
		{
			// Each request parameter that is present becomes a filter under the same key; an
			// absent parameter adds no key, so the counters are not narrowed by it.
			Map<String, String> filters = new HashMap<String, String>();
			if(customerID != null) {
				filters.put("customerID", customerID);
			}
			
			if(regionID!=null) {
				filters.put("regionID", regionID);
			}
			
			String severity = request.getParameter("severity");
			if(severity != null) {
				filters.put("severity", severity);
			}
			
			String vendor = request.getParameter("vendor");
			if(vendor != null) {
				filters.put("vendor", vendor);
			}
			
			String type = request.getParameter("type");
			if(type != null) {
				filters.put("type", type);
			}
			
			String category = request.getParameter("category");
			if(category != null) {
				filters.put("category", category);
			}
			
			String businessview = request.getParameter("bvName");
			if(businessview != null) {
				// Business-view filtering is refused to device-group-scoped users and group
				// filtering to business-view-scoped users, matching the byBusinessview and byGroup
				// buckets that are later left out for the same users.
				if(isDeviceGroupScopedUser) {
					params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
					return;
				}
				filters.put("bvName", businessview);
			}
			
			String group = request.getParameter("groupName");
			if(group != null) {
				if(isBVScopedUser) {
					params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
					return;
				}
				filters.put("groupName", group);
			}
			
			// The classification is applied after the plain parameters and overwrites them: for
			// example vendor=Cisco with classification Windows ends up filtering on vendor
			// Microsoft, and Wireless with a category parameter replaces the category list with
			// that one category.
			if(classification != null) 
			{
				filters.put("categoryName", categoryList);
				if("PhysicalServer".equalsIgnoreCase(classification))
		  		{
					filters.put("excludeVirtualServers", "PhysicalServer");
		  		}
				 else if("Windows".equalsIgnoreCase(classification))
				{
					filters.put("vendor", "Microsoft");
				}
				 else if("Linux".equalsIgnoreCase(classification))
				{
					filters.put("vendor", "net-snmp#Linux");
				}
				 else if("Exchange".equalsIgnoreCase(classification))
				{
					filters.put("app", "Exchange");
				}
				 else if("MSSQL".equalsIgnoreCase(classification))
				{
					filters.put("app", "MSSQL");
				}
				 else if("Wireless".equalsIgnoreCase(classification) && category!=null)
				{
					filters.put("categoryName", category);
				}
				 else if("IPMI".equalsIgnoreCase(classification))
				{
					filters.put("categoryName", "IPMI");
				}
				 else if("MonitoringAgent".equalsIgnoreCase(classification))
				{
					filters.put("isMonitoringAgent", "true");
					filters.put("vendor", "Microsoft");
				}
			}
			
			// isAppEmpty records whether an app filter came from the request, because the apps
			// loop below overwrites "app" and the filter has to be put back afterwards; an app
			// parameter also overrides any app set by the classification.
			boolean isAppEmpty = true;
			String app = request.getParameter("app");
			if(app != null) {
				filters.put("app", app);
				isAppEmpty = false;
			}
			
			String protocol = request.getParameter("protocol");
			if(protocol != null) {
				filters.put("protocol", protocol);
			}
		
			// The severity call returns a map whose "bySeverity" entry is taken out and stored on
			// its own, while the other counter results are stored whole.
			map.put("bySeverity", dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
			map.put("byType", dbUtil.getDeviceCounters("type", filters));
			map.put("byCategory", dbUtil.getDeviceCounters("category", filters));
			map.put("byVendor", dbUtil.getDeviceCounters("vendor", filters));
			if(!isDeviceGroupScopedUser) {
				map.put("byBusinessview", dbUtil.getDeviceCounters("businessview", filters));
			}
            
            if(!isBVScopedUser) {
                map.put("byGroup", dbUtil.getDeviceCounters("group", filters));
            }
			
			// On Windows hosts MSSQL and Exchange are counted beside Domain Controller, elsewhere
			// only Domain Controller; HashMap iteration order decides the order of entries in
			// byApps.
			HashMap appNames = new HashMap();
			appNames.put("DomainController", "Domain Controller");
			
			if(System.getProperty("os.name").indexOf("Windows") != -1) 
			{
				appNames.put("MSSQL", "MSSQL");
				appNames.put("Exchange", "Exchange");
			} 
			
			Map appsMap = new LinkedHashMap();
			String originalApp = null;
			Iterator itr = appNames.entrySet().iterator();
			while(itr.hasNext()) {
				Map.Entry mapElement = (Map.Entry)itr.next(); 
				String appName = (String) mapElement.getKey(); 
				String appFullName = (String) mapElement.getValue();
				filters.put("app", appFullName);
				// When the classification names one of these app keys, only that app's severity
				// counts are computed; e.g. classification Exchange on Windows yields a byApps
				// holding just "Exchange" and sets originalApp to it. Any other classification,
				// null included, counts every app.
				if(appNames.containsKey(classification))
				{
					isAppEmpty = false;
					if(classification.equals(appName))
					{
						originalApp = appFullName;
						appsMap.put(appFullName, dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
					}
				} else {
					appsMap.put(appFullName, dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
				}
			}
			map.put("byApps", appsMap);
			// Restores the "app" filter for the protocol counts: dropped when no app was
			// requested, reset to the classification app when one matched, and otherwise reset to
			// the app parameter.
			if(isAppEmpty) {
				filters.remove("app");
			} else if(originalApp != null) {
				filters.put("app", originalApp);
			} else {
				filters.put("app", app);
			}
			map.put("byProtocol", dbUtil.getProtocolMapData(filters));
			
		} 
		else if(subTab.equalsIgnoreCase("interfaces"))
		{	map.put("bySeverity", dbUtil.getInterfacesByStatus(categoryList,classification,customerID,regionID));
		map.put("byType", dbUtil.getInterfaceTypeByStatus(categoryList,classification,customerID,regionID));
		map.put("idleInterfacesCount", dbUtil.getIdleInterfacesCount(categoryList, classification, customerID, regionID));	
		}
  		else if(subTab.equalsIgnoreCase("counter"))
		{
  			// Interface-group users receive only interface and logical-group counts; all other
  			// users get the full set of counters, trimmed by scope below.
  			if(isIntfGrpUser){
  				map.put("allInterfaces", dbUtil.getInterfacesCount(categoryList,classification,customerID,regionID));
  				map.put("allLogicalGroups", dbUtil.getLogicalGroupCount());
  			}else{
  				map.put("allVlans" , VlanObjectPersistence.PERSISTENCE.getAllVlansCount(customerID));	
  				if(monitoringAgent)
  				{
  					classification = "MonitoringAgent";
  				}
  				
  				map.put("allDevices", dbUtil.getAllDeviceCount(categoryList,classification,customerID));
  				if(("Wireless").equalsIgnoreCase(classification))
  				{
  					map.put("allWLCDevices", dbUtil.getAllDeviceCount("WirelessLANController", classification, customerID));
  					map.put("allAPs", dbUtil.getAllDeviceCount("AccessPoints", classification, customerID));
  					map.put("allMerakiDevices", dbUtil.getAllDeviceCount("Meraki", classification, customerID));
  				} 
  				// getSubnetDevicesByStatus returns a map, and only its "count" entry is exposed.
  				map.put("allSubnets", dbUtil.getSubnetDevicesByStatus(true).get("count"));
  				map.put("allInterfaces", dbUtil.getInterfacesCount(categoryList,classification,customerID,regionID));
  				
  				// URL monitor counts are added only for a user with neither device-group nor
  				// business-view scope.
  				if(!isDeviceGroupScopedUser && !isBVScopedUser) {
  					map.put("allUrls", dbUtil.getURLMonitorsCount(customerID,regionID));
  				}
  				
  				if(!isDeviceGroupScopedUser) {
  					map.put("allBusinessViews", dbUtil.getBusinessViewCount());
  				}
                if(!isBVScopedUser) {
                    map.put("allLogicalGroups", dbUtil.getLogicalGroupCount());
                }

                // The APM monitor count is fetched only when AppManager is installed, for the
                // requesting user's name; this call passes false, while the virtual Containers
                // count passes true.
                if(AppManagerAuthUtil.isAppManagerInstalled()){
                    String userName = OpManagerUtil.getInstance().getUserName(request);
                    map.put("allAPMMonitors", AppManagerRequestUtil.getAPMMonitorsCountFromAPMServer(userName,false)); 
                    userName=null;
                }
  			}
  			
		}
		else if(subTab.equalsIgnoreCase("WirelessLANController") || subTab.equalsIgnoreCase("WirelessAccessPoint"))
		{
			// These wireless subtabs filter only by their own category name; customer, region and
			// classification are not applied.
			Map filters = new HashMap();
			filters.put("categoryName", subTab);
			map.put("bySeverity", dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
			map.put("byType", dbUtil.getDeviceCounters("type", filters));
			map.put("byVendor", dbUtil.getDeviceCounters("vendor", filters));
		}
	}
	else if("maps".equals(tabName)) {
		// Maps list business views, so device-group-scoped users are refused.
		if(isDeviceGroupScopedUser) {
			params.resp.sendResponse(response, params.resp.getErrorResponse(5050, NmsUtil.GetString("webclient.general.noprivilege")));
			return;
		}
		map.put("bvDetails", dbUtil.getMapsBVList(customerID,regionID));
	}
	else if("virtualInventory".equals(tabName))
	{
		if(subTab == null) 
		{
			Map filters = new HashMap();
			if(customerID != null) {
				filters.put("customerID", customerID);
			}
			
			String severity = request.getParameter("severity");
			if(severity != null) {
				filters.put("severity", severity);
			}
			
			String type = request.getParameter("type");
			if(type != null) {
				filters.put("type", type);
			}
			
			String app = request.getParameter("app");
			if(app != null) {
				filters.put("app", app);
			}
			String selVType = request.getParameter("selectedVTypes");
			// Without selectedVTypes the counters cover every virtualization type.
			if(selVType==null){
				filters.put("selectedVTypes", "all");
			}else{
				filters.put("selectedVTypes", selVType);
			}
			
			map.put("bySeverity", dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
			map.put("byType", dbUtil.getDeviceCounters("type", filters));
			map.put("byVirtualType", dbUtil.getDeviceCounters("virtualType", filters));
			
			// Unlike the inventory branch, every listed app is always counted, and the list order
			// fixes the byApps order: Domain Controller, then Exchange and MSSQL on Windows.
			List<String> appNames = new ArrayList<String>();
			appNames.add("Domain Controller");
			
			if(System.getProperty("os.name").indexOf("Windows") != -1) 
			{
				appNames.add("Exchange");
				appNames.add("MSSQL");
			} 
			
			Map appsMap = new LinkedHashMap();
			int len = appNames.size();
			for(int i=0; i<len; i++) {
				filters.put("app", appNames.get(i));
				appsMap.put(appNames.get(i), dbUtil.getDeviceCounters("severity", filters).remove("bySeverity"));
			}
			map.put("byApps", appsMap);
		} 
		else if(subTab.equalsIgnoreCase("counter"))
		{
			// One filter map is reused: each put replaces selectedVTypes, so each count covers
			// just the named platform under the same customer and region.
			Map<String, String> allVirtual= new HashMap<>();
			if (customerID != null) 
			{
				allVirtual.put("customerID", customerID);
			}
			if(regionID!=null) {
				allVirtual.put("regionID", regionID);
			}

			allVirtual.put("selectedVTypes", "all");
			map.put("AllVirtualDevices", dbUtil.getDevicesCount(allVirtual));

			allVirtual.put("selectedVTypes", "VMware");
			map.put("VMwareDevices", dbUtil.getDevicesCount(allVirtual));

			allVirtual.put("selectedVTypes", "HyperV");
			map.put("HyperVDevices", dbUtil.getDevicesCount(allVirtual));

			allVirtual.put("selectedVTypes", "Xen");
			map.put("XenDevices", dbUtil.getDevicesCount(allVirtual));

			allVirtual.put("selectedVTypes", "Nutanix");
 			map.put("NutanixDevices", dbUtil.getDevicesCount(allVirtual));
 			if(AppManagerAuthUtil.isAppManagerInstalled()){
                String userName = OpManagerUtil.getInstance().getUserName(request);
 				map.put("Containers", AppManagerRequestUtil.getAPMMonitorsCountFromAPMServer(userName, true));
 				userName=null;
 			}
		}
	}
	else if("ipsla".equals(tabName)){
		// The counter subtab merges the per-type counts straight into the top-level map; any other
		// subtab returns severity counts for the monitorType parameter.
		if("counter".equals(subTab))
		{
			map.putAll(IPSLADBUtil.getInstance().getAllMonitorsCountByType(customerID));
		}else
		{
			map.put("bySeverity", dbUtil.getIPSLAMonitorsCountByStatus(request.getParameter("monitorType"),customerID));
		}
	}else if("performance".equals(tabName) && "customGraph".equals(subTab)){
		String countQuery = "SELECT COUNT(*) FROM CustomGraph";
			PreparedStatement stmt = null;
			int count = 0;
			// Any failure is only printed, which leaves the custom graph count at 0; the finally
			// block closes the statement on both paths.
			try{
				stmt = ConnectionPool.getInstance().getPreparedStatement(countQuery);
				count = dbUtil.execAndReturnCount(stmt);
			}catch(Exception e) {
			  e.printStackTrace();
		    }finally{
				try{
					if(stmt != null){
						stmt.close();
					}	
				}catch(Exception e){
					e.printStackTrace();
				}			
				
			}
			map.put("customGraph", count);
	}
	
	// Every branch that does not return early ends here, so one response is sent per request.
	params.resp.sendResponse(response, util.mapToJSON(map));
}

}
