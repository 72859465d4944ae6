/*
 * Translates bean settings into one-row or few-row DataObjects wrapped in ConfigOperation objects
 * for named templates, and reads the same templates back through TemplateDataFetcher to rebuild
 * beans. Write paths copy or build a Row, remap bean values to the codes the device tables use,
 * and hand the DataObject to a ConfigOperation; they send nothing to the device themselves. Read
 * paths fetch a template, take the first or every row of a table, undo those mappings and wrap
 * rows in beans. fetchBeans dispatches on an integer type code to the private readers. ACL and
 * RADIUS each keep a matching pair of build and parse methods that encode and decode the same
 * status and port codes.
 */
package com.adventnet.wifi.mediation.symbol;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.ExpressBean;
import com.adventnet.wifi.mediation.beans.FirmwareBean;
import com.adventnet.wifi.mediation.beans.MobileClientBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.ServicesBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a Symbol Specific class.
 * 
 * Supports Symbol AP4131 device . 
 */
public class Symbol4131DOFetcher extends ConfigBase {

    /**
     * Fetches MacAddressTemplate and converts the space-separated hex value in the first
     * MacAddressTable row to a dot-separated decimal string via ConfigLoader.convertHexToDecimal;
     * each call fetches the template again.
     */
    protected String getDecimalMacAddress(Device device)
        throws MediationException {
        String template = "MacAddressTemplate";
        String tableName = "MacAddressTable";
        String hexMac = null;
        String decMac;

        DataObject dataObj = TemplateDataFetcher.fetch(device, template);
        Row macAddRow = dataObj.getFirstRow(tableName);
        // getFirstRow yields null when the table has no rows, so an empty fetch turns into a
        // MediationException here rather than a NullPointerException on the next line.
        if (macAddRow == null) {
            throw new MediationException(
                "Failed to obtain MacAddress for Symbol 4131 AP " + device);
        }
        hexMac = macAddRow.getString("macAddress");
        Util.printLog("Mac Address is " + hexMac);
        decMac = ConfigLoader.convertHexToDecimal(hexMac, " ", ".");
        Util.printLog("Dec Mac Address is " + decMac);
        return decMac;
    }

    public ConfigOperation configureRadio(Device device, RadioBean radioBean)
        throws MediationException {
        // The radioMode column is filled with the decimal MAC string, matching the rows
        // addRadioRows builds for reading, so both paths address the table the same way.
        String radioMode = getDecimalMacAddress(device);
        Row radioConfigRow = (Row) radioBean.getData();
        radioConfigRow.set("radioMode", radioMode);
        radioConfigRow.set("dummyRadioMode", 0);

        // Maps the enabled flag to the device code: enabled gives 1, disabled gives 2; the column
        // is touched only when the bean's row already carries it.
        if (radioConfigRow.isColumnPresent("shutdown")) {
            if (radioBean.isRadioEnabled()) {
                radioConfigRow.set("shutdown", new Integer(1));
            } else {
                radioConfigRow.set("shutdown", new Integer(2));
            }
        }
        // This default of 1 is overridden below whenever a channel column is present, so it only
        // survives for rows that carry autoChannel but no channel.
        if (radioConfigRow.isColumnPresent("autoChannel")) {
            radioConfigRow.set("autoChannel", new Integer(1));
        }

        if (radioConfigRow.isColumnPresent("channel")) {
            int channel = radioBean.getChannel();
            // A channel of -95 selects autoChannel 1 and leaves the channel column as it was; any
            // other value selects autoChannel 2 and writes the channel, e.g. channel 6 gives
            // autoChannel 2 and channel 6. autoChannel is written here even if the row had no such
            // column.
            if (channel == -95) {
                radioConfigRow.set("autoChannel", new Integer(1));
            } else {
                radioConfigRow.set("autoChannel", new Integer(2));
                radioConfigRow.set("channel", channel);
            }
        }

        // The presence check is on preamble but the value goes to preambleShort: bean preamble 2
        // gives 2, anything else gives 1.
        if (radioConfigRow.isColumnPresent("preamble")) {
            if (radioBean.getPreamble() == 2) {
                radioConfigRow.set("preambleShort", new Integer(2));
            } else {
                radioConfigRow.set("preambleShort", new Integer(1));
            }
        }

        String[] columns = new String[] {
                "receiveAntenna", "transmitAntenna"
        };
        // Swaps antenna codes 1 and 2 and sends every other value except -1 to 3; -1 leaves the
        // column untouched. Example: receiveAntenna 1 becomes 2, transmitAntenna 5 becomes 3.
        for (int i = 0; i < 2; i++) {
            if (radioConfigRow.isColumnPresent(columns[i])) {
                int val = radioConfigRow.getInt(columns[i]);
                if (val != -1) {
                    Integer mappedValue = null;
                    if (val == 1) {
                        mappedValue = new Integer(2);
                    } else if (val == 2) {
                        mappedValue = new Integer(1);
                    } else {
                        mappedValue = new Integer(3); // dummyMapping
                    }
                    radioConfigRow.set(columns[i], mappedValue);
                }
            }
        }

        // The helpers run after the value mapping above, so they see device codes rather than bean
        // values.
        RadioConfigHelper.prepareRadioRow(device, radioConfigRow);
        RadioConfigHelper.completeRadioRow(device, radioConfigRow);
        DataObject dataObj = new DataObject();
        dataObj.addRow(radioConfigRow);

        String templateName = "RadioConfigurationTemplate";
        ConfigOperation configOperation = new ConfigOperation(templateName,
                dataObj);
        return configOperation;
    }

