/*
 * Decides whether a discovered network element matches a discovery configuration row.
 * getMatchCriteria picks the match criteria table from the configuration row's table name and
 * reads its rows through the cache persistence. evaluateRule then passes those rows, the row's
 * CRITERIA expression, the currently discovered properties and the discovered DataObject to
 * ExpressionParser.applyCriteria.
 */
package com.adventnet.nms.topo.discovery.wf.common.rule;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ExpressionParser;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MatchCriteriaRule{

	private static Logger logger = Logger.getLogger( MatchCriteriaRule.class.getName());

	public static boolean evaluateRule(NetworkElementDiscoveryContext neCtxt, Row discConf) 
		throws TopoException
	{
		Object[] param = {neCtxt};
		logger.entering("MatchCriteriaRule", "evaluateRule", param);
		// ret only feeds the exit log in the finally block, and it is set before each true return.
		boolean ret=false;
		try{			
			HashMap prop = neCtxt.getCurrentDiscoveredProperties();

			logger.log(Level.FINEST,"Properties in MatchCriteriaRule is {0}:: for host ::{1}",new Object[]{prop, neCtxt.getRemoteHost()});
			List matchCriteriaList = getMatchCriteria(discConf);

			// A null list means the configuration row belongs to neither supported table, and such
			// rows match unconditionally.
			if( matchCriteriaList == null)
			{
				ret=true;
				return true;	
			}

			if(ExpressionParser.applyCriteria(matchCriteriaList,(String)discConf.get("CRITERIA"), prop, neCtxt.getDiscoveredDO()))
			{
				ret=true;
				return true;
			}	
			return false;
		}
		finally{
			logger.exiting("MatchCriteriaRule", "evaluateRule", String.valueOf(ret)+":: for host ::"+neCtxt.getRemoteHost());
			
		}
	}


	private static List getMatchCriteria( Row discConf) throws TopoException
	{
		Object[] param = {discConf};
		logger.entering("MatchCriteriaRule", "getMatchCriteria", param);
		List retList = null;
		try{
			Criteria tempCriteria = null;

			String tableName = null;

			// TypeRecordConfiguration rows look up TypeMatchCriteria by TYPERECORDNAME, and
			// NetworkComponentConfiguration rows look up NetworkComponentMatchCriteria by
			// NETWORKCOMPONENTNAME. Any other table returns null.
			if( discConf.getTableName().equals("TypeRecordConfiguration"))
			{
				tableName = "TypeMatchCriteria";
				tempCriteria = new Criteria(new Column(tableName, "TYPERECORDNAME"),discConf.get("TYPERECORDNAME"), 0);
			}
			else if( discConf.getTableName().equals("NetworkComponentConfiguration"))
			{
				tableName = "NetworkComponentMatchCriteria";
				tempCriteria = new Criteria(new Column(tableName, "NETWORKCOMPONENTNAME"),discConf.get("NETWORKCOMPONENTNAME"), 0);

			}
			else
			{
				return retList;
			}

			DataObject tempDO = DiscoveryUtil.getCachePersistence().get(tableName, tempCriteria);
			retList = DiscoveryUtil.getList(tempDO.getRows(tableName));

			return retList;
		}
		catch(DataAccessException dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		catch(Exception dae)
		{
			throw new TopoException(dae.getMessage(),dae);
		}
		finally{
			// Logs the returned list, or null for an unsupported table or when an exception was
			// thrown.
			logger.exiting("MatchCriteriaRule", "getMatchCriteria", retList);
		}


	}

}
