package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.snmp.beans.ErrorMessages;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Record;

/**
 * The <code>SnmpResponseRecord</code> class represents the response records
 * of SNMP operation. The results are held in a table record.
 */

public class SnmpResponseRecord implements ProtocolResponseRecord
{
    private int status;
    private ProtocolTableRecord tableRecord ;
    private ProtocolOptions protocolOptions = null;
    private String debugMessage;
    private Integer errorCode = null;
    /**
     * <code>SnmpResponseRecord</code> default constructor.
     */
    public SnmpResponseRecord()
    {
        tableRecord = new SnmpTableRecord();
    }
    
    /**
     * When withTable is false, getTabularData throws until setTabularData supplies a table.
     */
    public SnmpResponseRecord(boolean withTable) { 
        if(withTable) {  
           tableRecord = new SnmpTableRecord();
        }
    }

    public void setErrorCode(int errCode) {
        this.errorCode = new Integer(errCode); 
    }
            
    /**
     * Throws NotSupportedException until setErrorCode has been called; a response that has no
     * error code reports no error this way.
     */
    public String getErrorCode() throws ResourceException
    {
        if(errorCode == null) {
            throw new NotSupportedException("Operation Not Supported");        
        }   
        return errorCode.toString();
    }
    
    public String getErrorDescription() throws ResourceException
    {
        if(errorCode == null) {
           throw new NotSupportedException("Operation Not Supported");
        }
        // The text comes from the SNMP library's error table for this code.
        return  ErrorMessages.getErrorString(errorCode.intValue());
    }
    
    /**  
     * Not implemented.
     * 
     * @exception ResourceException always
     */
    public Record getData()                                                                  
    throws ResourceException                                               
    {
        throw new ResourceException("This method is not implemented");
    }
    
    /**  
     * Returns the status of the operation.
     *
        * @return the status
        */
    public int getStatus()                                                                 
    throws ResourceException                                               
    {
        return status;
    }
    
    /**  
     * Sets the status of the operation.
     *
        * @param status the status of operation which was performed
        */
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    /**
     * This returns the <code>ProtocolTableRecord</code> holding the output data
     * of the operation.
     *
     * @return <code>ProtocolTableRecord</code> with the output data
     * @exception ResourceException if table record is not available
     */
    public  ProtocolTableRecord getTabularData()                                                   
    throws ResourceException                                               
    {
        if (tableRecord == null) {
            throw new ResourceException("Table Data not available.");
        }
        return tableRecord;
    }    

    /**
     * This method allows to set the TabularData 
     */
    public void setTabularData(ProtocolTableRecord pTR) {
        this.tableRecord= pTR;
    }
    
    /**
        * Always returns null.
        */
    public String getRecordName() {
        return null;
    }
    
    /**
        * Has no effect.
        * @param name the record name
        */
    public void setRecordName(java.lang.String name) {
        
    }
    
    /**
        * Has no effect.
        * @param description  short description of the <code>Record</code>
        */
    public void setRecordShortDescription(java.lang.String description) {
        
    }
    
    /**
        * Always returns null.
        */
    public java.lang.String getRecordShortDescription() {
        return null;
    }
    
    /**
        * Always returns <tt>true</tt>.
        * @param value the value to look for
        */
    public boolean containsValue(java.lang.Object value) {
        // Returns true for any argument, including null.
        return true;
    }
    
    /**
     * Cloning is not supported; always returns null.
     * 
     * @return null
     */
    public java.lang.Object clone()
           throws CloneNotSupportedException {
        // Callers must handle a null result rather than a copy.
        return null;
    }
    
    public String getRecordID() {
        return null;
    }
    
    public void setRecordID(String recordID) {
    }
    
    String recType = "SnmpResponseRecord";
        
    public String getRecordType() {
        return recType;
    }
    
    /**
     * Only the "RemoteHost" key is answered, and only when the options are UDP. Any other key,
     * other options or no options give null. A key that is not a String throws ClassCastException.
     */
    public Object get(Object key) {
        if(protocolOptions != null) {
            String sKey = (String)key;
            if(sKey.equals("RemoteHost")) {
                if(protocolOptions instanceof UDPProtocolOptions) {
                    UDPProtocolOptions udpOpt = (UDPProtocolOptions)protocolOptions;
                    return udpOpt.getRemoteHost();
                }    
            }    
        }     
        return null;
    }   
             
    public void setProtocolOptions(ProtocolOptions protocolOptions) {
        this.protocolOptions = protocolOptions;
    }
           
    public ProtocolOptions getProtocolOptions() {
        return protocolOptions;
    }     

    public void setRecordType(String recType) {
        this.recType = recType;
    }
        
    String protocol = "SNMP";
    
    public String getProtocol() {
        return protocol;
    }     
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
  
    public void setDebugMessage(String msg) {
        debugMessage = msg;
    }
    
    public String getDebugMessage( ) {
        return debugMessage;
    }   
    
    /**
     * Status codes read as 1 success, 0 failure, 2 partial and 3 in progress. The error code and
     * debug message are shown only on failure.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("SnmpResponseRecord {\n");
        
        if(status == 1) {
           buffer.append("[Status : SUCCESS]");
        }
        else if(status == 0) {
           buffer.append("[Status : FAILURE]");
           if(errorCode != null) {
              buffer.append("[ErrorCode : "+errorCode+"]");
              buffer.append("[Error Desc : "+ErrorMessages.getErrorString(errorCode.intValue()));
           }      
           buffer.append("[Debug Message : "+debugMessage+"]");
        }
        else if(status == 3) {
           buffer.append("[Staus : IN_PROGRESS]");
        }
        else if(status == 2) {
           buffer.append("[Status : PARTIAL]");
        }
        else {
           buffer.append("[Stauts : UNKNOWN]");
        }
        
        buffer.append("[SnmpTableRecord {"+tableRecord+"}]\n}");          
        
        return buffer.toString();
    }    

}
