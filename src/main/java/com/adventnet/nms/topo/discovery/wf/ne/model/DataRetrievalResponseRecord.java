/*
 * Collects what a data retrieval pass produces: interactions and connections go into lists that
 * are created on the first add, and protocol responses go into a map keyed by record ID.
 * addResponse creates that map when it is absent, while setResponseMap replaces it outright. The
 * getters return the live collections, or null when nothing was added or set.
 */
package com.adventnet.nms.topo.discovery.wf.ne.model;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;

public class DataRetrievalResponseRecord {
  private List interactionList = null;
  private List connectionList = null;

  private HashMap responseMap = null;

  // Holds all the connections used in this discovery.
  private HashMap connectionMap;

  public DataRetrievalResponseRecord()  {
  }


  public List getInteraction()  {
    return interactionList;
  }

  public void addInteraction(Interaction v) {
    if(interactionList == null)
      interactionList = new ArrayList();
    interactionList.add(v);
  }

  public List getConnection()  {
    return connectionList;
  }

  public void addConnection(Connection v) {
    if(connectionList == null)
      connectionList = new ArrayList();
    connectionList.add(v);
  }



  public HashMap getResponseMap()  {
    return responseMap;
  }

  public void setResponseMap(HashMap v) {
    responseMap = v;
  }

  /**
   * A second response with the same record ID replaces the first, because HashMap.put overwrites
   * the existing entry.
   */
  public void addResponse(String recordID, ProtocolResponseRecord pRec) {
    if(responseMap == null)
      responseMap = new HashMap();

    responseMap.put(recordID, pRec);
  }


  /**
   * Connection Map is used to save the connection that is used for the protocol communication in this
   * Data Retrieval Process.
   */
  public HashMap getConnectionMap(){
    return connectionMap;
  }

  /**
   * Only the reference is stored, so the caller and this record share one map.
   */
  public void setConnectionMap(HashMap conmap){
    this.connectionMap = conmap;
  }
}
