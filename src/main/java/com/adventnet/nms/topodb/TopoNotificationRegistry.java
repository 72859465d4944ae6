/*
 * Acts as a topology observer that queues changed ManagedObjects by update type and passes them to
 * registered TopoNotificationFilters on a background thread. The constructor waits for the
 * TopoAPI, registers with it, and sets up one queue per type. callMain publishes the object, and
 * initialize starts the delivery thread. update fills the queues only while at least one filter is
 * registered. run drains them, and the filter table is static, so every instance shares it.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.rmi.RMIUtil;
import com.adventnet.nms.util.CommonModuleAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TopoNotificationRegistry implements RunProcessInterface,TopoNotificationRegistryIfc, TopoObserver,Serializable,Runnable,CommonModuleAPI {

        public Thread notifyRegThread;
	/**
	 * The thread is only created here; it starts in initialize.
	 */
	public TopoNotificationRegistry() throws RemoteException
	{
    		notifyRegThread = new Thread(this);
    	    	try
    	    	{
               		// Polls NmsUtil every second until a TopoAPI exists, so construction blocks
               		// until that API is set.
               		while(api == null)
               	    	{
  			    connectToDB();
               		    Thread.sleep(1000);
               		}
			registerWithTopoAPI();
    	    	}
    	    	catch(Exception ex)
    	    	{
               		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while registering as TopoObserver ")+ex,null);
    	    	}

	    // Maps each type key to its queue. run walks these keys, and update appends to the same
	    // Vector objects.
	    updates.put("Added",add);
	    updates.put("Deleted",delete);
	    updates.put("Manage",manage);
	    updates.put("Status",status);
	    updates.put("Discover",discover);
	    updates.put("Property",property);

	}

    /**
     * Binds this object in the RMI registry and publishes it through NmsUtil. Only after that does
     * isInitialized report true.
     */
    public void callMain(String[] args) {
    	RMIUtil.bindObjectInRegistry(this, "TopoNotificationRegistry", true);
	NmsUtil.setAPI("TopoNotificationRegistry",this);
	initialised = true;
    }

    private boolean initialised = false;
    public boolean isInitialized() {
        return initialised;
    }

    private void connectToDB()
    {
    	api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }
    private void registerWithTopoAPI()
    {
    	if(api == null)
    		return;
    	try
    	{
    		api.register(this);
    		System.out.println(NmsUtil.GetString("Successfully registered the TopoNotificationRegistry"));
    	}
 	catch(Exception e)
 	{
 		System.out.println(NmsUtil.GetString("Exception caught in registering with TopoAPI")+e);
 	}
     }
     Hashtable updates = new Hashtable();
     Vector add = new Vector();
     Vector delete = new Vector();
     Vector manage = new Vector();
     Vector status = new Vector();
     Vector property = new Vector();
     Vector discover = new Vector();

    /**
     * Events are dropped while no filter is registered. Types are matched by prefix, and any type
     * that matches none of the five prefixes is queued under "Property".
     */
    public void update(String type,ManagedObject name)
    {
	try
	{
		if(notifyFilters.size() > 0)
		{
	    		if(type.startsWith("Added"))
	    		{
	    			add.addElement(name);
	    			// Puts back the same Vector that is already mapped, so the map entry is
	    			// unchanged.
	    			updates.put("Added",add);
	    		}
	    		else if(type.startsWith("Deleted"))
	    		{
		    		delete.addElement(name);
	  	    		updates.put("Deleted",delete);
	    		}
	    		else if(type.startsWith("Manage"))
	    		{
	    			manage.addElement(name);
	  	    		updates.put("Manage",manage);
	    		}
	    		else if(type.startsWith("Status"))
	    		{
		    		status.addElement(name);
		  	    	updates.put("Status",status);
	    		}
	    		else if(type.startsWith("Discover"))
	    		{
	    			discover.addElement(name);
	  	    		updates.put("Discover",discover);
	    		}
	    		else
	    		{
	    			property.addElement(name);
	  	    		updates.put("Property",property);
	    		}
		}
	}
	catch(Exception e)
	{
	    System.out.println(NmsUtil.GetString("Exception ")+e);
        }
    }
    /**
     * Name-only notifications are ignored.
     */
    public void update(String type,String mgName)
    {

    }

    public void shutDown()
    {
		try
		{
			NmsUtil.unbindObjectFromRegistry("TopoNotificationRegistry");
		}
		catch(Exception e)
		{
			System.out.println(NmsUtil.GetString("Exception in unbinding TopoNotificationRegistry  : ")+e);
		}
    }

    /**
     * Runs until the TopoAPI reports it is no longer initialized. Any exception is logged and ends
     * delivery for good.
     */
    public void run()
    {
	try
	{
		while(api.isInitialized())
		{
			// Each pass delivers at most one object per type, the oldest one. Example: three
			// "Added" objects and one "Status" object take three passes, about 300 ms.
			for(Enumeration en = updates.keys();en.hasMoreElements();)
			{
				String keytype = (String)en.nextElement();
		                Vector v  = (Vector) updates.get(keytype);
				if(!v.isEmpty())
				{
					for(Enumeration en1=notifyFilters.elements();en1.hasMoreElements();)
					{
						TopoNotificationFilter notfilter=(TopoNotificationFilter)en1.nextElement();
						// The object is removed only after every filter has received it. An
						// exception in any filter stops the whole loop.
						notfilter.update(keytype, (ManagedObject)v.elementAt(0));
					}
					v.removeElementAt(0);
				}
			}

			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
			}
		}
        }
        catch(Exception ex)
        {
        	NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception while notifying TopoNotificationFilters ")+ex,null);
        }

    }
    /**
     * Keyed by the filter's application name, so there is at most one filter per name, across all
     * instances.
     */
    static Hashtable notifyFilters=new Hashtable();
    public static TopoAPI api = null;

    public boolean registerNotificationFilter(TopoNotificationFilter notfilter) throws RemoteException
    {
  	if(notfilter == null)
  	{
  		System.out.println(NmsUtil.GetString("Cannot register.Object is null"));
  		return false;
  	}
  	String applnname = notfilter.getApplicationName();
  	// A second filter with a name already in the table is refused, even if it is a different
  	// object.
  	if(notifyFilters.containsKey(applnname))
  	{
  		System.out.println(NmsUtil.GetString("Already registered this TopoNotificationFilter"));
  		return false;
  	}
  	notifyFilters.put(applnname,notfilter);
  	System.out.println(NmsUtil.GetString("Successfully registered the TopoNotificationFilter"));
  	return true;
    }
    public boolean unregisterNotificationFilter(TopoNotificationFilter notfilter) throws RemoteException
    {
  	if(notfilter == null)
  	{
  		System.out.println(NmsUtil.GetString("Cannot unregister.Object is null"));
  		return false;
  	}
  	String applnname = notfilter.getApplicationName();
  	// Removal goes by application name, so any filter object that returns the same name
  	// unregisters the stored one.
  	if(notifyFilters.containsKey(applnname))
  	{
  		notifyFilters.remove(applnname);
  		System.out.println(NmsUtil.GetString("Successfully unregistered the TopoNotificationFilter"));
  		return true;
  	}
  	System.out.println(NmsUtil.GetString("Cannot unregister.check whether the TopoNotificationfilter is registered or not"));
  	return false;
    }
    public void initialize() {
    	// Must be called only once, after construction, because a Thread can be started only once.
    	notifyRegThread.start();
    }
}
