// Stand-in for the persistence platform's row (com.adventnet.persistence.Row): the values of one row of a table, by
// column name (matched without regard to case) or by 1-based column index in the table's definition. A row knows
// whether it is new (to be inserted) or read from the database, and which columns were changed since.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Row implements Serializable, Cloneable {
	private String tableName;
	/** upper-case column name -> value; the names as first given in {@link #names} */
	private LinkedHashMap<String, Object> values = new LinkedHashMap<>();
	private LinkedHashMap<String, String> names = new LinkedHashMap<>();
	private LinkedHashMap<String, Object> originalValues = new LinkedHashMap<>();
	private LinkedHashSet<String> changed = new LinkedHashSet<>();
	boolean persisted;
	/** The alias under which a query read the row (its table joined twice, say); null for the table name. */
	String alias;

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	/** The name a DataObject holds the row under: the alias a query gave its table, else the table name. */
	String tableKey() {
		return alias != null ? alias : tableName;
	}

	private static String key(String column) {
		return column.toUpperCase();
	}

	private TableDefinition definition() {
		try {
			return MetaDataUtil.getTableDefinitionByName(tableName);
		} catch (MetaDataException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private String nameAt(int index) {
		TableDefinition td = definition();
		if (td == null || index < 1 || index > td.getColumnNames().size()) {
			throw new IllegalArgumentException("No column " + index + " in table " + tableName);
		}
		return td.getColumnNames().get(index - 1);
	}

	/**
	 * The value of a column. For a new row, a column whose value the database generates and that is not set yet
	 * gives its place-holder (see UniqueValueHolder), which a child row can take before the rows are written; a
	 * column not set yet that has a default in the schema gives that default.
	 */
	public Object get(String column) {
		String k = key(column);
		if (values.containsKey(k)) {
			Object v = values.get(k);
			return v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() != null ? ((UniqueValueHolder) v).getValue() : v;
		}
		if (!persisted) {
			TableDefinition td;
			try {
				td = definition();
			} catch (IllegalStateException e) {
				return null;
			}
			ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(column);
			if (cd != null && cd.isGenerated()) {
				UniqueValueHolder h = new UniqueValueHolder(tableName, cd.getColumnName());
				values.put(k, h);
				names.put(k, cd.getColumnName());
				return h;
			}
			if (cd != null && cd.getDefaultValue() != null) {
				return defaultOf(cd);
			}
		}
		return null;
	}

	/** A literal default of the schema (as the catalogue spells it: 0, false, 'text'::character varying), typed as the column reads; null for an expression. */
	private static Object defaultOf(ColumnDefinition cd) {
		java.util.regex.Matcher m = DEFAULT.matcher(cd.getDefaultValue().toString());
		if (!m.matches()) {
			return null;
		}
		String s = m.group(1) != null ? m.group(1).replace("''", "'") : m.group(2);
		switch (cd.getDataType()) {
		case "INTEGER":
			return Integer.valueOf(s);
		case "BIGINT":
			return Long.valueOf(s);
		case "DOUBLE":
			return Double.valueOf(s);
		case "FLOAT":
			return Float.valueOf(s);
		case "DECIMAL":
			return new java.math.BigDecimal(s);
		case "BOOLEAN":
			return Boolean.valueOf(s);
		default:
			return s;
		}
	}

	private static final java.util.regex.Pattern DEFAULT = java.util.regex.Pattern.compile("'((?:[^']|'')*)'(?:::[\\w ]+)*|(-?[0-9.]+|true|false)(?:::[\\w ]+)*");

	public Object get(int columnIndex) {
		return get(nameAt(columnIndex));
	}

	public void set(String column, Object value) {
		String k = key(column);
		if (persisted && !changed.contains(k)) {
			originalValues.put(k, values.get(k));
			changed.add(k);
		}
		names.putIfAbsent(k, column);
		values.put(k, value);
	}

	public void set(int columnIndex, Object value) {
		set(nameAt(columnIndex), value);
	}

	public String getString(String column) {
		Object v = get(column);
		return v == null ? null : v.toString();
	}

	public Integer getInt(String column) {
		Object v = get(column);
		return v == null ? null : v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : Integer.valueOf(v.toString().trim());
	}

	public Long getLong(String column) {
		Object v = get(column);
		return v == null ? null : v instanceof Number ? Long.valueOf(((Number) v).longValue()) : Long.valueOf(v.toString().trim());
	}

	public Double getDouble(String column) {
		Object v = get(column);
		return v == null ? null : v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : Double.valueOf(v.toString().trim());
	}

	public Boolean getBoolean(String column) {
		Object v = get(column);
		if (v == null || v instanceof Boolean) {
			return (Boolean) v;
		}
		return v instanceof Number ? ((Number) v).intValue() != 0 : Boolean.valueOf(v.toString().trim());
	}

	/** Sets the columns in the order of the table's definition. */
	public void setAll(List values) {
		for (int i = 0; i < values.size(); i++) {
			set(i + 1, values.get(i));
		}
	}

	/** Marks a column (1-based index; below 1: every column holding a value) as changed, so that it is written. */
	public void markAsDirty(int columnIndex) {
		if (columnIndex < 1) {
			for (String n : new ArrayList<>(names.values())) {
				set(n, get(n));
			}
		} else {
			set(columnIndex, get(columnIndex));
		}
	}

	/** The 1-based indices, in the table's definition, of the columns changed since the row was read. */
	public List<Integer> getChangedColumnIndices() {
		List<Integer> l = new ArrayList<>();
		TableDefinition td = definition();
		for (String c : getChangedColumns()) {
			for (int i = 0; td != null && i < td.getColumnNames().size(); i++) {
				if (td.getColumnNames().get(i).equalsIgnoreCase(c)) {
					l.add(i + 1);
				}
			}
		}
		return l;
	}

	/** The values as read, in the order of the table's definition. */
	public List<Object> getOriginalValues() {
		List<Object> l = new ArrayList<>();
		TableDefinition td = definition();
		if (td != null) {
			for (String c : td.getColumnNames()) {
				l.add(getOriginalValue(c));
			}
		}
		return l;
	}

	/** The type names of the table's columns, in the order of its definition. */
	public List<String> getColumnTypes() {
		List<String> l = new ArrayList<>();
		TableDefinition td = definition();
		if (td != null) {
			for (ColumnDefinition c : td.getColumnList()) {
				l.add(c.getDataType());
			}
		}
		return l;
	}

	/** The value a column had when the row was read, before it was changed. */
	public Object getOriginalValue(String column) {
		String k = key(column);
		return changed.contains(k) ? originalValues.get(k) : values.get(k);
	}

	/** The value the column at that index (as for get(int)) had when the row was read. */
	public Object getOriginalValue(int columnIndex) {
		return getOriginalValue(nameAt(columnIndex));
	}

	/** The names of the columns that hold a value. */
	public List<String> getColumns() {
		return new ArrayList<>(names.values());
	}

	/** The values, in the order of getColumns(). */
	public List<Object> getValues() {
		List<Object> l = new ArrayList<>();
		for (String k : values.keySet()) {
			l.add(get(k));
		}
		return l;
	}

	/** The primary-key columns of the row's table. */
	public List<String> getPKColumns() {
		TableDefinition td = definition();
		return td == null || td.getPrimaryKey() == null ? new ArrayList<>() : td.getPrimaryKey().getColumnList();
	}

	/** The names of the columns changed since the row was read. */
	public List<String> getChangedColumns() {
		List<String> l = new ArrayList<>();
		for (String k : changed) {
			l.add(names.get(k));
		}
		return l;
	}

	boolean isChanged() {
		return !changed.isEmpty();
	}

	/** Values as read or written to the database: the row is no longer new and has no changes. */
	void markClean() {
		persisted = true;
		changed.clear();
		originalValues.clear();
	}

	/** The raw values, place-holders included. */
	Map<String, Object> rawValues() {
		return values;
	}

	String nameOf(String upperKey) {
		return names.get(upperKey);
	}

	void load(String column, Object value) {
		String k = key(column);
		names.put(k, column);
		values.put(k, value);
	}

	public boolean hasValue(String column) {
		return values.containsKey(key(column));
	}

	@Override
	public Object clone() {
		try {
			Row r = (Row) super.clone();
			r.values = new LinkedHashMap<>(values);
			r.names = new LinkedHashMap<>(names);
			r.originalValues = new LinkedHashMap<>(originalValues);
			r.changed = new LinkedHashSet<>(changed);
			return r;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	/**
	 * A copy whose place-holders of keys not generated yet are fresh ones, the same fresh one wherever
	 * the map has met the original before (so rows copied together keep referring to each other).
	 */
	Row cloneWithFreshKeys(java.util.Map<UniqueValueHolder, UniqueValueHolder> fresh) {
		Row r = (Row) clone();
		for (java.util.Map.Entry<String, Object> e : r.values.entrySet()) {
			if (e.getValue() instanceof UniqueValueHolder && ((UniqueValueHolder) e.getValue()).getValue() == null) {
				e.setValue(fresh.computeIfAbsent((UniqueValueHolder) e.getValue(), UniqueValueHolder::copy));
			}
		}
		return r;
	}

	/** Two rows are equal when they are of one table and hold the same values. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Row)) {
			return false;
		}
		Row r = (Row) o;
		return tableName.equalsIgnoreCase(r.tableName) && values.equals(r.values);
	}

	@Override
	public int hashCode() {
		return tableName.toLowerCase().hashCode() * 31 + values.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(tableName).append(':');
		Set<String> keys = values.keySet();
		for (String k : keys) {
			sb.append(' ').append(names.get(k)).append('=').append(values.get(k));
		}
		return sb.toString();
	}
}
