// Stand-in for the persistence platform's UPDATE statement (com.adventnet.ds.query.UpdateQuery).
package com.adventnet.ds.query;

import java.util.Map;

public interface UpdateQuery extends Query {
	String getTableName();

	void setUpdateColumn(String columnName, Object value);

	Map<String, Object> getUpdateColumns();

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addJoin(Join join);

	java.util.List<Join> getJoins();
}
