package com.adventnet.protocol.connector.spi;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;

import javax.management.ObjectName;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * Hands out connections through a JCAMCPoolManager that must be set before allocateConnection is
 * called.
 */
public class ProtocolConnectionManager implements Service, ConnectionManager
{
  private ManagedConnectionFactory mcf = null;
  /**
   * Stored only; no code here resolves this name.
   */
  private ObjectName managedConnectionFactoryName = null;
  private JCAMCPoolManager mcPoolMgr = null;
  private ObjectName mcPoolMgrName = null;
  
  //sets the ObjectName pointing to the Pool Manager
  public void setMCPoolManager(ObjectName poolMgrName)
  {
    // Only stores the name; allocateConnection uses the directly set manager.
    this.mcPoolMgrName = poolMgrName;
  }
      
  //sets the pool manager directly
  public void setMCPoolManager(JCAMCPoolManager poolMgr)
  {
    this.mcPoolMgr = poolMgr;
  }
  
  String jndiName = null;
  public String getJndiName()
  {
    return this.jndiName;
  }
  
  public void setJndiName(String jndiName)
  {
    this.jndiName = jndiName;
  }
  
  public void create(DataObject dobj) throws Exception    
  {
  }
  
  public void start() throws Exception    
  {
  }
  
  public void stop() throws Exception
  {
  }
  
  public void destroy() throws Exception
  {
  }
  
  private void shutdown()
  {
  }
  
  
  /**
   * Gets a connection from the pool manager, which matches or creates
   * a ManagedConnection using the given factory and ConnectionRequestInfo.
   * @param mcf is the ManagedConnectionFactory used to match or create the ManagedConnection
   * @param cri is the ConnectionRequestInfo
   * @return Connection is returned
   * @throws ResourceException is thrown if exception occurs while getting the Connection
   * from the ManagedConnection
   */     
  public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri) throws ResourceException
  {
    Object connection = null;
    // The subject is always null, so matching and creating use only the ConnectionRequestInfo; a
    // null mcPoolMgr throws NullPointerException.
    connection = this.mcPoolMgr.getConnection(mcf, cri, null);
    return connection;
  }
  
  public void setManagedConnectionFactoryName(ObjectName t)
  {
    this.managedConnectionFactoryName = t;
  }  
}
