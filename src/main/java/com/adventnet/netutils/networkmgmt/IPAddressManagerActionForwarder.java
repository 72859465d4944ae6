/*
 * Handles IP address manager settings and single-IP or bulk edits that arrive as servlet requests.
 * Each public method reads request parameters, writes them through the persistence layer or the
 * property helpers, and records an audit entry; reservation changes also raise syslog and email
 * alerts when those are enabled. Most failures are caught, logged and reported to the page through
 * the request's "errorMessage" attribute, but updateNoOfDays rethrows and saveSendAlertsValues
 * wraps the failure in a RuntimeException. The two XML endpoints build one DOM element, serialize
 * it into a byte buffer, print it to the response writer and close both in finally. Bulk status
 * and reservation changes first narrow their criteria to the current user's scope and then refresh
 * the IPAM summary.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.GlobalAlertPersist;
import com.adventnet.netutils.fw.Syslog;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.ADPersistQue;
import com.adventnet.netutils.fw.util.ADScanTask;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.IPAMSummaryUpdator;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.netutils.ipam.CustomFieldUtil;
import com.adventnet.netutils.lanmgmt.RogueAlertConfig;
import com.adventnet.netutils.lanmgmt.RogueUtils;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has no instance fields; every method works only on its request, response and the database, so an
 * instance carries nothing from one call to the next.
 */
public class IPAddressManagerActionForwarder
{
    /**
     * Static logger shared by all instances and by the scan thread; getLogger re-creates it if it
     * is ever null.
     */
    private static Logger logger = Logger.getLogger(IPAddressManagerActionForwarder.class.getName());
    public IPAddressManagerActionForwarder(){}

