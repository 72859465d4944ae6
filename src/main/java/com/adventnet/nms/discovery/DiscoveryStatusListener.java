/*
 * Callback interface through which a discovery run, identified by its id, is sent text status
 * messages.
 */
package com.adventnet.nms.discovery;

public interface DiscoveryStatusListener {

    public void statusMessage(Long discoveryId, String message);


}
