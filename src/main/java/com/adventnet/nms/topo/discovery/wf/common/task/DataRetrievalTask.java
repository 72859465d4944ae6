package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.ConnectionIDGenerator;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.PlaceHolderMetaData;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpecFactory;
import com.adventnet.protocol.connector.cci.ProtocolContext;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecordFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

/**
 * This class is responsible for the data retrieval configured in the form of
 * Data retrieval and discovery mapper configurations.
 */
public class DataRetrievalTask implements ProtocolContext {

  /** Logger instance */
  private static Logger logger =
          Logger.getLogger(DataRetrievalTask.class.getName());

  /** ObjectStore instance for storing the NetworkElementDiscoveryContext
   * Object during the NE Discovery WF. */
  private ObjectStore nestore = null;

  /**
   * No argument constructor for initializing the task
   */
  public DataRetrievalTask() {}

  /**
   * Constructor for initialising the ObjectStore instance for storing
   * context information
   * @param nestore is an instance of ObjectStore containing all
   * context information for the NE Discovery WF
   */
  public DataRetrievalTask(final ObjectStore nestore) {
    this.nestore = nestore;
  }

  /**
   * Method to retrieve the data for the given DataRetrievalConfiguration
   * @param store is instance of ObjectStore
   * @param discConf is DataRetrievalConfiguration row
   * @param neCtxt is an instance of the Network Element discovery context
   * @return DataRetrievalResponseRecord maintaining the responses from NE
   * @exception com.adventnet.nms.topo.TopoException in case of any runtime
   * exception
   */
  public static DataRetrievalResponseRecord sendDataRetrievalRequest(
          final ObjectStore store,
          final Row discConf,
          final NetworkElementDiscoveryContext neCtxt)
          throws TopoException {
    try {
      Row drvlPk = new Row(
              "DataRetrievalConfiguration");
      drvlPk.set("DATARETRIEVALID",
              discConf.get("DATARETRIEVALID"));
      DataObject drvlConfDO = DiscoveryUtil.getConfigurationRecord(
              drvlPk, "DataRetrievalConfiguration");
      Row drvlConf = drvlConfDO.getFirstRow(
              "DataRetrievalConfiguration");

      Criteria tempCriteria = new Criteria(
              new Column("DataRetrievalConnectionSpec",
                      "DATARETRIEVALID"),
              discConf.get("DATARETRIEVALID"), 0);

      SortColumn srt = new SortColumn(new Column(
              "DataRetrievalConnectionSpec",
              "CONNECTIONORDER"), true);

      DataObject drvlConnDO = DiscoveryUtil.getDO(
              "DataRetrievalConnectionSpec",
              tempCriteria, srt);

      List connectionList = DiscoveryUtil.getList(drvlConnDO.getRows(
              "DataRetrievalConnectionSpec"));
      String interactionID = (String)drvlConf.get(
              "INTERACTIONID");
      String connectionCriteria = (String) drvlConf.get(
              "CONNECTIONCRITERIA");

      Iterator recordIt = drvlConfDO.getRows(
              "DataRetrievalRecord");
      // No record configured means nothing to request. The result is null, not an exception.
      if (recordIt == null || !recordIt.hasNext()) {
        logger.log(Level.FINEST, "Record is null:: for host ::{0}",
                neCtxt.getRemoteHost());
        return null;
      }
      List recordList = DiscoveryUtil.getList(recordIt);
      Row drec = (Row)recordList.get(0);
      String currRecordID = (String)drec.get("RECORDID");

      List successList = getSuccessfulConnectionList(store, connectionList,
              interactionID, (String)drec.get("RECORDID"),
              connectionCriteria, neCtxt, false);

      DataRetrievalResponseRecord dRec = null;
      String tempConnectionID = null;
      // USE_NE_CONNECTION is unboxed here, so a null value in the row throws a
      // NullPointerException rather than being treated as false.
      if ((successList == null || successList.size() == 0)
              && (Boolean)drvlConf.get("USE_NE_CONNECTION")) {
        // Falls back to the connections saved by clearConnection from an earlier discovery step of
        // this NE.
        successList = neCtxt.getPreviousConnectionList();
      }

      if (successList == null || successList.size() == 0) {
        logger.log(Level.FINEST, "Connection is null:: for host ::{0}",
                neCtxt.getRemoteHost());
        return null;
      }
      // Only the first successful connection is used, even if the criteria collected several.
      tempConnectionID = (String)successList.get(0);
      dRec = sendRequest(tempConnectionID, interactionID, recordList,
              currRecordID, neCtxt, store, false);
      return dRec;

    } catch (ResourceException dae) {
      throw new TopoException(dae.getMessage(), dae);
    } catch (DataAccessException dae) {
      throw new TopoException(dae.getMessage(), dae);
    }
  }

