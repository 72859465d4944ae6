/*
 * Represents one SNMPv3 message around an SnmpPDU, holding the header fields (message ID, maximum
 * size, flags, security model), the context engine ID and name, and a SecurityModelEntry that
 * handles the security parameters. On receive, a byte constructor lets the superclass parse the
 * version. For version 3 it then decodes the header, instantiates the entry class the
 * SecurityProvider names for the decoded model, has the entry decode its parameters, reads the
 * context fields and decodes the PDU header. On send, processMessage fills unset values from the
 * session and lets the entry authenticate the message. After that, encode writes the context
 * fields, the entry's parameters and the header before the superclass finishes. For versions 0 and
 * 1 the constructors and encode leave the work to the superclass.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.snmp.snmp2.usm.USMStats;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Snmp3Message is used to represent SNMPv3  message layer, encapsulating an SnmpPDU.
 *
 */

public class Snmp3Message extends SnmpMessage implements Serializable
{


/** Constant MsgFlags to indicate this is no auth and no priv prevail for this message. */
	public final static byte NO_AUTH_NO_PRIV = (byte)0;

/**
 * Constant MsgFlags to indicate this is binary Auth and no priv prevail for this message.
 */
	public final static byte  AUTH_NO_PRIV = (byte)1;

/**
 * Constant MsgFlags to indicate this is binary Auth and priv prevail for this message.
 */
	public final static byte  AUTH_PRIV = (byte)3;

/**
 * Constant MsgFlags to indicate this is a report PDU.
 */
	public final static byte  REPORT_FLAG = (byte)4;




/**
 * Variable MsgFlags to Indicate what are the prevailing flag for this reply message.
 */
	byte msgFlags = NO_AUTH_NO_PRIV;

	/**
	 * Stores the flag only if it is one of the accepted combinations: 0, 1, 3, 4, or 1 or 3 plus
	 * the report bit (5 and 7). Any other value, such as 2 or 6, is ignored and the previous flags
	 * stay.
	 */
	public void setMsgFlags(byte flag){
		if (flag == NO_AUTH_NO_PRIV||
			flag == AUTH_NO_PRIV	   ||
			flag == AUTH_PRIV	   ||
			flag == REPORT_FLAG)  this.msgFlags=flag;
		if (flag == AUTH_NO_PRIV+REPORT_FLAG		||
			flag == AUTH_PRIV+REPORT_FLAG)  this.msgFlags=flag;

	}

	public byte getMsgFlags(){
	     return msgFlags;
	}

	/**
	 * MessageID to be used to correlate the message with the other entities.
	 */
	int msgID;

	public void setMsgID(int msgid){
	      msgID = msgid;
	}

	public int getMsgID(){
	      return msgID;
	}



	/**
	 * The maximum message size that this entity can accept.
	 * This is calculated by using UDP datagram size
	 * default value is 65507.
	 */
	int msgMaxSize = 65507;

	/**
	 * Values under 484 are raised to 484, so setMsgMaxSize(100) leaves 484; larger values are
	 * stored unchanged with no upper bound.
	 */
	public void setMsgMaxSize(int maxSize){
	        msgMaxSize = maxSize;
			if (msgMaxSize < 484) msgMaxSize = 484;
	}
	public int getMsgMaxSize(){
	        return msgMaxSize;
	}

	    /**
	     * Security-model-specific state for this message, created from the SecurityProvider by the
	     * decoding constructors, setSecurityModel or initSecurityClass, and used by the decode,
	     * encode and authenticate steps.
	     */
	    SecurityModelEntry security;

	/**
	  Retrieves the SecurityModel Entry attached to the message
	*/
	public SecurityModelEntry getSecurity(){
                return security;
        }

	/**
	  Sets the SecurityModel Entry to the message
	*/

	public void setSecurity(SecurityModelEntry sec,int version){
                security = sec;
        }


    byte[] securityName;


