package com.adventnet.snmp.snmp2;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * BER coder of SNMP messages. Encoding writes backwards from the end of a buffer, so that
 * the length of a constructed value is known when its header is written: the fields of a
 * sequence are encoded last to first and the sequence is closed with encodeSequence(mark).
 * Decoding reads forwards: an isXxx() call checks and consumes the tag, decodeXxx() reads
 * the length and the contents.
 */
public class ASN1Parser implements Serializable
{
	public static final byte INTEGER = 0x02;
	public static final byte BITSTRING = 0x03;
	public static final byte OCTETSTRING = 0x04;
	public static final byte NULL = 0x05;
	public static final byte OBJECTID = 0x06;
	public static final byte SEQUENCE = 0x30;

	/** Largest message this coder builds. */
	public final int PROTOCOL_MSG_LENGTH = 65535;

	/** encode buffer; null until the message is encoded */
	byte[] data;
	/** the complete message: the encoded bytes, or the received bytes */
	byte[] d_data;
	/** bytes encoded so far, counted from the end of data */
	int dataLength;
	int bookMark;

	/** decode position in d_data */
	int pos;

	public ASN1Parser()
	{
	}

	public ASN1Parser(byte[] received)
	{
		d_data = received;
		pos = 0;
	}

	/* ---------------- encoding ---------------- */

	void reset()
	{
		if (data == null) data = new byte[PROTOCOL_MSG_LENGTH];
		dataLength = 0;
		bookMark = 0;
	}

	private void put(byte b)
	{
		if (data == null) reset();
		if (dataLength >= data.length) throw new ArrayIndexOutOfBoundsException("PDU too big");
		data[data.length - 1 - dataLength] = b;
		dataLength++;
	}

	private void putBytes(byte[] b, int off, int len)
	{
		for (int i = off + len - 1; i >= off; i--) put(b[i]);
	}

	void encodeLength(int len)
	{
		if (len < 0x80) {
			put((byte) len);
			return;
		}
		int n = 0;
		while (len > 0) {
			put((byte) (len & 0xff));
			len >>>= 8;
			n++;
		}
		put((byte) (0x80 | n));
	}

	public void setBookMark()
	{
		bookMark = dataLength;
	}

	public int getMark()
	{
		return dataLength;
	}

	public void encodeInt(int value)
	{
		encodeInteger(INTEGER, BigInteger.valueOf(value).toByteArray());
	}

	void encodeInteger(byte tag, byte[] twosComplement)
	{
		putBytes(twosComplement, 0, twosComplement.length);
		encodeLength(twosComplement.length);
		put(tag);
	}

	/** Unsigned value of up to 64 bits with the given application tag. */
	void encodeUnsigned(byte tag, BigInteger value)
	{
		byte[] b = value.toByteArray();
		encodeInteger(tag, b);
	}

	public void encodeOctets(byte[] value, int len)
	{
		encodeOctets(OCTETSTRING, value, len);
	}

	void encodeOctets(byte tag, byte[] value, int len)
	{
		if (value != null) putBytes(value, 0, len);
		encodeLength(len);
		put(tag);
	}

	void encodeNull(byte tag)
	{
		put((byte) 0);
		put(tag);
	}

	void encodeOID(byte tag, int[] oid)
	{
		int start = dataLength;
		if (oid.length >= 2) {
			for (int i = oid.length - 1; i >= 2; i--) putSubId(oid[i]);
			putSubId(oid[0] * 40 + oid[1]);
		} else if (oid.length == 1) {
			putSubId(oid[0] * 40);
		}
		encodeLength(dataLength - start);
		put(tag);
	}

	private void putSubId(int id)
	{
		long v = id & 0xffffffffL;
		put((byte) (v & 0x7f));
		v >>>= 7;
		while (v > 0) {
			put((byte) ((v & 0x7f) | 0x80));
			v >>>= 7;
		}
	}

	/** Closes a sequence holding all that was encoded since mark. */
	public void encodeSequence(int mark)
	{
		encodeSequence(mark, SEQUENCE);
	}

	/** Closes a sequence holding all that was encoded so far. */
	public void encodeSequence()
	{
		encodeSequence(0, SEQUENCE);
	}

