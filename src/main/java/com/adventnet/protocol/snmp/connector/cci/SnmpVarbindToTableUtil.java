/*
 * Turns the variable bindings of an SNMP response PDU into an SnmpTableRecord whose columns follow
 * the OIDs named in a mapper SnmpRecord. getMappedSnmpTableRecord resolves those names to numbered
 * OIDs through the shared static MibOperations. It drops varbinds that cannot be resolved or were
 * not requested, then hands a TableInfoHolder to rearrangeVarbindsAsTable. That method calls
 * assembleVarbindsForInstance again and again to pull out one table instance at a time as a row,
 * and getInstanceVarBinds decodes each instance into index varbinds placed in the first columns.
 * For read-only records the resolved OIDs are cached by record ID so that later calls can reuse
 * them.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolRecord;
import com.adventnet.protocol.snmp.config.SnmpDataCacheImpl;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * The <code>SnmpVarbindToTableUtil</code> class is a utility for
 * converting SnmpVarbinds to Table.
 *
 */
public class SnmpVarbindToTableUtil {
    public static Logger out = Logger.getLogger("SNMPOUT");

    /**
     * Shared by every call; setMibOperations replaces it for all later conversions, and the MIBs
     * it has loaded decide which OIDs resolve here.
     */
    public static MibOperations mibOps = new MibOperations();

    public static void setMibOperations(MibOperations mibOperations) {
        SnmpVarbindToTableUtil.mibOps = mibOperations;
    }

    public static SnmpDataCacheImpl snmpDataCacheImpl = new SnmpDataCacheImpl();

    /**
     * Built on the first uncached call and passed unchanged as the third argument of addToCache;
     * it is only read on that same uncached path, so it is never null when used.
     */
    static ArrayList arList = null;

