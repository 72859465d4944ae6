/*
 * Base of the SNMP value types: each value carries a one-byte type tag, and two static factories
 * map a tag to a subclass, createVariable from text and decode from BER, while subclasses write
 * themselves back through encode. The v2 exceptions have no classes of their own; they are
 * SnmpNull objects whose tag decode overwrites, which getError and typeName recognise.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * The value of a variable binding. Subclasses hold the SNMP types; createVariable builds one
 * from its string form and a type tag (SnmpAPI.INTEGER, SnmpAPI.STRING, ...).
 */
public abstract class SnmpVar implements Serializable, Cloneable
{
	/**
	 * Set by each subclass constructor; decode overwrites it afterwards for the exception values.
	 */
	byte Type;

	/** The type tag of this value, one of the SnmpAPI type constants. */
	public byte getType()
	{
		return Type;
	}

	/** The v2 exception this value stands for (noSuchObject 0x80, noSuchInstance 0x81, endOfMibView 0x82), else 0. */
	public byte getError()
	{
		// A plain NULL also comes from SnmpNull but gives 0 here, since only the three exception
		// tags count.
		if (Type == SnmpAPI.NOSUCHOBJECTEXP || Type == SnmpAPI.NOSUCHINSTANCEEXP || Type == SnmpAPI.ENDOFMIBVIEWEXP)
			return Type;
		return 0;
	}

	public abstract Object toValue();

	public abstract byte[] toBytes();

	public abstract Object getVarObject();

	public String toTagString()
	{
		return getTypeString() + ": " + toString();
	}

	public String getTypeString()
	{
		return typeName(Type);
	}

	static String typeName(byte type)
	{
		switch (type) {
			case SnmpAPI.INTEGER: return "INTEGER";
			case SnmpAPI.BITSTRING: return "BITSTRING";
			case SnmpAPI.STRING: return "STRING";
			case SnmpAPI.NULLOBJ: return "NULL";
			case SnmpAPI.OBJID: return "OBJID";
			case SnmpAPI.IPADDRESS: return "IpAddress";
			case SnmpAPI.COUNTER: return "Counter";
			case SnmpAPI.GAUGE: return "Gauge";
			case SnmpAPI.TIMETICKS: return "Timeticks";
			case SnmpAPI.OPAQUE: return "Opaque";
			case SnmpAPI.COUNTER64: return "Counter64";
			case SnmpAPI.NOSUCHOBJECTEXP: return "NoSuchObject";
			case SnmpAPI.NOSUCHINSTANCEEXP: return "NoSuchInstance";
			case SnmpAPI.ENDOFMIBVIEWEXP: return "EndOfMibView";
			default: return "UNKNOWN";
		}
	}

	abstract void encode(ASN1Parser asn);

	/**
	 * Builds a variable of the given type from its string form.
	 * @throws SnmpException when the string does not fit the type
	 */
	public static SnmpVar createVariable(String value, byte type) throws SnmpException
	{
		// Only NULL accepts a null string; this check keeps the parsers below from getting null.
		if (value == null && type != SnmpAPI.NULLOBJ)
			throw new SnmpException(SnmpUtils.getString("Null value for the variable"));
		try {
			switch (type) {
				case SnmpAPI.INTEGER:
					return new SnmpInt(Integer.parseInt(value.trim()));
				case SnmpAPI.STRING:
					return new SnmpString(value);
				case SnmpAPI.BITSTRING:
					return new SnmpBitString(value.getBytes());
				case SnmpAPI.OPAQUE:
					return new SnmpOpaque(value.getBytes());
				case SnmpAPI.OBJID:
					SnmpOID oid = new SnmpOID(value);
					// A null toValue() is taken as an OID string that did not parse.
					if (oid.toValue() == null) throw new SnmpException(SnmpUtils.getString("Invalid OID String") + " : " + value);
					return oid;
				case SnmpAPI.IPADDRESS:
					return new SnmpIpAddress(value.trim());
				case SnmpAPI.COUNTER:
					// parseUnsigned rejects values outside 32 bits here, where SnmpUnsigned32
					// would wrap them.
					return new SnmpCounter(parseUnsigned(value, 32));
				case SnmpAPI.GAUGE:
					return new SnmpGauge(parseUnsigned(value, 32));
				case SnmpAPI.TIMETICKS:
					return new SnmpTimeticks(parseUnsigned(value, 32));
				case SnmpAPI.COUNTER64:
					return new SnmpCounter64(new BigInteger(value.trim()));
				case SnmpAPI.NULLOBJ:
					return new SnmpNull();
				default:
					throw new SnmpException(SnmpUtils.getString("Unknown variable type") + " : " + type);
			}
		} catch (NumberFormatException e) {
			// Parse errors from Integer.parseInt, Long.parseLong and the BigInteger constructor
			// all end here, reported with the type name.
			throw new SnmpException(SnmpUtils.getString("Invalid value for the type") + " " + typeName(type) + " : " + value);
		}
	}

	static long parseUnsigned(String value, int bits) throws SnmpException
	{
		long v = Long.parseLong(value.trim());
		// For 32 bits the limit is 2^32 - 1: "4294967295" passes, " 7 " passes as 7, while
		// "4294967296" and "-1" throw.
		if (v < 0 || v > ((1L << bits) - 1))
			throw new SnmpException(SnmpUtils.getString("Value out of range") + " : " + value);
		return v;
	}

	/** Decodes the value at the decode position of asn. */
	static SnmpVar decode(ASN1Parser asn) throws SnmpException
	{
		byte tag = asn.readTag();
		switch (tag) {
			case SnmpAPI.INTEGER:
				return new SnmpInt(asn.decodeBigInteger().intValue());
			case SnmpAPI.STRING:
				return new SnmpString(asn.decodeOctetString());
			case SnmpAPI.BITSTRING:
				return new SnmpBitString(asn.decodeOctetString());
			case SnmpAPI.OPAQUE:
				return new SnmpOpaque(asn.decodeOctetString());
			case SnmpAPI.OBJID:
				return new SnmpOID(asn.decodeOID());
			case SnmpAPI.IPADDRESS:
				return new SnmpIpAddress(asn.decodeOctetString());
			case SnmpAPI.COUNTER:
				// longValue() keeps the low 64 bits of the decoded number and the mask then keeps
				// its low 32.
				return new SnmpCounter(asn.decodeUnsignedBig().longValue() & 0xffffffffL);
			case SnmpAPI.GAUGE:
				return new SnmpGauge(asn.decodeUnsignedBig().longValue() & 0xffffffffL);
			case SnmpAPI.TIMETICKS:
				return new SnmpTimeticks(asn.decodeUnsignedBig().longValue() & 0xffffffffL);
			case SnmpAPI.COUNTER64:
				return new SnmpCounter64(asn.decodeUnsignedBig());
			case SnmpAPI.NULLOBJ:
			case SnmpAPI.NOSUCHOBJECTEXP:
			case SnmpAPI.NOSUCHINSTANCEEXP:
			case SnmpAPI.ENDOFMIBVIEWEXP:
				// The content is skipped by its length so the next item starts at the right place;
				// one SnmpNull then stands for all four tags.
				asn.skip(asn.decodeLength());
				SnmpNull n = new SnmpNull();
				n.Type = tag;
				return n;
			default:
				throw new SnmpException(SnmpUtils.getString("Parse Error: unknown variable type") + " : " + tag);
		}
	}

	public Object clone()
	{
		try {
			// Object.clone copies fields shallowly, so arrays such as a string's bytes are shared
			// with the clone.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
