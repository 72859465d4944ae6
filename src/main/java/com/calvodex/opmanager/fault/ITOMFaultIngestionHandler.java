/*
 * Turns JSON events from an external source into fault events for a known device, with optional
 * flap detection per alarm code. The single instance reads IngestEventConfig.xml once into flap
 * settings keyed by down alarm code and a severity-name map. ingestEvent resolves the device and
 * maps the severity. For a clear (severity 5) it finds the down code whose settings name it as
 * their clear code. Codes with flapCount above 1 go through checkAndAddFlapEvent, which keeps
 * per-entity timestamps and last severity across calls.
 */
package com.calvodex.opmanager.fault;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.wireless.meraki.discovery.MerakiTopoUtil;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ITOMFaultIngestionHandler {
	
	private static ITOMFaultIngestionHandler itomFaultIngestionHandler = null;
	private HashMap<String, ThresholdConfig> thresholdConfig = new HashMap<String, ThresholdConfig>();
	/**
	 * Keys come from ingestSeverityLevel; ingestEvent looks them up in lower case, so only
	 * lower-case keys can match.
	 */
	private HashMap<String, Integer> customSeverity = new HashMap<String, Integer>();
	/**
	 * Last severity per entity key, where 5 marks that a clear arrived. Every key in entityMap
	 * also has an entry here, which the unboxing comparisons in checkAndAddFlapEvent rely on.
	 */
	private HashMap<String, Integer> lastSeverity = new HashMap<String, Integer>();
	/**
	 * Down-event times in milliseconds per entity key, newest first because push adds at the head.
	 */
	private HashMap<String, LinkedList<Long>> entityMap = new HashMap<String, LinkedList<Long>>();
	
	private ITOMFaultIngestionHandler() 
	{
		loadIngestApiConfigFromFile();
	}
	
	/**
	 * Synchronized so concurrent first calls cannot build two instances and read the file twice.
	 */
	public static synchronized ITOMFaultIngestionHandler getInstance()
	{
		if (itomFaultIngestionHandler==null)
		{
			itomFaultIngestionHandler = new ITOMFaultIngestionHandler();                      
		}
		return itomFaultIngestionHandler;
	}
    private void loadIngestApiConfigFromFile()
    {
        // A parse or number error is logged and stops loading at that point, leaving the maps with
        // whatever was read before it. A repeated alarmCode or severity name keeps the last entry.
        try{
	        	DocumentBuilder	builder = XmlUtil.getSafeDocumentBuilder();
	            Document doc = builder.parse(FileConstants.CONF_DIR+"IngestEventConfig.xml");
	                     
	            NodeList nodeList = doc.getElementsByTagName("IngestEventCriteria");
	            for(int i=0; i< nodeList.getLength(); i++)
	            {
	            	Node node =  nodeList.item(i);
	            	if(node.getNodeType() == Node.ELEMENT_NODE)
	            	{
	            		Element element = (Element) node;
	            		String alarmCode = element.getAttribute("alarmCode");
	            		ThresholdConfig config = new ThresholdConfig(element);
	            		thresholdConfig.put(alarmCode, config);
	            	}
	            }
	            
	            NodeList nodeList1 = doc.getElementsByTagName("IngestSeverityConfig");
	            for(int i=0; i< nodeList1.getLength(); i++)
	            {
	            	Node node =  nodeList1.item(i);
	            	if(node.getNodeType() == Node.ELEMENT_NODE) 
	            	{
	                  	  Element element = (Element) node;
	                  	  String stringSeverity = element.getAttribute("ingestSeverityLevel");
	                  	  int alertSeverity = Integer.parseInt(element.getAttribute("OPMSeverity"));
	                  	  customSeverity.put(stringSeverity, alertSeverity);
	            	}	   
	            }
        } 
        catch (Exception e){
            NmsLogMgr.faultErr.fail("Exception occured while loading data from IngestEventConfig.xml" , e);
        }
    }
    
    /**
     * Returns 5051 when no device is found for the source and 3000 once the event is generated.
     * severity, message, alarmCode and eventType are required keys, since getString throws
     * JSONException when one is missing; entity is optional and defaults to the alarm code.
     */
    public int ingestEvent(String externalDevType, String eventJsonString) 
    {
    		JSONObject eventJson = new JSONObject(eventJsonString);
    		String source = "";
    		String stringSev = eventJson.getString("severity");
    		String message =  eventJson.getString("message");
    		String alarmCode = eventJson.getString("alarmCode");
    		String entity = eventJson.has("entity") ? eventJson.getString("entity") : alarmCode;
    		String eventType = eventJson.getString("eventType");
    		String serialNum = "";
    		String downAlarmCode = alarmCode;
    		
			// Only meraki events resolve a source, from their serialNumber; for any other type the
			// device lookup uses an empty source.
			if("meraki".equals(externalDevType)) 
			{
					serialNum = eventJson.getString("serialNumber");		
					source = MerakiTopoUtil.getInstance().getMoNameBySerialNum(serialNum);			
			}
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(source);
			if(devCache == null) {
				NmsLogMgr.faultErr.log(MessageFormat.format(NmsUtil.GetString("webclient.api.opmanager.devicenotexist"), serialNum), 4);
				return 5051;			
			}
			
			// Unknown severity names fall back to 3. Severity 5 is treated as a clear below and in
			// the flap check.
			int severity = customSeverity.get(stringSev.toLowerCase()) != null ? customSeverity.get(stringSev.toLowerCase()) : 3;
			
			if(severity == 5) 
			{
				for(String key : thresholdConfig.keySet())
				{
					// A clear carries the clear code, so this reverse lookup finds the down code
					// whose config names it, letting the clear reach the same flap settings. If
					// several entries share one clear code, the first match in HashMap order wins.
					if(alarmCode.equals(thresholdConfig.get(key).clearAlarmCode)) 
					{
						downAlarmCode = key;
						break;
					}
				}
				// Without an explicit entity the clear takes the down code as entity, so it shares
				// an entity key with the down events it clears.
				if(!eventJson.has("entity"))
				{
					entity  = downAlarmCode;
				}
			}
			// Scopes the entity to the device, so CPU_HIGH from source sw1 becomes CPU_HIGH_sw1;
			// the flap maps are keyed by this value.
			entity +=  "_"+source;			
			long eventTime = System.currentTimeMillis();
			long pollID = -1;
			String displayName = devCache.getDisplayName();
			String category = devCache.getCategory();

			Event evt = new Event();
			Properties evtProp = new Properties();
			evt.setEntity(entity);
			evt.setText(message);
			evt.setCategory(category);
			evt.setSeverity(severity);
			evt.setTime(eventTime);
			evt.setSource(source);
			
			evtProp.setProperty("pollid", String.valueOf(pollID));
			evtProp.setProperty("displayName", displayName);
			evtProp.setProperty("ALARMCODE", alarmCode);
			evtProp.setProperty("EVENTTYPE", eventType);
			evt.setProperties(evtProp);
			
			// Flap handling applies only when the down code has config with flapCount above 1. The
			// raw event is stored through addEventAlone, and a separate event with flapSeverity is
			// generated only when the flap threshold is met.
			if(thresholdConfig.get(downAlarmCode) != null && thresholdConfig.get(downAlarmCode).flapCount > 1) 
			{						
				EventMgr.emgr.addEventAlone(evt);						
				//check if flap condition is reached					
				if(checkAndAddFlapEvent(downAlarmCode, entity, severity))
				{
					OpManagerServerUtil.generateEvent(source,thresholdConfig.get(downAlarmCode).flapSeverity,entity,category,getFlapMessage(evt),downAlarmCode,displayName,eventType,System.currentTimeMillis(),pollID);
				}
			}
			else
			{
				OpManagerServerUtil.generateEvent(source, severity, entity, category, message, evtProp, eventTime);
			}    	
    	
    	return 3000;
    }
	
	/**
	 * Counts down events that follow a clear within thresholdTime minutes and returns true when
	 * their number reaches flapCount; a clear only records severity 5. Example with flapCount 3
	 * and thresholdTime 5: down, clear, down, clear, down within five minutes stores one, two,
	 * then three timestamps, and the third returns true and forgets the entity.
	 */
	private boolean checkAndAddFlapEvent(String alarmCode,String entity,int severity) 
	{
		if(severity == 5) 
		{
			lastSeverity.put(entity,severity);
			return false;
		}
		else 
		{
			boolean result = false;
			ThresholdConfig alarmThresholdConfig = thresholdConfig.get(alarmCode);
			int thresholdTime = alarmThresholdConfig.thresholdTime;
			int flapCount = alarmThresholdConfig.flapCount;	
			long currentTime = System.currentTimeMillis();
			if(entityMap.containsKey(entity)) 
			{ 
				// The entry is taken out and put back only on paths that keep it, so a flap leaves
				// no history for the next cycle.
				LinkedList<Long> events = entityMap.remove(entity); 
				// Drops timestamps older than the window; thresholdTime 5 removes anything more
				// than 300000 ms before now.
				events.removeIf(event -> event < currentTime - thresholdTime * 60 * 1000L);						  		
				if(lastSeverity.get(entity) == 5) 
				{
					events.push(currentTime);
					if(events.size() >= flapCount) 
					{ 
						result = true; 
						lastSeverity.remove(entity); 
						entityMap.remove(entity);
					}
					else 
					{
						lastSeverity.put(entity,severity);
						entityMap.put(entity,events);
					}						  
				}
				else if(lastSeverity.get(entity) != 5) 
				{
					// Repeated downs without a clear replace the newest timestamp, so they don't
					// count as extra flaps; a list emptied by pruning just gets the new timestamp.
					events.pollFirst();
					events.push(currentTime);
					lastSeverity.put(entity,severity);
					entityMap.put(entity,events);
				}					 
			}
			else 
			{
				LinkedList<Long> events = new LinkedList<Long>();
				events.push(currentTime);
				lastSeverity.put(entity, severity);
				entityMap.put(entity,events);
			}
			return result;
		}
	}
	
	private String getFlapMessage(Event downEvent)
	{
		// The config is found by the event's ALARMCODE, which equals the down code here because
		// flap events are raised only for non-clear severities, where no reverse lookup changes
		// it.
		String alarmCode = downEvent.getProperties().getProperty("ALARMCODE");
		String flapMsg = thresholdConfig.get(alarmCode).flapMessage;
		// quoteReplacement keeps $ and backslashes in the values literal, and the appended empty
		// string turns a null value into the text null.
		flapMsg = flapMsg.replaceAll("\\$source",Matcher.quoteReplacement(downEvent.getProperties().getProperty("displayName")+ ""));
		flapMsg = flapMsg.replaceAll("\\$message",Matcher.quoteReplacement(downEvent.getText() + ""));
		flapMsg = flapMsg.replaceAll("\\$alarmCode",Matcher.quoteReplacement(alarmCode+ ""));
		flapMsg = flapMsg.replaceAll("\\$eventType",Matcher.quoteReplacement(downEvent.getProperties().getProperty("EVENTTYPE") + ""));
		return flapMsg;
	}

	private class ThresholdConfig
	{
		/**
		 * Defaults are a one-minute window and a flap count of 1, which keeps an alarm code out of
		 * flap handling unless the file raises it.
		 */
		private int thresholdTime = 1;
		private int flapCount = 1;
		private int flapSeverity = 1;
		private String flapMessage = "Flap count for $alarmCode has exceed its threshold value of $flapCount within $thresholdTime minutes. The last event received is : $message";
		private String clearAlarmCode;
		
		private ThresholdConfig(Element element)
		{
			if(element.hasAttribute("thresholdTime"))
			{
				thresholdTime = Integer.parseInt(element.getAttribute("thresholdTime"));
			}
			if(element.hasAttribute("flapCount"))
			{
				flapCount = Integer.parseInt(element.getAttribute("flapCount"));
			}
			// flapSeverity from the file is used only when it is between 1 and 5; any other value
			// keeps 1.
			if(element.hasAttribute("flapSeverity") && Integer.parseInt(element.getAttribute("flapSeverity")) >= 1 && Integer.parseInt(element.getAttribute("flapSeverity")) <= 5)
			{
				flapSeverity = Integer.parseInt(element.getAttribute("flapSeverity"));
			}
			if(element.hasAttribute("clearAlarmCode"))
			{
				clearAlarmCode = element.getAttribute("clearAlarmCode");
			}
			// A missing or empty flapMessage keeps the default text.
			if(element.getAttribute("flapMessage") != null && ! "".equals(element.getAttribute("flapMessage")))
			{
				flapMessage = element.getAttribute("flapMessage");
			}
			// Only $thresholdTime and $flapCount are filled here, once at load; the other
			// placeholders are filled per event by getFlapMessage.
			flapMessage = flapMessage.replaceAll("\\$thresholdTime", (thresholdTime+""));
			flapMessage = flapMessage.replaceAll("\\$flapCount", (flapCount+""));
		}
	}
	
}
