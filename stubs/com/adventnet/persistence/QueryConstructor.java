// Stand-in for the persistence platform's query builder (com.adventnet.persistence.QueryConstructor): queries over
// several tables joined along the foreign keys that the database's catalogue holds.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import java.util.ArrayList;
import java.util.List;

public final class QueryConstructor {
	private QueryConstructor() {
	}

	/** The criteria that a row's set values are equal. */
	public static Criteria formCriteria(Row row) {
		Criteria c = null;
		for (String col : row.getColumns()) {
			Criteria e = new Criteria(new Column(row.getTableName(), col), row.get(col), QueryConstants.EQUAL);
			c = c == null ? e : c.and(e);
		}
		return c;
	}

	private static TableDefinition existing(String table) throws DataAccessException {
		try {
			TableDefinition td = MetaDataUtil.getTableDefinitionByName(table);
			if (td == null) {
				throw new DataAccessException("Unknown table " + table + " (not in conf/schema.sql)");
			}
			return td;
		} catch (MetaDataException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/** A query of all columns of the listed tables, joined (LEFT) along their foreign keys, with the criteria. */
	public static SelectQuery get(List tableNames, Criteria criteria) throws DataAccessException {
		return get(tableNames, tableNames, criteria);
	}

	/**
	 * A query of all columns of the listed tables with the criteria; each table after the first is joined to one
	 * before it along a foreign key (either way round), the optional ones with a LEFT join, the others INNER.
	 */
	public static SelectQuery get(List tableNames, List optionalTableNames, Criteria criteria) throws DataAccessException {
		List<String> todo = new ArrayList<>();
		for (Object t : tableNames) {
			todo.add((String) t);
		}
		if (todo.isEmpty()) {
			throw new DataAccessException("No table to read");
		}
		String first = todo.remove(0);
		SelectQuery q = new SelectQueryImpl(new Table(first));
		q.addSelectColumn(new Column(null, "*"));
		List<String> joined = new ArrayList<>();
		joined.add(first);
		boolean progress = true;
		while (!todo.isEmpty() && progress) {
			progress = false;
			for (String t : new ArrayList<>(todo)) {
				int type = optionalTableNames != null && optionalTableNames.stream().anyMatch(o -> t.equalsIgnoreCase((String) o))
						? Join.LEFT_JOIN : Join.INNER_JOIN;
				Join j = joinOf(joined, t, type);
				if (j != null) {
					q.addJoin(j);
					joined.add(t);
					todo.remove(t);
					progress = true;
				}
			}
		}
		if (!todo.isEmpty()) {
			throw new DataAccessException("No foreign key relates " + todo + " to " + joined);
		}
		q.setCriteria(criteria);
		return q;
	}

	private static Join joinOf(List<String> joined, String table, int type) throws DataAccessException {
		for (String j : joined) {
			for (ForeignKeyDefinition fk : existing(table).getForeignKeyList()) {
				if (fk.getMasterTableName().equalsIgnoreCase(j)) {
					return join(j, table, fk, false, type);
				}
			}
			for (ForeignKeyDefinition fk : existing(j).getForeignKeyList()) {
				if (fk.getMasterTableName().equalsIgnoreCase(table)) {
					return join(j, table, fk, true, type);
				}
			}
		}
		return null;
	}

	private static Join join(String base, String ref, ForeignKeyDefinition fk, boolean baseIsSlave, int type) {
		List<ForeignKeyColumnDefinition> cols = fk.getForeignKeyColumns();
		String[] b = new String[cols.size()];
		String[] r = new String[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			String local = cols.get(i).getLocalColumnDefinition().getColumnName();
			String master = cols.get(i).getReferencedColumnDefinition().getColumnName();
			b[i] = baseIsSlave ? local : master;
			r[i] = baseIsSlave ? master : local;
		}
		return new Join(base, ref, b, r, type);
	}
}
