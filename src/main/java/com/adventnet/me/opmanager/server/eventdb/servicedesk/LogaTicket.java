/*
 * Turns an alert into a queued ticket request for an external service desk. setProperties loads a
 * profile's settings into instance fields. runAction merges those settings with the alert's
 * properties, picks a target by productName or by the SDP service's configured product name, and
 * enqueues a TPIRequestQueueTask on TPIQueueHandler instead of calling the remote system itself.
 * The remaining methods read or write the ProcessTicket, ServiceNowTicketDetails and AddOnProps
 * tables used to look up earlier tickets and stored add-on values. getInstance hands out one
 * shared object whose fields each setProperties call overwrites, so configuring it and running it
 * share that state.
 */
package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.sm.SelfMonitoringUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.JiraTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.SDPRequest;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.SDPDao;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIRequestQueueTask;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.opm.StartupUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.server.util.OpmVariables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;

/**
 * profileID, profileName, isErrorLogged and addErrorLog are not declared here and come from the
 * SendEmail superclass chain; this class reuses SendEmail's property handling and adds the ticket
 * fields.
 */
public class LogaTicket extends SendEmail {
    private String ticketCategory = "";
    private String ticketPriority = "";
    private String ticketTechnician = "";
    private String ticketSubcategory = "";
    private String ticketItem = "";
    private String ticketGroup = "";
    private String ticketCloseNotes = "";
    private String ticketImpact = "";
    private String ticketUrgency = "";
    private String productName = "";
    /**
     * Filled from properties whose names start with "JOP_", with the prefix cut off, so
     * "JOP_labels" becomes key "labels"; only the JIRA branch of runAction forwards it, and
     * entries from earlier setProperties calls stay in the map.
     */
    private HashMap<String,String> dynamicFields = new HashMap<>();
    /**
     * Stays "localhost" until a "server" property is supplied.
     */
    private String server = "localhost";
    private String userName = "";
    private String password = "";
    private String toAddress = "";
    private String fromAddress = "";
    private String portNumber = "";
    /**
     * subject and message hold templates; runAction expands OPM variables in them for each alert
     * and never writes the expanded text back to these fields.
     */
    private String subject = ""; // NO I18N
    private String message = "";
    private String attachfileName = "";
    private boolean isSecureMode = false;
    private TopoAPI topoAPI = null;
    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls cannot
     * build two objects.
     */
    private static LogaTicket handle = null; 
    public static synchronized LogaTicket getInstance()
    {
        if(handle == null)
        {
            handle = new LogaTicket();
        }
        return handle;
    } 
    
