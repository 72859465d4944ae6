package com.adventnet.protocol.snmp.connector.cci;

/**
 * <code>SnmpV3ConnectionSpec</code> is a class that extends the <code>SnmpConnectionSpec</code>
 * and thus contains all the attributes of SNMP protocol ConnectionSpec.
 *
 *  The following attributes are specific to SNMPv3 protocol.
 *
 *             <tt> SnmpSecurityModelParamsID </tt>
 *             <tt> SecurityLevel             </tt>
 *             <tt> SnmpSecurityModelParams   </tt>
 *             <tt> ContextName               </tt>
 *             <tt> ContextID                 </tt> <br>
 */
public class SnmpV3ConnectionSpec extends SnmpConnectionSpec 
{

    /**
     * Sets the ID of the security model parameters.
     *
     * @param snmpSecModelParamsID of <code>String</code> type.
     */
    public void setSnmpSecurityModelParamsID (String snmpSecModelParamsID) {
        // Every attribute is stored in the inherited map under a fixed string key, so getters
        // return null for anything never set.
        put ("SnmpSecurityModelParamsID", snmpSecModelParamsID);
    }
    
    /**
     * Returns the ID of the security model parameters.
     *
     * @return the ID as <code>String</code> type.
     */
    public String getSnmpSecurityModelParamsID () {
        return (String)get ("SnmpSecurityModelParamsID");
    }
    
    /**   
     * Sets the Security Level. 
     *
     *  @param securityLevel as <code>int</code> type                            
     */
    public void setSecurityLevel (int securityLevel) {
        put ("SecurityLevel", new Integer (securityLevel));
    }
    
    /**                           
     * Returns the security level.
     * 
     * @return security level as int type.
     */
    public int getSecurityLevel () {
        // Throws NullPointerException if setSecurityLevel was never called, because the level is
        // stored boxed and unboxed here without a default.
        return ((Integer)get ("SecurityLevel")).intValue ();
    }
    
    /**                                                                                                                           
     * Sets the SecurityModelParams of the SNMP V3 session.
     *
     * @param smp - This has to be of type <code>SnmpSecurityModelParams</code>. 
     */
    public void setSnmpSecurityModelParams (SnmpSecurityModelParams smp) {
        put ("SnmpSecurityModelParams", smp);
    }
    
    /**                                                                                                                           
     * Returns the SecurityModelParams of the SNMP V3 session.
     *
     * @return - This will be of type <code>SnmpSecurityModelParams</code>.
     */
    public SnmpSecurityModelParams getSnmpSecurityModelParams () {
        // The cast fails with ClassCastException if the key was overwritten through the inherited
        // put with another type.
        return (SnmpSecurityModelParams)get ("SnmpSecurityModelParams");
    }

    /**                                                                                                                           
     * Sets context name of the SNMPv3 session.
     *
     * @param contextName as <code>String</code> type.    
     */
    public void setContextName (String contextName) {
        put ("ContextName", contextName);
    }
    
    /**                                                                                                                           
     * Returns the context name of the SNMPv3 session.
     *
     * @return contextName as <code>String</code> type.  
     */
    public String getContextName () {
        return (String)get ("ContextName");
    }
    
    /**                                                                                                                           
     * Sets the context ID of the SNMPV3 session.
     *
     * @param contextID as <code>String</code> type.
     */
    public void setContextID (String contextID) {
        // The context ID is kept as a String here, not as bytes; any conversion is left to whoever
        // reads it.
        put ("ContextID", contextID);
    }
    
    /**                                                                                                                           
     * Returns the context ID of the SNMPV3 session.
     *
     * @return contextID as <code>String</code> type
     */
    public String getContextID () {
        return (String)get ("ContextID");
    } 

    /**
     * The clone gets its own copy of the security model params too, so renaming them for one host
     * leaves the template's and other hosts' copies alone.
     */
    public Object clone () {
        SnmpV3ConnectionSpec spec = (SnmpV3ConnectionSpec)super.clone ();
        SnmpSecurityModelParams smp = getSnmpSecurityModelParams ();
        if (smp != null) {
            spec.setSnmpSecurityModelParams ((SnmpSecurityModelParams)smp.clone ());
        }
        return spec;
    }
}
