/*
 * Talks to a switch's REST API for login, CLI-based config backup, generic operations and
 * interface listing, and rejects config upload. initLoginSession posts JSON credentials and keeps
 * the returned session cookie as a Cookie header under "auth_params". getAuthHeaders hands that
 * header to backup and logout, so login must run first. Generic traffic is reshaped in both
 * directions: string booleans in request JSON become real booleans, and command output is
 * unwrapped from collection results. Switch status is flattened into interface records.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HPEArubaRESTAPIConnector extends DeviceRESTAPIConnector {
	private static final Logger LOGGER = Logger.getLogger(HPEArubaRESTAPIConnector.class.getName());

	public static final String SESSION = "Session";

	public HPEArubaRESTAPIConnector(Long resourceId) {
		super(resourceId);
	}

	@Override
	void initRestParams(Map<String, Object> connParams) {
		restParams.putAll(connParams);
		if(connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			restParams.put("domain_url",connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
		}
	}

	/**
	 * Returns true only when a 200 or 201 reply carries a "cookie" field. Any other status leaves
	 * rsp empty, parsing "" throws, and the catch returns false.
	 */
	@Override
	boolean initLoginSession() {
		try {
			Properties authParam = new Properties();
			String rsp = "";
			String domainUrl = (String) restParams.get("domain_url");
			String url = domainUrl + "/rest/v1/login-sessions";
			JSONObject jsonData = new JSONObject();
			jsonData.put("userName",String.valueOf(restParams.get("username")));
			jsonData.put("password",String.valueOf(restParams.get("password")));
			try(CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, null,jsonData.toString(),null,2)) {
				if (httpResponse != null && (httpResponse.getResponseCode() == 200
							|| httpResponse.getResponseCode() == 201)) {
					rsp = httpResponse.getResponseString();
				}

			}
			JSONObject responseJSON = new JSONObject(rsp);
			if(!responseJSON.has("cookie"))
				return false;
			String cookie = responseJSON.getString("cookie");
			// The cookie string is stored unchanged under the "Cookie" header name for later
			// requests.
			authParam.put("Cookie", cookie);
			restParams.put("auth_params", authParam);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
			return false;
		}
	}

	@Override
	public Properties getExtraHeaders() {
		return new Properties();

	}

	@Override
	String getBackupURL() {
		// backup command is not implemented here
		return null;
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		// backup command is not implemented here
		return new HashMap<>();

	}

	@Override
	Properties getBackupHeaders() {
		// backup command is not implemented here
		return null;
	}

	@Override
	String backupConfig(String url ,HashMap<String, String> postData, Properties headers) {
		// backup command is not implemented here
		return null;

	}

	@Override
	void logout() {
		// Sends the login cookie; failures are only logged, so logout never throws to the caller.
		Properties headers = (Properties) restParams.get("auth_params");
		try {
			String url = restParams.get("domain_url") + "/rest/v1/login-sessions";
			DownloadManagerForRESTAPI.getInstance().getURLData(url,null, headers, 4);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while init logout session :: ", e);
		}
	}

	@Override
	String processPostBackup(String backupResponseData) {
		return backupResponseData;
	}

	/**
	 * Sends {"cmd": ...} to /rest/v3/cli with the session headers. The command is "show
	 * running-config" when fileType contains "Running", otherwise "show config". Decoded output is
	 * returned only when status equals CCS_SUCCESS; any other status, a missing field or an
	 * exception gives null.
	 */
	@Override
	public String backupConfig() {
		String cliCommand = "show config";
		if(fileType!=null && fileType.contains("Running"))
			cliCommand = "show running-config";
		String backupResponse ;
		try {
			JSONObject post_data = new JSONObject();
			post_data.put("cmd",cliCommand);

			String apiURL = "/rest/v3/cli";
			Properties authHeaders = this.getAuthHeaders();
			String postJSONData = post_data.toString();
			String domainURL = (String) restParams.get("domain_url");
			String completeURL = domainURL + apiURL;
			backupResponse = DownloadManagerForRESTAPI.getInstance().getURLData(completeURL, null, postJSONData, authHeaders, 2);
			JSONObject backupResponseJson = new JSONObject(backupResponse);
			if (backupResponseJson.has("status") && backupResponseJson.getString("status").equals("CCS_SUCCESS")) {
				String encodedString = backupResponseJson.getString("result_base64_encoded");
				// The CLI output arrives Base64-encoded and is decoded with the platform default
				// charset before being passed through processPostBackup unchanged.
				String response = new String(Base64.getDecoder().decode(encodedString));
				return processPostBackup(response);
			}
		}
		catch (Exception e) {
			LOGGER.severe("### Error while getting interface details :: "+e.getMessage());
		}
		return null;
	}

	/**
	 * Always throws code 12; getSupportedOperations removes UPLOAD to match.
	 */
	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		throw new  DeviceRestAPIConnectionException(12);

	}

	@Override
	HashMap<String, String> getLoginPostParameters() {
		return new HashMap<>();
	}

	@Override
	Properties getAuthHeaders() {
		return (Properties) restParams.get("auth_params");
	}

	@Override
	public Map<String, Map<String, Object>> getSupportedOperations()
	{
		// Copies the map first so the shared map keeps its UPLOAD entry.
		Map<String, Map<String, Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
		operationsMap.remove(NCMRESTSupportedOperations.UPLOAD.getOperationName());
		return operationsMap;
	}

	/**
	 * Parses the request JSON, converts string booleans in place and serializes it again. For
	 * example, {"on":"TRUE","v":[{"t":"false"}]} becomes {"on":true,"v":[{"t":false}]}. Null input
	 * or JSON that does not parse gives null.
	 */
	@Override
	public String processJSONDataForGeneralOperation(String json, NCMRestApiObject restApiObj) {
		if(json == null)
			return null;
		try {
			JSONObject object = new JSONObject(json);
			processJSON(object);
			return object.toString();
		}
		catch(Exception e) {
			return null;
		}
	}

	/**
	 * Walks nested objects and arrays recursively and replaces each leaf whose text is true or
	 * false, in any case, with a Boolean; numbers, other strings and JSON null are left as they
	 * are.
	 */
	private void processJSON(Object object) {
		if(object instanceof JSONObject) {
			for(String  key:((JSONObject) object).keySet() ) {
				Object value = ((JSONObject) object).get(key);
				if(value instanceof JSONObject || value instanceof  JSONArray) {
					processJSON(value);
				}
				else {
					if("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
						((JSONObject) object).put(key, Boolean.parseBoolean(value.toString()));
					}
				}
			}
		}
		else if(object instanceof JSONArray) {
			for(int i=0;i<((JSONArray) object).length();i++) {
				Object value = ((JSONArray) object).get(i);
				if(value instanceof JSONObject || value instanceof  JSONArray) {
					processJSON(value);
				}
				else {
					if("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
						((JSONArray) object).put(i, Boolean.parseBoolean(value.toString()));
					}
				}
			}
		}
	}

	@Override
	public String processCommandResponse(String response, NCMRestApiObject restApiObj) {
		String returnStr = super.processCommandResponse(response, restApiObj);
		try {
			// When a collection_result key exists, the first other key in keySet order whose value
			// is an array is returned alone, pretty-printed with a two-space indent. Otherwise the
			// whole object is printed that way.
			JSONObject jsonObj = new JSONObject(returnStr);
			if(jsonObj.has("collection_result")) {
				Set<String> keys = jsonObj.keySet();
				for(String key:keys) {
					if("collection_result".equalsIgnoreCase(key))
						continue;
					if(jsonObj.get(key) instanceof JSONArray){
						JSONArray result = jsonObj.getJSONArray(key);
						return result.toString(2);
					}
				}
			}
			return jsonObj.toString(2);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"### Error while processing response :: ",e);
			return returnStr;
		}
	}

	/**
	 * Interface listing reads the switch status resource, whose blades array
	 * processInterfaceResponse walks.
	 */
	@Override
	public NCMRestApiObject getInterfaceApiObject() {
		return new NCMRestApiObject("/rest/v2/system/status/switch", 1, null, (String) null);
	}

	/**
	 * Flattens every port under blades[].data_ports[] into one array and skips blades with no
	 * ports. Each port keeps its own fields and gains name, devindex, description, an always-empty
	 * ip, type without "PT_", status, operstatus and macaddr. A missing blades array or malformed
	 * JSON is logged and gives null.
	 */
	@Override
	public JSONArray processInterfaceResponse(String response) {
		try {
			JSONObject responseObj = new JSONObject(response);
			JSONArray blades = responseObj.getJSONArray("blades");
			JSONArray interfaces = new JSONArray();
			for(int index=0;index<blades.length();index++) {
				JSONObject slot = blades.getJSONObject(index);
				if(!slot.has("data_ports") || slot.getJSONArray("data_ports").isEmpty()) {
					continue;
				}
				JSONArray portsArray = slot.getJSONArray("data_ports");
				for(int index1 = 0;index1<portsArray.length();index1++) {
					JSONObject interfaceJSON = portsArray.getJSONObject(index1);
					String ip = "";
					String id = interfaceJSON.has("port_id") ? interfaceJSON.get("port_id").toString():"";
					String name = interfaceJSON.has("port_name") ? interfaceJSON.get("port_name").toString():"";
					interfaceJSON.put("name",name);
					interfaceJSON.put("devindex",id);
					interfaceJSON.put("description",interfaceJSON.has("description") ? interfaceJSON.get("description").toString():"");
					interfaceJSON.put("ip",ip);
					interfaceJSON.put("type",interfaceJSON.has("type") ? interfaceJSON.get("type").toString().replace("PT_",""):"");
					String adminStatus = interfaceJSON.has("adminStatus") ? interfaceJSON.get("adminStatus").toString():"";
					// A status is Up only when "UP" occurs after the first character; for example,
					// "X_UP" gives Up, while an empty or missing value gives Down. The same rule
					// applies to operstatus.
					interfaceJSON.put("status",adminStatus.indexOf("UP") > 0  ? "Up":"Down");
					String operationStatus = interfaceJSON.has("operStatus") ? interfaceJSON.get("operStatus").toString():"";
					interfaceJSON.put("operstatus",operationStatus.indexOf("UP") > 0  ? "Up":"Down");
					interfaceJSON.put("macaddr",interfaceJSON.has("physicalAddress") ? interfaceJSON.get("physicalAddress").toString():"");
					interfaces.put(interfaceJSON);
				}
			}
			return interfaces;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE,"### Error while getting interface details :: ",e);
		}
		return null;
	}
}
