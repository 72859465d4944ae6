/*
 * Answers device and alarm questions from the bot's conversation flow by turning the user's
 * earlier choices into JSON replies. Handler methods load the chat's memory map by chatId where
 * they need those choices (select_device, Device_Actions, HealthSummary, Device_Details,
 * select_timePeriod, select_probe) and return text, grid, summary or option output built by
 * ZiaBotActionUtil. Device lookups go through APIUtil, while the health-summary helpers run their
 * own SQL, choosing TOP or LIMIT syntax from the database name read once into dbType. Most methods
 * catch their exceptions, log them to the error log and return the generic error response rather
 * than throwing. In central mode getDeviceDetails first sends the chat to a probe choice and
 * records the node to return to.
 */
package com.adventnet.me.opmanager.aiops.ziabot.subroutines;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotActionUtil;
import com.adventnet.me.opmanager.aiops.ziabot.util.ZiaBotUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OIDDataUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.widgets.DevicesDown;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.adventnet.nms.util.PureServerUtils;
import com.me.opmanager.itomee.OpmeeHandler;
import com.zlabs.ziabb.BotMemory;
import com.zlabs.ziabb.BotState;
import com.zlabs.ziabb.utils.BotException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-chat state of its own: everything about a conversation is read from BotMemory by
 * chatId, and the two static fields are set once and only read afterwards.
 */
public class ZiaBotDeviceSubRoutineHandler extends ZiaBotDefaultSubRoutineHandler {

    /**
     * Handed to the inherited invokeHandler on every reply so the base class knows which handler
     * is calling.
     */
    private static String handlerName = "DeviceHandler";

    /**
     * Read once when the class loads. The queries below compare it with "MSSQL" to replace a
     * trailing LIMIT clause with a leading TOP clause, so a change of database while running would
     * not be picked up.
     */
    private static String dbType = PureServerUtils.getDatabaseName();


    /**
     * Passes the keyword and conversation state to the inherited invokeHandler along with
     * handlerName; the freshly created object is always replaced by that call's result.
     */
    @Override
    public JSONObject reply(BotMemory memory, BotState botstate, String chatId, String userinput, String keyword) throws BotException {
        JSONObject json = new JSONObject();
        json = super.invokeHandler(handlerName, keyword, memory, botstate, chatId, userinput);        
        return json;
    }

    /**
     * Runs a ping or a trace route against the device chosen earlier in the chat and returns the
     * raw command output as formatted text. If Device_Actions matches neither action, the reply
     * stays an empty JSON object.
     */
    public JSONObject performDeviceActions(BotMemory memory, BotState botstate, String chatId, String userinput){

        Map memoryMap = memory.load(chatId);
        JSONObject json = new JSONObject();
        try {
            JSONObject messageDetails = new JSONObject();

            String deviceAction = (String) memoryMap.get("Device_Actions");
            String deviceSelected = (String) memoryMap.get("select_device");
            // The device name comes straight from memory; a null or unknown name makes getMO
            // return null and the user gets the not-exists message instead of a command run.
            OpManagerObject obj = APIUtil.getInstance().getMO(deviceSelected);

            if(obj == null){
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("opstor.device.doesnot.exists"), "success");
                // Sends the chat on to a fixed node of the main bot so the conversation continues
                // after the not-found message.
                json.put("forward", "mainbot:::2000");
                return json;
            }

            // The ping and trace run against the address or name the device is polled by, which
            // can differ from the display name the user picked.
            String hostName = APIUtil.getInstance().getPollUsing(deviceSelected);

            // The constant is on the left of equalsIgnoreCase, so a missing Device_Actions value
            // simply fails the comparison instead of throwing.
            if(("deviceactions_pingdevice").equalsIgnoreCase(deviceAction)){
                String output  = OpManagerPing.getPingResultFromSnapShotPage(hostName);

                messageDetails.put("message_type", "formattedText");
                // Strips carriage returns so Windows-style line endings in the ping output do not
                // show up as stray characters in the formatted text.
                messageDetails.put("formattedText", output.replaceAll("\\r",""));
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(messageDetails.toString(), "success");
            }
            else if (("deviceactions_getTraceRoute").equalsIgnoreCase(deviceAction)) {

                // Calls traceRoute with fixed string arguments and reads the command output from
                // the returned properties under the key "output".
                Properties prop = OpManagerPing.traceRoute(hostName, "30", "60");
              
                String result = prop.getProperty("output");

                // A null or empty trace output falls back to a localized result message sent as
                // plain text rather than formatted text.
                if(result != null && result.length() > 0){
                    result = OpManagerUtil.getInstance().findAndReplaceAll(result, "\\r","");

                    messageDetails.put("message_type","formattedText");
                    messageDetails.put("formattedText", result);
                    json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(messageDetails.toString(), "success");
                }else{
                    result = NmsUtil.GetString("webclient.discovery.trace.result");
                    json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(result, "success");
                }
            }
        } catch (Exception ex) {
            // Any failure, including a null ping output reaching replaceAll, ends here and yields
            // the generic error response.
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.performDeviceActions() :: Exception occurred :: ", ex);
            json = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return json;
    }

