// Stand-in for the persistence platform's GROUP BY clause (com.adventnet.ds.query.GroupByClause), with an optional HAVING criteria.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupByClause implements Serializable, Cloneable {
	private final List<Column> groupByColumns;
	private final Criteria havingCriteria;

	public GroupByClause(List groupByColumns) {
		this(groupByColumns, null);
	}

	@SuppressWarnings("unchecked")
	public GroupByClause(List groupByColumns, Criteria havingCriteria) {
		this.groupByColumns = new ArrayList<>(groupByColumns);
		this.havingCriteria = havingCriteria;
	}

	public List<Column> getGroupByColumns() {
		return groupByColumns;
	}

	public Criteria getCriteriaForHavingClause() {
		return havingCriteria;
	}
}
