/*
 * Runs a client update session over a persistent session stream, with run() reading packets on its
 * own thread. run() calls receive() in a loop, and processPackets() routes each PDU. Replies with
 * a request id other than "0" go to responseList for syncSend, the OPEN_SESSION reply builds the
 * SUMIOAndDataAnalyzer, and CLOSE_SESSION ends the session; other data is fed to the analyzer,
 * whose output is sent back. sendHello() opens the session, and its reply is handled only while
 * run() is reading. syncSend() records each request with its start time in requestList, then polls
 * until enQ files the matching reply or the wait exceeds timeOutCount.
 */
package com.adventnet.tools.sum.client.session;

import com.adventnet.me.itom.framework.ITOMObjectInputStream;
import com.adventnet.tools.sum.client.util.SUMClientUtil;
import com.adventnet.tools.sum.common.util.SUMParser;
import com.adventnet.tools.sum.common.util.SUMSessionList;
import com.adventnet.tools.sum.common.util.SUMUtil;
import com.adventnet.tools.sum.log.SUMLogManager;
import com.adventnet.tools.sum.protocol.SUMPDU;
import com.adventnet.tools.sum.transport.SUMSessionInterface;
import com.adventnet.tools.sum.transport.SUMTransportException;
import com.adventnet.tools.sum.transport.session.SUMIOAndDataAnalyzer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Random;

public class SUMTcpResponseHandler implements Runnable
{
    private Random rand=null;
    private String UNIQUE_ID=null;
    
    private SUMIOAndDataAnalyzer sumsc=null;
    /**
     * The open stream; close() sets it to null, which ends run() and makes send() fail.
     */
    private SUMSessionInterface sessionProvider=null;
    /**
     * requestList maps pending syncSend ids to their send time, and responseList maps answered ids
     * to reply payloads.
     */
    private SUMSessionList requestList=null;
    private SUMSessionList responseList=null;
    private long timeOutCount=20*1000; //20 seconds
    
    /**
     * True from syncSend until the next public send; while it is true, an empty read is not
     * forwarded to the analyzer.
     */
    private boolean syncsend=false;
    /**
     * Result of the latest write, read by the public send to report success.
     */
    private boolean lastSendFailed=false;
	
	public SUMTcpResponseHandler(SUMSessionInterface sumsi)
	{
		sessionProvider=sumsi;
		requestList = new SUMSessionList();
		responseList = new SUMSessionList();
		rand=new Random();
	}
	
	public void run(){
		try {
				while(true){
					try{
						// A read or processing failure ends the loop, and the user sees an error
						// only when the progress status is 104.
						receive();
					}catch (Exception e) {
						if(SUMClientUtil.getProgressStatus()==104){
							SUMClientUtil.showError("Problem in communicating with Update Manager Server","Connection Refused");
							SUMClientUtil.setExitStatus(100);
							SUMLogManager.fail("Problem in communicating with Update Manager Server", e);
							SUMClientUtil.setRevert(true);
							SUMClientUtil.setProgressStatus(106);
						}
						break;
					}
					// close() clears the provider, so the loop stops once the session is closed.
					if(sessionProvider==null){
						break;
					}
				}
		} catch (Exception excp) {
            SUMClientUtil.showError("Problem in communicating with Update Manager Server","Connection Refused");
            SUMClientUtil.setExitStatus(100);
            SUMLogManager.fail("Problem in communicating with Update Manager Server", excp);
            SUMClientUtil.setProgressStatus(106);
		}
	}
	
	public void sendHello() throws Exception{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		ObjectOutputStream oop=null;
		oop=new ObjectOutputStream(baos);
		// The hello payload is a serialized int 0, posted under OPEN_SESSION with request id "0"
		// like every asynchronous send.
		oop.writeInt(0);
		oop.flush();
		send("OPEN_SESSION",baos.toByteArray());
	}
	
    private void receive() throws Exception{
        if(sessionProvider!=null){
        	byte[] receiveData=sessionProvider.read();
            processPackets(receiveData);
        }
    }
    
