/*
 * Reads and writes SNMP connection specs, interaction specs and get/set records in the persistence
 * layer, mapping each object onto a group of related table rows. Each get method first checks a
 * shared cache under a key made of a type prefix plus the ID. On a miss it runs a query, rebuilds
 * the object from the rows, and caches it together with the table names it came from. Each add
 * method builds a DataObject of rows and hands it to persistence.add; addConnectionSpec inserts
 * the transport and USM rows before the spec rows that refer to their IDs. All database access
 * goes through the Persistence bean looked up in the constructor.
 */
package com.adventnet.protocol.snmp.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.protocol.config.NmsProtocolConfigurationFactory;
import com.adventnet.protocol.config.ProtocolConfigurationFactoryAdapter;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolInteractionSpec;
import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.IndexOIDParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpGetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpInteractionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpSecurityModelParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetParam;
import com.adventnet.protocol.snmp.connector.cci.SnmpSetRecord;
import com.adventnet.protocol.snmp.connector.cci.SnmpUSMParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

public class SnmpConfigurationFactory extends ProtocolConfigurationFactoryAdapter implements NmsProtocolConfigurationFactory
{
    private transient LogManager logMgr;
    /**
     * Logger used for FINE and FINEST traces of the built specs and records, and for the warning
     * logged when getRecord fails.
     */
    private transient Logger out;
    /**
     * Persistence bean set once in the constructor and used by every read and write below; the
     * methods assume it is non-null.
     */
    private Persistence persistence = null;
    
    /**
     * Binds the "SNMPOUT" logger and looks up the Persistence bean by name; a failed lookup
     * escapes as the declared Exception, so no factory is created without a persistence handle.
     */
    public SnmpConfigurationFactory() throws Exception
    {
        out = Logger.getLogger( "SNMPOUT" );
        if( out == null )
        {
            out = Logger.getLogger( Logger.GLOBAL_LOGGER_NAME );
        }
        persistence = (Persistence) BeanUtil.lookup("Persistence");
    }
        
