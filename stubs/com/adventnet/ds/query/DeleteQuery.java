// Stand-in for the persistence platform's DELETE statement (com.adventnet.ds.query.DeleteQuery).
package com.adventnet.ds.query;

import java.util.List;

public interface DeleteQuery extends Query {
	String getTableName();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addJoin(Join join);

	List<Join> getJoins();

	void addSortColumns(List sortColumns);

	List<SortColumn> getSortColumns();

	void setLimit(int limit);

	int getLimit();
}
