package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolTableRecordAdapter;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

/**
 * <P>
 * The <code>SnmpTableRecord</code> used to operate on one or more Snmp tables.
 * Position of the cursor is the current row.
 * All methods deals with the current row and current row has a property called
 * <code>index</code> which is current index of the row number from the varbinds.
 */    
public class SnmpTableRecord extends ProtocolTableRecordAdapter implements Serializable 
{
    /**
     * Positions of the key columns within each row. Null until setIndexColumns is called, and
     * findKeyColumns hands back this same array.
     */
    private int[] indexColumns           = null;
    private String[] columnLabels        = null;
    ArrayList columnNames                = null;
    ArrayList snmpOIDList                = null;
    MibOperations mibOps                 = null;
	Vector variables                     = null;
    public transient SnmpTableOperations oper = null;
    private int fetchSize                = 5;
    /**
     * Zero-based cursor into variables. -1 means before the first row and getRowCount() means
     * after the last row. Every per-row getter calls checkValidIndex, which rejects both of these
     * positions.
     */
    private int index                    = -1;            //index of the current row from the varbind

    void setColumnLabels(String[] lables)
    {
        this.columnLabels = lables;
    }

    /*
     * Gets the array of labels for the columns if set
     */
    String[] getColumnLabels()
    {
        return columnLabels;
    }

    /**
     * Resolves each column name to an SnmpOID through mibOps, storing them at matching positions.
     * The resolution only happens if mibOps is already set, so setSnmpTableOperations or
     * setMibOperations must be called first. Otherwise snmpOIDList stays empty and getObject would
     * fail on snmpOIDList.get once mibOps is set later.
     */
    void setColumnNames(ArrayList cols)
    {
        this.columnNames = cols;
        snmpOIDList = new ArrayList(columnNames.size());
        if(mibOps != null)
        {
            for(int i=0; i<columnNames.size(); i++)
            {
                SnmpOID snmpOID = mibOps.getSnmpOID((String)columnNames.get(i));
                snmpOIDList.add(i, snmpOID);
            }
        }
    }

    void setMibOperations(MibOperations mibOps)
    {
        this.mibOps = mibOps;
    }


    private void checkColumnIndex(int columnIndex) throws ResourceException
    {
        int columns = getColumnCount();
        if(!(columnIndex>=0 && columnIndex<columns))
        {
            throw new ResourceException("Invalid columnIndex.");
        }
    }

    private void checkValidIndex() throws ResourceException
    {
        if(index < 0)
            throw new ResourceException("Before start of table record.");
        else if(index >= getRowCount())
            throw new ResourceException("After end of table record.");
    }

    /**
     * Closes the live operation and drops it. After this, next() can only walk rows that are
     * already fetched.
     */
    void makeNull()
    {
        if(oper != null)
            oper.close();
        oper = null;           
    }

    SnmpTableRecord()
    {
        super();
        variables = new Vector();
    }

    public Vector getVariables() {
		return variables;
	}

	public void setVariables(Vector variables) {
		this.variables = variables;
	}

    /**
     * Also takes the MibOperations from the operation. The argument must not be null.
     */
    void setSnmpTableOperations(SnmpTableOperations o)
    {
        oper = o;
        mibOps = oper.getMibOperations();
    }


    /** 
     * <p>
     * A routine to get the column label for the 
     * specified column value
     * @param column the index of the column position 
     * @return String representing the column label
     * @throws ResourceException <code>ResourceException</code> 
     */
    public String getColumnLabel(int column) throws ResourceException
    {
	    if(columnLabels!=null && (columnLabels.length) != 0)
	    {
		    if (column>=0 && column<columnLabels.length)
		    {
			    return columnLabels[column];
		    }
		    else
		    {
			    throw new ResourceException("Invalid column index : " + column);
		    }
	    }
	    else 
		    throw new ResourceException("No ColumnLabels set."); 
    }
		
