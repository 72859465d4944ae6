/*
 * Stores each integrated product's settings in TPISettings, with its key/value properties in
 * TPIProps linked by TPIID. It also gives the services a generic table layer where rows travel as
 * column-name maps and filters come either as column-value maps or as TPICriteriaModel lists.
 * Criteria maps become comparisons joined by "and" in mapToCriteria, model lists are folded left
 * to right by their connectors in modelToCriteria, and TPIJoinModel joins are turned into query
 * joins by toJoin. Joined results are flattened by joinedRows into one map per row of the first
 * table. Settings writes throw TPIException on database failure, while reads and the generic
 * methods log to TPILOGERR and return an empty, partial or null result instead of throwing.
 */
package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Data access of the integrations: their settings (TPISettings, TPIProps) and the generic table
 * access that the services use through TPIService.getDBHandler().
 */
public class TPIDao implements TPIDaoInterface {

	/**
	 * Public, so callers outside this class can log to the same loggers; every catch block here
	 * logs to TPILOGERR at WARNING level.
	 */
	public static final Logger TPILOGOUT = Logger.getLogger(TPIConfHandler.OUT_LOGGER);
	public static final Logger TPILOGERR = Logger.getLogger(TPIConfHandler.ERR_LOGGER);

	private static final String SETTINGS_TABLE = "TPISettings"; //No I18N
	private static final String PROPS_TABLE = "TPIProps"; //No I18N

	/**
	 * Created lazily by getInstance; the synchronized accessor keeps concurrent first calls from
	 * creating two instances.
	 */
	private static TPIDao handle = null;

	public static synchronized TPIDao getInstance() {
		if (handle == null) {
			handle = new TPIDao();
		}
		return handle;
	}

	// ---- integration settings ----

	/** The settings stored for productName with their properties, or null. */
	public TPISettings getTPISerivce(String productName) {
		try {
			// Reads the settings rows filtered on PRODUCTNAME; getRow below yields a single row,
			// so only one of several rows sharing a product name is used.
			DataObject dobj = DataAccess.get(SETTINGS_TABLE, new Criteria(new Column(SETTINGS_TABLE, "PRODUCTNAME"), productName, 0)); //No I18N
			Row row = dobj.getRow(SETTINGS_TABLE);
			// No stored settings for the product gives null, the same result as a failed read in
			// the catch below.
			if (row == null) {
				return null;
			}
			TPISettings settings = rowToSettings(row);
			// Properties are looked up by the ID just read, so rowToSettings must run before this
			// query.
			DataObject props = DataAccess.get(PROPS_TABLE, new Criteria(new Column(PROPS_TABLE, "TPIID"), settings.getId(), 0)); //No I18N
			List<TPIProps> list = new ArrayList<>();
			Iterator it = props.getRows(PROPS_TABLE);
			while (it.hasNext()) {
				Row prop = (Row) it.next();
				list.add(new TPIProps(settings.getId(), (String) prop.get("PROPERTY"), (String) prop.get("VALUE"))); //No I18N
			}
			// The list is empty, not null, when the product has no properties.
			settings.setTpiProps(list);
			return settings;
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.getTPISerivce() :: " + productName, ex);
			return null;
		}
	}

	/** The property key of productName's settings, or null. */
	public TPIProps getTPIPropValue(String productName, String key) {
		// Reads both tables again on every call; the key lookup itself is done by
		// TPISettings.getTPIPropWithKey.
		TPISettings settings = getTPISerivce(productName);
		return settings != null ? settings.getTPIPropWithKey(key) : null;
	}

	/** Stores new settings (replacing those of the same product) and returns them with their ID. */
	public TPISettings addTPIService(TPISettings settings) throws TPIException {
		// Deleting first keeps a single settings row per product through this path; a failed
		// removal throws its TPIException here, before anything is added.
		removeTPIService(settings.getProductName());
		try {
			DataObject dobj = DataAccess.constructDataObject();
			Row row = new Row(SETTINGS_TABLE);
			settingsToRow(settings, row);
			dobj.addRow(row);
			// The ID is generated on insert, so it is read back from the DataObject that add
			// returns rather than from the row built above.
			DataObject added = DataAccess.add(dobj);
			settings.setId((Long) added.getRow(SETTINGS_TABLE).get("ID")); //No I18N
			// Must follow setId because every property row stores the settings ID in TPIID.
			addProps(settings);
			return settings;
		} catch (DataAccessException ex) {
			throw dbError("addTPIService", settings.getProductName(), ex); //No I18N
		}
	}