    /**
     * Returns a Instance of {@link SnmpTableRecord} SnmpTableRecord contains
     * the Table
     *
     * @param viewMapperRecord {@link ProtocolRecord}
     * @param pdu              {@link SnmpPDU}
     *
     * @return Instance of {@link SnmpTableRecord}
     * @throws ResourceException
     */
    public static SnmpTableRecord getMappedSnmpTableRecord(ProtocolRecord viewMapperRecord, SnmpPDU pdu) throws ResourceException {
        // Set when the OID resolution came from the cache, so that the result is not cached a
        // second time.
        boolean constructedFromDB = false;
        out = Logger.getLogger("SNMPOUT");
        final ArrayList columnList = new ArrayList();
        final ArrayList mibNodeList = new ArrayList();
        Vector varbinds = pdu.getVariableBindings();
        ArrayList inputFullOidList = new ArrayList();
        ArrayList inputOidList = ((SnmpRecord) viewMapperRecord).getOIDNameArray();
        // Present only after an earlier call for a read-only record with the same record ID stored
        // its holder.
        Object cacheData = snmpDataCacheImpl.getFromCache("Inner_Record_cache_" + viewMapperRecord.getRecordID());
        TableInfoHolder tmpTableInfoHolder = null;

        if (cacheData != null) {
            tmpTableInfoHolder = (TableInfoHolder) cacheData;
        }

        // A fresh holder per call keeps the per-PDU fields (varbinds, columns, keysSize,
        // keyColumnRemoved) out of the cached holder; only the resolved OID lists and snmpOIDList
        // are copied into it.
        TableInfoHolder tableInfoHolder = new TableInfoHolder();

        // On the uncached path every OID name must resolve, or the whole call fails with
        // ResourceException, even when the PDU carries no varbinds.
        if (tmpTableInfoHolder == null) {
            for (int i = 0; i < inputOidList.size(); i++) {
                MibNode mibNode = mibOps.getMibNode(((String) inputOidList.get(i)));
                String inputOid = null;
                if (mibNode == null) {
                    out.log(Level.WARNING, " Input Record has OID for which MIB is not LOADED: {0}", inputOidList.get(i));
                    out.log(Level.FINE, "INPUT RECORD : {0}", inputOidList);
                    out.log(Level.FINE, "CURRENT LIST OF LOADED MIBS");
                    final Enumeration en = mibOps.getMibModules();
                    while (en.hasMoreElements()) {
                        out.log(Level.FINE, " : {0}", en.nextElement());
                    }

                    out.log(Level.FINE, "------------------------------");

                    throw new ResourceException("MIB Not Loaded for Input Record OID" + inputOidList.get(i));
                }

                // Columns keep the column OID without an instance so that every row of the column
                // matches it later; a scalar named x becomes x.0, the full OID a scalar varbind
                // carries.
                if (mibNode.isTableColumn()) {
                    inputOid = mibNode.getNumberedOIDString();
                }
                else {
                    inputOid = mibNode.getNumberedOIDString() + ".0";
                }

                inputFullOidList.add(inputOid);
            }

            tmpTableInfoHolder = new TableInfoHolder();
            tmpTableInfoHolder.viewMapperRecord = viewMapperRecord;
            tmpTableInfoHolder.inputOidList = inputOidList;
            tmpTableInfoHolder.inputFullOidList = inputFullOidList;

            if (arList == null) {
                arList = new ArrayList();
                arList.add("Record");
                arList.add("SnmpGetRecord");
                arList.add("SnmpGetParam");
            }
        }
        else {
            constructedFromDB = true;
        }

        tableInfoHolder.viewMapperRecord = tmpTableInfoHolder.viewMapperRecord;
        tableInfoHolder.inputOidList = tmpTableInfoHolder.inputOidList;
        tableInfoHolder.inputFullOidList = tmpTableInfoHolder.inputFullOidList;
        tableInfoHolder.snmpOIDList = tmpTableInfoHolder.snmpOIDList;
        tableInfoHolder.mibOps = mibOps;

        // Reached only after the OID names were resolved, so an empty PDU still throws if a MIB is
        // missing.
        if (varbinds.size() == 0) {
            return null;
        }

        out.fine("In SnmpVarBinTableUtil - Bef Processing");

        // varbinds and mibNodeList are kept parallel: entry i of each describes the same varbind.
        for (int i = 0; i < varbinds.size(); i++) {
            MibNode mibNode = mibOps.getMibNode(((SnmpVarBind) varbinds.get(i)).getObjectID());
            if (mibNode == null) {
                out.log(Level.WARNING, " Unable To Resolve MibNode - MIB LOADING Reccomended . Removing : {0}", varbinds.get(i));
                // The node was never added to mibNodeList, so only the varbind is removed; i--
                // revisits the element that shifted into slot i.
                varbinds.remove(i);
                i--;
                continue;
            }

            mibNodeList.add(mibNode);

            String column = null;

            // For a column the key drops the instance, so varbinds c.1 and c.2 share the key c; a
            // scalar's key is its own full OID.
            if (mibNode.isTableColumn()) {
                column = mibNode.getNumberedOIDString();
            }
            else {// Scalar OID
                column = ((SnmpVarBind) varbinds.get(i)).getObjectID().toString();
            }

            // Skip the varbinds which are not present in ViewMapperRecord
            if (!tableInfoHolder.inputFullOidList.contains(column)) {
                out.log(Level.FINE, " Removing as not specified in mapperRecord: {0}", varbinds.get(i));
                varbinds.remove(i);
                // The node was added just above, so it is removed too to keep both lists aligned.
                mibNodeList.remove(i);
                i--;
                continue;
            }

            out.log(Level.FINE, "{0}:: Column -{1} Added", new Object[] {((SnmpVarBind) varbinds.get(i)).getObjectID(), column});

            // Columns are kept once each, in order of first appearance: varbinds c1.1, c2.1, c1.2
            // give [c1, c2].
            if (!columnList.contains(column)) {
                columnList.add(column);
            }
        }

        out.log(Level.FINE, "Bef Assemble varbinds ={0}", varbinds);
        out.log(Level.FINE, "Bef Assemble MIbNodeList ={0}", mibNodeList);
        out.log(Level.FINE, "Bef Assemble Col List={0}", columnList);

        tableInfoHolder.varbinds = varbinds;
        tableInfoHolder.mibNodeList = mibNodeList;
        tableInfoHolder.columnList = columnList;

        SnmpTableRecord tableRecord = rearrangeVarbindsAsTable(tableInfoHolder);
        // Only the uncached path for a read-only record writes to the cache, storing the
        // snmpOIDList that this table record computed.
        if (!constructedFromDB && ((SnmpRecord) viewMapperRecord).isReadOnly()) {
            tmpTableInfoHolder.snmpOIDList = tableRecord.snmpOIDList;
            snmpDataCacheImpl.addToCache("Inner_Record_cache_" + viewMapperRecord.getRecordID(), tmpTableInfoHolder, arList);
        }

        out.log(Level.FINE, "COLUMNS = {0}", columnList);
        return tableRecord;
    }

