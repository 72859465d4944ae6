/*
 * Builds a list of row filters from an XML file that is read once when the class loads, then uses
 * them to narrow SELECT queries for the current thread's request. Each Query element in the file
 * becomes an NFAEESQLGeneratorInfo holding a base table, optional joins, a matching column and the
 * name of a request value. getQueryForNFAEE reads the thread-local resources, picks the first
 * filter whose base table appears in the query, adds its missing joins and ANDs a criteria on the
 * matching column. isEncryptColumnData reads the same thread-local map so the database-specific
 * generators can skip decryption.
 */
package com.adventnet.nfaee.db.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Filter the Query By operator
 */
public class NFAEESQLGenerator {

    /**
     * Filters are kept in the order their Query elements appear in the XML. The list is filled
     * only by the static loader and is read on every filtered query.
     */
    private static ArrayList sqlGen = new ArrayList();
    /**
     * Parsed root of the data handler file, cached so the file is parsed at most once after a
     * successful read.
     */
    private static Element generatorRootElement = null;
    /**
     * Set when loading throws. getQueryForNFAEE then refuses any query that would need a filter,
     * rather than running it unfiltered.
     */
    private static boolean loadFailed = false;

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfaee");

    /**
     * A failed load is printed and recorded, so queries that need a filter are stopped.
     */
    static
    {
        try {
            loadDataHandler();
        } catch (FileNotFoundException fnf) {
            loadFailed = true;
            fnf.printStackTrace();
        } catch (Exception x) {
            loadFailed = true;
            x.printStackTrace();
        }
    }

    /**
     * Turns each Query element into one filter entry. A Query with no Table element is skipped,
     * and only its first Table element is used.
     */
    private static void setQuery(final Element queryCrit )
    throws Exception
    {
        Element queryElement = null;
        final NodeList queryList = queryCrit.getElementsByTagName("Query");
        NodeList tableList = null;
        Element tableElement = null;
        for (int j = 0; j < queryList.getLength(); j++)
        {
            queryElement = (Element) queryList.item(j);
            tableElement = null;
            tableList = queryElement.getElementsByTagName("Table");
            if (tableList.getLength() > 0)
            {
                tableElement = (Element) tableList.item(0);
                final String tableName = tableElement.getAttribute("Name");
                final NodeList joinList = queryElement.getElementsByTagName("Join");
                Join[] joinQuery = null;
                if (joinList.getLength() > 0)
                {
                    joinQuery = new Join[joinList.getLength()];

                    String baseTableName = null;
                    String baseTableColumn = null;
                    String joinTableName = null;
                    String joinTableColumn = null;
                    String strJoinCondition = null;
                    int joinCondition = -1;
                    Element joinElement = null;

                    // Each Join element yields one single-column join built from its base and join
                    // table attributes.
                    for (int i = 0; i < joinList.getLength(); i++)
                    {
                        joinElement = (Element) joinList.item(i);
                        baseTableName = joinElement.getAttribute("baseTableName");
                        baseTableColumn = joinElement.getAttribute("baseTableColumn");
                        joinTableName = joinElement.getAttribute("joinTableName");
                        joinTableColumn = joinElement.getAttribute("joinTableColumn");
                        strJoinCondition = joinElement.getAttribute("joinCondition");
                        if ("INNER_JOIN".equals(strJoinCondition))
                        {
                            joinCondition = 2;
                        }
                        else if ("LEFT_JOIN".equals(strJoinCondition))
                        {
                            joinCondition = 1;
                        }
                        joinQuery[i] = new Join(baseTableName, joinTableName, new String[]{baseTableColumn}, new String[]{joinTableColumn}, joinCondition);
                    }
                }
                // QueryParam names the key later read from the thread-local resources. If the
                // Table element has none, getNodeValue throws and the whole load is marked failed.
                final String paramName = getNodeValue("QueryParam", tableElement);
                final NFAEESQLGeneratorInfo tableDet = new NFAEESQLGeneratorInfo(tableName, joinQuery, getCriteriaColumn(tableElement), paramName);
                sqlGen.add(tableDet);
            }
        }
    }