    /** 
     * <p>
     * A routine to find the index of the column for the 
     * specified column label
     * @param columnLabel the column label
     * @return the index of the column represented by columnLabel
     * @throws ResourceException <code>ResourceException</code>
     */
    public int findColumnByLabel(String columnLabel) throws ResourceException
    {
	    if(columnLabels!=null && (columnLabels.length)!=0)
	    {
		    if(columnLabel!=null && (columnLabel.length())!=0)
		    {
			    for (int i=0; i < columnLabels.length; i++)
			    {
				    if (columnLabels[i].equals(columnLabel)) 
				    {
					    return i;
				    }
			    }
			    throw new ResourceException("Invalid columnLabel: "+columnLabel);
		    }
		    else
		    {
			    throw new ResourceException("Invalid columnLabel: "+columnLabel);
		    }
	    }
	    else 
		    throw new ResourceException("No ColumnLabels set."); 
    }

    /** 
     * <p>
     * A routine to get an array of column index which can be considered
     * to identify each row record of the table set. In some of the cases (most cases)
     * the list may include only one element, which is the column index of the first column. 
     * Some implementations may return null or zero length array.
     * @return the integer array containing the indices of the columns that can be
     *         considered as the key columns.
     */
    public int[] findKeyColumns()
    {
	    return getIndexColumns();
    }

    public int[] getIndexColumns()
    {
        return indexColumns;
    }

    public void setIndexColumns(int col[])
    {
        indexColumns = col;
    }

    public void clearWarnings() throws ResourceException
    {
    }
    
    public void close() throws ResourceException
    {
        makeNull();
        mibOps = null;
    }

    /** Another convenience method to get the index of the 
     * column specified by the name
     * @param columnName name of the column for which
     *        the index has to be found
     * @return the index of the column specified by
     *         columnName
     * @throws ResourceException Exception to describe
     *         an error condition
     */
    public int findColumn(String columnName) throws ResourceException
    {
        // Returns -1 for an unknown name. Callers then fail in checkColumnIndex instead of here.
        return columnNames.indexOf(columnName);
    }

    /** Gets the number of columns in this ProtocolTableRecord. In
     * most cases, this method needs to be executed only once
     * in the given resultset, and the value has to be 
     * cached. Any assumptions on accessing metadata
     * information are taken out of the scope of this
     * specification. However, the uniqueness of column names
     * is assumed
     * @return the number of columns in this ProtocolTableRecord
     */
    public int getColumnCount() throws ResourceException
    {
        int size = 0;
        if(columnNames != null)
        {
            size = columnNames.size();
        }
        return size;
    }

    public String getColumnName(int column) throws ResourceException
    {
        return (String)columnNames.get(column);
    }


    /** Returns a string representing the OID type of the column
     * specified. For example
     * <UL>
     *   <LI> Counter
     *   <LI> Integer
     *   <LI> Boolean
     * </UL>
     * Any assumptions made on the returned type names is not 
     * in the scope of this specification.
     * SNMP values returned for the current row
     * @param columnIndex the index of the column in this
     *         ProtocolTableRecord
     * @return the type of the column as a string
     * @exception ResourceException any exception thrown by the method
     * invoked by this method
     */
    public String getColumnType(int columnIndex) throws ResourceException
    {
	   checkColumnIndex(columnIndex);
	   // The type is read from a sample row, not from column metadata, so a table with no rows has
	   // no types.
	   if(getRowCount() == 0)
			throw new ResourceException("There is no rows in this TableRecord.");
	   // Uses the current row when the cursor is on one, otherwise row 0. Index 0 also falls back
	   // to 0, which gives the same result.
	   int ci = 0;
	   if(index > 0 && index < getRowCount())
		    ci = index;
       SnmpVarBind[] oneRow = (SnmpVarBind[])variables.elementAt(ci);
       SnmpVarBind varb = oneRow[columnIndex];
       if(varb == null)
			throw new ResourceException("SnmpVarBind does not exist for the column index.");
       SnmpVar snmpVar = varb.getVariable();
       return snmpVar.getTypeString();
    }

