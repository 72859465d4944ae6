package com.adventnet.snmp.snmp2.security.community;

import com.adventnet.snmp.snmp2.ASN1Parser;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SecurityModelEntry;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpNull;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpTargetAddrEntry;
import com.adventnet.snmp.snmp2.SnmpTargetAddrExtEntry;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.TcpProtocolOptionsImpl;
import com.adventnet.snmp.utils.SnmpDecoder;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the SecurityModelEntry interface for the community based
 * authentication model.
 * <p>
 * Used for storing each entry in the community based authentication table in
 * the local engine.
 */

public class SnmpCommunityEntry extends SecurityModelEntry
    implements Serializable
{

    /**
     * Constant denoting the SNMPv1 security model.
     */
    public static final int V1_COMMUNITY_MODEL = 1;

    /**
     * A constant denoting the SNMPv2c security model.
     */
    public static final int V2C_COMMUNITY_MODEL = 2;

    /**
     * Mutable arrays set through the setters are stored and returned without copying, so callers
     * share them with this entry.
     */
    private byte communityIndex[];
    private byte communityName[];
    private byte securityName[];
    private byte contextEngineID[];
    /**
     * Starts empty rather than null so an entry never given a context name still yields a
     * zero-length value when copied into a PDU.
     */
    private byte contextName[] = new byte[0];
    /**
     * Starts empty, and an empty tag makes authenticateReceivedMessage accept a matching community
     * from any source address; a null tag makes the entry be skipped.
     */
    private byte transportTag[] = new byte[0];
    /**
     * Only 1 to 5 are accepted by setStorageType, so this default stays unless a value in that
     * range is set.
     */
    private int storageType = 4; //permanent
    /**
     * Only 1 to 6 are accepted by setRowStatus; the status is stored here but not consulted during
     * authentication.
     */
    private int rowStatus = 2; //notInService

    /**
     * A hashtable where pdu versions are stored keyed by req ids.
     */
    private static Hashtable ht = null;
    /**
     * Holds -1 until setPduParams records the model of the last PDU this entry authenticated.
     */
    private int securityModel = -1;

    /**
     * Creates a default <CODE>SnmpCommunityEntry</CODE> instance
     * and community index and community name are not set.
     */
    public SnmpCommunityEntry()
    {
    }

    /**
     * Creates a <CODE>SnmpCommunityEntry</CODE> instance with the given
     * community index.
     * <p>
     * The community index should be an octet string of length greater than
     * or equal to 1 and lesser than or equal to 32.
     *
     * @param communityIndex    the community index
     */
    public SnmpCommunityEntry(byte communityIndex[])
    {
        // The 1 to 32 length rule is not checked here, unlike the String constructors.
        this.communityIndex = communityIndex;
    }

    /**
     * Creates a <CODE>SnmpCommunityEntry</CODE> instance with the
     * given community index.
     * <p>
     * The community index should be an octent string. Charset encoding is assumed to be iso8859-1
     *
     * @param communityIndex the community index
     */
    public SnmpCommunityEntry(String communityIndex) throws UnsupportedEncodingException
    {
        // ISO8859_1 maps each char below 256 to one byte, so an index of 5 such chars gives a
        // 5-byte index.
        this(communityIndex, "ISO8859_1");

    }

    /**
     * Creates a <CODE>SnmpCommunityEntry</CODE> instance with the
     * given community index. The community index should be a octet
     * string
     */
    public SnmpCommunityEntry(String communityIndex, String encoding) throws UnsupportedEncodingException {
        this.communityIndex = communityIndex.getBytes(encoding);
        // The limit is on encoded bytes, not chars: a 20-char index in a two-bytes-per-char
        // encoding gives 40 bytes and is rejected.
        if ((this.communityIndex.length < 1) || (this.communityIndex.length >32)) {
            throw new IllegalArgumentException(
                "The length of the community index should be from 1 to 32." );
        }

    }

    /**
     * Sets Community Index. The communityIndex is an octet string with length
     * greater than or equal to 1 and lesser than or equal to 32.
     *
     * @param communityIndex community index
     */
    public void setCommunityIndex(byte[] communityIndex)
    {
        // No length check is made here, so an index outside 1 to 32 bytes can be stored.
        this.communityIndex = communityIndex;
    }

    /**
     * Sets community index. The charset is ISO8859-1
     */
    public void setCommunityIndex(String communityIndex) throws UnsupportedEncodingException
    {
        setCommunityIndex(communityIndex, "ISO8859_1");
    }

    /**
     * Sets Community Index. The communityIndex is an octet string with length
     * greater than or equal to 1 and lesser than or equal to 32. The String is
     * encoded with the specified encoding
     *
     * @param communityIndex community index
     */
    public void setCommunityIndex(String communityIndex, String encoding) throws UnsupportedEncodingException
    {
        // No length check is made here, unlike the matching constructor.
        this.communityIndex = communityIndex.getBytes(encoding);
    }


    /**
     * Gets communityIndex as an octet string of length greater than or
     * equal to 1 and lesser than or equal to 32.
     *
     * @return community index
     */
    public byte[] getCommunityIndex()
    {
        return communityIndex;
    }

    /**
     * Sets community Name.
     *
     * @param communityName community name
     */
    public void setCommunityName(byte[] communityName)
    {
        this.communityName = communityName;
    }


    /**
     * Gets communityName.
     *
     * @return community name
     */
    public byte[] getCommunityName()
    {
        return communityName;
    }

    /**
     * Sets securityName.
     *
     * @param securityName security name
     */
    public void setSecurityName(byte[] securityName)
    {
        this.securityName = securityName;
    }

    /**
     * Gets securityName.
     *
     * @return security name
     */
    public byte[] getSecurityName()
    {
        return securityName;
    }

    /**
     * Sets context engine Id.
     *
     * @param contextEngineID sets the context engine id
     */
    public void setContextEngineID(byte[] contextEngineID)
    {
        this.contextEngineID = contextEngineID;
    }


    /**
     * gets context engine Id.
     *
     * @return context engine id
     */
    public byte[] getContextEngineID()
    {
        return contextEngineID;
    }

    /**
     * Sets context name.
     *
     * @param contextName context name
     */
    public void setContextName(byte[] contextName)
    {
        this.contextName = contextName;
    }


    /**
     * Gets context name.
     *
     * @return context name
     */
    public byte[] getContextName()
    {
        return contextName;
    }

    /**
     * Sets transport tag.
     *
     * @param  transportTag transport tag
     */
    public void setTransportTag(byte[] transportTag)
    {
        this.transportTag = transportTag;
    }

    /**
     * Gets transport tag.
     *
     * @return transport tag
     */
    public byte[] getTransportTag()
    {
        return transportTag;
    }

    /**
     * Sets storage type.
     *
     * @param    storageType storage type (1 to 5)
     */

    public void setStorageType(int storageType)
    {
        // Values outside 1 to 5 are ignored silently and the previous storage type is kept.
        if ((storageType >= 1) && (storageType <= 5))
        {
            this.storageType = storageType;
        }
    }

    /**
      * Gets storage type.
      *
      * @return storage type.
      */

    public int getStorageType()
    {
        return storageType;
    }

    /**
     * Sets row status.
     *
     * @param    rowStatus row status (1 to 6)
     */

    public void setRowStatus(int rowStatus)
    {
        // Values outside 1 to 6 are ignored silently and the previous row status is kept.
        if ((rowStatus >= 1) && (rowStatus <= 6))
        {
            this.rowStatus = rowStatus;
        }
    }


    /**
      * Gets row status
      *
      * @return   row status
      */

    public int getRowStatus()
    {
        return rowStatus;
    }


    /**
     * Gets key.
     *
     * @return  the community index as a String, or null if it is not set
     */
    public Object getKey()
    {
        return getKey(communityIndex);
    }

    /**
     * Gets key for the given community index.
     *
     * @param indexBytes community index
     * @return  the given index as a String, or null if it is null
     */
    public Object getKey(byte[] indexBytes)
    {
        String index = null;
        if (indexBytes != null)
        {
            // Decodes with the platform default charset, so the key for a given index depends on
            // that charset; the table builds its String keys the same way so lookups agree.
            index = new String(indexBytes);
        }
        return index;

    }

    /**
     * Turns the raw PDU bytes into readable text through SnmpDecoder.
     */
    protected String decodePdu(SnmpPDU pdu)
    {
        SnmpDecoder sdecode = new SnmpDecoder();
        sdecode.decode(pdu.getData());
        return sdecode.getResultString();
    }


    /**
     * Verfies if the received Message is from the same Community Name
     * and this check be done from this entry
     * <p>
     * This implementation looks into the community table and returns
     * success if it finds a community name which matches the community name
     * in the message and also the source address from which the message was
     * from corresponds to one of the addresses in the tag list that has the
     * transport tag. If a matching community entry is not found then an
     * authenticationFailure trap is fired.
     * <p>
     * This implementation checks for the following fiedls.
     * Community Name
     * Source IP Address (IPV4 Address)
     * Source Port (IPV4 Address)
     *
     * @param  message   message
     * @param  session   snmp session
     * @return 1 if matches else -1
     */
    public int authenticateReceivedMessage(Snmp3Message message, SnmpSession session)
    {
        // Walks every community entry in the API's table; the first entry whose name and source
        // checks pass wins, so with duplicate names table order decides.
        SnmpAPI ss = session.getSnmpAPI();
        SnmpCommunityTable ct = ss.getCommunityTable();
        Enumeration entries = ct.getEnumeration();
        while (entries.hasMoreElements())
        {
            SnmpCommunityEntry se = (SnmpCommunityEntry) entries.nextElement();
            // Community names are compared byte for byte and case matters; an entry with a null
            // name only matches a null community, since compare treats two nulls as equal.
            if (!compare(se.communityName, message.getPDU().getCommunity().getBytes()))
            {
                continue;
            }

            byte[] tag = se.getTransportTag();
            if (tag == null)
            {
                continue;
            }
            // An empty tag means no source restriction: accept at once without consulting the
            // target address tables.
            if (tag.length == 0)
            {
                setPduParams(message, se);
                return 1; //success
            }
            // A first pass finds one target address entry under this tag whose host resolves to
            // the same InetAddress as the sender.
            Enumeration enumeration = ss.getTargetAddrTable().getMatchingTagEntries(tag);
            SnmpTargetAddrEntry targetAddrEntry = null;
            while (enumeration.hasMoreElements())
            {
                SnmpTargetAddrEntry ste = (SnmpTargetAddrEntry) enumeration.nextElement();
                InetAddress inetAddress1 = null, inetAddress2 = null;
                try
                {
                    inetAddress1 = InetAddress.getByName(message.getPDU().getRemoteHost());
                    inetAddress2 = InetAddress.getByName(ste.getTargetHost());
                } catch (Exception e)
                {
                    // If either host name fails to resolve, this entry's search stops and the
                    // entry is treated as not matching.
                    break;
                }
                if (inetAddress2.equals(inetAddress1))
                {
                    targetAddrEntry = ste;
                    break;
                }
            }
            // Without a host match the entry cannot authenticate, so the next community entry is
            // tried.
            if (targetAddrEntry == null) continue;
            SnmpTargetAddrExtEntry targetAddrExtEntry = ss.getTargetAddrExtTable().getEntry(targetAddrEntry.getTargetAddrName());
            if (targetAddrExtEntry != null)
            {
                // The address and mask checks run only for session protocol 1 or 2; any other
                // protocol leaves this entry unmatched.
                if (session.getProtocol() == 1 || session.getProtocol() == 2 )
                {
                    if (session.getProtocol() == 2)
                    {
                        TcpProtocolOptionsImpl tpo = (TcpProtocolOptionsImpl) message.getPDU().getProtocolOptions();
                        try
                        {
                            tpo.getRemoteHost().getBytes();
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // Builds a transport address: the caller's IP bytes (4 for IPv4) followed by 2
                    // port bytes, low byte first; port 161 gives bytes 0xA1, 0x00.
                    byte[] address = ((message.getPDU().getAddress()).getAddress());
                    // Sized to the caller's address plus the port, so IPv6 addresses fit as well.
                    byte[] callerTAdd = new byte[address.length + 2];
                    for (int i = 0; i < 4; i++)
                    {
                        System.arraycopy(address, 0, callerTAdd, 0, address.length);
                    }
                    byte[] port = new byte[2];
                    port[0] = (byte) (message.getPDU().getRemotePort() & 0xFF);
                    port[1] = (byte) (message.getPDU().getRemotePort() >> 8 & 0xFF);
                    System.arraycopy(port, 0, callerTAdd, address.length, port.length);
                    byte[] mask = new byte[callerTAdd.length];
                    byte[] tdomain = targetAddrExtEntry.getSnmpTargetAddrTMask();
                    int tmaskLen = tdomain.length;
                    // Masks longer than 6 bytes are not used, and the entry then fails to match.
                    if (tmaskLen <= 6)
                    {
                        if (tmaskLen == 6)
                        {
                            for (int i = 0; i < tmaskLen; i++)
                            {
                                System.arraycopy(tdomain, 0, mask, 0, tmaskLen);
                            }
                        } else
                        {
                            // A short mask is padded with zero bytes, so the trailing address or
                            // port bytes it does not cover are ignored; a 4-byte mask compares
                            // only the IP.
                            System.arraycopy(tdomain, 0, mask, 0, tmaskLen);
                            while (tmaskLen < 6)
                            {
                                mask[tmaskLen++] = 0;
                            }
                        }
                        byte[] maskedTAdd = maskBytes(callerTAdd, mask);

                        // A second pass over the same tag accepts any target whose first 4 stored
                        // bytes equal the caller's IP exactly, before any mask is applied.
                        enumeration = ss.getTargetAddrTable().getMatchingTagEntries(tag);
                        while (enumeration.hasMoreElements())
                        {
                            SnmpTargetAddrEntry steipAdd = (SnmpTargetAddrEntry) enumeration.nextElement();
                            byte calradd[] = new byte[4]; // callerAddr
                            byte staradd[] = new byte[4]; // as stored in the target addr table
                            System.arraycopy(callerTAdd, 0, calradd, 0, 4);
                            // The stored transport address must have at least 4 bytes or this copy
                            // throws.
                            System.arraycopy(steipAdd.getTargetAddrTAddress(), 0, staradd, 0, 4);
                            if (compare(calradd, staradd))
                            {
                                targetAddrEntry = steipAdd;
                                setPduParams(message, se);
                                return 1;
                            }
                        }
                        // Falls back to comparing the masked caller address with the masked
                        // address of the entry found in the first pass; the stored address must be
                        // no longer than the mask for maskBytes to index it.
                        byte maskedStoredAddr[] = maskBytes(targetAddrEntry.getTargetAddrTAddress(), mask);
                        if (compare(maskedTAdd, maskedStoredAddr))
                        {
                            setPduParams(message, se);
                            return 1;
                        }

                    }
                }
            }
        }
        // Reached only when no community entry accepted the message; a failure trap is sent unless
        // the session disables it, and -1 is returned either way.
        if (!session.disableAuthTrap)
        {
            // Version 0 is SNMPv1, which needs the v1 trap format; every other version gets the v2
            // notification.
            if (message.getPDU().getVersion() == 0)
            {
                sendV1TrapForAuthenticationFailure(session, message.getPDU());
            } else
            {
                sendV2TrapForAuthenticationFailure(session, message.getPDU());
            }
        }
        return -1;
    }

    /**
     * ANDs each byte with the mask at the same position; the mask must be at least as long as the
     * input or an index exception follows.
     */
    private byte[] maskBytes(byte[] bytes, byte[] mask) {
        int len = bytes.length;
        byte[] temp = new byte[len];
        for (int i = 0; i < len; i++) {
            temp[i] = (byte) (bytes[i] & mask[i]);
        }
        return temp;
    }


    /**
     * Copies this entry's context and security name into the incoming PDU and marks it as version
     * 3 so later processing treats it like a v3 message.
     */
    private void setPduParams(Snmp3Message message, SnmpCommunityEntry se) {
        if (ht == null)
        {
            // The table is static and shared by all entries, so request ids from every community
            // share one map.
            ht = new Hashtable();
        }
        message.getPDU().setContextID(se.getContextEngineID());
        message.getPDU().setUserName(se.getSecurityName());
        message.getPDU().setContextName(se.getContextName());
        // Flags are cleared: community messages carry no authentication or privacy.
        message.setMsgFlags((byte) 0);
        // The original version is remembered by request id so the reply can be switched back; two
        // pending requests with the same id overwrite each other here.
        ht.put(new Integer(message.getPDU().getReqid()), new Integer(message.getPDU().getVersion()));
        securityModel = message.getPDU().getSecurityModel();
        // Must come after the put above, which needs the version as received.
        message.getPDU().setVersion(3);
    }

    /**
     * Authenticates the outgoing message.
     * <p>
     * This implementation searches the hashTable for a value for the req id and
     * returns success if a value is present in the hashTable in the version field
     * for the request Id for which a response PDU is being formed. That is the
     * request PDU was an SNMPv1 or SNMPv2C message PDU. In this case they
     * simply change the version field of the response PDU to matchh the request
     * PDU
     *
     * @param  message   message
     * @param  session   snmp session
     */

    public void authenticateMessageToSend(Snmp3Message message, SnmpSession session)
    {
        // IMPLEMENTATION FOR AUTHENTIATING THE OUTGOING MESSAGES
        if (ht != null)
        {
            // Only replies whose request id was recorded on receipt are changed; others are left
            // as they are.
            Integer rId = new Integer(message.getPDU().getReqid());
            if (ht.containsKey(rId))
            {
                int version = ((Integer) ht.get(rId)).intValue();
                message.getPDU().setVersion(version);
                // SNMPv1 replies cannot carry per-variable exceptions, so they are rewritten into
                // a v1 error status first.
                if (version == 0)
                {
                    modifyPDU(message.getPDU());
                }
                // Each id is restored once; removing it keeps the static map from growing with
                // every request.
                ht.remove(rId);
            }
        }

    }

    /**
     * Gets the security model.
     *
     * @return security model
     */
    public int getSecurityModel()
    {
        return securityModel;
    }

    /**
     * Not implemented. 
     * @return engine id
     */
    public byte[] getEngineID()
    {
        // The community model has no engine id for an entry.
        return (byte[])null;
    }

    public byte[] getSecurityID(byte[] engineID) {
        return null;
    }

    public byte getSecurityLevel() {
        // Community messages always use the lowest level, with no authentication and no privacy.
        return (byte) 00;
    }

    public void setSecurityLevel(byte securityLevel) {

    }

    public byte[] getSecurityName(byte[] engineID) {
        return null;
    }


    /**
     * Returns the copy of the <CODE>SnmpCommunityEntry</CODE> instance
     */
    public SecurityModelEntry copy()
    {
        // The index array itself is shared with the copy, while the other arrays below are cloned.
        SnmpCommunityEntry scent = new SnmpCommunityEntry(communityIndex);

        if (communityName != null)
        {
            scent.communityName = (byte[]) communityName.clone();
        }
        if (securityName != null)
        {
            scent.securityName = (byte[]) securityName.clone();
        }
        if (contextEngineID != null)
        {
            scent.contextEngineID = (byte[]) contextEngineID.clone();
        }
        if (contextName != null)
        {
            scent.contextName = (byte[]) contextName.clone();
        }
        if (transportTag != null)
        {
            scent.transportTag = (byte[]) transportTag.clone();
        }
        scent.storageType = storageType;
        scent.rowStatus = rowStatus;
        // The request map is static, so this replaces the map seen by every entry instead of
        // giving the copy its own.
        if (ht != null)
        {
            ht = (Hashtable) ht.clone();
        }

        return scent;
    }

    /**
     * Not used by the community model; always returns false.
     *
     * @param message snmpV3 message
     * @param api     SnmpAPI
     * @param parser  ASN1Parser
     */
    public boolean encodeMsgSecurityParams(Snmp3Message message, SnmpAPI api, ASN1Parser parser)
    {

        return false;
    }

    /**
     * Not used by the community model; does nothing.
     *
     * @param message snmpV3 message
     * @param parser ASN1Parser
     */
    public void decodeMsgSecurityParams(Snmp3Message message, SnmpSession session, ASN1Parser parser) throws SnmpException, ArrayIndexOutOfBoundsException {

    }

    /**
     * Not used by the community model; does nothing.
     */
    public void processEncodedMsg(Snmp3Message message, ASN1Parser parser) {


    }

    /**
     * Encryption is not supported by the community model; always returns -1.
     *
     * @param scopedPdu    scopedPdu
     * @param dataOffset   dataOffset
     * @param outBytes     encryptedBytes
     * @param privLen      privLen
     * @param encBytePdu   encBytePdu
     * @return -1
     */
    public int encrypt(byte[] scopedPdu, int dataOffset, byte[] outBytes, int privLen, byte[] encBytePdu) throws SnmpException {
        return -1;
    }

    /**
     * Decryption is not supported by the community model; always returns null.
     *
     * @param encPdu     encPdu
     * @param nBytes     nBytes
     * @param pduOut     pduOut
     * @param privLen    privLen
     * @param encPduOut  encPduOut
     * @return null
     */
    public byte[] decrypt(byte[] encPdu, int privLen, byte[] pduOut, int nBytes, byte[] encPduOut) {
        return null;
    }


    /**
     * Gets key.
     * This function is to implement the abstract method in SecurityModelEntry
     * But getKey(String commName) method will be of no use
     * so it prints a stack trace and returns null
     *
     * @param dummy parameter
     * @return  null
     */
    public Object getKey(String dummy) {
        new Exception("No implementation found").printStackTrace();
        return null;
    }

    /**
     * Null-safe byte array equality: two nulls are equal, one null is not, and otherwise lengths
     * and every byte must match.
     */
    static boolean compare(byte[] b1, byte[] b2)
    {
        // Fast paths for null and identity.
        if (b1 == b2)
        {
            return true;
        }

        if (b1 == null || b2 == null)
        {
            return false;
        }

        // We now know b1 and b2 are both non-null.
        int length = b1.length;
        if (length != b2.length)
        {
            return false;
        }
        for (int i = 0; i < length;)
        {
            if (b1[i] != b2[i++])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * This method gives the Init the SecurityModelEntry for Session specific
     * Attributes
     *
     * @param  session session
     * @param  options protocol options
     * @exception SnmpException SnmpException
     */
    public void init(SnmpSession session, ProtocolOptions options) throws SnmpException
    {
        //not used here
    }



    //helper function to change the errorPDU returned to Versionv1/v2

    private void modifyPDU(SnmpPDU spv3)
    {
        // Replaces each variable that reports an error with a null value, since a v1 PDU cannot
        // carry those exceptions.
        Vector v = spv3.getVariableBindings();
        int l = v.size();
        int noSuchIndex = 0;
        for (int i = 0; i < l; i++)
        {
            SnmpVarBind svb = (SnmpVarBind) v.elementAt(i);
            if (svb.getVariable().getError() != 0)
            {
                if (noSuchIndex == 0)
                {
                    // Error index is 1-based: if the 3rd variable is the first with an error, the
                    // index becomes 3.
                    noSuchIndex = i + 1;
                }
                svb.setVariable(new SnmpNull());
            }
        }
        // An error status set earlier is kept; the PDU is changed only when it had none and some
        // variable reported an error.
        if ((spv3.getErrindex() == 0) && (spv3.getErrstat() == 0) && (noSuchIndex != 0))
        {
            spv3.setErrindex(noSuchIndex);
            // Status 2 is SNMPv1 noSuchName.
            spv3.setErrstat(2);
        }
    }

    private void sendV2TrapForAuthenticationFailure(SnmpSession session, SnmpPDU pdu)
    {
        SnmpPDU snmppdu = new SnmpPDU();

        try
        {
            session.getSnmpAPI();
            // Builds an SNMPv2 notification with the two variables such a notification must start
            // with: uptime, then the trap identifier.
            snmppdu.setCommand((byte) 0xa7);
            snmppdu.setVersion(1);

            String oidString = ".1.3.6.1.2.1.1.3.0";
            SnmpOID oid1 = new SnmpOID(oidString);
            String value = "" + getUpTimeFromPDU(pdu);
            // Uptime is taken from the received PDU, not from this agent; a PDU without it gives
            // 0.
            SnmpVar sVar = SnmpVar.createVariable(value, (byte) 67);
            SnmpVarBind svb1 = new SnmpVarBind(oid1, sVar);
            snmppdu.addVariableBinding(svb1);

            String oidStr = ".1.3.6.1.6.3.1.1.4.1.0";
            SnmpOID oid2 = new SnmpOID(oidStr);
            String value1 = ".1.3.6.1.6.3.1.1.5.5.0";
            SnmpVar sVar1 = SnmpVar.createVariable(value1, (byte) 6);
            SnmpVarBind svb2 = new SnmpVarBind(oid2, sVar1);
            snmppdu.addVariableBinding(svb2);

            // Any failure while building or sending is discarded so authentication still returns
            // -1.
            session.sendNotification(snmppdu);
        } catch (Exception e)
        {
        }
    }

    private void sendV1TrapForAuthenticationFailure(SnmpSession session, SnmpPDU pdu)
    {

        SnmpPDU snmppdu = new SnmpPDU();
        try
        {
            session.getSnmpAPI();
            // A v1 trap carries its data in header fields instead of variable bindings.
            snmppdu.setCommand((byte) 0xa4);
            snmppdu.setVersion(0);
            SnmpOID oid = new SnmpOID(".1.3.6.1.6.3.1.1.5.5.0");
            snmppdu.setEnterprise(oid);
            // The agent address comes from resolving the session peer name; if that fails the trap
            // is dropped silently.
            snmppdu.setAgentAddress(InetAddress.getByName(session.getPeername()));
            // Generic trap 4 is authenticationFailure in SNMPv1.
            snmppdu.setTrapType(4);
            snmppdu.setSpecificType(0);
            snmppdu.setUpTime(getUpTimeFromPDU(pdu));
            session.sendNotification(snmppdu);
        } catch (Exception e)
        {
        }
    }

    private long getUpTimeFromPDU(SnmpPDU pdu)
    {
        long upTime = 0;
        if (pdu.getVersion() == 0)
        {
            // A v1 PDU keeps uptime in a header field; later versions carry it as a variable
            // binding.
            upTime = pdu.getUpTime();
        } else
        {
            SnmpVar upTimeVar = pdu.getVariable(new SnmpOID(".1.3.6.1.2.1.1.3.0"));
            if (upTimeVar != null)
            {
                // Assumes the uptime variable's value is a Long; any other type throws a
                // ClassCastException, which the trap senders catch and discard.
                upTime = ((Long) upTimeVar.toValue()).longValue();
            }
        }
        return upTime;
    }
}
