/*
 * Runs one client update session over HTTP, posting each request as its own call to the server's
 * communication servlet. run() first builds the servlet URL, then sendHello() opens the session.
 * The reply carries a session id, after which the configured SUMIOAndDataAnalyzer is created and
 * driven in a loop: each server reply is fed to it and its output is posted back. Every post goes
 * through process(), which wraps the bytes in a SUMPDU, sends them length-prefixed and unwraps the
 * reply. The connected flag, servletURL and UNIQUE_ID are shared state that close() clears when
 * the server ends the session.
 */
package com.adventnet.tools.sum.client.session;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.tools.sum.client.util.SUMClientUtil;
import com.adventnet.tools.sum.common.util.SUMParser;
import com.adventnet.tools.sum.log.SUMLogManager;
import com.adventnet.tools.sum.protocol.SUMPDU;
import com.adventnet.tools.sum.transport.SUMTransportException;
import com.adventnet.tools.sum.transport.session.SUMIOAndDataAnalyzer;
import com.me.opmanager.extranet.remote.communication.fw.EEProxyServerUtil;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

public class SUMHttpResponseHandler implements Runnable
{
    /**
     * Source of the random per-request ids made by genReqID.
     */
    private Random rand=null;
	/**
	 * Session id taken from the OPEN_SESSION reply; later posts use it as the PDU id, and close()
	 * clears it.
	 */
	private String UNIQUE_ID=null;
	
	private SUMIOAndDataAnalyzer sumsc=null;
	/**
	 * Set true just before the first post and false only by close(); sendBusinessData keeps
	 * looping while it holds.
	 */
	private boolean connected=false;
	
	private String hostName=null;
    private String jsessionId=null;
    private int httpPort=0;
    
    private URL servletURL=null;
	
private String context=null;

private String protocolName=null;

/**
 * Largest reply payload receive() accepts: 1024*1024 + 1000 = 1049576 bytes, and a larger declared
 * length throws.
 */
private int max_buffer_size = (1024*1024) + 1000 ; 

public SUMHttpResponseHandler(String hostName,String jsessionId, int httpPort){
    this.hostName = hostName;
    this.jsessionId=jsessionId;
    this.httpPort = httpPort;
    rand=new Random();
}

public SUMHttpResponseHandler(String hostName,String jsessionId, int httpPort, String context){
    this.hostName = hostName;
    this.jsessionId=jsessionId;
    this.httpPort = httpPort;
    this.context=context;
    rand=new Random();
}

@Override
public void run(){
    // Failures are reported to the user only when the progress status is 104; in that case the
    // exit status becomes 100, a revert is requested and the status moves to 106. Otherwise the
    // exception ends the thread with no report.
    try{
        constructURL();
        sendHello();
    }catch(Exception excp){
        if(SUMClientUtil.getProgressStatus()==104){
            SUMClientUtil.showError("Problem in communicating with Update Manager Server","Connection Refused");
            SUMClientUtil.setExitStatus(100);
            SUMLogManager.fail(excp.getMessage(), excp);
            SUMClientUtil.setRevert(true);
            SUMClientUtil.setProgressStatus(106);
        }
    }
}

private void constructURL() throws Exception{
        Properties prop = SUMParser.getInstance().getTransportClientClassProps();
        protocolName=prop.getProperty("Protocol");
        // Any Protocol value other than https, including a missing one, yields a plain http URL.
        if(protocolName==null){
            protocolName="http";
        }	
        // Without a context path the servlet is reached under /SUM; otherwise the given context is
        // used as the path prefix.
        if(this.context == null){
            if(protocolName.equals("https")){
                servletURL=new URL("https",hostName, httpPort,"/SUM/com.adventnet.tools.sum.transport.SUMCommunicationServlet");
            }else{			
                servletURL=new URL("http",hostName, httpPort,"/SUM/com.adventnet.tools.sum.transport.SUMCommunicationServlet");            
            }
        }else{
            if(protocolName.equals("https")){
                servletURL=new URL("https",hostName, httpPort,context+"/com.adventnet.tools.sum.transport.SUMCommunicationServlet");
            }else{			
                servletURL=new URL("http",hostName, httpPort,context+"/com.adventnet.tools.sum.transport.SUMCommunicationServlet");            
            }
        }
        if(servletURL==null){
            throw new SUMTransportException("Unable to connect to Smart Update Manager Server."+"The URL is null");
        }
}

private void sendHello() throws Exception{
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        ObjectOutputStream oop=null;
        oop=new ObjectOutputStream(baos);
        // The hello payload is a serialized int 0, posted under the OPEN_SESSION id.
        oop.writeInt(0);
        oop.flush();
        // Set before posting because process() calls close(), which resets it, if the server
        // answers with CLOSE_SESSION.
        connected=true;
        byte[] data=process("OPEN_SESSION",baos.toByteArray());
        if(data==null){
            SUMLogManager.fail("UMC :Unable to open connection with server");
            throw new Exception("Unable to open connection with server");	
        }
        ITOMObjectInputStream inp=new ITOMObjectInputStream(new ByteArrayInputStream(data));
        inp.setClassName(com.adventnet.tools.sum.client.session.SUMHttpResponseHandler.class.getName());
        // The reply starts with an int, and 1 means a session id string follows and the analyzer
        // is built. Any other value leaves sumsc null, so sendBusinessData throws.
        int reqId=inp.readInt();
        if(reqId==1){
            UNIQUE_ID=(String)inp.readObject();
            SUMLogManager.log("UMC :UniqueId for the client Session is "+UNIQUE_ID);
            createClientSession();
        }	
        // The whole OPEN_SESSION reply, id included, is the first input the analyzer sees.
        sendBusinessData(data);
}

private void sendBusinessData(byte[] data) throws Exception{
        if(sumsc!=null){
            byte[] receiveData=data;
            // Each pass turns the last reply into the next request; the loop also ends after a
            // CLOSE_SESSION reply, because close() then clears connected.
            while(connected){
                byte[] sendData=sumsc.process(receiveData);
                if(sendData == null){
                    SUMLogManager.log("No request from client.so closing the connection with SUM Server");
                    break;
                }
                receiveData=process(UNIQUE_ID,sendData);
            }
            // The analyzer's closing data is posted only while the session is still open; once the
            // server has closed it, servletURL is already null.
            byte[] closeData=sumsc.close();
            if(closeData!=null && connected){
                process(UNIQUE_ID,closeData);
            }
            if(connected)close();
        }else{
            throw new Exception("Exception while creating SUMIOAndDataAnalyzer instance");
        }
}



