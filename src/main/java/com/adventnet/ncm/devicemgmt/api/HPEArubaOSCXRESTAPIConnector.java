/*
 * Drives an ArubaOS-CX style switch through its REST interface to back up and restore the running
 * configuration, list interfaces and run automation tasks: reading interfaces and VLANs, creating
 * VLANs and changing an interface's VLAN tagging. All of this shares the inherited restParams map.
 * initRestParams seeds the host and base URL. initLoginSession first asks the device for its
 * latest API version and appends it to domain_url, then logs in and stores the session cookies as
 * auth_params, which getAuthHeaders passes to later requests. Because every request URL and
 * getObjectURL build on that versioned domain_url, login must come first, and each automation
 * method calls logout on every exit path.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.client.util.web.ExceptionUtils;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationErrorCodes;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationException;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationUtil;
import com.adventnet.ncm.devicemgmt.api.zac.ZACAutomation;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers both the generic connector hooks and the automation interface from the same restParams
 * state, including the cookie header saved at login.
 */
public class HPEArubaOSCXRESTAPIConnector extends DeviceRESTAPIConnector implements ZACAutomation {

    private static final Logger LOGGER = Logger.getLogger(HPEArubaOSCXRESTAPIConnector.class.getName());
    public static final String SESSION = "Session";
    public int configDiffMailDelay = 20;

    public HPEArubaOSCXRESTAPIConnector(Long resourceId) {
        super(resourceId);
    }

