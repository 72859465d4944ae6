/*
 * Converts SNMP connector configuration both ways between persistence DataObjects and the
 * connector's spec and record objects. The get methods read the first row of each named table and
 * build a SnmpConnectionSpec (a SnmpV3ConnectionSpec when SnmpVersion is 3), a
 * SnmpInteractionSpec, or a GET or SET SnmpRecord with its params and index OIDs. The
 * updateDataObject overloads add rows to the same tables. Shared keys tie the rows together:
 * TransportParamsID links to IPParameters, SSParamsID links to USMParams and ParamIndex links to
 * index rows. Failures are rethrown as ResourceException with the cause linked.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.config.ProtocolDataObjectFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecord;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpSecurityModelParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.resource.ResourceException;

/**
 * Holds no fields, so each method depends only on the DataObject and spec passed to it.
 */
public class SnmpDataObjectFactory implements ProtocolDataObjectFactory{
  public SnmpDataObjectFactory() throws ResourceException {
  }

  /**
   * Builds one spec from the SnmpConnectionSpec, ConnectionSpec and IPParameters rows, adding the
   * SnmpV3ConnectionSpec and USMParams rows for version 3. The version chooses which class is
   * built before the shared fields are filled.
   */
  public ProtocolConnectionSpec getConnectionSpec(DataObject dObj) throws ResourceException{
    SnmpConnectionSpec snmpConnectionSpec = null;
    try {
      Row tmpRow = dObj.getFirstRow("SnmpConnectionSpec");
      // The version is unboxed here, so a missing SnmpConnectionSpec row or SnmpVersion value
      // fails at this point and reaches the caller as the wrapped ResourceException below.
      if((Integer) tmpRow.get("SnmpVersion") == 3){
        Row tmpRow2 = dObj.getFirstRow("SnmpV3ConnectionSpec");
        SnmpV3ConnectionSpec snmpV3ConnectionSpec = new SnmpV3ConnectionSpec();

        snmpV3ConnectionSpec.setSnmpSecurityModelParamsID((String) tmpRow2.get("SSParamsID"));
        snmpV3ConnectionSpec.setSecurityLevel((Integer) tmpRow2.get("SecurityLevel"));
        if (tmpRow2.get("InterPacketDelay") != null)
          snmpV3ConnectionSpec.setInterPacketDelay((Integer) tmpRow2.get("InterPacketDelay"));
        snmpV3ConnectionSpec.setContextName((String) tmpRow2.get("ContextName"));
        snmpV3ConnectionSpec.setContextID((String) tmpRow2.get("ContextID"));


        // A new USMParams row that carries only the SSParamsID just read is passed as the lookup
        // criteria. A null result means no USMParams row was found for that ID.
        tmpRow2 = new Row("USMParams");
        tmpRow2.set("SSParamsID", snmpV3ConnectionSpec.getSnmpSecurityModelParamsID());
        tmpRow2 = dObj.getFirstRow("USMParams", tmpRow2);
        if (tmpRow2 == null)
          throw new ResourceException("USM Params not found in the DataObject");
        SnmpUSMParams usmParams = new SnmpUSMParams();
        usmParams.setSnmpSecurityModelParamsID((String) tmpRow2.get("SSParamsID"));
        // The security model is set to 3 here instead of being read from the row, and
        // updateDataObject writes the same value.
        usmParams.setSecurityModel(3);
        usmParams.setUserName((String) tmpRow2.get("UserName"));
        usmParams.setAuthProtocol((Integer) tmpRow2.get("AuthProtocol"));
        usmParams.setAuthPassword((String) tmpRow2.get("AuthPassword"));
        usmParams.setPrivProtocol((Integer) tmpRow2.get("PrivProtocol"));
        usmParams.setPrivPassword((String) tmpRow2.get("PrivPassword"));


        snmpV3ConnectionSpec.setSnmpSecurityModelParams(usmParams);
        snmpConnectionSpec = snmpV3ConnectionSpec ;
      }
      else
        snmpConnectionSpec = new SnmpConnectionSpec();

      // These fields are common to every SNMP version, so they are set after the branch on
      // whichever class was built.
      snmpConnectionSpec.setSnmpVersion((Integer) tmpRow.get("SnmpVersion"));
      snmpConnectionSpec.setCommunity((String) tmpRow.get("Community"));
      snmpConnectionSpec.setTransportParamsID((String) tmpRow.get("TransportParamsID"));
      snmpConnectionSpec.setInterPacketDelay((Integer) tmpRow.get("InterPacketDelay"));

      tmpRow = dObj.getFirstRow("ConnectionSpec");
      snmpConnectionSpec.setConnectionID((String) tmpRow.get("ConnectionID"));
      snmpConnectionSpec.setProtocol((String) tmpRow.get("Protocol"));


      // Comparing toString().trim() accepts the flag whether it is stored as a String or a
      // Boolean. updateDataObject stores it as the string "true" or "false". Any other text, such
      // as "TRUE" or "yes", gives false.
      if (tmpRow.get("DedicatedConnection").toString().trim().equals("true"))
        snmpConnectionSpec.setDedicatedConnection(true);
      else
        snmpConnectionSpec.setDedicatedConnection(false);

      tmpRow = dObj.getFirstRow("IPParameters");
      if (tmpRow == null)
        throw new ResourceException("IPParameters is not found in the DataObject");
      IPParameters ip = new IPParameters();
      ip.setTransportParamsID((String) tmpRow.get("TransportParamsID"));
      ip.setLocalPort((Integer) tmpRow.get("LocalPort"));
      ip.setLocalHost((String) tmpRow.get("LocalHost"));
      ip.setRemotePort((Integer) tmpRow.get("RemotePort"));
      ip.setRemoteHost((String) tmpRow.get("RemoteHost"));
      ip.setSubNetMask((String) tmpRow.get("SubNetMask"));
      // The transport protocol is fixed to UDP/IP and is not read from any row.
      ip.setTransportProtocol("UDP/IP");

      snmpConnectionSpec.setTransportParams(ip);
    }
    catch (Exception e) {
      // This catch also receives the ResourceExceptions thrown above for a missing USMParams or
      // IPParameters row. Those reach the caller wrapped a second time, with the first one as the
      // linked exception.
      e.printStackTrace();
      ResourceException res = new ResourceException("Exception In Constructing SnmpConnectionSpec :" + e);
      res.setLinkedException(e);
      throw res;
    }
    return snmpConnectionSpec;
  }

