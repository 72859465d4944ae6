/*
 * Carries one SNMPv3 user's USM settings together with per-message security state for both
 * directions. Sending runs authenticateMessageToSend, which copies keys and engine boots and time
 * in, then encodeMsgSecurityParams, which encrypts and writes a zeroed digest placeholder, then
 * processEncodedMsg, which fills in the HMAC. These three must run in that order on one instance.
 * Receiving runs decodeMsgSecurityParams, which keeps the raw message, the digest position and the
 * matching registered user and decrypts, and then authenticateReceivedMessage checks the digest
 * and the time window from that state. Setters of protocols, passwords and engine id re-derive the
 * keys.
 */
package com.adventnet.snmp.snmp2.usm;

import com.adventnet.snmp.snmp2.ASN1Parser;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SecurityModelEntry;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A user of the User-based Security Model (RFC 3414): name, engine id, authentication (HMAC-MD5-96,
 * HMAC-SHA-96) and privacy (CBC-DES, CFB-AES-128 of RFC 3826) protocols with their localized keys.
 * An entry also serves as the security of one message: sending, it takes the keys of the
 * registered user and the boots and time of the engine; receiving, it holds the decoded
 * security parameters.
 */
public class USMUserEntry extends SecurityModelEntry implements Serializable
{
	/**
	 * Length of the truncated HMAC written to and compared against the authentication parameters;
	 * only the first 12 bytes of the MD5 or SHA-1 digest are used.
	 */
	private static final int AUTH_PARAM_LENGTH = 12;
	/**
	 * Shared generator that draws a new salt for each encryption.
	 */
	private static final SecureRandom random = new SecureRandom();

	private byte[] userName;
	/**
	 * Empty instead of null so that key derivation and encoding can read its length; the
	 * constructor and setEngineID map null to empty.
	 */
	private byte[] engineID = new byte[0];
	private int authProtocol = SnmpAPI.NO_AUTH;
	private int privProtocol = SnmpAPI.NO_PRIV;
	private byte[] authPassword = new byte[0];
	private byte[] privPassword = new byte[0];
	/**
	 * Null until computeKeys has an auth protocol, a non-empty password and a non-empty engine id.
	 */
	private byte[] authKey;
	private byte[] privKey;
	/** 0 noAuthNoPriv, 1 authNoPriv, 3 authPriv (the message flag values) */
	private byte securityLevel = 0;
	private String remoteHost;
	/**
	 * Transient, so an entry read back from a file has no engine link; the per-message fields
	 * below come back null, because field initializers do not run on deserialization.
	 */
	private transient SnmpEngineEntry engineEntry;
	private int engineBoots;
	private int engineTime;

	/* per message */
	private transient byte[] msgAuthParams = new byte[0];
	/**
	 * Salt of the current message: it is chosen by encrypt when sending and decoded from the wire
	 * when receiving.
	 */
	private transient byte[] msgPrivParams = new byte[0];
	/**
	 * Position of the 12 digest bytes counted back from the end of the encoding, set by
	 * encodeMsgSecurityParams; -1 means there is no digest to fill in.
	 */
	private transient int authOffsetFromEnd = -1;
	/**
	 * Index of the received digest inside wholeMsg; authenticateReceivedMessage zeroes these bytes
	 * in a copy before it recomputes the HMAC.
	 */
	private transient int authOffset = -1;
	private transient byte[] wholeMsg;
	/**
	 * The registered table entry that matches the received name and engine id. Its keys, not this
	 * parsed entry's, are used to verify and decrypt.
	 */
	private transient USMUserEntry user;

	public USMUserEntry()
	{
	}

	/**
	 * Protocols start at none and keys stay null until a setter runs computeKeys.
	 */
	public USMUserEntry(byte[] userName, byte[] engineID)
	{
		this.userName = userName;
		this.engineID = engineID == null ? new byte[0] : engineID;
	}

	/* ---------------- user settings ---------------- */

	public byte[] getUserName()
	{
		return userName;
	}

	public void setUserName(byte[] name)
	{
		userName = name;
	}

	/**
	 * Matches the table index 3 that this class passes to getTable.
	 */
	public int getSecurityModel()
	{
		return 3;
	}

	public byte[] getEngineID()
	{
		return engineID;
	}