    /**
     * Only the first MatchingCriteria element is read. Null is returned when there is none, which
     * makes getQueryForNFAEE fail with an IllegalStateException once that filter is applied.
     */
    private static Column getCriteriaColumn(final Element queryCrit)
    {

        final NodeList criteriaList = queryCrit.getElementsByTagName("MatchingCriteria");
        Element criteriaElement = null;
        if (criteriaList.getLength() > 0)
        {
            criteriaElement = (Element) criteriaList.item(0);
            final String criteriaColumnTable = criteriaElement.getAttribute("TableName");
            final String criteriaColumnName = criteriaElement.getAttribute("ColumnName");
            return new Column(criteriaColumnTable, criteriaColumnName);
        }
        return null;
    }


    private static void loadDataHandler()
    throws Exception
    {
        final Element root = getGeneratorRootElement();
        setQuery(root);
    }

    /**
     * The file depends on the server role: a reporting server reads CSDataHandler.xml and any
     * other server reads ColDataHandler.xml, both in the NFAEE folder of the server conf
     * directory. Read or parse errors are printed and rethrown, and the stream is closed in either
     * case.
     */
    private static Element getGeneratorRootElement()
    throws Exception
    {
        if (generatorRootElement != null)
        {
            return generatorRootElement;
        }
        FileInputStream fileStream = null;
        try
        {
            final StringBuffer filePath = new StringBuffer(NFAEEConstants.SERVER_CONF_DIR);
            filePath.append("NFAEE");
            filePath.append(File.separator);
            if(NFAEEUtil.getInstance().isReportingServer()){
                filePath.append("CSDataHandler.xml");
            }else{

                filePath.append("ColDataHandler.xml");
            }
            fileStream = new FileInputStream(filePath.toString());
            final DocumentBuilder builder = XmlUtil.getSafeDocumentBuilder();
            final Document document = builder.parse(fileStream);
            generatorRootElement = document.getDocumentElement();
            return generatorRootElement;
        }
        catch (final Exception ee)
        {
            ee.printStackTrace();
            throw ee;
        }
        finally
        {
            if (fileStream != null)
            {
                fileStream.close();
            }
        }

    }

