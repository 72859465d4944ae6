/*
 * Serves the flow-report API calls that create, replace, delete, list and describe traffic filters
 * and report profiles, and runs a stored profile's report. Each public method reads servlet
 * request parameters and stops early with an error when the server is an internal collector or a
 * required value is missing. It then works through the filter and profile utility singletons and
 * the inherited dbUtil and bundle, and finishes by putting a data value into params.resp and
 * writing a map or list response. Modify is done as a delete followed by a re-insert under the
 * same ID, so the ID must be looked up before the delete. Report types travel as codes 1 to 8 and
 * time frames as 1 to 11; getProfileData and getRepProfileInfo decode them in the same order
 * reportProfile encodes them.
 */
package com.adventnet.netflow.api.handler;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.api.APIError;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.ApiRequestParams;
import com.adventnet.netflow.beans.ReportDetailsBean;
import com.adventnet.netflow.beans.ReportDetailsUtil;
import com.adventnet.netflow.flow.util.NetFlowCacheMgr;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.reportfilter.ReportFilterBean;
import com.adventnet.netflow.reportfilter.ReportFilterUtil;
import com.adventnet.netflow.reportfilter.ReportProfileBean;
import com.adventnet.netflow.reportfilter.ReportProfileConfig;
import com.adventnet.netflow.utils.BusinessViewConfig;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.NetFlowDeviceUtil;
import com.adventnet.netflow.utils.ProfileQueryUtil;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;

public class ReportProfileApiHandler extends DefaultApiHandler {

	/**
	 * Shared by every request this handler serves; getProfileData uses it to turn a frame name
	 * into start and end times and to run the top-N and conversation queries.
	 */
	ReportDetailsBean rdBean = new ReportDetailsBean();
	/**
	 * Formats traffic values with getKiloMegaBytes and resolves protocol and application names for
	 * the rows getProfileData returns.
	 */
	ReportDetailsUtil rdUtil = new ReportDetailsUtil();
	/*
	 * Function used to modify, delete, add filter
	 */
	public void filter(ApiRequestParams params, HttpServletRequest request,
			HttpServletResponse response) {
		// for collector server message
		if (NFAEEUtil.getInstance().allowForInternalColl()) {
			// On an internal collector the call is refused before any parameter is read, so
			// nothing is written.
			APIError.getGeneralError(request, response, bundle
					.getString("api.csopernotallowed"));
			return;
		}
		/*
		 * Mandatory param apiKey, filterName, filterType(mandatory only for
		 * modify/add operation) Task (any one from add, modify, delete)
		 * 
		 * Others mandatory based on value of filterType
		 */
		String[] param = new String[] { "apiKey", "filterName", "filterType",
				"Source", "SourceType", "Destination", "DestinationType",
				"Application", "Dscp", "Tos", "DscpType", "Protocol", "Task",
				"submit" };

		// Only filterName is validated up front; a non-null result from the inherited checkValue
		// is an error message that is sent back unchanged.
		String res = checkValue(request.getParameter("filterName"), 0L);
		if (res != null) {
			APIError.getGeneralError(request, response, res);
			return;
		}

		// These five collections start empty and readFilterInputs fills them in place; any it
		// leaves empty becomes an empty criterion in the filter bean.
		ArrayList appList = new ArrayList();
		Hashtable source = new Hashtable();
		Hashtable dest = new Hashtable();
		ArrayList prot = new ArrayList();
		Hashtable dscpTos = new Hashtable();

		String fName = request.getParameter("filterName");
		String task = request.getParameter("Task");
		long fID = 0;

		// res is reused here for storing information
		res = null;
		try {
			// Task is compared case-insensitively; any value other than modify or add, including a
			// missing Task, falls to the delete branch.
			if ("modify".equalsIgnoreCase(task)) {
				String fType = request.getParameter("filterType");
				readFilterInputs(request, appList, source, dest, prot, dscpTos);
				ReportFilterBean filter = new ReportFilterBean(fName, fType,
						prot, source, dest, appList, dscpTos);
				// A filter ID of 0 means no filter has this name.
				fID = dbUtil.getFilterID(fName);
				if (fID == 0) {
					APIError.getGeneralError(request, response, bundle
							.getString("api.filternotexist"));
					return;
				}
				// Modify replaces the filter: the old rows are deleted first and the new bean is
				// stored under the same ID with execute(..., true), so the ID stays the same.
				ReportFilterUtil.getInstance().deleteFilter(fID);
				filter.setReportFilterID(fID);
				ReportFilterUtil.getInstance().execute(filter, true);
				res = bundle.getString("api.filtermodified");
			} else if ("add".equalsIgnoreCase(task)) {
				String fType = request.getParameter("filterType");
				readFilterInputs(request, appList, source, dest, prot, dscpTos);
				ReportFilterBean filter = new ReportFilterBean(fName, fType,
						prot, source, dest, appList, dscpTos);
				// Add rejects a name already used by a filter before anything is stored.
				boolean nameExists = ProfileQueryUtil.getInstance()
						.doesNameExists(fName, "FILTER");
				if (nameExists) {
					APIError.getGeneralError(request, response, bundle
							.getString("reportfilter.alert26"));
					return;
				}
				ReportFilterUtil.getInstance().execute(filter, false);
				res = bundle.getString("api.filterconfig");
			} else {
				fID = dbUtil.getFilterID(fName);
				if (fID == 0) {
					APIError.getGeneralError(request, response, bundle
							.getString("api.filternotexist"));
					return;
				}
				// The filter is deleted only after filterAssociatedWithRP returns true for it and
				// deleteFilter then reports success; each failed check ends the call with its own
				// message.
				if (!ReportFilterUtil.getInstance().filterAssociatedWithRP(fID)) {
					APIError.getGeneralError(request, response, bundle
							.getString("api.filterassowithrp"));
					return;
				}
				if (!ReportFilterUtil.getInstance().deleteFilter(fID)) {
					APIError.getGeneralError(request, response, bundle
							.getString("api.filterdelfail"));
					return;
				}
				res = bundle.getString("api.filterdeleted");
			}
		} catch (Exception e) {
			// Any exception from parsing or storage is answered with its toString text, and no
			// success response is written.
			e.printStackTrace();
			APIError.getGeneralError(request, response, e.toString());
			return;
		}
		// On success the reply data is a map holding one message entry.
		HashMap map = new HashMap();
		map.put("message", res);
		params.resp.prop.put("data", map);
		params.resp.getMapResponse(params, request, response);
	}

