/*
 * An SnmpTarget subclass that adds a free-form status string with a getter and setter, and a
 * lazily created logger named NetUtilsSnmpTarget for FINEST messages.
 */
package com.adventnet.ncm.client.tools.switchportmapper;

import com.adventnet.snmp.beans.SnmpTarget;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NetUtilsSnmpTarget extends SnmpTarget {

    private Logger logger;
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String st) {
        status = st;
    }
    
   private Logger getLogger() {
        if(logger == null) {
            logger = Logger.getLogger("NetUtilsSnmpTarget");
        }
        return logger;
    }

    private void log(String msg) {
        getLogger().log(Level.FINEST, msg);
    }

    
}
