/*
 * Pushes details of an executed API query to websocket clients whose stored HTTP session id
 * matches the caller's. A lazily created singleton puts the details into Properties, converts them
 * to JSON under "showQueryDetails", and scans the shared CLIENTSMAP for matching sessions to send
 * the text to. Failures are printed, not thrown.
 */
package com.adventnet.me.opmanager.server.api;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONObject;

public class QuerySniffer {
    
    private static QuerySniffer api    = null;
    private static final Logger LOGGER = Logger.getLogger("com.adventnet.opmanager");
    /**
     * Every value is cast to a websocket Session carrying an "httpSession" user property; any
     * other value throws and ends the scan through the outer catch.
     */
    public static final ConcurrentHashMap CLIENTSMAP 	= new ConcurrentHashMap();
    
    private QuerySniffer() {
        
    }
    
    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized QuerySniffer getInstance() {
        if (api == null) {
            api = new QuerySniffer();
        }

        return api;
    }

    /**
     * Sends the query details to every websocket client whose HTTP session matches sessionId.
     */
	public void addAPIDetails(String sessionId, String apiUrl, String reqUrl, String currentRoute, long startTime, long endTime, String query) {
    	// Example: startTime 1000 and endTime 1250 report an ExecutionTime of "250".
    	long executionTime = (endTime - startTime);
    	String key = apiUrl + "_" +executionTime;
    	
    	try {
    		// Properties rejects null values, so a null argument such as query throws here and
    		// nothing is sent.
    		Properties tempProps = new Properties();
    		tempProps.setProperty("APIURL", apiUrl);
    		tempProps.setProperty("RequestURL", reqUrl);
    		tempProps.setProperty("ExecutionTime", ""+executionTime);
    		tempProps.setProperty("CurrentRoute", currentRoute);
    		tempProps.setProperty("Query", query);

    		JSONObject dataObj = mapToJSONObject(tempProps);
    		
    		JSONObject notifObj = new JSONObject();
        	notifObj.put("showQueryDetails", dataObj);
        	LOGGER.log(Level.FINEST, "NOTIF OBJ........{0}", notifObj);
        	LOGGER.log(Level.FINEST, "SESSIONS>>>>>>>>>>> {0}", CLIENTSMAP.values());
        	Session oldSession;
        	HttpSession session;
    		for(Object existingSession:CLIENTSMAP.values()) {
    			LOGGER.log(Level.FINEST, "SESSION EXISTS............");
    			oldSession = (Session)existingSession;
    			session = (HttpSession)oldSession.getUserProperties().get("httpSession");
    			// The "" prefix turns a null id into "null" rather than throwing; a session
    			// lacking "httpSession" throws on getId instead.
    			if(("" + session.getId()).equals(sessionId)) {
    				LOGGER.log(Level.FINEST, "SESSIONID MATCHES...............");
					sendToSession(oldSession, notifObj.toString());
				}
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    
    
    public static void sendToSession(Session session, String message) {
		try {
			if (session != null) {
				session.getBasicRemote().sendText(message);
			}
		} catch (IOException ex) {
			CLIENTSMAP.remove(session);
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Properties can be passed here because it is a Map<Object,Object>; a failed put skips only
     * that entry.
     */
    public JSONObject mapToJSONObject(Map<Object,Object> map) throws Exception {
		JSONObject jsonObj = new JSONObject();
		for (Object key : map.keySet())	{
			Object value = map.get(key);
			try {
				jsonObj.put(String.valueOf(key), value);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return jsonObj;
	}

}