  /**
   * Takes InteractionID and Protocol from the InteractionSpec row and the SNMP fields from the
   * SnmpInteractionSpec row. The timeout is read from RequestTimeout, not from
   * InteractionSpec.Timeout.
   */
  public ProtocolInteractionSpec getInteractionSpec(DataObject dao) throws ResourceException{
    SnmpInteractionSpec is = new SnmpInteractionSpec();
    try{
      Row ispec = dao.getFirstRow("InteractionSpec");
      is.setInteractionID((String) ispec.get("InteractionID"));
      is.setProtocol((String) ispec.get("Protocol"));

      ispec = dao.getFirstRow("SnmpInteractionSpec");
      is.setInteractionVerb((Integer) ispec.get("InteractionVerb"));
      is.setFunctionName((String) ispec.get("FunctionName"));
      is.setTimeout((Integer) ispec.get("RequestTimeout"));
      is.setRetries((Integer) ispec.get("Retries"));
      }
      catch (Exception e) {
      ResourceException res = new ResourceException("Exception In Constructing SnmpInteractionSpec :" + e);
      res.setLinkedException(e);
      throw res;
    }
    return is;
  }

  /**
   * Reads the Type column of the Record row and passes it to getSnmpRecord, which builds the
   * matching record. Any exception from either step becomes a ResourceException.
   */
  public ProtocolRecord getRecord(DataObject dao) throws ResourceException{

    try{
      Row row=dao.getFirstRow("Record");
      return getSnmpRecord(dao,(String)row.get("Type"));
    }
    catch (Exception e) {
      ResourceException res = new ResourceException("Exception In Constructing SnmpRecord :" + e);
      res.setLinkedException(e);
    throw res;
    }
  }

