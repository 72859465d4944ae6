/*
 * Maps one protocol table record (a row of response columns) into rows of a persistence DataObject
 * for a personality, then runs configured DataTypeConverter classes over the result. The full
 * processResponse path loads the personality's AgentRelation rows and merges the record's columns
 * into a working copy of the relations map. It groups "table.column" keys by table and finds or
 * creates the anchor row and its primary-key table. It then writes each column into matching rows,
 * adding rows where none match, and copies foreign-key values between related tables. The two
 * persistence handles are static fields, fetched on first use and shared by every caller.
 */
package com.adventnet.nms.topo.mapper.util;

import com.adventnet.db.persistence.metadata.ForeignKeyColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * All members are static; the only state is the two persistence handles set by their getters.
 */
public class MapperUtil {
    private static Logger logger = Logger.getLogger(MapperUtil.class.getName());

    /**
     * Null until the first successful getPersistence call, and reused after that.
     */
    private static Persistence persistence = null;

    /**
     * Null until the first successful getCachedPersistence call; only getFromCachedPersistence
     * reads through it.
     */
    private static ReadOnlyPersistence cachedPersistence = null;

    /**
     * Returns the stored handle when set; otherwise looks up the "Persistence" bean and stores it.
     * Any lookup failure is rethrown as a MapperException with the same message.
     */
    public static Persistence getPersistence() throws MapperException {
        if (persistence != null) {
            return persistence;
        }
        try {
            persistence = (Persistence) BeanUtil.lookup("Persistence");
            return persistence;
        } catch (Exception me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Same lazy lookup as getPersistence, but for the "CachedPersistence" bean, typed as
     * ReadOnlyPersistence.
     */
    public static ReadOnlyPersistence getCachedPersistence() throws MapperException {
        if (cachedPersistence != null) {
            return cachedPersistence;
        }
        try {
            cachedPersistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
            return cachedPersistence;
        } catch (Exception me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Handles one AgentRelation row. Its RELATIONSHIPFIELD is used as the name of a foreign key.
     * The first master-table row matching the row's named query then supplies the referenced
     * values for slave-table rows keyed by relRow's primary key. Existing slave rows are updated
     * and reported in updatedResources. When none exist, one new row is added and is not reported.
     */
    private static DataObject modelOtherRelation(DataObject resourceDO, HashMap relationsMap, Row agtRel, Row relRow, PrimaryKeyDefinition pkdf, List updatedResources) throws MapperException {
        String relationField = (String) agtRel.get("RELATIONSHIPFIELD");
        String queryName = (String) agtRel.get("QUERYNAME");
        try {
            relRow.get("RESOURCEID");
            String baseTable = "NCMDevices";
            String[] base = { "RESOURCEID" };

            ForeignKeyDefinition fkDef = MetaDataUtil.getForeignKeyDefinitionByName(relationField);
            String masterTab = fkDef.getMasterTableName();
            String slaveTab = fkDef.getSlaveTableName();

            SelectQuery squery = getSelectQuery(queryName, relationsMap);

            logger.log(Level.FINER, "masterTab {0} criteria {1}", new Object[] { masterTab, squery.getCriteria() });

            // Only the query's criteria are used here, applied in memory to the master rows
            // already in resourceDO; the query is not run against the store.
            Iterator tempIt = resourceDO.getRows(masterTab, squery.getCriteria());

            // With no matching master row there is nothing to copy, so the DataObject comes back
            // unchanged.
            if (!tempIt.hasNext()) {
                return resourceDO;
            }

            Row sourceRow = (Row) tempIt.next();

            // tempRow serves twice: first as the template to find existing slave rows, and then,
            // if none match, as the row that gets added. Its key columns come from relRow by the
            // names in pkdf, so relRow must carry every one of those columns.
            Row tempRow = new Row(slaveTab);
            List pkList = pkdf.getColumnList();
            for (int i = 0; i < pkList.size(); i++) {
                String colName = (String) pkList.get(i);
                tempRow.set(colName, relRow.get(colName));
            }

            Iterator tableList = null;
            // A lookup failure is treated like finding no rows, so control falls to the add
            // branch.
            try {
                tableList = resourceDO.getRows(slaveTab, tempRow);
            } catch (DataAccessException dae) {
            }

            // Each matching slave row gets every local foreign-key column set from the referenced
            // column of sourceRow. For a local column that references master column RESOURCEID,
            // the slave row gets sourceRow's RESOURCEID value.
            if (tableList != null && tableList.hasNext()) {
                while (tableList.hasNext()) {
                    Row tempUpRow = (Row) tableList.next();
                    List fkList = fkDef.getForeignKeyColumns();
                    for (int i = 0; i < fkList.size(); i++) {
                        ForeignKeyColumnDefinition fkCol = (ForeignKeyColumnDefinition) fkList.get(i);
                        String relcolumnName = fkCol.getLocalColumnDefinition().getColumnName();
                        String sourceRelColName = fkCol.getReferencedColumnDefinition().getColumnName();
                        Object[] logParam = { relcolumnName, sourceRelColName };
                        logger.log(Level.FINEST, " relcolumnName :: {0} :: sourceRelColName :: {1}", logParam);
                        tempUpRow.set(relcolumnName, sourceRow.get(sourceRelColName));
                    }
                    // Only rows changed on this update path are appended to updatedResources, and
                    // only when the caller passed a list.
                    resourceDO.updateRow(tempUpRow);
                    if (updatedResources != null) {
                        updatedResources.add(tempUpRow);
                    }
                }
            } else {
                List fkList = fkDef.getForeignKeyColumns();
                for (int i = 0; i < fkList.size(); i++) {
                    ForeignKeyColumnDefinition fkCol = (ForeignKeyColumnDefinition) fkList.get(i);
                    String relcolumnName = fkCol.getLocalColumnDefinition().getColumnName();
                    String sourceRelColName = fkCol.getReferencedColumnDefinition().getColumnName();
                    Object[] logParam = { relcolumnName, sourceRelColName };
                    logger.log(Level.FINEST, " relcolumnName :: {0} :: sourceRelColName :: {1}", logParam);
                    tempRow.set(relcolumnName, sourceRow.get(sourceRelColName));
                }
                resourceDO.addRow(tempRow);
            }
            return resourceDO;
        } catch (MetaDataException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Runs modelOtherRelation once for each AgentRelation row selected below. Each call returns
     * the same resourceDO, so the changes add up in one DataObject.
     */
    private static DataObject modelRelation(DataObject resourceDO, DataObject agentRelDO, HashMap relationsMap, Row relRow, PrimaryKeyDefinition pkdf, List updatedResources) throws MapperException {
        try {
            // Both conditions use comparator 1 against the PK_RELATION and ROW_PK_RELATION values.
            // Rows with those two types are read elsewhere with comparator 0: PK_RELATION by
            // getPKRowForPersonality, and ROW_PK_RELATION by getRelationRowForTable and
            // getPKDefinedTables.
            Criteria ct = new Criteria(new Column("AgentRelation", "RELATIONTYPE"), "PK_RELATION", 1);
            ct = ct.and(new Criteria(new Column("AgentRelation", "RELATIONTYPE"), "ROW_PK_RELATION", 1));
            Iterator relIt = agentRelDO.getRows("AgentRelation", ct);
            while (relIt.hasNext()) {
                Row agtRel = (Row) relIt.next();
                resourceDO = modelOtherRelation(resourceDO, relationsMap, agtRel, relRow, pkdf, updatedResources);
            }
            return resourceDO;
        } catch (DataAccessException dae) {
            throw new MapperException(dae.getMessage(), dae);
        }
    }

    /**
     * Resolves the row's named query and returns the first row of the query's first table in
     * resourceDO that meets its criteria. It returns null when nothing matches or the in-memory
     * lookup throws.
     */
    private static Row getPKRowForPersonality(DataObject resourceDO, HashMap relationsMap, Row agtRow) throws DataAccessException, MapperException {
        Row retRow = null;
        String queryName = (String) agtRow.get("QUERYNAME");
        SelectQuery squery = getSelectQuery(queryName, relationsMap);
        Criteria ct = squery.getCriteria();
        // Only the first table of the query is searched; any joined tables are ignored for the
        // lookup.
        String criteriaTable = squery.getTableList().get(0).getTableName();
        Iterator tableList = null;
        try {
            tableList = resourceDO.getRows(criteriaTable, ct);
        } catch (DataAccessException dae) {
        }
        if (tableList != null && tableList.hasNext()) {
            retRow = (Row) tableList.next();
            return retRow;
        }
        logger.log(Level.FINEST, "Could not locate contained element {0}", ct);
        return null;
    }

    /**
     * Finds the rows of tableName that a ROW_PK_RELATION query picks out. It returns the iterator
     * still positioned before the first match, since hasNext does not consume. It returns null
     * when there is no relation row for the table, no match, or the lookup fails.
     */
    private static Iterator getRelationRowForTable(DataObject resourceDO, HashMap relationsMap, DataObject agentRelDO, String tableName) throws DataAccessException, MapperException {
        Criteria agtct = new Criteria(new Column("AgentRelation", "RELATIONTYPE"), "ROW_PK_RELATION", 0);
        agtct = agtct.and(new Criteria(new Column("AgentRelation", "TABLENAME"), tableName, 0));
        Iterator relIt = agentRelDO.getRows("AgentRelation", agtct);
        Row agtRow = null;
        // If several relation rows name the same table, only the first one returned is used.
        if (relIt.hasNext()) {
            agtRow = (Row) relIt.next();
        }
        if (agtRow == null) {
            return null;
        }
        String queryName = (String) agtRow.get("QUERYNAME");
        SelectQuery squery = getSelectQuery(queryName, relationsMap);
        Criteria ct = squery.getCriteria();
        String criteriaTable = squery.getTableList().get(0).getTableName();
        Iterator tableList = null;
        try {
            tableList = resourceDO.getRows(criteriaTable, ct);
        } catch (DataAccessException dae) {
        }
        if (tableList != null && tableList.hasNext()) {
            return tableList;
        }
        logger.log(Level.FINEST, "Could not locate contained element {0}", ct);
        return null;
    }

    /**
     * Loads every AgentRelation row whose PERSONALITYNAME equals the given personality, through
     * the non-cached Persistence.
     */
    private static DataObject getAgentRelation(String personalityname) throws MapperException {
        Table ent = new Table("AgentRelation");
        SelectQuery selectquery = new SelectQueryImpl(ent);
        Column selectAtt = new Column("AgentRelation", "*");
        selectquery.addSelectColumn(selectAtt);
        Column at = new Column("AgentRelation", "PERSONALITYNAME");
        Criteria ct = new Criteria(at, personalityname, 0);
        selectquery.setCriteria(ct);
        return getConfigurationRecord(selectquery);
    }

    /**
     * Loads the personality's Conversion rows joined to their ConversionList rows on CONVERSIONID,
     * with CONVERSIONSEQUENCE added as the sort column. Any failure, including the persistence
     * lookup, becomes a MapperException.
     */
    public static DataObject getConversionData(String personality) throws MapperException {
        try {
            Criteria ct = new Criteria(new Column("Conversion", "PERSONALITYNAME"), personality, 0);
            SortColumn srt = new SortColumn(new Column("ConversionList", "CONVERSIONSEQUENCE"), true);

            SelectQuery query = new SelectQueryImpl(new Table("Conversion"));
            query.addSelectColumn(new Column("Conversion", "*"));
            query.addSelectColumn(new Column("ConversionList", "*"));
            query.addJoin(new Join("Conversion", "ConversionList", new String[] { "CONVERSIONID" }, new String[] { "CONVERSIONID" }, 2));
            query.setCriteria(ct);
            query.addSortColumn(srt);
            DataObject convDO = getPersistence().get(query);

            return convDO;
        } catch (Exception e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Record-level conversions: Conversion is joined to RecordConversion and ConversionList, then
     * filtered on RecordConversion by both personality and record ID. Unlike the personality-level
     * overload, no sort column is added.
     */
    private static DataObject getConversionData(String recordID, String personality) throws MapperException {
        try {
            Criteria ct = new Criteria(new Column("RecordConversion", "PERSONALITYNAME"), personality, 0);
            ct = ct.and(new Criteria(new Column("RecordConversion", "RECORDID"), recordID, 0));
            SelectQuery query = new SelectQueryImpl(new Table("Conversion"));
            query.addSelectColumn(new Column("Conversion", "*"));
            query.addSelectColumn(new Column("ConversionList", "*"));
            query.addJoin(new Join("Conversion", "RecordConversion", new String[] { "CONVERSIONID" }, new String[] { "CONVERSIONID" }, 2));
            query.addJoin(new Join("Conversion", "ConversionList", new String[] { "CONVERSIONID" }, new String[] { "CONVERSIONID" }, 2));
            query.setCriteria(ct);

            return getPersistence().get(query);
        } catch (Exception e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Chooses the anchor row for the response and the table whose primary key identifies related
     * rows, returned as a two-item list: the row first, then the table name. PK_RELATION queries
     * are tried first. With none configured, the personality's dominant table is used. When still
     * no row is found, rows from a clone of defDO are merged into instanceDefnDO, so defDO must be
     * non-null then.
     */
    private static List getPKRowForPersonality(String personality, DataObject instanceDefnDO, DataObject agentRelDO, HashMap relationsMap, HashMap tableListMap, DataObject defDO) throws MapperException {
        List retList = new ArrayList();
        try {
            Row relRow = null;
            String relationshipfield = null;
            Iterator relIt = agentRelDO.getRows("AgentRelation", new Criteria(new Column("AgentRelation", "RELATIONTYPE"), "PK_RELATION", 0));
            if (relIt.hasNext()) {
                // Every PK_RELATION row is evaluated, but the loop overwrites both values each
                // time, so only the last row's result and RELATIONSHIPFIELD are kept.
                while (relIt.hasNext()) {
                    Row agtRow = (Row) relIt.next();
                    relRow = getPKRowForPersonality(instanceDefnDO, relationsMap, agtRow);
                    relationshipfield = (String) agtRow.get("RELATIONSHIPFIELD");
                }
            } else {
                String tableName = PersonalityConfigurationUtil.getDominantTableForPersonality(personality);
                relationshipfield = tableName;
                // A failed lookup leaves relRow null, which sends control to the default-row
                // branch below.
                try {
                    relRow = instanceDefnDO.getFirstRow(tableName);
                } catch (DataAccessException dae) {
                }
            }
            if (relRow == null) //If there is no object in the DataObject with the given personality
            {
                // Works on a clone of defDO rather than on defDO itself; the anchor row is read
                // from the clone's dominant table before the clone is merged into instanceDefnDO.
                DataObject tempInstanceDefnDO = (DataObject) defDO.clone();
                Object[] logParam = { personality, tableListMap };
                logger.log(Level.FINEST, "Creating new DataObject for {0} :: tableListMap :: {1}", logParam);
                String tableName = PersonalityConfigurationUtil.getDominantTableForPersonality(personality);
                relRow = tempInstanceDefnDO.getFirstRow(tableName);
                relationshipfield = tableName;
                instanceDefnDO.merge(tempInstanceDefnDO);
            }
            // processResponse reads index 0 as the Row and index 1 as the table name, so this
            // order must stay.
            retList.add(relRow);
            retList.add(relationshipfield);
            return retList;
        } catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Works in two passes. The first puts record columns whose key has no table prefix into
     * tempProp, the map later returned to the caller. The second writes every "table.column" value
     * from tableListMap into DataObject rows through addColumn. Dotted record keys are skipped in
     * the first pass because they already reach tableListMap through the relations map.
     */
    private static DataObject processNonIndexResponse(DataObject instanceDefnDO, ProtocolTableRecord protocolTableRecord, Row relRow, HashMap relationsMap, HashMap tableListMap, HashMap tempProp, PrimaryKeyDefinition pkdf, List pkTableList, DataObject agentRelDO, List updatedResources) throws MapperException {
        try {
            if (protocolTableRecord != null) {
                int columnCount = protocolTableRecord.getColumnCount();
                for (int i = 0; i < columnCount; i++) {
                    String key = null;
                    try {
                        // If reading the label fails, the exception is dropped and the column name
                        // is used instead.
                        key = protocolTableRecord.getColumnLabel(i);
                    } catch (javax.resource.ResourceException e) {
                    }

                    if (key == null) {
                        key = protocolTableRecord.getColumnName(i);
                    }

                    // A leading "$" is removed, so "$T.C" and "T.C" give the same key.
                    if (key.startsWith("$")) {
                        key = key.substring(1);
                    }

                    Object currentValue = protocolTableRecord.getObject(i);
                    if (currentValue instanceof String) {
                        currentValue = ((String) currentValue).trim();
                    }

                    // Key "T.C" has two tokens, so tableName is "T" and the value is not stored
                    // here. Key "C" has one token, so tempProp gets "C" mapped to the value. Key
                    // "A.B.C" gives table "A" and column "B".
                    StringTokenizer stTok = new StringTokenizer(key, ".");
                    String tableName = null;
                    if (stTok.countTokens() > 1) {
                        tableName = stTok.nextToken();
                    }

                    String columnName = stTok.nextToken();
                    if (tableName == null) {
                        tempProp.put(columnName, currentValue);
                    }
                }
            }

            // tableListMap is null only when the working relations map was null.
            if (tableListMap != null) {
                Iterator retIt = tableListMap.keySet().iterator();
                while (retIt.hasNext()) {
                    String tableName = (String) retIt.next();
                    HashMap tempHashMap = (HashMap) tableListMap.get(tableName);
                    Iterator colretIt = tempHashMap.keySet().iterator();
                    while (colretIt.hasNext()) {
                        String columnName = (String) colretIt.next();
                        Object currentValue = tempHashMap.get(columnName);
                        // a newly added row already carries all columns of this table
                        if (addColumn(instanceDefnDO, relRow, tableName, columnName, currentValue, pkdf, pkTableList, agentRelDO, relationsMap, tableListMap, updatedResources)) {
                            break;
                        }

                    }

                }
            }
            return instanceDefnDO;
        } catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (ResourceException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Regroups the relations map by table, so key "T.C" with value v becomes entry "C" to v inside
     * the map for "T". Keys without a dot are skipped, and only the first two tokens are used.
     * Returns null for a null input.
     */
    private static HashMap getResponseInList(HashMap relationsMap, DataObject agentRelDO) throws MapperException {
        if (relationsMap == null) {
            return null;
        }

        HashMap tableListMap = new HashMap();
        Iterator retIt = relationsMap.keySet().iterator();
        while (retIt.hasNext()) {
            String key = (String) retIt.next();

            StringTokenizer stTok = new StringTokenizer(key, ".");
            if (stTok.countTokens() <= 1) {
                continue;
            }

            String parentTableName = stTok.nextToken();
            String parentColumnName = stTok.nextToken();

            Object currentValue = relationsMap.get(key);
            // Each table's inner map is created on first use; putting the same map back under its
            // table name again changes nothing.
            HashMap tempTabMap = (HashMap) tableListMap.get(parentTableName);
            if (tempTabMap == null) {
                tempTabMap = new HashMap();
            }

            tempTabMap.put(parentColumnName, currentValue);
            tableListMap.put(parentTableName, tempTabMap);
        }
        return tableListMap;
    }

    /**
     * Copies every record column into relationsMap, keyed by label (or name when the label read
     * fails) with any leading "$" removed and string values trimmed. The passed map is changed in
     * place and returned, and record values overwrite entries with the same key.
     */
    private static HashMap getResponseInMap(ProtocolTableRecord protocolTableRecord, HashMap relationsMap) throws MapperException {
        try {
            int columnCount = protocolTableRecord.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String key = null;
                try {
                    key = protocolTableRecord.getColumnLabel(i);
                } catch (javax.resource.ResourceException e) {
                }

                if (key == null) {
                    key = protocolTableRecord.getColumnName(i);
                }

                if (key.startsWith("$")) {
                    key = key.substring(1);
                }
                Object currentValue = protocolTableRecord.getObject(i);
                if (currentValue instanceof String) {
                    currentValue = ((String) currentValue).trim();
                }
                // The map is created inside the loop, so a record with no columns returns the
                // input unchanged, even when it is null.
                if (relationsMap == null) {
                    relationsMap = new HashMap();
                }
                relationsMap.put(key, currentValue);
            }
            return relationsMap;
        } catch (javax.resource.ResourceException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Writes one column value for tableName. It updates every existing row that matches and
     * returns false, or adds a single new row and returns true. Tables listed in pkTableList are
     * searched through their ROW_PK_RELATION query. Other tables are searched by matching relRow's
     * primary-key column values.
     */
    private static boolean addColumn(DataObject instanceDefnDO, Row relRow, String tableName, String columnName, Object currentValue, PrimaryKeyDefinition pkdf, List pkTableList, DataObject agentRelDO, HashMap relationsMap, HashMap tableListMap, List updatedResources) throws DataAccessException, MapperException {
        Iterator rowList = null;
        try {
            if (pkTableList.contains(tableName)) {
                rowList = getRelationRowForTable(instanceDefnDO, relationsMap, agentRelDO, tableName);
            } else if (relRow != null) {
                // Builds one equality condition per key column, joined with AND. With key columns
                // RESOURCEID and INDEX, the criteria become tableName.RESOURCEID = relRow's
                // RESOURCEID AND tableName.INDEX = relRow's INDEX.
                Criteria ct = null;
                if (pkdf != null) {
                    List pkList = pkdf.getColumnList();
                    for (int i = 0; i < pkList.size(); i++) {
                        String colName = (String) pkList.get(i);
                        Criteria ct1 = new Criteria(new Column(tableName, colName), relRow.get(colName), 0);
                        if (ct == null) {
                            ct = ct1;
                        } else {
                            ct = ct.and(ct1);
                        }
                    }
                }

                rowList = instanceDefnDO.getRows(tableName, ct);
                logger.log(Level.FINEST, "relrow check called rowList {0} ", rowList);
            }
        } catch (DataAccessException de) {
        }

        // The new row is filled from relRow's key columns, then from every column collected for
        // this table, and finally from the given column. A single add therefore covers all of the
        // table's values at once.
        if (rowList == null || !rowList.hasNext()) {

            Row tempRow = new Row(tableName);
            if (pkdf != null) {
                List pkList = pkdf.getColumnList();
                for (int i = 0; i < pkList.size(); i++) {
                    String colName = (String) pkList.get(i);
                    tempRow.set(colName, relRow.get(colName));
                }
            }

            HashMap tempMap = (HashMap) tableListMap.get(tableName);
            if (tempMap != null) {
                Iterator colretIt = tempMap.keySet().iterator();
                while (colretIt.hasNext()) {
                    String colName = (String) colretIt.next();
                    tempRow.set(colName, tempMap.get(colName));
                }
            }

            tempRow.set(columnName, currentValue);
            instanceDefnDO.addRow(tempRow);
            return true;
        } else {
            // Every matching row gets the value, and each one is also reported in updatedResources
            // when a list was given.
            while (rowList.hasNext()) {
                Row tempRow = (Row) rowList.next();
                tempRow.set(columnName, currentValue);
                instanceDefnDO.updateRow(tempRow);
                if (updatedResources != null) {
                    updatedResources.add(tempRow);
                }
            }
            return false;
        }
    }

    /**
     * Delegates to the six-argument overload with no conversion data and no relation row. That
     * path only merges record columns and runs the personality's conversions; it does no
     * AgentRelation modelling or row creation.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec, DataObject inputDO, HashMap relationsMap) throws MapperException {
        return processResponse(personality, proTabRec, inputDO, null, relationsMap, null);
    }

    /**
     * The returned map is the caller's relationsMap, or a new map when that is null. It receives
     * the record's undotted columns plus whatever the converters add. Dotted keys and record
     * values go into a cloned working map instead, which drives row lookup, row creation and
     * relation modelling in inputDO.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec, DataObject inputDO, String recordID, HashMap relationsMap, DataObject defaultDO, List updatedResources) throws MapperException {
        HashMap retProp = null;
        try {
            DataObject agtRelDO = getAgentRelation(personality);
            HashMap tempRelationsMap = null;
            // HashMap.clone is shallow: the caller's map is not altered by getResponseInMap, but
            // the values themselves are shared.
            if (relationsMap != null) {
                tempRelationsMap = (HashMap) relationsMap.clone();
                retProp = relationsMap;
            } else {
                retProp = new HashMap();
            }

            if (proTabRec != null) {
                tempRelationsMap = getResponseInMap(proTabRec, tempRelationsMap);
            }
            HashMap tableListMap = getResponseInList(tempRelationsMap, agtRelDO);

            // When no anchor row exists, default rows from defaultDO are merged into inputDO at
            // this step.
            List retList = getPKRowForPersonality(personality, inputDO, agtRelDO, tempRelationsMap, tableListMap, defaultDO);
            Row relationRow = (Row) retList.get(0);
            String relationshipfield = (String) retList.get(1);
            logger.log(Level.FINEST, "relationshipfield is {0}", relationshipfield);
            // The table name from getPKRowForPersonality supplies the primary key used for every
            // row lookup and new row that follows.
            TableDefinition tbDef = MetaDataUtil.getTableDefinitionByName(relationshipfield);
            PrimaryKeyDefinition pkdf = tbDef.getPrimaryKey();
            List pkTableList = getPKDefinedTables(agtRelDO);
            inputDO = processNonIndexResponse(inputDO, proTabRec, relationRow, tempRelationsMap, tableListMap, retProp, pkdf, pkTableList, agtRelDO, updatedResources);

            if (tempRelationsMap != null) {
                inputDO = modelRelation(inputDO, agtRelDO, tempRelationsMap, relationRow, pkdf, updatedResources);
            }

            DataObject convDO = null;
            // Record-specific conversions win; the personality-level set is used when there is no
            // record ID or the record has none.
            if (recordID != null) {
                convDO = getConversionData(recordID, personality);
            }
            if (convDO == null || convDO.isEmpty()) {
                convDO = getConversionData(personality);
            }
            if (convDO != null) {
                convertData(inputDO, convDO,retProp,relationRow);
            }
            return retProp;
        } catch (MetaDataException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Lighter path: the record's columns are merged straight into relationsMap, dotted keys
     * included, and conversions run with the given relRow. Conversion data is loaded by
     * personality when convDO is missing or empty. proTabRec must be non-null, because
     * getResponseInMap reads its column count directly.
     */
    public static HashMap processResponse(String personality, ProtocolTableRecord proTabRec, DataObject inputDO, DataObject convDO, HashMap relationsMap, Row relRow) throws MapperException {
        relationsMap = getResponseInMap(proTabRec, relationsMap);
        if (convDO == null || convDO.isEmpty()) {
            convDO = getConversionData(personality);
        }
        if (convDO != null) {
            convertData(inputDO, convDO,relationsMap,relRow);
        }
        return relationsMap;
    }

    /**
     * For each ConversionList row, loads the class named in CLASSNAME and makes a new instance
     * with its no-argument constructor. Each instance may change inputDO and prop. The loop stops
     * at the first converter that returns false, and the same inputDO is returned.
     */
    public static DataObject convertData(DataObject inputDO, DataObject convDO,HashMap prop,Row relRow) throws MapperException {
        try {
            Iterator dataTypeCon = convDO.getRows("ConversionList");
            while (dataTypeCon.hasNext()) {
                Row tempDataTypeCon = (Row) dataTypeCon.next();
                String className = (String) tempDataTypeCon.get("CLASSNAME");
                // Loaded through the current thread's context class loader. A class that does not
                // implement DataTypeConverter fails the cast with a ClassCastException, which is
                // not among the exceptions caught below.
                DataTypeConverter dc = (DataTypeConverter) Thread.currentThread().getContextClassLoader().loadClass(className).newInstance();
                //This boolean value is to decide wether we need to go for running the other DTC's or not
                boolean continueExecuting = dc.convertData(inputDO, prop, relRow, tempDataTypeCon);
                if (!continueExecuting) {
                    break;
                }
            }
            return inputDO;
        } catch (DataAccessException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (ClassNotFoundException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (IllegalAccessException me) {
            throw new MapperException(me.getMessage(), me);
        } catch (InstantiationException me) {
            throw new MapperException(me.getMessage(), me);
        }
    }

    /**
     * Runs the query through the non-cached Persistence and wraps any failure in a
     * MapperException.
     */
    public static DataObject getConfigurationRecord(SelectQuery squery) throws MapperException {
        try {
            return getPersistence().get(squery);
        } catch (Exception e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Same as getConfigurationRecord but through the read-only cached persistence.
     */
    public static DataObject getFromCachedPersistence(SelectQuery squery) throws MapperException {
        try {
            return getCachedPersistence().get(squery);
        } catch (Exception e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Resolves a query name to a SelectQuery. It reads the MapperQueries row with that NAME and
     * loads the stored query for its QUERYID. Template placeholders in the criteria are then
     * filled from relationsMap. Any failure, including a missing MapperQueries row, becomes a
     * MapperException.
     */
    private static SelectQuery getSelectQuery(String queryName, HashMap relationsMap) throws MapperException {
        SelectQuery sql = null;
        try {
            Row mapperquery = new Row("MapperQueries");
            mapperquery.set("NAME", queryName);
            DataObject mapperdo = getPersistence().get("MapperQueries", mapperquery);

            Long queryid = (Long) mapperdo.getFirstRow("MapperQueries").get("QUERYID");
            sql = QueryUtil.getSelectQuery(queryid);
            // The criteria are replaced on this clone, not on the object QueryUtil returned.
            sql = (SelectQuery) ((SelectQueryImpl) sql).clone();
            Criteria c = sql.getCriteria();

            Criteria x = QueryUtil.getTemplateReplacedCriteria(c, relationsMap);
            sql.setCriteria(x);
            return sql;
        } catch (Exception e) {
            throw new MapperException(e.getMessage(), e);
        }
    }

    /**
     * Collects the TABLENAME of every ROW_PK_RELATION row; addColumn uses the list to decide which
     * tables are searched by relation query rather than by primary key.
     */
    private static List getPKDefinedTables(DataObject agtRelDO) throws DataAccessException {
        Iterator relIt = agtRelDO.getRows("AgentRelation", new Criteria(new Column("AgentRelation", "RELATIONTYPE"), "ROW_PK_RELATION", 0));
        List retList = new ArrayList();
        while (relIt.hasNext()) {
            Row tempRow = (Row) relIt.next();
            retList.add(tempRow.get("TABLENAME"));
        }
        logger.log(Level.FINEST, "PK Defined Tables are {0}", retList);
        return retList;
    }

    /**
     * Turns a string into the Java type of the column's metadata data type: INTEGER gives Integer,
     * BIGINT and LONG give Long, CHAR keeps the string, and BOOLEAN gives Boolean. Other types are
     * logged and yield null. For an INTEGER column, "42" gives Integer 42, while "abc" throws
     * NumberFormatException, which is logged, and null is returned.
     */
    public static Object getCompatibleData(String tableName, String colName, String value) {
        if (value == null) {
            return null;
        }

        Object obj = null;
        String dataType = null;
        try {
            dataType = MetaDataUtil.getTableDefinitionByName(tableName).getColumnDefinitionByName(colName).getDataType();
            if (dataType.equals("INTEGER")) {
                obj = Integer.valueOf(value);
            } else if (dataType.equals("BIGINT")) {
                obj = Long.valueOf(value);
            } else if (dataType.equals("CHAR")) {
                obj = value;
            } else if (dataType.equals("BOOLEAN")) {
                // Boolean.valueOf is true only for "true" in any letter case; every other string,
                // "1" included, gives false.
                obj = Boolean.valueOf(value);
            } else if (dataType.equals("LONG")) {
                obj = Long.valueOf(value);
            } else {
                logger.log(Level.SEVERE, "Case not handled in getCompatibleData : table - {0} col - {1}, datatype - {2}, value - {3}", new Object[] { tableName, colName, dataType, value });
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while modifying datatype : {0}", e);
        }
        return obj;
    }

}
