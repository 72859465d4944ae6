package com.adventnet.me.itom.framework.fos;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A DNS server that holds the virtual host name of a failover pair: the serving node inserts an
 * A record of the name pointing at itself and deletes it when it stops serving.
 */
public abstract class DNSHandler {

    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");

    /** The virtual host name (without the zone). */
    protected String virtualHostName = null;

    /** Whether the tools this DNS server needs are on this machine. */
    public abstract boolean verifyDNSDependencies();

    /** Whether the configured credentials are accepted by the DNS server. */
    public abstract boolean verifyCredentials();

    /** Whether the virtual host name with its zone resolves. */
    public abstract boolean isHNFQPresent();

    /** Removes this node's record of the virtual host name. */
    protected abstract boolean deleteVirtualHostName();

    /** Adds a record of the virtual host name pointing at this node. */
    protected abstract boolean insertVirtualHostName();

    /**
     * The IPv4 address of this node: the address of the local host name when it is not a loopback
     * address, else the first IPv4 address of an interface that is up and not a loopback, else the
     * loopback address.
     */
    protected String getLocalIPv4Address() {
        try {
            InetAddress local = null;
            try {
                local = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                LOGGER.log(Level.WARNING, "Local host name not resolved ", e);
            }
            if (local instanceof Inet4Address && !local.isLoopbackAddress()) {
                return local.getHostAddress();
            }
            for (Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces(); nics.hasMoreElements();) {
                NetworkInterface nic = nics.nextElement();
                if (!nic.isUp() || nic.isLoopback()) {
                    continue;
                }
                for (Enumeration<InetAddress> addrs = nic.getInetAddresses(); addrs.hasMoreElements();) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Local IPv4 address not found ", e);
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