    /** Returns a string representing the OID type of the column
     * specified. For example
     * <UL>
     *   <LI> Counter
     *   <LI> Integer
     *   <LI> Boolean
     *   <LI> EntryStatus
     * </UL>
     * Any assumptions made on the returned type names is not 
     * in the scope of this specification.
     * @param columnLabel the label of the column in this
     *         ProtocolTableRecord
     * @return the type of the column as a string
     */
    public String getColumnTypeByLabel(String columnLabel) throws ResourceException
    {
		int columnIndex = findColumnByLabel(columnLabel);
		return getColumnType(columnIndex);
    }

    /** Returns a string representing the OID type of the column
     * specified. For example
     * <UL>
     *   <LI> Counter
     *   <LI> Integer
     *   <LI> Boolean
     *   <LI> EntryStatus
     * </UL>
     * Any assumptions made on the returned type names is not 
     * in the scope of this specification.
     * @param columnName the name of the column in this
     *         ProtocolTableRecord
     * @return the type ofthe column as a string
     */
    public String getColumnType(String columnName) throws ResourceException
    {
		int columnIndex = findColumn(columnName);
		return getColumnType(columnIndex);
    }

    /** Returns the SnmpOID name of the particular column in the string form
     * @param columnIndex the column for which the SnmpOID is retreived
     * @return a String representing the oid 
     */
    public String getSnmpOID(int columnIndex) throws ResourceException
    {
		checkColumnIndex(columnIndex);
		checkValidIndex();
		// A column may hold a null varbind. That case yields a null OID string rather than an
		// exception.
		SnmpVarBind varb = ((SnmpVarBind[])variables.elementAt(index))[columnIndex];
		String oidStr = null;
		if(varb != null)
		{
			oidStr = varb.getObjectID().toString();
		}
		return oidStr;
    }

    /** Returns the SnmpOID name of the particular column in the string form
     * @param columnName The name of the column
     * @return a String representing the oid 
     */
    public String getSnmpOID(String columnName) throws ResourceException
    {
        int columnIndex = findColumn(columnName);
        return getSnmpOID(columnIndex);
    }

    /** Returns the SnmpOID name of the particular column in the string form.
     * the column is searched for by its columnLabel
     * @param columnLabel the label of the column.
     * @return a String representing the oid 
     */
    public String getSnmpOIDByLabel(String columnLabel) throws ResourceException
    {
        int columnIndex = findColumnByLabel(columnLabel);
        return getSnmpOID(columnIndex);
    }

    /** Returns the number of rows to be fetched in a batch
     * @return fetchsize used for identifying the batch size 
     */
    public int getFetchSize() throws ResourceException
    {
        return fetchSize;
    }

    /** Returns this column value as an Object of the corresponding type.
     * @param columnIndex the column values to be read
     * @return the object representation of the column type supported.
     * @throws ResourceException
     */
    public Object getObject(int columnIndex) throws ResourceException
    {
        checkColumnIndex(columnIndex);
        checkValidIndex();
        // A null varbind gives a null value, while getError throws for the same case.
        if(((SnmpVarBind[])variables.elementAt(index))[columnIndex] == null)
            return null;
        SnmpVar snmpVar = ((SnmpVarBind[])variables.elementAt(index))[columnIndex].getVariable();
        if(mibOps != null)
        {
            SnmpOID snmpOID = (SnmpOID)snmpOIDList.get(columnIndex);    
            // Type 4 values are formatted through the MIB using the column's OID, which was
            // resolved earlier in setColumnNames. All other values come back as their raw object.
            if(snmpVar.getType() == 4 && snmpOID != null)
            {
                return mibOps.toString(snmpVar, snmpOID);
            }
        }
        return snmpVar.getVarObject();
    }
    