    /**
     * Wraps the single bean in a RadiusBeanList so one and many servers share the same
     * row-building path.
     */
    public ConfigOperation configureSingleRadius(Device device,
            RadiusBean radiusBean) throws MediationException {
        RadiusBeanList radiusBeanList = new RadiusBeanList();
        radiusBeanList.addRadiusBean(radiusBean);
        return configureRadiusList(device, radiusBeanList);
    }

    public ConfigOperation configureRadiusList(Device device,
            RadiusBeanList radiusBeanList) throws MediationException {
        return configureRadiusServers(device, radiusBeanList);
    }

    public ConfigOperation configureSsid(Device device, SSIDBean ssidBean)
        throws MediationException {
        return Symbol4131Helper.createSsidOperation(device, ssidBean);
    }

    public ConfigOperation configureAclBean(Device device, ACLBean aclBean)
        throws MediationException {
        return configureAcl(device, aclBean);
    }

    public ConfigOperation configureVlan(Device device, VLANBean vlanBean)
        throws MediationException {
        // VLAN configuration is not done for this device
        return null;
    }

    /**
     * Type codes choose the reader: 1 radio, 2 RADIUS, 3 SSID via Symbol4131Helper, 4 ACL, 6
     * mobile clients, 7 express, 10 services; 5 leaves beanList null, and any other code throws.
     */
    public AbstractBean[] fetchBeans(Device device, int type)
        throws MediationException {
        AbstractBean[] beans = null;
        List beanList = null;
        if (type == 4) {
            beanList = fetchAclBeans(device);
        } else if (type == 2) {
            beanList = fetchRadiusBeans(device);
        } else if (type == 1) {
            beanList = fetchRadioBeans(device);
        } else if(type == 3) {
        	beanList = Symbol4131Helper.fetchBeanList(device);
        } else if (type == 5) {
            // nothing is fetched for this type
        } else if (type == 6) {
            beanList = fetchMobileClientBeans(device);
        } else if(type == 10) {
            beanList = fetchServicesBeans(device);
        } else if(type == 7) {
        	beanList = fetchExpressBeans(device);
        } else {
            throw new MediationException("Invalid Argument " + type);
        }
        beans = Util.returnAsArray(beanList);
        return beans;
    }

