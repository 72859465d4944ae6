/*
 * Holds one PDU and its peer, encodes it into the ASN1Parser it shares with its message, and
 * decodes received bytes in two steps: decode_hdr reads the tag and request id, then decode reads
 * the rest. Community and v3 settings live on the message, and several setters here forward to it.
 * The public constructor always builds a Snmp3Message. The v3 accessors cast msg to that type.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * An SNMP protocol data unit: the command, request id, error status and index, the variable
 * bindings, and for a v1 trap the enterprise, agent address, trap types and up time. Each PDU
 * carries its message (community or v3 header) in msg; SnmpSession sends and receives it.
 */
public class SnmpPDU implements Serializable
{
	static final SnmpOID SYSUPTIME_OID = new SnmpOID(".1.3.6.1.2.1.1.3.0");
	/**
	 * This is snmpTrapOID.0. getTrapOID finds its binding by comparing SnmpOID values for
	 * equality.
	 */
	static final SnmpOID TRAP_OID = new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0");

	/**
	 * Holds the version, community and v3 header. The message's pdu field points back at this PDU.
	 */
	SnmpMessage msg;
	/**
	 * This is the same object as msg.asnParser. Both constructors copy the reference, so PDU and
	 * message write into one buffer.
	 */
	transient ASN1Parser asnParser;

	byte command = SnmpAPI.GETREQ;
	/**
	 * reqid is the request-id field on the wire. requestID is the key that matches a response to
	 * its request: it equals reqid for v1 and v2c, and decode_hdr sets it to the v3 msgID.
	 */
	int reqid;
	int requestID;
	int errstat;
	int errindex;
	Vector variables = new Vector();

	int retries;
	int timeout;
	boolean syncSendFlag;
	boolean errorSend;
	boolean isDiscoveryRequest;
	boolean broadCast;
	private boolean broadCastEnabled;
	transient SnmpClient callBackClient;
	int clientID;
	long time_sent;
	long time_received;
	boolean useWriteValidate;
	private boolean debug;
	private boolean dnsLookup = true;

	String remoteHost;
	InetAddress remoteAddress;
	int remotePort;
	transient ProtocolOptions protocolOptions;

	/* v1 trap */
	SnmpOID enterprise;
	InetAddress agentAddress;
	int trapType;
	int specificType;
	long upTime;

	private String encodeError = "";

	public SnmpPDU()
	{
		msg = new Snmp3Message(this);
		// The parser is taken from the message so that both write into one buffer.
		asnParser = msg.asnParser;
	}

	SnmpPDU(SnmpMessage message)
	{
		msg = message;
		asnParser = message.asnParser;
	}

	public SnmpMessage getMsg()
	{
		return msg;
	}

	/* ---------------- header ---------------- */

	public int getVersion()
	{
		return msg.msgVersion;
	}

	public void setVersion(int version)
	{
		msg.setMsgVersion(version);
	}

	public byte getCommand()
	{
		return command;
	}

	public void setCommand(byte command)
	{
		this.command = command;
	}

	public int getReqid()
	{
		return reqid;
	}

	public void setReqid(int reqid)
	{
		this.reqid = reqid;
		// Keeps both ids equal for a PDU built locally.
		this.requestID = reqid;
	}

	public int getErrstat()
	{
		return errstat;
	}

	public void setErrstat(int errstat)
	{
		this.errstat = errstat;
	}

	public int getErrindex()
	{
		return errindex;
	}

	public void setErrindex(int errindex)
	{
		this.errindex = errindex;
	}

	/** GETBULK: the non-repeaters travel in the error-status field. */
	public void setNonRepeaters(int n)
	{
		errstat = n;
	}

	public int getNonRepeaters()
	{
		return errstat;
	}

	/** GETBULK: the max-repetitions travel in the error-index field. */
	public void setMaxRepetitions(int n)
	{
		errindex = n;
	}

	public int getMaxRepetitions()
	{
		return errindex;
	}