	/** Writes the settings and their properties over the stored ones of the same product. */
	public TPISettings updateTPIService(TPISettings settings) throws TPIException {
		try {
			DataObject dobj = DataAccess.get(SETTINGS_TABLE, new Criteria(new Column(SETTINGS_TABLE, "PRODUCTNAME"), settings.getProductName(), 0)); //No I18N
			Row row = dobj.getRow(SETTINGS_TABLE);
			// Updating a product with no stored row becomes an add, which first calls
			// removeTPIService and finds nothing to delete.
			if (row == null) {
				return addTPIService(settings);
			}
			settingsToRow(settings, row);
			dobj.updateRow(row);
			DataAccess.update(dobj);
			// The ID comes from the stored row, so any ID already on the passed settings is
			// overwritten.
			settings.setId((Long) row.get("ID")); //No I18N
			// Properties are replaced wholesale: every stored property of the settings is deleted
			// and the passed list is written again, so a property left out of the list is removed.
			DataAccess.delete(PROPS_TABLE, new Criteria(new Column(PROPS_TABLE, "TPIID"), settings.getId(), 0)); //No I18N
			addProps(settings);
			return settings;
		} catch (DataAccessException ex) {
			throw dbError("updateTPIService", settings.getProductName(), ex); //No I18N
		}
	}

	/**
	 * Deletes every settings row of the product together with its properties; the properties of
	 * each matching row go first, then the settings rows, so no property is left pointing at a
	 * removed ID.
	 */
	public void removeTPIService(String productName) throws TPIException {
		try {
			DataObject dobj = DataAccess.get(SETTINGS_TABLE, new Criteria(new Column(SETTINGS_TABLE, "PRODUCTNAME"), productName, 0)); //No I18N
			Iterator it = dobj.getRows(SETTINGS_TABLE);
			while (it.hasNext()) {
				Row row = (Row) it.next();
				DataAccess.delete(PROPS_TABLE, new Criteria(new Column(PROPS_TABLE, "TPIID"), row.get("ID"), 0)); //No I18N
			}
			DataAccess.delete(SETTINGS_TABLE, new Criteria(new Column(SETTINGS_TABLE, "PRODUCTNAME"), productName, 0)); //No I18N
		} catch (DataAccessException ex) {
			throw dbError("removeTPIService", productName, ex); //No I18N
		}
	}

	/** A failed read or write of the settings, logged and passed on as the common database error. */
	private static TPIException dbError(String method, String productName, DataAccessException ex) {
		TPILOGERR.log(Level.WARNING, "TPIDao." + method + "() :: " + productName, ex); //No I18N
		// The exception carries the shared "common_db_error" code from TPIConstants; the cause is
		// kept only in the log.
		return new TPIException(TPIConstants.TPI_ERROR_CODES.get("common_db_error")); //No I18N
	}

	private void addProps(TPISettings settings) throws DataAccessException {
		// An empty property list writes nothing, so no empty DataObject is passed to
		// DataAccess.add.
		if (settings.getTpiProps().isEmpty()) {
			return;
		}
		DataObject dobj = DataAccess.constructDataObject();
		for (TPIProps prop : settings.getTpiProps()) {
			Row row = new Row(PROPS_TABLE);
			row.set("TPIID", settings.getId()); //No I18N
			row.set("PROPERTY", prop.getProperty()); //No I18N
			row.set("VALUE", prop.getValue()); //No I18N
			dobj.addRow(row);
		}
		DataAccess.add(dobj);
	}

