/*
 * Sends ICMP echo requests through a native library loaded when the class initializes, and reports
 * replies as return codes and as Observer notifications. One shared raw socket is created on a
 * thread named LISTENER, while the caller polls every 100 ms until that thread reports success or
 * failure. Host pings register a sequence number in reqVector, send it natively, then poll
 * seqVector, which pingResult fills, until icmp_time_out passes. The socket flag, the counters and
 * both vectors are static, so every instance shares one socket and one sequence counter.
 */
package com.adventnet.protocol.ip.util;

import java.util.Observable;
import java.util.Vector;

public class NativePing extends Observable{

	/**
	 * The creating thread writes these and the waiting caller reads them, which is why they are
	 * volatile.
	 */
	private volatile boolean unableToCreateSocket = false;
	private volatile int sockErrorCode = 0;
	private static int sequencecount = 11;
	private static volatile boolean socketCreated = false;
	private static long latestPingTime = 0L;
	/**
	 * seqVector holds sequence numbers whose replies have arrived, and reqVector holds the ones
	 * still awaited.
	 */
	private static Vector seqVector = new Vector();
	private static Vector reqVector = new Vector();
	private static Object lockObject = new Object();

	/**
	 * Held in milliseconds. setIcmpTimeOut takes seconds, so 3 becomes 3000.
	 */
	private static int icmp_time_out = 2000;
	private static int socketCanBeIdleTime = 3 * 60 * 1000;
	private static int noOfPacketsBeforeSleep = 10;
	private static int sleepTimeDuringPingNet = 1;
	private static int debuggerLevel = 1;
	private static String fileName = "./logs/nativeping_logs.txt";
	/**
	 * Counts pingNet calls that are currently in progress.
	 */
	private static int pingIsOn = 0;

	static
	{
		String libFile= "";
		// Picks ws2ping.dll on Windows and libws2ping.so elsewhere. If System.load fails, class
		// initialization throws and no NativePing can be built.
		if(System.getProperty("os.name").startsWith("Windows"))
		{
			libFile = com.adventnet.nms.util.FileConstants.LIB_DIR + "ws2ping.dll";
		}
		else
		{
			libFile = com.adventnet.nms.util.FileConstants.LIB_DIR + "libws2ping.so";
		}
		System.load(libFile);
	}
	
	//************************************* native methods ************************************************

	public native void setprocessid();
	public native int createcommonsocket();
	public native void closecommonsocket();
	public native int sendechotohost(int seqNo, String netAddr);
	public native int sendechotonet(String netAddr, String netMsk, int discoverType);
	public native void startthelistener();
	public native void openlogfile(String fName);
	public native void setmaxpacketbeforesleep(int number);
	public native void setsleeptimeduringpingnet(int sleepTime);
	public native void setdebuggerlevel(int level);

	//*******************************************************************************************************

    public NativePing()
	{
		init();
	}

	/**
	 * The log file opens at the current static fileName, so a name set earlier through
	 * setLogFileName carries over to later instances.
	 */
	private void init()
	{
	    this.setprocessid();
	    this.setLogFileName(fileName);
	}

	public static void setIcmpTimeOut(int timeout)
	{
		icmp_time_out = timeout * 1000;
	}

	/**
	 * Each setter here stores its value in a static field and then forwards it to the native side.
	 */
	public void setDebuggerLevel(int dl)
	{
		debuggerLevel = dl;
		setdebuggerlevel(debuggerLevel);
	}

	public static void setSocketIdleTime(int idletime)
	{
		socketCanBeIdleTime = idletime * 1000;
	}

	public void setNoOfPacketsBeforeSleep(int number)
	{
		noOfPacketsBeforeSleep = number;
		setmaxpacketbeforesleep(noOfPacketsBeforeSleep);
	}

	public void setSleepTimeDuringPingNet(int sleeptime)
	{
		sleepTimeDuringPingNet = sleeptime;
		setsleeptimeduringpingnet(sleeptime);
	}

	public void setLogFileName(String fName)
	{
	    fileName = fName;
	    this.openlogfile(fileName);
	}