    /**
     * Retrieves the SnmpConnectionSpec with the given ConnectionID, using the cache when possible.
     */
    public ProtocolConnectionSpec getConnectionSpec( String cSpec ) throws ResourceException
    {
        SnmpConnectionSpec snmpConnectionSpec = null;        
        // The cache key combines a fixed prefix with the ConnectionID, so connection specs cannot
        // collide with interaction specs or records that happen to share the same ID.
        String cacheId =  "ConnectionSpec_cache_"+cSpec;
        try
        {
            // A cache hit returns the stored instance itself, so every caller receives the same
            // object and none of the tables are read.
            Object obj = getFromCache(cacheId);
            if(obj != null){
                return (SnmpConnectionSpec)obj;
            }
            // One query pulls the generic spec, the SNMP spec, its transport and IP rows, and the
            // optional v3 and USM rows for a single ConnectionID, so the object can be rebuilt
            // from one DataObject.
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ConnectionSpec") );

            selectQuery.addSelectColumn( new Column( "ConnectionSpec", "*" ));
            selectQuery.addSelectColumn( new Column( "SnmpConnectionSpec", "*" ));
            selectQuery.addSelectColumn( new Column( "TransportParams", "*" ));
            selectQuery.addSelectColumn( new Column( "IPParameters", "*" ));
            selectQuery.addSelectColumn( new Column( "SnmpV3ConnectionSpec", "*" ));
            selectQuery.addSelectColumn( new Column( "USMParams", "*" ));
       
            selectQuery.addJoin( new Join( "ConnectionSpec", "SnmpConnectionSpec", new String[] {"ConnectionID"}, new String[] { "ConnectionID" }, 2 ));
            selectQuery.addJoin( new Join( "SnmpConnectionSpec", "SnmpV3ConnectionSpec", new String[] {"ConnectionID"}, new String[] { "ConnectionID" }, 1 ));
            selectQuery.addJoin( new Join( "SnmpV3ConnectionSpec", "USMParams", new String[] {"SSParamsID"}, new String[] {"SSParamsID" }, 1 ));
            selectQuery.addJoin( new Join( "SnmpConnectionSpec", "TransportParams", new String [] {"TransportParamsID"}, new String [] {"TransportParamsID"}, 2 ));
            selectQuery.addJoin( new Join( "TransportParams", "IPParameters", new String [] {"TransportParamsID"}, new String[] {"TransportParamsID" }, 2 ));
       
    
            // Restricts the query to the requested ConnectionID, so each table in the result holds
            // the rows for this one connection.
            Criteria cri = new Criteria( new Column("ConnectionSpec", "ConnectionID" ), cSpec, 0 );
            selectQuery.setCriteria( cri );
        
            // If no row matches, the reads below fail with a null value or a lookup error; the
            // catch block turns either case into a ResourceException.
            DataObject tmpDao = persistence.get(selectQuery);
            Row tmpRow = null;
            tmpRow = tmpDao.getFirstRow( "SnmpConnectionSpec" );
        
            // SnmpVersion picks the concrete class: version 3 builds an SnmpV3ConnectionSpec with
            // USM security parameters, and any other value builds a plain SnmpConnectionSpec. A
            // null SnmpVersion fails on the unboxing and ends in the catch block.
            if ( ((Integer) tmpRow.get("SnmpVersion")).intValue() == 3)
            {
                Row tmpRow2 = tmpDao.getFirstRow( "SnmpV3ConnectionSpec" );
                SnmpV3ConnectionSpec snmpV3ConnectionSpec = new SnmpV3ConnectionSpec();
                snmpV3ConnectionSpec.setSnmpSecurityModelParamsID( (String) tmpRow2.get("SSParamsID") );
                snmpV3ConnectionSpec.setSecurityLevel( (Integer) tmpRow2.get("SecurityLevel") );
                snmpV3ConnectionSpec.setContextName( (String) tmpRow2.get("ContextName") );
                snmpV3ConnectionSpec.setContextID( (String) tmpRow2.get("ContextID") );
            
                tmpRow2 = tmpDao.getFirstRow( "USMParams" );
                SnmpUSMParams usmParams = new SnmpUSMParams();
                usmParams.setSnmpSecurityModelParamsID( (String) tmpRow2.get("SSParamsID") );
                // The security model is set to 3 in code and is not read from the USMParams row;
                // getDataObject(SnmpUSMParams) writes the same value when storing.
                usmParams.setSecurityModel( 3 );
                usmParams.setUserName( (String) tmpRow2.get("UserName") );
                usmParams.setAuthProtocol( (Integer) tmpRow2.get("AuthProtocol") );
                usmParams.setAuthPassword( (String) tmpRow2.get("AuthPassword") );
                // an auth-only user may have no stored privacy protocol (the column is nullable)
                Integer privProtocol = (Integer) tmpRow2.get("PrivProtocol");
                if (privProtocol != null) usmParams.setPrivProtocol( privProtocol );
                // The privacy password is copied even when no privacy protocol is stored, so a
                // null password simply passes through.
                usmParams.setPrivPassword( (String) tmpRow2.get("PrivPassword") );
                snmpV3ConnectionSpec.setSnmpSecurityModelParams( usmParams );
                snmpConnectionSpec = snmpV3ConnectionSpec;
            }
            else
            {
                snmpConnectionSpec = new SnmpConnectionSpec();
            }
            // The common SNMP fields are set after the version branch, so they apply to both the
            // v3 and the plain spec.
            snmpConnectionSpec.setSnmpVersion( (Integer) tmpRow.get("SnmpVersion") );
            snmpConnectionSpec.setCommunity( (String) tmpRow.get("Community") );
            snmpConnectionSpec.setWriteCommunity( (String) tmpRow.get("WriteCommunity"));
            
            // Only whether a write community exists is logged, never its value.
            out.log(Level.FINEST," Write community is Set in snmpConnectionSpec is {0}",Boolean.valueOf(tmpRow.get("WriteCommunity") != null));
            snmpConnectionSpec.setTransportParamsID( (String) tmpRow.get("TransportParamsID") );
            snmpConnectionSpec.setInterPacketDelay( (Integer) tmpRow.get("InterPacketDelay") );
            // ThreadPriority and AutoInformAck are optional columns; the setters run only when a
            // value is stored, so a null leaves the spec's own default in place.
            Integer threadPriority = (Integer) tmpRow.get("ThreadPriority");
            if (threadPriority != null) snmpConnectionSpec.setThreadPriority(threadPriority);
            Boolean autoInformAck =(Boolean) tmpRow.get("AutoInformAck");
            if (autoInformAck != null) snmpConnectionSpec.setAutoInformAck(autoInformAck.booleanValue());
            
            // Looks up the ConnectionSpec row with the SnmpConnectionSpec row as the match
            // criterion, then reads the generic fields from it. A null DedicatedConnection fails
            // on the unboxing and ends in the catch block.
            tmpRow = tmpDao.getFirstRow( "ConnectionSpec", tmpRow );
            snmpConnectionSpec.setConnectionID( (String) tmpRow.get("ConnectionID") );
            snmpConnectionSpec.setProtocol( (String) tmpRow.get("Protocol") );
            snmpConnectionSpec.setDedicatedConnection( ((Boolean) tmpRow.get("DedicatedConnection")).booleanValue() );
        
            // LocalPort and RemotePort are unboxed without a null check, so both must be stored;
            // ReceiveBufferSize is optional and is set only when present.
            tmpRow = tmpDao.getFirstRow( "IPParameters" );      
            IPParameters ip = new IPParameters();
            ip.setTransportParamsID( (String) tmpRow.get("TransportParamsID") );
            ip.setLocalPort( ((Integer) tmpRow.get("LocalPort")).intValue() );
            ip.setLocalHost( (String) tmpRow.get("LocalHost") );
            ip.setRemotePort( ((Integer) tmpRow.get("RemotePort")).intValue() );
            if (tmpRow.get("ReceiveBufferSize") != null)
            {
                ip.setReceiveBufferSize( ((Integer) tmpRow.get("ReceiveBufferSize")).intValue() );
            }
            ip.setRemoteHost( (String) tmpRow.get("RemoteHost") );
            ip.setSubNetMask( (String) tmpRow.get("SubNetMask") );
            // The transport protocol is fixed to "UDP/IP" on read and is not taken from the
            // TransportParams row.
            ip.setTransportProtocol( "UDP/IP" );
            snmpConnectionSpec.setTransportParams( ip );
            
            // The entry is cached with every table name the fetched DataObject spans, so the cache
            // repository can relate it to changes in any of those tables.
            addToCache(cacheId, snmpConnectionSpec, (ArrayList) tmpDao.getTableNames());
            out.log(Level.FINE," CSpec ={0}",snmpConnectionSpec);
            return snmpConnectionSpec;
        
        }
        catch ( Exception e )
        {
            // Any failure, including a missing row or an unexpected column type, is printed and
            // rethrown as a ResourceException that carries the original as its linked exception.
            e.printStackTrace();
            ResourceException res = new ResourceException( "Exception In Retreving SnmpConnectionSpec :"+ e );
            res.setLinkedException( e );
            throw res;
        }
    }
    
