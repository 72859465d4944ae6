// Stand-in for the persistence platform's Persistence bean: the service that BeanUtil.lookup("Persistence")
// (and "CachedPersistence", "PureCachedPersistence": no cache is kept) hands out, doing its work through DataAccess.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;
import java.util.List;

public class DataAccessPersistence implements Persistence {
	public DataObject get(SelectQuery query) throws DataAccessException {
		return DataAccess.get(query);
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableName, criteria);
	}

	public DataObject get(String tableName, Row condition) throws DataAccessException {
		return DataAccess.get(tableName, condition);
	}

	public DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableNames, criteria);
	}

	public DataObject get(List tableNames, List optionalTableNames, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableNames, optionalTableNames, criteria);
	}

	public DataObject get(List tableNames, Row condition) throws DataAccessException {
		return DataAccess.get(tableNames, condition);
	}

	public DataObject constructDataObject() {
		return DataAccess.constructDataObject();
	}

	public DataObject add(DataObject dataObject) throws DataAccessException {
		return DataAccess.add(dataObject);
	}

	public DataObject update(DataObject dataObject) throws DataAccessException {
		return DataAccess.update(dataObject);
	}

	public int update(UpdateQuery query) throws DataAccessException {
		return DataAccess.update(query);
	}

	public void delete(Row row) throws DataAccessException {
		DataAccess.delete(row);
	}

	public int delete(Criteria criteria) throws DataAccessException {
		return DataAccess.delete(criteria);
	}
}