    /**
     * Changes the given query in place and returns the same object, or returns it untouched when
     * no filtering applies. Any failure while filtering, such as a bad request value or an
     * unresolvable table, becomes an IllegalStateException, so the caller gets no SQL for that
     * query.
     */
    public Query getQueryForNFAEE(final Query query){
        try
        {
            if(!NFAEEUtil.getInstance().isEnterpriseEdition()){
                return query;
            }

            // With no resources set for this thread, there is no value to filter by.
            final HashMap resources = NFAEEThreadLocal.get();
            if ((resources == null) || (resources.size() == 0))
            {
                return query;
            }
            // On a reporting server, the collOpt value drives filtering, and a missing, "-1",
            // "null" or "undefined" value means no filter. On other servers, a missing CSUser or
            // the Administrator user sees every row.
            if(NFAEEUtil.getInstance().isReportingServer()){
                final String collOpt = (String)resources.get("collOpt");
                if((collOpt == null) || "-1".equals(collOpt) || "null".equalsIgnoreCase(collOpt) || "undefined".equalsIgnoreCase(collOpt))
                {
                    return query;
                }
            }else{
                if(resources.get("CSUser") == null || "Administrator".equals((String)resources.get("CSUser"))){
                    return query;
                }
            }

            // Checked only after the bypass cases, so queries that need no filter still run when
            // the file failed to load.
            if (loadFailed)
            {
                throw new IllegalStateException("NFAEE query filter configuration could not be loaded");
            }
            // Tables are indexed by table name so that filter base tables, join tables and the
            // matching column's table can be looked up. The cast requires a SelectQuery.
            final List queryTables = ((SelectQuery)query).getTableList();
            final HashMap queryTablesList = new HashMap();
            final Iterator iter = queryTables.iterator();
            Table listTable = null;
            while (iter.hasNext())
            {
                listTable = (Table) iter.next();
                queryTablesList.put(listTable.getTableName(), listTable);
            }

            final Iterator sqlIter = sqlGen.iterator();
            NFAEESQLGeneratorInfo sqlInfo = null;
            while (sqlIter.hasNext())
            {
                sqlInfo = (NFAEESQLGeneratorInfo) sqlIter.next();
                // Only the first filter whose base table is in the query is applied, because of
                // the break below. Example: with filters for tables A then B and a query over
                // both, only A's criteria is added.
                if (queryTablesList.containsKey(sqlInfo.getBaseTable()))
                {
                    //do Joins
                    Join[] joins = sqlInfo.getJoin();
                    if(joins != null){
                        // The query's existing joins are copied once so that chkAddJoin can skip
                        // joins already present.
                        final HashSet joinlist = new HashSet(((SelectQuery)query).getJoins());
                        for(int i=0; i < joins.length; i++)
                        {
                            Table baseTable = (Table) queryTablesList.get(joins[i].getBaseTableName());
                            Table refTable = (Table) queryTablesList.get(joins[i].getReferencedTableName());
                            // A referenced table not yet in the query is created and registered,
                            // so a later join or the matching column can resolve to it.
                            if(refTable == null)
                            {
                                refTable = new Table(joins[i].getReferencedTableName());
                                queryTablesList.put(joins[i].getReferencedTableName(),refTable);
                            }
                            int collCount = joins[i].getNumberOfColumns();
                            String [] baseCol = new String[collCount];
                            String [] refCol = new String[collCount];
                            for(int count = 0; count < collCount; count++)
                            {
                                baseCol[count] = joins[i].getBaseTableColumn(count);
                                refCol[count] = joins[i].getReferencedTableColumn(count);
                            }
                            // The join is rebuilt with the query's own Table objects so it refers
                            // to the aliases the query already uses.
                            Join toJoin = new Join(baseTable,refTable,baseCol,refCol,joins[i].getJoinType());
                            chkAddJoin(joinlist,(SelectQuery)query,toJoin);

                        }
                    }

                    Criteria crit = null;
                    // The request value is either a single String id or a list of ids. A String
                    // must parse as a long, for example "12" gives 12L; otherwise the
                    // NumberFormatException becomes an IllegalStateException below.
                    final Object critVal = resources.get(sqlInfo.getQueryParam());
                    // Throws a NullPointerException, caught below, if the matching column's table
                    // is neither in the query nor added by a join.
                    final Table critTable = (Table) queryTablesList.get(sqlInfo.getMatchCrit().getTableAlias());
                    final Column critCol = new Column(critTable.getTableAlias(), sqlInfo.getMatchCrit().getColumnName());

                    if (critVal instanceof String)
                    {
                        crit = new Criteria(critCol, Long.valueOf((String) critVal), 0);
                    }
                    else
                    {
                        crit = new Criteria(critCol, ((ArrayList) critVal).toArray(), 8);
                    }
                    // The filter is ANDed with any existing criteria, so it can only narrow the
                    // query's own conditions.
                    Criteria oldCriteria = ((SelectQuery)query).getCriteria();
                    if(oldCriteria != null)
                    {
                        oldCriteria = oldCriteria.and(crit);
                    }
                    else
                    {
                        oldCriteria = crit;
                    }
                    ((SelectQuery)query).setCriteria(oldCriteria);
                    break;
                }
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            throw new IllegalStateException("Unable to apply the NFAEE query filter", ex);
        }
        return query;
    }

    /**
     * A join is added only when no existing join has the same base and referenced table names,
     * even if its columns or join type differ.
     */
    private boolean chkAddJoin(final HashSet joinlist,final SelectQuery query,final Join toAdd)
    {
        if(joinlist.contains(toAdd))
        {
            return false;
        }else{
            final Iterator iter = joinlist.iterator();
            while(iter.hasNext()){

                final Join checkJoin = (Join)iter.next();
                if(checkJoin.getBaseTableName().equals(toAdd.getBaseTableName()) && checkJoin.getReferencedTableName().equals(toAdd.getReferencedTableName()))
                {
                    return false;
                }
            }
        }
        query.addJoin(toAdd);
        return false;
    }
    
    /**
     * True only on a reporting server whose thread resources have IS_ENCRYPT_DATA set to "true",
     * in any letter case. The SQL generators then leave column expressions undecrypted.
     */
    public boolean isEncryptColumnData(){

        if(!NFAEEUtil.getInstance().isReportingServer()){
            return false;
        }

        final HashMap resources = NFAEEThreadLocal.get();
        if ((resources == null) || (resources.size() == 0))
        {
            return false;
        }

        if("true".equalsIgnoreCase((String)resources.get("IS_ENCRYPT_DATA"))){
            return true;
        }
        
        return false;
    }

    /**
     * Gets the node value.
     *
     * @param nodeName the node name
     * @param node the node
     * @return the node value
     */
    private static String getNodeValue(final String nodeName,final Element node)
    {
        // Takes the text of the first matching descendant. item(0) is null when there is no match,
        // so the call throws.
        final NodeList elementsList = node.getElementsByTagName(nodeName);
        return elementsList.item(0).getTextContent();
    }

}
