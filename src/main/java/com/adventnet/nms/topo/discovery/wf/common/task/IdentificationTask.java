/*
 * Identifies a network element against one discovery configuration. executeTask takes the
 * NetworkElementDiscoveryContext from the ObjectStore, keeps a clone of its discovered DataObject,
 * and calls executeIdentificationTask. That method gets the configuration's identification
 * requests through getIdentificationList, sends them one by one through DataRetrievalTask, checks
 * each with checkSuccess, and maps the responses with processResponse only after all of them
 * succeed. MatchCriteriaRule is evaluated only after that, and a false outcome from either step
 * puts the cloned DataObject back into the context. The context object stored under
 * "NetworkElementDiscoveryContext" is the shared state that every method reads and changes.
 */
package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.rule.MatchCriteriaRule;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
* <p>
* Class definition for IdentificationTask
* </p>
*
* Sends the identification requests of a discovery configuration,
* maps their responses and evaluates the match criteria.
*
*/


public class IdentificationTask
{
    private static boolean exitOnFirstFailure = true;

    private static Logger logger = Logger.getLogger(IdentificationTask.class.getName());

    /**
    * <p>
    * To identify the network element against the discovery configuration
    * </p>
    *
    * Runs the identification requests and, if they succeed, evaluates
    * the match criteria of the discovery configuration.
    *
    * If the element is not identified, the discovered DataObject that
    * existed before identification is restored in the context.
    */


    public static boolean executeTask(ObjectStore store, Row discConf)
                                              throws TopoException
    {
        Object[] param = { store };
        logger.entering("IdentificationTask","executeTask",param);

        //indicates whether the identification procedure is completed
        boolean ret = false;
        // Declared outside the try so that the restore block after it can still reach the context
        // and the clone.
        NetworkElementDiscoveryContext neCtxt = null;		
        DataObject doBkp = null;
        try
        {
            //get the context
            neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
            //backup the data object
            if(neCtxt.getDiscoveredDO()!=null){doBkp = (DataObject)neCtxt.getDiscoveredDO().clone();}
            //identify...
            if(executeIdentificationTask(store,discConf)){
              //if successful, match the disc conf. with the retrieved values to decide.
              if(MatchCriteriaRule.evaluateRule(neCtxt,discConf)){
                  // Identification succeeds only when the requests succeed and the match criteria
                  // also hold; any other normal path leaves ret false.
                  ret = true;
              }
            }
        }
        finally
        {
           logger.exiting("IdentificationTask","executeTask",String.valueOf(ret));
        }
		
		// The restore is reached only on normal completion with a false result. If a TopoException
		// leaves the try, it propagates first, and the context keeps whatever DataObject the
		// failed attempt built.
		if(!ret)				// If not identified, then set
		{							// original DataObject before identification
			try
			{
				// When there was no DataObject before identification, or it was empty, nothing is
				// restored. The context then keeps any DataObject that processResponse created or
				// filled during the failed attempt.
				if(doBkp!=null && !doBkp.isEmpty()){
					Row neRow = doBkp.getFirstRow("NetworkElement");
					if(neRow!=null){
						// NETWORKELEMENTID is reset from the RESOURCEID of the backed-up
						// NetworkElement row in both the JCA properties and the NE context, so
						// both agree with the restored DataObject.
						neCtxt.getJCAProperties().put("NETWORKELEMENTID",neRow.get("RESOURCEID"));
						neCtxt.getNEContext().set("NETWORKELEMENTID",neRow.get("RESOURCEID"));
					}
					neCtxt.setDiscoveredDO(doBkp);
				}
			}
			catch(DataAccessException e)
			{
			}
		}																			  
        return ret;
    }

