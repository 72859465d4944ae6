// Stand-in for the persistence platform's derived column (com.adventnet.ds.query.DerivedColumn): a sub-query used
// as a value, e.g. the right side of an IN / NOT_IN criteria.
package com.adventnet.ds.query;

public class DerivedColumn extends Column {
	private final Query subQuery;

	public DerivedColumn(String columnAlias, Query subQuery) {
		super(null, columnAlias, columnAlias);
		this.subQuery = subQuery;
	}

	public Query getSubQuery() {
		return subQuery;
	}
}
