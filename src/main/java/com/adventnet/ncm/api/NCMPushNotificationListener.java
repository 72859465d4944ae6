/*
 * Delivers browser push notifications over websocket sessions from one background consumer thread.
 * getInstance lazily builds a single listener whose constructor starts that thread, and
 * pushNotification only enqueues, so callers never wait on delivery. The consumer takes each
 * notification and dispatches on its kind: grid refreshes go to sessions that registered a
 * matching table, inventory updates go to every session, and alerts go to authorized users, listed
 * user ids or sessions holding a matching context. Recipients are chosen from attributes of the
 * HTTP session stored in each websocket session's user properties.
 */
package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.calvodex.server.pns.PNSProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMPushNotificationListener {
	
	private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationListener.class.getName());
	private static NCMPushNotificationListener instance = null;
	/**
	 * Unbounded, so put never waits for space; the consumer thread is its only reader.
	 */
	private LinkedBlockingQueue<NCMPushNotification> queue = new LinkedBlockingQueue<NCMPushNotification>();
 
    /**
     * The consumer thread starts here, and getInstance keeps this to one listener and so one
     * thread.
     */
    private NCMPushNotificationListener() {
        new Thread(new NotoficationPusher(queue)).start();
    }
 
    public static synchronized NCMPushNotificationListener getInstance() {
        if (instance == null) {
            instance = new NCMPushNotificationListener();
        }
        return instance;
    }
 
    /**
     * Delivery keeps push order because a single thread takes from this FIFO queue; a null
     * notification is refused by the queue with NullPointerException.
     */
    public void pushNotification(NCMPushNotification object) {
        try {
            queue.put(object);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
 
    class NotoficationPusher implements Runnable {
        LinkedBlockingQueue<NCMPushNotification> queue = null;
        public NotoficationPusher(LinkedBlockingQueue<NCMPushNotification> queue) {
            this.queue = queue;
        }
 
        public void run() {
            boolean running = true;
            // Stops only when take is interrupted, after restoring the thread's interrupt flag.
            while (running) {
                try {
                    NCMPushNotification object = queue.take();
                    if (object != null) {                    	
                    	// Kinds with no case are dropped. Each case catches its own exceptions, so
                    	// one bad notification does not end the loop.
                    	switch(object.getNotifType()){
                    	case "GRID" :
                    		try{
	                    		// Expects "table" as a table name and "jsonString" as the payload
	                    		// map; if either is missing, nothing is sent.
	                    		Map properties = object.getProperties();
	                			String table = (String) properties.get("table");
	                    		Map jsonString = (Map) properties.get("jsonString");
	                    		HashMap notifObj = new HashMap();
	                			if(jsonString!=null && table!= null){
	                				
	                				// A session's HTTP session may hold a JSONArray of grid
	                				// descriptors, each with a "tables" list and a "gridTableId".
	                				// The first descriptor listing the table, compared
	                				// case-insensitively, wins and later ones are skipped.
	                				for(Session session : PNSProvider.getAllSessions().values()){	        	    				
		        	    				HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
		        	    				if(httpSession.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT") != null){
		        	    					JSONArray notifObject = (JSONArray) httpSession.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT");
		        	    					if(notifObject != null && notifObject.length()> 0){
		        	    						for(int j=0;j<notifObject.length();j++){
													JSONObject jsonO = notifObject.getJSONObject(j);
													boolean tableFound = false;
													JSONArray tables = (JSONArray)jsonO.get("tables");
													int i = 0;
													while(i<tables.length()){
														String tableName = tables.getString(i);
														if(table.equalsIgnoreCase(tableName)){
															tableFound = true;	
															break;
														}
														 i++;			
													}
													if(tableFound){
														// Writes into the caller's map, so each matched
														// session overwrites gridId before its own message
														// is built; for example, sessions with grids 7 and 9
														// get payloads with gridId 7 and then 9.
														jsonString.put("gridId",jsonO.get("gridTableId"));
														notifObj.put("pushNCMGridInstantlyJS", jsonString);
														String jsonMsg = APIUtil.getInstance().mapToJSONObject(notifObj).toString();
														PNSProvider.sendToSessionByModule(jsonMsg, "ncmGridRefresh", session.getId());
														break;				    													
												     }
		        	    						}
		        	    					}
		        	    				}
	                				}
	                			}   	    				
                    		} catch(Exception ex){
    							LOGGER.log(Level.SEVERE, "Exception due to , ",ex);    							
    						}
                    		break;
                    		
                    	// Broadcasts the jsonString map under key pushNCMInventoryTabJS to every
                    	// connected session, with no per-user filtering.
                    	case "Inventory":
                    		try{
                    			Map properties = object.getProperties();
                    			HashMap jsonString = (HashMap) properties.get("jsonString");
                    			HashMap notifObj = new HashMap();
								notifObj.put("pushNCMInventoryTabJS", jsonString);
								PNSProvider.sendToAllConnectedSessions(APIUtil.getInstance().mapToJSONObject(notifObj).toString()); 								
							}catch(Exception ex){
								LOGGER.log(Level.SEVERE, "Exception due to , ", ex);								
    						}
                    		break;

                        	// The payload is keyed by the jsMethod property. Only sessions with a
                        	// userId attribute count, and that value is parsed as a number, so a
                        	// non-numeric one throws and ends delivery to the remaining sessions.
                        	case "AlertAllAdmins":{
                				try{
                					Map properties = object.getProperties();
                					String jsMethod = (String)properties.get("jsMethod");
                					HashMap jsonString = (HashMap)properties.get("jsonString");
                					String type = (String)jsonString.get("Type");
                					HashMap notifObj = new HashMap();
                					notifObj.put(jsMethod,jsonString);
                					
                					for(Session session : PNSProvider.getAllSessions().values()){
                						HttpSession httpSession = (HttpSession)session.getUserProperties().get("httpSession");

                						if(httpSession.getAttribute("userId")!= null){
            								Long userId = new Long(String.valueOf(httpSession.getAttribute("userId")));
                							// A Type of ScheduleFailure limits delivery to
                							// authorized users for whom isAdminServer holds; any
                							// other Type, or none, goes to every authorized user.
                							// The SEVERE line is logged once per logged-in
                							// session.
                							if(type!=null && type.equals("ScheduleFailure")){
                								LOGGER.log(Level.SEVERE,"*** ScheduleFailure ***");
                								if(UserUtil.getInstance().isUserAuthorized(userId)){
                									if(NCMUserMgmtUtil.getInstance().isAdminServer(userId)){
                										PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
                									}
                								}
                							}else{
	                            				if(UserUtil.getInstance().isUserAuthorized(userId)){
	                								PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
	                            				}
                							}
                						}
                					}
                				}catch(Exception exc){
                					exc.printStackTrace();
                				}
                				break;
                			}
                    		
                        	case "AlertInstantly":{
                    			try{                    				
                    				Map properties = object.getProperties();
                    				String jsMethod = (String)properties.get("jsMethod");
                        			HashMap jsonString = (HashMap) properties.get("jsonString");
                        			// Every session is scanned for each listed id, so a user with
                        			// several sessions gets a message in each, and a repeated id
                        			// sends repeats.
                        			List userIDs = (List) properties.get("userIDs");
                        			HashMap notifObj = new HashMap();
        							notifObj.put(jsMethod, jsonString);
    								for(int i=0; i < userIDs.size(); i++) {
    									for(Session session : PNSProvider.getAllSessions().values()){
    										HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");	        	        				
    	        	        				// The attribute must equal the id's string form, so it
    	        	        				// matches only a String attribute; for example, id 5
    	        	        				// matches the attribute "5" but not a Long 5.
    	        	        				if(httpSession.getAttribute("userId") != null && (httpSession.getAttribute("userId").equals(String.valueOf(userIDs.get(i))))){
    										PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());					        	    				        	    					
    	        	    				}
    								}										
    							}  				
    						}catch(Exception ex){
    							ex.printStackTrace();								
    						}
                    		break;
                    	}
                    	
                    	case "AlertInstantlyByContext":
                    		try{								
                    			Map properties = object.getProperties();
                    			String jsMethod = (String)properties.get("jsMethod");
                    			HashMap jsonString = (HashMap) properties.get("jsonString");
                    			// String.valueOf turns a missing context into the text "null", so
                    			// the null check below always passes and only an empty context
                    			// skips delivery.
                    			String context = String.valueOf(properties.get("context"));
                    			HashMap notifObj = new HashMap();
    							notifObj.put(jsMethod, jsonString);
    							if(context!=null && !context.equals("")){										
    								for(Session session : PNSProvider.getAllSessions().values()){
    									HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");	        	        				
    	        	        				if(httpSession.getAttribute(NCMPushNotificationUtil.sessionContext) != null && (httpSession.getAttribute(NCMPushNotificationUtil.sessionContext).equals(context))){
    	        	        					PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
    	        	        					// Removing the attribute after sending means each
    	        	        					// session gets at most one message for a context
    	        	        					// until the attribute is set again.
    	        	        					httpSession.removeAttribute(NCMPushNotificationUtil.sessionContext);
    	        	        				}
    	        	    				}
    							}  				
    						}catch(Exception ex){
    							ex.printStackTrace();								
    						}
                    		break;
                    		
                    	}
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    running = false;
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
