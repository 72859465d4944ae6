/*
 * Builds the data for a set of APM dashboard widgets and saves their edit-form settings.
 * generateWidget first requires a user name, the APM plugin flags and a cached per-user module
 * visibility flag. It then switches on the widget name, fetches JSON from the remote monitor
 * service and reshapes it into Properties lists, per-status counts or pie-chart rows. showEdit and
 * saveEdit read and write two per-widget settings tables: AddnlReportParams holds an
 * apmMonitorType of health or availability, and WidgetAlarmSeverity holds the severity codes
 * chosen for the alarm summary widget. The heatmap and monitor-status branches call
 * setAPMMonitorType first, because they read the request attribute it sets.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.Property;

@SuppressWarnings({
        "unchecked",
        "rawtypes"
		}
)
public class APMWidgets extends DefaultWidgetDataSource
{

	// Maps each severity label to the numeric code stored in WidgetAlarmSeverity. The summary
	// widget, showEdit and updateSeverity all use the same codes 1, 2, 5, 6 and 7.
	private static final Map<String, Integer> SEVERITY = new HashMap<String, Integer>();
	// Maps the same labels to resource keys that NmsUtil.GetString turns into display text. Its
	// keys must match SEVERITY's, because the summary branch looks up both maps with one label.
	private static final Map<String, String> SEVTRANS  = new HashMap<String, String>();
	static {
		SEVERITY.put("Critical", 1);
		SEVERITY.put("Warning", 2);
		SEVERITY.put("Clear",5);
		SEVERITY.put("UnKnown" , 6);
		SEVERITY.put("UnManaged", 7);
		SEVTRANS.put("Critical", "webclient.admin.syslogrules.critical");
		SEVTRANS.put("Warning", "dbmaintanence.ui.warning");
		SEVTRANS.put("Clear", "act.Clear");
		SEVTRANS.put("UnKnown", "Unknown");
		SEVTRANS.put("UnManaged",  "webclient.map.view.unmanaged");
		
	}
	// Any exception is printed and the partly filled response is still returned, so this method
	// never throws DataNotFoundException itself. When a gate check fails, reportData stays unset
	// but forward is still set.
	@Override
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException
	{
		WidgetResponse response = new WidgetResponse();
		try
		{
			Long widgetAssocID = params.reportID;
			HttpServletRequest request = params.request;
			boolean isEmbed = Boolean.valueOf((String) request.getAttribute("isEmbed"));
			long userId =  APIUtil.getInstance().getUserId(); 
			String userName = APIUtil.getInstance().getUserNameWithDomainName(userId);
			if (userName != null && !"".equals(userName))
			{
				// All three static plugin flags must be true, otherwise no remote call is made for
				// any widget.
				if(AppManagerAuthUtil.isAppManagerInstalled()&&AppManagerAuthUtil.isAuthTokenBasedAPMPlugin	&& AppManagerAuthUtil.isLoadUserTokenSuccess)
				{
					if (userName != null&& !"".equals(userName))
					{
						// The cache entry is keyed by the current user ID. If the map lacks
						// isAPMVisible, unboxing it on the next line throws a
						// NullPointerException, which the outer catch prints, leaving forward
						// unset.
						OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", APIUtil.getInstance().getUserId());
						Boolean isAPMVisible = apicache.getVisibleModuleMap().get("isAPMVisible");
						if (isAPMVisible)
						{
							
							// Widget names not listed here fall to default and return no
							// reportData.
							switch (params.widgetName)
							{
								
								case "widget.apm.name.infrasnap":
									// Asks for all monitor types and turns each JSON object in
									// response.result into one Properties entry, keeping the array
									// order.
									JSONObject monitorTypesresponseData = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorTypeDetails("?type=all", userName));
									
									List<Properties> listMonitorTypes = new ArrayList<Properties>();
									if (monitorTypesresponseData != null && monitorTypesresponseData.get("response") != null)
									{
										JSONArray apmMonitorsList = (JSONArray) ((JSONObject) monitorTypesresponseData.get("response")).get("result");
										for (int i = 0; i < apmMonitorsList.length(); i++)
										{
											listMonitorTypes.add(Property.toProperties(apmMonitorsList.getJSONObject(i)));
										}
									}
									response.reportData = listMonitorTypes;
									break;

								case "widget.apm.name.monitorgroups":
									// Same conversion as the monitor-types branch, applied to the
									// monitor group list.
									JSONObject monitorGroupsresponseData = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorGroups("?type=all", userName));
									
									List<Properties> listMonitorGroups = new ArrayList<Properties>();
									if (monitorGroupsresponseData != null && monitorGroupsresponseData.get("response") != null)
									{
										JSONArray apmMonitorGroupsList = (JSONArray) ((JSONObject) monitorGroupsresponseData.get("response")).get("result");
										for (int i = 0; i < apmMonitorGroupsList.length(); i++)
										{
											listMonitorGroups.add(Property.toProperties(apmMonitorGroupsList.getJSONObject(i)));
										}
									}
									response.reportData = listMonitorGroups;
									break;

								case "widget.apm.name.availabilityandhealthstatus":
									String queryParams;
									// Unless the request carries getAPMMonitorData=true, this
									// branch leaves reportData unset.
									if(request.getParameter("getAPMMonitorData")!= null && request.getParameter("getAPMMonitorData").equals("true")) {
										// Builds the query string from up to four optional
										// parameters in the fixed order sortByColumn, sortByType,
										// rows, page. The first present one gets '?' and later
										// ones get '&'. For example, rows=25 and page=2 give
										// "?rows=25&page=2".
										StringBuilder queryParamsSB = new StringBuilder();
										if(request.getParameter("sortByColumn") != null) {
											if(queryParamsSB.indexOf("?") == -1) {
												queryParamsSB.append("?sortByColumn=").append(encodeQueryValue(request.getParameter("sortByColumn")));
											} else {
												queryParamsSB.append("&sortByColumn=").append(encodeQueryValue(request.getParameter("sortByColumn")));
											}
										}
										if(request.getParameter("sortByType") != null) {
											if(queryParamsSB.indexOf("?") == -1) {
												queryParamsSB.append("?sortByType=").append(encodeQueryValue(request.getParameter("sortByType")));
											} else {
												queryParamsSB.append("&sortByType=").append(encodeQueryValue(request.getParameter("sortByType")));
											}
										}
										if(request.getParameter("rows") != null) {
											if(queryParamsSB.indexOf("?") == -1) {
												queryParamsSB.append("?rows=").append(encodeQueryValue(request.getParameter("rows")));
											} else {
												queryParamsSB.append("&rows=").append(encodeQueryValue(request.getParameter("rows")));
											}
										}
										if(request.getParameter("page") != null) {
											if(queryParamsSB.indexOf("?") == -1) {
												queryParamsSB.append("?page=").append(encodeQueryValue(request.getParameter("page")));
											} else {
												queryParamsSB.append("&page=").append(encodeQueryValue(request.getParameter("page")));
											}
										}
										queryParams = queryParamsSB.toString();		
										// The v3 list response is passed back whole as a
										// JSONObject, with no conversion to Properties.
										JSONObject monitorresponseData = new JSONObject(AppManagerRequestUtil.getV3ApplicationsMonitorsListDetails(queryParams, userName));
										response.reportData = monitorresponseData;
									} 						
									break;

								case "widget.apm.name.heatmap":
									// Must run before the attribute read below, since that read
									// takes the apmMonitorType request attribute that this call
									// sets.
									setAPMMonitorType(params,response);
									JSONObject monitormapresponseData = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorsListDetails("?type=all", userName));
									
									List<Properties> listHeatmapMonitors = new ArrayList<Properties>();
									Hashtable propObj = new Hashtable();
									if (monitormapresponseData != null && monitormapresponseData.get("response") != null)
									{
										JSONArray apmHeatmapMonitorsList = (JSONArray) ((JSONObject) monitormapresponseData.get("response")).get("result");
										// Health columns are the default. The availability setting
										// switches both the severity and status columns that get
										// overwritten and counted.
										String apmMonitorType = "HEALTHSEVERITY";
										String apmMonitorStatus = "HEALTHSTATUS";
										if(((String) params.request.getAttribute("apmMonitorType")).equals("availability")) {
											apmMonitorType = "AVAILABILITYSEVERITY";
											apmMonitorStatus = "AVAILABILITYSTATUS";
										}
										
										for (int i = 0; i < apmHeatmapMonitorsList.length(); i++)
										{
											Properties monitorProps = Property.toProperties(apmHeatmapMonitorsList.getJSONObject(i));
											// Unmanaged monitors get severity "8" and status
											// "unmanaged", so they are counted in their own bucket
											// instead of under their real status.
											if (monitorProps.getProperty("Managed").equals("false"))
											{
												monitorProps.setProperty(apmMonitorType, "8");
												monitorProps.setProperty(apmMonitorStatus,"unmanaged");
											}
											listHeatmapMonitors.add(monitorProps);
											// Counts monitors per status value. For example,
											// statuses up, up, down give {up=2, down=1}.
											String severity = monitorProps.getProperty(apmMonitorStatus);
											if(propObj.containsKey (severity)) {
												propObj.put(severity, Integer.parseInt( propObj.get(severity).toString() ) + 1);
											}
											else {
												propObj.put(severity, 1);
											}	
										}
									}
									
									// The heatmap returns both the full monitor list and the
									// per-status counts in one map.
									HashMap heatMapData = new HashMap();
									heatMapData.put("List",listHeatmapMonitors);
									heatMapData.put("Details", propObj);
									response.reportData = heatMapData;
									
									break;

								case "widget.apm.name.monitorstatus":
									setAPMMonitorType(params,response);
									JSONObject monitorStatusData = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorsListDetails("?type=all", userName));
									ArrayList<Map<String, Object>> alarmsStatus = new ArrayList<Map<String, Object>>();
									Hashtable propSevObjTemp =   new Hashtable();
									String apmMonitorType = "HEALTHSEVERITY";
									String apmMonitorStatus = "HEALTHSTATUS";
									// Event colours keyed by numeric fault severity. Codes 1, 2
									// and 5 are used below for the health chart.
									Map<Integer, String> faultSevColor = EventMgr.emgr.getFaultSeverityColors();
									
									if (monitorStatusData != null && monitorStatusData.get("response") != null)
									{
										JSONArray apmMonitorStatusList = (JSONArray) ((JSONObject) monitorStatusData.get("response")).get("result");
										if(((String) params.request.getAttribute("apmMonitorType")).equals("availability")) {
											apmMonitorType = "AVAILABILITYSEVERITY";
											apmMonitorStatus = "AVAILABILITYSTATUS";
										}
										for (int i = 0; i < apmMonitorStatusList.length(); i++)
										{
											Properties monitorProps = Property.toProperties(apmMonitorStatusList.getJSONObject(i));
											if (monitorProps.getProperty("Managed").equals("false"))
											{
												monitorProps.setProperty(apmMonitorType, "8");
												monitorProps.setProperty(apmMonitorStatus,"unmanaged");
											}
											// Counts monitors per status value, as in the heatmap
											// branch, with unmanaged monitors under "unmanaged".
											String severity = monitorProps.getProperty(apmMonitorStatus);
											if(propSevObjTemp.containsKey (severity)) {
												propSevObjTemp.put(severity, Integer.parseInt( propSevObjTemp.get(severity).toString() ) + 1);
											}
											else {
												propSevObjTemp.put(severity, 1);
											}
										}
									}
									// Chart options for the client, including the monitor type so
									// it can label the pie.
									HashMap addnlParams = new HashMap();
									addnlParams.put("graphType", "PieChart");
									addnlParams.put("pieType", "boundBoxType2");
									addnlParams.put("apmMonitorType",params.request.getAttribute("apmMonitorType"));
									JSONArray colorJson = new JSONArray();
									// The colour order must match the row order built below.
									// Health uses critical, warning, clear, unknown, unmanaged
									// (five colours). Availability uses down, up, unknown,
									// unmanaged (four colours).
									if(apmMonitorType.equals("HEALTHSEVERITY")) {
										colorJson.put(faultSevColor.get(1));
										colorJson.put(faultSevColor.get(2));
										colorJson.put(faultSevColor.get(5));
										colorJson.put("#7f7f7f");
										colorJson.put("#9F9FEB");
									}
									else {
										colorJson.put("#fa5b5a");
										colorJson.put("#46bb7d");
										colorJson.put("#7f7f7f");
										colorJson.put("#9F9FEB");
									}
									addnlParams.put("Color", colorJson);
									response.additionalRespData = addnlParams;
									JSONArray widgetJson = new JSONArray();
									JSONArray resultJSON = new JSONArray();
									// Each row is [translated label, count], and the count is
									// looked up by the lowercase status string counted above.
									if(apmMonitorType.equals("HEALTHSEVERITY")) {
										resultJSON= new JSONArray();
										resultJSON.put(NmsUtil.GetString("webclient.admin.syslogrules.critical"));
										resultJSON.put(propSevObjTemp.get("critical"));
										widgetJson.put(resultJSON);
										resultJSON= new JSONArray();
										resultJSON.put(NmsUtil.GetString("dbmaintanence.ui.warning"));
										resultJSON.put(propSevObjTemp.get("warning"));
										widgetJson.put(resultJSON);
										resultJSON= new JSONArray();
										resultJSON.put(NmsUtil.GetString("act.Clear"));
										resultJSON.put(propSevObjTemp.get("clear"));
										widgetJson.put(resultJSON);
									}
									else {
										resultJSON= new JSONArray();
										resultJSON.put(NmsUtil.GetString("webclient.widget.down"));
										resultJSON.put(propSevObjTemp.get("down"));
										widgetJson.put(resultJSON);
										resultJSON= new JSONArray();
										resultJSON.put(NmsUtil.GetString("Up"));
										resultJSON.put(propSevObjTemp.get("up"));
										widgetJson.put(resultJSON);
									}
									// Unknown and unmanaged rows are added in both modes. That
									// gives five rows for health and four for availability,
									// matching the colour counts.
									resultJSON= new JSONArray();
									resultJSON.put(NmsUtil.GetString("managedserver.power.unknown"));
									resultJSON.put(propSevObjTemp.get("UnKnown"));
									widgetJson.put(resultJSON);
									resultJSON= new JSONArray();
									resultJSON.put(NmsUtil.GetString("webclient.map.view.unmanaged"));
									resultJSON.put(propSevObjTemp.get("unmanaged"));
									widgetJson.put(resultJSON);
									response.reportData = widgetJson;
									break;

								case "widget.apm.name.monitorgroupstreeview":
									// Only a monitorGroupId parameter is forwarded, renamed to
									// groupId and URL-encoded. Without it the query string is
									// empty.
									StringBuilder queryParamsSB = new StringBuilder();
									if(request.getParameter("monitorGroupId") != null) {
										if(queryParamsSB.indexOf("?") == -1) {
											queryParamsSB.append("?groupId=").append(encodeQueryValue(request.getParameter("monitorGroupId")));
										}
									}
									queryParams = queryParamsSB.toString();
									
									JSONObject monitorGrpsresponseData = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorGroupDetails(queryParams, userName));
									
									List<Properties> listMonitorGroupsDetails = new ArrayList<Properties>();
									if (monitorGrpsresponseData != null && monitorGrpsresponseData.get("response") != null)
									{
										// Each group in response.result becomes one Properties
										// entry, in array order.
										JSONArray apmMonitorsGroupsList = (JSONArray) ((JSONObject) monitorGrpsresponseData.get("response")).get("result");
										for (int i = 0; i < apmMonitorsGroupsList.length(); i++)
										{
											listMonitorGroupsDetails.add(Property.toProperties(apmMonitorsGroupsList.getJSONObject(i)));
										}
									}
									response.reportData = listMonitorGroupsDetails;
									break;

								case "widget.apm.name.availhealthalarm.summary":
									JSONObject monitorsListDetails = new JSONObject(AppManagerRequestUtil.getApplicationsMonitorsListDetails("?type=all", userName));
									
									List<Properties> listMonitors = new ArrayList<Properties>();
									HashMap mapsData= new HashMap();
									Hashtable propObject =   new Hashtable();									
									ArrayList<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
									StringBuffer severityBuffer = new StringBuffer();
									// Loads this widget's association together with its chosen
									// WidgetAlarmSeverity rows.
									DataObject widgetDO=getDataObject(widgetAssocID);
									HashMap additionalParam = new HashMap();
									String monitorType = "HEALTHSEVERITY";
									String apmStatus = "HEALTHSTATUS";
									String availStatus;
									int totalcount=0;
									int healthCount=0;
									int availCount=0;
									// Joins the chosen severity codes with commas. For example,
									// rows 1 and 5 give "1,5," before trimming.
									for(Iterator<Row> it = widgetDO.getRows("WidgetAlarmSeverity");it.hasNext();){
								        Row severityRow = it.next();
								        Integer temp = (Integer) severityRow.get("SEVERITY");
								        severityBuffer.append(temp).append(",");
								    }
									
									// Drops the trailing comma, so "1,5," becomes "1,5" and a
									// single "1," becomes "1".
									if(severityBuffer.length() > 1)
									{
												severityBuffer.setLength(severityBuffer.length() - 1);
									}
									// No stored rows means every severity is shown, so the default
									// list holds all five codes.
									if(severityBuffer.length()==0)
									{
										severityBuffer=new StringBuffer("1,2,5,6,7");									
									}
									if (monitorsListDetails != null && monitorsListDetails.get("response") != null)
									{
										JSONArray monitorsList = (JSONArray) ((JSONObject) monitorsListDetails.get("response")).get("result");
										for (int i = 0; i < monitorsList.length(); i++)
										{
											Properties monitorProps = Property.toProperties(monitorsList.getJSONObject(i));
											// Down monitors are counted for availability whether
											// or not they are managed.
											availStatus = monitorProps.getProperty("AVAILABILITYSTATUS");
											if(availStatus.equalsIgnoreCase("down")){
												availCount++;
											}
											listMonitors.add(monitorProps);
											String severity = monitorProps.getProperty(monitorType);
											String isManaged = monitorProps.getProperty("Managed");
										  // Managed monitors map HEALTHSEVERITY 5 to Clear, 4 to
										  // Warning and 1 to Critical, and any other value to
										  // UnKnown. Unmanaged monitors become UnManaged. These
										  // labels must be SEVERITY and SEVTRANS keys.
										  if(isManaged.equalsIgnoreCase("true"))
 											  {
											    if(severity.equalsIgnoreCase("5"))
												{
													severity="Clear";
												}
												else if(severity.equalsIgnoreCase("4")) {
													severity="Warning";
												}
												else if(severity.equals("1")) {
													severity="Critical";
												}
												else {
													severity="UnKnown";
												}
 											   }
										else
											{
											severity = "UnManaged";
											}
											if(propObject.containsKey (severity)) {
 											int severityCount = Integer.parseInt( propObject.get(severity).toString() ) + 1;
 											propObject.put(severity, severityCount);
											}
											else {
 											propObject.put(severity, 1);
											}										
										}
									}
									int count;
									String st;
									// Every label adds to totalcount, and the Critical count
									// becomes health. Only labels whose code appears in the chosen
									// list become alarm entries. For example, counts {Critical=3,
									// Clear=7} with list "1,2" give total 10, health 3, and one
									// alarm entry for Critical.
									Iterator<Map.Entry<String,Integer>> iterator = propObject.entrySet().iterator();
									for(;iterator.hasNext();) {
										 Map<String, Object> alarmMap = new HashMap<String, Object>();
										 Map.Entry<String, Integer> entry = iterator.next();
										 count=entry.getValue();
										 st=entry.getKey();
										 if(st.equalsIgnoreCase("critical")){
											 healthCount=count;
										 }
										 totalcount+= count;
										// The code is matched as a substring of the
										// comma-separated severity string.
										if(severityBuffer.toString().contains(String.valueOf(SEVERITY.get(st))))
										{
											alarmMap.put("status", SEVERITY.get(st));
											alarmMap.put("text", NmsUtil.GetString(SEVTRANS.get(st)));
											alarmMap.put("count", count);
											alarms.add(alarmMap);
										}
									}				  
									// Details keeps counts for every label, even those filtered
									// out of alarms.
									mapsData.put("Details", propObject);
									mapsData.put("alarms", alarms);
									mapsData.put("totalCount", totalcount);
									mapsData.put("health",healthCount);
									mapsData.put("availability", availCount);
									// The client is told whether code 5 (Clear) is among the
									// chosen severities.
									mapsData.put("isSeverityClearEnabled",(severityBuffer.toString().contains("5"))?"true":"false");
									additionalParam.put("severity", severityBuffer);
									
									response.additionalRespData= additionalParam;
									response.reportData = mapsData;
									break;

								default:
									break;
							}
						}
					}
				}
			}
			// Reached only if nothing above threw an exception.
			response.forward = "APMWidget";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return response;
	}

	// UTF-8 form encoding turns a space into '+' and '&' into "%26". That keeps each request value
	// inside a single query parameter.
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(value, "UTF-8");
	}

	// Reads this widget's apmMonitorType row, or uses health when there is none. It copies the
	// value into both the request attribute and a new additionalRespData map, replacing any
	// earlier map. If the query throws, the error is printed and the attribute stays unset.
	private void setAPMMonitorType(WidgetParams params, WidgetResponse response)
	{
		try
		{
			SelectQuery sqi2 = new SelectQueryImpl(new Table("AddnlReportParams"));
			sqi2.addSelectColumn(new Column("AddnlReportParams", "*"));
			// Filters on ID equal to the widget association ID and KEYCOLUMN equal to
			// apmMonitorType.
			sqi2.setCriteria(new Criteria(new Column("AddnlReportParams", "ID"), params.reportID, 0).and(new Column("AddnlReportParams", "KEYCOLUMN"), "apmMonitorType", 0));
			DataObject addProps = DataAccess.get(sqi2);
			// The first matching row, or null when the widget has no stored setting.
			Row addPropsRow = addProps.getRow("AddnlReportParams");
			response.additionalRespData = new HashMap();
			if (addPropsRow != null && addPropsRow.get("VALUECOLUMN") != null)
			{
				response.additionalRespData.put("apmMonitorType", addPropsRow.get("VALUECOLUMN"));
				params.request.setAttribute("apmMonitorType", addPropsRow.get("VALUECOLUMN").toString());
			}
			else
			{
				params.request.setAttribute("apmMonitorType", "health");
				response.additionalRespData.put("apmMonitorType", "health");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// Fills the edit form with the saved settings: severity checkboxes for the alarm summary
	// widget, and the monitor type for the heatmap and monitor-status widgets. Data access
	// failures are wrapped in WidgetException.
	@Override
	public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse)
			throws WidgetException
	{
		try
		{
			DataObject widgetDO = DataAccess.get(getWidgetSQ(widgetAssocID));
			if(widgetDO != null)
			{
				// The widget name from the joined Widget table decides which settings the form
				// gets.
				String widgetName=(String) widgetDO.getFirstValue("Widget", "WIDGETNAME");
				if(widgetName!=null && !widgetName.isEmpty() && "widget.apm.name.availhealthalarm.summary".equalsIgnoreCase(widgetName))
				{
					DataObject dObj = getDataObject(widgetAssocID);
					
					// Only severity rows linked to this association row are read.
					Iterator it = dObj.getRows("WidgetAlarmSeverity", dObj.getRow("WidgetAssociation"));
				    // An empty severity set means all severities are shown, so all five boxes are
				    // checked. This matches generateWidget's default of "1,2,5,6,7".
				    if(!it.hasNext())
				    {
				    	widgetResponse.setResponse("Critical", "true");
						widgetResponse.setResponse("Warning", "true");
						widgetResponse.setResponse("UnKnown", "true");
						widgetResponse.setResponse("UnManaged", "true");
						widgetResponse.setResponse("Clear", "true");
				    }
				    while(it.hasNext())
					{
						Row severityRow = (Row) it.next();
						int severity = (int)severityRow.get("SEVERITY");
						// Each stored code checks its own box. An unrecognised code checks every
						// box except Clear.
						switch ( severity ) {
						 case 1:
							 widgetResponse.setResponse("Critical", "true");
							 break;
						 case 2:
							 widgetResponse.setResponse("Warning", "true");
							 break;
						 case 5:
							 widgetResponse.setResponse("Clear", "true");
							 break;
						 case 6:
							 widgetResponse.setResponse("UnKnown", "true");
							 break;
						 case 7:
							 widgetResponse.setResponse("UnManaged", "true");
							 break;
							 default:
								 widgetResponse.setResponse("Critical", "true");
								 widgetResponse.setResponse("Warning", "true");
								 widgetResponse.setResponse("UnKnown", "true");
								 widgetResponse.setResponse("UnManaged", "true");
				      }
					}
				}
				if(widgetName!=null && !widgetName.isEmpty() && ("widget.apm.name.heatmap".equalsIgnoreCase(widgetName) || "widget.apm.name.monitorstatus".equalsIgnoreCase(widgetName)))
				{
						SelectQuery sqi = new SelectQueryImpl(new Table("AddnlReportParams"));
						sqi.addSelectColumn(new Column("AddnlReportParams", "*"));
						// Same lookup as setAPMMonitorType. A missing row or null value shows
						// health.
						sqi.setCriteria(new Criteria(new Column("AddnlReportParams", "ID"), widgetAssocID, 0).and(new Column("AddnlReportParams", "KEYCOLUMN"), "apmMonitorType", 0));
						DataObject addProps =DataAccess.get(sqi);
						Row addPropsRow =  addProps.getRow("AddnlReportParams");
						if(addPropsRow != null  && addPropsRow.get("VALUECOLUMN") != null) {
							widgetResponse.setResponse("apmMonitorType", addPropsRow.get("VALUECOLUMN").toString());
						}
						else
						{
							widgetResponse.setResponse("apmMonitorType", "health");
						}
				}
			}
			return widgetResponse;
		}
		catch (DataAccessException e)
		{
			throw new WidgetException(e);
		}
	}
	
	// For heatmap and monitor-status widgets, this inserts or updates the apmMonitorType row,
	// using health when the parameter is absent. For the alarm summary widget, it saves the widget
	// fields and then syncs the severity rows. Other widget names change nothing.
	@Override
	public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException
	{
		try
		{
			DataObject widgetDO = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			if(widgetDO != null)
			{
				String widgetName=(String) widgetDO.getFirstValue("Widget", "WIDGETNAME");
				if(widgetName!=null && !widgetName.isEmpty() && ("widget.apm.name.heatmap".equalsIgnoreCase(widgetName) || "widget.apm.name.monitorstatus".equalsIgnoreCase(widgetName)))
				{
					String apmMonitorType = request.getParameter("apmMonitorType");
					if(apmMonitorType==null)
					{
						apmMonitorType = "health";
					}
					// Loads all AddnlReportParams rows of this widget. The next line then picks
					// only the apmMonitorType row from them in memory.
					DataObject dObj = DataAccess.get("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "ID"), widgetAssocID, 0));
					Iterator itr = dObj.getRows("AddnlReportParams", new Criteria(new Column("AddnlReportParams", "ID"), widgetAssocID, 0).and(new Column("AddnlReportParams", "KEYCOLUMN"), "apmMonitorType", 0));
					// An existing row is updated in place, otherwise a new row is added. The
					// single DataAccess.update below writes either change.
					if (itr.hasNext())
					{
						Row row;
						row = (Row) itr.next();
						row.set("VALUECOLUMN", apmMonitorType);
						dObj.updateRow(row);
					}
					else
					{
						Row row = new Row("AddnlReportParams");
						row.set("ID", widgetAssocID);
						row.set("KEYCOLUMN", "apmMonitorType");
						row.set("VALUECOLUMN", apmMonitorType);
						dObj.addRow(row);
					}
					DataAccess.update(dObj);
				}
				else if(widgetName!=null && !widgetName.isEmpty() && "widget.apm.name.availhealthalarm.summary".equalsIgnoreCase(widgetName))
				{
					// Copies request values into the widget data object and saves it before the
					// severity rows are synced.
					WidgetUtil.setValuesinDO(widgetDO, request);
					DataAccess.update(widgetDO);
					updateSeverity(request,widgetAssocID);
				}
			} 
			
		} 
		catch (DataAccessException e)
		{
			throw new WidgetException(e);
		}
	}	
	    // Joins WidgetAssociation to Widget on WIDGETID so that WIDGETNAME can be read for one
	    // association ID.
	    private SelectQuery getWidgetSQ(Long widgetAssocID) throws DataAccessException
	    {
		SelectQuery sqi = new SelectQueryImpl(new Table("WidgetAssociation"));
		sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
		sqi.addSelectColumn(new Column("Widget", "*"));
		sqi.addJoin(new Join("WidgetAssociation", "Widget", new String[] { "WIDGETID" }, new String[] { "WIDGETID" }, 1));
		sqi.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));
		return sqi;
	}
	// Fetches one association row together with its WidgetAlarmSeverity rows, joined on
	// ASSOCIATIONID to ID.
	private static DataObject getDataObject(Long widgetAssocID) throws DataAccessException
	{
		SelectQuery sqi = new SelectQueryImpl(new Table("WidgetAssociation"));
		sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
		sqi.addSelectColumn(new Column("WidgetAlarmSeverity", "*"));
		sqi.addJoin(new Join("WidgetAssociation", "WidgetAlarmSeverity", new String[] { "ASSOCIATIONID" }, new String[] { "ID" }, 1));
		sqi.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sqi);
	}
	// Compares the checkbox parameters with the stored severity codes and adds or deletes rows so
	// that the stored set matches the form. All changes are written in one update at the end.
	private static void updateSeverity(HttpServletRequest request,Long widgetAssocID) throws DataAccessException
	{
		DataObject dObj = getDataObject(widgetAssocID);
		Row widgetAssocRow = dObj.getRow("WidgetAssociation");
		dObj.updateRow(widgetAssocRow);
		
	
		Iterator it = dObj.getRows("WidgetAlarmSeverity", widgetAssocRow);
		// Collects the stored codes so that a code is added only when absent and deleted only when
		// present, which prevents duplicate rows.
		Vector severityVec = new Vector();
		while(it.hasNext())
		{
			Row severityRow = (Row) it.next();
			Integer temp = (Integer) severityRow.get("SEVERITY");
			severityVec.add(temp);
		}
		
		
		// When the All parameter is present, every severity row is deleted. The resulting empty
		// set is read elsewhere as all five severities.
		if(request.getParameter("All") == null)
		{
			// A checkbox is on only when its value is exactly "on". Critical maps to code 1.
			if(request.getParameter("Critical") != null && request.getParameter("Critical").equals("on"))
			{
				if(!severityVec.contains(new Integer(1)))
				{
					setSeverityInDo(dObj, new Integer(1), request);
				}
			}
			else
			{
				if(severityVec.contains(new Integer(1)))
				{
					// Selects, within the loaded data object, the row holding this code so it can
					// be deleted.
					Row severityRow = dObj.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity", "SEVERITY"), new Integer(1), 0));
					severityRow.set("SEVERITY", new Integer(1));
					dObj.deleteRow(severityRow);
				}
			}
			
			
			// The form field named Trouble maps to code 2. For example, stored {1,2} with only
			// Critical=on deletes the code 2 row and leaves {1}.
			if(request.getParameter("Trouble") != null && request.getParameter("Trouble").equals("on"))
			{
				if(!severityVec.contains(new Integer(2)))
				{
					setSeverityInDo(dObj, new Integer(2), request);
				}
			}
			else
			{
				if(severityVec.contains(new Integer(2)))
				{
					Row severityRow = dObj.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity", "SEVERITY"), new Integer(2), 0));
					severityRow.set("SEVERITY", new Integer(2));
					dObj.deleteRow(severityRow);
				}
			}
			// UnKnown maps to code 6.
			if(request.getParameter("UnKnown") != null && request.getParameter("UnKnown").equals("on"))
			{
				if(!severityVec.contains(new Integer(6)))
				{
					setSeverityInDo(dObj, new Integer(6), request);
				}
			}
			else
			{
				if(severityVec.contains(new Integer(6)))
				{
					Row severityRow = dObj.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity", "SEVERITY"), new Integer(6), 0));
					severityRow.set("SEVERITY", new Integer(6));
					dObj.deleteRow(severityRow);
				}
			}
			// UnManaged maps to code 7.
			if(request.getParameter("UnManaged") != null && request.getParameter("UnManaged").equals("on"))
			{
				if(!severityVec.contains(new Integer(7)))
				{
					setSeverityInDo(dObj, new Integer(7), request);
				}
			}
			else
			{
				if(severityVec.contains(new Integer(7)))
				{
					Row severityRow = dObj.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity", "SEVERITY"), new Integer(7), 0));
					severityRow.set("SEVERITY", new Integer(7));
					dObj.deleteRow(severityRow);
				}
			}
			// Clear maps to code 5.
			if(request.getParameter("Clear") != null && request.getParameter("Clear").equals("on"))
			{
				if(!severityVec.contains(new Integer(5)))
				{
					setSeverityInDo(dObj, new Integer(5), request);
				}
			}
			else
			{
				if(severityVec.contains(new Integer(5)))
				{
					Row severityRow = dObj.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity", "SEVERITY"), new Integer(5), 0));
					severityRow.set("SEVERITY", new Integer(5));
					dObj.deleteRow(severityRow);
				}
		}
		}
		else
		{
			dObj.deleteRows("WidgetAlarmSeverity", widgetAssocRow);
		}
		// Writes all queued additions and deletions in one call.
		DataAccess.update(dObj);
	}
	// Queues a new severity row in the data object, without writing it. Its ID comes from the
	// widgetID request parameter, and Long.valueOf throws NumberFormatException if that parameter
	// is missing or not numeric.
	private static void setSeverityInDo(DataObject dObj, Integer severity, HttpServletRequest request) throws DataAccessException
	{
		Row tempRow = new Row("WidgetAlarmSeverity");
		tempRow.set("ID", Long.valueOf(request.getParameter("widgetID")));
		tempRow.set("SEVERITY", severity);
		dObj.addRow(tempRow);
	}
}
