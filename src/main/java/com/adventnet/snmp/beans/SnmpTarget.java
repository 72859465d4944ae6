package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.utils.SnmpUtils;

import java.util.Vector;

/**
 * Synchronous SNMP requests to one agent: GET, GETNEXT, GETBULK, SET of the object ids set on
 * the bean, and the walk of a subtree or of table columns. The results come back as strings,
 * values or variable bindings; on failure the result is null and getErrorCode/getErrorString
 * tell why.
 */
public class SnmpTarget extends SnmpServer
{
	private SnmpOID[] oids = new SnmpOID[0];
	private int maxRepetitions = 50;
	private int nonRepeaters = 0;
	private int maxNumRows = 10000;
	private boolean attemptPartial;
	private boolean attemptComplete;
	private int varBindCount = 0;

	public SnmpTarget()
	{
		super();
	}

	public SnmpTarget(SnmpSession session, MibOperations mibOps)
	{
		super(session, mibOps);
	}

	/* ---------------- object ids ---------------- */

	/** An OID string (absolute with a leading dot, else under mib-2) or a MIB name such as sysDescr.0. */
	SnmpOID resolve(String oid)
	{
		if (oid == null) return null;
		String s = oid.trim();
		if (s.length() == 0) return null;
		if (Character.isDigit(s.charAt(0)) || s.charAt(0) == '.') {
			SnmpOID o = new SnmpOID(s);
			return o.toValue() == null ? null : o;
		}
		return mibOps == null ? null : mibOps.getSnmpOID(s);
	}

	public void setObjectID(String oid)
	{
		setObjectIDList(new String[] { oid });
	}

	public String getObjectID()
	{
		return oids.length == 0 ? null : oids[0].toString();
	}

