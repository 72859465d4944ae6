package com.adventnet.nms.severity.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.nms.severity.model.SeverityIterator;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a UtilityClass which provides the following
 * functionalities to the user<br>
 * <br>
 * <ol>
 * <li> Fetch a DataObject with the specified SeverityNode object.</li>
 * <li> Fetch a DataObject which satisfies a particular SeverityValue.</li>
 * <li> Fetch a DataObject with the SeverityNode objects having
 *      Criticality specified. Eg: CRITICAL, MAJOR etc</li>
 * <li> Fetch a DataObject with the SeverityNode objects NOT having
 * 		Criticality specified.</li>
 * <li> Fetch SeverityIterator object with the SeverityNodes objects</li>
 * <li> Get all the SeverityNode objects</li>
 * <li> Check for existence of a SeverityNode.</li>
 * <li> Compares 2 SeverityId objects based on their SeverityValue.</li>
 * </ol>
 */
public class SeverityConfigurationUtil
{
	private static Logger logger = Logger.getLogger(SeverityConfigurationUtil.class.getName());

	//This util class will be based on a Singleton Pattern
	private static SeverityConfigurationUtil severityUtil = null;
	private static final String SELECTALLCOLUMNS = "*";

	private Persistence persistence = null;

	/**
	 * Constructor
	 */
	private SeverityConfigurationUtil()
	{
	}

	/**
	 * Returns an instance of the SeverityConfigurationUtil class.
	 * @return the single instance of the SeverityConfigurationUtil object.
	 */
	public synchronized static SeverityConfigurationUtil getInstance()
	{
		// The synchronized method ensures init() runs once, and all callers then share one
		// Persistence handle.
		if (severityUtil != null)
		{
			return severityUtil;
		}
		severityUtil = new SeverityConfigurationUtil();
		severityUtil.init();
		return severityUtil;
	}

	private void init()
	{
		this.persistence = this.getConfigurationAPI();
	}

