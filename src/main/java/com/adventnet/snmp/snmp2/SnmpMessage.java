package com.adventnet.snmp.snmp2;

import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * The message layer around a PDU: SEQUENCE { version, community, PDU } for v1 and v2c.
 * Snmp3Message adds the v3 header and security parameters.
 */
public class SnmpMessage implements Serializable
{
	/** version on the wire: 0 (v1), 1 (v2c), 3 (v3) */
	int msgVersion;
	/** the version set explicitly on this message, -1 when the session's applies */
	int messageVersion = -1;
	String community;
	String writeCommunity;
	/** character set of the community string, null for the platform default */
	String communityEnc;
	boolean isDebug;
	/** encode the PDU anew on every send */
	boolean alwaysEncode = true;

	SnmpPDU pdu;
	transient ASN1Parser asnParser;

	SnmpMessage()
	{
		asnParser = new ASN1Parser();
		pdu = new SnmpPDU(this);
	}

	SnmpMessage(SnmpPDU pdu)
	{
		asnParser = new ASN1Parser();
		this.pdu = pdu;
		pdu.asnParser = asnParser;
	}

	/** Decodes the message header from received bytes: for v1/v2c also the community and PDU header. */
	SnmpMessage(byte[] data) throws SnmpException
	{
		if (data == null) throw new SnmpException(SnmpUtils.getString("Data is null"));
		asnParser = new ASN1Parser(data);
		pdu = new SnmpPDU(this);
		try {
			if (!asnParser.isMessageSequence())
				throw new SnmpException(SnmpUtils.getString("Parse Error: unrecognized SNMP message"));
			asnParser.decodeLength();
			if (!asnParser.isInteger())
				throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding version."));
			msgVersion = asnParser.decodeInteger();
			messageVersion = msgVersion;
			if (msgVersion == SnmpAPI.SNMP_V1 || msgVersion == SnmpAPI.SNMP_V2) {
				if (!asnParser.isOctetString())
					throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding community."));
				byte[] c = asnParser.decodeOctetString();
				community = communityEnc == null ? new String(c) : new String(c, communityEnc);
				pdu.decode_hdr();
			} else if (msgVersion != SnmpAPI.SNMP_V3) {
				throw new SnmpException(SnmpUtils.getString("Parse Error: Wrong SNMP Version: ") + " " + msgVersion);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SnmpException(SnmpUtils.getString("Parse Error: unrecognized SNMP message"));
		} catch (UnsupportedEncodingException e) {
			throw new SnmpException(e.getMessage());
		}
	}

	public SnmpPDU getPDU()
	{
		return pdu;
	}

	public int getMsgVersion()
	{
		return msgVersion;
	}

	public void setMsgVersion(int version)
	{
		msgVersion = version;
		messageVersion = version;
	}

	/** Adds the community (v1/v2c) and the version around the encoded PDU. */
	boolean encode(SnmpSession session)
	{
		if (msgVersion != SnmpAPI.SNMP_V3) {
			String c = community;
			if (pdu.command == SnmpAPI.SETREQ && writeCommunity != null) c = writeCommunity;
			if (c == null) c = "public";
			byte[] b;
			try {
				b = communityEnc == null ? c.getBytes() : c.getBytes(communityEnc);
			} catch (UnsupportedEncodingException e) {
				b = c.getBytes();
			}
			asnParser.encodeOctets(b, b.length);
		}
		encodeMsgVersion();
		return true;
	}

	/** Encodes the version, closes the message sequence and fixes the bytes in asnParser.d_data. */
	void encodeMsgVersion()
	{
		asnParser.encodeInt(msgVersion);
		asnParser.encodeSequence(0);
		asnParser.finish();
		asnParser.data = asnParser.data == null ? new byte[0] : asnParser.data;
	}

	/** v1/v2c messages carry no security to check here; Snmp3Message overrides. */
	int authenticate(SnmpSession session)
	{
		return 0;
	}

	/** Whether the message may be handed to this client (v3 user checks); v1/v2c always. */
	boolean authenticate(SnmpSession session, SnmpClient client)
	{
		return client.authenticate(pdu, pdu.getCommunity());
	}
}