  /**
   * The type selects three tables. GET uses SnmpGetRecord, SnmpGetParam and IndexOIDParam; SET
   * uses SnmpSetRecord, SnmpSetParam and SetIndexOIDParam. Only these two type values are mapped.
   */
  public SnmpRecord getSnmpRecord(DataObject dao,String type) throws Exception{
    String recordTableName=null;
    SnmpRecord snmpRecord=null;
    String paramTableName=null;
    SnmpGetParam snmpGetParam=null;
    String indexParamTableName=null;
    if(type.equals("GET")){
      recordTableName="SnmpGetRecord";
      snmpRecord=new SnmpGetRecord();
      paramTableName="SnmpGetParam";
      indexParamTableName="IndexOIDParam";
    }
    else if(type.equals("SET")){
      recordTableName="SnmpSetRecord";
      snmpRecord=new SnmpSetRecord();
      paramTableName="SnmpSetParam";
      indexParamTableName="SetIndexOIDParam";
    }
    Row row = dao.getFirstRow(recordTableName);
    snmpRecord.setRecordID((String) row.get("RecordID"));
    snmpRecord.setType((String) row.get("Type"));

    // Only GET records read NonRepeaters and MaxRepetitions; a SET record has neither.
    if(type.equals("GET")){
      SnmpGetRecord snmpGetRecord=(SnmpGetRecord)snmpRecord;
      snmpGetRecord.setNonRepeaters((Integer) row.get("NonRepeaters"));
      snmpGetRecord.setMaxRepetitions((Integer) row.get("MaxRepetitions"));
    }

    // Each row of the param table becomes one param, in the order getRows returns the rows. Each
    // param collects its index rows before it is added to the list.
    Iterator iter1 = dao.getRows(paramTableName);
    ArrayList list1 = new ArrayList();
    while (iter1.hasNext()){
      row = (Row) iter1.next();
      // A SET row becomes a SnmpSetParam with its Value and Type set. From here on it is handled
      // through the shared SnmpGetParam variable, just like a GET param.
      if(type.equals("SET")){
        SnmpSetParam snmpSetParam=new SnmpSetParam();
        snmpSetParam.setValue((String) row.get("Value"));
        snmpSetParam.setType((String)row.get("Type"));
        snmpGetParam=snmpSetParam;
      }
      else if(type.equals("GET")){
        snmpGetParam=new SnmpGetParam();
      }

      snmpGetParam.setRecordID((String) row.get("RecordID"));
      snmpGetParam.setOIDName((String) row.get("OIDName"));
      snmpGetParam.setLabel((String) row.get("Label"));
      snmpGetParam.setParamIndex((Integer)row.get("ParamIndex"));

      // The whole index table is scanned once for each param, so the cost grows as params times
      // index rows.
      updateIndexOIDParam(dao,snmpGetParam,indexParamTableName);
      list1.add(snmpGetParam);
  }
    snmpRecord.setParams(list1);
    return snmpRecord;
  }

  /**
   * Collects, in table order, every row of the given index table whose ParamIndex equals the
   * param's, and sets them as the param's indexes. RecordID is not compared. When nothing matches,
   * the param gets an empty list, never null.
   */
  void updateIndexOIDParam(DataObject dao,SnmpGetParam snmpGetParam,String indexOIDParamTableName) throws Exception{
    Row row=null;
    Iterator iter2 = dao.getRows(indexOIDParamTableName);
    ArrayList list2 = new ArrayList();
    while (iter2.hasNext()){
      row = (Row) iter2.next();
      // ParamIndex is parsed from its string form, so the column may hold an Integer or a numeric
      // String. For example, a row holding "2" matches a param whose index is 2.
      if(snmpGetParam.getParamIndex() == (Integer.parseInt(row.get("ParamIndex").toString()))){
        IndexOIDParam indexOIDParam = new IndexOIDParam();
        indexOIDParam.setParamIndex((Integer) row.get("ParamIndex"));
        indexOIDParam.setName((String) row.get("IndexName"));
        indexOIDParam.setValue((String) row.get("IndexValue"));
        list2.add(indexOIDParam);
      }
    }
  snmpGetParam.setIndexes(list2);
  }

