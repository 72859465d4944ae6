/*
 * Routes configuration requests to the factory of the protocol that owns each object. Reads first
 * try the shared cache under a type-prefixed key. On a miss they look up the object's row through
 * cached persistence, read its Protocol column and delegate to that protocol's factory. Adds take
 * the protocol from the object itself. Deletes bypass the factories and remove the row by id
 * through the writable persistence.
 */
package com.adventnet.protocol.config;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.ProtocolRecord;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class RAConfigurationAPIBean implements RAConfigurationAPI 
{
	Persistence confRec = null;
	ReadOnlyPersistence cachedPersistence = null;

	public ProtocolConnectionSpec getConnectionSpec( String key )
			throws ResourceException 
	{
		// For key "abc" the cache is probed under "ConnectionSpec_cache_abc". On a miss, the
		// ConnectionSpec row with ConnectionID "abc" names the protocol whose factory answers.
		String cacheId = "ConnectionSpec_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (ProtocolConnectionSpec) obj;
		}
		return getProtocolConfigFactory("ConnectionSpec", "ConnectionID", key).getConnectionSpec(key);
	}


	public ProtocolInteractionSpec getInteractionSpec(String key)
			throws ResourceException 
	{
		String cacheId = "InteractionSpec_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (ProtocolInteractionSpec) obj;
		}
		return getProtocolConfigFactory(
				"InteractionSpec",
				"InteractionID", key)
				.getInteractionSpec(key);
	}

	public Record getRecord(String key) throws ResourceException 
	{
		String cacheId = "Record_cache_" + key;
		Object obj = getFromCache(cacheId);
		if (obj != null) {
			return (Record) obj;
		}
		return getProtocolConfigFactory("Record",
				"RecordID", key).getRecord(key);
	}

	public void addConnectionSpec(ProtocolConnectionSpec cspec)
			throws ResourceException 
	{
		getProtocolConfigFactory(cspec.getProtocol()).addConnectionSpec(cspec);
	}

	public void addInteractionSpec(ProtocolInteractionSpec ispec)
			throws ResourceException 
	{
		getProtocolConfigFactory(ispec.getProtocol()).addInteractionSpec(ispec);
	}

	public void addRecord(Record record) throws ResourceException 
	{
		// The protocol is read through ProtocolRecord, so a Record of any other type fails with a
		// ClassCastException.
		getProtocolConfigFactory(((ProtocolRecord) record).getProtocol())
				.addRecord(record);
	}

	public void deleteConnectionSpec(String cspec) throws ResourceException 
	{
		// The row passed to delete carries only the ConnectionID value and goes through the
		// writable persistence, not the cached one.
		removeCCIObjectTables("ConnectionSpec", "ConnectionID", cspec);
	}

	public void deleteInteractionSpec(String ispec) throws ResourceException 
	{
		removeCCIObjectTables("InteractionSpec", "InteractionID", ispec);
	}

	public void deleteRecord(String rec) throws ResourceException 
	{
		removeCCIObjectTables("Record","RecordID", rec);
	}

	
	public RAConfigurationAPIBean() throws Exception
	{
		// Both handles are looked up by bean name. Reads use the read-only cached handle; deletes
		// use the writable one.
		confRec=(Persistence)BeanUtil.lookup("Persistence");
		cachedPersistence=(ReadOnlyPersistence)BeanUtil.lookup("CachedPersistence");
	}

	public NmsProtocolConfigurationFactory getProtocolConfigFactory(String tableName,String idName, String idVal) throws ResourceException
	{
		try
		{
			Row tmpRow=new Row(tableName);
			tmpRow.set(idName,idVal);
			DataObject tmpDao=cachedPersistence.get(tableName,tmpRow);
			// The fetched DataObject is narrowed to the row with the given id. Its Protocol column
			// holds the bean name of the owning protocol.
			tmpRow=tmpDao.getFirstRow(tableName,tmpRow);	
			return getProtocolConfigFactory((String)tmpRow.get("Protocol"));
		}
		catch(DataAccessException ee) 
		{
			// Only DataAccessException is wrapped here, and the original stays reachable as the
			// linked exception.
			ResourceException exp1 = new ResourceException(ee.getMessage());
			exp1.setLinkedException(ee);
			throw exp1;
		}
	}
	
	
	public void removeCCIObjectTables(String tableName,String idName, String idVal) throws ResourceException
	{
		try
		{
			Row tmpRow=new Row(tableName);
			tmpRow.set(idName,idVal);
			confRec.delete(tmpRow);
		}catch(Exception e) 
		{
			ResourceException exp = new ResourceException(e.getMessage());
			exp.setLinkedException(e);
			throw exp;
		}
	}

	public NmsProtocolConfigurationFactory getProtocolConfigFactory( String protocol ) throws ResourceException
	{
		try
		{

			// The protocol name is used directly as the bean name of its connection factory. Its
			// configuration factory must be an NmsProtocolConfigurationFactory; otherwise the cast
			// fails and is wrapped below.
			ProtocolConnectionFactory connectionFactory = (ProtocolConnectionFactory) BeanUtil.lookup(protocol);
			return (NmsProtocolConfigurationFactory) 	connectionFactory.getProtocolConfigurationFactory();
		}catch(Exception ne)
		{
			ResourceException nexp = new ResourceException(ne.getMessage());
			nexp.setLinkedException(ne);
			throw nexp;
		}
	}

	private Object getFromCache(String cacheId) {
		return CacheManager.getCacheRepository().getFromCache(cacheId);
	}

}
