/*
 * Declares the table access operations: querying, joining, updating, deleting and inserting rows.
 * Each operation names its table or tables and takes the service as a plain Object. Rows travel as
 * maps from column name to value. Filters come either as a column-to-value map or as a list of
 * TPICriteriaModel entries.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import java.util.List;
import java.util.Map;

public interface TPIDaoInterface {

	public List<Map<String, Object>> queryRecord(String table, Object service);
	public List<Map<String, Object>> queryRecordWithCriteria(String table, Map<String, Object> criteria, Object service);
	public List<Map<String, Object>> queryRecordWithCustomCriteria(String table, TPIModelList<TPICriteriaModel> criteria, Object service);
	/**
	 * The CI sync report handler passes LASTUPDATEDTIME and false here and reads only the first
	 * returned row, so its results depend on this sort order.
	 */
	public List<Map<String, Object>> sortedQueryRecordWithCustomCriteria(String table, String sortColumn, boolean isAscendingOrder, TPIModelList<TPICriteriaModel> criteria, Object service);

	public Object queryColumnRecordWithCriteria(String table, Map<String, Object> crtieria, String columnToQuery, Object service);

	public Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteria, TPIModelList<TPIJoinModel> joinData, Object service);

	public List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joinData, Object service);
	
	public void updateRecord(String table, Map<String, Object> rowData, Map<String, Object> criteria, Object service);
	/**
	 * The CI sync report handler calls this with a TPIID entry followed by a RESOURCEID entry that
	 * carries the connector "and", so the update is limited by both values.
	 */
	public void updateRecordWithCustomCriteria(String table, Map<String, Object> rowData, TPIModelList<TPICriteriaModel> criteria, Object service);

	public void deleteRecord(String table, Map<String, Object> criteria, Object service);

	/**
	 * The CI sync report handler passes one map holding every column it sets for a new row,
	 * including the archive and delete flags.
	 */
	public void addRecord(String table, Map<String, Object> rowData, Object service);
	public Map<String, Object> addAndFetchRecord(String table, Map<String, Object> rowData, Object service);
	public void addRecords(String table, List<Map<String, Object>> rowdata, Object service);
	
	public List<Map<String, Object>> queryRecordWithColumns(String table, List<String> columns, Object service);
	public Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignTable, String foreignKey_Column, Map<String, Map<String, Object>> rowDataPerTable, Object service);

	public List<Map<String, Object>> joinRDBTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteria, TPIModelList<TPIJoinModel> joinData, Object service);

	public List<Map<String, Object>> joinTablesAndQueryRecord(String table, Map<String, Map<String, String>> columns, TPIModelList<TPIJoinModel> joinData, Map<String, Map<String, Boolean>> order_by, Object service);
	public List<Map<String, Object>> getQueryOutput(String query, List<Object> param, Object service);



}