	public void encodeSequence(int mark, byte tag)
	{
		encodeLength(dataLength - mark);
		put(tag);
	}

	/** The bytes encoded since mark, in order. */
	public byte[] getEncoded(int mark)
	{
		byte[] b = new byte[dataLength - mark];
		System.arraycopy(data, data.length - dataLength, b, 0, b.length);
		return b;
	}

	/** Drops everything encoded after mark. */
	public void truncate(int mark)
	{
		dataLength = mark;
	}

	/** The complete message: the encoded bytes after encoding, or the received bytes. */
	public byte[] getData()
	{
		return d_data;
	}

	/** Copies the encoded message into d_data. */
	void finish()
	{
		d_data = getEncoded(0);
	}

	/* ---------------- decoding ---------------- */

	private boolean isTag(int tag)
	{
		if (pos < d_data.length && (d_data[pos] & 0xff) == (tag & 0xff)) {
			pos++;
			return true;
		}
		return false;
	}

	public boolean isMessageSequence()
	{
		return isTag(SEQUENCE);
	}

	public boolean isInteger()
	{
		return isTag(INTEGER);
	}

	public boolean isOctetString()
	{
		return isTag(OCTETSTRING);
	}

	boolean isTagged(byte tag)
	{
		return isTag(tag);
	}

	/** The tag at the decode position, without consuming it. */
	byte peekTag()
	{
		return d_data[pos];
	}

	byte readTag()
	{
		return d_data[pos++];
	}

	public int decodeLength()
	{
		int b = d_data[pos++] & 0xff;
		if (b < 0x80) return b;
		int n = b & 0x7f;
		if (n > 4) throw new ArrayIndexOutOfBoundsException("bad length");
		int len = 0;
		for (int i = 0; i < n; i++) len = (len << 8) | (d_data[pos++] & 0xff);
		if (len < 0 || pos + len > d_data.length) throw new ArrayIndexOutOfBoundsException("length beyond data");
		return len;
	}

	public int decodeInteger()
	{
		return decodeBigInteger().intValue();
	}

	BigInteger decodeBigInteger()
	{
		int len = decodeLength();
		if (len == 0) return BigInteger.ZERO;
		byte[] b = new byte[len];
		System.arraycopy(d_data, pos, b, 0, len);
		pos += len;
		return new BigInteger(b);
	}

	/** Reads contents as an unsigned number. */
	BigInteger decodeUnsignedBig()
	{
		int len = decodeLength();
		byte[] b = new byte[len];
		System.arraycopy(d_data, pos, b, 0, len);
		pos += len;
		return new BigInteger(1, b);
	}

	public byte[] decodeOctetString()
	{
		int len = decodeLength();
		byte[] b = new byte[len];
		System.arraycopy(d_data, pos, b, 0, len);
		pos += len;
		return b;
	}

	int[] decodeOID()
	{
		int len = decodeLength();
		int end = pos + len;
		int[] tmp = new int[len + 1];
		int n = 0;
		boolean first = true;
		while (pos < end) {
			long v = 0;
			int b;
			do {
				b = d_data[pos++] & 0xff;
				v = (v << 7) | (b & 0x7f);
			} while ((b & 0x80) != 0 && pos < end);
			if (first) {
				int x = (int) Math.min(2, v / 40);
				tmp[n++] = x;
				tmp[n++] = (int) (v - 40L * x);
				first = false;
			} else {
				tmp[n++] = (int) v;
			}
		}
		int[] oid = new int[n];
		System.arraycopy(tmp, 0, oid, 0, n);
		return oid;
	}

	public void skip(int len)
	{
		pos += len;
	}

	public int position()
	{
		return pos;
	}

	boolean hasMore()
	{
		return d_data != null && pos < d_data.length;
	}

	/** Replaces the message from offset from on (the decrypted scoped PDU) and decodes on from there. */
	public void replaceRemaining(int from, byte[] plain)
	{
		byte[] b = new byte[from + plain.length];
		System.arraycopy(d_data, 0, b, 0, from);
		System.arraycopy(plain, 0, b, from, plain.length);
		d_data = b;
		pos = from;
	}
}
