package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.CciTableRecord;
import com.adventnet.protocol.connector.cci.DataRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

/**
 * SnmpVarbindTableRecord is a class, that implements the ProtocolTableRecord interface.
 */

public class SnmpVarbindTableRecord extends CciTableRecord implements ProtocolTableRecord
{
	String protocolName="SNMP";
	String tableOID;
	String functionName;
	SnmpPDU pdu;
	SnmpOID rootOID;
	SnmpOID rootOIDs[];
	Object col[];
	int fetchSize=5;
	CciIndexedRecord cciRec;
	CciIndexedRecord indexRec;
	int index =0;
	MibOperations mibOps;
	String instance;
	boolean isEventRecord=false;
	boolean firstTime = true;
	boolean isSetIndex = false;
	int indexSize =-1;
	int currentRow = 0;
	int inputRecordSize =-1;

	SnmpVarbindTableRecord()
	{
	}
	/**
	 * Event record: reads go straight to the PDU's varbinds by position or OID, with no row
	 * arithmetic.
	 */
	SnmpVarbindTableRecord(SnmpPDU pdu,MibOperations mibOps)
	{
		this.pdu=pdu;
		this.mibOps = mibOps;
		this.isEventRecord = true;
	}
	/**
	 * Table-style record built from a flat PDU: every index string is added in order, and size is
	 * the number of varbinds per row.
	 */
	SnmpVarbindTableRecord(String indices[],SnmpPDU pdu,MibOperations mibOps,int size)
	{
		this.pdu = pdu;
		this.mibOps = mibOps;
		this.indexSize = indices.length;
		this.inputRecordSize = size;
		this.isSetIndex = true;
		indexRec = new CciIndexedRecord();
		// Duplicate indices are kept, so a repeated index still takes up its own row.
		for(int i=0;i<indices.length;i++)
		{
			setIndex(indices[i]);
		}
	}
	/**
	 * Returns the protocolName of ProtocolTableRecord as String
	 */
	public String getProtocolName()
	{
		return protocolName;
	}
	/**
	* Returns the functionName of the SNMP request. 
	* 
	* @return functionName.
	*
	*/
	String getFunctionName()
	{
		return functionName;
	}
	/**
	 * Sets the PDU to the SnmpVarbindTableRecord.
	 */
	void setSnmpPDU(SnmpPDU pdu)
	{
		this.pdu = pdu;
	}
	/**
	* Returns the protocol specific input objects, which are required for executing 
	* the SNMP request.
	* 
	* @return pdu -SnmpPDU.
	*
	*/
	SnmpPDU getSnmpPDU()
	{
		return pdu;
	}
	/**
	* Returns the OID of the particular table (String) , on which
	* the SNMPConnection interacts.
	* 
	* @return tableOID
	*
	*/
	String getTableOID()
	{
		return tableOID;
	}
	/**
	 * Returns the rootOID of the tableRecord as rootOID
	 */
	SnmpOID getRootOID()
	{
		return rootOID;
	}
	SnmpOID[] getRootOIDs()
	{
		return rootOIDs;
	}
	Object[] getColumns()
	{
		return col;
	}
	/**
	 * For a record built from indices, moves to the next row and returns false once every row
	 * has been visited; otherwise returns true on the first call only, false afterwards.
	 */
	public boolean next() throws ResourceException
	{
		boolean flag = false;
		if(isSetIndex)
		{
			if(currentRow < indexSize)
			{
				currentRow++;
				index++;
				flag = true;
			}
		}
		else if(firstTime)
		{
			flag = true;
			firstTime = false;
		}
		return flag;
	}
	/**
	 * Sets the fetch size.
	 */
	public void setFetchSize(int rows)
	{
		fetchSize = rows;;
	}
	int getfetchSize()
	{
		return fetchSize;
	}
	public int getFetchSize()
	{
		// Unlike getfetchSize, this returns the number of stored records, not the value given to
		// setFetchSize.
		return size();
	}
	private DataRecord getDataRecord(String columnName)throws ResourceException
	{
		int columnIndex= getColumnIndex(columnName);
		// -1 means that no DataRecord in cciRec has this exact name.
		if(columnIndex!=-1)
		{
			return getDataRecord(columnIndex);
		}
		else
		{
			throw new ResourceException("The columnName has not been found : "+
			columnName);
		}
	}
        private String getString(DataRecord dataRecord)
	{
        String resultStr=null;
        String oid = dataRecord.getName();
        SnmpVar snmpVar = (SnmpVar)dataRecord.getValue();
		// When MIB operations are available, the value is formatted using the MIB definition of
		// its OID; otherwise the raw variable's own string form is used.
		if(mibOps!=null)
		{
			SnmpOID snmpOID = mibOps.getSnmpOID(oid);
			resultStr = mibOps.toString(snmpVar,snmpOID);
		}
		else
		{
			resultStr = snmpVar.toString();
		}
        return resultStr;
	}
        private Object getObject(DataRecord dataRecord)
	{
       SnmpVar snmpVar = (SnmpVar)dataRecord.getValue();
	return snmpVar.getVarObject();
	}
	/**
	 * Retrieves the value designated by this columnIndex in the
	 * current row of this recordSet as String.
	 *
	 * @param  columnIndex integer value
	 * @return  String - 	rowvalue
	 *
	 * @exception  ResourceException failed to get the value
	 */
	public String getString(int columnIndex)throws ResourceException
	{
		String value = null;
		if(isEventRecord )
		{
			value= getEventString(columnIndex);
		}
		else if(isSetIndex)
		{
			value=getString(currentRow,columnIndex);
		}
		else
		{
			DataRecord dataRecord = getDataRecord(columnIndex);
			value = getString(dataRecord);
		}
		return value;
        }