    /**
     * Retrieves the SnmpInteractionSpec with the given InteractionID, using the cache when possible.
     */
    public ProtocolInteractionSpec getInteractionSpec( String ispecKey ) throws ResourceException
    {
        // A fresh spec is built before the cache check; on a hit it is discarded and the cached
        // instance is returned instead.
        SnmpInteractionSpec is = new SnmpInteractionSpec();
        String cacheId =  "InteractionSpec_cache_"+ispecKey;
        try
        {
            Object obj = getFromCache(cacheId);
            if(obj != null){
                return (SnmpInteractionSpec)obj;
            }
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InteractionSpec") );
            selectQuery.addSelectColumn( new Column( "InteractionSpec", "*" ));
            selectQuery.addSelectColumn( new Column( "SnmpInteractionSpec", "*" ));
            // Joins the generic InteractionSpec row to its SNMP row on InteractionID, so one query
            // yields both halves of the spec.
            selectQuery.addJoin( new Join( "InteractionSpec", "SnmpInteractionSpec", new String[] {"InteractionID"}, new String[] { "InteractionID" }, 2 ));
            
            Criteria cri = new Criteria( new Column("InteractionSpec", "InteractionID" ), ispecKey, 0 );
            selectQuery.setCriteria( cri );

            DataObject dao = persistence.get( selectQuery );
            Row ispec = dao.getFirstRow( "InteractionSpec" );
            is.setInteractionID( (String) ispec.get("InteractionID") );
            is.setProtocol( (String) ispec.get("Protocol") );
            
            ispec = dao.getFirstRow( "SnmpInteractionSpec" );
            is.setInteractionVerb( ((Integer) ispec.get("InteractionVerb")).intValue() );
            is.setFunctionName( (String) ispec.get("FunctionName") );
            // The timeout comes from the RequestTimeout column of SnmpInteractionSpec, not from
            // the generic InteractionSpec table; addInteractionSpec writes the same value to both.
            is.setTimeout( ((Integer) ispec.get("RequestTimeout")).intValue() );
            is.setRetries( ((Integer) ispec.get("Retries")).intValue() );
            // VarBindCount is optional, while InteractionVerb, RequestTimeout and Retries are
            // unboxed directly, so a null in any of those three ends in a ResourceException.
            Integer varBindCnt = (Integer) ispec.get("VarBindCount");
            if(varBindCnt != null)
            {
                is.setVarBindCount(varBindCnt.intValue());
            }
       
            // Caches the rebuilt spec under the interaction key with the table names of the
            // fetched DataObject.
            addToCache(cacheId,is,(ArrayList)dao.getTableNames());
            out.log(Level.FINE," ISpec ={0}",is);
            return is;
        }
        catch ( Exception e )
        {
            ResourceException res = new ResourceException( "Exception In Retreving SnmpInteractionSpec :"+ e );
            res.setLinkedException( e );
            throw res;
        }
    }
    
