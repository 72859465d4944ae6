package com.adventnet.nms.topo.discovery.wf.common.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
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
import com.adventnet.workengine.task.TaskExecutionException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
* <p>
* Class definition for DefinitionTask
* </p><br>
* Retrieves definition data from a network element through its
* mapper configuration and maps it into the discovered DataObject.
*
*/


public class DefinitionTask
{
	private static Logger logger = Logger.getLogger(DefinitionTask.class.getName());




	/**
	* <p>
	* To retrieve data and map the data obtained from network element.
	* </p>
	* 
	* This function first retrieves the Mapper configuration ID from
	* the Discovery Configuration obtained. It further fetches the 
	* details of Protocol and Mapper from this Mapper Configuration.
	* 
	* Then, this function sends the request to protocol via the function 
	* DataRetrievalTask.sendMapperRequest to get the response list.
	* 
	* Each response is then processed, which invokes the function
	* processResponse in MapperUtil.
	* If no response was processed and invokeConverters is set,
	* MapperUtil.processResponse is invoked without a table record.
	* 	 
	*/

	public static void executeTask ( ObjectStore store, Row discConf, boolean invokeConverters) 
												throws TopoException
	{
		// Only the store is logged on entry; discConf and invokeConverters are left out of the
		// entry record.
		Object[] param = {store};
		logger.entering("DefinitionTask","executeTask",param);

		NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
		// Set before each response is handled, so the inner finally can tell whether any mapping
		// was attempted, even when one throws.
		boolean processResponse = false;
		try
		{
			try
			{
				//if the Object retrieved from the discconf is only a type configuration then return..
				if (discConf.getTableName().equals("TypeConfiguration"))
					return;
				// A null ID means this configuration has no mapper, and the method returns without
				// sending any request.
				Long mapperID= getMapperID(discConf, store);
				
				if (mapperID == null)
				{
					logger.log (Level.FINEST, "MapperConfiguration not configured for ::{0}:: for host ::{1}", new Object[]{discConf, neCtxt.getRemoteHost()});
					return;
				}
				Row mapPK= new Row ("DiscoveryMapperConfiguration");
				mapPK.set ("MAPPERID", mapperID);
				DataObject mapperDO = DiscoveryUtil.getConfigurationRecord (mapPK, "DiscoveryMapperConfiguration");  
				Row mapperConf=mapperDO.getFirstRow("DiscoveryMapperConfiguration");
				List respList = DataRetrievalTask.sendMapperRequest (store, mapperDO, neCtxt);
				if(respList == null)
					return;
				// A fresh connection list is taken once and cleared from the context, so a later
				// task falls back to the previous list instead of reusing it.
				List connList=null;
				if (neCtxt.getConnectionList() != null)
				{
					connList=neCtxt.getConnectionList();
					neCtxt.setConnectionList(null);
				}
				else
					connList=neCtxt.getPreviousConnectionList();
				// Unboxing throws a NullPointerException if PROCESSBULKRESPONSE is null in the
				// mapper configuration.
				boolean bulkresponse=(Boolean)mapperConf.get("PROCESSBULKRESPONSE");
				// The mapper reads the connections from the JCA properties, so they are put there
				// before any response is processed.
				neCtxt.getJCAProperties().put("CONNECTIONLIST",connList);
				for (int i=0; i<respList.size(); i++)
				{
					processResponse = true;
					processResponse ( (DataRetrievalResponseRecord) respList.get(i), neCtxt, bulkresponse);
				}
				store.addObject("NetworkElementDiscoveryContext", neCtxt);
			}
			finally
			{
				// This also runs on the early returns (no mapper, null response list), so the
				// converters still see the discovered DataObject with no table record.
				if ( invokeConverters && !processResponse )
				{
					// The return value is not used; the call is made only before
					// MapperUtil.processResponse.
					DiscoveryUtil.getMapper();
					MapperUtil.processResponse ( neCtxt.getCurrentPersonality(), null, neCtxt.getDiscoveredDO(), 
										null, neCtxt.getJCAProperties(), ModelingUtil.getDefaultDataObject ( neCtxt.getCurrentPersonality() ), null );
				}
			}
		}
		catch (DataAccessException exp)
		{
			// These assignments come after the inner finally has already run, so they do not
			// change whether converters are invoked.
			processResponse = true;
			throw new TopoException (exp.getMessage(), exp);
		}
		catch (MapperException exp)
		{
			processResponse = true;
			throw new TopoException (exp.getMessage(), exp);
		}
		finally
		{
			// Runs on every exit path, including the early returns and exceptions, so the context
			// is always written back to the store.
			store.addObject("NetworkElementDiscoveryContext", neCtxt);
			logger.exiting("DefinitionTask","executeTask",store);
		}
	}
	
	public void stopTask () throws TaskExecutionException 
	{
	}

		
	
	private static Long getMapperID( Row discConf, ObjectStore store) throws TopoException
	{		
		Object[] param = { discConf};
		logger.entering ("DefinitionTask","getMapperID",param);
		Long mapperID = null;	
		NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
		try
		{
			// The passed row is replaced by the full configuration row before MAPPERID is read.
			discConf=DiscoveryUtil.getDiscoveryConfiguration(discConf);
			mapperID=(Long) discConf.get("MAPPERID");
			if(mapperID==null)
				return mapperID;
			return mapperID;
		}
		finally
		{
			logger.exiting ("DefinitionTask","getMapperID",mapperID);	
		}
	}	
	/**
	 * <p> 
	 * To process the response from IQ
	 * </p>
	 * 
	 * This functions inserts the retrieved data into dataobject 
	 * defnDO using the columnName to identify the column in IQ to DataObject.
	 * 
	 *@param drec, the data retrieval response obtained
	 *@param neCtxt, the network element discovery context
	 *@param bulkresponse, whether each row is processed as a bulk response
	 */