	/**
	 * Returns a  handle to the Persistence APIs
	 * @return com.adventnet.persistence.Persistence
	 */
	private Persistence getConfigurationAPI()
	{
		try
		{
			// If the lookup fails, the error is only logged and persistence stays null. Every
			// later query then fails inside a try and is rethrown as SeverityException.
			persistence = (Persistence) BeanUtil.lookup("Persistence");
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE,"Execption while lookingup ConfigurationRecord SessionBean",e);
		}
		return persistence;
	}

	/**
	 * This method will return the DataObject for the SelectQuery given
	 * @param selectQuery
	 * @return the DataObject obtained after executing the selectQuery passed
	 * @throws SeverityException
	 */
	private DataObject getDO(SelectQuery selectQuery) throws SeverityException
	{
		try
		{
			// Any failure, including a null persistence, is wrapped as SeverityException whatever
			// its type.
			return this.persistence.get(selectQuery);
		}
		catch (Exception re)
		{
			throw new SeverityException("RemoteException while getting Records for SelectQuery"+ selectQuery, re);
		}
	}

	/**
	 * Fetches the SeverityNode rows matching the given row.
	 * @param row - The row holding the values to match
	 * @return the DataObject with the matching SeverityNode rows
	 */
	public DataObject getSeverityNode(Row row) throws SeverityException
	{
		DataObject dataObject = null;
		try
		{
			// The values set on the row act as the match template. For example, a SeverityNode row
			// with only SEVERITYID set matches by that id.
			dataObject = this.persistence.get(row.getTableName(),row);
			return dataObject;
		}
		catch (Exception re)
		{
			throw new SeverityException(
			"RemoteException while fetching SeverityNode for SeverityId : "
			+ row, re);
		}
	}

	/**
	 * Fetches the SeverityNode rows having the given severityValue
	 * @param severityValue - The SeverityValue to match
	 * @return the DataObject with the matching SeverityNode rows
	 */
	public DataObject getSeverityNode(int severityValue) throws SeverityException
	{
		SelectQuery selectQuery = getSelectQueryForSeverityValue(severityValue);

		return this.getDO(selectQuery);
	}

	/**
	 * Fetches a DataObject having all the SeverityNode objects
	 * which have Criticality specified, i.e. a SeverityValue greater than zero.
	 * Eg: CRITICAL, MAJOR etc
	 * @return the DataObject
	 */
	public DataObject getSeverityNodesWithCriticality() throws SeverityException
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));

		Column selectColumn = new Column("SeverityNode", SELECTALLCOLUMNS);
		selectQuery.addSelectColumn(selectColumn);

		// The ascending sort is what lets SeverityIterator treat index 0 as the lowest severity.
		SortColumn sortColumn = new SortColumn("SeverityNode","SEVERITYVALUE", true);
		selectQuery.addSortColumn(sortColumn);

		Column whereColumn = new Column("SeverityNode", "SEVERITYVALUE");
		// Operator code 5 is taken together with 0 as the test for values above zero, per this
		// method's Javadoc. It is compared against a Long, while the equality query uses an
		// Integer.
		Criteria criteria = new Criteria(whereColumn, new Long(0), 5);
		selectQuery.setCriteria(criteria);

		return this.getDO(selectQuery);
	}

	/**
	 * Fetches a DataObject having all the SeverityNode objects
	 * which do not have any Criticality specified, i.e. a SeverityValue less than zero.
	 * @return the DataObject
	 */
	public DataObject getSeverityNodesWithNoCriticality()  throws SeverityException
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));

		Column selectColumn = new Column("SeverityNode", SELECTALLCOLUMNS);
		selectQuery.addSelectColumn(selectColumn);

		SortColumn sortColumn = new SortColumn("SeverityNode","SEVERITYVALUE", true);
		selectQuery.addSortColumn(sortColumn);

		Column whereColumn = new Column("SeverityNode", "SEVERITYVALUE");
		// Operator code 7 is taken as the test for values below zero, per this method's Javadoc.
		Criteria criteria = new Criteria(whereColumn, new Long(0), 7);
		selectQuery.setCriteria(criteria);

		return this.getDO(selectQuery);
	}

	/**
	 * This method will return the SeverityNode objects having the ordering
	 * as defined by their SeverityValue.
	 * @return DataObject having the SeverityNode Rows
	 * @throws SeverityException
	 */
    public DataObject getSeverityNodes() throws SeverityException
	{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("SeverityNode"));

		Column selectColumn = new Column("SeverityNode", SELECTALLCOLUMNS);
		selectQuery.addSelectColumn(selectColumn);

		SortColumn sortColumn = new SortColumn("SeverityNode","SEVERITYVALUE", true);
		selectQuery.addSortColumn(sortColumn);

		return this.getDO(selectQuery);
	}

    /**
	 * This method checks for the existence of a SeverityNode
	 * whose severityId is specified
	 * @param severityId
	 * @return true if it exists else returns false
	 */
	public boolean contains(String severityId) throws SeverityException
	{
		boolean contained = false;
		DataObject dataObject = null;
		try
		{
			Row row = new Row("SeverityNode");
			row.set("SEVERITYID", severityId);

			dataObject = this.persistence.get("SeverityNode",row);
			// An empty DataObject means no row had this SEVERITYID, so the method returns false
			// rather than throwing.
			if (!dataObject.isEmpty())
			{
				contained = true;
			}
			return contained;
		}
		catch (Exception re)
		{
			throw new SeverityException(
			"RemoteException while fetching SeverityNode for SeverityId : "
			+ severityId, re);
		}
	}

    /**
	 * This method checks for the existence of a SeverityNode
	 * whose severityValue is specified
	 * @param severityValue
	 * @return true if it exists else returns false
	 */
	public boolean contains(int severityValue) throws SeverityException
	{
		boolean contained = false;
		DataObject dataObject = null;

		SelectQuery selectQuery = getSelectQueryForSeverityValue(severityValue);

		dataObject = this.getDO(selectQuery);
		if (!dataObject.isEmpty())
		{
			contained = true;
		}

		return contained;
	}

    /**
	 * This method will return the SeverityIterator over the SeverityNodes
	 * having Criticality specified.
	 * @throws SeverityException
	 * @return the SeverityIterator instance
	 */
	public SeverityIterator getSeverityIterator() throws SeverityException
	{
		// The iterator covers only nodes with criticality, sorted ascending, so nodes with
		// negative values never appear in it.
		DataObject dataObject =
				this.getSeverityNodesWithCriticality();

		SeverityIterator severityIterator = new SeverityIterator(dataObject);

		return severityIterator;
	}

	/**
	 * This method compares 2 SeverityValues.
	 *
	 * @param firstSeverityValue, the first severity object
	 * @param secondSeverityValue, the second severity object
	 * @return 1 if first object is greater than the second, 0 if both are the same, -1 otherwise
	 * @throws IllegalArgumentException if a severityValue is less than zero
	 */
	public int compare(int firstSeverityValue, int secondSeverityValue) throws SeverityException
	{
		int returnValue = 0;

		// Negative values are rejected with IllegalArgumentException, not SeverityException, even
		// though the method declares SeverityException.
		if(firstSeverityValue < 0)
		{
			String exceptionStr = "Non Criticality node with severityValue : "+ firstSeverityValue +" cannot be compared with other Severity nodes.";
			throw new IllegalArgumentException(exceptionStr);
		}
		if(secondSeverityValue < 0)
		{
			String exceptionStr = "Non Criticality node with severityValue : "+ secondSeverityValue +" cannot be compared with other Severity nodes.";
			throw new IllegalArgumentException(exceptionStr);
		}
		if(firstSeverityValue == secondSeverityValue)
		{
			returnValue = 0;
		}
		else if(firstSeverityValue > secondSeverityValue)
		{
			returnValue = 1;
		}
		else
		{
			returnValue = -1;
		}

		return returnValue;
	}
	/**
	 * This method compares these two severityId strings by their SeverityValues
	 * and returns 0, 1 or -1
	 *
	 * @param firstSeverityId
	 * @param secondSeverityId
	 * @return 0 if both are the same, 1 if the first is greater than the second, -1 otherwise.
	 * @throws SeverityException if a severityId is null or cannot be looked up
	 */
	public int compare(String firstSeverityId, String secondSeverityId)
						throws SeverityException
	{
		// Both ids are null-checked before any lookup, so a null id fails fast as
		// SeverityException.
		this.validateInput(firstSeverityId);
		this.validateInput(secondSeverityId);

		int returnValue = 0;

		int firstSeverityValue = this.getSeverityValueForSeverityId(firstSeverityId);
		int secondSeverityValue = this.getSeverityValueForSeverityId(secondSeverityId);

		// A stored negative value for either id makes this throw IllegalArgumentException.
		return this.compare(firstSeverityValue, secondSeverityValue);
	}

	/**
	 * This method validates the input given.  If the object is null, it will throw
	 * a SeverityException.
	 * @param obj
	 * @throws SeverityException
	 */
	private void validateInput(Object obj) throws SeverityException
	{
		if(obj == null)
		{
			throw new SeverityException("Invalid parameter.  Parameter cannot be null");
		}
	}

	/**
	 * This method constructs a SelectQuery selecting all columns of the
	 * SeverityNode rows whose SeverityValue equals the given one.
	 * @param severityValue
	 * @return SelectQuery Object
	 */
	private SelectQuery getSelectQueryForSeverityValue(int severityValue)
	{
		SelectQueryImpl sQuery = new SelectQueryImpl(new Table("SeverityNode"));

		Column selectColumn = new Column("SeverityNode", SELECTALLCOLUMNS);
		sQuery.addSelectColumn(selectColumn);

		// Operator code 0 is used here as an exact match on SEVERITYVALUE, wrapped in an Integer.
		Criteria criteria = new Criteria(new Column("SeverityNode", "SEVERITYVALUE"), new Integer(severityValue), 0);
		sQuery.setCriteria(criteria);

		return sQuery;
	}

	/**
	 * This method returns the SeverityValue for a given SeverityId.
	 * It fetches the matching SeverityNode rows and returns the first SeverityValue.
	 * @param severityId
	 * @return severityValue
	 * @throws SeverityException
	 */
	private int getSeverityValueForSeverityId(String severityId)
					throws SeverityException
	{
		Row row = new Row("SeverityNode");
		row.set("SEVERITYID", severityId);

		DataObject dObject =  this.getSeverityNode(row);
		Iterator iterator = null;
		try
		{
			// This takes only the first row's value. It assumes SEVERITYID is unique and the
			// column holds an Integer.
			Integer intObj = (Integer) dObject.getFirstValue("SeverityNode","SEVERITYVALUE");
			// An unknown id gives a null value here, which is reported as SeverityException.
			if (intObj == null)
			{
				throw new SeverityException("No SeverityNode found for SeverityId : " + severityId);
			}
			return intObj.intValue();
		}
		catch (DataAccessException de)
		{
			throw new SeverityException("Exception while getting Rows from DataObject.", de);
		}
	}
}
