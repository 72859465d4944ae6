/*
 * Pairs an OID with its value and reads or writes the pair as a BER SEQUENCE; decode also records
 * a v2 exception tag in varbindErrindex, so getErrindex reports it without a look at the value.
 */
package com.adventnet.snmp.snmp2;

import java.io.Serializable;

/** A variable binding: an OID and its value. */
public class SnmpVarBind implements Serializable, Cloneable
{
	SnmpOID oid;
	SnmpVar variable;
	/** v2 exception tag of the value (noSuchObject, ...), 0 when the value is a plain one */
	int varbindErrindex;

	public SnmpVarBind()
	{
	}

	public SnmpVarBind(SnmpOID oid, SnmpVar variable)
	{
		this.oid = oid;
		this.variable = variable;
	}

	public SnmpOID getObjectID()
	{
		return oid;
	}

	public void setObjectID(SnmpOID oid)
	{
		this.oid = oid;
	}

	public SnmpVar getVariable()
	{
		return variable;
	}

	public void setVariable(SnmpVar variable)
	{
		this.variable = variable;
	}

	/** The v2 exception of this binding (SnmpAPI.NOSUCHOBJECTEXP, ...) or 0. */
	public int getErrindex()
	{
		return varbindErrindex;
	}

	public String toString()
	{
		return (oid == null ? "" : oid.toString()) + ":\t" + (variable == null ? "NULL" : variable.toString());
	}

	public String toTagString()
	{
		return "Object ID: " + (oid == null ? "" : oid.toString()) + "\n" + (variable == null ? "NULL" : variable.toTagString());
	}

	public Object clone()
	{
		// The OID is shared, the value cloned, and the exception tag carried over.
		SnmpVarBind vb = new SnmpVarBind(oid, variable == null ? null : (SnmpVar) variable.clone());
		vb.varbindErrindex = varbindErrindex;
		return vb;
	}

	void encode(ASN1Parser asn)
	{
		// A missing value is sent as NULL; the value goes to asn before the OID, and
		// encodeSequence(mark) then closes the sequence over both.
		int mark = asn.getMark();
		if (variable == null) asn.encodeNull(SnmpAPI.NULLOBJ);
		else variable.encode(asn);
		oid.encode(asn);
		asn.encodeSequence(mark);
	}

	static SnmpVarBind decode(ASN1Parser asn) throws SnmpException
	{
		// Anything but a SEQUENCE starting with an OID throws SnmpException.
		if (!asn.isMessageSequence()) throw new SnmpException(com.adventnet.utils.SnmpUtils.getString("Parse Error: Varbind sequence expected"));
		asn.decodeLength();
		if (!asn.isTagged(SnmpAPI.OBJID)) throw new SnmpException(com.adventnet.utils.SnmpUtils.getString("Parse Error: Varbind OID expected"));
		SnmpOID oid = new SnmpOID(asn.decodeOID());
		SnmpVar var = SnmpVar.decode(asn);
		SnmpVarBind vb = new SnmpVarBind(oid, var);
		byte t = var.getType();
		if (t == SnmpAPI.NOSUCHOBJECTEXP || t == SnmpAPI.NOSUCHINSTANCEEXP || t == SnmpAPI.ENDOFMIBVIEWEXP)
			vb.varbindErrindex = t & 0xff;
		return vb;
	}
}
