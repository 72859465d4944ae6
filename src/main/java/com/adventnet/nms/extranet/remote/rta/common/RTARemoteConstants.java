package com.adventnet.nms.extranet.remote.rta.common;

/**
 * Request type codes for the remote RTA module.
 */
public interface RTARemoteConstants{

    public static final String MODULEID = "EXTRANET_REMOTE_RTA";
    
    // constants which define the request type
    public static final int ADD_PROBE = 0;
    public static final int CHECK_PROBE_PRESENCE = 1;
    
}
