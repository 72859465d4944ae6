/*
 * Veto hook that addNetworkElement consults before it stores a host it has not seen before.
 */
package com.adventnet.nms.discovery;

public interface HostAdditionListener {

    public boolean canAddHost(String ipaddr, Long discoveryId) throws Exception;


}
