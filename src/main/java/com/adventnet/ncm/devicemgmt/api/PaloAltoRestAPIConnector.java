/*
 * Drives backup and command calls against a device's XML API. initRestParams derives base URLs
 * from the connection parameters, and initLoginSession trades the user and password for an API key
 * stored in restParams. getLoginPostParameters and commitChanges then send that key. Backup output
 * is checked for a success status, stripped of its response wrapper and pretty-printed. Command
 * responses are unwrapped from their JSON result or msg fields, and a successful request of a type
 * other than 1 is followed by a commit.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.fa.server.rules.PaloaltoRuleMgmtUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PaloAltoRestAPIConnector extends DeviceRESTAPIConnector {

	/**
	 * Parameterized Constructor.
	 * @param resourceId 
	 */
	public PaloAltoRestAPIConnector(Long resourceId) 
	{
		super(resourceId);
	}
	
	private static final Logger LOGGER = Logger.getLogger(PaloAltoRestAPIConnector.class.getName());

	private static final String LOCATION = "location";
	private static final String VSYS = "vsys";
	
	@Override
	void initRestParams(Map<String, Object> connParams)
	{
		// All connection parameters are kept, and the derived keys are added only when RemoteHost
		// is present. domain_internal joins protocol, "://" and the host, and domain_url appends
		// "/restapi/" and the version to that.
		restParams.putAll(connParams);
		if (connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			//set other values based on remote host
			restParams.put("domain_internal", connParams.get("protocol")+"://"+connParams.get("RemoteHost"));
			restParams.put("domain_url", connParams.get("protocol")+"://"+connParams.get("RemoteHost")+"/restapi/"+connParams.get("version"));
		}
	}

	@Override
	Properties getAuthHeaders()
	{
		// No headers are needed, because the API key travels as a key parameter from
		// getLoginPostParameters and commitChanges.
		return new Properties();
	}
	
	/**
	 * Logout is a no-op for this connector.
	 */
	@Override
	void logout() {}
	
	/**
	 * Method to fetch the backup URL to get the Configuration data.
	 * @return backup url
	 */
	@Override
	String getBackupURL() {
		// Relies on domain_internal, which initRestParams sets only when RemoteHost was given.
		return restParams.get("domain_internal")+"/api/";
	}

	@Override
	Properties getBackupHeaders() {
		return null;
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		HashMap<String , String> backupParamters = new HashMap<String, String>();
		// The op command asks for the running configuration. The merged variant replaces it only
		// when isManagedByPanorama returns true, which it never does here.
		backupParamters.put("type", "op");
		backupParamters.put("cmd", "<show><config><running></running></config></show>");
		if(isManagedByPanorama()) {
			backupParamters.put("cmd", "<show><config><merged></merged></config></show>");
		}
		return backupParamters;
	}

	/**
	 * Method to fetch the config data.
	 * @param url REST API URL
	 * @param postData Post Parameters
	 * @param headers Request Headers
	 * @return backup response
	 */
	@Override
	String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
		// Passes request type 1 to getURLData, the same value initLoginSession uses; commitChanges
		// passes 2.
		return DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, headers, 1);
	}

	/**
	 * Method to process the backup response.
	 * @param backupResponseData backup data
	 * @return processed data
	 */
	@Override
	String processPostBackup(String backupResponseData) {
		try {
			Element nodeElement = getResponseNode(backupResponseData);
			// Any status other than success, or a body with no response element, yields null.
			if(nodeElement == null || !"success".equalsIgnoreCase(nodeElement.getAttribute("status"))) {
				return null;
			}
			// Strips the response and result wrapper tags so that only the configuration XML is
			// pretty-printed. A failure at this stage is logged and yields null.
			backupResponseData = backupResponseData.replace("<response status=\"success\">", "");
			backupResponseData = backupResponseData.replace("<result>", "");
			backupResponseData = backupResponseData.replace("</result>", "");
			backupResponseData = backupResponseData.replace("</response>", "");
			return PaloaltoRuleMgmtUtil.prettyXMLData(backupResponseData);
		}
		catch(Exception e) {
			LOGGER.severe("Exception occurred while parsing backup data. :: "+e.getMessage());
		}
		return null;
	}

	private boolean isManagedByPanorama() {
		return false;
	}

	/**
	 * Parses the XML with XmlUtil's document builder and returns the first response element. It
	 * returns null when there is no such element or when parsing fails.
	 */
	private Element getResponseNode(String data) {
		
		try
		{
			DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(data)));
			NodeList rootNodeList = doc.getElementsByTagName("response");
			return (Element)rootNodeList.item(0);

		} catch (SAXException | IOException e) {
			LOGGER.severe("Exception occurred while parsing xml data. :: "+e.getMessage());
		}
		return null;
	}
	
	
	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException
	{
		return false;
	}
	
	/**
	 * Method to initiate the login session with the provided credentials.
	 */
	@Override
	boolean initLoginSession() 
	{
		String authGenPath;
		try
		{
			// User and password are URL-encoded as UTF-8, and the + that URLEncoder writes for a
			// space becomes %20, so "net admin" is sent as net%20admin.
			authGenPath = restParams.get("domain_internal") + "/api/?type=keygen&user=" + URLEncoder.encode((String) restParams.get("user"), StandardCharsets.UTF_8.toString()).replaceAll("\\+","%20") + "&password=" + URLEncoder.encode((String) restParams.get("password"), StandardCharsets.UTF_8.toString()).replaceAll("\\+","%20"); //NO I18N
		} catch (UnsupportedEncodingException e)
		{
			authGenPath = restParams.get("domain_internal") + "/api/?type=keygen&user=" + restParams.get("user") + "&password=" + restParams.get("password"); //NO I18N
		}
		// A null result from getURLData fails the login before any parsing.
		String data = DownloadManagerForRESTAPI.getInstance().getURLData(authGenPath, null, null, 1);
		if(data == null)
		{
			return false;
		}
		String authToken = null;
		try
		{
			Element nodeElement = getResponseNode(data);
			if(nodeElement != null && "success".equalsIgnoreCase(nodeElement.getAttribute("status"))) //NO I18N
			{
				// The key is the text of the first key element inside the response.
				authToken = nodeElement.getElementsByTagName("key").item(0).getTextContent();
			}
			else
			{
				return false;
			}
			// Stored only when the status is success; any other status makes the login return
			// false.
			restParams.put("auth_params", authToken);

		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Exception while initLoginSession :: ", ex);
			return false;

		}
		return true;	
	}
	
	@Override
	public Map<String, Map<String,Object>> getSupportedOperations() 
	{
		// The shared enum index is copied first so the removals don't touch it. After the two
		// removals only backup_config remains.
		Map<String, Map<String,Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
		operationsMap.remove(NCMRESTSupportedOperations.UPLOAD.getOperationName()); //As it is currently not supported.
		operationsMap.remove(NCMRESTSupportedOperations.INTERFACES.getOperationName());
		return operationsMap;
	}
	
	@Override
	public String processCommandResponse(String response, NCMRestApiObject restApiObj) 
	{
		try 
		{
			// Non-JSON input, or any failure while reading it, falls through to returning the
			// response unchanged.
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has("result")) 
			{
				if(jsonObject.get("result") instanceof JSONObject) 
				{
					JSONObject result = jsonObject.getJSONObject("result");
					if(result.has("entry")) 
					{
						// For example, {"result":{"entry":[1]}} returns [1]. A result object
						// without an entry field is returned whole.
						return result.get("entry").toString();
					}
					return result.toString();
				}
				else if(jsonObject.get("result") instanceof JSONArray) 
				{
					JSONArray result = jsonObject.getJSONArray("result");
					return result.toString();
				}
			}
			else if(jsonObject.has("msg")) 
			{
				// Reached only when result is absent. A result that is neither an object nor an
				// array also ends in the raw response.
				return jsonObject.getString("msg");
			}
		} 
		catch(Exception e) 
		{
			//Do Nothing
		}
		return response;
	}
	
	@Override
	HashMap<String, String> getLoginPostParameters()
	{
		HashMap<String , String> p = new HashMap<String, String>();
		// auth_params is the key stored by initLoginSession, so login must succeed first or this
		// entry is null.
		p.put("key", (String) restParams.get("auth_params"));
		if(restParams.get(LOCATION) != null) 
		{
			p.put(LOCATION, (String) restParams.get(LOCATION));
		} 
		else 
		{
			// Location defaults to vsys when none is configured, and the vsys entry itself is sent
			// only when set.
			p.put(LOCATION, VSYS);
		}
		if(restParams.containsKey(VSYS) && restParams.get(VSYS) != null) 
		{
			p.put(VSYS, (String) restParams.get(VSYS));
		}
		return p;
	}
	
	@Override
	public String processJSONDataForGeneralOperation(String json, NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException
	{
		// Null passes through as null. Otherwise the JSON object is wrapped under entry, so
		// {"name":"a"} becomes {"entry":{"name":"a"}}.
		if(json==null) { return null;}
		
		try 
		{
			JSONObject jsonObj = new JSONObject();
			JSONObject temp = new JSONObject(json);
			jsonObj.put("entry", temp);
			return jsonObj.toString();
		} 
		catch (Exception e)
		{
			// Unparsable JSON is reported as a DeviceRestAPIConnectionException with code -1 and
			// the parser's message.
			throw new DeviceRestAPIConnectionException(-1,e.getMessage());
		}
	}
	
	@Override
	public void postExecutionOperation(boolean isSuccess, int requestType, NCMRestApiObject restApiObj) 
	{

		// Only successful requests of a type other than 1 are followed by a commit.
		if(isSuccess && requestType != 1) 
		{
			commitChanges();
		}
	}

	private void commitChanges() 
	{
		try
		{
			// Both the commit command and the key are URL-encoded. auth_params must already hold
			// the key from initLoginSession, since toString is called on it.
			String commitAPI = restParams.get("domain_internal") + "/api/?type=commit&cmd=" + URLEncoder.encode("<commit></commit>","UTF-8") + "&key=" + URLEncoder.encode(restParams.get("auth_params").toString(),"UTF-8"); //NO I18N
			DownloadManagerForRESTAPI.getInstance().getURLData(commitAPI, null, null, 2);
		} catch (IOException e)
		{
			LOGGER.severe("Exception occurred while committing changes. :: "+e.getMessage()); 
		}
	}
}
