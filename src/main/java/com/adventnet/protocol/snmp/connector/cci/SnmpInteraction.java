package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciIndexedRecord;
import com.adventnet.protocol.connector.cci.CciInteraction;
import com.adventnet.protocol.connector.cci.InteractionListener;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.utils.SnmpDecoder;
import com.adventnet.utils.LogInterface;

import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
* This class implements SnmpInteraction which has the responsibility of
* integrating the SnmpConnection and the Input, Output Records (either
* SnmpRequestRecord and SnmpResponseRecord or just IndexedRecord). <br>
* It understands what functions can be performed on the connection and
* executes them accordingly.
* 
* @see SnmpInteractionSpec
* @see SnmpConnection
*/
public class SnmpInteraction extends CciInteraction implements LogInterface 
{

  /**
  * The protocol specific connection handler
  */
  private SnmpConnection snmpConnection;

  /**
  * The helper handler for various operations
  */
  private SnmpOperations snmpOps;

  private int interactionFilterType;

  /**
   * If an exception occurs, it acts as the helper
   */
  private SnmpRAUtils snmpRAUtils = null;  

  /**
  * Creates a new SNMP Interaction instance
  * 
  * @param snmpConn
  *                  the protocol specific connection handler
  * @exception ResourceException
  */
  SnmpInteraction(SnmpConnection snmpConn) throws ResourceException {
    // Keeps the connection so getConnection can hand it back and dbg can build a decoder from its
    // security provider.
    this.snmpConnection = snmpConn;
    snmpOps = new SnmpOperations(this, snmpConn);
    // A named logger is used for the FINE trace of each function name and for the throwing record
    // when an SNMP call fails.
    out = Logger.getLogger("SNMPOUT");
    if(out == null) {
      out = Logger.getLogger("global");
    }
  }

  /**
  * returns the SnmpConnection
  * 
  * @return SnmpConnection
  */
  public Connection getConnection() {
    return snmpConnection;
  }

  /**
  * Removes the debug log client registered by this interaction, if any
  * @exception ResourceException
  */
  public void close() throws ResourceException {
    if (logclient > 0)
	com.adventnet.utils.LogManager.removeLogClient(logclient);
  }

  /**
  * This method supports small asynchronous microflows.
  * 
  * @param interactionListener
  *                  the interaction response listener
  */
  public void setInteractionListener(InteractionListener interactionListener)
      throws ResourceException
  {
    super.setInteractionListener(interactionListener);
    // The superclass listener is stored before the callbacks are registered, so async events
    // arriving at once find a listener in place.
    snmpOps.addCallbackListeners();
  }

  /*
   * Indicates "asynchronous" microflow aborted. Callback listener stops's listening for async events
   */
  public void removeInteractionListener(){
    super.removeInteractionListener();
    snmpOps.removeCallbackListeners();
  }


