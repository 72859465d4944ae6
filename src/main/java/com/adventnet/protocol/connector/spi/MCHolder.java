package com.adventnet.protocol.connector.spi;

import java.util.Date;
import java.util.TimerTask;

import javax.resource.spi.ManagedConnection;

/**
 * The pool of ManagedConnections is mainted as a set.
 * For every ManagedConnection in the pool there is a MCHolder object defined.
 * The MCHolder monitors the state of the ManagedConnection and performs
 * actions on the ManagedConnection.
 */
class MCHolder extends TimerTask
{
  //defines the Initial State of the ManagedConnection
  final static int INIT = 1;
  //defines the Active State of the ManagedConnections
  final static int ACTIVE = 2;
  //defines the Idle State of the ManagedConnection.
  final static int IDLE = 3;
  //defines the closed or destroyed State of the ManagedConnection.
  final static int CLOSED = 4;

  /**
   * Events passed to changeMCState; their values overlap the state constants but mean different
   * things.
   */
  final static int GET_CONNECTION = 1;
  final static int ALL_CONNECTIONS_CLOSED = 2;
  final static int CONNECTION_ERROR = 3;
  final static int IDLE_TIMEOUT = 4;
  
  //the ManagedConnection that this MCHolder holds the state of.
  ManagedConnection mc = null;

  //idle time after which the ManagedConnection is destroyed.
  //idle timeout is 1 minute by default. The value is set in minutes.
  static int idleTimeout = 1;

  int state = INIT;
  JCAMCPool mcPool = null;
  public static void setIdleTimeout(int timeout)
  {
    //set the idletime out to the pool
    idleTimeout = timeout;
  }

  MCHolder(ManagedConnection mc, JCAMCPool mcPool)
  {
    this.mc = mc;
    this.mcPool = mcPool;
  }
  
  /**
   * Changes the state of the ManagedConnection.
   */
  synchronized void changeMCState(int event)
  {            
    // An unknown event leaves the state unchanged.
    switch(event)
    {
      case GET_CONNECTION : 
        getConnection(); break;
      case ALL_CONNECTIONS_CLOSED : 
        putIntoIdle(); break;
      case CONNECTION_ERROR : 
        closeMC();break;
      case IDLE_TIMEOUT : 
        idleTimeOut();
    }
  }  
 
  private void getConnection()
  {
    // ACTIVE and CLOSED stay as they are.
    if(state == IDLE) 
    {
       state = ACTIVE;
    }
    else if(state == INIT)
    {
       state = ACTIVE;
    }
  }
  
  private void putIntoIdle()
  {
    // Only an ACTIVE mc goes idle, so a repeated close event schedules nothing more.
    if(state == ACTIVE)
    {
       state = IDLE;
       //schedule a timer task. After which the ManagedConnetion will be destroyed
       Date scheduleTime = new Date(System.currentTimeMillis() + idleTimeout*1000*60);
       mcPool.schedule(this, scheduleTime);
    }
  }
     
  private void idleTimeOut()
  {
    // Only an mc still IDLE when the timer fires is closed; one reactivated in the meantime is
    // kept.
    if(state == IDLE && state != CLOSED)
    {
       //close the ManagedConnection
       closeMC();
    }
  }

  /**
   * Clearing mc and mcPool means this holder must not be used again afterwards.
   */
  private void closeMC()
  {
    state = CLOSED;
    try
    {
      mc.destroy();
    }
    catch(Exception e)
    {
      e.printStackTrace();
       //nothing we can do here
    }
    mcPool.remove(mc);
    mc = null;
    mcPool = null;
  }
  
  //this method is called when the idletimeout expires
  public void run()
  {
     // Locks the same pool object as the manager so a timeout cannot interleave with
     // getConnection; a holder already closed has a null mcPool and is skipped.
     JCAMCPool pool = mcPool;
     if(pool == null)
     {
        return;
     }
     synchronized(pool)
     {
        changeMCState(IDLE_TIMEOUT);
     }
  }
}