    /**
     * Returns a Instance of {@link SnmpTableRecord} SnmpTableRecord contains
     * the Table
     *
     * @param tableInfoHolder holder of the mapper record, varbinds, MIB nodes
     *                        and columns to arrange
     *
     * @return Instance of {@link SnmpTableRecord}
     */
    public static SnmpTableRecord rearrangeVarbindsAsTable(TableInfoHolder tableInfoHolder) {
        SnmpTableRecord tableRecord = new SnmpTableRecord();
        Vector snmpVarBindList = new Vector();

        // Each table-column varbind found starts a row; assembleVarbindsForInstance removes that
        // instance's varbinds and any scalars from both lists. The indexes shift, so i = -1
        // restarts the scan at 0, and the loop ends once the lists are empty or hold only scalars.
        for (int i = 0; i < tableInfoHolder.mibNodeList.size() && tableInfoHolder.mibNodeList.size() > 0; i++) {
            out.log(Level.FINE, "START: VarBind size ={0}IDX={1}", new Object[] {new Integer(tableInfoHolder.varbinds.size()), new Integer(i)});

            MibNode mibNode = (MibNode) (tableInfoHolder.mibNodeList.get(i));

            if (mibNode.isTableColumn()) {
                String instanceString = tableInfoHolder.mibOps.getInstanceString(((SnmpVarBind) tableInfoHolder.varbinds.elementAt(i)).getObjectID());
                Vector instanceVarbinds = assembleVarbindsForInstance(instanceString, tableInfoHolder);
                if (instanceVarbinds != null) {
                    snmpVarBindList.add(instanceVarbinds);
                    i = -1; // Need to reinit as the varbinds are removed from the tableInfoHolder.varbinds;
                }
            }

            out.log(Level.FINE, "END: VarBind size ={0}IDX={1}", new Object[] {new Integer(tableInfoHolder.varbinds.size()), new Integer(i)});
        }
        SnmpRecord mapperRecord = (SnmpRecord) tableInfoHolder.viewMapperRecord;
        String[] columnLabels = new String[tableInfoHolder.columnList.size()];
        ArrayList finalOidList = new ArrayList();
        boolean reuseTableMetadata = false;

        // Labels are matched by position: param j of the mapper record is paired with entry j of
        // inputFullOidList, so both must be in the same order.
        for (int i = 0; i < tableInfoHolder.columnList.size(); i++) {
            for (int j = 0; j < mapperRecord.size(); j++) {
                SnmpGetParam snmpGetParam = (SnmpGetParam) mapperRecord.get(j);
                String oidString = snmpGetParam.getOIDName();

                String varBindOidString = (String) tableInfoHolder.columnList.get(i);

                out.log(Level.FINE, " oidString{0} varBindOidString={1}", new Object[] {oidString, varBindOidString});

                if (varBindOidString.equals(tableInfoHolder.inputFullOidList.get(j))) {
                    columnLabels[i] = snmpGetParam.getLabel();
                    finalOidList.add(oidString);
                    break;
                }
            }
        }

        tableRecord.setMibOperations(tableInfoHolder.mibOps);

        // The cached snmpOIDList is reused only when the columns are exactly the requested OIDs,
        // with the same count and every input present; for example, three requested OIDs with two
        // columns returned fall back to setColumnNames.
        if (tableInfoHolder.snmpOIDList != null && tableInfoHolder.inputFullOidList.size() == tableInfoHolder.columnList.size()) {
            int idx = 0;
            for (; idx < tableInfoHolder.inputFullOidList.size(); idx++) {
                if (!tableInfoHolder.columnList.contains(tableInfoHolder.inputFullOidList.get(idx))) {
                    break;
                }
            }

            if (idx == tableInfoHolder.inputFullOidList.size()) {
                reuseTableMetadata = true;
            }
        }

        tableRecord.setColumnLabels(columnLabels);

        if (!reuseTableMetadata) {
            tableRecord.setColumnNames(finalOidList);
        }
        else {
            tableRecord.columnNames = finalOidList;
            tableRecord.snmpOIDList = tableInfoHolder.snmpOIDList;
        }

        out.log(Level.FINE, "Before Rearrange snmpVarBindList size:{0}", new Integer(snmpVarBindList.size()));
        out.log(Level.FINE, "Before Rearrange Varbinds :{0}", tableInfoHolder.varbinds);
        out.log(Level.FINE, "Before Rearrange Varbinds mapperRecord:{0}", mapperRecord);

        // No rows exist when the PDU had no table-column varbinds; the remaining scalar varbinds
        // then form a single row.
        if (snmpVarBindList.size() == 0) {
            snmpVarBindList.add(tableInfoHolder.varbinds); // In case the attributes are specified without column case
        }

        // Arranging the snmpVarBIndList According to the COlumns Specified
        for (int i = 0; i < snmpVarBindList.size(); i++) {
            Vector varBindVec = (Vector) snmpVarBindList.get(i);
            out.log(Level.FINE, "Before Rearrange VarBindVec :{0}={1}", new Object[] {new Integer(i), varBindVec});

            SnmpVarBind[] varbindArray = new SnmpVarBind[tableInfoHolder.columnList.size()];
            for (int v = 0; v < varBindVec.size(); v++) {
                SnmpVarBind spVar = (SnmpVarBind) varBindVec.get(v);
                String oidColName = spVar.getObjectID().toString();
                for (int c = 0; c < tableInfoHolder.columnList.size(); c++) {
                    // A prefix match places the varbind under its column; for a column OID such as
                    // 1.3.6.1.2.1.2.2.1.2 the instance 1.3.6.1.2.1.2.2.1.2.5 matches. The prefix
                    // must end at a dot or at the end of the OID, so column 1 does not take column 10.
                    String colOid = (String) tableInfoHolder.columnList.get(c);
                    if (oidColName.equals(colOid) || oidColName.startsWith(colOid + ".")) {
                        varbindArray[c] = spVar;
                    }
                }
            }

            snmpVarBindList.set(i, varbindArray);
            out.log(Level.FINE, "After Rearranging rearrangeVarbindsAsTable: VarBind Idx :{0}Values -{1}", new Object[] {new Integer(i), varbindArray});
        }

        tableRecord.setVariables(snmpVarBindList);

        // getInstanceVarBinds inserts index columns at position 0, so they take the first keysSize
        // positions; two indexes give {0, 1}. With no table columns keysSize is 0 and an empty
        // array is set.
        if (!tableInfoHolder.keyColumnRemoved) {
            int[] keyCols = new int[tableInfoHolder.keysSize];
            for (int keyIdx = 0; keyIdx < tableInfoHolder.keysSize; keyIdx++) {
                keyCols[keyIdx] = keyIdx;
            }

            tableRecord.setIndexColumns(keyCols);
        }

        return tableRecord;
    }

