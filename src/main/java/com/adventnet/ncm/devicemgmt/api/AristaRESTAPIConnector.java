/*
 * Talks to a network switch's JSON-RPC command endpoint over HTTP to back up its configuration,
 * run caller-supplied commands and serve the automation interface. initLoginSession posts the
 * credentials and stores the session cookie in restParams under auth_params. backupConfig reads
 * that cookie back through getAuthHeaders, and logout sends it too. Requests are runCmds envelopes
 * whose command list starts with an enable step, sent as an object carrying the enable password
 * when one is configured. processCommandResponse pairs each sent command with its result before
 * the interface and VLAN readers parse that shape, and the automation methods that take names or
 * IDs refuse values containing line breaks.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.client.util.web.ExceptionUtils;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationErrorCodes;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationException;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationUtil;
import com.adventnet.ncm.devicemgmt.api.zac.ZACAutomation;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own beyond the inherited restParams map and two constants. initRestParams
 * fills the map and initLoginSession adds auth_params. The request builders read credentials,
 * enablepassword, fileType and domain_url from it.
 */
public class AristaRESTAPIConnector extends DeviceRESTAPIConnector implements ZACAutomation {

	private static final Logger LOGGER = Logger.getLogger(AristaRESTAPIConnector.class.getName());
	/**
	 * Cookie names are matched by containing this text, and the stored header always uses this
	 * exact name, so a cookie named "MySessionId" would be sent back as "Session=<value>".
	 */
	public static final String SESSION = "Session";
	
	public AristaRESTAPIConnector (Long resourceId) {
		super(resourceId);
		
	}

	@Override
	void initRestParams(Map<String, Object> connParams) {
		restParams.putAll(connParams);
		if (connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
		}
		
	}

