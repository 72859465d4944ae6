/*
 * Drives a device's REST interface for one resource. initRestParams builds domain and domain_url
 * from the connection parameters. initLoginSession either makes a Bearer header from a stored
 * token or posts credentials to /logincheck and turns the CSRF cookie into an X-CSRFTOKEN header,
 * keeping the header set under "auth_params". Backup, restore, logout and command calls reuse
 * those headers and the session cookies kept in the cookies field, so they depend on a prior
 * successful login. All requests go through DownloadManagerForRESTAPI; vdom defaults to "root" and
 * backup scope to "global".
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.IOException;
import java.net.ConnectException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FortiOSRESTAPIConnector extends DeviceRESTAPIConnector {

    private final static Logger LOGGER = Logger.getLogger(FortiOSRESTAPIConnector.class.getName());
    /**
     * Codes matched against the first character of the /logincheck reply body: 0 wrong
     * credentials, 1 success, 2 admin locked out, 3 two-way authentication.
     */
    private static final int LOGIN_CODE_WRONG_CREDENTIALS = 0;
    private static final int LOGIN_CODE_SUCCESSFUL_LOGIN = 1;
    private static final int LOGIN_CODE_ADMIN_LOCKED_OUT = 2;
    private static final int LOGIN_CODE_TWO_WAY_AUTHENTICATION = 3;

    public static final String ACCESS_TOKEN = "access_token";
    public static final String CMDB_URL = "/api/v2/cmdb/";
    public static final String MONITOR_URL = "/api/v2/monitor/";
    public static final String VDOM = "vdom";

    /**
     * Session cookies from the last successful password login; null under token auth or before
     * login, in which case no Cookie header is sent.
     */
    private List<Cookie> cookies = null;

    public FortiOSRESTAPIConnector(Long resourceId) {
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
        try {
            Properties authParam = new Properties();

            String domainUrl = (String) restParams.get("domain_url");
            String url = domainUrl + "/logincheck";
            LOGGER.severe("############## initLoginSession url ::::  " + url);
            HashMap<String, String> postData = new HashMap<>();
            // Token auth sends no request: login succeeds only when access_token is already
            // present in restParams.
            if ("Token".equals(restParams.get("authtype"))) {
                if (restParams.containsKey(FortiOSRESTAPIConnector.ACCESS_TOKEN)) {
                    authParam.put("Authorization", "Bearer " + restParams.get(FortiOSRESTAPIConnector.ACCESS_TOKEN));
                    restParams.put("auth_params", authParam);
                    return true;
                }
                return false;
            }
            // Credentials travel as URL-encoded query parameters on a POST without a body;
            // String.valueOf turns a missing username or password into "null".
            postData.put("username", String.valueOf(restParams.get("username")));
            postData.put("secretkey", String.valueOf(restParams.get("password")));
            postData.put("ajax", "1");

            // The try-with-resources closes the login response; a failure while closing is caught
            // below and only logged. A null or non-200 response throws code 2, as does a
            // ConnectException, which keeps its message.
            try (CloseableHttpResponse httpsResponse = DownloadManagerForRESTAPI.getInstance().connectURL(url, postData, null, DownloadManagerForRESTAPI.POST)) {
                if (httpsResponse != null && httpsResponse.getResponseCode() == 200) {

                    String rsp = (httpsResponse.getResponseString());
                    LOGGER.severe("############## initLoginSession rsp ::::  " + rsp);
                    LOGGER.severe("############## rsp.startsWith(\"1\") checking ::::  ");
                    // A reply starting with "1" keeps the response's cookies for all later calls,
                    // even if no CSRF cookie is then found and login returns false.
                    if (rsp.startsWith(String.valueOf(LOGIN_CODE_SUCCESSFUL_LOGIN))) {

                        cookies = httpsResponse.getCookies();
                        LOGGER.severe("############## cookies length ::::  " + cookies.size());
                        for (Cookie cookie : cookies) {
                            String name = cookie.getName();
                            LOGGER.severe("############## name ::::  " + name);
                            // When there are not exactly two cookies, names starting "ccsrftoken_"
                            // are skipped; otherwise the first ccsrf cookie in list order is used.
                            // Its value loses its double quotes and becomes the X-CSRFTOKEN
                            // header.
                            if (name.startsWith("ccsrftoken_") && cookies.size() != 2) {
                                continue;
                            }
                            if (name.contains("ccsrf")) {
                                LOGGER.severe("############## name inside ::::  " + name);
                                name = "X-CSRFTOKEN";
                                authParam.put(name, cookie.getValue().replace("\"", ""));
                                restParams.put("auth_params", authParam);
                                return true;
                            }
                        }
                    } else if (rsp.startsWith(String.valueOf(LOGIN_CODE_TWO_WAY_AUTHENTICATION))) {
                        LOGGER.severe("Two way authentication is not supported yet. :: " + restParams.get("domain") + " :: api = /logincheck :: response = " + rsp);
                    } else if (rsp.startsWith(String.valueOf(LOGIN_CODE_WRONG_CREDENTIALS))) {
                        LOGGER.severe("Wrong Credentials. Login Failed. :: " + restParams.get("domain") + " :: api = /logincheck :: response = " + rsp);
                    } else if (rsp.startsWith(String.valueOf(LOGIN_CODE_ADMIN_LOCKED_OUT))) {
                        LOGGER.severe("Admin user is locked out. Login Failed. :: " + restParams.get("domain") + " :: api = /logincheck :: response = " + rsp);
                    } else {
                        LOGGER.severe("Device did not responded properly :: " + restParams.get("domain") + " :: api = /logincheck :: response = " + rsp);
                    }
                } else {
                    throw new DeviceRestAPIConnectionException(2);
                }
            } catch (ConnectException e) {
                throw new DeviceRestAPIConnectionException(2, e.getMessage());
            } catch (IOException e) {
                LOGGER.severe("Exception while closing httpsResponse");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
        }
        return false;
    }

    @Override
    public Properties getExtraHeaders() {
        return new Properties();
    }

    private String getVDOM() {
        // A missing vdom parameter falls back to "root".
        String vdom = (String) restParams.get(VDOM);
        if (vdom == null) {
            vdom = "root";
        }
        return vdom;
    }

    @Override
    String getBackupURL() {
        return restParams.get("domain_url") + "/api/v2/monitor/system/config/backup";
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        HashMap<String, String> postData = new HashMap<>();
        // Backup scope comes from the "scope" parameter and is "global" when it is absent;
        // uploadConfig reuses this value.
        if (restParams.containsKey("scope")) {
            postData.put("scope", (String) restParams.get("scope"));
        } else {
            postData.put("scope", "global");
        }
        return postData;
    }

    @Override
    Properties getBackupHeaders() {
        return (Properties) restParams.get("auth_params");
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        // Backup is a GET with scope as a query parameter plus the login headers and cookies;
        // getURLData returns null on any failure.
        return DownloadManagerForRESTAPI.getInstance().getURLData(url, postData, null, headers, DownloadManagerForRESTAPI.GET, cookies);
    }

    @Override
    void logout() {
        Properties headers = (Properties) restParams.get("auth_params");
        // Logout is skipped unless auth_params holds either an X-CSRFTOKEN or an Authorization
        // header; any error while posting to /logout is only logged, and cookies are left as they
        // are.
        if (headers == null || !headers.containsKey("X-CSRFTOKEN")) {
            if (headers == null || !headers.containsKey("Authorization")) {
                return;
            }
        }
        try {
            String url = restParams.get("domain_url") + "/logout";
            DownloadManagerForRESTAPI.getInstance().getURLData(url, null, null, headers, DownloadManagerForRESTAPI.POST, cookies);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while init logout session :: ", e);
        }
    }
    
    @Override
    public NCMRestApiObject getInterfaceApiObject(){
        String interfaceApiUrl = getInterfaceAPIURL();
        return new NCMRestApiObject(interfaceApiUrl,DownloadManagerForRESTAPI.GET, null, (String) null);
    }
    
    @Override
    public JSONArray processInterfaceResponse(String responseStr){
        if(responseStr != null){
            // A non-null body that is not a JSON array makes the JSONArray constructor throw
            // JSONException to the caller.
            return new JSONArray(responseStr);
        }
        return null;
    }

    @Override
    String processPostBackup(String backupResponseData) {
        return backupResponseData;
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        Properties headers = (Properties) restParams.get("auth_params");
        // Restore needs file contents plus a CSRF or Bearer header from a successful login;
        // otherwise it returns false without sending anything.
        if (fileContents == null || headers == null || ((!headers.containsKey("X-CSRFTOKEN") && !headers.containsKey("Authorization")))) {
            return false;
        }
        boolean success = false;
        try {
            HashMap<String, String> postData = new HashMap<>();
            postData.put("vdom", getVDOM());
            String url = restParams.get("domain_url") + "/api/v2/monitor/system/config/restore";
            JSONObject json = new JSONObject();
            json.put("source", "upload");
            json.put("scope", getBackupParameters().get("scope"));
            // The file is sent Base64-encoded inside the JSON body, using its bytes in the
            // platform default charset, along with source "upload" and the same scope as backup.
            json.put("file_content", new String(Base64.getEncoder().encode(fileContents.getBytes())));
            CloseableHttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(url, postData, json.toString(), headers, DownloadManagerForRESTAPI.POST, cookies);
            // For a 200 reply, success is the value of results.config_restored; false becomes code
            // 4 for "config_invalid_file" and 9 otherwise. A reply without those keys leaves
            // false. A non-200 response is closed and false returned.
            if (response != null && response.getResponseCode() == 200) {
                String responseString = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                LOGGER.severe("#### upload response String " + responseString);

                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has("results")) {
                    JSONObject results = jsonObject.getJSONObject("results");
                    if (results.has("config_restored")) {
                        success = results.getBoolean("config_restored");
                        if (!success) {
                            String errorCode = results.getString("error");
                            if ("config_invalid_file".equals(errorCode)) {
                                throw new DeviceRestAPIConnectionException(4);
                            } else {
                                throw new DeviceRestAPIConnectionException(9);
                            }
                        }
                    }
                }
            } else if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while uploadConfig :: ", e);
        }
        return success;
    }

    @Override
    Properties getAuthHeaders() {
        return (Properties) restParams.get("auth_params");
    }
    
    @Override
    public Map<String, Map<String, Object>> getSupportedOperations() {
        // Returns a new outer map so callers may add or remove entries without changing the shared
        // one; the inner maps are still shared.
        return new HashMap<>(NCMRESTSupportedOperations.getSupportedOperationsMap());
    }
    
    
    @Override
    public List<Cookie> getCookies(){
        return this.cookies;
    }
    
    @Override
    public String processCommandResponse(String response, NCMRestApiObject restApiObj){
        // Returns the "results" member re-serialized with an indent of 2 when it is an object or
        // array; text that is not JSON, or has no such member, comes back unchanged.
        String returnStr = response;
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("results")) {
                if (obj.get("results") instanceof JSONObject) {
                    returnStr = obj.getJSONObject("results").toString(2);
                } else if (obj.get("results") instanceof JSONArray) {
                    returnStr = obj.getJSONArray("results").toString(2);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "### Error while parsing the response :: ", e);
        }
        return returnStr;
    }
    
    private String getInterfaceAPIURL(){
        // Builds "/api/v2/cmdb/system/interface?vdom=root&format=name%7Cdescription%7C…" with the
        // default vdom; %7C is the encoded "|" that separates the requested field names.
        return new StringBuilder(CMDB_URL).append("system/interface?vdom=").append(getVDOM())
            .append("&format=name").append("%7C").append("description").append("%7C").append("ip").append("%7C")
            .append("devindex").append("%7C").append("type").append("%7C").append("status").append("%7C")
            .append("macaddr").append("%7C").append("allowaccess").toString();
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        // Login POST parameters carry only the vdom, defaulting to "root".
        HashMap<String, String> p = new HashMap<>();
        p.put("vdom", getVDOM());
        return p;
    }
}
