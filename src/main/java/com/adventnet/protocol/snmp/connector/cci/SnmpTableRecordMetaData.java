package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.CciTableRecordMetaData;
import com.adventnet.protocol.connector.cci.DataRecord;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;

import javax.resource.ResourceException;

/** 
 * <P>
 * This class provide metadata information about the SnmpTableRecord
 */
public class SnmpTableRecordMetaData extends CciTableRecordMetaData
{
   CciIndexedRecord cciRecord;
   SnmpPDU pdu;
   MibOperations mibOps;
   int size;

   /**
    * Metadata is taken from a record whose elements are DataRecords, one per column.
    */
   SnmpTableRecordMetaData(CciIndexedRecord cciRecord)
   {
	  this.cciRecord = cciRecord;
	  this.size = cciRecord.size();
   }

   /**
    * Metadata is taken from a PDU's varbinds. size is the column count and is not checked against
    * the varbind count.
    */
   SnmpTableRecordMetaData(SnmpPDU pdu, MibOperations mibOps, int size)
   {
	  this.pdu = pdu;
	  this.mibOps = mibOps;
	  this.size = size;
   }
   
   /** 
    * Returns the total number of columns present in the table record row
    * @return table record column count
    */
   public int getColumnCount()
   {
	  return size; 
   }
   
   /** 
    * Returns the column label of the table record column within row
    * @param column column index
    * @return column label 
    * @exception ResourceException throws if an invalid column index is set
    */
   public String getColumnName(int column) throws ResourceException
   {
	  String columnName = null; 
	  // Only the upper bound is checked. A negative column reaches the PDU or record lookup
	  // directly.
	  if(column < size)
	  {
		 if(pdu != null)
		 {
			 SnmpOID snmpOID = pdu.getObjectID(column);
			 // If the PDU is present but mibOps is null, the name falls back to the OID string.
			 if(mibOps != null)
			 {
				 MibNode node = mibOps.getMibNode(snmpOID);
				 if(node != null)
				 {
				 	columnName = node.getLabel();
				 }
				 else
				 {
					 columnName = snmpOID.toString();
				 }
			 }
			 else
			 {
				 columnName = snmpOID.toString();
			 }
		 }
		 else
		 {
            DataRecord dataRecord =(DataRecord)cciRecord.get(column);
		    columnName = dataRecord.getName();
		 }
		 return columnName; 
	  }
	  else
	  {
		 throw new ResourceException("invalid column no : "+column);
	  }
   }
   
   /** 
    * Returns the column type of the table record column within row
    * @param column column index
    * @return column type name 
    * @exception ResourceException throws if an invalid column index is set
    */
   public String getColumnTypeName(int column) throws ResourceException
   {
	  String columnType = null; 
	  if(column < size)
	  {
		 if(pdu != null)
		 {
			 SnmpVar snmpVar = pdu.getVariable(column); 
             byte type = snmpVar.getType();
             // Converts the SNMP type byte into a type name.
             columnType = (new SnmpRAUtils()).getString(type);
		 }
		 else
		 {
             DataRecord dataRecord = (DataRecord)cciRecord.get(column);
			 columnType = dataRecord.getType();
		 }
		 return columnType;
	  }
	  else
	  {
		 throw new ResourceException("invalid column no : "+column);
	  }
   }
}
