package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.ProtocolRequestRecord;

import java.util.ArrayList;
import java.util.List;

import javax.resource.ResourceException;

/**
 * This class extends CciIndexedRecord and implements ProtocolRequestRecord
 * interface. It is a wrapper for SNMP TYPE Record which is specified as the
 * input record for any SnmpInteraction
 * 
 * @see SnmpInteraction
 * @see SnmpResponseRecord
 */
public class SnmpRecord extends CciIndexedRecord implements
    ProtocolRequestRecord {
  /**
   * The record ID
   */
  String recordID;

  /**
   * The type of the Record, get or set
   */
  String type = "GET";

  /**
   * The instance of the tables fetched if the case is a table get
   */
  String[] instance = null;

  /**
   * The common index list
   */

  ArrayList comIndexList = null;

  /**
   * Sets readOnly as true
   */
  private boolean readOnly = true;

  public String getRecordID() {
    return recordID;
  }

  public void setRecordID(String recID) {
    recordID = recID;
  }

  public String getType() {
    return type;
  }

  String protocolName = "SNMP";

  public String getProtocol() {
    return protocolName;
  }

  public void setProtocol(String protocolName) {
    // The assignment only changes the parameter, so the protocol always stays "SNMP".
    protocolName = "SNMP";
  }

  public String getRecordType() {
    return type;
  }

  /**
   * The record name is the type string, and SnmpInteraction compares it with
   * "PROTOCOL_INDEXED_RECORD" to pick the output record kind.
   */
  public String getRecordName() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setRecordType(String type) {
    this.type = type;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean flag) {
    readOnly = flag;
  }

  /**
   * Adds the SnmpGetParam to the recordArray
   * 
   * @param snmpGetParam
   *                  SnmpGetParam
   * @exception ResourceException
   */
  public void addParam(SnmpGetParam snmpGetParam) throws ResourceException {

    add(snmpGetParam);
  }

  /**
   * Set the array of SnmpGetParams to the recordArray
   * 
   * @param list
   *                  a List having the SnmpGetParams.
   */
  public void setParams(List list) {
    ArrayList newList = new ArrayList();
    // The inner loop adds only the element where j equals seqNo, so newList is a copy of the list
    // in the same order.
    for (int seqNo = 0; seqNo < list.size(); seqNo++) {
      for (int j = 0; j < list.size(); j++) {
        SnmpGetParam snmpGetParam = (SnmpGetParam) list.get(j);
        if (j == seqNo) {
          newList.add(snmpGetParam);
          continue;
        }
      }
    }
    // Clearing first matters when the list is this record itself, as remove passes it: the copy is
    // taken before the clear.
    clear();
    addAll(newList);
  }

  public List getParams() {
    // Returns this record itself, not a copy, so changes to the list change the record.
    return (List) this;
  }

  public String[] getInstances() {
    String[] instanceArray = new String[size()];
    for (int i = 0; i < size(); i++) {
      instanceArray[i] = ((SnmpGetParam) get(i)).getInstance();
    }
    return instanceArray;
  }

  public String getLabel(int paramIndex) throws ResourceException {
    return ((SnmpGetParam) get(paramIndex)).getLabel();

  }

  public void setLabel(String paramLabel, int paramIndex)
      throws ResourceException {
    ((SnmpGetParam) get(paramIndex)).setLabel(paramLabel);
  }

  public void setValue(String label, String value) throws ResourceException {
    // Only a record whose type is SET, in any case, may take values; a label that matches nothing
    // is ignored without error.
    if (this.getType().toUpperCase().equals("SET")) {

      for (int i = 0; i < getParams().size(); i++) {
        if (((SnmpSetParam) get(i)).getLabel().equals(label)) {
          ((SnmpSetParam) get(i)).setValue(value);
          return;
        }

      }
    } else {
      throw new ResourceException("Cannot set a value to GetRecord");
    }

  }

  public boolean remove(String label) throws ResourceException {

    String[] labels = getLabels();
    for (int i = 0; i < labels.length; i++) {
      // Only the first param with the label is removed; a null label throws NullPointerException.
      if (label.equals(labels[i])) {
        java.util.List paramlist = getParams();
        paramlist.remove(i);
        setParams(paramlist);
        return true;
      }
    }
    return false;

  }

  /**
   * For table get. If the instance is passed it will be set.
   * 
   * @param instanceString
   *                  should be an string array of instances
   */
  public void setIndices(String[] instanceString) {
    instance = instanceString;
  }

  /**
   * For table get. If the instance is not passed it will be set. passes by
   * getting from the record given
   * 
   * @return String[] the instances got from the response record
   */
  public String[] getIndices() {
    return instance;
  }

  public String[] getOIDArray() {
    String[] oidArray = new String[size()];
    for (int i = 0; i < size(); i++) {
      SnmpGetParam snmpGetParam = (SnmpGetParam) get(i);
      String oidName = snmpGetParam.getOIDName();
      String instance = snmpGetParam.getInstance();

      // A dot is added when the instance lacks one, so "sysDescr" and "0" give "sysDescr.0"; a
      // null or empty instance leaves the name alone.
      if (instance != null && instance.length() > 0 && !instance.startsWith(".")) {
        instance = "." + instance;
      }
      if (instance != null) {
        oidName += instance;
      }
      oidArray[i] = oidName;
    }
    return oidArray;
  }

  public String[] getLabels() {
    String[] labels = new String[size()];
    for (int i = 0; i < labels.length; i++) {
      SnmpGetParam getParam = (SnmpGetParam) get(i);
      labels[i] = getParam.getLabel();
    }
    return labels;
  }

  public ArrayList getOIDNameArray() {
    ArrayList oidArray = new ArrayList();
    for (int i = 0; i < this.size(); i++) {

      SnmpGetParam snmpGetParam = (SnmpGetParam) get(i);
      String oidName = snmpGetParam.getOIDName();
      oidArray.add(oidName);
    }
    return oidArray;
  }

  public String toString() {
    String str = "RecordID=" + recordID + " Type=" + type + " CommonIndexList="
        + comIndexList + "\t";
    str = str + super.toString();
    return str;
  }

  public Object clone() {
    SnmpRecord snmpRecord = (SnmpRecord) super.clone();
    snmpRecord.recordID = this.recordID;
    snmpRecord.type = this.type;
    // The instance array is shared with the copy, not duplicated; params and common indices are
    // cloned one by one.
    snmpRecord.instance = this.instance;
    List params = new ArrayList();
    for (int i = 0; i < size(); i++) {
      Object spGetPar = ((SnmpGetParam) this.get(i)).clone();
      params.add(spGetPar);
    }
    if (comIndexList != null) {
      List newComIndexList = new ArrayList();
      for (int i = 0; i < comIndexList.size(); i++) {

        IndexOIDParam tempObj = (IndexOIDParam) comIndexList.get(i);
        newComIndexList.add(tempObj.clone());
      }
      snmpRecord.setCommonIndices(newComIndexList);
    }
    // The list contents from super.clone are replaced with the cloned params so the copy does not
    // share param objects.
    snmpRecord.clear();
    snmpRecord.addAll(params);
    return snmpRecord;
  }

  /*
   * This method sets common indices.
   * @param list List which is an array of IndexOIDParam
   */
  public void setCommonIndices(List list) {
    // The cast fails for any List that is not an ArrayList.
    comIndexList = (ArrayList)list;
  }

  /**
   * This method returns the common indices.
   * @return List  the common indices ArrayList
   */
  public List getCommonIndices() {
    return comIndexList;
  }

}