	@Override
	boolean initLoginSession() {
		// Posts the username and password as a JSON body to <domain_url>/login. The login counts
		// as successful only when the reply is HTTP 200, parses as a JSON object and carries
		// "Login": true. Exceptions that reach the outer catch are logged and turned into false.
		try {
			Properties authParam = new Properties();
			String domainUrl = (String) restParams.get("domain_url");
			String url = domainUrl + "/login";
			
			LOGGER.severe("############## initLoginSession url ::::  " + url);
			JSONObject jsonData = new JSONObject();
			jsonData.put("username", String.valueOf(restParams.get("username")));
			jsonData.put("password", String.valueOf(restParams.get("password")));
			
			// The response is closed by try-with-resources; an IOException from this block is only
			// logged, and the method then falls through to return false.
			try(CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, null, jsonData.toString(), null, 2)) {
					// A missing response or any status other than 200 is treated as a failed
					// login.
					if (httpResponse == null || httpResponse.getResponseCode() != 200) {
						throw new DeviceRestAPIConnectionException(2);
					}
					String rsp = httpResponse.getResponseString();
					JSONObject responseJSON=null;
					try{
						 // A body that is not a JSON object is reported the same way as a bad
						 // status.
						 responseJSON = new JSONObject(rsp);
					}
					catch (Exception e) {
						throw new DeviceRestAPIConnectionException(2);
					}
					// Only the first cookie whose name contains SESSION is used. Its value has
					// double quotes stripped and is stored as a Cookie header in a new Properties
					// under auth_params; for example, a value of "ab12" in quotes becomes
					// "Session=ab12". If no cookie matches, auth_params is not written and false
					// is returned.
					if (responseJSON.has("Login") && responseJSON.getBoolean("Login")){
							List<Cookie> cookies = httpResponse.getCookies();
							for (Cookie cookie : cookies) {
								String name = cookie.getName();
								if (name.contains(SESSION))
								{
									name = SESSION;
									authParam.put("Cookie", name + "="+cookie.getValue().replace("\"", ""));
									restParams.put("auth_params", authParam);
									return true;
								}
								
	                        }
					}
					return false;
				
			}
			catch(ConnectException exp){
	            throw new DeviceRestAPIConnectionException(2, exp.getMessage());
	        } catch (IOException ex) {
	            LOGGER.severe("Exception while closing httpResponse");
	        }
			return false;
		}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
				return false;
			}
	}

    @Override
    public Properties getExtraHeaders() {
       return new Properties();
    }

	/**
	 * backupConfig() with no arguments, below, builds and sends its own command-API request and
	 * does not call these backup hooks.
	 */
	@Override
	String getBackupURL() {
		return null;
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		return new HashMap<String, String>();
	}

	@Override
	Properties getBackupHeaders() {
		return null;
	}

	@Override
	String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
		return null;
	}

	@Override
	void logout() {
		// Sends the stored session cookie to <domain_url>/logout; headers are null if no login has
		// succeeded. Failures are only logged, so calling logout from a finally block cannot
		// replace the exception the caller is already throwing.
		Properties headers = (Properties) restParams.get("auth_params");
		try {
			String url = restParams.get("domain_url") + "/logout";
			DownloadManagerForRESTAPI.getInstance().getURLData(url, null, headers, 2);
		}  catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while init logout session :: ", ex);
		}
	}
	
	@Override
	String processPostBackup(String backupResponseData) {
		try {
			JSONObject backup = new JSONObject(backupResponseData);
			if (backup.has("result") && backup.get("result") instanceof JSONArray) {
				JSONArray result = backup.getJSONArray("result");
				if (result.length() > 1) {
					JSONObject backupJson = result.getJSONObject(1);
					if (!backupJson.has("output")) {
						return null;
					} else {
						String returnStr = backupJson.getString("output");
						// The regex matches a literal backslash followed by n, turning escaped
						// line breaks left in the text into real newlines.
						returnStr = returnStr.replaceAll("\\\\n", "\n");
						return returnStr;
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while parsing the response :: ", e);
		}
		return null;
	}
	
	@Override
	public String backupConfig() {
		
		JSONObject post_data = new JSONObject();
		post_data.put("jsonrpc", "2.0");
		post_data.put("method", "runCmds");
		// The id only has to differ between calls; it is "bkup_" followed by the current time in
		// milliseconds.
		post_data.put("id", "bkup_" + System.currentTimeMillis());
		
		JSONObject params = new JSONObject();
		params.put("format", "text");
		params.put("timestamps", false);
		params.put("autoComplete", false);
		params.put("expandAliases", false);
		params.put("includeErrorDetail", true);
		params.put("version", 1);
		
		JSONArray array = new JSONArray();
		// When an enable password is set, enable is sent as an object with cmd and input, so the
		// device receives the password as that command's input. Without the enablepassword key, or
		// with a blank value, plain "enable" is sent.
		if (restParams.containsKey("enablepassword")) {
			String enablePwd = String.valueOf(restParams.get("enablepassword"));
			if (enablePwd == null || enablePwd.trim().isEmpty()) {
				array.put("enable");
			}
			else {
				JSONObject enablePasswordJson = new JSONObject();
				enablePasswordJson.put("cmd", "enable");
				enablePasswordJson.put("input", enablePwd);
				array.put(enablePasswordJson);
			}
		}
		else {
			array.put("enable");
		}
		
		// A fileType of "Startup", in any letter case, selects the startup configuration; any
		// other value, or no value, selects the running configuration.
		if (restParams.containsKey("fileType") && "Startup".equalsIgnoreCase((String) restParams.get("fileType"))) {
			array.put("show startup-config");
		}
		else {
			array.put("show running-config");
		}
		
		params.put("cmds", array);
		
		post_data.put("params", params);
		String apiURL = "/command-api";
		Properties authHeaders = getAuthHeaders();
		String postJSONData = post_data.toString();
		String domainURL = (String) restParams.get("domain_url");
		String completeURL = domainURL + apiURL;
		String backupResponse = DownloadManagerForRESTAPI.getInstance().getURLData(completeURL,null, postJSONData, authHeaders, 2);
		return processPostBackup(backupResponse);
	}

	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		throw new DeviceRestAPIConnectionException(12);
	}

	@Override
	Properties getAuthHeaders() {
		return (Properties) restParams.get("auth_params");
	}


	@Override
	public Map<String, Map<String, Object>> getSupportedOperations ()  {
		// Copies the shared operations map before removing UPLOAD, so the map held by
		// NCMRESTSupportedOperations keeps its entry.
		Map<String, Map<String, Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
		operationsMap.remove(NCMRESTSupportedOperations.UPLOAD.getOperationName());
		return operationsMap;
	}

	@Override
	public String processJSONDataForGeneralOperation (String json, NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException {	
		if (json == null) {
			return null;
		}
		
		JSONObject cmdArrayJSON = new JSONObject(json);
		// NCMACTION handlers replace cmds with configuration lines that already begin with plain
		// "enable". insertEnable then leaves the list alone, and the loop below converts that
		// enable when a password is set.
		if (cmdArrayJSON.has("NCMACTION")) {
			handleCustomAction(cmdArrayJSON);
		}
		
		JSONObject post_data = new JSONObject();
		post_data.put("jsonrpc", "2.0");
		post_data.put("method", "runCmds");
		post_data.put("id", "bkup_" + System.currentTimeMillis());
		
		JSONObject params = new JSONObject();
		if(restApiObj.getResponseType() != null && "TEXT".equalsIgnoreCase(restApiObj.getResponseType())) {
			params.put("format", "text");
		} else {
			params.put("format", "json");
		}
		
		params.put("timestamps", false);
		params.put("autoComplete", false);
		params.put("expandAliases", false);
		params.put("includeErrorDetail", true);
		params.put("version", 1);
		
		JSONArray cmdArray = cmdArrayJSON.getJSONArray("cmds");
		
		JSONArray cmdArrayProcessed = new JSONArray();
		// insertEnable changes cmdArray in place, so the loop below also sees any enable it added.
		insertEnable(cmdArray);
		for(int i = 0; i < cmdArray.length(); i++) {
			// Non-string entries, such as objects that already carry cmd and input, are passed
			// through unchanged.
			if (cmdArray.get(i) instanceof String) {
				String cmd = cmdArray.get(i).toString();
				// Both "enable" and "en" are recognised. For example, ["show vlan"] with an enable
				// password set becomes [{"cmd":"enable","input":<password>}, "show vlan"].
				if (cmd.trim().equalsIgnoreCase("enable") || cmd.trim().equalsIgnoreCase("en") ) {
					String enablePwd = String.valueOf(restParams.get("enablepassword"));
					if (enablePwd == null || enablePwd.trim().isEmpty()) {
						cmdArrayProcessed.put(cmd);
					}
					else {
						JSONObject enablePasswordJson = new JSONObject();
						enablePasswordJson.put("cmd", "enable");
						enablePasswordJson.put("input", enablePwd);
						cmdArrayProcessed.put(enablePasswordJson);
					}
				}
				else {
					cmdArrayProcessed.put(cmd);
				}
			}
			else {
				cmdArrayProcessed.put(cmdArray.get(i));
			}
		}
		

		params.put("cmds", cmdArrayProcessed);
		
		post_data.put("params", params);

        return post_data.toString();
		
	}
	
	/**
	 * Each known action rewrites cmds on the same JSONObject with "enable", "configure" and the
	 * generated lines. An unknown action matches no case and leaves cmds as the caller supplied
	 * it.
	 */
	private void handleCustomAction (JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		String action = cmdArrayJSON.getString("NCMACTION");
		switch(action) {
			case "PBR_CONFIG":
				handlePBRConfig(cmdArrayJSON);
				break;
			case "ACL_CONFIG":
				handleACLConfig(cmdArrayJSON);
				break;
			case "CREATE_VLAN":
				handleCreateVLAN(cmdArrayJSON);
				break;
			case "TAG_UPDATE":
				handleTAGUpdate(cmdArrayJSON);
				break;
			case "TAG_CHANGE":
				handleTAGChange(cmdArrayJSON);
				break;
		}
	}
	
	/**
	 * Builds switchport lines for each entry in changeInterfaces according to changeAction. ATT
	 * sets the trunk native VLAN, allowed VLANs and trunk mode and removes the access VLAN. TTA
	 * sets the access VLAN and removes the trunk settings, and ATA only sets the access VLAN. Each
	 * VLAN value is read from its plain key, and from its ...Select key only when the plain key is
	 * absent.
	 */
	private void handleTAGChange(JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		JSONArray cmd = new JSONArray();
		try {
			String nativeId = cmdArrayJSON.has("NativeVLANId") ? cmdArrayJSON.getString("NativeVLANId") : null;
			if (nativeId == null) {
				nativeId = cmdArrayJSON.has("NativeVLANIdSelect") ? cmdArrayJSON.getString("NativeVLANIdSelect") : null;
			}
			String access = cmdArrayJSON.has("AccessVLANId") ? cmdArrayJSON.getString("AccessVLANId") : null;
			if (access == null) {
				access = cmdArrayJSON.has("AccessVLANIdSelect") ? cmdArrayJSON.getString("AccessVLANIdSelect") : null;
			}
			String allowed = cmdArrayJSON.has("AllowedVLANId") ? cmdArrayJSON.getString("AllowedVLANId") : null;
			if (allowed == null) {
				allowed = cmdArrayJSON.has("AllowedVLANIdSelect") ? cmdArrayJSON.getString("AllowedVLANIdSelect") : null;
			}
			
			String action = cmdArrayJSON.has("changeAction") ? cmdArrayJSON.getString("changeAction") : null;
			if (action == null || action.isEmpty()) {
				throw new DeviceRestAPIConnectionException(17, "Action Type missing");
			}
			JSONArray interfaceArray = cmdArrayJSON.getJSONArray("changeInterfaces");
			for (int i = 0; i < interfaceArray.length(); i++) {
				try {
					JSONObject object = interfaceArray.getJSONObject(i);
					String interfaceName = null;
					if (object.has("changeInterface")) {
						interfaceName  = object.getString("changeInterface");
					}
					else {
						// Without a changeInterface key, the value of the object's first key is
						// taken as the interface name. An empty object makes next() throw, which
						// is logged, and that entry is skipped.
						interfaceName = object.getString((String)object.keys().next());
					}
					if (interfaceName == null || interfaceName.isEmpty()) {
						continue;
					}
					if ("ATT".equalsIgnoreCase(action)) {
						// For ATT, an interface adds lines only when both the allowed and native
						// values are non-empty. For example, interface "Ethernet1", native "10"
						// and allowed "10,20" give the interface line, native and allowed lines,
						// trunk mode, removal of the access VLAN and exit.
						if (allowed != null && nativeId != null && !allowed.isEmpty() && !nativeId.isEmpty()) {
							cmd.put("interface " + interfaceName);
							cmd.put("Switchport Trunk Native Vlan " + nativeId);
							cmd.put("Switchport Trunk Allowed Vlan " + allowed);
							cmd.put("Switchport Mode Trunk");
							cmd.put("no Switchport Access Vlan");
							cmd.put("exit");
							
						}
					}
					else if ("TTA".equalsIgnoreCase(action)) {
						if (access != null && !access.isEmpty()) {
							cmd.put("interface " + interfaceName);
							cmd.put("Switchport Access Vlan " + access);
							cmd.put("no Switchport Trunk Native Vlan");
							cmd.put("no Switchport Trunk Allowed Vlan");
							cmd.put("no Switchport Mode Trunk");
							cmd.put("exit");
						}
					}
					else if ("ATA".equalsIgnoreCase(action)) {
						if (access != null && !access.isEmpty()) {
							cmd.put("interface " + interfaceName);
							cmd.put("Switchport Access Vlan " + access);
							cmd.put("exit");
						}
					}
					else {
						throw new DeviceRestAPIConnectionException(17, "Invalid Action Type");
					}
				}
				catch (DeviceRestAPIConnectionException ex) {
					throw ex;
				}
				catch (Exception e) {
					LOGGER.severe("Invalid interface configuration");
				}
			}
			
			// Interfaces with missing VLAN values add no lines, so at least one line must have
			// been produced or the request is rejected with code 17.
			if (cmd.isEmpty()) {
				throw new DeviceRestAPIConnectionException(17, "Invalid data for tag change");
			}
			
			// The generated lines are placed after enable and configure so they run in
			// configuration mode.
			JSONArray cmds = new JSONArray();
			cmds.put("enable");
			cmds.put("configure");
			cmds.putAll(cmd);
			
			cmdArrayJSON.put("cmds", cmds);
			LOGGER.severe("commands to run :: " +cmds);
		} 
		catch (Exception e) {
			throw new DeviceRestAPIConnectionException(17, "Invalid data for tag change");
		}
	}
	
	/**
	 * Adds lines that change the trunk allowed list of each interface in tagInterfaces, with
	 * tagAction inserted verbatim before the VLAN. For example, tagAction "add", VLAN "30" and
	 * interface "Ethernet2" give "Switchport trunk allowed vlan add 30". A missing tagAction key
	 * throws, and a request with no VLAN or no usable interface is rejected with code 17.
	 */
	private void handleTAGUpdate(JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		JSONArray cmd = new JSONArray();
		try {
			String vlanId = cmdArrayJSON.has("tagVLANId") ? cmdArrayJSON.getString("tagVLANId") : null;
			if (vlanId == null) {
				vlanId = cmdArrayJSON.has("tagVLANIdSelect") ? cmdArrayJSON.getString("tagVLANIdSelect") : null;
			}
			String action = cmdArrayJSON.getString("tagAction");
			if (vlanId != null && !vlanId.isEmpty()) {
				JSONArray interfaceArray = cmdArrayJSON.getJSONArray("tagInterfaces");
				for (int i = 0; i < interfaceArray.length(); i++) {
					try {
						JSONObject object = interfaceArray.getJSONObject(i);
						String interfaceName = null;
						if (object.has("tagInterface")) {
							interfaceName  = object.getString("tagInterface");
						}
						else {
							// Without a tagInterface key, the first key's value is taken as the
							// name; an empty object throws, which is logged, and that entry is
							// skipped.
							interfaceName = object.getString((String)object.keys().next());
						}
						if (interfaceName == null || interfaceName.isEmpty()) {
							continue;
						}
						cmd.put("interface " + interfaceName);
						cmd.put("Switchport trunk allowed vlan "+ action +" " + vlanId);
						cmd.put("exit");
					}
					catch (Exception e) {
						LOGGER.severe("Invalid interface configuration");
					}
				}
			}
			
			if (cmd.isEmpty()) {
				throw new DeviceRestAPIConnectionException(17, "Invalid data for tag update");
			}
			
			JSONArray cmds = new JSONArray();
			cmds.put("enable");
			cmds.put("configure");
			cmds.putAll(cmd);
			
			cmdArrayJSON.put("cmds", cmds);
			LOGGER.severe("commands to run :: " +cmds);
		} 
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid data for tag update");
		}
	}
	
	/**
	 * Builds a VLAN definition followed by optional interface, VXLAN and BGP sections. vlanId and
	 * vlanName must both be present and non-empty. Problems in the VXLAN and BGP sections are
	 * logged and skipped instead of failing the request, and lines already appended by a BGP
	 * section that fails part way stay in the list.
	 */
	private void handleCreateVLAN(JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		JSONArray cmd  = new JSONArray();
		String vlanId;
		try {
			vlanId = cmdArrayJSON.getString("vlanId");
			String vlanName = cmdArrayJSON.getString("vlanName");
			if (vlanId.isEmpty() || vlanName.isEmpty()) {
				throw new DeviceRestAPIConnectionException(17, "VLAN ID and/or VLAN Name is invalid");
			}
			cmd.put("vlan " + vlanId);
			cmd.put("name " + vlanName);
			cmd.put("exit");
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "VLAN ID and/or VLAN Name is invalid");
		}
		String interfaceName = null;
		if (cmdArrayJSON.has("interface")) {
			interfaceName = cmdArrayJSON.getString("interface");
		}
		else if (cmdArrayJSON.has("interfaceSelect")) {
			interfaceName = cmdArrayJSON.getString("interfaceSelect");
		}
		try {
			// Interface sub-commands are collected in tempCmd first, so the interface line and its
			// exit are emitted only when at least one of desc, mtu, timeout, helperAddress or
			// virtualIP is non-empty.
			if (interfaceName != null && !interfaceName.isEmpty()) {
				boolean addInterfaceConfig = false;
				JSONArray tempCmd = new JSONArray();
				if (cmdArrayJSON.has("desc")) {
					String desc = cmdArrayJSON.getString("desc");
					if (!desc.isEmpty()) {
						tempCmd.put("description " + desc);
						addInterfaceConfig = true;
					}
				}
				if (cmdArrayJSON.has("mtu")) {
					String mtu = cmdArrayJSON.getString("mtu");
					if (!mtu.isEmpty()) {
						tempCmd.put("mtu " + mtu);
						addInterfaceConfig = true;
					}
				}
				
				if (cmdArrayJSON.has("timeout")) {
					String timeOut = cmdArrayJSON.getString("timeout");
					if (!timeOut.isEmpty()) {
						tempCmd.put("arp aging timeout " + timeOut);
						addInterfaceConfig = true;
					}
				}
				
				if (cmdArrayJSON.has("helperAddress")) {
					String helperAddress = cmdArrayJSON.getString("helperAddress");
					if (!helperAddress.isEmpty()) {
						tempCmd.put("ip helper-address " + helperAddress);
						addInterfaceConfig = true;
					}
				}
				
				if (cmdArrayJSON.has("virtualIP")) {
					String virtualAddress = cmdArrayJSON.getString("virtualIP");
					if (!virtualAddress.isEmpty()) {
						tempCmd.put("ip address virtual " + virtualAddress);
						addInterfaceConfig = true;
					}
				}
				if (addInterfaceConfig) {
					cmd.put("interface " + interfaceName);
					cmd.putAll(tempCmd);
					cmd.put("exit");
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid interface details");
		}
		
		try {
			String vInterface = cmdArrayJSON.has("virtualInterface") ? cmdArrayJSON.getString("virtualInterface") : null;
			String vni = cmdArrayJSON.has("vni") ? cmdArrayJSON.getString("vni") : null;
			if (vInterface != null && vni != null && !vInterface.isEmpty() && !vni.isEmpty()) {
				cmd.put("interface " + vInterface);
				// Maps this VLAN to the given VNI under the named virtual interface; for example,
				// vlanId "10" and vni "10010" give "vxlan vlan 10 vni 10010".
				cmd.put("vxlan vlan " +vlanId +" vni " + vni);
				cmd.put("exit");
			}
		}
		catch (Exception e) {
			LOGGER.severe("Invalid VXLAN Configuration. Skipping it.");
		}
		
		try {
			String bgpID = cmdArrayJSON.has("bgpID") ? cmdArrayJSON.getString("bgpID") : null;
			if (bgpID != null && !bgpID.isEmpty()) {
				cmd.put("router bgp "+ bgpID);
				// addVLAN and addCheck go through getBoolean, so a value that is neither a boolean
				// nor the text true or false throws, and the rest of the BGP lines are skipped.
				boolean addVLAN = cmdArrayJSON.has("addVLAN") && cmdArrayJSON.getBoolean("addVLAN");
				if (addVLAN) {
					cmd.put("vlan " +vlanId);
				}
				String rd = cmdArrayJSON.has("rd") ? cmdArrayJSON.getString("rd") : null;
				if (rd != null && !rd.isEmpty()) {
					cmd.put("rd " + rd);
				}
				boolean addCheck = cmdArrayJSON.has("addCheck") && cmdArrayJSON.getBoolean("addCheck");
				if (addCheck) {
					String routeTarget = cmdArrayJSON.has("route-target") ? cmdArrayJSON.getString("route-target") : null;
					if (routeTarget != null) {
						// The value is the vlanId, a colon, then the vlanId written twice. For
						// example, route-target "both" and vlanId "10" give "route-target both
						// 10:1010".
						cmd.put("route-target " + routeTarget + " " + vlanId + ":" + vlanId + vlanId);
					}
					String redistribution = cmdArrayJSON.has("redistribution") ? cmdArrayJSON.getString("redistribution") : null;
					if (redistribution != null) {
						cmd.put("redistribute " + redistribution);
					}
				}
				
				// exit is emitted whether or not the vlan line was added. The Address-Family and
				// network lines follow only when both values are non-empty, and they close with
				// their own exit.
				cmd.put("exit");
				String network = cmdArrayJSON.has("network") ? cmdArrayJSON.getString("network") : null;
				String addressFamily = cmdArrayJSON.has("addressFamily") ? cmdArrayJSON.getString("addressFamily") : null;
				if (network != null && !network.isEmpty() && addressFamily != null && !addressFamily.isEmpty()) {
					cmd.put("Address-Family " +addressFamily); 	
					cmd.put("network " +network);
					cmd.put("exit");
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Invalid BGP Configuration. Skipping it.");
		}
		
		if (!cmd.isEmpty()) {
			JSONArray cmds = new JSONArray();
			cmds.put("enable");
			cmds.put("configure");
			cmds.putAll(cmd);
			cmdArrayJSON.put("cmds", cmds);
			LOGGER.severe("commands to run :: " +cmds);
		}
		else {
			throw new DeviceRestAPIConnectionException(17, "Invalid data VLAN Creation");
		}
	}
	
	/**
	 * Builds an access list from the aclSeq entries and can bind it to an interface. The name
	 * comes from aclName, or from aclNameStr when aclName is absent. With a name, at least one
	 * entry with a non-empty aclSeqno and aclDetails is required, and each becomes "<seq> <action>
	 * <details>"; for example, 10, permit and "ip any any" give "10 permit ip any any". Without a
	 * name nothing is generated, and the request fails with code 17.
	 */
	private void handleACLConfig(JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		JSONArray cmd = new JSONArray();
		String aclName=null;
		try {
			if (cmdArrayJSON.has("aclName")) {
				aclName = cmdArrayJSON.getString("aclName");
			}
			else if (cmdArrayJSON.has("aclNameStr")) {
				aclName = cmdArrayJSON.getString("aclNameStr");
			}
			if (aclName != null && !aclName.isEmpty()) {
				cmd.put("ip access-list " + aclName);
				boolean seqAdded = false;
				try {
						// A missing or non-array aclSeq adds no entries, which then fails the
						// seqAdded check below.
						if (cmdArrayJSON.has("aclSeq") && cmdArrayJSON.get("aclSeq") instanceof JSONArray) {
						JSONArray aclSequences = cmdArrayJSON.getJSONArray("aclSeq");
						for (int i = 0; i < aclSequences.length(); i++) {
							try {
								JSONObject aclSeq = aclSequences.getJSONObject(i);
								String details = aclSeq.getString("aclDetails");
								String seq = aclSeq.getString("aclSeqno");
								if (seq.isEmpty() || details.isEmpty()) {
									continue;
								}
								String action = aclSeq.getString("aclAction");
								cmd.put(seq + " " + action + " "+ details);
								seqAdded = true;
								
							}
							catch (Exception e) {
								LOGGER.severe("Invalid ACL configuration data");
								continue;
							}
						}
					}
					
					
					cmd.put("exit");
				}
				catch (Exception e) {
					LOGGER.severe("Exception :: " +e);
					throw new DeviceRestAPIConnectionException(17, "Invalid data for ACL Configuration");
				}
				if (!seqAdded) {
					throw new DeviceRestAPIConnectionException(17, "Invalid data for ACL Configuration");
				}
			}
			if (aclName != null && !aclName.isEmpty()) {
				String interfaceName = null;
				if (cmdArrayJSON.has("interface")) {
					interfaceName = cmdArrayJSON.getString("interface");
				}
				else if (cmdArrayJSON.has("interfaceStr")) {
					interfaceName = cmdArrayJSON.getString("interfaceStr");
				}
				if (interfaceName != null && !interfaceName.isEmpty()) {
					// interfaceAction is appended verbatim after the list name, for example "in".
					// A missing key throws, and the whole request fails with code 17.
					String interfaceAction = cmdArrayJSON.getString("interfaceAction");
					cmd.put("interface " + interfaceName);
					cmd.put("ip access-group "+aclName +" " +interfaceAction);
				}
			}
			if (cmd.isEmpty()) {
				throw new DeviceRestAPIConnectionException(17, "Invalid data for ACL Configuration");
			}
			
			JSONArray cmds = new JSONArray();
			cmds.put("enable");
			cmds.put("configure");
			cmds.putAll(cmd);
			
			cmdArrayJSON.put("cmds", cmds);
			LOGGER.severe("commands to run :: " +cmds);
		} 
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid data for ACL Configuration");
		}
	}
	
	/**
	 * Builds policy-based-routing configuration in four stages appended to one list: class-map
	 * entries, policy-map entries with an optional next hop, service-policy bindings on
	 * interfaces, and BGP neighbor route-maps. The classMapName and policyMapName keys must be
	 * present, because getString throws otherwise and that stage fails with code 17; the last two
	 * stages are optional. Malformed entries in any of the arrays are logged and skipped, and at
	 * least one line must result overall.
	 */
	private void handlePBRConfig(JSONObject cmdArrayJSON) throws DeviceRestAPIConnectionException {
		JSONArray cmd = new JSONArray();
		try {
			String classMapName = cmdArrayJSON.getString("classMapName");
			if (classMapName != null && !classMapName.isEmpty()) {
				cmd.put("class-map type pbr match-any " +classMapName);
				if ((cmdArrayJSON.has("classSeq") && cmdArrayJSON.get("classSeq") instanceof JSONArray)) {
					JSONArray classSequences = cmdArrayJSON.getJSONArray("classSeq");
					for (int i = 0; i < classSequences.length(); i++) {
						try {
							JSONObject classSequence = (JSONObject) classSequences.get(i);
							String seqNo = classSequence.getString("classSeqNo");
							String accessGroupName = classSequence.getString("accessGroupName");
							if (seqNo.isEmpty() || accessGroupName.isEmpty()) {
								continue;
							}
							// Each class entry matches an access group; for example, seq "10" and
							// group "ACL1" give "10 match ip access-group ACL1".
							cmd.put(seqNo + " match ip access-group " + accessGroupName);
						}
						catch (Exception e) {
							LOGGER.severe("Invalid Class Sequence Configuration");
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid class sequence format");
		}
		
		try {
			String policyMapName = cmdArrayJSON.getString("policyMapName");
			if (policyMapName != null && !policyMapName.isEmpty()) {
				cmd.put("policy-map type pbr " +policyMapName);
				if ((cmdArrayJSON.has("policySeq") && cmdArrayJSON.get("policySeq") instanceof JSONArray)) {
					JSONArray policySequences = cmdArrayJSON.getJSONArray("policySeq");
					for (int i = 0; i < policySequences.length(); i++) {
						try {
							JSONObject policySequence = (JSONObject) policySequences.get(i);
							String seqNo = policySequence.getString("policySeqNo");
							String className = policySequence.getString("policyClassName");
							String nextHop = policySequence.has("nextHop") ? policySequence.getString("nextHop") : null;
							if (seqNo.isEmpty() || className.isEmpty()) {
								continue;
							}
							cmd.put(seqNo + " class " + className);
							if (nextHop != null && !nextHop.isEmpty()) {
								// The next-hop line is placed directly after its class line.
								cmd.put("set nexthop recursive " + nextHop);
							}
						}
						catch (Exception e) {
							LOGGER.severe("Invalid Policy Sequence Configuration");
						}
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid policy sequence format");
		}
		
		try {
			if ((cmdArrayJSON.has("servicePolicy") && cmdArrayJSON.get("servicePolicy") instanceof JSONArray)) {
				JSONArray policies = cmdArrayJSON.getJSONArray("servicePolicy");
				for (int i = 0; i < policies.length(); i++) {
					try {
						JSONObject policy = (JSONObject) policies.get(i);
						String interfaceName = null;
						String policyName = null;
						if (policy.has("interfaceName")) {
							interfaceName = policy.getString("interfaceName");
						}
						else  if (policy.has("interfaceNameStr")) {
							interfaceName = policy.getString("interfaceNameStr");
						}
						
						if (policy.has("servicePolicyName")) {
							policyName = policy.getString("servicePolicyName");
						}
						
						// An interface name is taken from interfaceName, or from interfaceNameStr
						// when it is absent. A binding is emitted only when both the interface and
						// the policy name are non-empty.
						if (interfaceName != null && policyName != null && (!interfaceName.isEmpty()) && (!policyName.isEmpty())) {
							cmd.put("interface " + interfaceName);
							cmd.put("service-policy type pbr input " +policyName);
						}
					}
					catch (Exception e) {
						LOGGER.severe("Invalid service policy configuration");
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid service policy configuration format");
		}
		
		try {
			if ((cmdArrayJSON.has("bgpConfig") && cmdArrayJSON.get("bgpConfig") instanceof JSONArray)) {
				JSONArray bgpConfig = cmdArrayJSON.getJSONArray("bgpConfig");
				for (int i = 0; i < bgpConfig.length(); i++) {
					try {
						JSONObject config = (JSONObject) bgpConfig.get(i);
						String bgpID = null;
						JSONArray neighbours = null;
						if (config.has("bgpID")) {
							bgpID = config.getString("bgpID");		
						}
						if (config.has("neighbours")) {
							neighbours = config.getJSONArray("neighbours");
						}
						
						// A BGP entry needs a non-empty bgpID and a non-empty neighbours array.
						// "router bgp" is emitted once per entry, just before its first usable
						// neighbour, so an entry without a usable neighbour adds nothing.
						if (bgpID == null || neighbours == null || bgpID.isEmpty() || neighbours.isEmpty()) {
							continue;
						}
						
						boolean bgpCmdAdded = false;
						for (int j = 0; j < neighbours.length(); j++) {
							try {
								JSONObject value = neighbours.getJSONObject(j);
								String neighbour = value.getString("neighbour");
								String routeMapName = value.getString("routeMapName");
								String action = value.getString("action");
								if (neighbour != null && !neighbour.isEmpty() && routeMapName != null && !routeMapName.isEmpty()) {
									if (!bgpCmdAdded) {
										bgpCmdAdded = true;
										cmd.put("router bgp " +bgpID);
									}
									// For example, neighbour "peer1", route map "RM1" and action
									// "in" give "neighbor peer1 route-map RM1 in".
									cmd.put("neighbor " + neighbour +" route-map " +routeMapName +" " +action);
								}
							}
							catch (Exception e) {
								LOGGER.severe("Invalid neighbour configuration");
							}
						}
					}
					catch (Exception e) {
						LOGGER.severe("Invalid BGP Configuration");
					}
				}
			}
		}
		catch (Exception e) {
			LOGGER.severe("Exception :: " +e);
			throw new DeviceRestAPIConnectionException(17, "Invalid BGP configuration format");
		}
		
		if (!cmd.isEmpty()) {
			JSONArray cmds = new JSONArray();
			cmds.put("enable");
			cmds.put("configure");
			cmds.putAll(cmd);
			
			cmdArrayJSON.put("cmds", cmds);
			LOGGER.severe("commands to run :: " +cmds);
		}
		else {
			throw new DeviceRestAPIConnectionException(17, "Invalid data for PBR Configuration");
		}
		
	}
	
	/**
	 * Shifts every element one place to the right and writes "enable" at index 0, unless the first
	 * element is already the string enable or en in any letter case. The loop runs from the end,
	 * so no element is overwritten before it is copied. For example, ["show version"] becomes
	 * ["show version","show version"] and then ["enable","show version"], and an empty array
	 * becomes ["enable"]. A leading JSONObject, even an enable object, still gets "enable"
	 * inserted before it.
	 */
	private void insertEnable (JSONArray cmdArray) {
		if (cmdArray.isEmpty() || !(cmdArray.get(0) instanceof String) || !("enable".equalsIgnoreCase((String) cmdArray.get(0)) || "en".equalsIgnoreCase((String) cmdArray.get(0)) )) {
			for (int index = cmdArray.length(); index > 0; index--) {
				cmdArray.put(index, cmdArray.get(index - 1));
			}
			cmdArray.put(0, "enable");
		}
	}
	
	@Override
	public String processCommandResponse (String response, NCMRestApiObject restApiObj) {
		if (response == null) {
			return null;
		}
		String returnStr = super.processCommandResponse(response, restApiObj);
		if (returnStr != null && !returnStr.equals(response)) {
			return returnStr;
		}
		
		// This runs before the pairing, so an echoed-password warning entry does not shift the
		// results out of line with the commands.
		response = removeEnablePasswordFromResponse(response);
		
		try {
			JSONObject devResponse = new JSONObject(response);
			if (devResponse.has("error")) {
				JSONObject errorResponse = devResponse.getJSONObject("error");
				return errorResponse.toString(3);
			}
			if (devResponse.has("result") && devResponse.get("result") instanceof JSONArray) {
				JSONArray result = devResponse.getJSONArray("result");
				String post_jsonData = restApiObj.getPostJsonData();
				if (post_jsonData == null || post_jsonData.trim().isEmpty()) {
					return result.toString();
				} else {
					try {
						JSONObject cmdArrayJSON = new JSONObject(post_jsonData);
						boolean textResponse = false;
						if (restApiObj.getResponseType() != null && "TEXT".equalsIgnoreCase(restApiObj.getResponseType())) {
							textResponse = true;
						}
						final JSONArray cmdArray;
						// Commands sit at the top level in the objects built by the interface and
						// VLAN requests, and under params in the JSON-RPC envelope form.
						if (cmdArrayJSON.has("cmds")) {
							cmdArray = cmdArrayJSON.getJSONArray("cmds");
						} else {
							cmdArray = cmdArrayJSON.getJSONObject("params").getJSONArray("cmds");
						}
						JSONArray cmdArrayProcessed = new JSONArray();
						try {
							// With an enable password set, a leading enable, whether plain or an
							// object, is dropped from the command list so that it lines up with
							// the result list once the warning entry is gone.
							if (!cmdArray.isEmpty()) {
								String enablePwd = String.valueOf(restParams.get("enablepassword"));
								if (cmdArray.get(0) instanceof String) {
									if (enablePwd != null && !enablePwd.trim().isEmpty()
											&& "enable".equalsIgnoreCase((String) cmdArray.get(0))) {
										cmdArray.remove(0);
									}
								} else if (cmdArray.get(0) instanceof JSONObject) {
									JSONObject obj = (JSONObject) cmdArray.get(0);
									if (enablePwd != null && !enablePwd.trim().isEmpty() && obj.has("cmd")
											&& (obj.get("cmd") instanceof String)
											&& "enable".equalsIgnoreCase(obj.getString("cmd"))) {
										cmdArray.remove(0);
									}
								}
							}
						} catch (Exception e) {
							LOGGER.severe("No enable password");
						}
						if (!textResponse) {
							// Pairing happens only when both lists have the same length; otherwise
							// an empty array "[]" is returned. In json mode each command keys its
							// whole result object, as in [{"show vlan": {...}}], which is the
							// shape processInterfaceResponse and processVlanResponse read.
							if (cmdArray.length() == result.length()) {
								for (int i = 0; i < cmdArray.length(); i++) {
									String cmd = cmdArray.get(i).toString();
									JSONObject responseObj = result.getJSONObject(i);
									JSONObject cmdResponse = new JSONObject();
									cmdResponse.put(cmd, responseObj);
									cmdArrayProcessed.put(cmdResponse);
								}
							}
							return cmdArrayProcessed.toString(2);
						} else {
							// In text mode only each result's output text is kept, and the pairs
							// are rendered through getIntendTextForJson starting at indent level
							// 1.
							if (cmdArray.length() == result.length()) {
								for (int i = 0; i < cmdArray.length(); i++) {
									String cmd = cmdArray.get(i).toString();
									JSONObject responseObj = result.getJSONObject(i);
									JSONObject cmdResponse = new JSONObject();
									cmdResponse.put(cmd, responseObj.get("output"));
									cmdArrayProcessed.put(cmdResponse);
								}
							}
							StringBuilder builder = new StringBuilder();
							getIntendTextForJson(builder, cmdArrayProcessed, 1);
							return builder.toString();
						}
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "### Error while parsing the response :: ", e);
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while parsing the response :: ", e);
		}
		return returnStr;
	
	}
	
	/**
	 * When an enable password is set and the first result entry's text contains the
	 * echoed-password warning, that entry is removed and the response is re-serialised. In every
	 * other case, including unparsable JSON, an empty result or a first entry that is not an
	 * object, the original string is returned.
	 */
	private String removeEnablePasswordFromResponse(String response) {
		try {
			String enablePwd = String.valueOf(restParams.get("enablepassword"));
			if (enablePwd == null || enablePwd.trim().isEmpty()) {
				return response;
			}
			
			JSONObject responseObject = new JSONObject(response);
			if (!responseObject.has("result") || !(responseObject.get("result") instanceof JSONArray)) {
				return response;
			}
			
			JSONArray result = responseObject.getJSONArray("result");
			JSONObject obj = (JSONObject) result.get(0);
			if (!obj.toString().contains("Warning: Password input may be echoed.")) {
				return response;
			}
			
			result.remove(0);
			responseObject.put("result", result);
			
			return responseObject.toString();
			
		}
		catch (Exception e) {
			LOGGER.severe("Exception while removing enable password response.");
		}
		
		return response;
	}
	
	@Override
	public NCMRestApiObject getInterfaceApiObject() {
		JSONObject params = new JSONObject();
		JSONArray array = new JSONArray();
		array.put("show interfaces");
		params.put("cmds", array);
		params.put("format", "json");
		return new NCMRestApiObject( "/command-api", 2, params.toString() , null);
	}
	
	@Override
	public JSONArray processInterfaceResponse(String responseStr) {
		JSONArray devResponse = new JSONArray(responseStr);
		JSONArray interfaces = new JSONArray();
		JSONObject interfaceResult = devResponse.getJSONObject(0);
		JSONObject showInterfaceResult = interfaceResult.getJSONObject("show interfaces");
		JSONObject interfacesJSON = showInterfaceResult.getJSONObject("interfaces");
		for (String key : interfacesJSON.keySet()) {
			JSONObject interfaceJSON = interfacesJSON.getJSONObject(key);
			// Only the primary address of the first interfaceAddress entry is used; interfaces
			// without one get an empty ip.
			String ip = "";
			if (interfaceJSON.has("interfaceAddress")) {
				JSONArray arr = interfaceJSON.getJSONArray("interfaceAddress");
				if (!arr.isEmpty()) {
					JSONObject obj = arr.getJSONObject(0);
					if (obj.has("primaryIp")) {
						obj = obj.getJSONObject("primaryIp");
						if (obj.has("address")) {
							ip = obj.getString("address");
						}
					}
				}
			}
			// The fields are added to the device's own interface object, so all of its original
			// keys remain next to the normalised ones.
			interfaceJSON.put("name", interfaceJSON.has("name") ? interfaceJSON.get("name").toString() : "");
			interfaceJSON.put("description", interfaceJSON.has("description") ? interfaceJSON.get("description").toString() : "");
			interfaceJSON.put("ip", ip);
			interfaceJSON.put("type", interfaceJSON.has("hardware") ? interfaceJSON.get("hardware").toString() : "");
			interfaceJSON.put("status", interfaceJSON.has("interfaceStatus") ? interfaceJSON.get("interfaceStatus").toString() : "");
			interfaceJSON.put("macaddr", interfaceJSON.has("physicalAddress") ? interfaceJSON.get("physicalAddress").toString() : "");
			interfaces.put(interfaceJSON);
		}
		return interfaces;
	}
	
	public NCMRestApiObject getVlanApiObject() {
		JSONObject params = new JSONObject();
		JSONArray array = new JSONArray();
		array.put("show vlan");
		params.put("cmds", array);
		params.put("format", "json");
		return new NCMRestApiObject( "/command-api", 2, params.toString() , null);
	}
	
	/**
	 * Expects the same paired shape as the interface reader, keyed by "show vlan". Each VLAN
	 * object gets its map key as id, so key "10" yields id "10". Null or unparsable input returns
	 * null, which getVLANS reports as an unexpected error.
	 */
	private JSONArray processVlanResponse (String responseStr) {
		if (responseStr == null) {
			return null;
		}
		
		try {
			JSONArray devResponse = new JSONArray(responseStr);
			JSONArray vlans = new JSONArray();
			JSONObject vlanResult = devResponse.getJSONObject(0);
			JSONObject responseJSON = vlanResult.getJSONObject("show vlan").getJSONObject("vlans");
			for (String key : responseJSON.keySet()) {
				JSONObject vlanJSON = responseJSON.getJSONObject(key);
				vlanJSON.put("id", key);
				vlans.put(vlanJSON);
			}
			return vlans;
		}
		catch (Exception e ) {
			// unparsable response is reported to the caller as null
		}
		return null;
	}
	
	@Override
	HashMap<String, String> getLoginPostParameters() {
		return new HashMap<String, String>();
	}

	@Override
	public JSONArray getInterfaces() throws NCMRESTZACAutomationException {
		
		NCMRestApiObject restApiObject = getInterfaceApiObject();
		try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
			if (response == null) {
				LOGGER.severe("AristaRESTAPIConnector :: getInterfaces :: Received null response");
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
			
			responseStr = processCommandResponse(responseStr, restApiObject);
			JSONArray jsonArray = processInterfaceResponse(responseStr);
			JSONArray interfaceNames = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject interfaceObject = jsonArray.getJSONObject(i);
				interfaceNames.put(interfaceObject.getString("name"));
			}
			
			return interfaceNames;
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (DeviceRestAPIConnectionException exp) {
			throw new NCMRESTZACAutomationException(exp.getMessage());
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getInterfaces :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		finally {
			logout();
		}
	}

	@Override
	public JSONObject getInterfaceDetail(String interfaceName) throws NCMRESTZACAutomationException {
		if (hasLineBreak(interfaceName)) {
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid interface name");
		}
		JSONObject params = new JSONObject();
		JSONArray array = new JSONArray();
		array.put("show interfaces "+interfaceName);
		array.put("show interfaces " +interfaceName +" switchport");
		params.put("cmds", array);
		params.put("format", "json");
		NCMRestApiObject restApiObject = new NCMRestApiObject( "/command-api", 2, params.toString() , null);
		
		try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
			if (response == null) {
				LOGGER.severe("AristaRESTAPIConnector :: getInterfaceDetail :: Received null response");
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
			
			responseStr = processCommandResponse(responseStr, restApiObject);
			return processInterfaceDetailResponse(responseStr, interfaceName);
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (DeviceRestAPIConnectionException exp) {
			throw new NCMRESTZACAutomationException(exp.getMessage());
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		finally {
			logout();
		}
	}
	
	/**
	 * Builds a flat summary of one interface. An interfaceStatus starting with "connect", such as
	 * "connected", maps to up, and any other value or none maps to down. lag is
	 * interfaceMembership with "Member of" removed, so "Member of Port-Channel5" gives
	 * "Port-Channel5"; without membership it is NA. A result without an interfaces object is
	 * reported as a bad request.
	 */
	private JSONObject processInterfaceDetailResponse (String responseStr, String interfaceName) throws NCMRESTZACAutomationException {
		try {
			JSONObject returnObject = new JSONObject();
			JSONArray devResponse = new JSONArray(responseStr);
			JSONObject interfaceResult = devResponse.getJSONObject(0);
			JSONObject responseJSON = interfaceResult.getJSONObject("show interfaces " +interfaceName);
			if (!responseJSON.has("interfaces")) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "No such interface exists.");
			}
			responseJSON = responseJSON.getJSONObject("interfaces");
			JSONObject interfaceDetails = responseJSON.getJSONObject(interfaceName);
			returnObject.put("name", interfaceDetails.get("name"));
			returnObject.put("description", interfaceDetails.has("description") ? interfaceDetails.get("description") : "");
			returnObject.put("mtu", interfaceDetails.has("mtu") ? interfaceDetails.get("mtu") : "");
			returnObject.put("interfaceStatus", interfaceDetails.has("interfaceStatus") ? (interfaceDetails.getString("interfaceStatus").startsWith("connect") ? "up" : "down") : "down");
			String lag = "NA";
			if (interfaceDetails.has("interfaceMembership")) {
				lag = interfaceDetails.getString("interfaceMembership");
				lag = lag.replaceAll("Member of", "").trim();
			}
			returnObject.put("lag", lag);
			
			interfaceResult = devResponse.getJSONObject(1);
			// Result keys are the exact command text, so the interface name must match the text
			// that was sent.
			responseJSON = interfaceResult.getJSONObject("show interfaces " +interfaceName +" switchport");
			// The switchport fields fall back to NA whenever any level of the second result is
			// missing.
			if (responseJSON.has("switchports")) {
				responseJSON = responseJSON.getJSONObject("switchports");
			}
			else {
				responseJSON = new JSONObject();
			}
			if(responseJSON.has(interfaceName)) {
				interfaceDetails = responseJSON.getJSONObject(interfaceName);
			}
			else {
				interfaceDetails = new JSONObject();
			}
			if (interfaceDetails.has("switchportInfo")) {
				interfaceDetails = interfaceDetails.getJSONObject("switchportInfo");
			}
			else {
				interfaceDetails = new JSONObject();
			}
			
			returnObject.put("mode", interfaceDetails.has("mode") ? interfaceDetails.get("mode") : "NA");
			returnObject.put("accessVlan", interfaceDetails.has("accessVlanId") ? interfaceDetails.get("accessVlanId") : "NA");
			returnObject.put("nativeVlan", interfaceDetails.has("trunkingNativeVlanId") ? interfaceDetails.get("trunkingNativeVlanId") : "NA");
			returnObject.put("vlanTrunks", interfaceDetails.has("trunkAllowedVlans") ? interfaceDetails.get("trunkAllowedVlans") : "NA");
		
			return returnObject;
			
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getInterfaces :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
	}

	@Override
	public JSONArray getVLANS() throws NCMRESTZACAutomationException {
		
		NCMRestApiObject restApiObject = getVlanApiObject();
		try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
			if (response == null) {
				LOGGER.severe("AristaRESTAPIConnector :: getVlans :: Received null response");
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
			
			responseStr = processCommandResponse(responseStr, restApiObject);
			JSONArray jsonArray = processVlanResponse(responseStr);
			if (jsonArray == null) {
				LOGGER.severe("AristaRESTAPIConnector :: getVlans :: Invalid response received :: " +responseStr);
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			JSONArray vlanIds = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject vlanObject = jsonArray.getJSONObject(i);
				vlanIds.put(vlanObject.get("id"));
			}
			
			return vlanIds;
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (DeviceRestAPIConnectionException exp) {
			throw new NCMRESTZACAutomationException(exp.getMessage());
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getVlans :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		finally {
			logout();
		}
		
	}

	@Override
	public JSONObject getVLANDetails(String vlanName) throws NCMRESTZACAutomationException {
		if (hasLineBreak(vlanName)) {
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid VLAN ID");
		}
		JSONObject params = new JSONObject();
		JSONArray array = new JSONArray();
		array.put("show vlan "+vlanName);
		params.put("cmds", array);
		params.put("format", "json");
		NCMRestApiObject restApiObject = new NCMRestApiObject( "/command-api", 2, params.toString() , null);
		
		try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
			if (response == null) {
				LOGGER.severe("AristaRESTAPIConnector :: getVlanDetails :: Received null response");
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
			
			responseStr = processCommandResponse(responseStr, restApiObject);
			return processVlanDetailResponse(responseStr, vlanName);
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (DeviceRestAPIConnectionException exp) {
			throw new NCMRESTZACAutomationException(exp.getMessage());
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getVlanDetails :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		finally {
			logout();
		}
	}
	
	/**
	 * A response that is not a JSON array, such as an error object returned by
	 * processCommandResponse, is reported as a nonexistent VLAN. A result without the requested
	 * key is reported the same way. name and status default to empty text.
	 */
	private JSONObject processVlanDetailResponse (String responseStr, String vlanName) throws NCMRESTZACAutomationException {
		try {
			JSONObject returnObject = new JSONObject();
			JSONArray devResponse = null;
			try {
				devResponse = new JSONArray(responseStr);
			}
			catch (Exception e) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR, "No such Vlan Id Exists.");
			}
			JSONObject interfaceResult = devResponse.getJSONObject(0);
			JSONObject responseJSON = interfaceResult.getJSONObject("show vlan " +vlanName);
			if (responseJSON.has("vlans")) {
				responseJSON = responseJSON.getJSONObject("vlans");
			}
			if (!responseJSON.has(vlanName)) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR, "No such Vlan Id Exists.");
			}
			JSONObject vlanDetails = responseJSON.getJSONObject(vlanName);
			returnObject.put("id", vlanName);
			returnObject.put("name", vlanDetails.has("name") ? vlanDetails.get("name") : "");
			returnObject.put("status", vlanDetails.has("status") ? vlanDetails.get("status") : "");
			return returnObject;
			
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: getInterfaces :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
	}

	
	@Override
	public void handleVLANCreation(JSONObject details) throws NCMRESTZACAutomationException {
		JSONArray cmd = new JSONArray();
		try {
			String vlanId = details.getString("vlanId");
			String vlanName = details.getString("vlanName");
			if (vlanId.isEmpty() || vlanName.isEmpty()) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "VLAN ID and/or VLAN Name");
			}
			if (hasLineBreak(vlanId, vlanName)) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid VLAN ID and/or VLAN Name");
			}
			cmd.put("vlan " + vlanId);
			cmd.put("name " + vlanName);
			cmd.put("exit");
		}
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: createVLAN :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		if (!cmd.isEmpty()) {
			JSONArray cmds = new JSONArray();
			String enablePwd = String.valueOf(restParams.get("enablepassword"));
			if (enablePwd == null || enablePwd.trim().isEmpty()) {
				cmds.put("enable");
			}
			else {
				JSONObject enablePasswordJson = new JSONObject();
				enablePasswordJson.put("cmd", "enable");
				enablePasswordJson.put("input", enablePwd);
				cmds.put(enablePasswordJson);
			}
			cmds.put("configure");
			cmds.putAll(cmd);
			
			JSONObject params = new JSONObject();
			params.put("cmds", cmds);
			params.put("format", "json");
			NCMRestApiObject restApiObject = new NCMRestApiObject( "/command-api", 2, params.toString() , null);
			
			try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
				if (!DownloadManagerForRESTAPI.isValidResponse(response)) {
					throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response));
				}
				LOGGER.severe("AristaRESTAPIConnector :: createVLAN :: Vlan created successfully.");
			}
			catch (Exception e) {
				LOGGER.severe("AristaRESTAPIConnector :: createVLAN :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
			finally {
				logout();
			}
		}
		else {
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid data VLAN Creation");
		}
		

	}

	@Override
	public void handleTagChange(JSONObject details) throws NCMRESTZACAutomationException {
		JSONArray cmd = new JSONArray();
		try {
			//interface Parameters
			if (!details.has("interfaceId")) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "interfaceId");
			}
			if (!details.has("operation")) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "operation");
			}
			String interfaceName  = details.getString("interfaceId");
			String operation = details.getString("operation");
			String access = details.has("accessVlanId") && details.get("accessVlanId") != null ? details.getString("accessVlanId") : null;
			String nativeId = details.has("nativeVlanId") && details.get("nativeVlanId") != null ? details.getString("nativeVlanId") : null;
			// vlanTrunks is converted to a string array here and turned back into one trunk string
			// by getTrunkString before use; an empty array counts as missing.
			String[] allowed = details.has("vlanTrunks") && details.get("vlanTrunks") != null ? RESTApiQueryUtil.getInstance().getAsStringArray(details.getString("vlanTrunks")) : null;
			String action = details.has("action") && details.get("action") != null ? details.getString("action") : null;
			if (hasLineBreak(interfaceName, operation, access, nativeId, action) || (allowed != null && hasLineBreak(allowed))) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid data for tag change");
			}
			if ("ACCESS_TO_TAG".equalsIgnoreCase(operation)) {
				if (allowed != null && nativeId != null && allowed.length != 0 && !nativeId.isEmpty()) {
					String trunks = NCMRESTZACAutomationUtil.getInstance().getTrunkString(allowed);
					cmd.put("interface " + interfaceName);
					cmd.put("Switchport Trunk Native Vlan " + nativeId);
					cmd.put("Switchport Trunk Allowed Vlan " + trunks);
					cmd.put("Switchport Mode Trunk");
					cmd.put("no Switchport Access Vlan");
					cmd.put("exit");
				}
			}
			else if ("TAG_TO_ACCESS".equalsIgnoreCase(operation)) {
				if (access != null && !access.isEmpty()) {
					cmd.put("interface " + interfaceName);
					cmd.put("Switchport Access Vlan " + access);
					cmd.put("no Switchport Trunk Native Vlan");
					cmd.put("no Switchport Trunk Allowed Vlan");
					cmd.put("no Switchport Mode Trunk");
					cmd.put("exit");
				}
			}
			else if ("ACCESS_TO_ACCESS".equalsIgnoreCase(operation)) {
				if (access != null && !access.isEmpty()) {
					cmd.put("interface " + interfaceName);
					cmd.put("Switchport Access Vlan "+access);
					cmd.put("exit");
				}
			}
			else if ("TAG_TO_TAG".equalsIgnoreCase(operation)) {
				if (allowed != null && allowed.length != 0) {
					String trunks = NCMRESTZACAutomationUtil.getInstance().getTrunkString(allowed);
					cmd.put("interface " + interfaceName);
					if (nativeId != null && !nativeId.isEmpty()) {
						cmd.put("Switchport Trunk Native Vlan " + nativeId);
					}
					// In TAG_TO_TAG, a non-empty action is lower-cased and placed before the trunk
					// list, so action "ADD" gives "Switchport Trunk Allowed Vlan add <trunks>".
					// Without an action, the trunk list follows the keyword directly.
					if (action != null && !action.isEmpty()) {
						cmd.put("Switchport Trunk Allowed Vlan " + action.toLowerCase() + " " + trunks);
					}
					else {
						cmd.put("Switchport Trunk Allowed Vlan " + trunks);
					}
					cmd.put("Switchport Mode Trunk");
					cmd.put("no Switchport Access Vlan");
					cmd.put("exit");
					
				}
			}
			else {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid Operation");
			}
			
			// An operation whose required values are missing produces no lines and is rejected
			// here.
			if (cmd.isEmpty()) {
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid data for tag change");
			}
			
			JSONArray cmds = new JSONArray();
			String enablePwd = String.valueOf(restParams.get("enablepassword"));
			if (enablePwd == null || enablePwd.trim().isEmpty()) {
				cmds.put("enable");
			}
			else {
				JSONObject enablePasswordJson = new JSONObject();
				enablePasswordJson.put("cmd", "enable");
				enablePasswordJson.put("input", enablePwd);
				cmds.put(enablePasswordJson);
			}
			cmds.put("configure");
			cmds.putAll(cmd);
			
			JSONObject params = new JSONObject();
			params.put("cmds", cmds);
			params.put("format", "json");
			NCMRestApiObject restApiObject = new NCMRestApiObject( "/command-api", 2, params.toString() , null);
			
			try (CloseableHttpResponse response = executeGenericOperation(restApiObject)) {
				if (!DownloadManagerForRESTAPI.isValidResponse(response)) {
					throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response));
				}
				LOGGER.severe("AristaRESTAPIConnector :: tagChange :: Tag Change operation is successful.");
			}
			catch (Exception e) {
				LOGGER.severe("AristaRESTAPIConnector :: tagChange :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
				throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
			}
		} 
		catch (NCMRESTZACAutomationException exp) {
			throw exp;
		}
		catch (Exception e) {
			LOGGER.severe("AristaRESTAPIConnector :: tagChange :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
			throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
		}
		finally {
			logout();
		}
	}

	/**
	 * Returns true when any non-null argument contains a carriage return or a line feed. Nulls are
	 * skipped, so a call with only nulls returns false. Callers use it to check values before
	 * placing them in device command text.
	 */
	private static boolean hasLineBreak(String... values) {
		for (String value : values) {
			if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
				return true;
			}
		}
		return false;
	}
}
