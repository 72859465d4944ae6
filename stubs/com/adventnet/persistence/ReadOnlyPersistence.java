// Stand-in for the persistence platform's read service (com.adventnet.persistence.ReadOnlyPersistence).
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import java.util.List;

public interface ReadOnlyPersistence {
	DataObject get(SelectQuery query) throws DataAccessException;

	DataObject get(String tableName, Criteria criteria) throws DataAccessException;

	DataObject get(String tableName, Row condition) throws DataAccessException;

	DataObject get(String tableName, List conditions) throws DataAccessException;

	DataObject get(List tableNames, Criteria criteria) throws DataAccessException;

	DataObject get(List tableNames, List optionalTableNames, Criteria criteria) throws DataAccessException;

	DataObject get(List tableNames, Row condition) throws DataAccessException;
}