    /**
     * Retrieves the SnmpRecord with the specified recordName.
     * @param recName the name of the Record.
     * @return Record for the specified recordName.
     * @throws ResourceException if any error occurs.
     */
    public javax.resource.cci.Record getRecord( String recName ) throws ResourceException
    {
        try
        {
            String cacheId = "Record_cache_"+recName;
            javax.resource.cci.Record recordObj = null;
            Object obj = getFromCache(cacheId); 
            if(obj != null)
            {
                return (javax.resource.cci.Record) obj;
            }
            
            // Reads the generic Record row by RecordID only to learn its Type ("GET" or "SET"),
            // which selects the tables that getSnmpRecord reads.
            Row row = new Row("Record");
            row.set("RecordID", recName);
            DataObject dao = persistence.get("Record", row);
            row = dao.getFirstRow("Record", row);
            recordObj = getSnmpRecord(recName, (String) row.get("Type"));
            
            // The cache entry is tied to a fixed list naming both the get and the set tables,
            // whatever the record's type, so a change to any of them relates to this record.
            String []tableList = {"Record", "SnmpGetRecord", "SnmpGetParam", "IndexOIDParam","CommonIndexOIDParam",
                                  "SnmpSetRecord", "SnmpSetParam", "SetIndexOIDParam","SetCommonIndexOIDParam"
                                 };
           
           
            Collection coll = Arrays.asList(tableList);            
            ArrayList tableNames = new ArrayList(coll);
            addToCache(cacheId,recordObj,tableNames);

            return recordObj;
        }
        catch ( Exception e )
        {
            // Failures are logged at WARNING together with the cause, recorded through
            // Logger.throwing, and rethrown as a ResourceException that links the original
            // exception.
            out.log(Level.WARNING, "GetRecord", e);
            ResourceException res = new ResourceException( "Exception In Retreving SnmpRecord :" + e );
            res.setLinkedException( e );
            out.throwing("SnmpConfigurationfactory", "getRecord", res);
            throw res;
        }
    }
    /**
     *This methode reads the Snmp set and get record 
     */      
    public SnmpRecord getSnmpRecord( String recName, String type) throws Exception 
    {
        String recordTableName = null;
        SnmpRecord snmpRecord = null;
        String paramTableName = null;
        SnmpGetParam snmpGetParam = null;
        String indexParamTableName = null;
        String commonIndexTable=null;
        
        // Only "GET" and "SET" are recognised; any other value leaves the table names and the
        // record null, so the method ends in an exception rather than returning a record.
        if(type.equals("GET"))
        {
            recordTableName = "SnmpGetRecord";
            snmpRecord = new SnmpGetRecord();
            paramTableName = "SnmpGetParam";
            indexParamTableName = "IndexOIDParam";
            commonIndexTable = "CommonIndexOIDParam";
        }
        else if(type.equals("SET"))
        {
            recordTableName = "SnmpSetRecord";
            snmpRecord = new SnmpSetRecord();
            paramTableName = "SnmpSetParam";
            indexParamTableName = "SetIndexOIDParam";
            commonIndexTable = "SetCommonIndexOIDParam";
        }
        
        Row row = new Row(recordTableName);
        row.set("RecordID", recName);
        DataObject dao = persistence.get(recordTableName, row);
        row = dao.getFirstRow(recordTableName, row);
        
        snmpRecord.setRecordID((String) row.get("RecordID"));
        snmpRecord.setType((String) row.get("Type"));
      
        // Only get records carry NonRepeaters and MaxRepetitions; set records have just the ID and
        // type.
        if(type.equals("GET"))
        {
            SnmpGetRecord snmpGetRecord = (SnmpGetRecord) snmpRecord;
            snmpGetRecord.setNonRepeaters((Integer) row.get("NonRepeaters"));
            snmpGetRecord.setMaxRepetitions((Integer)row.get("MaxRepetitions"));
        }
        // Fetches every parameter row of this record. They are kept in the order the query returns
        // them, since no sort on ParamIndex is applied.
        Column column = new Column( paramTableName, "RecordID" );
        Criteria cr = new Criteria(column, snmpRecord.getRecordID(), 0);
        SelectQuery selQuery = new SelectQueryImpl( new Table( paramTableName ) );
        selQuery.setCriteria(cr);
        selQuery.addSelectColumn(new Column(paramTableName, "*"));
        dao = persistence.get(selQuery);

        Iterator iter1 = dao.getRows(paramTableName);
        
        out.log(Level.FINE,"SnmpGetParam={0}",new Boolean(iter1.hasNext()));
        
        ArrayList list1=new ArrayList();
        while (iter1.hasNext()) 
        {
            row = (Row) iter1.next();
            // A set row becomes an SnmpSetParam holding the value, type and optional instance, and
            // is then handled as an SnmpGetParam so the shared fields below apply to both kinds.
            if(type.equals("SET"))
            {
                SnmpSetParam snmpSetParam = new SnmpSetParam();
                snmpSetParam.setValue((String)row.get("Value"));
                snmpSetParam.setType((String)row.get("Type"));
                String instanceTemp=(String)row.get("Instance");
                if(instanceTemp != null)
                {
                    snmpSetParam.setInstance(instanceTemp);
                }
                snmpGetParam=(SnmpGetParam)snmpSetParam;
            }
            else if (type.equals("GET"))
            {
                snmpGetParam = new SnmpGetParam();
            }
            // RecordID and ParamIndex must be set before updateIndexOIDParam runs, because that
            // method queries the index table by exactly these two values.
            snmpGetParam.setRecordID((String)row.get("RecordID"));            
            snmpGetParam.setOIDName((String) row.get("OIDName"));
            snmpGetParam.setLabel((String) row.get("Label"));
            snmpGetParam.setParamIndex(((Integer)row.get("ParamIndex")).intValue());            
            // Issues one extra query per parameter, so a record with n parameters costs n index
            // lookups in addition to the two bulk queries.
            updateIndexOIDParam(snmpGetParam,indexParamTableName);
            list1.add(snmpGetParam);
        }
        snmpRecord.setParams(list1);
        
        // Common indices are stored per record rather than per parameter and are read with a
        // separate RecordID query into plain name/value IndexOIDParam objects.
        Column column1 = new Column( commonIndexTable, "RecordID" );
        Criteria cr1 = new Criteria(column1, snmpRecord.getRecordID(), 0);
        SelectQuery selQuery1 = new SelectQueryImpl( new Table( commonIndexTable ) );
        selQuery1.setCriteria(cr1);
        selQuery1.addSelectColumn(new Column(commonIndexTable, "*"));
        dao = persistence.get(selQuery1);
        Iterator iter2 = dao.getRows(commonIndexTable);
        
        ArrayList list2 = new ArrayList();
        while ( iter2.hasNext() )
        {
           row = (Row) iter2.next();
           
           IndexOIDParam iop=new IndexOIDParam();
           iop.setName((String)row.get("IndexName"));
           iop.setValue((String)row.get("IndexValue"));
           list2.add(iop);
        }
        
        snmpRecord.setCommonIndices(list2);
        out.log(Level.FINE," REC ={0}",snmpRecord);
        return snmpRecord;
    }
    /**
     That function updated the IndexOIDParam details
    **/
    void updateIndexOIDParam(SnmpGetParam snmpGetParam,String indexOIDParamTableName)throws Exception
    {   
        Row row = null;
        DataObject dao = null;
       
        Column column1 = new Column(indexOIDParamTableName, "RecordID");
        Criteria cr1 = new Criteria(column1, snmpGetParam.getRecordID(), 0);
        Column column2 = new Column(indexOIDParamTableName, "ParamIndex");
        Criteria cr2 = new Criteria(column2, new Integer(snmpGetParam.getParamIndex()),0);
        Criteria cr =  cr2.and( cr1 );
        SelectQuery selQuery = new SelectQueryImpl(new Table(indexOIDParamTableName));
        selQuery.setCriteria(cr);
        selQuery.addSelectColumn(new Column(indexOIDParamTableName, "*"));
        dao = persistence.get(selQuery);
        Iterator iter2 = dao.getRows(indexOIDParamTableName);
        
        ArrayList list2 = new ArrayList();
        while( iter2.hasNext() )
        {
            row = (Row) iter2.next();
           
            IndexOIDParam indexOIDParam = new IndexOIDParam();
            // Each index keeps the ParamIndex it was stored under, which matches the owning
            // parameter because of the query criteria.
            indexOIDParam.setParamIndex(((Integer)row.get("ParamIndex")).intValue());
            indexOIDParam.setName((String)row.get("IndexName"));
            indexOIDParam.setValue((String)row.get("IndexValue"));
            list2.add(indexOIDParam);
        }
        snmpGetParam.setIndexes(list2);
    }
    