	private boolean createCommonSocket() throws Exception
	{
		// Resets the flag so that a failure from an earlier attempt does not end this wait at
		// once.
		unableToCreateSocket = false;
		if(!socketCreated)
		{
			Runnable ccsr = new Runnable()
						{
							public void run()
							{
								int retVal = createcommonsocket();
								if(retVal == 0)
								{
									socketCreated = true;
									latestPingTime = System.currentTimeMillis();
									startthelistener();
								}
								else
								{
									System.out.println(" Unable to create raw socket");
									unableToCreateSocket = true;
									sockErrorCode = retVal;
								}
							}	
						};
			Thread th = new Thread(ccsr, "LISTENER");
			th.start();

			while(!socketCreated)
			{
				try
				{
					Thread.currentThread().sleep(100);
				}
				catch(Exception ex)
				{}

				if(unableToCreateSocket)
				{
					// Error code -6 is raised as an Exception, and any other nonzero code returns
					// false.
					if(sockErrorCode == -6)
					{
						throw new Exception();
					}
					else
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	public void pingReply(long ip)
	{
		Object obj = convertAddr(ip);
		System.out.println(" ipaddress "+obj);
		this.setChanged();
		this.notifyObservers(obj); //ipaddress
	}

	public void recreateSocket() throws Exception
	{
		synchronized (lockObject)
		{
			// Clearing the flag under the lock forces a new native socket even if one already
			// exists.
			socketCreated = false;
			createCommonSocket();
		}
	}

	public void pingResult(int seqno)
	{
		Integer k = new Integer(seqno);
		// A reply is recorded only while its number is awaited, so late or foreign replies are
		// dropped.
		if(reqVector.contains(k))
		{
			seqVector.addElement(k);
		}
	}

	public static String convertAddr(long address)
	{
		int addr[] = new int[4];
		for ( int i = 0 ; i < 4 ; i++ )
		{
			// Takes the low 32 bits, most significant byte first. For example, 0xC0A80101 gives
			// 192.168.1.1.
			addr[i] = (int)((address >> ( 8*(3-i)))&0xFF);
		}
		return new String ((addr[0]+"."+addr[1]+"."+addr[2]+"."+addr[3]));
	}

	// Ping Net
	public void pingNet(String netAddr, String netMask) throws Exception
	{
		synchronized (lockObject)
		{
			pingIsOn++;
			// The socket is checked under the lock so that concurrent callers start only one
			// listener, and the send itself runs outside the lock.
			if(!socketCreated)
			{
				if(!createCommonSocket())
				{
					System.out.println(" Unable to create socket");
					return;
				}
			}
		}
		int result = - 1;
		result = sendechotonet(netAddr, netMask, 1);
        if(result != 0)
		{
            System.out.println(" Problem in ping net");
		}
		synchronized (lockObject)
		{
			pingIsOn--;
			latestPingTime = System.currentTimeMillis();
		}
	}

	// ping host
	public int pingHost(String netAddr, int retries) throws Exception
	{
		int result = -1;
		// Returns 0 on the first success. With retries of 0, nothing is sent and the result is -1.
		for(int i=0;i<retries;i++)
		{
			result = getResultForTheHost(netAddr);
			System.out.println(" result "+result);
			if(result == 0)
			{
				return result;
			}
		}
		return result;
	}

	private int getResultForTheHost(String netAddr) throws Exception
	{
		int result = - 1;
		int localInt = 0;
		int tempInt = 0;
		synchronized (lockObject)
		{
			if(!socketCreated)
			{
				if(!createCommonSocket())
				{
					System.out.println(" Unable to create socket");
					return result;
				}
			}

			// The counter wraps from above 65000 back to 11, and the issued number is always the
			// counter plus 1, so the numbers run from 12 to 65002.
			if(sequencecount > 65000)
			{
				sequencecount = 11;
			}
			else
			{
				sequencecount++;
			}

			localInt = sequencecount + 1;
		}
		Integer k = new Integer(localInt);
		// Removes any leftover reply for a reused number, so it cannot count as success for this
		// request.
		seqVector.removeElement(k);
		reqVector.addElement(k);

		result = sendechotohost(localInt, netAddr);
		if(result == 0)
		{
			latestPingTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			long sysTime = 0;
			// sysTime is read before each 100 ms sleep, so a 2000 ms timeout gives about 21
			// checks, and the last one falls slightly after the limit.
			do
			{
				sysTime = System.currentTimeMillis();
                
				try
				{
					Thread.currentThread().sleep(100);
				}
				catch(Exception ex)
				{}

				result = checkForResult(netAddr, localInt);
				if(result == 0)
				{
					reqVector.removeElement(k);
					return result;
				}				
			}while(((sysTime - currentTime) <= icmp_time_out));

			// k is removed on every exit path, so later replies for it are ignored by pingResult.
			reqVector.removeElement(k);
			return -1;
		}
		reqVector.removeElement(k);
		return result;
	}

	private int checkForResult(String netAddr, int seq)
	{
		Integer k = new Integer(seq);
		if(seqVector.contains(k))
		{
			// Consumes the reply, so each arrival satisfies only one check.
			seqVector.removeElement(k);
			return 0;
		}
		else
		{
			return -1;
		}
	}

	public static void main(String args[]) throws Exception
	{
		NativePing test = new NativePing();

		long starttime = System.currentTimeMillis();
		
		// Two arguments ping the network with its mask. Otherwise args[0] gets one host try, and
		// System.exit then ends the JVM along with the listener thread.
		if(args.length == 2)
		{
			test.pingNet(args[0], args[1]);
		}
		else
		{
			System.out.println(" pinghost "+test.pingHost(args[0],1));
		}
		System.out.println(" outime "+(System.currentTimeMillis() - starttime));
		System.exit(0);
	}

}
