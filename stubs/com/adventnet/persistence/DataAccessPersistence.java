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

	public DataObject get(String tableName, List conditions) throws DataAccessException {
		return DataAccess.get(tableName, conditions);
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

	public DataObject getForPersonality(String personality, Row row) throws DataAccessException {
		return DataAccess.getForPersonality(personality, row);
	}

	public DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException {
		return DataAccess.getForPersonality(personality, criteria);
	}

	public DataObject getForPersonality(String personality, List rows) throws DataAccessException {
		return DataAccess.getForPersonality(personality, rows);
	}

	public DataObject getForPersonalities(List personalities, Row row) throws DataAccessException {
		return DataAccess.getForPersonalities(personalities, row);
	}

	public DataObject getForPersonalities(List personalities, List optionalPersonalities, Row row) throws DataAccessException {
		return DataAccess.getForPersonalities(personalities, optionalPersonalities, row);
	}

	public List getDominantPersonalities(Row row) throws DataAccessException {
		return DataAccess.getDominantPersonalities(row);
	}

	public int delete(Criteria criteria) throws DataAccessException {
		return DataAccess.delete(criteria);
	}
}