	/**
	 * Retrieves the value designated by this columnName in the
	 * current row of this recordSet as String.
	 *
	 * @param  columnName String value - name of the column
	 * @return  String - 	rowvalue
	 *
	 * @exception  ResourceException failed to get the value
	 */
	public String getString(String columnName)throws ResourceException
	{
		String value= null;
		if(isEventRecord)
		{
			value=getEventString(columnName);
		}
		else if(isSetIndex)
		{
			value=getString(currentRow, columnName);
		}
		else
		{
			DataRecord dataRecord = getDataRecord(columnName);
			value = getString(dataRecord);
		}
		return value;
        }
	/**
	 * Retrieves the object value designated by this columnIndex in the
	 * current row of this recordset.
	 *
	 * @param  columnIndex - index of the column
	 * @return  Object - 	rowvalue
	 *
	 * @exception  ResourceException  failed to get the value
	 */
	public Object getObject(int columnIndex)throws ResourceException
	{
		Object value = null;
		if(isEventRecord)
		{
			value=getEventObject(columnIndex);
		}
		else if(isSetIndex)
		{
			value = getObject(currentRow,columnIndex);
		}
		else
		{
			DataRecord dataRecord = getDataRecord(columnIndex);
			value= getObject(dataRecord);
		}
		return value;
	}
	/**
	 * Retrieves the object value  designated by this columnName in the
	 * current row of this recordSet.
	 *
	 * @param  columnName String value - name of the column
	 * @return  Object - 	rowvalue
	 *
	 * @exception  ResourceException failed to get the value
	 */
	public Object getObject(String columnName)throws ResourceException
	{
		Object value = null;
		if(isEventRecord)
		{
			value = getEventObject(columnName);
		}
		else if(isSetIndex)
		{
			value =  getObject(currentRow,columnName);
		}
		else
		{
			DataRecord dataRecord = getDataRecord(columnName);
			value= getObject(dataRecord);
		}
		return value;
        }
	private String getString(int currentRow,int columnIndex)
	{
		 String resultStr=null;
		 // The PDU holds all rows back to back, each inputRecordSize varbinds wide, and currentRow
		 // counts from 1. For example, with 3 varbinds per row, row 2 column 1 maps to 3*(2-1)+1 =
		 // 4.
		 int indx = inputRecordSize * (currentRow-1)+columnIndex;
		 SnmpVar snmpVar = pdu.getVariable(indx);
        if(mibOps != null)
		{
			SnmpOID snmpOID = pdu.getObjectID(indx);
			resultStr = mibOps.toString(snmpVar,snmpOID);
		}
        else
		{
			resultStr = snmpVar.toString();
		}
        return resultStr;
	}
	private Object getObject(int currentRow, int columnIndex)
	{
		int indx = inputRecordSize * (currentRow-1)+columnIndex;
		SnmpVar snmpVar = pdu.getVariable(indx);
		return snmpVar.getVarObject();
	}
	private String getString(int currentRow,String columnName)
	{
		// Column names are matched against the PDU varbind OIDs, so an unknown name gives -1 and
		// yields null. The match is an absolute PDU position, so the row offset is taken off.
		int indx= getIndex(columnName);
		if(indx == -1)
			return null;
		return getString(currentRow,indx - inputRecordSize * (currentRow-1));
	}
	private Object getObject(int currentRow,String columnName)
	{
		int indx=getIndex(columnName);
		if(indx == -1)
			return null;
		return getObject(currentRow,indx - inputRecordSize * (currentRow-1));
	}
	void setIndex(String instance)
	{
		indexRec.add(instance);
	}
	public String getIndex()
	{
		String indx = null;
		if(!isEventRecord && index > 0)
			indx = (String)indexRec.get(index-1);
		return indx;
	}
	/**
	 * No metadata is available; always returns null.
	 */
	public Object getMetaData()
	{
		return null;
	}
	private DataRecord getDataRecord(int columnIndex)throws ResourceException
	{
		// Only the upper bound is checked. A negative index is passed on to the record list.
		if(columnIndex<cciRec.size())
			return (DataRecord)cciRec.get(columnIndex);
		else
			throw new ResourceException("The column index is not correct : "+columnIndex);
	}
	private int getColumnIndex(String columnName)
	{
		int index =-1;
		DataRecord dataRecord = null;
		for(int i=0;i<cciRec.size();i++)
		{
		   dataRecord = (DataRecord)cciRec.get(i);
		   if(dataRecord.getName().equals(columnName))
		   {
			   index = i;
		   	break;
		   }
		}
		return index;
	}
	/**
	 * Clears the records and the indices and resets the index position.
	 */
	private void setClear()
	{
		// The index position goes back to 0 so that getIndex does not read past the cleared index
		// list.
		clear();
		indexRec.clear();
		index=0;
	}
	private String getEventString(int index)
	{
		SnmpVarBind varBind = pdu.getVariableBinding(index);
		SnmpVar snmpVar=  varBind.getVariable();
		SnmpOID snmpOID= varBind.getObjectID();
		String value = null;
		if(mibOps != null)
			value= mibOps.toString(snmpVar,snmpOID);
		else
			value = snmpVar.toString();
		return value;
	}
	private Object getEventObject(int index)
	{
		SnmpVarBind varBind=  pdu.getVariableBinding(index);
		SnmpVar snmpVar=  varBind.getVariable();
		// Event reads return toValue(), while the other paths return getVarObject(); the two
		// object forms may differ.
		return snmpVar.toValue();
	}
	private String getEventString(String key)
	{
		int index = getIndex(key);
		String value = null;
		if(index !=-1)
		{
		  value = getEventString(index);
		}
		return value;
	}
	private Object getEventObject(String key)
	{
		int index=getIndex(key);
		Object value = null;
		if(index !=-1)
		{
			value=getEventObject(index);
		}
		return value;
	}
	int getIndex(String key)
	{
		int indx = -1;
		Vector vect = pdu.getVariableBindings();
		int size= vect.size();
		SnmpVarBind varBind = null;
		for(int i=0;i<size;i++)
		{
			varBind = (SnmpVarBind)vect.elementAt(i);
			SnmpOID snmpOID =varBind.getObjectID();
			// Comparison uses the OID's dotted string form exactly, and the first match wins when
			// OIDs repeat.
			if(snmpOID.toString().equals(key))
			{
				indx =i;
				break;
			}
		}
		return indx;
	}
	/**
	 * Not supported by this record.
	 *
	 * @exception ResourceException always thrown
	 */
	public  ResourceWarning getWarnings() throws ResourceException
	{
		throw new NotSupportedException("Operation Not Supported");
	}