	private static void processResponse (DataRetrievalResponseRecord drec, NetworkElementDiscoveryContext neCtxt,boolean bulkresponse)
														throws TopoException
	{
		Object[] param = { drec};
		logger.entering ("DefinitionModelingTask","processResponse",param);
				
	
		try
		{
			HashMap protocolMap= drec.getResponseMap();
			if( protocolMap == null)
			{
				return;
			}
			String currentpersonality=null;
			Iterator retIt= protocolMap.keySet().iterator();
			while ( retIt.hasNext ( ) )
			{
				String recordID= (String) retIt.next();
				logger.log(Level.FINEST, "DefinitionModelingTask :: recordID is {0}", recordID);
				ProtocolResponseRecord protRespRec=(ProtocolResponseRecord) protocolMap.get(recordID);
  			    // Status 1 is treated as success; any other status skips the record and leaves the
  			    // context unchanged.
  			    if ( protRespRec.getStatus() != 1)
				{
					logger.log(Level.FINEST, " ProtocolResponse Failed :: for host ::{0}",  neCtxt.getRemoteHost());
					continue;
				}
				ProtocolTableRecord protocolTableRecord = protRespRec.getTabularData();
				if(protocolTableRecord==null)
				{
					logger.log(Level.FINEST, " ProtocolTableRecord is null :: for host ::{0}", neCtxt.getRemoteHost());
					continue;
				}
				// The return value is not used.
				protocolTableRecord.getColumnCount();
				DataObject defnDO= neCtxt.getDiscoveredDO();
				if(defnDO==null)
					if(defnDO==null)
						defnDO = DiscoveryUtil.getPersistence().constructDataObject();
				currentpersonality = neCtxt.getCurrentPersonality();
				DataObject defDO = null;
				try
				{
				// Each row is either added in bulk as whole Rows or mapped column by column
				// through the mapper, with a fresh default DataObject for each row.
				while ( protocolTableRecord.next() )
				{
					if(bulkresponse)
					{
						processBulkResponse(protocolTableRecord,defnDO,neCtxt);
					
					}
					else
					{
						defDO = ModelingUtil.getDefaultDataObject(currentpersonality);
					DiscoveryUtil.getMapper();
					
					MapperUtil.processResponse ( currentpersonality, protocolTableRecord, defnDO, 
										recordID, neCtxt.getJCAProperties(), defDO, null );
					}
				}
				logger.log(Level.FINEST,"DefinitionResponseDO :: {0}", defnDO);
				// Stored after every record, so later records in the map build on the same
				// DataObject.
				neCtxt.setDiscoveredDO(defnDO);
				}
				finally
				{
					protocolTableRecord.close();
				}
			} // this completes for all records in the responsemap
		} //try ends
		catch (ResourceException rexp)
		{
			throw new TopoException (rexp.getMessage(), rexp);
		}
		catch (MapperException mexp)
		{
			throw new TopoException (mexp.getMessage(), mexp);
		}
		catch (DataAccessException dexp)
		{
			throw new TopoException (dexp.getMessage(), dexp);
		}
		finally
		{
			logger.exiting ("DefinitionModelingTask", "processResponse");
		}
	}
	
	public static void processBulkResponse(ProtocolTableRecord tableRec,DataObject defnDO,NetworkElementDiscoveryContext neCtxt) throws TopoException
	{
		
		try{
			int columnCount = tableRec.getColumnCount();
			Properties tempProp = new Properties();
			for(int i=0;i<columnCount;i++)
			{
				 String key = null;
				try
				{
					key = tableRec.getColumnLabel(i);
				}
				catch(ResourceException e)
				{
				//no column label for this column; the column name is used instead
				}
				// A column with no label, or whose label lookup throws, is keyed by its column
				// name.
				if(key==null)
					key = tableRec.getColumnName(i);
				
				Object currentValue = tableRec.getObject(i);
				//keys of the form "Table.Column" are grouped into one Row per table
				StringTokenizer stTok = new StringTokenizer(key,".");
				String tableName = null;
				if(stTok.countTokens()>1)
					tableName = stTok.nextToken();
				String columnName = stTok.nextToken();
				if(tableName!=null)
				{
					
					if(tempProp.get(tableName)==null)
					{
						Row r = new Row(tableName);
						tempProp.put(tableName,r);
					}
					Row r = (Row)tempProp.get(tableName);
					// Several columns of the same table fill one Row, so "Port.ID" and "Port.NAME"
					// become a single Port row.
					r.set(columnName,currentValue);
					tempProp.put(tableName,r);
				}
				
			}
			logger.log(Level.FINEST, "tempProp is {0}", tempProp);
			Enumeration en = tempProp.keys();
			while(en.hasMoreElements())
			{
				String str = (String)en.nextElement();
				Row r = (Row)tempProp.get(str);
				// One row is added per table for each table record row; the order in which tables
				// are added follows the Properties hash order.
				defnDO.addRow(r);
			}
		}
		catch(DataAccessException ex)
		{
			throw new TopoException(ex.getMessage(),ex);
		}
		catch(ResourceException e)
		{
			throw new TopoException(e.getMessage(),e);
		}
		finally
		{
			logger.exiting("DefinitionTask","processBulkResponse");
		}
	}
}
