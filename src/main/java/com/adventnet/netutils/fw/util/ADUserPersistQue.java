/*
 * Runs a singleton background thread that persists queued AD user batches, each passed to a fresh
 * ADComputer's storeADUserData. addData places Object[] records at the head of a shared static
 * list, and the thread removes them from the tail, so records are stored in arrival order.
 * Producers sleep while more than five records wait. The thread starts on the first getInstance
 * call.
 */
package com.adventnet.netutils.fw.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUserPersistQue  implements Runnable {

		private Thread queThread 							= null;
		private boolean runQue		 						= true;
		private static ADUserPersistQue adComp 					= null;
		private static Logger logger 						= Logger.getLogger(ADUserPersistQue.class.getName());
		/**
		 * Both producer and consumer lock this static list while changing it.
		 */
		private static LinkedList que 						= new LinkedList() ;
		/**
		 * Its current value is captured in each record when addData runs.
		 */
		public static Timestamp startTime					= null;
		public static int status							= 0;
		
		private ADUserPersistQue(){
			queThread  = new Thread(this);
			// Non-daemon, so this thread keeps the JVM alive while its loop runs.
			queThread.setDaemon(false);
			queThread.start();
		}
		
		/**
		 * Synchronized creation means exactly one instance and one consumer thread.
		 */
		public synchronized static ADUserPersistQue getInstance()
		{
			if(adComp == null){
				adComp = new ADUserPersistQue();
			}
			return adComp;
		}
	
		public void run()
		{
			Object 	object						= null;
			
			while(runQue)
			{
				try
				{
					object 						= null;
					
					synchronized(que)
					{
						// On an empty queue, waiters are notified and the thread sleeps until
						// addData notifies it. The following size check covers a wakeup with
						// nothing to take.
						if(que.size() == 0)
						{
							que.notifyAll();	
							que.wait();
						}
						if(que != null && que.size() > 0)
						{
							// Tail removal pairs with addFirst to give first-in first-out
							// handling.
							object 				= que.removeLast();
						}
					}
					
					if(object !=null)
					{
						// The store call runs outside the lock, so addData is not blocked during
						// persistence.
						ADComputer adComputer	= new ADComputer();
						adComputer.storeADUserData((Object[])object);
					}
				}
				catch (Exception e)
				{
					Throwable th				= null;
					
					logger.log(Level.INFO,"Exception while persisting ADData ",e);

					if(th != null) {
						try {
							StringWriter sw = new StringWriter();
							PrintWriter pw = new PrintWriter(sw);
							th.printStackTrace(pw);
							pw.flush();
						} catch (Exception ex) {
                       		logger.log(Level.INFO,"Exception while throwing trace reading   {0}",ex);
                   		}
					}
				}
			}
		}
		
		public void addData(ArrayList list,int nObjectCount,int nStartIndex,int nEndIndex,boolean isFirstList,boolean isLastList)
		{
			try
			{
				// This unlocked check re-polls each second while more than five records wait; e.g.
				// at seven it waits until the count drops to five.
				while(que.size() > 5)
				{
					Thread.sleep(1000);
					logger.log(Level.INFO," addData() : que size : {0}is > 5 so wait  thread sleep End",que.size());
				}
	
				synchronized(que)
				{
					// Fields in order: list, startTime, object count, start index, end index,
					// first flag, last flag.
					que.addFirst(new Object[]{list,startTime,nObjectCount,nStartIndex,nEndIndex,isFirstList,isLastList});
					if(isLastList)
					{
						// The final batch is followed by a null-list record, which the consumer
						// receives right after it.
						que.addFirst(new Object[]{null,startTime,nObjectCount,nStartIndex,nEndIndex,isFirstList,isLastList});
					}
					que.notifyAll();
				}
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING,"Exception while adding data in que ",e);
			}
		}
	
		/**
		 * A record being stored has already left the list, so zero does not prove storing is done.
		 */
		public int getQueSize()
		{
			return que.size();
		}
}