	/**
	 * Writes every stored column except ID, so the same mapping fills both a new row in
	 * addTPIService and a fetched row in updateTPIService without touching its key.
	 */
	private static void settingsToRow(TPISettings settings, Row row) {
		row.set("PRODUCTNAME", settings.getProductName()); //No I18N
		row.set("SERVERURL", settings.getServerURL()); //No I18N
		row.set("APIKEY", settings.getApikey()); //No I18N
		row.set("USERNAME", settings.getUserName()); //No I18N
		row.set("PASSWORD", settings.getPassword()); //No I18N
		row.set("STATUS", settings.getStatus()); //No I18N
		row.set("ASSET_PERMISSION", settings.getAsset_permission()); //No I18N
		row.set("CONSENTSTATUS", settings.getConsentStatus()); //No I18N
	}

	private static TPISettings rowToSettings(Row row) {
		TPISettings settings = new TPISettings((String) row.get("PRODUCTNAME")); //No I18N
		// ID and STATUS are read through Number so any numeric column type works; a null STATUS
		// becomes 0.
		settings.setId(((Number) row.get("ID")).longValue()); //No I18N
		settings.setServerURL((String) row.get("SERVERURL")); //No I18N
		settings.setApikey((String) row.get("APIKEY")); //No I18N
		settings.setUserName((String) row.get("USERNAME")); //No I18N
		settings.setPassword((String) row.get("PASSWORD")); //No I18N
		Object status = row.get("STATUS"); //No I18N
		settings.setStatus(status != null ? ((Number) status).intValue() : 0);
		settings.setAsset_permission((String) row.get("ASSET_PERMISSION")); //No I18N
		// Only a Boolean TRUE counts as consent: null, FALSE or any non-Boolean value gives false.
		settings.setConsentStatus(Boolean.TRUE.equals(row.get("CONSENTSTATUS"))); //No I18N
		return settings;
	}

	// ---- generic table access ----

	private static Map<String, Object> rowToMap(Row row) {
		// LinkedHashMap keeps the order of row.getColumns(), so callers see columns in the row's
		// column order.
		Map<String, Object> map = new LinkedHashMap<>();
		List<String> columns = row.getColumns();
		for (String column : columns) {
			map.put(column, row.get(column));
		}
		return map;
	}

	private static List<Map<String, Object>> rowsOf(DataObject dobj, String table) throws DataAccessException {
		// Only rows of the named table are converted; rows of other tables in the DataObject are
		// ignored, and no rows gives an empty list.
		List<Map<String, Object>> list = new ArrayList<>();
		Iterator it = dobj.getRows(table);
		while (it.hasNext()) {
			list.add(rowToMap((Row) it.next()));
		}
		return list;
	}

	private static Criteria mapToCriteria(String table, Map<String, Object> criteria) {
		// Each entry becomes one comparison with comparator 0 on the table's column, all joined
		// with "and" in the map's iteration order; a null or empty map returns null.
		Criteria c = null;
		if (criteria != null) {
			for (Map.Entry<String, Object> e : criteria.entrySet()) {
				Criteria one = new Criteria(new Column(table, e.getKey()), e.getValue(), 0);
				c = c == null ? one : c.and(one);
			}
		}
		return c;
	}

	/** Joins the criteria in list order with their connectors; a column value compares columns. */
	static Criteria modelToCriteria(String table, TPIModelList<TPICriteriaModel> criteria) {
		// A null or empty list yields null.
		Criteria c = null;
		if (criteria != null) {
			for (TPICriteriaModel model : criteria) {
				Object value = model.getValue();
				// A TPIColumnModel value is turned into a Column so the criterion compares two
				// columns; any other value, a Column included, is passed on unchanged.
				if (value instanceof TPIColumnModel) {
					value = new Column(((TPIColumnModel) value).getTableName(), ((TPIColumnModel) value).getColumnName());
				}
				// A model with no table name refers to the default table: the queried table, or
				// the join's base table when called from toJoin.
				String t = model.getTableName() != null ? model.getTableName() : table;
				Criteria one = new Criteria(new Column(t, model.getColumnName()), value, model.getComparator());
				// Criteria are folded strictly left to right without precedence, and the first
				// model's connector is never read; for example a (""), b ("or"), c ("and") gives
				// (a or b) and c. Any connector other than "or", in any letter case, means "and".
				if (c == null) {
					c = one;
				} else if ("or".equalsIgnoreCase(model.getConnector())) { //No I18N
					c = c.or(one);
				} else {
					c = c.and(one);
				}
			}
		}
		return c;
	}

