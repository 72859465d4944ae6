/*
 * A managed object for one BGP peer that adds peer fields to the base ManagedObject and carries
 * them through the base Properties form. getProperties writes the non-null peer fields as strings
 * on top of the base properties. setProperties parses and removes its own keys before passing the
 * rest to the base class, so the base sees only its own keys. The alarm-suppressed flag is always
 * written, while other unset fields are left out.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.nms.topodb.ManagedObject;

import java.util.Properties;

public class BGPPeerObject extends ManagedObject {
    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 7951560257699336785L;
    private Long peerMoid;
    private Long parentMoid;
    private String peerIndex;
    private String peerAddress;
    private Integer peerState;
    private Integer adminState;
    private Integer asNumber;
    private Boolean isAlarmSuppressed;

    public BGPPeerObject() {
        // Starts as FALSE and keeps it until setProperties sees the key.
        this.isAlarmSuppressed = Boolean.FALSE;
    }

    public Long getPeerMoid() {
        return this.peerMoid;
    }

    public void setPeerMoid(Long peerMoid) {
        this.peerMoid = peerMoid;
    }

    public Long getParentMoid() {
        return this.parentMoid;
    }

    public void setParentMoid(Long parentMoid) {
        this.parentMoid = parentMoid;
    }

    public String getPeerAddress() {
        return this.peerAddress;
    }

    public void setPeerAddress(String peerAddress) {
        this.peerAddress = peerAddress;
    }

    public Integer getPeerState() {
        return this.peerState;
    }

    public void setPeerState(Integer peerState) {
        this.peerState = peerState;
    }

    public Integer getAdminState() {
        return this.adminState;
    }

    public void setAdminState(Integer adminState) {
        this.adminState = adminState;
    }

    public Integer getAsNumber() {
        return this.asNumber;
    }

    public void setAsNumber(Integer asNumber) {
        this.asNumber = asNumber;
    }

    public String getPeerIndex() {
        return this.peerIndex;
    }

    public void setPeerIndex(String peerIndex) {
        this.peerIndex = peerIndex;
    }

    public void setIsAlarmSuppressed(boolean isAlarmSuppressed) {
        this.isAlarmSuppressed = isAlarmSuppressed;
    }

    /**
     * Unboxes the field; setIsAlarmSuppressed, which takes a primitive, and setProperties both
     * assign non-null values.
     */
    public boolean getIsAlarmSuppressed() {
        return this.isAlarmSuppressed;
    }

    /**
     * Numeric fields are written as decimal strings that setProperties parses back. A null field
     * leaves no key, so reading these properties into another instance keeps that instance's
     * existing value.
     */
    public Properties getProperties() {
        Properties props = super.getProperties();
        if (this.peerMoid != null) {
            props.put("peerMoid", this.peerMoid + "");
        }

        if (this.parentMoid != null) {
            // The key is spelled parentMoID here and in setProperties, so both directions match.
            props.put("parentMoID", this.parentMoid + "");
        }

        if (this.peerIndex != null) {
            props.put("peerIndex", this.peerIndex + "");
        }

        if (this.peerAddress != null) {
            props.put("peerAddress", this.peerAddress);
        }

        if (this.peerState != null) {
            props.put("peerState", this.peerState + "");
        }

        if (this.adminState != null) {
            props.put("adminState", this.adminState + "");
        }

        if (this.asNumber != null) {
            props.put("asNumber", this.asNumber + "");
        }

        // Written unconditionally, so the key is present even when the flag was never set.
        props.put("isAlarmSuppressed", this.isAlarmSuppressed + "");
        return props;
    }

    /**
     * Mutates the caller's Properties by removing each peer key it consumes. Numeric keys are
     * parsed with Long.parseLong or Integer.parseInt, so a non-numeric value throws
     * NumberFormatException after earlier fields have already been assigned, and super is then not
     * called. For example, {peerMoid=12, asNumber=x} sets peerMoid to 12 and then throws.
     */
    public void setProperties(Properties props) {
        String propName;
        if ((propName = props.getProperty("peerMoid")) != null) {
            this.peerMoid = Long.parseLong(propName);
            props.remove("peerMoid");
        }

        if ((propName = props.getProperty("parentMoID")) != null) {
            this.parentMoid = Long.parseLong(propName);
            props.remove("parentMoID");
        }

        if ((propName = props.getProperty("peerIndex")) != null) {
            this.peerIndex = propName;
            props.remove("peerIndex");
        }

        if ((propName = props.getProperty("peerAddress")) != null) {
            this.peerAddress = propName;
            props.remove("peerAddress");
        }

        if ((propName = props.getProperty("peerState")) != null) {
            this.peerState = Integer.parseInt(propName);
            props.remove("peerState");
        }

        if ((propName = props.getProperty("adminState")) != null) {
            this.adminState = Integer.parseInt(propName);
            props.remove("adminState");
        }

        if ((propName = props.getProperty("asNumber")) != null) {
            this.asNumber = Integer.parseInt(propName);
            props.remove("asNumber");
        }

        // Only "true" or "t" (any case) set the flag; any other value clears it. The key is
        // removed before super.
        if ((propName = props.getProperty("isAlarmSuppressed")) != null) {
            this.isAlarmSuppressed = propName.equalsIgnoreCase("true") || propName.equalsIgnoreCase("t");
            props.remove("isAlarmSuppressed");
        }

        super.setProperties(props);
    }
}
