/*
 * Serves the alarm part of the chat bot: it acknowledges, unacknowledges or clears alarms, lists
 * alarms to pick from, and builds and applies the suppress-alarm form. Each public method reads
 * the conversation state that earlier steps saved in BotMemory under the chat id, or the raw form
 * JSON in the user input. It calls the OpManager API helpers and wraps the outcome as a text, form
 * or error JSON response through ZiaBotActionUtil. getAlarmsList and performAlarmActions both
 * depend on the "Alarm_Actions" choice, and performAlarmActions also needs "select_alarm" to be
 * stored first. Exceptions are logged and turned into the generic error response rather than
 * thrown.
 */
package com.adventnet.me.opmanager.aiops.ziabot.subroutines;

import com.adventnet.me.opmanager.aiops.ziabot.model.ZiaFormFields;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotActionUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.util.NmsUtil;
import com.zlabs.ziabb.BotMemory;
import com.zlabs.ziabb.BotState;
import com.zlabs.ziabb.utils.BotException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZiaBotAlarmSubRoutineHandler extends ZiaBotDefaultSubRoutineHandler {
    /**
     * Key the parent class uses to dispatch keywords to this handler's methods.
     */
    private static String handlerName = "AlarmHandler";
    
        @Override
	public JSONObject reply(BotMemory memory, BotState botstate, String chatId , String userinput , String keyword) throws com.zlabs.ziabb.utils.BotException
        {
            JSONObject json = new JSONObject();
            json = super.invokeHandler(handlerName, keyword, memory, botstate, chatId, userinput);
            return json;
        }
        
        /**
         * Runs the alarm action chosen earlier on the alarm ids chosen earlier, both read from the
         * chat's memory. If "Alarm_Actions" is missing, the call on null throws and the catch
         * returns the generic error response.
         */
        public JSONObject performAlarmActions (BotMemory memory,BotState botstate,String chatId,String userinput)
        {
           Map memoryMap = memory.load(chatId);
           JSONObject json = new JSONObject();
           String result = "error";
           String message = "";
           try{
                String alarmAction = (String)memoryMap.get("Alarm_Actions");
                // Maps the stored choice case-insensitively to one of "Ack", "UnAck", "Clear" or
                // "UnKnown"; for example "alarmactions_clearAlarms" gives "Clear". Any other value
                // gives the error response below.
                String action = alarmAction.equalsIgnoreCase("alarmactions_acknowledgeAlarms") ?
                        "Ack":(alarmAction.equalsIgnoreCase("alarmactions_UnacknowledgeAlarms") ? "UnAck" : (alarmAction.equalsIgnoreCase("alarmactions_clearAlarms")?"Clear" : "UnKnown"));
                if(action.equalsIgnoreCase("Unknown"))
                {
                    json = ZiaBotActionUtil.getInstance().generateErrorResponse();
                    return json;
                }
                // The user name comes from the cached properties of the current API user and is
                // passed on so each action is done as that user.
                OpManagerAPICache apicache = (OpManagerAPICache) ITOMCacheUtil.getInstance().get("userIdcache", APIUtil.getInstance().getUserId());
                String userName = apicache.getProperties().getProperty("USERNAME");
                String alarmId =  (String)memoryMap.get("select_alarm");
                // "select_alarm" may hold several ids joined by commas, e.g. "12,15" becomes
                // ["12","15"], which are resolved together to a single entity string used by every
                // branch below.
                String entity = EventMgr.getFaultMgr().getEntityForAlarm(alarmId.split(","));
                if(action.equalsIgnoreCase("Ack") || action.equalsIgnoreCase("UnAck"))
                {
                    // The action variable is reused to carry the flag expected by handleAckUnAck:
                    // "true" to acknowledge, "false" to unacknowledge. The message and log lines
                    // below test this flag, not the original word.
                    action = action.equalsIgnoreCase("Ack") ? "true" : "false";
                    if(AlarmApiUtil.getInstance().handleAckUnAck(entity, action, userName))
                    {
                        result = "success";
                        message = action.equalsIgnoreCase("true") ? NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success") : NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.success");
                        OpManagerLogger.ZIA_OUT.log(" Acknowledge / Unacknowledge alarm action is executed successfully from Zia Bot for alarm Id :: " + alarmId+" action :: "+action, 2);
                    }
                    else
                    {
                        // The result stays "success" here as well, so the outcome reaches the user
                        // only through the failure message text.
                        result = "success";
                        message = action.equalsIgnoreCase("true") ? NmsUtil.GetString("webclient.alarm.acknowledge.status.failure") : NmsUtil.GetString("webclient.alarm.unacknowledge.status.failure");
                        OpManagerLogger.ZIA_OUT.log(" Acknowledge / Unacknowledge alarm action has failed from Zia Bot for alarm Id :: " + alarmId+" action :: "+action, 2);
                    }
                }
                else if(action.equalsIgnoreCase("Clear"))
                {
                    // On a central server the clear is delegated to the probe through a link
                    if(NmsUtil.isCentral){
                        // Returns straight away, so none of the local clear logic or its messages
                        // below run on a central server.
                        return performClearActionFromProbes(alarmId);
                    }
                    Properties alarmProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);
                    // The alarm's source from its properties is needed together with the entity to
                    // clear it.
                    String source = alarmProp.getProperty("source");
                    String actionResult = AlarmApiUtil.getInstance().clearOrDeleteAlarm(source, entity, action, userName);
                    // clearOrDeleteAlarm reports its outcome as a string, and only "true" (any
                    // case) counts as cleared.
                    if(actionResult.equalsIgnoreCase("true"))
                    {
                        result = "success";
                        message = NmsUtil.GetString("webclient.fault.alarm.clear.status.success");
                        OpManagerLogger.ZIA_OUT.log(" Clear alarm is executed successfully from Zia Bot for alarm Id :: " + alarmId, 2);
                    }
                    else
                    {
                        result = "success";
                        message = NmsUtil.GetString("webclient.fault.alarm.clear.status.failure");
                        OpManagerLogger.ZIA_OUT.log(" Clear alarm action has failed from Zia Bot for alarm Id :: " + alarmId, 2);
                    }
                }
                // A message left empty here can only come from an action not handled above; the
                // three known actions each set one.
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(message, result);
                
           }
           catch(Exception ex)
           {
               json = ZiaBotActionUtil.getInstance().generateErrorResponse();
               OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.performAlarmActions() :: Exception occurred :: ", ex);
           }
           return json;  
        }
        
        /**
         * Builds a "link" message instead of clearing on this server: the "ClearAlarms" URL
         * template is filled with the alarm ids, and the success text is shown with it. The whole
         * message object is serialised to a string and sent as the text of a success response.
         */
        private JSONObject performClearActionFromProbes(String alarmId)
        {
            JSONObject response = new JSONObject();
            JSONObject messageDetails = new JSONObject();
            try
            {
                Properties urlDynamicParamValues = new Properties();
                urlDynamicParamValues.put("alarmId", alarmId);
                JSONObject data = new JSONObject();
                data = ZiaBotUtil.getInstance().getZiaBotModel().getUrlDetails("ClearAlarms",urlDynamicParamValues);
                messageDetails.put("message_type","link");
                messageDetails.put("data" , data);
                messageDetails.put("text", NmsUtil.GetString("webclient.fault.alarm.clear.status.success"));
                response = ZiaBotActionUtil.getInstance().generateTextTypeResponse(messageDetails.toString(), "success");
                
            }
            catch(Exception ex)
            {
                response = ZiaBotActionUtil.getInstance().generateErrorResponse();
                OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.performClearActionFromProbes() :: Exception occurred :: ", ex);
            }
            return response;
        }
        
        /**
         * Applies the suppress-alarm form that the user submitted as a JSON string. A null input
         * returns an empty JSON object rather than an error.
         */
        public JSONObject configureSuppressAlarms(BotMemory memory,BotState botstate,String chatId,String userInput)
        {
             JSONObject response = new JSONObject();
             JSONObject messageDetails = new JSONObject();
             List<JSONObject> propertiesList = new ArrayList<>();
             
             try
             {
                 if(userInput == null)
                 {
                     return response;
                 }
                 // getString throws when "deviceName" or "isEnabled" is missing, and the catch
                 // turns that into the generic error response.
                 JSONObject suppressAlarmDetails = new JSONObject(userInput);
                 String deviceName = suppressAlarmDetails.getString("deviceName");
                 OpManagerObject obj = APIUtil.getInstance().getMO(deviceName);
                 if(obj != null)
                 {
                     long moid = obj.getMoID();
                     String isEnabled = suppressAlarmDetails.getString("isEnabled");
                     // Disabling always sends a period of "0". Enabling sends the chosen
                     // "suppressInterval" or "0" when none was given; e.g.
                     // {"isEnabled":"true","suppressInterval":"3600000"} gives "3600000".
                     String timePeriod = "false".equalsIgnoreCase(isEnabled) ? "0" : (suppressAlarmDetails.has("suppressInterval")?  suppressAlarmDetails.getString("suppressInterval") : "0");
                     // The message returned by the API call is shown to the user as is.
                     String message = APIUtil.getInstance().configureSuppressAlarm(deviceName, moid, timePeriod, 1L, 1L, true);
                     OpManagerLogger.ZIA_OUT.log(" Suppress Alarm has been configured successfully from Zia Chat Bot ",  2);
                     response = ZiaBotActionUtil.getInstance().generateTextTypeResponse(message, "success");
                 }
                 else
                 {
                     // An unknown device name is reported as a field error on "deviceName", so the
                     // form can show it against that field.
                     propertiesList.add(new JSONObject().put("fieldName", "deviceName").put("errorMessage", MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), NmsUtil.GetString("webclient.common.widgets.devicename"))));
                     messageDetails = ZiaBotActionUtil.getInstance().addErrorResponse(propertiesList);
                     response = ZiaBotActionUtil.getInstance().generateTextTypeResponse(messageDetails.toString(), "error");
                 }
             }
             catch(Exception ex)
             {
                 OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.configureSuppressAlarms() :: Exception occurred :: ", ex);
                 response = ZiaBotActionUtil.getInstance().generateErrorResponse();
             }
             
             return response;
        }
        
        /**
         * Offers only the alarms the chosen action can apply to: to acknowledge it lists
         * unacknowledged alarms, to unacknowledge it lists acknowledged ones, and to clear it
         * lists the active alarms view.
         */
        public JSONObject getAlarmsList(String chatId,BotMemory memory,BotState state)
        {
             JSONObject response = new JSONObject();
             
             try
             {
                 Map memoryMap = memory.load(chatId);
                 String alarmAction = (String)memoryMap.get("Alarm_Actions");
                 Map<String, String> filters = new HashMap<>();
                 if(alarmAction.equalsIgnoreCase("alarmactions_acknowledgeAlarms"))
                 {
                     filters.put("isAcknowledge", "false");
                 }
                 else if(alarmAction.equalsIgnoreCase("alarmactions_UnacknowledgeAlarms"))
                 {
                     filters.put("isAcknowledge", "true");
                 }
                 else if(alarmAction.equalsIgnoreCase("alarmactions_clearAlarms"))
                 {
                     filters.put("viewId", "ActiveAlarms");
                 }
                 
                 // Only the first page of at most 100 alarms is offered as options; any beyond
                 // that cannot be picked here.
                 filters.put("limit", "100");
                 filters.put("pageNumber", "1");
                 
                 response = ZiaBotActionUtil.getInstance().getAlarmDetailsOfDevice(memoryMap,"options",filters);
             }
             catch(Exception ex)
             {
                 OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.getAlarmsList() :: Exception occurred :: ", ex);
                 response = ZiaBotActionUtil.getInstance().generateErrorResponse();
             }
             
             return response;
        }
        
        /**
         * Builds the suppress-alarm form from its configured fields in their configured order and
         * attaches a map of choices to the three fields the bot knows how to fill.
         */
        public JSONObject getSuppressAlarmFormDetails(String chatId,BotMemory memory,BotState state)
        {
            JSONObject response = new JSONObject();
            
            try
            {
                List<ZiaFormFields> formFields = ZiaBotActionUtil.getInstance().getFormFields("SuppressAlarmsForm");
                JSONArray returnArray = new JSONArray();
                for(int i=0; i<formFields.size(); i++)
                {
                    ZiaFormFields formField = formFields.get(i);
                    String fieldName = formField.getFieldName();
                    // Fields other than deviceName, suppressInterval and isEnabled stay null and
                    // are sent without an "options" entry.
                    HashMap fieldData = null;
                    if(fieldName.equalsIgnoreCase("deviceName"))
                    {
                        fieldData = getDeviceListData();
                    }
                    else if(fieldName.equalsIgnoreCase("suppressInterval"))
                    {
                        fieldData = getTimePeriodForSuppressAlarms();
                    }
                    else if(fieldName.equalsIgnoreCase("isEnabled"))
                    {
                        fieldData = new HashMap();
                        // Keys are the strings configureSuppressAlarms compares against, so
                        // "false" here leads to a period of "0".
                        fieldData.put("true",NmsUtil.GetString("jsp.commonstr.Enable"));
                        fieldData.put("false",NmsUtil.GetString("jsp.commonstr.Disable"));
                    }
                    JSONObject formJson = APIUtil.getInstance().propertiesToJSONObject(formField.getProperties());
                    if(fieldData != null)
                    {
                        formJson.put("options", APIUtil.getInstance().mapToJSONObject(fieldData));
                    }
                    returnArray.put(formJson);
                }
                response =  ZiaBotActionUtil.getInstance().generateFormTypeResponse("SuppressAlarmsForm",returnArray);
            }
            catch(Exception ex)
            {
                OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.getSuppressAlarmFormDetails() :: Exception occurred :: ", ex);
                response = ZiaBotActionUtil.getInstance().generateErrorResponse();
            }
            return response;
        }
        
         /**
          * Copies the filtered device list into a string map for the deviceName options. If a key
          * or value is not a String, the cast throws inside the loop, the outer catch logs it and
          * the entries copied so far are returned, possibly none.
          */
         private  HashMap getDeviceListData() {
            Map<String, String> deviceMap = new HashMap();
            try {
                Map<Object, Object> deviceList = APIUtil.getInstance().getFilteredDevices(String.valueOf(4));
                deviceList.entrySet().stream().forEach((entry) -> {
                    String s = deviceMap.put((String) entry.getKey(), (String) entry.getValue());
                });
            } catch (Exception ex) {
                OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.getDeviceListData() Exception occurred ", ex);
            }

            // The cast holds because the map was created as a HashMap.
            return (HashMap) deviceMap;
        }

        /**
         * The keys are suppress periods sent back as "suppressInterval". They grow with their
         * labels as millisecond counts, e.g. 3600000 = 60 * 60 * 1000 for one hour and 86400000 =
         * 24 times that for one day. "-1" is the choice labelled forever.
         */
        private HashMap getTimePeriodForSuppressAlarms() {
            Map<String, String> timePeriod = new HashMap();
            try {
                timePeriod.put("3600000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.hour"));
                timePeriod.put("7200000", NmsUtil.GetString("webclient.action.suppressalarms.period.two.hours"));
                timePeriod.put("28800000", NmsUtil.GetString("webclient.action.suppressalarms.period.eight.hours"));
                timePeriod.put("43200000", NmsUtil.GetString("webclient.action.suppressalarms.period.twelve.hours"));
                timePeriod.put("86400000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.day"));
                timePeriod.put("604800000", NmsUtil.GetString("webclient.action.suppressalarms.period.one.week"));
                timePeriod.put("-1", NmsUtil.GetString("webclient.action.suppressalarms.period.forever"));
            } catch (Exception ex) {
                OpManagerLogger.ZIA_ERR.fail("AlarmSubRoutineHandler.getTimePeriodForSuppressAlarms() Exception occurred ", ex);
            }
            // A HashMap keeps no order, so the options may not appear from shortest to longest.
            return (HashMap) timePeriod;
        }

        
}