    /**
     * Delegates entirely to ZiaBotActionUtil with the chat's memory, asking for the "list" form
     * and passing null for the last argument; no exception handling happens here.
     */
    public JSONObject getAlarmDetailsOfDevice(BotMemory memory, BotState botstate, String chatId, String userinput){
        final Map memoryMap = memory.load(chatId);
        JSONObject json = new JSONObject();

        json = ZiaBotActionUtil.getInstance().getAlarmDetailsOfDevice(memoryMap,"list", null);

        return json;
    }

    /**
     * Builds a grid of at most ten devices ranked by how many alarms they hold, highest first,
     * each row carrying only the display name and the count.
     */
    private JSONObject getTop10ProblematicDevices() {

        JSONObject problematicDevices = new JSONObject();
        try {
            JSONArray arrayList = new JSONArray();
            // Counts alarms per source, leaving out severity 5, and joins to CategoryDefinition so
            // only alarms whose category has a definition are counted. ORDER BY 3 sorts on the
            // count column, the third one selected.
            String query = "SELECT Alert.Source , ManagedObject.DISPLAYNAME , Count(SOURCE) as count FROM Alert INNER JOIN ManagedObject ON Alert.Source=ManagedObject.NAME INNER JOIN CategoryDefinition ctgry ON Alert.CATEGORY=ctgry.CATEGORYNAME  WHERE Alert.SEVERITY NOT IN (5) GROUP BY Alert.SOURCE, ManagedObject.DISPLAYNAME  ORDER BY 3 DESC LIMIT 10;";
            // MSSQL has no LIMIT, so the same query is rewritten with TOP 10 and no trailing
            // semicolon.
            if(dbType.equals("MSSQL")) {
                query = "SELECT TOP 10 Alert.Source , ManagedObject.DISPLAYNAME , Count(SOURCE) as count FROM Alert INNER JOIN ManagedObject ON Alert.Source=ManagedObject.NAME INNER JOIN CategoryDefinition ctgry ON Alert.CATEGORY=ctgry.CATEGORYNAME  WHERE Alert.SEVERITY NOT IN (5) GROUP BY Alert.SOURCE, ManagedObject.DISPLAYNAME  ORDER BY 3 DESC ";
            }
            // Try-with-resources closes the result set, statement and connection in reverse order
            // even when reading a row throws.
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                Statement stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(query);)
             {
                while (resultSet.next()) {

                    JSONObject resultList = new JSONObject();

                    // Column 2 is the display name; the raw source name in column 1 is only used
                    // for grouping and is not put into the reply.
                    resultList.put("DeviceName", resultSet.getString(2));
                    resultList.put("AlarmCount", resultSet.getInt(3));
  
                    arrayList.put(resultList);
                }
             }

             // An empty result still produces a grid response, just with no rows.
             problematicDevices = ZiaBotActionUtil.getInstance().generateGridTypeResponse("ProblematicDeviceList", arrayList);
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getTop10ProblematicDevices() :: Exception occurred :: ", ex);
            problematicDevices = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return problematicDevices;
    }

