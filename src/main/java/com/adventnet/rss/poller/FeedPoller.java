package com.adventnet.rss.poller;

import com.adventnet.rss.core.ChannelIF;
import com.adventnet.rss.core.DBConnectionListener;
import com.adventnet.rss.core.FeedReceiveListener;
import com.adventnet.rss.core.RssEvent;
import com.adventnet.rss.db.DBAdaptor;
import com.adventnet.rss.db.DBPersistence;
import com.adventnet.rss.reader.FeedLoginParams;
import com.adventnet.rss.reader.FeedObject;
import com.adventnet.rss.reader.FeedURL;
import com.adventnet.rss.reader.RetrieveFeed;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * A threadbased FEED processor class that has a <CODE>run</CODE> method, which
 * poll and processes feed from the FEED URL source. The feed 
 * polling and processing operation executes in parallel with the application owner
 * flow. The <CODE>FeedReceiveListener</CODE> should be implemented and added as this
 * <CODE>FeedPoller</CODE>'s EventListener. The processed Feed is returned as
 * the <CODE>Channel</CODE> information through <CODE>FeedReceiveListener</CODE>
 * as method's parameter.
 * <p>The <CODE>DBConnectionListener</CODE> would be used to provide facility to the
 * <CODE>FeedPoller</CODE> to get DBConnection.
 */
public class FeedPoller extends Thread
{
	/**
	 * polling interval time in millisecond default to 20 Seconds
	 */
	private long interval = 20000;
	
	/**
	 * Connection timeout value set to Retrieve Feed
	 */
	
	private int timeout = 10000;
	
	/**
	 *<code>DBAdaptor</code> that would hold the DB access implementation.
	 */
	private DBAdaptor adaptor;
	
	/**
	 *<code>DBPersistence</code> that would hold the DB persistence operations.
	 */
	private DBPersistence persistence;
	
	/**
	 * Product name used to filter the feed objects fetched from the DB
	 */
	private String productName = null;
	
	/**
	 * Flag that would trigger on calling STOP_THREAD method. Then
	 * the thread has to stop Else Run forever. 
	 */
	private boolean stop_thread = false;
	