    /**
     * Builds one radio row per interface, lets RadioConfigHelper turn them into beans, then
     * rewrites each bean's radio MAC into display form.
     */
    private List fetchRadioBeans(Device device) throws MediationException {
        DataObject dataObj = new DataObject();
        addRadioRows(device, dataObj);
        List radioBeanList = RadioConfigHelper.createRadioBeans(device, null,
                dataObj);
        for (int i = 0; i < radioBeanList.size(); i++) {
            RadioBean radioBean = (RadioBean) radioBeanList.get(i);
            Row radioRow = (Row) radioBean.getAllData();
            // Only beans whose row carries radioMAC get a MAC; ConfigLoader.formatMacAddress is
            // passed the space separator, group size 4 and '.' as output separator.
            if (radioRow.isColumnPresent("radioMAC")) {
                String macAddr = radioRow.getAsString("radioMAC");
                macAddr = ConfigLoader.formatMacAddress(macAddr, " ", 4, ".");
                radioBean.setRadioMac(macAddr);
            }
        }
        return radioBeanList;
    }

    /**
     * Adds a row for each radio interface of the device
     * into the RadioDataObject  
     */
    protected void addRadioRows(Device device, DataObject dataObj)
        throws MediationException {

        String tableName = "";
        tableName = "RadioConfigurationTable";
        // An empty interface list is an error, so the returned DataObject always holds at least
        // one RadioConfigurationTable row.
        List radioIndexList = getRadioInterfaces(device);
        int size = radioIndexList.size();
        if (size == 0) {
            throw new MediationException("Failed to determine RadioInterface Index ");
        }
        for (int i = 0; i < size; i++) {
            // The MAC template is fetched inside the loop, once per interface, and the same
            // decimal MAC goes into every row's radioMode.
            String macAddress = getDecimalMacAddress(device);
            RadioInterfaceInfo radioInfo = (RadioInterfaceInfo) radioIndexList.get(i);
            Row newRow = new Row(tableName);
            newRow.set("radioMode", macAddress);
            newRow.set("dummyRadioMode", 0);
            newRow.set("channel", new Integer(radioInfo.getChannel()));
            newRow.set("radioType", new Integer(radioInfo.getRadioType()));
            dataObj.addRow(newRow);
        }
    }

    public ConfigOperation configureFirmware(Device device,
            FirmwareBean firmwareBean) throws MediationException {
    	
         return FirmwareConfig.createFirmwareOperation(device, firmwareBean);
    }

    public String fetchFirmwareVersion(Device device) throws MediationException {
        return FirmwareConfig.readFirmwareVersion(device);
    }

    /**
     * Reads the firmware status row and maps the device status to a result code: 1 gives 503, 8
     * gives 505, 15 gives 507, 7 gives 511, and -1 or any unlisted status gives 509.
     */
    public int getFirmwareUpgradeCode(Device device, FirmwareBean firmwareBean,
            String previousVersion, ConfigResult toCheckFurther)
        throws AgentNotReachableException,MediationException {
        int code = -1;
        String newVersion = null;
        Row firDataRow = FirmwareConfig.readFirmwareStatusRow(device);
        int status = firDataRow.getInt("firmwareUpgradeStatus");
        newVersion = firDataRow.getString("firmwareVersion");

        if ((status == -1)) {
            code = 509;
        } else if (status == 1) {
            code = 503;
        } else if (status == 7) {
            code = 511;
        } else if (status == 8) {
            code = 505;
        } else if(status == 15) {
        	code = 507;
    }
        else {
            code = 509;
        }
        return code;
    }

    /**
     * Passes false as the second argument to BeanFlagChecker.findRadioInterfaces; the resulting
     * list drives addRadioRows.
     */
    public List getRadioInterfaces(Device device) throws MediationException {
        return BeanFlagChecker.findRadioInterfaces(device, false);
    }

