/*
 * Keeps the syslog target (server, port, facility, severity, protocol) in a static cache loaded
 * from the SyslogSettings table, and sends messages to that server as UDP datagrams. A request
 * handler writes new settings to the table, reloads the cache and records an audit entry. Sending
 * reloads the cache first whenever it is missing or does not hold all five keys. The maps give
 * display labels for protocol, severity and facility codes, keyed by the code as a string.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class Syslog {

    private static Logger logger = Logger.getLogger(Syslog.class.getName());
    /**
     * Shared by every instance and the static methods; stays null until the first reload, and each
     * reload replaces it with a new table.
     */
    private static Hashtable syslogSettingsTable = null;

    public static final String  SYSLOG_ALERTS = "OpSyslogAlerts";

    /**
     * Insertion order is kept so the codes list in numeric order, for example in a selection list.
     */
    public static final HashMap<String, String> PROTOCOL_TYPE = new LinkedHashMap<String, String>() {{
        put("0","UDP");/*No I18N*/
        put("1","TCP");/*No I18N*/
    }};

    /**
     * Labels are resolved once, when the class loads, so later locale changes do not alter them.
     */
    public static final HashMap<String, String> SEVERITY = new LinkedHashMap<String, String>() {{
        put("0",I18nUtil.getMsg("opu.general.EMERGENCY"));/*No I18N*/
        put("1",I18nUtil.getMsg("opu.common.ALERT"));/*No I18N*/
        put("2",I18nUtil.getMsg("opu.common.CRITICAL"));/*No I18N*/
        put("3",I18nUtil.getMsg("opu.general.ERROR"));/*No I18N*/
        put("4",I18nUtil.getMsg("opu.common.WARNING"));/*No I18N*/
        put("5",I18nUtil.getMsg("opu.general.NOTICE"));/*No I18N*/
        put("6",I18nUtil.getMsg("opu.general.INFORMATIONAL"));/*No I18N*/
        put("7",I18nUtil.getMsg("opu.general.DEBUG"));/*No I18N*/
    }};

    /**
     * Keys are the numeric facility codes that send multiplies by 8 when building the priority.
     */
    public static final HashMap<String, String> FACILITY = new LinkedHashMap<String, String>() {{
        put("0",I18nUtil.getMsg("opu.general.KERNEL"));/*No I18N*/
        put("1",I18nUtil.getMsg("opu.views.USER"));/*No I18N*/
        put("2",I18nUtil.getMsg("opu.general.MAIL"));/*No I18N*/
        put("3",I18nUtil.getMsg("opu.general.DAEMON"));/*No I18N*/
        put("4",I18nUtil.getMsg("opu.general.AUTH"));/*No I18N*/
        put("5",I18nUtil.getMsg("opu.common.SYSLOG"));/*No I18N*/
        put("6",I18nUtil.getMsg("opu.general.LPR"));/*No I18N*/
        put("7",I18nUtil.getMsg("opu.general.NEWS"));/*No I18N*/
        put("8",I18nUtil.getMsg("opu.general.UUCP"));/*No I18N*/
        put("9",I18nUtil.getMsg("opu.general.CRON"));/*No I18N*/
        put("10",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_10"));/*No I18N*/
        put("11",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_11"));/*No I18N*/
        put("12",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_12"));/*No I18N*/
        put("13",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_13"));/*No I18N*/
        put("14",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_14"));/*No I18N*/
        put("15",I18nUtil.getMsg("opu.general.SYSTEM_RESERVED_15"));/*No I18N*/
        put("16",I18nUtil.getMsg("opu.general.LOCAL_0"));/*No I18N*/
        put("17",I18nUtil.getMsg("opu.general.LOCAL_1"));/*No I18N*/
        put("18",I18nUtil.getMsg("opu.general.LOCAL_2"));/*No I18N*/
        put("19",I18nUtil.getMsg("opu.general.LOCAL_3"));/*No I18N*/
        put("20",I18nUtil.getMsg("opu.general.LOCAL_4"));/*No I18N*/
        put("21",I18nUtil.getMsg("opu.general.LOCAL_5"));/*No I18N*/
        put("22",I18nUtil.getMsg("opu.general.LOCAL_6"));/*No I18N*/
        put("23",I18nUtil.getMsg("opu.general.LOCAL_7"));/*No I18N*/
    }};

    public Syslog() {

    }

    /**
     * Changes only the in-memory cache, not the database, so the next reload from the database
     * overwrites these values.
     */
    public void updateSyslogSettingsTable(String serverName, Integer serverPort, Integer facility, Integer severity, String protocolType) {
        try {
            if (IPAMAPIUtil.isNotNull(serverName)) {
                syslogSettingsTable.put("serverName", serverName);/*No I18N*/
            }
            // Boxed values are turned into strings before the check, so a null Integer is passed
            // as the text "null".
            if (IPAMAPIUtil.isNotNull(""+serverPort)) {/*No I18N*/
                syslogSettingsTable.put("serverPort", serverPort);/*No I18N*/
            }
            if (IPAMAPIUtil.isNotNull(""+facility)) {/*No I18N*/
                syslogSettingsTable.put("facility", facility);/*No I18N*/
            }
            if (IPAMAPIUtil.isNotNull(""+severity)) {/*No I18N*/
                syslogSettingsTable.put("severity", severity);/*No I18N*/
            }
            if (IPAMAPIUtil.isNotNull(protocolType)) {
                syslogSettingsTable.put("protocolType", protocolType);/*No I18N*/
            }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateSyslogSettingsTable() in Syslog.java :: {0}", ex);/*No I18N*/
            ex.printStackTrace();
        }
    }

    /**
     * Each request parameter is read by a fixed name; a missing or non-numeric port, facility or
     * severity makes parseInt throw, and the exception is logged and rethrown to the caller.
     */
    public void updateSyslogSettings(HttpServletRequest request) throws Exception {
        try {

            UpdateQuery updateQuery = new UpdateQueryImpl("SyslogSettings");
            updateQuery.setUpdateColumn("SERVER_NAME_OR_IP", request.getParameter("syslogServerName"));//No I18N
            updateQuery.setUpdateColumn("PORT", Integer.parseInt(request.getParameter("syslogPort").trim()));//No I18N
            updateQuery.setUpdateColumn("FACILITY", Integer.parseInt(request.getParameter("syslogFacility").trim()));//No I18N
            // Protocol is always stored as "0", the UDP entry in PROTOCOL_TYPE, whatever the
            // request sends.
            updateQuery.setUpdateColumn("PROTOCOL_TYPE", "0");//No I18N
            updateQuery.setUpdateColumn("SEVERITY", Integer.parseInt(request.getParameter("syslogSeverity").trim()));//No I18N
            DataAccess.update(updateQuery);

            // Reloading right after the write makes the next send use the new server and priority.
            updateSyslogSettingsFromDB();

            /*Audit*/
            String logOperation = "opu.audit.SYSLOG_UPDATED";/*No I18N*/
            String message = "Syslog server settings updated";/*No I18N*/
            String username = APIUtil.getInstance().getUserName();
            Audit audit = new Audit();
            audit.addAuditData("ROGUE_RESOLVER", 2, "", message, logOperation, "", username);/*No I18N*/

        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in updateSyslogSettings() in Syslog.java :: {0}", ex);/*No I18N*/
            ex.printStackTrace();
            // The caller gets the original exception, so it can report the failure after it has
            // been logged.
            throw ex;
        }
    }

    /**
     * Synchronized on the class, as send is, so a send never reads the cache while it is being
     * rebuilt.
     */
    public static synchronized void updateSyslogSettingsFromDB() {

        try {

            // The old cache is dropped before the read; if the query fails or finds no row, the
            // cache is left empty or partly filled, and send reloads again.
            syslogSettingsTable = new Hashtable();
            DataObject dataObj = DataAccess.get("SyslogSettings", (Criteria)(null));/*No I18N*/
            Row syslogSettingsRow = dataObj.getFirstRow("SyslogSettings");/*No I18N*/
            // Only the first row of SyslogSettings is used.
            if(syslogSettingsRow != null){
                syslogSettingsTable.put("serverName", ""+syslogSettingsRow.get("SERVER_NAME_OR_IP"));/*No I18N*/
                // Numeric columns are turned into text and back to Integer, so the cache always
                // holds Integers for port, facility and severity.
                syslogSettingsTable.put("serverPort", Integer.parseInt(""+syslogSettingsRow.get("PORT")));/*No I18N*/
                syslogSettingsTable.put("facility", Integer.parseInt(""+syslogSettingsRow.get("FACILITY")));/*No I18N*/
                syslogSettingsTable.put("severity", Integer.parseInt(""+syslogSettingsRow.get("SEVERITY")));/*No I18N*/
                syslogSettingsTable.put("protocolType", ""+syslogSettingsRow.get("PROTOCOL_TYPE"));/*No I18N*/
            }

        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getSyslogSettingsTable() in Syslog.java :: {0}", ex);/*No I18N*/
            ex.printStackTrace();
        }
    } 

    /**
     * Each call opens its own socket and closes it after sending one datagram; failures are logged
     * and never reach the caller.
     */
    public static synchronized void send(String message) {
        DatagramSocket s = null;
        try {
            //Initialize
            if((syslogSettingsTable == null) || (syslogSettingsTable.size() != 5)){//Syslog Settings size is 5. server_name,server_port,facility,severity,protocol_type
                updateSyslogSettingsFromDB();
            }

            //Prepare data
            int priority = (Integer.parseInt(""+syslogSettingsTable.get("facility")) * 8) + Integer.parseInt(""+syslogSettingsTable.get("severity"));/*No I18N*/
            // With priority 132 and message "link down", the payload is "<132> link down".
            String data = String.format("<%d> %s", priority, message);/*No I18N*/

            //Send
            s = new DatagramSocket();
            // The datagram always goes over UDP, whatever protocolType holds, and the host name is
            // resolved on every call.
            DatagramPacket p = new DatagramPacket(new byte[data.length()], data.length(),InetAddress.getByName(""+syslogSettingsTable.get("serverName")), Integer.parseInt(""+syslogSettingsTable.get("serverPort")) );/*No I18N*/
            // setData replaces the placeholder buffer and resets the length to the byte count,
            // which can differ from the character count for non-ASCII text under the default
            // charset.
            p.setData(data.getBytes());
            s.send(p);
            s.close();
        } catch (Exception e) {
            // The socket is null here when the failure happened before it was created, for example
            // while building the priority.
            if (s != null) {
                s.close();
            }
            logger.log(Level.WARNING, "Syslog() send() Exception has occured. {0} So calling destroyInstance", e);/*No I18N*/
            e.printStackTrace();
        }
    }
}
