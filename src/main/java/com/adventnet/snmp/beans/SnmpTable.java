package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Vector;

/**
 * The rows of an SNMP table, read in the background: set the table OID (with its MIB loaded)
 * or the column OIDs, and the walk starts; listeners hear of the rows, of the end of the table
 * and of failure. Cells are given as text, values or bindings (setDataType).
 */
public class SnmpTable extends SnmpTarget
{
	public static final int STRING_DATA = 1;
	public static final int VARIABLE_DATA = 2;
	public static final int VARBIND_DATA = 3;

	private String tableOID;
	private String[] columns = new String[0];
	private final Vector rows = new Vector();
	private final Vector listeners = new Vector();
	private int dataType = STRING_DATA;
	private boolean retrievalMode;
	private transient Thread walker;

	public SnmpTable()
	{
		super();
	}

	public void addSnmpTableListener(SnmpTableListener l)
	{
		if (!listeners.contains(l)) listeners.addElement(l);
	}

	public void removeSnmpTableListener(SnmpTableListener l)
	{
		listeners.removeElement(l);
	}

	/** 1 text, 2 SnmpVar, 3 SnmpVarBind. */
	public void setDataType(int type)
	{
		if (type >= STRING_DATA && type <= VARBIND_DATA) dataType = type;
	}

	/** True: the columns are read with GETBULK (v2c/v3); false: with GETNEXT. */
	public void setRetrievalMode(boolean bulk)
	{
		retrievalMode = bulk;
	}

	/** The table by name or OID; its columns come from the loaded MIB. Starts the walk. */
	public synchronized void setTableOID(String oid)
	{
		clearError();
		tableOID = oid;
		MibNode n = mibOps.getMibNode(oid);
		if (n == null || !n.isTable()) {
			setError(ErrorMessages.INVALID_OID, ErrorMessages.getErrorString(ErrorMessages.INVALID_OID) + " : " + oid);
			fire(SnmpTableEvent.ERROR, false);
			return;
		}
		Vector items = n.getTableItems();
		Vector cols = new Vector();
		for (int i = 0; i < items.size(); i++) {
			MibNode c = mibOps.getMibNode((String) items.elementAt(i));
			if (c != null && (c.getAccess() == MibNode.READ_ONLY || c.getAccess() == MibNode.READ_WRITE)) cols.addElement(c.getNumberedOIDString());
		}
		start((String[]) cols.toArray(new String[cols.size()]));
	}

	public String getTableOID()
	{
		return tableOID;
	}

	/** The column OIDs (null entries are skipped). Starts the walk. */
	public void setObjectIDList(String[] list)
	{
		Vector v = new Vector();
		if (list != null) for (int i = 0; i < list.length; i++) if (list[i] != null) v.addElement(list[i]);
		start((String[]) v.toArray(new String[v.size()]));
	}

	public String[] getObjectIDList()
	{
		return (String[]) columns.clone();
	}

	private synchronized void start(String[] cols)
	{
		columns = cols;
		super.setObjectIDList(cols);
		synchronized (rows) {
			rows.removeAllElements();
		}
		if (errorCode != 0) {
			fire(SnmpTableEvent.ERROR, false);
			return;
		}
		if (tableOID == null && cols.length > 0) {
			MibNode n = mibOps.getMibNode(new SnmpOID(cols[0]));
			if (n != null && n.isTableColumn()) tableOID = n.getParent().getParent().getNumberedOIDString();
			else tableOID = cols[0];
		}
		walker = new Thread(new Runnable() {
			public void run()
			{
				walk();
			}
		}, "SnmpTable " + targetHost);
		walker.setDaemon(true);
		walker.start();
	}

	/** Walks the columns with GETBULK: rows until the first column leaves its subtree. */
	private SnmpVarBind[][] bulkWalk()
	{
		SnmpOID[] roots = getSnmpOIDList();
		Vector found = new Vector();
		boolean done = false;
		while (!done && found.size() < getMaxNumRows()) {
			SnmpVarBind[][] b = snmpGetBulkVariableBindings();
			if (b == null || b.length == 0 || b[0].length == 0) break;
			SnmpOID[] next = null;
			for (int r = 0; r < b[0].length; r++) {
				SnmpVarBind[] row = new SnmpVarBind[b.length];
				for (int c = 0; c < b.length; c++) row[c] = r < b[c].length ? b[c][r] : null;
				if (row[0] == null || row[0].getErrindex() != 0 || !isInSubTree(roots[0], row[0].getObjectID())) {
					done = true;
					break;
				}
				found.addElement(row);
				next = new SnmpOID[row.length];
				for (int c = 0; c < row.length; c++) next[c] = row[c] == null ? roots[c] : row[c].getObjectID();
			}
			if (next == null) break;
			setSnmpOIDList(next);
		}
		setSnmpOIDList(roots);
		if (found.isEmpty()) return null;
		SnmpVarBind[][] res = new SnmpVarBind[found.size()][];
		found.copyInto(res);
		return res;
	}

	private synchronized void walk()
	{
		SnmpVarBind[][] result = retrievalMode && version != SNMP_VERSION_1 ? bulkWalk() : snmpGetAllVariableBindings();
		if (result == null) {
			if (errorCode != 0) {
				fire(SnmpTableEvent.ERROR, false);
				return;
			}
			result = new SnmpVarBind[0][];
		}
		synchronized (rows) {
			for (int i = 0; i < result.length; i++) rows.addElement(result[i]);
		}
		if (result.length > 0) fire(SnmpTableEvent.ROWS_ADDED, false);
		fire(SnmpTableEvent.ROWS_ADDED, true);
	}

	private void fire(int type, boolean end)
	{
		SnmpTableEvent e = new SnmpTableEvent(this, type, end);
		Object[] l = listeners.toArray();
		for (int i = 0; i < l.length; i++) ((SnmpTableListener) l[i]).tableChanged(e);
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	/** The MIB name of the column, or its OID. */
	public String getColumnName(int col)
	{
		MibNode n = mibOps.getMibNode(new SnmpOID(columns[col]));
		return n != null && n.getNumberedOIDString().equals(new SnmpOID(columns[col]).toString()) ? n.getLabel() : columns[col];
	}

	/** The cell as set by setDataType; null outside the table. */
	public Object getValueAt(int row, int col)
	{
		SnmpVarBind vb;
		synchronized (rows) {
			if (row < 0 || row >= rows.size()) return null;
			SnmpVarBind[] r = (SnmpVarBind[]) rows.elementAt(row);
			if (col < 0 || col >= r.length) return null;
			vb = r[col];
		}
		if (vb == null) return null;
		if (dataType == VARBIND_DATA) return vb;
		if (dataType == VARIABLE_DATA) return vb.getVariable();
		return mibOps.toString(vb.getVariable(), vb.getObjectID());
	}
}
