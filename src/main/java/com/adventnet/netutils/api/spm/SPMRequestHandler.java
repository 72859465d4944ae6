/*
 * Serves the switch port mapping API. Each public method takes a RequestObject and the servlet
 * request and response, reads its parameters, and hands the work to SPMAPIUtil,
 * SPMCsvModifyAction, SPMTreeAction, SPMCommonUtil, SPMTreeUtil or a similar helper. It then
 * writes exactly one outcome, a success payload from requestObject.getResponseHandler() or an
 * error string through requestObject.getApiResponse().sendErrResponse. Write operations mostly
 * begin by refusing while the online demo is active, and several also check license limits and
 * per-user group or switch scope before they change anything. The action classes report problems
 * by setting an "errorMessage" request attribute, which the handler reads afterwards as "" +
 * attribute, so a missing attribute arrives as the four-letter text "null". Only getSPMGroupList
 * and getAllSwitchIds build persistence queries themselves; every other read is delegated.
 */
package com.adventnet.netutils.api.spm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.handler.OPUMsgHandler;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.discovery.OPMDiscoveryNotifier;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OPMCommonTopoListener;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.servlet.DefaultApiHandler;
import com.adventnet.netutils.api.servlet.RequestObject;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.OPUUserTracker;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.fw.util.OpmAddSwitchQue;
import com.adventnet.netutils.fw.util.SnmpUtil;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.spm.DiscoverSwitchesAction;
import com.adventnet.netutils.spm.PortHistory;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.SPMTreeAction;
import com.adventnet.netutils.spm.SwitchPortMapperAction;
import com.adventnet.netutils.spm.util.SPMCommonUtil;
import com.adventnet.netutils.spm.util.SPMTreeUtil;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Handles the API requests and respond appropriately according the request
 */
public class SPMRequestHandler extends DefaultApiHandler {

	// Private Variables
	private static Logger logger = Logger.getLogger("OpUtilsAPI");