  /**
   * Writes the ConnectionSpec, TransportParams, IPParameters and SnmpConnectionSpec rows. A v3
   * spec also gets SnmpSecurityModelParams, USMParams and SnmpV3ConnectionSpec rows. Exceptions
   * are printed and rethrown as a ResourceException; rows added before the failure stay in dObj.
   */
  public void updateDataObject(ProtocolConnectionSpec procspec, DataObject dObj) throws ResourceException{
    SnmpConnectionSpec cspec = (SnmpConnectionSpec)procspec;
    try{
      IPParameters ip = (IPParameters)cspec.getTransportParams();
      String connectionID = cspec.getConnectionID();
      String protocol = cspec.getProtocol();
      // Stored as the string "true" or "false", which getConnectionSpec later compares against
      // "true".
      String dedicatedConnection = new Boolean(cspec.isDedicatedConnection()).toString();
      // The same TransportParamsID is written into the TransportParams, IPParameters and
      // SnmpConnectionSpec rows, and it is the key that links them.
      String transportParamsID = cspec.getTransportParams().getTransportParamsID();

      Row connectionSpecRow = new Row("ConnectionSpec");
      connectionSpecRow.set("ConnectionID",connectionID);
      connectionSpecRow.set("Protocol",protocol);
      connectionSpecRow.set("DedicatedConnection",dedicatedConnection);
      dObj.addRow(connectionSpecRow);

      Row transportParamsRow = new Row("TransportParams");
      transportParamsRow.set("TransportParamsID",transportParamsID);
      transportParamsRow.set("TransportProtocol", ip.getTransportProtocol());
      dObj.addRow(transportParamsRow);

      Row ipParametersRow = new Row("IPParameters");
      ipParametersRow.set("TransportParamsID",transportParamsID);
      ipParametersRow.set("LocalHost", ip.getLocalHost());
      ipParametersRow.set("LocalPort", new Integer(ip.getLocalPort()));
      ipParametersRow.set("RemoteHost", ip.getRemoteHost());
      ipParametersRow.set("RemotePort",new Integer(ip.getRemotePort()));
      // The subnet mask is taken from ip.
      ipParametersRow.set("SubNetMask", ip.getSubNetMask());
      dObj.addRow(ipParametersRow);

      Row snmpConnectionSpecRow = new Row("SnmpConnectionSpec");
      snmpConnectionSpecRow.set("ConnectionID",connectionID);
      snmpConnectionSpecRow.set("SnmpVersion",new Integer(cspec.getSnmpVersion()));
      snmpConnectionSpecRow.set("TransportParamsID", transportParamsID);
      snmpConnectionSpecRow.set("DedicatedConnection", dedicatedConnection);
      snmpConnectionSpecRow.set("Community", cspec.getCommunity());
      snmpConnectionSpecRow.set("InterPacketDelay", new Integer(cspec.getInterPacketDelay()));
      snmpConnectionSpecRow.set("Protocol",protocol);
      dObj.addRow(snmpConnectionSpecRow);

      if(cspec instanceof SnmpV3ConnectionSpec){
        SnmpV3ConnectionSpec v3spec = (SnmpV3ConnectionSpec) cspec;
        SnmpSecurityModelParams ssParams = v3spec.getSnmpSecurityModelParams();
        // The cast requires the v3 spec's security model params to be a SnmpUSMParams. Any other
        // class throws ClassCastException, which is wrapped like any other failure.
        SnmpUSMParams usm = (SnmpUSMParams) ssParams;

        Row securityModelParamsRow = new Row("SnmpSecurityModelParams");
        securityModelParamsRow.set("SSParamsID",usm.getSnmpSecurityModelParamsID());
        // Security model 3 is set on the caller's params object before the value is written to
        // both rows.
        usm.setSecurityModel(3);
        securityModelParamsRow.set("SecurityModel",new Integer(usm.getSecurityModel()));
        securityModelParamsRow.set("EntryClassName",usm.getSecurityModelEntryClassName());
        securityModelParamsRow.set("TableClassName",usm.getSecurityModelTableClassName());
        securityModelParamsRow.set("InitializerClassName",usm.getSnmpSecurityModelInitializerClassName());
        dObj.addRow(securityModelParamsRow);

        Row usmRow = new Row("USMParams");
        usmRow.set("SSParamsID",usm.getSnmpSecurityModelParamsID());
        usmRow.set("SecurityModel",new Integer(usm.getSecurityModel()));
        usmRow.set("UserName",usm.getUserName());
        usmRow.set("AuthProtocol",new Integer(usm.getAuthProtocol()));
        usmRow.set("AuthPassword",usm.getAuthPassword());
        usmRow.set("PrivProtocol",new Integer(usm.getPrivProtocol()));
        usmRow.set("PrivPassword",usm.getPrivPassword());

        dObj.addRow(usmRow);

        Row snmpV3ConnectionSpecRow = new Row("SnmpV3ConnectionSpec");
        snmpV3ConnectionSpecRow.set("ConnectionID",connectionID);
        // This row takes its SSParamsID from the v3 spec, while the SnmpSecurityModelParams and
        // USMParams rows use the USM params' own ID. getConnectionSpec looks up USMParams by the
        // ID in this row, so a read finds it only when the two IDs are equal.
        snmpV3ConnectionSpecRow.set("SSParamsID",v3spec.getSnmpSecurityModelParamsID());
        snmpV3ConnectionSpecRow.set("ContextID",v3spec.getContextID());
        snmpV3ConnectionSpecRow.set("ContextName",v3spec.getContextName());
        snmpV3ConnectionSpecRow.set("SecurityLevel",new Integer(v3spec.getSecurityLevel()));
        dObj.addRow(snmpV3ConnectionSpecRow);
      }
    }
    catch(Exception ex)
    {
        System.out.println("Exception occured: "+ex.getMessage());
        ex.printStackTrace();
        ResourceException res = new ResourceException("Exception while creating SnmpConnectionSpec's DataObject :" + ex);
        res.setLinkedException(ex);
        throw res;
    }
  }

