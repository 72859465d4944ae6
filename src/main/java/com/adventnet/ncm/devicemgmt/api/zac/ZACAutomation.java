/*
 * Operations a device connector must offer for ZAC automation: listing and describing interfaces
 * and VLANs, creating a VLAN and applying a tag change from JSON input, each reporting failure as
 * NCMRESTZACAutomationException.
 */
package com.adventnet.ncm.devicemgmt.api.zac;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ZACAutomation {

  public JSONArray getInterfaces() throws NCMRESTZACAutomationException;

  public JSONObject getInterfaceDetail(String interfaceId) throws NCMRESTZACAutomationException;

  public JSONArray getVLANS() throws NCMRESTZACAutomationException;

  public JSONObject getVLANDetails(String vlanId) throws NCMRESTZACAutomationException;

  public void handleVLANCreation(JSONObject bodyMap) throws NCMRESTZACAutomationException;

  public void handleTagChange(JSONObject JSONObject) throws NCMRESTZACAutomationException;
}