	private static SelectQuery joinQuery(String[] tables, TPIModelList<TPIJoinModel> joinData) {
		// tables[0] is the query's base table, so the array must not be empty; every column of
		// each listed table is selected.
		SelectQuery sq = new SelectQueryImpl(new Table(tables[0]));
		for (String table : tables) {
			sq.addSelectColumn(new Column(table, "*"));
		}
		if (joinData != null) {
			// Joins are added in list order; a table reached only through a join and absent from
			// tables has none of its columns selected.
			for (TPIJoinModel join : joinData) {
				sq.addJoin(toJoin(join));
			}
		}
		return sq;
	}

	private static Join toJoin(TPIJoinModel join) {
		// A join with criteria uses them, with unqualified criteria resolved against the base
		// table; otherwise the column-pair arrays are used. Both forms pass joinType through.
		if (join.getCriteria() != null) {
			return new Join(join.getBaseTable(), join.getReferencedTable(), modelToCriteria(join.getBaseTable(), join.getCriteria()), join.getJoinType());
		}
		return new Join(join.getBaseTable(), join.getReferencedTable(), join.getBaseColumns(), join.getReferencedColumns(), join.getJoinType());
	}

	/** Each row of the first table merged with the rows the joins reach from it. */
	private static List<Map<String, Object>> joinedRows(DataObject dobj, String[] tables, TPIModelList<TPIJoinModel> joinData) throws DataAccessException {
		List<Map<String, Object>> list = new ArrayList<>();
		// One result map per row of tables[0], in DataObject order; rows of joined tables that no
		// base row reaches are not returned.
		Iterator it = dobj.getRows(tables[0]);
		while (it.hasNext()) {
			Row base = (Row) it.next();
			Map<String, Row> tuple = new HashMap<>();
			tuple.put(base.getTableName(), base);
			if (joinData != null) {
				for (TPIJoinModel join : joinData) {
					// A join is followed only when its base table already has a row in this tuple,
					// so a join must come after the join that reaches its base table; otherwise it
					// is skipped for that row.
					Row from = tuple.get(join.getBaseTable());
					if (from != null) {
						// getFirstRow takes at most one referenced row per join, so a one-to-many
						// join contributes one row to each result; no match leaves that table out,
						// as with a left join.
						Row to = dobj.getFirstRow(join.getReferencedTable(), from, toJoin(join));
						if (to != null) {
							tuple.put(join.getReferencedTable(), to);
						}
					}
				}
			}
			Map<String, Object> merged = new LinkedHashMap<>();
			// Rows are merged in tables order, so a column name shared by two tables keeps the
			// later table's value; with tables {A, B} both having ID, the result's ID is B's
			// whenever a B row was found. Tables reached by a join but not listed in tables are
			// not merged.
			for (String table : tables) {
				if (tuple.containsKey(table)) {
					merged.putAll(rowToMap(tuple.get(table)));
				}
			}
			list.add(merged);
		}
		return list;
	}

	@Override
	public List<Map<String, Object>> queryRecord(String table, Object service) {
		// A null criteria map makes mapToCriteria return null, so the read is given no criteria.
		return queryRecordWithCriteria(table, null, service);
	}

