package com.adventnet.me.itom.framework.fos;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.log.LogUser;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.trayicon.TrayIconUtil;
import com.adventnet.me.opmanager.certificate.CertificateUtil;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.server.whitelist.dao.WhitelistDao;
import com.adventnet.me.opmanager.server.whitelist.util.WhitelistScanUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.mickey.ha.HAImpl;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ITOMFosUtil {

    private static StartupHandlerUtil shUtil = null;
    private static RelationalAPI relApi = null;
    private static LogUser fosLogger = null;

    private boolean isPrimary = false;
    private Properties fosParams = null;
    private String sharedFolder = null;
    private Properties fosConfProps = null;
    private boolean isWindows = false;
    private String virtualAddressType = null;
    private String virtualHostName = null;
    private boolean virtualHNEnabled = false;
    private Properties dnsCredProps=new Properties();

    private void regenerateSelfSignedSSLCertificate() throws Exception {
        fosLogger.log(":::::: Entering ITOMFosUtil.regenerateSelfSignedSSLCertificate() :::::: ", 3);
        if (!NmsUtil.isHttpsEnabled()) {
            fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: Skipping this as https is not enabled.", 3);
            return;
        }
        Boolean selfSigned = CertificateUtil.getInstance().isSelfSigned();
        fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: selfSigned :: " + selfSigned, 3);
        if (selfSigned) {
            // The certificate is regenerated only when the current one is self-signed. Clearing
            // restartRequired means the new certificate does not request a restart here.
            OPMCertificateManager.getInstance().generateSelfSignedCerts();
            OPMCertificateManager.restartRequired = false;
            fosLogger.log("ITOMFosUtil.regenerateSelfSignedSSLCertificate() :: regenerated self signed with both hostnames..", 3);
        }
    }
    protected boolean isConnectionTypeUpdated() {
        String vipEnabled = getFosConfProps().getProperty("publicIP.enabled", "false");
        // Three cases: itom_fos.conf and the stored address type agree on VIRTUAL_IP (no change),
        // the conf lacks it but the type is VIRTUAL_IP (enable), or the conf has it but the type
        // differs (disable). Returns true only when it rewrote the conf. getVirtualAddressType()
        // must already be set, or this throws.
        if (vipEnabled != null && Boolean.parseBoolean(vipEnabled) && getVirtualAddressType().equals("VIRTUAL_IP")) {
            fosLogger.log("ITOMFosUtil.isConectionTypeUpdated() :: skipping connectionType Updated ? since virtual-ip is enabled & ConnectionType is in DB is VIP", 3);
            return false;
        }
        else if (!Boolean.parseBoolean(vipEnabled) && getVirtualAddressType().equals("VIRTUAL_IP")) {
            updateVIPStatus(true);
            return true;
        } else if (Boolean.parseBoolean(vipEnabled) && !getVirtualAddressType().equals("VIRTUAL_IP")) {
            updateVIPStatus(false);
            return true;
        }
        return false;
    }
    public boolean isPeerURLReachable() {
        try {
            String PeerHost = getPeerIP();
            // The socket probe runs only when ServerStatus shows the peer fully started and the HA
            // health check passes. Otherwise nothing is probed and the method still returns true.
            if (isPeerHostCompletelyUp(PeerHost)&&(HAImpl.standAloneMasterHealthCheck())) {
                int webServerPort = Integer.parseInt(fosConfProps.getProperty("http.poll.connectorport"));
                // the socket is only opened to check reachability
                try (Socket socket = new Socket(PeerHost, webServerPort)) {
                }
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
            return false;
        }
        return true;
    }
    public void addOrUpdateProductZipCheckSum() {
        if (new File(FileConstants.PRODUCT_ZIP).exists()) {
            try {
                Properties itomFosProps = getFosConfProps();
                // The checksum is recorded only once per update. The flag is removed from
                // itom_fos.conf after the whitelist row is written, so a failure before that
                // leaves the flag for the next run.
                if (Boolean.valueOf(itomFosProps.getProperty("isProductZipUpdated", "false"))) {
                    fosLogger.log("ITOMFosUtil.checkProductZipCheckSum() :: isProductZipUpdated exists, so updating the new checksum in database", 3);
                    JSONArray json = new JSONArray();
                    JSONObject obj = new JSONObject();
                    obj.put("fileName", "product.zip");
                    obj.put("filePath", "");
                    obj.put("currentChecksum", WhitelistScanUtil.getInstance().getFileChecksum("product.zip"));
                    json.put(obj);
                    new WhitelistDao().addCustomFilesInDB(json, "Whitelisted", "System");
                    itomFosProps.remove("isProductZipUpdated");
                    shUtil.updateProperties(itomFosProps, FileConstants.ITOM_FOS_CONF);
                    fosLogger.log("ITOMFosUtil.checkProductZipCheckSum() :: product.zip checksum is updated and saved in database.", 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void syncTrayIcon() {
        TrayIconUtil trayIconUtil = TrayIconUtil.getInstance();
        // The tray icon is stopped before its file is copied to the peer's bin folder and
        // restarted afterwards, whether or not the copy succeeded.
        trayIconUtil.stop();
        List<String> trayIconFiles = new ArrayList<>();
        trayIconFiles.add(trayIconUtil.getTrayIconName());
        boolean synced = runCopyCommand(FileConstants.BIN_DIR, getPeerOpmFolderPath() + File.separator + "bin", trayIconFiles, false);
        fosLogger.log(":::::: ITOMFosUtil.isSyncTrayIcon() trayIconName :: " + trayIconUtil.getTrayIconName() + " :: synced :: " + synced, 3);
        if (synced) {
            // The pending-sync flag for the peer's role is cleared only after a successful copy,
            // so a failed sync is retried later.
            deleteFromFosParam(isPrimary() ? "SYNC_TRAYICON_IN_SECONDARY" : "SYNC_TRAYICON_IN_PRIMARY");
        }
        TrayIconUtil.getInstance().start();
    }

    private boolean isPeerHostCompletelyUp(String peerHost) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("ServerStatus", "ServerStatus"));
        Column col = Column.getColumn("ServerStatus", "*");
        sq.addSelectColumn(col);
        Column serverName = Column.getColumn("ServerStatus", "SERVERNAME");
        // Matches rows for the peer whose STATUS equals 2. Any such row counts as fully up.
        Criteria c1 = new Criteria(serverName, peerHost, 0);
        Column status = Column.getColumn("ServerStatus", "STATUS");
        Criteria c2 = new Criteria(status, 2, 0);
        sq.setCriteria(c1.and(c2));

        DataObject obj = DataAccess.get(sq);
        if (!obj.isEmpty()) {
            fosLogger.log("ITOMFosUtil.isPeerHostCompletelyUp() :: Peer Host is completely UP , so proceeding to check socket connection reachability", 3);
            return true;
        } else {
            fosLogger.log("ITOMFosUtil.isPeerHostCompletelyUp() :: Peer Host server is still not started completely,Hence skipping reachability check", 3);
            return false;
        }


    }

    private String createUniqueSharedFolder(String sharedFolder) {
        // The millisecond suffix makes each call create a fresh subfolder, e.g.
        // "<shared>/<dir>_1700000000000".
        String uniqueSharedFolder = sharedFolder + File.separator + getInstallationDirNameOrPath() + "_" + System.currentTimeMillis();
        try {
            File UniqueSharedFolderPath = new File(uniqueSharedFolder);
            if (!UniqueSharedFolderPath.exists()) {
                // If mkdir fails, the base shared folder is used. If the path already exists, the
                // unique name is kept without creating anything.
                uniqueSharedFolder = UniqueSharedFolderPath.mkdir() ? uniqueSharedFolder : sharedFolder;
            }

        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        fosLogger.log("ITOMFosUtil.createUniqueSharedFolder() :: Shared folder :: " +uniqueSharedFolder, 3);
        setSharedFolder(uniqueSharedFolder);
        return uniqueSharedFolder;
    }

    private boolean updateFOSParamsInDB(Properties fosConfig) {
        Properties props = new Properties();
        if (!FrameworkUtil.isOpUtils) {
            // On Windows the path already resolved in the sharedFolder field is stored. Elsewhere
            // the configured value is stored as given.
            props.setProperty("SHARED_FOLDER_PATH", isWindows ? sharedFolder : fosConfig.getProperty("sharedFolder"));
        }
        props.setProperty("NOTIFICATION_EMAIL", fosConfig.getProperty("emailIds"));
        String virtualAddress = fosConfig.getProperty("virtualAddress");

        // Defaults to false so that a VIRTUAL_IP or other address type clears any earlier virtual
        // hostname flag. Only the VIRTUAL_HOSTNAME branch turns it on.
        props.setProperty("VIRTUAL_HOSTNAME_ENABLED", "false");
        // virtualAddress must be present in fosConfig, or this throws NullPointerException.
        if (virtualAddress.equals("VIRTUAL_IP")){
            props.setProperty("VIRTUAL_IP", fosConfig.getProperty("virtualIP"));
        } else if (virtualAddress.equals("VIRTUAL_HOSTNAME")){
            props.setProperty("VIRTUAL_HOSTNAME", fosConfig.getProperty("virtualHostName"));
            props.setProperty("DNS_ZONE", fosConfig.getProperty("dnsZone"));
            props.setProperty("DOMAIN_CONTROLLER", fosConfig.getProperty("dnsServer"));
            props.setProperty("DNS_TYPE", fosConfig.getProperty("dnsType"));
            props.setProperty("VIRTUAL_HOSTNAME_ENABLED", "true");
        }
        props.setProperty("VIRTUAL_ADDRESS_TYPE", virtualAddress);

        props.setProperty("WEBSERVER_PORT", NmsUtil.getWebServerPort());
        props.setProperty("NETFLOW_PORT", NetFlowUtil.NETFLOW_LISTENER_PORT);
        props.setProperty("HTTP_POLL_PROTOCOL", NmsUtil.getProtocolName());

        if (!updateOrAddFosParams(props)) {
            fosLogger.log("ITOMFosUtil.enableOrDisableFOS() :: Failed to update in FOSParams table ", 3);
            return false;
        }
        return true;
    }

    protected void pushPortChangeFilesToPeer() {
        List<String> serverXMLFile = new ArrayList<>();
        serverXMLFile.add("server.xml");
        try {
            // The second copy runs only if server.xml was copied first, because && short-circuits.
            if (
                (
                     runCopyCommand(FileConstants.CONF_ACTUALDIR, getPeerOpmFolderPath()
                          + File.separator
                          + "conf", serverXMLFile,
                                  false)
                  )&&
                  (
                      runCopyCommand(FileConstants.CONF_DIR, getPeerOpmFolderPath() + File.separator + "conf" + File.separator + "OpManager", getPortChangeFiles(), false)
                  )
            ) {
                fosLogger.log("ITOMFosUtil.pushPortChangeFilesToPeer() : : Files have been pushed to peer server", 3);
            } else {
                fosLogger.log("ITOMFosUtil.pushPortChangeFilesToPeer() : : failed to push files to peer server", 3);
            }
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
    }

    private List<String> getPortChangeFiles() {
        List<String> portChangeFiles = new ArrayList<>();
        portChangeFiles.add("Startup.properties");
        portChangeFiles.add("Ports.properties");
        return portChangeFiles;
    }

    public boolean isHNPresent(String hostName) {
        boolean isPresent = true;
        try {
            // Presence means the name resolves. Only UnknownHostException counts as absent, and
            // other runtime errors propagate.
            InetAddress.getByName(hostName);
        } catch (UnknownHostException e) {
            isPresent = false;
        }
        fosLogger.log(MessageFormat.format("ITOMFosUtil.isHNPresent() : : Hostname {0} is Present {1} ", hostName, isPresent), 3);
        return isPresent;
    }

    public boolean isHostname(String hostName) {
        Pattern ipv4_Pattern = Pattern.compile("^([0-9]{1,3}\\.){3}[0-9]{1,3}$");
        Pattern ipv6_Pattern = Pattern.compile("^[0-9a-fA-F:]+$");

        try {
            if (ipv4_Pattern.matcher(hostName).matches()) { // check ipv4 ip
                return false;
            } else if (ipv6_Pattern.matcher(hostName).matches()) { // check ipv6 ip
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            fosLogger.fail(MessageFormat.format("Exception while checking whether the provided input [{0}] is hostname or not :: ", hostName), e);
        }
        return true;
    }

    public Properties getDNSCredentialProps() {
        loadDnsCredentialProps();
        return dnsCredProps;
    }

    private void loadDnsCredentialProps() {
        // The properties are replaced rather than cleared, so keys deleted from the table
        // disappear from the result. On a database error, the result is empty.
        dnsCredProps = new Properties();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("DNSCredentialParams"));
            Column col = Column.getColumn("DNSCredentialParams", "*");
            sq.addSelectColumn(col);
            DataAccess.get(sq)
                .getRows("DNSCredentialParams")
                .forEachRemaining(row -> dnsCredProps.setProperty((String) ((Row) row).get("PARAM_NAME"), (String) ((Row) row).get("PARAM_VALUE")));
        } catch (DataAccessException e) {
            fosLogger.fail("Exception while fetching DNS props from DB ", e);
        }
    }

    public boolean updateOrAddCredentialParams(Properties credentialProps) {
        // Short-circuits on the first parameter whose write reports failure. A key already stored
        // in dnsCredProps with an equal or null value is skipped, so it is not rewritten.
        // dnsCredProps is the last loaded snapshot, so call getDNSCredentialProps() first or every
        // key is written.
        boolean isSuc = credentialProps.entrySet().stream().map(entry -> (String)entry.getKey()).allMatch(paramName -> {
            String credentialValue = credentialProps.getProperty(paramName);
            String dnsValue = dnsCredProps.getProperty(paramName);
            if (dnsValue != null) {
                if (credentialValue == null || credentialValue.equals(dnsValue)) {
                    return true;
                }
            }
            return updateOrAddCredentialParams(paramName, credentialValue);
        });
        return isSuc;
    }

    /**
     * Upserts one DNSCredentialParams row keyed by PARAM_NAME: the first matching row is updated,
     * otherwise a new row is added. Exceptions are logged and the method still returns true.
     */
    private boolean updateOrAddCredentialParams(String paramName, String paramValue) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("DNSCredentialParams"));
            Criteria cri = new Criteria(new Column("DNSCredentialParams", "PARAM_NAME"), paramName, 0);
            query.setCriteria(cri);
            query.addSelectColumn(new Column(null, "*"));
            DataObject dataObject = DataAccess.get(query);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("DNSCredentialParams");
                if (row != null) {
                    row.set("PARAM_VALUE", paramValue);
                    row.set("PARAM_NAME", paramName);
                    dataObject.updateRow(row);
                    DataAccess.update(dataObject);
                }
            } else {
                DataObject dObject = DataAccess.constructDataObject();
                Row newrow = new Row("DNSCredentialParams");
                newrow.set("PARAM_VALUE", paramValue);
                newrow.set("PARAM_NAME", paramName);
                dObject.addRow(newrow);
                DataAccess.add(dObject);
            }
        } catch (Exception e) {
            fosLogger.log("ITOMFosUtil.updateHACredentials() :: Error occured ", 3);
            fosLogger.logException(e, 3);
        }
        return true;
    }

    public String getVirtualAddressType() {
        return virtualAddressType;
    }

    private void setVirtualAddressType(String virtualAddressType) {
        this.virtualAddressType = virtualAddressType;
    }

    private boolean removeVirtualHostName() {
        return VirtualHostNameHandler.getInstance().removeCurrentVirtualHN();
    }

    private boolean deleteFromHACredentials(String paramName) {
        String deleteSql = "DELETE FROM DNSCredentialParams WHERE PARAM_NAME = ?";
        try (Connection con = relApi.getConnection()) {
            try (PreparedStatement deletePs = con.prepareStatement(deleteSql)) {
                deletePs.setString(1, paramName);
                deletePs.executeUpdate();
                fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: ParamName : [" + paramName + "] , ParamValue : deleted successfully. ", 3);
                return true;
            }
        } catch (Exception ex) {
            fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: Error occured ", 3);
            fosLogger.logException(ex, 3);
            return false;
        }
    }

    private boolean deleteFromHACredentials(List<String> paramNames) {
        // An empty list returns true without a query, because "IN ()" would be invalid SQL.
        if (paramNames.isEmpty()) {
            return true;
        }
        StringBuilder deleteSql = new StringBuilder("DELETE FROM DNSCredentialParams");
        // Builds one placeholder per name, e.g. 3 names give "WHERE PARAM_NAME IN ( ?, ?, ?)".
        for (int i = 0; i < paramNames.size(); i++) {
            if (i == 0) {
                deleteSql.append(" WHERE PARAM_NAME IN ( ?");
            } else {
                deleteSql.append(", ?");
            }
        }
        deleteSql.append(")");

        try (Connection con = relApi.getConnection()) {
            try (PreparedStatement deletePs = con.prepareStatement(deleteSql.toString())) {
                for (int i = 0; i < paramNames.size(); i++) {
                    deletePs.setString(i + 1, paramNames.get(i));
                }

                deletePs.executeUpdate();
                fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: ParamNames : [" + paramNames + "] , ParamValue : deleted successfully. ", 3);
                return true;
            }
        } catch (Exception ex) {
            fosLogger.log("ITOMFosUtil.deleteFromHACredentials() :: Error occured ", 3);
            fosLogger.logException(ex, 3);
        } finally {
            // FOS params are reloaded whether the delete succeeded or failed.
            loadFosParams();
        }
        return false;
    }

    private void updateVIPStatus(boolean status) {
        Properties fosConfProps = new Properties();
        fosConfProps.setProperty("publicIP.enabled", status ? "true" : "false");
        // When disabling, the interface and address are written as empty strings rather than
        // removed.
        fosConfProps.setProperty("publicIP.Ifname", status ? getNICForIP() : "");
        // When enabling, VIRTUAL_IP must already be loaded in fosParams.
        fosConfProps.setProperty("publicIP.ipaddr", status ? fosParams.getProperty("VIRTUAL_IP") : "");
        saveItomFosConf(fosConfProps);
        if (!status) {
            // The stored VIRTUAL_IP parameter is deleted only when the virtual IP is disabled.
            deleteFromFosParam("VIRTUAL_IP");
        }
        fosLogger.log("ITOMFOSUtil.updateVIPStatus() :: updated [" + status + "] in itom_fos.conf", 3);

    }

    private void setSFMigrationCompleted(boolean status) {
        Properties fosConfProps = new Properties();
        fosConfProps.setProperty("sharedFolderMigration", status ? "true" : "false");
        saveItomFosConf(fosConfProps);
        fosLogger.log("ITOMFOSUtil.setSFMigrationCompleted() :: updated [" + status + "] in itom_fos.conf", 3);

    }


    public boolean isVirtualHNEnabled() {
        return virtualHNEnabled;
    }

    public void setVirtualHNEnabled(boolean virtualHNEnabled) {
        this.virtualHNEnabled = virtualHNEnabled;
    }

    public String getVirtualHostName() {
        return virtualHostName;
    }

    public void setVirtualHostName(String virtualHostName) {
        this.virtualHostName = virtualHostName;
    }

    private void setVirtualAddressParams()  {
        String virtualAddress = fosParams.getProperty("VIRTUAL_ADDRESS_TYPE");
        // A missing type is treated as "NONE", so both the virtual IP and virtual hostname flags
        // end up false.
        if (virtualAddress == null) {
            virtualAddress="NONE";
        }
        if(virtualAddress.equals("VIRTUAL_IP")){
            setVirtualHNEnabled(false);
            setVirtualIpEnabled(true);
        } else if (virtualAddress.equals("VIRTUAL_HOSTNAME")){
            setVirtualIpEnabled(false);
            setVirtualHNEnabled(true);
            // The virtual hostname is set only for VIRTUAL_HOSTNAME. For other types the previous
            // value is kept.
            setVirtualHostName(fosParams.getProperty("VIRTUAL_HOSTNAME"));
        } else {
            setVirtualIpEnabled(false);
            setVirtualHNEnabled(false);
        }
        setVirtualAddressType(virtualAddress);
    }

}
