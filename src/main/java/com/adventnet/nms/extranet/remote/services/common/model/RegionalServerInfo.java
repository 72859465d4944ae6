/*
 * Describes a regional server as a ManagedObject with extra fields: time zone, address, DNS name,
 * OS, unique ID, timing values and read and write intervals. getProperties and setProperties carry
 * these fields to and from the string-valued Properties form that the superclass already uses.
 * Each method handles its own keys and passes everything else on to the superclass.
 */
package com.adventnet.nms.extranet.remote.services.common.model;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

public class RegionalServerInfo extends ManagedObject {

    private String timeZone;
    private String ipAddress;
    private String dnsName;
    private long uniqueID;
    private long lastUpdateTime;
    private long timeDiff;
    private String osName;


    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public long getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(long uniqueID) {
        this.uniqueID = uniqueID;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }
    public void setOsName(String osName){
        this.osName = osName;
    }
    public String getOsName(){
        return osName;
    }


    /*
    * Polling frequency
    */
    private long readInterval = 5;

    public void setReadInterval(long readInterval) {
        this.readInterval = readInterval;
    }

    public long getReadInterval() {
        return readInterval;
    }

    /**
     * Defaults to 300 and, like readInterval, is always written by getProperties.
     */
    private long writeInterval = 300;

    public void setWriteInterval(long writeInterval) {
        this.writeInterval = writeInterval;
    }

    public long getWriteInterval() {
        return writeInterval;
    }
	
    /**
     * String fields are written only when non-null, while the long fields are always written as
     * decimal strings. For example, an unset timeDiff appears as "0".
     */
    public Properties getProperties() {
        Properties properties = super.getProperties();
        if(timeZone != null) {
            properties.put("timeZone", timeZone);
        }
        if(ipAddress != null) {
            properties.put("ipAddress", ipAddress);
        }
        if(dnsName != null) {
            properties.put("dnsName", dnsName);
        }
        if(osName != null) {
            properties.put("osName", osName);
        }
        properties.put("timeDiff", String.valueOf(timeDiff));
        properties.put("uniqueID", String.valueOf(uniqueID));
        properties.put("lastUpdateTime", String.valueOf(lastUpdateTime));
        properties.put("readInterval",String.valueOf(readInterval));
        properties.put("writeInterval",String.valueOf(writeInterval));
        return properties;
    }
    
    /**
     * Each known key is removed from the caller's Properties before super.setProperties runs, so
     * the superclass sees only its own keys and the caller's map is changed. A value that is not a
     * String causes a ClassCastException. A numeric value that does not parse causes a
     * NumberFormatException. In both cases, fields assigned before the failure stay changed and
     * the superclass is not called.
     */
    public void setProperties(Properties properties) {
        String propValue = null;
        if((propValue = (String)properties.remove("timeZone")) != null) {
            timeZone = propValue;
        }
        if((propValue = (String)properties.remove("ipAddress")) != null) {
            ipAddress = propValue;
        }
        if((propValue = (String)properties.remove("dnsName")) != null) {
            dnsName = propValue;
        }
        if((propValue = (String)properties.remove("uniqueID")) != null) {
            uniqueID = Long.parseLong(propValue);
        }
        if((propValue = (String)properties.remove("timeDiff")) != null) {
            timeDiff = Long.parseLong(propValue);
        }
        if((propValue = (String)properties.remove("osName")) != null) {
            osName = propValue;
        }
        if((propValue = (String)properties.remove("lastUpdateTime")) != null) {
            lastUpdateTime  = Long.parseLong(propValue);
        }
        if((propValue = (String)properties.remove("readInterval")) != null) {
            readInterval  = Long.parseLong(propValue);
        }
        if((propValue = (String)properties.remove("writeInterval")) != null) {
            writeInterval  = Long.parseLong(propValue);
        }
        super.setProperties(properties);
    }
}