    /**
     * Counts every alarm by severity and returns one summary entry per severity, keyed by the
     * localized severity name.
     */
    private JSONObject getAlarmSeverityBasedSummary(){
        JSONObject response  = new JSONObject();
        try {
            Properties prop = new Properties();
            // No severity is filtered out here, unlike the other alarm queries in this class.
            String query = "Select Severity, Count(Severity) from Alert GROUP BY Severity;";
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                Statement stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(query);)
             {
                while (resultSet.next()) {

                    JSONObject resultList = new JSONObject();
                    String severity = NmsUtil.GetString(SeverityInfo.getInstance().getName(resultSet.getInt(1)));
                    
                    // Keys are localized names, so two severity numbers that localize to the same
                    // text would share one key and the later row would overwrite the earlier
                    // count. For example, rows (1, 4) and (2, 7) with distinct names give two
                    // entries, 4 and 7.
                    prop.put(severity, resultSet.getInt(2));
                }
             }

            // No alarm rows at all means an empty Properties, which is answered with a localized
            // "no alarms" text instead of an empty summary.
            if (prop.isEmpty()) {
                response  = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("webclient.api.listalarms.notfound"), "success");
                return response;
            }
            response = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(APIUtil.getInstance().propertiesToJSONObject(prop));
        } catch (Exception ex) {
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getAlarmSeverityBasedSummary() :: Exception occurred :: ", ex);
        }
        return response; 
    }

    /**
     * Lists the ten most recently modified alarms, leaving out severity 5, newest first, as a
     * grid.
     */
    private JSONObject getRecentTenAlarms(){

        JSONObject response = new JSONObject();
        try {
            JSONArray arrayList = new JSONArray();
            String query = "SELECT SOURCE,CATEGORY,AL.ENTITY,AL.DISPLAYNAME,AL.SEVERITY,MMESSAGE,MODTIME,AL.ID from Alert AL WHERE AL.SEVERITY!=5 ORDER BY AL.MODTIME DESC LIMIT 10;";
            if(dbType.equals("MSSQL")) {
                query = "SELECT TOP 10 SOURCE,CATEGORY,AL.ENTITY,AL.DISPLAYNAME,AL.SEVERITY,MMESSAGE,MODTIME,AL.ID from Alert AL WHERE AL.SEVERITY!=5 ORDER BY AL.MODTIME DESC";
            }
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                Statement stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(query);)
             {
                while (resultSet.next()) {

                    JSONObject resultList = new JSONObject();
                    // Severity is sent twice: as localized text for display and, under statusNum,
                    // as the raw number read again by column name.
                    String severityName = NmsUtil.GetString(SeverityInfo.getInstance().getName(resultSet.getInt(5)));
                    resultList.put("severityString", severityName);
                    resultList.put("statusNum", resultSet.getInt("SEVERITY"));
                    // The alarm message is shortened by trimAlarmMessage before it goes into the
                    // grid.
                    resultList.put("message", OpManagerServerUtil.trimAlarmMessage(resultSet.getString(6)));
                    resultList.put("alarmId", resultSet.getObject(8));
                    resultList.put("deviceName", resultSet.getString("DISPLAYNAME"));
                    // MODTIME is read as a long and formatted with the report module's default
                    // time format.
                    resultList.put("modTime", ReportUtil.getInstance().formatDefaultTime(resultSet.getLong("MODTIME")));

                    arrayList.put(resultList);
                }
             }

            response = ZiaBotActionUtil.getInstance().generateGridTypeResponse("AlarmsList", arrayList);
        } catch (Exception ex) {
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getRecentTenAlarms() :: Exception occurred :: ", ex);
        }
        return response;
    }

    /**
     * Turns the configuration compliance counts returned for the logged-in user into a
     * label-to-value summary.
     */
    private JSONObject getNCMComplianceSummary() {
        JSONObject response = new JSONObject();

        try {
            // The login id is parsed from text with Long.valueOf, so a non-numeric id throws and
            // ends in the error response.
            List data = RESTApiQueryUtil.getInstance().complianceCountforOPM(Long.valueOf(APIUtil.getInstance().getLoginId()),0L);
           
           Properties prop = new Properties();
            for (int i=0;i< data.size();i++) {
                Object listItem = data.get(i);

                // Only list entries that are maps are used; anything else in the list is skipped
                // silently.
                if (listItem instanceof Map) {
                    // Properties is a Hashtable, so a map without a "label" or "value" entry
                    // causes a NullPointerException that the catch turns into the error response.
                    prop.put(((Map)listItem).get("label"), ((Map)listItem).get("value"));
                }
            }

            // When nothing usable was collected, a localized "no data" text is returned instead of
            // an empty summary.
            if (prop.isEmpty()) {
                response  = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("webclient.reports.view.nodata"), "success");
                return response;
            }
            response = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(APIUtil.getInstance().propertiesToJSONObject(prop));
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getNCMComplianceSummary() :: Exception occurred :: ", ex);
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return response;
    }

    /**
     * Lists up to twenty devices whose ManagedObject state is 2, ordered by the start time of
     * their downtime, most recent first.
     */
    private JSONObject getRecentDownDevices(){
        JSONObject response = new JSONObject();
        try {
            JSONArray arrayList = new JSONArray();
            // DISTINCT covers name, display name and start time together, so a device with several
            // DownTimeStart rows can appear once per distinct start time.
            String query = "SELECT DISTINCT MO.NAME,MO.DISPLAYNAME,DTS.STARTTIME AS StartTime FROM ManagedObject MO INNER JOIN OpManagerObject OPMOBJ ON MO.NAME=OPMOBJ.NAME INNER JOIN DownTimeStart DTS ON MO.MOID=DTS.ELEMENTID WHERE MO.STATE=2 ORDER BY StartTime desc LIMIT 20";
            if(dbType.equals("MSSQL")) {
                query = "SELECT DISTINCT TOP 20 MO.NAME,MO.DISPLAYNAME,DTS.STARTTIME AS StartTime FROM ManagedObject MO INNER JOIN OpManagerObject OPMOBJ ON MO.NAME=OPMOBJ.NAME INNER JOIN DownTimeStart DTS ON MO.MOID=DTS.ELEMENTID WHERE MO.STATE=2 ORDER BY StartTime desc";
            }
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                Statement stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(query);)
             {
                while (resultSet.next()) {

                    JSONObject resultList = new JSONObject();

                    resultList.put("deviceName", resultSet.getString(1));
                    resultList.put("displayName", resultSet.getString(2));
                    long downTime = resultSet.getLong(3);
                    // The start time is read as a long and turned into display text by
                    // DevicesDown, using a new instance for each row.
                    resultList.put("downTime", new DevicesDown().getDowntimeInDateFormat(downTime));
                    arrayList.put(resultList);
                }
             }
            response = ZiaBotActionUtil.getInstance().generateGridTypeResponse("DownDevicesList", arrayList);
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getRecentDownDevices() :: Exception occurred :: ", ex);
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return response;
    }

    /**
     * Lists up to one hundred devices ordered by when they were added, newest first, with the
     * device name as a tie-breaker.
     */
    private JSONObject getRecentDiscoveredDevices(){
        JSONObject response = new JSONObject();
        try {
            JSONArray arrayList = new JSONArray();
            // The device-details, category and vendor tables are LEFT JOINed, so devices missing
            // from them still appear: vendor falls back to 'Unknown' in SQL, while a missing added
            // time reads as 0 through getLong.
            String query = "SELECT ManagedObject.NAME AS MONAME, ManagedObject.DISPLAYNAME AS DEVICENAME, CategoryDefinition.MAPDISPLAY AS CATEGORY, TopoObject.IPADDRESS AS IPADDRESS, ManagedObject.TYPE AS TYPE, COALESCE(VENDORDETAILS.NAME,'Unknown') AS VENDORNAME,OPMDEVICEDETAILS.ADDED_TIME AS ADDED_TIME,ManagedObject.MOID AS MOID FROM OpManagerObject INNER JOIN ManagedObject ON OpManagerObject.NAME=ManagedObject.NAME INNER JOIN TopoObject ON TopoObject.NAME=OpManagerObject.NAME LEFT JOIN OPMDEVICEDETAILS ON OPMDEVICEDETAILS.MOID=ManagedObject.MOID LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=OpManagerObject.CATEGORY LEFT JOIN VENDORDETAILS ON OpManagerObject.VENDORID=VENDORDETAILS.VENDORID ORDER BY ADDED_TIME DESC,MONAME ASC LIMIT 100";
            if(dbType.equals("MSSQL")) {
                query = "SELECT TOP 100 ManagedObject.NAME AS MONAME, ManagedObject.DISPLAYNAME AS DEVICENAME, CategoryDefinition.MAPDISPLAY AS CATEGORY, TopoObject.IPADDRESS AS IPADDRESS, ManagedObject.TYPE AS TYPE, COALESCE(VENDORDETAILS.NAME,'Unknown') AS VENDORNAME,OPMDEVICEDETAILS.ADDED_TIME AS ADDED_TIME,ManagedObject.MOID AS MOID FROM OpManagerObject INNER JOIN ManagedObject ON OpManagerObject.NAME=ManagedObject.NAME INNER JOIN TopoObject ON TopoObject.NAME=OpManagerObject.NAME LEFT JOIN OPMDEVICEDETAILS ON OPMDEVICEDETAILS.MOID=ManagedObject.MOID LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=OpManagerObject.CATEGORY LEFT JOIN VENDORDETAILS ON OpManagerObject.VENDORID=VENDORDETAILS.VENDORID ORDER BY ADDED_TIME DESC,MONAME ASC";
            }
            try (Connection connection = RelationalAPI.getInstance().getConnection();
                Statement stmt = connection.createStatement();
                ResultSet resultSet = stmt.executeQuery(query);)
             {
                while (resultSet.next()) {

                    JSONObject resultList = new JSONObject();

                    resultList.put("moName", resultSet.getString(1));
                    resultList.put("displayName", resultSet.getString(2));
                    // The category column holds a key that is localized before display; it is null
                    // when the device has no category definition.
                    resultList.put("category", NmsUtil.GetString(resultSet.getString(3)));
                    resultList.put("ipAddress", resultSet.getString(4));
                    resultList.put("deviceType", resultSet.getString(5));
                    resultList.put("vendor", resultSet.getString(6));
                    // Column 7 is formatted twice, as an absolute time under addedTime and as
                    // relative "pretty" text under discoveredTime.
                    resultList.put("addedTime", ReportUtil.getInstance().formatDefaultTime(resultSet.getLong(7)));
                    resultList.put("discoveredTime", ReportUtil.formatPrettyTime(resultSet.getLong(7)));
                    resultList.put("moId", resultSet.getLong(8));

                    arrayList.put(resultList);
                }
             }
            response = ZiaBotActionUtil.getInstance().generateGridTypeResponse("RecentDiscoveredDevices", arrayList);
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getRecentDownDevices() :: Exception occurred :: ", ex);
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return response;
    }

    /**
     * Routes the HealthSummary choice stored in memory to one of six private query helpers and
     * returns that helper's response unchanged.
     */
    public JSONObject getOverallHealthSummaryDetails(BotMemory memory, BotState botstate, String chatId, String userinput){
        final Map memoryMap = memory.load(chatId);
        JSONObject response = new JSONObject();
        try {
        String healthSummaryOptionSelected = (String)memoryMap.get("HealthSummary");

        // Switching on a null String throws a NullPointerException, so a chat with no
        // HealthSummary value ends in the catch and gets the error response.
        switch(healthSummaryOptionSelected){
            case "ViewTop10ProblematicDevices" :
                response = getTop10ProblematicDevices();
                break;
            case "ViewAlarmSeverityBasedSummary" :
                response = getAlarmSeverityBasedSummary();
                break;
            case "RecentTenAlarms" :
                response = getRecentTenAlarms();
                break;
            case "getDeviceComplianceSummary" :
                response = getNCMComplianceSummary();
                break;
            case "getRecentDownDevices" :
                response = getRecentDownDevices();
                break;
            case "getRecentDiscoveredDevices" :
                response = getRecentDiscoveredDevices();
                break;
            // Any option name not listed above, with case counting, gets the generic error
            // response.
            default :
                response = ZiaBotActionUtil.getInstance().generateErrorResponse();
                break;
        }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getOverallHealthSummaryDetails() Exception occurred ", ex);
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return response;
        
    }

    /**
     * Routes the Device_Details choice to the plain device summary or to the monitor health
     * summary for the device chosen earlier.
     */
    public JSONObject getDeviceSummaryDetails(BotMemory memory, BotState botstate, String chatId, String userinput){        
        Map memoryMap = memory.load(chatId);
        JSONObject json = new JSONObject();

        try {

        // Both memory keys must be present; otherwise nothing is built and the caller receives an
        // empty JSON object.
        if(memoryMap.containsKey("select_device") && memoryMap.containsKey("Device_Details")){
            String deviceSelected = (String) memoryMap.get("select_device");
            String actionSelected = (String) memoryMap.get("Device_Details");

            // Matching ignores case, and any other action value gets the error response.
            if(("devicedetails_summary").equalsIgnoreCase(actionSelected)){
                json = getDeviceSummary(deviceSelected);
            }else if(("devicedetails_gethealthsummary").equalsIgnoreCase(actionSelected)){
                json = getDeviceHealthSummary(deviceSelected);
            }
            else{
                json = ZiaBotActionUtil.getInstance().generateErrorResponse();
            }
        }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceSummaryDetails() :: Exception occurred ",ex);
            json = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return json;
    }

    /**
     * Builds a snapshot summary of one device: name, IP address, status, type, category and
     * vendor, with localized labels as keys.
     */
    private JSONObject getDeviceSummary(String device){

        JSONObject json = new JSONObject();

        try {
            OpManagerObject obj = APIUtil.getInstance().getMO(device);
            if (obj == null) {
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("opstor.device.doesnot.exists"), "success");
                return json;
            }
            Properties moProps = obj.getProperties();
            // A LinkedHashMap keeps the rows in the order they are added, so the summary always
            // lists name first and vendor last.
            Map<Object, Object> data = new LinkedHashMap<>();
            data.put(NmsUtil.GetString("webclient.devices.details.devicename"), moProps.getProperty("displayName"));
            data.put(NmsUtil.GetString("jsp.commonstr.IpAddress"), moProps.getProperty("ipAddress"));
            // A device flagged as not reachable shows the localized not-reachable title instead of
            // its stored status, except for devices in the virtualdevice category, which keep
            // their stored status.
            if (obj.getUserProperty("DeviceReachable") != null && (obj.getUserProperty("DeviceReachable").equalsIgnoreCase("no") && !"virtualdevice".equalsIgnoreCase(obj.getCategory()))) {
                data.put(NmsUtil.GetString("jsp.commonstr.Status"), NmsUtil.GetString("webclient.snapshot.notreachable.title"));                  
            }
            else{
                data.put(NmsUtil.GetString("jsp.commonstr.Status"), NmsUtil.GetString(moProps.getProperty("stringstatus")));
            }

            data.put(NmsUtil.GetString("jsp.commonstr.DeviceType"), moProps.getProperty("type"));
            // The category key is first mapped to its display name and then localized.
            data.put(NmsUtil.GetString("Category"), NmsUtil.GetString(CategoryHandler.getInstance().getMapDisplay(moProps.getProperty("category"))));

            // When no vendor name is found for the device, the literal "Unknown" is shown.
            String vendor = OIDDataUtil.getInstance().getVendorName(device);
            if(vendor != null)
            {
                data.put(NmsUtil.GetString("jsp.commonstr.Vendor"), vendor);
            }
            else{
                data.put(NmsUtil.GetString("jsp.commonstr.Vendor"), "Unknown");
            }


            // The device's internal name goes with the response so the snapshot can be tied to the
            // right device.
            json = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(APIUtil.getInstance().mapToJSONObject(data), "summary","DeviceSnapShot", moProps.getProperty("name"));
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceSummary() :: Exception occurred ", ex);
            json = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }  

        return json;

    }

    /**
     * Summarises the device's monitors by monitor type as "problematic/total" counts, for the
     * types known to getDefaultMonitorsMapList only.
     */
    private JSONObject getDeviceHealthSummary(String device){

        JSONObject json = new JSONObject();
        try {
            Map<String, ArrayList> deviceVsMonitorsMap = new HashMap<>();
            OpManagerObject obj = APIUtil.getInstance().getMO(device);
            if (obj == null) {
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("opstor.device.doesnot.exists"), "success");
                return json;
            }
            Properties moProps = obj.getProperties();
            // Seeds an empty list under the device's name, which the lookup is then given to fill
            // with one map per monitor.
            deviceVsMonitorsMap.put(moProps.getProperty("name"), new ArrayList<>());
            APIDBUtil.getInstance().getDeviceVsMonitorsMap(moProps.getProperty("name"), "All", deviceVsMonitorsMap);
            JSONObject data = new JSONObject(); 

            ArrayList monitorsList = deviceVsMonitorsMap.get(moProps.getProperty("name"));

            // A device with no monitors gets a text-type snapshot saying there is no data, rather
            // than an empty summary.
            if (monitorsList.size() == 0) {
                json = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(new JSONObject().put("text",NmsUtil.GetString("webclient.reports.view.nodata")), "text", "DeviceSnapShot", moProps.getProperty("name"));            
            } else {

                // Maps each monitorType key to its localized label; that label becomes the key of
                // the counts in the reply.
                Map<String, String> defaultMonitorsList = getDefaultMonitorsMapList();
                Map<String, JSONObject> monitorData = new HashMap<>();

                for (int i = 0; i < monitorsList.size(); i++) {
                    Map<String, String> map =  (HashMap)monitorsList.get(i);
                    String monitorType = map.get("monitorType");
                    // Monitors whose type is not in the defaults map are ignored and counted
                    // nowhere.
                    if (defaultMonitorsList.containsKey(monitorType)) {
                        String monitorValue = defaultMonitorsList.get(monitorType);
                        if (monitorData.get(monitorValue) == null) {
                            monitorData.put(monitorValue, new JSONObject().put("TotalCount", 0).put("ProblematicCount", 0));
                        }
                        String monSeverity = map.get("monSeverity");
                        // Any severity other than "5" counts as problematic. A monitor map without
                        // monSeverity throws a NullPointerException here and the whole summary
                        // becomes the error response.
                        if (!monSeverity.equalsIgnoreCase("5")) {
                            int problematicCount = monitorData.get(monitorValue).getInt("ProblematicCount");
                            monitorData.get(monitorValue).put("ProblematicCount",problematicCount+1);
                        }
                        int TotalCount = monitorData.get(monitorValue).getInt("TotalCount");
                        monitorData.get(monitorValue).put("TotalCount",TotalCount+1);
                    }
                }
                // Each label becomes one entry written as problematic count, slash, total count.
                // For example, three performance monitors with severities "5", "2" and "5" give
                // one problematic out of three, shown as "1/3".
                for (Map.Entry<String,JSONObject> list : monitorData.entrySet()) {
                    if (((Integer)list.getValue().get("TotalCount")) != 0) {
                    data.put(list.getKey(), list.getValue().get("ProblematicCount") +"/"+ list.getValue().get("TotalCount"));}
                }

                json = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(data, "summary","DeviceSnapShot", moProps.getProperty("name"));
            }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceHealthSummary() Exception occurred ", ex);
            json = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }


        return json;
    }

    /**
     * Returns a new map from monitorType keys, as they appear in the monitor lists, to localized
     * labels: eight general monitor types, three vendor-specific monitor types and three
     * vendor-specific service types.
     */
    private Map getDefaultMonitorsMapList(){

        Map<String, String> monitorsList = new HashMap<>();
        
        //default monitors
        monitorsList.put("performanceMonitors", NmsUtil.GetString("webclient.map.perfmonitor.subheading"));
        monitorsList.put("ntServiceMonitors", NmsUtil.GetString("webclient.devices.details.ntservices"));
        monitorsList.put("serverMonitors", NmsUtil.GetString("webclient.devices.snapshot.servicemonitor"));
        monitorsList.put("scriptMonitors", NmsUtil.GetString("webclient.script.monitor"));
        monitorsList.put("urlMonitors", NmsUtil.GetString("webclient.map.url.http"));
        monitorsList.put("fileMonitors", NmsUtil.GetString("webclient.map.filemonitor.subheading"));
        monitorsList.put("folderMonitors",NmsUtil.GetString("webclient.map.foldermonitor.subheading"));
        monitorsList.put("processMonitors", NmsUtil.GetString("webclient.devices.snapshot.processmonitorname"));
        //default vendor specific monitors
        monitorsList.put("adMonitors", NmsUtil.GetString("webclient.monitortype.admonitors"));
        monitorsList.put("exchangeMonitors", NmsUtil.GetString("vendorsubcategory.exchangemonitors"));
        monitorsList.put("mssqlMonitors", NmsUtil.GetString("vendorsubcategory.mssqlmonitors"));
        //default vendor specific services
        monitorsList.put("adServices", NmsUtil.GetString("webclient.monitortype.adservicemonitors"));
        monitorsList.put("exchangeServices", NmsUtil.GetString("webclient.monitortype.msexchangeservicemonitors"));
        monitorsList.put("mssqlServices", NmsUtil.GetString("webclient.monitortype.mssqlservicemonitors"));
        
        return monitorsList;
    }

    /**
     * Returns availability figures for the chosen device over the chosen time period, keyed by
     * localized label. If either choice is missing from memory the reply is an empty JSON object.
     */
    public JSONObject getDeviceAvailabilitySummary(BotMemory memory, BotState botstate, String chatId, String userinput) {
        Map map = memory.load(chatId);
        JSONObject response = new JSONObject();
        try {

            if (map.containsKey("select_device") && map.containsKey("select_timePeriod")) {
                String deviceSelected = (String) map.get("select_device");
                String timePeriod = (String) map.get("select_timePeriod");
                OpManagerObject obj = APIUtil.getInstance().getMO(deviceSelected);
                if (obj != null) {
                    Properties moProps = obj.getProperties();
                    // The moID property is cast to String and parsed; a missing or non-numeric
                    // value throws and ends in the error response.
                    long moId = Long.parseLong((String) moProps.get("moID"));

                    // Only the period string is used to build the time window; the two nulls leave
                    // the start and end arguments unset.
                    TimeObject timeQuery = AvailRepGenerator.getInstance().getTimeQuery(timePeriod, null, null);
                    OpManagerLogger.ZIA_OUT.log("ZiaBotActionUtil.getDeviceAvailabilitySummary() deviceSelected :: " + deviceSelected + " moId :: " + moId + " timePeriod :: " + timePeriod, 4);
                    Properties prop = AvailRepGenerator.getInstance().getAvailData(moId, timeQuery);
                    JSONObject data = new JSONObject();
                    // Each key returned by getAvailData is localized before being written, and
                    // values are copied over unchanged.
                    prop.entrySet().stream().forEach(e -> data.put(NmsUtil.GetString(e.getKey()), e.getValue()));
                    response = ZiaBotActionUtil.getInstance().generateSummaryTypeResponse(data, "summary","DeviceSnapShot", deviceSelected);
                } else {
                    response = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("opstor.device.doesnot.exists"), "success");
                }
            }

        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceAvailabilitySummary() :: Exception occurred :: ", ex);
            response = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }

        return response;
    }

    /**
     * Produces the device list to pick from. In central mode it first makes sure a probe has been
     * picked, because the device list is filtered by probe there.
     */
    public JSONObject getDeviceDetails(String chatId, BotMemory memory, BotState state) {

        JSONObject json = new JSONObject();
        try {
            Map memoryMap = memory.load(chatId);
            // In central mode a chat with no IsProbeSelectionNode flag has not gone through probe
            // selection yet, so an empty text reply is sent and the chat is forwarded to the main
            // bot's probe node.
            if (NmsUtil.isCentral && (memoryMap == null || !memoryMap.containsKey("IsProbeSelectionNode"))) {
                json = ZiaBotActionUtil.getInstance().generateTextTypeResponse("") ;
                json.put("forward", "mainbot:::30");
                // Saves the id of the node the chat is on now as probeNextNode, so the flow can
                // come back to this step after a probe is picked.
                String currentNodeId = ZiaBotUtil.getInstance().getZiaBot().getFlow().getBotNode(state.getState(chatId)).getId();
                ZiaBotUtil.getInstance().getZiaBot().getMemory().save(chatId, "probeNextNode", currentNodeId);
                // Saving the flag is what makes the next call on this chat take the else branch
                // and list devices instead of forwarding again.
                ZiaBotUtil.getInstance().getZiaBot().getMemory().save(chatId, "IsProbeSelectionNode", "true");
                return json;
            } else {
                return getDeviceDetails(memoryMap);
            }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceDetails() :: Exception occurred :: ", ex);
            json = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return json;
    }

    /**
     * Fetches devices, filtered by probe in central mode, and returns them as id/text options; an
     * empty list gives a not-found text and forwards the chat to a fixed main-bot node.
     */
    private JSONObject getDeviceDetails(Map memoryMap) {

        JSONObject deviceDetails = new JSONObject();
        try {
            String criteria = null;
            if (NmsUtil.isCentral) {
                // With no select_probe in memory the empty default makes Long.valueOf throw, and
                // the catch returns the error response.
                String probeId = (String) memoryMap.getOrDefault("select_probe", "");
                criteria = " ManagedObject.PROBEID=" + Long.valueOf(probeId) + " ";
            }
            Map<Object, Object> deviceList = null;
            String startNode = (String) memoryMap.get("Start_Node");
            // Only the health-summary path started from the device_details node uses the longer
            // getFilteredDevices call with extra flags; every other path uses the two-argument
            // form with the same first argument and criteria.
            if ("device_details".equalsIgnoreCase(startNode) && "devicedetails_gethealthsummary".equalsIgnoreCase((String) memoryMap.getOrDefault("Device_Details", ""))) {
                deviceList = APIUtil.getInstance().getFilteredDevices(String.valueOf(4), criteria, false, false, false, null, true);
            } else {
                deviceList = APIUtil.getInstance().getFilteredDevices(String.valueOf(4), criteria);
            }

            // A null device list returns an empty JSON object, with neither options nor the
            // not-found message.
            if (deviceList == null) {
                return deviceDetails;
            }
            if (deviceList.size() != 0) {
                // Each device map entry becomes an option whose id is the map key and whose text
                // is the map value, in the map's iteration order.
                JSONArray jsonArray = new JSONArray(deviceList.entrySet().stream()
                        .map(entry -> new JSONObject().put("id", entry.getKey()).put("text", entry.getValue()))
                        .collect(Collectors.toList()));
                deviceDetails = ZiaBotActionUtil.getInstance().generateOptionTypeResponse(jsonArray);
            } else {
                deviceDetails = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("webclient.api.listdevices.notfound"));
                deviceDetails.put("forward", "mainbot:::2000");
            }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getDeviceDetails() :: Exception occurred while fetching device details", ex);
            deviceDetails = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }

        return deviceDetails;

    }

    /**
     * Lists the probes known to the central server as id/display-name options; a null map gives an
     * empty JSON object and an empty one gives a not-found text plus a forward to the main bot.
     */
    public JSONObject getProbeDetails(String chatId, BotMemory memory, BotState state) {

        JSONObject probeDetails = new JSONObject();
        try {
        
            Map<Long, String> probesList = OpmeeHandler.getInstance().getProbeIDVsDisplayName();
            if (probesList == null) {
                return probeDetails;
            }
            if (probesList.size() != 0) {
                JSONArray jsonArray = new JSONArray(probesList.entrySet().stream()
                        .map(entry -> new JSONObject().put("id", (Object) entry.getKey()).put("text", (Object) entry.getValue()))
                        .collect(Collectors.toList()));
                probeDetails = ZiaBotActionUtil.getInstance().generateOptionTypeResponse(jsonArray);
            } else {
                probeDetails = ZiaBotActionUtil.getInstance().generateTextTypeResponse(NmsUtil.GetString("webclient.ziabot.listprobes.notfound"));
                probeDetails.put("forward", "mainbot:::2000");
            }
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getProbeDetails() :: Exception occurred while fetching probe details", ex);
            probeDetails = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return probeDetails;
    }
    
    /**
     * Offers three fixed time periods as options. The ids are strings, the same type
     * getDeviceAvailabilitySummary reads from select_timePeriod and passes to getTimeQuery.
     */
    public JSONObject getTimePeriodList(String chatId, BotMemory memory, BotState state) {
        JSONObject timePeriodList = new JSONObject();
        try {
            JSONArray arrayList = new JSONArray();
            arrayList.put(new JSONObject().put("id", "6").put("text",NmsUtil.GetString("webclient.reports.topN.today")));
            arrayList.put(new JSONObject().put("id", "9").put("text",NmsUtil.GetString("webclient.reports.timeframe.lastweek")));
            arrayList.put(new JSONObject().put("id", "11").put("text",NmsUtil.GetString("webclient.reports.timeframe.lastmonth")));

            timePeriodList = ZiaBotActionUtil.getInstance().generateOptionTypeResponse(arrayList);
        } catch (Exception ex) {
            OpManagerLogger.ZIA_ERR.fail("DeviceSubRoutineHandler.getTimePeriodList() :: Exception occurred :: ", ex);
            timePeriodList = ZiaBotActionUtil.getInstance().generateErrorResponse();
        }
        return timePeriodList;
    }
}