  /**
  * This method executes the specified SNMPInteraction. The output is given
  * back proper values in the outputRecord.
  * 
  * @param ispec
  *                  the SNMPInteractionSpec having the functionName and
  *                  other information
  * @param input
  *                  the input Record containing the values which is needed
  *                  for this method
  * @return boolean the output is returned in "output parameter" that is
  *         send from the calling method
  * @exception ResourceException
  *                      any Protocol specific problems are found
  */
  public boolean execute(InteractionSpec ispec, Record input, Record output)
      throws ResourceException
  {
    // The debug text is reset on every call, so a returned record carries only the decoded dumps
    // of this one execution.
    decoderString = "";
    if (((SnmpInteractionSpec)ispec).isDebug()){
	// A log client is registered once and reused, so repeated debug calls do not register this
	// object again.
	if (com.adventnet.utils.LogManager.getLogClient(logclient)==null)
	    logclient = com.adventnet.utils.LogManager.addLogClient(this);
    }

    // With debug off a registered client is removed, but logclient keeps its old number and the
    // next debug call first checks whether that number is still known.
    if (!((SnmpInteractionSpec)ispec).isDebug()){
	if (logclient >0)
	    com.adventnet.utils.LogManager.removeLogClient(logclient);
    }

    //Hard coded to true
    boolean bool = true;
    SnmpInteractionSpec snmpISpec = (SnmpInteractionSpec) ispec;
    // COLUMN_WALK is rewritten on the shared spec itself, so the caller's spec reads TABLE_GET
    // after this call.
    if (snmpISpec.getFunctionName().equals("COLUMN_WALK")) {
      snmpISpec.setFunctionName("TABLE_GET");
    }
    snmpOps.setInputRecord(input);
    snmpOps.setInteractionSpec(snmpISpec);
    snmpOps.setDebug(snmpISpec.isDebug());
    snmpOps.setLogClient(logclient);
    
    String functionName = snmpISpec.getFunctionName();
    int ILInteractionVerb = snmpISpec.getInteractionVerb();

    // Verbs 5 and 6 are the only ones that may pass a null input; every other verb needs a record
    // so the OID instances can be assembled.
    if ((ILInteractionVerb != 5) &&
					(ILInteractionVerb != 6)) {
      if (input == null) {
        throw new ResourceException("The input record is null.");
      }
     
      // The two ENHANCED_AUGMENT functions skip instance assembly; their table operations take the
      // input as it was given.
      if (!functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK") && !functionName.equals("ENHANCED_AUGMENT_TABLE_GET")) {
        snmpOps.assembleOIDInstances(input);
      }
    }

    try {
      out.log(Level.FINE, "SnmpInteraction: functionName={0}",
          functionName);
      if(functionName.equals("GET") || functionName.equals("GETNEXT") ||
              functionName.equals("GETBULK") || functionName.equals("SET")) {
        // For plain GET, GETNEXT, GETBULK and SET only verbs 1 and 4 send anything; any other verb
        // returns true with the output left untouched.
        if(ILInteractionVerb == 1) {
          snmpOps.syncSend(input, output);
        } else if (ILInteractionVerb == 4) {
          snmpOps.send(input, output);
        }
      } else if (functionName.equals("INFORM")) {
		snmpOps.sendInform(input, output);
      } else if (functionName.equals("INFORM_ACK")) {
		snmpOps.sendInformAck(input, output);
      } else if(functionName.equals("GET_COMPLETE")) {
        snmpOps.getComplete(input, output);
      } else if(functionName.equals("TABLE_GET")) {
        snmpOps.tableGet(input, output);
      } else if(functionName.equals("AUGMENT_TABLE_GET")) {
        snmpOps.tableGet(input, output);
      } else if(functionName.equals("ENHANCED_AUGMENT_TABLE_GET")) {
        snmpOps.tableGet(input, output);
      } else if(functionName.equals("TABLEGET_GETBULK")) {
        snmpOps.tableGetBulk(input, output);
      } else if(functionName.equals("AUGMENT_TABLE_GETBULK")) {
        snmpOps.tableGetBulk(input, output);
      } else if(functionName.equals("ENHANCED_AUGMENT_TABLE_GETBULK")) {
        snmpOps.tableGetBulk(input, output);
      } else if(functionName.equals("PARTIAL_SET")) {
        snmpOps.partialSet(input, output);
      } else if(functionName.equals("TABLE_ROW_CREATE")) {
        snmpOps.tableRowCreate(input, output);
      } else if(functionName.equals("TRAP_REGISTRATION")) {
        // TRAP_REGISTRATION only changes the trap flag for verbs 5 and 6 and sends nothing.
        if (ILInteractionVerb == 5) 
	    snmpOps.setTrapRegistered(true);
	if (ILInteractionVerb == 6) 
	    snmpOps.setTrapRegistered(false);
      } else {
        throw new ResourceException("Invalid function name: " + 
                                         functionName);
      }
    } catch(SnmpException snmpe) {
      out.throwing("SnmpInteraction", null, snmpe);
      // The helper is created on first failure and then reused; it always throws, so the return
      // below is reached only on success.
      if (snmpRAUtils == null) {
        snmpRAUtils = new SnmpRAUtils();
      }
      snmpRAUtils.throwResourceException(snmpe);
    }
    // Always true; failures are reported only by exception.
    return bool;
  }
 
