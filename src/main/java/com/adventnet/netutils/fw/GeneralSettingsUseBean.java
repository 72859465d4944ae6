/*
 * Backs a general-settings page by loading the caller's GeneralSettings from NetUtilsUserHistory,
 * copying form parameters into it, persisting each group (ICMP, SNMP, graph, CLI), and publishing
 * current values as request attributes with a "chosenTab" marker for the view. Server settings
 * take another path: encoding, the browser-client flag, ports and scheme go to NetUtilsData,
 * TrapStore and static properties through CommonUtil. The port and scheme values are cached in
 * static fields read once at class load. The set*DataAttributes and updateCLISettings methods use
 * generalSettings directly, so it must already have been looked up by an update method or
 * performSyslogAction.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.MacToIPDataRetriever;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.netutils.fw.util.TrapStore;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.utilities.xml.dom.XMLNode;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class GeneralSettingsUseBean {

    /**
     * Shared history store used to find the settings object saved for the current request's user.
     */
    private NetUtilsUserHistory userHistory;
    /**
     * Cached after the first lookup and reused by later calls on this bean; it is not fetched
     * again while non-null.
     */
    private GeneralSettings generalSettings;
    private String chosenTab;
    private String message = "";
    private Logger logger;
    private String browserClient = "";
    /**
     * Static, so shared by every instance; read from static properties in the initializer below.
     */
    private static String httpPort = null;
    private static String httpsPort = null;
    private static String portScheme = null;
    TrapStore store;
    /**
     * Last encoding this bean stored; starts empty, so the first updateServerSettings call stores
     * any encoding other than an empty string.
     */
    private String netutilsEncodingValue = "";
    /**
     * Data configuration file whose LOGGER node restoreServerDefaults rewrites.
     */
    private final String netutilsDataFile = CommonUtil.getRootDir() + File.separator + NetUtilsConstants.NETUTILS_DATA_CONFIG_FILE;

    static {
        portScheme = CommonUtil.getStaticPropertyValue("PORTSCHEME");
        httpsPort = CommonUtil.getStaticPropertyValue("HTTPSPORT");
        httpPort = CommonUtil.getStaticPropertyValue("HTTPPORT");
    }

    public GeneralSettingsUseBean() {
        userHistory = NetUtilsUserHistory.getInstance();
    }

    public void performSyslogAction(HttpServletRequest request) throws Exception {
        if (generalSettings == null) {
            findGeneralSettings(request);
        }
        setSyslogDataAttributes(request);
    }

    private void findGeneralSettings(HttpServletRequest request) {
        generalSettings = (GeneralSettings) userHistory.getHistoryObject(request, "GENERAL_SETTINGS");
    }

    /**
     * Each value is trimmed and parsed in turn, so a missing parameter or non-numeric text throws
     * before persistICMPData. Setters that already ran have then changed the cached object without
     * being persisted, e.g. a bad icmpTTL leaves the new ping count and packet size in memory
     * only.
     */
    public void updateICMPSettings(HttpServletRequest request) throws Exception {
        if (generalSettings == null) {
            findGeneralSettings(request);
        }
        generalSettings.setICMPPingCount(Integer.parseInt(request.getParameter("icmpPingCount").trim()));
        generalSettings.setICMPPacketSize(Integer.parseInt(request.getParameter("icmpPacketSize").trim()));
        generalSettings.setICMPTimeToLive(Integer.parseInt(request.getParameter("icmpTTL").trim()));
        generalSettings.setICMPTimeout(Integer.parseInt(request.getParameter("icmpTimeout").trim()));
        generalSettings.persistICMPData();
        log("FrameWork : GeneralSettingsUseBean : updateICMPSettings() : ICMP Settings Updated");

    }

    /**
     * Version and community are stored as given; the numeric fields are parsed like the ICMP ones,
     * and the two optional ones below keep their previous values when absent.
     */
    public void updateSNMPSettings(HttpServletRequest request) throws Exception {
        if (generalSettings == null) {
            findGeneralSettings(request);
        }
        generalSettings.setSNMPVersion(request.getParameter("snmpVersion"));
        generalSettings.setSNMPPort(Integer.parseInt(request.getParameter("snmpPort").trim()));
        generalSettings.setSNMPCommunitiesString(request.getParameter("snmpCommunity"));
        generalSettings.setSNMPTimeout(Integer.parseInt(request.getParameter("snmpTimeout").trim()));
        generalSettings.setSNMPRetries(Integer.parseInt(request.getParameter("snmpRetries").trim()));
        String maxRep = request.getParameter("snmpMaxRepetitions");
        String nonRep = request.getParameter("snmpNonRepeaters");
        if (maxRep != null) {
            generalSettings.setSNMPMaxRepetitions(Integer.parseInt(maxRep.trim()));
        }
        if (nonRep != null) {
            generalSettings.setSNMPNonRepeaters(Integer.parseInt(nonRep.trim()));
        }
        generalSettings.persistSNMPData();
        log("FrameWork : GeneralSettingsUseBean : updateSNMPSettings() : SNMP Settings Updated");

    }

    public void updateGraphSettings(HttpServletRequest request) throws Exception {
        if (generalSettings == null) {
            findGeneralSettings(request);
        }
        generalSettings.setPollingInterval(Integer.parseInt(request.getParameter("pollingInterval").trim()));
        generalSettings.setPlotsCount(Integer.parseInt(request.getParameter("plotsCount").trim()));
        generalSettings.persistGraphData();
        log("FrameWork : GeneralSettingsUseBean : updateGraphSettings() : Graph Settings Updated");

    }

    /**
     * Does no lookup of its own, so generalSettings must already be loaded.
     */
    private void updateCLISettings(HttpServletRequest request) throws Exception {
        generalSettings.setSystemPrompt(request.getParameter("systemPrompt"));
        generalSettings.setLoginPrompt(request.getParameter("loginPrompt"));
        generalSettings.setPasswordPrompt(request.getParameter("passwordPrompt"));
        generalSettings.persistCLIData();
        log("FrameWork : GeneralSettingsUseBean : updateCLIPSettings() : CLI Settings Updated");
    }

    public static String getHttpsPort() {
        return httpsPort;
    }

    public static String getHttpPort() {
        return httpPort;
    }

    public static String getPortScheme() {
        return portScheme;
    }

    /**
     * Writes the browser-client flag on every call, but the encoding only when it differs from
     * this bean's last stored value. HTTP/HTTPS ports are written only when ignorePreviousValue is
     * "true". The static portScheme is refreshed here, while httpPort and httpsPort keep their
     * class-load values.
     */
    public void updateServerSettings(HttpServletRequest request) throws Exception {
        if (store == null) {
            store = TrapStore.getInstance();
        }
        String encoding = request.getParameter("encodingValue");
        String vncPort = request.getParameter("vncPort");
        String portHttp = request.getParameter("httpPort");
        String portHttps = request.getParameter("httpsPort");
        String currentBrowserClientValue = request.getParameter("browserClient");
        // The parameter is treated as a checkbox: any value, even empty, means "yes"; absence
        // means "no".
        if (currentBrowserClientValue != null) {
            currentBrowserClientValue = "yes";
        } else {
            currentBrowserClientValue = "no";
        }
        browserClient = currentBrowserClientValue;
        NetUtilsData.getInstance().storeNetutilsData("GeneralProperty", NetUtilsData.BROWSER_CLIENT, browserClient);
        // The encoding is written to NetUtilsData and TrapStore together, and the saved-changes
        // message is set only on this branch.
        if (!netutilsEncodingValue.equals(encoding)) {
            netutilsEncodingValue = encoding;
            NetUtilsData.getInstance().storeNetutilsData("GeneralProperty", NetUtilsData.ENCODING, netutilsEncodingValue);
            store.setNetutilsEncodingForTraps(netutilsEncodingValue);
            message = I18nUtil.getMsg("opu.common.YOUR_CHANGES_HAVE_BEEN_SAVED");
            log("FrameWork : GeneralSettingsUseBean : updateServerSettings() : Encoding Settings Updated");
        }
        String ignorePreviousValue = request.getParameter("ignorePreviousValue");
        if (ignorePreviousValue != null && ignorePreviousValue.trim().equals("true")) {
            // Absent ports fall back to 7080 and 7443 before being written.
            if (portHttp == null) {
                portHttp = "7080";
            }
            if (portHttps == null) {
                portHttps = "7443";
            }
            CommonUtil.updateStaticPropertyValue("HTTPPORT", portHttp);
            CommonUtil.updateStaticPropertyValue("HTTPSPORT", portHttps);
        }
        // Written unconditionally, whatever vncPort holds, including when the parameter is absent.
        CommonUtil.updateStaticPropertyValue("VNC_PORT", vncPort);

        String enableHttps = request.getParameter("enableHttps");
        // Defaults to HTTP; "true" or "HTTPS" in any case selects HTTPS. Assigning the static
        // field changes what getPortScheme returns for every instance.
        portScheme = "HTTP";
        if (enableHttps != null && (enableHttps.equalsIgnoreCase("true") || enableHttps.equalsIgnoreCase("HTTPS"))) {
            portScheme = "HTTPS";
        }
        CommonUtil.updateStaticPropertyValue("PORTSCHEME", portScheme);
    }

    /**
     * Values are turned into strings with String.valueOf. This tab also publishes
     * snmpNonRepeaters.
     */
    public void setICMPDataAttributes(HttpServletRequest request) {
        request.setAttribute("icmpPingCount", String.valueOf(generalSettings.getICMPPingCount()));
        request.setAttribute("icmpPacketSize", String.valueOf(generalSettings.getICMPPacketSize()));
        request.setAttribute("icmpTTL", String.valueOf(generalSettings.getICMPTimeToLive()));
        request.setAttribute("icmpTimeout", String.valueOf(generalSettings.getICMPTimeout()));
        request.setAttribute("snmpNonRepeaters", String.valueOf(generalSettings.getSNMPNonRepeaters()));
        request.setAttribute("chosenTab", "ICMP");
    }

    public void setSNMPDataAttributes(HttpServletRequest request) {
        request.setAttribute("snmpVersion", generalSettings.getSNMPVersion());
        request.setAttribute("snmpPort", String.valueOf(generalSettings.getSNMPPort()));
        request.setAttribute("snmpCommunity", generalSettings.getSNMPCommunitiesForDisplay());
        request.setAttribute("snmpTimeout", String.valueOf(generalSettings.getSNMPTimeout()));
        request.setAttribute("snmpRetries", String.valueOf(generalSettings.getSNMPRetries()));
        request.setAttribute("snmpMaxRepetitions", String.valueOf(generalSettings.getSNMPMaxRepetitions()));
        request.setAttribute("snmpNonRepeaters", String.valueOf(generalSettings.getSNMPNonRepeaters()));
        request.setAttribute("chosenTab", "SNMP");
    }

    public void setGraphDataAttributes(HttpServletRequest request) {
        request.setAttribute("pollingInterval", generalSettings.getPollingInterval() + "");
        request.setAttribute("plotsCount", generalSettings.getPlotsCount() + "");
        request.setAttribute("chosenTab", "Graph");
    }

    /**
     * Combines two criteria on Settings.USER_NAME, one against the user's name and one against
     * null, using the same comparator, joined with or.
     */
    private Criteria getSettingsCriteria(String userName) {
        Criteria c1 = new Criteria(new Column("Settings", "USER_NAME"), userName, 0);
        Criteria c2 = new Criteria(new Column("Settings", "USER_NAME"), null, 0);
        return c1.or(c2);
    }

    /**
     * loginInfo[0] is shown as the login name and loginInfo[1] as the password; a null result
     * publishes empty strings. Any failure is printed and rethrown unchecked.
     */
    public void setLYNXDataAttributes(HttpServletRequest request) {
        try {
            MacToIPDataRetriever macFetcher = new MacToIPDataRetriever();
            String userName = WebClientUtilities.getUserName(request);
            String[] loginInfo = macFetcher.getLYNXLoginAndPassword(userName);
            if (loginInfo != null) {
                String loginName = loginInfo[0];
                String password = loginInfo[1];
                request.setAttribute("LYNXLoginName", loginName);
                request.setAttribute("LYNXPassword", password);
            } else {
                request.setAttribute("LYNXLoginName", "");
                request.setAttribute("LYNXPassword", "");
            }
            request.setAttribute("chosenTab", "LYNX");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Concatenating with "" turns the server and port into strings, so a null shows as "null". The
     * *All attributes carry the full option lists from Syslog so the view can offer every choice.
     */
    public void setSyslogDataAttributes(HttpServletRequest request) {
        request.setAttribute("syslogServer", "" + generalSettings.getSyslog_serverName());
        request.setAttribute("syslogPort", "" + generalSettings.getSyslog_port());
        request.setAttribute("syslogProtocolType", generalSettings.getSyslog_protocolType());
        request.setAttribute("syslogProtocolTypeAll", Syslog.PROTOCOL_TYPE);
        request.setAttribute("syslogFacility", generalSettings.getSyslog_facility());
        request.setAttribute("syslogFacilityAll", Syslog.FACILITY);
        request.setAttribute("syslogSeverity", generalSettings.getSyslog_severity());
        request.setAttribute("syslogSeverityAll", Syslog.SEVERITY);
        request.setAttribute("chosenTab", "Syslog");
    }

    /**
     * The query covers Settings and LYNXSettings rows that match getSettingsCriteria. Only
     * LYNXSettings rows whose USER_NAME equals this user are deleted, and the update runs only
     * when that table came back. Exceptions are wrapped in RuntimeException.
     */
    public void restoreLYNXDefaults(HttpServletRequest request) {
        try {
            String userName = WebClientUtilities.getUserName(request);

            Persistence pers = (Persistence) BeanUtil.lookup("PurePersistence");
            ArrayList parentList = new ArrayList();
            parentList.add("Settings");
            parentList.add("LYNXSettings");
            ArrayList list = new ArrayList();
            list.add("LYNXSettings");
            SelectQuery sq = QueryConstructor.get(parentList, list, getSettingsCriteria(userName));
            DataObject dataObject = pers.get(sq);
            if (dataObject.containsTable("LYNXSettings")) {
                dataObject.deleteRows("LYNXSettings", new Criteria(new Column("LYNXSettings", "USER_NAME"), userName, 0));
                pers.update(dataObject);
            }
            request.setAttribute("LYNXLoginName", "");
            request.setAttribute("LYNXPassword", "");
            message = I18nUtil.getMsg("opu.general.LYNX_VALUES_ARE_RESTORED");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Resets encoding to the manager's default, the browser-client flag to "yes" and the LOGGER
     * level in the data file to WARNING. It then writes each default port or scheme only when its
     * parameter is present and differs from the default; an absent parameter leaves the stored
     * property unchanged.
     */
    public void restoreServerDefaults(HttpServletRequest request) throws Exception {
        if (store == null) {
            store = TrapStore.getInstance();
        }
        netutilsEncodingValue = NetUtilsDataManager.getInstance().getDefaultEncoding();
        browserClient = "yes";
        NetUtilsData.getInstance().storeNetutilsData("GeneralProperty", NetUtilsData.ENCODING, netutilsEncodingValue);
        store.setNetutilsEncodingForTraps(netutilsEncodingValue);
        NetUtilsData.getInstance().storeNetutilsData("GeneralProperty", NetUtilsData.BROWSER_CLIENT, browserClient);
        XMLNode rootNode = CommonUtil.getNode(netutilsDataFile, "NETUTILS_DATA");
        message = "";
        XMLNode subNode = CommonUtil.getNode(rootNode, "LOGGER");
        subNode.setAttribute("level", "WARNING");
        NetUtilsDataManager.getInstance().updateNetUtilsDataDotXML(rootNode);
        String vncPort = request.getParameter("vncPort");
        String portHttp = request.getParameter("httpPort");
        String portHttps = request.getParameter("httpsPort");
        // This local shadows the static portScheme, so the cached static value is not changed by
        // this method.
        String portScheme = request.getParameter("enableHttps");

        log("vncPort=====>" + vncPort + "  portHttp=====>" + portHttp);
        log("portScheme=====>" + portScheme + "  portHttps=====>" + portHttps);

        if (vncPort != null) {
            if (!vncPort.trim().equals("5800")) {
                CommonUtil.updateStaticPropertyValue("VNC_PORT", "5800");
            }
        }
        if (portHttp != null) {
            if (!portHttp.trim().equals("7080")) {
                CommonUtil.updateStaticPropertyValue("HTTPPORT", "7080");
            }
        }
        if (portHttps != null) {
            if (!portHttps.trim().equals("7443")) {
                CommonUtil.updateStaticPropertyValue("HTTPSPORT", "7443");
            }
        }

        if (portScheme != null) {
            if (!portScheme.trim().equals("HTTP")) {
                CommonUtil.updateStaticPropertyValue("PORTSCHEME", "HTTP");
            }
        }

        // Only logs; no file is changed on this branch.
        if ((portHttp != null && !portHttp.trim().equals("7080")) || (portHttps != null && !portHttps.trim().equals("7443"))) {
            log("Server.xml file restore default values");
        }
    }

    /**
     * Creates the logger lazily. NetUtilsLogManager.getInstance() is called only for its effect,
     * and its result is discarded before the named logger is fetched.
     */
    private Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("GeneralSettingsUseBean");
        }
        return logger;
    }

    private void log(String msg) {
        getLogger().log(Level.INFO, msg);
    }

}
