package com.adventnet.ncm.devicemgmt.api.zac;

import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.impl.DefaultApiHandler;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each handler follows one pattern: validate the resource with checkResourceId, check the request
 * parameters, call the connector, and always answer through sendMapResponse with "isSuccess" and
 * either "msg" or the data.
 */
public class ZACAutomationRESTApiModule extends DefaultApiHandler {

  private static final Logger LOGGER = Logger.getLogger(ZACAutomationRESTApiModule.class.getName());

  public ZACAutomationRESTApiModule() {
    super();
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void getInterfaces(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    // The returned map is reused as the response body, so every key put into it later is sent to
    // the client.
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        // On failure the map holds no "CONNECTOR", so it is sent unchanged.
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }

      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      JSONArray interfaces;
      // try getting the interfaces
      try {
        interfaces = zacAutomation.getInterfaces();
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        LOGGER.severe("ZACAutomationRESTApiModule :: getInterfaces :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }

      // An empty array still counts as success; only null is treated as an error.
      if (interfaces != null) {
        map.put("interfaces", interfaces);
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      else {
        // if the interfaces is not set
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void getVlans(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }

      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      JSONArray vlans;
      // try getting the vlans
      try {
        vlans = zacAutomation.getVLANS();
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        LOGGER.severe("ZACAutomationRESTApiModule :: getVlans :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }

      if (vlans != null) {
        map.put("vlans", vlans);
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      else {
        // if the vlans is not set
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void getInterfaceDetails(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // get the interfaceId from requestParams
      String interfaceId = requestParams.request.getParameter("interfaceId");
      // A fresh map is used here because the validated map still holds "CONNECTOR" and must not be
      // sent. The connector's session is not logged out on this path.
      if (interfaceId == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "interfaceId").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      JSONObject interfaceDetails;
      // try getting the interface details
      try {
        interfaceDetails = zacAutomation.getInterfaceDetail(interfaceId);
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        LOGGER.severe("ZACAutomationRESTApiModule :: getInterfaceDetails :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // check if the interface details is correctly set
      if (interfaceDetails != null) {
        map.put("details", interfaceDetails);
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      else {
        // if interface details hasnt been set
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void getVlanDetails(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // get the vlanId from requestParams
      String vlanId = requestParams.request.getParameter("vlanId");
      // A fresh map keeps "CONNECTOR" out of the missing-parameter response.
      if (vlanId == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "vlanId").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      JSONObject vlanDetails;
      // try getting the vlan details
      try {
        vlanDetails = zacAutomation.getVLANDetails(vlanId);
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        // This message names getInterfaceDetails, so log entries from this handler carry that
        // name.
        LOGGER.severe("ZACAutomationRESTApiModule :: getInterfaceDetails :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // check if the vlan details is correctly set
      if (vlanDetails != null) {
        map.put("details", vlanDetails);
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      else {
        // if vlan details hasnt been set
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void createVLAN(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // get the vlanId and vlan name from request
      String vlanId = requestParams.request.getParameter("vlanId");
      // Both vlanId and vlanName are checked before the connector is taken, and each missing one
      // gets its own MISSING_PARAMETER message.
      if (vlanId == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "vlanId").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      String vlanName = requestParams.request.getParameter("vlanName");
      if (vlanName == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "vlanName").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // The description is optional and is passed on as null when it is absent.
      String description = requestParams.request.getParameter("description");
      
      // set these details in a JSON object
      final JSONObject jsonObject = new JSONObject();
      jsonObject.put("vlanId", vlanId);
      jsonObject.put("vlanName", vlanName);
      jsonObject.put("description", description);

      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      // try creating the vlan
      try {
        // Success is reported only when this call returns without throwing; no result value is
        // checked.
        zacAutomation.handleVLANCreation(jsonObject);

        // if everything went fine
        map.put("isSuccess", true);
        map.put("msg", "Request Processed successfully.");
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        LOGGER.severe("ZACAutomationRESTApiModule :: createVLAN :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void tagChange(ApiRequestParams requestParams, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    // Check if the resource Id is valid and other constraints
    String resourceId = requestParams.request.getParameter("resourceId");
    HashMap map = NCMRESTZACAutomationUtil.getInstance().checkResourceId(resourceId);
    // checking if checkResourceId has correctly returned a map
    if (map != null && map.containsKey("isSuccess")) {
      boolean isSuccess = (Boolean) map.get("isSuccess");
      // if not return map objects response
      if (!isSuccess) {
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // get the operation and interfaceId from request
      String operation = requestParams.request.getParameter("operation");
      // Only operation and interfaceId are required here; the remaining fields are forwarded as
      // given, possibly null, and the connector decides which ones its operation needs.
      if (operation == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "operation").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      String interfaceId = requestParams.request.getParameter("interfaceId");
      if (interfaceId == null) {
        map = new HashMap();
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.MISSING_PARAMETER, "interfaceId").getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      final JSONObject jsonObject = new JSONObject();
      jsonObject.put("interfaceId", interfaceId);
      jsonObject.put("operation", operation);
      // Parameters that are absent give null; org.json's put with a null value removes the key
      // rather than storing it, so the connector sees those keys as missing.
      jsonObject.put("action", requestParams.request.getParameter("action"));
      jsonObject.put("accessVlanId", requestParams.request.getParameter("accessVlanId"));
      jsonObject.put("nativeVlanId", requestParams.request.getParameter("nativeVlanId"));
      jsonObject.put("vlanTrunks", requestParams.request.getParameter("vlanTrunks"));

      // if everything is fine, get the connector from map object
      ZACAutomation zacAutomation = (ZACAutomation) map.get("CONNECTOR");
      // now remove the connector from map object
      map.remove("CONNECTOR");

      // try tagging the interface
      try {
        zacAutomation.handleTagChange(jsonObject);

        // if everything went fine
        map.put("isSuccess", true);
        map.put("msg", "Request Processed successfully.");
        requestParams.resp.sendMapResponse(requestParams, map);
      }
      catch (NCMRESTZACAutomationException exception) {
        map.put("isSuccess", false);
        map.put("msg", exception.getMessage());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
      // catch generic exception
      catch (Exception exception) {
        map.put("isSuccess", false);
        map.put("msg",
            new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
        LOGGER.severe("ZACAutomationRESTApiModule :: tagChange :: Exception occurred :: " + exception.getMessage() + " :: "
            + exception.getCause());
        requestParams.resp.sendMapResponse(requestParams, map);
        return;
      }
    }
    else {
      // If the result map hasn't been correctly set
      map = new HashMap();
      map.put("isSuccess", false);
      map.put("msg",
          new NCMRESTZACAutomationException(NCMRESTZACAutomationErrorCodes.UNEXPECTED_ERROR).getMessage());
      requestParams.resp.sendMapResponse(requestParams, map);
    }
  }
}
