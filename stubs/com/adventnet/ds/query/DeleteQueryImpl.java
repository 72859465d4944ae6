// Stand-in for the persistence platform's DELETE statement (com.adventnet.ds.query.DeleteQueryImpl): deletes the rows
// of one table that match a criteria (optionally through joins), at most `limit` of them in the given order.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class DeleteQueryImpl implements DeleteQuery {
	private final String tableName;
	private List<Join> joins = new ArrayList<>();
	private List<SortColumn> sortColumns = new ArrayList<>();
	private Criteria criteria;
	private int limit = -1;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public List<Join> getJoins() {
		return joins;
	}

	@SuppressWarnings("unchecked")
	public void addSortColumns(List columns) {
		sortColumns.addAll(columns);
	}

	public List<SortColumn> getSortColumns() {
		return sortColumns;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public Object clone() {
		try {
			DeleteQueryImpl q = (DeleteQueryImpl) super.clone();
			q.joins = new ArrayList<>(joins);
			q.sortColumns = new ArrayList<>(sortColumns);
			return q;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
