package com.adventnet.protocol.connector.spi;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.resource.spi.ManagedConnection;

/**
 * Defines a pool of ManagedConnections and maps the MCs to MCHolders. 
 */

public class JCAMCPool
{
  /**
   * Defines a pool of ManagedConnections. The pool is defined as a set to avoid 
   * duplication of ManagedConnections in the pool.
   */
  HashSet mcPool = null;

	/**
   * This map maps ManagedConnections to MCHolders.
   */
	HashMap mcToMCHolderMap = null;
	
  /**
   * This timer is used for scheduling the idle time out of ManagedConnections
   */
  Timer timer = null;

	/**
	 * Initializes the pool.
	 */ 
	JCAMCPool()
	{
		// mcPool and mcToMCHolderMap must stay in step: addToPool and remove update both.
		mcPool = new HashSet();
		mcToMCHolderMap = new HashMap();
		//create a single timer per pool. All the idletimeout timertasks will be 
		//scheduled in this timer.
		timer = new Timer();
	}

	/**
	 * Returns true if this pool contains no ManagedConnections.
	 */ 
	boolean isEmpty()
	{
		return mcPool.isEmpty();
	}
	
	/**
	 * Removes a ManagedConnection from the pool 
   *
	 * Called when a ManagedConnection is closed after a connection error or idle timeout.
	 */
	void remove(ManagedConnection mc)
	{
		// Not synchronized; callers hold the pool's monitor.
		mcToMCHolderMap.remove(mc);
		mcPool.remove(mc);
	}
	/**
	 * Adds a ManagedConnecion to the pool
   * Called when a new ManagedConnection has been created.
	 */
	void addToPool(ManagedConnection mc)
	{
		// Adding an mc already in the set replaces its holder with a fresh INIT one.
		MCHolder holder = new MCHolder(mc, this);
		mcToMCHolderMap.put(mc, holder);
		mcPool.add(mc);
	}
  /**
   * Returns the set of ManagedConnections in this pool. The returned set
   * should be synchronized if the caller wants to protect the 
   * ManagedConnection set from changes.
   */ 
  Set getSet()
  {
    // Returns the live set, not a copy, and iterating it while others change it can throw
    // ConcurrentModificationException.
    return mcPool;
  }

	/**
	 * Changes the state of the MCHolder corresponding to the given 
   * ManagedConnection. There is a MCHolder object corresponding to every
   * ManagedConnection object in the pool. MCHolder keeps track of the state 
   * of the ManagedConnection. New MCHolder objects are created for every state change.
	 */ 
	void changeMCState(ManagedConnection mc, int event)
	{
		MCHolder oldHolder = (MCHolder) mcToMCHolderMap.get(mc);
		if(oldHolder != null)
		{
			// The old holder is cancelled before being replaced because a TimerTask can be
			// scheduled only once; the new holder carries the state so it can be scheduled again.
			oldHolder.cancel(); //cancel any scheduled timer task.
			MCHolder holder = new MCHolder(mc, this);
			holder.state = oldHolder.state;
			mcToMCHolderMap.put(mc, holder);
			// Unknown mcs, for example ones already removed, are ignored.
			holder.changeMCState(event); //depending on the event change the state of mc
		}
	}
  
  /**
   * Schedules the given timerTask at the given time
   */
  void schedule(TimerTask timerTask, Date scheduleTime)
  {
    if (this.timer == null)
      this.timer = new Timer();
    this.timer.schedule(timerTask, scheduleTime);
  }

  /**
   * Closes all the managed connections.
   */ 
  void closeAllConnections()
  {
    // Destroys each mc, removes its mcToMCHolderMap entry and cancels any scheduled holder.
    Iterator iterator = mcPool.iterator();
	
    while (iterator.hasNext())
    {
      ManagedConnection mc = (ManagedConnection)iterator.next();
      // Removed before destroy so a failing destroy still drops it from the pool.
      iterator.remove();
      MCHolder holder = (MCHolder) mcToMCHolderMap.remove(mc);
      if (holder != null)
        holder.cancel();
	  
      try 
      {
	mc.destroy();
      }
      catch(Exception e) 
      {
	e.printStackTrace();
      }
    }
    if (timer != null)
    {
      timer.cancel();
      timer = null;
    }
  }
}