	/** Sets the object ids; null entries are skipped, unresolvable names give an invalid-OID error. */
	public void setObjectIDList(String[] list)
	{
		clearError();
		Vector v = new Vector();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				if (list[i] == null) continue;
				SnmpOID o = resolve(list[i]);
				if (o == null) setError(ErrorMessages.INVALID_OID, ErrorMessages.getErrorString(ErrorMessages.INVALID_OID) + " : " + list[i]);
				else v.addElement(o);
			}
		}
		oids = (SnmpOID[]) v.toArray(new SnmpOID[v.size()]);
	}

	public String[] getObjectIDList()
	{
		String[] s = new String[oids.length];
		for (int i = 0; i < oids.length; i++) s[i] = oids[i].toString();
		return s;
	}

	public void setSnmpOID(SnmpOID oid)
	{
		setSnmpOIDList(oid == null ? new SnmpOID[0] : new SnmpOID[] { oid });
	}

	public void setSnmpOIDList(SnmpOID[] list)
	{
		Vector v = new Vector();
		if (list != null)
			for (int i = 0; i < list.length; i++)
				if (list[i] != null) v.addElement(list[i]);
		oids = (SnmpOID[]) v.toArray(new SnmpOID[v.size()]);
	}

	public SnmpOID[] getSnmpOIDList()
	{
		return (SnmpOID[]) oids.clone();
	}

	public void setMaxRepetitions(int n)
	{
		if (n > 0) maxRepetitions = n;
	}

	public int getMaxRepetitions()
	{
		return maxRepetitions;
	}

	public void setNonRepeaters(int n)
	{
		if (n >= 0) nonRepeaters = n;
	}

	public int getNonRepeaters()
	{
		return nonRepeaters;
	}

	/** Most rows a walk collects. */
	public void setMaxNumRows(int n)
	{
		if (n > 0) maxNumRows = n;
	}

	public int getMaxNumRows()
	{
		return maxNumRows;
	}

	/** On a GET that fails for some objects, get the others and leave null for the failed ones. */
	public void setAttemptPartial(boolean b)
	{
		attemptPartial = b;
	}

	/** On a tooBig response, split the request until every part fits. */
	public void setAttemptComplete(boolean b)
	{
		attemptComplete = b;
	}

	/** Most object ids in one request (0: all in one). */
	public void setVarBindCount(int n)
	{
		if (n >= 0) varBindCount = n;
	}

	/* ---------------- GET ---------------- */

	private boolean checkOids(SnmpOID[] list)
	{
		if (list == null || list.length == 0) {
			if (errorCode == 0) setError(ErrorMessages.INVALID_OID);
			return false;
		}
		return true;
	}

	/** Sends command for list; each result varbind or null; null when the request failed. */
	private SnmpVarBind[] send(byte command, SnmpOID[] list)
	{
		if (!checkOids(list)) return null;
		if (varBindCount > 0 && list.length > varBindCount) {
			SnmpVarBind[] all = new SnmpVarBind[list.length];
			for (int off = 0; off < list.length; off += varBindCount) {
				SnmpOID[] part = new SnmpOID[Math.min(varBindCount, list.length - off)];
				System.arraycopy(list, off, part, 0, part.length);
				SnmpVarBind[] r = sendOnce(command, part);
				if (r == null) return null;
				System.arraycopy(r, 0, all, off, r.length);
			}
			return all;
		}
		return sendOnce(command, list);
	}

	private SnmpVarBind[] sendOnce(byte command, SnmpOID[] list)
	{
		SnmpPDU pdu = newPDU(command);
		for (int i = 0; i < list.length; i++) pdu.addNull(list[i]);
		SnmpPDU resp = request(pdu);
		if (resp == null) return null;
		int err = resp.getErrstat();
		if (err == 1 && attemptComplete && list.length > 1) {
			int half = list.length / 2;
			SnmpOID[] a = new SnmpOID[half], b = new SnmpOID[list.length - half];
			System.arraycopy(list, 0, a, 0, half);
			System.arraycopy(list, half, b, 0, b.length);
			SnmpVarBind[] ra = sendOnce(command, a);
			if (ra == null) return null;
			SnmpVarBind[] rb = sendOnce(command, b);
			if (rb == null) return null;
			SnmpVarBind[] all = new SnmpVarBind[list.length];
			System.arraycopy(ra, 0, all, 0, half);
			System.arraycopy(rb, 0, all, half, rb.length);
			return all;
		}
		if (err != 0) {
			int idx = resp.getErrindex();
			if (attemptPartial && list.length > 1 && idx >= 1 && idx <= list.length) {
				SnmpOID[] rest = new SnmpOID[list.length - 1];
				for (int i = 0, j = 0; i < list.length; i++) if (i != idx - 1) rest[j++] = list[i];
				SnmpVarBind[] r = sendOnce(command, rest);
				if (r == null) return null;
				// a partial answer: the object id the agent refused comes back without a value
				SnmpVarBind[] all = new SnmpVarBind[list.length];
				for (int i = 0, j = 0; i < list.length; i++) all[i] = i == idx - 1 ? new SnmpVarBind(list[i], new SnmpNull()) : r[j++];
				return all;
			}
			return null;
		}
		Vector v = resp.getVariableBindings();
		SnmpVarBind[] r = new SnmpVarBind[v.size()];
		v.copyInto(r);
		for (int i = 0; i < r.length; i++) {
			int ex = r[i].getErrindex();
			if (ex != 0) {
				// a partial answer keeps the varbinds of the object ids the agent lacks, with their exception
				if (command == SnmpAPI.GETREQ && !attemptPartial) {
					setError(ErrorMessages.NO_SUCH_OBJECT, SnmpException.exceptionString(ex));
					return null;
				}
			}
		}
		return r;
	}

	private static String str(SnmpVarBind vb)
	{
		return vb == null || vb.getVariable() == null ? null : vb.getVariable().toString();
	}

	/** The value of the first object id as text, or null. */
	public String snmpGet()
	{
		SnmpVarBind[] r = send(SnmpAPI.GETREQ, first());
		return r == null || r.length == 0 ? null : str(r[0]);
	}

	private SnmpOID[] first()
	{
		return oids.length == 0 ? oids : new SnmpOID[] { oids[0] };
	}

	public SnmpVar snmpGet(SnmpOID oid)
	{
		SnmpVarBind[] r = send(SnmpAPI.GETREQ, oid == null ? null : new SnmpOID[] { oid });
		return r == null || r.length == 0 || r[0] == null ? null : r[0].getVariable();
	}

	public String[] snmpGetList()
	{
		SnmpVarBind[] r = send(SnmpAPI.GETREQ, oids);
		if (r == null) return null;
		String[] s = new String[r.length];
		// an object id the agent refused (a binding without a value) is null in the list
		for (int i = 0; i < r.length; i++) s[i] = r[i] != null && r[i].getVariable() != null && r[i].getVariable().getType() == SnmpAPI.NULLOBJ ? null : str(r[i]);
		return s;
	}

	public SnmpVar[] snmpGetList(SnmpOID[] list)
	{
		return vars(send(SnmpAPI.GETREQ, list));
	}

	private static SnmpVar[] vars(SnmpVarBind[] r)
	{
		if (r == null) return null;
		SnmpVar[] v = new SnmpVar[r.length];
		for (int i = 0; i < r.length; i++) v[i] = r[i] == null ? null : r[i].getVariable();
		return v;
	}

	public SnmpVar[] snmpGetVariables()
	{
		return vars(send(SnmpAPI.GETREQ, oids));
	}

	public SnmpVarBind[] snmpGetVariableBindings()
	{
		return send(SnmpAPI.GETREQ, oids);
	}

	/* ---------------- GETNEXT / walk ---------------- */

	/** The value following the first object id as text; the object id moves on to the one returned. */
	public String snmpGetNext()
	{
		SnmpVarBind[] r = send(SnmpAPI.GETNEXTREQ, first());
		if (r == null || r.length == 0 || r[0] == null) return null;
		if (r[0].getErrindex() != 0) {
			setError(ErrorMessages.END_OF_MIB_VIEW);
			return null;
		}
		oids = new SnmpOID[] { r[0].getObjectID() };
		return str(r[0]);
	}

	/** GETNEXT of all object ids; the object ids move on to the ones returned. */
	public SnmpVarBind[] snmpGetNextVariableBindings()
	{
		SnmpVarBind[] r = send(SnmpAPI.GETNEXTREQ, oids);
		if (r == null) return null;
		SnmpOID[] next = new SnmpOID[r.length];
		for (int i = 0; i < r.length; i++) next[i] = r[i].getObjectID();
		oids = next;
		return r;
	}

	/**
	 * Walks the object ids together with GETNEXT: each row holds one binding per object id (null
	 * once that one has left its subtree); the walk ends when the first one leaves its subtree,
	 * at the end of the MIB or at the row limit.
	 * Null when nothing was found or the first request failed.
	 */
	public SnmpVarBind[][] snmpGetAllVariableBindings()
	{
		if (!checkOids(oids)) return null;
		SnmpOID[] roots = (SnmpOID[]) oids.clone();
		SnmpOID[] cur = roots;
		Vector rows = new Vector();
		while (rows.size() < maxNumRows) {
			SnmpVarBind[] r = send(SnmpAPI.GETNEXTREQ, cur);
			if (r == null || r.length != cur.length) break;
			if (r[0].getErrindex() != 0 || !isInSubTree(roots[0], r[0].getObjectID())
					|| r[0].getObjectID().compareTo(cur[0]) <= 0)
				break;
			cur = new SnmpOID[r.length];
			for (int i = 0; i < r.length; i++) cur[i] = r[i].getObjectID();
			for (int i = 1; i < r.length; i++)
				if (r[i].getErrindex() != 0 || !isInSubTree(roots[i], r[i].getObjectID())) r[i] = null;
			rows.addElement(r);
		}
		if (rows.isEmpty()) return null;
		if (errorCode == ErrorMessages.REQUEST_TIMED_OUT && rows.size() > 0) clearError();
		SnmpVarBind[][] res = new SnmpVarBind[rows.size()][];
		rows.copyInto(res);
		return res;
	}

	/** The walk of snmpGetAllVariableBindings as text: [row][column]. */
	public String[][] snmpGetAllList()
	{
		SnmpVarBind[][] r = snmpGetAllVariableBindings();
		if (r == null) return null;
		String[][] s = new String[r.length][];
		for (int i = 0; i < r.length; i++) {
			s[i] = new String[r[i].length];
			for (int j = 0; j < r[i].length; j++) s[i][j] = str(r[i][j]);
		}
		return s;
	}

	/* ---------------- GETBULK ---------------- */

	/**
	 * One GETBULK of the object ids (v2c and v3), grouped by object id: [oid][repetition]; the
	 * non-repeaters have one binding each, missing repetitions are null.
	 */
	public SnmpVarBind[][] snmpGetBulkVariableBindings()
	{
		if (!checkOids(oids)) return null;
		if (version == SNMP_VERSION_1) {
			setError(ErrorMessages.UNKNOWN_ERROR, SnmpUtils.getString("GETBULK is not supported in SNMPv1"));
			return null;
		}
		SnmpPDU pdu = newPDU(SnmpAPI.GETBULKREQ);
		for (int i = 0; i < oids.length; i++) pdu.addNull(oids[i]);
		int nr = Math.min(nonRepeaters, oids.length);
		pdu.setNonRepeaters(nr);
		pdu.setMaxRepetitions(maxRepetitions);
		SnmpPDU resp = request(pdu);
		if (resp == null || resp.getErrstat() != 0) return null;
		Vector v = resp.getVariableBindings();
		int reps = oids.length - nr;
		int rows = reps == 0 ? 0 : (v.size() - nr + reps - 1) / reps;
		SnmpVarBind[][] res = new SnmpVarBind[oids.length][];
		for (int i = 0; i < nr; i++) res[i] = new SnmpVarBind[] { i < v.size() ? (SnmpVarBind) v.elementAt(i) : null };
		for (int c = nr; c < oids.length; c++) {
			res[c] = new SnmpVarBind[rows];
			for (int r = 0; r < rows; r++) {
				int idx = nr + r * reps + (c - nr);
				res[c][r] = idx < v.size() ? (SnmpVarBind) v.elementAt(idx) : null;
			}
		}
		return res;
	}

	/* ---------------- SET ---------------- */

	/**
	 * Sets the first object id to value, typed by its MIB syntax; without MIB knowledge a
	 * number is sent as INTEGER and anything else as a STRING. Gives the value set, or null.
	 */
	public String snmpSet(String value)
	{
		if (!checkOids(oids)) return null;
		byte type = mibOps == null ? 0 : mibOps.getSetType(oids[0]);
		if (type == 0) {
			try {
				Integer.parseInt(value.trim());
				type = SnmpAPI.INTEGER;
			} catch (RuntimeException e) {
				type = SnmpAPI.STRING;
			}
		}
		SnmpVar var;
		try {
			var = SnmpVar.createVariable(value, type);
		} catch (SnmpException e) {
			setError(ErrorMessages.INVALID_VALUE, e.getMessage());
			return null;
		}
		SnmpVar[] r = snmpSetVariables(new SnmpVar[] { var }, first());
		return r == null || r[0] == null ? null : r[0].toString();
	}

	/** Sets the object ids to the values (one each); gives the values the agent returned, or null. */
	public SnmpVar[] snmpSetVariables(SnmpVar[] values)
	{
		return snmpSetVariables(values, oids);
	}

	private SnmpVar[] snmpSetVariables(SnmpVar[] values, SnmpOID[] list)
	{
		if (!checkOids(list)) return null;
		if (values == null || values.length != list.length) {
			setError(ErrorMessages.INVALID_VALUE, SnmpUtils.getString("Incorrect no of OIDs and Vars"));
			return null;
		}
		SnmpPDU pdu = newPDU(SnmpAPI.SETREQ);
		for (int i = 0; i < list.length; i++) pdu.addVariableBinding(new SnmpVarBind(list[i], values[i]));
		SnmpPDU resp = request(pdu);
		if (resp == null || resp.getErrstat() != 0) return null;
		Vector v = resp.getVariableBindings();
		SnmpVar[] r = new SnmpVar[v.size()];
		for (int i = 0; i < r.length; i++) r[i] = ((SnmpVarBind) v.elementAt(i)).getVariable();
		return r;
	}
}
