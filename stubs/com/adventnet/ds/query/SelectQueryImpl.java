// Stand-in for the persistence platform's SELECT query (com.adventnet.ds.query.SelectQueryImpl); see SelectQuery.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class SelectQueryImpl implements SelectQuery {
	private List<Table> tables = new ArrayList<>();
	private List<Column> selectColumns = new ArrayList<>();
	private List<Join> joins = new ArrayList<>();
	private List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;
	private GroupByClause groupByClause;
	private Range range;
	private boolean distinct;
	private boolean lock;

	public SelectQueryImpl(Table baseTable) {
		tables.add(baseTable);
	}

	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	public void addSelectColumn(Column column, int index) {
		selectColumns.add(index, column);
	}

	@SuppressWarnings("unchecked")
	public void addSelectColumns(List columns) {
		selectColumns.addAll(columns);
	}

	public void removeSelectColumn(Column column) {
		selectColumns.remove(column);
	}

	/** A copy of the select columns: callers remove columns from the query while they go through it. */
	public List<Column> getSelectColumns() {
		return new ArrayList<>(selectColumns);
	}

	public void addJoin(Join join) {
		joins.add(join);
		if (!tables.contains(join.getReferencedTable())) {
			tables.add(join.getReferencedTable());
		}
	}

	public List<Join> getJoins() {
		return joins;
	}

	public List<Table> getTableList() {
		return tables;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	public void addSortColumn(SortColumn sortColumn, int index) {
		sortColumns.add(index, sortColumn);
	}

	@SuppressWarnings("unchecked")
	public void addSortColumns(List columns) {
		sortColumns.addAll(columns);
	}

	public void removeSortColumn(SortColumn sortColumn) {
		sortColumns.remove(sortColumn);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	public void setGroupByClause(GroupByClause groupByClause) {
		this.groupByClause = groupByClause;
	}

	public GroupByClause getGroupByClause() {
		return groupByClause;
	}

	public void addGroupByColumn(Column column) {
		List<Column> cols = new ArrayList<>(groupByClause == null ? new ArrayList<>() : groupByClause.getGroupByColumns());
		cols.add(column);
		groupByClause = new GroupByClause(cols, groupByClause == null ? null : groupByClause.getCriteriaForHavingClause());
	}

	public void setRange(Range range) {
		this.range = range;
	}

	public Range getRange() {
		return range;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public boolean isLocked() {
		return lock;
	}

	@Override
	public Object clone() {
		try {
			SelectQueryImpl q = (SelectQueryImpl) super.clone();
			q.tables = new ArrayList<>(tables);
			q.selectColumns = new ArrayList<>(selectColumns);
			q.joins = new ArrayList<>(joins);
			q.sortColumns = new ArrayList<>(sortColumns);
			q.criteria = criteria == null ? null : (Criteria) criteria.clone();
			return q;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public String toString() {
		return "SELECT " + selectColumns + " FROM " + tables.get(0) + " " + joins + " WHERE " + criteria + " ORDER BY " + sortColumns;
	}
}
