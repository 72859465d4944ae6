// Stand-in for the persistence platform's read/write service (com.adventnet.persistence.Persistence), the bean that
// the module framework hands out as "Persistence"; see DataAccessPersistence.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import java.util.List;

public interface Persistence extends ReadOnlyPersistence {
	DataObject constructDataObject() throws DataAccessException;

	DataObject add(DataObject dataObject) throws DataAccessException;

	DataObject update(DataObject dataObject) throws DataAccessException;

	int update(UpdateQuery query) throws DataAccessException;

	int delete(Criteria criteria) throws DataAccessException;

	void delete(Row row) throws DataAccessException;

	DataObject getForPersonality(String personality, Row row) throws DataAccessException;

	DataObject getForPersonality(String personality, Criteria criteria) throws DataAccessException;

	DataObject getForPersonality(String personality, List rows) throws DataAccessException;

	DataObject getForPersonalities(List personalities, Row row) throws DataAccessException;

	DataObject getForPersonalities(List personalities, List optionalPersonalities, Row row) throws DataAccessException;

	List getDominantPersonalities(Row row) throws DataAccessException;
}
