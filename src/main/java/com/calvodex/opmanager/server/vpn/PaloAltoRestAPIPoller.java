/*
 * Polls VPN tunnel metrics from a Palo Alto firewall for one PolledData. setInstanceBuilder runs
 * first: it looks up the REST credential for the device and creates the builder that login and
 * executeAPI use. login obtains an API key and stores it as X-PAN-KEY in builder.requestHeaders,
 * and executeAPI sends the show vpn flow command with that key. processResponse parses the XML
 * into per-tunnel maps and loads the device's stored VPN instance names. It then dispatches on the
 * poll name to a handler that builds a single RESTAPIResult with one value per instance.
 */
package com.calvodex.opmanager.server.vpn;

import com.adventnet.me.itom.framework.credential.CredentialManager;
import com.adventnet.me.opmanager.server.util.VPNDBUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.restapi.RESTAPIExecutor;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;
import com.calvodex.opmanager.server.restapi.RESTAPIPoll;
import com.calvodex.opmanager.server.restapi.RESTAPIResult;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaloAltoRestAPIPoller extends RESTAPIPoll {

	public PaloAltoRestAPIPoller(PolledData pd) {
		super(pd);
	}

	/**
	 * Uses the same keygen flow as the discovery connector. User and password from
	 * builder.apiCredential go as request parameters, a fresh context and cookie store are
	 * attached, and the parsed status is returned.
	 */
	@Override
	public String login() throws Exception {
		String responseContent = null;
		String responseMessage = null;
		String url = "/api";
		String method = "GET";
		String context = "login";

		Map<String, String> headers = new HashMap<String, String>();
		RESTAPIObject apiObj = new RESTAPIObject(context, url, method);
		headers.put("content-type", "application/json;charset=utf-8");
		headers.put("Accept", "application/json;charset=utf-8");
		apiObj.requestHeaders = headers;

		Map<String, Object> requestParams = new HashMap<String, Object>();
		requestParams.put("type", "keygen");
		requestParams.put("user", builder.apiCredential.userName);
		requestParams.put("password", builder.apiCredential.password);
		apiObj.requestParams = requestParams;

		builder.ignoreHostNameVerifier = true;
		builder.localContext = new BasicHttpContext();
		builder.cookieStore = new BasicCookieStore();
		builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);

		responseContent = RESTAPIExecutor.getInstance().sendGET(apiObj, builder);
		responseMessage = parseLoginXMLresponse(responseContent);

		String uri = builder.connectUrl + apiObj.url;
		OpManagerLogger.printLog(1, "[RestAPIVPN Poller] Login uri:" + uri + " | Response code: " + builder.responseCode);
		return responseMessage;
	}
	
	/**
	 * The device host is the reporting server when one is set and non-empty, otherwise the agent.
	 * For example, an empty reporting server with agent fw1 looks up credentials for fw1. Missing
	 * or empty credential details raise a RuntimeException, and this call assigns no builder.
	 */
	@Override
	public void setInstanceBuilder() throws Exception {
		Map<String, String> authParams = new HashMap<String, String>();
		Map<String, Object> addnlProps = new HashMap<String, Object>();
		pd.getGroupName();
		String reportServer = pd.getReportingServer();
		String hostName;
		if (reportServer != null && !reportServer.isEmpty()) {
			hostName = reportServer;
		} else {
			hostName = pd.getAgent();
		}
		Map<String, Object> credentialDetails = CredentialManager.getInstance().getRESTAPICredentialDetailsForDevice(hostName);
		if (credentialDetails != null && !credentialDetails.isEmpty()) {
			// Each field is read with toString, so credential details lacking any of these keys
			// throw a NullPointerException here.
			String credentialName = credentialDetails.get("credentialName").toString();
			String userName = credentialDetails.get("userName").toString();
			String password = credentialDetails.get("password").toString();
			String port = credentialDetails.get("port").toString();
			String authType = credentialDetails.get("authType").toString();
			String timeOut= credentialDetails.get("timeout").toString();
			String protocol = credentialDetails.get("protocol").toString();
			Map<String, String> connectionProps = new HashMap<String, String>();
			connectionProps.put("port", port);
			connectionProps.put("host", hostName);
			connectionProps.put("protocol", protocol);
			connectionProps.put("apiDeviceType", "PALOALTO");
			// Only the basic-authorization type is turned into user-auth parameters with the
			// timeout. For any other type authParams stays empty, and only the connection and
			// additional properties shape the builder.
			if (authType.equals("RESTAPIBasicAuthorization")) {
				authParams.put("userName",userName);
				authParams.put("password", password);
				authParams.put("authType", "RESTAPIUserAuth");
				authParams.put("timeout", timeOut);
			}
			addnlProps.put("hostName", hostName);
			addnlProps.put("credentialName", credentialName);
			builder = RESTAPIUtil.getInstance().createInstanceBuilder(connectionProps, authParams, addnlProps);
		} else {
			throw new RuntimeException("Not able to find credential for VPN PD " + pd.getName());
		}
	}
	
	/**
	 * On success the first key text replaces builder.requestHeaders with a map holding only
	 * X-PAN-KEY, which executeAPI reads. Unlike the discovery version, an error reply returns the
	 * status string rather than the msg text, after logging the failure. A reply without the
	 * expected key or msg element throws from item(0).
	 */
	private String parseLoginXMLresponse(String responseContent) throws Exception {
		Map<String, String> authParam = new HashMap<String, String>();
		boolean response = false;
		DocumentBuilder dBuilder = XmlUtil.getSafeDocumentBuilder();
		InputSource inputSource = new InputSource(new StringReader(responseContent));
		Document document = dBuilder.parse(inputSource);
		Element responseElement = document.getDocumentElement();
		String status = responseElement.getAttribute("status");
		if ("success".equalsIgnoreCase(status)) {
			response = true;
			NodeList keyNode = document.getElementsByTagName("key");
			String userKey = keyNode.item(0).getTextContent();
			authParam.put("X-PAN-KEY", userKey);
		} else if ("error".equalsIgnoreCase(status)) {
			NodeList msgNode = document.getElementsByTagName("msg");
			msgNode.item(0).getTextContent();
			RESTAPILogger.critical("vpn key generation failed");
			return status;
		}
		if (response == true) {
			builder.requestHeaders = authParam;
			RESTAPILogger.critical("vpn key generation success");
			return status;
		}
		return status;
	}

	/**
	 * Overwrites apiObj's request parameters with the show vpn flow op command and the key from
	 * login. Any exception is printed and null is returned.
	 */
	@Override
	public String executeAPI(RESTAPIObject apiObj) {
		String responseMessage = null;
		try {
			Map<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("type", "op");
			requestParams.put("key", builder.requestHeaders.get("X-PAN-KEY"));
			requestParams.put("cmd", "<show><vpn><flow/></vpn></show>");
			apiObj.requestParams = requestParams;
			responseMessage = RESTAPIExecutor.getInstance().sendGET(apiObj, builder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseMessage;
	}

	/**
	 * A null or empty body returns a new empty map and leaves resultObj alone. Otherwise the poll
	 * name picks the status, received, sent or uptime handler, and a name matching none of the
	 * four keeps the previous resultObj. Exceptions from parsing or the database lookup are
	 * printed, and the current resultObj is returned.
	 */
	@Override
	protected Map<String, RESTAPIResult> processResponse(RESTAPIObject restAPIObj, String responseContent) {
		try {
			if (responseContent == null || responseContent.isEmpty()) {
				return new HashMap<String, RESTAPIResult>();
			}
			Map<String, Map<String, Object>> responseMap = parsePollingXMLresponse(responseContent);
			VPNDBUtil vpnDBUtil = VPNDBUtil.getInstance();
			// Instances come from the database for the agent host, not from the response, so a
			// stored tunnel the device does not report still gets a default value.
			List vpnInstances = vpnDBUtil.getAllVPNInstanceList(pd.getAgent());
			switch (pd.getName()) {
			case "paloalto-vpntunnelstatus" -> resultObj = handleVPNTunnelStatus(responseMap, pd, vpnInstances);
			case "paloalto-vpntunnelrxtraffic" -> resultObj = handleRXBytes(responseMap, pd, vpnInstances);
			case "paloalto-vpntunneltxtraffic" -> resultObj = handleTXBytes(responseMap, pd, vpnInstances);
			case "paloalto-vpntunneluptime" -> resultObj =handleVPNTunnelTime(responseMap, pd, vpnInstances);		
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObj;
	}

	/**
	 * Walks every stored instance name. One data map collects a value per instance, while
	 * resultMap keeps a single entry under the poll name. That entry is replaced on each pass by a
	 * result that shares the data map and whose output is the latest instance's value. For
	 * example, instances [a, b] with a reported as 1 and b absent give data {a=1, b=2} and output
	 * 2.
	 */
	private Map<String, RESTAPIResult> handleVPNTunnelStatus(Map<String, Map<String, Object>> responseMap, PolledData pd, List vpnInstances) {
		String key;
		String status;
		Map<String, RESTAPIResult> resultMap = new HashMap<String, RESTAPIResult>();
		try {
			Map data = new HashMap();
			for (Object instance : vpnInstances) {
				key = (String) instance;
				if (responseMap.containsKey(key)) {
					Map<String, Object> responseProps = responseMap.get(key);
					// The cast relies on parsePollingXMLresponse storing TunnelStatus as a String.
					status = (String) responseProps.get("TunnelStatus");
					if (status == null) {
						status = String.valueOf(2);// Down is the default status
					}
					RESTAPIResult result = new RESTAPIResult();
					result.output = status;
					// parseLong throws on text that is not a plain integer. The catch then returns
					// resultMap as built so far, and the remaining instances are skipped.
					data.put(key, Long.parseLong(status));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				} else {
					status = String.valueOf(2);
					RESTAPIResult result = new RESTAPIResult();
					result.output = status;
					data.put(key, Long.parseLong(status));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * Has the same shape as the status handler, but reads TunnelRxBytes. It defaults to 0 both for
	 * an instance absent from the response and for a missing value.
	 */
	private Map<String, RESTAPIResult> handleRXBytes(Map<String, Map<String, Object>> responseMap, PolledData pd, List vpnInstances) {
		String key;
		String rxTraffic;
		Map<String, RESTAPIResult> resultMap = new HashMap<String, RESTAPIResult>();
		try {
			Map data = new HashMap();
			for (Object instance : vpnInstances) {
				key = (String) instance;
				if (responseMap.containsKey(key)) {
					Map<String, Object> responseProps = responseMap.get(key);
					rxTraffic = (String) responseProps.get("TunnelRxBytes");
					if (rxTraffic == null) {
						rxTraffic = String.valueOf(0);
					}
					RESTAPIResult result = new RESTAPIResult();
					result.output = rxTraffic;
					data.put(key, Long.parseLong(rxTraffic));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				} else {
					rxTraffic = String.valueOf(0);
					RESTAPIResult result = new RESTAPIResult();
					result.output = rxTraffic;
					data.put(key, Long.parseLong(rxTraffic));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * Mirrors handleRXBytes but reads TunnelTxBytes, with the same default of 0 and the same
	 * single result keyed by the poll name.
	 */
	private Map<String, RESTAPIResult> handleTXBytes(Map<String, Map<String, Object>> responseMap, PolledData pd, List vpnInstances) {
		String key;
		String txTraffic;
		Map<String, RESTAPIResult> resultMap = new HashMap<String, RESTAPIResult>();
		try {
			Map data = new HashMap();
			for (Object instance : vpnInstances) {
				key = (String) instance;
				if (responseMap.containsKey(key)) {
					Map<String, Object> responseProps = responseMap.get(key);
					txTraffic = (String) responseProps.get("TunnelTxBytes");
					if (txTraffic == null) {
						txTraffic = String.valueOf(0);
					}
					RESTAPIResult result = new RESTAPIResult();
					result.output = txTraffic;
					data.put(key, Long.parseLong(txTraffic));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				} else {
					txTraffic = String.valueOf(0);
					RESTAPIResult result = new RESTAPIResult();
					result.output = txTraffic;
					data.put(key, Long.parseLong(txTraffic));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * Reads Uptime and defaults to 0. parseLong accepts only a plain decimal integer, so uptime
	 * text in any other form throws, and the catch returns only the instances handled before it.
	 */
	private Map<String, RESTAPIResult> handleVPNTunnelTime(Map<String, Map<String, Object>> responseMap, PolledData pd, List vpnInstances) {
		String key;
		String upTime;
		Map<String, RESTAPIResult> resultMap = new HashMap<String, RESTAPIResult>();
		try {
			Map data = new HashMap();
			for (Object instance : vpnInstances) {
				key = (String) instance;
				if (responseMap.containsKey(key)) {
					Map<String, Object> responseProps = responseMap.get(key);
					upTime = (String) responseProps.get("Uptime");
					if (upTime == null) {
						upTime = String.valueOf(0);
					}
					RESTAPIResult result = new RESTAPIResult();
					result.output = upTime;
					data.put(key, Long.parseLong(upTime));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				} else {
					upTime = String.valueOf(0);
					RESTAPIResult result = new RESTAPIResult();
					result.output = upTime;
					data.put(key, Long.parseLong(upTime));
					result.dataMap = data;
					result.dataType = 1;
					resultMap.put(pd.getName(), result);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * Keeps only the per-entry fields that the poll handlers read: name, uptime, status and the
	 * packet counts. The result is keyed by name, so entries that share a name overwrite one
	 * another. Status and both packet counts always get a value, while Uptime is set only when the
	 * element exists.
	 */
	private Map<String, Map<String, Object>> parsePollingXMLresponse(String responseContent) throws Exception {
		Map<String, Map<String, Object>> resultMap = new HashMap<String, Map<String, Object>>();
		Map<String, Object> responseProps = null;
		DocumentBuilder dBuilder = XmlUtil.getSafeDocumentBuilder();
		InputSource inputSource = new InputSource(new StringReader(responseContent));
		Document document = dBuilder.parse(inputSource);
		document.normalize();
		NodeList tunnelEntries = document.getElementsByTagName("entry");
		for (int i = 0; i < tunnelEntries.getLength(); i++) {
			responseProps = new HashMap<String, Object>();
			Element tunnelElement = (Element) tunnelEntries.item(i);
			String name = "";
			NodeList tunnelElementsList = tunnelElement.getElementsByTagName("name");
			if (tunnelElementsList.getLength() > 0) {
				String nameValue = tunnelElementsList.item(0).getTextContent();
				name = nameValue;
				responseProps.put("TunnelName", nameValue);
				responseProps.put("Instance", nameValue);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("uptime");
			if (tunnelElementsList.getLength() > 0) {
				String uptime = tunnelElementsList.item(0).getTextContent();
				responseProps.put("Uptime", uptime);
			}
			// Values are stored as strings since the handlers read them back as String
			tunnelElementsList = tunnelElement.getElementsByTagName("status");
			if (tunnelElementsList.getLength() > 0) {
				String status = tunnelElementsList.item(0).getTextContent();
				// The status is 1 unless the text equals false ignoring case, which gives 2. For
				// example, <status>false</status> yields "2", and a missing status element yields
				// "7".
				String tunnelStatus = String.valueOf(1);
				if ("false".equalsIgnoreCase(status)) {
					tunnelStatus = String.valueOf(2);
				}
				responseProps.put("TunnelStatus", tunnelStatus);
			} else {
				responseProps.put("TunnelStatus", String.valueOf(7));
			}
			// The received and sent counts come from the pkt-recv and pkt-sent elements and
			// default to "0" when absent. handleRXBytes and handleTXBytes read these values.
			tunnelElementsList = tunnelElement.getElementsByTagName("pkt-recv");
			if (tunnelElementsList.getLength() > 0) {
				String rxTraffic = String.valueOf(tunnelElementsList.item(0).getTextContent());
				responseProps.put("TunnelRxBytes", rxTraffic);
			} else {
				responseProps.put("TunnelRxBytes", String.valueOf(0));
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("pkt-sent");
			if (tunnelElementsList.getLength() > 0) {
				String txTraffic = String.valueOf(tunnelElementsList.item(0).getTextContent());
				responseProps.put("TunnelTxBytes", txTraffic);
			} else {
				responseProps.put("TunnelTxBytes", String.valueOf(0));
			}
			resultMap.put(name, responseProps);
		}
		return resultMap;
	}
}
