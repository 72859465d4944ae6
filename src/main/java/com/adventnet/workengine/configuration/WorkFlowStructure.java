package com.adventnet.workengine.configuration;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.List;

/**
 * The stored structure of workflow parts read back from the database: here the expressions, each
 * with every sub-expression it is built of.
 */
public interface WorkFlowStructure {
	/** Reads the expression with this EXPRESSION_ID and all of its sub-expressions. */
	void initExpressionFromDB(Long expressionID) throws DataAccessException;

	/** Reads each of these expressions and all of their sub-expressions. */
	void initExpressionFromDB(List expressionIDs) throws DataAccessException;

	/** All rows read so far, in one DataObject. */
	DataObject mergeAll() throws DataAccessException;
}