  /**
   * Adds the InteractionSpec and SnmpInteractionSpec rows, both keyed by InteractionID. The one
   * timeout goes into both Timeout and RequestTimeout, and getInteractionSpec reads it back from
   * RequestTimeout.
   */
  public void updateDataObject(ProtocolInteractionSpec protoISpec, DataObject dObj) throws ResourceException{
    SnmpInteractionSpec ispec = (SnmpInteractionSpec)protoISpec;
    try{
      String id = ispec.getInteractionID();

      Row is = new Row("InteractionSpec");
      is.set("InteractionID",id);
      is.set("Protocol",ispec.getProtocol());
      is.set("Timeout",new Integer(ispec.getTimeout()));
      dObj.addRow(is);

      Row snmpIspec = new Row("SnmpInteractionSpec");
      snmpIspec.set("InteractionID",id);
      snmpIspec.set("InteractionVerb",new Integer(ispec.getInteractionVerb()));
      snmpIspec.set("FunctionName",ispec.getFunctionName());
      snmpIspec.set("RequestTimeout",new Integer(ispec.getTimeout()));
      snmpIspec.set("Protocol",ispec.getProtocol());
      snmpIspec.set("Retries",new Integer(ispec.getRetries()));

      dObj.addRow(snmpIspec);
    }
    catch (Exception e) {
      ResourceException res = new ResourceException("Exception while creating SnmpInteractionSpec's DataObject :" + e);
      res.setLinkedException(e);
      throw res;
    }

  }