	private void createClientSession() throws Exception {
		Properties props = SUMParser.getInstance()
				.getSessionClientClassProps();
		String sessionClassName = null;
		if (props != null) {
			// className is removed so it does not reach the analyzer's init properties; without it
			// the socket connection implementation is used.
			sessionClassName = (String) props.remove("className");
		}
		if (sessionClassName == null) {
			sessionClassName = "com.adventnet.tools.sum.client.session.SUMClientSockConnectionImpl";
		}
		Class sessClass = Class.forName(sessionClassName);
		// The class is loaded by name and built through its no-argument constructor, and it must
		// implement SUMIOAndDataAnalyzer or an exception is thrown.
		if (SUMIOAndDataAnalyzer.class.isAssignableFrom(sessClass)) {
			sumsc = (SUMIOAndDataAnalyzer) sessClass.newInstance();
			Properties clientProps = SUMParser.getInstance()
					.getClientProps();
			// Client properties are merged over the session properties, or over an empty set when
			// none were configured.
			if (props == null) {
				props = new Properties();
			}
			// Keys present in both sets take the client value.
			props.putAll(clientProps);
			sumsc.init(props);
		} else {
			throw new Exception("Class " + sessionClassName
					+ " doesn't implement SUMIOAndDataAnalyzer ");
		}
	}

private byte[] process(String id,byte[] data) throws Exception{
        // Each post gets a fresh random request id and opens its own connection, so no connection
        // is reused between calls.
        String uniqueID=genReqID();
        byte[] serializedData=getSerializedData(id,uniqueID,data);
        HttpURLConnection httpConnection=null;
        if(protocolName.equals("https")){
            httpConnection=(HttpsURLConnection)servletURL.openConnection(EEProxyServerUtil.getInstance().getProxy());
            EEFrameworkUtil.setHNV(httpConnection, true);
        }else{
            httpConnection=(HttpURLConnection)servletURL.openConnection(EEProxyServerUtil.getInstance().getProxy());
        }
        if(httpConnection==null){
            throw new SUMTransportException("Unable to connect to Smart Update Manager Server. The URLConnection is null");
        }
		
		// An authKey environment variable takes precedence over the key from NOCServerCommAPI.
		String authKey = System.getenv("authKey");
		if(authKey == null) {
			authKey = NOCServerCommAPI.getInstance().getAuthKey();
		}

		httpConnection.setRequestProperty("regionID", URLEncoder.encode(NOCServerCommAPI.getInstance().getRegionID(), "UTF-8"));
		httpConnection.setRequestProperty("authKey", authKey);
        EEProxyServerUtil.getInstance().setProxyAuthorizationHeader(httpConnection);
        httpConnection.setRequestProperty("Content-Type","application/octet-stream");
        // The JSESSIONID cookie ties every post to the server session given at construction.
        httpConnection.setRequestProperty("Cookie", "JSESSIONID="+jsessionId);
        httpConnection.setDoInput(true);
        httpConnection.setDoOutput(true);
        // Connect and read each time out after 60 seconds.
        httpConnection.setConnectTimeout(60000);
        httpConnection.setReadTimeout(60000);
        send(httpConnection.getOutputStream(), serializedData);
        byte[] receiveData=receive(httpConnection.getInputStream());
        return getDeserializedData(receiveData);
}

private void send(OutputStream os, byte[] serializedData) throws Exception{
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        DataOutputStream dos=new DataOutputStream(bos);
        // Frames the PDU with a 4-byte big-endian length, so a 10-byte PDU goes out as 14 bytes.
        dos.writeInt(serializedData.length);
        dos.write(serializedData, 0, serializedData.length);
        dos.flush();
        byte[] data=bos.toByteArray();
        os.write(data, 0, data.length);
        os.flush();
}

private byte[] receive(InputStream is) throws Exception{
        DataInputStream dis=new DataInputStream(is);
        int len=0;
        byte[] payload=null;
        // The reply begins with a status int, and 1000 marks an invalid session and throws. A
        // following length of zero or less returns null with no payload read.
        int sessionStatus = dis.readInt();
        if (sessionStatus == 1000) {
            throw new SUMTransportException("Invalid Session");
        }
        len =dis.readInt();
        if (len > max_buffer_size ){
            throw new IllegalArgumentException("the argument length "+len+" Exceeds the 1 MB buffer limit size in PPM download");
        }
        if(len>0){
            payload=new byte[len];
            dis.readFully(payload, 0, len);
        }
        return payload;
}

private byte[] getSerializedData(String id,String uniqueID,byte[] data) throws Exception{
    int len=data.length;
    byte[] cloneData=data.clone();
    SUMPDU pdu=new SUMPDU(id,uniqueID,data);
    return SUMPDU.serializePDU(pdu);
}

private byte[] getDeserializedData(byte[] receiveData) throws Exception{
    if(receiveData==null){
        return null;
    }
    if(receiveData == SUMPDU.CLOSE_SESSION){
        close();
    }
    SUMPDU sumpdu=SUMPDU.deSerializePDU(receiveData);
    String req=sumpdu.id;
    String uniqueReq = sumpdu.uniqueID;
    byte[] data=sumpdu.data;
    // A CLOSE_SESSION reply returns null after close(), which is how the send loop learns the
    // session ended.
    if(req.equals("CLOSE_SESSION")){
        close();
        return null;
    }
    return data;
}

private String genReqID()
{
	// Example: nextInt of -1500000000 becomes 1500000000, which is over 1073741823, so the id is
	// 426258177.
	int ReqID=rand.nextInt();
	if(ReqID <0) ReqID=-ReqID; 
	if(ReqID > 1073741823) ReqID=ReqID-1073741823;
	return Integer.toString(ReqID);
}

private void close(){
        servletURL=null;
        UNIQUE_ID=null;
        SUMClientUtil.setProgressStatus(106);
        connected=false;
}
}