    /**
     * Keeps only rows whose status is 3 and whose macAddress is non-null; the fetched rows are
     * modified in place and handed to MobileClientBean.
     */
    private static List fetchMobileClientBeans(Device device) throws MediationException {
         String template = "MobileClientTemplate";
         String tableName = "MobileClientTable";
         DataObject dataObj = TemplateDataFetcher.fetch(device, template);
         List rows = dataObj.getRows(tableName);
         List mobilebeans = new ArrayList(10);
         for(int i=0;i< rows.size();i++) {
             Row row = (Row) rows.get(i);
             if(row.getInt("status") != 3) {
                 continue;
             }
             
             String mac = row.getString("macAddress");
             if(mac == null) {
                 continue;
             }
             
             // hex octets separated by spaces
             mac = ConfigLoader.formatMacAddress(mac, " ", 4, ".");
             row.set("macAddress", mac);
             // radioMode is set to 0 on every client row handed to MobileClientBean.
             row.set("radioMode", 0);
             MobileClientBean mcBean = new MobileClientBean(row);
             mobilebeans.add(mcBean);
         }
        return mobilebeans;
    }
    
    
    
    /**
     * Starts from the device's current ACL data, so the operation carries the fetched tables plus
     * the rows added here. Order matters: delete tables are reset before the status row and new
     * MAC rows are appended.
     */
    private ConfigOperation configureAcl(Device device, ACLBean aclBean)
        throws MediationException {

        String templateName = "ACLConfigurationTemplate";
        DataObject dataObj = new DataObject();
        dataObj = TemplateDataFetcher.fetchInto(device, templateName, dataObj,
                null, false);
        Util.printLog("Retireved ACL DO is " + dataObj);

        resetMacTables(dataObj);
        addAclStatusRow(dataObj, aclBean);
        int opType = aclBean.getOperationType();

        // MAC rows are added only for operation type 1; other types send just the status row and
        // the reset delete tables.
        if (opType == 1) {
            addAclMacRows(dataObj, aclBean);
        }
        Util.printLog("Configure DO is " + dataObj);
        ConfigOperation configOperation = new ConfigOperation(templateName,
                dataObj);

        return configOperation;
    }

    /**
     * Overwrites the macAddress of every row in the two delete tables with a quoted all-zero MAC,
     * whatever each row held before.
     */
    protected void resetMacTables(DataObject dataObj) {
        String[] tableNames = new String[] {
                "AllowedMacDeleteTable", "DisAllowedMacDeleteTable"
        };
        for (int i = 0; i < tableNames.length; i++) {
            List tableRows = dataObj.getRows(tableNames[i]);
            for (int j = 0; j < tableRows.size(); j++) {
                Row row = (Row) tableRows.get(j);
                row.set("macAddress", "'00:00:00:00:00:00'");
            }
        }
    }

    /**
     * Adds the ACLTable row with the ACL status derived from the bean
     **/
    private static void addAclStatusRow(DataObject dataObj, ACLBean aclBean) {
        // The row is added before its status is set; DataObject keeps the same Row reference, so
        // the later set still reaches the stored row.
        Row row = new Row("ACLTable");
        dataObj.add(row);
        int status = 1;//Symbol_ACL_Disabled
        // Status codes written: 1 when ACL is disabled; when enabled and the operation type is
        // neither 3 nor 4, 3 for an empty or null allowed list and 2 otherwise. Example: enabled,
        // type 1, two allowed MACs gives 2.
        if (!aclBean.isACLEnabled()) {
            row.set("status", status);
            return;
        }

        if ((aclBean.getOperationType() != 3)
                && (aclBean.getOperationType() != 4)) {
            List allowedMacList = aclBean.getAllowedMACList();
            if ((allowedMacList == null) || (allowedMacList.size() == 0)) {
                status = 3;
            } else {
                status = 2;
            }
            row.set("status", status);
            return;
        }

        int defaultAction = aclBean.getDefaultAction();
        // For types 3 and 4, the default action decides: 1 gives status 2 and anything else gives
        // 3.
        if (defaultAction == 1) {
            status = 2;
        } else {
            status = 3;
        }
        row.set("status", status);
    }

