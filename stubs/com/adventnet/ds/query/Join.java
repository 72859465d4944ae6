// Stand-in for the persistence platform's join (com.adventnet.ds.query.Join): joins a referenced table to a
// table already in the query, on pairs of columns or on a Criteria, as an INNER or a LEFT (outer) join.
package com.adventnet.ds.query;

import java.io.Serializable;

public class Join implements Serializable, Cloneable {
	public static final int LEFT_JOIN = 1;
	public static final int INNER_JOIN = 2;

	private final Table baseTable;
	private final Table referencedTable;
	private final String[] baseTableColumns;
	private final String[] referencedTableColumns;
	private final Criteria criteria;
	private final int joinType;

	public Join(Table baseTable, Table referencedTable, Criteria criteria, int joinType) {
		this(baseTable, referencedTable, null, null, criteria, joinType);
	}

	public Join(String baseTable, String referencedTable, Criteria criteria, int joinType) {
		this(new Table(baseTable), new Table(referencedTable), null, null, criteria, joinType);
	}

	public Join(Table baseTable, Table referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
		this(baseTable, referencedTable, baseTableColumns, referencedTableColumns, null, joinType);
	}

	public Join(String baseTable, String referencedTable, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
		this(new Table(baseTable), new Table(referencedTable), baseTableColumns, referencedTableColumns, null, joinType);
	}

	public Join(String baseTable, String referencedTable, String[] baseTableColumns, String[] referencedTableColumns,
			String baseTableAlias, String referencedTableAlias, int joinType) {
		this(new Table(baseTable, baseTableAlias), new Table(referencedTable, referencedTableAlias), baseTableColumns,
				referencedTableColumns, null, joinType);
	}

	private Join(Table baseTable, Table referencedTable, String[] baseTableColumns, String[] referencedTableColumns,
			Criteria criteria, int joinType) {
		if (joinType != LEFT_JOIN && joinType != INNER_JOIN) {
			throw new IllegalArgumentException("Unknown join type " + joinType);
		}
		if (criteria == null && (baseTableColumns == null || referencedTableColumns == null
				|| baseTableColumns.length != referencedTableColumns.length || baseTableColumns.length == 0)) {
			throw new IllegalArgumentException("Join of " + baseTable + " and " + referencedTable + " needs matching column lists");
		}
		this.baseTable = baseTable;
		this.referencedTable = referencedTable;
		this.baseTableColumns = baseTableColumns;
		this.referencedTableColumns = referencedTableColumns;
		this.criteria = criteria;
		this.joinType = joinType;
	}

	public Table getBaseTable() {
		return baseTable;
	}

	public Table getReferencedTable() {
		return referencedTable;
	}

	public String getBaseTableName() {
		return baseTable.getTableName();
	}

	public String getReferencedTableName() {
		return referencedTable.getTableName();
	}

	public String getBaseTableAlias() {
		return baseTable.getTableAlias();
	}

	public String getReferencedTableAlias() {
		return referencedTable.getTableAlias();
	}

	public String[] getBaseTableColumns() {
		return baseTableColumns;
	}

	public String[] getReferencedTableColumns() {
		return referencedTableColumns;
	}

	/** The join condition: the given Criteria, or the column pairs as a Criteria of column equalities. */
	public Criteria getCriteria() {
		if (criteria != null) {
			return criteria;
		}
		Criteria c = null;
		for (int i = 0; i < baseTableColumns.length; i++) {
			Criteria e = new Criteria(new Column(baseTable.getTableAlias(), baseTableColumns[i]),
					new Column(referencedTable.getTableAlias(), referencedTableColumns[i]), QueryConstants.EQUAL);
			c = c == null ? e : c.and(e);
		}
		return c;
	}

	public int getNumberOfColumns() {
		return baseTableColumns == null ? 0 : baseTableColumns.length;
	}

	public String getBaseTableColumn(int index) {
		return baseTableColumns[index];
	}

	public String getReferencedTableColumn(int index) {
		return referencedTableColumns[index];
	}

	public int getJoinType() {
		return joinType;
	}

	@Override
	public String toString() {
		return (joinType == INNER_JOIN ? "INNER JOIN " : "LEFT JOIN ") + referencedTable + " ON " + getCriteria();
	}
}
