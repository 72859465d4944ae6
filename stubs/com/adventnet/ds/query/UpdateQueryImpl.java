// Stand-in for the persistence platform's UPDATE statement (com.adventnet.ds.query.UpdateQueryImpl): sets columns
// (to values, or to another Column) of the rows of one table that match a criteria, optionally through joins.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateQueryImpl implements UpdateQuery {
	private final String tableName;
	private Map<String, Object> updateColumns = new LinkedHashMap<>();
	private List<Join> joins = new ArrayList<>();
	private Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setUpdateColumn(String columnName, Object value) {
		updateColumns.put(columnName, value);
	}

	public Map<String, Object> getUpdateColumns() {
		return updateColumns;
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

	@Override
	public Object clone() {
		try {
			UpdateQueryImpl q = (UpdateQueryImpl) super.clone();
			q.updateColumns = new LinkedHashMap<>(updateColumns);
			q.joins = new ArrayList<>(joins);
			return q;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
