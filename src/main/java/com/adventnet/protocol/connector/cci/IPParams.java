/*
 * TCP/IP transport parameters given as setter and getter pairs for local host and port, remote
 * host and port, and subnet mask, each of which may throw ResourceException.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

/**
 * IPParams specifies the TCP/IP transport parameters
 */
public interface IPParams extends TransportParams{

    public void setLocalHost(String localHost)throws ResourceException;
    public String getLocalHost()throws ResourceException;

    /**
     * Ports are plain ints, and this interface imposes no range on them.
     */
    public void setLocalPort(int localPort)throws ResourceException;
    public int getLocalPort()throws ResourceException;

    public void setRemoteHost(String remoteHost)throws ResourceException;
    public String getRemoteHost()throws ResourceException;

    public void setSubNetMask(String mask)throws ResourceException;
    public String getSubNetMask()throws ResourceException;

    public void setRemotePort(int remotePort)throws ResourceException;
    public int getRemotePort()throws ResourceException;

    
}