	/**
	 * A null name is ignored; otherwise one copy is kept here and a separate copy is pushed to the
	 * entry, so later changes to the caller's array affect neither.
	 */
	void setSecurityName(byte[] name){
		if (name != null)
		{
			securityName  = (byte[]) name.clone();
			if(security != null)
				security.setSecurityName((byte[]) name.clone());
		}
	}
	    /**
	     * When no name was set, it falls back to the entry's name and caches that in this message;
	     * a copy is returned so callers cannot alter the cached array.
	     */
	    byte[] getSecurityName(){
		if (securityName == null )  {
			if (security == null) return null;
			securityName = security.getSecurityName();
			if (securityName == null) return null;
		}
		return (byte[]) securityName.clone();
	}

	byte[] contextID;
	void setContextID (byte[] value)
	{
		// A null value is stored as an empty array, so a later getContextID has an array to clone.
		if (value != null) contextID = (byte[])value.clone();
		else contextID = new byte[0];
	}
	byte[] getContextID(){
		return (byte[])contextID.clone();
	}

	byte[] contextName;
	void setContextName (byte[] value)
	{
		if (value != null) contextName = (byte[])value.clone();
		else contextName = new byte[0];
	}
	byte[] getContextName(){
		return (byte[])contextName.clone();
	}

