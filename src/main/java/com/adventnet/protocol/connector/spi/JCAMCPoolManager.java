package com.adventnet.protocol.connector.spi;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;

import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class JCAMCPoolManager implements Service,JCAMCPoolManagerMBean,
ConnectionEventListener
{
  /**
   * Every manager owns its own pool and timer; the pool object is also the lock for all pool
   * changes.
   */
  JCAMCPool mcPool = null;
  public JCAMCPoolManager()
  {
    mcPool = new JCAMCPool();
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

  /**
   * Idle timeout is static in MCHolder, so this setting applies to every pool manager at once.
   */
  public void setIdleTimeoutInMinutes(int idleTimeout)
  {
    MCHolder.setIdleTimeout(idleTimeout);
  }
  
  public JCAMCPoolManager getMCPoolManager()
  {
    return this;
  }
  
  //the following method is for debugging purposes. 
  public String printAllManagedConnections() 
  {
    StringBuffer sb = new StringBuffer();
    synchronized(mcPool)
    {
      Set mconns = mcPool.getSet();
      Iterator it = mconns.iterator();
      sb.append("\nList of ManagedConnections maintained by PoolManager. Total MC = ");
      sb.append(mconns.size());
      sb.append(".\n");
      int i=1;
      while(it.hasNext())
      {
        sb.append("    ");
        sb.append(i++);
        sb.append(". ");
        sb.append(it.next().toString());
      }
    }
    return sb.toString();
  }
  
  
  /**
   * This method is called by the ConnectionManager.
   * The current implementation first gets the ManagedConnections from the pool
   * and calls the matchManagedConnections() method on the ManagedConnectionFactory. If the pool is empty or 
   * if a matching ManagedConnection is not found then a new ManagedConnection 
   * is created and added to the pool. No connection sharing between different components is done.
   * @param mcf is the ManagedConnectionFactory that matches or creates the ManagedConnection
   * @param cri is the ConnectionRequestInfo.
   * @param subject is the security credentials.
   * @return Connection is returned.
   * @throws ResourceException if exception occurs while creating or matching a ManagedConnection.
   */
  Object getConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo cri, Subject subject) throws ResourceException
  {
    ManagedConnection mc = null;
    // Matching, creating and marking active happen under one lock so two callers cannot both claim
    // the same idle mc.
    synchronized(mcPool)
    {
      Set mconns = mcPool.getSet();
      // Matching is skipped on an empty pool and a new mc is always created then.
      if(mconns.size() > 0) 
      {
        mc = mcf.matchManagedConnections(mconns, subject, cri);
      }
      if(mc == null) 
      {
        //a new mc or mc with different cred from the pool has to be created
        mc = mcf.createManagedConnection(subject, cri);
        //Add this ConnectionEventListener to the registered Set
        registerConnectionEventListener(mc);
        //and add it to the pool
        mcPool.addToPool(mc);
      }
      //retrieve the connection from the ManagedConnection and pass it to the caller
      //there is a one-to-one relationship between a ProtocolConnection and a ManagedConnection.
      //change the state of the mc to active so that it is not destroyed on idle timeout.
      mcPool.changeMCState(mc, MCHolder.GET_CONNECTION);
    }
    // Called outside the lock; a concurrent error event could destroy the mc before this runs.
    return mc.getConnection(subject, cri);
  }
  
  private void registerConnectionEventListener(ManagedConnection mc)
  {
    //Add this ConnectionEventListener to the registered Set
    mc.addConnectionEventListener(this);
  }  
  
  public void connectionClosed(ConnectionEvent ce)
  {
    // The event source must be the ManagedConnection this listener was registered on.
    ManagedConnection mc = (ManagedConnection) ce.getSource();
    synchronized(mcPool)
    {
      //change the state of the mc to idle. Activate timer in MCHolder to cleanup the mc
      mcPool.changeMCState(mc, MCHolder.ALL_CONNECTIONS_CLOSED);
    }
  }
  
  //local transaction events are ignored
  public void localTransactionStarted(ConnectionEvent ce) 
  {
  }
  public void localTransactionCommitted(ConnectionEvent ce) 
  {
  }
  public void localTransactionRolledback(ConnectionEvent ce) 
  {
  }
  
  public void connectionErrorOccurred(ConnectionEvent ce)
  {
    ManagedConnection mc = (ManagedConnection) ce.getSource();
    //remove the listener
    mc.removeConnectionEventListener(this);
    synchronized(mcPool)
    {
      //remove the ManagedConnection from this pool and destroy any state bound to it.
      mcPool.changeMCState(mc, MCHolder.CONNECTION_ERROR);
    }
  }
  
  //this method closes all the connections created by this pool manager.
  void closeAllConnections()
  {
    mcPool.closeAllConnections();
  }
}