    /**
     * Rows go to AllowedMacTable from the allowed list, then to DisAllowedMacTable from the
     * disallowed list; a null list adds nothing for its table.
     */
    private static void addAclMacRows(DataObject dataObj, ACLBean bean) {
        String[] tableNames = new String[] {
                "AllowedMacTable", "DisAllowedMacTable"
        };
        List allowedMacList = bean.getAllowedMACList();
        List disallowedMacList = bean.getDisallowedMACList();

        List macList = allowedMacList;
        for (int i = 0; i < tableNames.length; i++) {
            if (i == 1) {
                macList = disallowedMacList;
            }
            if (macList != null) {
                for (int j = 0; j < macList.size(); j++) {
                    String mac = (String) macList.get(j);
                    // Input MACs are expected with '.' separators; formatMacAddress is passed '.',
                    // group size 2 and ':', and the result is wrapped in single quotes, the same
                    // quoted form resetMacTables writes.
                    mac = ConfigLoader.formatMacAddress(mac, ".", 2, ":");
                    Row row = new Row(tableNames[i]);
                    dataObj.add(row);
                    // Every added row gets macIndex 1, however many MACs the list holds.
                    row.set("macIndex", 1);
                    row.set("macAddress", "'" + mac + "'");
                }
            }
        }
    }

    /**
     * The ACL reader always returns a list with exactly one bean.
     */
    private static List fetchAclBeans(Device device) throws MediationException {
        String templateName = "ACLReadTemplate";
        DataObject dataObj = TemplateDataFetcher.fetch(device, templateName);
        Util.printLog("Fetched DataObject is " + dataObj);
        ACLBean aclBean = parseAclBean(dataObj);
        List beanList = new ArrayList(2);
        beanList.add(aclBean);
        return beanList;
    }

    /**
     * Decodes the codes addAclStatusRow writes: status 1 means disabled, any other status enabled;
     * 2 sets default action 1, 3 sets default action 0, and other statuses leave the default
     * action unset.
     */
    private static ACLBean parseAclBean(DataObject dataObj)
        throws MediationException {
        String aclTableName = "ACLTable";
        String allowedTableName = "AllowedMacTable";
        String disAllowedTableName = "DisAllowedMacTable";
        Row aclTable = dataObj.getFirstRow(aclTableName);
        int status = aclTable.getInt("status");

        ACLBean aclBean = new ACLBean();
        if (status == 1) {
            aclBean.setEnableACL(false);
        } else {
            aclBean.setEnableACL(true);
        }
        aclBean.setAllowedMACList(parseMacList(aclBean, dataObj.getRows(allowedTableName)));

        aclBean.setDisallowedMACList(parseMacList(aclBean,
                dataObj.getRows(disAllowedTableName)));
        if (status == 2) {
            aclBean.setDefaultAction(1);
        } else if (status == 3) {
            aclBean.setDefaultAction(0);
        }
        return aclBean;
    }

