/*
 * Discovers VPN tunnels on a Palo Alto firewall through its XML API. login sends a keygen request
 * with the stored credential, and parseLoginXMLresponse puts the returned key into
 * builder.requestHeaders under X-PAN-KEY. executeAPI reads that key to send the show vpn flow
 * command, so a successful login must come first. parseDiscoverXMLresponse turns the reply into
 * one property map per tunnel entry, each tagged with the owning device. The builder inherited
 * from RESTAPIDiscoveryConnector carries credentials, the HTTP context and headers between these
 * calls.
 */
package com.calvodex.opmanager.server.vpn;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.calvodex.opmanager.server.restapi.RESTAPIDiscoveryConnector;
import com.calvodex.opmanager.server.restapi.RESTAPIExecutor;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.RESTAPIObject;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaloAltoRESTAPIDiscoveryConnector extends RESTAPIDiscoveryConnector {

	/**
	 * Sends a GET to /api with type=keygen and the user and password as request parameters. It
	 * returns what parseLoginXMLresponse yields: the status on success, or the device's error
	 * message on failure.
	 */
	@Override
	public String login() throws Exception {
		String responseMessage = null;
		String responseContent = null;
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

		// A new HTTP context and cookie store are created on every login and linked through the
		// http.cookie-store attribute, so each session starts with no cookies.
		builder.ignoreHostNameVerifier = true;
		builder.localContext = new BasicHttpContext();
		builder.cookieStore = new BasicCookieStore();
		builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);

		responseContent = RESTAPIExecutor.getInstance().sendGET(apiObj, builder);
		responseMessage = parseLoginXMLresponse(responseContent);
		String uri = builder.connectUrl + apiObj.url;
		OpManagerLogger.printLog(1, "[RestAPIVPN discovery] Login uri:" + uri + " | Response code: " + builder.responseCode);
		return responseMessage;
	}
	
	/**
	 * Reads the status attribute of the root element. On success, the text of the first key
	 * element becomes the only entry, X-PAN-KEY, of a new map that replaces
	 * builder.requestHeaders. On error, the first msg text is returned instead of the status. Any
	 * other status is returned as is and leaves the headers untouched.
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
			// item(0) is null when the reply has no key element, so getTextContent throws here and
			// the exception propagates out of login.
			String userKey = keyNode.item(0).getTextContent();
			authParam.put("X-PAN-KEY", userKey);
		} else if ("error".equalsIgnoreCase(status)) {
			NodeList msgNode = document.getElementsByTagName("msg");
			String errorMessage = msgNode.item(0).getTextContent();
			RESTAPILogger.critical("vpn key generation failed");
			return errorMessage;
		}
		if (response == true) {
			builder.requestHeaders = authParam;
			RESTAPILogger.critical("vpn key generation success");
			return status;
		}
		return status;
	}

	/**
	 * Builds a map keyed by each entry's name text, so entries that share a name overwrite one
	 * another and the last one is kept. Child fields are copied only when present. TunnelStatus
	 * and the device id and name are added to every entry.
	 */
	public Map<String, Map<String, Object>> parseDiscoverXMLresponse(String responseContent, String deviceMoName, Long deviceMoid) throws Exception {
		Map<String, Map<String, Object>> resultData = new HashMap<String, Map<String, Object>>(); 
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
			// getElementsByTagName searches all descendants of the entry, and only the first match
			// of each tag is read.
			NodeList tunnelElementsList = tunnelElement.getElementsByTagName("name");
			if (tunnelElementsList.getLength() > 0) {
				String nameValue = tunnelElementsList.item(0).getTextContent();
				name = nameValue;
				responseProps.put("TunnelName", nameValue);
				responseProps.put("Instance", nameValue);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("localip");
			if (tunnelElementsList.getLength() > 0) {
				String remoteIp = tunnelElementsList.item(0).getTextContent();
				responseProps.put("TunnelHostName", remoteIp);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("encryption-algorithm");
			if (tunnelElementsList.getLength() > 0) {
				String encryptionAlgorithm = tunnelElementsList.item(0).getTextContent();
				responseProps.put("EncryptionProtocol", encryptionAlgorithm);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("authentication-algorithm");
			if (tunnelElementsList.getLength() > 0) {
				String authenticationAlgorithm = tunnelElementsList.item(0).getTextContent();
				responseProps.put("HashingProtocol", authenticationAlgorithm);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("uptime");
			if (tunnelElementsList.getLength() > 0) {
				String uptime = tunnelElementsList.item(0).getTextContent();
				responseProps.put("Uptime", uptime);
			}
			tunnelElementsList = tunnelElement.getElementsByTagName("status");
			if (tunnelElementsList.getLength() > 0) {
				String status = tunnelElementsList.item(0).getTextContent();
				// TunnelStatus is stored as an Integer, not a String. For example,
				// <status>FALSE</status> yields 2, <status>true</status> yields 1, and a missing
				// status element yields 7.
				int tunnelStatus = 1;
				if ("false".equalsIgnoreCase(status)) {
					tunnelStatus = 2;
				}
				responseProps.put("TunnelStatus", tunnelStatus);
			} else {
				responseProps.put("TunnelStatus", 7);
			}
			responseProps.put("deviceMoid", deviceMoid);
			responseProps.put("deviceMoName", deviceMoName);		
			resultData.put(name, responseProps);
		}
		return resultData;
	}

	/**
	 * Replaces any request parameters on apiObj with an op command asking for VPN flows,
	 * authenticated by the key saved at login. Any exception is printed and null is returned, so
	 * callers must handle a null response.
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

}
