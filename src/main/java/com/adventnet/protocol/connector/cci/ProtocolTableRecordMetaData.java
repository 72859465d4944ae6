/*
 * Describes a tabular protocol record column by column: names and labels, table names, type and
 * class, writability, default values and key or foreign-key membership, plus the interaction
 * function name.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

public interface ProtocolTableRecordMetaData
{
	public int getColumnCount() throws ResourceException;

	public String getColumnLabel(int column) throws ResourceException;
  
	public String getColumnName(int column) throws ResourceException;

	public String getTableName(int column) throws ResourceException;

	public String getPrimaryTableName(int column) throws ResourceException;
  
	/**
	 * The column type is returned as an int, while getColumnClassName reports the Java class as a
	 * string.
	 */
	public int getColumnType(int column) throws ResourceException;

	public boolean isWritable(int column) throws ResourceException;

	public String getColumnClassName(int column) throws ResourceException;
  
	public Object getDefaultValue(int column) throws ResourceException;
  
	/**
	 * Key columns are reported as an int array, which can be checked against isKeyColumn for each
	 * column.
	 */
	public int[] findKeyColumns() throws ResourceException;
  
	public int[] findForeignKeyColumns() throws ResourceException;
  
	public boolean isKeyColumn(int column) throws ResourceException;
  
	public boolean isForeignKeyColumn(int column) throws ResourceException;
     
	public String getInteractionFunctionName() throws ResourceException;

}