  /**
   * Method to retrieve the response for the given mapper configuration
   * @param store is instance of ObjectStore
   * @param mapperDO is the DataObject holding the DiscoveryMapperConfiguration
   * @param neCtxt is an instance of the Network Element discovery context
   * @return List of DataRetrievalResponseRecord maintaining the responses
   * from NE
   * @exception com.adventnet.nms.topo.TopoException in case of any runtime
   * exception
   */
  public static List sendMapperRequest(final ObjectStore store,
                                       final DataObject mapperDO,
                                       final NetworkElementDiscoveryContext neCtxt)
          throws TopoException {

    Object[] param = new Object[]{mapperDO};
    logger.entering("DataRetrievalTask", "sendRequest", param);

    try {
      Row discConf = mapperDO.getFirstRow("DiscoveryMapperConfiguration");
       String resourcetype = (String)discConf.get("RESOURCETYPE");       
      List operations = DiscoveryUtil.getList(mapperDO.getRows("DiscoveryMapperOperation"));
      
      Criteria tempCriteria = new Criteria(
              new Column("DiscoveryMapperConnection",
                      "MAPPERID"),
              discConf.get("MAPPERID"), 0);

      SortColumn srt = new SortColumn(new Column(
              "DiscoveryMapperConnection",
              "CONNECTIONORDER"), true);

      DataObject connectionsDO = DiscoveryUtil.getDO(
              "DiscoveryMapperConnection",
              tempCriteria, srt);

      List connectionList = DiscoveryUtil.getList(connectionsDO.getRows(
              "DiscoveryMapperConnection"));            
      
      // Checked after the connection query has already run, so an empty type still costs one
      // database lookup.
      if (resourcetype == null) {
        logger.log(Level.FINEST, "type is null:: for host ::{0}",
                neCtxt.getRemoteHost());
        return null;
      }

      if (operations == null || operations.size() == 0) {
        logger.log(Level.FINEST,
                "Operations not configured for ::{0}:: for host ::{1}", 
                        new Object[]{discConf,neCtxt.getRemoteHost()});
        return null;
      }

      String connectionCriteria = (String) discConf.get(
              "CONNECTIONCRITERIA");
      Boolean useNEConnection = (Boolean) discConf.get(
              "USE_NE_CONNECTION");

      List respList = getMapperResponse(store, neCtxt, resourcetype, 
                                 connectionList, operations,
                                 connectionCriteria, useNEConnection, null, false);
      return respList;
      
    } catch (DataAccessException dae) {
      throw new TopoException(dae.getMessage(), dae);
    }
  }
  /**
   * Method to retrieve the response for the given mapper configuration
   * @param store is instance of ObjectStore
   * @param neCtxt is an instance of the Network Element discovery context
   * @param resourcetype is the resourcetype
   * @param connectionList it list with connections
   * @param operations it list with operations
   * @param connectionCriteria is connection criteria
   * @param useNEConnection is used for connection
   * @param protocolProvided is protocol provided to get data
   * @param isRecordCustomizationRequired is flag to customize the records
   * @return List of DataRetrievalResponseRecord maintaining the responses
   * from NE
   * @exception com.adventnet.nms.topo.TopoException in case of any runtime
   * exception
   */
  public static List getMapperResponse(final ObjectStore store, 
                                       final NetworkElementDiscoveryContext neCtxt,
                                       String resourcetype, List connectionList,List operations,
                                       String connectionCriteria, Boolean useNEConnection,
                                       String protocolProvided, boolean isRecordCustomizationRequired) 
          throws TopoException {

    Object[] param = new Object[]{store, neCtxt};
    logger.entering("DataRetrievalTask", "sendRequest", param);
    try {
      String operation = null;
      DataObject proto = null;
      String protocol = null;      
      
      // Defaults match the mapper behaviour: stop at the first working connection and fall back to
      // the NE's connections.
      if (connectionCriteria == null) {
        connectionCriteria = "first";
      }
      if (useNEConnection == null) {
        useNEConnection = new Boolean(true);
      }
      
      // When a protocol is given, operations is a list of operation name strings, not Rows. Only
      // its first entry is ever used, in this block and in every pass of the loop below.
      if(protocolProvided != null ) {
        //assuming only one operation will be configured in this case
        operation = (String) operations.get(0);
        proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocolProvided);
      } else {
        Row mapOp = (Row)operations.get(0);
        operation = (String)mapOp.get("OPERATION");
        protocol = (String)mapOp.get("PROTOCOL");        
        
        proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocol);    
      }
      
