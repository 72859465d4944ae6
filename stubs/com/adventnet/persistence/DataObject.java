// Stand-in for the persistence platform's DataObject (com.adventnet.persistence.DataObject): rows of one or more
// tables held in memory, with the adds, changes and deletes made to them; DataAccess.update/add writes those.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import java.util.Iterator;
import java.util.List;

public interface DataObject extends java.io.Serializable, Cloneable {
	void addRow(Row row) throws DataAccessException;

	void updateRow(Row row) throws DataAccessException;

	void updateBlindly(Row row) throws DataAccessException;

	void deleteRow(Row row) throws DataAccessException;

	void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

	void deleteRows(String tableName, Row condition) throws DataAccessException;

	Iterator getRows(String tableName) throws DataAccessException;

	Iterator getRows(String tableName, Criteria criteria) throws DataAccessException;

	Iterator getRows(String tableName, Row condition) throws DataAccessException;

	Row getRow(String tableName) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria) throws DataAccessException;

	Row getRow(String tableName, Row condition) throws DataAccessException;

	Row getFirstRow(String tableName) throws DataAccessException;

	Row getFirstRow(String tableName, Row condition) throws DataAccessException;

	Object getFirstValue(String tableName, String columnName) throws DataAccessException;

	Object getFirstValue(String tableName, int columnIndex) throws DataAccessException;

	Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

	Object getValue(String tableName, String columnName, Row condition) throws DataAccessException;

	void set(String tableName, String columnName, Object value) throws DataAccessException;

	void set(String tableName, String columnName, Object value, Criteria criteria) throws DataAccessException;

	int size(String tableName);

	boolean isEmpty();

	boolean containsTable(String tableName) throws DataAccessException;

	List getTableNames() throws DataAccessException;

	void merge(DataObject dataObject) throws DataAccessException;

	DataObject getDataObject(List tableNames, Row row) throws DataAccessException;

	DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException;

	Row findRow(Row row) throws DataAccessException;

	Iterator get(String tableName, String columnName) throws DataAccessException;

	Row getFirstRow(String tableName, Row joinedRow, com.adventnet.ds.query.Join join) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria, com.adventnet.ds.query.Join join) throws DataAccessException;

	java.util.stream.Stream<Row> getRowsAsStream(String tableName) throws DataAccessException;

	Row getLastRow(String tableName) throws DataAccessException;

	Iterator getUpdatedRows(String tableName) throws DataAccessException;

	List getOperations() throws DataAccessException;

	void append(DataObject dataObject) throws DataAccessException;

	DataObject diff(DataObject newDataObject) throws DataAccessException;

	Object clone();
}
