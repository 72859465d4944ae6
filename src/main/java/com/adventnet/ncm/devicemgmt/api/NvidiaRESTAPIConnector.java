/*
 * Connects the network manager to a switch's REST interface under the nvue_v1 path. It builds a
 * base URL and an HTTP Basic header from connection parameters, downloads the applied
 * configuration as a backup, and reads interfaces and VLANs for automation. Changes follow a
 * revision workflow: getNewRevision obtains a revision number, applyRevision writes JSON bodies
 * into that revision with a rev query parameter, and applying the revision commits them. Two entry
 * paths share this machinery: processInConnector dispatches custom JSON actions, and the
 * ZACAutomation methods handleVLANCreation and handleTagChange do the same from a details object.
 * Every request builds on domain_url and auth_params in restParams, which initRestParams and
 * initLoginSession fill.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.client.util.web.ExceptionUtils;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationErrorCodes;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationException;
import com.adventnet.ncm.devicemgmt.api.zac.NCMRESTZACAutomationUtil;
import com.adventnet.ncm.devicemgmt.api.zac.ZACAutomation;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both the generic REST connector hooks of DeviceRESTAPIConnector and the ZACAutomation
 * operations, and all of them use the shared restParams map of the parent.
 */
public class NvidiaRESTAPIConnector extends DeviceRESTAPIConnector implements ZACAutomation{

    /**
     * Codes accepted in the changeAction field of a custom TAG_CHANGE request, and each one picks
     * a branch in handleVLANChange. For example, ATT takes an interface from a single access VLAN
     * to a tagged VLAN set.
     */
    private static final String ACCESS_TO_ACCESS = "ATA";
    private static final String TAG_TO_ACCESS = "TTA";
    private static final String ACCESS_TO_TAG = "ATT";
    private static final String TAG_TO_TAG = "TTT";
    /**
     * Keys of the per-interface bridge domain body: access holds one numeric VLAN, vlan holds an
     * object whose keys are VLAN ids, and untagged holds the numeric native VLAN.
     */
    private static final String ACCESS = "access";
    private static final String VLAN = "vlan";
    private static final String UNTAGGED = "untagged";
    public int configDiffMailDelay = 60;

    public NvidiaRESTAPIConnector(Long resourceId) {
        super(resourceId);
    }

    private static final Logger LOGGER = Logger.getLogger(NvidiaRESTAPIConnector.class.getName());