  /**
  * This method executes the specified SNMPInteraction. The output is returned
  * by the function.
  * 
  * @param ispec
  *                  the SNMPInteractionSpec having the functionName and
  *                  other information
  * @param input
  *                  the input Record containing the values which is needed
  *                  for this method
  * @return Record the output record
  * @exception ResourceException
  */
  public Record execute(InteractionSpec ispec, Record input)
      throws ResourceException 
  {
    Record output = null;
    if (input != null) {
      // An indexed-record input gets an indexed-record output; any other input, or none, gets a
      // response record whose table takes its fetch size from the spec.
      if (input.getRecordName().equals("PROTOCOL_INDEXED_RECORD")) {
        output = new CciIndexedRecord();
      } else {
 	SnmpResponseRecord srec = new SnmpResponseRecord();
	SnmpTableRecord trec = (SnmpTableRecord)srec.getTabularData(); 
	trec.setFetchSize(((SnmpInteractionSpec)ispec).getFetchSize());
	output = srec;
      }
    } else {
	SnmpResponseRecord srec = new SnmpResponseRecord();
	SnmpTableRecord trec = (SnmpTableRecord)srec.getTabularData(); 
	trec.setFetchSize(((SnmpInteractionSpec)ispec).getFetchSize());
	output = srec;
    }
    execute(ispec, input, output);
   // Only response records carry the debug text; for an indexed-record output the decoded dumps
   // are dropped.
   if (output instanceof SnmpResponseRecord)
	((SnmpResponseRecord)output).setDebugMessage(decoderString);
    return output;
  }

  /**
  * Does nothing.
  */
  public void clearWarnings() {
  }

  /**
  * No warnings are supported.
  * 
  * @return null
  */
  public ResourceWarning getWarnings() {
    return null;
  }

  /**
   * This method gets the actual SnmpInteractionFilter class. It creates the
   * instance of the class and returns.
   * @return Object -the actual filter class object
   * @exception ResourceException
   */
  Object getInteractionFilter() throws ResourceException {
    Object obj = null;
    // With no class name set this returns null and throws nothing.
    String interactionClassName = getUserInteractionClassName();
    if (interactionClassName != null) {
      try {	
        Class classObj = Class.forName(interactionClassName);
	obj = classObj.newInstance();
      } catch(Exception e) {
        if (snmpRAUtils == null) {
          snmpRAUtils = new SnmpRAUtils();
        }
        snmpRAUtils.throwResourceException(e);
      }
    }
    return obj;
 }

 public void err(String err) {
 }

 public void out(String out) {
 }

 transient private LogManager logMgr;
 transient private Logger out;

 private String decoderString;

 /**
  * Decodes the hex dumps found in the debug message and appends the
  * decoded result (or the decoder error) to the debug string.
  */
 public void dbg(String entireMessage)
 {
    if (entireMessage != null) 
    {
     // Each line is read as whitespace-separated hex bytes; a token that is not hex ends the dump,
     // and the bytes gathered so far are decoded as one message.
     StringTokenizer lst = new StringTokenizer(entireMessage, "\n");
     Vector bucket = new Vector();
     int errflag = 0;
     while(lst.hasMoreElements()) 
     {
        StringTokenizer stk = new StringTokenizer(lst.nextToken(), " \t");
        while( stk.hasMoreElements()) {
          try {
            // Masking to 0xff keeps only the low byte, so "1FF" is stored as 0xFF.
            byte b = (byte) ((Integer.parseInt(stk.nextToken(), 16)) &
                                 0xff);
            bucket.addElement(new Byte(b));
            errflag = 0;
          } catch (NumberFormatException ne) {
            errflag = 1;
              break;
            }
        }
        // A batch is decoded when a non-hex token ends it or when the last line has been read; an
        // empty batch decodes nothing.
        if ((errflag == 1) || (!lst.hasMoreElements() && errflag == 0)) {
          if(bucket.size() > 0) {
            byte[] reqData = new byte[bucket.size()];
            for (int j = 0; j < bucket.size(); j++) {
              reqData[j] = ((Byte) bucket.elementAt(j)).byteValue();
            }
            errflag = 0;
            bucket.removeAllElements();
            // The decoder is built lazily on the first dump and then reused for every later
            // message on this interaction.
            if (decoder == null)
            	decoder = new SnmpDecoder(snmpConnection.getSecurityProvider()); 
            if (decoder.decode(reqData)){
	    	decoderString += decoder.getResultString()+"\n";
            } else {
		decoderString += decoder.getErrorString()+"\n";
	    }
	  } 
        }
      }
    }
   }

   private SnmpDecoder decoder; 

   private transient int logclient =0 ;
}
