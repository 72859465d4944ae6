package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.IPParams;
import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.LeafSyntax;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class SnmpTableOperations {

    /**
     * Receives the outcome of each fetch: status 1 once a response arrives, or status 0 with the
     * target's error code when the request returns nothing.
     */
    private SnmpResponseRecord snmpResponseRecord = null;
    private String functionName;
    /**
     * Maps a table entry label to the Value describing that entry's walked columns; iteration
     * follows the Hashtable, not the request order.
     */
    private Hashtable columnsInTable;
    /**
     * Collects walked OIDs that are not table columns, such as scalars or OIDs the MIB cannot
     * resolve; their cells are blanked once a response leaves the requested subtree.
     */
    private Value nonColumnlarOID;
    /**
     * Row positions reported as index columns. init fills it from the index slots it records, and
     * the augment modes replace it with consecutive positions from zero because their index cells
     * are placed at the front of the row.
     */
    private int[] indexColumns = null;
    private SnmpTarget target = null;
    /**
     * The walked column OIDs in walk-list order; the GETBULK augment modes strip the matching root
     * from a row's first non-null cell to recover the row instance.
     */
    private SnmpOID[] rootList = null;
    /**
     * Cursor for GETBULK: per walked column, the OID of its last non-null cell, handed back to the
     * target so the next request resumes after it.
     */
    private String[] lastNonNullOIDList = null;
    private ArrayList columnNodes = null;
    private SnmpConnectionSpec spec = null;
    private SnmpGetRecord getRecord = null;
    /**
     * Numbered OIDs of the parent table columns read per row; the row instance is appended to each
     * to form the GET OID.
     */
    private String[] parentColumns = null;
    /**
     * Names of the parent columns, appended to columnNodes by init and then set to null.
     */
    private String[] parentColumnLabels = null;
    /**
     * All index nodes of the augmenting table in definition order; the child instance is decoded
     * against this list, so decoded value j belongs to node j.
     */
    private Vector allExternalMibNodes = null;
    /**
     * Index nodes whose values are reported as the leading cells of each augment row, in the order
     * they were selected.
     */
    private ArrayList selectedExternalMibNodes = null;
    /**
     * Syntax used to decode the child instance into index values in the augment modes.
     */
    private LeafSyntax parentLeafSyntax = null;
    private String[] columnLabels = null;
    /**
     * One IndexOIDParam list for each parent-side param that carries a non-empty one, in request
     * order; validateExtAugTableGetOIDList pairs them with the parent OIDs by position.
     */
    private ArrayList relationalIndexList = null;
    /**
     * Parent non-index columns, each with the IndexOIDParams that build its instance from the
     * child row.
     */
    private ArrayList parentColumnList = null;
    /**
     * Parent index columns reported as leading cells, each with the IndexOIDParams that build its
     * instance.
     */
    private ArrayList parentIndexList = null;
    /**
     * Defined index nodes of the child table; decodeInstanceString returns one value per entry, in
     * this order.
     */
    private Vector definedChildIndexes = null;
    /**
     * Child index nodes reported as the first cells of each enhanced row.
     */
    private ArrayList selectedChildIndexes = null;

    public String getFunctionName() {
        return this.functionName;
    }

    /**
     * Cell names in the order rows are built; the internal list itself is returned.
     */
    public ArrayList getColumnNodes() {
        return this.columnNodes;
    }

    /**
     * Column labels in row order; null entries mark cells the request did not name.
     */
    public String[] getColumnLabels() {
        return this.columnLabels;
    }

    /**
     * Delegates to the target, so it throws a NullPointerException once close has cleared the
     * target.
     */
    public MibOperations getMibOperations() {
        return this.target.getMibOperations();
    }

    /**
     * Positions of the index cells in a row; the field's comment tells how each mode fills it.
     */
    public int[] getIndexColumns() {
        return this.indexColumns;
    }

    /**
     * Reads up to numberOfRows rows with repeated GETNEXT requests and adds each row array to var.
     * Returns true when the walk has ended, either because a request returned nothing or because
     * every cell fell outside its table, and false after reading the requested count. The count is
     * checked only after a row is added, so a numberOfRows of zero or less reads until the walk
     * ends.
     */
    public boolean getNextRows(int numberOfRows, Vector var) throws ResourceException {
        this.snmpResponseRecord.setStatus(0);
        boolean rv = false;
        int count = 0;
        String[] previousList = null;
        String[] currentList = null;
        SnmpVarBind[] array = null;

        do {
            // The OID list before the request lets each lagging column be reset so the next
            // GETNEXT asks for the same cell again.
            previousList = this.target.getObjectIDList();
            array = this.target.snmpGetNextVariableBindings();
            if (array == null) {
                this.snmpResponseRecord.setStatus(0);
                this.snmpResponseRecord.setErrorCode(this.target.getErrorCode());
                rv = true;
                break;
            } else {
                this.snmpResponseRecord.setStatus(1);
            }

            currentList = this.target.getObjectIDList();
            // For each table entry, find the smallest instance among its columns; cells at a
            // larger instance or outside the table are blanked and their OIDs rolled back. For
            // example, columns A and B at instance .1 may return A.2 and B.3: B is blanked and
            // stays at .1, so the next request returns B.3 beside A.3.
            Iterator it = columnsInTable.values().iterator();
            SnmpOID firstInstance = null;
            SnmpVarBind[] indexVarbinds = null;
            while (it.hasNext()) {
                Value val = (Value) it.next();

                int position[] = val.getPositions();
                SnmpOID[] responses = getResponseOID(position, array);
                SnmpOID[] instances = getInstanceOID(val.getRootOIDs(), responses);
                // getLexicographicallyFirstOID ignores null instances and returns null when all
                // are null, in which case every cell of the entry is blanked. After the loop
                // firstInstance holds the value from the last entry visited.
                firstInstance = getLexicographicallyFirstOID(instances);
                for (int j = 0; j < instances.length; j++) {
                    if ((instances[j] == null) || (!instances[j].equals(firstInstance))) {
                        array[position[j]].setVariable(new SnmpNull());
                        currentList[position[j]] = previousList[position[j]];
                    }
                }
                // Index columns the caller asked for are not walked; their values are decoded from
                // the row instance and collected across entries in iteration order.
                if (val.selectedIndexNodes.size() > 0) {
                    if (indexVarbinds == null) {
                        indexVarbinds = getIndexVarBinds(firstInstance, val);
                    } else {
                        indexVarbinds = append(indexVarbinds, getIndexVarBinds(firstInstance, val));
                    }
                }
            }

            // Non-column OIDs are checked against their own roots: a response outside the root
            // subtree is blanked and rolled back.
            int[] position = nonColumnlarOID.getPositions();
            SnmpOID[] responses = getResponseOID(position, array);
            SnmpOID[] root = nonColumnlarOID.getRootOIDs();
            for (int i = 0; i < responses.length; i++) {
                if (!SnmpTarget.isInSubTree(root[i], responses[i])) {
                    array[position[i]].setVariable(new SnmpNull());
                    currentList[position[i]] = previousList[position[i]];
                }
            }

            // A row of only SnmpNull cells ends the walk; it is not added and the cursor is not
            // moved.
            if (isArrayNull(array)) {
                rv = true;
                break;
            }

            // Augment row layout: selected external index values, then child columns, then parent
            // columns, matching the columnNodes order built by init. The parent values come from
            // one GET at the child's instance.
            if (functionName.equals("AUGMENT_TABLE_GET")) {
                SnmpVarBind[] parentTableValues = getParentTableValues(this.target, this.parentColumns, firstInstance);
                SnmpVarBind[] varbindArray = getIndexVarBinds(firstInstance);
                if ((varbindArray != null) && (varbindArray.length > 0)) {
                    array = append(varbindArray, array);
                }
                array = append(array, parentTableValues);
            } else if (functionName.equals("ENHANCED_AUGMENT_TABLE_GET")) {
                MibNode anyIndex = (MibNode) definedChildIndexes.get(0);
                LeafSyntax ls = anyIndex.getSyntax();
                Vector childIndexValues = ls.decodeInstanceString(firstInstance.toString(),
                        definedChildIndexes);
                int size = this.parentColumnList.size();
                String[] parentColumnArr = new String[size];
                SnmpOID[] instanceArr = new SnmpOID[size];
                String childInstance = firstInstance.toString();
                SnmpVarBind[] childIndexArray = getChildIndexVarbinds(childIndexValues, childInstance);

                for (int i = 0; i < this.parentColumnList.size(); i++) {
                    ColumnIndices coin = (ColumnIndices) this.parentColumnList.get(i);
                    ArrayList indices = coin.getIndices();
                    MibNode column = coin.getColumn();
                    parentColumnArr[i] = column.getNumberedOIDString();
                    instanceArr[i] = new SnmpOID(getInstanceAsString(indices, childInstance,
                            childIndexValues, array,
                            childIndexArray));
                }
                SnmpVarBind[] parentTableValues = getParentTableValues(this.target, parentColumnArr, instanceArr);
                // Parent index cells come from decoded child index values, from walked child
                // cells, or from a GET, as getIndexVarbind decides per column.
                SnmpVarBind[] parentIndexArray = new SnmpVarBind[this.parentIndexList.size()];
                for (int i = 0; i < this.parentIndexList.size(); i++) {
                    ColumnIndices coin = (ColumnIndices) this.parentIndexList.get(i);
                    ArrayList indices = coin.getIndices();
                    MibNode column = coin.getColumn();
                    String finalInstance = getInstanceAsString(indices, childInstance,
                            childIndexValues, array,
                            childIndexArray);
                    parentIndexArray[i] = getIndexVarbind(column, indices, finalInstance,
                            childInstance, childIndexValues,
                            array);
                }

                // Prepending parent indexes and then child indexes gives child index cells, parent
                // index cells, child columns, parent columns, the same order as columnNodes.
                if ((parentIndexArray != null) && (parentIndexArray.length > 0)) {
                    array = append(parentIndexArray, array);
                }
                if ((childIndexArray != null) && (childIndexArray.length > 0)) {
                    array = append(childIndexArray, array);
                }
                array = append(array, parentTableValues);
            } else if (functionName.equals("TABLE_GET")) {
                // append returns the row unchanged when no index values were decoded.
                array = append(indexVarbinds, array);
            }
            // The cursor advances only after a row is accepted, so lagging columns are re-read at
            // their rolled-back OIDs.
            this.target.setObjectIDList(currentList);
            count++;
            // The row array is added as is, without a copy.
            var.addElement(array);
        } while (count != numberOfRows);

        return rv;
    }

    /**
     * Reads a batch of rows with one GETBULK and adds them to variables. Returns true when the
     * request returned nothing or an all-null row was reached, which ends the walk; otherwise
     * false. An empty response adds nothing, returns false and leaves the status untouched.
     */
    public boolean getNextRowsUsingGetBulk(Vector variables) throws ResourceException {
        boolean rv = false;
        SnmpVarBind[][] varbinds = this.target.snmpGetBulkVariableBindings();
        if (varbinds == null) {
            this.snmpResponseRecord.setStatus(0);
            this.snmpResponseRecord.setErrorCode(this.target.getErrorCode());
            rv = true;
        } else if ((varbinds.length > 0) && (varbinds[0].length > 0)) {
            this.snmpResponseRecord.setStatus(1);
            // The response is transposed into one array per row; when variables already holds
            // rows, the non-repeater cells of every row are cleared.
            varbinds = reArrangeVarbinds(varbinds, variables);

            // Aligns holes by shifting cells down, prepends decoded index values, and moves the
            // target cursor to the last non-null OID of each column.
            reArrangeForHoles(varbinds);
            SnmpVarBind[] array = null;
            // Read after reArrangeForHoles, so these are the cursor OIDs, which also address any
            // cell still empty.
            String[] objectIDList = this.target.getObjectIDList();
            for (int i = 0; i < varbinds.length; i++) {
                // Rows after the first all-null row are dropped, since that row marks the end of
                // the table.
                if (isArrayNull(varbinds[i])) {
                    rv = true;
                    break;
                }
                array = varbinds[i];
                // Empty cells get a varbind with their column's OID and SnmpNull, so the column
                // part of the row has no null element when getFirstNonNullIndex reads every cell.
                assignNullVarBind(array, objectIDList);
                if (functionName.equals("AUGMENT_TABLE_GETBULK")) {
                    // The row instance is taken from the first cell that holds a value, by
                    // removing that column's root OID; a row with no value is added with only its
                    // child cells.
                    int nonNullIndex = getFirstNonNullIndex(varbinds[i]);
                    if (nonNullIndex >= 0) {
                        SnmpOID firstInstance = getInstanceOID(this.rootList[nonNullIndex],
                                varbinds[i][nonNullIndex].getObjectID());
                        if (firstInstance != null) {
                            SnmpVarBind[] parentTableValues = getParentTableValues(this.target, this.parentColumns, firstInstance);
                            SnmpVarBind[] varbindArray = getIndexVarBinds(firstInstance);
                            if ((varbindArray != null) && (varbindArray.length > 0)) {
                                array = append(varbindArray, array);
                            }
                            array = append(array, parentTableValues);
                        }
                    }
                } else if (functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK")) {
                    // Same enhanced processing as in getNextRows, applied to each row of the
                    // batch.
                    int nonNullIndex = getFirstNonNullIndex(varbinds[i]);
                    if (nonNullIndex >= 0) {
                        SnmpOID firstInstance = getInstanceOID(this.rootList[nonNullIndex],
                                varbinds[i][nonNullIndex].getObjectID());
                        MibNode anyIndex = (MibNode) definedChildIndexes.get(0);
                        LeafSyntax ls = anyIndex.getSyntax();
                        Vector childIndexValues = ls.decodeInstanceString(firstInstance.toString(),
                                definedChildIndexes);
                        int size = this.parentColumnList.size();
                        String[] parentColumnArr = new String[size];
                        SnmpOID[] instanceArr = new SnmpOID[size];
                        String childInstance = firstInstance.toString();
                        SnmpVarBind[] childIndexArray = getChildIndexVarbinds(childIndexValues, childInstance);

                        for (int p = 0; p < this.parentColumnList.size(); p++) {
                            ColumnIndices coin = (ColumnIndices) this.parentColumnList.get(p);
                            ArrayList indices = coin.getIndices();
                            MibNode column = coin.getColumn();
                            parentColumnArr[p] = column.getNumberedOIDString();
                            instanceArr[p] = new SnmpOID(getInstanceAsString(indices,
                                    childInstance,
                                    childIndexValues, array,
                                    childIndexArray));
                        }
                        SnmpVarBind[] parentTableValues = getParentTableValues(this.target, parentColumnArr, instanceArr);
                        SnmpVarBind[] parentIndexArray = new SnmpVarBind[this.parentIndexList.size()];
                        for (int d = 0; d < this.parentIndexList.size(); d++) {
                            ColumnIndices coin = (ColumnIndices) this.parentIndexList.get(d);
                            ArrayList indices = coin.getIndices();
                            MibNode column = coin.getColumn();
                            String finalInstance = getInstanceAsString(indices, childInstance,
                                    childIndexValues, array,
                                    childIndexArray);
                            parentIndexArray[d] = getIndexVarbind(column, indices, finalInstance,
                                    childInstance, childIndexValues,
                                    array);
                        }
                        if ((parentIndexArray != null) && (parentIndexArray.length > 0)) {
                            array = append(parentIndexArray, array);
                        }
                        if ((childIndexArray != null) && (childIndexArray.length > 0)) {
                            array = append(childIndexArray, array);
                        }
                        array = append(array, parentTableValues);
                    }
                }
                // Each row array is added without a copy.
                variables.addElement(array);
            }
            this.target.setObjectIDList(objectIDList);
        }
        return rv;
    }

    /**
     * Returns the position of the first cell whose value is not SnmpNull, or -1 for a null array
     * or a row of only SnmpNull values. The row must have no null element.
     */
    private int getFirstNonNullIndex(SnmpVarBind[] array) {
        int index = (-1);
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (!(array[i].getVariable() instanceof SnmpNull)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Fills the last objectIDList.length cells. Any index varbinds placed in front of the row are
     * skipped, so each cell gets the OID of its own column.
     */
    private void assignNullVarBind(SnmpVarBind[] array, String[] objectIDList) {
        // For a row of 5 cells with 2 index cells in front and 3 walked OIDs, the offset is 2 and
        // cells 2 to 4 are checked.
        int offset = array.length - objectIDList.length;
        for (int i = 0; i < objectIDList.length; i++) {
            if (array[offset + i] == null) {
                array[offset + i] = new SnmpVarBind(new SnmpOID(objectIDList[i]), new SnmpNull());
            }
        }
    }

    /**
     * Frees the target and drops the references the fetch methods need, so they cannot be called
     * afterwards; the per-entry layout in columnsInTable stays.
     */
    public void close() {
        this.target.releaseResources();
        this.target = null;
        this.rootList = null;
        this.columnNodes = null;
        this.spec = null;
        this.getRecord = null;
    }

    /**
     * Builds the fetch plan for one function name. The AUGMENT and ENHANCED_AUGMENT names validate
     * the request first; any other name walks the record's OIDs as a plain table request. Throws
     * when the record is not an SnmpGetRecord or the OIDs do not fit the mode.
     */
    public SnmpTableOperations(String functionName, SnmpTarget target, Record input,
            SnmpConnectionSpec spec,
            SnmpResponseRecord srr) throws Exception {
        // validate stores getRecord, which every later step reads, so it must run first.
        validate(input);
        this.functionName = functionName;
        this.target = target;
        this.spec = spec;
        this.snmpResponseRecord = srr;
        String[] oidlist = null;

        if (functionName.equals("AUGMENT_TABLE_GET")
                || functionName.equals("AUGMENT_TABLE_GETBULK")) {
            // The validator fills this list, along with columnLabels, parentColumns and
            // parentColumnLabels, before init reads them; because columnLabels is already set,
            // init keeps those labels.
            this.selectedExternalMibNodes = new ArrayList();
            oidlist = validateAugmentTableAndGetOidList();
            init(oidlist);
            // Replaces the index positions init computed with consecutive positions for the
            // leading external index cells.
            this.indexColumns = getIndexColumnsForAugmentTables();
        } else if (functionName.equals("ENHANCED_AUGMENT_TABLE_GET")
                || functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK")) {
            // Collections are created before the params scan and the validator, which both add to
            // them.
            this.parentColumnList = new ArrayList();
            this.parentIndexList = new ArrayList();
            this.definedChildIndexes = new Vector();
            this.relationalIndexList = new ArrayList();
            this.selectedChildIndexes = new ArrayList();
            List params = ((SnmpGetRecord) input).getParams();
            List indexes = null;
            MibNode childTable = null;
            MibNode table = null;
            MibNode child = null;
            boolean validatingChild = true;
            // Params belong to the child until the first one whose table label differs from the
            // first param's table; from then on every param is treated as parent-side. For params
            // childCol1, childCol2, parentCol, only parentCol may carry IndexOIDParams, and they
            // become the first entry of relationalIndexList.
            for (int k = 0; k < params.size(); k++) {
                SnmpGetParam sgp = (SnmpGetParam) params.get(k);
                child = target.getMibOperations().getMibNode(sgp.getOIDName());
                table = null;
                if (validatingChild) {
                    // A column maps to its table through its entry; a table node is its own table.
                    if (child.isTableColumn()) {
                        table = child.getParent().getParent();
                    } else if (child.isTable()) {
                        table = child;
                    }
                    if (k == 0) {
                        childTable = table;
                    }
                    if ((!table.getLabel().equals(childTable.getLabel()))) {
                        validatingChild = false;
                    }
                }
                indexes = sgp.getIndexes();
                if ((indexes != null) && !indexes.isEmpty()) {
                    if (validatingChild) {
                        throw new Exception("The child column/table cannot have IndexOIDParms");
                    } else {
                        this.relationalIndexList.add(indexes);
                    }
                }
            }
            oidlist = validateExtAugTableGetOIDList();
            init(oidlist);
            this.indexColumns = getIndexColumnsForExtAugmentTables();
        } else {
            // Plain mode walks the record's OIDs as given.
            oidlist = getRecord.getOIDArray();
            init(oidlist);
        }
    }

    /**
     * The augment row starts with one cell per selected external index, so the index positions are
     * 0 to n-1.
     */
    private int[] getIndexColumnsForAugmentTables() {
        int size = selectedExternalMibNodes.size();
        int[] cols = new int[size];
        for (int i = 0; i < size; i++) {
            cols[i] = i;
        }
        return cols;
    }

    /**
     * Child index cells come first and parent index cells next, so positions run from 0 to the
     * combined count minus one; 2 child and 1 parent index give {0, 1, 2}.
     */
    private int[] getIndexColumnsForExtAugmentTables() {
        int size1 = selectedChildIndexes.size();
        int size2 = parentIndexList.size();
        int[] cols = new int[size1 + size2];
        int i = 0;
        for (; i < size1; i++) {
            cols[i] = i;
        }
        for (; i < (size1 + size2); i++) {
            cols[i] = i;
        }
        return cols;
    }

    /**
     * Decodes the row instance against the entry's defined index nodes and returns a varbind for
     * each selected index node, in selected order; decoded value j belongs to defined node j.
     * Returns null for a null instance or when decoding yields no values. For defined indexes A
     * and B and instance .3.7, selecting only B gives B's OID plus .3.7 with the second decoded
     * value. A selected node absent from the defined list leaves a null slot.
     */
    private SnmpVarBind[] getIndexVarBinds(SnmpOID firstInstance, Value val) {
        if (firstInstance == null) {
            return null;
        }
        String instance = firstInstance.toString();
        Vector vars = val.leafSyntax.decodeInstanceString(instance, val.indexNodes);
        SnmpVarBind[] indexVarbinds = null;
        if ((vars != null) && (vars.size() > 0)) {
            indexVarbinds = new SnmpVarBind[val.selectedIndexNodes.size()];
            for (int i = 0; i < indexVarbinds.length; i++) {
                MibNode sin = (MibNode) val.selectedIndexNodes.elementAt(i);
                for (int j = 0; j < val.indexNodes.size(); j++) {
                    MibNode in = (MibNode) val.indexNodes.elementAt(j);
                    if (sin.getNumberedOIDString().equals(in.getNumberedOIDString())) {
                        // The OID is the index column plus the full row instance, the address of
                        // that row's index cell.
                        SnmpOID fullOID = new SnmpOID(sin.getNumberedOIDString() + instance);
                        // decoded values follow the order of the defined index nodes
                        indexVarbinds[i] = new SnmpVarBind(fullOID,
                                (SnmpVar) vars.elementAt(j));
                        break;
                    }
                }
            }
        }
        return indexVarbinds;
    }

    /**
     * Decodes the child instance, without its leading dot, against all external index nodes using
     * the parent syntax, and returns one varbind per selected external index, found among the
     * defined ones by label. Each carries the node's getOID value. Returns null when decoding
     * yields nothing or nothing is selected; a selected label that is not defined leaves a null
     * slot. firstInstance must not be null.
     */
    private SnmpVarBind[] getIndexVarBinds(SnmpOID firstInstance) {
        String fi = firstInstance.toString();
        fi = fi.substring(1, fi.length());

        Vector vec = parentLeafSyntax.decodeInstanceString(fi, allExternalMibNodes);
        SnmpVarBind[] varbindArray = null;
        if ((vec != null) && (vec.size() > 0)) {
            int size = selectedExternalMibNodes.size();
            if (size > 0) {
                varbindArray = new SnmpVarBind[size];
                for (int i = 0; i < size; i++) {
                    MibNode mn = (MibNode) selectedExternalMibNodes.get(i);
                    int pos = getMibNodePosition(allExternalMibNodes, mn);
                    if (pos != -1) {
                        varbindArray[i] = new SnmpVarBind(new SnmpOID(mn.getOID()),
                                (SnmpVar) vec.elementAt(pos));
                    }
                }
            }
        }
        return varbindArray;
    }

    /**
     * Finds the parent table by trying the entry above each external index node: the first entry
     * whose index names equal the external index set wins, and its table is returned. Failed
     * checks are swallowed so the next node is tried; if none fit, the lookup throws. Both callers
     * pass allExternalMibNodes, the list whose size bounds the loop.
     */
    private MibNode getParentTableMibNode(Vector all, Vector externalIndices) throws Exception {
        int size = allExternalMibNodes.size();
        MibNode m = null;
        for (int i = 0; i < size; i++) {
            MibNode mn = (MibNode) all.elementAt(i);

            mn = mn.getParent();

            try {
                validateParentTable(mn, externalIndices);
                m = mn.getParent();
                break;
            } catch (Exception exp) {
                continue;
            }
        }
        if (m == null) {
            throw new Exception("Parent table may not be loaded.");
        }
        return m;
    }

    /**
     * Membership is by label, so two nodes with the same label count as one.
     */
    private boolean isMibNodePresent(List mibNodes, MibNode mn) {
        int size = mibNodes.size();
        boolean rv = false;
        for (int i = 0; i < size; i++) {
            MibNode m = (MibNode) mibNodes.get(i);
            if (m.getLabel().equals(mn.getLabel())) {
                rv = true;
                break;
            }
        }
        return rv;
    }

    /**
     * Returns the index of the first node with the same label, or -1.
     */
    private int getMibNodePosition(List mibNodes, MibNode mn) {
        int size = mibNodes.size();
        int position = (-1);
        for (int i = 0; i < size; i++) {
            MibNode m = (MibNode) mibNodes.get(i);
            if (m.getLabel().equals(mn.getLabel())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * The entry's index names must match the external index names in count and membership; order
     * is not compared. Entry indexes [A, B] accept external [B, A] but reject [A].
     */
    private void validateParentTable(MibNode entryNode, Vector externalIndices) throws
            Exception {
        Vector ind = entryNode.getIndexNames();
        int indexSize = ind.size();

        int augmentIndexSize = externalIndices.size();

        if (indexSize != augmentIndexSize) {
            throw new Exception("The external indices count "
                    + "should be equal to the number of all the index columns"
                    + " in the parent table.");
        }
        for (int j = 0; j < augmentIndexSize; j++) {
            String str = (String) externalIndices.elementAt(j);
            if (!ind.contains(str)) {
                throw new Exception("The external index is not present in the parent table.");
            }
        }
    }

    /**
     * GETs each parent column at one instance, built by appending the instance string to the
     * column OID. If the target returns nothing, every column gets SnmpNull, so the row keeps the
     * width of the parent column names. setAttemptPartial is switched on and left on for the
     * shared target.
     */
    private SnmpVarBind[] getParentTableValues(SnmpTarget target, String[] parentColumns,
            SnmpOID instance) {
        String[] objectIDList = new String[parentColumns.length];
        for (int i = 0; i < objectIDList.length; i++) {
            objectIDList[i] = parentColumns[i] + instance;
        }

        SnmpOID[] oidarray = new SnmpOID[objectIDList.length];
        for (int i = 0; i < oidarray.length; i++) {
            oidarray[i] = new SnmpOID(objectIDList[i]);
        }

        target.setAttemptPartial(true);
        SnmpVar[] vars = target.snmpGetList(oidarray);

        SnmpVarBind[] values = null;

        if ((vars != null) && (vars.length != 0)) {
            values = new SnmpVarBind[vars.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = new SnmpVarBind(oidarray[i], vars[i]);
            }
        } else {
            values = new SnmpVarBind[objectIDList.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = new SnmpVarBind(oidarray[i], new SnmpNull());
            }
        }
        return values;
    }

    /**
     * Concatenates v1 then v2 into a new array, except when either side is null or empty: the
     * other argument itself is returned, and two empty inputs return v1. Lengths 2 and 3 give a
     * 5-cell array with v1's cells first.
     */
    private SnmpVarBind[] append(SnmpVarBind[] v1, SnmpVarBind[] v2) {
        if ((v2 == null) || (v2.length == 0)) {
            return v1;
        }
        if ((v1 == null) || (v1.length == 0)) {
            return v2;
        }
        SnmpVarBind[] sum = new SnmpVarBind[v1.length + v2.length];
        int count = 0;
        for (int i = 0; i < v1.length; i++) {
            sum[count++] = v1[i];
        }
        for (int i = 0; i < v2.length; i++) {
            sum[count++] = v2[i];
        }
        return sum;
    }

    /**
     * Turns the OID list into the walk plan. numericOIDs becomes the target's OID list, and each
     * walked OID's index there is its cell position in a response row; each Value records those
     * positions paired with its roots. Index columns are decoded rather than walked, so they go to
     * the index lists. Labels are gathered only when no validator has set columnLabels.
     */
    private void init(String[] ol) throws Exception {
        ArrayList colLabels = new ArrayList();
        nonColumnlarOID = new Value();
        columnsInTable = new Hashtable();
        ArrayList cols = new ArrayList();
        ArrayList numericOIDs = new ArrayList();
        ArrayList indexCols = new ArrayList();
        ArrayList indexColumnNodes = new ArrayList();
        ArrayList indexColumnLabels = new ArrayList();
        MibOperations mibOps = target.getMibOperations();
        int count = 0;

        // labels is indexed by request position, which lines up with ol in plain mode; the augment
        // modes skip label gathering because columnLabels is already set.
        String[] labels = getRecord.getLabels();
        for (int i = 0; i < ol.length; i++) {
            MibNode mibNode = mibOps.getMibNode(ol[i]);

            // An OID the MIB cannot resolve is walked as given and handled as a non-column OID.
            if (mibNode == null) {
                cols.add(ol[i]);

                if (columnLabels == null) {
                    colLabels.add(labels[i]);
                }

                nonColumnlarOID.add(numericOIDs.size());
                nonColumnlarOID.addRootOID(ol[i]);
                numericOIDs.add(ol[i]);
            } else if (mibNode.isTable()) {
                String parent = ((MibNode) mibNode.getChildList().elementAt(0)).getLabel();
                Value val = (Value) columnsInTable.get(parent);

                if (val == null) {
                    val = new Value();
                }

                //filling select index nodes
                MibNode item;

                Vector it = ((MibNode) mibNode.getChildList().elementAt(0)).getExternalIndices();

                // External index names that do not resolve are skipped.
                if (it != null) {
                    for (int k = 0; k < it.size(); k++) {
                        String s = (String) it.elementAt(k);
                        MibNode externalMibNode = mibOps.getMibNode(s);
                        if (externalMibNode == null) {
                            continue;
                        }

                        if (columnLabels == null) {
                            indexColumnLabels.add(null);
                        }
                        indexColumnNodes.add(externalMibNode.getLabel());
                        // The recorded index slot is the position within this entry's selected
                        // index list, not within the row.
                        indexCols.add(new Integer(val.selectedIndexNodes.size()));
                        val.addSIN(externalMibNode);
                    }
                }

                Vector item1 = ((MibNode) mibNode.getChildList().elementAt(0)).getChildList();

                for (int j = 0; j < item1.size(); j++) {
                    item = (MibNode) item1.elementAt(j);
                    String num = item.getNumberedOIDString();

                    if (item.isIndex()) {
                        if (columnLabels == null) {
                            indexColumnLabels.add(null);
                        }
                        indexColumnNodes.add(item.getLabel());
                        indexCols.add(new Integer(val.selectedIndexNodes.size()));
                        val.addSIN(item);
                    } else {
                        if (columnLabels == null) {
                            colLabels.add(null);
                        }

                        // The first walked column supplies the syntax and defined index list used
                        // to decode instances for the whole entry.
                        if (val.leafSyntax == null) {
                            val.leafSyntax = item.getSyntax();
                        }

                        if (val.indexNodes == null) {
                            val.indexNodes = item.getIndexes(mibOps);
                        }
                        cols.add(item.getLabel());
                        // The position is the column's index in the walk list, recorded next to
                        // its root so both stay paired.
                        val.add(numericOIDs.size());
                        val.addRootOID(num);
                        numericOIDs.add(num);
                    }
                }
                columnsInTable.put(parent, val);
            } else if (mibNode.isTableColumn()) {
                String parent = mibNode.getParent().getLabel();

                Value val = (Value) columnsInTable.get(parent);

                if (val == null) {
                    val = new Value();
                }

                String num = mibNode.getNumberedOIDString();

                // A requested index column is decoded from the row instance, not walked, and keeps
                // the record's label.
                if (mibNode.isIndex()) {
                    if (columnLabels == null) {
                        indexColumnLabels.add(labels[i]);
                    }
                    indexColumnNodes.add(mibNode.getLabel());
                    indexCols.add(new Integer(val.selectedIndexNodes.size()));
                    val.addSIN(mibNode);
                } else {
                    if (columnLabels == null) {
                        colLabels.add(labels[i]);
                    }

                    if (val.leafSyntax == null) {
                        val.leafSyntax = mibNode.getSyntax();
                    }

                    if (val.indexNodes == null) {
                        val.indexNodes = mibNode.getIndexes(mibOps);
                    }
                    cols.add(mibNode.getLabel());
                    val.add(numericOIDs.size());
                    numericOIDs.add(num);
                    val.addRootOID(num);
                }
                columnsInTable.put(parent, val);
            } else {
                cols.add(ol[i]);

                if (columnLabels == null) {
                    colLabels.add(labels[i]);
                }
                nonColumnlarOID.add(numericOIDs.size());

                String str = mibNode.getNumberedOIDString();

                nonColumnlarOID.addRootOID(str);
                numericOIDs.add(str);
            }
        }

        // An entry with only index columns requested has nothing to walk from, so its index
        // columns are walked as ordinary columns and its selected list is emptied so no values are
        // decoded for it.
        Enumeration enu = columnsInTable.elements();

        while (enu.hasMoreElements()) {
            Value val = (Value) enu.nextElement();

            if ((val.rootOIDs.size() == 0) && (val.selectedIndexNodes.size() > 0)) {
                for (int i = 0; i < val.selectedIndexNodes.size(); i++) {
                    MibNode in_mn = (MibNode) val.selectedIndexNodes.elementAt(i);
                    val.add(numericOIDs.size());
                    String num = in_mn.getNumberedOIDString();

                    val.addRootOID(num);
                    numericOIDs.add(num);
                }
                val.selectedIndexNodes.clear();
            }
        }
        // Labels are laid out index cells first, then walked cells, the same order as a row with
        // its index values in front.
        if (columnLabels == null) {
            columnLabels = new String[indexColumnLabels.size() + colLabels.size()];

            int i;

            for (i = 0; i < indexColumnLabels.size(); i++) {
                columnLabels[i] = (String) indexColumnLabels.get(i);
            }

            int j = 0;

            while (i < columnLabels.length) {
                columnLabels[i] = (String) colLabels.get(j);
                i++;
                j++;
            }
        }

        // Column names follow the same layout; the index name list is reused as the result.
        if (indexColumnNodes.size() > 0) {
            for (int i = 0; i < cols.size(); i++) {
                indexColumnNodes.add(cols.get(i));
            }
            columnNodes = indexColumnNodes;
        } else {
            columnNodes = cols;
        }

        // Augment layout: parent column names go to the end, then selected external index names
        // are inserted at the front; inserting from the last one keeps their order, so [X, Y] ends
        // up as X, Y, followed by the rest.
        if (functionName.equals("AUGMENT_TABLE_GET")
                || functionName.equals("AUGMENT_TABLE_GETBULK")) {
            for (int i = 0; i < this.parentColumnLabels.length; i++) {
                this.columnNodes.add(this.parentColumnLabels[i]);
            }
            int size = this.selectedExternalMibNodes.size();
            for (int i = size - 1; i >= 0; i--) {
                MibNode mn = (MibNode) this.selectedExternalMibNodes.get(i);
                this.columnNodes.add(0, mn.getLabel());
            }
        }

        // Enhanced layout after the inserts: child indexes, parent indexes, child columns, parent
        // columns.
        if (functionName.equals("ENHANCED_AUGMENT_TABLE_GET")
                || functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK")) {
            for (int i = 0; i < this.parentColumnLabels.length; i++) {
                this.columnNodes.add(this.parentColumnLabels[i]);
            }
            int size = this.parentIndexList.size();
            for (int i = size - 1; i >= 0; i--) {
                ColumnIndices coin = (ColumnIndices) this.parentIndexList.get(i);
                this.columnNodes.add(0, coin.getColumn().getLabel());
            }

            size = this.selectedChildIndexes.size();
            for (int i = size - 1; i >= 0; i--) {
                this.columnNodes.add(0, ((MibNode) this.selectedChildIndexes.get(i)).getLabel());
            }
        }

        // Parent column names are only needed for the layout above.
        this.parentColumnLabels = null;

        // The walk list becomes rootList, the GETBULK cursor copy and the target's OID list; the
        // target settings are applied last.
        ol = getStringArrayFromArrayList(numericOIDs);
        this.rootList = getSnmpOIDArray(ol);
        this.lastNonNullOIDList = (String[]) ol.clone();
        this.indexColumns = findIndexColumns(indexCols);
        this.target.setObjectIDList(ol);
        setTargetParams(this.spec, this.target);
    }

    private int[] findIndexColumns(ArrayList list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ((Integer) list.get(i)).intValue();
        }
        return array;
    }

    private static ArrayList getArrayList(String[] arr) {
        ArrayList arrList = new ArrayList();
        for (int i = 0; i < arr.length; i++) {
            arrList.add(arr[i]);
        }
        return arrList;
    }

    private String[] getStringArrayFromArrayList(ArrayList al) {
        String[] strArray = new String[al.size()];
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = (String) al.get(i);
        }

        return strArray;
    }

    /**
     * Compares two OIDs arc by arc as numbers, so .1.9 comes before .1.10 although it sorts after
     * it as text. The first differing arc decides; when one OID is a prefix of the other the
     * shorter wins, and equal OIDs return oid1. Either argument null gives null.
     */
    private SnmpOID getLexicographicallyFirstOID(SnmpOID oid1, SnmpOID oid2) {
        if ((oid1 == null) || (oid2 == null)) {
            return null;
        }
        long[] l1 = oid1.toLongArray();
        long[] l2 = oid2.toLongArray();

        int size = 0;

        if (l1.length <= l2.length) {
            size = l1.length;
        } else {
            size = l2.length;
        }
        for (int i = 0; i < size; i++) {
            if (l1[i] != l2[i]) {
                if (l1[i] < l2[i]) {
                    return oid1;
                } else {
                    return oid2;
                }
            }
        }
        if (l1.length <= l2.length) {
            return oid1;
        } else {
            return oid2;
        }
    }

    /**
     * Seeds with the first non-null OID and folds the rest; null entries make the pairwise compare
     * return null and are skipped. [null, .3, .2] gives .2; a null or all-null array gives null.
     */
    private SnmpOID getLexicographicallyFirstOID(SnmpOID[] oids) {
        if (oids == null) {
            return null;
        }
        SnmpOID oid = null;
        for (int i = 0; i < oids.length; i++) {
            oid = oids[i];
            if (oid != null) {
                break;
            }
        }
        int size = oids.length;

        for (int i = 0; i < size; i++) {
            SnmpOID temp = getLexicographicallyFirstOID(oid, oids[i]);
            if (temp != null) {
                oid = temp;
            }
        }

        return oid;
    }

    private boolean isInSubTree(SnmpVarBind[] response) {
        String[] oidList = this.target.getObjectIDList();
        boolean bool = false;
        loop:
        {
            for (int i = 0; i < this.rootList.length; i++) {
                if (SnmpTarget.isInSubTree(this.rootList[i], new SnmpOID(oidList[i]))) {
                    bool = true;
                    break loop;
                }
            }
        }

        return bool;
    }

    private SnmpOID[] getOIDArray(SnmpVarBind[] array) {
        SnmpOID[] oidArray = new SnmpOID[array.length];
        MibOperations mibops = this.target.getMibOperations();
        for (int i = 0; i < oidArray.length; i++) {
            oidArray[i] = new SnmpOID(mibops.getInstanceString(array[i].getObjectID()));
        }
        return oidArray;
    }

    private SnmpOID[] getSnmpOIDArray(String[] oids) {
        SnmpOID[] array = new SnmpOID[oids.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = new SnmpOID(oids[i]);
        }
        return array;
    }

    private SnmpOID[] getOIDArray(String[] oids) {
        SnmpOID[] array = new SnmpOID[oids.length];
        MibOperations mibOps = this.target.getMibOperations();
        for (int i = 0; i < array.length; i++) {
            SnmpOID oid = null;
            if (mibOps != null) {
                oid = mibOps.getSnmpOID(oids[i]);
            } else {
                oid = new SnmpOID(oids[i]);
            }
            array[i] = oid;
        }
        return array;
    }

    private Vector getMibNodes(Vector labels, MibOperations mibOps) {
        Vector vec = new Vector();
        for (int i = 0; i < labels.size(); i++) {
            vec.addElement(mibOps.getMibNode((String) labels.elementAt(i)));
        }
        return vec;
    }

    /**
     * Validates an augmenting table request (child columns first, then the
     * parent table or its columns) and returns the numbered OIDs of the
     * child columns to walk.
     */
    private String[] validateAugmentTableAndGetOidList() throws Exception {
        ArrayList indexColumnLabels = new ArrayList();
        ArrayList ordinaryColumnLabels = new ArrayList();
        ArrayList vec = new ArrayList();
        Vector externalIndices = null;
        String[] ol = this.getRecord.getOIDArray();
        String[] labels = this.getRecord.getLabels();

        if ((ol == null) || (ol.length == 0)) {
            throw new Exception("OID array is null.");
        }

        MibOperations mibOps = this.target.getMibOperations();
        int ii = 0;
        // The first OID must name the augmenting table itself or one of its non-index columns.
        MibNode node = mibOps.getMibNode(ol[ii]);
        if (node == null) {
            throw new Exception("First oid is not a valid mibNode.");
        }
        if (node.isIndex()) {
            throw new Exception("The first oid should not be an Index OID.");
        }

        // A whole table selects every index of its entry as a leading cell and walks every
        // non-index column, all unlabeled; the parent part starts at the second OID.
        if (node.isTable()) {
            MibNode entryNode = (MibNode) node.getChildList().elementAt(0);
            Vector childs = entryNode.getChildList();
            externalIndices = entryNode.getExternalIndices();
            if (externalIndices.size() == 0) {
                throw new Exception("There is no external indices in this table.");
            }
            this.allExternalMibNodes = ((MibNode) entryNode.getChildList().elementAt(0)).getIndexes(mibOps);
            for (int i = 0; i < this.allExternalMibNodes.size(); i++) {
                this.selectedExternalMibNodes.add(this.allExternalMibNodes.elementAt(i));
                indexColumnLabels.add(null);
            }
            for (int i = 0; i < childs.size(); i++) {
                MibNode mn = (MibNode) childs.elementAt(i);
                if (!mn.isIndex()) {
                    vec.add(mn.getNumberedOIDString());
                    ordinaryColumnLabels.add(null);
                }
            }
            ii = 1;
        } else {
            if (!node.isTableColumn()) {
                throw new Exception("The First oid should be a table oid or a columnlar oid.");
            }
            // A column selects only the indexes listed after it; the following OIDs that share the
            // entry's numbered prefix are taken as child columns until the first one that does
            // not.
            MibNode parent = node.getParent();
            String entryOID = parent.getNumberedOIDString();
            externalIndices = parent.getExternalIndices();
            if (externalIndices.size() == 0) {
                throw new Exception("There is no external indices in this table.");
            }
            this.allExternalMibNodes = node.getIndexes(mibOps);
            vec.add(node.getNumberedOIDString());
            ordinaryColumnLabels.add(labels[ii]);

            // collect the following columns of the same (child) table
            for (ii = 1; ii < ol.length; ii++) {
                MibNode n1 = mibOps.getMibNode(ol[ii]);
                if (n1 == null) {
                    throw new Exception("Invalid OID: " + ol[ii]);
                }
                String str = n1.getNumberedOIDString();
                if (!str.startsWith(entryOID)) {
                    break;
                }
                if (n1.isIndex()) {
                    this.selectedExternalMibNodes.add(n1);
                    indexColumnLabels.add(labels[ii]);
                } else {
                    vec.add(str);
                    ordinaryColumnLabels.add(labels[ii]);
                }
            }
        }

        String rootOID = null;
        ArrayList augments = new ArrayList();

        // no parent part given: take the whole parent table
        if (ii >= ol.length) {
            MibNode parentTable = getParentTableMibNode(this.allExternalMibNodes, externalIndices);
            String parentTableName = parentTable.getLabel();
            String[] oidlist = new String[ol.length + 1];
            for (int j = 0; j < ol.length; j++) {
                oidlist[j] = ol[j];
            }
            oidlist[ol.length] = parentTableName;
            ol = oidlist;
        }

        for (; ii < ol.length; ii++) {
            MibNode node1 = mibOps.getMibNode(ol[ii]);
            if (node1 == null) {
                throw new Exception("Invalid OID: " + ol[ii]);
            }
            // A parent table must be the last OID. Its external and own index columns not yet
            // selected become leading cells, and every other column becomes a parent column.
            if (node1.isTable()) {
                if ((ii + 1) < ol.length) {
                    throw new Exception("Either only augment table should be given or augment table's columns.");
                }
                MibNode ent = (MibNode) node1.getChildList().elementAt(0);
                validateParentTable(ent, externalIndices);
                Vector ind = ent.getChildList();
                Vector externalInd = ent.getExternalIndices();
                if ((externalInd != null) && (externalInd.size() > 0)) {
                    for (int i = 0; i < externalInd.size(); i++) {
                        MibNode mn = mibOps.getMibNode((String) externalInd.elementAt(i));
                        if ((mn != null) && !isMibNodePresent(this.selectedExternalMibNodes, mn)) {
                            this.selectedExternalMibNodes.add(mn);
                            indexColumnLabels.add(null);
                        }
                    }
                }
                for (int i = 0; i < ind.size(); i++) {
                    MibNode mn = (MibNode) ind.elementAt(i);
                    if (mn.isIndex()) {
                        if (!isMibNodePresent(this.selectedExternalMibNodes, mn)) {
                            this.selectedExternalMibNodes.add(mn);
                            indexColumnLabels.add(null);
                        }
                    } else {
                        augments.add(mn);
                        ordinaryColumnLabels.add(null);
                    }
                }
            } else if (node1.isIndex()) {
                // A parent index column may be reported only if it is one of the augmenting
                // table's indexes; a repeat is ignored.
                if (!isMibNodePresent(this.allExternalMibNodes, node1)) {
                    throw new Exception("Not a valid parent index column: " + node1.getLabel());
                }
                if (!isMibNodePresent(this.selectedExternalMibNodes, node1)) {
                    this.selectedExternalMibNodes.add(node1);
                    indexColumnLabels.add(labels[ii]);
                }
            } else {
                if (!node1.isTableColumn()) {
                    throw new Exception("Only the parent table or columns should be specified.");
                }
                // The first parent column fixes the parent entry; later columns must share its
                // numbered prefix.
                if (rootOID == null) {
                    MibNode n = node1.getParent();
                    validateParentTable(n, externalIndices);
                    rootOID = n.getNumberedOIDString();
                }
                if (!node1.getNumberedOIDString().startsWith(rootOID)) {
                    throw new Exception("The column does not belong to the parent table: " + node1.getLabel());
                }
                augments.add(node1);
                ordinaryColumnLabels.add(labels[ii]);
            }
        }

        // Index labels come first and ordinary labels next, child before parent, matching the row
        // layout.
        this.columnLabels = new String[indexColumnLabels.size() + ordinaryColumnLabels.size()];
        int ij = 0;
        for (int i = 0; i < indexColumnLabels.size(); i++) {
            this.columnLabels[ij++] = (String) indexColumnLabels.get(i);
        }
        for (int i = 0; i < ordinaryColumnLabels.size(); i++) {
            this.columnLabels[ij++] = (String) ordinaryColumnLabels.get(i);
        }

        this.parentColumns = new String[augments.size()];
        this.parentColumnLabels = new String[augments.size()];
        for (int i = 0; i < augments.size(); i++) {
            MibNode mn = (MibNode) augments.get(i);
            // The first parent column's syntax is kept for decoding the child instance.
            if (this.parentLeafSyntax == null) {
                this.parentLeafSyntax = mn.getSyntax();
            }
            this.parentColumns[i] = mn.getNumberedOIDString();
            this.parentColumnLabels[i] = mn.getLabel();
        }

        // With no parent columns listed, the syntax comes from the first column of the parent
        // table's entry.
        if (this.parentLeafSyntax == null) {
            MibNode mn = getParentTableMibNode(this.allExternalMibNodes, externalIndices);
            mn = (MibNode) mn.getChildList().elementAt(0);
            this.parentLeafSyntax = ((MibNode) mn.getChildList().elementAt(0)).getSyntax();
        }
        // Only child columns are walked; parent columns are read per row with a GET.
        return getStringArrayFromArrayList(vec);
    }

    /**
     * Validates a request for a child table related to parent tables through
     * IndexOIDParams and returns the numbered OIDs of the child columns to walk.
     */
    private String[] validateExtAugTableGetOIDList() throws Exception {
        ArrayList indexColumnLabels = new ArrayList();
        ArrayList ordinaryColumnLabels = new ArrayList();
        Vector childColumns = null;
        ArrayList vec = new ArrayList();
        String[] ol = this.getRecord.getOIDArray();
        String[] labels = this.getRecord.getLabels();

        if ((ol == null) || (ol.length == 0)) {
            throw new Exception("OID array is null.");
        }

        MibOperations mibOps = this.target.getMibOperations();
        int ii = 0;
        MibNode node = mibOps.getMibNode(ol[ii]);
        if (node == null) {
            throw new Exception("First oid is not a valid mibNode.");
        }
        if (node.isIndex()) {
            throw new Exception("The first oid should not be an Index OID.");
        }

        // A whole child table selects all its defined indexes as leading cells and walks every
        // non-index column.
        if (node.isTable()) {
            MibNode entryNode = (MibNode) node.getChildList().elementAt(0);
            childColumns = entryNode.getChildList();
            this.definedChildIndexes = ((MibNode) entryNode.getChildList().elementAt(0)).getIndexes(mibOps);
            for (int i = 0; i < this.definedChildIndexes.size(); i++) {
                this.selectedChildIndexes.add(this.definedChildIndexes.elementAt(i));
                indexColumnLabels.add(null);
            }
            for (int i = 0; i < childColumns.size(); i++) {
                MibNode mn = (MibNode) childColumns.elementAt(i);
                if (!mn.isIndex()) {
                    vec.add(mn.getNumberedOIDString());
                    ordinaryColumnLabels.add(null);
                }
            }
            ii = 1;
        } else {
            if (!node.isTableColumn()) {
                throw new Exception("The First oid should be a table oid or a columnlar oid.");
            }
            MibNode parent = node.getParent();
            String entryOID = parent.getNumberedOIDString();
            childColumns = parent.getChildList();
            // The defined child indexes come from the first listed column.
            this.definedChildIndexes = node.getIndexes(mibOps);
            vec.add(node.getNumberedOIDString());
            ordinaryColumnLabels.add(labels[ii]);

            // collect the following columns of the same (child) table
            for (ii = 1; ii < ol.length; ii++) {
                MibNode n1 = mibOps.getMibNode(ol[ii]);
                if (n1 == null) {
                    throw new Exception("Invalid OID: " + ol[ii]);
                }
                String str = n1.getNumberedOIDString();
                if (!str.startsWith(entryOID)) {
                    break;
                }
                if (n1.isIndex()) {
                    this.selectedChildIndexes.add(n1);
                    indexColumnLabels.add(labels[ii]);
                } else {
                    vec.add(str);
                    ordinaryColumnLabels.add(labels[ii]);
                }
            }
        }

        // Each OID left after the child part needs one IndexOIDParam list; for two child OIDs
        // followed by two parent OIDs at least two lists are required.
        if (this.relationalIndexList.size() < (ol.length - ii)) {
            throw new Exception("All parent elements should have an IndexOID Param");
        }

        // count pairs each parent-side OID with the next list from relationalIndexList.
        int count = 0;
        for (; ii < ol.length; ii++) {
            MibNode node1 = mibOps.getMibNode(ol[ii]);
            if (node1 == null) {
                throw new Exception("Invalid OID: " + ol[ii]);
            }
            // A parent table reports all its indexes as leading cells and all other columns as
            // parent columns, every one built from the same arranged IndexOIDParams.
            if (node1.isTable()) {
                MibNode ent = (MibNode) node1.getChildList().elementAt(0);
                Vector ind = ent.getChildList();
                Vector indices = ((MibNode) ent.getChildList().elementAt(0)).getIndexes(mibOps);
                ArrayList relationalIndexArray = (ArrayList) this.relationalIndexList.get(count);
                // arrangeIndices orders the params by the parent's defined indexes and drops those
                // naming no index.
                relationalIndexArray = arrangeIndices(indices, relationalIndexArray);
                for (int k = 0; k < indices.size(); k++) {
                    MibNode mn = (MibNode) indices.elementAt(k);
                    ColumnIndices coin = new ColumnIndices(mn, relationalIndexArray);
                    this.parentIndexList.add(coin);
                    indexColumnLabels.add(null);
                }
                for (int i = 0; i < ind.size(); i++) {
                    MibNode mn = (MibNode) ind.elementAt(i);
                    if (!mn.isIndex()) {
                        ColumnIndices coin = new ColumnIndices(mn, relationalIndexArray);
                        this.parentColumnList.add(coin);
                        ordinaryColumnLabels.add(null);
                    }
                }
                // Checks that each defined parent index has a param naming a child node of
                // matching syntax.
                validateIndexOIDParams(indices, relationalIndexArray, childColumns);
                count++;
            } else {
                // A parent column becomes an index cell or an ordinary parent column depending on
                // whether it is an index.
                if (!node1.isTableColumn()) {
                    throw new Exception("Only the parent table or columns should be specified.");
                }
                Vector indices = node1.getIndexes(mibOps);
                ArrayList relationalIndexArray = (ArrayList) this.relationalIndexList.get(count);
                relationalIndexArray = arrangeIndices(indices, relationalIndexArray);
                if (node1.isIndex()) {
                    ColumnIndices coin = new ColumnIndices(node1, relationalIndexArray);
                    this.parentIndexList.add(coin);
                    indexColumnLabels.add(labels[ii]);
                } else {
                    ColumnIndices coin = new ColumnIndices(node1, relationalIndexArray);
                    this.parentColumnList.add(coin);
                    ordinaryColumnLabels.add(labels[ii]);
                }
                validateIndexOIDParams(indices, relationalIndexArray, childColumns);
                count++;
            }
        }

        this.columnLabels = new String[indexColumnLabels.size() + ordinaryColumnLabels.size()];
        int ij = 0;
        for (int i = 0; i < indexColumnLabels.size(); i++) {
            this.columnLabels[ij++] = (String) indexColumnLabels.get(i);
        }
        for (int i = 0; i < ordinaryColumnLabels.size(); i++) {
            this.columnLabels[ij++] = (String) ordinaryColumnLabels.get(i);
        }

        // parentColumnLabels feeds the layout built by init; the fetch methods build parent OIDs
        // from parentColumnList.
        this.parentColumns = new String[this.parentColumnList.size()];
        this.parentColumnLabels = new String[this.parentColumnList.size()];
        for (int i = 0; i < this.parentColumnList.size(); i++) {
            ColumnIndices coin = (ColumnIndices) this.parentColumnList.get(i);
            MibNode mn = coin.getColumn();
            this.parentColumns[i] = mn.getNumberedOIDString();
            this.parentColumnLabels[i] = mn.getLabel();
        }
        return getStringArrayFromArrayList(vec);
    }

    private String[] getArrangedOIDList(SnmpVarBind[] response, String[] previousList, String instanceString) {
        String[] currentList = this.target.getObjectIDList();
        for (int i = 0; i < currentList.length; i++) {
            if (!this.target.getMibOperations().getInstanceString(response[i].getObjectID()).equals(instanceString)) {
                currentList[i] = previousList[i];
                response[i].setVariable(new SnmpNull());
            }
        }
        return currentList;
    }

    /**
     * True for a null or empty array and for a row whose every cell is null, has no value or holds
     * SnmpNull; one real value makes it false.
     */
    private boolean isArrayNull(SnmpVarBind[] array) {
        boolean rv = true;
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if ((array[i] != null) && (array[i].getVariable() != null)
                        && (!(array[i].getVariable() instanceof SnmpNull))) {
                    rv = false;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Aligns a GETBULK batch in place. For each row and entry, cells outside the table are
     * removed, and cells ahead of the row's smallest instance are pushed one row down, moving
     * later cells down and dropping the last. Decoded index values are then prepended, and the
     * cursor is set from the last non-null cell of each column.
     */
    private void reArrangeForHoles(SnmpVarBind[][] varbinds) {
        int size = varbinds.length;
        int non_cols_position[] = nonColumnlarOID.getPositions();
        SnmpOID[] root = nonColumnlarOID.getRootOIDs();
        int indexVarbindsSize = 0;

        for (int i = 0; i < size; i++) {
            SnmpVarBind[] row = varbinds[i];

            Iterator it = columnsInTable.values().iterator();

            SnmpVarBind[] indexVarbinds = null;

            while (it.hasNext()) {
                Value val = (Value) it.next();

                int position[] = val.getPositions();
                SnmpOID[] responses = getResponseOID(position, row);
                SnmpOID[] instances = getInstanceOID(val.getRootOIDs(), responses);
                SnmpOID firstInstance = getLexicographicallyFirstOID(instances);

                // Example: A returns .1, .2, .3 and B returns .1, .3, .4. In the second row B.3 is
                // ahead of .2, so it moves to the third row and B.4 is dropped; the cursor for B
                // becomes B.3, so the next batch reads B.4 again.
                for (int j = 0; j < instances.length; j++) {
                    if (instances[j] == null) {
                        varbinds[i][position[j]] = null;
                    } else if (!instances[j].equals(firstInstance)) {
                        // shift this column down by one row to fill the hole
                        SnmpVarBind varb = row[position[j]];
                        row[position[j]] = null;
                        for (int k = i + 1; k < varbinds.length; k++) {
                            SnmpVarBind temp = varbinds[k][position[j]];
                            varbinds[k][position[j]] = varb;
                            varb = temp;
                        }
                    }
                }
                if (val.selectedIndexNodes.size() > 0) {
                    if (indexVarbinds == null) {
                        indexVarbinds = getIndexVarBinds(firstInstance, val);
                    } else {
                        indexVarbinds = append(indexVarbinds, getIndexVarBinds(firstInstance, val));
                    }
                    if (indexVarbinds != null) {
                        indexVarbindsSize = indexVarbinds.length;
                    }
                }
            }

            // Rows after i have not been prefixed yet, so the shift above can still address their
            // cells by walk position.
            varbinds[i] = append(indexVarbinds, varbinds[i]);

            SnmpOID[] responses = getResponseOID(non_cols_position, row);
            for (int j = 0; j < responses.length; j++) {
                if ((responses[j] != null)) {
                    if (!SnmpTarget.isInSubTree(root[j], responses[j])) {
                        row[non_cols_position[j]] = null;

                    }
                }
            }
        }
        // For each walked column after the index cells, search from the last row upward for a cell
        // and record its OID; a column with no cell in the batch keeps its previous cursor value.
        // indexVarbindsSize is the prefix width last computed.
        if (size > 0) {
            size--;

            for (int i = indexVarbindsSize; i < varbinds[size].length; i++) {
                for (int j = size; j >= 0; j--) {
                    if (varbinds[j][i] != null) {
                        this.lastNonNullOIDList[i - indexVarbindsSize] =
                                varbinds[j][i].getObjectID().toString();
                        break;
                    }
                }
            }

            this.target.setObjectIDList(this.lastNonNullOIDList);
        }
    }

    /**
     * Collects cell rowNumber from each outer array, turning one repetition of a GETBULK response
     * into a row.
     */
    private SnmpVarBind[] getRow(int rowNumber, SnmpVarBind[][] varbinds) {
        SnmpVarBind[] row = new SnmpVarBind[varbinds.length];

        for (int i = 0; i < row.length; i++) {
            row[i] = varbinds[i][rowNumber];
        }
        return row;
    }

    /**
     * Transposes the response into one array per repetition. When variables already holds rows
     * from an earlier batch, the first nonRepeaters cells of each row are cleared, so non-repeater
     * values are kept only while variables is empty.
     */
    private SnmpVarBind[][] reArrangeVarbinds(SnmpVarBind[][] varbinds,
            Vector variables) {
        SnmpVarBind[][] varbs = (SnmpVarBind[][]) null;
        if ((varbinds.length > 0) && (varbinds[0].length > 0)) {
            varbs = new SnmpVarBind[varbinds[0].length][];

            for (int i = 0; i < varbinds[0].length; i++) {
                varbs[i] = getRow(i, varbinds);
            }

            if (variables.size() > 0) {
                int nonreps = this.target.getNonRepeaters();
                if (nonreps > 0) {
                    int rows = varbs.length;

                    for (int i = 0; i < rows; i++) {
                        for (int j = 0; j < nonreps; j++) {
                            varbs[i][j] = null;
                        }
                    }
                }
            }
        }

        return varbs;
    }

    /**
     * Returns, per position, the OID of that cell, or null when the cell is missing or holds
     * SnmpNull.
     */
    private SnmpOID[] getResponseOID(int[] pos, SnmpVarBind[] varbinds) {
        SnmpOID[] responses = new SnmpOID[pos.length];

        for (int i = 0; i < responses.length; i++) {
            if ((varbinds[pos[i]] != null)
                    && (!(varbinds[pos[i]].getVariable() instanceof SnmpNull))) {
                responses[i] = varbinds[pos[i]].getObjectID();

            }
        }
        return responses;
    }

    /**
     * Applies the single-root form pairwise; values must have at least as many entries as rootOID.
     */
    private SnmpOID[] getInstanceOID(SnmpOID[] rootOID, SnmpOID[] values) {
        SnmpOID[] instance = new SnmpOID[rootOID.length];

        for (int i = 0; i < instance.length; i++) {
            instance[i] = getInstanceOID(rootOID[i], values[i]);
        }
        return instance;
    }

    /**
     * Returns the part of value after rootOID, for example ".3" for root .1.2 and value .1.2.3.
     * Returns null for a null value or one outside the root. The prefix test requires a whole
     * arc, so .1.20.3 does not match root .1.2.
     */
    private SnmpOID getInstanceOID(SnmpOID rootOID, SnmpOID value) {
        String str = rootOID.toString();

        SnmpOID instance = null;

        if ((value != null) && (value.toString().startsWith(str + "."))) {
            instance = new SnmpOID(value.toString().substring(str.length()));
        }
        return instance;
    }

    /**
     * Describes the walked columns of one table entry. init appends to positions and rootOIDs
     * together, so entry j of each refers to the same column; selectedIndexNodes lists index
     * columns whose values are decoded and prepended; indexNodes and leafSyntax, taken from the
     * first walked column, drive the decoding.
     */
    class Value {

        Vector positions;
        SnmpOID[] rootList;
        Vector rootOIDs;
        Vector selectedIndexNodes;
        Vector indexNodes;
        LeafSyntax leafSyntax = null;

        Value() {
            positions = new Vector();
            rootOIDs = new Vector();
            selectedIndexNodes = new Vector();
        }

        void add(int pos) {
            positions.addElement(new Integer(pos));
        }

        void addSIN(MibNode indexNode) {
            selectedIndexNodes.add(indexNode);
        }

        void addRootOID(String oid) {
            rootOIDs.addElement(new SnmpOID(oid));
        }

        SnmpOID[] getRootOIDs() {
            SnmpOID[] oids = new SnmpOID[rootOIDs.size()];

            for (int i = 0; i < oids.length; i++) {
                oids[i] = (SnmpOID) rootOIDs.elementAt(i);
            }

            return oids;
        }

        int[] getPositions() {
            int[] pos = new int[positions.size()];

            for (int i = 0; i < pos.length; i++) {
                pos[i] = ((Integer) positions.elementAt(i)).intValue();
            }
            return pos;
        }
    }

    /**
     * Accepts only an SnmpGetRecord and stores it as getRecord; any other record throws an
     * SnmpException.
     */
    private void validate(Record input) throws Exception {
        if (!(input instanceof SnmpGetRecord)) {
            throw new SnmpException("The input record is not of type SnmpGetRecord.");
        } else {
            getRecord = (SnmpGetRecord) input;
        }
    }

    /**
     * Applies the connection settings to the target: for an SNMPv3 spec the context name and ID
     * and, with USM parameters, the user name as principal; then version, max repetitions and
     * non-repeaters from the record, and host and port. Transports other than IPParams are
     * rejected, and errors setting the address are rethrown as SnmpException.
     */
    private void setTargetParams(SnmpConnectionSpec snmpCSpec,
            SnmpTarget target) throws SnmpException {
        int version = snmpCSpec.getSnmpVersion();

        if ((version == 3) && (snmpCSpec instanceof SnmpV3ConnectionSpec)) {
            SnmpV3ConnectionSpec v3 = (SnmpV3ConnectionSpec) snmpCSpec;
            target.setContextName(v3.getContextName());
            target.setContextID(v3.getContextID());

            if (v3.getSnmpSecurityModelParams() instanceof SnmpUSMParams) {
                SnmpUSMParams usm = (SnmpUSMParams) v3.getSnmpSecurityModelParams();
                target.setPrincipal(usm.getUserName());
            }
        }

        target.setSnmpVersion(version);
        target.setMaxRepetitions(this.getRecord.getMaxRepetitions());
        target.setNonRepeaters(this.getRecord.getNonRepeaters());

        TransportParams tp = snmpCSpec.getTransportParams();
        if (tp instanceof IPParams) {
            try {
                IPParams ip = (IPParams) tp;
                target.setTargetHost(ip.getRemoteHost());
                target.setTargetPort(ip.getRemotePort());
            } catch (Exception exp) {
                throw new SnmpException(exp.getMessage());
            }
        } else {
            throw new SnmpException("Invalid Protocol : "
                    + tp.getTransportProtocol());
        }
    }

    /**
     * Pairs a parent-side column with the arranged IndexOIDParams that say which child values form
     * its instance.
     */
    class ColumnIndices {

        MibNode column = null;
        ArrayList indices = null;

        ColumnIndices(MibNode column, ArrayList indices) {
            this.column = column;
            this.indices = indices;
        }

        MibNode getColumn() {
            return this.column;
        }

        ArrayList getIndices() {
            return this.indices;
        }
    }

    /**
     * Resolves each IndexOIDParam to a child node and returns its value in the current row: the
     * OID is the node plus the child instance, looked up first among the child column cells and
     * then among the child index cells. A param naming a child column with instance .4 looks for
     * that column's OID plus .4. Unresolvable names or OIDs not in the row throw
     * ResourceException.
     */
    private SnmpVar[] getInstance(SnmpTarget target, ArrayList indices, String instance, SnmpVarBind[] childColumnArray,
            SnmpVarBind[] childIndexArray) throws ResourceException {
        String finalInstance = ".";
        SnmpOID[] oidarray = new SnmpOID[indices.size()];
        SnmpVar[] vararray = new SnmpVar[indices.size()];
        boolean indPresentInChild = false;
        for (int i = 0; i < oidarray.length; i++) {
            indPresentInChild = false;
            IndexOIDParam iop = (IndexOIDParam) indices.get(i);
            MibNode node = target.getMibOperations().getMibNode(iop.getValue());
            if (node == null) {
                throw new ResourceException("Invalid NodeLabel/OID : " + iop.getValue());
            }
            oidarray[i] = new SnmpOID(node.getNumberedOIDString() + instance);
            //   Check the value in childvarbind
            for (int j = 0; j < childColumnArray.length; j++) {
                SnmpOID oid = childColumnArray[j].getObjectID();
                if (oid.equals(oidarray[i])) {
                    vararray[i] = childColumnArray[j].getVariable();
                    indPresentInChild = true;
                    break;
                }
            }
            if (indPresentInChild == false) {
                for (int k = 0; k < childIndexArray.length; k++) {
                    SnmpOID oid = childIndexArray[k].getObjectID();
                    if (oid.equals(oidarray[i])) {
                        vararray[i] = childIndexArray[k].getVariable();
                        indPresentInChild = true;
                        break;
                    }
                }
            }
            if (indPresentInChild == false) {
                throw new ResourceException("The oid list should contain the oid " + node);
            }
        }
        return vararray;
    }

    /**
     * Like the single-instance form, but column i uses instance i, so instance must be at least as
     * long as parentColumns.
     */
    private SnmpVarBind[] getParentTableValues(SnmpTarget target, String[] parentColumns,
            SnmpOID[] instance) {
        SnmpOID[] oidarray = new SnmpOID[parentColumns.length];
        for (int i = 0; i < oidarray.length; i++) {
            oidarray[i] = new SnmpOID(parentColumns[i] + instance[i]);
        }

        target.setAttemptPartial(true);
        SnmpVar[] vars = target.snmpGetList(oidarray);

        SnmpVarBind[] values = null;

        if ((vars != null) && (vars.length != 0)) {
            values = new SnmpVarBind[vars.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = new SnmpVarBind(oidarray[i], vars[i]);
            }
        } else {
            values = new SnmpVarBind[parentColumns.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = new SnmpVarBind(oidarray[i], new SnmpNull());
            }
        }
        return values;
    }

    /**
     * Matches by exact string against each root's text; a prefix is not enough.
     */
    private boolean indexAvailabeInRootOIDs(String oidStr, SnmpOID[] oidArr) {
        boolean isIndexAvailabeinRootOIDs = false;
        for (int i = 0; i < oidArr.length; i++) {
            if (oidStr.equals(oidArr[i].toString())) {
                isIndexAvailabeinRootOIDs = true;
                break;
            }
        }
        return isIndexAvailabeinRootOIDs;
    }

    /**
     * Builds the parent instance from the child row. When every param names an index node, the
     * matching decoded child index values are joined in param order; otherwise each param's value
     * is looked up by getInstance. Values 3 and 7 build .3.7. and the trailing dot is cut, giving
     * .3.7; an empty param list gives an empty string. Unresolvable names throw ResourceException.
     */
    private String getInstanceAsString(ArrayList indices, String childInstance, Vector childIndexValues,
            SnmpVarBind[] childColumnArray, SnmpVarBind[] childIndexArray) throws ResourceException {
        boolean allIndex = true;
        String finalInstance = ".";
        for (int c = 0; c < indices.size(); c++) {
            IndexOIDParam iop = (IndexOIDParam) indices.get(c);
            MibNode mn = target.getMibOperations().getMibNode(iop.getValue());
            if (mn == null) {
                throw new ResourceException("Invalid NodeLabel/OID : " + iop.getValue());
            }
            if (!mn.isIndex()) {
                allIndex = false;
                break;
            }
        }
        if (!allIndex) {
            SnmpVar[] vars = getInstance(target, indices, childInstance, childColumnArray, childIndexArray);
            for (int j = 0; j < vars.length; j++) {
                finalInstance = finalInstance + vars[j] + ".";
            }
            finalInstance = finalInstance.substring(0, finalInstance.length() - 1);
        } else {
            for (int k = 0; k < indices.size(); k++) {
                IndexOIDParam iop = (IndexOIDParam) indices.get(k);
                MibNode parInd = target.getMibOperations().getMibNode(iop.getValue());
                if (parInd == null) {
                    throw new ResourceException("Invalid NodeLabel/OID : " + iop.getValue());
                }
                for (int j = 0; j < definedChildIndexes.size(); j++) {
                    MibNode ind = (MibNode) definedChildIndexes.elementAt(j);
                    if (parInd.toString().equals(ind.toString())) {
                        finalInstance = finalInstance + ((SnmpVar) childIndexValues.elementAt(j)).toString();
                        finalInstance = finalInstance + ".";
                    }
                }
            }
            finalInstance = finalInstance.substring(0, finalInstance.length() - 1);
        }
        return finalInstance;
    }

    /**
     * Builds the cell for one parent index column. The column's place among its table's indexes
     * selects the param at the same place, which relies on the arranged order. If the param names
     * a child index, the decoded child value is used at the column OID plus finalInstance;
     * otherwise the param names a child column, whose cell is taken from the row when that column
     * is walked, or read with a GET at the child column OID plus the child instance. Returns null
     * when the column is not among its own indexes.
     */
    private SnmpVarBind getIndexVarbind(MibNode column, ArrayList indices, String finalInstance,
            String childInstance, Vector childIndexValues,
            SnmpVarBind[] array) throws ResourceException {
        SnmpVarBind indexVarBind = null;

        MibOperations mibOps = target.getMibOperations();
        Vector parentIndexes = column.getIndexes(mibOps);
        IndexOIDParam iop = null;

        for (int k = 0; k < parentIndexes.size(); k++) {
            MibNode index = (MibNode) parentIndexes.get(k);
            if (index.getLabel().equals(column.getLabel())) {
                boolean isIndexAColumn = true;
                iop = (IndexOIDParam) indices.get(k);
                for (int j = 0; j < definedChildIndexes.size(); j++) {
                    MibNode node = (MibNode) definedChildIndexes.get(j);
                    if (node.getLabel().equals(iop.getValue())) {
                        SnmpVar theValue = (SnmpVar) childIndexValues.get(j);
                        SnmpOID theOID = new SnmpOID(column.getNumberedOIDString() + finalInstance);
                        indexVarBind = new SnmpVarBind(theOID, theValue);
                        isIndexAColumn = false;
                        break;
                    }
                }
                if (isIndexAColumn) {
                    MibNode node = mibOps.getMibNode(iop.getValue());
                    if (node == null) {
                        throw new ResourceException("Invalid NodeLabel/OID : " + iop.getValue());
                    }
                    String indexOIDStr = node.getNumberedOIDString();
                    SnmpOID indexOID = new SnmpOID(indexOIDStr + childInstance);

                    SnmpOID[] oids = null;
                    // Only the first Value the enumeration yields is consulted for walked roots.
                    Enumeration values = columnsInTable.elements();
                    if (values.hasMoreElements()) {
                        Value val = (Value) values.nextElement();
                        oids = val.getRootOIDs();
                    }
                    if (indexAvailabeInRootOIDs(indexOIDStr, oids)) {
                        for (int n = 0; n < array.length; n++) {
                            // The last matching cell wins. The prefix must end at a whole arc,
                            // so cells of columns whose OIDs only share the text do not match.
                            if (array[n].getObjectID().toString().startsWith(indexOIDStr + ".")) {
                                indexVarBind = array[n];
                            }
                        }
                    } else {
                        SnmpVar snmpvar = target.snmpGet(indexOID);
                        indexVarBind = new SnmpVarBind(indexOID, snmpvar);
                    }
                }
            }
        }
        return indexVarBind;
    }

    /**
     * Returns one varbind per selected child index, carrying the decoded value of the defined
     * index with the same label, at the index column plus the child instance. A selected index
     * without a matching defined one leaves a null slot.
     */
    private SnmpVarBind[] getChildIndexVarbinds(Vector childIndexValues, String childInstance) {
        int size = this.selectedChildIndexes.size();
        SnmpVarBind[] childIndexArray = new SnmpVarBind[size];
        for (int i = 0; i < size; i++) {
            MibNode mn = (MibNode) this.selectedChildIndexes.get(i);
            for (int j = 0; j < definedChildIndexes.size(); j++) {
                MibNode node = (MibNode) definedChildIndexes.get(j);
                if (node.getLabel().equals(mn.getLabel())) {
                    SnmpVar snmpvar = (SnmpVar) childIndexValues.elementAt(j);
                    childIndexArray[i] = new SnmpVarBind(new SnmpOID(mn.getNumberedOIDString()
                            + childInstance), snmpvar);
                    break;
                }
            }
        }
        return childIndexArray;
    }

    /**
     * Rejects a parent when the arranged params do not match its index count, a param names no
     * child column or child index by label, or a param's syntax type differs from the parent index
     * at the same position. Because arrangement drops params naming no index, a misnamed param
     * shows up here as a count mismatch.
     */
    private void validateIndexOIDParams(Vector indices, ArrayList givenIndices, Vector childColumns) throws Exception {

        if (givenIndices.size() != indices.size()) {
            throw new Exception("Insufficient IndexOIDParams !");
        }
        boolean isAChildEntity = false;
        MibOperations mibOps = target.getMibOperations();
        Vector allChilds = appendVectors(childColumns, this.definedChildIndexes);
        IndexOIDParam iop = null;
        for (int i = 0; i < givenIndices.size(); i++) {
            isAChildEntity = false;
            iop = (IndexOIDParam) givenIndices.get(i);
            MibNode givenIndexNode = mibOps.getMibNode(iop.getValue());
            if (givenIndexNode == null) {
                throw new ResourceException("Invalid NodeLabel/OID : " + iop.getValue());
            }
            LeafSyntax ls1 = givenIndexNode.getSyntax();
            givenIndexNode.getLabel();
            for (int j = 0; j < allChilds.size(); j++) {
                MibNode childIndexNode = (MibNode) allChilds.elementAt(j);
                String childIndex = childIndexNode.getLabel();
                if (iop.getValue().equals(childIndex)) {
                    isAChildEntity = true;
                    break;
                }
            }
            if (!isAChildEntity) {
                throw new Exception("The indexOIDParam " + iop.getName()
                        + " is not present in the child table");
            }
            MibNode parentIndex = (MibNode) indices.elementAt(i);
            LeafSyntax ls2 = parentIndex.getSyntax();
            if (ls2.getType() != ls1.getType()) {
                throw new Exception("Syntax Mismatch ! Please specify "
                        + "an IndexOIDParam of syntax " + ls2.getEquivname() + " in the place of "
                        + iop.getValue());
            }
        }
    }

    /**
     * Returns a new Vector with v1's elements, then v2's; neither input changes.
     */
    private Vector appendVectors(Vector v1, Vector v2) {
        Vector v = new Vector();
        for (int i = 0; i < v1.size(); i++) {
            v.addElement(v1.elementAt(i));
        }
        for (int j = 0; j < v2.size(); j++) {
            v.addElement(v2.elementAt(j));
        }
        return v;
    }

    /**
     * Orders the params by the defined index list, matching a param's name against each index
     * label; params matching no label are dropped. Defined [A, B] with params named B, A, Z gives
     * A, B.
     */
    private ArrayList arrangeIndices(Vector defIndices, ArrayList indices) {
        ArrayList orderedIndices = new ArrayList();
        for (int i = 0; i < defIndices.size(); i++) {
            MibNode n = (MibNode) defIndices.elementAt(i);
            for (int j = 0; j < indices.size(); j++) {
                IndexOIDParam iop = (IndexOIDParam) indices.get(j);
                if (iop.getName().equals(n.getLabel())) {
                    orderedIndices.add(iop);
                }
            }
        }
        return orderedIndices;
    }
}