    /**
     * The superclass sees the properties first, then two passes pick out this class's keys; a
     * field whose key is absent keeps its previous value, and any exception, including a
     * ClassCastException from a non-String value, is rethrown wrapped in a RuntimeException.
     */
    public void setProperties(Properties p) {
        try {
            super.setProperties(p);
            // First pass: connection, message and profile keys, plus the "JOP_" dynamic fields.
            for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
                String nam = (String) e.nextElement();
                String val = (String) p.get(nam);
                if (nam.equals("username")) {
                    userName = val;
                } else if (nam.equals("password")) {
                    password = val;
                } else if (nam.equals("server")) {
                    server = val;
                } else if (nam.equals("fromAddress")) {
                    fromAddress = val;
                } else if (nam.equals("portNumber")) {
                    portNumber = val;
                } else if (nam.equals("profileID")) { // NO I18N
                    profileID = val;
                } else if (nam.equals("toAddress")) {
                    toAddress = val;
                } else if (nam.equals("subject")) {
                    subject = val;
                } else if (nam.equals("message")) {
                    message = val;
                } else if (nam.equals("attachedfileName")) {
                    attachfileName = val;
                } else if (nam.equals("securemode")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text or a missing value gives false.
                    isSecureMode = (Boolean.valueOf(val)).booleanValue();
                } else if (nam.length() > 4 && nam.substring(0, 4).equals("JOP_")) { // NO I18N
                    dynamicFields.put(nam.substring(4), val);
                } else if(nam.equals("name")){
                    this.profileName = val;
                }
            }
            // Second pass: ticket routing fields. Two keys read here, ticketSubCategory and
            // ticketGrpTech, differ from the keys getProperties emits for the same fields,
            // ticketSubcategory and ticketGroup.
            for (Enumeration en = p.propertyNames(); en.hasMoreElements();) {
                String nam = (String) en.nextElement();
                String val = (String) p.get(nam);
                if(nam.equals("ticketCategory")){
                    ticketCategory = val;
                } else if(nam.equals("ticketSubCategory")){
                    ticketSubcategory = val;
                } else if(nam.equals("ticketItem")){
                    ticketItem = val;
                } else if(nam.equals("ticketGrpTech")){
                    ticketGroup = val;
                } else if(nam.equals("ticketPriority")){
                    ticketPriority = val;
                } else if(nam.equals("ticketTechnician")){
                    ticketTechnician = val;
                } else if(nam.equals("ticketImpact")){
                    ticketImpact = val;
                } else if(nam.equals("ticketUrgency")){
                    ticketUrgency = val;
                } else if(nam.equals("ticketCloseNotes")){
                    ticketCloseNotes = val;
                } else if(nam.equals("productName")){
                    this.productName = val;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException("Exception occured while trying to set Properties in Log a Ticket Class",ex);
        }
    }

    /**
     * Starts from the superclass's properties and overlays the ticket fields; runAction uses the
     * result as the base of the request, so any alert property with the same name replaces these
     * values.
     */
    public Properties getProperties() {
        Properties p = super.getProperties();
        p.put("ticketCategory",this.ticketCategory);
        p.put("ticketSubcategory",this.ticketSubcategory);
        p.put("ticketItem",this.ticketItem);
        p.put("ticketGroup",this.ticketGroup);
        p.put("ticketPriority",this.ticketPriority);
        p.put("ticketTechnician",this.ticketTechnician);
        p.put("ticketCloseNotes",this.ticketCloseNotes);
        p.put("productName",this.productName);  
        p.put("ticketImpact",ticketImpact);
        p.put("ticketUrgency",ticketUrgency);
        return p;
    }

    /**
     * Builds the request properties, chooses one of five target branches, and enqueues a task;
     * nothing is sent from here, and every failure is caught, logged and recorded on the alert
     * through addErrorLog, so the caller always gets the same alert back.
     */
    public Alert runAction(Alert alt)
    {
        LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS"); //No I18N
    	try {
            // Cleared on every run so an error flag from an earlier alert on this shared instance
            // does not carry over.
            isErrorLogged = false;
            Properties alertProps = alt.getProperties();
            // An alarm code of "testCode" marks a test alert: it skips the business view lookup
            // and, on a generic failure, gets a note on the alert.
            String alarmCode = (String) alertProps.get("ALARMCODE");
            if (alarmCode == null) {
                alarmCode = "";
            }
    	    OpmVariables opmVar = new OpmVariables(alertProps);
    	    opmVar.setProfileName(profileName);
            String subj = opmVar.replaceOpmVariables(this.subject);
            String msg = opmVar.replaceOpmVariables(this.message);
            String customvalue="";
            String bvName = "";
            String customvalue1 = null;

            // The parameter is a comma-separated list of key=value pairs whose values are expanded
            // per alert; a pair that does not split into exactly two parts is dropped. For
            // "a=$x,b,c=d=e" only a survives. Repeated keys keep the last value, and the HashMap
            // may rejoin the pairs in a different order as "key=value" entries joined by commas.
            if (NmsUtil.getParameter("SDP_OP_CustomFields_Value") != null) {
                customvalue1 = NmsUtil.getParameter("SDP_OP_CustomFields_Value");
                String[] customFieldsValue = customvalue1.split(",");
                Map<String, String> map = new HashMap<>();
                for(String keyValue:customFieldsValue){
                    String[] parts = keyValue.split("=");
                    if (parts.length == 2) {
                        String key = parts[0];
                        String value = opmVar.replaceOpmVariables(parts[1]);
                        map.put(key, value);
                    }
                }
                customvalue = StringUtils.join(map.entrySet(), ",");
            }
           
            // Business view names are looked up only when the UI property _send_bvinfo is "true"
            // and the alert is not a test; bvName reaches only the default SDP branch.
            if (OpManagerUtil.getInstance().getUIProps().getProperty("_send_bvinfo", "false").equals("true") && !alarmCode.equalsIgnoreCase("testCode")) {
                NmsLogMgr.NOTIFICATION.log("Log a Ticket:::: send bv info:true", 4);
                bvName = this.getBusinessViewsForDevice(alertProps.getProperty("source"));
            }
            String sev = alertProps.getProperty("stringseverity");
            Properties postProps = this.getProperties();
            // Alert properties overwrite profile properties that share a name.
            postProps.putAll(alertProps);

            // Properties rejects null values, so a missing entity, createTime, source or ALARMCODE
            // makes the puts below throw NullPointerException, which the generic Exception handler
            // records.
            String entity = alertProps.getProperty("entity");
            postProps.put("entity", entity);
            String time = alertProps.getProperty("createTime");
            String source = alertProps.getProperty("source");
            postProps.put("createTime", time);
            postProps.put("title", subj);
            postProps.put("ticketDescription", msg);
            // adding source
            postProps.put("source",source);
            postProps.put("customFieldscheck",customvalue);
	    // instance_eventtype takes the alert's "instance" when it is non-empty and falls back to
	    // EVENTTYPE otherwise.
	    if(alertProps.getProperty("instance") != null && !alertProps.getProperty("instance").isEmpty()){
            postProps.put("instance_eventtype", alertProps.getProperty("instance"));
            OpManagerLogger.printLog(4,"ServiceNow : LogaTicket: instance_eventtype: instance: "+alertProps.getProperty("instance"));
	    }else{
	    postProps.put("instance_eventtype", alertProps.getProperty("EVENTTYPE"));
            OpManagerLogger.printLog(4,"ServiceNow : LogaTicket: instance_eventtype: EVENTTYPE: "+alertProps.getProperty("EVENTTYPE"));
	    }
            // severity is copied only when present, so a missing value leaves whatever the profile
            // or alert merge put there.
            if(alertProps.getProperty("severity")!=null)
            {
                postProps.put("severity",alertProps.getProperty("severity"));
            }
            postProps.put("ALARMCODE",alertProps.getProperty("ALARMCODE"));
            // SERVICENOW: the sys id of a ticket already stored for the same entity and time is
            // looked up first. With events enabled, only the properties go out as a
            // ServiceNowEvent task; otherwise severity and the sys id, which may be null in the
            // HashMap, go with them as a ServiceNow task.
            if(productName!=null && productName.equals("SERVICENOW")){
                String ticketSysId = this.getServiceNowTicketID(entity, time);
                Map<String, Object> details = new HashMap<>();
                postProps.setProperty("profileId", this.profileID);
                if(ServiceNowTPIHandler.getInstance().isEventsEnabled()){
                    postProps.put("profileId", this.profileID);
                    details.put("props",postProps);
                    TPIRequestQueueTask task= new TPIRequestQueueTask(details,Integration.ServiceNowEvent);
                    TPIQueueHandler.getInstance().addTaskInQueue(task);
                }
                else {
                    details.put("severity", sev);
                    details.put("props", postProps);
                    details.put("sysId", ticketSysId);
                    TPIRequestQueueTask task= new TPIRequestQueueTask(details,Integration.ServiceNow);
                    TPIQueueHandler.getInstance().addTaskInQueue(task);
                }

            }else if(productName!=null && "JIRA".equalsIgnoreCase(productName)){
                HashMap<String,String> customProps=new HashMap<>();
                try{
                    String domainNameorIP= JiraTPIHandler.getHostNameorIP();
                    String probeName=opmVar.replaceOpmVariables("$probeName");
                    String baselink=null;
                    if(domainNameorIP!=null) {
                        String port= StartupUtil.getServerPort(PureUtils.rootDir);
                        String protocol=NmsUtil.getProtocolName();
                        baselink= protocol+"://"+domainNameorIP+":"+port+"/apiclient/ember/index.jsp#"+"/Alarms/Alarm/Details/"+entity;
                    }
                    if(baselink!=null){
                        customProps.put("opmHostURL",baselink);
                    }
                    customProps.put("opmAlarmId",alertProps.getProperty("id"));
                    customProps.put("opmProbeId",probeName);
                } catch (Exception e){
                    notificationLogs.log("Jira Service Management : Issue :Exception occured while adding Custom Properties", 1); // No I18N
                    e.printStackTrace();
                }
                customProps.put("opmCreateTime",alertProps.getProperty("createTime"));
                customProps.put("opmEntity",alertProps.getProperty("entity"));
                Map<String, Object> detailsMap = new HashMap<>();
                detailsMap.put("profileId", profileID);
                detailsMap.put("dynamicFields", this.dynamicFields);
                detailsMap.put("props",customProps);
                detailsMap.put("subject",subj);
                detailsMap.put("message",msg);
                detailsMap.put("alertProps",alertProps);
                TPIRequestQueueTask task=new TPIRequestQueueTask(detailsMap,Integration.Jira);
                TPIQueueHandler.getInstance().addTaskInQueue(task);
            }
           else if(productName!=null && productName.equals("SDPMSPRESTAPI") && NmsUtil.isMSPCentral){
                Properties properties = SDPTPIHandler.getInstance().getMappedCustomerForProfile(Long.parseLong(profileID));
               if(properties!=null && !properties.isEmpty()){
                   long customerId = Long.parseLong(properties.getProperty("customerId"));
                   long probeId = 0;
                   if(properties.containsKey("probeId")){
                       probeId = Long.parseLong(properties.getProperty("probeId"));
                   }
                   Properties accountProps = SDPTPIHandler.getInstance().getMappedAccountForCustomer(customerId);
                   Properties siteProps = SDPTPIHandler.getInstance().getMappedSiteForProbe(customerId, probeId);
                   // The handler's request signature is appended to the expanded description
                   // before any HTML rendering below.
                   postProps.setProperty("ticketDescription",postProps.getProperty("ticketDescription")+SDPTPIHandler.getInstance().getRequestSignatureString());
                   postProps.setProperty("accountId",accountProps.getProperty("accountId"));
                   postProps.setProperty("siteId", siteProps.getProperty("siteId"));
                    postProps.setProperty("accountName",accountProps.getProperty("accountName"));
                    postProps.setProperty("siteName",siteProps.getProperty("siteName"));
                    postProps.setProperty("openStatusName",properties.getProperty("openStatusName"));
                    postProps.setProperty("closeStatusName",properties.getProperty("closeStatusName"));
                    // report_ticket_dsc gets the alert's own message as it stands now, before the
                    // HTML block below replaces "message" with the expanded text.
                    postProps.setProperty("report_ticket_dsc",alertProps.getProperty("message"));
                   // woID and oldModTime go on postProps only when the stored row has them;
                   // newModTime always goes, so a missing modTime makes setProperty throw
                   // NullPointerException.
                   HashMap<String,String> idAndTime = SDPDao.getIDAndTimeForOpmMsp(entity);
                   String oldModTime = idAndTime.get("time");
                   String id = idAndTime.get("id");
                   if((id != null) && !id.isEmpty()) {
                       postProps.setProperty("woID", id);
                   }
                   String newModTime =  alertProps.getProperty("modTime");
                   postProps.setProperty("newModTime",newModTime);
                    if((oldModTime != null) && !oldModTime.isEmpty()) {
                    	postProps.setProperty("oldModTime", oldModTime);
                    }
                    // detailsMap holds postProps by reference, so the HTML description set after
                    // this point still reaches the queued task.
                    Map<String, Object> detailsMap = new HashMap<>();
                    detailsMap.put("severity", sev);
                    detailsMap.put("properties", postProps);
                    detailsMap.put("entity", entity);
                    detailsMap.put("time", time);
                    detailsMap.put("profileId", this.profileID);
                    detailsMap.put("refreshNames", false);

                   // When SDP_HTML_FORMAT is set, the description is replaced by SendEmail's HTML
                   // template rendered with this alert; the expanded message is put into
                   // alertProps first so the template sees it, and a new SendEmail object is used
                   // only for its template and rendering methods.
                   if((NmsUtil.getParameter("SDP_HTML_FORMAT") != null) && !NmsUtil.getParameter("SDP_HTML_FORMAT").isEmpty()) {
                       SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.ALL, "Configured HTML Format for SDPMSP Request Param SDP_HTML_FORMAT " + NmsUtil.getParameter("SDP_HTML_FORMAT"));
                       SendEmail em = new SendEmail();
                       postProps.setProperty("subject", subj);
                       alertProps.replace("message", msg);
                       String htmlMsg = em.modifyMessage(em.getHtmlMessage(), alertProps, postProps);
                       postProps.replace("ticketDescription", htmlMsg);
                   }
                    TPIRequestQueueTask task = new TPIRequestQueueTask(detailsMap,Integration.SDP_MSP);
                    TPIQueueHandler.getInstance().addTaskInQueue(task);
               }

            }
            else if((SDPTPIHandler.getInstance().getService() != null)
                    && (SDPTPIHandler.getInstance().getService().getTpiSettings() != null)
                    && (SDPTPIHandler.getInstance().getService().getTpiSettings().getProductName() != null) && (SDPTPIHandler.getInstance().getService().getTpiSettings().getProductName().equals("SDPMSPRESTAPI"))){
               HashMap<String,String> getIdandTime= SDPDao.getIDAndTime(entity);
               String oldModTime = getIdandTime.get("time");
               String id = getIdandTime.get("id");
               if((id != null) && !id.isEmpty()) {
                   postProps.setProperty("woID", id);
               }
               String newModTime =  alertProps.getProperty("modTime");
               Map<String, Object> detailsMap = new HashMap<>();
               if((oldModTime != null) && !oldModTime.isEmpty()) {
                   postProps.setProperty("oldModTime",oldModTime);
               }
                postProps.setProperty("newModTime",newModTime);
                detailsMap.put("severity", sev);
                detailsMap.put("properties", postProps);
                detailsMap.put("entity", entity);
                detailsMap.put("time", time);
                detailsMap.put("profileId", this.profileID);
                detailsMap.put("refreshNames", false);
               TPIRequestQueueTask task = new TPIRequestQueueTask(detailsMap,Integration.SDP_MSP);
               TPIQueueHandler.getInstance().addTaskInQueue(task);

           }
            else{
                Map<String, Object> details =  new HashMap<>();
                // Boolean.parseBoolean is true only for "true" in any letter case; the description
                // then gets host name, address and the current epoch milliseconds appended after
                // an HTML line break.
                if((NmsUtil.getParameter("SDPOP_REQUEST_GENERATEDBY") != null) && !NmsUtil.getParameter("SDPOP_REQUEST_GENERATEDBY").isEmpty() && Boolean.parseBoolean(NmsUtil.getParameter("SDPOP_REQUEST_GENERATEDBY"))){
                    OpManagerLogger.printLog(2, "SDPOP - SDPOP_REQUEST_GENERATEDBY: " + NmsUtil.getParameter("SDPOP_REQUEST_GENERATEDBY"));
                    String hostName = SelfMonitoringUtil.getInstance().getLocalHostName();
                    String ipAddress = SelfMonitoringUtil.getInstance().getLocalHostAddress();
                    postProps.setProperty("ticketDescription", postProps.get("ticketDescription") + "<br>Generated By:"+hostName+ "/" +ipAddress + "- "+System.currentTimeMillis());
                    OpManagerLogger.printLog(2, "SDPOP - ticket description" + postProps.get("ticketDescription"));
                }
                HashMap<String, String> getIdAndTime = SDPDao.getIDAndTime(entity);
                String id = getIdAndTime.get("id");
                String oldModTime = getIdAndTime.get("time");
                Long woID = null;
                if((id != null) && !id.isEmpty()) {
                   // A stored id that is not numeric makes parseLong throw into the generic
                   // handler.
                   woID = Long.parseLong(id); 
                }
                String newModTime =  alertProps.getProperty("modTime");
                
                postProps.put("profileId", this.profileID);
                postProps.put("report_ticket_dsc", alertProps.getProperty("message"));
                // Unlike the MSP routes, oldModTime and newModTime go into the details map rather
                // than onto postProps; the HashMap accepts a null newModTime.
                if((oldModTime != null) && !oldModTime.isEmpty()) {
                    details.put("oldModTime", oldModTime);
                }
                details.put("severity", sev);
                details.put("properties", postProps);
                details.put("woId", woID);
                details.put("bvName", bvName);
                details.put("newModTime", newModTime);
                
                // Same HTML rendering as the MSP route; report_ticket_dsc, set above, keeps the
                // unexpanded alert message.
                if((NmsUtil.getParameter("SDP_HTML_FORMAT") != null) && !NmsUtil.getParameter("SDP_HTML_FORMAT").isEmpty()){
                    SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.ALL, "Configured HTML Format for SDP Request Param SDP_HTML_FORMAT " + NmsUtil.getParameter("SDP_HTML_FORMAT"));
                    SendEmail em = new SendEmail();
                    postProps.setProperty("subject", subj);
                    alertProps.replace("message", msg);
                    String htmlMsg = em.modifyMessage(em.getHtmlMessage(), alertProps, postProps);
                    postProps.replace("ticketDescription", htmlMsg);
                }
                TPIRequestQueueTask task = new TPIRequestQueueTask(details,Integration.SDP);
                TPIQueueHandler.getInstance().addTaskInQueue(task);
            }
        }
        catch(IllegalStateException illegalStateException){
            String errorMessage = "";
            if(illegalStateException.getMessage() != null && illegalStateException.getMessage().contains("Queue full")){
                String errMsg ="Exception occurred while adding task to the queue for the entity  :  "+alt.getEntity()+"- Queue limit exceeded.";
                notificationLogs.log(errMsg, 1);
                errorMessage = NmsUtil.GetString("webclient.availreport.seroesmames.downreason")+": "+NmsUtil.GetString("webclient.queuelimit");
            }
            else{
                errorMessage = NmsUtil.GetString("webclient.availreport.seroesmames.downreason")+": "+NmsUtil.GetString("webclient.general.unknownerror")+ ","+illegalStateException.getMessage();
                notificationLogs.log(errorMessage, 1);
            }
            illegalStateException.printStackTrace();
            addErrorLog(alt,errorMessage);
        }
        catch(TPIException tex){
            Properties alertProps = alt.getProperties();
            String errorMsg = "Exception occurred while exeuting log a ticket action :: Entity "+alertProps.get("entity")+ " Exception Message "+tex.getMessage();
    	    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Exception occured while executing Log A Ticket action. Please verify the settings for the same:")+tex);
            alt.setNotes(errorMsg);
            notificationLogs.log(errorMsg, 1);
            addErrorLog(alt,errorMsg);
        }
        catch (Exception ex){
    	    CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Exception occured while executing Log A Ticket action. Please verify the settings for the same:")+ex);
    	    ex.printStackTrace();
            Properties alertProps = alt.getProperties();
            String alarmCode = (String) alertProps.get("ALARMCODE");
            if (alarmCode == null) {
                alarmCode = "";
            }
            if (alarmCode.equalsIgnoreCase("testCode")) {
                String note = "Exception occured while executing Log A Ticket action. Please verify the settings for the same";
                alt.setNotes(note);
            }
            String errorMsg = "Exception occurred while exeuting log a ticket action :: Entity "+alertProps.get("entity")+ " Exception Message "+ex.getMessage();
            notificationLogs.log(errorMsg, 1);
    	    addErrorLog(alt,ex);
        }
        // The same alert object is returned, carrying any notes set above.
        return alt;
    }

    /**
     * Joins the DISPLAYNAME of every group the device is a member of with commas and strips the
     * last comma, so rows "Core" and "Edge" give "Core,Edge". No rows give "", and an error
     * returns whatever was collected before it.
     */
    private String getBusinessViewsForDevice(final String deviceName){
        String bvName = "";
        String query = "select DISPLAYNAME from ManagedObject mo, GroupTable gt where MEMBERNAME=? and mo.NAME=gt.NAME";
        ResultSet rs = null;
        try {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(query);
            ps.setString(1, deviceName);
            rs = NmsUtil.relapi.executeQuery(ps);
            while (rs.next()) {
                bvName += rs.getString(1)+",";
            }
            if(bvName.indexOf(",")!=-1){
                bvName = bvName.substring(0, bvName.lastIndexOf(","));
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        } finally{
            try{
                if ( rs != null )
                    rs.close();
            } catch(Exception e){}
        }
        return bvName;
    }
    
    /**
     * Returns the ID of the last row in ascending ID order for this entity and time, which is the
     * largest matching ID; it is null when entity is null, no row matches or the query fails.
     */
    public Long getWID(String entity,String time) {
        ConnectionPool pool = NmsWrapperUtil.getConnectionPool();
    	ResultSet rs = null;
        Long	wID	=	null;
    	if(entity!=null){
            String query= "SELECT ID FROM ProcessTicket WHERE Entity=? AND Time=? ORDER BY ID";
            PreparedStatement ps = null;
            try{
                Connection con = pool.getConnection();
                ps = con.prepareStatement(query);
                ps.setString(1, entity);
                ps.setString(2, time);
                rs	=	ps.executeQuery();
                while(rs.next()){
                    wID	=	rs.getLong("ID");
                }
            }
            catch(Exception ex){
            	ex.printStackTrace();
            }finally {
                // Close failures are swallowed, including the NullPointerException when rs is
                // still null after an early error.
                try {
                    rs.close();
                } catch (Exception e) {
                }
                try {
                    if ( ps != null )
                    ps.close();
                } catch (Exception e) {
                }
            }
    	}
    	return 	wID;
    }
    /**
     * Reads ServiceNowTicketDetails rows whose Entity and Time match; when several match, the last
     * row read wins, and null comes back when none match or the query fails.
     */
    public String getServiceNowTicketID(String entity, String time) {
        String ticketSysId = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("ServiceNowTicketDetails"));
            sq.addSelectColumn(new Column("ServiceNowTicketDetails", "ID"));
            Criteria crit = new Criteria(new Column("ServiceNowTicketDetails", "Entity"), entity, 0).and(new Column("ServiceNowTicketDetails", "Time"), time, 0);
            sq.setCriteria(crit);
            DataObject obj = DataAccess.get(sq);
            Iterator rows = obj.getRows("ServiceNowTicketDetails");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                if (row != null) {
                    ticketSysId = (String) row.get("ID");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ticketSysId;
    }
    
    /**
     * Takes the text between <workorderid> and </workorderid>: if the opening tag starts at index
     * 10, reading starts at 23. A missing tag throws StringIndexOutOfBoundsException and a
     * non-numeric id throws NumberFormatException, both to the caller. The INSERT has no column
     * list, so it depends on ProcessTicket's columns being ID, Entity, Time in that order; only
     * entity is bound as a parameter.
     */
    public void addTicketsToDB(String response,SDPRequest model)
    {
        String opTag ="<workorderid>";
        Long workOrderID =Long.valueOf(response.substring(response.indexOf(opTag)+opTag.length(),response.indexOf("</workorderid>")));
        String entity =model.getEntity();
        Long time=Long.valueOf(model.getTime());
        String query="INSERT INTO ProcessTicket VALUES('"+workOrderID+"',?,'"+time+"')";
        this.executeQuery(query, entity);
    }
    /**
     * Reads operationstatus; for anything but "Success" it reads the message, and only a message
     * exactly equal to "WorkOrder not found for ID: " plus woID, for example "WorkOrder not found
     * for ID: 105", deletes that ProcessTicket row and returns true. Missing tags throw
     * StringIndexOutOfBoundsException to the caller.
     */
    public boolean isWorkOrderPresentError(Long woID,String response){ //Deleting Workorder DB if workorder not Found
        String opTag ="<operationstatus>";
        String result=response.substring(response.indexOf(opTag)+opTag.length(),response.indexOf("</operationstatus>"));
        if(!result.equals("Success")){
           String msg ="<message>";
           String msgout = response.substring(response.indexOf(msg)+msg.length(),response.indexOf("</message>"));
            OpManagerLogger.printLog(3,"Close operation result==>"+result+"     Reason for Failure is ==>"+msgout);
            if(msgout.equals("WorkOrder not found for ID: "+woID)){
                    //delete workorder in progress
                    String query="DELETE FROM ProcessTicket WHERE ID='"+woID+"'";
                    this.executeQuery(query);
                    return true;
            }
        }      
        return false;
    }
    
    /**
     * A call with only a query resolves to this fixed-arity overload, which forwards an empty
     * parameter array.
     */
    private void executeQuery(String query){
        executeQuery(query, new String[0]);
    }

    /**
     * Binds each parameter as a String at positions from 1 and runs an update; exceptions are
     * printed and swallowed, so callers cannot tell whether the statement ran.
     */
    private void executeQuery(String query, String... params){
        PreparedStatement ps = null;
        try{
            NmsUtil.relapi.getConnectionPool();
            Connection con = ConnectionPool.getInstance().getConnection();
            ps = con.prepareStatement(query);
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ps.executeUpdate();
        }catch(Exception ex){
            ex.printStackTrace();
        }finally{
                try{
                    if ( ps != null )
                    ps.close();
                }catch(Exception e){}
        }
    }
    
    // adding function for specific AddOnPropValue separately.
    public String getAddonPropValue(String prop){
        // Returns the VALUE, as a String, of the AddOnProps row whose PROPERTY matches prop; any
        // exception, including one from a missing row or value, makes it return null.
        try{
        SelectQuery sq = new SelectQueryImpl(new Table("AddOnProps"));
        sq.addSelectColumn(new Column("AddOnProps", "*"));
        Criteria selCrit =new Criteria(new Column("AddOnProps","PROPERTY"),prop,0);
        sq.setCriteria(selCrit);
        DataObject dobj= DataAccess.get(sq);
        Row dtRow = dobj.getRow("AddOnProps");
        return dtRow.get("VALUE").toString();
        }catch(Exception ee){
            ee.printStackTrace();
            return null;
    }
    }
    /**
     * Finds the AddOnProps row for atr, sets VALUE, marks the row updated and persists it with
     * DataAccess.update; it only changes an existing row and never adds one, and exceptions are
     * printed and swallowed.
     */
    public void upateTicketTypeInDB(String value,String atr){
        try{
        SelectQuery sq = new SelectQueryImpl(new Table("AddOnProps"));
        sq.addSelectColumn(new Column("AddOnProps", "*"));
        Criteria selCrit =new Criteria(new Column("AddOnProps","PROPERTY"),atr,0);
        sq.setCriteria(selCrit);
        DataObject dobj= DataAccess.get(sq);
        Row dtRow = dobj.getRow("AddOnProps");
        dtRow.set("VALUE", value);
        dobj.updateRow(dtRow);
        DataAccess.update(dobj);
        }catch(Exception ee){
        ee.printStackTrace();
    }
}
  }
