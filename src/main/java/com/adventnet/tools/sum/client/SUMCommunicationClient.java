package com.adventnet.tools.sum.client;

import com.adventnet.tools.sum.client.util.SUMClientUtil;
import com.adventnet.tools.sum.common.util.SUMParser;
import com.adventnet.tools.sum.log.SUMLogManager;
import com.adventnet.tools.sum.transport.SUMTransportInterface;

import java.util.Properties;

/**
 * This class is responsible for communication link between the server and the client by choosing
 * the appropriate transport provider
 *
 */
public class SUMCommunicationClient implements Runnable
{
    private String hostName = null;
    private int port = 0;
    private SUMTransportInterface transportProvider = null;
    private boolean connected = false;
    private int connectCount = 0;
    private String protocol =null;
    /**
     * constructor taking host name and port as parameters
     * 
     * @param hostName Name of the Host
     * @param port     port
     * @param protocol protocol to be used, may be null
     */
    public SUMCommunicationClient(String hostName, int port,String protocol) throws Exception
    {
	this.hostName = hostName;
	this.port = port;
        this.protocol = protocol;
	// Connecting is part of construction, so a failed connection shows up as an exception from the
	// constructor.
	establishCommunication();
    }

    /**
     * builds the transport provider
     *
     * @return true if successfully connected to the server
     *         false otherwise
     * @throws Exception if any problem
     */	
    private boolean establishCommunication() throws Exception
    {
	Properties clientTrProps = SUMParser.getInstance().getTransportClientClassProps();
	String clientTrClassName = null;
	if(clientTrProps != null)
	{
	    // className is removed so that only transport settings remain in the properties passed to
	    // init.
	    clientTrClassName = (String)clientTrProps.remove("className");
	}
	if(clientTrClassName == null)
	{
	    // With no class configured, the TCP implementation is used.
	    clientTrClassName = "com.adventnet.tools.sum.transport.SUMTcpClientImpl";
	    if(clientTrProps == null)
	    {
		clientTrProps = new Properties();
	    }
	    SUMLogManager.log("TransportImplClass value is null. Using SUMTcpClientImpl");
	}
	try
	{
	    int status = getTransportInstance(clientTrClassName, clientTrProps);
	    // Any non-negative status from open counts as connected.
	    connected = status >=0;
	}
	catch(Exception excp)
	{
	    connected = false;
	    // The original exception is replaced, so its cause does not reach the caller.
	    throw new Exception("Unable to connect to UMS");
	}
	if(connected)
	{
	    SUMLogManager.log("Successfully Connected to Update Manager Server ");
	}
	return connected;
    }

    /**
     * Initializes the transport object
     *
     * @param className specifies the name of the class
     * @param props     properties
     * @return the status returned when opening the transport
     * @exception Exception if any problem
     */
    private int getTransportInstance(String className, Properties props) throws Exception
    {
	int status = -1;
	Class trClass = Class.forName(className);
	if(SUMTransportInterface.class.isAssignableFrom(trClass))
	{
	    transportProvider = (SUMTransportInterface)trClass.newInstance();
	    Properties clientProps = SUMParser.getInstance().getClientProps();
	    // Client properties overwrite transport entries with the same key, and an explicit
	    // protocol overrides both.
	    props.putAll(clientProps);
            if ( protocol != null)
                    props.put("protocol",protocol);
	    transportProvider.init(props);
	    int trCount = clientProps.size();
	    int i = 0;
	    // A host given by the caller takes precedence over the Host property.
	    if(hostName==null || hostName.trim().equals(""))
	    {
		hostName = (String)clientProps.get("Host");
	    }
	    // The order is fixed: host, constructor port, configured Port, then the two fixed values
	    // "html" and "SUMPort.html".
	    String[] trArgs = new String[5];
	    trArgs[i++] = hostName;
	    trArgs[i++] = String.valueOf(port);
	    trArgs[i++] = (String)clientProps.get("Port");
	    trArgs[i++] = "html";
	    trArgs[i++] = "SUMPort.html";
	    transportProvider.init(trArgs);
	    
	    status = transportProvider.open(new String[]{});
	}
	else
	{
	    throw new Exception("Class "+className+" doesn't implement "+"SUMTransportInterface ");
	}
	return status;
    }

    /**
     * This retries open about once a second and gives up with an error after 11 failed attempts;
     * an exception sets exit status 100 and progress 106 so the polling loop in SUMClient stops.
     */
    public void run()
    {
	try
	{
	    while(true)
	    {
		if(connected == true) 
		{
		    break;
		}
		connected = reconnect();
		if(connected)
		{
		    break;
		}
		try
		{
		    Thread.sleep(1000);
		}
		catch(InterruptedException iexcp)
		{
		}
		connectCount++;
		if(connectCount > 10)
		{
		    SUMClientUtil.showError("Connection to the Update Manager Server cannot be reestablished: The server is either down or there is a problem with the Network: Please restart the client and try again", "Connection Refused");
		    break;
		}
	    }
	}
	catch(Exception excp)
	{
	    SUMClientUtil.showError("Problem in communicating with Update Manager Server", "Connection Refused");
	    SUMClientUtil.setExitStatus(100);
	    SUMLogManager.fail("Problem in communicating with Update Manager Server", excp);
	    SUMClientUtil.setProgressStatus(106);
	}
    }

    /**
     * closes the transport 
     *
     * @throws Exception if any problem 
     */
    public void closeConnection() throws Exception
    {
	connected = false;
	if(transportProvider!=null)
	{
	    transportProvider.close();
	}
	// After this, reconnect returns false until a new provider is built.
	transportProvider = null;
    }


    /**
     * sets up the connection again if failed earlier
     *
     * @throws Exception if any problem
     * @return true if the connection is formed again
     *         false otherwise
     */
    private boolean reconnect() throws Exception
    {
	int status = -1;
	boolean connect = false;
	// A closed or never-built transport cannot reconnect; callers only get false.
	if(transportProvider == null)
	{
	    return false;
	}
	status = transportProvider.open(new String[]{});
	connect = status >= 0;
	return connect;
    }

}