      Iterator it = proto.getRows("ProtocolInformation");
      if (!it.hasNext()) {
         logger.log(Level.FINEST, "Protocol undefined in Mapper for TYPE :: {0}:: for host ::{1}", 
                     new Object[]{resourcetype, neCtxt.getRemoteHost()});
         return null;
      }
      Row r = (Row)it.next();
      String interactionID = (String)r.get("INTERACTIONID");

      Iterator recordIterator = proto.getRows("RecordInformation");
      List recordList = new ArrayList();
      while(recordIterator.hasNext())
      {
          Row recordInfo = (Row)recordIterator.next();
          recordList.add(recordInfo.get("RECORDID"));
      }
      if (recordList == null || recordList.size() == 0) {
        logger.log(Level.FINEST, "Record is null:: for host ::{0}",
          neCtxt.getRemoteHost());
      return null;
      }
      String recordID = (String)recordList.get(0);     
      // Connections are probed with the first operation's first record. That response can later be
      // reused by sendRequest.
      List successList = getSuccessfulConnectionList(store, connectionList,
              interactionID, recordID, connectionCriteria, neCtxt, 
                      isRecordCustomizationRequired);

      String tempConnectionID = null;
      // Falls back first to the current NE connection list and then to the previous one saved by
      // clearConnection.
      if ((successList == null || successList.size() == 0) && useNEConnection) {
        successList = neCtxt.getConnectionList();
        if (successList == null || successList.size() == 0) {
            successList = neCtxt.getPreviousConnectionList();
        }
      }

      if (successList == null || successList.size() == 0) {
        logger.log(Level.FINEST, "Connection is null:: for host ::{0}",
                neCtxt.getRemoteHost());
        return null;
      }
      // Stores the connection list actually used, including any fallback list, so later mappers
      // can reuse it.
      neCtxt.setConnectionList(successList);