    /**
     * Moves one row out of tableInfoHolder.varbinds and mibNodeList: every column varbind whose
     * instance equals instanceString, plus every scalar varbind. Varbinds of other instances stay
     * behind for later calls. Index varbinds are decoded once per call and put at the front of the
     * row, and null is returned when nothing was collected.
     */
    public static Vector assembleVarbindsForInstance(String instanceString, TableInfoHolder tableInfoHolder) {
        out.log(Level.FINE, "{0}: assembleVarbindsForInstance : Submitted varbinds{1}", new Object[] {instanceString, tableInfoHolder.varbinds});

        String oid = null;
        MibNode mibNode = null;
        SnmpVarBind varBind = null;
        Vector varBindsOfThisInstance = new Vector();
        boolean instanceVarBindsAdded = false;

        for (int varBindIdx = 0; varBindIdx < tableInfoHolder.varbinds.size(); varBindIdx++) {
            boolean varBindAdded = false;
            varBind = (SnmpVarBind) tableInfoHolder.varbinds.get(varBindIdx);
            oid = varBind.getObjectID().toString();
            out.log(Level.FINE, "AssembleVarbinds: Adding Varbind ={0}", oid);

            mibNode = (MibNode) (tableInfoHolder.mibNodeList.get(varBindIdx));

            if (mibNode.isTableColumn()) {
                if (tableInfoHolder.mibOps.getInstanceString(new SnmpOID(oid)).equals(instanceString)) {
                    varBindsOfThisInstance.add(varBind);
                    out.log(Level.FINE, "Instance :{0}: adding varBind :{1}", new Object[] {instanceString, varBind});
                    varBindAdded = true;
                }
                else {
                    out.log(Level.FINE, "Instance :{0}: Not adding varBindas Diff Instance :{1}", new Object[] {instanceString, varBind});
                }

                // Indexes are looked up from the first column varbind met, whatever its instance;
                // their values come from instanceString.
                if (!instanceVarBindsAdded) {
                    Vector instanceVarBinds = getInstanceVarBinds(oid, mibNode, instanceString, tableInfoHolder);

                    if (instanceVarBinds != null) {
                        // Inserted at the front of the row, though the final slot of each varbind
                        // is later chosen by column match, not by this order.
                        varBindsOfThisInstance.addAll(0, instanceVarBinds);
                    }

                    instanceVarBindsAdded = true; // index varbinds are added only once per instance
                }
            }
            else {
                varBindsOfThisInstance.add(varBind);
                varBindAdded = true;
            }

            // Both lists lose the same entry so they stay aligned; the decrement revisits the
            // element that shifted into this slot.
            if (varBindAdded) {
                tableInfoHolder.varbinds.remove(varBindIdx);
                tableInfoHolder.mibNodeList.remove(varBindIdx); // keep mibNodeList aligned with varbinds
                varBindIdx--;
            }
        }

        if (varBindsOfThisInstance.size() == 0) {
            return null;
        }

        out.log(Level.FINE, " varBindsOfThisInstance ={0}", varBindsOfThisInstance);
        out.log(Level.FINE, " Master varBinds ={0}", tableInfoHolder.varbinds);
        return varBindsOfThisInstance;
    }