	private void createClientSession() throws Exception {
		Properties props = SUMParser.getInstance()
				.getSessionClientClassProps();
		String sessionClassName = null;
		if (props != null) {
			// className is removed before the rest are passed to init; the socket connection
			// implementation is the default.
			sessionClassName = (String) props.remove("className");
		}
		if (sessionClassName == null) {
			sessionClassName = "com.adventnet.tools.sum.client.session.SUMClientSockConnectionImpl";
		}
		Class sessClass = Class.forName(sessionClassName);
		if (SUMIOAndDataAnalyzer.class.isAssignableFrom(sessClass)) {
			sumsc = (SUMIOAndDataAnalyzer) sessClass.newInstance();
			Properties clientProps = SUMParser.getInstance()
					.getClientProps();
			if (props == null) {
				props = new Properties();
			}
			props.putAll(clientProps);
			sumsc.init(props);
		} else {
			throw new Exception("Class " + sessionClassName
					+ " doesn't implement SUMIOAndDataAnalyzer ");
		}
	}
	    
	public synchronized boolean send(String id,byte[] data)
	{
		// Request id "0" marks the PDU as asynchronous, so its reply is handled by processPackets
		// rather than queued by enQ.
		send(id,"0",data);
		syncsend=false;
		return !lastSendFailed;
	}
	
	private synchronized void send(String id,String uniqueID,byte[] data)
	{
		// Marked failed up front, so a missing provider or any exception leaves it failed; only a
		// completed write clears it.
		lastSendFailed=true;
		if(sessionProvider == null) {
			SUMLogManager.fail("No connection between UMS and UMC");
			return;
		}
		int len=data.length;
		try{
			byte[] cloneData=data.clone();
			SUMPDU pdu=new SUMPDU(id,uniqueID,data);
			byte[] bytes=SUMPDU.serializePDU(pdu);
			int length=bytes.length;
			int b1len=cloneData.length;
			int orilen=pdu.data.length;
			// The payload length is compared before and after building the PDU; a difference is
			// only logged and the write still happens.
			if(b1len!=orilen){
				SUMLogManager.fail(sessionProvider +" "+ SUMUtil.getString("Data len mismatch !!! CloneLen")+" "+b1len+" "+SUMUtil.getString("ori len")+" "+orilen);
			}
			sessionProvider.write(bytes,length);
			lastSendFailed=false;
		}catch(SUMTransportException e){
			// A transport error ends the session and sets progress to 106, while other exceptions
			// are only logged.
			SUMClientUtil.setExitStatus(100);
			SUMLogManager.fail("Exception while writing data in to socket");
			close();
			SUMClientUtil.setProgressStatus(106);
			return;
		}
		catch(Exception excp){
			SUMLogManager.fail("Exception while writing data in to socket",excp);
		}
	}
	
    public void setTimeOutCount(long milliSeconds){
    	timeOutCount=milliSeconds;
    }
    
