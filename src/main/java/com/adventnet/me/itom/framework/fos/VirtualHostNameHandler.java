package com.adventnet.me.itom.framework.fos;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the virtual host name of the failover pair on the serving node: init() reads the DNS
 * settings (FOSParams and DNSCredentialParams) and picks the handler of the DNS server type,
 * checkAndUpdateVHN() adds the record of this node when the name doesn't resolve, and
 * removeCurrentVirtualHN() removes it.
 */
public class VirtualHostNameHandler {

    private static final Logger LOGGER = Logger.getLogger("com.zoho.mickey.ha");
    private static final VirtualHostNameHandler INSTANCE = new VirtualHostNameHandler();

    private DNSHandler dnsHandler = null;

    public static VirtualHostNameHandler getInstance() {
        return INSTANCE;
    }

    /** Reads the DNS settings and makes the handler of the configured DNS type (none when not configured). */
    public synchronized void init() {
        ITOMFosUtil fosUtil = ITOMFosUtil.getInstance();
        Properties dnsProps = new Properties();
        Properties fosParams = fosUtil.getFosParams();
        if (fosParams != null) {
            dnsProps.putAll(fosParams);
        }
        dnsProps.putAll(fosUtil.getDNSCredentialProps());
        if (fosUtil.getVirtualHostName() != null && dnsProps.getProperty("VIRTUAL_HOSTNAME") == null) {
            dnsProps.setProperty("VIRTUAL_HOSTNAME", fosUtil.getVirtualHostName());
        }
        String dnsType = dnsProps.getProperty("DNS_TYPE");
        dnsHandler = null;
        if (dnsProps.getProperty("VIRTUAL_HOSTNAME") == null || dnsType == null) {
            LOGGER.log(Level.INFO, "VirtualHostNameHandler.init() : no virtual host name configured");
            return;
        }
        String type = dnsType.toLowerCase();
        if (type.contains("microsoft") || type.contains("windows")) {
            dnsHandler = new MicrosoftDNSHandler(dnsProps);
        } else {
            LOGGER.log(Level.SEVERE, "VirtualHostNameHandler.init() : DNS type {0} is not supported", dnsType);
        }
    }

    /** Adds this node's record of the virtual host name when the name doesn't resolve. */
    public synchronized boolean checkAndUpdateVHN() {
        if (dnsHandler == null) {
            return false;
        }
        if (dnsHandler.isHNFQPresent()) {
            return true;
        }
        boolean added = dnsHandler.insertVirtualHostName();
        LOGGER.log(Level.INFO, "VirtualHostNameHandler.checkAndUpdateVHN() : record added {0}", added);
        return added;
    }

    /** Removes this node's record of the virtual host name; false when no handler is set up. */
    public synchronized boolean removeCurrentVirtualHN() {
        if (dnsHandler == null) {
            return false;
        }
        return dnsHandler.deleteVirtualHostName();
    }
}