    /**
     * Stores the four publish settings in the IPAMProperty map and records the columns chosen for
     * publishing. It then audits the change as enabled only when enablePublish is exactly "1"; any
     * other value, including a missing one, is audited as disabled.
     */
    public void autoPublish(HttpServletRequest request){
        try{
            String enablePublish = request.getParameter("enablePublish");
            String backupType = request.getParameter("backupType");
            // parseInt throws when noOfBackUp is missing or not a number, and that happens before
            // anything is saved, so the whole request is dropped and the message goes to
            // errorMessage.
            int noOfBackUpDays =Integer.parseInt(request.getParameter("noOfBackUp"));
            String fileType = request.getParameter("fileType");

            HashMap<String,String> ipamPropMap= new HashMap<>();
            ipamPropMap.put("IPAM_BACKUP_HISTORY",enablePublish);
            ipamPropMap.put("IPAM_PUBLISH_BACKUP_TYPE",backupType);
            // The day count is stored as text, so 7 is stored as "7".
            ipamPropMap.put("IPAM_PUBLISH_NO_BACKUP", noOfBackUpDays+"");
            ipamPropMap.put("IPAM_PUBLISH_FILE_TYPE",fileType);
            CommonUtil.updatePropertyMapInDB("IPAMProperty", ipamPropMap);

            String selectedCols = request.getParameter("selectedColumnforpublish");
            SPMUtil spmutil = new SPMUtil();
            spmutil.updatePublishedColumns("IP_ADDRESS_MANAGER", selectedCols);

            if( enablePublish != null && enablePublish.equals("1") )
            {
                Audit.traceUser("PUBLISH","Publish", null, null, "opu.ipam.DEFAULT_LOCATION_ENABLED_TO_AUTO_PUBLISH" , null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
                // Hides the UI prompt tied to the OpUIpamPublish action once publishing is
                // switched on.
                MessageProvider.getInstance().hideMessageForAction("OpUIpamPublish");
            }
            else
            {
                Audit.traceUser("PUBLISH","Publish", null, null, "opu.audit.AUTO_PUBLISH_DISABLED" , null, "SETTINGS", (String) request.getSession().getAttribute("userName") );

            }


        }
        catch(Exception e){
            getLogger().log(Level.WARNING,"IPAddressManagerActionForwarder$ autoPublish() Exception : ",e);
            e.printStackTrace();
            // The exception message goes back to the page through this request attribute; the
            // caller never sees the exception.
            request.setAttribute("errorMessage", e.getMessage());
        }               
    }
    /**
     * Writes value into the named column and does nothing for a null row. A blank or
     * whitespace-only value is replaced with the localized "not defined" text, so "  " is stored
     * as that message rather than as spaces. A null value is stored as null.
     */
    private void updateValueIntoRow(Row row, String columnName, String value) 
    {
        if(row != null) {
            if(value != null && value.trim().length() == 0) {
                value = I18nUtil.getMsg("opu.common.NOT_DEFINED");
            }
            row.set(columnName,value);    
        } 
    }

    /**
     * Applies the edit form for one IP. It loads the IPResources row joined with SNMPResources and
     * refuses the edit when the address is outside the user's scope. It then updates state,
     * reservation, the text fields and the system location, and saves both rows in one
     * DataAccess.update call. After that it sends alerts and runs the optional rogue, owner and
     * custom-field updates.
     */
    public void modifySingleIPDetails(HttpServletRequest request,HttpServletResponse response)
    {
        try
        {
            String id = request.getParameter("resourceId");


            SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResources"));
            selectQuery.addSelectColumn(new Column(null,"*"));
            Join join = new Join("IPResources", "SNMPResources", new String[] {"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
            selectQuery.addJoin(join);
            // new Long(id) throws when resourceId is missing or not numeric; the catch at the end
            // turns that into errorMessage.
            Criteria c1 = new Criteria(new Column("IPResources","RESOURCEID"),new Long(id) , 0);
            selectQuery.setCriteria(c1);
            DataObject data = DataAccess.get(selectQuery);


            Row row=data.getRow("IPResources");
            // The scope check uses the numeric address in ADDRINLONG. When it fails, the method
            // returns before any audit entry or write.
            if (!new IPAMAPIUtil().isIPAssociatedWithScopeUser(Long.parseLong(row.get("ADDRINLONG") + "")))
            {
                request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin"));
                logger.log(Level.WARNING,"This ip is not associated with this user {0} : ",row.get("IPADDRESS"));
                return;
            }
            // The audit entry is written only after the scope check passes, so refused requests
            // leave no audit trail.
            Audit.traceUser("MODIFY_SINGLE_IP","Summary", null, id, " ", null, "IP_LEVEL", (String) request.getSession().getAttribute("userName") );
            String ipState = request.getParameter("ipState");

            // ipState is matched case-insensitively: "Used" stores 1, "Transient" stores 2 and
            // "Available" stores 3. Any other or missing value leaves STATUS unchanged.
            if (ipState != null && ipState.equalsIgnoreCase("Used"))
            {
                row.set("STATUS", Integer.valueOf(1));
            }
            else if (ipState != null && ipState.equalsIgnoreCase("Transient"))
            {
                row.set("STATUS", Integer.valueOf(2));
            }
            else if (ipState != null && ipState.equalsIgnoreCase("Available"))

            {
                row.set("STATUS", Integer.valueOf(3));
                // Concatenation turns a missing property into the text "null", which never equals
                // "false". Only an explicit false clears the DNS name, logged-on user and forward
                // address and resets DNS_LOOKUP_STATUS to 1.
                String isShow = CommonUtil.getStaticPropertyString("IPAM_DISPLAY_MAC").get("IPAM_DISPLAY_MAC") + "";
                if(isShow!=null && isShow.equalsIgnoreCase("false")){
                   row.set("DNSNAME", null);
                    row.set("LOGGED_ON_USER",null);
                    row.set("FORWORD_ADDRINLONG",null);
                    row.set("DNS_LOOKUP_STATUS", new Integer(1));
                }
            }


            String reservedState = request.getParameter("state");
            // The current reservation is parsed from the stored row. The branches below run only
            // when the requested state differs from it, so sending the same state again produces
            // no alert.
            int previousReservedStatus = Integer.parseInt(row.get("RESERVED_STATUS")+"");
            String resDescription = null;
            // Collects the email text for reservation changes. It stays empty when the reservation
            // is unchanged, and that later stops the mail.
            StringBuffer mailContent = new StringBuffer();
            // Moving to "UnReserved" from any other stored status is described as a change from
            // Reserved to Not Reserved.
            if (reservedState != null && reservedState.equalsIgnoreCase("UnReserved") && previousReservedStatus != IPResourceUtil.NOT_RESERVED_STATUS)
            
            {
                row.set("RESERVED_STATUS", IPResourceUtil.NOT_RESERVED_STATUS);
                resDescription = "Reservation Status changed for IP : "+row.get("IPADDRESS")+" from \"Reserved\" to \"Not Reserved\"";
                // The syslog text is only built here. It is sent after DataAccess.update, so a
                // failed save sends nothing.
                resDescription = "OpUtils-IPAM-IP_RESERVATION_STATUS_CHANGED: " + resDescription;
                IPAMUtil.addIPReservationChangeAlert(mailContent,""+row.get("IPADDRESS"),I18nUtil.getMsg("opu.views.RESERVED"),I18nUtil.getMsg("opu.common.NOT_RESERVED"));
            }
            else if (reservedState != null && reservedState.equalsIgnoreCase("Reserved") && previousReservedStatus != IPResourceUtil.RESERVED_STATIC_IP)
            {
                row.set("RESERVED_STATUS", IPResourceUtil.RESERVED_STATIC_IP);
                resDescription = "Reservation Status changed for IP : "+row.get("IPADDRESS")+" from \"Not Reserved\" to \"Reserved\"";
                resDescription = "OpUtils-IPAM-IP_RESERVATION_STATUS_CHANGED: " + resDescription;
                IPAMUtil.addIPReservationChangeAlert(mailContent,""+row.get("IPADDRESS"),I18nUtil.getMsg("opu.common.NOT_RESERVED"),I18nUtil.getMsg("opu.views.RESERVED"));
            }
            // Alias, asset tag and DNS name are cleared to an empty string when isNotNull rejects
            // the parameter. Telephone number keeps its stored value in that case.
            String aliasName = request.getParameter("aliasName");
            if (IPAMAPIUtil.isNotNull(aliasName)) {
                updateValueIntoRow(row, "ALIAS_NAME",aliasName);               
            }            
            else { 
                row.set("ALIAS_NAME","");
            }
            String telephoneNumber = request.getParameter("telephoneNumber");
            if (IPAMAPIUtil.isNotNull(telephoneNumber)) {
                updateValueIntoRow(row, "TELEPHONE_NUMBER",telephoneNumber);               
            }                
            
            String assertTag = request.getParameter("assertTag");
            if (IPAMAPIUtil.isNotNull(assertTag)) {
                updateValueIntoRow(row, "ASSERT_TAG",assertTag);
            }
            else {
                row.set("ASSERT_TAG","");
            }
            String dnsName = request.getParameter("dnsName");
            if (IPAMAPIUtil.isNotNull(dnsName)) {
                updateValueIntoRow(row, "DNSNAME",dnsName);
            }
            else {
                row.set("DNSNAME","");
            }

            // The join may return no SNMPResources row. In that case a new one is created, with
            // RESOURCEID taken from column index 1 of the IP row, so the system location can still
            // be saved.
            Row snmpRow = data.getRow("SNMPResources");
            if (snmpRow == null)
            {
                snmpRow = new Row("SNMPResources");
                snmpRow.set("RESOURCEID", row.get(1));
                data.addRow(snmpRow);
            }
            String systemLocation = request.getParameter("systemLocation");
            if (IPAMAPIUtil.isNotNull(systemLocation)) {
                // The location is passed through CommonUtil.removeHtmlCode before it is stored.
                updateValueIntoRow(snmpRow, "SYSLOCATION",CommonUtil.removeHtmlCode(systemLocation));
            }
            else {
                snmpRow.set("SYSLOCATION","");
            }
            // MODIFY_TIME is stamped first, and then both rows are marked updated and written
            // together in a single call.
            row.set("MODIFY_TIME", new Timestamp(System.currentTimeMillis()));
            data.updateRow(row);
            data.updateRow(snmpRow);
            DataAccess.update(data);
            // Syslog and email are each sent only when enabled for RESERVATION_STATUS_CHANGED and
            // a reservation change was recorded above.
            boolean syslogReservationChanged = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "SYSLOG_ENABLED");
            if(syslogReservationChanged && resDescription != null)
            {
                Syslog.send(resDescription);
            }
            boolean mailAlertReservationChanged = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED");
            if(mailAlertReservationChanged && mailContent.length() > 0)
            {
                IPAMUtil.sendIPReservationChangeAlert(mailContent.toString(),""+row.get("IPADDRESS"));
            }
            // Either trusted spelling passes rogue type 2 and "markAsRogue" passes 3, each for
            // this one resource id. "Guest" goes through RogueAlertConfig with the whole request
            // instead.
            String authenticity = request.getParameter("authenticity");
            if ("markAsTrusted".equalsIgnoreCase(authenticity) || "MarkAsTrust".equalsIgnoreCase(authenticity))
            {
                RogueUtils.updateRogueType(new String[] {id},new Integer(2),request);
            }
            else if ("markAsRogue".equalsIgnoreCase(authenticity))
            {
                RogueUtils.updateRogueType(new String[] {id},new Integer(3),request);
            }
            else if ("Guest".equalsIgnoreCase(authenticity))
            {
                RogueAlertConfig rogueAlertConfig = new RogueAlertConfig();
                rogueAlertConfig.addTempValidSystems(request);
            }
            // Owner and custom-field changes run after the main save. A failure in them is caught
            // below, but the IP row edits are already stored.
            String selectID = request.getParameter("owner");
            if (IPAMAPIUtil.isNotNull(selectID)) {
                updateOwner(request,response);
            }
            String columnName = request.getParameter("columnName");
            if(columnName != null && columnName.length() > 0)
            {
                new CustomFieldUtil().modifyCFValue(request,response);
            }
        }
        catch (Exception e)
        {
			logger.log(Level.WARNING,"Exception occured in modifySingleIPDetails{0} : ",e);
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
        }
       
    }

    /**
     * Sets OWNER_ID in IPResourcesExt for resourceId, creating the extension row first when none
     * exists, and then updates MODIFY_TIME on the IP row. "notdefined" clears the owner. Any other
     * value must parse as an int, or the exception goes to the caller.
     */
    private void updateOwner(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String resID = request.getParameter("resourceId");
        String selectID = request.getParameter("owner");
        Criteria cr = new Criteria(new Column("IPResourcesExt","RESOURCEID"), resID, 0);
       
        SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResourcesExt"));
        selectQuery.addSelectColumn(new Column(null,"*"));
        selectQuery.setCriteria(cr);
        DataObject data = DataAccess.get(selectQuery);

        Row row1 = data.getRow("IPResourcesExt");
        // Inserts the extension row when the lookup found none. The UpdateQuery below only changes
        // rows that already exist and would otherwise match nothing.
        if (row1 == null && data.size("IPResourcesExt") == -1)
        {
            row1 = new Row("IPResourcesExt");
            row1.set("RESOURCEID", new Long(resID));
            data.addRow(row1);
            DataAccess.add(data);
        }

        UpdateQuery updateQuery = new UpdateQueryImpl("IPResourcesExt");
        if (selectID != null && selectID.equalsIgnoreCase("notdefined"))
        {
            updateQuery.setUpdateColumn("OWNER_ID", null);
        }
        else
        {
            updateQuery.setUpdateColumn("OWNER_ID", Integer.parseInt(selectID));
        }
        updateQuery.setCriteria(cr);
        DataAccess.update(updateQuery);

        // The criteria is built again for IPResources because the previous one names the
        // IPResourcesExt column.
        updateQuery = new UpdateQueryImpl("IPResources");
        cr = new Criteria(new Column("IPResources","RESOURCEID"), resID, 0);
        updateQuery.setUpdateColumn("MODIFY_TIME", new Timestamp(System.currentTimeMillis()));
        updateQuery.setCriteria(cr);
        DataAccess.update(updateQuery);
    }

    /**
     * Sets STATUS to state for the IPs chosen by RESOURCEID values, or by IPADDRESS values when no
     * ids are sent, after narrowing the criteria to the current user's scope. Returns false with
     * errorMessage when scoping yields nothing, false on any exception, and true otherwise. The
     * Boolean constants unbox to the primitive return type.
     */
    public boolean updateIPState(HttpServletRequest request,HttpServletResponse response, int state) throws Exception
    {
		try {
			Long[] ids=IPAMAPIUtil.getParamValuesAsLong(request,"RESOURCEID");
			String[] ipAddresses=IPAMAPIUtil.getParamValues(request,"IPADDRESS");
			Criteria cr = null;
			if(ids!=null && ids.length>0){
				cr = new Criteria(new Column("IPResources","RESOURCEID"), ids, 8);
				// Only the id path writes an audit entry; requests that select by address change
				// state without one.
				Audit.traceUser("MARK_AS","Status", null, Arrays.toString(ids), request.getParameter("markAs"), new ArrayList <> (Arrays.asList(ids)), "IP_LEVEL", (String) request.getSession().getAttribute("userName") );
			}else if(ipAddresses!=null && ipAddresses.length>0){
				cr = new Criteria(new Column("IPResources","IPADDRESS"), ipAddresses, 8);
			}
			// A null criteria from the scope lookup means nothing may be changed, so the call
			// stops with false and errorMessage set.
			cr = new IPAMAPIUtil().getScopedUserIPResourceID(cr);
			if(cr== null){
				request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin"));
				return Boolean.FALSE;
			}  
			if( cr!= null) {
				UpdateQuery updateQuery = new UpdateQueryImpl("IPResources");
				updateQuery.setUpdateColumn("STATUS", state);
				// Available and transient IPs lose their virtual MAC. When IPAM_DISPLAY_MAC is
				// explicitly "false", available ones also lose DNS name, MAC, logged-on user and
				// forward address, as in the single-IP edit.
				if (state == IPResourceUtil.AVAILABLE || state == IPResourceUtil.TRANSIENT){
					updateQuery.setUpdateColumn("VIRTUAL_MACADDRESS", null);
				}
				String isShow = CommonUtil.getStaticPropertyString("IPAM_DISPLAY_MAC").get("IPAM_DISPLAY_MAC") + "";
				if (state == IPResourceUtil.AVAILABLE && isShow!=null && isShow.equalsIgnoreCase("false")){
					updateQuery.setUpdateColumn("DNSNAME", null);
					updateQuery.setUpdateColumn("MACADDRESS", null);
					updateQuery.setUpdateColumn("LOGGED_ON_USER",null);
					updateQuery.setUpdateColumn("FORWORD_ADDRINLONG",null);
					updateQuery.setUpdateColumn("DNS_LOOKUP_STATUS", new Integer(1));
				}
				updateQuery.setUpdateColumn("MODIFY_TIME", new Timestamp(System.currentTimeMillis()));
				updateQuery.setCriteria(cr);
				DataAccess.update(updateQuery);
				// The summary refresh is handed to IPResPersistQue with a new IPAMSummaryUpdator
				// instead of being called directly.
				IPAMSummaryUpdator ipamSummaryUpdator = new IPAMSummaryUpdator(null);
				IPResPersistQue.getInstance().executeInQueCheckQueSize(ipamSummaryUpdator,false);
			}
			return Boolean.TRUE;
		}catch (Exception ex) {
			logger.log(Level.WARNING,"Exception occurred while changing ip Status :: {0}",ex);
			ex.printStackTrace();
			return Boolean.FALSE;
		}
    }
  
    /**
     * Sets RESERVED_STATUS to value for the selected IPs. For each IP whose stored status differs
     * it builds one syslog line and one email entry, so IPs that already match raise no alert. The
     * rows are read before the update so the old status is known; then the method updates,
     * refreshes the summary and sends alerts. Returns true after a completed update and false on a
     * scoping failure or exception.
     */
    public boolean updateIPReservedStatus(HttpServletRequest request,HttpServletResponse response,int value){
        try{
            Long[] ids=IPAMAPIUtil.getParamValuesAsLong(request,"RESOURCEID");
            String[] ipAddresses=IPAMAPIUtil.getParamValues(request,"IPADDRESS");
            Criteria cr = null;
            // length follows whichever array built the criteria, so the loop walks the ids when
            // they are present and the addresses otherwise.
            int length = 0;
            String resDescription = null;
            ArrayList<String> resDescriptions = new ArrayList<>();
            StringBuffer mailContent = new StringBuffer();
            if(ids!=null && ids.length>0){
                cr = new Criteria(new Column("IPResources","RESOURCEID"), ids, 8);
                length = ids.length;
            }
            else if(ipAddresses!=null && ipAddresses.length>0){
                cr = new Criteria(new Column("IPResources","IPADDRESS"), ipAddresses, 8);
                length = ipAddresses.length;
            }
            cr = new IPAMAPIUtil().getScopedUserIPResourceID(cr);
            if(cr== null){
                request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin"));
                return Boolean.FALSE;
            }
            // Loaded before the update so each row's previous RESERVED_STATUS is still there for
            // the alert text.
            DataObject ipData = DataAccess.get("IPResources",cr);
            if(ids!=null || ipAddresses != null)
            {
                Criteria ipCriteria = null;
                for(int i=0; i<length;i++)
                {
                    String ipAddress = null;
                    Integer previousReservedStatus = null;
                    if(ids!=null)
                    {
                        // Each row is looked up again inside the loaded DataObject by an exact
                        // match on id or address. Entries removed by scoping have no row and are
                        // skipped.
                        ipCriteria = new Criteria(new Column("IPResources","RESOURCEID"), ids[i],0);
                        Row ipRow = ipData.getRow("IPResources",ipCriteria);
                        if(ipRow != null)
                        {
                            previousReservedStatus = Integer.parseInt(ipRow.get("RESERVED_STATUS")+"");
                        }
                    }
                    else
                    {
                        ipAddress = ipAddresses[i];
                        ipCriteria = new Criteria(new Column("IPResources","IPADDRESS"),ipAddress,0);
                    }
                    Row ipRow = ipData.getRow("IPResources",ipCriteria);
                    if(ipRow != null)
                    {
                        ipAddress = ipRow.get("IPADDRESS")+"";
                        previousReservedStatus = Integer.parseInt(ipRow.get("RESERVED_STATUS")+"");
                        // A change is reported only when the address is present and the old status
                        // differs from value. For example, value NOT_RESERVED_STATUS with an old
                        // RESERVED_STATIC_IP is described as Reserved to Not Reserved; any other
                        // difference is described as Not Reserved to Reserved.
                        if(IPAMAPIUtil.isNull(ipAddress) == false && previousReservedStatus.intValue() != value)
                        {
                            if(value==IPResourceUtil.NOT_RESERVED_STATUS)
                            {
                                resDescription = "Reservation Status changed for IP : "+ipAddress+" from \"Reserved\" to \"Not Reserved\"";
                                resDescription = "OpUtils-IPAM-IP_RESERVATION_STATUS_CHANGED: " + resDescription;
                                resDescriptions.add(resDescription);
                                IPAMUtil.addIPReservationChangeAlert(mailContent,""+ipAddress,I18nUtil.getMsg("opu.views.RESERVED"),I18nUtil.getMsg("opu.common.NOT_RESERVED"));
                            }
                            else
                            {
                                resDescription = "Reservation Status changed for IP : "+ipAddress+" from \"Not Reserved\" to \"Reserved\"";
                                resDescription = "OpUtils-IPAM-IP_RESERVATION_STATUS_CHANGED: " + resDescription;
                                resDescriptions.add(resDescription);
                                IPAMUtil.addIPReservationChangeAlert(mailContent,""+ipAddress,I18nUtil.getMsg("opu.common.NOT_RESERVED"),I18nUtil.getMsg("opu.views.RESERVED"));
                            }
                        }
                    }
                }
            }
            if( cr!= null) {
                UpdateQuery updateQuery = new UpdateQueryImpl("IPResources");
                updateQuery.setUpdateColumn("RESERVED_STATUS", value);
                updateQuery.setUpdateColumn("MODIFY_TIME", new Timestamp(System.currentTimeMillis()));
                updateQuery.setCriteria(cr);
                DataAccess.update(updateQuery);
                // Reserving also moves IPs from STATUS 2 to 3, the codes the single-IP form writes
                // for Transient and Available. The added criteria limits this to rows currently at
                // 2.
                if(value != IPResourceUtil.NOT_RESERVED_STATUS)
                {
                    updateQuery = new UpdateQueryImpl("IPResources");
                    updateQuery.setUpdateColumn("STATUS", 3);
                    Criteria cr1 = new Criteria(new Column("IPResources", "STATUS"), Integer.valueOf(2), 0);
                    cr = cr.and(cr1);
                    updateQuery.setCriteria(cr);
                    DataAccess.update(updateQuery);
                }
                // Unlike in updateIPState, the summary is refreshed directly here.
                IPAMSummaryUpdator.updateIPAMSummary();
                boolean syslogReservationChanged = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "SYSLOG_ENABLED");
                // resDescription holds the last description built, so it is non-null exactly when
                // at least one IP changed and resDescriptions has entries.
                if(syslogReservationChanged && resDescription != null)
                {
                for(String desc : resDescriptions)
                {
                    Syslog.send(desc);
                }
                    }
                boolean mailAlertReservationChanged = IPAMAlert.getInstance().isSelectedFor("RESERVATION_STATUS_CHANGED", "EMAIL_ENABLED");
                if(mailAlertReservationChanged && mailContent.length() > 0)
                {
                    // The address argument is null because the mail content covers every changed
                    // IP.
                    IPAMUtil.sendIPReservationChangeAlert(mailContent.toString(),null);
                }
                return Boolean.TRUE;
            }
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING,"Exception during modifying Reserved Status : ",e);
            e.printStackTrace();
        }
        // Reached only after a caught exception.
        return Boolean.FALSE;
    }