	/** The text of the error status, or of the first v2 exception among the bindings. */
	public String getError()
	{
		// A non-zero errstat takes precedence, and the index is added only when it is positive.
		// Otherwise the first binding with a non-zero varbindErrindex gives the text, and if there
		// is none the result is an empty string.
		if (errstat != 0) return SnmpException.exceptionString(errstat) + (errindex > 0 ? " (index " + errindex + ")" : "");
		for (int i = 0; i < variables.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) variables.elementAt(i);
			if (vb.varbindErrindex != 0) return SnmpException.exceptionString(vb.varbindErrindex);
		}
		return "";
	}

	public String getCommunity()
	{
		return msg.community;
	}

	public void setCommunity(String community)
	{
		msg.community = community;
	}

	public String getWriteCommunity()
	{
		return msg.writeCommunity;
	}

	public void setWriteCommunity(String community)
	{
		msg.writeCommunity = community;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		// A negative value is ignored and the previous timeout stays; setRetries works the same
		// way.
		if (timeout >= 0) this.timeout = timeout;
	}

	public int getRetries()
	{
		return retries;
	}

	public void setRetries(int retries)
	{
		if (retries >= 0) this.retries = retries;
	}

	public int getClientID()
	{
		return clientID;
	}

	public void setClientID(int id)
	{
		clientID = id;
	}

	public void setCallback(SnmpClient client)
	{
		callBackClient = client;
	}

	public boolean isBroadCastEnabled()
	{
		return broadCastEnabled;
	}

	public void setBroadCastEnable(boolean enable)
	{
		broadCastEnabled = enable;
	}

	public boolean getDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void setDNSLookup(boolean lookup)
	{
		dnsLookup = lookup;
	}

	/* ---------------- v3 ---------------- */

	private Snmp3Message msg3()
	{
		// This is valid only when msg is a Snmp3Message. For a message built from v1 or v2c bytes,
		// the cast throws ClassCastException.
		return (Snmp3Message) msg;
	}

	public byte[] getUserName()
	{
		return msg3().getSecurityName();
	}

	public void setUserName(byte[] name)
	{
		msg3().setSecurityName(name);
	}

	public byte[] getContextName()
	{
		return msg3().contextName == null ? null : msg3().getContextName();
	}

	public void setContextName(byte[] name)
	{
		msg3().setContextName(name);
	}

	public byte[] getContextID()
	{
		return msg3().contextID == null ? null : msg3().getContextID();
	}

	public void setContextID(byte[] id)
	{
		msg3().setContextID(id);
	}

	public void setSecurityModel(int model)
	{
		msg3().setSecurityModel(model);
	}

	public int getSecurityModel()
	{
		return msg3().getSecurityModel();
	}

	/* ---------------- addressing ---------------- */

	public String getRemoteHost()
	{
		// Uses the name as it was set first, then the resolved address, then the host of UDP
		// protocol options.
		if (remoteHost != null) return remoteHost;
		if (remoteAddress != null) return remoteAddress.getHostAddress();
		if (protocolOptions instanceof UDPProtocolOptions) return ((UDPProtocolOptions) protocolOptions).getRemoteHost();
		return null;
	}

	/** Sets the peer; the address is resolved now and getAddress() is null when it cannot be. */
	public void setRemoteHost(String host)
	{
		remoteHost = host;
		remoteAddress = null;
		// Clearing protocolOptions makes the host set here the one in effect. setAddress and
		// setRemotePort clear it as well.
		protocolOptions = null;
		if (host != null) {
			try {
				// Resolution happens now and can block on DNS. An unknown host or a denied lookup
				// leaves remoteAddress null while remoteHost keeps the string.
				remoteAddress = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				remoteAddress = null;
			} catch (SecurityException e) {
				remoteAddress = null;
			}
		}
	}

	public InetAddress getAddress()
	{
		return remoteAddress;
	}

	public void setAddress(InetAddress address)
	{
		remoteAddress = address;
		// remoteHost becomes the numeric text of the address.
		remoteHost = address == null ? null : address.getHostAddress();
		protocolOptions = null;
	}

	public String getHostAddress()
	{
		return remoteAddress == null ? getRemoteHost() : remoteAddress.getHostAddress();
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		// An out-of-range port such as -1 or 65536 is ignored, and the previous port and options
		// stay.
		if (port >= 0 && port < 65536) {
			remotePort = port;
			protocolOptions = null;
		}
	}

	public ProtocolOptions getProtocolOptions()
	{
		return protocolOptions;
	}

	public void setProtocolOptions(ProtocolOptions options)
	{
		protocolOptions = options;
		// Only values the UDP options actually carry override the current ones. A null address, a
		// null host or port 0 leaves the existing value in place.
		if (options instanceof UDPProtocolOptions) {
			UDPProtocolOptions u = (UDPProtocolOptions) options;
			if (u.getRemoteAddress() != null) remoteAddress = u.getRemoteAddress();
			if (u.remoteHost != null) remoteHost = u.remoteHost;
			if (u.getRemotePort() != 0) remotePort = u.getRemotePort();
		}
	}

	/* ---------------- v1 trap ---------------- */

	public SnmpOID getEnterprise()
	{
		return enterprise;
	}

	public void setEnterprise(SnmpOID oid)
	{
		enterprise = oid;
	}

	public InetAddress getAgentAddress()
	{
		return agentAddress;
	}

	public void setAgentAddress(InetAddress address)
	{
		agentAddress = address;
	}

	public String getAgentAddr()
	{
		return agentAddress == null ? null : agentAddress.getHostAddress();
	}

	public void setAgentAddr(String address)
	{
		try {
			// A string that cannot be resolved leaves agentAddress null.
			agentAddress = address == null ? null : InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			agentAddress = null;
		}
	}

	public int getTrapType()
	{
		return trapType;
	}

	public void setTrapType(int type)
	{
		trapType = type;
	}

	public int getSpecificType()
	{
		return specificType;
	}

	public void setSpecificType(int type)
	{
		specificType = type;
	}

	public long getUpTime()
	{
		return upTime;
	}

	public void setUpTime(long time)
	{
		upTime = time;
	}

	/** For a v2 trap or inform, the value of snmpTrapOID.0; null otherwise. */
	public SnmpOID getTrapOID()
	{
		SnmpVar v = getVariable(TRAP_OID);
		// A snmpTrapOID.0 binding whose value is not an OID also gives null.
		return v instanceof SnmpOID ? (SnmpOID) v : null;
	}

	/* ---------------- variable bindings ---------------- */

	public Vector getVariableBindings()
	{
		// This is the live Vector, so changes made through it alter this PDU.
		return variables;
	}

	public SnmpVarBind getVariableBinding(int index)
	{
		// An index outside 0..size-1 throws, whereas removeVariableBinding ignores it.
		return (SnmpVarBind) variables.elementAt(index);
	}

	public void addVariableBinding(SnmpVarBind vb)
	{
		variables.addElement(vb);
	}

	public void addVariableBinding(int index, SnmpVarBind vb)
	{
		variables.insertElementAt(vb, index);
	}

	public void removeVariableBinding(int index)
	{
		if (index >= 0 && index < variables.size()) variables.removeElementAt(index);
	}

	public void addNull(SnmpOID oid)
	{
		variables.addElement(new SnmpVarBind(oid, new SnmpNull()));
	}

	public SnmpOID getObjectID(int index)
	{
		return getVariableBinding(index).oid;
	}

	public SnmpVar getVariable(int index)
	{
		return getVariableBinding(index).variable;
	}

	public SnmpVar getVariable(SnmpOID oid)
	{
		for (int i = 0; i < variables.size(); i++) {
			SnmpVarBind vb = (SnmpVarBind) variables.elementAt(i);
			// When OIDs repeat, the first matching binding wins.
			if (vb.oid != null && vb.oid.equals(oid)) return vb.variable;
		}
		return null;
	}

	/** Removes the binding that errindex points at (1-based), so that the rest can be resent. */
	public boolean fix()
	{
		// With three bindings and errindex 2, the second binding is removed and both error fields
		// are reset, so a resend carries bindings 1 and 3. An errindex of 0 or 4 returns false and
		// changes nothing.
		if (errindex < 1 || errindex > variables.size()) return false;
		variables.removeElementAt(errindex - 1);
		errstat = 0;
		errindex = 0;
		return true;
	}

	public String printVarBinds()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < variables.size(); i++) sb.append(variables.elementAt(i)).append('\n');
		return sb.toString();
	}

	/* ---------------- copies ---------------- */

	public SnmpPDU copyWithoutVarbinds()
	{
		SnmpPDU p = new SnmpPDU();
		((Snmp3Message) msg).copy((Snmp3Message) p.msg);
		// Copying the message fields is not enough. The copy's message must point at the copy, not
		// at this PDU.
		p.msg.pdu = p;
		p.command = command;
		p.reqid = reqid;
		p.requestID = requestID;
		p.errstat = errstat;
		p.errindex = errindex;
		p.retries = retries;
		p.timeout = timeout;
		p.remoteHost = remoteHost;
		p.remoteAddress = remoteAddress;
		p.remotePort = remotePort;
		// Addresses, options, callback and enterprise are shared by reference, not cloned. Fields
		// not listed, such as syncSendFlag, dnsLookup and the send and receive times, keep their
		// defaults.
		p.protocolOptions = protocolOptions;
		p.clientID = clientID;
		p.callBackClient = callBackClient;
		p.broadCastEnabled = broadCastEnabled;
		p.enterprise = enterprise;
		p.agentAddress = agentAddress;
		p.trapType = trapType;
		p.specificType = specificType;
		p.upTime = upTime;
		p.debug = debug;
		return p;
	}

	public SnmpPDU copy()
	{
		SnmpPDU p = copyWithoutVarbinds();
		// Each binding is cloned so the copy's bindings can change without touching this PDU's
		// bindings.
		for (int i = 0; i < variables.size(); i++) p.variables.addElement(((SnmpVarBind) variables.elementAt(i)).clone());
		return p;
	}

	/* ---------------- coding ---------------- */

	public String getEncodeError()
	{
		return encodeError;
	}

	/** Encodes this PDU with its message into asnParser.d_data; false when it cannot be encoded. */
	boolean encode(SnmpSession session)
	{
		try {
			// Clears the earlier output so the same PDU can be encoded again, for example on a
			// resend.
			asnParser.reset();
			encodePDU();
			return msg.encode(session);
		} catch (ArrayIndexOutOfBoundsException e) {
			// Writing past the end of the parser's buffer is reported as a PDU that is too big.
			// The text is kept for getEncodeError.
			asnParser.dataLength = asnParser.PROTOCOL_MSG_LENGTH;
			encodeError = SnmpUtils.getString("PDU too big");
			return false;
		} catch (RuntimeException e) {
			// Any other runtime exception is kept as text and turned into false rather than
			// thrown.
			encodeError = String.valueOf(e);
			return false;
		}
	}

	/**
	 * Encodes the message without sending it and gives its length; the bytes are then in
	 * getData(). The session may be null for v1 and v2c.
	 */
	public int getEncodedLength(SnmpSession session)
	{
		if (!encode(session)) return -1;
		// Returns -1 when encoding failed. In that case getEncodeError holds the reason.
		return asnParser.d_data.length;
	}

	/** The encoded or received bytes of the message. */
	public byte[] getData()
	{
		return asnParser.d_data;
	}

	void encodePDU()
	{
		// Items are written in reverse of wire order: the bindings from last to first, then the
		// header fields backwards. Each encodeSequence wraps everything written since its mark.
		// Both marks are taken at the same point, so the PDU sequence and the bindings sequence
		// end at the same place.
		int mark = asnParser.getMark();
		int vbMark = asnParser.getMark();
		for (int i = variables.size() - 1; i >= 0; i--)
			((SnmpVarBind) variables.elementAt(i)).encode(asnParser);
		asnParser.encodeSequence(vbMark);
		if (command == SnmpAPI.TRPREQ) {
			// upTime is masked to 32 bits, so 2^32 + 5 is sent as 5 TimeTicks.
			asnParser.encodeUnsigned(SnmpAPI.TIMETICKS, java.math.BigInteger.valueOf(upTime & 0xffffffffL));
			asnParser.encodeInt(specificType);
			asnParser.encodeInt(trapType);
			// A missing agent address is sent as four zero bytes.
			byte[] a = agentAddress == null ? new byte[4] : agentAddress.getAddress();
			asnParser.encodeOctets(SnmpAPI.IPADDRESS, a, a.length);
			(enterprise == null ? new SnmpOID(".0.0") : enterprise).encode(asnParser);
		} else {
			// This is the reverse of the wire order request-id, error-status, error-index.
			asnParser.encodeInt(errindex);
			asnParser.encodeInt(errstat);
			asnParser.encodeInt(reqid);
		}
		// Closing the sequence with the command as its tag makes the outer element's tag the PDU
		// type itself.
		asnParser.encodeSequence(mark, command);
	}

	/** Reads the PDU tag and the request id, enough to match a response to its request. */
	void decode_hdr() throws SnmpException
	{
		try {
			command = asnParser.readTag();
			asnParser.decodeLength();
			// A v1 trap has no request id, so reqid keeps whatever value it had before.
			if (command != SnmpAPI.TRPREQ) {
				if (!asnParser.isInteger()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding request id."));
				reqid = asnParser.decodeInteger();
			}
			// For v3 the match key is msgID from the message header, not the request id inside the
			// PDU.
			if (msg.msgVersion == SnmpAPI.SNMP_V3) requestID = ((Snmp3Message) msg).msgID;
			else requestID = reqid;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SnmpException(SnmpUtils.getString("Parse Error: unrecognized SNMP message"));
		}
	}

	/** Decodes the rest of the PDU after decode_hdr (done when the message was built from bytes). */
	public boolean decode() throws SnmpException
	{
		try {
			if (command == SnmpAPI.TRPREQ) {
				// A field with the wrong tag returns false instead of throwing. Fields decoded
				// before it stay set.
				if (!asnParser.isTagged(SnmpAPI.OBJID)) return false;
				enterprise = new SnmpOID(asnParser.decodeOID());
				if (!asnParser.isTagged(SnmpAPI.IPADDRESS)) return false;
				byte[] a = asnParser.decodeOctetString();
				try {
					agentAddress = InetAddress.getByAddress(a);
				} catch (UnknownHostException e) {
					agentAddress = null;
				}
				if (!asnParser.isInteger()) return false;
				trapType = asnParser.decodeInteger();
				if (!asnParser.isInteger()) return false;
				specificType = asnParser.decodeInteger();
				if (!asnParser.isTagged(SnmpAPI.TIMETICKS)) return false;
				// An unsigned decode keeps values from 2^31 to 2^32−1 positive in the long.
				upTime = asnParser.decodeUnsignedBig().longValue();
			} else {
				if (!asnParser.isInteger()) return false;
				errstat = asnParser.decodeInteger();
				if (!asnParser.isInteger()) return false;
				errindex = asnParser.decodeInteger();
			}
			if (!asnParser.isMessageSequence()) return false;
			int len = asnParser.decodeLength();
			int end = asnParser.position() + len;
			// Old bindings are cleared first so that decoding again does not duplicate them.
			// Bindings are then read until the parser reaches the end given by the sequence
			// length.
			variables.removeAllElements();
			while (asnParser.position() < end)
				variables.addElement(SnmpVarBind.decode(asnParser));
			return true;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Truncated data shows up as an index error and is turned into a parse SnmpException.
			throw new SnmpException(SnmpUtils.getString("Parse Error: unrecognized SNMP message"));
		}
	}

	public String toString()
	{
		return "SnmpPDU[command=" + command + " reqid=" + reqid + " errstat=" + errstat + " errindex=" + errindex + " " + variables + "]";
	}
}