    /**
    * <p>
    * Sends the identification requests and processes their responses.
    * </p>
    *
    * return true if there are no identification requests or all of them succeed.
    */
    private static boolean executeIdentificationTask ( ObjectStore store, Row discConf)
                                                 throws TopoException
    {
        Object[] param = { store};
        logger.entering("IdentificationTask","executeIdentificationTask",param);

        List idenList=null;
        NetworkElementDiscoveryContext neCtxt = null;
        // Starting at false makes the early return on a failed request report failure without
        // further bookkeeping.
        boolean ret = false;
        try
        {
            neCtxt =(NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");

            //get the complete discovery configuration
            discConf=DiscoveryUtil.getDiscoveryConfiguration(discConf);
            //retrieve the list of identification requests
            idenList=getIdentificationList(discConf,"*_IDENTIFICATION",store);

            logger.log(Level.FINEST, "IdentificationTask :: Extracted Data are :: DataObject ::{0}:: idenList :: {1}:: for host ::{2}",
                                                  new Object[]{discConf, idenList, neCtxt.getRemoteHost()});
			
			// Writes the same context object back into the store under its key before any request
			// is sent.
			clearData(store);
            // A configuration with no identification requests counts as identified, so executeTask
            // goes straight to evaluating the match criteria.
            if( ( idenList == null ) || ( idenList.size()== 0 ) )
            {
                logger.log(Level.FINEST,"IdentificationList is null:: for host ::{0}",  neCtxt.getRemoteHost());
                ret=true;
                return ret;
            }
            List respList = new ArrayList();
            DataRetrievalResponseRecord dRec;
            //for each identification request
            for (int i = 0; i < idenList.size(); i++)
            {
                Row currentDrvlConf = (Row) idenList.get(i);
                dRec = DataRetrievalTask.sendDataRetrievalRequest(store, currentDrvlConf, neCtxt);
                // The first failing request ends identification before later requests are sent and
                // before any response is mapped. A partial set of responses therefore never
                // reaches the discovered DataObject.
                if (!checkSuccess(dRec, neCtxt))
                {
                    return ret;
                }
                respList.add(dRec);
            }
            processResponse(respList, neCtxt);
            ret=true;
        }
        finally
        {
            logger.exiting("IdentificationTask","executeIdentificationTask",store);
        }
        return ret;
    }

    /**
    * To check if the request is successful
    */
    private static boolean checkSuccess (DataRetrievalResponseRecord dRec,NetworkElementDiscoveryContext neCtxt )
                                  throws TopoException
    {
        // A null record gives false and a null response map gives true. The loop stops at the
        // first sub-response whose status is not 1. For example, statuses 1, 1, 2 in iteration
        // order give false, and an empty map gives true.
        boolean sf=true;
        try
        {
            if(dRec==null) return false;
            HashMap protocolMap= dRec.getResponseMap();
            if( protocolMap == null) return true;
            Iterator retIt= protocolMap.keySet().iterator();
            while ( retIt.hasNext ( ) )
            {
                String recordID= (String) retIt.next();
                ProtocolResponseRecord protRespRec=(ProtocolResponseRecord) protocolMap.get(recordID);
                if ( protRespRec.getStatus() != 1)
                {
                    logger.log(Level.FINEST, " ProtocolResponse Failed :: for host ::{0}",  neCtxt.getRemoteHost());
                    sf=false;
                    break;
                }
            }
        }
        catch (ResourceException ex)
        {
            throw new TopoException(ex.getMessage(), ex);
        }
        return sf;
    }

    /**
    * <p>
    * Process the identification responses
    * </p>
    *
    * Each tabular response is mapped into the discovered DataObject and
    * the mapped properties are set as the current discovered properties.
    */

    private static void processResponse ( List dRecList,NetworkElementDiscoveryContext neCtxt)
                                    throws TopoException
    {
        HashMap tempMap = null;
        try{
            // The connection list is put into the JCA properties before any mapping, so that each
            // MapperUtil.processResponse call below receives it. This happens even when the list
            // of responses is empty.
            neCtxt.getJCAProperties().put("CONNECTIONLIST",neCtxt.getConnectionList());

            if(dRecList.size()==0)
                return;
            DataRetrievalResponseRecord dRec;
            for ( int i=0; i < dRecList.size(); i++)
            {
                dRec=(DataRetrievalResponseRecord)dRecList.get(i);
                HashMap protocolMap= dRec.getResponseMap();
                if( protocolMap == null)
                {
                    continue;
                }

                Iterator retIt= protocolMap.keySet().iterator();
                while ( retIt.hasNext ( ) )
                {
                    String recordID= (String) retIt.next();
                    ProtocolResponseRecord protRespRec=(ProtocolResponseRecord) protocolMap.get ( recordID );

                    //insert the response object to the dataObject
                    ProtocolTableRecord protocolTableRecord = protRespRec.getTabularData();
                    // Status is not checked again here because checkSuccess already rejected
                    // failed sub-responses. Records without tabular data are skipped.
                    if(protocolTableRecord==null)
                    {
                        logger.log(Level.FINEST, " ProtocolTableRecord is null :: for host ::{0}", neCtxt.getRemoteHost());
                        continue;
                    }
                    String currentpersonality = neCtxt.getCurrentPersonality();
                    // The personality and the DataObject are read again for each record. Because
                    // setDiscoveredDO runs after each record, the next record extends the same
                    // DataObject.
                    DataObject idenDO= neCtxt.getDiscoveredDO();
                    if(idenDO==null)
                        idenDO = DiscoveryUtil.getPersistence().constructDataObject();
                    logger.log(Level.FINEST," personality {0} ",currentpersonality);

                    // Reset for each record, then merged row by row with putAll, so later rows
                    // overwrite earlier keys. For example, row one gives {A=1} and row two gives
                    // {A=2, B=3}, which leaves {A=2, B=3}.
                    tempMap=null;
                    try
                    {
                    while ( protocolTableRecord.next())
                    {
                        DataObject defDO = null;
                        // With no personality, the first row is mapped with a null default
                        // DataObject and the personality becomes "NetworkElement". Later rows of
                        // the same record then load the default DataObject for "NetworkElement".
                        if(currentpersonality!=null)
                        {
                            defDO =ModelingUtil.getDefaultDataObject(currentpersonality);
                        }
                        else
                        {
                            currentpersonality ="NetworkElement";
                        }
                        DiscoveryUtil.getMapper();
                        HashMap newMap = MapperUtil.processResponse ( currentpersonality,protocolTableRecord,idenDO,recordID,neCtxt.getJCAProperties(),defDO, null);
                        if(tempMap!=null)
                            tempMap.putAll(newMap);
                        else
                            tempMap=newMap;
                    }

                    logger.log(Level.FINEST,"CurrentDiscoveredProperties is {0}", tempMap);

                    // A record with no rows, or whose rows map to nothing, leaves the previous
                    // discovered properties in place. The DataObject is still set below.
                    if(tempMap!=null && tempMap.size()>0)
                        neCtxt.setCurrentDiscoveredProperties(tempMap);
                    neCtxt.setDiscoveredDO(idenDO);
                    }
                    finally
                    {
                        // The table record is closed even when mapping throws.
                        protocolTableRecord.close();
                    }

                }
            }
        }
        catch (MapperException ex)
        {
            throw new TopoException(ex.getMessage(), ex);
        }
        catch (ResourceException rexp)
        {
            throw new TopoException (rexp.getMessage(), rexp);
        }
        catch (DataAccessException dexp)
        {
            throw new TopoException (dexp.getMessage(), dexp);
        }
        catch(Exception e)
        {
                // Any other exception, including runtime ones, is wrapped in a TopoException that
                // carries the same message.
                throw new TopoException (e.getMessage(), e);
        }
    }
	
	/**
	 * Stores the current context back into the object store.
	 */

	private static void clearData(ObjectStore store)
	{
		// Reads the context and adds the same object back under the same key. It does not change
		// any of the context's fields.
		NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
		store.addObject("NetworkElementDiscoveryContext",neCtxt);
	}

    /**
    * Gets the DataRetrievalRelation rows of the configuration's data
    * retrieval group whose request type matches typeOfRequest.
    */
    public static List getIdentificationList ( Row discConf, String typeOfRequest, ObjectStore store)
                                           throws TopoException
    {
        Object[] param = {discConf,typeOfRequest};
        logger.entering("IdentificationTask","getIdentificationList",param);

        NetworkElementDiscoveryContext neCtxt =(NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
        List retList =null;

        try
        {
            String tableName = "DataRetrievalRelation";
            // Both conditions are joined with and, so only relation rows of this configuration's
            // data retrieval group whose request type satisfies the second condition are selected.
            Criteria tempCriteria = new Criteria(new Column(tableName,"DATARETRIEVALGROUPID"),discConf.get(("DATARETRIEVALGROUPID")),0);
            tempCriteria = tempCriteria.and(new Criteria(new Column(tableName,"TYPEOFREQUEST"),typeOfRequest,2));
            Iterator it =null;
            // The cache is queried only when the configuration has a group id. Otherwise the
            // iterator stays null and that null is what DiscoveryUtil.getList receives.
            if(discConf.get("DATARETRIEVALGROUPID")!=null)
            {
                DataObject tempDO = DiscoveryUtil.getCachePersistence().get(tableName,tempCriteria);
                it = tempDO.getRows(tableName);
            }

            if(discConf.getTableName().equals("NetworkElementConfiguration"))
            {
                //nothing is done for network element configurations
            }

            retList = DiscoveryUtil.getList(it);
            return retList;
        }
        catch (DataAccessException dexp)
        {
            throw new TopoException (dexp.getMessage(), dexp);
        }
        finally
        {
	    	// Logs the returned list, or null when the query threw before it was built.
	    	logger.exiting("IdentificationTask","getIdentificationList",retList);
        }
    }
}
