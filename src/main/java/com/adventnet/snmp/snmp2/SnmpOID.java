package com.adventnet.snmp.snmp2;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * OBJECT IDENTIFIER. A string that starts with '.' is absolute; any other is taken relative
 * to the standard prefix .1.3.6.1.2.1 (mib-2), so "1.1.0" is sysDescr.0. An unparsable string
 * gives an OID whose toValue() is null.
 */
public class SnmpOID extends SnmpVar
{
	static String standardPrefix = ".1.3.6.1.2.1";

	int[] value;

	public SnmpOID(String oid)
	{
		Type = SnmpAPI.OBJID;
		value = parse(oid);
	}

	public SnmpOID(int[] oid)
	{
		Type = SnmpAPI.OBJID;
		value = oid == null ? null : (int[]) oid.clone();
	}

	public SnmpOID(long[] oid)
	{
		Type = SnmpAPI.OBJID;
		if (oid != null) {
			value = new int[oid.length];
			for (int i = 0; i < oid.length; i++) value[i] = (int) oid[i];
		}
	}

	static int[] parse(String s)
	{
		if (s == null) return null;
		s = s.trim();
		if (s.length() == 0) return null;
		if (!s.startsWith(".")) s = standardPrefix + "." + s;
		StringTokenizer st = new StringTokenizer(s, ".");
		int[] v = new int[st.countTokens()];
		if (v.length == 0) return null;
		try {
			for (int i = 0; i < v.length; i++) {
				long l = Long.parseLong(st.nextToken());
				if (l < 0 || l > 0xffffffffL) return null;
				v[i] = (int) l;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}

	/** The sub-identifiers, or null when the OID string was invalid. */
	public Object toValue()
	{
		return value == null ? null : (int[]) value.clone();
	}

	public int[] toIntArray()
	{
		return value == null ? null : (int[]) value.clone();
	}

	public long[] toLongArray()
	{
		if (value == null) return null;
		long[] l = new long[value.length];
		for (int i = 0; i < value.length; i++) l[i] = value[i] & 0xffffffffL;
		return l;
	}

	public Object getVarObject()
	{
		return toString();
	}

	public byte[] toBytes()
	{
		return toString().getBytes();
	}

	public String toString()
	{
		if (value == null) return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length; i++) sb.append('.').append(value[i] & 0xffffffffL);
		return sb.toString();
	}

	/** Whether this OID lies under (or equals) root. */
	public boolean isUnder(SnmpOID root)
	{
		if (value == null || root == null || root.value == null || root.value.length > value.length) return false;
		for (int i = 0; i < root.value.length; i++)
			if (value[i] != root.value[i]) return false;
		return true;
	}

	/** Lexicographic order of the sub-identifiers (unsigned). */
	public int compareTo(SnmpOID o)
	{
		int n = Math.min(value.length, o.value.length);
		for (int i = 0; i < n; i++) {
			long a = value[i] & 0xffffffffL, b = o.value[i] & 0xffffffffL;
			if (a != b) return a < b ? -1 : 1;
		}
		return value.length - o.value.length;
	}

	public boolean equals(Object o)
	{
		return o instanceof SnmpOID && Arrays.equals(((SnmpOID) o).value, value);
	}

	public int hashCode()
	{
		return Arrays.hashCode(value);
	}

	void encode(ASN1Parser asn)
	{
		asn.encodeOID(SnmpAPI.OBJID, value == null ? new int[0] : value);
	}
}