    /**
     * Builds the TransportParams parent row and its IPParameters child row under the same
     * TransportParamsID, ready for a single persistence.add.
     */
    private DataObject getDataObject(IPParameters ip) throws Exception
    {
        DataObject dObj = persistence.constructDataObject();
        
        Row transportParamsRow = null;
        Row ipParametersRow = null;

        String transportParamsID = ip.getTransportParamsID();
        
        transportParamsRow = new Row("TransportParams");
        transportParamsRow.set("TransportParamsID", transportParamsID);
        // The transport protocol is stored as the IPParameters object reports it, even though
        // getConnectionSpec always reads it back as "UDP/IP".
        transportParamsRow.set("TransportProtocol", ip.getTransportProtocol());
        dObj.addRow(transportParamsRow);
        
        ipParametersRow = new Row("IPParameters");
        ipParametersRow.set("TransportParamsID", transportParamsID);
        ipParametersRow.set("LocalHost", ip.getLocalHost());
        ipParametersRow.set("LocalPort", new Integer (ip.getLocalPort()));
        ipParametersRow.set("RemoteHost", ip.getRemoteHost());
        ipParametersRow.set("RemotePort", new Integer (ip.getRemotePort()));
        // ReceiveBufferSize is always written as whatever the getter returns; on read it is
        // optional and applied only when it is not null.
        ipParametersRow.set("ReceiveBufferSize", new Integer(ip.getReceiveBufferSize()));
        ipParametersRow.set("SubNetMask", ip.getSubNetMask());
        dObj.addRow(ipParametersRow);
        
        return dObj;
    }
    /**
     * Builds the SnmpSecurityModelParams parent row and the USMParams row under the same
     * SSParamsID.
     */
    private DataObject getDataObject(SnmpUSMParams usm) throws Exception
    {
        DataObject dObj = persistence.constructDataObject();
        Row securityModelParamsRow = null;
        Row usmRow = null;
        securityModelParamsRow = new Row("SnmpSecurityModelParams");
        securityModelParamsRow.set("SSParamsID", usm.getSnmpSecurityModelParamsID());
        // Sets the security model to 3 on the caller's object before it is copied into both rows,
        // so both rows and the object agree on the model.
        usm.setSecurityModel(3);
        securityModelParamsRow.set("SecurityModel", new Integer( usm.getSecurityModel()));
        securityModelParamsRow.set("EntryClassName", usm.getSecurityModelEntryClassName());
        securityModelParamsRow.set("TableClassName", usm.getSecurityModelTableClassName());
        securityModelParamsRow.set("InitializerClassName", usm.getSnmpSecurityModelInitializerClassName());
        dObj.addRow(securityModelParamsRow);

        usmRow = new Row("USMParams");
        usmRow.set("SSParamsID",  usm.getSnmpSecurityModelParamsID());
        usmRow.set("SecurityModel", new Integer(usm.getSecurityModel()));
        usmRow.set("UserName", usm.getUserName());
        usmRow.set("AuthProtocol", new Integer(usm.getAuthProtocol()));
        usmRow.set("AuthPassword", usm.getAuthPassword());
        usmRow.set("PrivProtocol", usm.get("PrivacyProtocol"));
        usmRow.set("PrivPassword", usm.getPrivPassword());
        dObj.addRow(usmRow);
        return dObj;
    }
    /**
     * Builds the ConnectionSpec and SnmpConnectionSpec rows, plus an SnmpV3ConnectionSpec row for
     * v3 specs. The transport and USM rows are not included here and are written separately by
     * addConnectionSpec, which runs this method last.
     */
    private DataObject getDataObject(SnmpConnectionSpec cspec) throws Exception
    {
        DataObject dObj = persistence.constructDataObject();
        Row connectionSpecRow = null;
        Row snmpConnectionSpecRow = null;
        Row snmpV3ConnectionSpecRow = null;
        
        
        
        IPParameters ip=(IPParameters) cspec.getTransportParams();         
        String connectionID = cspec.getConnectionID();
        String protocol = cspec.getProtocol();
        Boolean dedicatedConnection = new Boolean(cspec.isDedicatedConnection());
        // Transport parameters are required: a spec without them fails here with a
        // NullPointerException, which addConnectionSpec wraps in a ResourceException.
        String transportParamsID = cspec.getTransportParams().getTransportParamsID();

        connectionSpecRow = new Row("ConnectionSpec");
        connectionSpecRow.set("ConnectionID", connectionID);
        connectionSpecRow.set("Protocol", protocol);
        connectionSpecRow.set("DedicatedConnection", dedicatedConnection);
        dObj.addRow(connectionSpecRow);
        
        snmpConnectionSpecRow = new Row("SnmpConnectionSpec");
        snmpConnectionSpecRow.set("ConnectionID", connectionID);
        snmpConnectionSpecRow.set("SnmpVersion",new Integer (cspec.getSnmpVersion()));
        snmpConnectionSpecRow.set("TransportParamsID", transportParamsID);
        snmpConnectionSpecRow.set("DedicatedConnection", dedicatedConnection);
        snmpConnectionSpecRow.set("Community", cspec.getCommunity());
        snmpConnectionSpecRow.set("WriteCommunity", cspec.getWriteCommunity());
        snmpConnectionSpecRow.set("InterPacketDelay", new Integer(cspec.getInterPacketDelay()));
        // ThreadPriority and AutoInformAck are always written from the spec's current values,
        // while getConnectionSpec treats both columns as optional.
        snmpConnectionSpecRow.set("ThreadPriority", new Integer(cspec.getThreadPriority()));
        snmpConnectionSpecRow.set("Protocol", protocol);
        Boolean autoInformAck = new Boolean(cspec.isAutoInformAck());
        snmpConnectionSpecRow.set("AutoInformAck", autoInformAck);
        dObj.addRow(snmpConnectionSpecRow);
        // Only v3 specs get the extra row that links the connection to its security parameters
        // through SSParamsID and stores the context and security level.
        if ( cspec instanceof  SnmpV3ConnectionSpec)
        {
            SnmpV3ConnectionSpec v3spec = (SnmpV3ConnectionSpec) cspec;
            snmpV3ConnectionSpecRow = new Row("SnmpV3ConnectionSpec");

            snmpV3ConnectionSpecRow.set("ConnectionID", connectionID); 
            snmpV3ConnectionSpecRow.set("SSParamsID", v3spec.getSnmpSecurityModelParamsID());
            snmpV3ConnectionSpecRow.set("ContextID", v3spec.getContextID());
            snmpV3ConnectionSpecRow.set("ContextName", v3spec.getContextName());
            snmpV3ConnectionSpecRow.set("SecurityLevel", new Integer(v3spec.getSecurityLevel()));
            dObj.addRow(snmpV3ConnectionSpecRow);
        }
        return dObj;
    }