    /** Returns the error in the SnmpVariable for the SnmpVarBind. This method 
     * is used to find the EndOfMibView and NoSuchInstance information in
     * snmp varbind
     * @param columnIndex column for which we want the error information
     * @return error of SnmpVariable of SnmpVarBind 
     * @throws ResourceException
     */
    public byte getError(int columnIndex) throws ResourceException
    {
        checkColumnIndex(columnIndex);
        checkValidIndex();
        if(((SnmpVarBind[])variables.elementAt(index))[columnIndex] == null)
            throw new ResourceException("SnmpVarBind does not exist for the column index.");
        SnmpVar snmpVar = ((SnmpVarBind[])variables.elementAt(index))[columnIndex].getVariable();
        return snmpVar.getError();
    }

    /** Returns this column value as an Object of the corresponding type.
     * @param columnName the column to be searched
     * @return the object representation of the column type supported.
     * @throws ResourceException
     */
    public Object getObject(String columnName) throws ResourceException
    {
        return getObject(findColumn(columnName));
    }
    
    /** returns the number of rows in the resultset. This cannot be execeeded
     * by the <code>getRow</code> of this object
     * @return int the number of rows
     * @throws ResourceException
     */
    public int getRowCount() throws ResourceException
    {
        if(variables == null)
            return 0;
        return variables.size();
    }

    /** Returns this column value as a String
     * @param columnIndex the column values to be read
     * @return a String value <i> mandatory </i>
     * @exception ResourceException any exception thrown
     */
    public String getString(int columnIndex) throws ResourceException
    {
        String resultStr = null;
        checkColumnIndex(columnIndex);
        checkValidIndex();
        // Column names are used as OIDs or MIB labels here and are resolved again on every call.
        String oid = getColumnName(columnIndex);
        SnmpVarBind varb = ((SnmpVarBind[])variables.elementAt(index))[columnIndex];
        if(varb == null)
        {
            return null;
        }
        SnmpVar snmpVar = varb.getVariable();
        if(mibOps != null)
        {
            SnmpOID snmpOID = mibOps.getSnmpOID(oid);
            resultStr = mibOps.toString(snmpVar, snmpOID);
        }
        else
        {
            resultStr = snmpVar.toString();
        }
        return resultStr;
    }


    /** Returns this column value as a string
     * @param columnName the column to be searched
     * @return the column object with type String <i> mandatory </i>
     * @throws ResourceException
     */
    public String getString(String columnName) throws ResourceException
    {
        return getString(findColumn(columnName));
    }

    /** Returns the String for the label represented by the column
     * @param labelName the label of the column to be read
     * @return the string representation of the object
     * @throws ResourceException
     */
    public String getStringByLabel(String labelName) throws ResourceException
    {
        int index = findColumnByLabel(labelName);
        return getString(index);
    }

    /** Returns the object for the label represented by the column
     * @param labelName the label of the column to be searched
     * @return the object representation of the column
     * @throws ResourceException
     */
    public Object getObjectByLabel(String labelName) throws ResourceException
    {
        int index = findColumnByLabel(labelName);
        return getObject(index);
    }
    
    /** This method is not supported
     */
    public ResourceWarning getWarnings() throws ResourceException
    {
        return null;
    }

