/*
 * Talks to a REST service under the configured domain plus /cvpservice: it logs in, lists the
 * devices and adds them as managed resources. login keeps the session as a cookie list in
 * connParams under authParams, and logout and fetchInventory send that list, so login must run
 * first. fetchInventory returns a map keyed by IP address, which addDevices takes as its input.
 * After registering each IP, addDevices writes the inventory values into each new resource's
 * database row.
 */
package com.adventnet.ncm.controllers.handlers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ncm.controllers.Controller;
import com.adventnet.ncm.controllers.NCMRestField;
import com.adventnet.ncm.devicemgmt.api.CloseableHttpResponse;
import com.adventnet.ncm.devicemgmt.api.Cookie;
import com.adventnet.ncm.devicemgmt.api.DeviceRestAPIConnectionException;
import com.adventnet.ncm.devicemgmt.api.DownloadManagerForRESTAPI;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.persistence.DataAccess;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AristaCVPController extends Controller
{
    private static final Logger LOGGER = Logger.getLogger(AristaCVPController.class.getName());
    private static final ArrayList<NCMRestField> CREDENTIAL_PARAMS = new ArrayList<>();
    final String baseURL = "/cvpservice";

    /**
     * These names serve as field names, as keys read from connParams and as keys in the login
     * body, so they must stay in step.
     */
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private static final String SESSION_ID = "sessionId";
    /**
     * Stored as DEVICE_BEHAVIOUR for each device that addDevices registers.
     */
    private static final String DEVICE_TEMPLATE = "Arista Data Center Switch";

    /**
     * Appends /cvpservice to domainURL in connParams, so every request path below is relative to
     * it. The separate details call is turned off because getDevices already collects model,
     * version, MAC and serial.
     */
    public AristaCVPController(long resourceId) throws DeviceRestAPIConnectionException
    {
        super(resourceId);
        String domainURL = connParams.get("domainURL") + this.baseURL;
        connParams.put("domainURL", domainURL);
        needSeparateInventoryDetailsAPI = false;
    }

    static {
        // User ID takes the short constructor's defaults, which make it mandatory; password is
        // order 2, sensitive and mandatory.
        NCMRestField field;
        field = new NCMRestField(USER_ID, "User ID", NCMRestField.Categories.VALUE, NCMRestField.DataTypes.STRING, 1);
        CREDENTIAL_PARAMS.add(field);
        field = new NCMRestField(PASSWORD, "Password", NCMRestField.Categories.VALUE, NCMRestField.DataTypes.PASSWORD, 2, true, true);
        CREDENTIAL_PARAMS.add(field);
    }

    /**
     * Posts the credentials as JSON to /login/authenticate.do and parses the reply. A reply with
     * neither errorCode nor sessionId returns false and leaves authParams untouched. The catch
     * also receives the errorCode exception and any parse failure on a null or non-JSON reply, and
     * rethrows each as a new exception carrying only the message.
     */
    @Override
    public boolean login() throws DeviceRestAPIConnectionException {

        JSONObject body = new JSONObject();
        body.put(USER_ID, connParams.get(USER_ID));
        body.put(PASSWORD, connParams.get(PASSWORD));
        String response = DownloadManagerForRESTAPI.getInstance().getURLData(connParams.get("domainURL") + "/login/authenticate.do", null, body.toString(), null, 2);
        try {
            JSONObject responseJSON = new JSONObject(response);
            // errorCode is checked first, so it wins even when sessionId is also present.
            if(responseJSON.has("errorCode"))
            {
                throw new DeviceRestAPIConnectionException(2, responseJSON.get("errorCode") + " :: " + responseJSON.get("errorMessage"));
            }
            if(responseJSON.has(SESSION_ID))
            {
                // The session ID goes out as a cookie named access_token, inside the one-element
                // list that logout and fetchInventory pass on.
                Cookie cookie = new Cookie("access_token", responseJSON.getString(SESSION_ID));
                List<Cookie> cookies = new ArrayList<>();
                cookies.add(cookie);
                connParams.put("authParams", cookies);
                return true;
            }
            return false;
        }
        catch (Exception e) {
            throw new DeviceRestAPIConnectionException(2, e.getMessage());
        }
    }

    /**
     * The reply to the logout call is neither read nor checked.
     */
    @Override
    public void logout()
    {
        DownloadManagerForRESTAPI.getInstance().getURLData(connParams.get("domainURL") + "/login/logout.do", null, null, null, 2, (List<Cookie>) connParams.get("authParams"));
    }

    /**
     * Unauthorized, forbidden and internal-error replies become exceptions with distinct codes;
     * any other status goes on to parsing. Exceptions of the API's own type are logged and
     * rethrown unchanged, while anything else, such as a JSON error in getDevices, is logged and
     * wrapped. Try-with-resources closes the response on each path.
     */
    @Override
    public HashMap<String, Object> fetchInventory() throws DeviceRestAPIConnectionException
    {
        try
        {
            try
            (CloseableHttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(connParams.get("domainURL") + "/inventory/devices", null, null, null, 1, (List<Cookie>) connParams.get("authParams")))
            {
                int responseCode = response.getResponseCode();
                switch (responseCode) {
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        throw new DeviceRestAPIConnectionException(16, response.getResponseMessage() + " :: " + response.getResponseString());
                    case HttpURLConnection.HTTP_FORBIDDEN:
                        throw new DeviceRestAPIConnectionException(6, response.getResponseMessage() + " :: " + response.getResponseString());
                    case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        throw new DeviceRestAPIConnectionException(17, response.getResponseMessage() + " :: " + response.getResponseString());
                }
                return getDevices(response);
            }

        } catch (DeviceRestAPIConnectionException e) {
            LOGGER.severe("Error occurred while fetching inventory details: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            LOGGER.severe("Error occurred while fetching inventory details: " + e.getMessage());
            throw new DeviceRestAPIConnectionException(9, e.getMessage());
        }
    }

    /**
     * Expects a JSON array of device objects and renames their keys, for instance modelName to
     * model. If any of the six keys is missing, getString throws and the whole inventory fails.
     * Devices that share an IP address collapse to the last one in the array.
     */
    private HashMap<String, Object> getDevices(CloseableHttpResponse response)
    {
        JSONArray responseJSON = new JSONArray(response.getResponseString());
        HashMap<String, Object> deviceDetails = new HashMap<>();
        for (int i = 0; i < responseJSON.length(); i++)
        {
            HashMap<String, String> details = new HashMap<>();
            JSONObject device = responseJSON.getJSONObject(i);
            String ip = device.getString("ipAddress");
            details.put("ipAddress", ip);
            details.put("hostname", device.getString("hostname"));
            details.put("model", device.getString("modelName"));
            details.put("osVersion", device.getString("version"));
            details.put("macAddress", device.getString("systemMacAddress"));
            details.put("serialNo", device.getString("serialNumber"));
            deviceDetails.put(ip, details);
        }
        return deviceDetails;
    }

    /**
     * Returns null; getDevices already gathers the per-device details.
     */
    @Override
    public HashMap<String, Object> fetchInventoryDetails(ArrayList<String> devices)
    {
        return null;
    }

    /**
     * Registers each IP through addBulkDevices as a one-element array and records the first
     * returned resource ID. A failure or an empty ID list skips only that device, since return
     * inside the lambda ends just that iteration. isSuccess is never changed from true, so callers
     * compare successCount with totalDevices: three devices with one failure read 3 and 2.
     */
    @Override
    public HashMap<String, Object> addDevices(HashMap<String, Object> devices, String userName, Object collOpt, String remoteIpAddress)
    {
        HashMap<String, Object> resultMap =  new HashMap<>();
        HashMap<String, Long> successList = new HashMap<>();
        resultMap.put("isSuccess", true);
        resultMap.put("totalDevices", devices.size());
        resultMap.put("successList", successList);
        devices.forEach((k,v) -> {
            HashMap<String, Object> device = new HashMap<>();
            device.put("UserName", userName);
            device.put("MODEL", ((HashMap<String, String>) v).get("model"));
            device.put("DEVICE_BEHAVIOUR", DEVICE_TEMPLATE);
            String[] ipAddressList = new String[1];
            ipAddressList[0] = k;
            try {
                HashMap<String, Object> resourceMap;
                List lst;
                resourceMap = AddResource.getInstance().addBulkDevices(ipAddressList, device, collOpt, false, null, userName, remoteIpAddress);
                if (resourceMap != null && resourceMap.containsKey("bulkResourceIds")) {
                    lst= ((List) resourceMap.get("bulkResourceIds"));
                    if(lst== null || lst.isEmpty()){return;}
                    successList.put(k, (Long) lst.get(0));
                }
            } catch (Exception ex) {
                LOGGER.severe("Error occurred while adding device: " + ex.getMessage());
            }
        });
        // Runs after all the adds, so only devices that received a resource ID get their inventory
        // values written.
        updateDeviceDetails(devices, successList);
        resultMap.put("successCount", successList.size());
        return resultMap;
    }

    /**
     * Updates the NCMResource row matching each new resource ID with the model, OS version,
     * serial, MAC and hostname (as resource name). Each successList key came from devices, so its
     * lookup finds details. A failed update is logged, and the remaining updates continue.
     */
    private void updateDeviceDetails(HashMap<String, Object> devices, HashMap<String, Long> successList) {
        successList.forEach((ipAddress, resourceId) -> {
            HashMap<String, String> deviceDetails = (HashMap<String, String>) devices.get(ipAddress);
            UpdateQuery query = new UpdateQueryImpl("NCMResource");
            query.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
            query.setUpdateColumn("MODEL", deviceDetails.get("model"));
            query.setUpdateColumn("OSVERSION", deviceDetails.get("osVersion"));
            query.setUpdateColumn("RESOURCENAME", deviceDetails.get("hostname"));
            query.setUpdateColumn("SERIALNUMBER", deviceDetails.get("serialNo"));
            query.setUpdateColumn("MACADDRESS", deviceDetails.get("macAddress"));
            try {
                DataAccess.update(query);
            } catch (Exception e) {
                LOGGER.severe("Error occurred while updating device details: " + ipAddress + " :: " + resourceId + " :: " + e.getMessage());
            }
        });
    }

    /**
     * Returns the shared static list itself, so a caller's changes reach every later caller.
     */
    public static ArrayList<NCMRestField> getCredentialParams()
    {
        return CREDENTIAL_PARAMS;
    }
}
