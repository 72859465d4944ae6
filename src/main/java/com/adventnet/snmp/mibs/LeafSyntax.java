package com.adventnet.snmp.mibs;

import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpIpAddress;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpGauge;
import com.adventnet.snmp.snmp2.SnmpVar;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The syntax of a MIB object: its name (a base type or textual convention), the SNMP type it is
 * sent as, its named numbers and its fixed size, if any.
 */
public class LeafSyntax
{
	String name;
	/** SnmpAPI type tag, 0 when unknown */
	byte type;
	/** the ASN.1 base type: INTEGER, OCTET STRING, OBJECT IDENTIFIER, ... */
	String equivName;
	/** named numbers: values and labels in definition order */
	Vector enumValues = new Vector();
	Vector enumLabels = new Vector();
	/** a fixed size of an octet string, -1 when it varies */
	int fixedSize = -1;
	/** DISPLAY-HINT of the textual convention */
	String displayHint;

	LeafSyntax(String name, byte type, String equivName)
	{
		this.name = name;
		this.type = type;
		this.equivName = equivName;
	}

	LeafSyntax copy(String newName)
	{
		LeafSyntax s = new LeafSyntax(newName, type, equivName);
		s.enumValues = enumValues;
		s.enumLabels = enumLabels;
		s.fixedSize = fixedSize;
		s.displayHint = displayHint;
		return s;
	}

	public String getName()
	{
		return name;
	}

	public byte getType()
	{
		return type;
	}

	public String getEquivname()
	{
		return equivName;
	}

	/** The named numbers, or null when there are none. */
	public int[] getEnumint()
	{
		if (enumValues.isEmpty()) return null;
		int[] v = new int[enumValues.size()];
		for (int i = 0; i < v.length; i++) v[i] = ((Integer) enumValues.elementAt(i)).intValue();
		return v;
	}

	/** The label of a named number, or null. */
	public String getLabel(int value)
	{
		int i = enumValues.indexOf(Integer.valueOf(value));
		return i < 0 ? null : (String) enumLabels.elementAt(i);
	}

	public String toString()
	{
		return name;
	}

	/** The syntax as written: its name, the base type when that differs, the named numbers and a fixed size. */
	public String getDescription()
	{
		StringBuffer sb = new StringBuffer(name);
		if (equivName != null && !equivName.equals(name)) sb.append(" (").append(equivName).append(')');
		if (!enumValues.isEmpty()) {
			sb.append(" {");
			for (int i = 0; i < enumValues.size(); i++) sb.append(i > 0 ? ", " : " ").append(enumLabels.elementAt(i)).append('(').append(enumValues.elementAt(i)).append(')');
			sb.append(" }");
		}
		if (fixedSize >= 0) sb.append(" (SIZE (").append(fixedSize).append("))");
		return sb.toString();
	}

	/**
	 * Splits an instance (the sub-identifiers after a column, "1.4.10.0.0.1") into the values
	 * of the index objects: integers take one sub-identifier, IpAddress four, fixed-size
	 * strings their size, other strings and OIDs a length first (not the IMPLIED last one).
	 * Null when the instance does not fit.
	 */
	public Vector decodeInstanceString(String instance, Vector indexNodes)
	{
		Vector subs = new Vector();
		for (StringTokenizer st = new StringTokenizer(instance == null ? "" : instance, "."); st.hasMoreTokens();)
			subs.addElement(Long.valueOf(st.nextToken()));
		Vector vars = new Vector();
		int p = 0;
		try {
			for (int i = 0; i < indexNodes.size(); i++) {
				MibNode n = (MibNode) indexNodes.elementAt(i);
				LeafSyntax s = n.getSyntax();
				boolean last = i == indexNodes.size() - 1;
				byte t = s == null ? SnmpAPI.INTEGER : s.type;
				SnmpVar v;
				if (t == SnmpAPI.IPADDRESS) {
					byte[] b = new byte[4];
					for (int k = 0; k < 4; k++) b[k] = (byte) ((Long) subs.elementAt(p++)).intValue();
					v = new SnmpIpAddress(b);
				} else if (t == SnmpAPI.STRING || t == SnmpAPI.OPAQUE || t == SnmpAPI.BITSTRING) {
					int len;
					if (s.fixedSize >= 0) len = s.fixedSize;
					else if (last && n.implied) len = subs.size() - p;
					else len = ((Long) subs.elementAt(p++)).intValue();
					byte[] b = new byte[len];
					for (int k = 0; k < len; k++) b[k] = (byte) ((Long) subs.elementAt(p++)).intValue();
					v = new SnmpString(b);
				} else if (t == SnmpAPI.OBJID) {
					int len = last && n.implied ? subs.size() - p : ((Long) subs.elementAt(p++)).intValue();
					int[] o = new int[len];
					for (int k = 0; k < len; k++) o[k] = ((Long) subs.elementAt(p++)).intValue();
					v = new SnmpOID(o);
				} else if (t == SnmpAPI.GAUGE || t == SnmpAPI.COUNTER || t == SnmpAPI.TIMETICKS) {
					v = new SnmpGauge(((Long) subs.elementAt(p++)).longValue());
				} else {
					v = new SnmpInt(((Long) subs.elementAt(p++)).intValue());
				}
				vars.addElement(v);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return null;
		}
		return p == subs.size() ? vars : null;
	}
}
