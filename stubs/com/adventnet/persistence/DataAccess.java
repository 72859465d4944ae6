// Stand-in for the persistence platform's data access (com.adventnet.persistence.DataAccess): reads rows of a query
// into a DataObject, and writes the adds, changes and deletes of a DataObject (or an UpdateQuery/DeleteQuery) to
// PostgreSQL, every value bound as a parameter. Each write runs in one database transaction, or in the thread's
// transaction where one was begun through getTransactionManager(). After a write, the rows written are published
// as OperationInfo messages (one per kind of change) on the module framework's "DataModelTopic".
package com.adventnet.persistence;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.LocalTransactionManager;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.transaction.TransactionManager;

public final class DataAccess {
	private DataAccess() {
	}

	public static DataObject constructDataObject() {
		return new WritableDataObject();
	}

	public static TransactionManager getTransactionManager() {
		return LocalTransactionManager.getInstance();
	}

	private static TableDefinition definition(String table) throws DataAccessException {
		try {
			return MetaDataUtil.getTableDefinitionByName(table);
		} catch (MetaDataException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private static TableDefinition existing(String table) throws DataAccessException {
		TableDefinition td = definition(table);
		if (td == null) {
			throw new DataAccessException("Unknown table " + table + " (not in conf/schema.sql)");
		}
		return td;
	}

	// ---------------------------------------------------------------- reads

	/**
	 * The rows the query selects, per table (per alias, for a table the query names under an alias); a table's
	 * columns "*" stand for all its columns. The DataObject keeps the query's joins to relate its rows.
	 */
	public static DataObject get(SelectQuery query) throws DataAccessException {
		SelectQuery q = (SelectQuery) query.clone();
		Map<String, String> aliasToTable = new HashMap<>();
		for (Table t : query.getTableList()) {
			aliasToTable.put(t.getTableAlias().toLowerCase(), t.getTableName());
		}
		List<Column> cols = new ArrayList<>();
		for (Column c : query.getSelectColumns()) {
			if (c.getFunction() != null || c instanceof DerivedColumn) {
				continue;
			}
			if ("*".equals(c.getColumnName())) {
				for (Table t : query.getTableList()) {
					if (c.getTableAlias() == null || c.getTableAlias().equalsIgnoreCase(t.getTableAlias())) {
						for (String n : existing(t.getTableName()).getColumnNames()) {
							cols.add(new Column(t.getTableAlias(), n));
						}
					}
				}
			} else {
				cols.add(c);
			}
		}
		for (Column c : new ArrayList<>(q.getSelectColumns())) {
			q.removeSelectColumn(c);
		}
		q.addSelectColumns(cols);
		WritableDataObject d = new WritableDataObject();
		if (cols.isEmpty()) {
			return d;
		}
		// result column -> (table alias, column name)
		List<String> tableOf = new ArrayList<>();
		List<String> nameOf = new ArrayList<>();
		for (Column c : cols) {
			String alias = c.getTableAlias() == null ? query.getTableList().get(0).getTableAlias() : c.getTableAlias();
			String table = aliasToTable.getOrDefault(alias.toLowerCase(), alias);
			tableOf.add(alias.toLowerCase());
			String n = c.getColumnName();
			TableDefinition td = definition(table);
			if (n == null && td != null && c.getColumnIndex() >= 1 && c.getColumnIndex() <= td.getColumnNames().size()) {
				n = td.getColumnNames().get(c.getColumnIndex() - 1);
			} else if (n != null && td != null && td.getColumnDefinitionByName(n) != null) {
				n = td.getColumnDefinitionByName(n).getColumnName();
			}
			nameOf.add(n);
		}
		Map<String, Set<List<Object>>> seen = new HashMap<>();
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().prepareSelect(c, q);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				for (Table t : query.getTableList()) {
					String alias = t.getTableAlias().toLowerCase();
					Row row = new Row(t.getTableName());
					if (!t.getTableAlias().equalsIgnoreCase(t.getTableName())) {
						row.alias = t.getTableAlias();
					}
					boolean any = false;
					for (int i = 0; i < cols.size(); i++) {
						if (tableOf.get(i).equals(alias)) {
							Object v = value(rs, i + 1);
							any |= v != null;
							row.load(nameOf.get(i), v);
						}
					}
					if (!any) {
						continue;
					}
					row.markClean();
					List<String> pk = row.getPKColumns();
					List<Object> key = new ArrayList<>();
					if (pk.isEmpty() || !pk.stream().allMatch(row::hasValue)) {
						key.addAll(row.getValues());
						key.add(row.getColumns());
					} else {
						for (String p : pk) {
							key.add(row.get(p));
						}
					}
					if (seen.computeIfAbsent(alias, x -> new HashSet<>()).add(key)) {
						d.addLoaded(row);
					}
				}
			}
		} catch (SQLException | QueryConstructionException e) {
			throw new DataAccessException("Query failed: " + query + ": " + e.getMessage(), e);
		}
		d.addJoins(query.getJoins());
		return d;
	}

