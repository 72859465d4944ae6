/*
 * Creates DMTask and DMProcessHandlerInterface objects by reflection from class names and hands
 * out one shared single-thread ScheduledThreadPoolExecutor. Each factory method loads the class
 * with Class.forName, instantiates it through its no-argument constructor and casts it. Any
 * failure, including a failed cast, is printed and null is returned. Both methods are static
 * synchronized, so they also serialize against each other.
 */
package com.adventnet.netflow.la.util.dm;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DMUtility
{
    private static ScheduledThreadPoolExecutor scheduler = null;
    private static Object hCWaiter = new Object();
	private static Object hIWaiter = new Object();
	private static Object hHWaiter = new Object();

    public static synchronized DMTask getTaskInstance(String classname){

    	DMTask task = null;
		synchronized(hIWaiter)
		{
			Class  tc = null;
			try
			{
                tc = applicationClass(classname);
                task = (DMTask)applicationInstance(tc);
            }
            catch(Exception ie)
            {
				System.err.println(" Error while synchronizing ");
                ie.printStackTrace();
                // This is legal here because the thread holds hIWaiter's monitor; it wakes one
                // thread waiting on that object, if there is one.
                hIWaiter.notify();
            }
		}
		return task;
    }

    public static synchronized DMProcessHandlerInterface getProcessHandlerInstance(String classname){

        DMProcessHandlerInterface handler = null;
        synchronized(hHWaiter)
        {
            Class  tc = null;
            try
            {
                tc = applicationClass(classname);
                handler = (DMProcessHandlerInterface)applicationInstance(tc);
            }
            catch(Exception ie)
            {
                System.err.println(" Error while synchronizing ");
                ie.printStackTrace();
                hHWaiter.notify();
            }
        }
        return handler;
    }


    public static Class applicationClass(String className) throws ClassNotFoundException{

        return Class.forName(className);
    }

    public static Object applicationInstance(Class cl) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
	 	return cl.newInstance();
	}

    public static ScheduledThreadPoolExecutor getScheduler()
    {
        if(scheduler == null)
        {
            // One core thread means scheduled tasks run one at a time; the instance is created on
            // the first call and reused afterwards.
            scheduler = new ScheduledThreadPoolExecutor(1);
            scheduler.setThreadFactory(new DMThreadFactory(null));
        }
        return scheduler;
    }
}
