package com.adventnet.snmp.snmp2;

/**
 * The security-model side of v3 processing. Snmp3Message creates implementations by reflection, so
 * a public no-argument constructor is required.
 */
public abstract class SecurityModelEntry
{
public SecurityModelEntry() {
	}

	public abstract int getSecurityModel();

	public abstract byte[] getEngineID ();

    public abstract byte[] getSecurityName ();
    public abstract byte[] getSecurityName (byte[] contextname);
    public abstract byte []  getSecurityID (byte[] engineid);
    public abstract void setSecurityName (byte [] name);

	public abstract byte getSecurityLevel ();
	public abstract void setSecurityLevel (byte securityLevel);

	public abstract Object getKey(String type);
	public abstract Object getKey();


	/**
	 * Callers treat a return of 0 as success and a negative value as an authentication failure.
	 */
	public abstract int authenticateReceivedMessage (Snmp3Message msg, SnmpSession sess);


	/**
	 * The implementation of this method should make the necessary security specific modifications for the incoming message
	 * which has to be sent outside to the remote entity
	 */
	public abstract void authenticateMessageToSend (Snmp3Message msg, SnmpSession sess) throws SnmpException;
	/**
	 * Must return an independent entry, because copies of a message must not share security state.
	 */
	public abstract SecurityModelEntry copy();

	/**
	 * Returning false makes Snmp3Message.encode abort the whole message.
	 */
	public abstract boolean encodeMsgSecurityParams (Snmp3Message msg, SnmpAPI api , ASN1Parser ASNcoder);

	public abstract void decodeMsgSecurityParams (Snmp3Message msg, SnmpSession sess, ASN1Parser ASNcoder)
								throws SnmpException, ArrayIndexOutOfBoundsException;

	public abstract void processEncodedMsg (Snmp3Message msg, ASN1Parser ASNcoder);

	/**
	 * This method encrypts the existing snmpdata in msg, with the necessary prefix.
	 * @return the length of encryption.
	 */
	public abstract int encrypt (byte[] snmpData, int length, byte[] cipher, int cipherOffset, byte[] key)
					throws SnmpException;
	/**
	 * This method decrypts the given data and returns the byte array.
	 */
	public abstract byte[] decrypt (byte[] cipher, int cipherlength, byte[] snmpData, int length, byte[] key);

	/**
	 * The parameters of snmpSession, must be carried down to the SecurityModelEntry depending upon the type of
	 * security Specified.
	 */
	public abstract void init (SnmpSession sess, ProtocolOptions option) throws com.adventnet.snmp.snmp2.SnmpException ;

}