	//Listeners
	FeedReceiveListener listener;
	/**
	 * Both listeners are optional. Without conListener no persistence is created and polling finds
	 * nothing to fetch.
	 */
	DBConnectionListener conListener;
	/**
	 * sets polling interval 
	 * @param interval long value represent time interval of polling operation
	 */
	public synchronized void setPollingInterval(long interval)
	{
		// The interval is a wait time in milliseconds. notify wakes a poller waiting in
		// waituntilrelease, so the new value takes effect at once and does not wait for the old
		// period to end.
		this.interval = interval;
		notify();
	}
	/**
	 * get time interval of polling thread
	 * @return long interval
	 */
	public long getPollingInterval()
	{
		return interval;
	}
	/**
	 * adds <code>DBConnectionListener </code> to <code>FeedPoller</code> 
	 * @param conListener event listener for Database connection creation 
	 * and closing operation 
	 */
	public void setDBConnectionListener(DBConnectionListener conListener)
	{
		this.conListener = conListener;
	}
	/**
	 * adds <code>FeedReceiveListener </code> to current <code>FeedPoller</code> 
	 * @param listener event listener for feed get, feed error event
	 */
	public void setFeedReceiveListener( FeedReceiveListener listener )
	{
		this.listener = listener;
	}
	/**
	 * Established the DB Connection to fetch the FeedObject information.
	 */
	public void initialize() throws SQLException
	{
		Connection connection = null;
		try
		{
			// If conListener is missing or returns null, adaptor and persistence stay unset.
			// Nothing fails here, but getRetrieveFeedVector will then return null.
			if ( conListener != null )
			{
				connection = conListener.getConnection();
			}
			
			if ( connection != null )
			{
				adaptor = new DBAdaptor(connection);
				persistence = new DBPersistence(adaptor);
			}
		}
		catch ( SQLException e)
		{	
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Returns a vector object, which has the list of <code>FeedObject</code> 
	 * objects, or null if no persistence is available.
	 */
	public Vector getRetrieveFeedVector()
	{ 
		if ( persistence != null )
		{
			if ( productName != null )
			{
				// The result of getFeedObjects is cast to Vector, so persistence must return a
				// Vector or this cast throws.
				return (Vector)persistence.getFeedObjects(productName);
			}
			else
			{
				return (Vector)persistence.getFeedObjects();
			}
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Call this method to filter feed objects based on name
	 * @param productName The product name used for filtering
	 */
	public void setCriteria(String productName)
	{
		this.productName = productName;
	}
	
    /**
     * This method is used to set the timeout for getting data from the 
     * Specific URL.
     * 
     * @param timeout	int value represents the timeout value for data reading.
     */
    public void setTimeout(int timeout)
    {
	    this.timeout = timeout;
    }
	
 	/**
	 * Creates a RetrieveFeed  object and calls getDataAndParse
	 * method of RetrieveFeed for the fetched feed object
	 * vector. Further handles the events, if listener's are specified
	 */
	public void fetchRss(Vector feedObjectsfromDB)
	{
		List arrayList=null;
		ChannelIF channel = null;
		// size and urlsize start at -1 and are only set when their vectors exist.
		int size = -1;
		int urlsize = -1;
		
		RetrieveFeed feed = null;
		try
		{
			if(feedObjectsfromDB != null)
			{
					 size = feedObjectsfromDB.size();
					 
					 for(int i=0;i<size;i++)
					 {

						FeedObject obj = (FeedObject) feedObjectsfromDB.elementAt(i);
						// A new RetrieveFeed is built and its connections are set up for every
						// feed object. The timeout is applied before initializeConnections.
						if(feed != null)
						{
							feed.releaseConnection();
							feed = null;
						}
						feed = new RetrieveFeed(obj);
						//Set the Connection Timeout
						feed.setTimeout(timeout);
						//Initialise the Connection to fetch the data
						feed.initializeConnections();
						FeedLoginParams loginDetails = obj.getFeedLoginParams();

						if(loginDetails != null)
						{
							 Vector feedVect = (Vector)loginDetails.getFeedURLObjects();
							 if(feedVect != null)
							 {
									urlsize = feedVect.size();
									for(int j=0;j<urlsize;j++)
									{
										//Fetch Feed from the Given Web Service URL
										channel =feed.getDataAndParse((FeedURL)feedVect.get(j));
										// if channel is null no listener notification		
										if( ( channel != null ) && (listener != null ) )
										{
											// The listener is told only about non-null channels,
											// so a feed URL that yields nothing raises no event.
											listener.processFeed(new RssEvent(channel,"Successfully Received"));
										}
									}
							 }
						}
					}
			}
			else
			{
				System.out.println("RSS_FRAMEWORK : The FeedObjects Vector is Null. Please ensure whether the dbConnectionListener are properly implemented and the feed related tables are populated with the rows. \n");
			}
		}
		catch(Exception e)
		{
			// The first exception ends processing of all remaining feed objects and URLs in this
			// pass and raises one error event.
			e.printStackTrace();
			//Throw event on error occured
			if(listener != null)
			{
				listener.errorOccured(new RssEvent(null, e.getMessage()));
			}
		}
		finally
		{
			// Only the feed held in the variable at this point, the last one created, is released
			// here.
			if(feed != null)
			{
				//Release the connection.
				feed.releaseConnection();
			}
		}
		
	}
	/**
	 * Fetches the feed objects from DB and processes them. 
	 */
	public void fetchRss()
	{
		Vector vect = getRetrieveFeedVector();
		fetchRss(vect);
	}
	/**
	 * waits for polling period after processing is done for holdup
	 */
	synchronized void waituntilrelease( )
	{
		try
		{	
			// wait releases this object's monitor, so setPollingInterval and STOP_THREAD can get
			// in and end the wait early with notify. An interval of 0 waits until notified.
			wait( interval );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls Retrieve feed here, and implements waituntilrelease until receives STOP_THREAD
	 */
	public void run()
	{
		try
		{
			System.out.println("RSS Retrieve Feed Poller is Started \n");
			//establishes the database connection
			initialize();
			
			// the loop will continue until it receives the STOP_THREAD 
			while( ! stop_thread )
			{
				//Fetch the Channel repeatedly for every sepcified time					
				fetchRss();						
				//Wait for given inverval period
				waituntilrelease(); 										
			}
			System.out.println("RSS Retrieve Feed Poller is Stopped \n");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * stops the thread by setting stop_thread to true
	 */
	public synchronized boolean STOP_THREAD()
	{
		// Calling this again has no further effect. It always returns true.
		if( stop_thread )
		{
			return true;
		}
		else
		{
			stop_thread = true;
			// Wakes the poller from its interval wait so it sees the flag and leaves the loop.
			notify();
			return true;
		}
	}
}
