/*
 * Checks that a resource id names a device whose REST connector supports ZAC operations, and joins
 * arrays into comma-separated strings. checkResourceId runs a fixed chain: parse the id, look up
 * and init the connector, require ZACAutomation, require stored REST credentials, prove them with
 * a backup REST call, then log out and init again. Any failure returns a map with "isSuccess"
 * false and an error message in "msg"; success returns "isSuccess" true and the ready connector
 * under "CONNECTOR". The class holds no state apart from its lazily created single instance.
 */
package com.adventnet.ncm.devicemgmt.api.zac;

import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectionMgr;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnector;
import com.adventnet.ncm.devicemgmt.api.NCMBackupRestApi;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiResponse;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class NCMRESTZACAutomationUtil {

  private static final Logger LOGGER = Logger.getLogger(NCMRESTZACAutomationUtil.class.getName());

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static NCMRESTZACAutomationUtil instance = null;
  public static final String TAG_TO_TAG = "TAG_TO_TAG";
  public static final String TAG_TO_ACCESS = "TAG_TO_ACCESS";
  public static final String ACCESS_TO_TAG = "ACCESS_TO_TAG";
  public static final String ACCESS_TO_ACCESS = "ACCESS_TO_ACCESS";

  private NCMRESTZACAutomationUtil() {

  }

  public static NCMRESTZACAutomationUtil getInstance() {
    if (instance == null) {
      instance = new NCMRESTZACAutomationUtil();
    }
    return instance;
  }

  /**
   * Each step returns early on failure. Once the connector exists, every failure after a
   * successful init logs out its session before returning, except a failure of the final re-init.
   */
  public HashMap<String, Object> checkResourceId(String resid) {
    HashMap<String, Object> retVal = new HashMap<String, Object>();
    if (resid == null) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_RESOURCE_ID).getMessage());
      return retVal;
    }
    long resourceId;
    // Check if resourceId is valid
    try {
      // Non-numeric text such as "abc", or a number outside the long range, throws here and gives
      // INVALID_RESOURCE_ID.
      resourceId = Long.parseLong(resid);
    }
    catch (Exception exception) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.INVALID_RESOURCE_ID).getMessage());
      return retVal;
    }

    DeviceRESTAPIConnector connector;
    try {
      // Get Instance of DeviceRESTAPIConnector
      connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
      // A null connector is reported as TEMPLATE_NOT_SUPPORTED, while an exception from the lookup
      // is logged and reported as UNEXPECTED_ERROR.
      if (connector == null) {
        retVal.put("isSuccess", false);
        retVal.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.TEMPLATE_NOT_SUPPORTED).getMessage());
        return retVal;
      }
    }
    catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "Unable to get the connector due to :: ", exception);
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      return retVal;
    }

    // Initialize connector
    try {
      connector.init();
    }
    catch (Exception exception) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.ERROR_INITIALISING_CONNECTOR).getMessage());
      return retVal;
    }

    // Check if the resource supports ZAC Modules
    if (!(connector instanceof ZACAutomation)) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.ZAC_OPERATIONS_NOT_SUPPORTED).getMessage());
      // softlogout the session from connector
      connector.logoutAnyExistingSession();
      return retVal;
    }

    // Check Resource credentials
    if (!NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.CREDENTIALS_ARE_MISSING_OR_INVALID).getMessage());
      connector.logoutAnyExistingSession();
      return retVal;
    }

    // valiadate credentials
    NCMBackupRestApi restApi = new NCMBackupRestApi(resourceId);

    NCMRestApiResponse backupResponse;
    try {
      // The backup call is used only as a credential test; its result is checked for success and
      // then dropped.
      backupResponse = restApi.execute();
    }
    catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "Error occurred while checking credentials :: ", exception);
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.CREDENTIALS_ARE_MISSING_OR_INVALID).getMessage());
      connector.logoutAnyExistingSession();
      return retVal;
    }

    // An unsuccessful backup response is treated as missing or invalid credentials
    if (!backupResponse.isSuccess()) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.CREDENTIALS_ARE_MISSING_OR_INVALID).getMessage());
      connector.logoutAnyExistingSession();
      return retVal;
    }

    // Initialize connector
    try {
      // The backup call may have used the device's session, so the connector is logged out and
      // initialised again to hand back a fresh session.
      connector.logoutAnyExistingSession();
      connector.init();
    }
    catch (Exception exception) {
      retVal.put("isSuccess", false);
      retVal.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.ERROR_INITIALISING_CONNECTOR).getMessage());
      return retVal;
    }

    // Everything was success
    retVal.put("isSuccess", true);
    // The connector object goes into the map itself, so the caller receives it together with the
    // status flag.
    retVal.put("CONNECTOR", connector);
    return retVal;
  }

  /**
   * Appends each element followed by a comma, then cuts the last comma: {"10","20"} builds
   * "10,20," and returns "10,20". A null element is appended as "null".
   */
  public String getTrunkString(String[] array) {
    if (array == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (String n : array) {
      builder.append(n).append(",");
    }
    // An empty array leaves the builder empty, and cutting one character would fail, so "" is
    // returned instead.
    if (builder.length() == 0) {
      return "";
    }
    return builder.substring(0, builder.length() - 1);
  }

  /**
   * Same joining as the array version, with each element appended by its string form, so [10, 20]
   * gives "10,20" and an empty JSONArray gives "".
   */
  public String getTrunkString(JSONArray array) {
    if (array == null) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < array.length(); i++) {
      builder.append(array.get(i)).append(",");
    }
    if (builder.length() == 0) {
      return "";
    }
    return builder.substring(0, builder.length() - 1);
  }
}