	/**
	 * Not supported by this record.
	 *
	 * @exception ResourceException always thrown
	 */
	public  void clearWarnings() throws ResourceException
	{
		throw new NotSupportedException("Operation Not Supported");
	}

	/**
	 * Returns the number of columns in this recordset.
	 * @return int the number of columns
	 * @exception ResourceException Failed to get the columnCount
	 */
	public int getColumnCount() throws ResourceException
	{
		// Counts every varbind in the PDU, so for a multi-row table this is rows times columns,
		// not the width of one row.
		Vector vect = pdu.getVariableBindings();
		return vect.size();
	}

	/**
	 * Returns the number of rows in this recordset.
	 * @return int the number of Rows
	 * @exception ResourceException Failed to get the rowCount
	 */
	public int getRowCount() throws ResourceException
	{
		return size();
	}

	/**
	 * Gets the designated column's name, the OID of the variable binding at that index.
	 * <p>
	 * @param columnIndex index of the variable binding
	 * @return  the designated column name
	 * @exception  ResourceException Failed to get the columnName
	 */
	public String getColumnName(int columnIndex) throws ResourceException
	{
		SnmpVarBind varBind = pdu.getVariableBinding(columnIndex);
		SnmpVar snmpVar =  varBind.getVariable();
		SnmpOID snmpOID =varBind.getObjectID();
		return snmpOID.toString();
	}

	/**
	 * Looks for an exact, case-sensitive match of the column name.
	 *
	 * @param columnName - the name of the column
	 * @return  the column index of the given column name, or -1 if not found
	 * @exception  ResourceException Failed to get the index of the column
	 *
	 */
	public int findColumn(String columnName) throws ResourceException
	{
		if(isEventRecord)
			return getIndex(columnName);
		if(isSetIndex)
		{
			// The match is an absolute PDU position; the current row's offset is taken off so
			// the result reads back through getString(int).
			int indx = getIndex(columnName);
			return (indx == -1) ? -1 : indx - inputRecordSize * (currentRow-1);
		}
		return getColumnIndex(columnName);
	}

	/**
	 * Not supported by this record.
	 *
	 * @param columnName The column's name
	 * @exception  ResourceException always thrown
	 *
	 */	
	public String getColumnType(String columnName)  throws ResourceException
	{
		throw new NotSupportedException("Operation Not Supported");
	}

	/**
	 * Not supported by this record.
	 *
	 * @exception  ResourceException always thrown
	 */
	public  void close() throws ResourceException
	{
		throw new NotSupportedException("Operation Not Supported");
	}
}
