package com.calvodex.opmanager.server.layer2;

import java.util.Properties;

/**
 * One device met by a layer-2 map discovery that answers SNMP: its address, the map it belongs to,
 * the SNMP version (0 = v1, 1 = v2c, 3 = v3) and the credential that answered, the discovery level it
 * is polled at, what it was found to be (17 router, 18 switch, 19 other) and a discovery error
 * ("SysnameExist" when another address of it is already in the map).
 */
public class Layer2SnmpDevice {

    private final long mapId;
    private final String targetHost;
    private final int version;
    private final Properties credential;
    private int pollingLevel;
    private int type;
    private String error;

    public Layer2SnmpDevice(long mapId, String targetHost, int version, Properties credential) {
        this.mapId = mapId;
        this.targetHost = targetHost;
        this.version = version;
        this.credential = credential;
    }

    public long getMapId() {
        return mapId;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public int getVersion() {
        return version;
    }

    /** The SNMP credential that answered (community, port, timeout, retries, v3 user settings). */
    public Properties getCredential() {
        return credential;
    }

    public int getPollingLevel() {
        return pollingLevel;
    }

    public void setPollingLevel(int pollingLevel) {
        this.pollingLevel = pollingLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