    /**
     *  Get the Table Contents and Put the mac addresses into List
     */
    private static List parseMacList(ACLBean aclBean, List rows) {
        // Returns display-form MACs: values are trimmed, the space-separated all-zero entry is
        // skipped, and null macAddress rows are ignored.
        List resultList = new ArrayList(10);
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            String mac = row.getString("macAddress");
            if (mac != null) {
                mac = mac.trim();
                if ("00 00 00 00 00 00".equals(mac)) {
                    continue;
                }
                mac = ConfigLoader.formatMacAddress(mac, " ", 4, ".");
                resultList.add(mac);
            }
        }
        return resultList;
    }

    /**
     * Builds the configuration operation for the RadiusServer Table
     * from the given RadiusBeanList.
     */
    public static ConfigOperation configureRadiusServers(Device device,
            RadiusBeanList radiusBeanList) throws MediationException {
        List radiusBeans = radiusBeanList.getRadiusBeanList();
        // Only a null list is rejected; an empty list still produces a RadiusServerTable row with
        // no host columns.
        if (radiusBeans == null) {
            throw new MediationException("No RadiusServers Present");
        }
        Row radRow = buildRadiusRow(device, radiusBeans);
        DataObject dataObj = new DataObject();
        dataObj.add(radRow);
        // the row holds the shared secret, so only the table names are logged
        Util.printLog("RadiusDO to configure is " + dataObj.getTableNames());
        ConfigOperation configOperation = new ConfigOperation("RadiusServerConfiguration",
                dataObj);
        return configOperation;
    }

    /**
     * This method is used to build the Row form given List of
     * RadiusBeans during RadiusPrimary and Secondary Config
     */
    static Row buildRadiusRow(Device device, List radiusBeans)
        throws MediationException {
        String radiusConfig = "RadiusServerConfiguration";
        String radTableName = "RadiusServerTable";

        // The running configuration is read only to match deletions against the current primary
        // and secondary hosts.
        DataObject dataObj = TemplateDataFetcher.fetch(device, radiusConfig);
        Util.printLog("RadiusDO from Symbol AP is " + dataObj);
        Row runningRadServerRow = dataObj.getFirstRow(radTableName);
        Row newRadservRow = new Row(radTableName);
        int size = radiusBeans.size();
        int i = 0;
        // The loop stops once both hostName and secHostName are present or the beans run out, so
        // at most two servers are taken and later beans are ignored.
        while ((i < size) && ((!newRadservRow.isColumnPresent("hostName"))
            || (!newRadservRow.isColumnPresent("secHostName")))) {
            RadiusBean radiusBean = (RadiusBean) radiusBeans.get(i);
            i++;
            if (radiusBean == null) {
                continue;
            }
            // Operation type 3 deletes: the IP is matched against the running primary first, then
            // the secondary, and the matched column is set to an empty string; an IP matching
            // neither is logged and skipped.
            if (radiusBean.getOperationType() == 3) {
                String tobeDeletedRadIP = radiusBean.getIPAddress();
                if (tobeDeletedRadIP == null) {
                    continue;
                }
                String columnTobeDeleted = null;

                if (tobeDeletedRadIP.equals(runningRadServerRow.getString("hostName"))) {
                    columnTobeDeleted = "hostName";
                } else if (tobeDeletedRadIP.equals(runningRadServerRow.getString("secHostName"))) {
                    columnTobeDeleted = "secHostName";
                } else {
                    Util.printLog("RadiusServer " + tobeDeletedRadIP
                        + " not present,Skipping from Deletion");
                }
                if (columnTobeDeleted != null) {
                    newRadservRow.set(columnTobeDeleted, "");
                }
            } else {
                // Added servers fill hostName first and secHostName next. Example: beans add A
                // then add B give hostName A and secHostName B. A deletion that already set
                // hostName to an empty string also pushes the next add to secHostName.
                String IPColumn = "hostName";
                if (newRadservRow.getString(IPColumn) != null) {
                    IPColumn = "secHostName";
                }
                newRadservRow.set(IPColumn, radiusBean.getIPAddress());

                if (radiusBean.getAuthPort() > 0) {
                    int authPort = 1;
                    int port = radiusBean.getAuthPort();
                    // Only ports 1812 and 1645 are accepted; 1812 is written as 1 and 1645 as 2,
                    // the reverse of the decoding in parseRadiusBeans.
                    if ((port != 1645) && (port != 1812)) {
                        throw new MediationException(
                            "AuthPort " + port + " not supported by the Symbol AP. Supported Ports are 1812 & 1645");
                    }
                    if (radiusBean.getAuthPort() == 1645) {
                        authPort = 2;
                    }
                    newRadservRow.set("authPort", authPort);
                }
                // Timeout and retries are written only when positive. Both servers share the
                // single row's authPort, timeOut, key and retries columns, so a second added bean
                // overwrites the first one's values.
                if (radiusBean.getTimeout() > 0) {
                    newRadservRow.set("timeOut", radiusBean.getTimeout());
                }
                newRadservRow.set("key", radiusBean.getSecretKey());
                if (radiusBean.getRetries() > 0) {
                    newRadservRow.set("retries", radiusBean.getRetries());
                }
            }
        }
        return newRadservRow;
    }

    public static List fetchRadiusBeans(Device device) throws MediationException {
        DataObject dataObj = TemplateDataFetcher.fetch(device,
                "RadiusServerConfiguration");
        return parseRadiusBeans(dataObj);
    }
    
    static List parseRadiusBeans(DataObject dataObj) {
        String radTableName = "RadiusServerTable";
        String IPColumnName = "hostName";
        List radiusBeansList = new ArrayList(10);
        //Primary and secondary servers are read from separate columns of the first row
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                IPColumnName = "secHostName";
            }
            Row runningRadServerRow = dataObj.getFirstRow(radTableName);
            String ip = runningRadServerRow.getString(IPColumnName);
            if ((ip == null) || (ip.trim().length() == 0) || (ip.trim().equals("0.0.0.0"))) {
                continue;
            }
            RadiusBean radBean = new RadiusBean();
            radBean.setIPAddress(ip);
            radiusBeansList.add(radBean);

            int authPort = 1812;
            // authPort code 2 decodes to 1645 and any other code to 1812; because ports, timeout
            // and retries come from shared columns, both returned beans carry the same values.
            int port = runningRadServerRow.getInt("authPort");
            if (port == 2) {
                authPort = 1645;
            }
            radBean.setAuthPort(authPort);

            int timeout = runningRadServerRow.getInt("timeOut");
            radBean.setTimeout(timeout);

            int retries = runningRadServerRow.getInt("retries");
            radBean.setRetries(retries);
        }
        return radiusBeansList;
    }

    public ConfigOperation configureServices(Device device,ServicesBean servicesBean)
        throws MediationException {

        DataObject dataObj = new DataObject();
        // The bean's own row is sent unchanged as the single ServicesConfigurationTemplate row.
        dataObj.addRow((Row) servicesBean.getData());
        return new ConfigOperation("ServicesConfigurationTemplate", dataObj);
    }


    
 private List fetchServicesBeans(Device device) throws MediationException {
     List servicesbeans = new ArrayList(3);
     String serviceTemplateName = "ServicesConfigurationTemplate";
     DataObject servicesDO = TemplateDataFetcher.fetch(device, serviceTemplateName);
     Util.printLog("Services dataObj : " + servicesDO);

     Row servicesRow = servicesDO.getFirstRow("ServicesTable");
     // NTPEnable is set to true only when the NTP server address is non-empty; otherwise the
     // column is left as fetched.
     if (servicesRow.isColumnPresent("NTPServerAddress")) {
         String serverAddress = servicesRow.getString("NTPServerAddress");
         if (serverAddress.length() != 0) {
             servicesRow.set("NTPEnable", true);
         }
     }
     ServicesBean serviceBean = new ServicesBean(servicesRow);
     servicesbeans.add(serviceBean);
     return servicesbeans;
 }
    
    
    public ConfigOperation configureExpress(Device device, ExpressBean expressBean)
        throws MediationException {

        DataObject dataObj = new DataObject();
        // The bean's own row is sent unchanged as the single ExpressBeanConfigTemplate row.
        dataObj.addRow((Row) expressBean.getData());
        return new ConfigOperation("ExpressBeanConfigTemplate", dataObj);
    }
    
    private List fetchExpressBeans(Device device) throws MediationException {
        List expressbeans = new ArrayList(3);
        DataObject systemDO = TemplateDataFetcher.fetch(device, "ExpressBeanConfigTemplate");

        Util.printLog("systemDO is : " + systemDO);
        Row systemrow = systemDO.getFirstRow("ExpressBeanTable");

        String sysUpTime = systemrow.getString("sysUpTime");
        // An uptime string without a day field gets a leading zero-day part so the pattern's four
        // groups always match. Example: "2 hours, 3 minutes, 4 seconds." becomes "0 day, 2 hours,
        // 3 minutes, 4 seconds.".
        if (sysUpTime.indexOf("day") == -1) {
            sysUpTime = "0 day, " + sysUpTime;
        }
        // The pattern captures the day, hour, minute and second fields and expects a trailing dot;
        // the converted result replaces sysUpTime in the row given to ExpressBean.
        sysUpTime = ConfigLoader.getSplittedToSecs(sysUpTime,
                "(.*)day[s]?,\\s+(.*)hour[s]?,\\s+(.*)minute[s]?,\\s+(.*)second[s]?.");
        systemrow.set("sysUpTime", sysUpTime);
        expressbeans.add(new ExpressBean(systemrow));
        return expressbeans;
    }

 
}