    @Override
    void initRestParams(Map<String, Object> connParams) {
        restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            restParams.put("domain",connParams.get("RemoteHost"));
            restParams.put("domain_internal",connParams.get("protocol")+"://"+connParams.get("RemoteHost"));
            restParams.put("domain_url",connParams.get("protocol")+"://"+connParams.get("RemoteHost")+"/nvue_v1/");
        }
    }

    @Override
    boolean initLoginSession() throws DeviceRestAPIConnectionException {
        try {
            String username = (String) restParams.get("username");
            String password = (String) restParams.get("password");
            // Only the username is checked for blank, so an empty but non-null password still
            // yields a header. No request is sent here; the session is just the header stored for
            // later calls.
            if (username == null || password == null || username.trim().isEmpty()) {
                return false;
            }

            Properties authParam = new Properties();
            // Builds a standard HTTP Basic header from username:password, encoded with the
            // platform default charset. It is stored as auth_params, which getAuthHeaders returns
            // to every request path.
            authParam.put("Authorization","Basic "+new String(Base64.getEncoder().encode((username+":"+password).getBytes())));
            restParams.put("auth_params",authParam);
            return true;
        }
        catch(Exception e){
            // Any failure while building the header is reported as a connection exception with
            // code 9, carrying the cause of the caught exception.
            throw new DeviceRestAPIConnectionException(9, e.getCause());
        }
    }

    /**
     * Nothing needs ending because no session is opened, but the finally blocks of the automation
     * methods still call this.
     */
    @Override
    void logout() {
    }

    @Override
    String getBackupURL() {
        // The backup reads the root of domain_url, so the response is the whole configuration
        // tree. handleInterfaceData and addInterfaceToService reuse this to read current settings.
        return (String) this.restParams.get("domain_url");
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        HashMap<String,String> backupParameters = new HashMap<>();
        // rev=applied selects the applied revision, the same selector getRevisionString adds to
        // read URLs. filled=false is sent as given.
        backupParameters.put("rev","applied");
        backupParameters.put("filled","false");
        return backupParameters;
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        // Callers in this class treat a null result as a failed read and report code 9.
        return DownloadManagerForRESTAPI.getInstance().getURLData(url,postData,headers, 1);
    }

    @Override
    String processPostBackup(String backupResponseData) {
        // The downloaded JSON is kept unchanged as the backup text.
        return backupResponseData;
    }

    @Override
    Properties getBackupHeaders() {
        return this.getAuthHeaders();
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        return false;
    }

    @Override
    public Properties getExtraHeaders(int requestType) {
        // requestType is ignored, so every request gets JSON Accept and Content-type headers.
        // Callers then put the auth headers on top.
        Properties headers = new Properties();
        headers.put("Accept","application/json");
        headers.put("Content-type","application/json");
        return headers;
    }

    @Override
    Properties getAuthHeaders() {
        // Returns the Basic header set by initLoginSession, or null if that has not run. Callers
        // replace null with an empty Properties.
        return (Properties) restParams.get("auth_params");
    }

    @Override
    public Map<String, Map<String, Object>> getSupportedOperations() {
        // Copies the shared operations map before removing UPLOAD, so the shared map stays whole.
        // This matches uploadConfig always returning false.
        Map<String, Map<String, Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
        operationsMap.remove(NCMRESTSupportedOperations.UPLOAD.getOperationName());
        return operationsMap;
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        // Authentication travels in a header on each request, so no login post parameters exist.
        return null;
    }

    private String getInterfaceAPIURL() {
        return "interface";
    }

    private String getRevisionString() {
        return "?rev=applied";
    }

    @Override
    public NCMRestApiObject getInterfaceApiObject() {
        // Reads all interfaces at the applied revision through the relative path
        // interface?rev=applied.
        return new NCMRestApiObject(getInterfaceAPIURL() + getRevisionString(), 1,null, (String) null);
    }

    @Override
    public JSONArray processInterfaceResponse(String responseStr) {
        // Null input and unparsable JSON both give null.
        if (responseStr != null) {
            JSONObject interfaces;
            try {
                interfaces = new JSONObject(responseStr);
            } catch (Exception e) {
                return null;
            }
            JSONArray interfacesArr = new JSONArray();
            // Each top-level key of the response is an interface name. It maps into a flat record,
            // and missing link or ipaddr sections give empty strings instead of failing.
            interfaces.keySet().forEach(interfaceName -> {
                JSONObject interfaceObj = interfaces.getJSONObject(interfaceName);
                JSONObject returnInterface = new JSONObject();
                JSONObject link = (JSONObject) NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj,"link");
                JSONObject state = link != null ? (JSONObject) NCMDeviceRESTUtil.getInstance().getCellValue(link,"state") : null;
                JSONObject ip = (JSONObject) NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj,"ipaddr");
                JSONObject address = ip != null ? (JSONObject) NCMDeviceRESTUtil.getInstance().getCellValue(ip,"address") : null;
                returnInterface.put("name",interfaceName);
                returnInterface.put("description","");
                // The whole address object is stored as its JSON text, not as a single address.
                returnInterface.put("ip",address != null ? address.toString() : "");
                returnInterface.put("devindex",NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj,"ifindex"));
                returnInterface.put("type",NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj,"type"));
                returnInterface.put("speed",link != null ? NCMDeviceRESTUtil.getInstance().getCellValue(link,"speed") : "");
                // Status is up only when link.state holds an up key; a missing link or state
                // reports down.
                returnInterface.put("status",state != null ? state.has("up") ? "up" : "down" : "down");
                returnInterface.put("macaddr",link != null ? NCMDeviceRESTUtil.getInstance().getCellValue(link,"mac") : "");
                returnInterface.put("allowaccess","");
                interfacesArr.put(returnInterface);
            });
            return interfacesArr;
        } else {
            return null;
        }
    }

    @Override
    public CloseableHttpResponse processInConnector(NCMRestApiObject restApiObj) throws DeviceRestAPIConnectionException {
        int requestType = restApiObj.getRequestType();
        Properties authHeaders = getAuthHeaders();
        if (authHeaders == null) {
            authHeaders = new Properties();
        }
        Properties headers = getExtraHeaders(requestType);
        if (headers == null) {
            headers = new Properties();
        }
        // Auth headers are added last, so they replace any extra header with the same key.
        headers.putAll(authHeaders);
        String jsonData = restApiObj.getPostJsonData();
        if (jsonData == null) {
            LOGGER.severe("JSON Data is missing for custom operation");
            throw new DeviceRestAPIConnectionException(17,"JSON Data is missing for custom operation");
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (Exception e) {
            LOGGER.severe("Error while parsing json data");
            throw new DeviceRestAPIConnectionException(17,"Error while parsing json data");
        }
        // The body must be JSON with an action field, otherwise a connector exception is thrown
        // before any request reaches the device.
        if (!jsonObject.has("action")) {
            LOGGER.severe("Action is missing");
            throw new DeviceRestAPIConnectionException(7,"action");
        }
        String action = jsonObject.getString("action");
        // Only CREATE_VLAN and TAG_CHANGE are handled; any other action returns null without
        // contacting the device.
        switch(action) {
            case "CREATE_VLAN" :
                return this.handleCreateVlan(jsonObject, headers);
            case "TAG_CHANGE" :
                return this.handleVLANChange(jsonObject, headers);
        }
        return null;
    }

    private CloseableHttpResponse handleVLANChange(JSONObject jsonObject, Properties headers) throws DeviceRestAPIConnectionException {
        try {
            String action = jsonObject.getString("changeAction");
            String interfaceName = jsonObject.getString("interface");
            String domainName = jsonObject.getString("domain");
            String vlanId = jsonObject.getString("vlanId");
            // The revision is requested before changeAction is checked, so the device is contacted
            // even when the action turns out invalid.
            int revision = this.getNewRevision(headers);
            CloseableHttpResponse response;
            // ATA and TTT rewrite the interface in its current mode, ATT also needs an untagged
            // native VLAN, and TTA goes through handleTagChange. Every branch writes and applies
            // the revision before returning.
            switch (action) {
                case ACCESS_TO_ACCESS:
                    return handleChange(interfaceName, domainName, vlanId, ACCESS, revision, headers);
                case TAG_TO_TAG:
                    return handleChange(interfaceName, domainName, vlanId, VLAN, revision, headers);
                case ACCESS_TO_TAG:
                    String unTagged = jsonObject.getString(UNTAGGED);
                    return handleAccessChange(interfaceName, domainName, vlanId, unTagged, revision, headers);
                case TAG_TO_ACCESS:
                    response = handleTagChange(interfaceName, domainName, vlanId, revision, headers);
                    break;
                default:
                    throw new DeviceRestAPIConnectionException(17, "Invalid Action");
            }
            return response;
        } catch (DeviceRestAPIConnectionException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.severe("Error occurred while processing data :: "+e.getMessage());
            throw new DeviceRestAPIConnectionException(9);
        }
    }

    private CloseableHttpResponse handleTagChange(String interfaceName, String domainName, String vlanId, int revision, Properties headers) throws DeviceRestAPIConnectionException {
        JSONObject response = new JSONObject();
        try {
            // Integer.valueOf fails on a non-numeric or null id, which is reported as code 17
            // before any request is sent.
            response.put(ACCESS, Integer.valueOf(vlanId));
        } catch (Exception e) {
            LOGGER.severe("Invalid vlan id :: "+vlanId);
            throw new DeviceRestAPIConnectionException(17, "Invalid Vlan ID");
        }
        // JSONObject.NULL is used because put with a Java null removes the key in org.json. This
        // way the body carries vlan and untagged as JSON null instead of leaving them out.
        response.put(VLAN, JSONObject.NULL);
        response.put(UNTAGGED, JSONObject.NULL);
        // For example, interface swp1, domain br_default and revision 7 give domain_url +
        // interface/swp1/bridge/domain/br_default?rev=7.
        String url = this.restParams.get("domain_url")+"interface/"+interfaceName+"/bridge/domain/"+domainName+"?rev="+revision;
        // Written without a preceding removal or clearing write, and applied right away.
        return applyRevision(url, response, revision, headers,true,false);
    }

    private CloseableHttpResponse handleAccessChange(String interfaceName, String domainName, String vlanId, String unTagged, int revision, Properties headers) throws DeviceRestAPIConnectionException {
        JSONObject response = new JSONObject();
        response.put(ACCESS,JSONObject.NULL);
        // vlanId may be a comma list; getVLANObject turns each trimmed id into a key.
        response.put(VLAN, getVLANObject(vlanId));
        try {
            // The native VLAN must be numeric; otherwise code 17 is thrown before anything is
            // written.
            response.put(UNTAGGED, Integer.valueOf(unTagged));
        } catch (Exception e) {
            LOGGER.severe("Invalid vlan id :: "+unTagged);
            throw new DeviceRestAPIConnectionException(17, "Invalid Vlan ID :: "+unTagged);
        }
        String url = this.restParams.get("domain_url")+"interface/"+interfaceName+"/bridge/domain/"+domainName+"?rev="+revision;
        JSONObject temp = new JSONObject();
        temp.put(VLAN,JSONObject.NULL);
        // The clearing body is first written without applying, and any failure of that write is
        // only logged. The full body is then written and the revision applied, and that second
        // result is what gets returned.
        try (CloseableHttpResponse httpResponse = applyRevision(url, temp, revision, headers,false,false)) {
            if (!DownloadManagerForRESTAPI.isValidResponse(httpResponse)) {
                LOGGER.severe("Previous vlan value is not erased");
            }
        } catch (Exception e) {
            LOGGER.severe("Exception occurred :: "+e.getMessage());
        }
        return applyRevision(url, response, revision, headers,true,false);
    }

    private JSONObject getVLANObject(String vlanId) {
        // For example, "10, 20,,30" gives keys 10, 20 and 30, each mapped to an empty object.
        // Empty pieces are skipped, so an empty string gives an empty object.
        String[] vlanIds = vlanId.split(",");
        JSONObject vlan = new JSONObject();
        for(String id : vlanIds) {
            if (!id.trim().isEmpty()) {
                vlan.put(id.trim(),new JSONObject());
            }
        }
        return vlan;
    }

    private JSONObject getDomain(String interfaceName, String domainName, Properties headers) throws DeviceRestAPIConnectionException {
        // Reads the bridge domain of one interface without a rev parameter. A null or unparsable
        // response becomes code 9.
        String url = this.restParams.get("domain_url")+"interface/"+interfaceName+"/bridge/domain/"+domainName;
        String responseStr = DownloadManagerForRESTAPI.getInstance().getURLData(url, null, headers);
        if (responseStr == null) {
            throw new DeviceRestAPIConnectionException(9);
        }
        try {
            return new JSONObject(responseStr);
        } catch(Exception e) {
            LOGGER.severe("Error occurred while parsing data :: "+responseStr);
            throw new DeviceRestAPIConnectionException(9);
        }
    }

    private CloseableHttpResponse handleChange(String interfaceName, String domainName, String vlanId, String type, int revision,Properties headers) throws DeviceRestAPIConnectionException {
        JSONObject response = new JSONObject();
        // Access mode sends one numeric VLAN and nulls both vlan and untagged. Any other type
        // sends the VLAN set and nulls access, leaving untagged out of the body.
        if (ACCESS.equalsIgnoreCase(type)) {
            try {
                response.put(ACCESS, Integer.valueOf(vlanId));
                response.put(VLAN, JSONObject.NULL);
                response.put(UNTAGGED, JSONObject.NULL);
            } catch (Exception e) {
                LOGGER.severe("Invalid vlan id :: "+vlanId);
                throw new DeviceRestAPIConnectionException(17, "Invalid Vlan ID");
            }
        } else {
            response.put(VLAN, getVLANObject(vlanId));
            response.put(ACCESS,JSONObject.NULL);
        }
        String url = this.restParams.get("domain_url")+"interface/"+interfaceName+"/bridge/domain/"+domainName+"?rev="+revision;
        // Same two-step write as handleAccessChange: a body with only vlan set to JSON null goes
        // in first without apply, and its failure is only logged. Then the full body is written
        // and applied.
        JSONObject temp = new JSONObject();
        temp.put(VLAN,JSONObject.NULL);
        try (CloseableHttpResponse httpResponse = applyRevision(url, temp, revision, headers,false,false)) {
            if (!DownloadManagerForRESTAPI.isValidResponse(httpResponse)) {
                LOGGER.severe("Previous vlan value is not erased");
            }
        } catch(Exception e) {
            LOGGER.severe("Exception occurred :: "+e.getMessage());
        }
        return applyRevision(url, response, revision, headers,true,false);
    }

    private CloseableHttpResponse applyRevision(String url, JSONObject body, int revision, Properties headers) throws DeviceRestAPIConnectionException {
        // Shorthand used by the create steps: the existing config at the URL is removed first and
        // the revision is not applied. It therefore always returns null, and a later call applies
        // the revision.
        return applyRevision(url, body, revision, headers,false, true);
    }

    // Optionally deletes the existing config at the URL, writes the body into the revision and, if asked, applies the revision
    private CloseableHttpResponse applyRevision(String url, JSONObject body, int revision, Properties headers, boolean apply, boolean overrideExisting) throws DeviceRestAPIConnectionException {
        // The outcome of this first request is only logged; a failed or empty removal never stops
        // the write that follows.
        if (overrideExisting) {
            try (CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url,null,null,headers,4)) {
                if (!DownloadManagerForRESTAPI.isValidResponse(httpResponse)) {
                    LOGGER.severe("Either there is no existing data for this URL or error occurred while deleting existing config :: "+DownloadManagerForRESTAPI.getInstance().getStringFromResponse(httpResponse));
                } else {
                    LOGGER.severe("Existing config deleted successfully :: "+DownloadManagerForRESTAPI.getInstance().getStringFromResponse(httpResponse));
                }
            } catch (IOException e) {
                LOGGER.severe("Exception occurred while closing the response.");
            }
        }
        // A rejected write throws code 17 with the device's response text as the message, or a
        // null message if the text cannot be read. The try block closes the response either way.
        try (CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url,null,body.toString(),headers,5)) {
            if (!DownloadManagerForRESTAPI.isValidResponse(httpResponse)) {
                LOGGER.severe("Error occurred while updating revision");
                String rsp;
                try {
                    rsp = httpResponse.getResponseString();
                } catch (Exception e) {
                    rsp = null;
                }
                LOGGER.severe("Response from device :: "+rsp);
                throw new DeviceRestAPIConnectionException(17, rsp);
            }
        } catch (IOException e) {
            LOGGER.severe("Exception occurred while closing the response.");
        }
        // With apply false the result is null. With apply true the open apply response is
        // returned, tagged with NCM_EXTRA_RESPONSE such as Revision :: 7, and the caller must
        // close it.
        CloseableHttpResponse httpResponse = null;
        if (apply) {
            httpResponse = applyRevision(revision, headers);
        }
        if (httpResponse != null) {
            httpResponse.setHeader("NCM_EXTRA_RESPONSE","Revision :: "+revision);
        }
        return httpResponse;
    }

    private CloseableHttpResponse applyRevision(int revision, Properties headers) {
        // Commits a revision by sending a state apply body with the auto-prompt answer ays_yes to
        // revision/N. An IOException here escapes as an unchecked RuntimeException.
        JSONObject body = new JSONObject("{\"state\": \"apply\", \"auto-prompt\": {\"ays\": \"ays_yes\"}}");
        try {
            return DownloadManagerForRESTAPI.getInstance().connectURL(this.restParams.get("domain_url")+"revision/"+revision,null,body.toString(),headers,5);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private int getNewRevision(Properties headers) throws DeviceRestAPIConnectionException {
        // Reads domain_url + revision and takes the first key yielded by keySet iteration as the
        // revision number. For example, a body whose only key is 7 gives 7.
        String responseStr = DownloadManagerForRESTAPI.getInstance().getURLData(this.restParams.get("domain_url")+"revision", null, headers, 2);
        if (responseStr != null) {
            try {
                JSONObject response = new JSONObject(responseStr);
                return Integer.parseInt((String) response.keySet().iterator().next());
            } catch (Exception e) {
                LOGGER.severe("Error occurred while parsing the revision :: "+responseStr);
                throw new DeviceRestAPIConnectionException(9);
            }
        } else {
            LOGGER.severe("Error occurred while getting the revision");
            throw new DeviceRestAPIConnectionException(9);
        }
    }

    private CloseableHttpResponse handleCreateVlan(JSONObject jsonObject, Properties headers) throws DeviceRestAPIConnectionException {
        try {
            String interfaceName = jsonObject.getString("interface");
            // All steps below write into this one revision, and only the final applyRevision
            // commits them, so no step before it applies anything by itself.
            int rev = this.getNewRevision(headers);
            // The interface step and the service step always read the applied config first. The
            // VNI, EVPN and VRF steps do nothing when their request keys are absent.
            handleInterfaceData(interfaceName, jsonObject, headers, rev);
            handleVNIData(jsonObject, headers, rev);
            handleEVPNData(jsonObject, headers, rev);
            handleVRFData(jsonObject, headers, rev);
            addInterfaceToService(interfaceName, headers, rev);
            CloseableHttpResponse httpResponse = applyRevision(rev, headers);
            if (httpResponse != null) {
                httpResponse.setHeader("NCM_EXTRA_RESPONSE","Revision :: "+rev);
            }
            return httpResponse;
        } catch(Exception e) {
            LOGGER.severe("Unexpected error occurred :: "+e.getMessage());
            throw new DeviceRestAPIConnectionException(9);
        }
    }

    private void addInterfaceToService(String interfaceName, Properties headers, int rev) throws DeviceRestAPIConnectionException {
        String config = backupConfig(this.getBackupURL(), this.getBackupParameters(), this.getBackupHeaders());
        JSONObject serviceBody = null;
        if (config == null) {
            throw new DeviceRestAPIConnectionException(9);
        }
        try {
            JSONObject configJSON = new JSONObject(config);
            if (configJSON.has("service")) {
                serviceBody = configJSON.getJSONObject("service");
            }
        } catch (Exception e) {
            LOGGER.severe("Error occurred while parsing data :: "+config+" :: "+e.getMessage());
            throw new DeviceRestAPIConnectionException(9);
        }
        if (serviceBody == null) {
            serviceBody = new JSONObject();
        }
        // Makes sure the path dhcp-relay, default, interface, interfaceName exists while keeping
        // every other service setting. The write below removes the existing service config first,
        // so the body must carry the full service tree.
        JSONObject relayObject = getObject(serviceBody, "dhcp-relay");
        JSONObject defaultObject = getObject(relayObject,"default");
        JSONObject interfaceObject = getObject(defaultObject,"interface");
        getObject(interfaceObject,interfaceName);
        String url = this.restParams.get("domain_url")+"service?rev="+rev;
        // Failures of this write, including a rejected write, are only logged and do not stop the
        // creation.
        try (CloseableHttpResponse httpResponse = applyRevision(url, serviceBody, rev, headers)) {
            httpResponse.getResponseString();
        } catch(Exception e) {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
        }
    }

    private void handleVRFData(JSONObject jsonObject, Properties headers, int rev) throws DeviceRestAPIConnectionException {
        // Runs only when vrf, network and addressFamily are all present in the request.
        if (jsonObject.has("vrf") && jsonObject.has("network") && jsonObject.has("addressFamily")) {
            String url = this.restParams.get("domain_url")+"vrf/"+jsonObject.getString("vrf");
            String vrfStr = DownloadManagerForRESTAPI.getInstance().getURLData(url, null, headers);
            JSONObject vrf = null;
            // A null read is treated as a VRF with no settings and starts empty. An unparsable
            // body makes the step return without writing.
            if (vrfStr == null) {
                vrf = new JSONObject();
            } else {
                try {
                    vrf = new JSONObject(vrfStr);
                } catch (Exception e) {
                    LOGGER.severe("Exception occurred while parsing vrf object :: "+e.getMessage());
                }
            }
            if (vrf == null) {
                return;
            }
            // Builds router, bgp, address-family, addressFamily, network in the fetched tree,
            // reusing levels that already exist, then adds the requested network as a key.
            JSONObject router = getObject(vrf,"router");
            JSONObject bgp = getObject(router,"bgp");
            JSONObject addressFamilyObj = getObject(bgp,"address-family");
            String addressFamily = jsonObject.getString("addressFamily");
            JSONObject familyObject = getObject(addressFamilyObj,addressFamily);
            JSONObject network = getObject(familyObject,"network");
            network.put(jsonObject.getString("network"), new JSONObject());
            if (!vrf.isEmpty()) {
                url += "?rev="+rev;
                // A rejected write is rethrown so handleCreateVlan fails; other errors are only
                // logged.
                try (CloseableHttpResponse httpResponse = applyRevision(url, vrf, rev, headers)) {
                    httpResponse.getResponseString();
                } catch(DeviceRestAPIConnectionException ex) {
                    throw ex;
                } catch(Exception e) {
                    LOGGER.severe("Exception Occurred :: "+e.getMessage());
                }
            }
        }
    }

    private void handleEVPNData(JSONObject jsonObject, Properties headers, int rev) throws DeviceRestAPIConnectionException {
        if (jsonObject.has("vlanIdVNI")) {
            String vlanId = jsonObject.getString("vlanIdVNI");
            // The EVI number is the VLAN id written twice as text; for example, vlanIdVNI 10 gives
            // 1010.
            String eviNum = vlanId+vlanId;
            String url = this.restParams.get("domain_url")+"evpn";
            String evpnStr = DownloadManagerForRESTAPI.getInstance().getURLData(url,null,headers);
            JSONObject evpn = null;
            if (evpnStr == null) {
                evpn = new JSONObject();
            } else {
                try {
                    evpn = new JSONObject(evpnStr);
                } catch (Exception e) {
                    LOGGER.severe("Exception occurred while parsing evpn object :: "+e.getMessage());
                }
            }
            if (evpn == null) {
                return;
            }
            // rd and route-target are set only when the request contains evi. Without it the
            // fetched tree is still written back as read.
            if (jsonObject.has("evi")) {
                JSONObject evi = getObject(evpn,"evi");
                JSONObject eviObject = getObject(evi,eviNum);
                if (jsonObject.has("rd")) {
                    eviObject.put("rd",jsonObject.getString("rd"));
                }
                if (jsonObject.has("route-target")) {
                    JSONObject obj = getObject(eviObject,"route-target");
                    // Every existing route-target entry is reset to an empty object before the
                    // requested one is looked up or added.
                    for(String key : obj.keySet()) {
                        obj.put(key,new JSONObject());
                    }
                    JSONObject target = getObject(obj,jsonObject.getString("route-target"));
                    // The target entry gets a key of vlanId:evi; for example, vlanIdVNI 10 gives
                    // 10:1010.
                    getObject(target,vlanId+":"+eviNum);
                }
            }
            if (!evpn.isEmpty()) {
                url += "?rev=" + rev;
                try (CloseableHttpResponse httpResponse = applyRevision(url, evpn, rev, headers)) {
                    httpResponse.getResponseString();
                } catch (DeviceRestAPIConnectionException ex) {
                    throw ex;
                } catch (Exception e) {
                    LOGGER.severe("Exception Occurred :: "+e.getMessage());
                }
            }
        }
    }

    private void handleVNIData(JSONObject jsonObject, Properties headers, int rev) throws DeviceRestAPIConnectionException {
        if (jsonObject.has("domainVNI") && jsonObject.has("vlanIdVNI") && jsonObject.has("vni")) {
            String domainName = jsonObject.getString("domainVNI");
            String url = this.restParams.get("domain_url")+"bridge/domain/"+domainName+"/vlan";
            // Builds a fresh body without reading the device. For example, vlanIdVNI 10 and vni
            // 5010 give 10, vni, 5010, with an empty object at the end.
            JSONObject vlan = new JSONObject();
            String vlanId = jsonObject.getString("vlanIdVNI");
            JSONObject vlanObject = getObject(vlan,vlanId);
            JSONObject vniObject = getObject(vlanObject,"vni");
            getObject(vniObject,jsonObject.getString("vni"));
            if (!vlan.isEmpty()) {
                url = url+"?rev="+rev;
                // No removal request precedes this write and the revision is not applied here.
                try (CloseableHttpResponse httpResponse = applyRevision(url, vlan, rev, headers,false,false)) {
                    httpResponse.getResponseString();
                } catch(DeviceRestAPIConnectionException ex) {
                    throw ex;
                } catch(Exception e) {
                    LOGGER.severe("Exception Occurred :: "+e.getMessage());
                }
            }
        }
    }

    private void handleInterfaceData(String interfaceName, JSONObject jsonObject, Properties headers, int rev) throws DeviceRestAPIConnectionException {

        // Starts from the interface's section of the applied config so that settings not named in
        // the request are written back. The write below removes the existing interface config
        // first.
        String config = backupConfig(this.getBackupURL(), this.getBackupParameters(), this.getBackupHeaders());
        JSONObject interfaceBody = null;
        if (config == null) {
            throw new DeviceRestAPIConnectionException(9);
        }
        try {
            JSONObject configJSON = new JSONObject(config);
            if (configJSON.has("interface")) {
                JSONObject interfaceObject = configJSON.getJSONObject("interface");
                if (interfaceObject.has(interfaceName)) {
                    interfaceBody = interfaceObject.getJSONObject(interfaceName);
                }
            }
        } catch (Exception e) {
            LOGGER.severe("Error occurred while parsing data :: "+config+" :: "+e.getMessage());
            throw new DeviceRestAPIConnectionException(9);
        }
        if (interfaceBody == null) {
            interfaceBody = new JSONObject();
        }
        if (jsonObject.has("desc")) {
            interfaceBody.put("description",jsonObject.getString("desc"));
        }
        if (jsonObject.has("mtu")) {
            JSONObject link = getObject(interfaceBody,"link");
            try {
                // The value is trimmed before parsing, so " 9216 " gives 9216. A non-numeric value
                // gives code 17 and nothing is written.
                link.put("mtu", Integer.parseInt(jsonObject.getString("mtu").trim()));
            } catch (Exception e) {
                throw new DeviceRestAPIConnectionException(17, "Invalid MTU value");
            }
        }
        // ip is created up front and removed again below if it stays empty, so an ip section is
        // sent only when it has content.
        JSONObject ip = getObject(interfaceBody,"ip");
        if (jsonObject.has("address")) {
            JSONObject address = getObject(ip,"address");
            address.put(jsonObject.getString("address"),new JSONObject());
        }
        if (jsonObject.has("vrr")) {
            JSONObject vrrObject = jsonObject.getJSONObject("vrr");
            JSONObject vrr = getObject(ip,"vrr");
            if (vrrObject.has("mac")) {
                vrr.put("mac-address",vrrObject.getString("mac"));
            }
            if (vrrObject.has("vrrAddress")) {
                JSONObject address = getObject(vrr,"address");
                address.put(vrrObject.getString("vrrAddress"),new JSONObject());
            }
            if (vrrObject.has("enable")) {
                vrr.put("enable",vrrObject.getString("enable"));
            }
            // Both up and down are removed before the requested state is added as a key, so the
            // two never appear together.
            if (vrrObject.has("state")) {
                JSONObject state = getObject(vrr,"state");
                state.remove("up");
                state.remove("down");
                state.put(vrrObject.getString("state"),new JSONObject());
            }
            // vrr is dropped when the request's vrr object named none of mac, vrrAddress, enable
            // or state.
            if (vrr.isEmpty()) {
                ip.remove("vrr");
            }
        }
        if (ip.isEmpty()) {
            interfaceBody.remove("ip");
        }
        if (jsonObject.has("type")) {
            interfaceBody.put("type",jsonObject.getString("type"));
        }
        // Nothing is written when the body stays empty, for example for an interface absent from
        // the config and a request with none of desc, mtu, address, vrr or type.
        if (!interfaceBody.isEmpty()) {
            String url = this.restParams.get("domain_url")+"interface/"+interfaceName+"?rev="+rev;
            try (CloseableHttpResponse httpResponse = applyRevision(url, interfaceBody, rev, headers)) {
                httpResponse.getResponseString();
            } catch (DeviceRestAPIConnectionException ex) {
                throw ex;
            } catch (Exception e) {
                LOGGER.severe("Exception Occurred :: "+e.getMessage());
            }
        }
    }

    // Returns the child object for the key, creating an empty one when missing
    private JSONObject getObject(JSONObject object,String key) {
        if(!object.has(key)) {
            object.put(key,new JSONObject());
        }
        return object.getJSONObject(key);
    }

    public NCMRestApiObject getVlanApiObject() {
        // Only the br_default bridge domain is listed, at the applied revision.
        return new NCMRestApiObject( "bridge/domain/br_default/vlan" + getRevisionString(), 1);
    }

    public JSONArray processVlanResponse(String responseStr) {
        // Each key is a VLAN id, and its object is changed in place to carry that id. Null input
        // or a parse failure gives null.
        if (responseStr != null) {
            try {
                JSONObject vlans = new JSONObject(responseStr);
                JSONArray vlanArr = new JSONArray();
                vlans.keySet().forEach( vlanName -> {
                    JSONObject vlanObject = vlans.getJSONObject(vlanName);
                    vlanObject.put("id",vlanName);
                    vlanArr.put(vlanObject);
                });
                return vlanArr;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public JSONArray getInterfaces() throws NCMRESTZACAutomationException {

        NCMRestApiObject restApiObj = getInterfaceApiObject();

        // Runs the read through the generic operation path, then keeps only each interface's name;
        // for example, records for swp1 and swp2 give the array swp1, swp2.
        try (CloseableHttpResponse response = executeGenericOperation(restApiObj)) {
            if (response != null) {
                DownloadManagerForRESTAPI downloadManagerForRESTAPI = DownloadManagerForRESTAPI.getInstance();
                String resultStr = downloadManagerForRESTAPI.getStringFromResponse(response);
                resultStr = this.processCommandResponse(resultStr,restApiObj);

                JSONArray jsonArray = this.processInterfaceResponse(resultStr);

                JSONArray array = new JSONArray();
                for (int i=0;i < jsonArray.length();i++) {
                    JSONObject interfaceObject = jsonArray.getJSONObject(i);
                    array.put(interfaceObject.getString("name"));
                }
                return array;
            } else {
                LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaces :: Received null response");
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaces :: Exception occurred :: "+ ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    @Override
    public JSONObject getInterfaceDetail(String interfaceName) throws NCMRESTZACAutomationException {
        // Fills one result object from three reads in order: the interface itself for name, mtu
        // and status, then its br_default bridge domain for mode and VLANs, then the whole
        // interface list for LAG membership. Only the third read returns the object.
        NCMRestApiObject restApiObj = new NCMRestApiObject("interface/"+interfaceName + getRevisionString(), 1);
        JSONObject jsonObject = new JSONObject();
        try (CloseableHttpResponse response = executeGenericOperation(restApiObj)) {
            if (response != null) {
                DownloadManagerForRESTAPI downloadManagerForRESTAPI = DownloadManagerForRESTAPI.getInstance();
                String resultStr = downloadManagerForRESTAPI.getStringFromResponse(response);
                this.processInterfaceDetailResponse(resultStr, interfaceName, jsonObject, 1);
            } else {
                LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Received null response");
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: "+ ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }

        // A failure in this second read stops the method, so the LAG read below never runs.
        restApiObj = new NCMRestApiObject("interface/"+interfaceName+"/bridge/domain/br_default" + getRevisionString(),1);
        try (CloseableHttpResponse response = executeGenericOperation(restApiObj)) {
            if (response != null) {
                DownloadManagerForRESTAPI downloadManagerForRESTAPI = DownloadManagerForRESTAPI.getInstance();
                String resultStr = downloadManagerForRESTAPI.getStringFromResponse(response);

                resultStr = this.processCommandResponse(resultStr,restApiObj);
                this.processInterfaceDetailResponse(resultStr, interfaceName, jsonObject, 2);
            } else {
                LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Received null response");
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: "+ ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }

        // The full interface list is needed because membership is found under each bond
        // interface's member keys, not on the member itself.
        restApiObj = new NCMRestApiObject("interface" + getRevisionString(), 1);
        try (CloseableHttpResponse response = executeGenericOperation(restApiObj)) {
            if (response != null) {
                DownloadManagerForRESTAPI downloadManagerForRESTAPI = DownloadManagerForRESTAPI.getInstance();
                String resultStr = downloadManagerForRESTAPI.getStringFromResponse(response);
                resultStr = this.processCommandResponse(resultStr,restApiObj);

                this.processInterfaceDetailResponse(resultStr,interfaceName,jsonObject, 3);
                return jsonObject;
            } else {
                LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Received null response");
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: "+ ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }
        finally {
            this.logout();
        }
    }

    // operation 1: interface details, 2: bridge domain vlan details, 3: lag membership
    private void processInterfaceDetailResponse(String resultStr, String interfaceName, JSONObject jsonObject, int operation) throws NCMRESTZACAutomationException {
        try {
            // A null body is fatal only for the interface read. For any other operation it sets
            // mode, accessVlan, nativeVlan and vlanTrunks to NA and returns.
            if (resultStr == null) {
                if (operation == 1) {
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST, "No such Interface Id exist or error occurred while fetching details.");
                }
                jsonObject.put("mode","NA");
                jsonObject.put("accessVlan","NA");
                jsonObject.put("nativeVlan","NA");
                jsonObject.put("vlanTrunks","NA");
                return;
            }
            JSONObject interfaceDetails = new JSONObject(resultStr);
            if (operation == 1) {
                jsonObject.put("name", interfaceName);
                jsonObject.put("description", "");
                jsonObject.put("mtu","");
                // Defaults are set first, so an interface without a link section still reports an
                // empty mtu and down status.
                jsonObject.put("interfaceStatus","down");
                if (interfaceDetails.has("link")) {
                    JSONObject link = interfaceDetails.getJSONObject("link");
                    jsonObject.put("mtu",NCMDeviceRESTUtil.getInstance().getCellValue(link,"mtu"));
                    if (link.has("state")) {
                        JSONObject state = link.getJSONObject("state");
                        // Reports down only when state holds a down key, so a state with neither
                        // key counts as up, which differs from processInterfaceResponse.
                        jsonObject.put("interfaceStatus",state.has("down") ? "down" : "up");
                    }
                }
            } else if (operation == 2) {
                // An access key means access mode; otherwise the port is reported as trunk, with
                // untagged as its native VLAN.
                jsonObject.put("mode", interfaceDetails.has(ACCESS) ? ACCESS : "trunk");
                jsonObject.put("accessVlan", interfaceDetails.has(ACCESS) ? interfaceDetails.get(ACCESS) : "NA");
                jsonObject.put("nativeVlan", interfaceDetails.has(UNTAGGED) ? interfaceDetails.get(UNTAGGED) : "NA");
                jsonObject.put("vlanTrunks","NA");
                JSONObject vlans = interfaceDetails.has(VLAN) ? interfaceDetails.getJSONObject(VLAN) : null;
                if (vlans != null) {
                    JSONArray vlanArray = new JSONArray();
                    for(String key : vlans.keySet()) {
                        vlanArray.put(key);
                    }
                    if (!vlanArray.isEmpty()) {
                        // The VLAN keys become a trunk string only when at least one exists;
                        // otherwise vlanTrunks stays NA.
                        jsonObject.put("vlanTrunks", NCMRESTZACAutomationUtil.getInstance().getTrunkString(vlanArray));
                    }
                }
            } else {
                boolean found = false;
                // Scans each interface's bond.member keys for a case-insensitive match with
                // interfaceName. The first bond that matches becomes lag, and with no match lag is
                // NA.
                for(String key : interfaceDetails.keySet()) {
                    JSONObject details = interfaceDetails.getJSONObject(key);
                    if (details.has("bond")) {
                        JSONObject bond = details.getJSONObject("bond");
                        if (bond.has("member")) {
                            JSONObject members = bond.getJSONObject("member");
                            for (String member : members.keySet()) {
                                if (member.equalsIgnoreCase(interfaceName)) {
                                    jsonObject.put("lag",key);
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
                if (!found) {
                    jsonObject.put("lag","NA");
                }
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getInterfaceDetail :: Exception occurred :: "+ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        }
    }

    @Override
    public JSONArray getVLANS() throws NCMRESTZACAutomationException {

        NCMRestApiObject restApiObj = getVlanApiObject();
        try (CloseableHttpResponse response = executeGenericOperation(restApiObj)) {
            if (response != null) {
                DownloadManagerForRESTAPI downloadManagerForRESTAPI = DownloadManagerForRESTAPI.getInstance();
                String resultStr = downloadManagerForRESTAPI.getStringFromResponse(response);
                resultStr = this.processCommandResponse(resultStr,restApiObj);

                // For example, VLAN keys 10 and 20 give the array 10, 20.
                JSONArray jsonArray = processVlanResponse(resultStr);

                JSONArray array = new JSONArray();
                for (int i=0;i < jsonArray.length();i++) {
                    JSONObject vlanObject = jsonArray.getJSONObject(i);
                    array.put(vlanObject.get("id"));
                }
                return array;
            } else {
                LOGGER.severe("NvidiaRESTAPIConnector :: getVlans :: Received null response");
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (DeviceRestAPIConnectionException e) {
            throw new NCMRESTZACAutomationException(e.getMessage());
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: getVlans :: Exception occurred :: "+ ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR);
        } finally {
            logout();
        }
    }

    @Override
    public JSONObject getVLANDetails(String vlanName) throws NCMRESTZACAutomationException {
        // Per-VLAN details are not offered by this connector, so this always throws
        // OPERATION_NOT_SUPPORTED.
        throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.OPERATION_NOT_SUPPORTED);
    }

    @Override
    public void handleVLANCreation(JSONObject details) throws NCMRESTZACAutomationException {
        Properties authHeaders = getAuthHeaders();
        if (authHeaders == null) {
            authHeaders = new Properties();
        }
        Properties headers = getExtraHeaders(2);
        if (headers == null) {
            headers = new Properties();
        }
        headers.putAll(authHeaders);
        try {
            // Two writes share one revision. First the interface named by vlanName gets its
            // description, with existing config removed and no apply. Then the VLAN goes under
            // br_default, and that second write applies the revision.
            int rev = this.getNewRevision(headers);
            LOGGER.severe("NvidiaRESTAPIConnector :: handleVLANCreation :: Version Created :: "+rev);
            String vlanName = details.getString("vlanName");
            JSONObject interfaceBody = new JSONObject();
            interfaceBody.put("description", details.has("description") ? details.getString("description") : "");
            String url = this.restParams.get("domain_url")+"interface/"+vlanName+"?rev="+rev;
            try (CloseableHttpResponse ignored = applyRevision(url, interfaceBody, rev, headers)) {
                LOGGER.info("Response closed");
            } catch (IOException e) {
                LOGGER.info("Error while closing response");
            }
            url = this.restParams.get("domain_url")+"bridge/domain/br_default/vlan?rev="+rev;
            JSONObject vlan = new JSONObject();
            String vlanId = details.getString("vlanId");
            JSONObject vlanObject = getObject(vlan,vlanId);
            JSONObject vniObject = getObject(vlanObject,"vni");
            // The VNI is the VLAN id written twice as text; for example, vlanId 20 gives 2020.
            getObject(vniObject,vlanId+vlanId);
            try (CloseableHttpResponse ignored = applyRevision(url, vlan, rev, headers,true,false)) {
                LOGGER.info("Response closed");
            } catch (IOException e) {
                LOGGER.info("Error while closing response");
            }
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: handleVLANCreation :: Exception occurred :: "+ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR,"Error while fetching a new revision");
        } finally {
            this.logout();
        }
    }

    @Override
    public void handleTagChange(JSONObject details) throws NCMRESTZACAutomationException {
        Properties authHeaders = getAuthHeaders();
        if (authHeaders == null) {
            authHeaders = new Properties();
        }
        Properties headers = getExtraHeaders(2);
        if (headers == null) {
            headers = new Properties();
        }
        headers.putAll(authHeaders);
        try {
            // The revision is fetched before interfaceId and operation are validated.
            int revision = this.getNewRevision(headers);
            LOGGER.severe("NvidiaRESTAPIConnector :: handleTagChange :: Version Created :: "+revision);
            if (!details.has("interfaceId")) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER,"interfaceId");
            }
            if (!details.has("operation")) {
                throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER,"operation");
            }
            String interfaceName = details.getString("interfaceId");
            String operation = details.getString("operation");
            // Optional ids stay null when absent; a handler that needs a missing one fails while
            // parsing it.
            String access = details.has("accessVlanId") && details.get("accessVlanId") != null ? details.getString("accessVlanId") : null;
            String nativeId = details.has("nativeVlanId") && details.get("nativeVlanId") != null ? details.getString("nativeVlanId") : null;
            String[] allowed = details.has("vlanTrunks") && details.get("vlanTrunks") != null ? RESTApiQueryUtil.getInstance().getAsStringArray(details.getString("vlanTrunks")) : null;
            String domainName = "br_default";
            // Operation names here are full words, unlike the three-letter codes of the custom
            // TAG_CHANGE path. TAG_TO_TAG and ACCESS_TO_TAG both rewrite the trunk list and native
            // VLAN through handleAccessChange.
            switch(operation) {
                case "ACCESS_TO_ACCESS" :
                    // Each handler writes and applies the revision, and the response it returns is
                    // only closed here.
                    try (CloseableHttpResponse ignored = handleChange(interfaceName, domainName, access, ACCESS, revision, headers)) {
                        LOGGER.info("Response closed");
                    } catch (IOException e) {
                        LOGGER.info("Error while closing response");
                    }
                    break;
                case "TAG_TO_TAG" :
                case "ACCESS_TO_TAG" :
                    try (CloseableHttpResponse ignored = handleAccessChange(interfaceName, domainName, NCMRESTZACAutomationUtil.getInstance().getTrunkString(allowed), nativeId, revision, headers)) {
                        LOGGER.info("Response closed");
                    } catch (IOException e) {
                        LOGGER.info("Error while closing response");
                    }
                    break;
                case "TAG_TO_ACCESS" :
                    try (CloseableHttpResponse ignored = handleTagChange(interfaceName, domainName, access, revision, headers)) {
                        LOGGER.info("Response closed");
                    } catch (IOException e) {
                        LOGGER.info("Error while closing response");
                    }
                    break;
                default:
                    throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.BAD_REQUEST,"Invalid Operation");
            }
        } catch (NCMRESTZACAutomationException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.severe("NvidiaRESTAPIConnector :: handleTagChange :: Exception occurred :: "+ExceptionUtils.getStackTrace(e));
            throw new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR,"Error while fetching a new revision");
        } finally {
            this.logout();
        }
    }
}
