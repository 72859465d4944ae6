package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciInteractionSpec;

import java.io.Serializable;

/**
* This class defines the SnmpInteractionSpec. It specifies all necessary
* informations needed for executing an interaction.
* 
* @see SnmpInteraction
*/
public class SnmpInteractionSpec extends CciInteractionSpec 
	implements Serializable 
{

  /**
   * Default fetch size for bulk and table gets when the caller sets none.
   */
  private int fetchSize = 5;

  private boolean debug = false;
  /**
  * Creates a new SNMPInteractionSpec instance
  */
  public SnmpInteractionSpec() {
    // These defaults keep the typed getters working: getVarBindCount parses the string "0" and the
    // attempt getters cast to Boolean.
    put("Protocol", "SNMP");
    put("VarbindCount", "0");
    put("AttemptPartial", new Boolean(false));
    put("AttemptComplete", new Boolean(false));
  }

  /**
  * Sets the time out value. All incoming messages will receive this value as
  * their timer
  * 
  * @param executionTimeout
  *                  The timer value for incoming messages
  */
  public void setRequestTimeout(int executionTimeout) {
    super.setTimeout(executionTimeout);
  }

  /**
   * to add the debug information to IS - if set true the DEBUG mode information
   * will be appended to the response record
   */
  public void setDebug(boolean flag) {
    this.debug = flag;
  }

  /**
   * to get if debug information is set or not. Returns true if the debug flag
   * is set
   */
  public boolean isDebug() {
    return debug;
  }

  /**
  * Returns the time out value.
  * 
  * @return int
  */
  public int getRequestTimeout() {
    return super.getTimeout();
  }

  /**
  * Sets the number of retries value. All incoming messages will receive this
  * value as their retry value
  * 
  * @param retryCount
  *                  The retry count for incoming messages
  */
  public void setRetries(int retryCount) {
    super.setRetries(retryCount);
  }

  /**
  * return the retry count value.
  * 
  * @return int
  */
  public int getRetries() {
    return super.getRetries();
  }

  /**
  * This is to set the fetch size which will be used by the getbulk operations 
  * and tableget operation .. default fetch size is 5
  */
   public void setFetchSize(int fs){
        fetchSize = fs;	
  }

  /**
  * This is to get the fetch size 
  */
  public int getFetchSize(){
       return fetchSize;
  }


 /**
  * sets the varbind record count
  */
  public void setVarBindCount( int vbCount){
   // Stored as a string because getVarBindCount parses it back with Integer.parseInt.
   put("VarbindCount", String.valueOf(vbCount) );    
  } 

  /**
  * returns the varbind count
  */
  public int getVarBindCount(){
   return Integer.parseInt( (String) get("VarbindCount") );
  }

  /**
  * Sets the value of attemptComplete Property
  */
  public void setAttemptComplete( boolean b){
   put("AttemptComplete",b);
  }

  /**
  * Returns the attemptComplete property's value
  */
  public boolean getAttemptComplete(){
   return ( ( (Boolean) get("AttemptComplete")).booleanValue() ) ;
  }

  /**
  * Sets the value of attemptPartial Property
  */
  public void setAttemptPartial( boolean b){
    put("AttemptPartial",b);
  }

  /**
  * Returns the attemptPartial property's value
  */
  public boolean getAttemptPartial(){
   return ( ( (Boolean) get("AttemptPartial")).booleanValue() ) ;
  }
}