	/**
	 * Defaults to 3; setSecurityModel replaces the entry when this changes, and the decoding
	 * constructors overwrite it from the received header.
	 */
	int securityModel = 3;
	/**
	 * provider and API are transient and therefore null after deserialization; setSecurityModel
	 * then skips creating an entry until setSecurityProvider is called again.
	 */
	transient SecurityProvider provider;
	transient SnmpAPI API;
	/**
	 * Rebuilds the entry only when the model changes or no entry exists yet, and only if a
	 * provider is set. Element 1 of the provider's class names for the model is instantiated
	 * reflectively; an unknown model bumps the unknown-models counter and clears the entry.
	 * Creation errors are wrapped in SnmpException but caught below and only logged, so this
	 * method does not throw, and the old entry stays while securityModel already holds the new
	 * value.
	 */
	void setSecurityModel(int version) {
		if (version <= 0 || version > Integer.MAX_VALUE ) return;
		if (version != securityModel || (version == securityModel && security == null))
		{
			securityModel=version;
			if (provider != null)
			{
				try
				{
					String[] classes = provider.getClassNames(version);
					if (classes == null)
					{
						SnmpGroup.snmpUnknownSecurityModels++;
						security = null;
					}
					else
					{
						try
						{
							Class cls = Class.forName(classes[1]);
							this.security =(SecurityModelEntry) cls.newInstance();
						}
						catch (ClassNotFoundException cnfe){
							throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+cnfe);
						}catch (InstantiationException ie){
							throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
						}catch (IllegalAccessException iae){
							throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
						}
					}
				}
				catch (Exception e)
				{
					SnmpAPI.logErrorMessage(SnmpUtils.getString("Exception in creating securityModel Entry"));
				}
			}
		}
	}

	public int getSecurityModel()
	{
		return securityModel;
	}

	public void setSecurityProvider (SecurityProvider provider)
	{
		this.provider = provider;
	}

	public SecurityProvider getSecurityProvider ()
	{
		return provider;
	}

	/************************************************************************
 	*  Now the variables for the SnmpMessage which has information that are  *
 	*                    Encoded and  Constructed                           *
 	*************************************************************************/

    /**
      Construct a Snmp3Message to be serialised out. Use this method if You would wish to send
      received requests back having constructed the PDU. Or may be can be used to
      send a request to another speaker.
    */

    public  Snmp3Message() {
      // init leaves both context fields as empty arrays rather than null.
      init();
    }

    /**
      Constructs a Snmp3Message encapsulating the given PDU to be encoded.
    */
    Snmp3Message(SnmpPDU pduobj)
    {
        super(pduobj);
      init();
    }

	/**
	 * Gives the context fields non-null starting values; on the receive path
	 * decodeMsgSecurityParams later replaces them with the decoded arrays.
	 */
	void init(){
    	contextID = new byte[0];
		contextName = new byte[0];
    };

    /* If you would wish to Encode/decode variables yourself use ASNParser
    */

    public ASN1Parser getASNParser (){return this.asnParser;}
	public SnmpAPI getAPI (){
		return this.API;
	}

    /**
      Construct a Snmp3Message from data recieved. Use this Constructor if  You would wish
      to simply Parse and Constructs a PDU to be processed accessed But an additional SecurityProvider entry
	   *needs to be given*
    */
    public Snmp3Message (byte[] data, SecurityProvider prov)
            throws SnmpException
    {
			// The superclass constructor sets msgVersion, which selects the branch below; the
			// version 3 steps go on reading through the same asnParser.
			super(data);
			init();
			switch (msgVersion)
			{
				// The provider must be set before decodeMsgHeader, which asks it whether the
				// decoded security model is supported.
				case 3 :this.provider=prov;
									decodeMsgHeader();
									// A null class-name array leaves security null; otherwise
									// element 1 names the entry class to create.
									String[] classNames = provider.getClassNames(securityModel);
									/*
									* Checking for the constructed classes.
									* Since the following classes are created one should
									* take care that these multiple instances, may not
									* interfere with each other.
									*/
									if  (classNames == null)
									{
                                                                                            security = null;
									}
									else
									{
                                                                            try
                                                                            {
                                                                                Class cls = Class.forName(classNames[1]);
                                                                                this.security = (SecurityModelEntry)cls.newInstance();
                                                                            }
                                                                            catch (ClassNotFoundException cnfe)
                                                                            {
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry")+" "+cnfe);
                                                                            }
                                                                            catch (InstantiationException ie){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
                                                                            }
                                                                            catch (IllegalAccessException iae){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
                                                                            }
                                                                        }
									// No session is available in this constructor, so the entry
									// decodes its parameters with a null session.
									decodeMsgSecurityParams(null); // as the session is only passed as it is
									// The PDU header is decoded only after the context engine ID
									// and context name have been read.
									pdu.decode_hdr();
									break;

				// Versions 0 and 1 need nothing beyond the superclass parse; every other version
				// besides 3 is rejected.
				case 1 :
				case 0 : break;
				default: throw new SnmpException(SnmpUtils.getString("Parse Error: Wrong SNMP Version: ")+" "+msgVersion);

        }
     }

    /**
     * Decodes as the provider constructor does, except that the remote host is stored in the PDU
     * before the entry decodes its parameters, so it is already set during that step.
     */
    public Snmp3Message (byte[] data, SecurityProvider prov, String host)
	throws SnmpException
    {
			super(data);
			init();
			switch (msgVersion)
			{
				case 3 :this.provider=prov;
									decodeMsgHeader();
									String[] classNames = provider.getClassNames(securityModel);
									if  (classNames == null)
									{
                                                                                            security = null;
									}
									else
									{
                                                                            try
                                                                            {
                                                                                Class cls = Class.forName(classNames[1]);
                                                                                this.security = (SecurityModelEntry) cls.newInstance();
                                                                            }
                                                                            catch (ClassNotFoundException cnfe){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry")+" "+cnfe);
                                                                            }
                                                                            catch (InstantiationException ie){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
                                                                            }
                                                                            catch (IllegalAccessException iae){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
                                                                            }
                                                                        }
									pdu.setRemoteHost(host);
									decodeMsgSecurityParams(null); // as the session is only passed as it is
									pdu.decode_hdr();
									break;

				case 1 :
				case 0 : break;
				default: throw new SnmpException(SnmpUtils.getString("Parse Error: Wrong SNMP Version: ")+" "+msgVersion);

        }
     }


    /**
      Construct a Snmp3Message from data recieved. Use this Constructor if  You would wish
      to simply Parse and Constructs a PDU to be processed
    */
    public Snmp3Message (byte[] data)
            throws SnmpException
    {
			// This constructor does not call init, so contextID and contextName stay null unless
			// the version 3 path decodes them.
			super(data);
			switch (msgVersion)
			{
				case 0 :
				case 1 : break;
				case 3 :
											// The session is taken from the current thread. When
											// parsing does not run on an SnmpSession thread, a
											// version 3 message keeps only what the superclass
											// parsed, with no header or security decoding.
											Thread athread = Thread.currentThread();
											if(!(athread instanceof SnmpSession)) break;
											SnmpSession sess= (SnmpSession) athread;
											this.API = sess.API;
								// Both the provider and the class-name lookup come from the
								// session's API.
								this.provider = API.getSecurityProvider();
								decodeMsgHeader();
									String[] classNames = API.securityProvider.getClassNames(securityModel);
									if  (classNames == null)
									{
                                        security = null;
									}
									else
									{
                                        try
                                        {
                                            Class cls = Class.forName(classNames[1]);
                                            this.security = (SecurityModelEntry) cls.newInstance();
                                        }
                                        catch (ClassNotFoundException cnfe){
                                            throw new SnmpException(SnmpUtils.getString("could not create the entry ")+" "+cnfe);
                                        }
                                        catch (InstantiationException ie){
                                            throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
                                        }
                                        catch (IllegalAccessException iae){
                                            throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
                                        }
                                    }
									decodeMsgSecurityParams(sess); // as the session is only passed as it is
									pdu.decode_hdr();
									break;
				default: throw new SnmpException(SnmpUtils.getString("Parse Error: Wrong SNMP Version: ")+" "+msgVersion);

        }
     }
	 /**
	  * Works like the session-thread constructor, but also copies the remote endpoint from the
	  * given options into the PDU before the security parameters are decoded.
	  */
	 public Snmp3Message (byte[] data, ProtocolOptions opt)
            throws SnmpException
    {
			super(data);
			switch (msgVersion)
			{
				case 0 :
				case 1 :  break;
				case 3 :
											Thread athread = Thread.currentThread();
											if(!(athread instanceof SnmpSession)) break;
											SnmpSession session = (SnmpSession) athread;
											API = session.API;
									this.provider = API.getSecurityProvider();
									decodeMsgHeader();
									String[] classNames = API.securityProvider.getClassNames(securityModel);
									if  (classNames == null)
									{
                                                                                            security = null;
									}
									else
									{
                                                                            try
                                                                            {
                                                                                Class cls = Class.forName(classNames[1]);
                                                                                this.security = (SecurityModelEntry) cls.newInstance();
                                                                            }
                                                                            catch (ClassNotFoundException cnfe){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+cnfe);
                                                                            }
                                                                            catch (InstantiationException ie){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
                                                                            }
                                                                            catch (IllegalAccessException iae){
                                                                                throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
                                                                            }
                                                                        }
									 // For UDP and SAS options the address or host and the port
									 // are copied straight into the PDU fields; any other options
									 // type goes through setProtocolOptions.
									 if(opt instanceof UDPProtocolOptions){
										UDPProtocolOptions options = (UDPProtocolOptions)opt;
										this.getPDU().remoteAddress = options.getRemoteAddress();
										this.getPDU().remotePort = options.getRemotePort();
										this.getPDU().protocolOptions = options;
									}else if(opt instanceof SASProtocolOptions){
										SASProtocolOptions options = (SASProtocolOptions)opt;
										this.getPDU().remoteHost= options.getRemoteHost();
										this.getPDU().remotePort = options.getRemotePort();
										this.getPDU().protocolOptions = options;
									}else{
									this.getPDU().setProtocolOptions(opt);
									}
									try{
									decodeMsgSecurityParams(session); // as the session is only passed as it is
									}catch(Exception e){
										// A decryption failure reported with exactly this message
										// text, on a USM message with the reportable bit set,
										// triggers a decryption report to the sender, but only if
										// the message still authenticates with result 0.
										// Afterwards the error is rethrown as SnmpException
										// carrying the original message.
										if(e.getMessage() != null && (e.getMessage().indexOf("Decryption failed : java.lang.NullPointerException"))!= -1 &&
												( getSecurity() instanceof USMUserEntry) &&
												((getMsgFlags() & 4)==4)){
											//Sending decryption report PDU when authentication succeeded (0)
											 if(security.authenticateReceivedMessage(this,session) == 0) sendReportMessage(session);
										}
										throw new SnmpException(SnmpUtils.getString(e.getMessage()));
									}
									pdu.decode_hdr();
									break;
				default: throw new SnmpException(SnmpUtils.getString("Parse Error: Wrong SNMP Version: ")+" "+msgVersion);

        }
     }

    /**
     * Copies this message's state into msg, not the other way round. Arrays are cloned and the
     * entry is duplicated through its own copy method; the PDU and the provider are not copied.
     */
    void copy (Snmp3Message msg)
    {
		msg.msgVersion = this.msgVersion;
		msg.messageVersion = this.messageVersion;
		msg.community = this.community;
		msg.writeCommunity = this.writeCommunity;
		msg.communityEnc = this.communityEnc;
		msg.isDebug = this.isDebug;
		msg.alwaysEncode = this.alwaysEncode;
		msg.API = this.API;

                msg.msgFlags=this.msgFlags;

                msg.msgID = this.msgID;

                msg.msgMaxSize = this.msgMaxSize;

                msg.securityModel = this.securityModel;
                if (this.contextID !=null)
                    msg.contextID = (byte []) this.contextID.clone();
                if (this.contextName !=null)
                    msg.contextName = (byte []) this.contextName.clone();
                if (this.securityName != null)
                    msg.securityName = (byte[])securityName.clone();
                if (this.security != null)
                msg.security = this.security.copy();
    }

	/**
	 * Reads the v3 header sequence in wire order: message ID (also stored as the PDU request ID),
	 * maximum size, flags and security model, using only the first flags octet. A read past the
	 * data, for example an empty flags octet string, raises ArrayIndexOutOfBoundsException and is
	 * rethrown as a parse error.
	 */
	private void decodeMsgHeader() throws SnmpException
		{

			 try {
                  if (!asnParser.isMessageSequence ())
						throw new SnmpException(SnmpUtils.getString
							("Parse Error: Incorrect HeaderData"));

                  asnParser.decodeLength ();

                  if (!asnParser.isInteger ())
						throw new SnmpException(SnmpUtils.getString
							("Parse Error: Decoding message id."));

				  pdu.reqid = msgID = asnParser.decodeInteger ();

				  if (!asnParser.isInteger()) throw new SnmpException(SnmpUtils.getString
						("Parse Error: Decoding message max size."));
				  msgMaxSize = asnParser.decodeInteger();

				  if (!asnParser.isOctetString()) throw new SnmpException(SnmpUtils.getString
						("Parse Error: Decoding message Flags."));
				  msgFlags = asnParser.decodeOctetString()[0];
			   // 0x02 and 0x06 set the privacy bit without the authentication bit (AUTH_PRIV is 3
			   // and AUTH_NO_PRIV is 1); that combination is rejected and counted as an invalid
			   // message.
			   if (msgFlags == (byte)0x06 || msgFlags == (byte)0x02) {
                            SnmpGroup.snmpInvalidMsgs++;
                            throw new SnmpException(SnmpUtils.getString("ParseError: Decoding message Flags."));
			}

				  if (!asnParser.isInteger()) throw new SnmpException(SnmpUtils.getString
						("Parse Error: Decoding message SecurityModel."));
				  securityModel = asnParser.decodeInteger();
							// An unsupported model is counted and rejected here, before any entry
							// class is looked up, so provider must be non-null at this point.
							if (!provider.isSupportedSecurityModel(securityModel))
							{
                                                            SnmpGroup.snmpUnknownSecurityModels++;
                                                            throw new SnmpException(SnmpUtils.getString(" Parse Error : Unsupported security model"));

							}

              }
			  catch (ArrayIndexOutOfBoundsException error)
					{
                    		throw new  SnmpException(SnmpUtils.getString
								("Parse Error: unrecognized SNMP message"));
			  }
		}

	/**
	 * After the entry consumes its security parameters, the parser must be at the scoped PDU
	 * sequence. Anything else counts as bad scoped data: a USM entry with the reportable bit whose
	 * message authenticates with result 0 first sends a decryption report, then the call fails
	 * with the user name in the text.
	 */
	private void decodeMsgSecurityParams(SnmpSession sess) throws SnmpException
		{
			 try
			 {

                security.decodeMsgSecurityParams(this, sess, asnParser);
                if (!asnParser.isMessageSequence())
                {
                	if(getSecurity() instanceof USMUserEntry){
                		if(((getMsgFlags() & 4)==4) && security.authenticateReceivedMessage(this,sess) == 0){
                		//Sending decryption report PDU
                			sendReportMessage(sess);
                			}
                	} 
                	// The user name is read from the security entry, whatever its model.
                	throw new SnmpException(SnmpUtils.getString("Parse Header: Incorrect Scoped data :: UserName="+new String(security.getSecurityName()) ));
				}

                // The context engine ID comes before the context name inside the scoped PDU, and
                // both replace the values set by init.
                asnParser.decodeLength();
                if (!asnParser.isOctetString()) throw new SnmpException(SnmpUtils.getString
                    ("Parse Header: Incorrect Context Id"));
                contextID = asnParser.decodeOctetString();
                if (!asnParser.isOctetString()) throw new SnmpException(SnmpUtils.getString
                    ("Parse Header: Incorrect Context Name"));
                contextName= asnParser.decodeOctetString();

             }
			 catch (ArrayIndexOutOfBoundsException error)
            {
                throw new  SnmpException(SnmpUtils.getString("Parse Error: unrecognized SNMP message"));

            }
        }

	/**
	 * Version 3 writes the security parameters and then the header; if the entry cannot encode its
	 * parameters, nothing more is encoded and false is returned. The superclass encode runs last
	 * for versions 0, 1 and 3, while unknown versions are logged and rejected.
	 */
	boolean encode(SnmpSession session) {
		switch (msgVersion)
		{
			case 0 :
			case 1 : break;
			case 3 : //encode wholeMsg
										  if (!encodeMsgSecurityParams(session)) return false;
                                                                                                  encodeMsgHeader();
										  break;
			default : SnmpAPI.logErrorMessage(SnmpUtils.getString("Encode Error: Wrong SNMP Version: ")+" "+msgVersion);
					  return false;
		}
		return super.encode(session);
	}

	/**
	 * Once the version is written, an entry is handed the encoded message only when the
	 * authentication bit is set; flags 0 and 4 skip this step.
	 */
	void encodeMsgVersion()
	{
		super.encodeMsgVersion();
		if (msgVersion == 3)
		{
			if ((msgFlags&Snmp3Message.AUTH_NO_PRIV) != 0)
			{
				security.processEncodedMsg(this,asnParser);
			}
		}
	}

	// Report, v1 trap, v2 trap and response PDUs are not reportable
	private  boolean isReportable(){
        if(pdu.command  == -88  ||
           pdu.command  == -92 ||
           pdu.command  == -89  ||
           pdu.command  == -94) return false;
           return true;
    }

	/**
	 * Fields are written as security model, flags, maximum size and message ID, the reverse of the
	 * order decodeMsgHeader reads them, and are then wrapped in a sequence from the bookmark; keep
	 * the two orders mirrored when changing the header.
	 */
	private  void encodeMsgHeader( ){
		printLog(pdu,"Encoding message header");
 		 asnParser.setBookMark();
 		 asnParser.encodeInt(securityModel);
 		 byte [] buff = new byte [1];
 		 // The reportable bit comes from the PDU type, not from the stored flags: flags 3 on a
 		 // request go out as 7, and flags 7 on a response go out as 3. The msgFlags field itself
 		 // is not changed.
 		 buff[0] = msgFlags;
        /* When sending a response to a message other than Report Message reportable flag must be set, so
            that USM UserEntry stats can be updated correctly.
            Also note that reportable Flag is used for other impt. purposes too.
        */
        if(isReportable())
 		    buff[0] |=  REPORT_FLAG;
         else buff[0] &= ~REPORT_FLAG;
 		 asnParser.encodeOctets(buff,1);

 		 asnParser.encodeInt(msgMaxSize);
 		 asnParser.encodeInt(msgID);
		 asnParser.encodeSequence(asnParser.bookMark);
		printLog(pdu,"Encoding message header completed");
  }

   /**
    * An empty or null context engine ID defaults to the entry's engine ID, and that value is kept
    * in this message. The context name is written before the ID, the reverse of the decode order,
    * and both are wrapped in a sequence before the entry adds its own parameters; a false result
    * from the entry stops encoding.
    */
   private boolean encodeMsgSecurityParams (SnmpSession sess){
		printLog(pdu,"encodeMsgSecurityParams started");
  		if (contextID == null || contextID.length == 0 ) contextID  = security.getEngineID();
  		if (contextName == null) contextName = new byte[0];
  		asnParser.encodeOctets(contextName,contextName.length);
   		asnParser.encodeOctets(contextID,contextID.length);
   		asnParser.encodeSequence();
   		if (!security.encodeMsgSecurityParams(this,sess.API,asnParser)) {
		printLog(pdu,"encodeMsgSecurityParams completed one");
   				return false;
   		}
		printLog(pdu,"encodeMsgSecurityParams completed two");
   		return true;
  	 }

	boolean authenticationFailed = false;
	public boolean isAuthenticationFailed() {
		return authenticationFailed;
	}
  
	/**
	 * Returns -3 for versions 0 and 1, the entry's result for version 3, and -1 for any other
	 * version. A negative result sets authenticationFailed, and no code in this class sets it back
	 * to false.
	 */
	int authenticate(SnmpSession session) {
		int ret = -1;
		switch (msgVersion) {
			case 0:
			case 1:
				ret = -3;
				break;

			case 3:
				printLog(pdu,"Going to authenticateReceivedMessage ");
				ret =
				security.authenticateReceivedMessage(this, session);
				printLog(pdu,"completed authenticateReceivedMessage");
				if (ret < 0)
					authenticationFailed = true;
				break;
			default:
				ret = -1;
				authenticationFailed = true;
				break;
		}
		return ret;
	}
  
	/**
	 * Builds one log line from the session ID of the PDU's protocol options, the request tag and
	 * ID, and a timestamp, so p.protocolOptions must be set. The line goes to the debug log when
	 * level 1 is enabled, and always to debugPrint with priority 0 and disLog true.
	 */
	private void printLog(SnmpPDU p,String msg){

		String log = getMessageTag(p.getVersion())+p.requestID,
		message =  new StringBuffer("")
		.append(SnmpUtils.getString("Snmp3Message :: Host : "))
		.append(" ").append(p.protocolOptions.getSessionId()).append(" ")
		.append(log).append(". ")
		.append(SnmpUtils.getString("Log Time:"))
		.append(" ").append(getDate()).append(SnmpUtils.getString(". Log Message:"))
		.append(" ").append(msg).append("\n")

		.toString();
		 if(SnmpAPI.isDebugLog(1))
			 SnmpAPI.debugLogging("printRecvdPkt","SnmpSess",message);
		debugPrint(message,0,true);
	}
 	private void debugPrint(String msg,int priority,boolean disLog){
		if(disLog){
			debugSyncSend(msg,priority);
			return;
		}
		System.out.println(msg+" :::: "+priority);
	}
	/**
	 * With priority 0, which is all printLog ever passes, the message goes to
	 * SnmpAPI.debugPrintHigh even when log clients are registered.
	 */
	private void debugSyncSend(String msg,int priority){
		if(priority != 0 && LogManager.getLogClients() != null){
			LogManager.logMessage(msg,priority);
		}else
			SnmpAPI.debugPrintHigh(msg);
	}
	private String messageTag = null;
	/**
	 * The tag is computed once and cached. If the first call passes version 3, every later call
	 * returns the message ID tag whatever version it is given.
	 */
	private String getMessageTag(int version){
		if(messageTag == null){
			messageTag = "RequestID:";
			if(version == 3)
				messageTag = "MessageID:";
			messageTag = SnmpUtils.getString(messageTag)+" ";
		}
		return messageTag;
	}
	private SimpleDateFormat dateFormat = null;

	/**
	 * The formatter is created on first use and then reused for every later timestamp of this
	 * message.
	 */
	private String getDate(){
		if(dateFormat == null)
			dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss:SSS z yyyy");
		return dateFormat.format(new Date());
	}

    /**
     * Prepares an outgoing message from its session. Versions 0 and 1 return at once unless the
     * API's community authentication flag is on. Otherwise a missing entry is created, and an
     * unset security name, an empty context name and a zero message ID are filled from the
     * session; response and report PDUs keep their existing ID. The final ID becomes the PDU
     * request ID before the entry authenticates the message, and an entry failure is rethrown with
     * the user name.
     */
    void processMessage (SnmpSession session)
            throws SnmpException
    {

		 printLog(pdu,"Going to processMessage ");
	 	 if  ((msgVersion==0 || msgVersion == 1) && !session.getSnmpAPI().commAuthFlag)
		 {

					   return ;
         }
		 if (security==null) {
					 initSecurityClass(session);
		 }
		 if (security.getSecurityName() == null)
				security.setSecurityName(session.userName);

	/**
	*  All Unset data in session member is copied to this message
        */
		 if (contextName == null || contextName.length == 0)
		 		contextName = session.contextName;

		 // response and report PDUs keep their message ID
		 if (msgID == 0 && pdu.command != -94 && pdu.command != -88)
                     msgID = session.API.genMsgID();
		 pdu.requestID = msgID;
		 API  = session.API;
		 try {
			security.authenticateMessageToSend(this, session);
		} catch (SnmpException sae) {
			throw new SnmpException(SnmpUtils.getString("Failed to authenticate the SecurityParameters for user ")
					+" "+new String(security.getSecurityName())+" "+sae.getMessage());
		}
		printLog(pdu,"processMessage completed");
	}

