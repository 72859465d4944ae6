// Stand-in for the persistence platform's SELECT query (com.adventnet.ds.query.SelectQuery): tables and joins,
// selected columns, criteria, sort, group by and range; the SQL generator turns it into one SELECT statement.
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery extends Query, QueryConstants {
	void addSelectColumn(Column column);

	void addSelectColumn(Column column, int index);

	void addSelectColumns(List columns);

	void removeSelectColumn(Column column);

	List<Column> getSelectColumns();

	void addJoin(Join join);

	List<Join> getJoins();

	List<Table> getTableList();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addSortColumn(SortColumn sortColumn);

	void addSortColumn(SortColumn sortColumn, int index);

	void addSortColumns(List sortColumns);

	void removeSortColumn(SortColumn sortColumn);

	List<SortColumn> getSortColumns();

	void setGroupByClause(GroupByClause groupByClause);

	GroupByClause getGroupByClause();

	void addGroupByColumn(Column column);

	void setRange(Range range);

	Range getRange();

	void setDistinct(boolean distinct);

	boolean isDistinct();

	void setLock(boolean lock);

	boolean isLocked();
}
