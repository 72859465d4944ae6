/*
 * A management interface exposing the pool manager's idle timeout, instance and debug listing.
 */
package com.adventnet.protocol.connector.spi;

public interface JCAMCPoolManagerMBean
{
  public void setIdleTimeoutInMinutes(int idleTimeoutInMin);
  public JCAMCPoolManager getMCPoolManager();
  public String printAllManagedConnections();
}