	/**
	 * A new engine id re-localizes both keys, because the engine id is hashed into them.
	 */
	public void setEngineID(byte[] id)
	{
		engineID = id == null ? new byte[0] : id;
		computeKeys();
	}

	public byte[] getSecurityName()
	{
		return userName;
	}

	public byte[] getSecurityName(byte[] contextName)
	{
		return userName;
	}

	public byte[] getSecurityID(byte[] engineid)
	{
		return userName;
	}

	public void setSecurityName(byte[] name)
	{
		userName = name;
	}

	public byte getSecurityLevel()
	{
		return securityLevel;
	}

	public void setSecurityLevel(byte level)
	{
		// Set without recomputing keys; the next setter that calls computeKeys overwrites this
		// value.
		securityLevel = level;
	}

	public int getAuthProtocol()
	{
		return authProtocol;
	}

	/**
	 * Each of these setters recomputes from all current values, so the final keys do not depend on
	 * setter order, although intermediate calls may leave them null.
	 */
	public void setAuthProtocol(int protocol)
	{
		authProtocol = protocol;
		computeKeys();
	}

	public int getPrivProtocol()
	{
		return privProtocol;
	}

	public void setPrivProtocol(int protocol)
	{
		privProtocol = protocol;
		computeKeys();
	}

	public byte[] getAuthPassword()
	{
		return authPassword;
	}

	public void setAuthPassword(byte[] password)
	{
		authPassword = password == null ? new byte[0] : password;
		computeKeys();
	}

	public byte[] getPrivPassword()
	{
		return privPassword;
	}

	public void setPrivPassword(byte[] password)
	{
		privPassword = password == null ? new byte[0] : password;
		computeKeys();
	}

	public byte[] getAuthKey()
	{
		return authKey;
	}

