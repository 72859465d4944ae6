/*
 * Answers the MapperAPI lookups by building select queries over the Operations,
 * ProtocolInformation and RecordInformation tables and reading them through MapperUtil's cached
 * persistence. The tables are joined on their shared key columns: PERSONALITYNAME and
 * OPERATIONNAME, plus PROTOCOL for the record join. Each method filters on one more of those
 * columns than the one before, so the results nest: all operations of a personality, the protocols
 * of one operation, then one protocol. Entry and exit are traced around every query.
 */
package com.adventnet.nms.topo.mapper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MapperAPIBean implements MapperAPI
{
    private Logger mapper_out = Logger.getLogger(MapperAPIBean.class.getName());
   
    /**
     * Returns operation rows with their protocol and record rows in one DataObject. The interface
     * also declares RemoteException, which an implementing method may leave out.
     */
    public DataObject getOperations(String personalityName)throws MapperException
    {
        mapper_out.entering("MapperAPIBean","getOperations",personalityName);
        try
        {
            SelectQuery query= new SelectQueryImpl(new Table("Operations"));
            String operationColumns[] = {"PERSONALITYNAME","OPERATIONNAME"};
            String protocolColumns[]  = {"PERSONALITYNAME","OPERATIONNAME","PROTOCOL"};
            // Operations joins ProtocolInformation on the two operation key columns, and
            // ProtocolInformation joins RecordInformation on the three protocol key columns, so
            // every record row belongs to one protocol of one operation.
            Join join= new Join("Operations","ProtocolInformation",operationColumns,operationColumns,2);
            query.addJoin(join);
            Join join1 = new Join("ProtocolInformation","RecordInformation",protocolColumns,protocolColumns,2);
            query.addJoin(join1);
            query.addSelectColumn(new Column("Operations","*"));
            query.addSelectColumn(new Column("ProtocolInformation","*"));
            query.addSelectColumn(new Column("RecordInformation","*"));
            Criteria criteria = new Criteria(new Column("Operations","PERSONALITYNAME"),personalityName,0);
            query.setCriteria(criteria);
            DataObject dao =MapperUtil.getFromCachedPersistence(query);
            mapper_out.log(Level.FINEST,"Operations obtained for the personality {0} are {1} ",new Object[]{personalityName,dao});
            return dao;
        }
        finally
        {
            // exiting is logged in finally, so the trace stays paired with entering even when the
            // query throws MapperException.
            mapper_out.exiting("MapperAPIBean","getOperations");
        }
    }

    /**
     * Same shape as getOperations without the Operations table; the personality and operation
     * criteria are combined with and, so a row must match both.
     */
    public DataObject getProtocols(String personalityName,String operationName) throws MapperException
    {
        mapper_out.entering("MapperAPIBean","getProtocols",new Object[]{personalityName,operationName});
        try
        {
            SelectQuery query= new SelectQueryImpl(new Table("ProtocolInformation"));
            String protocolColumns[]  = {"PERSONALITYNAME","OPERATIONNAME","PROTOCOL"};
            Join join1 = new Join("ProtocolInformation","RecordInformation",protocolColumns,protocolColumns,2);
            query.addJoin(join1);
            query.addSelectColumn(new Column("ProtocolInformation","*"));
            query.addSelectColumn(new Column("RecordInformation","*"));
            Criteria criteria = new Criteria(new Column("ProtocolInformation","PERSONALITYNAME"),personalityName,0);
            Criteria opcriteria = new Criteria(new Column("ProtocolInformation","OPERATIONNAME"),operationName,0);
            criteria= criteria.and(opcriteria);
            query.setCriteria(criteria);
            DataObject dao =MapperUtil.getFromCachedPersistence(query);
            mapper_out.log(Level.FINEST,"Protocols obtained for the personality {0} and operation {1} are {2} ",new Object[]{personalityName,operationName,dao});
            return dao;
        }
        finally
        {
            mapper_out.exiting("MapperAPIBean","getProtocols");
        }
    }

    public DataObject getProtocol(String personalityName,String operationName,String protocol) throws MapperException
    {
        mapper_out.entering("MapperAPIBean","getProtocol",new Object[]{personalityName,operationName,protocol});
        try
        {
            SelectQuery query= new SelectQueryImpl(new Table("ProtocolInformation"));
            String protocolColumns[]  = {"PERSONALITYNAME","OPERATIONNAME","PROTOCOL"};
            Join join1 = new Join("ProtocolInformation","RecordInformation",protocolColumns,protocolColumns,2);
            query.addJoin(join1);
            query.addSelectColumn(new Column("ProtocolInformation","*"));
            query.addSelectColumn(new Column("RecordInformation","*"));
            Criteria criteria = new Criteria(new Column("ProtocolInformation","PERSONALITYNAME"),personalityName,0);
            Criteria opcriteria = new Criteria(new Column("ProtocolInformation","OPERATIONNAME"),operationName,0);
            criteria= criteria.and(opcriteria);
            // The protocol filter limits the result to one protocol's rows and their records; the
            // join is the same as in getProtocols.
            Criteria procriteria = new Criteria(new Column("ProtocolInformation","PROTOCOL"),protocol,0);
            criteria= criteria.and(procriteria);
            query.setCriteria(criteria);
            DataObject dao =MapperUtil.getFromCachedPersistence(query);
            mapper_out.log(Level.FINEST,"Protocol obtained for the personality {0}, operation {1} and {2} is {3} ",new Object[]{personalityName,operationName,protocol,dao});
            return dao;

        }
        finally
        {
            mapper_out.exiting("MapperAPIBean","getProtocol");
        }
    }    
}
