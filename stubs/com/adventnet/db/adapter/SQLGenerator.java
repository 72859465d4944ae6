// Stand-in for the persistence platform's SQL generator (com.adventnet.db.adapter.SQLGenerator), for PostgreSQL.
// A SelectQuery/UpdateQuery/DeleteQuery becomes one statement. prepare* methods bind every value as a JDBC parameter;
// the get*SQL / formWhereClause methods, whose callers paste the text into SQL of their own, write values as quoted
// literals. Table and column names are written quoted in lower case, which is what PostgreSQL makes of the unquoted
// names in conf/schema.sql and in the SQL the program writes itself.
package com.adventnet.db.adapter;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQLGenerator {

	/** One statement being written: the text, and the values bound to its '?' (unless they are written in). */
	public static final class Sql {
		final StringBuilder text = new StringBuilder();
		final List<Object> params = new ArrayList<>();
		final boolean inline;
		/** table alias (lower case) -> table name, for the query being written */
		final Map<String, String> aliases = new java.util.HashMap<>();

		public Sql(boolean inline) {
			this.inline = inline;
		}

		public Sql append(String s) {
			text.append(s);
			return this;
		}

		public Sql value(Object v) {
			if (v instanceof java.util.Date && !(v instanceof java.sql.Date) && !(v instanceof Timestamp)) {
				v = new Timestamp(((java.util.Date) v).getTime());
			} else if (v instanceof Character || v instanceof StringBuffer || v instanceof StringBuilder) {
				v = v.toString();
			}
			if (!inline) {
				text.append('?');
				params.add(v);
			} else if (v == null) {
				text.append("NULL");
			} else if (v instanceof Number) {
				text.append(v);
			} else if (v instanceof Boolean) {
				text.append(((Boolean) v) ? "TRUE" : "FALSE");
			} else {
				text.append('\'').append(v.toString().replace("'", "''")).append('\'');
			}
			return this;
		}

		public String getText() {
			return text.toString();
		}

		public PreparedStatement prepare(Connection c) throws SQLException {
			PreparedStatement ps = c.prepareStatement(text.toString());
			try {
				for (int i = 0; i < params.size(); i++) {
					Object v = params.get(i);
					if (v == null) {
						ps.setNull(i + 1, Types.NULL);
					} else {
						ps.setObject(i + 1, v);
					}
				}
			} catch (SQLException e) {
				ps.close();
				throw e;
			}
			return ps;
		}

		@Override
		public String toString() {
			return text + (params.isEmpty() ? "" : " " + params);
		}
	}

	/** A quoted identifier: the name in lower case. */
	public static String ident(String name) {
		return '"' + name.toLowerCase().replace("\"", "\"\"") + '"';
	}

	public String getSQLForSelect(Query query) throws QueryConstructionException {
		Sql sql = new Sql(true);
		select(sql, (SelectQuery) query);
		return sql.getText();
	}

	public PreparedStatement prepareSelect(Connection c, Query query) throws QueryConstructionException, SQLException {
		Sql sql = new Sql(false);
		select(sql, (SelectQuery) query);
		return sql.prepare(c);
	}

	/** The condition of a criteria, with its values written in, as " (condition)". */
	public String formWhereClause(Criteria criteria) throws QueryConstructionException {
		Sql sql = new Sql(true);
		sql.append(" ");
		criteria(sql, criteria);
		return sql.getText();
	}

	public String getSQLForUpdate(String tableName, Map updateColumns, Criteria criteria) throws QueryConstructionException {
		Sql sql = new Sql(true);
		update(sql, tableName, updateColumns, new ArrayList<>(), criteria);
		return sql.getText();
	}

	/** The ALTER TABLE statement of the query's column operations. */
	public String getSQLForAlterTable(AlterTableQuery query) throws QueryConstructionException {
		StringBuilder sb = new StringBuilder("ALTER TABLE ").append(ident(query.getTableName()));
		boolean first = true;
		for (AlterOperation op : query.getAlterOperations()) {
			ColumnDefinition cd = (ColumnDefinition) op.getAlterObject();
			String col = ident(cd.getColumnName());
			sb.append(first ? " " : ", ");
			first = false;
			if (op.getOperationType() == AlterTableQuery.ADD_COLUMN) {
				sb.append("ADD COLUMN IF NOT EXISTS ").append(col).append(' ').append(sqlType(cd));
				sb.append(cd.isNullable() ? " NULL" : " NOT NULL");
				if (cd.getDefaultValue() != null) {
					sb.append(" DEFAULT ").append(new Sql(true).value(cd.getDefaultValue()).getText());
				}
			} else if (op.getOperationType() == AlterTableQuery.MODIFY_COLUMN) {
				sb.append("ALTER COLUMN ").append(col).append(" TYPE ").append(sqlType(cd));
				sb.append(", ALTER COLUMN ").append(col).append(cd.isNullable() ? " DROP NOT NULL" : " SET NOT NULL");
				sb.append(", ALTER COLUMN ").append(col);
				if (cd.getDefaultValue() != null) {
					sb.append(" SET DEFAULT ").append(new Sql(true).value(cd.getDefaultValue()).getText());
				} else {
					sb.append(" DROP DEFAULT");
				}
			} else {
				throw new QueryConstructionException("Unsupported alter operation " + op);
			}
		}
		if (first) {
			throw new QueryConstructionException("ALTER of " + query.getTableName() + " has no operation");
		}
		return sb.toString();
	}

	/** The PostgreSQL type of a column definition's type name. */
	private static String sqlType(ColumnDefinition cd) throws QueryConstructionException {
		String t = cd.getDataType().toUpperCase();
		switch (t) {
		case "CHAR":
		case "VARCHAR":
		case "NCHAR":
			return "VARCHAR(" + (cd.getMaxLength() > 0 ? cd.getMaxLength() : 255) + ")";
		case "DOUBLE":
		case "FLOAT8":
			return "DOUBLE PRECISION";
		case "FLOAT":
		case "FLOAT4":
			return "REAL";
		case "INTEGER":
		case "INT":
		case "INT4":
			return "INTEGER";
		case "BIGINT":
		case "INT8":
		case "BIGSERIAL":
			return "BIGINT";
		case "BOOLEAN":
		case "BOOL":
			return "BOOLEAN";
		case "TIMESTAMP":
		case "DATETIME":
			return "TIMESTAMP";
		case "DATE":
			return "DATE";
		case "TEXT":
			return "TEXT";
		default:
			throw new QueryConstructionException("Unknown column type " + cd.getDataType());
		}
	}

	public PreparedStatement prepareUpdate(Connection c, UpdateQuery q) throws QueryConstructionException, SQLException {
		Sql sql = new Sql(false);
		update(sql, q.getTableName(), q.getUpdateColumns(), q.getJoins(), q.getCriteria());
		return sql.prepare(c);
	}

	public PreparedStatement prepareDelete(Connection c, DeleteQuery q) throws QueryConstructionException, SQLException {
		Sql sql = new Sql(false);
		String t = q.getTableName();
		sql.aliases.put(t.toLowerCase(), t);
		sql.append("DELETE FROM ").append(ident(t));
		if (q.getJoins().isEmpty() && q.getSortColumns().isEmpty() && q.getLimit() < 0) {
			where(sql, q.getCriteria());
		} else {
			sql.append(" WHERE ctid IN (SELECT ").append(ident(t)).append(".ctid FROM ").append(ident(t));
			joins(sql, q.getJoins());
			where(sql, q.getCriteria());
			orderBy(sql, q.getSortColumns(), null);
			if (q.getLimit() >= 0) {
				sql.append(" LIMIT ").append(String.valueOf(q.getLimit()));
			}
			sql.append(")");
		}
		return sql.prepare(c);
	}

	private void update(Sql sql, String t, Map<?, ?> cols, List<Join> joins, Criteria criteria) throws QueryConstructionException {
		if (cols.isEmpty()) {
			throw new QueryConstructionException("UPDATE of " + t + " sets no column");
		}
		sql.aliases.put(t.toLowerCase(), t);
		sql.append("UPDATE ").append(ident(t)).append(" SET ");
		boolean first = true;
		for (Map.Entry<?, ?> e : cols.entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			String col = String.valueOf(e.getKey());
			sql.append(ident(col)).append(" = ");
			Object v = e.getValue();
			if (v instanceof Column) {
				column(sql, (Column) v);
			} else {
				sql.value(coerce(v, definition(sql, t, col)));
			}
		}
		if (joins.isEmpty()) {
			where(sql, criteria);
		} else {
			sql.append(" WHERE ctid IN (SELECT ").append(ident(t)).append(".ctid FROM ").append(ident(t));
			joins(sql, joins);
			where(sql, criteria);
			sql.append(")");
		}
	}

	private void select(Sql sql, SelectQuery q) throws QueryConstructionException {
		List<Table> tables = q.getTableList();
		if (tables.isEmpty()) {
			throw new QueryConstructionException("Query without a table");
		}
		for (Table t : tables) {
			sql.aliases.put(t.getTableAlias().toLowerCase(), t.getTableName());
		}
		sql.append("SELECT ");
		if (q.isDistinct()) {
			sql.append("DISTINCT ");
		}
		List<Column> cols = q.getSelectColumns();
		if (cols.isEmpty()) {
			throw new QueryConstructionException("Query on " + tables.get(0).getTableName() + " selects no column");
		}
		for (int i = 0; i < cols.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			Column c = cols.get(i);
			column(sql, c);
			if (!"*".equals(c.getColumnName()) && !(c instanceof DerivedColumn) && c.getColumnAlias() != null) {
				sql.append(" AS \"").append(c.getColumnAlias().replace("\"", "\"\"")).append("\"");
			}
		}
		Table base = tables.get(0);
		sql.append(" FROM ").append(ident(base.getTableName())).append(" ").append(ident(base.getTableAlias()));
		joins(sql, q.getJoins());
		where(sql, q.getCriteria());
		GroupByClause g = q.getGroupByClause();
		if (g != null && !g.getGroupByColumns().isEmpty()) {
			sql.append(" GROUP BY ");
			for (int i = 0; i < g.getGroupByColumns().size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				column(sql, g.getGroupByColumns().get(i));
			}
			if (g.getCriteriaForHavingClause() != null) {
				sql.append(" HAVING ");
				criteria(sql, g.getCriteriaForHavingClause());
			}
		}
		orderBy(sql, q.getSortColumns(), cols);
		Range r = q.getRange();
		if (r != null) {
			if (r.getNumberOfObjects() > 0) {
				sql.append(" LIMIT ").append(String.valueOf(r.getNumberOfObjects()));
			}
			if (r.getOffset() > 0) {
				sql.append(" OFFSET ").append(String.valueOf(r.getOffset()));
			}
		}
		if (q.isLocked()) {
			sql.append(" FOR UPDATE OF ").append(ident(base.getTableAlias()));
		}
	}

	private void joins(Sql sql, List<Join> joins) throws QueryConstructionException {
		for (Join j : joins) {
			sql.aliases.put(j.getReferencedTableAlias().toLowerCase(), j.getReferencedTableName());
			sql.aliases.putIfAbsent(j.getBaseTableAlias().toLowerCase(), j.getBaseTableName());
		}
		for (Join j : joins) {
			sql.append(j.getJoinType() == Join.INNER_JOIN ? " INNER JOIN " : " LEFT JOIN ");
			sql.append(ident(j.getReferencedTableName())).append(" ").append(ident(j.getReferencedTableAlias())).append(" ON ");
			criteria(sql, j.getCriteria());
		}
	}

	private void where(Sql sql, Criteria c) throws QueryConstructionException {
		if (c != null) {
			sql.append(" WHERE ");
			criteria(sql, c);
		}
	}

	private void orderBy(Sql sql, List<SortColumn> sorts, List<Column> selected) throws QueryConstructionException {
		if (sorts.isEmpty()) {
			return;
		}
		sql.append(" ORDER BY ");
		for (int i = 0; i < sorts.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			SortColumn s = sorts.get(i);
			Column c = s.getColumn();
			boolean text = !s.isCaseSensitive();
			if (text) {
				sql.append("LOWER(");
			}
			String alias = c.getTableAlias() == null && c.getFunction() == null ? selectedAlias(selected, c.getColumnName()) : null;
			if (alias != null) {
				sql.append("\"").append(alias.replace("\"", "\"\"")).append("\"");
			} else {
				column(sql, c);
			}
			if (text) {
				sql.append(")");
			}
			sql.append(s.isAscending() ? " ASC" : " DESC");
		}
	}

	private static String selectedAlias(List<Column> selected, String name) {
		if (selected != null && name != null) {
			for (Column c : selected) {
				if (name.equalsIgnoreCase(c.getColumnAlias())) {
					return c.getColumnAlias();
				}
			}
		}
		return null;
	}

	/** A column reference, its aggregate function or its sub-query. */
	private void column(Sql sql, Column c) throws QueryConstructionException {
		if (c instanceof DerivedColumn) {
			sql.append("(");
			select(sql, (SelectQuery) ((DerivedColumn) c).getSubQuery());
			sql.append(")");
			return;
		}
		if (c.getFunction() != null || c.isDistinct()) {
			// the platform answers a count as an Integer and a sum in the type of its column (its callers cast them
			// so); PostgreSQL's count is a bigint, its sum of an integer a bigint and of a bigint a numeric
			String cast = "COUNT".equals(c.getFunction()) ? "INTEGER" : null;
			if ("SUM".equals(c.getFunction()) && c.getBaseColumn() != null) {
				ColumnDefinition cd = definition(sql, c.getBaseColumn().getTableAlias(), c.getBaseColumn().getColumnName());
				int type = cd == null ? java.sql.Types.OTHER : cd.getSQLType();
				cast = type == java.sql.Types.INTEGER ? "INTEGER" : type == java.sql.Types.BIGINT ? "BIGINT" : null;
			}
			if (cast != null) {
				sql.append("CAST(");
			}
			if (c.getFunction() != null) {
				sql.append(c.getFunction());
			}
			sql.append("(");
			if (c.isDistinct() || (c.getBaseColumn() != null && c.getBaseColumn().isDistinct())) {
				sql.append("DISTINCT ");
			}
			Column b = c.getBaseColumn() != null && c.getBaseColumn().isDistinct() ? c.getBaseColumn().getBaseColumn() : c.getBaseColumn();
			column(sql, b);
			sql.append(")");
			if (cast != null) {
				sql.append(" AS ").append(cast).append(")");
			}
			return;
		}
		String name = columnName(sql, c);
		if ("*".equals(name)) {
			sql.append(c.getTableAlias() == null ? "*" : ident(c.getTableAlias()) + ".*");
			return;
		}
		if (c.getTableAlias() != null) {
			sql.append(ident(c.getTableAlias())).append(".");
		}
		sql.append(ident(name));
	}

	private String columnName(Sql sql, Column c) throws QueryConstructionException {
		if (c.getColumnName() != null) {
			return c.getColumnName();
		}
		TableDefinition td = table(sql, c.getTableAlias());
		if (td == null || c.getColumnIndex() < 1 || c.getColumnIndex() > td.getColumnNames().size()) {
			throw new QueryConstructionException("No column " + c.getColumnIndex() + " in table " + c.getTableAlias());
		}
		return td.getColumnNames().get(c.getColumnIndex() - 1);
	}

	private TableDefinition table(Sql sql, String alias) throws QueryConstructionException {
		if (alias == null) {
			return null;
		}
		String t = sql.aliases.getOrDefault(alias.toLowerCase(), alias);
		try {
			return MetaDataUtil.getTableDefinitionByName(t);
		} catch (MetaDataException e) {
			throw new QueryConstructionException(e.getMessage(), e);
		}
	}

	private ColumnDefinition definition(Sql sql, String alias, String column) throws QueryConstructionException {
		if (column == null || "*".equals(column)) {
			return null;
		}
		TableDefinition td = table(sql, alias);
		return td == null ? null : td.getColumnDefinitionByName(column);
	}

	/** A value made fit for the type of the column it is written to or compared with. */
	public static Object coerce(Object v, ColumnDefinition cd) {
		if (v == null || cd == null) {
			return v;
		}
		switch (cd.getSQLType()) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return v instanceof Number || v instanceof Boolean || v instanceof Character ? v.toString() : v;
		case Types.BIT:
		case Types.BOOLEAN:
			if (v instanceof Number) {
				return ((Number) v).intValue() != 0;
			}
			if (v instanceof String) {
				String s = ((String) v).trim();
				return "1".equals(s) || "true".equalsIgnoreCase(s);
			}
			return v;
		case Types.BIGINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			if (v instanceof Boolean) {
				return ((Boolean) v) ? 1 : 0;
			}
			// a time kept as milliseconds (the task engine's schedule times) may be given as a date
			return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : v;
		case Types.TIMESTAMP:
			// times are often given as milliseconds
			return v instanceof Long ? new Timestamp((Long) v) : v;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// a BLOB is written from its text or from a stream of its bytes
			if (v instanceof String) {
				return ((String) v).getBytes(java.nio.charset.StandardCharsets.UTF_8);
			}
			if (v instanceof java.io.InputStream) {
				try {
					return ((java.io.InputStream) v).readAllBytes();
				} catch (java.io.IOException e) {
					throw new IllegalArgumentException("Cannot read the value for column " + cd.getColumnName(), e);
				}
			}
			return v;
		default:
			return v;
		}
	}

	private void criteria(Sql sql, Criteria c) throws QueryConstructionException {
		if (c.getOperator() != null) {
			sql.append("(");
			criteria(sql, c.getLeftCriteria());
			sql.append(" ").append(c.getOperator()).append(" ");
			criteria(sql, c.getRightCriteria());
			sql.append(")");
			return;
		}
		Column col = c.getColumn();
		if (col == null) {
			sql.append("(1 = 1)");
			return;
		}
		Object v = c.getValue();
		int cmp = c.getComparator();
		ColumnDefinition cd = col.getFunction() == null && !(col instanceof DerivedColumn)
				? definition(sql, col.getTableAlias(), col.getColumnName() != null ? col.getColumnName() : columnName(sql, col)) : null;
		boolean fold = !c.isCaseSensitive();
		sql.append("(");
		switch (cmp) {
		case QueryConstants.EQUAL:
		case QueryConstants.NOT_EQUAL:
			if (v == null) {
				column(sql, col);
				sql.append(cmp == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL");
				break;
			}
			operand(sql, col, fold);
			sql.append(cmp == QueryConstants.EQUAL ? " = " : " <> ");
			value(sql, v, cd, fold);
			break;
		case QueryConstants.LIKE:
		case QueryConstants.NOT_LIKE:
		case QueryConstants.CONTAINS:
		case QueryConstants.NOT_CONTAINS:
		case QueryConstants.STARTS_WITH: {
			column(sql, col);
			if (cd != null && cd.getSQLType() != Types.VARCHAR && cd.getSQLType() != Types.CHAR && cd.getSQLType() != Types.LONGVARCHAR) {
				sql.append("::text");
			}
			sql.append(cmp == QueryConstants.NOT_LIKE || cmp == QueryConstants.NOT_CONTAINS ? " NOT" : "").append(fold ? " ILIKE " : " LIKE ");
			String s = v == null ? "" : v.toString();
			if (cmp == QueryConstants.CONTAINS || cmp == QueryConstants.NOT_CONTAINS) {
				s = "%" + escapeLike(s) + "%";
			} else if (cmp == QueryConstants.STARTS_WITH) {
				s = escapeLike(s) + "%";
			} else {
				s = escapeLike(s).replace('*', '%').replace('?', '_');
			}
			sql.value(s);
			break;
		}
		case QueryConstants.GREATER_EQUAL:
		case QueryConstants.GREATER_THAN:
		case QueryConstants.LESS_EQUAL:
		case QueryConstants.LESS_THAN:
			operand(sql, col, fold);
			sql.append(cmp == QueryConstants.GREATER_EQUAL ? " >= " : cmp == QueryConstants.GREATER_THAN ? " > "
					: cmp == QueryConstants.LESS_EQUAL ? " <= " : " < ");
			value(sql, v, cd, fold);
			break;
		case QueryConstants.IN:
		case QueryConstants.NOT_IN: {
			if (v instanceof DerivedColumn) {
				column(sql, col);
				sql.append(cmp == QueryConstants.IN ? " IN " : " NOT IN ");
				column(sql, (Column) v);
				break;
			}
			List<Object> values = Criteria.valuesOf(v);
			boolean hasNull = values.remove(null);
			if (values.isEmpty()) {
				if (hasNull) {
					column(sql, col);
					sql.append(cmp == QueryConstants.IN ? " IS NULL" : " IS NOT NULL");
				} else {
					sql.append(cmp == QueryConstants.IN ? "1 = 0" : "1 = 1");
				}
				break;
			}
			operand(sql, col, fold);
			sql.append(cmp == QueryConstants.IN ? " IN (" : " NOT IN (");
			for (int i = 0; i < values.size(); i++) {
				if (i > 0) {
					sql.append(", ");
				}
				value(sql, values.get(i), cd, fold);
			}
			sql.append(")");
			if (hasNull) {
				sql.append(cmp == QueryConstants.IN ? " OR " : " AND ");
				column(sql, col);
				sql.append(cmp == QueryConstants.IN ? " IS NULL" : " IS NOT NULL");
			}
			break;
		}
		case QueryConstants.BETWEEN: {
			List<Object> b = Criteria.valuesOf(v);
			if (b.size() != 2) {
				throw new QueryConstructionException("BETWEEN needs two values, got " + b);
			}
			column(sql, col);
			sql.append(" BETWEEN ");
			value(sql, b.get(0), cd, false);
			sql.append(" AND ");
			value(sql, b.get(1), cd, false);
			break;
		}
		default:
			throw new QueryConstructionException("Unknown comparator " + cmp + " in " + c);
		}
		sql.append(")");
	}

	private void operand(Sql sql, Column col, boolean fold) throws QueryConstructionException {
		if (fold) {
			sql.append("LOWER(");
			column(sql, col);
			sql.append("::text)");
		} else {
			column(sql, col);
		}
	}

	private void value(Sql sql, Object v, ColumnDefinition cd, boolean fold) throws QueryConstructionException {
		if (v instanceof Column) {
			operand(sql, (Column) v, fold);
		} else if (fold && v instanceof String) {
			sql.value(((String) v).toLowerCase());
		} else {
			sql.value(coerce(v, cd));
		}
	}

	private static String escapeLike(String s) {
		return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}
}
