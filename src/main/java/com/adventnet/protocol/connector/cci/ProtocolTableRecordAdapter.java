/*
 * An adapter whose record methods all throw NotSupportedException, so a concrete record can extend
 * it and override only the operations it supports, inheriting a uniform failure for the rest.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

/**
 * Every method here, including the cursor moves and close, throws before reading its arguments, so
 * the adapter never holds any row or column state of its own.
 */
public class ProtocolTableRecordAdapter implements ProtocolTableRecord
{
	/**
	 * Warnings are unsupported too, so even a caller that only checks for warnings gets a
	 * ResourceException from a subclass that does not override this.
	 */
	public ResourceWarning getWarnings() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public void clearWarnings() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Column and row counts are not backed by any data here, so callers cannot size loops from an
	 * unmodified adapter.
	 */
	public int getColumnCount() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public int getRowCount() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public String getColumnName(int column) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public int findColumn(String columnName) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public String getColumnType(String columnName) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Index-based and name-based getters fail the same way, so a subclass must override each
	 * overload it wants reachable.
	 */
	public String getString(int columnIndex) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public Object getObject(int columnIndex) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public String getString(String columnName) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public Object getObject(String columnName) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * The cursor methods next, absolute, first, last and getRow all throw rather than report
	 * false, so a caller cannot tell an empty record from an unsupported one.
	 */
	public boolean next() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}
	
	public boolean absolute(int row) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}
  
	public boolean first() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}
	
	public boolean last() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}
 
	public int getRow() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Close also throws, so a subclass that does not override it makes every close call, including
	 * cleanup after use, end in NotSupportedException.
	 */
	public void close() throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}
	
	/**
	 * Fetch size cannot be set or read unless a subclass overrides both methods.
	 */
	public void setFetchSize(int rows) throws ResourceException
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	public int getFetchSize() throws ResourceException 
	{
		throw new NotSupportedException("Default Implementation Does Not implement this");
	}

	/**
	 * Key lookup and the label-based accessors below throw the same exception type as the methods
	 * above.
	 */
	public int[] findKeyColumns() throws ResourceException
	{
		throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
	}

	public String getColumnLabel(int column) throws ResourceException
	{
		throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
	}
  
	public int findColumnByLabel(String columnLabel) throws ResourceException
	{
		throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
	}

	public Object getObjectByLabel(String columnLabel) throws ResourceException
	{
		throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
	}

	public String getStringByLabel(String columnLabel) throws ResourceException
	{
		throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");	
	}
}
