package com.adventnet.wifi.mediation;

/**
 * SNMP session settings; each new instance copies the static defaults at construction, so changing
 * a static later affects only instances built afterwards.
 */
public class SNMPCredentials 
{
    /*
     * The default UDP port associated with the SNMP protocol.
     * (161)
     */
    public static int SNMP_PORT								= 161;
    /**
     * The constructors overwrite this, so the SNMP_PORT default applies only if no constructor
     * sets it, which never happens here.
     */
    private int port										= SNMP_PORT;
    
    private String readCommunity							= "public";
    /**
     * Only the three-argument constructor replaces this; the two-argument form keeps "private".
     */
    private String writeCommunity							= "private";
    
    /**
     * -1 means no delay has been set.
     */
    private int interPacketDelay							= -1;       // Time of Delay between snmp packets
    
    // SNMP versions
    public static final int SNMP_v1							= 1;
    public static final int SNMP_v2c						= 2;
    /**
     * Set the default SNMP version - SNMP v1
     */
    public static int SNMP_VERSION							= SNMP_v1;
    /**
     * Holds SNMP_v1 or SNMP_v2c.
     */
    private int version										= SNMP_VERSION;
    
    public static int SNMP_RETRIES							= 3;
    private int retries										= SNMP_RETRIES;

    /**
     * Timeout in milliseconds, so 5000 is five seconds.
     */
    public static int SNMP_TIMEOUT 						    = 5000;
    private int timeout										= SNMP_TIMEOUT;

    public SNMPCredentials(int port, String readCommunity)
    {
        this.port			= port;
        this.readCommunity	= readCommunity;
    }
    
    public SNMPCredentials(int port, String readCommunity, String writeCommunity)
    {
        this(port, readCommunity);
        this.writeCommunity	= writeCommunity;
    }
    
    /**
     * Get the port.
     * @return the port
     */
    public int getPort() 
    {
        return this.port;
    }

    /**
     * Set the port
     * @param port The port to set.
     */
    public void setPort(int port) 
    {
        this.port = port;
    }

    /**
     * Get the version.
     * @return the version
     */
    public int getVersion() 
    {
        return this.version;
    }

    /**
     * Set the version
     * @param version The version to set.
     */
    public void setVersion(int version) 
    {
        this.version = version;
    }

    /**
     * Get the timeout.
     * @return Timeout value in msec.
     */
    public int getTimeout() 
    {
        return this.timeout;
    }

    /**
     * Set the timeout.
     * @param timeout The timeout value in msec.
     */
    public void setTimeout(int timeout) 
    {
        this.timeout = timeout;
    }

    public void setInterPacketDelay(int interPacketDelay)
    {
        this.interPacketDelay= interPacketDelay;
    }

    public int getInterPacketDelay()
    {
        return(this.interPacketDelay);
    }

    /**
     * Set the Read Community String
     * @param readCommunity The Read Community String
     */
    public void setReadCommunity(String readCommunity) 
    {
        this.readCommunity = readCommunity;
    }

    /**
     * Get the Read Community String
     * @return the Read Community String
     */
    public String getReadCommunity() 
    {
        return this.readCommunity;
    }

    /**
     * Set the Write Community String
     * @param writeCommunity The Write Community String
     */
    public void setWriteCommunity(String writeCommunity) 
    {
        this.writeCommunity = writeCommunity;
    }

    /**
     * Get the Write Community String
     * @return the Write Community String
     */
    public String getWriteCommunity() 
    {
        return this.writeCommunity;
    }
}