/*
* There by instantiating the execution had been save from the error that would come
* there by for each time when sending out the request, this will avoid the error!!!!!!
*/


	private void initSecurityClass(SnmpSession session)
	throws SnmpException
	{
		// Unlike setSecurityModel, this throws when the provider has no class for the model, and
		// it copies any security name already set on the message into the new entry.
		String[] classNames = session.API.securityProvider.getClassNames(securityModel);
		if  (classNames == null)
		{
                            security = null;
			    throw new SnmpException(SnmpUtils.getString("could not create the entry "));
		}
		else
		{
                    try
                    {
                        Class cls = Class.forName(classNames[1]);
                        this.security = (SecurityModelEntry) cls.newInstance();
                    }
                    catch (ClassNotFoundException cnfe){
                        throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+cnfe);
                    }
                    catch (InstantiationException ie){
                        throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+ie);
                    }
                    catch (IllegalAccessException iae){
                        throw new SnmpException(SnmpUtils.getString("could not create the entry ") +" "+iae);
                    }
                 }

		 if(securityName != null)security.setSecurityName((byte[])securityName.clone());

	}

	
	/**
	 * Turns the received message's own PDU into a report. Every variable binding is removed by
	 * deleting index 0 size times, and security is lowered to noAuthNoPriv on both the message and
	 * the entry. The command becomes report, and a single binding carries the decryption error
	 * counter under the fixed OID below. The report is sent through the session, and a send
	 * failure becomes SnmpException.
	 */
	private void sendReportMessage(SnmpSession session) throws SnmpException{
		SnmpPDU p = getPDU();
		int size = p.getVariableBindings().size();
		for(int i=0; i < size; i++)	p.removeVariableBinding(0); 
		setMsgFlags(NO_AUTH_NO_PRIV);
		getSecurity().setSecurityLevel(NO_AUTH_NO_PRIV);
		// report PDU
		p.setCommand((byte) -88);
		USMStats dummy = new USMStats();
		dummy.incrDecryptionErrors();
		SnmpCounter count = new SnmpCounter(USMStats.getDecryptionErrors());
		SnmpOID oid = new SnmpOID(".1.3.6.1.6.3.15.1.1.6.0");
		p.addVariableBinding(new SnmpVarBind(oid,count));
		try{
			 session.send(p);
		}catch(Exception ex){
			throw new SnmpException(SnmpUtils.getString("Could not send a Decryption report PDU")+" "+ex);
		}
	}

}
