/*
 * Mutable holder that the discovery tasks fetch from the workflow ObjectStore under the key
 * "NetworkElementDiscoveryContext"; each task reads and overwrites its fields instead of passing
 * values as arguments. Every accessor is a plain get or set with no checks, so each field stays
 * null (false for rediscovery) until some task sets it.
 */
package com.adventnet.nms.topo.discovery.wf.ne.model;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;

/**
 * Holds the variables used during Network Element Discovery
 */
public class NetworkElementDiscoveryContext {
  private static Logger logger = Logger.getLogger(NetworkElementDiscoveryContext.class.getName()); 
  ProtocolResponseRecord successResponse;

  String remoteHost ;

  Interaction successInteraction;
  Connection successConnection;

  /**
   * When true, the component and interface tasks merge the rows already modelled for the element
   * into the discovered object before identifying again.
   */
  boolean rediscovery;
  /**
   * Tasks put the current configuration row here under "CURRENTCONFIGURATION", and also
   * NETWORKELEMENTID, ADDRESS and NETMASK. This class never creates the map, so it must be set
   * before any task calls getJCAProperties().put.
   */
  HashMap jcaProperties;

  /**
   * Switched as each configuration is handled: "IPInterface" while interfaces are looked up, then
   * each interface's or component's own type.
   */
  String currentPersonality;
  
  /**
   * NETWORKELEMENTID in this row is filled by NEDefinitionTask from the discovered NCMDevices
   * RESOURCEID and is read by the interface and component tasks.
   */
  Row neContext; // Network Element Discovery Context
  /**
   * CONNECTIONSPECID strings of the element's stored ResourceConnection rows; once non-null,
   * NEDefinitionTask.updatePreviousConnectionList does not load them again.
   */
  List previousConnectionList;
  List connectionList;
    
  HashMap currentDiscoveredProperties;
  /**
   * Object that interface and component rows are merged into; stays null until definition or the
   * rediscovery lookup sets it.
   */
  DataObject discoveredDO;
  /**
   * DefaultInterfaceAddTask takes NETMASK from this row when no mask was retrieved.
   */
  Row addressRow;
    
  public NetworkElementDiscoveryContext() {
  }

  public String getCurrentPersonality() {
    return currentPersonality;
  }

  public void setCurrentPersonality(String v) {
    currentPersonality = v;
  }

  public Row getNEContext() {
    return neContext;
  }

  public void setNEContext(Row v) {
    neContext = v;
  }

  public String getRemoteHost() {
    return remoteHost;
  }

  public void setRemoteHost(String v) {
    this.remoteHost = v;
  }

  public List getPreviousConnectionList() {
    return previousConnectionList;
  }

  public void setPreviousConnectionList(List v) {
    previousConnectionList = v;
  }

  public Connection getSuccessConnection() {
    return successConnection;
  }

  public void setSuccessConnection(Connection v) {
    successConnection = v;
  }

  public Interaction getSuccessInteraction() {
    return successInteraction;
  }
    
  public void setSuccessInteraction(Interaction v) {
    successInteraction = v;
  }

  public ProtocolResponseRecord getSuccessResponse() {
    return successResponse;
  }

  public void setSuccessResponse(ProtocolResponseRecord v) {
    successResponse = v;
  }

  public List getConnectionList() {
    return connectionList;
  }

  public void setConnectionList(List v) {
    connectionList = v;
  }

  public HashMap getCurrentDiscoveredProperties() {
    return currentDiscoveredProperties;
  }

  public void setCurrentDiscoveredProperties(HashMap v) {
    currentDiscoveredProperties = v;
  }

  public boolean isRediscovery() {
    return rediscovery;
  }

  public void setRediscovery(boolean v) {
    rediscovery = v;
  }

  public HashMap getJCAProperties() {
    return jcaProperties;
  }

  public void setJCAProperties(HashMap v) {
    jcaProperties = v;
  }

    
  public DataObject getDiscoveredDO() {
    return discoveredDO;
  }

  public void setDiscoveredDO(DataObject v) {
    discoveredDO = v;
  }

  public Row getAddressRow() {
    return addressRow;
  }

  public void setAddressRow(Row v) {
    addressRow = v;
  }

}
