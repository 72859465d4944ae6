package com.adventnet.wifi.mediation;

/**
 * Where to reach a TFTP server; the port defaults to 69, the standard TFTP port.
 */
public class TftpCredentials 
{
    /**
     * Null until set by a constructor or setter.
     */
    private String serverName;
    private int port	=	69;
    
    public TftpCredentials()
    {
    }
    
    public TftpCredentials(final String serverName)
    {
        this.serverName 	= serverName;
    }
    
    public TftpCredentials(final String serverName, final int port)
    {
        this.serverName 	= serverName;
        this.port			= port;
    }

    /**
     * Set the serverName.
     * @param serverName The serverName to set.
     */
    public void setServerName(String serverName) 
    {
        this.serverName = serverName;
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
     * Get the serverName.
     * @return the serverName
     */
    public String getServerName() 
    {
        return this.serverName;
    }

    /**
     * Get the port.
     * @return the port
     */
    public int getPort() 
    {
        return this.port;
    }
}