    /**
     * Reports whether a TransportParams row with this ID already exists. Any exception during the
     * lookup is swallowed and counts as absent, so the caller then tries to insert the row.
     */
    private boolean isTransportParamsAlreadyPresent(TransportParams tp) throws ResourceException
    {
        boolean rv = false;
        try 
        {
            Row row = new Row("TransportParams");
            row.set("TransportParamsID", tp.getTransportParamsID() );
            DataObject dataObject = persistence.get( "TransportParams", row );
            rv = dataObject.getFirstRow( "TransportParams" ) != null;
        }
        catch ( Exception e ) 
        { }
        return rv;
    }

    /**
     * Reports whether a security model row with this SSParamsID exists, using the same rule as the
     * transport check: a failed lookup counts as absent.
     */
    private boolean isSSModelParamsAlreadyPresent( SnmpSecurityModelParams smp ) throws ResourceException
    {
        boolean rv = false;
        try 
        {
            Row row = new Row("SnmpSecurityModelParams");
            row.set("SSParamsID", smp.getSnmpSecurityModelParamsID() );
            DataObject dataObject = persistence.get( "SnmpSecurityModelParams", row );
            rv = dataObject.getFirstRow( "SnmpSecurityModelParams" )!=null;
        }
        catch (Exception e) 
        { 
        }
        return rv;
    }
    /**
     *This method perfoms the Adding of Snmp ConnectionSpec to Repository
     */  
    public void addConnectionSpec(ProtocolConnectionSpec cspec) throws ResourceException
    {
        DataObject tpObject = null;    
        DataObject snmpObject = null;
        if (!(cspec instanceof SnmpConnectionSpec))
        {
            throw new ResourceException("Invalid ProtocolConnectionSpec argument--SnmpConnectionSpec expected.");
        }
        
        SnmpConnectionSpec snmpSpec=(SnmpConnectionSpec) cspec;
        TransportParams tp = snmpSpec.getTransportParams();
        // Only IPParameters can be turned into rows, since getDataObject has no variant for other
        // TransportParams types.
        if (!(tp instanceof IPParameters))
        {
            throw new ResourceException("Presently TransportParams can only be IPParameters. Other TransportParams are not supported.");
        }

        // Transport rows may be shared by several connections; they are inserted only when no row
        // with this TransportParamsID exists, so adding a second spec that reuses an ID writes no
        // duplicate.
        if (!isTransportParamsAlreadyPresent(tp))
        {
            try
            {
                tpObject = getDataObject((IPParameters)tp);
                persistence.add(tpObject);
            }
            catch ( Exception e )
            {
                ResourceException res = new ResourceException( "Exception In Retreving SnmpConnectionSpec :"+ e );
                res.setLinkedException( e );
                throw res;
            }
        }

        if ( snmpSpec instanceof SnmpV3ConnectionSpec)
        {
            SnmpV3ConnectionSpec v3Spec = (SnmpV3ConnectionSpec) snmpSpec;
            SnmpSecurityModelParams ssParams= v3Spec.getSnmpSecurityModelParams();
            // Only USM security parameters can be stored, and they are inserted only if their
            // SSParamsID is not already present, the same sharing rule used for transport rows.
            if (!(ssParams instanceof SnmpUSMParams ))
            {
                throw new ResourceException("Presently SnmpSecurityModelParams can only be SnmpUSMParams. Other SnmpSecurityModelParams are not supported.");
            }
            if (!isSSModelParamsAlreadyPresent(ssParams))
            {
                SnmpUSMParams usmParams=(SnmpUSMParams)ssParams;
                DataObject usmObject = null;
                try
                {
                    usmObject = getDataObject(usmParams);
                    persistence.add(usmObject);
                }
                catch ( Exception e )
                {
                    ResourceException res = new ResourceException( "Exception In Adding SnmpUSM params :"+ e );
                    res.setLinkedException( e );
                    throw res;
                }
            }
        }
    
        try
        {
            // The spec rows go in last, once the transport and security rows they reference by ID
            // have been added.
            snmpObject = getDataObject(snmpSpec);
            persistence.add(snmpObject);
        }
        catch ( Exception e )
        {
            ResourceException res = new ResourceException( "Exception In Adding SnmpConnectionSpec :"+ e );
            res.setLinkedException( e );
            throw res;
        }
    }
    