	/**
	 * Records a profile audit entry: message is a bundle key resolved here, desc is the raw
	 * profile name, and the third element is the localized profile-report label. reportProfile
	 * calls it for unknown or duplicate names and after completed adds, modifications and
	 * deletions.
	 */
	private void addToauditDB(String operationID, String message, String desc,
			HttpServletRequest req) {
		Object[] description = new Object[] { bundle.getString(message), desc,
				bundle.getString("reportfilter.profilereport") };
		NFAAudit.getInstance().addToauditDB(operationID, -1L, "nfa.audit.profile",
				description, req);
	}

	/*
	 * Function used to modify, delete, add report profile
	 */
	public void reportProfile(ApiRequestParams params,
			HttpServletRequest request, HttpServletResponse response) {

		// Collects the reply data; the add path can also put msgFwActionName into it.
		HashMap map = new HashMap();
		//for collectpr server message
		if (NFAEEUtil.getInstance().allowForInternalColl()){
			// Unlike filter, this refusal goes through sendResponse with the plain message.
			params.resp.sendResponse(response,bundle.getString("api.csopernotallowed"));
			return;
		}
		
		String[] param = new String[] { "apiKey", "ProfileName",
				"InterfaceIDList", "ReportList", "TimeFrame", "StartTime",
				"EndTime", "ExWeekend", "FilterList", "MatchAll", "Task",
				"submit", "ApplyConfTo", "sendConf" };

		// checkParam returns an empty string when the parameters pass; otherwise its text becomes
		// a 5002 error response and nothing else runs.
		String res = checkParam(param, request.getParameterMap());
		if (!res.equals(""))
			params.resp.sendResponse(response, params.resp.getErrorResponse(
					5002L, res));
		else {
			String task = request.getParameter("Task");
			String pName = request.getParameter("ProfileName");
			res = null;
			// Every Task except delete builds a profile bean, but only add and modify then store
			// it.
			if (!task.equalsIgnoreCase("delete")) {
				long bussID = -1;
				String infID = "";
			
				JSONArray jsonArray;
				StringBuilder sb;
				// BussView decides whether DeviceID holds one business-view ID or a list of
				// interface IDs; when BussView is absent, interfaces are assumed.
				boolean isBuss=(request.getParameter("BussView")!=null)?Boolean.parseBoolean(request.getParameter("BussView")):false;
				
				// DeviceID is a JSON array whose items are joined with commas, e.g. [12,15]
				// becomes 12,15.
				jsonArray = new JSONArray(request.getParameter("DeviceID"));
				sb = new StringBuilder();// it has deviceID comma separated
				for (int i = 0; i < jsonArray.length(); i++) {
					sb.append(jsonArray.get(i));
					if (i != jsonArray.length() - 1) {
						sb.append(",");
					}
				}
				// For a business view the joined string is parsed as one long, so the array must
				// hold exactly one ID; infID then stays empty and infIDs stays null.
				if(isBuss) {
					bussID=Long.parseLong(sb.toString());
					}
					else {
						infID=sb.toString();
					}	
				// Report names are lowercased before matching, so Application and application map
				// to the same code.
				String[] repList = request.getParameter("ReportList")
						.toLowerCase().split(",");
				// A missing TimeFrame defaults to custom, and a missing StartTime or EndTime
				// defaults to 00.
				String tFrame = (request.getParameter("TimeFrame") != null) ? request
						.getParameter("TimeFrame")
						: "custom";
				String matchAll = request.getParameter("MatchAll");
				String sTime = (request.getParameter("StartTime") != null) ? request
						.getParameter("StartTime")
						: "00";
				String eTime = (request.getParameter("EndTime") != null) ? request
						.getParameter("EndTime")
						: "00";
				
				// Only the exact lowercase string true excludes weekends.
				boolean ExWeekend = "true".equals(request
						.getParameter("ExWeekend")) ? true : false;
				Vector infIDs=null;
				//Validations
				if(!"".equals(infID)){
					 infIDs = new Vector<String>();    
					 String[] id = infID.split(",");
				      for (int i = 0; i < id.length; i++)
				      {
				        infIDs.add(id[i].trim());
				      }
				      ArrayList devTypes=new BusinessViewConfig().getDevType(infIDs);
				    	if(devTypes.size()>1) {
				    		if(devTypes.contains(String.valueOf(95L))) {
				    			APIError.getGeneralError(request,response,bundle.getString("selDevice.mess1"));
				    			return;
				    			}
				    		else if(devTypes.contains(String.valueOf(94L))) {
				    			APIError.getGeneralError(request,response,bundle.getString("selDevice.mess1"));
				    			return;
				    			}
				    		else if(devTypes.contains(String.valueOf(97L))) {
				    			APIError.getGeneralError(request,response,bundle.getString("selDevice.mess3"));
				    			return;
				    			
				    		}
				    		
				    	}
					}
				  
				
					
					
				// The position in this array plus one is the stored time period: Last24Hour is
				// index 3, so tf is 4, and Custom gives 11. A name that matches nothing leaves tf
				// at 0.
				String[] timeFrame = new String[] { "LastHour", "Last6Hour",
						"Today", "Last24Hour", "PreviousDay", "Last7Days",
						"PreviousWeek", "Last30Days", "PreviousMonth",
						"LastQuater", "Custom" };
				long tf = 0;
				for (int i = 0; i < timeFrame.length; i++) {
					if (tFrame.equalsIgnoreCase(timeFrame[i])) {
						// ++i makes tf one-based; the break keeps the changed i from being used
						// again.
						tf = ++i;
						break;
					}
				}
				// res is reused to hold each report name while it is turned into a code:
				// application 1, conversation 2, source 3, destination 4, sourcenetwork 5,
				// destinationnetwork 6, conversationnetwork 7, and any other name 8.
				ArrayList repType = new ArrayList();
				for (int i = 0; i < repList.length; i++) {
					res = repList[i];
					repType
							.add(new Long(
									(res.equals("application")) ? 1 : (res
											.equals("conversation")) ? 2
											: (res.equals("source")) ? 3
													: (res.equals("destination")) ? 4
															: (res
																	.equals("sourcenetwork")) ? 5
																	: (res
																			.equals("destinationnetwork")) ? 6
																			: (res
																					.equals("conversationnetwork")) ? 7
																					: 8));
				}
				
				//Filter List
				jsonArray = new JSONArray(request.getParameter("FilterList"));
				sb = new StringBuilder();// it has filter names comma separated
				for (int i = 0; i < jsonArray.length(); i++) {
					sb.append(jsonArray.get(i));
					if (i != jsonArray.length() - 1) {
						sb.append(",");
					}
				}
				String[] fltr = sb.toString().split(",");
				ArrayList<Long>filterIds=new ArrayList<Long>();

				try {
					// The bean carries either the interface list or the business-view ID,
					// whichever the DeviceID branch filled.
					ReportProfileBean repProfB = new ReportProfileBean(pName,
							infIDs, bussID, repType, tf, false, matchAll);
					repProfB.setStartTime(sTime);
					repProfB.setEndTime(eTime);
					repProfB.setWeekDay(ExWeekend);

					if (task.equalsIgnoreCase("add")
							|| task.equalsIgnoreCase("modify")) {

						// Each filter name is resolved to an ID in order; the first unknown name
						// stops the call with a message naming it, before anything is stored.
						for (int i = 0; i < fltr.length; i++) {
							long tmp = ApiDBUtil.getInstance().getFilterID(fltr[i]);
							if (tmp == 0){
								params.resp.sendResponse(response, "Filter Name[" + fltr[i] +"] is not valid");
								return;
							}
							filterIds.add(tmp);
						}
						repProfB.setAssociatedFilterIDs(filterIds);
						if (task.equalsIgnoreCase("modify")) {
							// Modify looks up the profile by name; 0 means it is unknown, and that
							// case is audited and answered with api.invalidname.
							long pid = ApiDBUtil.getInstance().getRepProID(pName);
							if (pid == 0) {
								addToauditDB("webclient.audit.nfa.modifyProfile",
										"api.invalidname", pName, request);
								params.resp.sendResponse(response, bundle
										.getString("api.invalidname"));
								return;
							}

							// As with filters, modify deletes the old profile and stores the new
							// bean under the same ID with ExecuteForProfileDetails(..., true).
							ReportFilterUtil.getInstance().deleteProfile(pid);
							repProfB.setReportProfileID(pid);
							ReportFilterUtil.getInstance()
									.ExecuteForProfileDetails(repProfB, true);
							addToauditDB("webclient.audit.nfa.modifyProfile",
									"nfa.audit.updated", pName, request);
							res = bundle.getString("api.profilemodified");
						} else {
							// Add refuses a profile name that is already in use and audits the
							// attempt.
							boolean nameExists = ProfileQueryUtil.getInstance()
									.doesNameExists(pName, "PROFILE");
							if (nameExists) {
								addToauditDB("webclient.audit.nfa.addProfile",
										"reportfilter.alert12", pName, request);
								APIError.getGeneralError(
										request,
										response,
										bundle.getString("reportfilter.alert12"));
								return;
							}

							ReportFilterUtil.getInstance()
									.ExecuteForProfileDetails(repProfB, false);
							addToauditDB("webclient.audit.nfa.addProfile",
									"nfa.audit.added", pName, request);
							res = bundle.getString("api.profileadded");
							// After an add on a collector server with collOpt set, msgFwActionName
							// is added to the reply; otherwise two profile-related prompts are
							// hidden for the user the apiKey belongs to.
							if (NFAEEUtil.getInstance().isCollectorServer()
									&& request.getParameter("collOpt") != null) {
								map.put("msgFwActionName",
										"NFA_Reports_Report_Profile");
							} else {
								MessageProvider
										.getInstance()
										.hideMessageForAction(
												ApiDBUtil
														.getInstance()
														.getuID(
																request
																		.getParameter("apiKey")),
												"NFA_Devices_Configure_Report_Profile");
								MessageProvider
										.getInstance()
										.hideMessageForAction(
												ApiDBUtil
														.getInstance()
														.getuID(
																request
																		.getParameter("apiKey")),
												"NFA_Reports_Report_Profile");
							}
						}
					}
				} catch (Exception e) {
					// Failures while storing the profile are answered with the exception text, and
					// no success response follows.
					e.printStackTrace();
					APIError.getGeneralError(request, response, e.toString());
					return;
				}
			} else { // delete
				// Delete needs only ProfileName: an unknown name is audited and rejected;
				// otherwise the profile is removed and the deletion is audited.
				long pid = ApiDBUtil.getInstance().getRepProID(pName);
				if (pid == 0) {
					addToauditDB("webclient.audit.nfa.deleteProfile",
							"api.invalidname", pName, request);
					APIError.getGeneralError(request, response, bundle
							.getString("api.invalidname"));
					return;
				}

				ReportFilterUtil.getInstance().deleteProfile(pid);
				addToauditDB("webclient.audit.nfa.deleteProfile",
						"nfa.audit.deleted", pName, request);
				res = bundle.getString("api.profiledeleted");
			}
			// The reply holds the message set by whichever branch ran.
			map.put("message", res);
			params.resp.prop.put("data", map);
			params.resp.getMapResponse(params, request, response);
		}
	}