	public byte[] getPrivKey()
	{
		return privKey;
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	public SnmpEngineEntry getEngineEntry()
	{
		return engineEntry;
	}

	public void setEngineEntry(SnmpEngineEntry entry)
	{
		engineEntry = entry;
	}

	public int getEngineBoots()
	{
		return engineBoots;
	}

	public void setEngineBoots(int boots)
	{
		engineBoots = boots;
	}

	public int getSnmpEngineTime()
	{
		return engineTime;
	}

	public void setSnmpEngineTime(int time)
	{
		engineTime = time;
	}

	public Object getKey(String type)
	{
		return getKey();
	}

	/** name##engine id in hex, the key of the USM user table. */
	public Object getKey()
	{
		return USMUserTable.key(userName, engineID);
	}

	/** Recomputes the localized keys and the security level from protocols, passwords and engine id. */
	private void computeKeys()
	{
		// Starting from null ensures that a cleared password or protocol leaves no stale key
		// behind.
		authKey = null;
		privKey = null;
		if (authProtocol == SnmpAPI.MD5_AUTH || authProtocol == SnmpAPI.SHA_AUTH) {
			// Without a password or an engine id the keys stay null, while the level below is
			// still set from the protocols and the privacy password.
			if (authPassword.length > 0 && engineID.length > 0) {
				authKey = USMUtils.password_to_key(authProtocol, authPassword, engineID);
				// The privacy key is hashed with the auth protocol's digest: 16 bytes for MD5 and
				// 20 for SHA-1. AES takes the first 16 bytes; DES takes the first 8 as key and
				// bytes 8 to 15 for the IV.
				if ((privProtocol == SnmpAPI.CBC_DES || privProtocol == SnmpAPI.CFB_AES_128) && privPassword.length > 0)
					privKey = USMUtils.password_to_key(authProtocol, privPassword, engineID);
			}
			// Example: SHA with CFB_AES_128 and a privacy password gives 3; SHA with NO_PRIV gives
			// 1.
			securityLevel = (byte) ((privProtocol == SnmpAPI.CBC_DES || privProtocol == SnmpAPI.CFB_AES_128)
					&& privPassword.length > 0 ? 3 : 1);
		} else {
			securityLevel = 0;
		}
	}

	public SecurityModelEntry copy()
	{
		// Clones the name and engine id arrays but shares the passwords, keys and engine entry by
		// reference; per-message fields are not copied.
		USMUserEntry e = new USMUserEntry(userName == null ? null : (byte[]) userName.clone(), (byte[]) engineID.clone());
		e.authProtocol = authProtocol;
		e.privProtocol = privProtocol;
		e.authPassword = authPassword;
		e.privPassword = privPassword;
		e.authKey = authKey;
		e.privKey = privKey;
		e.securityLevel = securityLevel;
		e.remoteHost = remoteHost;
		e.engineEntry = engineEntry;
		e.engineBoots = engineBoots;
		e.engineTime = engineTime;
		return e;
	}

	/* ---------------- sending ---------------- */

	private static boolean isDiscovery(byte[] name)
	{
		// A null name or the API's discovery user name marks an engine discovery request.
		return name == null || SnmpAPI.v3EngineIDUserName.equals(new String(name));
	}

	/**
	 * Prepares the security of a message to send: a discovery message goes without engine id and
	 * security; any other takes the keys of the registered user and the boots and time of the
	 * remote engine, which must have been discovered.
	 */
	public void authenticateMessageToSend(Snmp3Message msg, SnmpSession session) throws SnmpException
	{
		SnmpPDU pdu = msg.getPDU();
		if (isDiscovery(userName)) {
			// Discovery goes out with an empty engine id and zero boots and time so that the
			// remote engine answers with its own values.
			engineID = new byte[0];
			engineBoots = 0;
			engineTime = 0;
			securityLevel = 0;
			msg.setMsgFlags(Snmp3Message.NO_AUTH_NO_PRIV);
			return;
		}
		SnmpAPI api = session.getSnmpAPI();
		SnmpEngineEntry engine = findEngine(api, pdu);
		// Other messages need a discovered engine id, because the registered user is keyed by it.
		if (engine == null || engine.getEngineID() == null || engine.getEngineID().length == 0)
			throw new SnmpException(SnmpUtils.getString("The engine of the remote host has not been discovered"));
		// Looks the user up under the addressed engine's id, not this entry's id, so the keys
		// localized for that engine are the ones used.
		USMUserEntry reg = (USMUserEntry) api.getSecurityProvider().getTable(3).getEntry(USMUserTable.key(userName, engine.getEngineID()));
		if (reg == null) throw new SnmpException(SnmpUtils.getString("Unknown user") + " " + new String(userName));
		// When this entry is the registered one, nothing is copied; otherwise only this entry is
		// overwritten and the table entry is left untouched.
		if (reg != this) {
			engineID = reg.engineID;
			authProtocol = reg.authProtocol;
			privProtocol = reg.privProtocol;
			authKey = reg.authKey;
			privKey = reg.privKey;
			securityLevel = reg.securityLevel;
		}
		engineBoots = engine.getEngineBoots();
		engineTime = engine.getEngineTime();
		// Security level values double as message flag bits: 1 sets auth, and 3 sets auth and
		// priv.
		msg.setMsgFlags(securityLevel);
	}

	private static SnmpEngineEntry findEngine(SnmpAPI api, SnmpPDU pdu)
	{
		SnmpEngineTable table = api.getSnmpEngine();
		ProtocolOptions po = pdu.getProtocolOptions();
		// Non-UDP transports find the engine by session id, using -1 as the port.
		if (po != null && !(po instanceof UDPProtocolOptions)) return table.getEntry(po.getSessionId(), -1);
		String host = pdu.getRemoteHost();
		int port = pdu.getRemotePort();
		// For UDP the protocol options override the PDU's host and port; with no host at all, no
		// engine is found.
		if (po instanceof UDPProtocolOptions) {
			host = ((UDPProtocolOptions) po).getRemoteHost();
			port = ((UDPProtocolOptions) po).getRemotePort();
		}
		return host == null ? null : table.getEntry(host, port);
	}

	/** Encrypts the scoped PDU when privacy is on and adds the security parameters. */
	public boolean encodeMsgSecurityParams(Snmp3Message msg, SnmpAPI api, ASN1Parser asn)
	{
		byte flags = msg.getMsgFlags();
		msgPrivParams = new byte[0];
		// Flag bit 2 is privacy: everything encoded so far, the scoped PDU, is replaced by an
		// octet string holding its ciphertext.
		if ((flags & 2) != 0) {
			try {
				byte[] plain = asn.getEncoded(0);
				// Allocated before encryption so that encrypt writes the chosen salt into this
				// array, which is then encoded just below.
				msgPrivParams = new byte[8];
				byte[] cipher = encryptScoped(plain);
				asn.truncate(0);
				asn.encodeOctets(cipher, cipher.length);
			} catch (Exception e) {
				SnmpAPI.logErrorMessage(SnmpUtils.getString("Encryption failed") + " : " + e);
				// Failure is logged and reported by returning false, and no parameters are
				// encoded.
				return false;
			}
		}
		// Fields are written in reverse wire order, privacy first and engine id last, because the
		// parser builds from the end; mark bounds them for the enclosing sequence.
		int mark = asn.getMark();
		asn.encodeOctets(msgPrivParams, msgPrivParams.length);
		int m0 = asn.getMark();
		if ((flags & 1) != 0) {
			// The HMAC is later computed over the message with these 12 zero bytes in place, which
			// is the same state a receiver recreates before checking.
			asn.encodeOctets(new byte[AUTH_PARAM_LENGTH], AUTH_PARAM_LENGTH);
			// m0 counts bytes already encoded, from the end, so the digest spans m0 to m0 + 12
			// from the end. Example: with 60 bytes written, this is 72, and in a 150-byte message
			// the digest starts at index 78.
			authOffsetFromEnd = m0 + AUTH_PARAM_LENGTH;
		} else {
			asn.encodeOctets(new byte[0], 0);
			authOffsetFromEnd = -1;
		}
		byte[] name = userName == null ? new byte[0] : userName;
		asn.encodeOctets(name, name.length);
		asn.encodeInt(engineTime);
		asn.encodeInt(engineBoots);
		asn.encodeOctets(engineID, engineID.length);
		asn.encodeSequence(mark);
		// The parameter sequence is itself wrapped in an octet string, as the message layout
		// requires.
		asn.encodeSequence(mark, ASN1Parser.OCTETSTRING);
		return true;
	}

	/** Puts the HMAC of the finished message into its authentication parameters. */
	public void processEncodedMsg(Snmp3Message msg, ASN1Parser asn)
	{
		// Nothing is done for unauthenticated messages or when no auth key was derived.
		if (authOffsetFromEnd < 0 || authKey == null) return;
		byte[] data = asn.getData();
		// The HMAC covers the whole finished message, including its zeroed placeholder, and its
		// first 12 bytes are written over that placeholder.
		byte[] mac = hmac(authProtocol, authKey, data);
		System.arraycopy(mac, 0, data, data.length - authOffsetFromEnd, AUTH_PARAM_LENGTH);
	}

	private byte[] encryptScoped(byte[] plain) throws Exception
	{
		// The 8 spare bytes leave room for DES padding; AES in CFB mode returns exactly the input
		// length.
		byte[] cipher = new byte[plain.length + 8];
		int n = encrypt(plain, plain.length, cipher, 0, privKey);
		return Arrays.copyOf(cipher, n);
	}

	/** Encrypts length bytes of snmpData into cipher at cipherOffset; gives the cipher length. */
	public int encrypt(byte[] snmpData, int length, byte[] cipher, int cipherOffset, byte[] key) throws SnmpException
	{
		if (key == null) throw new SnmpException(SnmpUtils.getString("No privacy key"));
		try {
			byte[] out;
			// Ensures an 8-byte array exists to receive the salt.
			if (msgPrivParams == null || msgPrivParams.length != 8) msgPrivParams = new byte[8];
			if (privProtocol == SnmpAPI.CFB_AES_128) {
				// For AES, 8 random bytes form the salt, and the IV also takes boots and time, so
				// those must already be set.
				random.nextBytes(msgPrivParams);
				Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(aesIV(engineBoots, engineTime, msgPrivParams)));
				out = c.doFinal(snmpData, 0, length);
			} else {
				// For DES, the privacy parameters are boots followed by a random 32-bit number.
				int salt = random.nextInt();
				putInt(msgPrivParams, 0, engineBoots);
				putInt(msgPrivParams, 4, salt);
				// NoPadding needs whole 8-byte blocks, so zeros are appended. Example: 45 bytes
				// become (45 + 7) / 8 * 8 = 48.
				int padded = (length + 7) / 8 * 8;
				byte[] in = Arrays.copyOf(Arrays.copyOf(snmpData, length), padded);
				Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
				c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(desIV(key, msgPrivParams)));
				out = c.doFinal(in);
			}
			System.arraycopy(out, 0, cipher, cipherOffset, out.length);
			return out.length;
		} catch (Exception e) {
			throw new SnmpException(SnmpUtils.getString("Encryption failed") + " : " + e);
		}
	}

	/** Decrypts with the privacy parameters of the received message; null when that fails. */
	public byte[] decrypt(byte[] cipher, int cipherlength, byte[] snmpData, int length, byte[] key)
	{
		try {
			byte[] out;
			// Relies on privProtocol, boots, time and msgPrivParams already having been filled in
			// by decodeMsgSecurityParams.
			if (privProtocol == SnmpAPI.CFB_AES_128) {
				Cipher c = Cipher.getInstance("AES/CFB/NoPadding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(aesIV(engineBoots, engineTime, msgPrivParams)));
				out = c.doFinal(cipher, 0, cipherlength);
			} else {
				// A DES ciphertext that is not made of whole 8-byte blocks is rejected with null,
				// the same as any exception below.
				if (cipherlength % 8 != 0) return null;
				Cipher c = Cipher.getInstance("DES/CBC/NoPadding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(desIV(key, msgPrivParams)));
				out = c.doFinal(cipher, 0, cipherlength);
			}
			// Copies at most length bytes when a buffer is given; the full plaintext, including
			// any DES padding, is returned either way.
			if (snmpData != null) System.arraycopy(out, 0, snmpData, 0, Math.min(length, out.length));
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Example: boots 2 and time 300 give 00 00 00 02 00 00 01 2C, followed by the 8 salt bytes.
	 */
	private static byte[] aesIV(int boots, int time, byte[] salt)
	{
		byte[] iv = new byte[16];
		putInt(iv, 0, boots);
		putInt(iv, 4, time);
		System.arraycopy(salt, 0, iv, 8, 8);
		return iv;
	}

	/**
	 * The key must hold at least 16 bytes, because bytes 8 to 15 are XORed with the salt.
	 */
	private static byte[] desIV(byte[] key, byte[] salt)
	{
		byte[] iv = new byte[8];
		for (int i = 0; i < 8; i++) iv[i] = (byte) (key[8 + i] ^ salt[i]);
		return iv;
	}

	/**
	 * Writes v big-endian into 4 bytes at off; negative values keep their two's-complement bits.
	 */
	private static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/**
	 * Returns the full digest, 16 bytes for MD5 and 20 for SHA-1. Any protocol other than SHA_AUTH
	 * uses MD5, and any failure becomes an IllegalStateException.
	 */
	static byte[] hmac(int protocol, byte[] key, byte[] data)
	{
		try {
			String alg = protocol == SnmpAPI.SHA_AUTH ? "HmacSHA1" : "HmacMD5";
			Mac mac = Mac.getInstance(alg);
			mac.init(new SecretKeySpec(key, alg));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/* ---------------- receiving ---------------- */

	/**
	 * Reads the security parameters of a received message and decrypts its scoped PDU when
	 * privacy is on. A first contact with an engine (discovery) records its boots and time.
	 */
	public void decodeMsgSecurityParams(Snmp3Message msg, SnmpSession session, ASN1Parser asn)
			throws SnmpException, ArrayIndexOutOfBoundsException
	{
		// The wrapping octet string and sequence only yield lengths. Each field after them is
		// type-checked before it is read, and a failed check raises a parse error that names the
		// field.
		if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding security parameters."));
		asn.decodeLength();
		if (!asn.isMessageSequence()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding security parameters."));
		asn.decodeLength();
		if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding engine id."));
		engineID = asn.decodeOctetString();
		if (!asn.isInteger()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding engine boots."));
		engineBoots = asn.decodeInteger();
		if (!asn.isInteger()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding engine time."));
		engineTime = asn.decodeInteger();
		if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding user name."));
		userName = asn.decodeOctetString();
		if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding authentication parameters."));
		// The digest is located rather than only read: its offset and the raw buffer are kept so
		// it can be checked over the original bytes.
		int len = asn.decodeLength();
		authOffset = asn.position();
		wholeMsg = asn.getData();
		msgAuthParams = new byte[len];
		System.arraycopy(asn.getData(), authOffset, msgAuthParams, 0, len);
		asn.skip(len);
		if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding privacy parameters."));
		msgPrivParams = asn.decodeOctetString();
		// The level comes from the received flags, not from the user, so that
		// authenticateReceivedMessage can compare the two.
		securityLevel = (byte) (msg.getMsgFlags() & 3);

		SnmpAPI api = session == null ? null : session.getSnmpAPI();
		if (api != null) {
			SnmpEngineEntry engine = findEngine(api, msg.getPDU());
			// An engine entry without an id is mid-discovery: this reply supplies its id, boots
			// and time, and the time also seeds the latest received value.
			if (engine != null && (engine.getEngineID() == null || engine.getEngineID().length == 0)) {
				engine.setEngineID(engineID);
				engine.setEngineBoots(engineBoots);
				engine.setEngineTime(engineTime);
				engine.setLatestReceived(engineTime);
			}
			// Looked up after the discovery step so that a just-learned engine id forms part of
			// the key; stays null without a session or for an unknown user.
			user = (USMUserEntry) api.getSecurityProvider().getTable(3).getEntry(USMUserTable.key(userName, engineID));
		}
		if ((msg.getMsgFlags() & 2) != 0) {
			// The ciphertext's start lets the plaintext replace it in the parser, so parsing
			// continues on decrypted bytes.
			int start = asn.position();
			if (!asn.isOctetString()) throw new SnmpException(SnmpUtils.getString("Parse Error: Decoding encrypted PDU."));
			byte[] cipher = asn.decodeOctetString();
			if (user == null || user.privKey == null)
				throw new SnmpException("Decryption failed : java.lang.NullPointerException");
			// The registered user's privacy protocol decides between DES and AES; the salt, boots
			// and time are those just decoded.
			privProtocol = user.privProtocol;
			byte[] plain = decrypt(cipher, cipher.length, null, 0, user.privKey);
			if (plain == null) {
				// Counted before throwing; this also covers a DES ciphertext that is not whole
				// blocks.
				new USMStats().incrDecryptionErrors();
				throw new SnmpException("Decryption failed : " + new String(userName));
			}
			asn.replaceRemaining(start, plain);
		}
	}

	/**
	 * Checks a received message: 0 when it may be used, 1 when it must be dropped (wrong digest,
	 * or a response without the authentication its user requires), -4 for an unknown user and -2
	 * when it is outside the time window. An authentic message brings the engine's boots and
	 * time up to date.
	 */
	public int authenticateReceivedMessage(Snmp3Message msg, SnmpSession session)
	{
		SnmpPDU pdu = msg.getPDU();
		// Without the auth flag, a report is always accepted; other messages are accepted only
		// when the user is unknown or has level 0.
		if ((msg.getMsgFlags() & 1) == 0) {
			if (pdu.getCommand() == SnmpAPI.REPORT) return 0;
			if (user != null && user.securityLevel != 0) {
				new USMStats().incrUnsupportedSecLevels();
				return 1;
			}
			return 0;
		}
		// An authenticated message with no registered user or no auth key counts as an unknown
		// user name.
		if (user == null || user.authKey == null) {
			new USMStats().incrUnknownUserNames();
			return -4;
		}
		// The received digest must be exactly 12 bytes long, and its position must have been
		// recorded during decoding.
		if (msgAuthParams.length != AUTH_PARAM_LENGTH || authOffset < 0 || wholeMsg == null) {
			new USMStats().incrWrongDigests();
			return 1;
		}
		// Zeroing the digest bytes in a copy recreates the state in which the sender computed its
		// HMAC.
		byte[] data = (byte[]) wholeMsg.clone();
		Arrays.fill(data, authOffset, authOffset + AUTH_PARAM_LENGTH, (byte) 0);
		byte[] mac = hmac(user.authProtocol, user.authKey, data);
		if (!MessageDigest.isEqual(Arrays.copyOf(mac, AUTH_PARAM_LENGTH), msgAuthParams)) {
			new USMStats().incrWrongDigests();
			return 1;
		}
		// The engine's clock is updated below only once the message has proved authentic.
		authProtocol = user.authProtocol;
		SnmpEngineEntry engine = session == null ? null : findEngine(session.getSnmpAPI(), pdu);
		if (engine != null) {
			int boots = engine.getEngineBoots();
			// Example with stored boots 5 and latest 1000: boots 5 and time 1200 updates all three
			// values; time 900 is accepted unchanged; time 800 (below 850), boots 4, or boots of
			// Integer.MAX_VALUE is rejected.
			if (engineBoots > boots || (engineBoots == boots && engineTime > engine.getLatestReceived())) {
				engine.setEngineBoots(engineBoots);
				engine.setEngineTime(engineTime);
				engine.setLatestReceived(engineTime);
			} else if (engineBoots < boots || engineBoots == 0x7fffffff || engineTime < engine.getLatestReceived() - 150) {
				new USMStats().incrNotInTimeWindows();
				return -2;
			}
		}
		return 0;
	}

	/** Nothing to prepare per session. */
	public void init(SnmpSession session, ProtocolOptions option) throws SnmpException
	{
	}

	/* ---------------- time synchronization ---------------- */

	private SnmpPDU timeSyncPDU(ProtocolOptions options)
	{
		// A GET with no bindings added, addressed by host and port for UDP or by the given
		// protocol options otherwise.
		SnmpPDU pdu = new SnmpPDU();
		pdu.setVersion(SnmpAPI.SNMP_V3);
		pdu.setCommand(SnmpAPI.GETREQ);
		pdu.setUserName(userName);
		if (options instanceof UDPProtocolOptions) {
			pdu.setRemoteHost(((UDPProtocolOptions) options).getRemoteHost());
			pdu.setRemotePort(((UDPProtocolOptions) options).getRemotePort());
		} else if (options != null) {
			pdu.setProtocolOptions(options);
		}
		return pdu;
	}

	/**
	 * Learns the boots and time of the remote engine: an authenticated request is answered
	 * with a notInTimeWindow report (or a response) whose authentic parameters update the engine.
	 */
	public void timeSynchronize(SnmpSession session, ProtocolOptions options) throws SnmpException
	{
		// Users without auth need no clock, so no request is sent for them.
		if (securityLevel == 0) return;
		SnmpPDU resp = session.syncSend(timeSyncPDU(options));
		if (resp == null) throw new SnmpException(SnmpUtils.getString("Time synchronization timed out"));
		// A report whose first binding is not the expected OID means the agent refused for another
		// reason; it is turned into an error naming that OID.
		if (resp.getCommand() == SnmpAPI.REPORT && (resp.getVariableBindings().isEmpty()
				|| !".1.3.6.1.6.3.15.1.1.2.0".equals(resp.getObjectID(0).toString())))
			throw new SnmpException(SnmpUtils.getString("Time synchronization failed, report") + " "
					+ (resp.getVariableBindings().isEmpty() ? "" : resp.getObjectID(0).toString()));
		// Takes boots and time from the security parameters decoded from the reply.
		USMUserEntry sec = (USMUserEntry) ((Snmp3Message) resp.getMsg()).getSecurity();
		if (sec != null) {
			engineBoots = sec.engineBoots;
			engineTime = sec.engineTime;
		}
	}

	/** Sends a time synchronization request with the given id without waiting; gives its message id. */
	public int sendTimeSync(SnmpSession session, ProtocolOptions options, int id) throws SnmpException
	{
		return sendTimeSyncSecondAttempt(session, options, id);
	}

	/**
	 * Sends a time synchronization request with the given id without waiting; gives its message id.
	 * The request goes with boots and time 0, so that an agent that knows the user answers with a
	 * notInTimeWindow report carrying its clock (the caller keeps the old values to put back).
	 */
	public int sendTimeSyncSecondAttempt(SnmpSession session, ProtocolOptions options, int id) throws SnmpException
	{
		SnmpPDU pdu = timeSyncPDU(options);
		pdu.setReqid(id);
		// The shared engine table entry itself is zeroed, so other sends to this engine also go
		// out with 0 until a reply updates it.
		SnmpEngineEntry engine = findEngine(session.getSnmpAPI(), pdu);
		if (engine != null) {
			engine.setEngineBoots(0);
			engine.setEngineTime(0);
		}
		// Returns the message id without waiting for a reply.
		return session.send(pdu);
	}
}
