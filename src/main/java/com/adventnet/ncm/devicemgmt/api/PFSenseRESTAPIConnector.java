/*
 * Connects the network-config manager to a firewall's REST API under "/api/v1/". It builds auth
 * headers for three auth types, takes configuration backups either as JSON from system/config or
 * as raw XML read through a shell-command endpoint, and unwraps command and interface replies. All
 * state lives in the inherited restParams map: initRestParams fills the host and URL keys, then
 * initLoginSession stores "auth_params", which getAuthHeaders and getBackupHeaders hand out, so it
 * must run first. For NAT port-forward and filter-rule requests,
 * processJSONDataForGeneralOperation enriches the body before sending by reading the device's XML
 * config, and postExecutionOperation afterwards edits that XML to link, create, unlink or reorder
 * filter rules. Each XML edit is written to a local file, copied over SCP to /conf/config.xml and
 * followed by a cache-removal shell command, and most successful changes end with a firewall/apply
 * request.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.ncm.api.XMLUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;
import com.adventnet.ncm.sshd.FileTransferInterface;
import com.adventnet.ncm.sshd.SSHFileTransfer;
import com.adventnet.ncm.util.NCMServerUtil;
import java.util.Arrays;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance serves one resource id, which is passed to the parent and reused when this class
 * issues its own follow-up requests through NCMGenericRestApi.
 */
public class PFSenseRESTAPIConnector extends DeviceRESTAPIConnector {

    public PFSenseRESTAPIConnector(final Long resourceId) {
        super(resourceId);
    }

    private static final Logger LOGGER = Logger.getLogger(PFSenseRESTAPIConnector.class.getName());
    /**
     * Key of the client id in restParams; the same value is also the SCP username in
     * commitChanges, with "client_token" as the password.
     */
    private static final String CLIENT_ID = "client_id";
    /**
     * Hyphenated field names for the id and token in the JSON login body and, under Local auth, in
     * every non-type-1 request body.
     */
    private static final String CLIENT_ID_PARAM = "client-id";
    private static final String CLIENT_TOKEN_PARAM = "client-token";
    private static final String API_CLIENT_ID = "api_client_id";
    /**
     * Key holding "Local", "JWT" or "API". initLoginSession switches on it exactly,
     * getLoginPostParameters compares it ignoring case, and processJSONDataForGeneralOperation
     * compares it exactly.
     */
    private static final String AUTH_TYPE = "authtype";
    private static final String XML = "XML";
    /**
     * When this key equals "XML" in any case, backups are read from /conf/config.xml instead of
     * from system/config.
     */
    private static final String BACKUP_FORMAT = "backup_format";
    /**
     * Names a system property holding comma-separated tracker values; reorderNewlyAddedRule moves
     * the first filter rule matching one of them to the end of its filter section.
     */
    public static final String RULE_ID_SYS_PROP_NAME = "ncm.rest.pfsense.reorder.rule.ids";

    @Override
    void initRestParams(final Map<String, Object> connParams) {
        this.restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            this.restParams.put("domain", connParams.get("RemoteHost"));
            this.restParams.put("domain_internal", connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
            this.restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost") + "/api/v1/");
        }
    }

    /**
     * Stores an "auth_params" Properties holding one Authorization header and returns true, or
     * returns false when no header could be built. Local builds the header offline from client_id
     * and client_token, JWT exchanges them for a token over the network, and API joins
     * api_client_id and api_token. Any other authtype value falls through to false.
     */
    @Override
    boolean initLoginSession() throws DeviceRestAPIConnectionException {
        switch ((String) this.restParams.get(AUTH_TYPE)) {

            case "Local":
                // Both credentials must be present; otherwise the case breaks out and the method
                // returns false.
                if (this.restParams.get(CLIENT_ID) != null && this.restParams.get("client_token") != null) {
                    final Properties authParam = new Properties();
                    // Basic credentials are the base64 form of "<client_id>:<client_token>", so id
                    // "admin" and token "pw" encode the text "admin:pw".
                    authParam.put("Authorization", "Basic "
                                  + new String(Base64.getEncoder().encode((this.restParams.get(CLIENT_ID) + ":" + this.restParams.get("client_token")).getBytes()))
                                 );
                    this.restParams.put("auth_params", authParam);
                    return true;
                }
                break;

            case "JWT": {
                final String url = this.restParams.get("domain_url") + "access_token/";
                final JSONObject postData = new JSONObject();
                postData.put(CLIENT_ID_PARAM, this.restParams.get(CLIENT_ID));
                postData.put(CLIENT_TOKEN_PARAM, this.restParams.get("client_token"));
                Properties headers = new Properties();
                headers.put("Accept", "application/json");
                headers.put("Content-type", "application/json");
                // Try-with-resources closes the HTTP response on every path, including the early
                // return after the token is stored.
                try (CloseableHttpResponse httpResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, null, postData.toString(), headers, 2)) {
                    String rsp = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(httpResponse);
                    if (rsp != null) {
                        final JSONObject resp = new JSONObject(rsp);
                        final Properties authParam = new Properties();
                        final JSONObject data = resp.getJSONObject("data");
                        // The token is read from the "data" object of the reply and sent on later
                        // requests as a Bearer header.
                        authParam.put("Authorization", "Bearer " + data.get("token"));
                        this.restParams.put("auth_params", authParam);
                        return true;
                    } else {
                        LOGGER.log(Level.SEVERE, "Login API failed due to  ::: " + httpResponse.getResponseMessage());
                    }
                } catch (ConnectException e) {
                    // A refused connection is rethrown as DeviceRestAPIConnectionException with
                    // code 2, while other I/O errors are only logged and end in false.
                    throw new DeviceRestAPIConnectionException(2, e.getCause());
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while removing API details , ", e);
                }
                break;
            }

            case "API": {
                final Properties authParam = new Properties();
                // The header value is the API client id and token separated by one space, with no
                // scheme word; a missing value becomes the text "null".
                authParam.put("Authorization", this.restParams.get(API_CLIENT_ID) + " " + this.restParams.get("api_token"));
                this.restParams.put("auth_params", authParam);
                return true;
            }
        }

