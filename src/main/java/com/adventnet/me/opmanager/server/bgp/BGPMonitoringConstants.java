/*
 * Shared constants for BGP peer monitoring: the config file path, table names, type and alarm
 * names, and lookup maps from numeric codes to names.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.nms.util.FileConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface BGPMonitoringConstants {
    String BGP_OID_LIST = FileConstants.CONF_DIR + File.separator + "BGPMonitoring.xml";
    String BGP_ELEMENT_TYPE = "BGPPeer";
    String BGPPEERDETAILS_TABLE = "BGPPEERDETAILS";
    String BGPFLAPS_TABLE = "BGPPEERFLAPS";
    String BGPMOTYPE = "BGP PEER";
    Integer UNMANAGED_CONST = 7;
    String PD_PROTOCOL = "BGPPOLL";
    String SENT_MESSAGE_INSTANCE = "BGP_PEER_SENT_MESSAGE";
    String RECEIVED_MESSAGE_INSTANCE = "BGP_PEER_RECEIVED_MESSAGE";
    String IN_UPDATE_INSTANCE = "BGP_PEER_IN_UPDATE";
    String OUT_UPDATE_INSTANCE = "BGP_PEER_OUT_UPDATE";
    String ALARM_CATEGORY = "BGP_PEER";
    /**
     * Interface fields are implicitly public static final, but this list and the maps below remain
     * mutable, so any change made at runtime is seen by every user.
     */
    ArrayList<String> NETWORK_DEVICE_CATEGORY = new ArrayList(Arrays.asList("Router", "Switch", "Firewall"));

    Map<Integer, String> PEER_STATEMAP = new HashMap<Integer, String>() {
        {
            this.put(1, "Idle");
            this.put(2, "Connect");
            this.put(3, "Active");
            this.put(4, "OpenSent");
            this.put(5, "OpenConfirm");
            this.put(6, "Established");
        }
    };
    Map<Integer, String> PEER_ADMIN_STATEMAP = new HashMap<Integer, String>() {
        {
            this.put(1, "Stop");
            this.put(2, "Start");
        }
    };
    /**
     * Maps a managed-object status to a state value: 5 to 1; 1, 2 and 3 to 2; 7 to 4. Any other
     * status is absent, so a lookup returns null.
     */
    Map<Integer, Integer> MOSTATUS_VS_MOSTATE = new HashMap<Integer, Integer>() {
        {
            this.put(5, 1);
            this.put(1, 2);
            this.put(3, 2);
            this.put(2, 2);
            this.put(7, 4);
        }
    };

}