	/** All columns of the rows of a table that match the criteria (all rows for a null criteria). */
	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQuery q = new SelectQueryImpl(new Table(tableName));
		q.addSelectColumn(new Column(tableName, "*"));
		q.setCriteria(criteria);
		return get(q);
	}

	/** The rows of a table whose columns hold the values set in the condition row (its key, typically; see get(String, List)). */
	public static DataObject get(String tableName, Row condition) throws DataAccessException {
		if (!condition.getTableName().equalsIgnoreCase(tableName)) {
			return get(tableName, java.util.Collections.singletonList(condition));
		}
		return get(tableName, QueryConstructor.formCriteria(condition));
	}

	/**
	 * The rows of a table that hold the values set in any of the condition rows (their keys, typically). A condition
	 * row of another table (a dominant table's key row, say) selects the rows of the table related to it along a
	 * foreign key.
	 */
	public static DataObject get(String tableName, List conditions) throws DataAccessException {
		Criteria c = null;
		List<String> tables = new ArrayList<>();
		tables.add(tableName);
		for (Object r : conditions) {
			String t = ((Row) r).getTableName();
			if (tables.stream().noneMatch(t::equalsIgnoreCase)) {
				tables.add(t);
			}
			Criteria e = QueryConstructor.formCriteria((Row) r);
			c = c == null ? e : c.or(e);
		}
		if (c == null) {
			return constructDataObject();
		}
		if (tables.size() == 1) {
			return get(tableName, c);
		}
		SelectQuery q = QueryConstructor.get(tables, tables.subList(1, tables.size()), c);
		for (Column col : new ArrayList<>(q.getSelectColumns())) {
			q.removeSelectColumn(col);
		}
		q.addSelectColumn(new Column(tableName, "*"));
		return get(q);
	}

	/** The rows of the listed tables matching the criteria, the tables joined along their foreign keys. */
	public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
		return get(QueryConstructor.get(tableNames, criteria));
	}

	/** As get(List, Criteria); the optional tables are LEFT joined (see QueryConstructor). */
	public static DataObject get(List tableNames, List optionalTableNames, Criteria criteria) throws DataAccessException {
		return get(QueryConstructor.get(tableNames, optionalTableNames, criteria));
	}

	/** The rows of the listed tables related to the given row (of one of them), by its set values. */
	public static DataObject get(List tableNames, Row condition) throws DataAccessException {
		return get(tableNames, QueryConstructor.formCriteria(condition));
	}


	/** The rows of a personality's tables for the dominant rows matching the criteria (optional tables LEFT joined). */
	public static DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException {
		return getForPersonalities(java.util.Collections.singletonList(personality), new ArrayList<>(), criteria);
	}

	/** The rows of a personality's tables for the dominant row whose values the given row holds (its key, typically). */
	public static DataObject getForPersonality(String personality, Row row) throws DataAccessException {
		return getForPersonality(personality, QueryConstructor.formCriteria(row));
	}

	/** As getForPersonality(String, Row), for any of the given rows. */
	public static DataObject getForPersonality(String personality, List rows) throws DataAccessException {
		Criteria c = null;
		for (Object r : rows) {
			Criteria e = QueryConstructor.formCriteria((Row) r);
			c = c == null ? e : c.or(e);
		}
		if (c == null) {
			return constructDataObject();
		}
		return getForPersonality(personality, c);
	}

	/** The rows of the tables of all the personalities for the given row. */
	public static DataObject getForPersonalities(List personalities, Row row) throws DataAccessException {
		return getForPersonalities(personalities, new ArrayList<>(), QueryConstructor.formCriteria(row));
	}

	/** As getForPersonalities(List, Row); the tables of the optional personalities are all LEFT joined. */
	public static DataObject getForPersonalities(List personalities, List optionalPersonalities, Row row) throws DataAccessException {
		return getForPersonalities(personalities, optionalPersonalities, QueryConstructor.formCriteria(row));
	}

	private static DataObject getForPersonalities(List personalities, List optionalPersonalities, Criteria criteria)
			throws DataAccessException {
		List<String> all = new ArrayList<>();
		List<String> optional = new ArrayList<>();
		try {
			for (Object p : personalities) {
				String name = (String) p;
				List<String> mandatory = PersonalityConfigurationUtil.getMandatoryConstituentTables(name);
				boolean allOptional = optionalPersonalities.contains(name);
				for (String t : PersonalityConfigurationUtil.getConstituentTables(name)) {
					if (all.stream().noneMatch(t::equalsIgnoreCase)) {
						all.add(t);
						if (allOptional || !mandatory.contains(t)) {
							optional.add(t);
						}
					}
				}
			}
		} catch (IllegalArgumentException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		return get(QueryConstructor.get(all, optional, criteria));
	}

	/** The personalities dominated by the row's table for which the row has rows in every mandatory table. */
	public static List<String> getDominantPersonalities(Row row) throws DataAccessException {
		List<String> l = new ArrayList<>();
		for (String p : PersonalityConfigurationUtil.getPersonalitiesDominatedBy(row.getTableName())) {
			DataObject d = getForPersonality(p, row);
			boolean all = true;
			for (String t : PersonalityConfigurationUtil.getMandatoryConstituentTables(p)) {
				all &= d.containsTable(t);
			}
			if (all) {
				l.add(p);
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- writes

	private interface Work<T> {
		T run(Connection c) throws SQLException, DataAccessException, QueryConstructionException;
	}

	/** The rows written by the current write() of this thread, per ActionInfo operation, and the tables written by condition. */
	private static final ThreadLocal<Map<Integer, WritableDataObject>> WRITTEN = new ThreadLocal<>();
	private static final ThreadLocal<Map<Integer, Set<String>>> BULK = new ThreadLocal<>();
	public static final String TOPIC = "DataModelTopic";

	private static void written(int operation, Row row) {
		Map<Integer, WritableDataObject> m = WRITTEN.get();
		if (m != null) {
			m.computeIfAbsent(operation, k -> new WritableDataObject()).addLoaded(row);
		}
	}

	private static void writtenBulk(int operation, String table) {
		Map<Integer, Set<String>> m = BULK.get();
		if (m != null) {
			m.computeIfAbsent(operation, k -> new java.util.LinkedHashSet<>()).add(table);
		}
	}

	/** Publishes what the last write changed to the listeners of DataModelTopic; a failing listener does not undo the write. */
	private static void publish(Map<Integer, WritableDataObject> rows, Map<Integer, Set<String>> bulk) {
		java.util.Properties properties = com.adventnet.persistence.internal.Operation.takeMessageProperties();
		Set<Integer> ops = new java.util.TreeSet<>(rows.keySet());
		ops.addAll(bulk.keySet());
		for (Integer op : ops) {
			WritableDataObject d = rows.getOrDefault(op, new WritableDataObject());
			List<String> tables = new ArrayList<>(d.getTableNames());
			List<String> bulkTables = new ArrayList<>(bulk.getOrDefault(op, new HashSet<>()));
			tables.addAll(bulkTables);
			try {
				com.adventnet.mfw.message.Messenger.publish(TOPIC, new OperationInfo(op, d, tables, bulkTables, properties));
			} catch (Exception e) {
				java.util.logging.Logger.getLogger(DataAccess.class.getName()).log(java.util.logging.Level.SEVERE,
						"A listener of " + TOPIC + " failed on a change of " + tables, e);
			}
		}
	}

	private static <T> T write(Work<T> work) throws DataAccessException {
		if (WRITTEN.get() != null) {
			return writeNow(work);
		}
		WRITTEN.set(new HashMap<>());
		BULK.set(new HashMap<>());
		Map<Integer, WritableDataObject> rows;
		Map<Integer, Set<String>> bulk;
		T t;
		try {
			t = writeNow(work);
			rows = WRITTEN.get();
			bulk = BULK.get();
		} finally {
			WRITTEN.remove();
			BULK.remove();
		}
		publish(rows, bulk);
		return t;
	}

	private static <T> T writeNow(Work<T> work) throws DataAccessException {
		try (Connection c = RelationalAPI.getInstance().getConnection()) {
			boolean own = c.getAutoCommit();
			if (own) {
				c.setAutoCommit(false);
			}
			try {
				T t = work.run(c);
				if (own) {
					c.commit();
				}
				return t;
			} catch (SQLException | DataAccessException | QueryConstructionException | RuntimeException e) {
				if (own) {
					c.rollback();
				}
				throw e;
			} finally {
				if (own) {
					c.setAutoCommit(true);
				}
			}
		} catch (SQLException | QueryConstructionException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** Inserts the new rows of the DataObject; generated values are filled into the rows. */
	public static DataObject add(DataObject dataObject) throws DataAccessException {
		WritableDataObject d = (WritableDataObject) dataObject;
		write(c -> {
			for (Row r : masterFirst(d.allRows())) {
				if (!r.persisted) {
					insert(c, r);
				}
			}
			return null;
		});
		return dataObject;
	}

	/** Inserts the rows of an InsertQueryImpl. */
	public static void add(InsertQueryImpl query) throws DataAccessException {
		write(c -> {
			for (Row r : query.getRows()) {
				insert(c, r);
			}
			return null;
		});
	}

	/** Writes the values of a row read before (found by its key) to the database. */
	public static void update(Row row) throws DataAccessException {
		write(c -> {
			if (!row.isChanged()) {
				row.markAsDirty(0);
			}
			updateRow(c, row);
			return null;
		});
	}

	/** Writes all that changed in the DataObject: deleted rows, new rows, changed columns. */
	public static DataObject update(DataObject dataObject) throws DataAccessException {
		WritableDataObject d = (WritableDataObject) dataObject;
		write(c -> {
			for (Row r : d.deletedRows()) {
				deleteRow(c, r);
			}
			for (Row r : masterFirst(d.allRows())) {
				if (!r.persisted) {
					insert(c, r);
				} else if (r.isChanged()) {
					updateRow(c, r);
				}
			}
			d.deletedRows().clear();
			return null;
		});
		return dataObject;
	}

	/** Runs an UPDATE; returns the number of rows changed. */
	public static int update(UpdateQuery query) throws DataAccessException {
		CacheManager.getCacheRepository().tableChanged(query.getTableName());
		return write(c -> {
			writtenBulk(ActionInfo.UPDATE, query.getTableName());
			try (PreparedStatement ps = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().prepareUpdate(c, query)) {
				return ps.executeUpdate();
			}
		});
	}

	/** Adds or changes columns of a table. */
	public static void alterTable(com.adventnet.ds.query.AlterTableQuery query) throws DataAccessException {
		write(c -> {
			try (java.sql.Statement st = c.createStatement()) {
				st.execute(RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().getSQLForAlterTable(query));
			}
			return null;
		});
		MetaDataUtil.clear();
	}

	/** Runs the UPDATEs in one transaction. */
	public static void update(List<UpdateQuery> queries) throws DataAccessException {
		write(c -> {
			for (UpdateQuery q : queries) {
				CacheManager.getCacheRepository().tableChanged(q.getTableName());
				writtenBulk(ActionInfo.UPDATE, q.getTableName());
				try (PreparedStatement ps = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().prepareUpdate(c, q)) {
					ps.executeUpdate();
				}
			}
			return null;
		});
	}

	/** Deletes the rows of the criteria's table that match it; returns the number deleted. */
	public static int delete(Criteria criteria) throws DataAccessException {
		Criteria c = criteria;
		while (c.getOperator() != null) {
			c = c.getLeftCriteria();
		}
		return delete(c.getColumn().getTableAlias(), criteria);
	}

	public static int delete(String tableName, Criteria criteria) throws DataAccessException {
		DeleteQuery q = new DeleteQueryImpl(tableName);
		q.setCriteria(criteria);
		return delete(q);
	}

	public static int delete(DeleteQuery query) throws DataAccessException {
		CacheManager.getCacheRepository().tableChanged(query.getTableName());
		return write(c -> {
			writtenBulk(ActionInfo.DELETE, query.getTableName());
			try (PreparedStatement ps = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().prepareDelete(c, query)) {
				return ps.executeUpdate();
			}
		});
	}

	/** Deletes the row with the key of the given one (all its values where the table has no key). */
	public static void delete(Row row) throws DataAccessException {
		write(c -> {
			deleteRow(c, row);
			return null;
		});
	}

	/** Fills the generated key columns of the new rows with values drawn from their sequences, without writing the rows. */
	public static DataObject fillGeneratedValues(DataObject dataObject) throws DataAccessException {
		WritableDataObject d = (WritableDataObject) dataObject;
		write(c -> {
			for (Row r : d.allRows()) {
				if (r.persisted) {
					continue;
				}
				for (ColumnDefinition cd : existing(r.getTableName()).getColumnList()) {
					if (!cd.isGenerated()) {
						continue;
					}
					Object v = r.get(cd.getColumnName());
					if (v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() == null) {
						try (PreparedStatement ps = c.prepareStatement("SELECT nextval(pg_get_serial_sequence(?, ?))")) {
							ps.setString(1, r.getTableName().toLowerCase());
							ps.setString(2, cd.getColumnName().toLowerCase());
							try (ResultSet rs = ps.executeQuery()) {
								rs.next();
								((UniqueValueHolder) v).setValue(rs.getLong(1));
							}
						}
					}
				}
			}
			return null;
		});
		return dataObject;
	}

	/** The rows, those of a table referred to by a foreign key before those of the referring table. */
	private static List<Row> masterFirst(List<Row> rows) throws DataAccessException {
		java.util.LinkedHashMap<String, List<Row>> byTable = new java.util.LinkedHashMap<>();
		for (Row r : rows) {
			byTable.computeIfAbsent(r.getTableName().toLowerCase(), k -> new ArrayList<>()).add(r);
		}
		List<Row> out = new ArrayList<>();
		Set<String> done = new HashSet<>();
		for (String t : byTable.keySet()) {
			visit(t, byTable, done, new HashSet<>(), out);
		}
		return out;
	}

	private static void visit(String table, Map<String, List<Row>> byTable, Set<String> done, Set<String> path, List<Row> out)
			throws DataAccessException {
		if (done.contains(table) || !path.add(table)) {
			return;
		}
		for (com.adventnet.db.persistence.metadata.ForeignKeyDefinition fk : existing(table).getForeignKeyList()) {
			String master = fk.getMasterTableName().toLowerCase();
			if (byTable.containsKey(master) && !master.equals(table)) {
				visit(master, byTable, done, path, out);
			}
		}
		done.add(table);
		out.addAll(byTable.get(table));
	}

	private static void insert(Connection c, Row r) throws SQLException, DataAccessException {
		TableDefinition td = existing(r.getTableName());
		CacheManager.getCacheRepository().tableChanged(r.getTableName());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<>();
		List<UniqueValueHolder> own = new ArrayList<>();
		for (Map.Entry<String, Object> e : r.rawValues().entrySet()) {
			// the row's own generated value, given to another of its columns too (RESOURCENAME = RESOURCEID, say):
			// taken from the column's sequence before the insert
			Object v = e.getValue();
			String col = r.nameOf(e.getKey());
			if (!(v instanceof UniqueValueHolder) || ((UniqueValueHolder) v).getValue() != null || ((UniqueValueHolder) v).isFor(r.getTableName(), col)) {
				continue;
			}
			for (Map.Entry<String, Object> g : r.rawValues().entrySet()) {
				String gen = r.nameOf(g.getKey());
				if (g.getValue() == v && ((UniqueValueHolder) v).isFor(r.getTableName(), gen)) {
					try (PreparedStatement ps = prepare(c, "SELECT nextval(pg_get_serial_sequence(?, ?))",
							java.util.Arrays.asList(r.getTableName().toLowerCase(), gen.toLowerCase()));
							ResultSet rs = ps.executeQuery()) {
						rs.next();
						((UniqueValueHolder) v).setValue(rs.getObject(1));
					}
				}
			}
		}
		for (Map.Entry<String, Object> e : r.rawValues().entrySet()) {
			String col = r.nameOf(e.getKey());
			Object v = e.getValue();
			if (v instanceof UniqueValueHolder) {
				UniqueValueHolder h = (UniqueValueHolder) v;
				if (h.getValue() == null) {
					if (h.isFor(r.getTableName(), col)) {
						own.add(h);
						continue;
					}
					throw new DataAccessException("Row " + r + " takes a generated value of a row not written before it");
				}
				v = h.getValue();
			}
			if (v == null) {
				continue;
			}
			ColumnDefinition cd = td.getColumnDefinitionByName(col);
			if (cd == null) {
				throw new DataAccessException("Table " + td.getTableName() + " has no column " + col);
			}
			names.append(names.length() == 0 ? "" : ", ").append(SQLGenerator.ident(col));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			values.add(SQLGenerator.coerce(v, cd));
		}
		String sql = "INSERT INTO " + SQLGenerator.ident(r.getTableName())
				+ (names.length() == 0 ? " DEFAULT VALUES" : " (" + names + ") VALUES (" + marks + ")") + " RETURNING *";
		try (PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
			rs.next();
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				ColumnDefinition cd = td.getColumnDefinitionByName(md.getColumnName(i));
				Object v = value(rs, i);
				r.load(cd == null ? md.getColumnName(i) : cd.getColumnName(), v);
				for (UniqueValueHolder h : own) {
					if (cd != null && h.isFor(r.getTableName(), cd.getColumnName())) {
						h.setValue(v);
					}
				}
			}
		}
		r.markClean();
		written(ActionInfo.INSERT, r);
	}

	private static void updateRow(Connection c, Row r) throws SQLException, DataAccessException {
		TableDefinition td = existing(r.getTableName());
		CacheManager.getCacheRepository().tableChanged(r.getTableName());
		StringBuilder sql = new StringBuilder("UPDATE ").append(SQLGenerator.ident(r.getTableName())).append(" SET ");
		List<Object> values = new ArrayList<>();
		boolean first = true;
		for (String col : r.getChangedColumns()) {
			sql.append(first ? "" : ", ").append(SQLGenerator.ident(col)).append(" = ?");
			values.add(SQLGenerator.coerce(r.get(col), td.getColumnDefinitionByName(col)));
			first = false;
		}
		keyCondition(sql, values, r, td, true);
		try (PreparedStatement ps = prepare(c, sql.toString(), values)) {
			ps.executeUpdate();
		}
		r.markClean();
		written(ActionInfo.UPDATE, r);
	}

	private static void deleteRow(Connection c, Row r) throws SQLException, DataAccessException {
		TableDefinition td = existing(r.getTableName());
		CacheManager.getCacheRepository().tableChanged(r.getTableName());
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(SQLGenerator.ident(r.getTableName()));
		List<Object> values = new ArrayList<>();
		keyCondition(sql, values, r, td, true);
		try (PreparedStatement ps = prepare(c, sql.toString(), values)) {
			ps.executeUpdate();
		}
		written(ActionInfo.DELETE, r);
	}

	/** WHERE on the row's key as read (all its read values where the table has no key). */
	private static void keyCondition(StringBuilder sql, List<Object> values, Row r, TableDefinition td, boolean original)
			throws DataAccessException {
		List<String> cols = td.getPrimaryKey() != null ? td.getPrimaryKey().getColumnList() : r.getColumns();
		if (cols.isEmpty()) {
			throw new DataAccessException("Row " + r + " has no values to find it by");
		}
		sql.append(" WHERE ");
		boolean first = true;
		for (String col : cols) {
			Object v = original ? r.getOriginalValue(col) : r.get(col);
			if (v instanceof UniqueValueHolder) {
				v = ((UniqueValueHolder) v).getValue();
			}
			sql.append(first ? "" : " AND ").append(SQLGenerator.ident(col));
			if (v == null) {
				if (td.getPrimaryKey() != null) {
					throw new DataAccessException("Row " + r + " has no value for its key column " + col);
				}
				sql.append(" IS NULL");
			} else {
				sql.append(" = ?");
				values.add(SQLGenerator.coerce(v, td.getColumnDefinitionByName(col)));
			}
			first = false;
		}
	}

	/** A column's value as read; a BLOB (bytea) is handed out as a stream of its bytes, as the platform does. */
	private static Object value(ResultSet rs, int column) throws SQLException {
		Object v = rs.getObject(column);
		return v instanceof byte[] ? new java.io.ByteArrayInputStream((byte[]) v) : v;
	}

	private static PreparedStatement prepare(Connection c, String sql, List<Object> values) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}
}
