package com.adventnet.ncm.devicemgmt.configlet;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * The variables a configlet execution was run with (NCMConfigletExecutionVariable): a device
 * response shown in a report or export has the values of the secret ones masked.
 */
public class NCMProConfigletVariableUtil
{
	static final String MASK = "********";

	private static final NCMProConfigletVariableUtil INSTANCE = new NCMProConfigletVariableUtil();

	public static NCMProConfigletVariableUtil getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The device response of the execution with each value of a secret variable of that
	 * execution replaced by a mask; unchanged without an execution.
	 */
	public String getProcessedResponse(String response, Long executionId) throws Exception
	{
		if(response == null || executionId == null)
		{
			return response;
		}
		DataObject dobj = DataAccess.get("NCMConfigletExecutionVariable", new Criteria(new Column("NCMConfigletExecutionVariable", "EXECUTION_ID"), executionId, QueryConstants.EQUAL));
		String processed = response;
		Iterator itr = dobj.getRows("NCMConfigletExecutionVariable");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			Object value = row.get("VARIABLE_VALUE");
			if(Boolean.TRUE.equals(row.get("IS_SECRET")) && value != null && !String.valueOf(value).isEmpty())
			{
				processed = processed.replace(String.valueOf(value), MASK);
			}
		}
		return processed;
	}
}
