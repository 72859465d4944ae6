// Stand-in for the persistence platform's DataObject implementation (com.adventnet.persistence.WritableDataObject).
// Rows are kept per table (per table alias, for a table a query read under an alias) in the order added; rows of a
// table are told apart by their primary key (as the database's catalogue names it), or by all their values where the
// table has none. A DataObject read by a query keeps the query's joins, which relate its rows as foreign keys do.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class WritableDataObject implements DataObject {
	/** upper-case table name -> rows */
	private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<>();
	private LinkedHashMap<String, String> tableNames = new LinkedHashMap<>();
	/** rows read from the database and deleted here, in the order deleted */
	private List<Row> deleted = new ArrayList<>();
	/** kind -> table -> actions, see getActionsFor */
	private Map<String, Map<String, List<ActionInfo>>> actionsByKind;
	/** the joins of the query that read the rows */
	private List<Join> joins = new ArrayList<>();

	public WritableDataObject() {
	}

	private List<Row> rows(String tableName) {
		List<Row> l = tables.get(tableName.toUpperCase());
		return l == null ? new ArrayList<>() : l;
	}

	/** All rows, table after table. */
	List<Row> allRows() {
		List<Row> l = new ArrayList<>();
		for (List<Row> rs : tables.values()) {
			l.addAll(rs);
		}
		return l;
	}

	List<Row> deletedRows() {
		return deleted;
	}

	/** Keeps the joins of the query that read the rows, to relate them (see getRow(String, Row)). */
	void addJoins(List<Join> queryJoins) {
		for (Join j : queryJoins) {
			if (!joins.contains(j)) {
				joins.add(j);
			}
		}
	}

	/** Adds a row read from the database. */
	void addLoaded(Row row) {
		String k = row.tableKey().toUpperCase();
		tableNames.putIfAbsent(k, row.tableKey());
		tables.computeIfAbsent(k, x -> new ArrayList<>()).add(row);
	}

	/** The row of the table that has the same primary key as the given one (the same values where no key). */
	public Row findRow(Row row) {
		for (Row r : rows(row.tableKey())) {
			if (r == row || sameKey(r, row)) {
				return r;
			}
		}
		return null;
	}

	private static boolean sameKey(Row a, Row b) {
		List<String> pk = a.getPKColumns();
		if (pk.isEmpty()) {
			return a.equals(b);
		}
		for (String c : pk) {
			if (!b.hasValue(c) || !Objects.equals(a.get(c), b.get(c))) {
				return false;
			}
		}
		return true;
	}

	public void addRow(Row row) throws DataAccessException {
		if (row == null) {
			throw new DataAccessException("Row is null");
		}
		if (row.persisted && findRow(row) != null) {
			throw new DataAccessException("Row already present: " + row);
		}
		addLoaded(row);
	}

	public void updateRow(Row row) throws DataAccessException {
		Row r = findRow(row);
		if (r == null) {
			throw new DataAccessException("No such row to update in the DataObject: " + row);
		}
		if (r != row) {
			for (String c : row.getColumns()) {
				if (!Objects.equals(r.get(c), row.get(c))) {
					r.set(c, row.get(c));
				}
			}
		}
	}

	public void updateBlindly(Row row) throws DataAccessException {
		Row r = findRow(row);
		if (r != null) {
			updateRow(row);
			return;
		}
		Row u = new Row(row.getTableName());
		u.alias = row.alias;
		List<String> pk = row.getPKColumns();
		for (String c : pk) {
			u.load(c, row.get(c));
		}
		u.markClean();
		for (String c : row.getColumns()) {
			if (!pk.stream().anyMatch(c::equalsIgnoreCase)) {
				u.set(c, row.get(c));
			}
		}
		addLoaded(u);
	}

	public void deleteRow(Row row) throws DataAccessException {
		Row r = findRow(row);
		if (r == null) {
			throw new DataAccessException("No such row to delete in the DataObject: " + row);
		}
		rows(r.tableKey()).remove(r);
		if (r.persisted) {
			deleted.add(r);
		}
	}

	public void deleteRows(String tableName, Criteria criteria) throws DataAccessException {
		for (Row r : matching(tableName, criteria)) {
			deleteRow(r);
		}
	}

	public void deleteRows(String tableName, Row condition) throws DataAccessException {
		for (Row r : matching(tableName, condition)) {
			deleteRow(r);
		}
	}

	private List<Row> matching(String tableName, Criteria criteria) {
		List<Row> l = new ArrayList<>();
		for (Row r : rows(tableName)) {
			// a column of another table is compared on the rows of it related to this one, where there are such
			if (criteria == null || criteria.matches(t -> t == null || t.equalsIgnoreCase(tableName) || t.equalsIgnoreCase(r.getTableName()) || rows(t).isEmpty()
					? List.of(r) : related(r, null).getOrDefault(t.toUpperCase(), List.of(r)))) {
				l.add(r);
			}
		}
		return l;
	}

	/**
	 * The rows of the table (or table alias) that the condition row selects: for a row of the same table, those
	 * holding its set values; for a row of another table, those related to it by a join of the query that read them,
	 * or else by a foreign key between the two tables (either way round), or else by the other row's key columns.
	 */
	private List<Row> matching(String tableName, Row condition) {
		if (condition == null) {
			return new ArrayList<>(rows(tableName));
		}
		String[] mine;
		String[] other;
		if (condition.tableKey().equalsIgnoreCase(tableName)) {
			mine = condition.getColumns().toArray(new String[0]);
			other = mine;
		} else {
			String[][] pairs = related(tableName, condition);
			mine = pairs[0];
			other = pairs[1];
			if (mine.length == 0) {
				return new ArrayList<>();
			}
		}
		List<Row> l = new ArrayList<>();
		for (Row r : rows(tableName)) {
			boolean ok = true;
			for (int i = 0; i < mine.length && ok; i++) {
				ok = Objects.equals(r.get(mine[i]), condition.get(other[i]));
			}
			if (ok) {
				l.add(r);
			}
		}
		return l;
	}

	/** The table of a table alias of this DataObject (the name itself where it is no alias). */
	private String tableOf(String key) {
		List<Row> l = rows(key);
		if (!l.isEmpty()) {
			return l.get(0).getTableName();
		}
		for (Join j : joins) {
			if (j.getBaseTableAlias().equalsIgnoreCase(key)) {
				return j.getBaseTableName();
			}
			if (j.getReferencedTableAlias().equalsIgnoreCase(key)) {
				return j.getReferencedTableName();
			}
		}
		return key;
	}

	private String[][] related(String tableName, Row condition) {
		String otherKey = condition.tableKey();
		for (Join j : joins) {
			int n = j.getNumberOfColumns();
			boolean forward = j.getReferencedTableAlias().equalsIgnoreCase(tableName) && j.getBaseTableAlias().equalsIgnoreCase(otherKey);
			boolean back = j.getBaseTableAlias().equalsIgnoreCase(tableName) && j.getReferencedTableAlias().equalsIgnoreCase(otherKey);
			if (n > 0 && (forward || back)) {
				String[] mine = new String[n];
				String[] other = new String[n];
				for (int i = 0; i < n; i++) {
					mine[i] = forward ? j.getReferencedTableColumn(i) : j.getBaseTableColumn(i);
					other[i] = forward ? j.getBaseTableColumn(i) : j.getReferencedTableColumn(i);
				}
				return new String[][] { mine, other };
			}
		}
		String table = tableOf(tableName);
		try {
			for (int way = 0; way < 2; way++) {
				String slave = way == 0 ? table : condition.getTableName();
				String master = way == 0 ? condition.getTableName() : table;
				TableDefinition td = MetaDataUtil.getTableDefinitionByName(slave);
				for (ForeignKeyDefinition fk : td == null ? new ArrayList<ForeignKeyDefinition>() : td.getForeignKeyList()) {
					if (fk.getMasterTableName().equalsIgnoreCase(master)) {
						List<ForeignKeyColumnDefinition> cols = fk.getForeignKeyColumns();
						String[] mine = new String[cols.size()];
						String[] other = new String[cols.size()];
						for (int i = 0; i < cols.size(); i++) {
							String local = cols.get(i).getLocalColumnDefinition().getColumnName();
							String ref = cols.get(i).getReferencedColumnDefinition().getColumnName();
							mine[i] = way == 0 ? local : ref;
							other[i] = way == 0 ? ref : local;
						}
						return new String[][] { mine, other };
					}
				}
			}
		} catch (MetaDataException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		String[] key = condition.getPKColumns().toArray(new String[0]);
		return new String[][] { key, key };
	}

	public Iterator getRows(String tableName) {
		return new ArrayList<>(rows(tableName)).iterator();
	}

	public Iterator getRows(String tableName, Criteria criteria) {
		return matching(tableName, criteria).iterator();
	}

	public Iterator getRows(String tableName, Row condition) {
		return matching(tableName, condition).iterator();
	}

	public Row getRow(String tableName) {
		List<Row> l = rows(tableName);
		return l.isEmpty() ? null : l.get(0);
	}

	public Row getRow(String tableName, Criteria criteria) {
		List<Row> l = matching(tableName, criteria);
		return l.isEmpty() ? null : l.get(0);
	}

	public Row getRow(String tableName, Row condition) {
		List<Row> l = matching(tableName, condition);
		return l.isEmpty() ? null : l.get(0);
	}

	public Row getFirstRow(String tableName) throws DataAccessException {
		Row r = getRow(tableName);
		if (r == null) {
			throw new DataAccessException("No row of table " + tableName + " in the DataObject");
		}
		return r;
	}

	public Row getFirstRow(String tableName, Row condition) throws DataAccessException {
		Row r = getRow(tableName, condition);
		if (r == null) {
			throw new DataAccessException("No matching row of table " + tableName + " in the DataObject");
		}
		return r;
	}

	public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
		return getFirstRow(tableName).get(columnName);
	}

	public Object getFirstValue(String tableName, int columnIndex) throws DataAccessException {
		return getFirstRow(tableName).get(columnIndex);
	}

	public Object getValue(String tableName, String columnName, Criteria criteria) {
		Row r = getRow(tableName, criteria);
		return r == null ? null : r.get(columnName);
	}

	public Object getValue(String tableName, String columnName, Row condition) {
		Row r = getRow(tableName, condition);
		return r == null ? null : r.get(columnName);
	}

	public void set(String tableName, String columnName, Object value) throws DataAccessException {
		set(tableName, columnName, value, null);
	}

	public void set(String tableName, String columnName, Object value, Criteria criteria) throws DataAccessException {
		List<Row> l = matching(tableName, criteria);
		if (l.isEmpty()) {
			throw new DataAccessException("No row of table " + tableName + " to set " + columnName + " in");
		}
		for (Row r : l) {
			r.set(columnName, value);
		}
	}

	/** The number of rows of the table; -1 where the DataObject holds none of it (its callers test size(..) == -1 for "none"). */
	public int size(String tableName) {
		List<Row> l = rows(tableName);
		return l.isEmpty() ? -1 : l.size();
	}

	public boolean isEmpty() {
		for (List<Row> l : tables.values()) {
			if (!l.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean containsTable(String tableName) throws DataAccessException {
		return !rows(tableName).isEmpty();
	}

	public List getTableNames() {
		List<String> l = new ArrayList<>();
		for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
			if (!e.getValue().isEmpty()) {
				l.add(tableNames.get(e.getKey()));
			}
		}
		return l;
	}

	/** Adds the rows (and deletes) of another DataObject; a row with the key of one held here replaces its values. */
	public void merge(DataObject dataObject) throws DataAccessException {
		WritableDataObject o = (WritableDataObject) dataObject;
		addJoins(o.joins);
		for (Row r : o.allRows()) {
			Row mine = findRow(r);
			if (mine == null) {
				addLoaded(r);
			} else if (mine != r) {
				updateRow(r);
			}
		}
		deleted.addAll(o.deleted);
	}

	/**
	 * The given row (as held here) with the rows of the listed tables related to it: along foreign keys or the joins
	 * of the query, table by table through the rows of the listed tables.
	 */
	public DataObject getDataObject(List tableNames, Row row) throws DataAccessException {
		WritableDataObject d = new WritableDataObject();
		d.joins = new ArrayList<>(joins);
		Row start = findRow(row);
		Set<String> listed = new LinkedHashSet<>();
		for (Object t : tableNames) {
			listed.add(((String) t).toUpperCase());
		}
		Map<String, List<Row>> related = related(start != null ? start : row, listed);
		for (Object t : tableNames) {
			for (Row r : related.getOrDefault(((String) t).toUpperCase(), new ArrayList<>())) {
				if (r != row || start != null) {
					d.addLoaded(r);
				}
			}
		}
		return d;
	}

	/** The values of a column, row after row. */
	public Iterator get(String tableName, String columnName) {
		List<Object> l = new ArrayList<>();
		for (Row r : rows(tableName)) {
			l.add(r.get(columnName));
		}
		return l.iterator();
	}

	/** The first row of the table joined (by the join's column pairs, either way round) to the given row. */
	public Row getFirstRow(String tableName, Row joinedRow, com.adventnet.ds.query.Join join) throws DataAccessException {
		boolean forward = join.getReferencedTableAlias().equalsIgnoreCase(tableName);
		for (Row r : rows(tableName)) {
			boolean ok = true;
			for (int i = 0; i < join.getNumberOfColumns() && ok; i++) {
				String mine = forward ? join.getReferencedTableColumn(i) : join.getBaseTableColumn(i);
				String other = forward ? join.getBaseTableColumn(i) : join.getReferencedTableColumn(i);
				ok = Objects.equals(r.get(mine), joinedRow.get(other));
			}
			if (ok) {
				return r;
			}
		}
		throw new DataAccessException("No row of table " + tableName + " joined to " + joinedRow);
	}

	/**
	 * The first row of the table that has rows of the join's other table joined to it and that, together with them,
	 * satisfies the criteria; null when none does.
	 */
	public Row getRow(String tableName, Criteria criteria, com.adventnet.ds.query.Join join) {
		boolean forward = join.getReferencedTableAlias().equalsIgnoreCase(tableName);
		String otherTable = forward ? join.getBaseTableAlias() : join.getReferencedTableAlias();
		for (Row r : rows(tableName)) {
			List<Row> joined = new ArrayList<>();
			for (Row o : rows(otherTable)) {
				boolean ok = true;
				for (int i = 0; i < join.getNumberOfColumns() && ok; i++) {
					String mine = forward ? join.getReferencedTableColumn(i) : join.getBaseTableColumn(i);
					String other = forward ? join.getBaseTableColumn(i) : join.getReferencedTableColumn(i);
					ok = Objects.equals(r.get(mine), o.get(other));
				}
				if (ok) {
					joined.add(o);
				}
			}
			if (joined.isEmpty()) {
				continue;
			}
			Map<String, List<Row>> byTable = new LinkedHashMap<>();
			byTable.put(otherTable.toUpperCase(), joined);
			byTable.put(tableName.toUpperCase(), List.of(r));
			if (criteria == null || criteria.matches(t -> t == null ? new ArrayList<>() : byTable.getOrDefault(t.toUpperCase(), new ArrayList<>()))) {
				return r;
			}
		}
		return null;
	}

	public java.util.stream.Stream<Row> getRowsAsStream(String tableName) {
		return new ArrayList<>(rows(tableName)).stream();
	}

	public Row getLastRow(String tableName) throws DataAccessException {
		List<Row> l = rows(tableName);
		if (l.isEmpty()) {
			throw new DataAccessException("No row of table " + tableName + " in the DataObject");
		}
		return l.get(l.size() - 1);
	}

	/** The rows read from the database and changed since. */
	public Iterator getUpdatedRows(String tableName) {
		List<Row> l = new ArrayList<>();
		for (Row r : rows(tableName)) {
			if (r.persisted && r.isChanged()) {
				l.add(r);
			}
		}
		return l.iterator();
	}

	/** The writes pending: ActionInfo of each new, changed and deleted row. */
	public List getOperations() {
		List<ActionInfo> l = new ArrayList<>();
		for (Row r : allRows()) {
			if (!r.persisted) {
				l.add(new ActionInfo(ActionInfo.INSERT, r));
			} else if (r.isChanged()) {
				l.add(new ActionInfo(ActionInfo.UPDATE, r));
			}
		}
		for (Row r : deleted) {
			l.add(new ActionInfo(ActionInfo.DELETE, r));
		}
		return l;
	}

	/**
	 * The pending writes of one kind ("insert", "update" or "delete") by table name, each table with the ActionInfo of
	 * its rows; null when there is none of that kind. The maps are made on the first call and kept with the DataObject,
	 * so that a data-file hook (DefaultDOXMLChangeListener) that drops a table or an action from them drops that write
	 * for the upgrade that applies the diff.
	 */
	public Map getActionsFor(String kind) {
		if (actionsByKind == null) {
			actionsByKind = new HashMap<>();
			for (Object o : getOperations()) {
				ActionInfo a = (ActionInfo) o;
				String k = a.getOperation() == ActionInfo.INSERT ? "insert" : a.getOperation() == ActionInfo.UPDATE ? "update" : "delete";
				actionsByKind.computeIfAbsent(k, x -> new LinkedHashMap<>()).computeIfAbsent(a.getValue().getTableName(), x -> new ArrayList<>()).add(a);
			}
		}
		return actionsByKind.get(kind.toLowerCase());
	}

	/** The names of the tables with a pending write. */
	public List getModifiedTables() {
		Set<String> names = new LinkedHashSet<>();
		for (Object o : getOperations()) {
			names.add(((ActionInfo) o).getValue().getTableName());
		}
		return new ArrayList<>(names);
	}

	/** Forgets the pending writes: the rows are taken as they stand in the database. */
	public void clearOperations() {
		for (Row r : allRows()) {
			r.markClean();
		}
		deleted.clear();
	}

	/** Adds the rows of another DataObject as they are. */
	public void append(DataObject dataObject) {
		WritableDataObject o = (WritableDataObject) dataObject;
		addJoins(o.joins);
		for (Row r : o.allRows()) {
			addLoaded(r);
		}
		deleted.addAll(o.deleted);
	}

	/**
	 * The writes that turn this DataObject into the given one: rows only in the new one are added, rows of both
	 * (by key) take the new values, rows only in this one are deleted. DataAccess.update writes the result.
	 */
	public DataObject diff(DataObject newDataObject) throws DataAccessException {
		WritableDataObject n = (WritableDataObject) newDataObject;
		WritableDataObject d = new WritableDataObject();
		for (Row r : n.allRows()) {
			Row old = findRow(r);
			if (old == null) {
				Row added = new Row(r.getTableName());
				added.alias = r.alias;
				for (String c : r.getColumns()) {
					added.set(c, r.get(c));
				}
				d.addLoaded(added);
				continue;
			}
			Row u = (Row) old.clone();
			u.markClean();
			for (String c : r.getColumns()) {
				if (!Objects.equals(u.get(c), r.get(c))) {
					u.set(c, r.get(c));
				}
			}
			d.addLoaded(u);
		}
		for (Row r : allRows()) {
			if (n.findRow(r) == null) {
				Row gone = (Row) r.clone();
				gone.markClean();
				d.deleted.add(gone);
			}
		}
		return d;
	}

	/**
	 * The rows of the table that, together with the rows related to them (along foreign keys, table by table, through
	 * the rows of this DataObject), satisfy the criteria; each with its related rows.
	 */
	public DataObject getDataObject(String tableName, Criteria criteria) throws DataAccessException {
		WritableDataObject d = new WritableDataObject();
		d.joins = new ArrayList<>(joins);
		for (Row r : rows(tableName)) {
			Map<String, List<Row>> related = related(r, null);
			if (criteria == null || criteria.matches(t -> t == null ? new ArrayList<>() : related.getOrDefault(t.toUpperCase(), new ArrayList<>()))) {
				for (List<Row> l : related.values()) {
					for (Row x : l) {
						if (!d.rows(x.tableKey()).contains(x)) {
							d.addLoaded(x);
						}
					}
				}
			}
		}
		return d;
	}

	/**
	 * The row and the rows related to it, per upper-case table name (or alias), each table reached once; only
	 * through the given upper-case tables where they are given.
	 */
	private Map<String, List<Row>> related(Row row, Set<String> through) {
		LinkedHashMap<String, List<Row>> found = new LinkedHashMap<>();
		found.put(row.tableKey().toUpperCase(), new ArrayList<>(List.of(row)));
		boolean grew = true;
		while (grew) {
			grew = false;
			for (String table : tables.keySet()) {
				if (found.containsKey(table) || through != null && !through.contains(table)) {
					continue;
				}
				List<Row> hits = new ArrayList<>();
				for (List<Row> known : new ArrayList<>(found.values())) {
					for (Row k : known) {
						for (Row h : matching(tableNames.get(table), k)) {
							if (!hits.contains(h)) {
								hits.add(h);
							}
						}
					}
				}
				if (!hits.isEmpty()) {
					found.put(table, hits);
					grew = true;
				}
			}
		}
		return found;
	}

	@Override
	public Object clone() {
		WritableDataObject d = new WritableDataObject();
		// rows not written yet get fresh key place-holders, so the copy and the original are written apart
		Map<UniqueValueHolder, UniqueValueHolder> fresh = new java.util.IdentityHashMap<>();
		for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
			List<Row> l = new ArrayList<>();
			for (Row r : e.getValue()) {
				l.add(r.cloneWithFreshKeys(fresh));
			}
			d.tables.put(e.getKey(), l);
		}
		d.tableNames = new LinkedHashMap<>(tableNames);
		d.joins = new ArrayList<>(joins);
		for (Row r : deleted) {
			d.deleted.add((Row) r.clone());
		}
		return d;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("DataObject{");
		for (Row r : allRows()) {
			sb.append("\n  ").append(r);
		}
		return sb.append(deleted.isEmpty() ? "" : "\n  deleted " + deleted).append("}").toString();
	}
}