  /**
   * Adds the Record row, then a SnmpGetRecord or SnmpSetRecord row chosen by the record's class,
   * then the rows for each param. A record of neither class gets only the Record row and its param
   * rows.
   */
  public void updateDataObject(ProtocolRecord protRecord, DataObject dObj) throws ResourceException {
    SnmpRecord record = (SnmpRecord)protRecord;
    try{
      String recordID = record.getRecordID();
      String type = record.getType();

      Row recordRow = new Row("Record");
      recordRow.set("RecordID",recordID);
      recordRow.set("Type",type);
      recordRow.set("Protocol",record.getProtocol());
      dObj.addRow(recordRow);

      if(record instanceof SnmpGetRecord){
        SnmpGetRecord getRecord = (SnmpGetRecord)record;

        Row getRecordRow = new Row("SnmpGetRecord");
        getRecordRow.set("RecordID",recordID);
        getRecordRow.set("Type",type);
        getRecordRow.set("MaxRepetitions",new Integer(getRecord.getMaxRepetitions()));
        getRecordRow.set("NonRepeaters",new Integer(getRecord.getNonRepeaters()));
        dObj.addRow(getRecordRow);
      }
      else if(record instanceof SnmpSetRecord){
        Row setRecordRow = new Row("SnmpSetRecord");
        setRecordRow.set("RecordID",recordID);
        setRecordRow.set("Type", type);
        dObj.addRow(setRecordRow);
      }

      // Params are renumbered 0, 1, 2 and so on in list order and stamped with the record's ID,
      // which changes the caller's param objects. For params [a, b], a gets ParamIndex 0 and b
      // gets 1. Each param's index rows carry the same number, so getSnmpRecord can match them
      // back to their param.
      Iterator paramsIterator = record.getParams().iterator();
      int paramIndex = 0;
      while(paramsIterator.hasNext()){
        SnmpGetParam getParam = (SnmpGetParam)paramsIterator.next();
        getParam.setRecordID(record.getRecordID());
        getParam.setParamIndex(paramIndex++);
        addGetParam(getParam,dObj);
      }
    }
    catch (Exception e) {
      ResourceException res = new ResourceException("Exception while creating DataObject for SnmpRecord :" + e);
      res.setLinkedException(e);
      throw res;
    }
  }

  /**
   * Adds one param row and its index rows, all keyed by the record ID and ParamIndex.
   */
  private void addGetParam(SnmpGetParam getParam,DataObject dObj) throws Exception{
    String recordID = getParam.getRecordID();
    Integer paramIndex = new Integer(getParam.getParamIndex());
    String indexOIDParam="IndexOIDParam";

    // SnmpSetParam is tested first because it is also a SnmpGetParam. A set param switches its
    // index rows to SetIndexOIDParam, the table getSnmpRecord reads for SET.
    if(getParam instanceof SnmpSetParam){
      indexOIDParam = "SetIndexOIDParam";
      SnmpSetParam setParam = (SnmpSetParam)getParam;

      Row setParamRow = new Row("SnmpSetParam");
      setParamRow.set("RecordID",recordID);
      setParamRow.set("ParamIndex",paramIndex);
      if(setParam.getLabel() == null)
        setParamRow.set("Label","setParam.getLabel()");
      else
        setParamRow.set("Label",setParam.getLabel());
      setParamRow.set("OIDName",setParam.getOIDName());
      setParamRow.set("Type",setParam.getType());
      setParamRow.set("Value",setParam.getValue());
      dObj.addRow(setParamRow);
    }
    else{
      Row getParamRow = new Row("SnmpGetParam");
      getParamRow.set("RecordID",recordID);
      getParamRow.set("ParamIndex",paramIndex);
      // A missing label is written as an empty string.
      if(getParam.getLabel() == null)
        getParamRow.set("Label","");
      else
        getParamRow.set("Label",getParam.getLabel());
      getParamRow.set("OIDName",getParam.getOIDName());
      dObj.addRow(getParamRow);
    }

    List indices = getParam.getIndexes();

    // A null or empty index list adds no index rows.
    if(indices != null){
      Iterator iterator = indices.iterator();
      while(iterator.hasNext()){
        IndexOIDParam oidParam = (IndexOIDParam)iterator.next();
        Row oidParamRow = new Row(indexOIDParam);
        oidParamRow.set("RecordID",recordID);
        oidParamRow.set("ParamIndex",paramIndex);
        oidParamRow.set("IndexName",oidParam.getName());
        oidParamRow.set("IndexValue",oidParam.getValue());
        dObj.addRow(oidParamRow);
      }
    }
  }

}