        return false;
    }

    /**
     * No session is closed on the device; auth_params stays in restParams for later requests.
     */
    @Override
    void logout() {}

    @Override
    String getBackupURL() {
        // Used for JSON backups only; backupConfig ignores the URL when backup_format is XML.
        return this.restParams.get("domain_url") + "system/config";
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        return new HashMap<>();
    }

    /**
     * For XML backups, the given URL, post data and headers are ignored, and the config file is
     * read through the shell-command endpoint; processPostBackup then unwraps its JSON reply.
     * Otherwise the URL is fetched with the given headers.
     */
    @Override
    String backupConfig(final String url, final HashMap<String, String> postData, final Properties headers) {
        if (XML.equalsIgnoreCase((String) this.restParams.get(BACKUP_FORMAT))) {
            return getXMLConfigString();
        }
        return DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, headers, 1);
    }

    /**
     * Turns the raw backup reply into stored text. For XML, the "cmd_output" field is returned, or
     * null when the reply is null or is not JSON with that field. For JSON, the "data" object is
     * returned indented by three spaces after the device's API package entry and the "cert"
     * section are dropped. A reply without "data", or one that fails to parse, is returned
     * unchanged.
     */
    @Override
    String processPostBackup(final String backupResponseData) {
        if (XML.equalsIgnoreCase((String) this.restParams.get(BACKUP_FORMAT))) {
            if (backupResponseData != null) {
                try {
                    final JSONObject configurationResponse = new JSONObject(backupResponseData);
                    return configurationResponse.getString("cmd_output");
                } catch (final Exception e) {
                    LOGGER.severe("Exception Occurred :: " + e.getMessage());
                }
            }
            return null;
        }
        
        
        try {
            JSONObject backupObj = new JSONObject(backupResponseData);
            if(!backupObj.has("data")) 
            {
                return backupResponseData;
            }
            JSONObject dataObj = backupObj.getJSONObject("data");
            // The inner try keeps a failure while pruning from discarding the backup: whatever was
            // removed so far stays removed, and data is still returned.
            try {
                if (dataObj.has("installedpackages")) {
                    JSONObject installedPackages = dataObj.getJSONObject("installedpackages");
                    if (installedPackages.has("package")) {
                        JSONArray packageArr = installedPackages.getJSONArray("package");
                        // Only the first package whose name equals "API" ignoring case is removed,
                        // since the loop stops right after the removal.
                        for (int i = 0; i < packageArr.length(); i++) {
                            JSONObject packageObj = packageArr.getJSONObject(i);
                            if (packageObj.has("name")) {
                                if ("API".equalsIgnoreCase(packageObj.getString("name"))) {
                                    packageArr.remove(i);
                                    break;
                                }
                            }

                        }
                    }
                }
                if(dataObj.has("cert"))
                {
                    dataObj.remove("cert");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "############# Exception while removing API details , ", e);
            }           
            
            return dataObj.toString(3);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"############# Exception while parsing backup json, ",e);
            return backupResponseData;
        }
    }

    @Override
    Properties getBackupHeaders() {
        // getAuthHeaders hands back the Properties object held under "auth_params" itself, so the
        // JSON Accept and Content-type headers are merged into that stored object too.
        final Properties headers = getAuthHeaders();
        headers.putAll(getExtraHeaders(1));
        return headers;
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        // Restore is unsupported here, and getSupportedOperations removes the upload operation to
        // match.
        return false;
    }

    @Override
    public Properties getExtraHeaders(final int requestType) {
        final Properties headers = new Properties();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        return headers;
    }

    @Override
    Properties getAuthHeaders() {
        return (Properties) this.restParams.get("auth_params");
    }

    @Override
    public Map<String, Map<String, Object>> getSupportedOperations() {
        // The shared operations map is copied into a new HashMap before the upload entry is
        // removed, so the source map keeps that entry; the inner maps are still shared.
        final Map<String, Map<String, Object>> operationsMap = new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
        operationsMap.remove(NCMRESTSupportedOperations.UPLOAD.getOperationName());
        return operationsMap;
    }

    @Override
    public String processCommandResponse(final String response, final NCMRestApiObject restApiObj) {
        try {
            JSONObject backupObj = new JSONObject(response);
            if (backupObj.getInt("code") != 200) {
                return response;
            }

            if (!backupObj.has("data")) {
                return response;
            }
            if (backupObj.get("data") instanceof JSONArray) {
                JSONArray dataObj = backupObj.getJSONArray("data");
                return dataObj.toString(3);
            }
            if (backupObj.get("data") instanceof JSONObject) {
                JSONObject dataObj = backupObj.getJSONObject("data");
                return dataObj.toString(3);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "############# Exception while parsing command response json, ", e);
        }
        return response;
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        final HashMap<String, String> p = new HashMap<>();
        if ("Local".equalsIgnoreCase((String) this.restParams.get(AUTH_TYPE))) {
            p.put(CLIENT_ID_PARAM, (String) this.restParams.get(CLIENT_ID));
            p.put(CLIENT_TOKEN_PARAM, (String) this.restParams.get("client_token"));
        }
        return p;
    }

    @Override
    public HashMap<String, String> processLoginPostParameters(final HashMap<String, String> loginPostParams, final int requestType) {
        if (requestType != 1) {
            return null;
        }
        return loginPostParams;
    }

    @Override
    public String processJSONDataForGeneralOperation(String json, final NCMRestApiObject restApiObj) {
        final String url = restApiObj.getUrl();
        if ((restApiObj.getRequestType() == 3 || restApiObj.getRequestType() == 4)
                && url.contains("firewall/nat/port_forward") && json != null) {
            
            json = addExistingRuleId(json);
        }
        if (restApiObj.getRequestType() == 4 && url.contains("firewall/rule") && json != null) {
            
            json = addExistingRuleId(json, true);
        }
        if (restApiObj.getRequestType() == 3 && url.contains("firewall/rule") && json != null) {
            
            json = removeRestrictedParamsForAssociateRule(json);
        }
        // Only Local auth carries credentials in the body; JWT and API rely on the Authorization
        // header alone.
        if (!"Local".equals(this.restParams.get(AUTH_TYPE))) {
            return json;
        }
        final int requestType = restApiObj.getRequestType();
        if (requestType == 1) {
            return json;
        }
        JSONObject postJSONData;
        // A null or empty body becomes an object holding only the two credential fields.
        if (json != null && !json.isEmpty()) {
            postJSONData = new JSONObject(json);
        } else {
            postJSONData = new JSONObject();
        }
        postJSONData.put(CLIENT_ID_PARAM, this.restParams.get(CLIENT_ID));
        postJSONData.put(CLIENT_TOKEN_PARAM, this.restParams.get("client_token"));
        return postJSONData.toString();
    }

    /**
     * Tracker 42 compiles "//tracker[text()='42']". The first match's parent element is taken as
     * the rule. Only when that rule's associated-rule-id text starts with "NAT" are interface,
     * protocol, src, srcport, dst and dstport dropped from the body. In every other case, and on
     * an XPath error, the original string is returned unchanged.
     */
    private String removeRestrictedParamsForAssociateRule(String json) {
        /**
         * There are restricted params in PFSense for Firewall > Rules, those
         * should not be updated.
         */
        
        JSONObject postJSONData = new JSONObject(json);
        try {
            Document doc = getXMLConfig();
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();
            int tracker = postJSONData.getInt("tracker");
            XPathExpression expression = xpath.compile("//tracker[text()='" + tracker + "']");
            // Only the first element with this tracker in the whole document is used, whichever
            // section it lies in.
            Node trackerNode = (Node) expression.evaluate(doc, XPathConstants.NODE);
            if(trackerNode==null)
            {
                return json;
            }
            Node rule = trackerNode.getParentNode();
            if(rule==null)
            {
                return json;
            }
            expression = xpath.compile("descendant::associated-rule-id");
            Node ruleId = (Node) expression.evaluate(rule, XPathConstants.NODE);
            if (ruleId == null || !ruleId.getTextContent().startsWith("NAT")) {
                return json;
            }
            postJSONData.remove("interface");
            postJSONData.remove("protocol");
            postJSONData.remove("src");
            postJSONData.remove("srcport");
            postJSONData.remove("dst");
            postJSONData.remove("dstport");
            return postJSONData.toString();
        } catch (XPathExpressionException e) {
            LOGGER.severe("Exception Occurred :: " + e.getMessage());
        }
        
        return json;
    }

    /**
     * Defaults to the NAT lookup, where the body's "id" selects the entry by position.
     */
    private String addExistingRuleId(String json) {
        return addExistingRuleId(json, false);
    }

    /**
     * With isRule false, "id" 0 selects the first "//nat/rule" (position 1); with isRule true, the
     * parent of the first element whose text equals "tracker" is used. When that entry's
     * associated-rule-id starts with "NAT", its full text is stored in the body as
     * "existingAssoc". No match, an unlinked entry or an XPath error returns the input unchanged.
     * deleteExistingRule and removeAssociation later read this field back from the request's post
     * JSON.
     */
    private String addExistingRuleId(String json, boolean isRule) {
        /**
         * We need this id to match objects while removing/updating a rule/nat
         * object. Injecting this for later use.
         */
        
        JSONObject postJSONData = new JSONObject(json);
        try {
            Document doc = getXMLConfig();
            Node policy = null;
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();
            if (!isRule) {
                int id = postJSONData.getInt("id");
                policy = getNthPolicy(doc, id + 1);
            } else {
                int tracker = postJSONData.getInt("tracker");
                XPathExpression expression = xpath.compile("//tracker[text()='" + tracker + "']");
                Node trackerNode = (Node) expression.evaluate(doc, XPathConstants.NODE);
                if (trackerNode != null) {
                    policy = trackerNode.getParentNode();
                }
            }
            if (policy == null) {
                return json;
            }
            XPathExpression expression = xpath.compile("descendant::associated-rule-id");
            Node ruleId = (Node) expression.evaluate(policy, XPathConstants.NODE);
            if (ruleId == null || !ruleId.getTextContent().startsWith("NAT")) {
                return json;
            }
            postJSONData.put("existingAssoc", ruleId.getTextContent());
            return postJSONData.toString();
        } catch (XPathExpressionException e) {
            LOGGER.severe("Exception Occurred :: " + e.getMessage());
        }
        return json;
    }

    @Override
    public void postExecutionOperation(final boolean isSuccess, final int requestType, final NCMRestApiObject restApiObj) {
        final String url = restApiObj.getUrl();
        if (isSuccess) {
            if (requestType == 2) {
            
                if (url.contains("firewall/rule")) {
                
                    reorderNewlyAddedRule();
                }
                else if(url.contains("firewall/nat/port_forward")) {
                    handleAssociatedRuleAdd(restApiObj);
                }
            } else if (requestType == 3) {
                
                if (url.contains("firewall/nat/port_forward")) {
                
                    handleAssociatedRuleEdit(restApiObj);
                }
                
            } else if (requestType == 4) {
                if (url.contains("firewall/nat/port_forward")) {
                    handleAssociatedRuleDelete(restApiObj);
                }
                else if (url.contains("firewall/rule")) {
                    /**
                     * If a rule has a NAT association, this should not be deleted.
                     * Only this association is to be removed.
                     * */
                    removeAssociation(restApiObj);
                }
            }
            if (requestType != 1) {

                // Requests to apply and command_prompt endpoints are excluded, so the apply and
                // cache-removal requests this class issues itself are not followed by another
                // apply here.
                if (!url.contains("apply") && !url.contains("command_prompt")) {
                    applyChanges();
                }

            }
        }
    }

    /**
     * Blanks the first associated-rule-id whose text contains "existingAssoc", leaving the filter
     * rule itself in the config, then uploads the config; commitChanges runs even when no element
     * matched. A body without "existingAssoc", or a config that cannot be read, leaves the device
     * untouched.
     */
    private void removeAssociation(NCMRestApiObject restApiObj) {
        
        String postJSON = restApiObj.getPostJsonData();
        if (postJSON == null) {
            return;
        }
        JSONObject json = new JSONObject(postJSON);
        if(json.has("existingAssoc")){
            Document doc = getXMLConfig();
            if(doc!=null)
            {
                try {
                    String ruleId = json.getString("existingAssoc");
                    XPathFactory xpf = XPathFactory.newInstance();
                    XPath xpath = xpf.newXPath();
                    // The resolver returns ruleId for whatever variable is asked, which binds
                    // $ruleId without placing the value into the XPath text.
                    xpath.setXPathVariableResolver(variableName -> ruleId);

                    XPathExpression expression = xpath.compile("//associated-rule-id[contains(text(), $ruleId)]");
                    Node rule = (Node) expression.evaluate(doc, XPathConstants.NODE);
                    if (rule != null) {
                        rule.setTextContent("");
                    }
                    commitChanges(doc);
                } catch (Exception e) {
                    LOGGER.severe("Exception Occurred :: " + e.getMessage());
                    
                }
            }
        }
    }

    /**
     * Reads the config after the NAT entry is already gone and passes a null option, so
     * deleteExistingRule only removes the filter rule linked through "existingAssoc" and touches
     * no NAT entry.
     */
    private void handleAssociatedRuleDelete(NCMRestApiObject restApiObj) {
        /**
         * Handle case when a nat is deleted and rule was associated with that.
         */
        Document doc = getXMLConfig();
        if (doc != null) {
            String postJSON = restApiObj.getPostJsonData();
            if (postJSON == null) {
                return;
            }
            JSONObject json = new JSONObject(postJSON);
            deleteExistingRule(doc, json, null);
        }
    }

    /**
     * Re-links a filter rule after the NAT entry at "id" was edited. For "Add", "AddOther" or
     * "NAT", any old linked rule is removed and a new one is built from the NAT entry at position
     * id+1. For any other option, the old linked rule is removed and the NAT link is set to "pass"
     * or ""; when nothing was linked, that link value is written directly instead.
     */
    private void handleAssociatedRuleEdit(NCMRestApiObject restApiObject) {
        Document doc = getXMLConfig();
        if (doc != null) {
            String postJSON = restApiObject.getPostJsonData();
            if(postJSON == null)
            {
                return;
            }
            JSONObject json = new JSONObject(postJSON);
            boolean changesDone=false;
            String ruleOption = json.getString("associated-rule");
            int id = json.getInt("id");
            if (ruleOption != null) {
                if ("Add".equals(ruleOption) || "AddOther".equals(ruleOption) || "NAT".equals(ruleOption)) {
                    deleteExistingRule(doc, json, ruleOption);
                    // doc already holds the removal that deleteExistingRule made and uploaded, so
                    // the upload done while creating the new rule keeps it.
                    createNewRule(doc, json, id + 1);

                } else {
                    changesDone = deleteExistingRule(doc, json, ruleOption);
                    if (!changesDone) {
                        // Only the option "pass" is kept as link text; every other value clears
                        // it.
                        String option = "pass".equals(ruleOption) ? "pass" : "";
                        try {
                            Node policy = getNthPolicy(doc, id + 1);
                            if (policy != null) {
                                XPathFactory xpf = XPathFactory.newInstance();
                                XPath xpath = xpf.newXPath();
                                XPathExpression expression = xpath.compile("descendant::associated-rule-id");
                                Node assoc = (Node) expression.evaluate(policy, XPathConstants.NODE);
                                if (assoc != null) {
                                    assoc.setTextContent(option);
                                    commitChanges(doc);
                                }
                            }
                        } catch (XPathExpressionException e) {
                            LOGGER.severe("Exception Occurred :: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only after a linked filter rule was removed and the config uploaded. The first
     * "//filter/rule" whose associated-rule-id contains "existingAssoc" is removed. A missing
     * "existingAssoc" returns false at once, and when no rule matches, the removal step throws, is
     * logged and returns false with nothing uploaded. For a non-null option, the NAT entry's link
     * becomes "pass" or empty before the upload.
     */
    private boolean deleteExistingRule(Document doc, JSONObject json, String ruleOption) {
        /**
         * Deleted rules should not be associated with other FW Rule
         */
        
        try {
            if(!json.has("existingAssoc"))
            {
                return false;
            }
            String ruleId = json.getString("existingAssoc");
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();
            xpath.setXPathVariableResolver(variableName -> ruleId);
            
            XPathExpression expression = xpath.compile("//filter/rule[associated-rule-id[contains(text(), $ruleId)]]");
            Node rule = (Node) expression.evaluate(doc, XPathConstants.NODE);
            rule.getParentNode().removeChild(rule);

            int id = json.getInt("id");
            // The NAT rule being edited is located by position: "id" 4 becomes position
            // 5 in "//nat/rule". A null option comes from a delete, whose entry is already gone.
            Node policy = ruleOption == null ? null : getNthPolicy(doc, id + 1);
            if (policy != null) {
                expression = xpath.compile("descendant::associated-rule-id");
                Node assoc = (Node) expression.evaluate(policy, XPathConstants.NODE);
                assoc.setTextContent("pass".equals(ruleOption) ? "pass" : "");
            }
            commitChanges(doc);
            return true;
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: " + e.getMessage());
        }
        return false;
    }

    /**
     * Handles a newly created NAT entry, read from position 1 when "top" is set and from the last
     * position otherwise. "Add" and "Nadd" build a filter rule from it, and "None" clears its link
     * text. Any other value does nothing, including a missing one, for which optString gives "".
     */
    private void handleAssociatedRuleAdd(NCMRestApiObject restApiObject) {
        Document doc = getXMLConfig();
        if (doc != null) {
            String postJSON = restApiObject.getPostJsonData();
            if (postJSON == null) {
                return;
            }
            JSONObject json = new JSONObject(postJSON);
            String ruleOption = json.optString("associated-rule");
            if ("Add".equals(ruleOption) || "Nadd".equals(ruleOption)) {
                createNewRule(doc, json);
            } else if ("None".equals(ruleOption)) {
                try {
                    // The "top" flag may be the string "true" or a JSON boolean. A new NAT rule is
                    // taken from position 1 in that case, and otherwise from the last position.
                    Node policy = getNthPolicy(doc, json.optBoolean("top") ? 1 : -1);
                    if (policy != null) {
                        XPathFactory xpf = XPathFactory.newInstance();
                        XPath xpath = xpf.newXPath();
                     
                        XPathExpression expression = xpath.compile("descendant::associated-rule-id");
                        Node ruleIDNode = (Node) expression.evaluate(policy, XPathConstants.NODE);
                        if(ruleIDNode != null) {
                            ruleIDNode.setTextContent("");
                            commitChanges(doc);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.severe("Exception Occurred :: " + e.getMessage());
                }

            }
        }
    }

    /**
     * Always builds and appends a filter rule from the NAT entry at position n before checking the
     * option. For "Add", "AddOther" or "NAT", it links both with "NAT_<tracker>_NCM", so tracker
     * 1700000000 gives "NAT_1700000000_NCM"; this is written into the filter rule and into the NAT
     * entry's link, which is replaced or appended. For "Nadd", the rule stays unlinked. Both paths
     * upload once: reorderNewlyAddedRule commits when it moves a rule, and commitChanges runs
     * otherwise.
     */
    private void createNewRule(Document doc, JSONObject json,int n) {
        try {
            Node policy = getNthPolicy(doc, n);
            if (policy != null) {
                Node rule = getRuleForPolicy(doc, policy);
                String ruleOption = json.getString("associated-rule");
                if ("Add".equals(ruleOption) || "AddOther".equals(ruleOption) || "NAT".equals(ruleOption)) {
                    XPathFactory xpf = XPathFactory.newInstance();
                    XPath xpath = xpf.newXPath();
                    XPathExpression expression = xpath.compile("descendant::tracker");
                    Node tracker = (Node) expression.evaluate(rule, XPathConstants.NODE);
                    String time = tracker.getTextContent();
                    Node associatedRuleID = doc.createElement("associated-rule-id");
                    associatedRuleID.setTextContent("NAT_" + time + "_NCM");
                    rule.appendChild(associatedRuleID);
                    expression = xpath.compile("descendant::associated-rule-id");
                    Node assoc = (Node) expression.evaluate(policy, XPathConstants.NODE);
                    if (assoc != null) {
                        assoc.setTextContent(associatedRuleID.getTextContent());
                    } else {
                        // A DOM node can have only one parent, and associatedRuleID is already in
                        // the filter rule, so the NAT entry gets a deep copy.
                        policy.appendChild(associatedRuleID.cloneNode(true));
                    }

                    boolean commitDone = reorderNewlyAddedRule(doc);
                    if (!commitDone) {
                        commitChanges(doc);
                    }

                } else if ("Nadd".equals(ruleOption)) {

                    // The new rule has no association; only reorder and commit.
                    boolean commitDone = reorderNewlyAddedRule(doc);
                    if (!commitDone) {
                        commitChanges(doc);
                    }

                }
            }
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: " + e.getMessage());
        }
    }

    /**
     * Uses the same position choice as the "None" branch of handleAssociatedRuleAdd, so both act
     * on the same new NAT entry.
     */
    private void createNewRule(Document doc, JSONObject json) {
        createNewRule(doc, json, json.optBoolean("top") ? 1 : -1);
    }

    /**
     * Builds a new filter rule from deep copies of the NAT entry's source, destination,
     * ipprotocol, protocol, interface, descr and created children, in the entry's own order, and
     * appends it to the first "filter" element. The description gets a "NAT " prefix, so "web"
     * becomes "NAT web", and the created username becomes the CDATA text "NAT Port Forward". The
     * created time becomes the rule's tracker, which createNewRule then reads for the link id.
     */
    private Node getRuleForPolicy(Document doc, Node policy) throws XPathExpressionException {
        
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        XPathExpression expression = xpath.compile("//filter");
        Node filter = (Node) expression.evaluate(doc, XPathConstants.NODE);
        Node newRule = doc.createElement("rule");
        NodeList policyEle = policy.getChildNodes();

        List<String> nodes = Arrays.asList(new String[]{"source", "destination", "ipprotocol", "protocol", "interface", "descr", "created"});
        String time = null;
        for (int i = 0; i < policyEle.getLength(); i++) {
            // Children are cloned before editing, so the NAT entry keeps its own description and
            // creation data.
            Node ele = policyEle.item(i).cloneNode(true);
            if (nodes.contains(ele.getNodeName())) {
                if ("created".equals(ele.getNodeName())) {
                    NodeList props = ele.getChildNodes();
                    for (int j = 0; j < props.getLength(); j++) {
                        Node property = props.item(j);
                        if ("time".equals(property.getNodeName())) {
                            time = property.getTextContent();
                        } else if ("username".equals(property.getNodeName())) {
                            property.replaceChild(doc.createCDATASection("NAT Port Forward"), property.getFirstChild());
                        }
                    }
                }
                if ("descr".equals(ele.getNodeName())) {
                    ele.setTextContent("NAT " + ele.getTextContent());
                }
                newRule.appendChild(ele);
            }
        }
        Node tracker = doc.createElement("tracker");
        tracker.setTextContent(time);
        newRule.appendChild(tracker);
        filter.appendChild(newRule);
        return newRule;
    }

    /**
     * Returns the matching NAT entry, or null when none exists at that position; n 3 compiles
     * "//nat/rule[position()=3]".
     */
    private Node getNthPolicy(Document doc, int n) throws XPathExpressionException {
        XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        String pathFilter = (n == -1) ? "[last()]" : "[position()=" + n + "]"; // XPath positions are 1-based; -1 selects the last rule.
        XPathExpression expression = xpath.compile("//nat/rule" + pathFilter);
        return (Node) expression.evaluate(doc, XPathConstants.NODE);
    }

    /**
     * Fetches a fresh config for the reorder after a filter rule was added; the result is ignored.
     */
    private void reorderNewlyAddedRule() {
        reorderNewlyAddedRule(getXMLConfig());
    }

    /**
     * Reads the system property on every call and splits it on commas without trimming, so "7,9"
     * tries tracker "7" and then "9". For the first tracker found inside a filter rule, that rule
     * is moved to the end of its filter section, the first filter separator is moved after it, the
     * config is uploaded and true is returned. No property, no config, no match or an error
     * returns false without uploading.
     */
    private boolean reorderNewlyAddedRule(Document doc) {
        
        try {
            String ruleIdString = System.getProperty(RULE_ID_SYS_PROP_NAME);
            if (ruleIdString == null || ruleIdString.trim().isEmpty()) {
                return false;
            }
            List<String> ruleIds = Arrays.asList(ruleIdString.split(","));
            if(doc==null) {
                return false;
            }
            XPathFactory xpf = XPathFactory.newInstance();
            XPath xpath = xpf.newXPath();
            for (String ruleId : ruleIds) {
                XPathExpression expression = xpath.compile("//tracker[text()='" + ruleId + "']");
                Node trackerNode = (Node) expression.evaluate(doc, XPathConstants.NODE);
                expression = xpath.compile("//filter/separator");
                Node separatorNode = (Node) expression.evaluate(doc, XPathConstants.NODE);

                if (trackerNode != null) {
                    Node rule = trackerNode.getParentNode();
                    if ("rule".equals(rule.getNodeName())) {
                        Node filter = rule.getParentNode();
                        if ("filter".equals(filter.getNodeName())) {
                            // Removing the separator and appending it after the rule leaves the
                            // separator as the last child of the filter section.
                            if (separatorNode != null) {
                                filter.removeChild(separatorNode);
                            }
                            filter.removeChild(rule);
                            filter.appendChild(rule);
                            if (separatorNode != null) {
                                filter.appendChild(separatorNode);
                            }
                            commitChanges(doc);
                            return true;
                        }
                    }
                }
            }

        }
        catch(Exception e)
        {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
        }
        return false;
    }

    /**
     * Writes doc to a local file named with the current millisecond time, then copies it by SCP on
     * port 22 to /conf/config.xml, logging in with client_id and client_token. The upload is tried
     * first with a path relative to the working directory and then with the absolute SERVER_HOME
     * path. The local file is deleted in finally, and removeConfigCache always runs afterwards,
     * even when writing or uploading failed.
     */
    private void commitChanges(Document doc) {
        try {
            final String fileName = "PFSense_Commit_" + System.currentTimeMillis() + ".xml";
            XMLUtil.getInstance().tranformDomTofile(doc, NCMServerUtil.SERVER_HOME + File.separator + "tftp_files" + File.separator + fileName);
            FileTransferInterface fileTransfer = null;
            String host = (String) this.restParams.get("domain");
            try {
                host = host.contains(":") ? host.substring(0, host.indexOf(":")) : host;
                fileTransfer = new SSHFileTransfer(host, 22, (String) this.restParams.get(CLIENT_ID),
                        (String) this.restParams.get("client_token")
                );
                // connect is called only if the new transfer object is not already connected.
                if (!fileTransfer.isConnected()) {
                    fileTransfer.connect();
                }

                try {
                    fileTransfer.transfer("upload", "scp",
                            ".." + File.separator + "tftp_files" + File.separator + fileName,
                            "/conf/config.xml", false
                    );
                } catch (Exception e) {
                    try {
                        fileTransfer.transfer("upload", "scp",
                                NCMServerUtil.SERVER_HOME + File.separator + "tftp_files" + File.separator + fileName,
                                "/conf/config.xml", false
                        );
                    } catch (Exception ex) {
                        LOGGER.severe("Exception Occurred :: "+ex.getMessage());
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while transferring file through SSH", e);
            } finally {
                if (fileTransfer != null) {
                    fileTransfer.close();
                }
                try{
                    boolean deleteSuccess = new File(NCMServerUtil.SERVER_HOME + File.separator + "tftp_files" + File.separator + fileName).delete();
                    if(!deleteSuccess)
                    {
                        // Throwing here routes a failed delete to the single warning below; the
                        // commit itself is not affected.
                        throw new Exception();
                    }
                }
                catch(Exception e)
                {
                    LOGGER.severe("PFSense config file not deleted from ssh transfer folder.");
                }
            }
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
        }
        removeConfigCache();
    }
    
    private void removeConfigCache(){
        /**
         * config cache needs to be removed if xml transferred through SSH.
         * */
        try {
            final JSONObject postData = new JSONObject();
            postData.put("shell_cmd", "rm /tmp/config.cache");
            // The removal runs as a type-2 request to the shell-command endpoint through a new
            // NCMGenericRestApi for the same resource; any failure is only logged.
            final NCMRestApiObject restApiObj = new NCMRestApiObject("diagnostics/command_prompt", 2,
                    postData.toString(), (HashMap) null
            );
            final NCMGenericRestApi restApi = new NCMGenericRestApi(this.resourceId);
            restApi.addRestApiObject(restApiObj);
            restApi.execute();
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
        }
    }

    private void applyChanges() {
        try {
            // Posts an empty type-2 request to firewall/apply for this resource; failures are only
            // logged and do not reach the caller.
            final NCMRestApiObject restApiObj = new NCMRestApiObject("firewall/apply", 2, null, (HashMap) null);
            final NCMGenericRestApi restApi = new NCMGenericRestApi(this.resourceId);
            restApi.addRestApiObject(restApiObj);
            restApi.execute();
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
        }
    }

    /**
     * Each call is a fresh device round trip with no caching. It runs "cat /conf/config.xml"
     * through the shell-command endpoint and returns the raw JSON text of the single reply, which
     * holds the file in "cmd_output". It returns null when the request fails or throws.
     */
    private String getXMLConfigString() {
        try {
            final JSONObject postData = new JSONObject();
            postData.put("shell_cmd", "cat /conf/config.xml");
            final NCMRestApiObject restApiObj = new NCMRestApiObject("diagnostics/command_prompt", 2,
                    postData.toString(), (HashMap) null
            );
            final NCMGenericRestApi restApi = new NCMGenericRestApi(this.resourceId);
            restApi.addRestApiObject(restApiObj);
            final NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
            return response.isSuccess() ? response.getSingleResponse().getResponse() : null;
        } catch (Exception e) {
            LOGGER.severe("Exception Occurred :: "+e.getMessage());
            return null;
        }
    }

    /**
     * Every XML edit in this class starts from this freshly fetched copy; null means the config
     * could not be fetched or parsed.
     */
    private Document getXMLConfig() {
        String confString = getXMLConfigString();
        if (confString != null) {
            // The shell command reply is JSON, and the XML text is read from cmd_output. The parse
            // uses UTF-8, and any parse failure returns null.
            final JSONObject configurationResponse = new JSONObject(confString);
            confString = configurationResponse.getString("cmd_output");
            DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
            try {
                return db.parse(new ByteArrayInputStream(confString.getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                LOGGER.severe("Exception Occurred :: " + e.getMessage());

            }
        }
        return null;
    }
        
    private String getInterfaceAPIURL() {
        // Relative endpoint for interface status, used by getInterfaceApiObject.
        return "status/interface/";
    }
    
    @Override
    public NCMRestApiObject getInterfaceApiObject() {
        // A type-1 request with no body, built fresh on each call.
        return new NCMRestApiObject(this.getInterfaceAPIURL(), 1, null, (String) null);
    }

    @Override
    public JSONArray processInterfaceResponse(String responseStr) {
        if (responseStr != null) {
            JSONArray interfaces = new JSONArray(responseStr);
            JSONArray interfacesArr = new JSONArray();
            for (int index = 0; index < interfaces.length(); index++) {
                JSONObject interfaceObj = interfaces.getJSONObject(index);
                JSONObject returnInterface = new JSONObject();
                returnInterface.put("name", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "name"));
                returnInterface.put("description", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "descr"));
                Object ip = NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "ipaddr");
                // A null ip, or one whose text is "null" in any case, is stored as "", so the ip
                // field is never null.
                returnInterface.put("ip", ip != null && !"null".equalsIgnoreCase(String.valueOf(ip)) ? ip : "");
                returnInterface.put("devindex", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "if"));
                returnInterface.put("type", "");
                returnInterface.put("speed", "");
                returnInterface.put("status", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "status"));
                returnInterface.put("macaddr", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "macaddr"));
                returnInterface.put("allowaccess", "");
                interfacesArr.put(returnInterface);
            }
            return interfacesArr;
        }
        return null;
    }

}