    /**
     * Writes the transient-IP day count as XML, one Settings element such as <Settings
     * noOfDays="7"/>. It reads through the cached read-only persistence and takes a Settings row
     * together with its TransientIPSettings child.
     */
    public void getNumberOfDaysData(HttpServletRequest request, HttpServletResponse response)
    {
        String userName = WebClientUtilities.getUserName(request);
        PrintWriter writer = null;
        ByteArrayOutputStream outNode = null;
        try
        {
            writer = response.getWriter();
            ArrayList parentList = new ArrayList();
            parentList.add("Settings");
            parentList.add("TransientIPSettings");
            ArrayList list = new ArrayList();
            list.add("TransientIPSettings");
            Criteria c1 = new Criteria(new Column("Settings",  "USER_NAME"), userName, 0);
            Criteria c2 = new Criteria(new Column("Settings",  "USER_NAME"), null, 0);
            // Matches the user's own Settings row or the shared row with a null USER_NAME; getRow
            // below takes one Settings row from those matched.
            Criteria c3 = c1.or(c2);
            SelectQuery sq = QueryConstructor.get(parentList, list, c3);
            ReadOnlyPersistence pers = (ReadOnlyPersistence) BeanUtil.lookup("PureCachedPersistence");
            DataObject dataObject = pers.get(sq);
            Row row = dataObject.getRow("Settings");
            Row transRow = dataObject.getRow("TransientIPSettings",row);

            Object numberOfDays = transRow.get("NO_OF_DAYS");
            // String.valueOf turns a null NO_OF_DAYS into "null" instead of failing.
            String noOfDay = String.valueOf(numberOfDays);

            response.setContentType("text/xml");
            DocumentBuilderFactory factory   = DocumentBuilderFactory.newInstance();
            // Validation affects parsing only, and this builder never parses; it only creates a
            // new empty document.
            factory.setValidating(true);
            DocumentBuilder        builder   = factory.newDocumentBuilder();
            Document               document  = builder.newDocument();
            Element                data   = document.createElement("Settings");
            data.setAttribute("noOfDays",noOfDay);
            DOMSource domSource                        = new DOMSource(data);
            Transformer transformer                    = TransformerFactory.newInstance().newTransformer();
            outNode                   = new ByteArrayOutputStream();
            StreamResult result                        = new StreamResult(outNode);
            // The default Transformer serializes the single element into the byte buffer, which
            // print then writes out through the buffer's toString.
            transformer.transform(domSource, result);
            if (writer != null)
                writer.print(outNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On failure the client receives the plain text Failure in place of XML.
            writer.println("Failure");
            getLogger().log(Level.WARNING,"  getNumberOfDaysData() Exception :{0}",e);
        }
        finally
        {
            // The writer and the buffer are closed in separate try blocks, so a failure closing
            // one still lets the other close.
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch ( Exception e1 )
            {
                e1.printStackTrace();
                getLogger().log(Level.WARNING,"  getNumberOfDaysData() Exception while close PrintWriter Object :{0}",e1);
            }
            try {
                if (outNode != null)
                    outNode.close();
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
        }

    }
    /**
     * Stores the days parameter as NO_OF_DAYS on the same Settings and TransientIPSettings pair
     * that getNumberOfDaysData reads, using the writable Persistence bean instead of the cached
     * one. Exceptions are logged at INFO and rethrown to the caller.
     */
    public void updateNoOfDays(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        try {              
            String numberOfDays = request.getParameter("days");
            String userName = WebClientUtilities.getUserName(request);
            ArrayList parentList = new ArrayList();
            parentList.add("Settings");
            parentList.add("TransientIPSettings");
            ArrayList list = new ArrayList();
            list.add("TransientIPSettings");
            Criteria c1 = new Criteria(new Column("Settings",  "USER_NAME"), userName, 0);
            Criteria c2 = new Criteria(new Column("Settings",  "USER_NAME"), null, 0);
            Criteria c3 = c1.or(c2);
            SelectQuery sq = QueryConstructor.get(parentList, list, c3);
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
            DataObject dataObject = persistence.get(sq);
            Row row = dataObject.getRow("Settings");
            Row transRow = dataObject.getRow("TransientIPSettings",row);
            // A missing or non-numeric days value throws here, before anything is written.
            Integer noOfDays = new Integer(numberOfDays);
            transRow.set("NO_OF_DAYS",noOfDays);
            dataObject.updateRow(transRow);
            persistence.update(dataObject);   
            if(numberOfDays != null){
                // Hides the OpUTransientMeaning prompt once a day count has been saved.
                MessageProvider.getInstance().hideMessageForAction("OpUTransientMeaning");
            }
        }
        catch (Exception e)
        {
            getLogger().log(Level.INFO,"  updateNoOfDays() Exception ",e);
            throw e;
        }
    }
    /**
     * Dispatches on actionFrom. "getMailID" fills the MailSettings element from the stored config;
     * "sendAlerts" and "stopAlerts" save the alert settings and return the element empty, as any
     * other value does. The element is then serialized and printed the same way as in
     * getNumberOfDaysData.
     */
    public void getAndUpdateAndGaetAlertValues(HttpServletRequest request, HttpServletResponse response)
    {
        getLogger().log(Level.INFO,"getSendMailId() method called  ");
        WebClientUtilities.getUserName(request);
        PrintWriter writer = null;
        ByteArrayOutputStream outNode = null;
        try
        {
            writer = response.getWriter();
            response.setContentType("text/xml");
            DocumentBuilderFactory factory   = DocumentBuilderFactory.newInstance();
            factory.setValidating(true);
            DocumentBuilder        builder   = factory.newDocumentBuilder();
            Document               document  = builder.newDocument();

            Element                data   = document.createElement("MailSettings");

            String actionFrom = request.getParameter("actionFrom");
            if(actionFrom != null && actionFrom.equals("getMailID"))
            {
                // setDefaultValues returns the same element it receives, with attributes added.
                data=  setDefaultValues(request, response ,data);
            }
            else if(actionFrom != null && actionFrom.equals("sendAlerts"))
            {
                // A RuntimeException from saving reaches the catch below, so the client gets the
                // text Failure instead of XML.
                saveSendAlertsValues(request, response, actionFrom);
            }
            else if(actionFrom != null && actionFrom.equals("stopAlerts"))
            {
                saveSendAlertsValues(request, response, actionFrom);
            }

            DOMSource domSource                        = new DOMSource(data);
            Transformer transformer                    = TransformerFactory.newInstance().newTransformer();
            outNode                    = new ByteArrayOutputStream();
            StreamResult result                        = new StreamResult(outNode);
            transformer.transform(domSource, result);
            if (writer != null)
                writer.print(outNode);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            writer.println("Failure");
            getLogger().log(Level.WARNING,"  getNumberOfDaysData() Exception :{0}",e);
        }
        finally
        {
            try
            {
                if (writer != null)
                    writer.close();
            }
            catch ( Exception e1 )
            {
                e1.printStackTrace();
                getLogger().log(Level.WARNING,"  getNumberOfDaysData() Exception while close PrintWriter Object :{0}",e1);
            }
            try {
                if (outNode != null)
                    outNode.close();
            }
            catch (Exception exp) {
                exp.printStackTrace();
            }
        }

    }
    /**
     * Adds toAddress, EmailOption, COUNT and HISTORY_STATUS attributes to data, taken from the
     * IP_ADDRESS_MANAGER email alert config and the selected tool's alert history. Any exception
     * is only logged, so the element comes back with whatever attributes were set before the
     * failure.
     */
    private Element setDefaultValues(HttpServletRequest request, HttpServletResponse response, Element data) {

        try
        {
            ReadOnlyPersistence pers = (ReadOnlyPersistence) BeanUtil.lookup("PureCachedPersistence");
            SelectQuery query = new SelectQueryImpl(new Table("EMailAlertConfig"));
            query.addSelectColumn(new Column(null, "*"));
            Criteria c1 = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "IP_ADDRESS_MANAGER", 0);
            query.setCriteria(c1);
            // The generated SQL text is used only for the log entry below.
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            getLogger().log(Level.INFO,"getSendMailId() data Collection  SQL : is {0} ",new Object[] {actualSQL});
            DataObject dataObject = pers.get(query);
            Row rogueConfigRow = dataObject.getRow("EMailAlertConfig");
            // The address is read by column index 3, not by column name.
            String toAddress = (String)rogueConfigRow.get(3);

            String selectedToolID = WebClientUtilities.getSelectedToolID(request);


           GlobalAlertPersist.getDefalutSoundConfigTableModel(selectedToolID);


            data.setAttribute("toAddress", toAddress);
            // STATUS is cast to Integer before toString, so a null or non-Integer value throws and
            // skips the history attributes.
            data.setAttribute("EmailOption", ((Integer)rogueConfigRow.get("STATUS")).toString());

           // To get the  alert History Details
          Map alertHistoyConfigMap=GlobalAlertPersist.getAlertHistory(selectedToolID);
          // Concatenation writes "null" when the history map has no such key.
          data.setAttribute("COUNT", alertHistoyConfigMap.get("COUNT")+"");
          data.setAttribute("HISTORY_STATUS", alertHistoyConfigMap.get("HISTORY_STATUS")+"");
          }
        catch (Exception e)
        {
            getLogger().log(Level.INFO,"  setDefaultValues()  To Email Address : {0}",e);
        }
        return data;
    }

    /**
     * Loads the IP_ADDRESS_MANAGER email alert row, narrowed by FEATURE_ID when saveAlertFor is
     * sent, and sets its STATUS and address from actionFrom and mailOption before saving. Failures
     * are logged and rethrown inside a RuntimeException, and actionFrom must be non-null.
     */
    public void saveSendAlertsValues(HttpServletRequest request, HttpServletResponse response,String actionFrom)

    {
        try
        {
            Audit.traceUser("CONF_ALERT","Configure_Alert", "ADD_CUSTOM", null, null, null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
            Persistence per = (Persistence) BeanUtil.lookup("Persistence");
            SelectQuery selectQuery= new SelectQueryImpl(new Table("EMailAlertConfig"));
            selectQuery.addSelectColumn(new Column(null,"*"));
            Criteria c1 = new Criteria(new Column("EMailAlertConfig","TOOL_ID"), "IP_ADDRESS_MANAGER", 0);

            String saveAlertFor = request.getParameter("saveAlertFor");
            String featureId = "IPAM";
            // Without saveAlertFor no FEATURE_ID filter is added, but featureId still defaults to
            // "IPAM" for updateAlertDetails. An unrecognised saveAlertFor filters on "IPAM".
            if(saveAlertFor!=null)
            {
                if(saveAlertFor.trim().equalsIgnoreCase("saveIPv4Alert"))
                {
                    featureId = "IPAM";
                }
                else if(saveAlertFor.trim().equalsIgnoreCase("saveIPv6Alert"))
                {
                    featureId = "IPV6";
                }
                else if(saveAlertFor.trim().equalsIgnoreCase("saveDHCPAlert"))
                {
                    featureId = "DHCP";
                }
                c1 = c1.and(new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"),featureId, 0));
            }

            selectQuery.setCriteria(c1);
            DataObject rogueAlertObject =per.get(selectQuery);
            Row row = rogueAlertObject.getRow("EMailAlertConfig");
            response.setContentType("text/plain");
            getLogger().log(Level.INFO,"setSentAlerts() action From Value is : {0} ",new Object[]{actionFrom});
            String emailOption = request.getParameter("mailOption");
            boolean msgFlag = false;
            // sendAlerts with mailOption "true" stores the to-address and STATUS 1 and later hides
            // the OpUEmailConfigured prompt. sendAlerts with any other mailOption, and stopAlerts,
            // store STATUS 0.
            if (actionFrom.equals("sendAlerts"))
            {
                if(emailOption != null && emailOption.equalsIgnoreCase("true"))
                {
                    String toAddress = request.getParameter("toAddress");
                    row.set("TO_ADDRESS", toAddress);
                    row.set("STATUS", new Integer(1));
                    msgFlag = true;
                }
                else
                {
                    row.set("STATUS", new Integer(0));
                }
            }
            else if (actionFrom.equals("stopAlerts"))
            {
                row.set("STATUS", new Integer(0));
            }
            // The feature's alert details are passed from the request to IPAMAlert before the
            // email row is written.
            IPAMAlert.getInstance().updateAlertDetails(featureId,"IP_ADDRESS_MANAGER",request);
            rogueAlertObject.updateRow(row);
            per.update(rogueAlertObject); 
            if(msgFlag)
            {
                MessageProvider.getInstance().hideMessageForAction("OpUEmailConfigured");
            }
        }
        catch (Exception e)
        {
            getLogger().log(Level.INFO,"saveSendAlertsValues() Exception  ",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Restores the static logger if it is null and returns it.
     */
    private Logger getLogger(){


        if (logger == null) {
            logger = Logger.getLogger(IPAddressManagerActionForwarder.class.getName());
        }
        return logger;
    }

    /**
     * Saves general settings from checkbox-style parameters. IPAM_DISPLAY_MAC and
     * IPAM_SUBNET_OVERLAP become "true" for any value except "off", and "false" when the parameter
     * is missing or "off". The overlap choice is audited either way. The DNS server list is
     * filtered and saved, or cleared when the parameter is empty. Errors are only logged.
     */
    public void updateGeneralSettings(HttpServletRequest request, HttpServletResponse response, boolean isResponse) {

        try{

 	   String isShowMac = request.getParameter("isShowMac");
 	   String dnsServer = request.getParameter("dnsServer");
 	   String isOverlapEnabled = request.getParameter("isOverlapEnabled");
            if (isShowMac != null && !isShowMac.equalsIgnoreCase("off"))
            {
                    CommonUtil.updateStaticPropertyValue("IPAM_DISPLAY_MAC","true");
            }
            else
            {
                CommonUtil.updateStaticPropertyValue("IPAM_DISPLAY_MAC","false");
            }
            
            if (isOverlapEnabled != null && !isOverlapEnabled.equalsIgnoreCase("off"))
            {
                    CommonUtil.updateStaticPropertyValue("IPAM_SUBNET_OVERLAP","true");
                    new Audit().addAuditData("IP_ADDRESS_MANAGER", 2, I18nUtil.getMsg("opu.common.SETTINGS"), "Enabled subnet overlapping in IPAM", "opu.audit.SUBNET_OVERLAP_ENABLED", "SETTINGS", (String) request.getSession().getAttribute("userName") );
            }
            else
            {
                CommonUtil.updateStaticPropertyValue("IPAM_SUBNET_OVERLAP","false");
                new Audit().addAuditData("IP_ADDRESS_MANAGER", 2, I18nUtil.getMsg("opu.common.SETTINGS"), "Disabled subnet overlapping in IPAM", "opu.audit.SUBNET_OVERLAP_DISABLED", "SETTINGS", (String) request.getSession().getAttribute("userName") );
            }

            if (IPAMAPIUtil.isNotNull(dnsServer))
            {
                String[] dnsServerArr = dnsServer.split(",");
                boolean isValidDNSServerFound = false;
                String dnsServerNew="";
                for (int i = 0; i < dnsServerArr.length; i++)
                {
                    String dnsServerIP = NetUtilities.getIP(dnsServerArr[i].trim()) ;
                     if(CommonUtil.validateIP(dnsServerIP))
                        {
                            isValidDNSServerFound = true;
                            dnsServerNew = dnsServerNew + dnsServerArr[i] +",";
                        }
                }
                // When no entry validates, the stored DNS_SERVER value is left as it was and
                // nothing is audited.
                if (isValidDNSServerFound)
                {
                    dnsServerNew = dnsServerNew.substring(0,dnsServerNew.length()-1);
                    if(IPAMAPIUtil.isNotNull(dnsServerNew))
                    {
                        Audit.traceUser("DNS_SERVER","General_Settings", null, null, dnsServerNew, null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
                        CommonUtil.updateStaticPropertyValue("DNS_SERVER",dnsServerNew);
                    }
                }
            }
            else
            {
                // An empty parameter clears DNS_SERVER, with "-" as the audit value, only when a
                // value is stored, so repeated saves without a server add no audit entries.
                String dns= CommonUtil.getStaticPropertyValue("DNS_SERVER");
                if(IPAMAPIUtil.isNotNull(dns))
                {
                    Audit.traceUser("DNS_SERVER","General_Settings", null, null, "-", null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
                    CommonUtil.updateStaticPropertyValue("DNS_SERVER","");
                }
            }

        }
        catch(Exception ex){
            logger.log(Level.WARNING,"Exception occured while updating general Settings of IP Address Manager  ==>{0} ",ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Saves the alert history settings, then IPAM_HISTORY_MONTH (default "3" when ipHistoryMonth
     * is absent), then IPAM_AUDIT_MONTH when auditMonth is sent, auditing each stored value. On an
     * exception it logs and puts the exception object itself into errorMessage.
     */
    public void updateCleanUpPolicySettings(HttpServletRequest request, HttpServletResponse response, boolean isReturnStatus){
        try{
            String noOfMonthHistory = request.getParameter("ipHistoryMonth");
            String auditMonth = request.getParameter("auditMonth");
            GlobalAlertPersist.updateAlertHistoryConf(request,"IP_ADDRESS_MANAGER");
            if(noOfMonthHistory == null)
            {
                noOfMonthHistory = "3";
            }
            Audit.traceUser("HISTORY","General_Settings", null, null, noOfMonthHistory, null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
            CommonUtil.updateStaticPropertyValue("IPAM_HISTORY_MONTH",noOfMonthHistory);
            if(auditMonth != null)
            {
                Audit.traceUser("AUDIT_MONTH","General_Settings", null, null, auditMonth, null, "SETTINGS", (String) request.getSession().getAttribute("userName") );
                CommonUtil.updateStaticPropertyValue("IPAM_AUDIT_MONTH",auditMonth);
            }
        }
        catch(Exception ex){
            logger.log(Level.WARNING, "Exception occured while updating clean up policy settings in Ip Address Manager  ==>{0} ", ex);
            request.setAttribute("errorMessage", ex);
            ex.printStackTrace();
        }
    }
    /**
     * Sets the AD scan status to 1 and starts the scan on a new thread, returning without waiting
     * for the scan to finish.
     */
    public void startADScan(){
        ADScanTask.setADScanStatus(1);
        new adScanNowThread();
    }
    /**
     * Constructing this thread sets ADPersistQue.status to 1 and starts the thread immediately, so
     * callers need neither keep a reference nor call start.
     */
    private class adScanNowThread extends Thread
    {
        public adScanNowThread() {
            ADPersistQue.status = 1;
            this.start();
        }

        @Override
        public void run()
           {
              try
            {
                   // Runs one ADScanTask pass; any exception is logged and ends the thread.
                   ADScanTask adScan=new ADScanTask();  
                   adScan.doWork("AD Scan Now Call"); //No I18N
            }
            catch(Exception e)
            {
                logger.log(Level.WARNING,"Exception occurred during AD scan now : ",e);

            }              
    }
   }
  }