    public long getTimeOutCount(){
    	return timeOutCount;
    }
	
public byte[] syncSend(String id,byte[] data)
{
	syncsend=true;
	// This id is the PDU's request id, and the server's reply carrying it is filed by enQ.
	String uniqueID=genReqID();
	Date d=new Date();
	// The request is registered before it is sent, so enQ finds this entry when the reply
	// arrives.
	SUMSessionList reqs=requestList;
	if(reqs==null)
		return null;
	reqs.add((Object)uniqueID,(Object)d);
	send(id,uniqueID,data);
	int ret;
	// Loops until a reply arrives (1) or the request times out (-1). Each miss sleeps 1 s without
	// holding this object's lock, so the reader thread can queue the reply meanwhile.
	while(true){
		ret=checkSyncResponse(uniqueID);
		if(ret==-1)
		{
			return null;
		}
		else if(ret>0)
		{
			return deQ(uniqueID);
		}
		try{
			Thread.sleep(1000);
		}
		catch(InterruptedException ie){}
	}
}


private void processPackets(byte[] pduData) throws Exception{
    if(pduData==null){
    	// An empty read lets the analyzer produce its next request, unless a synchronous send is
    	// in progress.
    	if(sumsc!=null&&syncsend==false)
    	{
    		forwardData(null);
    	}
    	return;
    }
    if(pduData==SUMPDU.CLOSE_SESSION){
        close();
        return;
    }
    SUMPDU sumpdu=SUMPDU.deSerializePDU(pduData);
    if(sumpdu==null)
    	return;
    String req=sumpdu.id;
    String uniqueReq = sumpdu.uniqueID;
    byte[] data=sumpdu.data;
    // Any request id other than "0" is a reply to syncSend.
    if(!uniqueReq.equals("0")){
    	enQ(uniqueReq,data);
    	return;
    }
    if(req.equals("OPEN_SESSION")){
        ITOMObjectInputStream inp=new ITOMObjectInputStream(new ByteArrayInputStream(data));
        inp.setClassName(SUMTcpResponseHandler.class.getName());
        int reqId=inp.readInt();
        // 1 means the session id follows; the analyzer then gets the whole reply and its first
        // request is sent, or the session is closed if it has none. Other values are ignored.
        if(reqId==1){
            UNIQUE_ID=(String)inp.readObject();
            SUMLogManager.log(SUMUtil.getString("UniqueId for the client Session is")+" "+UNIQUE_ID);
            createClientSession();
            if(sumsc!=null){
                byte[] sendData=sumsc.process(data);
                if(sendData!=null){
                    send(UNIQUE_ID,sendData);
                }else{
                	close();
                }
            }
            return;
        }
    }else if(req.equals("CLOSE_SESSION")){
        close();
        return;
    }else if(sumsc!=null){
    	forwardData(data);
    }
}

private void forwardData(byte[] data) {
	byte[] sendData=sumsc.process(data);
	if(sendData!=null){
	    send(UNIQUE_ID,sendData);
	}else{
	    SUMLogManager.log("No request from client.so closing the connection with SUM Server");
	    // The analyzer's closing data goes out before close(), since sending needs the provider
	    // that close() releases.
	    send(UNIQUE_ID,sumsc.close());
	    close();
	}
}

private boolean checkTimeout(String reqid)
{
	Date d=new Date();
	SUMSessionList reqs=requestList;
	// A missing list counts as timed out, while an id no longer listed because enQ removed it is
	// not. Example: with the 20000 ms default, a request sent at time 0 times out on the first
	// check at or after 20000 ms and is dropped.
	if(reqs==null)
		return true;
	int size=reqs.size();
	String[] sesList=reqs.getIDList();
	for(int i=0;i<size;i++)
	{
		if(reqid.equals(sesList[i]))
		{
			Date reqDate=(Date)reqs.get(reqid);
			if(d.getTime()>=(reqDate.getTime()+timeOutCount))
			{
				reqs.remove(reqid);
				return true;
			}
			else
			{
				return false;
			}
		}
			
	}
	return false;
}

private synchronized int checkSyncResponse(String reqid)
{
	// A queued reply is checked before the deadline, so it is returned even if the wait has just
	// expired.
	String[] resp=checkResponses();
	if(resp!=null)
	{
		int length=resp.length;
		for(int i=0;i<length;i++)
		{
			if(reqid.equals(resp[i]))
				return 1;
		}
	}
	if(checkTimeout(reqid))
	{
		return -1;
	}
	return 0;
}

private synchronized String[] checkResponses()
{
	SUMSessionList resps=responseList;
	if(resps==null)
		return null;
	int size=resps.size();
	if(size==0)
		return null;
	return resps.getIDList();
}

private synchronized void enQ(String uniqueID,byte[] data)
{
	responseList.add(uniqueID,data);
	// Removing the request keeps checkTimeout from expiring it.
	int size=requestList.size();
	String[] sesList=requestList.getIDList();
	for(int i=size-1;i>=0;i--)
	{
		String temp=sesList[i];
		if(uniqueID.equals(temp))
		{
			requestList.remove(uniqueID);
			break;
		}
			
	}
}

private synchronized byte[] deQ(String reqid)
{
	// Returns the reply once and removes it; returns null if it is absent or the list was cleared.
	SUMSessionList resps=responseList;
	if(resps==null)
		return null;
	int size=resps.size();
	String[] sesList=resps.getIDList();
	for(int i=size-1;i>=0;i--)
	{
		String temp=sesList[i];
		if(reqid.equals(temp))
		{
			byte[] data=(byte[])resps.get(reqid);
			resps.remove(reqid);
			return data;
		}
			
	}
	return null;
}

private String genReqID()
{
	// Example: nextInt of -1500000000 becomes 1500000000, which exceeds 1073741823, so the id is
	// 426258177.
	int ReqID=rand.nextInt();
	if(ReqID <0) ReqID=-ReqID; 
	if(ReqID > 1073741823) ReqID=ReqID-1073741823;
	return Integer.toString(ReqID);
}

/**
 * The lists are nulled only when a provider existed, and later enQ calls would throw.
 * sessionProvider is always cleared, which stops run().
 */
private void close(){
	try{
		if(sessionProvider!=null){
			sessionProvider.close();
			responseList = null;
			requestList = null;
			UNIQUE_ID = null;
			SUMClientUtil.setProgressStatus(106);
		}
	}
	catch(Exception ie){
		SUMLogManager.fail("Exception while closing connection",ie);
	}
	sessionProvider = null;
}
}