      tempConnectionID = (String)successList.get(0);     
      List respList = new ArrayList();
      for(int i=0;i<operations.size();i++)
      {
          if(protocolProvided != null) {
            operation = (String) operations.get(0);
            protocol = protocolProvided;
          } else {
            Row mapOp = (Row)operations.get(i);
            operation = (String)mapOp.get("OPERATION");
            protocol = (String)mapOp.get("PROTOCOL");
          }
          proto = DiscoveryUtil.getMapperAPI().getProtocol(resourcetype, operation, protocol);    

          it = proto.getRows("ProtocolInformation");
          if (!it.hasNext()) {
               logger.log(Level.FINEST, "Protocol undefined in Mapper for TYPE :: {0}:: for host ::{1}", 
                           new Object[]{resourcetype, neCtxt.getRemoteHost()});
               return null;
          }
          r = (Row)it.next();
          interactionID = (String)r.get("INTERACTIONID");

          recordIterator = proto.getRows("RecordInformation");
          recordList = new ArrayList();
          while(recordIterator.hasNext())
          {
              Row recordInfo = (Row)recordIterator.next();
              recordList.add(recordInfo.get("RECORDID"));
          }
          if (recordList == null || recordList.size() == 0) {
            logger.log(Level.FINEST, "Record is null:: for host ::{0}",
              neCtxt.getRemoteHost());
              return null;
          }
          // recordID is still the first operation's probe record, so a cached response is reused
          // only when another operation's record list contains that same ID.
          DataRetrievalResponseRecord dr = sendRequest
              (tempConnectionID,interactionID, recordList,
                recordID, neCtxt, store, isRecordCustomizationRequired);
          // A null response is dropped, so respList can be shorter than operations.
          if(dr != null) {
            respList.add(dr);
          }
      }
      return respList;
      
    } catch (DataAccessException dae) {
      throw new TopoException(dae.getMessage(), dae);
    } catch (MapperException dae) {
      throw new TopoException(dae.getMessage(), dae);
    } catch (ResourceException dae) {
      throw new TopoException(dae.getMessage(), dae);
    } catch (Exception dae) {
      throw new TopoException(dae.getMessage(), dae);
    }
  }
  /**
   * Method to try sending a static request to NE as per configuration.
   * If any of the static information are required to be customized at
   * runtime, indicate it by using a flag isRecordCustomizationRequired set to
   * <code>true</code> so that the record is customized before execution.
   * After a successful execution of request the method updates the
   * successList and the successResponse in the
   * NetworkElementDiscoveryContext Object which could be later on used.
   * @param store is instance of ObjectStore
   * @param connectionList is the list of connection to be tried on
   * @param interactionID is the interactionID
   * @param recordID is the recordID
   * @param connectionCriteria is the connection criteria defining if only one
   * successful connection is required from the connectionList for forth
   * coming requests.
   * @param neCtxt DiscoveryContext Object containing various informations
   * about NE
   * @param isRecordCustomizationRequired is <code>true</code> if the recordspec
   * passed is to be customized at runtime else is <code>false</code>
   * @return List is the list of connections on which the request has
   * succeeded at least once
   * @exception com.adventnet.nms.topo.TopoException in case of any runtime
   * error
   */
  private static List getSuccessfulConnectionList(final ObjectStore store,
                                                  final List connectionList,
                                                  final String interactionID,
                                                  final String recordID,
                                                  final String connectionCriteria,
                                                  final NetworkElementDiscoveryContext neCtxt,
                                                  final boolean isRecordCustomizationRequired)
          throws TopoException {
    logger.entering("DataRetrievalTask", "getSuccessfulConnectionList",
            new Object[]{connectionList, interactionID, recordID,
            connectionCriteria});
    List successList = null;
    if (connectionList == null || connectionList.size() == 0) {
      return null;
    }
    try {
      ProtocolConnectionSpec conSpec = null;
      ProtocolInteractionSpec iSpec = DiscoveryUtil.
              getRAConfigurationAPI().getInteractionSpec(interactionID);
      Record iRec = DiscoveryUtil.getRAConfigurationAPI().getRecord(recordID);
      successList = new ArrayList();
      for (int i = 0; i < connectionList.size(); i++) {
        Object currentConnectionSpec = connectionList.get(i);
        String connectionID = null;
        if (currentConnectionSpec instanceof Row) {
          connectionID = (String) ((Row)currentConnectionSpec).
                  get("CONNECTIONID");
        } else {
          connectionID = (String) currentConnectionSpec;
        }
        conSpec = DiscoveryUtil.
                getRAConfigurationAPI().getConnectionSpec(connectionID);
        ProtocolConnectionFactory connFactory
                = (ProtocolConnectionFactory) BeanUtil.lookup(conSpec.getProtocol());
        // A failure to customize the spec is logged and this connection is skipped.
        try {
          ProtocolConnectionSpecFactory connSpecFactory
                  = connFactory.getProtocolConnectionSpecFactory();
          String tempKey = null;
          HashMap hm = neCtxt.getJCAProperties();
          if (hm == null) 
          {
              hm = new HashMap();
          }
          // A connection ID starting with "$" is a template, not a stored spec. A concrete ID is
          // generated for the remote host and published in the JCA properties under the name after
          // the "$" (for "$x" the key is "x"), so customizeConnectionSpec can read it back through
          // get().
          if (connectionID.startsWith("$")) {
            String tempConnectionID = ConnectionIDGenerator.
                    getConnectionID(conSpec, neCtxt.getRemoteHost());
            tempKey = connectionID.substring(1);
            logger.log(Level.FINEST, "Adding {0} value {1}",
                    new Object[]{tempKey, tempConnectionID});
            hm.put(tempKey, tempConnectionID);
            neCtxt.setJCAProperties(hm);
            // From here the generated ID, not the "$" template, is what is recorded in successList
            // and used to look up or add the spec.
            connectionID = tempConnectionID;
          }
          try {
            conSpec = connSpecFactory.customizeConnectionSpec(conSpec, new DataRetrievalTask(store));
          } finally {
            if (tempKey != null) {
              // Removed again right after customizing, so the generated ID under this key is visible
              // only while this one connection spec is customized and never leaks into later lookups
              // through get().
              hm.remove(tempKey);
              neCtxt.setJCAProperties(hm);
            }
          }
        } catch (ResourceException re) {
          logger.log(Level.WARNING, "{0}:: for host ::{1}", 
                        new Object[]{re.getMessage(), neCtxt.getRemoteHost()});
          continue;
        }

        Connection con = null;
        // A failure to connect only skips this connection (con stays null), so the next connection
        // in the list is still tried.
        try {
          con = connFactory.getConnection(conSpec);
        } catch (ResourceException e) {
        //assumed connection n/w exception can come here  
        } 
        ProtocolRecordFactory protocolRecordFactory
                = connFactory.getProtocolRecordFactory();
        logger.log(Level.FINEST, "Connection fetched is {0}", con);
        if (con != null) {
          Interaction ixn = null;
          boolean closeConnection = true;
          try {
            ProtocolResponseRecord oRec = null;
            String[] recordId = null;
            // With customization the customized record replaces iRec for all later connections in
            // this loop too, so each connection customizes the result of the previous one.
            if (isRecordCustomizationRequired) {
              iRec = protocolRecordFactory.customizeRecord(iRec, 
                                        new DataRetrievalTask(store), recordId);
            }
            ixn = con.createInteraction();
            oRec = (ProtocolResponseRecord) ixn.execute(iSpec, iRec);
            // status 1 denotes a successful response
            if (oRec.getStatus() == 1) {
              successList.add(connectionID);
              //check if connection spec is persisted. If yes do nothing,
              //else add a new connectionInformation and connectionSpecInformation
              //entry to DC.
              ProtocolConnectionSpec tempConSpec = null;
              try {
                tempConSpec = DiscoveryUtil.
                        getRAConfigurationAPI().getConnectionSpec(connectionID);
              } catch (Exception e) {

              }
              // The lookup failure is swallowed on purpose: a null spec means this generated
              // connection is not stored yet, so the customized spec is added and later calls to
              // sendRequest can find it by this ID.
              if (tempConSpec == null) {
                logger.log(Level.FINEST, "Connection Spec added is {0}", conSpec);
                DiscoveryUtil.getRAConfigurationAPI().addConnectionSpec(conSpec);
              }

              // Only the first successful response is kept. sendRequest reuses it for the matching
              // record ID instead of executing that record again, and then clears it.
              if (neCtxt.getSuccessResponse() == null) {
                logger.log(Level.FINEST, "Response added as success response is {0}", oRec);
                neCtxt.setSuccessResponse(oRec);
                neCtxt.setSuccessConnection(con);
                neCtxt.setSuccessInteraction(ixn);
              } else {
                logger.log(Level.FINEST, "success response not null {0}", neCtxt.getSuccessResponse());
              }
              // With "first" the loop stops at the first connection that answers with status 1.
              // Any other criteria value tries every connection and collects all that succeed.
              if (connectionCriteria == null || connectionCriteria.equalsIgnoreCase("first")) { // No I18N
                break;
              }
            }
          } finally {
            if (ixn != null) {
              ixn.close();
            }
            // The connection and interaction are closed even when they were stored in the context
            // as the success connection. Callers get them only as references to already closed
            // objects.
            con.close();
          }
        }
      }
      // Overwrites the context's current connection list even when nothing succeeded, so an empty
      // list replaces any earlier one.
      neCtxt.setConnectionList(successList);
      return successList;
    } catch(ResourceException re) {
      logger.log(Level.SEVERE, "ResourceException occured while trying to getSuccessfulConnectionList for host : {0} with message : {1}",
              new Object[]{neCtxt.getRemoteHost(), re.getMessage()});
      logger.log(Level.FINEST, "ResourceException trace : ",re);
      throw new TopoException(re.getMessage(), re);
    } catch (Exception dae) {
      logger.logp(Level.WARNING, "DataRetrievalTask", "getSuccessfulConnectionList",
              dae.getMessage() + neCtxt.getRemoteHost(), dae);
      throw new TopoException(dae.getMessage(), dae);
    } finally {
      logger.exiting("DataRetrievalTask", "getSuccessfulConnectionList",
              successList);
    }

  }

  /**
   * Method to send the request to NE for execution.
   *
   * @param connectionID ConnectionID as String
   * @param interactionID InteractionID as String
   * @param recordList is the list of recordID as String
   * @param tempRecordID is current recordID
   * @param neCtxt is an instance of NetworkElementDiscoveryContext
   * @param store is an instance of ObjectStore
   * @param isRecordCustomizationRequired is <code>true</code> if the recordspec
   * passed is to be customized at runtime else is <code>false</code>
   * @return DataRetrievalResponseRecord containing the responses for the NE.
   * @exception com.adventnet.nms.topo.TopoException is the internal exception
   * @throws javax.resource.ResourceException
   */
  private static DataRetrievalResponseRecord sendRequest(
          final String connectionID,
          final String interactionID,
          final List recordList,
          final String tempRecordID,
          final NetworkElementDiscoveryContext neCtxt,
          final ObjectStore store,
          final boolean isRecordCustomizationRequired)
          throws TopoException, ResourceException {
    Object[] param = new Object[]{connectionID, interactionID, recordList};
    logger.entering("DataRetrievalTask", "sendRequest", param);

    Connection con = null;
    Interaction ixn = null;

    try {
      ProtocolConnectionSpec conSpec = DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(connectionID);
      ProtocolConnectionFactory connFactory = (ProtocolConnectionFactory)
              BeanUtil.lookup(conSpec.getProtocol());
      con = connFactory.getConnection(conSpec);
      ProtocolRecordFactory protocolRecordFactory = connFactory.
              getProtocolRecordFactory();
      DataRetrievalResponseRecord drRespRec = new DataRetrievalResponseRecord();
      ixn = con.createInteraction();
      ProtocolInteractionSpec iSpec = DiscoveryUtil.getRAConfigurationAPI().getInteractionSpec(interactionID);

      for (int i = 0; i < recordList.size(); i++) {
        Object tempRec = recordList.get(i);
        String recordID = null;
        if (tempRec instanceof Row) {
          recordID = (String) ((Row)tempRec).get("RECORDID");
        } else {
          recordID = (String) tempRec;
        }
        ProtocolResponseRecord outputRecord = neCtxt.getSuccessResponse();
        // Reuse applies only to the record ID that getSuccessfulConnectionList already executed,
        // and only once. Clearing the success fields afterwards makes a later call for the same ID
        // execute again.
        if (recordID.equalsIgnoreCase(tempRecordID) && outputRecord != null) {

          logger.log(Level.FINEST, "already collected data for RecordID {0} in getSuccessfulConnectionList :: response is {1}",
                  new Object[]{recordID, outputRecord});
          drRespRec.addResponse(recordID, outputRecord);
          drRespRec.addInteraction(neCtxt.getSuccessInteraction());
          drRespRec.addConnection(neCtxt.getSuccessConnection());
          neCtxt.setSuccessResponse(null);
          neCtxt.setSuccessInteraction(null);
          neCtxt.setSuccessConnection(null);
        } else {
          Record iRec = DiscoveryUtil.getRAConfigurationAPI().getRecord(recordID);
          String[] recordId = null;
          if (isRecordCustomizationRequired) {
            iRec = protocolRecordFactory.customizeRecord(iRec, 
                                        new DataRetrievalTask(store), recordId);
          }
          // All records go through one connection and one interaction, and they are responded to
          // in recordList order.
          outputRecord = (ProtocolResponseRecord) ixn.execute(iSpec, iRec);
          drRespRec.addInteraction(ixn);
          drRespRec.addConnection(con);
          drRespRec.addResponse(recordID, outputRecord);
        }
      }
      logger.exiting("DataRetrievalTask", "sendRequest",
              drRespRec.getResponseMap());
      return drRespRec;
    } catch (ResourceException e) {
      throw new TopoException(e.getMessage(), e);
    } catch (Exception e) {
      throw new TopoException(e.getMessage(), e);
    } finally {
      if (ixn != null) {
        ixn.close();
      }
      if (con != null) {
        con.close();
      }
    }
  }

  /**
   * Method to get the value of the key from the JCA properties present
   *
   * @param key is the key whose value is to be returned which is present in
   * the HashMap stored in NetworkElementDiscoveryContext object for JCA
   * properties
   * @param pd is an instance of PlaceHolderMetaData
   * @return val is the value corresponding to the key
   */
  public Object get(final Object key, final PlaceHolderMetaData pd) {
    logger.log(Level.FINEST, "get {0}", key);
    // keystr is used only for logging. The lookup below uses the original key object, and
    // REMOTE_HOST is matched case-insensitively.
    String keystr = key.toString();
    // Needs the store-based constructor; with the no-argument constructor nestore is null and this
    // lookup fails.
    NetworkElementDiscoveryContext neCtxt =
            (NetworkElementDiscoveryContext)nestore.getObject(NetworkElementDiscoveryContext.class.getSimpleName());
    Object val = null;
    if (key.toString().equalsIgnoreCase("REMOTE_HOST")) {
      val = neCtxt.getRemoteHost();
    } else {
      if(neCtxt.getJCAProperties() != null) 
      {
          val = neCtxt.getJCAProperties().get(key);
      }
    }
    logger.log(Level.FINEST, " key {0} val returned {1} ",
            new Object[]{keystr, val});
    return val;
  }

  /**
   * This method clears already connected spec by moving the current
   * connection list to the previous connection list.
   *
   * @param neCtxt the NetworkElementDiscoveryContext Object
   * @param typeConf a Row object, not used
   */
  public static void clearConnection(NetworkElementDiscoveryContext neCtxt , Row  typeConf)
  {
    // Keeps an existing previous list when nothing is current, so a fallback list is never wiped
    // out by a null.
    if(neCtxt.getConnectionList() == null)
    {
      return;
    }
    // Moves the list aside so the next discovery step probes connections afresh but can still fall
    // back to these ones.
    neCtxt.setPreviousConnectionList(neCtxt.getConnectionList());
    neCtxt.setConnectionList(null);
  }
}