	@Override
	public List<Map<String, Object>> queryRecordWithCriteria(String table, Map<String, Object> criteria, Object service) {
		try {
			// A failed read returns an empty list, which callers cannot tell apart from a table
			// with no matching rows.
			return rowsOf(DataAccess.get(table, mapToCriteria(table, criteria)), table);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.queryRecordWithCriteria() :: " + table, ex);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Map<String, Object>> queryRecordWithCustomCriteria(String table, TPIModelList<TPICriteriaModel> criteria, Object service) {
		try {
			return rowsOf(DataAccess.get(table, modelToCriteria(table, criteria)), table);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.queryRecordWithCustomCriteria() :: " + table, ex);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Map<String, Object>> sortedQueryRecordWithCustomCriteria(String table, String sortColumn, boolean isAscendingOrder, TPIModelList<TPICriteriaModel> criteria, Object service) {
		try {
			// Builds a SelectQuery so a sort column can be added; sortColumn is taken as a column
			// of table.
			SelectQuery sq = new SelectQueryImpl(new Table(table));
			sq.addSelectColumn(new Column(table, "*"));
			sq.setCriteria(modelToCriteria(table, criteria));
			sq.addSortColumn(new SortColumn(new Column(table, sortColumn), isAscendingOrder));
			return rowsOf(DataAccess.get(sq), table);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.sortedQueryRecordWithCustomCriteria() :: " + table, ex);
			return new ArrayList<>();
		}
	}

	@Override
	public Object queryColumnRecordWithCriteria(String table, Map<String, Object> criteria, String columnToQuery, Object service) {
		List<Map<String, Object>> rows = queryRecordWithCriteria(table, criteria, service);
		// The value comes from the first row only; null means no matching row, a failed read or a
		// stored null.
		return rows.isEmpty() ? null : rows.get(0).get(columnToQuery);
	}

	@Override
	public Map<String, Map<String, Object>> joinTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteria, TPIModelList<TPIJoinModel> joinData, Object service) {
		// Keyed by table name; a table with no row in the result has no entry, and a failure part
		// way through returns the entries collected so far.
		Map<String, Map<String, Object>> result = new HashMap<>();
		try {
			SelectQuery sq = joinQuery(tables, joinData);
			sq.setCriteria(modelToCriteria(tables[0], criteria));
			DataObject dobj = DataAccess.get(sq);
			for (String table : tables) {
				// Takes the first row of each table in the whole result, not rows linked by a
				// join, so with several matching base rows the entries need not come from the same
				// joined tuple.
				Row row = dobj.getFirstRow(table);
				if (row != null) {
					result.put(table, rowToMap(row));
				}
			}
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.joinTablesAndQueryRecordWithCriteria()", ex);
		}
		return result;
	}

	@Override
	public List<Map<String, Object>> joinTablesAndQueryRecord(String[] tables, TPIModelList<TPIJoinModel> joinData, Object service) {
		try {
			return joinedRows(DataAccess.get(joinQuery(tables, joinData)), tables, joinData);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.joinTablesAndQueryRecord()", ex);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Map<String, Object>> joinRDBTablesAndQueryRecordWithCriteria(String[] tables, TPIModelList<TPICriteriaModel> criteria, TPIModelList<TPIJoinModel> joinData, Object service) {
		try {
			SelectQuery sq = joinQuery(tables, joinData);
			// The same join query as joinTablesAndQueryRecord, with unqualified criteria columns
			// resolved against tables[0]; results are flattened by joinedRows.
			sq.setCriteria(modelToCriteria(tables[0], criteria));
			return joinedRows(DataAccess.get(sq), tables, joinData);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.joinRDBTablesAndQueryRecordWithCriteria()", ex);
			return new ArrayList<>();
		}
	}

	@Override
	public List<Map<String, Object>> joinTablesAndQueryRecord(String table, Map<String, Map<String, String>> columns, TPIModelList<TPIJoinModel> joinData, Map<String, Map<String, Boolean>> order_by, Object service) {
		// tables starts with the base table and collects, without duplicates, each table named in
		// columns and then each joined table; joinedRows merges in this order, so later tables win
		// on shared column names.
		List<String> tables = new ArrayList<>();
		tables.add(table);
		SelectQuery sq = new SelectQueryImpl(new Table(table));
		// Only the keys of each inner map are selected as columns of their table; a null columns
		// map adds no select columns.
		if (columns != null) {
			for (Map.Entry<String, Map<String, String>> e : columns.entrySet()) {
				if (!tables.contains(e.getKey())) {
					tables.add(e.getKey());
				}
				for (String column : e.getValue().keySet()) {
					sq.addSelectColumn(new Column(e.getKey(), column));
				}
			}
		}
		if (joinData != null) {
			for (TPIJoinModel join : joinData) {
				sq.addJoin(toJoin(join));
				// A join's base table is not added here, so it reaches the merge only as the base
				// table, a key of columns or another join's referenced table.
				if (!tables.contains(join.getReferencedTable())) {
					tables.add(join.getReferencedTable());
				}
			}
		}
		if (order_by != null) {
			for (Map.Entry<String, Map<String, Boolean>> e : order_by.entrySet()) {
				for (Map.Entry<String, Boolean> c : e.getValue().entrySet()) {
					// Sort columns are added in the maps' iteration order, and the Boolean is
					// passed as the ascending flag, as in sortedQueryRecordWithCustomCriteria.
					sq.addSortColumn(new SortColumn(new Column(e.getKey(), c.getKey()), c.getValue()));
				}
			}
		}
		try {
			return joinedRows(DataAccess.get(sq), tables.toArray(new String[0]), joinData);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.joinTablesAndQueryRecord() :: " + table, ex);
			return new ArrayList<>();
		}
	}

	@Override
	public void updateRecord(String table, Map<String, Object> rowData, Map<String, Object> criteria, Object service) {
		update(table, rowData, mapToCriteria(table, criteria));
	}

	@Override
	public void updateRecordWithCustomCriteria(String table, Map<String, Object> rowData, TPIModelList<TPICriteriaModel> criteria, Object service) {
		update(table, rowData, modelToCriteria(table, criteria));
	}

	private void update(String table, Map<String, Object> rowData, Criteria criteria) {
		try {
			// Fetches the matching rows, sets every rowData column on each and writes them in one
			// update; with no matching row nothing is changed, and a failure is only logged, so
			// callers get no sign of it.
			DataObject dobj = DataAccess.get(table, criteria);
			Iterator it = dobj.getRows(table);
			while (it.hasNext()) {
				Row row = (Row) it.next();
				for (Map.Entry<String, Object> e : rowData.entrySet()) {
					row.set(e.getKey(), e.getValue());
				}
				dobj.updateRow(row);
			}
			DataAccess.update(dobj);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.update() :: " + table, ex);
		}
	}

	@Override
	public void deleteRecord(String table, Map<String, Object> criteria, Object service) {
		try {
			// Failures are only logged; the caller is not told whether anything was deleted.
			DataAccess.delete(table, mapToCriteria(table, criteria));
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.deleteRecord() :: " + table, ex);
		}
	}

	@Override
	public void addRecord(String table, Map<String, Object> rowData, Object service) {
		// Same insert as addAndFetchRecord with the stored row discarded, so a failure shows only
		// in the log.
		addAndFetchRecord(table, rowData, service);
	}

	@Override
	public Map<String, Object> addAndFetchRecord(String table, Map<String, Object> rowData, Object service) {
		try {
			DataObject dobj = DataAccess.constructDataObject();
			Row row = new Row(table);
			for (Map.Entry<String, Object> e : rowData.entrySet()) {
				row.set(e.getKey(), e.getValue());
			}
			dobj.addRow(row);
			// Reads the row back from the DataObject that add returns, so the map includes values
			// generated on insert such as a new ID; null on failure.
			return rowToMap(DataAccess.add(dobj).getRow(table));
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.addAndFetchRecord() :: " + table, ex);
			return null;
		}
	}

	@Override
	public void addRecords(String table, List<Map<String, Object>> rowdata, Object service) {
		// Each row is inserted separately, so a failed row is logged and the remaining rows are
		// still added.
		for (Map<String, Object> row : rowdata) {
			addRecord(table, row, service);
		}
	}

	@Override
	public List<Map<String, Object>> queryRecordWithColumns(String table, List<String> columns, Object service) {
		try {
			SelectQuery sq = new SelectQueryImpl(new Table(table));
			// Only the listed columns are selected; the list must not be null.
			for (String column : columns) {
				sq.addSelectColumn(new Column(table, column));
			}
			return rowsOf(DataAccess.get(sq), table);
		} catch (DataAccessException ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.queryRecordWithColumns() :: " + table, ex);
			return new ArrayList<>();
		}
	}

	/** Adds the primary row, then the foreign row with foreignKey_Column set to the primary's ID. */
	@Override
	public Map<String, Object> addRecordToPrimaryAndForeignTables(String primaryTable, String foreignTable, String foreignKey_Column, Map<String, Map<String, Object>> rowDataPerTable, Object service) {
		// The primary row is added first because the foreign row needs its generated "ID", so the
		// primary table must have a column named ID.
		Map<String, Object> primary = addAndFetchRecord(primaryTable, rowDataPerTable.get(primaryTable), service);
		// No foreign row is added when the primary insert failed or there is no data for the
		// foreign table; a failed foreign insert is only logged and the primary row stays.
		if (primary != null && rowDataPerTable.get(foreignTable) != null) {
			// Copies the foreign data so setting the key column leaves the caller's map unchanged.
			Map<String, Object> foreign = new HashMap<>(rowDataPerTable.get(foreignTable));
			foreign.put(foreignKey_Column, primary.get("ID")); //No I18N
			addRecord(foreignTable, foreign, service);
		}
		return primary;
	}

	/** The relationship types of this server, name to ID, that can be mapped to the product's. */
	public Map<String, Long> getOPMRelationshipTypesForTPI(String productName) {
		Map<String, Long> result = new HashMap<>();
		// getQueryOutput upper-cases column labels, so these keys match whatever case the database
		// reports; a TYPE_NAME seen twice keeps the later ID. productName is passed only as the
		// service argument.
		for (Map<String, Object> r : getQueryOutput("SELECT RELATIONSHIP_TYPE_ID, TYPE_NAME FROM RELATIONSHIP_TYPE", null, productName)) { //No I18N
			result.put(String.valueOf(r.get("TYPE_NAME")), ((Number) r.get("RELATIONSHIP_TYPE_ID")).longValue()); //No I18N
		}
		return result;
	}

	/**
	 * The ID of the settings stored under SDPODConstants.SDPOD_PRODUCT_NAME, or null when they are
	 * absent or cannot be read; each call re-reads the settings.
	 */
	private Long cloudDeskID() {
		TPISettings settings = getTPISerivce(SDPODConstants.SDPOD_PRODUCT_NAME);
		return settings != null ? settings.getId() : null;
	}

	/** The relationship type IDs mapped to the cloud service desk's types. */
	public List<Long> getAllTPIRelationshipTypeMapping() {
		List<Long> result = new ArrayList<>();
		for (Map<String, Object> r : getQueryOutput("SELECT RELATIONSHIP_TYPE_ID FROM ITOM_TPI_RELATIONSHIP_TYPE_MAPPING WHERE TPIID = ?", new ArrayList<>(Arrays.asList(cloudDeskID())), null)) { //No I18N
			result.add(((Number) r.get("RELATIONSHIP_TYPE_ID")).longValue()); //No I18N
		}
		return result;
	}

	/** Maps the relationship type to the cloud service desk's type and its inverse ("-1" for none). */
	public void addTPIRelationshipTypeMapping(long relationshipTypeID, String tpiRelationshipTypeID, String tpiInverseTypeID) {
		Map<String, Object> row = new HashMap<>();
		row.put("TPIID", cloudDeskID()); //No I18N
		row.put("RELATIONSHIP_TYPE_ID", relationshipTypeID); //No I18N
		row.put("TPI_RELATIONSHIP_TYPE_ID", tpiRelationshipTypeID); //No I18N
		row.put("TPI_INVERSE_TYPE_ID", tpiInverseTypeID); //No I18N
		addRecord("ITOM_TPI_RELATIONSHIP_TYPE_MAPPING", row, null); //No I18N
	}

	/** Runs a query given in the code with its values as parameters. */
	@Override
	public List<Map<String, Object>> getQueryOutput(String query, List<Object> param, Object service) {
		List<Map<String, Object>> list = new ArrayList<>();
		// try-with-resources closes the statement and then the connection, also on failure.
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(query)) {
			// Parameters are bound 1-based in list order, one per "?"; a null list binds none.
			for (int i = 0; param != null && i < param.size(); i++) {
				ps.setObject(i + 1, param.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					// Each row keeps the result's column order, keyed by upper-cased label: a
					// label type_name becomes TYPE_NAME.
					for (int c = 1; c <= md.getColumnCount(); c++) {
						row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
					}
					list.add(row);
				}
			}
		} catch (Exception ex) {
			TPILOGERR.log(Level.WARNING, "TPIDao.getQueryOutput()", ex);
		}
		return list;
	}
}