    /**
     *This method perfoms the Adding of Snmp InteractionSpec to Repository
     */  
    public void addInteractionSpec( ProtocolInteractionSpec protoISpec ) throws ResourceException
    {
        // The cast sits outside the try, so a non-SNMP interaction spec fails with a
        // ClassCastException instead of a ResourceException.
        SnmpInteractionSpec ispec = (SnmpInteractionSpec) protoISpec;
        try
        {
            DataObject dObj = persistence.constructDataObject();
            String id = ispec.getInteractionID();
            Row is = new Row("InteractionSpec");
            is.set("InteractionID",id);
            is.set("Protocol",ispec.getProtocol());
            // The timeout is written both as Timeout in the generic row and as RequestTimeout in
            // the SNMP row; getInteractionSpec reads back only RequestTimeout.
            is.set("Timeout",new Integer(ispec.getTimeout()));
            dObj.addRow(is);

            Row snmpIspec = new Row("SnmpInteractionSpec");
            snmpIspec.set("InteractionID",id);
            snmpIspec.set("InteractionVerb", new Integer(ispec.getInteractionVerb()));
            snmpIspec.set("FunctionName",ispec.getFunctionName());
            snmpIspec.set("RequestTimeout", new Integer(ispec.getTimeout()));
            snmpIspec.set("Protocol",ispec.getProtocol());
            snmpIspec.set("Retries",new Integer(ispec.getRetries()));
            snmpIspec.set("VarBindCount",new Integer(ispec.getVarBindCount()));
            dObj.addRow(snmpIspec);
            // Both rows go in a single DataObject and one add call.
            persistence.add(dObj);
        }
        catch ( Exception e )
        {
            ResourceException res = new ResourceException( "Exception In Adding SnmpInteractionSpec :"+ e );
            res.setLinkedException( e );
            throw res;
        }
    }
   
    /**
     * Stores a record, its type-specific row, its parameters with their indices and its common
     * indices in one DataObject with one add call. The Type stored here must be "GET" or "SET" for
     * getRecord to read the record back.
     */
    public void addRecord(javax.resource.cci.Record protRecord) throws javax.resource.ResourceException 
    {
        SnmpRecord record = (SnmpRecord) protRecord;
        try
        {
            String commonIndexOIDParam ="CommonIndexOIDParam";           
            DataObject dObj = persistence.constructDataObject();
            Row recordRow = null;
            Row getRecordRow = null;
            Row setRecordRow = null;
            
            String recordID = record.getRecordID();
            String type = record.getType();
            recordRow = new Row("Record");
            recordRow.set("RecordID",recordID);//No I18N
            recordRow.set("Type", type);//No I18N
            recordRow.set("Protocol", record.getProtocol());//No I18N
            dObj.addRow(recordRow);
            if ( record instanceof SnmpGetRecord )
            {
                SnmpGetRecord getRecord = (SnmpGetRecord) record;
                getRecordRow = new Row("SnmpGetRecord");
                getRecordRow.set("RecordID", recordID);
                getRecordRow.set("Type",type);
                getRecordRow.set("MaxRepetitions", new Integer(getRecord.getMaxRepetitions()));
                getRecordRow.set("NonRepeaters",  new Integer(getRecord.getNonRepeaters()));
                dObj.addRow(getRecordRow);
            }
            else if ( record instanceof SnmpSetRecord )
            {
                // Set records keep their common indices in SetCommonIndexOIDParam; get records and
                // any other record type use CommonIndexOIDParam.
                commonIndexOIDParam="SetCommonIndexOIDParam";
                setRecordRow = new Row("SnmpSetRecord");
                setRecordRow.set("RecordID",recordID);
                setRecordRow.set("Type",type);
                dObj.addRow(setRecordRow);
            }
            // Each parameter is stamped with this record's ID and renumbered from 0 in list order,
            // overwriting the caller's values; for example, three parameters get ParamIndex 0, 1
            // and 2 whatever they held before. A null parameter list throws and is reported as a
            // ResourceException.
            Iterator paramsIterator = record.getParams().iterator();
            int paramIndex = 0;
            while ( paramsIterator.hasNext() ) 
            {
                SnmpGetParam getParam = (SnmpGetParam) paramsIterator.next();
                getParam.setRecordID( record.getRecordID() );
                getParam.setParamIndex( paramIndex++ );
                addGetParam(getParam,dObj);
            }
            // Common indices are optional: a null list adds no rows, and each entry becomes one
            // row keyed only by RecordID.
            List cip = record.getCommonIndices();
            if ( cip != null )
            {
                IndexOIDParam iop = null;
                Row commonIndices = null;
                for ( int i = 0; i < cip.size(); i++ )
                {
                    iop = (IndexOIDParam) cip.get( i );
                    commonIndices = new Row(commonIndexOIDParam);
                    commonIndices.set("RecordID", recordID);
                    commonIndices.set("IndexName", iop.getName());
                    commonIndices.set("IndexValue", iop.getValue());
                    dObj.addRow(commonIndices);
                }
            }
      
            persistence.add(dObj);
        }
        catch ( Exception e )
        {
            ResourceException res = new ResourceException( "Exception In Addimng "
                                                           + "SnmpRecord :" + e );

            res.setLinkedException( e );
            throw res;
        }
    }  
    