    @Override
    void initRestParams(Map<String, Object> connParams) {
        restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            restParams.put("domain", connParams.get("RemoteHost"));
            restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost") + "/rest");
        }
    }

    /**
     * Returns false without contacting /login when the version lookup fails. Otherwise the
     * credentials go to <domain_url>/login. A 200 stores the session cookies. Statuses 268, 400
     * and 401 each raise DeviceRestAPIConnectionException with their own code. Any other status,
     * or no response at all, raises code 2, the same code used for a refused connection, which
     * also carries the socket message. Connection exceptions reach the caller; any other failure
     * is logged and reported as false.
     */
    @Override
    boolean initLoginSession() throws DeviceRestAPIConnectionException {
        try {
        // Must run first, because it rewrites domain_url to include the API version that the
        // /login path below is appended to.
        if (!appendCurrentVersion()) {
            return false;
        }
        String domainUrl = (String) restParams.get("domain_url");
        String url = domainUrl + "/login";
        HashMap<String, String> postData = new HashMap<>();
        // A missing entry is sent as the literal text "null", since String.valueOf never returns
        // null.
        postData.put("username", String.valueOf(restParams.get("username")));
        postData.put("password", String.valueOf(restParams.get("password")));
         
            // try-with-resources closes the response whichever branch returns or throws.
            try (CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, postData, null, 2);) {
                if (httpResponse != null && httpResponse.getResponseCode() == 268) {
                    throw new DeviceRestAPIConnectionException(15);
                }
                else if (httpResponse != null && httpResponse.getResponseCode() == 400) {
                    throw new DeviceRestAPIConnectionException(17);
                }
                else if (httpResponse != null && httpResponse.getResponseCode() == 401) {
                    throw new DeviceRestAPIConnectionException(16);
                }
                else if (httpResponse != null && httpResponse.getResponseCode() == 200) {
                    // The cookies carry the session, so they are stored before returning true;
                    // getAuthHeaders reads them for every later request.
                    saveAuthHeader(httpResponse);
                    return true;
                }
                else {
                    throw new DeviceRestAPIConnectionException(2);
                }
            }
        catch(ConnectException e) {
            throw new DeviceRestAPIConnectionException(2, e.getMessage());    
        }
        } catch (DeviceRestAPIConnectionException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
            return false;
        }
    }

    /**
     * Joins every cookie as name=value followed by "; " and then drops the final separator:
     * cookies a=1 and b=2 build "a=1; b=2; " and store "a=1; b=2". The length test skips an empty
     * builder (no cookies) and a lone "=; ". In those cases auth_params keeps whatever value it
     * had, which is null if no earlier login stored one.
     */
    private void saveAuthHeader(CloseableHttpResponse httpResponse) {
        List<Cookie> cookies = httpResponse.getCookies();
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : cookies) {
            String name = cookie.getName();
            String value = cookie.getValue();
            header.append(name).append("=").append(value).append("; ");
        }
        if (header.length() > 3) {
            Properties authParams = new Properties();
            String headerStr = header.toString();
            authParams.put("Cookie", headerStr.substring(0, headerStr.length() - 2));
            restParams.put("auth_params", authParams);
        }
    }

    private boolean appendCurrentVersion() {
        try {
            String responseStr = DownloadManagerForRESTAPI.getInstance().getURLData((String) restParams.get("domain_url"), null, null, 1);
            if (responseStr == null) {
                return false;
            }
            JSONObject json = new JSONObject(responseStr);
            String version = json.getJSONObject("latest").getString("version");
            if (version.isEmpty()) {
                version = "v1";
            }
            restParams.put("domain_url", restParams.get("domain_url") + "/" + version);
            return true;
        } catch (Exception e) {
            LOGGER.severe("Exception occurred while getting rest api version details from Device :: " + e.getMessage());
            return false;
        }
    }

    /**
     * Requests <domain_url>/logout with the current session cookie; the returned data is
     * discarded.
     */
    @Override
    void logout() {
        String domainUrl = (String) restParams.get("domain_url");
        String url = domainUrl + "/logout";
        DownloadManagerForRESTAPI.getInstance().getURLData(url, null, null, getAuthHeaders(), 2);
    }

    /**
     * This is the same resource path that uploadConfig writes to, so backup and restore address
     * the same running configuration.
     */
    @Override
    String getBackupURL() {
        return restParams.get("domain_url") + "/fullconfigs/running-config";
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        return null;
    }

    /**
     * Re-serialises the device JSON with a four-space indent so the stored backup is
     * pretty-printed. A null or non-JSON body makes the JSONObject constructor throw instead of
     * returning text.
     */
    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        String config = DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, headers, 1);
        return new JSONObject(config).toString(4);
    }

    /**
     * All formatting already happened in backupConfig, so the data passes through unchanged.
     */
    @Override
    String processPostBackup(String backupResponseData) {
        return backupResponseData;
    }

    /**
     * Returns the cookie header stored by saveAuthHeader, or null before any successful login.
     * Backups reuse it through getBackupHeaders.
     */
    @Override
    Properties getAuthHeaders() {
        return (Properties) restParams.get("auth_params");
    }

    /**
     * HashMap's copy constructor is shallow: callers can add or remove top-level entries without
     * touching the source map, but the inner maps are shared.
     */
    @Override
    public Map<String, Map<String, Object>> getSupportedOperations() {
        return new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
    }

    @Override
    Properties getBackupHeaders() {
        return getAuthHeaders();
    }

    /**
     * Wraps fileContents in a JSON body, with name "running-config" and the text under config, and
     * writes it to the running-config resource. Returns false when fileContents is null. Otherwise
     * success means only that some response body came back.
     */
    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        if (fileContents == null) {
            return false;
        }
        String url = restParams.get("domain_url") + "/fullconfigs/running-config";
        JSONObject json = new JSONObject();
        json.put("name", "running-config");
        json.put("config", fileContents);
        String response = DownloadManagerForRESTAPI.getInstance().getURLData(url, null, json.toString(), getAuthHeaders(), 3);
        return response != null;
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        return null;
    }

    /**
     * Asks for the interface collection with just the name attribute; processInterfaceResponse
     * keeps only the key of each entry.
     */
    private String getInterfaceAPIURL() {
        return "/system/interfaces?attributes=name";
    }

    /**
     * The path is relative to domain_url; request type 1 is sent with no body.
     */
    @Override
    public NCMRestApiObject getInterfaceApiObject() {
        return new NCMRestApiObject(getInterfaceAPIURL(), 1, null, (String) null);
    }

    /**
     * Full-detail form used by the generic interface operation. getInterfaces calls the
     * two-argument form with addDetails false to get names only.
     */
    @Override
    public JSONArray processInterfaceResponse(String responseStr) {
        return processInterfaceResponse(responseStr, true);
    }
    
    /**
     * Parses the listing as text rather than as JSON. It splits on commas, keeps what precedes the
     * first colon of each piece, and strips quotes, braces and surrounding spaces, so
     * '{"1/1/1":"a","lag1":"b"}' yields "1/1/1" and "lag1". This relies on names containing no
     * comma or colon. A HashSet removes duplicates, so output order does not follow device order.
     * A null responseStr gives an empty array.
     */
    public JSONArray processInterfaceResponse(String responseStr, boolean addDetails) {
        JSONArray interfacesArr = new JSONArray();
        try {
            if (responseStr != null) {
                String[] interfacesArray = responseStr.split(",");
                HashSet<String> interfaces = new HashSet<>();
                Arrays.stream(interfacesArray).forEach(interfaceData -> {
                    interfaces.add(interfaceData.split(":")[0].replaceAll("\"", "").replaceAll("\\{", "").replaceAll("\\}", "").trim());
                });
                for (String interfaceURL : interfaces) {
                    if (!addDetails) {
                        interfacesArr.put(interfaceURL);
                        continue;
                    }
                    // The slash in a name such as 1/1/1 must travel as %2F to stay inside one path
                    // segment: 1/1/1 becomes 1%2F1%2F1.
                    interfaceURL = interfaceURL.replaceAll("/", "%2F");
                    interfaceURL = restParams.get("domain_url") + "/system/interfaces/" + interfaceURL;
                    // Each interface costs one further request. A failure on one is logged, that
                    // interface is left out, and the loop continues with the rest.
                    try {
                        String rspStr = DownloadManagerForRESTAPI.getInstance().getURLData(interfaceURL, null, getAuthHeaders(), 1);
                        if (rspStr != null) {
                            JSONObject interfaceObj = new JSONObject(rspStr);
                            JSONObject returnInterface = new JSONObject();
                            returnInterface.put("name", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "name"));
                            returnInterface.put("devindex", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "ifindex"));
                            Object ip = NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "ip4_address");
                            // A null or JSON-null ip4_address is shown as "[NA]".
                            returnInterface.put("ip", ip != null && !ip.equals(JSONObject.NULL)? ip : "[NA]");
                            returnInterface.put("type", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "type"));
                            Object status = NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "admin");
                            // Only an admin value of "up", in any letter case, gives "Up"; JSON
                            // null or any other string gives "Down".
                            returnInterface.put("status", !JSONObject.NULL.equals(status) && "up".equalsIgnoreCase((String) status) ? "Up" : "Down");
                            // operstatus is the boolean forwarding_state.operational, or "[NA]"
                            // when forwarding_state is absent or operational is null. The (Object)
                            // cast lets the ternary mix a Boolean with a String.
                            JSONObject forwardingState = interfaceObj.has("forwarding_state") ? interfaceObj.getJSONObject("forwarding_state") : null;
                            Boolean operational = forwardingState == null ? null : (Boolean) NCMDeviceRESTUtil.getInstance().getCellValue(forwardingState, "operational");
                            returnInterface.put("operstatus", operational == null ? "[NA]" : (Object) operational);
                            returnInterface.put("macaddr", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "mac_addr"));
                            JSONObject hwInfo = interfaceObj.has("hw_intf_info") ? interfaceObj.getJSONObject("hw_intf_info") : null;
                            // speed is "[NA]" when hw_intf_info is absent; otherwise speeds is
                            // copied as the device sends it.
                            returnInterface.put("speed", hwInfo == null ? "[NA]" : NCMDeviceRESTUtil.getInstance().getCellValue(hwInfo, "speeds"));
                            interfacesArr.put(returnInterface);
                        }
                    }
                    catch(Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while fetching interface details :: ", e);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching interface details :: ", e);
        }
        return interfacesArr;
    }

    /**
     * Rewrites a request body before it is sent, in two cases. Type 2 requests to the interface
     * collection are shaped as a LAG. Type 3 requests to a single interface are merged into the
     * device's current writable state. Every other request gets its JSON back re-serialised. A
     * null body returns null, and a body that is not valid JSON is logged and returned as given.
     * Only DeviceRestAPIConnectionException escapes.
     */
    @Override
    public String processJSONDataForGeneralOperation(String json, NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            String url = restApiObj.getUrl();
            // Only the collection URL itself matches here; a single-interface URL ends with the
            // interface name and falls through to the checks below.
            if (url.endsWith("/system/interfaces") && restApiObj.getRequestType() == 2) { //No I18N
                if (!jsonObject.has("name")) {
                    throw new DeviceRestAPIConnectionException(7, "name");
                }
                // Spaces are removed, and "lag" is prefixed unless the name already starts with it
                // in any case: "1 0" becomes "lag10", while "LAG5" stays "LAG5".
                String name = jsonObject.getString("name");
                name = name.replaceAll(" ", "");
                if (!name.toLowerCase().startsWith("lag")) {
                    name = "lag" + name;
                }
                jsonObject.put("name", name);
                if(jsonObject.has("vsx_sync")) {
                    try {
                        // vsx_sync arrives as comma-separated labels and leaves as a JSON array of
                        // device patterns: "ACL,Vlan" gives ["^acl.*","^vlan.*"]. Labels not
                        // listed, including ones with stray spaces such as " Vlan", pass through
                        // unchanged. A value that is not a string ends in error code 17.
                        String[] vsx = jsonObject.getString("vsx_sync").split(",");
                        for (int i = 0; i < vsx.length; i++) {
                            switch(vsx[i]) {
                                case "IRDP" : 
                                    vsx[i] = ".irdp.*";
                                break;
                                case "ACL" :
                                    vsx[i] = "^acl.*";
                                break;
                                case "Policy" :
                                    vsx[i] = "^policy.*";
                                break;
                                case "Qos" :
                                    vsx[i] = "^qos.*";
                                break;
                                case "Vlan" :
                                    vsx[i] = "^vlan.*";
                                break;
                                case "Rate Limits" :
                                    vsx[i] = "rate_limits";
                                break;
                                case "Threshold Profile" :
                                    vsx[i] = "threshold_profile";
                                break;
                            }
                        }
                        jsonObject.put("vsx_sync", new JSONArray(vsx));
                    }
                    catch(Exception e) {
                        throw new DeviceRestAPIConnectionException(17, "VSX Sync value is invalid");
                    }
                }
                boolean adminStatus = true;
                if (jsonObject.has("admin")) {
                    adminStatus = !jsonObject.getBoolean("admin");
                }
                if (adminStatus) {
                    jsonObject.put("admin", "up");
                }
                else {
                    jsonObject.remove("admin");
                }
                // A VLAN id in vlan_tag is replaced by that VLAN's device path from getObjectURL,
                // and setting it also forces access mode.
                if (jsonObject.has("vlan_tag")) {
                    jsonObject.put("vlan_tag", getObjectURL(jsonObject.getString("vlan_tag"), "vlans"));
                    jsonObject.put("vlan_mode", "access");
                } 
                // When other_config.mclag_enabled is true, LACP is set to active. If other_config
                // is not an object or lacks a usable boolean, this step is logged and skipped and
                // the rest continues.
                if (jsonObject.has("other_config")) {
                    try {
                        JSONObject others = jsonObject.getJSONObject("other_config");
                        if (others.getBoolean("mclag_enabled")) {
                            jsonObject.put("lacp", "active");
                        }
                        jsonObject.put("other_config", others);
                    }
                    catch(Exception e) {
                        LOGGER.severe("Skipping lacp mode configuration because multichasis details are not available");
                    }
                }
                // loop_protect_enable is kept only when it reads as true; org.json's getBoolean
                // also accepts the strings "true" and "false". A false or unreadable value removes
                // the key.
                if (jsonObject.has("loop_protect_enable")) {
                    try {
                        boolean loopProtect = jsonObject.getBoolean("loop_protect_enable");
                        if (!loopProtect) {
                            jsonObject.remove("loop_protect_enable");
                        }
                    }
                    catch(Exception e) {
                        jsonObject.remove("loop_protect_enable");
                    }
                }
                // interfaces is a space-separated list turned into device paths: "1/1/1 1/1/2"
                // gives two entries of the form /rest/<version>/system/interfaces/1%2F1%2F1.
                if (jsonObject.has("interfaces")) {
                    try {
                        String[] interfaces = jsonObject.getString("interfaces").split(" ");
                        for (int i = 0; i < interfaces.length; i++) {
                            if (!interfaces[i].trim().isEmpty()) {
                                interfaces[i] = getObjectURL(interfaces[i], "interfaces");
                            }
                        }
                        jsonObject.put("interfaces", new JSONArray(interfaces));
                    }
                    catch(Exception e) {
                        LOGGER.severe("Skipping adding interface since data is not parsed properly.");
                    }
                }
                return jsonObject.toString();
            }
            // Anything other than the LAG shaping above, or a type 3 request to a single
            // interface, passes through re-serialised.
            if (!url.startsWith("/system/interfaces/") || restApiObj.getRequestType() != 3) {
                return jsonObject.toString();
            }
           
            // Reads the interface's writable fields so the update carries the whole writable
            // object. From the incoming body, only vlan_trunks, vlan_tag and vlan_mode are used,
            // and routing is always set to false. A null read raises error code 9.
            String existingData = DownloadManagerForRESTAPI.getInstance().getURLData(restParams.get("domain_url") + url + "?selector=writable", null, getAuthHeaders(), 1);
            if (existingData == null) {
                throw new DeviceRestAPIConnectionException(9, "Can't fetch existing data");
            }
            try {
                JSONObject existingJSON = new JSONObject(existingData);
                if (jsonObject.has("vlan_trunks")) {
                    JSONArray trunks = new JSONArray();
                    // vlan_trunks is a space-separated list of VLAN ids: "10 20" becomes two VLAN
                    // paths, and blank pieces are skipped.
                    String[] trunkData = jsonObject.getString("vlan_trunks").split(" ");
                    for (String trunkDatum : trunkData) {
                        if (!trunkDatum.trim().isEmpty()) {
                            trunks.put(getObjectURL(trunkDatum.trim(), "vlans"));
                        }
                    }
                    existingJSON.put("vlan_trunks", trunks);
                }
                if (jsonObject.has("vlan_tag") && restApiObj.getRequestType() == 3) {
                    existingJSON.put("vlan_tag", getObjectURL(jsonObject.getString("vlan_tag"), "vlans"));
                }
                existingJSON.put("routing", false);
                // vlan_mode is required in this branch. getString throws on a missing key, and the
                // catch below turns that into error code 9.
                existingJSON.put("vlan_mode", jsonObject.getString("vlan_mode"));
                return existingJSON.toString();
            }
            catch(Exception e) {
                throw new DeviceRestAPIConnectionException(9, e.getMessage());
            }
        }
        catch (DeviceRestAPIConnectionException e) {
            throw e;
        }
        catch (Exception e) {
            LOGGER.severe("Exception occurred while parsing JSON data");
            return json;
        }
    }

    private String getObjectURL(String id, String type) {
        try {
            return ((String) restParams.get("domain_url")).substring(((String) restParams.get("domain_url")).indexOf("/rest/")) + "/system/" + type + "/" + URLEncoder.encode(id, "UTF-8");
        }
        catch(Exception e) {
            return ((String) restParams.get("domain_url")).substring(((String) restParams.get("domain_url")).indexOf("/rest/")) + "/system/" + type + "/" + id;
        }
    }

    /**
     * Returns names only (addDetails false), so no per-interface requests are made. A null
     * response is UNEXPECTED_ERROR. Connection errors are rewrapped with their message, and logout
     * runs in the finally block on every path.
     */
    @Override
    public JSONArray getInterfaces() throws NCMRESTZACAutomationException {
        NCMRestApiObject restApiObject = getInterfaceApiObject();
        try {
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (response == null) {
                    LOGGER.severe("HPEArubaOSCXRESTAPIConnector :: getInterfaces :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                
                responseStr = processCommandResponse(responseStr, restApiObject);
                return processInterfaceResponse(responseStr, false);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubaOSCXRESTAPIConnector :: getInterfaces :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    /**
     * Makes two requests before logging out. The first reads the interface itself for name,
     * description, MTU, status, mode and VLAN fields. The second lists every LAG to find which one
     * has this interface as a member. Both fill the same returnObject, so the result holds the
     * interface fields plus lag.
     */
    @Override
    public JSONObject getInterfaceDetail(String interfaceName) throws NCMRESTZACAutomationException {
        NCMRestApiObject restApiObject;
        try {
            // Encoding keeps the slashes of a name such as 1/1/1 inside one path segment, giving
            // 1%2F1%2F1.
            restApiObject = new NCMRestApiObject("/system/interfaces/" + URLEncoder.encode(interfaceName, StandardCharsets.UTF_8.toString()), 1);
        } catch (UnsupportedEncodingException e) {
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR, "Error while encoding interface name");
        }
        JSONObject returnObject = new JSONObject();
        try {
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (response == null) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaceDetail :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                responseStr = processCommandResponse(responseStr, restApiObject);
                processInterfaceDetailResponse(returnObject, responseStr, interfaceName, 1);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            // After a first-step failure the second request is never reached and its finally never
            // runs, so each catch here logs out itself; on every path logout runs once.
            logout();
            throw e;
        }
        catch (DeviceRestAPIConnectionException e) {
            logout();
            throw new NCMRESTZACAutomationException(e.getMessage());
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            logout();
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }
        // Operation 2 of processInterfaceDetailResponse reads this response as LAG names mapped to
        // objects whose interfaces field is an object keyed by member name.
        restApiObject = new NCMRestApiObject("/system/interfaces?filter=type:lag&depth=2", 1);
        try {
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (response == null) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaceDetail :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                responseStr = processCommandResponse(responseStr, restApiObject);
                processInterfaceDetailResponse(returnObject, responseStr, interfaceName, 2);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
        return returnObject;
    }

    /**
     * Fills returnObject in place: operation 1 reads one interface and operation 2 a map of LAGs;
     * any other value changes nothing. A missing name in operation 1 gives BAD_REQUEST, which is
     * how an unknown interface is reported. Other unexpected shapes become UNEXPECTED_ERROR.
     */
    private void processInterfaceDetailResponse(JSONObject returnObject, String responseStr, String interfaceName, int operation) throws NCMRESTZACAutomationException {
        try {
            JSONObject interfaceDetails = new JSONObject(responseStr);
            if (operation == 1) {
                if (!interfaceDetails.has("name")) {
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "No such interface exists.");
                }
                returnObject.put("name", interfaceDetails.get("name"));
                returnObject.put("description", interfaceDetails.has("description") ? interfaceDetails.get("description") : "");
                returnObject.put("mtu", interfaceDetails.has("ip_mtu") ? interfaceDetails.get("ip_mtu") : "");
                Object status = NCMDeviceRESTUtil.getInstance().getCellValue(interfaceDetails, "admin");
                returnObject.put("interfaceStatus", !JSONObject.NULL.equals(status) && "up".equalsIgnoreCase((String) status) ? "Up" : "Down");
                // "access" in any case gives access. Any other non-null value that is not the text
                // "null" gives trunk, so "native-untagged" is reported as trunk. A missing or
                // JSON-null vlan_mode leaves "NA".
                String mode = "NA";
                if (interfaceDetails.has("vlan_mode") && interfaceDetails.get("vlan_mode") != JSONObject.NULL) {
                    String vlanMode = interfaceDetails.getString("vlan_mode");
                    if ("access".equalsIgnoreCase(vlanMode)) {
                        mode = "access";
                    }
                    else if (vlanMode != null && !"null".equalsIgnoreCase(vlanMode)) {
                        mode = "trunk";
                    }
                }
                returnObject.put("mode", mode);
                // The same vlan_tag field is reported as accessVlan in access mode and as
                // nativeVlan in trunk mode, and the other field is "NA". In those modes vlan_tag
                // must exist, or get throws.
                returnObject.put("accessVlan", "access".equalsIgnoreCase(mode) ? getVlanIdFromResponse(interfaceDetails, "vlan_tag") : "NA");
                returnObject.put("nativeVlan", "trunk".equalsIgnoreCase(mode) ? getVlanIdFromResponse(interfaceDetails, "vlan_tag") : "NA");
                String trunkStr = "NA";
                // vlan_trunks is an object keyed by VLAN id. Its keys are collected and formatted
                // by getTrunkString, and an empty object keeps "NA".
                if (interfaceDetails.has("vlan_trunks") && interfaceDetails.get("vlan_trunks") != JSONObject.NULL) {
                    JSONObject trunkObject = interfaceDetails.getJSONObject("vlan_trunks");
                    JSONArray trunks = new JSONArray();
                    for (String key : trunkObject.keySet()) {
                        trunks.put(key);
                    }
                    if (!trunks.isEmpty()) {
                        trunkStr = NCMRESTZACAutomationUtil.getInstance().getTrunkString(trunks);
                    }
                }
                returnObject.put("vlanTrunks", trunkStr);
            }
            else if (operation == 2) {
                // Stops at the first LAG, in key iteration order, whose interfaces keys include
                // interfaceName exactly, and records that LAG's name. When none matches, lag is
                // "NA". A LAG value that is not an object raises UNEXPECTED_ERROR.
                for (String lagName : interfaceDetails.keySet()) {
                    JSONObject lag = interfaceDetails.getJSONObject(lagName);
                    if (lag.has("interfaces")) {
                        JSONObject interfaces = lag.getJSONObject("interfaces");
                        if (interfaces.isEmpty()) {
                            continue;
                        }
                        for (String member : interfaces.keySet()) {
                            if (member.equals(interfaceName)) {
                                returnObject.put("lag", lagName);
                                return;
                            }
                        }
                    }
                }
                returnObject.put("lag", "NA");
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaceDetails :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }
    }

    /**
     * vlan_tag may be an object keyed by VLAN id, such as {"10":"..."}, in which case the first
     * key "10" is returned; otherwise the value is returned as text, so JSON null becomes "null".
     * An empty object makes next() throw, which the caller turns into UNEXPECTED_ERROR.
     */
    private String getVlanIdFromResponse(JSONObject interfaceDetails, String key) {
        Object vlanTagObj = interfaceDetails.get(key);
        String returnString;
        if (vlanTagObj instanceof JSONObject) {
            returnString = ((JSONObject) vlanTagObj).keySet().iterator().next();
        }
        else {
            returnString = vlanTagObj.toString();
        }
        return returnString;
    }

    /**
     * Returns the top-level keys of the /system/vlans response, the same keys getVLANDetails takes
     * as vlanName, without further requests. A response that is null after processing is
     * UNEXPECTED_ERROR, and logout runs on every path.
     */
    @Override
    public JSONArray getVLANS() throws NCMRESTZACAutomationException {
        NCMRestApiObject restApiObject = getVlanApiObject();
        try {
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (response == null) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getVlans :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                responseStr = processCommandResponse(responseStr, restApiObject);
                if(responseStr == null) {
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                JSONObject responseObject = new JSONObject(responseStr);
                JSONArray vlanNames = new JSONArray();
                for (String key : responseObject.keySet()) {
                    vlanNames.put(key);
                }
                return vlanNames;
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getVlans :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    private NCMRestApiObject getVlanApiObject() {
        return new NCMRestApiObject("/system/vlans", 1);
    }

    @Override
    public JSONObject getVLANDetails(String vlanName) throws NCMRESTZACAutomationException {
        // vlanName is appended to the path as given, without encoding, and is echoed back as id.
        NCMRestApiObject restApiObject = new NCMRestApiObject("/system/vlans/" + vlanName, 1);
        try {
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (response == null) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getVlanDetails :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                String responseStr = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                responseStr = processCommandResponse(responseStr, restApiObject);
                if(responseStr == null) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getVlanDetails :: Received null response");
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
                return processVlanDetailResponse(responseStr, vlanName);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getVlanDetails :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    /**
     * A body without name is taken to mean the VLAN does not exist and gives BAD_REQUEST. status
     * is oper_state as the device sends it, or "" when absent.
     */
    private JSONObject processVlanDetailResponse(String responseStr, String vlanName) throws NCMRESTZACAutomationException {
        try {
            JSONObject returnObject = new JSONObject();
            JSONObject vlanDetails = new JSONObject(responseStr);
            if (!vlanDetails.has("name")) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "No such vlan exists.");
            }
            returnObject.put("id", vlanName);
            returnObject.put("name", vlanDetails.has("name") ? vlanDetails.get("name") : "");
            returnObject.put("status", vlanDetails.has("oper_state") ? vlanDetails.get("oper_state") : "");
            return returnObject;
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: getInterfaces :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }
    }

    /**
     * vlanId and vlanName must be present as strings, or getString throws and the outer catch
     * reports UNEXPECTED_ERROR; description defaults to "". Validation errors from
     * getCreateVlanRestApiObject arise before the inner try, so they reach the caller unchanged.
     * logout runs on every path.
     */
    @Override
    public void handleVLANCreation(JSONObject details) throws NCMRESTZACAutomationException {
        try {
            String vlanId = details.getString("vlanId");
            String vlanName = details.getString("vlanName");
            String description = "";
            if (details.has("description")) {
                description = details.getString("description");
            }
            NCMRestApiObject restApiObject = getCreateVlanRestApiObject(vlanId, vlanName, description);
            try(CloseableHttpResponse response = executeGenericOperation(restApiObject);) {
                if (!DownloadManagerForRESTAPI.isValidResponse(response)) {
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response));
                }
                LOGGER.severe("HPEArubOSCXRESTAPIConnector :: createVLAN :: Vlan created successfully.");
            }
            catch (Exception e) {
                LOGGER.severe("HPEArubOSCXRESTAPIConnector :: createVLAN :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: createVLAN :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    /**
     * Rejects an empty id or name with MISSING_PARAMETER and a non-integer id with BAD_REQUEST:
     * "10" becomes the number 10 in the body, while "ten" or "10.5" fails. The result is a type 2
     * request to the VLAN collection carrying id, name and description.
     */
    private static NCMRestApiObject getCreateVlanRestApiObject(String vlanId, String vlanName, String description) throws NCMRESTZACAutomationException {
        if (vlanId.isEmpty() || vlanName.isEmpty()) {
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "VLAN ID and/or VLAN Name");
        }
        JSONObject body = new JSONObject();
        try {
            body.put("id", Integer.parseInt(vlanId));
        }
        catch(Exception e) {
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Vlan Id must be an integer.");
        }
        body.put("name", vlanName);
        body.put("description", description);
        return new NCMRestApiObject("/system/vlans", 2, body.toString(), (String) null);
    }

    /**
     * Changes an interface's VLAN mode by read-modify-write. It fetches the interface's writable
     * fields, edits vlan_mode, vlan_tag, vlan_trunks and, for tagged modes, routing, then writes
     * the whole object back with a type 3 request to the same encoded path. interfaceId and
     * operation are required; the VLAN ids, vlanTrunks and action are optional. An unknown
     * operation stops before anything is written.
     */
    @Override
    public void handleTagChange(JSONObject details) throws NCMRESTZACAutomationException {
        try {
            if (!details.has("interfaceId")) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "interfaceId");
            }
            if (!details.has("operation")) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "operation");
            }
            String interfaceName = details.getString("interfaceId");
            String operation = details.getString("operation");
            // The has checks make these keys optional, and an absent key becomes null. vlanTrunks
            // is turned into an array by getAsStringArray.
            String access = details.has("accessVlanId") && details.get("accessVlanId") != null ? details.getString("accessVlanId") : null;
            String nativeId = details.has("nativeVlanId") && details.get("nativeVlanId") != null ? details.getString("nativeVlanId") : null;
            String[] allowed = details.has("vlanTrunks") && details.get("vlanTrunks") != null ? RESTApiQueryUtil.getInstance().getAsStringArray(details.getString("vlanTrunks")) : null;
            String action = details.has("action") && details.get("action") != null ? details.getString("action") : null;
            String existingData;
            try {
                existingData = DownloadManagerForRESTAPI.getInstance().getURLData(restParams.get("domain_url") + "/system/interfaces/" + URLEncoder.encode(interfaceName, StandardCharsets.UTF_8.toString()) + "?selector=writable", null, getAuthHeaders(), 1);
            } catch (UnsupportedEncodingException e) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR, "Error while encoding interface name");
            }
            if (existingData == null) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR, "Can't fetch existing data");
            }
            try {
                JSONObject existingJSON = new JSONObject(existingData);
                switch(operation) {
                    // Both access cases make the port access on accessVlanId and clear every trunk
                    // by writing an empty object.
                    case "ACCESS_TO_ACCESS" :
                    case "TAG_TO_ACCESS" : 
                        existingJSON.put("vlan_mode", "access");
                        existingJSON.put("vlan_tag", getObjectURL(access, "vlans"));
                        existingJSON.put("vlan_trunks", new JSONObject());
                    break;
                    // Moves the port to native-untagged with routing off. The native VLAN is set
                    // only when given. The trunk list is replaced by vlanTrunks with blanks
                    // skipped, and becomes empty when vlanTrunks is absent.
                    case "ACCESS_TO_TAG" :
                        existingJSON.put("vlan_mode", "native-untagged");
                        existingJSON.put("routing", false);
                        if (nativeId != null && !nativeId.isEmpty()) {
                            existingJSON.put("vlan_tag", getObjectURL(nativeId, "vlans"));
                        }
                        JSONArray trunks = new JSONArray();
                        for (int i = 0; allowed != null && i < allowed.length; i++) {
                            String trunkDatum = allowed[i];
                            if (!trunkDatum.trim().isEmpty()) {
                                trunks.put(getObjectURL(trunkDatum.trim(), "vlans"));
                            }
                        }
                        existingJSON.put("vlan_trunks", trunks);
                    break;
                    case "TAG_TO_TAG" : 
                        existingJSON.put("vlan_mode", "native-untagged");
                        existingJSON.put("routing", false);
                        if (nativeId != null && !nativeId.isEmpty()) {
                            existingJSON.put("vlan_tag", getObjectURL(nativeId, "vlans"));
                        }
                        // With an action, the edit starts from the existing trunk keys, so
                        // vlan_trunks must already be an object. Existing {"10":…,"20":…} with
                        // vlanTrunks ["30"] and action ADD gives 10, 20, 30. Any other action
                        // removes matching ids, so ["20"] leaves only 10. Without an action, the
                        // list is replaced as in ACCESS_TO_TAG.
                        if (action != null && !action.isEmpty()) {
                            JSONObject existingTrunks = existingJSON.getJSONObject("vlan_trunks");
                            ArrayList<String> trunkArray = new ArrayList<>(existingTrunks.keySet());
                            for (int i = 0; allowed != null && i < allowed.length; i++) {
                                String trunkDatum = allowed[i];
                                if (!trunkDatum.trim().isEmpty()) {
                                    if ("ADD".equalsIgnoreCase(action)) {
                                        trunkArray.add(trunkDatum);
                                    }
                                    else {
                                        trunkArray.remove(trunkDatum);
                                    }
                                }
                            }
                            JSONArray trunks2 = new JSONArray();
                            for (String trunk : trunkArray) {
                                trunks2.put(getObjectURL(trunk.trim(), "vlans"));
                            }
                            existingJSON.put("vlan_trunks", trunks2);
                        }
                        else {
                            JSONArray trunks2 = new JSONArray();
                            for (int i = 0; allowed != null && i < allowed.length; i++) {
                                String trunkDatum = allowed[i];
                                if (!trunkDatum.trim().isEmpty()) {
                                    trunks2.put(getObjectURL(trunkDatum.trim(), "vlans"));
                                }
                            }
                            existingJSON.put("vlan_trunks", trunks2);
                        }
                    break;
                    default : 
                        throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "Invalid Operation");
                }
                // Sending back the whole edited object keeps every writable field not touched
                // above at its current value.
                try(CloseableHttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(restParams.get("domain_url") + "/system/interfaces/" + URLEncoder.encode(interfaceName, StandardCharsets.UTF_8.toString()), null, existingJSON.toString(), getAuthHeaders(), 3);) {
                    if (!DownloadManagerForRESTAPI.isValidResponse(response)) {
                        throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response));
                    }
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: tagChange :: Tag Change operation completed successfully.");
                }
                catch (Exception e) {
                    LOGGER.severe("HPEArubOSCXRESTAPIConnector :: tagChange :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
                }
            }
            catch (Exception e) {
                LOGGER.severe("HPEArubOSCXRESTAPIConnector :: tagChange :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        }
        catch (NCMRESTZACAutomationException e) {
            throw e;
        }
        catch (Exception e) {
            LOGGER.severe("HPEArubOSCXRESTAPIConnector :: tagChange :: Exception occurred :: " + ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }
}