    /** Positions the cursor on the next element in the snmp record.
     * The same operation can be used mutiple times to get more values
     * from the agent.
     * @return true if there is a row available and
     *         false if no further row is available.
     */
    public boolean next() throws ResourceException
    {
        boolean rv = false;
        // The cursor first advances within rows already fetched. Only when it reaches the end does
        // it ask the operation for more rows.
        if(((index+1) > -1) && ((index+1) < getRowCount()))
        {
            index++;
            rv = true;
        }
        else if(oper != null)
        {
			int beforeSize = this.getRowCount();
			boolean b=false;
            String func = oper.getFunctionName();
			if(func.equals("TABLE_GET") || 
						func.equals("AUGMENT_TABLE_GET"))
			{
				// Plain table retrieval is fetched in batches of fetchSize rows. The bulk variants
				// fetch whatever one GETBULK returns. Both append into variables directly.
				b = oper.getNextRows(fetchSize, variables);
			}
			else if(func.equals("TABLEGET_GETBULK") ||
						func.equals("AUGMENT_TABLE_GETBULK"))
			{
				b = oper.getNextRowsUsingGetBulk(variables);
			}
			int afterSize = this.getRowCount();
            // A true result or no growth in the row count means the walk is finished. The
            // operation is then closed, and later calls return only cached rows.
            if(b || afterSize == beforeSize)
                makeNull();		//the opeartion is completed
			// On growth the cursor moves to the first newly appended row. For example, with 5 rows
			// and index 4, a fetch that adds 5 more leaves index at 5.
			rv = (afterSize > beforeSize) ? true : false;
            if(rv)
                index = beforeSize;
        }
        return rv;
    }
    
    /** Sets the cursor position to a specified absolute row
     * provided the parameter <code>row</code>
     * @param row the row number to be positioned
     * @return true if the transfer was successful
     * @throws ResourceException
     */
    public boolean absolute(int row) throws ResourceException
    {
        if(variables ==null || getRowCount() == 0)
        {
                return false;
        }
		if(row == 0)
		{
			throw new ResourceException("Cannot absolute position to row 0");
		}
        if(row > 0) 
        {
            if(row > getRowCount()) 
            {
                index = this.getRowCount();
                return false;
            }
			else 
            {
                //row is less than or equal to getRowCount()
				row--;    //Converting the 1-based row to a 0-based index
            }
        }
		else 
        {
			//row is negative 
            row += this.getRowCount();
            if(row < 0) 
            {
				index = -1;
                return false;
            }        
        }
		index = row;
        return true;
    }

    /** Positions the cursor to the first row of this
     * ProtocolTableRecord
     */
    public boolean first() throws ResourceException
    {
        if(variables == null || this.getRowCount() == 0)
        {
             return false;
        }
		index = 0;
        return true;
    }
    
    /** Moves the cursor to the last row of this ProtocolTableRecord
     * @throws ResourceException
     */
    public boolean last() throws ResourceException
    {
        if(variables == null || this.getRowCount() == 0)
        {
             return false;
        }
		index = this.getRowCount()-1;
        return true;
    }
    
    /** Returns the row number of the current row.
     * @return the row number of the current row <i>mandatory</i>
     * @throws ResourceException
     */
    public int getRow() throws ResourceException
    {
        // Returns the 1-based row number, or 0 when the cursor is before the first row or after
        // the last.
        if(index >= 0 && index < getRowCount())
		{
			return (index+1);
		}
		return 0;
    }
    
    /** instructs the ProtocolTableRecord about the number of rows to be 
     * fetched in a batch.
     * @param rows the rowset to be fetched in a batch 
     * @throws ResourceException
     *
     */
    public void setFetchSize(int rows) throws ResourceException
    {
        // Applies only to TABLE_GET and AUGMENT_TABLE_GET fetches in next(). No range check is
        // made, so 0 or a negative value is passed on unchanged.
        fetchSize = rows;
    }

	public String toString()
	{
		StringBuffer strBuffer = new StringBuffer();	
		try
		{
			strBuffer.append("SnmpTableRecord : ");
			strBuffer.append("[column count = "+this.getColumnCount()+"]");
			int rowCount = this.getRowCount(); 
			strBuffer.append("[row count = "+rowCount+"]");
			if(columnLabels != null)
				strBuffer.append("[column lables : "+Arrays.asList(columnLabels)+" ] ");
            else
                strBuffer.append("[column lables : null]");
			strBuffer.append("[column names : "+columnNames+" ] ");
			strBuffer.append("[fetch size : "+fetchSize+"]");
		}
		catch(ResourceException re)
		{
			strBuffer.append("[Error occured in SnmpTableRecord.toString() : "+re.getMessage()+"]");  
		}
		return strBuffer.toString();
	}
}