    /**
     * Decodes instanceString into one value per index of the column's table, using the MIB syntax
     * of oid. Each kept index becomes a varbind whose OID is the index column's own OID without an
     * instance. Returns null with a warning when decoding gives nothing.
     */
    public static Vector getInstanceVarBinds(String oid, MibNode refMibNode, String instanceString, TableInfoHolder tableInfoHolder) {
        Vector instanceVarBinds = new Vector();
        Vector indexNodes = refMibNode.getIndexes(tableInfoHolder.mibOps);
        // Counts every index, including those skipped below; a skipped index sets
        // keyColumnRemoved, which stops the index columns from being set at all.
        tableInfoHolder.keysSize = indexNodes.size();
        Vector vars = tableInfoHolder.mibOps.getLeafSyntax(new SnmpOID(oid)).decodeInstanceString(instanceString, indexNodes);
        if (vars != null && vars.size() > 0) {
            for (int j = 0; j < vars.size(); j++) {
                MibNode mibNode = (MibNode) indexNodes.get(j);
                SnmpOID fullOID = new SnmpOID(mibNode.getNumberedOIDString());

                // Skip the KEY Varbinds which are not present in ViewMapperRecord
                if (!tableInfoHolder.inputFullOidList.contains(mibNode.getNumberedOIDString())) {
                    out.log(Level.FINE, " Removing as not specified in mapperRecord: {0}", vars.get(j));
                    tableInfoHolder.keyColumnRemoved = true;
                    continue;
                }

                // Removing before inserting at 0 keeps each index column once, however many rows
                // call this; indexes A then B give B, A, ... and later calls keep that order.
                if (tableInfoHolder.columnList.contains(fullOID.toString())) {
                    tableInfoHolder.columnList.remove(fullOID.toString());
                }

                tableInfoHolder.columnList.add(0, fullOID.toString());
                SnmpVarBind spVarBind = new SnmpVarBind(fullOID, (SnmpVar) vars.elementAt(j));
                instanceVarBinds.add(spVarBind);
            }

            return instanceVarBinds;
        }

        out.log(Level.WARNING, " Unable To Resolve INDEX OIDs - MIB LOADING Reccomended for OID: {0}", oid);

        return null;
    }

    /**
     * Holds the intermediate state of a varbind to table conversion.
     */
    private static class TableInfoHolder {
        ProtocolRecord viewMapperRecord = null;
        /**
         * Parallel to mibNodeList; both shrink together as rows are assembled.
         */
        Vector varbinds = null;
        ArrayList mibNodeList = null;
        /**
         * Numbered column keys: column OIDs without an instance, or full scalar OIDs, with index
         * columns moved to the front.
         */
        ArrayList columnList = null;
        SnmpTableRecord tableRecord = null;
        MibOperations mibOps = null;
        /**
         * Number of index nodes of the table, set by getInstanceVarBinds; it stays 0 when no table
         * column is seen.
         */
        int keysSize = 0;
        ArrayList inputOidList = null;
        /**
         * Numbered OIDs of the mapper record's names, with .0 added for scalars; varbinds and
         * index columns not in it are dropped.
         */
        ArrayList inputFullOidList = null;
        /**
         * Taken from an earlier table record through the cache; null until a read-only record has
         * been cached.
         */
        ArrayList snmpOIDList = null;
        /**
         * Set when an index column was not requested; rearrangeVarbindsAsTable then skips
         * setIndexColumns.
         */
        boolean keyColumnRemoved = false;
    }
}