	/*
	 * Function used to get Profile data
	 */
	public void getProfileData(ApiRequestParams params,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// igName is taken from the session when present and is passed to both report queries.
		String igName = null;
		if (request.getSession().getAttribute("igName") != null) {
			igName = (String) request.getSession().getAttribute("igName");
		}

		if (NFAEEUtil.getInstance().allowForInternalColl()) {
			params.resp.sendResponse(response, bundle
					.getString("api.csopernotallowed"));
			return;
		}

		/*
		 * Mandatory param profileName, ReportType, Data, count
		 */
		String[] param = new String[] { "apiKey", "ProfileName", "ReportType",
				"Data", "count", "TimeZone", "fromCS", "collID" };

		String res = checkParam(param, request.getParameterMap());
		if (!res.equals(""))
			params.resp.sendResponse(response, params.resp.getErrorResponse(
					5002L, res));
		else {
			String pName = request.getParameter("ProfileName");
			String rType = request.getParameter("ReportType");
			String dType = request.getParameter("Data");
			// rows is the requested count minus 2 when NetFlowUtil.dbType is 0 and minus 1
			// otherwise, so rows=10 gives 8 or 9; without a rows parameter it is 9. The same value
			// decides nextPage at the end.
			long rows = (request.getParameter("rows") != null) ? Long
					.parseLong(request.getParameter("rows"))
					- ((NetFlowUtil.dbType == 0) ? 2 : 1) : 9;
			// Without a pageCount parameter the first page is returned.
			long pageCount = (request.getParameter("pageCount") != null) ? Long
					.parseLong(request.getParameter("pageCount"))
					: 1;
			HttpSession sess = request.getSession(true);
			String tZone = getTZone(request, response);

			String application = "";
			Vector result = new Vector();
			// ReportType picks both the name prefix handed to the queries and the report code the
			// profile must contain. Data is appended to the prefix as given. Dscp and Tos share
			// code 8, and an unrecognised type falls to conversation network with code 7.
			long reportID = 1; // Application Summary Report.
			if (rType.equalsIgnoreCase("Source")) {
				application = "Source" + dType;
				reportID = 3;
			} else if (rType.equalsIgnoreCase("Destination")) {
				application = "Destination" + dType;
				reportID = 4;
			} else if (rType.equalsIgnoreCase("Application")) {
				application = "Application" + dType;
				reportID = 1;
			} else if (rType.equalsIgnoreCase("SourceNetwork")) {
				application = "SrcNetwork" + dType;
				reportID = 5;
			} else if (rType.equalsIgnoreCase("DestinationNetwork")) {
				application = "DstNetwork" + dType;
				reportID = 6;
			} else if (rType.equalsIgnoreCase("Dscp")) {
				application = "DSCP" + dType;
				reportID = 8;
			} else if (rType.equalsIgnoreCase("Tos")) {
				application = "Tos" + dType;
				reportID = 8;
			} else if (rType.equalsIgnoreCase("Conversation")) {
				application = "Conversation" + dType;
				reportID = 2;
			} else {
				application = "ConvNetwork" + dType;
				reportID = 7;
			}

			// Getting report profile info.
			long proID = dbUtil.getRepProID(pName);
			// The profile is looked up by name; 0 means it does not exist.
			if (proID == 0) {
				APIError.getGeneralError(request, response, bundle
						.getString("api.invalidname"));
				return;
			}

			// Only the first bean returned for the profile ID is used.
			ReportProfileBean rpBean = null;
			ReportProfileConfig rpConfig = new ReportProfileConfig();
			Vector v = rpConfig.getReportProfileBeans(proID);
			if (v.size() > 0) {
				rpBean = (ReportProfileBean) v.get(0);
			}
			ArrayList arr = ((ReportProfileBean) v.get(0)).getReportIDs();
			// reportID is autoboxed to Long to match the Long codes that reportProfile stores; a
			// profile that lacks this report is rejected.
			if (arr.contains(reportID)) {
			} else {
				APIError.getGeneralError(request, response, bundle
						.getString("api.invalidreport"));
				return;
			}

			long tPeriod = rpBean.getTimePeriod();
			String tFrame = "Hourly";
			long stTime = 0, edTime = 0;
			// The stored period 1 to 11 is turned back into the frame name getStartEndTime
			// expects; these names differ from the ones reportProfile accepts.
			if (tPeriod == 1) {
				tFrame = "hourly";
			} else if (tPeriod == 2) {
				tFrame = "6Hour";
			} else if (tPeriod == 3) {
				tFrame = "today";
			} else if (tPeriod == 4) {
				tFrame = "Daily";
			} else if (tPeriod == 5) {
				tFrame = "yesterday";
			} else if (tPeriod == 6) {
				tFrame = "Weekly";
			} else if (tPeriod == 7) {
				tFrame = "PrevWeek";
			} else if (tPeriod == 8) {
				tFrame = "Monthly";
			} else if (tPeriod == 9) {
				tFrame = "PrevMonth";
			} else if (tPeriod == 10) {
				tFrame = "Quarterly";
			} else if (tPeriod == 11) {
				// Custom periods parse the stored StartTime and EndTime as yyyy-MM-dd HH:mm in the
				// JVM default time zone; other periods compute their window from tZone.
				tFrame = "custom";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = sdf.parse(rpBean.getStartTime());
				stTime = date.getTime();
				date = sdf.parse(rpBean.getEndTime());
				edTime = date.getTime();
			}

			Vector time = new Vector();
			if (tPeriod != 11) {
				// getStartEndTime returns the start and end as millisecond strings at positions 0
				// and 1.
				time = rdBean.getStartEndTime(tFrame, tZone);
				stTime = Long.parseLong((String) time.get(0));
				edTime = Long.parseLong((String) time.get(1));
			}

			Hashtable resHash = null;
			float tT = 0;
			String getWhat = getDnsOrIP(request);
			// Names containing Conv go to getConversation, which returns its rows inside a hash.
			// All other names go to getTopTenResult, which fills result in place and returns the
			// float kept in tT.
			if (!application.contains("Conv")) {
				tT = rdBean.getTopTenResult(application, stTime, edTime,
						String.valueOf(proID), result, rows, getWhat, true,
						false, pageCount, false, null, false, false, false, 0L,
						0L, false, true, false, tZone, "false", igName);

			} else {
				resHash = rdBean.getConversation(application, null, stTime,
						edTime, String.valueOf(proID), getWhat, "", sess, rows,
						"", false, pageCount, false, application
								.contains("ConvNetwork"), false, false, 0L, 0L,
						false, true, tZone, "false", igName);
			}

			HashMap rslt = new HashMap();
			ArrayList data = new ArrayList();

			if (!application.contains("Conv")) {
				Vector contentVector;
				// Each row's traffic in column 0 is added onto tT, so tT ends as the returned
				// value plus the sum of the rows; the percentages and the Others row below are
				// taken against that figure.
				for (int k = 0; k < result.size(); k++) {
					contentVector = (Vector) result.get(k);
					tT += Float.parseFloat((String) contentVector.get(0));
				}
				float traffindapp;
				String appName;
				float subTot = 0;
				for (int k = 0; k < result.size(); k++) {
					contentVector = (Vector) result.get(k);
					traffindapp = Float
							.parseFloat((String) contentVector.get(0));
					subTot += traffindapp;
					appName = (String) contentVector.get(1);
					// Network reports show column 1 and, when the dbType system property is not
					// postgres, also column 2 after a slash.
					if (application.indexOf("Network") != -1) {
						appName = (String) contentVector.get(1);
						if (!System.getProperty("dbType").equalsIgnoreCase(
								"postgres")) {
							appName += "/ " + (String) contentVector.get(2);
						}
					} 
					// DSCP codes are replaced by their name from NetFlowUtil.dscpMapHash; a code
					// missing from the map leaves Name null.
					if(application.contains("DSCP"))
						appName = (String)NetFlowUtil.dscpMapHash.get(appName);
					// ToS values are spelled out as the top three bits, then one letter for each
					// of bits 16, 8, 4 and 2, then the raw value. For example, 184 gives 5   L   H
					// N   N(184).
					if(application.contains("Tos")){
						long tos = Long.parseLong(appName);
						appName = (tos >>>5)+"   "
							+((tos & 16)==16 ? "L" : "N")+"   "
							+((tos & 8)==8 ? "H" : "N")+"   "
							+((tos & 4)==4 ? "H" : "N")+"   "
							+((tos & 2)==2 ? "L" : "N")+"(" + appName +")";
					}
					HashMap appNameListOthers = new HashMap();
					appNameListOthers.put("Name", appName);
					appNameListOthers
							.put("Traffic", rdUtil
									.getKiloMegaBytes(traffindapp));
					// util is the row's share of tT in whole percent; for example, 250 of 1000
					// gives 25.
					appNameListOthers.put("util", (long) Math
							.round((traffindapp * 100) / tT));
					data.add(appNameListOthers);
				}
				// The Others row holds tT minus the traffic of the rows shown, with its
				// percentage.
				HashMap appNameListOthers = new HashMap();
				appNameListOthers.put("Name","Others");
				appNameListOthers.put("Traffic", rdUtil
						.getKiloMegaBytes(tT - subTot));
				appNameListOthers.put("util", (long) Math
						.round(((tT - subTot) * 100) / tT));
				data.add(appNameListOthers);
			} else {
				
				// In conversation rows, columns 0 and 1 are source and destination, and 2 is an
				// application name or a numeric ID resolved through NetFlowCacheMgr. Column 4 is
				// the protocol ID, 5 is traffic, and 6 and 7 are the ports, with -1 shown as *.
				// Column 8 is a DSCP key, left empty when the map lacks it.
				result = (Vector) resHash.get("resultVector");

				for (int k = 0; k < result.size(); k++) {
					Vector contentVec = (Vector) result.get(k);
					HashMap temp = new HashMap();
					String src = (String) contentVec.get(0);
					String dst = (String) contentVec.get(1);
					temp.put("Source", src);
					temp.put("Destination", dst);

					String appln = (String) contentVec.get(2);
					temp.put("Appln", (rdUtil.isName(appln) ? appln
							: (String) NetFlowCacheMgr.getSingletonInstance()
									.getAppName(Long.valueOf(appln))));

					temp.put("Port", (contentVec.get(6).equals("-1") ? "*"
							: (String) contentVec.get(6)));
					temp.put("dstPort", (contentVec.get(7).equals("-1") ? "*"
							: (String) contentVec.get(7)));
					temp.put("Prot", rdUtil.getProtNameFromProtID(Long
							.parseLong((String) contentVec.get(4))));
					String temp1 = (String)contentVec.get(8);
					String dscp = "";
					if(NetFlowUtil.dscpMapHash.containsKey(temp1)){
						dscp = (String)(NetFlowUtil.dscpMapHash.get(temp1));
					}
					temp.put("DSCP", dscp);
					temp.put("Traffic", rdUtil.getKiloMegaBytes(Float
							.parseFloat((String) contentVec.get(5))));
					data.add(temp);
				}
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The window is formatted in the JVM default time zone.
			rslt.put("startTime", sdf.format(new Date(stTime)));
			rslt.put("endTime", sdf.format(new Date(edTime)));
			rslt.put("data", data);
			rslt.put("TimeFrame", tFrame);
			// nextPage is true when more rows came back than the reduced rows value.
			rslt.put("nextPage", result.size() > rows);
			// A profile with a positive business-view ID reports that view's name; otherwise the
			// details of its interface IDs are returned.
			if(rpBean.getBussID()>0) {
				HashMap map = new HashMap();
				ArrayList ls=new ArrayList();
				 ls.add(dbUtil.getBussName(String.valueOf(rpBean.getBussID())));
				 map.put("deviceString", ls);
				 rslt.put("deviceInfo", map);
				}else {
					Vector intfId=rpBean.getInterfaceIDs();
					rslt.put("deviceInfo", DBQueryUtil.getInstance().getInterfaceDetails((String[])intfId.toArray(new String[intfId.size()])));
					}
			
			params.resp.prop.put("data", rslt);
			params.resp.getMapResponse(params, request, response);
		}
	}

	/**
	 * Reads every filter's ID, name and type, then replaces each three-column row in place with a
	 * map keyed id, name and type.
	 */
	public void listFilters(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {

		String query = "select FILTER_ID,FILTER_NAME,TYPE from FilterDetails";
		Vector filList = DBQueryUtil.getInstance().getResult(query, 3, null);
		for (int i = 0; i < filList.size(); i++) {
			HashMap map = new HashMap();
			Vector tmp = (Vector) filList.get(i);
			map.put("id", tmp.get(0));
			map.put("name", tmp.get(1));
			map.put("type", tmp.get(2));
			filList.set(i, map);
		}

		params.resp.prop.put("data", filList);
		params.resp.getListResponse(params, req, res);
	}

	/**
	 * Lists profiles through ApiDBUtil and sends them as a list response.
	 */
	public void listProfiles(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		params.resp.prop.put("data", ApiDBUtil.getInstance().listProfiles());
		params.resp.getListResponse(params, req, res);
	}

	public void getFilterInfo(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// filterID must be numeric or parseLong throws out of this method; each filter bean found
		// is flattened into one map of its criteria.
		long fID = Long.parseLong(req.getParameter("filterID"));
		Vector fltr = new ReportProfileConfig().getReportFilterBeans(fID);

		ReportFilterBean repFltr;
		ArrayList list = new ArrayList();

		for (int i = 0; i < fltr.size(); i++) {
			repFltr = (ReportFilterBean) fltr.get(i);
			HashMap map = new HashMap();
			map.put("id", repFltr.getReportFilterID());
			map.put("name", repFltr.getFilterName());
			map.put("filterType", repFltr.getFilterType());
			map.put("dscp", repFltr.getDscpNames());
			map.put("app", repFltr.getApplications());
			map.put("protocol", repFltr.getProtocols());
			map.put("source", repFltr.getSourceHash());
			map.put("destination", repFltr.getDestHash());
			list.add(map);
		}

		params.resp.prop.put("data", list);
		params.resp.getListResponse(params, req, res);
	}

	/**
	 * Fills the caller's collections from the Application, Source, Destination, Protocol and Dscp
	 * JSON array parameters. Each array is joined with commas and split again, so an empty array
	 * yields one empty string and leaves its collection untouched. Application, Protocol and Dscp
	 * items must parse as longs.
	 */
	private void readFilterInputs(HttpServletRequest request, ArrayList appList,
			Hashtable source, Hashtable dest, ArrayList prot, Hashtable dscpTos) {
		JSONArray jsonArray = new JSONArray(request.getParameter("Application"));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < jsonArray.length(); i++) {
			sb.append(jsonArray.get(i));
			if (i != jsonArray.length() - 1) {
				sb.append(",");
			}
		}
		String[] app = sb.toString().split(",");
		if (!app[0].trim().equals("")) {
			for (int i = 0; i < app.length; i++) {
				appList.add(Long.parseLong(app[i]));
			}
		}
		// A missing Source is treated as an empty array.
		jsonArray = (request.getParameter("Source") != null) ? new JSONArray(
				request.getParameter("Source")) : new JSONArray();
		sb = new StringBuilder();// it has source values comma separated
		for (int i = 0; i < jsonArray.length(); i++) {
			sb.append(jsonArray.get(i));
			if (i != jsonArray.length() - 1) {
				sb.append(",");
			}
		}
		String[] src = sb.toString().split(",");
		String srcType = request.getParameter("SourceType");

		// Source criteria need both values and a SourceType, and an unknown type leaves source
		// empty. ipaddress and srciptype keep every value as a host list. iprange reads three
		// items in order as fromhost, tohost and netmask, and ipnetwork reads two as network IP
		// and mask.
		if (!src[0].trim().equals("") && srcType != null) {
			if (srcType.equalsIgnoreCase("ipaddress")) {
				source.put("type", "srcsingle");
				ArrayList temp = new ArrayList();
				for (int i = 0; i < src.length; i++) {
					temp.add(src[i]);
				}
				source.put("host", temp);
			} else if (srcType.equalsIgnoreCase("iprange")) {
				source.put("type", "srcrange");
				source.put("fromhost", src[0]);
				source.put("tohost", src[1]);
				source.put("netmask", src[2]);
			} else if (srcType.equalsIgnoreCase("ipnetwork")) {
				source.put("type", "srcnetwork");
				source.put("networkip", src[0]);
				source.put("netmask", src[1]);
			} else if (srcType.equalsIgnoreCase("srciptype")) {
				source.put("type", srcType);
				ArrayList temp = new ArrayList();
				for (int i = 0; i < src.length; i++) {
					temp.add(src[i]);
				}
				source.put("host", temp);
			}
		}
		jsonArray = (request.getParameter("Destination") != null) ? new JSONArray(
				request.getParameter("Destination"))
				: new JSONArray();
		sb = new StringBuilder();// it has destination values comma separated
		for (int i = 0; i < jsonArray.length(); i++) {
			sb.append(jsonArray.get(i));
			if (i != jsonArray.length() - 1) {
				sb.append(",");
			}
		}
		String[] dst = sb.toString().split(",");
		String dstType = request.getParameter("DestinationType");
		// Destination follows the same rules, using DestinationType and the dst type names.
		if (!dst[0].trim().equals("") && dstType != null) {
			if (dstType.equalsIgnoreCase("ipaddress")) {
				dest.put("type", "dstsingle");
				ArrayList temp = new ArrayList();
				for (int i = 0; i < dst.length; i++) {
					temp.add(dst[i]);
				}
				dest.put("host", temp);
			} else if (dstType.equalsIgnoreCase("iprange")) {
				dest.put("type", "dstrange");
				dest.put("fromhost", dst[0]);
				dest.put("tohost", dst[1]);
				dest.put("netmask", dst[2]);
			} else if (dstType.equalsIgnoreCase("ipnetwork")) {
				dest.put("type", "dstnetwork");
				dest.put("networkip", dst[0]);
				dest.put("netmask", dst[1]);
			} else if (dstType.equalsIgnoreCase("dstiptype")) {
				dest.put("type", dstType);
				ArrayList temp = new ArrayList();
				for (int i = 0; i < dst.length; i++) {
					temp.add(dst[i]);
				}
				dest.put("host", temp);
			}
		}
		jsonArray = (request.getParameter("Protocol") != null) ? new JSONArray(
				request.getParameter("Protocol"))
				: new JSONArray();
		sb = new StringBuilder();// it has protocol IDs comma separated
		for (int i = 0; i < jsonArray.length(); i++) {
			sb.append(jsonArray.get(i));
			if (i != jsonArray.length() - 1) {
				sb.append(",");
			}
		}
		String[] proto = sb.toString().split(",");
		// Protocol IDs are stored as longs in the order given.
		if (!proto[0].trim().equals("")) {
			for (int i = 0; i < proto.length; i++) {
				prot.add(Long.parseLong(proto[i]));
			}
		}
		jsonArray = (request.getParameter("Dscp") != null) ? new JSONArray(
				request.getParameter("Dscp")) : new JSONArray();
		sb = new StringBuilder();// it has DSCP/ToS values comma separated
		for (int i = 0; i < jsonArray.length(); i++) {
			sb.append(jsonArray.get(i));
			if (i != jsonArray.length() - 1) {
				sb.append(",");
			}
		}
		String[] dscp = sb.toString().split(",");
		String dscpType = request.getParameter("DscpType");
		// A DscpType of dscp marks the values as DSCP; any other value marks them as ToS.
		if (!dscp[0].trim().equals("") && dscpType != null) {
			dscpTos.put("type", dscpType.equalsIgnoreCase("dscp") ? "dscp"
					: "tos");
			ArrayList<Long> temp = new ArrayList<Long>();
			for (int i = 0; i < dscp.length; i++) {
				temp.add(Long.parseLong(dscp[i]));
			}
			dscpTos.put("values", temp);
		}
	}

	public void getRepProfileInfo(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {

		// Describes the profile with the given profileID and turns its stored codes back into the
		// names reportProfile accepts.
		long proID = Long.parseLong(req.getParameter("profileID"));
		Vector proList = new ReportProfileConfig().getReportProfileBeans(proID);

		ReportProfileBean rpBean;
		ArrayList lst = new ArrayList();
		long repID = 0;
		String[] tme = new String[] { "LastHour", "Last6Hour","Today", "Last24Hour", "PreviousDay", "Last7Days","PreviousWeek", "Last30Days", "PreviousMonth","LastQuater", "Custom" };

		for (int i = 0; i < proList.size(); i++) {
			rpBean = (ReportProfileBean) proList.get(i);
			HashMap proData = new HashMap();
			proData.put("id", rpBean.getReportProfileID());
			proData.put("name", rpBean.getProfName());
			proData.put("oper", rpBean.getProfileType());
			// The stored period indexes this array at period minus 1, so 4 reads Last24Hour; a
			// period outside 1 to 11 throws.
			proData.put("time", tme[(int)rpBean.getTimePeriod() - 1]);
			proData.put("StartTime", rpBean.getStartTime());
			proData.put("EndTime", rpBean.getEndTime());
			proData.put("exweekend", rpBean.getWeekDay());
			proData.put("filterid", rpBean.getAssociatedFilterIDs());
			ArrayList rep = rpBean.getReportIDs();
			// Report codes are rewritten as names in the list returned by getReportIDs, with 8
			// shown as qos; getReportIDs is then read again for reptype.
			for (int ii = 0; ii < rep.size(); ii++) {
				repID = (Long) rep.get(ii);
				rep.set(ii, (repID == 1) ? "application"
						: (repID == 2) ? "conversation" : (repID == 3) ? "source"
								: (repID == 4) ? "destination"
										: (repID == 5) ? "sourcenetwork"
												: (repID == 6) ? "destinationnetwork"
														: (repID == 7) ? "conversationnetwork"
																: "qos");
			}
			proData.put("reptype",rpBean.getReportIDs());
			Vector devList = rpBean.getInterfaceIDs();
			List<Long>selectedDeviceList = new ArrayList<Long>();
			// Interface IDs are stored as strings and parsed to longs for getDevListForMultiSel,
			// whose map entries are merged into the profile data.
			for (int ii = 0; ii < devList.size(); ii++) {
				selectedDeviceList.add(Long.parseLong((String) devList.get(ii)));
			}
			proData.putAll(NetFlowDeviceUtil.getInstance().getDevListForMultiSel(selectedDeviceList,10));
			// deviceType is interfaceGroup when a positive business-view ID is set, and interface
			// otherwise.
			proData.put("deviceType", rpBean.getBussID()>0?"interfaceGroup":"interface");
			proData.put("bussID", rpBean.getBussID());
			Map deviceDetails = new HashMap();
			deviceDetails.put("interfaceIdList",rpBean.getInterfaceIDs());
			proData.put("deviceDetails", deviceDetails);
			lst.add(proData);
		}

		params.resp.prop.put("data", lst);
		params.resp.getListResponse(params, req, res);
	}

}