	/*
	 * Get Inventory Summary for Ports Page
	 */
	public void getInventorySummaryForPortsPage(
			RequestObject requestObject, HttpServletRequest request,
			HttpServletResponse response) {

		// Declared early and assigned only on the success branch, since the error branch sends a
		// constant message instead of a serialised map.
		String actualResponse;
		// The whole request is passed on, so SPMAPIUtil decides which parameters shape the ports
		// summary. Only isEmpty is tested below, so this caller expects a map back rather than
		// null.
		LinkedHashMap inventorySummaryMap = new SPMAPIUtil()
				.getInventorySummaryForPorts(request);
		// An empty summary becomes ERR_NO_DATA_AVAILABLE instead of an empty JSON body, so clients
		// can tell "nothing found" from a valid but blank inventory.
		if (inventorySummaryMap
				.isEmpty()) {
			logger.log(Level.WARNING,
					"getInventorySummaryForPortsPage() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		} else {
			// getAllRecordsAsMapInventory turns the ordered map into the response string;
			// LinkedHashMap keeps the key order SPMAPIUtil inserted.
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsMapInventory(inventorySummaryMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		}
	}

	/*
	 * Get Inventory Summary for Switches Page
	 */
	public void getInventorySummaryForSwitchesPage(
			RequestObject requestObject, HttpServletRequest request,
			HttpServletResponse response) {

		// Holds the serialised summary; it is only filled when the map has entries.
		String actualResponse;

		// Same flow as the ports page, but the data comes from getOverallInventorySummary, which
		// also receives the full request.
		LinkedHashMap inventorySummaryMap = new SPMAPIUtil()
				.getOverallInventorySummary(request);
		// As with the ports page, only emptiness is tested here, so the utility must return a map,
		// not null.
		if (inventorySummaryMap
				.isEmpty()) {
			logger.log(Level.WARNING,
					"getInventorySummaryForSwitchesPage() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		} else {
			// Uses the same inventory serialiser as the ports page, so both pages share one
			// response shape.
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsMapInventory(inventorySummaryMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		}
	}

	/*
	 * GET - SPM GROUPS
	 */
	public void getSPMGroups(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Filled only on the success path below.
		String actualResponse;
		// getSPMNodesWithCount takes no request argument, so every caller gets the same group list
		// with counts whatever parameters were sent.
		LinkedHashMap allSubnetGroupDetails = new SPMAPIUtil()
				.getSPMNodesWithCount();
		// Both a null and an empty map fall through to the no-data error.
		if ((allSubnetGroupDetails != null) && (!allSubnetGroupDetails.isEmpty())) {
			// getAllSubnetGroupDetails is reused from the subnet side of the API to serialise SPM
			// groups, so the output shape matches the subnet group listing.
			actualResponse = requestObject.getResponseHandler()
					.getAllSubnetGroupDetails(allSubnetGroupDetails);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);

		} else {
			// The log label names processGetSPMGroups while the method is getSPMGroups; search the
			// logs by that label.
			logger.log(Level.WARNING,
					"processGetSPMGroups() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET - SWITCH SUMMARY
	 */
	public void getSwitchSummary(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws JSONException {
		// The switch address may carry a probe id suffix, which is stripped further down before
		// the lookup.
		String switchIP = request.getParameter("switchIP");

		// Defaults to false so that a request without the parameter leaves out group data.
		boolean isNeedGroup = false;

		// Only presence is tested, so any value that passes isNotNull, including the text "false",
		// turns the flag on.
		if (SPMAPIUtil.isNotNull(request.getParameter("isNeedGroup"))) {
			isNeedGroup = true;
		}
		// Without a usable switchIP the request goes straight to ERR_INVALID_PARAM at the bottom,
		// with nothing logged.
		if (SPMAPIUtil.isNotNull(switchIP)) {
			// Trimming comes first so that the probe id removal and the echoed input parameter
			// both see the cleaned address.
			switchIP = switchIP.trim();
			// removeProbeIdFrmSubnet gives back the bare address, which is what the summary lookup
			// and the echoed parameter use.
			switchIP = IPAMAPIUtil.removeProbeIdFrmSubnet(switchIP);
			// Recording the cleaned address lets the response handler report which input produced
			// the result.
			requestObject.addInputParams("switchIP", switchIP);
			// The first argument is null and the third is the literal string "false"; only
			// switchIP and isNeedGroup vary per request.
			LinkedHashMap switchSummary = new SPMAPIUtil()
					.getSwitchSummary(null, switchIP, "false", isNeedGroup);
			// A null or empty summary is treated as an unknown switch, not as missing data.
			if ((switchSummary != null)
					&& (!switchSummary.isEmpty())) {
				// The serialised summary is parsed back into a JSONObject so that extra keys can
				// be added before it is sent.
				JSONObject actualResponseObject = new JSONObject(requestObject
						.getResponseHandler().getSwitchSummary(switchSummary));
				// When snapType is present its value picks the snapshot details list that is
				// attached under "snapDetails".
				if (request.getParameter("snapType") != null) {
					actualResponseObject.put("snapDetails",
							SnapshotDetails.getSnapDetailsList(request
									.getParameter("snapType")));
				}
				requestObject.getApiResponse().sendResponse(
						actualResponseObject.toString(), response);
			} else {
				// Logs the cleaned address next to the error constant so a failed lookup can be
				// traced to its input.
				logger.log(Level.WARNING,
						"getSwitchSummary() - Switch Address: {0} Failure Msg: {1}",
						new Object[] { switchIP,
								IPAMAPIConstants.ERR_NO_SUCH_IP });
				// ERR_NO_SUCH_IP is used rather than ERR_NO_DATA_AVAILABLE because the switch
				// itself was not found.
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_SUCH_IP, response);
			}
		} else {
			// Reached when switchIP is absent or fails isNotNull.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		}
	}

	/*
	 * GET ALL - SWITCHES SUMMARY
	 */
	public void getAllSwitchesSummary(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// demoOPMContent picks between demo sample switches and the real inventory.
		String actualResponse, demoOPMContent = request
				.getParameter("demoOPMContent");
		// Starts false, so a missing parameter means real data.
		Boolean isDemoContent = false;
		if (IPAMAPIUtil.isNotNull(demoOPMContent)) {
			// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" selects demo
			// data while "yes" or "1" do not.
			isDemoContent = Boolean.valueOf(demoOPMContent);
		}
		// The demo branch runs before the module check below, so demo content is served even when
		// OpUtils is not enabled in OpManager.
		if (isDemoContent) {
			// getOPMDemoSwitches takes no request, so the demo list ignores any other parameters.
			LinkedHashMap allSwitchSummary = new SPMAPIUtil()
					.getOPMDemoSwitches();
			if ((allSwitchSummary != null)
					&& (!allSwitchSummary.isEmpty())) {
				// Demo and real summaries are both sent in the bulk records format, so clients
				// parse them the same way.
				actualResponse = requestObject.getResponseHandler()
						.getAllRecordsAsBulk(allSwitchSummary);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"getAllSwitchesSummary() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} else {
			// Real switch data needs the OpUtils module enabled in OpManager; otherwise the
			// no-privilege message is sent and nothing is queried.
			if (!IPAMAPIUtil.isOpUtilsModuleEnabledInOPM()) {
				requestObject.getApiResponse()
						.sendErrResponse(
								NmsUtil.GetString("webclient.general.noprivilege"),
								response);
				// Returning here keeps a second response from being written after the privilege
				// error.
				return;
			}
			// The full request goes to getAllSwitchSummary, so any paging or filter parameters are
			// read there.
			LinkedHashMap allSwitchSummary = new SPMAPIUtil()
					.getAllSwitchSummary(request);
			if ((allSwitchSummary != null)
					&& (!allSwitchSummary.isEmpty())) {
				actualResponse = requestObject.getResponseHandler()
						.getAllRecordsAsBulk(allSwitchSummary);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"getAllSwitchesSummary() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		}
	}

	/*
	 * APPROVE SWITCHES
	 */
	public void approveSwitches(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage receives the attribute set by the approve action; actualResponse holds the
		// success body.
		String actualResponse, errorMessage;
		// Approval changes stored data, so the online demo refuses it with a localised message.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse()
					.sendErrResponse(
							I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
							response);
			return;
		}
		// On a reporting server the method returns without writing any response body at all.
		if (NFAEEUtil.getInstance().isReportingServer()) {
			return;
		}
		try {
			// A new action object is made per call, so no state carries over between requests.
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// The action reads its inputs from the request and is passed null as its second
			// argument; it reports problems through the errorMessage attribute.
			spmCsvModifyAction.approveSwitches(request, null);
			// Concatenating with "" means a missing attribute becomes the text "null" rather than
			// a null reference.
			errorMessage = "" + request.getAttribute("errorMessage");
			// A value that passes isNotNull is sent back to the client unchanged as the error
			// text.
			if (SPMAPIUtil.isNotNull(errorMessage)) {
				logger.log(Level.WARNING,
						"approveSwitches() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}
			// sendSuccessResponse builds the generic success body used by most write calls in this
			// class.
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  approveSwitches() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * DISCOVER SWITCHES BY SUBNET
	 */
	public void performSwitchDiscoveryBySubnet(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Filled only when discovery reports no error.
		String actualResponse;
		// Discovery starts network activity, so the online demo refuses it.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse()
					.sendErrResponse(
							I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
							response);
			return;
		}
		try {
			// Both values are read with "" + so that a missing parameter becomes the text "null"
			// instead of null.
			String snmpVersion = "" + request.getParameter("SNMPVersions"), switchCommunity = ""
					+ request.getParameter("switchCommunity");
			// Both the SNMP version and the community must pass isNotNull before discovery starts;
			// either missing gives ERR_INVALID_PARAM.
			if (!SPMAPIUtil.isNotNull(snmpVersion)
					|| !SPMAPIUtil.isNotNull(switchCommunity)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				// Returns before the discovery action is created, so nothing is sent to the
				// network on bad input.
				return;
			}
			// A fresh discovery action is made for each call.
			DiscoverSwitchesAction discoverSwitchesAction = new DiscoverSwitchesAction();
			// discoverSwitchesFromSubnets reads the subnets and credentials from the request
			// itself and reports failure through the errorMessage attribute.
			discoverSwitchesAction.discoverSwitchesFromSubnets(request);
			// Read the same way as in approveSwitches, so "null" text stands for no error.
			String errorMessage = "" + request.getAttribute("errorMessage");
			// The test is inverted compared with approveSwitches: success is sent when the message
			// does not pass isNotNull.
			if (!SPMAPIUtil.isNotNull(errorMessage)) {
				actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				// Logs the action's own message before passing it to the client.
				logger.log(
						Level.WARNING,
						"performSwitchDiscoveryBySubnet() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
			}
		} catch (Exception ex) {
			// Exceptions are reported as ERR_FAILURE whatever their cause.
			logger.log(
					Level.WARNING,
					"Exception occured in  performSwitchDiscoveryBySubnet() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * GET SCANNED SWITCH LIST
	 */
	public void getScannedSwitchList(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// getScannedSwitchList takes no request argument, so the list is the same for every
		// caller.
		LinkedHashMap subnetListMap = new SPMAPIUtil().getScannedSwitchList();
		// A null or empty list is reported as no data.
		if (((subnetListMap != null))
				&& (!subnetListMap.isEmpty())) {
			// Serialised with the same group-details format used by getSPMGroups.
			String actualResponse = requestObject.getResponseHandler()
					.getAllSubnetGroupDetails(subnetListMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {

			logger.log(Level.WARNING,
					"getScannedSwitchList() || Failure Msg: {1}",
					new Object[] { IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
			// The client receives ERR_NO_DATA_AVAILABLE; the log line above records the same
			// constant.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET PORT DETAILS FOR THE GIVEN SWITCH
	 */
	public void getPortDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// switchIP, switchifIndex, groupId and isExcludedPort are read in one declaration; only
		// switchIP and groupId decide whether the lookup runs.
		String switchIP = request.getParameter("switchIP"), switchifIndex = request
				.getParameter("switchifIndex"), groupId = request
				.getParameter("groupId"), isExcludedPort = request
				.getParameter("isExcludedPort");
		// The three values are echoed into the request object as given, before the probe id is
		// removed from switchIP.
		requestObject.addInputParams("switchIP", switchIP);
		requestObject.addInputParams("switchifIndex", switchifIndex);
		requestObject.addInputParams("isExcludedPort", isExcludedPort);
		// Either a switch address or a group id is enough to proceed; with neither, the method
		// ends with ERR_INVALID_PARAM.
		if (SPMAPIUtil.isNotNull(switchIP) || SPMAPIUtil.isNotNull(groupId)) {

			// The untouched value is kept because the later MOID lookup is done with the address
			// as the client sent it.
			String switchFrmRequest = switchIP;
			// From here on switchIP is the bare address used for the OpUtils lookups.
			switchIP = IPAMAPIUtil.removeProbeIdFrmSubnet(switchIP);

			// Stays null unless sample data is chosen inside the try; null means the real port
			// lookup runs below.
			LinkedHashMap allPortSummary = null;
			// Everything in this block only decides whether to substitute sample data, so its
			// exceptions are logged and the real lookup still follows.
			try {
				// Becomes true as soon as any of the lookups below finds the switch.
				boolean isSwitchExist = false;

				// A config id for the address means the switch is already known to the switch port
				// mapper.
				if (SPMUtil.getConfigID(switchIP) != null) {
					isSwitchExist = true;
				}

				logger.log(Level.WARNING,
						"getPortDetails() isSwitchExist " + isSwitchExist + " for the switch " + switchIP);

				// The fallback checks and the sample-data choice happen only inside OpManager,
				// that is when NmsUtil.isOpUtils is false; standalone OpUtils always goes to the
				// real lookup.
				if (!isSwitchExist && !NmsUtil.isOpUtils) {
					// Second attempt: resolve a config id from the OpManager managed object id,
					// using the raw value with its probe id.
					Object configid = new SPMAPIUtil()
							.getConfigIDFromMOID(switchFrmRequest);
					logger.log(Level.WARNING,
							"SPMRequsthandler getPortDetails config  " + configid
									+ "  from MOOID of switchIP " + switchFrmRequest);
					// A config id found through the MOID counts as the switch existing.
					if (configid != null) {
						isSwitchExist = true;
					}
					// Third attempt, only for a name that is not a valid IP: resolve it and ask
					// for the switch name stored for that address.
					if (!isSwitchExist && !CommonUtil.validateIP(switchIP)) {
						// A null address means the name could not be resolved, and the switch
						// stays unmatched.
						String ipaddr = NetUtilities.getIP(switchIP);
						logger.log(Level.WARNING,
								"SPMRequsthandler getPortDetails resolve ip address.  new ip address " + ipaddr
										+ "  of switchIP " + switchIP);
						if (ipaddr != null) {
							// The resolved address is passed as both arguments; a non-null name
							// means OpUtils already holds this device.
							String switchIPNew = SPMUtil.getSwitchName(ipaddr, ipaddr);
							logger.log(Level.WARNING,
									"SPMRequsthandler getPortDetails switch name in oputils " + switchIPNew
											+ "  for device of opm -> " + switchIP);
							if (switchIPNew != null) {
								isSwitchExist = true;
							}
						}
					}

					logger.log(Level.WARNING,
							"SPMRequsthandler getPortDetails switch  " + switchIP + " ,  isSwitchExist " + isSwitchExist);

					// The condition reduces to "IPAM module not visible, or switch not found". For
					// example, a visible module with a found switch skips sample data, while a
					// hidden module shows sample data even for a known switch.
					if (!UserUtil.getInstance().isModuleVisible("isIPAMVisible") || (UserUtil.getInstance().isModuleVisible("isIPAMVisible") && !isSwitchExist)) {
						logger.log(Level.WARNING,
								"SPMRequsthandler getPortDetails switch  " + switchIP + "  is not added in SPM. Showing sample data ");
						// Sample port data replaces the real lookup, and the OpUtils add-on
						// setting is attached so the client can tell whether the add-on can be
						// enabled.
						allPortSummary = new SPMAPIUtil().getSPMPortSampleData();
						allPortSummary.put("isEnabledOpUtils", OpManagerServerUtil.systemSettingsProps.get("isOpUtilsAddOnEnabled"));
					}
				}
			} catch (Exception ex) {
				// Swallowing the exception keeps allPortSummary null, so the real lookup below
				// still answers the request.
				ex.printStackTrace();
				logger.log(Level.WARNING,
						"getPortDetails() Exception  " + ex);
			}
			// Only when no sample data was chosen is the real port list fetched from the request
			// parameters.
			if (allPortSummary == null)
				allPortSummary = new SPMAPIUtil()
						.getPortDetails(request);
			// A null or empty port list becomes ERR_NO_DATA_AVAILABLE.
			if ((allPortSummary != null)
					&& (!allPortSummary.isEmpty())) {
				// getAllIpDetails serialises the ports, and the string is parsed back into a
				// JSONObject so snapshot details can be added.
				JSONObject actualResponseObject = new JSONObject(requestObject
						.getResponseHandler().getAllIpDetails(allPortSummary));
				// Presence of snapType is tested, but the list is always fetched for "IPAMPort"
				// whatever value was sent.
				if (request.getParameter("snapType") != null) {
					actualResponseObject.put("snapDetails",
							SnapshotDetails.getSnapDetailsList("IPAMPort"));
				}
				requestObject.getApiResponse().sendResponse(
						actualResponseObject.toString(), response);
			} else {
				// Reached both when the real lookup returns nothing and when sample data came back
				// empty.
				logger.log(Level.WARNING,
						"getPortDetails() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} else {
			// Logs the switchIP as received, which is null when neither switchIP nor groupId was
			// usable.
			logger.log(
					Level.WARNING,
					"getPortDetails() - switchIP: {0} Failure Msg: {1}",
					new Object[] { switchIP, IPAMAPIConstants.ERR_INVALID_PARAM });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		}
	}

	/*
	 * GET ALL PORT DETAILS FOR THE GROUP ID
	 */
	public void getAllPortDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// groupId and isExcludedPort are read here; the port lookup itself reads the request
		// directly.
		String actualResponse, groupId = request.getParameter("groupId"), isExcludedPort = request
				.getParameter("isExcludedPort");
		// Echoed before the lookup so the response handler can report which exclusion filter was
		// applied.
		requestObject.addInputParams("isExcludedPort", isExcludedPort);
		// getAllPortDetails works from the whole request, so the group and exclusion filters are
		// read inside SPMAPIUtil.
		LinkedHashMap allPortSummary = new SPMAPIUtil()
				.getAllPortDetails(request);
		// groupId is recorded only after the lookup; the lookup does not use this value.
		requestObject.addInputParams("groupId", groupId);
		if ((allPortSummary != null)
				&& (!allPortSummary.isEmpty())) {
			// Group port lists are sent in the bulk records format.
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsBulk(allPortSummary);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			logger.log(Level.WARNING,
					"getAllPortDetails() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			// No data is reported the same way as the other list calls.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * SPM AUDIT DETAILS
	 */
	public void getSPMAudit(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Filled only when audit data exists.
		String actualResponse;
		// The audit list takes no parameters, so every caller gets the same data.
		LinkedHashMap allSPMAudit = new SPMAPIUtil().getSPMAudit();
		if ((allSPMAudit != null)
				&& (!allSPMAudit.isEmpty())) {
			// getIPAMIPReport, the IPAM report serialiser, formats the audit records too.
			actualResponse = requestObject.getResponseHandler()
					.getIPAMIPReport(allSPMAudit);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			logger.log(Level.WARNING, "getSPMAudit() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			// Empty or null audit data yields ERR_NO_DATA_AVAILABLE.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * SPM ALERTS FOR THE GIVEN SWITCH
	 */
	public void getSPMAlerts(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the serialised alert list on success.
		String actualResponse;
		String switchIP = request.getParameter("switchIP"), switchifIndex = request
				.getParameter("switchifIndex");
		// Both values are echoed as received, before trimming.
		requestObject.addInputParams("switchIP", switchIP);
		requestObject.addInputParams("switchifIndex", switchifIndex);
		// A switch address is required; alerts are not listed for all switches through this call.
		if (SPMAPIUtil.isNotNull(switchIP)) {
			// The trimmed copy is used only in the log line below; getSPMAlertsDetails reads
			// switchIP from the request itself.
			switchIP = switchIP.trim();
			// The same alert query serves getAllSPMAlerts; here the switch parameter in the
			// request narrows it.
			LinkedHashMap spmAlerts = new SPMAPIUtil()
					.getSPMAlertsDetails(request);

			// Null or empty alert data yields ERR_NO_DATA_AVAILABLE.
			if (spmAlerts != null && !spmAlerts.isEmpty()) {
				actualResponse = requestObject.getResponseHandler()
						.getAllRecordsAsBulk(spmAlerts);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(
						Level.WARNING,
						"getSPMAlerts() - Switch Address: {0} Failure Msg: {1}",
						new Object[] { switchIP,
								IPAMAPIConstants.ERR_NO_SUCH_SUBNET });
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} else {
			// Missing switchIP is logged with the invalid-parameter constant before the error is
			// sent.
			logger.log(Level.WARNING,
					"getSPMAlerts() - switchIP: {0} Failure Msg: {1}",
					new Object[] { switchIP, IPAMAPIConstants.ERR_INVALID_PARAM });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		}
	}

	/*
	 * GET ALL SPM ALERTS FOR THE GIVEN SEVERITY
	 */
	public void getAllSPMAlerts(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the serialised alerts on success.
		String actualResponse;
		// Unlike getSPMAlerts, no parameter is required; each one that is present narrows the same
		// alert query.
		String severity = request.getParameter("severity"), requestObjectparam = "severity";
		// Each filter is echoed under its own name so the response handler can report the inputs
		// used.
		requestObject.addInputParams(requestObjectparam, severity);
		String configId = request.getParameter("configId"), configIdParam = "configId";
		requestObject.addInputParams(configIdParam, configId);
		String switchAddress = request.getParameter("switchIP"), switchIPParam = "switchIP";
		requestObject.addInputParams(switchIPParam, switchAddress);
		String switchifIndex = request.getParameter("switchifIndex"), switchifIndexParam = "switchifIndex";
		requestObject.addInputParams(switchifIndexParam, switchifIndex);
		// The same utility call as getSPMAlerts, so the filtering rules live in SPMAPIUtil and
		// read the raw request.
		LinkedHashMap spmAlerts = new SPMAPIUtil()
				.getSPMAlertsDetails(request);

		// Null or empty results yield ERR_NO_DATA_AVAILABLE.
		if (spmAlerts != null && !spmAlerts.isEmpty()) {
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsBulk(spmAlerts);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			// The severity value is what gets logged here, placed where the format names a switch
			// address.
			logger.log(Level.WARNING,
					"getAllSPMAlerts() - Switch Address: {0} Failure Msg: {1}",
					new Object[] { severity,
							IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET PORT HISTORY FOR THE GIVEN SWITCH
	 */
	public void getPortHistory(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the serialised history on success.
		String actualResponse;
		// Neither switchIP nor switchifIndex is checked here; both go to the utility as they are.
		String switchIP = request.getParameter("switchIP"), switchifIndex = request
				.getParameter("switchifIndex");
		requestObject.addInputParams("switchIP", switchIP);
		// The switch form of the history query: the group argument is null, and the switch address
		// and interface index pick the rows.
		LinkedHashMap portHistory = new SPMAPIUtil().getPortHistory(request,
				null, switchIP, switchifIndex);
		// A null or empty history becomes ERR_NO_DATA_AVAILABLE.
		if (portHistory != null && !portHistory.isEmpty()) {
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsBulk(portHistory);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			logger.log(Level.WARNING,
					"getPortHistory() - Switch Address: {0} Failure Msg: {1}",
					new Object[] { switchIP,
							IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET ALL PORT HISTORY FOR THE GIVEN SPM GROUP
	 */
	public void getAllPortHistory(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the serialised history on success.
		String actualResponse;
		String groupId = request.getParameter("groupId");
		// The group id may carry a probe id; removeProbeIDFromGroup gives back the bare id that
		// the query expects.
		groupId = SPMAPIUtil.removeProbeIDFromGroup(groupId);
		// The group form of the same query: the switch address and interface index are null, so
		// the history covers the whole group.
		LinkedHashMap portHistory = new SPMAPIUtil().getPortHistory(request,
				groupId, null, null);
		// A null or empty history becomes ERR_NO_DATA_AVAILABLE.
		if (portHistory != null && !portHistory.isEmpty()) {
			actualResponse = requestObject.getResponseHandler()
					.getAllRecordsAsBulk(portHistory);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			// Logs the group id after the probe id was removed.
			logger.log(
					Level.WARNING,
					"getAllPortHistory() - groupId : {0} Failure Msg: {1}",
					new Object[] { groupId, IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET SPM - GROUPS LIST FOR GROUP DROPDOWN
	 */
	public void getGroupList(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// getSPMGroupList always returns a map; it is empty only when that method caught an
		// exception before storing the list.
		LinkedHashMap spmGroupMap = getSPMGroupList();
		if (spmGroupMap != null && !spmGroupMap.isEmpty()) {
			// Uses the group-details serialiser, like getSPMGroups.
			String actualResponse = requestObject.getResponseHandler()
					.getAllSubnetGroupDetails(spmGroupMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			// The log label reads getSPMGroupsForAdd; search the logs by that name.
			logger.log(Level.WARNING,
					"getSPMGroupsForAdd() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * GET GROUPS LIST
	 */
	public LinkedHashMap getSPMGroupList() {
		// Created before the try so that a failure still returns an empty map rather than null.
		LinkedHashMap spmGroupMap = new LinkedHashMap();
		try {
			// Group names come from SPMTreeGroups joined to SPMTreeRelation on GID, so only groups
			// with a relation row appear.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("SPMTreeGroups"));
			
			// Column order matters: the loop below reads column 0 as GID and column 1 as
			// GROUPNAME.
			selectQuery.addSelectColumn(new Column("SPMTreeGroups", "GID"));
			selectQuery.addSelectColumn(new Column("SPMTreeGroups", "GROUPNAME"));
			
			selectQuery.addJoin(new Join("SPMTreeGroups", "SPMTreeRelation",
					new String[] { "GID" }, new String[] { "GID" }, 2));
			
			// Keeps relation rows whose ISLEAF is "0" or "2"; other values are left out of the
			// dropdown.
			Criteria criteria = new Criteria(new Column("SPMTreeRelation",
					"ISLEAF"), "0", 0);
			criteria = criteria.or(new Criteria(new Column("SPMTreeRelation",
					"ISLEAF"), "2", 0));
			selectQuery.setCriteria(criteria);
			// Sorting by GID ascending fixes which rows fall below the start offset used by the
			// loop.
			Column sortCol = new Column("SPMTreeGroups", "GID");
			selectQuery.addSortColumn(new SortColumn(sortCol, true));
			// Collects one JSON object per group in display order.
			JSONArray spmJSONArray = new JSONArray();
			// This first object is used only for the synthetic default entry added in the else
			// branch below.
			JSONObject groupDetails = new JSONObject();
			
			// For users without SPM scope the first three sorted rows are skipped and a
			// default-group entry is added instead. For example, with five rows such a user gets
			// the default entry plus rows 3 and 4.
			int start = 3;

			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// Scoped users read from row 0, but an extra join limits the rows to groups assigned
			// to that user.
			if (opuscopeuser.isSPMScopeUser()) {
				start = 0;
				selectQuery.addJoin(new Join("SPMTreeGroups", "OpUUserScopeForGroup", new String[] { "GID" }, new String[] { "GROUP_ID" }, 2));
				// The scope rule is ANDed onto the ISLEAF criteria: USER_ID must match the current
				// user and Tool_ID must equal "2".
				selectQuery.setCriteria(selectQuery.getCriteria().and(
						new Criteria(new Column("OpUUserScopeForGroup", "USER_ID"), Long.valueOf(opuscopeuser.getUserID()), 0)
								.and(new Criteria(new Column("OpUUserScopeForGroup", "Tool_ID"), "2", 0))));
			}
			else { 
				// DB_TO_API_MAPPING turns database column names into API key names, so these JSON
				// keys match the ones the loop writes.
				groupDetails.put(
						((String) SPMAPIConstants.DB_TO_API_MAPPING
								.get("GID")), "2");
				groupDetails.put(
						((String) SPMAPIConstants.DB_TO_API_MAPPING
								.get("GROUPNAME")),
						I18nUtil.getMsg("opu.common.DEFAULT_GROUP"));
				// The default entry goes in first, ahead of any queried row.
				spmJSONArray.put(groupDetails);
			}
				// The query is rendered to SQL and run through SQLQueryAPI, which gives a
				// TableModel in place of a DataObject.
				String sqlStringQuery = RelationalAPI.getInstance().getSelectSQL(
						selectQuery);
				TableModel tableModel = SQLQueryAPI.getAsTableModel(
						sqlStringQuery, null);
			// SQL Query Executor
			for (int i = start; i < tableModel.getRowCount(); i++) {
				groupDetails = new JSONObject();
				String gid = "" + tableModel.getValueAt(i, 0);
				String groupname = ""
						+ tableModel.getValueAt(i, 1);
				// Any row whose GID is "2" takes the localised default-group name in place of the
				// stored one, so scoped users see the same label as everyone else.
				if (gid.equals("2")) {
					groupname = I18nUtil
							.getMsg("opu.common.DEFAULT_GROUP");
				}
				groupDetails
						.put(((String) SPMAPIConstants.DB_TO_API_MAPPING
								.get("GID")),
								gid);
				groupDetails
						.put(((String) SPMAPIConstants.DB_TO_API_MAPPING
								.get("GROUPNAME")),
								groupname);
				spmJSONArray.put(groupDetails);
			}

			// The whole list goes under the API name mapped from "spmNodes", which is the single
			// key of the returned map.
			spmGroupMap.put(((String) SPMAPIConstants.DB_TO_API_MAPPING
					.get("spmNodes")), spmJSONArray);
		} catch (Exception ex) {
			// Exceptions leave spmGroupMap empty, which getGroupList reports as no data.
			logger.log(Level.WARNING,
					"Exception occured in getSPMGroupList() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
		}
		return spmGroupMap;
	}

	/*
	 * ADD SWITCH-SINGLE DEVICE
	 */
	public void addSwitch(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Holds the success body for both the manual and the import paths.
		String actualResponse;
		// Adding switches changes the inventory, so the online demo refuses it.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		// A reporting server returns without writing any response.
		if (NFAEEUtil.getInstance().isReportingServer()) {
			return;
		}
		// "manual" and "import" are the two values handled below; the letter case is ignored.
		String addType = request.getParameter("addType");
		// Read once so the licence checks below all use the same answer.
		boolean isSPMFreeVersion = OpUtilsLicenseManager.isSPMFreeVersion();
		// When the port licence is already used up, nothing is added. The free edition gets its
		// own restriction message, and other editions get a message built from the allowed and
		// used port counts.
		if (OpUtilsLicenseManager.isSPMLicenceExceeded()) {
			String result;
			if (isSPMFreeVersion) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE"),
								response);
				return;
			}
			// The count-based message is built and logged first, even when an element-based
			// licence later replaces it for the client.
			result = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",
					SPMUtil.getNoOfPorts(), SPMUtil.addedPortCount(),
					I18nUtil.getMsg("opu.url.sales_email"));
			logger.log(Level.WARNING, "addSwitch() - Failure Msg: {0}",
					new Object[] { result });
			// Element-based licensing sends a plain port-limit message instead of the count-based
			// one.
			if (LicenseFrameWorkAPI.getInstance().isElementBasedLicense()) {
				result = I18nUtil
						.getMsg("opu.spm.PORT_LIMIT_EXCEEDED_CANNOT_ADD_SWITCHES");
			}
			requestObject.getApiResponse().sendErrResponse(result, response);
			return;
		}

		// The free edition is limited to its first scanned switch: once the scanned count is above
		// zero, every further add is refused.
		if (isSPMFreeVersion && SPMUtil.getScannedSwitchCount() > 0) {
			requestObject
					.getApiResponse()
					.sendErrResponse(
							I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE"),
							response);
			return;
		}

		// A missing addType skips both paths and ends with ERR_INVALID_PARAM.
		if (SPMAPIUtil.isNotNull(addType)) {

			// ADD SWITCHES - MANUAL TYPE
			if (addType.equalsIgnoreCase("manual")) {
				// The DNS name is looked up for the address the client sent.
				String switchIP = request.getParameter("switchIP"), switchDNS = NetUtilities
						.getDNSName(switchIP);
				if (SPMAPIUtil.isNotNull(switchDNS)
						&& !switchIP.equalsIgnoreCase(switchDNS)
						&& !CommonUtil.validateIP(switchDNS)) {
					switchIP = switchDNS;
					request.setAttribute("switchDNS", switchDNS);
				}
				// The IP is resolved from the possibly replaced name, so ipofswitch is the address
				// used for the existence check and the OpManager add.
				String errorMessage, ipofswitch = NetUtilities.getIP(switchIP);
				try {
					// A name that does not resolve to a valid IP ends the request with an
					// unknown-host message naming the input.
					if (!CommonUtil.validateIP(ipofswitch)) {
						requestObject.getApiResponse().sendErrResponse(
								ErrorUtil.getRemarksMsg("opu.common.UnknownHost",
										switchIP), response);
						return;
					}

					if (SPMUtil.isExist(ipofswitch, switchIP)) {
						switchIP = SPMUtil.getSwitchName(ipofswitch,
								switchIP);
						if (!(switchIP.equals(ipofswitch))) {
							switchIP = (switchIP + " (" + ipofswitch + ")");
						}
						logger.log(
								Level.WARNING,
								"addSwitch() - Adding Single device : {0} || Error Message :: {1}",
								new Object[] {
										switchIP,
										ErrorUtil.getRemarksENMsg(
												"opu.spm.SWITCH_ALREADY_EXIST",
												switchIP) });
						requestObject.getApiResponse().sendErrResponse(
								ErrorUtil.getRemarksMsg(
										"opu.spm.SWITCH_ALREADY_EXIST", switchIP),
								response);
						return;
					}

				} catch (Exception ex) {
					logger.log(
							Level.WARNING,
							"addSwitch() - Adding Single device : {0} || Error Message :: {1}",
							new Object[] { switchIP, ex });
					ex.printStackTrace();
				}
				// A comma-separated list of credential names; it must pass isNotNull for the add
				// to go ahead.
				String deviceCredential = request
						.getParameter("credentialNames");

				String newGroupName = request.getParameter("newgroupname");
				String parentId;
				String groupid;

				// The address echoed here may be the DNS name that replaced the input above.
				requestObject.addInputParams("switchIP", switchIP);
				requestObject.addInputParams("credentialNames",
						deviceCredential);

				// Starts as group "2", the default group that getSPMGroupList also labels as such.
				parentId = "2";

				// A newgroupname parameter places the switch in that group, creating the group
				// when it does not exist.
				if (SPMAPIUtil.isNotNull(newGroupName)) {
					try {
						// First looks for a top-level group of that name, one whose relation PID
						// is "0".
						Long newgroupid = new SPMTreeAction().getSPMGroupID(
								newGroupName,
								new Criteria(new Column("SPMTreeRelation",
										"PID"), "0",
										0));

						if (newgroupid != null) {
							parentId = "" + newgroupid;
						} else {

							// Otherwise the name is matched in any position in the tree.
							SelectQuery query = new SelectQueryImpl(
									new Table("SPMTreeGroups"));
							Criteria criteria = new Criteria(new Column(
									"SPMTreeGroups", "GROUPNAME"),
									newGroupName, 0);
							query.setCriteria(criteria);
							query.addSelectColumn(new Column(null, "*"));
							DataObject dataObj = DataAccess.get(query);
							// No match anywhere means addNewGroup creates the group from the
							// request and returns its id.
							if (dataObj.isEmpty()
									|| dataObj.size("SPMTreeGroups") == 0) {
								SPMTreeAction spmTreeAction = new SPMTreeAction();
								parentId = spmTreeAction.addNewGroup(request,
										response);
							} else {
								// An existing group's GID is read back with the same name
								// criteria.
								parentId = ""
										+ dataObj.getValue("SPMTreeGroups",
												"GID", criteria);
							}

							// An empty result from either path falls back to the default group
							// "2".
							if (!SPMAPIUtil.isNotNull(parentId)) {
								parentId = "2";
							}
						}
						// The chosen parent id is handed to the switch action through the
						// "parentIdNew" attribute.
						request.setAttribute("parentIdNew", parentId);
					} catch (Exception ex) {
						// A failure while resolving the group is only logged; parentId keeps
						// whatever value it had reached.
						logger.log(
								Level.WARNING,
								"Exception occured in getting Parent id in SPMRequestHandler.java ==>{0} ",
								ex);
						ex.printStackTrace();
					}
				}
				// An explicit parentID parameter overrides everything above, including a group
				// just created from newgroupname.
				groupid = request.getParameter("parentID");

				if (groupid == null) {
					groupid = parentId;
				}

				// The target group must be associated with the current user. A non-numeric
				// parentID makes Long.valueOf throw out of addSwitch, which declares throws
				// Exception.
				OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
				if (groupid != null
						&& !opuscopeuser.isSPMGroupAssociateWithUser(Long.valueOf(groupid))) {
					logger.log(
							Level.WARNING,
							"addSwitch() - switch name : {0} Failure Msg: {1}",
							new Object[] { switchIP,
									"This group is not assigned to this user" });
					requestObject
							.getApiResponse()
							.sendErrResponse(
									I18nUtil.getMsg("webclient.addon.contactadmin"),
									response);
					return;
				}

				// Both a switch name and a credential list are required before the action runs.
				if (SPMAPIUtil.isNotNull(switchIP)
						&& SPMAPIUtil.isNotNull(deviceCredential)) {
					SwitchPortMapperAction switchPortMapperAction = new SwitchPortMapperAction();
					// addNewSwitchInputs reads its inputs from the request and the attributes set
					// above, and reports failure through errorMessage and readKbUrl.
					switchPortMapperAction.addNewSwitchInputs(request, response);
					errorMessage = "" + request.getAttribute("errorMessage");
					if (SPMAPIUtil.isNotNull(errorMessage)) {
						logger.log(
								Level.WARNING,
								"addSwitch() - Adding Single device : {0} || Error Message :: {1}",
								new Object[] { switchIP, errorMessage });
						// The knowledge-base link goes out with the error and reads as the text
						// "null" when the action set none.
						String readKbUrl = ""
								+ request.getAttribute("readKbUrl");
						requestObject.getApiResponse().sendErrResponse(
								errorMessage, readKbUrl, response);
						return;
					}
					// Reached only after the OpUtils add succeeded; the same device is then passed
					// to OpManager using the resolved IP.
					SPMAPIUtil spmApiUtil = new SPMAPIUtil();
					spmApiUtil.addSPMDeviceInOpManager(request, ipofswitch);
					logger.log(
							Level.WARNING,
							"addSwitch() - Device Added in OpUtils Database and added to OpM Queue : {0}",
							switchIP);
					// With at least one switch now added, the "OpUSwitchisnotadded" notice is
					// hidden.
					MessageProvider.getInstance().hideMessageForAction(
							"OpUSwitchisnotadded");
					actualResponse = requestObject.getResponseHandler()
							.sendSuccessResponse();
					requestObject.getApiResponse().sendResponse(actualResponse,
							response);
				} else {
					// Reached when the switch name or credential list is missing.
					logger.log(
							Level.WARNING,
							"addSwitch() - Adding Single device : {0} || Error Message :: {1}",
							new Object[] {
									switchIP,
									I18nUtil.getENMsg("opu.api.ERR_INVALID_PARAM") });
					requestObject.getApiResponse().sendErrResponse(
							IPAMAPIConstants.ERR_INVALID_PARAM, response);
				}
			} // ADD SWITCH - IMPORT TYPE (CSV FILE)
			else if (addType.equalsIgnoreCase("import")) {

				// Read before the request is wrapped, then set again as an attribute on the
				// wrapped request below.
				String deviceCredential = request
						.getParameter("credentialNames");
				// getMFRequest swaps in a wrapper of the request for the uploaded CSV; every later
				// call in this branch uses that wrapper.
				request = WebClientUtilities.getMFRequest(request);
				request.setAttribute("credentialNames", deviceCredential);
				// CSV import is refused on the free edition with a message naming the switch port
				// mapper and the sales contact.
				if (OpUtilsLicenseManager.isSPMFreeVersion()) {
					requestObject
							.getApiResponse()
							.sendErrResponse(
									I18nUtil.getMsg(
											"opu.ipam.NEED_ADDITIONAL_LICENSE_FOR_OPUTILS",
											I18nUtil.getMsg("opu.tools.SWITCH_PORT_MAPPER"),
											I18nUtil.getMsg("opu.url.sales_email")),
									response);
				} else {
					SPMAPIUtil spmAPIUtil = new SPMAPIUtil();
					// The import reads the file and the credentialNames attribute from the wrapped
					// request; its result is not inspected, so only an exception stops the success
					// reply.
					spmAPIUtil.importSPMDevicesUsingCSV(request);
					actualResponse = requestObject.getResponseHandler()
							.sendSuccessResponse();
					requestObject.getApiResponse().sendResponse(actualResponse,
							response);
				}
			}
			// Licence usage is recounted and an add statistic recorded after either branch. This
			// also runs after an invalid-parameter reply, and for an addType that matches neither
			// value.
			OpUtilsLicenseManager.updateSPMLicense(request);
			OPUUserTracker.getInstance().addOrIncrementOPUClientStatistics(
					"inv_add_switch");
		} else {
			logger.log(Level.WARNING,
					"addSwitch() - Add Type: {0} Failure Msg: {1}",
					new Object[] { addType });
			// A missing addType gets ERR_INVALID_PARAM without any licence recount.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		}
	}

	/*
	 * ADD MULTIPLE DEVICES IN SPM
	 */
	public void bulkAddToSPM(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// deviceName is read first only to check that the parameter is present.
		String actualResponse, deviceName;
		String result;
		// Bulk adds are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// Bulk adds need the current user to be associated with group 2, the default group.
			if (!opuscopeuser.isSPMGroupAssociateWithUser(new Long("2"))) {
				requestObject.getApiResponse().sendErrResponse(
						NmsUtil.GetString("webclient.addon.contactadmin"),
						response);
				return;
			}
			deviceName = request.getParameter("deviceName");
			// At least one deviceName must be present before the full list is read.
			if (!(SPMAPIUtil.isNotNull(deviceName))) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}

			// Declared final so the background thread below can capture it.
			final String[] deviceNameArray = IPAMAPIUtil.getParamValues(
					request, "deviceName");
			// The free edition accepts only one device per bulk request.
			if (OpUtilsLicenseManager.isSPMFreeVersion() && deviceNameArray != null && deviceNameArray.length > 1) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE"),
								response);
				return;
			}
			// Only while the licence still has room does the add run, on a separate thread.
			if (!OpUtilsLicenseManager.isSPMLicenceExceeded()) {
				// The adds run on a new unmanaged thread, so the HTTP reply does not wait for
				// them.
				Thread switchAddThread = new Thread(new Runnable() {
					@Override
					public void run() {
						SPMAPIUtil spmApiUtil = new SPMAPIUtil();
						// Errors inside bulkAddToSPM stay on that thread and never reach the
						// client.
						spmApiUtil.bulkAddToSPM(deviceNameArray);
					}
				});
				// The success reply is sent right after the thread starts, before any device has
				// been added.
				switchAddThread.start();
				actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				// Same count-based message as addSwitch.
				result = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",
						SPMUtil.getNoOfPorts(), SPMUtil.addedPortCount(),
						I18nUtil.getMsg("opu.url.sales_email"));
				// A collector server with no ports left to add gets the add-on-not-enabled message
				// instead.
				if (NFAEEUtil.getInstance().isCollectorServer()
						&& OpUtilsLicenseManager.getNoOfPortsAllowedToAdd() == 0) {
					result = NmsUtil
							.GetString("opu.msgbd.IPAM_NFA_ADDON_NOT_ENABLED_COLLECTOR");
				}

				// Element-based licensing replaces either earlier message, so its text wins
				// whenever that licence applies.
				if (LicenseFrameWorkAPI.getInstance()
						.isElementBasedLicense()) {
					result = I18nUtil
							.getMsg("opu.spm.PORT_LIMIT_EXCEEDED_CANNOT_ADD_SWITCHES");
				}
				requestObject.getApiResponse().sendErrResponse(result, response);
			}
		} catch (Exception ex) {
			// Exceptions before the thread starts, such as in the scope check, end as ERR_FAILURE.
			logger.log(Level.WARNING,
					"Exception occured in  bulkAddToSPM() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * ADD GROUP
	 */
	public void addGroup(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Group changes are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		// pID is the parent group; duplicate names are checked only under this parent.
		String groupName = request.getParameter("groupName"), pID = request
				.getParameter("parentID");
		// Only groupName is echoed; parentID is not.
		requestObject.addInputParams("groupName", groupName);
		// A missing group name gets the English invalid-parameter text rather than the
		// ERR_INVALID_PARAM constant.
		if (SPMAPIUtil.isNotNull(groupName)) {
			try {
				// Looks for a group with the same name whose relation row has this parent; the
				// same name under a different parent is allowed.
				SelectQuery query = new SelectQueryImpl(new Table(
						"SPMTreeGroups"));
				Join snmpJoin = new Join(new Table("SPMTreeGroups"), new Table(
						"SPMTreeRelation"), new String[] { "GID" },
						new String[] { "GID" }, 2);
				query.addJoin(snmpJoin);
				// The name criteria is built with false as its fourth argument, and the parent
				// criteria is ANDed onto it.
				Criteria cri = new Criteria(new Column("SPMTreeGroups",
						"GROUPNAME"), groupName, 0, false).and(
						new Column("SPMTreeRelation", "PID"), pID, 0);
				query.setCriteria(cri);
				query.addSelectColumn(new Column(null, "*"));
				DataObject dataObj = DataAccess.get(query);
				// No matching row means the name is free under this parent.
				if (dataObj.isEmpty() || dataObj.size("SPMTreeGroups") == 0) {

					SPMTreeAction spmTreeAction = new SPMTreeAction();
					// addNewGroup reads the name and parent from the request and returns the new
					// group id, or an empty value on failure.
					String result = spmTreeAction
							.addNewGroup(request, response);

					if (SPMAPIUtil.isNotNull(result)) {
						// The new id goes back under "groupId" next to a literal "Success" status,
						// so clients can select the new group at once.
						LinkedHashMap resultMap = new LinkedHashMap();
						resultMap.put("status", "Success");
						resultMap.put("groupId", result);
						String actualResponse = requestObject
								.getResponseHandler()
								.getAllRecordsAsMap(resultMap);
						requestObject.getApiResponse().sendResponse(
								actualResponse, response);
					} else {
						logger.log(
								Level.WARNING,
								"processAddGroup() in SPMRequestHandler.java- Failure Msg: {0}",
								IPAMAPIConstants.ERR_FAILURE);
						requestObject.getApiResponse().sendErrResponse(
								IPAMAPIConstants.ERR_FAILURE, response);
					}

				} else {
					// The localised duplicate message carries the group name and is both logged
					// and sent.
					logger.log(
							Level.WARNING,
							"processAddGroup() in SPMRequestHandler.java- Failure Msg: {0}",
							I18nUtil.getMsg(
									"opu.general.GROUP_NAME_ALREADY_EXISTS",
									groupName));
					requestObject.getApiResponse().sendErrResponse(
							I18nUtil.getMsg(
									"opu.general.GROUP_NAME_ALREADY_EXISTS",
									groupName), response);

				}
			} catch (Exception ex) {
				// Any query or creation failure becomes ERR_FAILURE.
				logger.log(
						Level.WARNING,
						"processAddGroup() in SPMRequestHandler.java- Failure Msg: {0}",
						IPAMAPIConstants.ERR_FAILURE);
				ex.printStackTrace();
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_FAILURE, response);
			}
		} else {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getENMsg("opu.api.ERR_INVALID_PARAM"), response);
		}

	}

	/*
	 * RENAME GROUP
	 */
	public void renameGroup(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Renames are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		String groupName = request.getParameter("groupName");
		requestObject.addInputParams("groupName", groupName);
		// Without a group name the English invalid-parameter text is sent.
		if (SPMAPIUtil.isNotNull(groupName)) {
			try {
				SPMTreeAction spmTreeAction = new SPMTreeAction();
				// editGroup reads the group id and new name from the request; a result that passes
				// isNotNull means the rename was applied.
				String result = spmTreeAction.editGroup(request, response);
				if (SPMAPIUtil.isNotNull(result)) {
					String actualResponse = requestObject.getResponseHandler()
							.sendSuccessResponse();
					requestObject.getApiResponse().sendResponse(actualResponse,
							response);
				} else {
					logger.log(
							Level.WARNING,
							"renameGroup() in SPMRequestHandler.java- Failure Msg: {0}",
							IPAMAPIConstants.ERR_FAILURE);
					requestObject.getApiResponse().sendErrResponse(
							IPAMAPIConstants.ERR_FAILURE, response);
				}
			} catch (Exception ex) {
				// An exception and an empty result both end as ERR_FAILURE.
				logger.log(
						Level.WARNING,
						"renameGroup() in SPMRequestHandler.java- Failure Msg: {0}",
						IPAMAPIConstants.ERR_FAILURE);
				ex.printStackTrace();
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_FAILURE, response);
			}
		} else {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getENMsg("opu.api.ERR_INVALID_PARAM"), response);
		}

	}

	/*
	 * DELETE GROUP
	 */
	public void deleteGroup(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Deletes are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		String groupName = request.getParameter("groupName");
		requestObject.addInputParams("groupName", groupName);
		// The name must be present, although deleteGroups reads its inputs from the request
		// itself.
		if (SPMAPIUtil.isNotNull(groupName)) {
			try {
				SPMTreeAction spmTreeAction = new SPMTreeAction();
				// A result that passes isNotNull means the group was removed.
				String result = spmTreeAction.deleteGroups(request, response);
				if (SPMAPIUtil.isNotNull(result)) {
					String actualResponse = requestObject.getResponseHandler()
							.sendSuccessResponse();
					requestObject.getApiResponse().sendResponse(actualResponse,
							response);
				} else {
					logger.log(
							Level.WARNING,
							"renameGroup() in SPMRequestHandler.java- Failure Msg: {0}",
							IPAMAPIConstants.ERR_FAILURE);
					// On failure the action's own errorMessage attribute is preferred over the
					// generic ERR_FAILURE.
					String errorMessage = "" + request.getAttribute("errorMessage");
					if (SPMAPIUtil.isNotNull(errorMessage)) {
						requestObject.getApiResponse().sendErrResponse(errorMessage,
								response);
					} else {
						requestObject.getApiResponse().sendErrResponse(
								IPAMAPIConstants.ERR_FAILURE, response);
					}
				}
			} catch (Exception ex) {
				logger.log(
						Level.WARNING,
						"renameGroup() in SPMRequestHandler.java- Failure Msg: {0}",
						IPAMAPIConstants.ERR_FAILURE);
				ex.printStackTrace();
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_FAILURE, response);
			} finally {
				// Runs whatever the outcome, so the session's OpUtils state is refreshed after
				// every delete attempt; any error while refreshing is ignored.
				try {
					HttpSession session = request.getSession();
					OpManagerUtil.getInstance().setOpUtilsInSession(session);
				} catch (Exception ex) {
				}
			}
		} else {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getENMsg("opu.api.ERR_INVALID_PARAM"), response);
		}

	}

	/*
	 * DELETE SWITCH - ID
	 */
	public void deleteSwitches(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Deleting switches is refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			// configID holds a comma-separated id list; SwitchNameFrmTree, sent when deleting from
			// the tree, takes its place when present.
			String errorMessage, actualResponse, configID = request
					.getParameter("configID"), switchName = request
					.getParameter("SwitchNameFrmTree");
			if (SPMAPIUtil.isNotNull(switchName)) {
				configID = switchName;
			}
			// Splitting a missing configID (with no tree name) throws NullPointerException, which
			// the outer catch reports as ERR_FAILURE.
			String[] ids = configID.split(",");
			// Blank selections are refused: "".split(",") gives one empty element and
			// ",,".split(",") gives an empty array, and both reach the nothing-selected message.
			if (ids == null || ids.length == 0
					|| (ids.length == 1 && !SPMAPIUtil.isNotNull(ids[0]))) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE"),
								response);
				return;
			}
			// The module check comes after the selection check, so an empty selection gets the
			// selection message even without privilege.
			if (!IPAMAPIUtil.isOpUtilsModuleEnabledInOPM()) {
				requestObject.getApiResponse().sendErrResponse(
						NmsUtil.GetString("webclient.general.noprivilege"),
						response);
				return;
			}
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// deleteSwitch reads the ids from the request and reports failure through the
			// errorMessage attribute.
			spmCsvModifyAction.deleteSwitch(request, response);
			errorMessage = "" + request.getAttribute("errorMessage");
			if (SPMAPIUtil.isNotNull(errorMessage)) {
				// The ids array goes into the log as a single argument.
				logger.log(Level.WARNING,
						"deleteSwitches() - ids: {0}  Failure Msg: {1}",
						new Object[] { ids, errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}
			// The session's OpUtils state is refreshed after a successful delete; failures while
			// refreshing are ignored.
			try {
				HttpSession session = request.getSession();
				OpManagerUtil.getInstance().setOpUtilsInSession(session);
			} catch (Exception ex) {
			}
			// After switches are removed, this decides whether the "switch not added" notice on
			// the summary page should show again.
			OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SPMSummary",
					"OpUSwitchisnotadded", null);
			// Licence usage is recounted because the deleted switches' ports no longer count.
			OpUtilsLicenseManager.updateSPMLicense(request);
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in  deleteSwitches() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * BULK UPDATE SWITCHES - SWITCH CONFIGURATION
	 */
	public void bulkUpdateSwitchDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Bulk edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			// A missing configId makes split throw, and the catch reports it as ERR_FAILURE.
			String actualResponse, configIDs = request.getParameter("configId");
			String[] ids = configIDs.split(",");
			// The same blank-selection rule as deleteSwitches, with the same
			// nothing-selected-to-delete message.
			if (ids == null || ids.length == 0
					|| (ids.length == 1 && !SPMAPIUtil.isNotNull(ids[0]))) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE"),
								response);
				return;
			}
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// modifyMultiSwitchInputs reads its values from the request; no errorMessage attribute
			// is checked, so only an exception changes the success reply.
			spmCsvModifyAction.modifyMultiSwitchInputs(request, response);
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in  bulkUpdateSwitchDetails() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * UPDATE SPM SWITCH
	 */
	public void updateSPMSwitch(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage comes from the request attribute set by the modify action.
		String errorMessage, actualResponse;
		try {
			// Here the demo check sits inside the try, unlike most methods.
			if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
				requestObject.getApiResponse().sendErrResponse(
						I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
						response);
				return;
			}
			String configID = request.getParameter("configId");
			// A single switch is chosen by configId; without it the reply is ERR_INVALID_PARAM.
			if (SPMAPIUtil.isNotNull(configID)) {
				SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
				// modifySwitchInputs reads the new settings from the request and reports failure
				// through errorMessage.
				spmCsvModifyAction.modifySwitchInputs(request, response);
				errorMessage = "" + request.getAttribute("errorMessage");
				if (SPMAPIUtil.isNotNull(errorMessage)) {
					logger.log(Level.WARNING,
							"updateSPMSwitch() - configID: {0}  Failure Msg: {1}",
							new Object[] { configID, errorMessage });
					requestObject.getApiResponse().sendErrResponse(errorMessage,
							response);
					return;
				}
				actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
			}
		} catch (Exception ex) {
			// The log label names processUpdateSwitchDetails.
			logger.log(
					Level.WARNING,
					"Exception occured in  processUpdateSwitchDetails() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}

	}

	/*
	 * INITIATE SWITCH SCAN - MULTIPLE SWITCHES
	 */
	public void scanSwitches(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Set from the errorMessage attribute after a scan is started.
		String errorMsg;
		// Scans are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			String actualResponse;
			// CONFIG_ID, a comma-separated list of switch config ids, is the normal input; without
			// it the switchName path below is taken.
			String configIds = request.getParameter("CONFIG_ID");

			// The switchName path serves a single device named by the client and returns on every
			// branch, so the CONFIG_ID code after it runs only when CONFIG_ID passes isNotNull.
			if (!SPMAPIUtil.isNotNull(configIds)) {

				String switchName = request.getParameter("switchName");
				// Neither CONFIG_ID nor switchName means nothing to scan.
				if (!SPMAPIUtil.isNotNull(switchName)) {
					requestObject.getApiResponse().sendErrResponse(
							I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_SCAN"),
							response);
					return;
				}

				// The name is resolved so the existence check uses both the name and its IP.
				String ipofswitch = NetUtilities.getIP(switchName);

				// Unboxed in the test below; a device not yet in the mapper is added instead of
				// scanned.
				Boolean isExist = SPMUtil.isExist(ipofswitch, switchName);

				if (!isExist) {
					// Adding a device goes through the same licence checks as addSwitch before any
					// credential work.
					if (OpUtilsLicenseManager.isSPMLicenceExceeded()) {
						String result;
						boolean isSPMFreeVersion = OpUtilsLicenseManager.isSPMFreeVersion();
						if (isSPMFreeVersion) {
							requestObject
									.getApiResponse()
									.sendErrResponse(
											I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE"),
											response);
							return;
						}
						result = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",
								SPMUtil.getNoOfPorts(),
								SPMUtil.addedPortCount(),
								I18nUtil.getMsg("opu.url.sales_email"));
						if (LicenseFrameWorkAPI.getInstance()
								.isElementBasedLicense()) {
							result = I18nUtil
									.getMsg("opu.spm.PORT_LIMIT_EXCEEDED_CANNOT_ADD_SWITCHES");
						}
						requestObject.getApiResponse().sendErrResponse(result,
								response);
						return;
					}
					// From here the device is taken from OpManager, using the credentials
					// OpManager already holds for it.
					logger.log(
								Level.WARNING,
									"SPMRequestHandler :: Switch not exists in OpUtils-Switch Port Mapper!!!, So going to add device since the call is from OPM Switch Snapshot page");
					
					// The managed object id is looked up by the name as sent; without one there
					// are no credentials to reuse.
					Long moID = OpManagerDBUtil.getInstance().getMOIDForIP(switchName);
					
					if(moID != null){
						// The device's credential map must hold an SNMP_VERSION entry; otherwise
						// the invalid-credential message is sent.
						HashMap<String, String> credMap = (HashMap)OPMCommonTopoListener.getCredentialMapForDevice(moID);
						logger.log(
								Level.WARNING,
									"SPMRequestHandler :: credMap Version:::: {0}",
									credMap == null ? null : credMap.get("SNMP_VERSION"));
							if( credMap == null || credMap.get("SNMP_VERSION") ==null ){
								requestObject.getApiResponse().sendErrResponse(
										I18nUtil.getMsg("opu.spm.SWITCH_SNAPSHOT_INVALID_CRED"),
										response);
								
								return;
							}
						// Turns OpManager's credential map into the form the OpUtils switch add
						// expects; the same map is queued below.
						HashMap opuCredMap = OPMDiscoveryNotifier.getSNMPCredentialForOputils(credMap);
						String snmpVersion = ""+credMap.get("SNMP_VERSION");
						String errorMessage = null;
						// Version "3" is checked with the SNMPv3 settings built from the converted
						// map. Any other version is tried with the read community as SNMPv2 and,
						// if that returns an error, again as SNMPv1.
						if(snmpVersion.equalsIgnoreCase("3")){
							SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
							Hashtable snmpV3Credentials = spmCsvModifyAction.getSnmpV3Settings(opuCredMap, ipofswitch);
							errorMessage = SPMUtil.validateSwitchAndRouterNew(snmpV3Credentials);
						}else{
							String switchCommunity = ""+credMap.get("SNMP_READCOMMUNITY");
							errorMessage	 = SPMUtil.validateSwitchAndRouterNew(ipofswitch, switchCommunity, "snmpV2");
			                if (errorMessage != null) {
			                	errorMessage = SPMUtil.validateSwitchAndRouterNew(ipofswitch, switchCommunity, "snmpV1");
			                }
						}
		                // The validation result is turned into a remark message carrying the IP,
		                // and any non-empty text stops the add.
		                errorMessage = ErrorUtil.getRemarksMsg(errorMessage, ipofswitch);
		                if (SPMAPIUtil.isNotNull(errorMessage)) {
		                	logger.log(
									Level.WARNING,
										"SPMRequestHandler :: Error while adding switch ::: {0}",
											errorMessage);
		                    requestObject.getApiResponse().sendErrResponse(
		                            errorMessage,
		                            response);
		                    return;
		                }
						// The queue entry carries the name as sent, the resolved IP, and a null
						// "params" entry.
						opuCredMap.put("switchName", switchName);
						opuCredMap.put("ipAddress", ipofswitch);
						opuCredMap.put("params", null);
							// The add is queued rather than done here, so the reply states that
							// the switch was added to SPM without waiting for it.
							OpmAddSwitchQue.getInstance().addSwitchInQue(opuCredMap);
							logger.log(
										Level.WARNING,
											"SPMRequestHandler :: Switch added to SPM Module!! :: Which might called from OpM Device Snapshhot Page");
							actualResponse = requestObject.getResponseHandler().getRecordsAsString(
											I18nUtil.getMsg("opu.spm.SWITCH_ADDED_IN_SPM_BY_OPM_SWITCH_SNAPSHOT"));
		                    requestObject.getApiResponse().sendResponse(actualResponse,
		                            response);
		                    return;
						}else {
						// No managed object id means no credentials, and the reply is ERR_FAILURE.
						logger.log(
								Level.WARNING,
									"SPMRequestHandler :: Switch not exists, Not able to get Moid");
						requestObject.getApiResponse().sendErrResponse(
								IPAMAPIConstants.ERR_FAILURE, response);
							return;
						}
					}else {
						logger.log(Level.WARNING,
							"SPMRequestHandler :: Switch scan is initiated from OpM Device Snapshhot Page");
					SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
					spmCsvModifyAction.intiateSwitchScan(request);
				errorMsg = ""+request.getAttribute("errorMessage");
				// Because of the "" + concatenation, a missing attribute is the text "null", which
				// is compared here as a string.
				if(errorMsg!=null && !errorMsg.equals("null")) {
					requestObject.getApiResponse().sendErrResponse(
							errorMsg,response);
					return;
				}
						actualResponse = requestObject.getResponseHandler().getRecordsAsString(
								I18nUtil.getMsg("opu.spm.SCAN_STARTED_SUCCESSFULLY"));
					requestObject.getApiResponse().sendResponse(actualResponse,
							response);
						return;
				}
			}

			// Ids are split on commas; the test below is the opposite of the blank-selection rule
			// used by deleteSwitches.
			String[] ids = configIds.split(",");
			if (ids != null && ids.length != 0
					&& (ids.length != 1 || SPMAPIUtil.isNotNull(ids[0]))) {
				SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
				// intiateSwitchScan reads the ids from the request and reports failure through
				// errorMessage.
				spmCsvModifyAction.intiateSwitchScan(request);
				errorMsg = ""+request.getAttribute("errorMessage");
				if(errorMsg!=null && !errorMsg.equals("null")) {
					requestObject.getApiResponse().sendErrResponse(
							errorMsg,response);
					return;
				}
				// The reply carries a localised scan-started text, not the generic success body.
				actualResponse = requestObject.getResponseHandler().getRecordsAsString(
						I18nUtil.getMsg("opu.spm.SCAN_STARTED_SUCCESSFULLY"));
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				requestObject.getApiResponse().sendErrResponse(
						I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_SCAN"),
						response);
			}

		} catch (Exception ex) {
			// Exceptions from any branch, including name resolution and credential checks, end as
			// ERR_FAILURE.
			logger.log(Level.WARNING,
					"Exception occured in  scanSwitches() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * INITIATE SWITCH SCAN - ALL SWITCHES
	 */
	public void scanAllSwitches(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {

		// Scans are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {

			String actualResponse;
			// treeGID is preferred; treeNodeID is read only when treeGID is absent entirely.
			String treeNodeID = request.getParameter("treeGID");
			if (treeNodeID == null) {
				treeNodeID = request.getParameter("treeNodeID");
			}

			logger.log(Level.INFO, " scanAllSwitches treeNodeID {0}",
					new Object[] { treeNodeID });

			// One action object serves whichever branch runs below.
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// With a tree node only that part of the tree is scanned; without one, every switch
			// with the discovered status is scanned.
			if (SPMAPIUtil.isNotNull(treeNodeID)) {

				OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
				
				// A scoped user scans only the switches of this group that are visible to them; a
				// null list means the group is not theirs.
				if(opuscopeuser.isSPMScopeUser()){
					// A non-numeric node id makes parseLong throw, which the outer catch reports
					// as ERR_FAILURE.
					Long[] resIDs1 = opuscopeuser.getSwitchesListByGroup(Long.parseLong(treeNodeID));
					if (resIDs1 == null) {
						logger.log(Level.INFO, " scanAllSwitches switches config id  length {0}",
								new Object[] { 0 });
				requestObject.getApiResponse().sendErrResponse(
						I18nUtil.getMsg("webclient.addon.contactadmin"),
						response);
				return;
					}
					// The Long array is copied into an ArrayList to match the list form of
					// intiateSwitchScan.
					ArrayList<Long> netids = new ArrayList<>();
					for (int i = 0; i < resIDs1.length; i++) {
						netids.add(resIDs1[i]);
					}
					spmCsvModifyAction.intiateSwitchScan(netids);
				}
				else {
				// The child switch nodes come back as a TD= query string. For example "TD=5&TD=9"
				// becomes "TD=5,9" after the first replace and "5,9" after the second.
				String inNodeList = SPMTreeAction.getChildSwitchNodes(treeNodeID);
				inNodeList = inNodeList.replaceAll("&TD=", ",");
				inNodeList = inNodeList.replaceAll("TD=", "");

				// An empty child list gives one empty element, and parseLong("") then throws,
				// ending in ERR_FAILURE.
				String[] configIds = inNodeList.split(",");

				Long[] configIdsLong = new Long[configIds.length];
				for (int i = 0; i < configIds.length; i++) {
					configIdsLong[i] = Long.parseLong(configIds[i]);
				}
				// Matches SPMTreeToSwitch rows whose GID is in the parsed id array, using criteria
				// operator code 8.
				Criteria criteria = new Criteria(new Column("SPMTreeToSwitch",
						"GID"), configIdsLong, 8);

				logger.log(Level.INFO, " scanAllSwitches  criteria {0}",
						new Object[] { criteria });
				// getSwitchConfigIds turns the matching tree rows into switch config ids as
				// strings, parsed back to Long for the scan.
				String[] ids = SPMTreeUtil.getSwitchConfigIds(criteria);
				if (ids != null && ids.length > 0) {
					ArrayList<Long> resIDs = new ArrayList<Long>();
					for (int i = 0; i < ids.length; i++) {
						resIDs.add(Long.parseLong(ids[i]));
					}
					spmCsvModifyAction.intiateSwitchScan(resIDs);
				} else {
					logger.log(Level.INFO, " scanAllSwitches treeNodeID  length{0}",
							new Object[] { ids == null ? 0 : ids.length });
				}
				}
			} else {
				// Without a tree node the scan covers every switch whose STATUS equals the
				// discovered-switches status.
				Criteria criteria = new Criteria(new Column("SPMInputConfig",
						"STATUS"), SPMConstant.SPM_DISCOVERED_SWITCHES_STATUS,
						0);
				ArrayList resIDs = getAllSwitchIds(criteria);
				// Nothing is scanned when no switch matches, yet the reply is still success.
				if (resIDs != null && resIDs.size() > 0) {
					spmCsvModifyAction.intiateSwitchScan(resIDs);
				}
			}
			// Success is sent whenever no exception occurred, whether or not any scan started.
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processPostScanAllSwitches() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/**
	 * Gives back the CONFIG_ID of every SPMInputConfig row matching the criteria, as Long values;
	 * an empty list on no match or on error.
	 */
	private ArrayList getAllSwitchIds(Criteria criteria) {
		ArrayList configIds = new ArrayList();
		try {
			SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
			// All columns are selected, though only CONFIG_ID is read.
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(criteria);

			DataObject dataObj = DataAccess.get(query);
			// size is checked before iterating so an empty result skips the loop.
			if (dataObj.size("SPMInputConfig") > 0) {
				Iterator itr = dataObj.getRows("SPMInputConfig");
				while (itr.hasNext()) {
					Row spmRow = (Row) itr.next();
					// The value goes through a string before parsing, so any numeric type stored
					// in the row becomes a Long.
					Long configId = Long.parseLong("" + spmRow.get("CONFIG_ID"));
					configIds.add(configId);

				}
			}
		} catch (Exception ex) {
			// Errors are logged and whatever ids were gathered so far are returned.
			logger.log(Level.WARNING, "Exception occured in  ==>{0} ", ex);
			ex.printStackTrace();
		}
		return configIds;
	}

	/*
	 * DELETE SPM ALERTS
	 */
	public void deleteSPMAlerts(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage comes from the attribute set by deleteAlerts.
		String errorMessage, actualResponse;
		// Deleting alerts is refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}

		try {
			String actionFrom = request.getParameter("actionFrom");
			// The ids are read straight from the request as an array.
			String[] ids = request.getParameterValues("ALERTID");
			// The blank-selection check applies only when actionFrom is "deleteAlert"; other
			// actionFrom values go to the delete action without ids being checked.
			if (SPMAPIUtil.isNotNull(actionFrom)
					&& actionFrom.equalsIgnoreCase("deleteAlert")
					&& (ids == null
							|| ids.length == 0
							|| (ids.length == 1 && !SPMAPIUtil.isNotNull(ids[0])))) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE"),
								response);
				return;
			}

			SwitchPortMapperAction switchPortMapperAction = new SwitchPortMapperAction();
			// deleteAlerts reads everything from the request and is passed true as its third
			// argument; failures come back through errorMessage.
			switchPortMapperAction.deleteAlerts(request, response, true);

			errorMessage = "" + request.getAttribute("errorMessage");
			// No error text that passes isNotNull means the delete succeeded.
			if (!SPMAPIUtil.isNotNull(errorMessage)) {
				actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {

				logger.log(Level.WARNING,
						"processDeleteSpmAlerts() - ids: {0}  Failure Msg: {1}",
						new Object[] { ids, errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in  processDeleteSpmAlerts() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * DELETE PORT HISTORY
	 */
	public void deletePortHistory(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// actionFrom chooses what the history delete does and whether ids are needed.
		String actionFrom, actualResponse;
		// Deleting history is refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}

		try {
			actionFrom = request.getParameter("actionFrom");
			// Ids are read through IPAMAPIUtil.getParamValues rather than the plain servlet array
			// used for alerts.
			String[] ids = IPAMAPIUtil.getParamValues(request, "ID");
			// The same "deleteAlert" blank-selection rule as deleteSPMAlerts.
			if (SPMAPIUtil.isNotNull(actionFrom)
					&& actionFrom.equalsIgnoreCase("deleteAlert")
					&& (ids == null
							|| ids.length == 0
							|| (ids.length == 1 && !SPMAPIUtil.isNotNull(ids[0])))) {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								I18nUtil.getMsg("opu.common.NOTHING_IS_SELECTED_TO_DELETE"),
								response);
				return;
			}
			PortHistory portHistory = new PortHistory();
			// The delete returns a status code and is handed the request, the actionFrom value and
			// the ids.
			Integer status = portHistory
					.deletePortHistory(request, actionFrom, ids);
			// Only a status of exactly 3 counts as failure; null or any other value is reported as
			// success.
			if (status == null
					|| status.intValue() != 3) {
				actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"processDeleteSpmHistory() - ids: {0}",
						new Object[] { ids });
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_FAILURE, response);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in  processDeleteSpmHistory() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}

	}

	/*
	 * UPDATE PHYSICAL LOCATION
	 */
	public void updatePhysicalLocation(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the success body.
		String actualResponse;
		// Location edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			// resourceID names the switch and ifIndex the port whose location is changed.
			String resourceID = request.getParameter("resourceID"), ifIndex = request
					.getParameter("ifIndex");

			// For scoped users the switch must be associated with them; when no config id is found
			// for the resourceID, the scope check is passed over.
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			if (opuscopeuser.isSPMScopeUser()) {
				// Looks up the switch's config id by SWITCH_ID; the first id found is the one
				// checked.
				Criteria criteria = new Criteria(new Column("SPMInputConfig", "SWITCH_ID"), resourceID, 0);
				String[] ids = SPMTreeUtil.getSwitchConfigIds(criteria);
				if (ids != null && ids.length > 0) {
					String configid = ids[0];
					if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(configid))) {
				requestObject.getApiResponse().sendErrResponse(
						I18nUtil.getMsg("webclient.addon.contactadmin"),
						response);
				return;
			}
				}
			}

			// Parameters are checked only after the scope check, so a missing value can still
			// reach the config id lookup.
			if (!SPMAPIUtil.isNotNull(resourceID)
					|| !SPMAPIUtil.isNotNull(ifIndex)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			SPMCommonUtil spmCommonUtil = new SPMCommonUtil();
			// updatePhysicalLocation reads the new location from the request; only an exception
			// keeps the success reply from being sent.
			spmCommonUtil.updatePhysicalLocation(request, response);
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processUpdatePhysicalLocation() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * UPDATE SYS LOCATION
	 */
	public void updateSysLocation(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage here is the return value of modifySysLocation, not a request attribute.
		String actualResponse, errorMessage;
		// Location edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			String resourceID = request.getParameter("resourceID"), switchName = request
					.getParameter("switchName");
			// Both the resource id and the switch name are required.
			if (!SPMAPIUtil.isNotNull(resourceID)
					|| !SPMAPIUtil.isNotNull(switchName)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			SPMCommonUtil spmCommonUtil = new SPMCommonUtil();
			// A returned text that passes isNotNull is the failure reason and is sent to the
			// client unchanged.
			errorMessage = spmCommonUtil.modifySysLocation(request);
			if (SPMAPIUtil.isNotNull(errorMessage)) {

				logger.log(Level.WARNING,
						"processUpdateSysLocation() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processUpdateSysLocation() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * UPDATE IF ALIAS NAME
	 */
	public void updateIfAliasName(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage is returned directly by updateifAliasName.
		String actualResponse, errorMessage;
		// Alias edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			String resourceID = request.getParameter("resourceID"), switchName = request
					.getParameter("switchName");
			// Both the resource id and the switch name are required.
			if (!SPMAPIUtil.isNotNull(resourceID)
					|| !SPMAPIUtil.isNotNull(switchName)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			SPMCommonUtil spmCommonUtil = new SPMCommonUtil();
			// updateifAliasName reads the new alias from the request and returns error text on
			// failure.
			errorMessage = spmCommonUtil.updateifAliasName(request, response);

			if (SPMAPIUtil.isNotNull(errorMessage)) {

				logger.log(Level.WARNING,
						"processUpdateIfAliasName() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		}

		catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in  processUpdateIfAliasName() in SPMRequestHandler.java ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * GET IF ALIAS NAME
	 */
	public void getIfAliasName(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Holds the serialised alias list.
		String actualResponse;
		String switchIp = request.getParameter("switchIP");
		// The interface indexes arrive as repeated ifIndexList values converted to Integer.
		Integer[] ifIndexList = IPAMAPIUtil.getParamValuesAsInteger(request,
				"ifIndexList");
		// A switch address is required; the index list itself is not checked here.
		if (!SPMAPIUtil.isNotNull(switchIp)) {
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
			return;
		}
		// The count of requested indexes is recorded in place of the indexes themselves.
		requestObject.addInputParams("ifIndexList-length",
				"" + ifIndexList.length);
		requestObject.addInputParams("switchIP", switchIp);
		// Looks up the stored alias names of the listed interfaces on that switch.
		LinkedHashMap ifAliasListMap = new SPMAPIUtil().getIfAliasNames(
				switchIp, ifIndexList);
		if ((ifAliasListMap != null) && (!ifAliasListMap.isEmpty())) {
			// Sent in the IPAM report format.
			actualResponse = requestObject.getResponseHandler()
					.getIPAMIPReport(ifAliasListMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} else {
			logger.log(Level.WARNING,
					"getIfAliasName() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * UPDATE BULK IF ALIAS NAME
	 */
	public void updateBulkIfAliasName(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage comes from the attribute set by the port action.
		String actualResponse, errorMessage;
		// Bulk alias edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		// Stays empty; a success reply is an empty JSON array.
		JSONArray resultArr = new JSONArray();
		try {
			String switchName = request.getParameter("switchName"), switchID = request
					.getParameter("switchID");
			// Both the switch name and the switch id are required.
			if (!SPMAPIUtil.isNotNull(switchName)
					|| !SPMAPIUtil.isNotNull(switchID)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// Scoped users may only change switches associated with them.
			if (opuscopeuser.isSPMScopeUser()) {
				Object configid = SPMUtil.getConfigID(switchName);
				// A name without a config id becomes "null", and Long.valueOf("null") throws,
				// ending as ERR_FAILURE.
				if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(configid+""))) {
					requestObject.getApiResponse().sendErrResponse(
							I18nUtil.getMsg("webclient.addon.contactadmin"), response);
					logger.log(
							Level.WARNING,
							"updateBulkIfAliasName() - Switch : {0} is not associated to this user",
							new Object[] { switchName });
					return;
				}
			}
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// The shared port action works in "modifyIfAlias" mode, reading the interfaces and new
			// aliases from the request.
			spmCsvModifyAction.blockOrUnblockSwitchPort(request, response,
					"modifyIfAlias");
			errorMessage = "" + request.getAttribute("errorMessage");
			if (SPMAPIUtil.isNotNull(errorMessage)) {
				logger.log(Level.WARNING,
						"processUpdateBulkIfAliasName() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}

			// The reply is the empty resultArr, serialised as a JSON array.
			actualResponse = requestObject.getResponseHandler()
					.getRecordsAsString(resultArr);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processUpdateBulkIfAliasName() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * ADMIN DISABLE INTERFACES
	 */
	public void adminDisableInterfaces(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Same flow as updateBulkIfAliasName, with the port action in "blockPort" mode.
		String actualResponse, errorMessage;

		// Port changes are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		// Stays empty; a success reply is an empty JSON array.
		JSONArray resultArr = new JSONArray();
		try {
			String switchName = request.getParameter("switchName"), switchID = request
					.getParameter("switchID");
			// Both the switch name and the switch id are required.
			if (!SPMAPIUtil.isNotNull(switchName)
					|| !SPMAPIUtil.isNotNull(switchID)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// Scoped users may only change switches associated with them; the log text reuses the
			// alias method's label.
			if (opuscopeuser.isSPMScopeUser()) {
				Object configid = SPMUtil.getConfigID(switchName);
				// A name without a config id becomes "null", so Long.valueOf throws and the catch
				// sends ERR_FAILURE.
				if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(configid+""))) {
					requestObject.getApiResponse().sendErrResponse(
							I18nUtil.getMsg("webclient.addon.contactadmin"), response);
					logger.log(
							Level.WARNING,
							"updateBulkIfAliasName() - Switch : {0} is not associated to this user",
							new Object[] { switchName });
					return;
				}
			}
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// "blockPort" selects the admin-disable behaviour of the shared port action; the ports
			// come from the request.
			spmCsvModifyAction.blockOrUnblockSwitchPort(request, response,
					"blockPort");
			errorMessage = "" + request.getAttribute("errorMessage");
			if (SPMAPIUtil.isNotNull(errorMessage)) {
				logger.log(
						Level.WARNING,
						"processPostAdminDisableInterfaces() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}

			// An empty JSON array is the success body.
			actualResponse = requestObject.getResponseHandler()
					.getRecordsAsString(resultArr);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processPostAdminDisableInterfaces() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * ADMIN ENABLE INTERFACES
	 */
	public void adminEnableInterfaces(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Same flow as adminDisableInterfaces, with the port action in "enablePort" mode.
		String actualResponse, errorMessage;
		// Port changes are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		// Stays empty; a success reply is an empty JSON array.
		JSONArray resultArr = new JSONArray();
		try {
			String switchName = request.getParameter("switchName"), switchID = request
					.getParameter("switchID");
			// Both the switch name and the switch id are required.
			if (!SPMAPIUtil.isNotNull(switchName)
					|| !SPMAPIUtil.isNotNull(switchID)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// Scoped users may only change switches associated with them.
			if (opuscopeuser.isSPMScopeUser()) {
				Object configid = SPMUtil.getConfigID(switchName);
				// A name without a config id becomes "null", so Long.valueOf throws and the catch
				// sends ERR_FAILURE.
				if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(configid+""))) {
					requestObject.getApiResponse().sendErrResponse(
							I18nUtil.getMsg("webclient.addon.contactadmin"), response);
					logger.log(
							Level.WARNING,
							"updateBulkIfAliasName() - Switch : {0} is not associated to this user",
							new Object[] { switchName });
					return;
				}
			}
			SPMCsvModifyAction spmCsvModifyAction = new SPMCsvModifyAction();
			// "enablePort" selects the admin-enable behaviour of the shared port action.
			spmCsvModifyAction.blockOrUnblockSwitchPort(request, response,
					"enablePort");
			errorMessage = "" + request.getAttribute("errorMessage");
			if (SPMAPIUtil.isNotNull(errorMessage)) {
				logger.log(
						Level.WARNING,
						"processPostAdminEnableInterfaces() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);

				return;
			}

			// An empty JSON array is the success body.
			actualResponse = requestObject.getResponseHandler()
					.getRecordsAsString(resultArr);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  processPostAdminEnableInterfaces() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}

	}

	/*
	 * ADD EXCLUDE/INCLUDE PORTS
	 */
	public void addExcludeOrIncludePorts(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// errorMessage comes from the attribute set by includeOrExcludePort.
		String errorMessage, actualResponse;
		// Port exclusion changes are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			String switchID = request.getParameter("switchID");
			// Only switchID is checked here; the port list and the include or exclude choice are
			// read by SPMCommonUtil.
			if (!SPMAPIUtil.isNotNull(switchID)) {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
			SPMCommonUtil spmComUtil = new SPMCommonUtil();
			// includeOrExcludePort reads its inputs from the request and reports failure through
			// errorMessage.
			spmComUtil.includeOrExcludePort(request);
			errorMessage = "" + request.getAttribute("errorMessage");
			if (SPMAPIUtil.isNotNull(errorMessage)) {

				logger.log(Level.WARNING,
						"addExcludeOrIncludePorts() - Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
				return;
			}

			// Licence usage is recounted once the port set has changed.
			OpUtilsLicenseManager.updateSPMLicense(request);
			// Both the excluded-port and excluded-trunk notices are hidden after any successful
			// change.
			MessageProvider.getInstance().hideMessageForAction("OpUExcludePort");
			MessageProvider.getInstance().hideMessageForAction("OpUSPMExcludeTrunk");
			actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  addExcludeOrIncludePorts() in SPMRequestHandler.java ==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * GET SPM GROUP LEVEL SUMMARY
	 */
	public void getSPMGroupLevelSummary(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {

		// Group-level summary takes no parameters.
		LinkedHashMap groupLevelSummaryMap = new SPMAPIUtil()
				.getSPMGroupLevelSummary();
		if ((groupLevelSummaryMap != null) && (!groupLevelSummaryMap.isEmpty())) {
			// Serialised with the group-details format.
			String actualResponse = requestObject.getResponseHandler()
					.getAllSubnetGroupDetails(groupLevelSummaryMap);
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);

		} else {
			logger.log(Level.WARNING,
					"getSPMGroupLevelSummary() - Failure Msg: {0}",
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
			// Null or empty data gives ERR_NO_DATA_AVAILABLE.
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
		}
	}

	/*
	 * SEARCH STRING IN SPM
	 */
	public void searchStringInSPM(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Each value is read with "" +, so a missing parameter is echoed as the text "null".
			String searchValue = "" + request.getParameter("searchValue"), isStacked = ""
					+ request.getParameter("isStacked"), isExactMatch = ""
					+ request.getParameter("isExactMatch");
			requestObject.addInputParams("searchValue", searchValue);
			requestObject.addInputParams("isStacked", isStacked);
			requestObject.addInputParams("isExactMatch", isExactMatch);
			// searchString reads the raw request parameters, not the echoed copies.
			LinkedHashMap searchResultMap = new SPMAPIUtil()
					.searchString(request);
			if (searchResultMap != null && !searchResultMap.isEmpty()) {
				// Default to empty strings so a missing section does not put the word "null" into
				// the reply.
				String ipRecords = "", subnetRecords = "";
				// The "Ports" and "Switches" entries hold JSON text already, which is pasted into
				// the reply as it is rather than encoded again.
				if (searchResultMap.get("Ports") != null) {
					ipRecords = (String) searchResultMap.get("Ports");
				}
				if (searchResultMap.get("Switches") != null) {
					subnetRecords = (String) searchResultMap.get("Switches");
				}
				// The body is built by string joining, so its shape is {"Ports":…,"Switches":…}
				// with both values inserted unchanged.
				requestObject.getApiResponse()
						.sendResponse(
								"{\"Ports\":" + ipRecords + ",\"Switches\":"
										+ subnetRecords + "}", response);
			} else {
				// An empty or null search result is reported as no data.
				logger.log(Level.WARNING,
						"searchStringInSPM() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occured in searchStringInSPM() in SPMRequestHandler.java  ==>{0} ", ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * GET SPM SEARCH KEY LIST
	 */
	public void getSPMSearchKeyList(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// The searchable key list takes no parameters.
			LinkedHashMap allInterfaceList = new SPMAPIUtil()
					.getSearchValuesList();
			if ((allInterfaceList != null)
					&& (!allInterfaceList.isEmpty())) {
				// Sent through the plain map serialiser.
				String actualResponse = requestObject.getResponseHandler()
						.getAllRecordsAsMap(allInterfaceList);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"getIPAMSearchKeyList() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}

		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			logger.log(Level.WARNING,
					"Exception occured in getSPMSearchKeyList() in SPMRequestHandler.java  ==>{0} ", ex);
			ex.printStackTrace();
		}
	}

	/*
	 * GET SPM ALERT SUMMARY
	 */
	public void getSPMAlertSummary(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// switchIP is passed on as given, including when it is null.
			String switchIP = request.getParameter("switchIP");
			requestObject.addInputParams("switchIP", switchIP);
			// Builds alert counts for the switch.
			LinkedHashMap resultMap = new SPMAPIUtil()
					.getSPMAlertCountSummary(switchIP);

			if ((resultMap != null) && (!resultMap.isEmpty())) {
				// Sent in the string records format.
				String actualResponse = requestObject.getResponseHandler()
						.getRecordsAsString(resultMap);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"getSPMAlertSummary() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}

		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			logger.log(Level.WARNING,
					"Exception occured in getSPMAlertSummary() in SPMRequestHandler.java  ==>{0} ", ex);
			ex.printStackTrace();
		}
	}

	/*
	 * PRE VALIDATE SWITCH CREDENTIAL
	 */
	public void preValidateSwitchCredential(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Credential checks are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			// credentialName may hold several names separated by commas, tried in the order given.
			String switchName = request.getParameter("switchName"), credName = request
					.getParameter("credentialName");
			// Both values are required; otherwise ERR_INVALID_PARAM.
			if (SPMAPIUtil.isNotNull(switchName)
					&& SPMAPIUtil.isNotNull(credName)) {
				String result;
				// Resolved once; this address is used for the existence check, the SNMP tests and
				// the switch checks below.
				String switchIP = NetUtilities.getIP(switchName);
				// The same licence checks as addSwitch, so a check fails here exactly when the add
				// would.
				if (OpUtilsLicenseManager.isSPMLicenceExceeded()) {
					boolean isSPMFreeVersion = OpUtilsLicenseManager
							.isSPMFreeVersion();
					if (isSPMFreeVersion) {
						requestObject
								.getApiResponse()
								.sendErrResponse(
										I18nUtil.getMsg("opu.ipam.RESTRICTION_OF_FREE_SPM_LICENSE"),
										response);
						return;
					}
					result = I18nUtil.getMsg("opu.spm.LINCESE_LIMIT_EXCEED",
							SPMUtil.getNoOfPorts(), SPMUtil.addedPortCount(),
							I18nUtil.getMsg("opu.url.sales_email"));
					logger.log(
							Level.WARNING,
							"preValidateSwitchCredential:: Error While adding device :: {0}",
							result);
					if (LicenseFrameWorkAPI.getInstance()
							.isElementBasedLicense()) {
						result = I18nUtil
								.getMsg("opu.spm.PORT_LIMIT_EXCEEDED_CANNOT_ADD_SWITCHES");
					}
					requestObject.getApiResponse().sendErrResponse(result,
							response);
					return;
				}

				// An existing switch is named by its stored name when one is found; otherwise the
				// resolved IP is used in the message.
				if (SPMUtil.isExist(switchIP, switchName)) {
					String existIP = SPMUtil
							.getSwitchName(switchIP, switchName);
					if (existIP != null) {
						switchIP = existIP;
					}
					result = ErrorUtil.getRemarksMsg(
							"opu.spm.SWITCH_ALREADY_EXIST", switchIP);
					logger.log(
							Level.WARNING,
							"preValidateSwitchCredential:: Error While adding device :: ",
							result);
					requestObject.getApiResponse().sendErrResponse(result,
							response);
					return;
				}

				// Stays null until one credential answers SNMP.
				String deviceCredential = null;
				List<String> selectedCredNames = new ArrayList<>();
				if (credName != null) {
					FillCredentialDetails credDetails = new FillCredentialDetails();
					// The names of all defined credentials, used to drop unknown names from the
					// request.
					List credList = Arrays.asList(credDetails
							.getAllCredentials());
					// Names are split on commas and trimmed. For example "snmpA, bogus" keeps only
					// "snmpA" when "bogus" is not defined.
					String[] credArray = SPMAPIUtil.trimArray(credName
							.split(","));
					for (String credentialName : credArray) {
						if (credList.contains(credentialName)) {
							selectedCredNames.add(credentialName);
						}
					}
					// When none of the given names is defined, the reply names the whole input
					// list.
					if (selectedCredNames == null
							|| selectedCredNames.size() <= 0) {
						result = MessageFormat.format(NmsUtil
								.GetString("webclient.api.adddevice.crednotexist"),
								credName);
						logger.log(
								Level.WARNING,
								"preValidateSwitchCredential:: Error While adding device :: {0}",
								result);
						requestObject.getApiResponse().sendErrResponse(result, response);
						return;
					}
				}
				// First pass: a plain SNMP check per credential, stopping at the first that gives
				// back "true".
				for (String credentialNameTemp : selectedCredNames) {
					CredentialTest credentialTest = new CredentialTest();
					result = credentialTest.checkSnmp(switchIP,
							credentialNameTemp);
					if (result != null && result.equalsIgnoreCase("true")) {
						deviceCredential = credentialNameTemp;
						logger.log(Level.WARNING,
								"Device Credential success for the device {0}",
								new Object[] { switchIP });
						break;
					}
				}
				// Second pass only when every quick check failed: the same credentials again with
				// the configured retries, reading the "result" property.
				if (deviceCredential == null) {
					logger.log(
							Level.WARNING,
							"Going to Test Credential with configured Configured Retries, "
									+ "Since Selected SNMP Credentials not passed for the device ",
							switchIP);
					for (String credentialNameTemp : selectedCredNames) {
						CredentialTest credentialTest = new CredentialTest();
						result = credentialTest.checkSnmpWithRetries(switchIP,
								credentialNameTemp).getProperty("result");
						if (result != null && result.equalsIgnoreCase("true")) {
							deviceCredential = credentialNameTemp;
							logger.log(
									Level.WARNING,
									"WITH SNMP RETRIES ::: Device Credential ({0}) success for the device {1}",
									new Object[] { deviceCredential, switchIP });
							break;
						}
					}
				}

				// No credential answered in either pass, so the reply is the SNMP no-response
				// message.
				if (deviceCredential == null) {
					result = I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
					logger.log(
							Level.WARNING,
							"preValidateSwitchCredential:: Error While adding device :: ",
							result);
					requestObject.getApiResponse().sendErrResponse(result,
							response);
					return;
				}
				HashMap opuCredMap = new HashMap();
				// The stored details of the working credential decide whether an SNMPv3 or a
				// community check follows.
				DataObject snmpCredDO = CredentialsUtil.getInstance()
						.getSnmpCredentialDO(deviceCredential);
				// An empty credential record skips the switch checks, and the reply is success.
				if (!snmpCredDO.isEmpty()) {
					Row snmpRow;

					// An SNMPv3 row is looked for first; its user, context, protocols and
					// passwords are copied into the map that getSnmpV3Settings turns into the
					// settings Hashtable.
					if ((snmpRow = snmpCredDO.getRow("SNMPV3CREDENTIALDETAILS")) != null) {
						opuCredMap.put("snmpVersion", "v3");
						opuCredMap.put("username", (String) snmpRow.get("USERNAME"));
						opuCredMap.put("coname", (String) snmpRow.get("CONTEXTNAME"));
						opuCredMap.put("authID", (String) snmpRow.get("AUTHPROTOCOL"));
						opuCredMap.put("authPassID", (String) snmpRow.get("AUTHPASSWORD"));
						opuCredMap.put("privID", (String) snmpRow.get("PRIVPROTOCOL"));
						opuCredMap.put("privPassID",(String) snmpRow.get("PRIVPASSWORD"));
						SPMCsvModifyAction spmCsv = new SPMCsvModifyAction();
						Hashtable snmpV3Credentials = spmCsv.getSnmpV3Settings(opuCredMap, switchIP);

						// The device must pass getIsSwitch with the credential's port and the v3
						// settings; otherwise the not-a-switch message is sent.
						if (!(SnmpUtil.getIsSwitch(Integer.parseInt(""
								+ snmpRow.get("PORT")), 3, 5,
								snmpV3Credentials))) {
							result = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
							logger.log(
									Level.WARNING,
									"preValidateSwitchCredential:: Trying to add v3 device in OpUtils and ended up with Not a Switch Error while validating given ip :: Error While adding device :: {0}",
									result);
							requestObject.getApiResponse().sendErrResponse(
									result, response);
							return;
						}
					}
					else if ((snmpRow = snmpCredDO.getRow("SnmpCredentialDetails")) != null) {
						opuCredMap.put("snmpVersion", "v1");
						opuCredMap.put("readCommunity",(String) snmpRow.get("READCOMMUNITY"));
						opuCredMap.put("writeCommunity", (String) snmpRow.get("WRITECOMMUNITY"));
						// The community check tries getIsSwitch with 2 as its last argument and
						// then with 1; only when both fail is the device rejected as not a switch.
						if (!(SnmpUtil.getIsSwitch(switchIP, ""
								+ opuCredMap.get("readCommunity"),
								Integer.parseInt("" + snmpRow.get("PORT")), 5,
								3, 2))
								&& !(SnmpUtil.getIsSwitch(switchIP, ""
								+ opuCredMap.get("readCommunity"),
								Integer.parseInt("" + snmpRow.get("PORT")), 5,
								3, 1))) {
							result = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
							logger.log(
									Level.WARNING,
									"preValidateSwitchCredential:: version :: 1 :: Error While adding device :: {0}",
									result);
							requestObject.getApiResponse().sendErrResponse(
									result, response);
							return;
						}
					}
				}

				// Success means only that the device answered and looks like a switch; nothing is
				// added by this call.
				String actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_INVALID_PARAM, response);
				return;
			}
		} catch (Exception ex) {
			logger.log(
					Level.WARNING,
					"Exception occured in  preValidateSwitchCredential() in SPMRequestHandler.java ==>{0} ",
					ex);
			// Any exception, including a non-numeric stored port, ends as ERR_FAILURE.
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}

	/*
	 * GET SPM TREE
	 */
	public void getSPMTree(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// demoOPMContent chooses the demo tree, the same way as getAllSwitchesSummary.
		String actualResponse, demoOPMContent = request
				.getParameter("demoOPMContent");
		JSONArray spmTree;
		Boolean isDemoContent = false;
		// Boolean.valueOf gives true only for "true" in any letter case.
		if (IPAMAPIUtil.isNotNull(demoOPMContent)) {
			isDemoContent = Boolean.valueOf(demoOPMContent);
		}
		try {

			if (isDemoContent) {
				// The demo tree is sent without the module check.
				spmTree = new SPMTreeUtil().getDemoSPMTree();
				actualResponse = requestObject.getResponseHandler()
						.getRecordsAsString(spmTree);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
				return;
			}
			// Real tree data needs the OpUtils module enabled in OpManager.
			if (IPAMAPIUtil.isOpUtilsModuleEnabledInOPM()) {
				JSONArray spmTreeArray = new JSONArray();
				// When getServerRole() returns 1 the tree is built for the probeid parameter,
				// which reads as "null" text when absent; other roles get the whole tree.
				if (NmsUtil.getServerRole() == 1) {
					spmTreeArray = (JSONArray) SPMTreeUtil.getSPMTreeArray(""+request.getParameter("probeid"))
							.get("TreeArray");
				} else {
					spmTreeArray = (JSONArray) SPMTreeUtil.getSPMTreeArray()
							.get("TreeArray");
				}
				// Only the "TreeArray" entry of the built result is sent.
				actualResponse = requestObject.getResponseHandler()
						.getRecordsAsString(spmTreeArray);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				requestObject
						.getApiResponse()
						.sendErrResponse(
								NmsUtil.GetString("webclient.general.noprivilege"),
								response);
			}
		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			logger.log(Level.WARNING,
					"Exception occured in getSPMTree() in SPMRequestHandler.java  ==>{0} ", ex);
			ex.printStackTrace();
		}
	}

	/*
	 * GET SPM MAC DETAILS FOR SWITCH
	 */
	public void getMACDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// The lookup runs outside the try, so an exception from it is not caught by this method.
		LinkedHashMap macdetails = new SPMAPIUtil().getMACDetails(request);
		try {
			// An empty or null result gives ERR_NO_DATA_AVAILABLE.
			if ((macdetails != null) && (macdetails.size() > 0)) {
				String trunkport = request.getParameter("trunckports");
				JSONObject actualResponseObj = null;
				// trunckports present means MACs behind a port, sent in bulk format; otherwise the
				// string records format is used.
				if (trunkport != null) {// FOR MACs Behind Port
					actualResponseObj = new JSONObject(requestObject
							.getResponseHandler().getAllRecordsAsBulk(
									macdetails));
				} else {
					actualResponseObj = new JSONObject(requestObject
							.getResponseHandler().getRecordsAsString(
									macdetails));
				}
				// Both formats are parsed into a JSONObject and written again from it.
				requestObject.getApiResponse().sendResponse(
						actualResponseObj.toString(), response);
			} else {
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING,
					"Exception occured in getMACDetails() in SPMRequestHandler.java  ==>{0} ", ex);
		}
	}

	/*
	 * GET TRUNK PORT MAC ADDRESS DETAILS
	 */
	public void getTruckPortMACAddress(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// resourceID names the switch and switchifIndex the trunk port.
		String resourceID = request.getParameter("resourceID"), ifIndex = request
				.getParameter("switchifIndex");
		requestObject.addInputParams("resourceID", resourceID);
		requestObject.addInputParams("switchifIndex", ifIndex);
		try {
			OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
			// For scoped users a switch not associated with them gets ERR_NO_DATA_AVAILABLE rather
			// than an access message, so the reply looks like no data.
			if (opuscopeuser.isSPMScopeUser()) {
				Criteria criteria = new Criteria(new Column("SPMInputConfig",
						"SWITCH_ID"), resourceID, 0);
				// Only the first config id found for the resourceID is checked; none found skips
				// the check.
				String[] ids = SPMTreeUtil
						.getSwitchConfigIds(criteria);
				if (ids != null && ids.length > 0) {
					String configid = ids[0];
					if (!opuscopeuser.isSPMSwitchAssociateWithUser(Long.valueOf(configid))) {
						requestObject.getApiResponse().sendErrResponse(
								IPAMAPIConstants.ERR_NO_DATA_AVAILABLE,
								response);
						return;
					}
				}
			}
			// getTruncPortDetails lists the MAC addresses seen on that trunk port.
			LinkedHashMap allPortSummary = new SPMAPIUtil()
					.getTruncPortDetails(resourceID, ifIndex);
			if ((allPortSummary != null)
					&& (!allPortSummary.isEmpty())) {
				// Serialised with getAllIpDetails, the format also used by getPortDetails.
				String actualResponse = requestObject.getResponseHandler()
						.getAllIpDetails(allPortSummary);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(
						Level.WARNING,
						"getTruckPortMACAddress() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			ex.printStackTrace();
			logger.log(
					Level.WARNING,
					"getAllPortDegetTruckPortMACAddresstails() - Exception : {0}",
					ex);
		}

	}

	/*
	 * GET SPM - VLAN LIST
	 */
	public void getSPMVlanList(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Several switchIp values may be sent; they are read as an array.
			String[] switchIpArr = IPAMAPIUtil.getParamValues(request,
					"switchIp");
			// The VLANs of all given switches come back in one JSON array.
			JSONArray vlanList = new SPMAPIUtil().getSPMVlanList(switchIpArr);
			// An empty array counts as no data.
			if ((vlanList != null) && (vlanList.length() > 0)) {
				String actualResponse = requestObject.getResponseHandler()
						.getRecordsAsString(vlanList);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(Level.WARNING,
						"getSPMVlanList() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			ex.printStackTrace();
			logger
					.log(
							Level.WARNING,
							"Exception occured in getSPMVlanList() in SPMRequestHandler.java - Exception : {0}",
							ex);
		}
	}

	/*
	 * GET SPM SUMMARY CHARTS
	 */
	public void getSPMSummaryCharts(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// chart names the chart wanted; switchIP or groupId says what it covers.
		String switchAddress = request.getParameter("switchIP"), groupId = request
				.getParameter("groupId"), chartName = request
				.getParameter("chart");
		// The chart name is required, and so is at least one of switchIP and groupId.
		if ((IPAMAPIUtil.isNull(switchAddress) && IPAMAPIUtil.isNull(groupId))
				|| IPAMAPIUtil.isNull(chartName)) {
			logger.log(Level.WARNING,
					"getSPMSummaryCharts() - Failure Msg: {0}",
					new Object[] { IPAMAPIConstants.ERR_INVALID_PARAM });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		} else {
			// The chart data is built by SPMAPIWidgetUtil from the whole request.
			JSONArray resultObj = new SPMAPIWidgetUtil()
					.getSPMSummaryCharts(request);

			// Only null counts as no data; an empty array is still sent as success.
			if (resultObj != null) {
				String actualResponse = requestObject.getResponseHandler()
						.getRecordsAsString(resultObj);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(
						Level.WARNING,
						"getSPMSummaryCharts() - Switch Address: {0}  || Group Id : {1} || Failure Msg: {1}",
						new Object[] { switchAddress, groupId,
								IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		}
	}

	/*
	 * GET SPM SUMMARY FOR GROUP
	 */
	public void getSPMGroupSummary(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws JSONException {
		// The usage counter goes up on every call, before the group id is checked.
		OPUUserTracker.getInstance().addOrIncrementOPUClientStatistics("SPM");
		String groupId = request.getParameter("groupId");
		// A group id that fails isNotNull gets no reply from this method.
		if (SPMAPIUtil.isNotNull(groupId)) {
			// The group summary is built from the group id alone.
			LinkedHashMap groupSummary = new SPMAPIUtil().getSPMGroupSummary(groupId);
			if ((groupSummary != null)
					&& (!groupSummary.isEmpty())) {
				JSONObject actualResponseObject = new JSONObject(requestObject.getResponseHandler().getAllRecordsAsBulk(groupSummary));
				// As in getSwitchSummary, the snapType value chooses the snapshot details attached
				// under "snapDetails".
				if (request.getParameter("snapType") != null) {
					actualResponseObject.put("snapDetails", SnapshotDetails.getSnapDetailsList(request.getParameter("snapType")));
				}
				requestObject.getApiResponse().sendResponse(actualResponseObject.toString(), response);
			} else {
				// Null or empty summaries are logged with the group id.
				logger.log(
						Level.WARNING,
						"getSPMGroupSummary() - SPM Group Id : {0} Failure Msg: {1}",
						new Object[] { groupId,IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		}
	}

	/*
	 * GET SPM TOOL TIP
	 */
	public void getSPMToolTip(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response)
			throws JSONException {
		// A group id or a switch address picks which tooltip is built.
		String groupId = request.getParameter("groupId"), switchAddress = request
				.getParameter("switchIP");
		// Only when both are missing is the request rejected.
		if (!SPMAPIUtil.isNotNull(groupId)
				&& !SPMAPIUtil.isNotNull(switchAddress)) {
			logger.log(Level.WARNING,
					"getSPMToolTip() - Failure Msg: {0}",
					new Object[] { IPAMAPIConstants.ERR_INVALID_PARAM });
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_INVALID_PARAM, response);
		} else {
			// getSPMToolTip reads whichever of the two was sent from the request.
			LinkedHashMap toolTipMap = new SPMAPIUtil().getSPMToolTip(request);
			if ((toolTipMap != null) && (!toolTipMap.isEmpty())) {
				// Serialised in bulk format and parsed into a JSONObject before sending.
				JSONObject actualResponseObject = new JSONObject(requestObject
						.getResponseHandler().getAllRecordsAsBulk(toolTipMap));
				requestObject.getApiResponse().sendResponse(
						actualResponseObject.toString(), response);
			} else {
				// Logs the group id, which is null when the tooltip was asked for by switch.
				logger.log(
						Level.WARNING,
						"getSPMToolTip() - SPM Group Id : {0} Failure Msg: {1}",
						new Object[] { groupId,
								IPAMAPIConstants.ERR_NO_DATA_AVAILABLE });
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		}
	}

	/*
	 * GET CONNECTED SWITCH DETAILS
	 */
	public void getConnectedSwitchDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// The MAC address is echoed; the lookup reads it from the request.
		String macaddress = request.getParameter("macaddress");
		requestObject.addInputParams("macaddress", macaddress);
		try {
			// Finds the switch and port where the MAC address was seen.
			LinkedHashMap switchDetails = new SPMAPIUtil()
					.getConnectedSwitchDetails(request);
			if ((switchDetails != null)
					&& (!switchDetails.isEmpty())) {
				// Serialised with getAllIpDetails.
				String actualResponse = requestObject.getResponseHandler()
						.getAllIpDetails(switchDetails);
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			} else {
				logger.log(
						Level.WARNING,
						"getConnctedSwitchDetails() - Failure Msg: {0}",
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE);
				requestObject.getApiResponse().sendErrResponse(
						IPAMAPIConstants.ERR_NO_DATA_AVAILABLE, response);
			}
		} catch (Exception ex) {
			// The catch only logs; no error reply is written here.
			ex.printStackTrace();
			logger.log(Level.WARNING,
					"getConnctedSwitchDetails() - Exception : {0}", ex);
		}

	}

	/*
	 * UPDATE SPM TREE GROUP
	 */
	public void updateSpmTreeGroup(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Tree group edits are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}

		// Every request value is checked for script content first; a non-null message is sent as
		// the error and nothing is updated.
		String xssErrorMsg = IPAMAPIUtil.checkForXssError(request);
		if (xssErrorMsg != null) {
			requestObject.getApiResponse().sendErrResponse(xssErrorMsg,
					response);
			return;
		}

		try {
			// updateSpmTreeGroup returns error text on failure and nothing that passes isNotNull
			// on success.
			String errorMessage = SPMTreeUtil.updateSpmTreeGroup(request);

			if (IPAMAPIUtil.isNotNull(errorMessage)) {
				logger.log(Level.WARNING,
						"updateSpmTreeGroup() :: Failure Msg: {0}",
						new Object[] { errorMessage });
				requestObject.getApiResponse().sendErrResponse(errorMessage,
						response);
			} else {
				String actualResponse = requestObject.getResponseHandler()
						.sendSuccessResponse();
				requestObject.getApiResponse().sendResponse(actualResponse,
						response);
			}
		} catch (Exception ex) {
			// The log label names IPAMRequestHandler; search the logs by that name. The catch
			// writes no reply.
			logger.log(Level.WARNING,
					"Exception occured in updateSpmTreeGroup() in IPAMRequestHandler.java  ==>{0} ", ex);
			ex.printStackTrace();
		}
	}
	
	/*
	 * IMPORT PORT DETAILS
	 */
	public void importPortDetails(RequestObject requestObject,
			HttpServletRequest request, HttpServletResponse response) {
		// Imports are refused in the online demo.
		if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
			requestObject.getApiResponse().sendErrResponse(
					I18nUtil.getMsg("opu.demo.ACTIONS_RESTRICTED_IN_DEMO"),
					response);
			return;
		}
		try {
			// The column chosen for the import is copied from parameter to request attribute so
			// the importer can read it.
			String columnName = request.getParameter("columnName");
			request.setAttribute("columnName", columnName);
			// The import's result is not inspected; only an exception keeps the success reply from
			// being sent.
			new SPMAPIUtil().importSwitchPortDetails(request);
			String actualResponse = requestObject.getResponseHandler()
					.sendSuccessResponse();
			requestObject.getApiResponse().sendResponse(actualResponse,
					response);
		} catch (Exception ex) {
			// Exceptions end as ERR_FAILURE; the log label names IPAMRequestHandler.
			logger.log(
					Level.WARNING,
					"Exception occured in  importPortDetails() in IPAMRequestHandler.java==>{0} ",
					ex);
			ex.printStackTrace();
			requestObject.getApiResponse().sendErrResponse(
					IPAMAPIConstants.ERR_FAILURE, response);
		}
	}
}