    /**
     * Adds one parameter's row and its index rows to the given DataObject without storing anything
     * itself; addRecord performs the single add afterwards.
     */
    private static void addGetParam(SnmpGetParam getParam,DataObject dObj)throws Exception 
    {
        String indexOIDParam="IndexOIDParam";
        Row getParamRow = null;
        Row setParamRow = null;
        String recordID = getParam.getRecordID();
        Integer paramIndex = new Integer( getParam.getParamIndex() );
        
        // The SnmpSetParam test has to come first: a set parameter is also an SnmpGetParam, so
        // testing the other way round would store set parameters as get rows.
        if( getParam instanceof SnmpSetParam )
        {
            indexOIDParam="SetIndexOIDParam";
            SnmpSetParam setParam = (SnmpSetParam) getParam;
            setParamRow = new Row("SnmpSetParam");
            setParamRow.set("RecordID",recordID);
            setParamRow.set("ParamIndex",paramIndex);
            if(setParam.getLabel() == null)
            {
                setParamRow.set("Label", "setParam.getLabel()");
            }
            else
            {
                setParamRow.set("Label", setParam.getLabel());
            }
            setParamRow.set("OIDName", setParam.getOIDName());
            setParamRow.set("Type",setParam.getType());
            setParamRow.set("Value",setParam.getValue());
            setParamRow.set("Instance",setParam.getInstance());
            dObj.addRow(setParamRow);
        }
        else 
        {
            getParamRow = new Row("SnmpGetParam");
            getParamRow.set("RecordID",recordID);
            getParamRow.set("ParamIndex",paramIndex);
           
            // A get parameter without a label is stored with an empty string in the Label column.
            if(getParam.getLabel()==null)
            {
                getParamRow.set("Label", "");
            }
            else
            {
                getParamRow.set("Label", getParam.getLabel());
            }
            getParamRow.set("OIDName", getParam.getOIDName());
            dObj.addRow(getParamRow);
        }
        // Index rows are keyed by RecordID plus ParamIndex, the same pair updateIndexOIDParam
        // queries on, and they go into SetIndexOIDParam for set parameters and IndexOIDParam
        // otherwise.
        List indices = getParam.getIndexes();
        if ( indices != null ) 
        {
            Iterator iterator = indices.iterator();
            IndexOIDParam oidParam = null;
            Row oidParamRow = null;
            while( iterator.hasNext() ) 
            {
                oidParam = (IndexOIDParam) iterator.next();
                oidParamRow = new Row(indexOIDParam);
                oidParamRow.set("RecordID",recordID);
                oidParamRow.set("ParamIndex",paramIndex);
                oidParamRow.set("IndexName",oidParam.getName());
                oidParamRow.set("IndexValue",oidParam.getValue());
                dObj.addRow(oidParamRow);
            }
        }
    }
    /**
     * This function allows to add collection of connectionSpecs to Repository
     */
    public void addConnectionSpecs(Collection cspecs) throws javax.resource.ResourceException
    {
        Iterator iter = cspecs.iterator();
        Object segVO = null;
        while(iter.hasNext())
        {
            segVO = iter.next();  
            if((segVO instanceof SnmpConnectionSpec))
            {
                addConnectionSpec((SnmpConnectionSpec)segVO);
            }
            else if(segVO instanceof IPParameters )
            {
                try
                {
                    persistence.add(getDataObject((IPParameters)segVO));
                }
                catch ( Exception e )
                {
                    ResourceException res = new ResourceException( "Exception In Adding Collection Of SnmpConnectionSpec :"+ e );
                    res.setLinkedException( e );
                    throw res;
                }
            }
            else 
                if(segVO instanceof SnmpUSMParams )
            {
                try
                {
                    persistence.add(getDataObject(  (SnmpUSMParams) segVO ));
                }
                catch ( Exception e )
                {
                    ResourceException res = new ResourceException( "Exception In Adding Collecion Of SnmpConnectionSpec :"+ e );
                    res.setLinkedException( e );
                    throw res;
                }
            }
            else 
            {
                // NotSupportedException is a ResourceException, so callers handle it like any
                // other failure from this method.
                throw new NotSupportedException("This Object is Not Supported ");
            }
        }
    }
   
    /**
     * This function allows to add collection of InteractionSpecs to Repository
     */
    public void addInteractionSpecs(Collection ispecs) throws javax.resource.ResourceException
    {
        Iterator iter = ispecs.iterator();
        Object segVO = null;
        while(iter.hasNext())
        {
            segVO = iter.next();
            if(segVO instanceof SnmpInteractionSpec)
            {
                addInteractionSpec((SnmpInteractionSpec)segVO);
            }
            else 
            {
                throw new NotSupportedException("This Object is Not Supported ");
            }
        }
    }
    
    /**
     * This method allows to add collection of SnmpGet and Set Records to Repository
     */    
    public void addRecords(Collection records) throws javax.resource.ResourceException
    {
        Iterator iter = records.iterator();
        Object segVO = null;
        while(iter.hasNext())
        {
            segVO = iter.next();
            if( (segVO instanceof SnmpGetRecord ) || (segVO instanceof SnmpSetRecord ))
            {
                try
                {
                    addRecord((SnmpRecord)segVO);
                }
                catch ( Exception e )
                {
                    ResourceException res = new ResourceException( "Exception In Adding Collection SnmpRecord :"+ e );
                    res.setLinkedException( e );
                    throw res;
                }
            }
            else 
            {
                throw new NotSupportedException("This Object is Not Supported ");
            }
        }
    }
    /**
     * Delegates to the shared cache repository, passing along the table names the entry depends
     * on.
     */
    private void addToCache(Object refId, Object cachedData, ArrayList tablesList)
    {
         CacheManager.getCacheRepository().addToCache(refId, cachedData, tablesList);
    }
    /**
     * Returns the cached object, or null when there is none; every get method treats null as a
     * miss and reloads from persistence.
     */
    private Object getFromCache(Object refId)
    {
        return CacheManager.getCacheRepository().getFromCache(refId);
    }
}
