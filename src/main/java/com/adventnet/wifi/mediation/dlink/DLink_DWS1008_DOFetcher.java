package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.ACLBean;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataBean;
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
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.config.ConfigReader;
import com.adventnet.wifi.mediation.exception.AgentNotReachableException;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DLink_DWS1008_DOFetcher extends ConfigBase {

    /**
     * builds Radius server configuration related template
     * 
     * @param device
     * @param radiusBean RadiusBean
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildRadiusConfig(Device device, RadiusBean radiusBean)
             throws MediationException {
        List radiusBeanList = null;
        // The current server list is fetched only for deletes, because only the delete row needs
        // the device's existing server name.
        if (radiusBean.getOperationType() == 3) {
            radiusBeanList = fetchRadiusBeans(device);
        }
        String configTemplateName = "RadiusServerConfigurationTemplate";
        DataObject do1 = new DataObject();
        do1.add(buildRadiusRow(radiusBean, radiusBeanList));
        return new ConfigOperation(configTemplateName, do1);
    }

    /**
     * this is used to extract server name of radius bean to be deleted
     * 
     * @param radios RadiusBean
     * @param radiusBeans List
     * @return String
     */
    private static String resolveServerName(RadiusBean radios, List radiusBeans) {
        String serverName = new StringBuffer().append(radios.getIPAddress()).append(".").append(
                radios.getAuthPort()).append("_").append(radios.getAccountingPort()).toString();
        // Matching uses RadiusBean.equals; a bean found on the device supplies the name the device
        // really uses, and otherwise the built name is used.
        int index = radiusBeans.indexOf(radios);
        if (index != -1) {
            serverName = ((Row) ((RadiusBean) radiusBeans.get(index)).getAllData())
                    .getString("serverName");
        }
        return serverName;
    }

    /**
     * used to build row for radius bean
     * 
     * @param radios RadiusBean
     * @param radiusBeans List
     * @return Row
     */
    private static Row buildRadiusRow(RadiusBean radios, List radiusBeans) {
        Row row = null;
        if (radios.getOperationType() == 3) {
            row = new Row("DeleteRadiusTable");
            row.set("serverName", resolveServerName(radios, radiusBeans));
        } else {
            row = new Row("RadiusTable");
            row.copyValues((Row) radios.getData());
            // New or modified servers are always named with the built IP.auth_acct form,
            // overriding any serverName copied from the bean.
            row.set("serverName", new StringBuffer().append(radios.getIPAddress()).append(".")
                    .append(radios.getAuthPort()).append("_").append(radios.getAccountingPort())
                    .toString());
            row.setTableName("RadiusTable");
        }
        return row;
    }
    /**
     * builds and returns ConfigOperation of this type.
     * 
     * @param device Device
     * @param rb RadiusBeanList
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildRadiusListConfig(Device device, RadiusBeanList rb)
             throws MediationException {
        List radiusList = null;
        List list = rb.getRadiusBeanList();
        if (list == null) {
            return null;
        }

        DataObject do1 = new DataObject();
        for (int i = 0; i < list.size(); i++) {
            RadiusBean radios = (RadiusBean) list.get(i);
            // The device list is fetched lazily and once per call, only when at least one bean is
            // a delete; non-delete rows get a null list that buildRadiusRow never reads.
            if (radios.getOperationType() == 3) {
                if (radiusList == null) {
                    radiusList = fetchRadiusBeans(device);
                }
            }
            do1.add(buildRadiusRow(radios, radiusList));
        }
        ConfigOperation configOperation = new ConfigOperation(
                "RadiusServerConfigurationTemplate", do1);
        return configOperation;
    }

   /** SSID configuration is not supported here
    * @param device
    * @param ss
    * @return null
    * @exception MediationException
    */
   public ConfigOperation buildSsidConfig(Device device, SSIDBean ss)
            throws MediationException{

       return null;
   }

    /**
     * builds ACL Configuration
     * 
     * @param device
     * @param ab ACLBean
     * @return null as this is not supported here
     * @exception MediationException
     */
    public ConfigOperation buildAclConfig(Device device, ACLBean ab)
            throws MediationException {
        return null;
    }

    /**
     * builds Vlan configuration.
     * 
     * @param device Device
     * @param vb VLANBean
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildVlanConfig(Device device, VLANBean vb)
            throws MediationException {
        Row vl = ((Row) vb.getAllData());

        String tableName = "VLANTable";
        if (vb.getOperationType() == 3) {
            tableName = "VLANDeleteTable";
        }
        Row row = new Row(tableName);
        row.copyValues(vl);
        DataObject do1 = new DataObject();
        do1.add(row);
        ConfigOperation configOperation = new ConfigOperation(
                "VLANConfigurationTemplate", do1);
        return configOperation;
    }

    /**
     * builds RadioProfile configuration
     * 
     * @param device Device
     * @param radioBean RadioBean
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildRadioConfig(Device device, RadioBean radioBean)
             throws MediationException {

        return RadioProfileOps.buildRadioConfig(device, radioBean);
    }

    /**
     * for building express configuration
     * 
     * @param device Device
     * @param expressBean ExpressBean
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildExpressConfig(Device device,
            ExpressBean expressBean) throws MediationException {
        Row data = (Row) expressBean.getData();
        String configTemplateName = "ExpressBeanTemplate";

        DataObject expresDO = new DataObject();
        expresDO.add(data);

        ConfigOperation configOperation = new ConfigOperation(
                configTemplateName, expresDO);
        return configOperation;
    }

    /**
     * fetches beans of a particular bean type from the device
     * 
     * @param device Device
     * @param beanType int the type of AbstractBean getting fetched.
     * @return AbstractBean[]
     * @exception MediationException
     */
    public AbstractBean[] fetchBeans(Device device, int beanType)
            throws MediationException {

        List beans = null;
        if (beanType == 1) {
            beans =  RadioProfileOps.fetchRadioBeans(device);
        } else if (beanType == 7) {
            beans = fetchExpressBeans(device);
        } else if (beanType == 9) {
            beans = fetchSystemBeans(device);
        } else if (beanType == 10) {
            beans = fetchServicesBeans(device);
        } else if (beanType == 2) {
            beans = fetchRadiusBeans(device);
        } else if (beanType == 5) {
            beans = fetchVlanBeans(device);
        } else if (beanType == 6) {
            beans = fetchMobileClients(device);
        } else if (beanType == 3) {
            beans = SSIDProfileOps.fetchSsidBeans(device);
        }
        return Util.returnAsArray(beans);
    }

   /** this fetches the DataCollectionBean from device
     * @param device
     * @param beanType
     * @return DataCollectionBean as bean array
     * @exception MediationException
     */
   public AbstractBean[] fetchDataCollectionBeans(Device device, int beanType)
           throws MediationException{
       List collectionBeans = null;

        collectionBeans = fetchDataCollection(device);
        return Util.returnAsArray(collectionBeans);
    }
    /**
     * not supported here
     * 
     * @param device Device
     * @param firmwareBean FirmwareBean
     * @return null
     * @exception MediationException
     */
    public ConfigOperation buildFirmwareConfig(Device device,
            FirmwareBean firmwareBean) throws MediationException {
        // no firm ware configuration in this device. not supported
        return null;
    }

    /**
     * used to get the firmware version
     * 
     * @param device
     * @return the firmware version of the device
     * @exception MediationException
     */
    public String fetchFirmwareVersion(Device device) throws MediationException {
        String configTemplateName = "FirmwareVersionTemplate";

        DataObject do1 = new DataObject();
        DataObject resultDO = ConfigReader.fetch(device,
                configTemplateName, do1);
        String ret = "Not Available";
        Row versionRow = resultDO.getFirstRow("FirmareVersionTable");
        if (versionRow != null) {
	    ret = versionRow.getAsString("version");
	    if (ret != null) {
		ret = ret.trim();
	    }
	}
        return ret;
    }

    /**
     * not supported here
     * 
     * @param device Device
     * @param firmwareBean FirmwareBean
     * @param tftpServer String
     * @param configResult ConfigResult
     * @return int given always -1;
     * @exception AgentNotReachableException
     * @exception MediationException
     */
    public int upgradeFirmware(Device device, FirmwareBean firmwareBean,
            String tftpServer, ConfigResult configResult)
            throws AgentNotReachableException, MediationException {
        // no firm ware configuration in this device. not supported
        return -1;
    }

    /**
     * fetch default beans from the device
     * 
     * @param device
     * @return null
     * @exception MediationException
     */
    public List fetchDefaultBeans(Device device) throws MediationException {
        // no default beans to fetch
        return null;
    }

    /**
     * this is used to fetch system beans
     * 
     * @param device
     * @return List
     * @exception MediationException
     */
    private List fetchSystemBeans(Device device) throws MediationException {

        Row systemRow = new Row("SystemTable");
        List systemBeans = new ArrayList(3);

        DataObject resultDO = new DataObject();
        Row systemTab = new Row("SystemTable");
        resultDO.add(systemTab);

        DataObject result = ConfigReader.fetch(device, "SystemFetchTemplate", resultDO);

        Row row = result.getFirstRow("SystemTable");
        if (row != null) {
            systemRow.set("sysLocation", row.getString("sysLocation"));
            systemRow.set("sysUpTime", parseUptime(row.getString("sysUpTime")));

            systemRow.set("macAddress", row.get("macAddress"));
            systemRow.set("sysName", row.get("sysName"));
            systemRow.set("model", row.get("model"));
        }
        // set firmware version
        systemRow.set("firmwareVersion", fetchFirmwareVersion(device));

        DataBean sysBean = new DataBean(systemRow);
        systemBeans.add(sysBean);
        return systemBeans;
    }

    /**
     * this is used to parse the value of upTime to millisecond format
     * 
     * @param upTime String as found in the CLI
     * @return long Uptime in millisecond
     */
    private static long parseUptime(String upTime) {
        long uptime = 0;
        // Expects text such as "3 days 04:05:06"; with no "days" the regex fails, both parts stay
        // null and the result is 0.
        String regex = "(.*?)days(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(upTime);
        String dayStr = null, timeStr = null;
        if (matcher.find()) {
            dayStr = matcher.group(1);
            timeStr = matcher.group(2);
        }
        if (dayStr != null) {
            dayStr = dayStr.trim();
            int day = Integer.parseInt(dayStr);
            // 86400000*values ::: this value is
            // 24*60*60*1000
            uptime = uptime + 24L * 60 * 60 * 1000 * day;
        }
        if (timeStr != null) {
            timeStr = timeStr.trim();
            StringTokenizer strToken = new StringTokenizer(timeStr, ":");
            // The tokens are read as hours, minutes and seconds, weighted 3600000, 60000 and 1000
            // ms; example "04:05:06" gives 14706000.
            int index = 2;
            while (strToken.hasMoreTokens()) {
                String str = strToken.nextToken();
                str = str.trim();
                // 60^index seconds, in milliseconds
                int powerValue = (int) StrictMath.pow(60, index);
                // powerValue*1000*token is computed in int before the cast, so an hour field of
                // about 597 or more overflows.
                uptime = uptime + (long) (powerValue * 1000 * Integer.parseInt(str));
                index--;
            }
        }
        return uptime;
    }

    /**
     * this is used to fetch express bean
     * 
     * @param device
     * @return List
     * @exception MediationException
     */
    private static List fetchExpressBeans(Device device) throws MediationException {

        List expressBeans = new ArrayList(3);
        ExpressBean eb = fetchExpressBean(device);
        if (eb != null) {
            expressBeans.add(eb);
        }
        return expressBeans;
    }

    /**
     * this is used to fetch express bean
     * 
     * @param device
     * @return ExpressBean
     * @exception MediationException
     */
    private static ExpressBean fetchExpressBean(Device device)
                    throws MediationException {

        String configTemplateName = "ExpressBeanFetchTemplate";
        DataObject do1 = new DataObject();
        do1.add(new Row("ExpressBeanTable"));

        ConfigResult record = ConfigExecutor.execute(device, configTemplateName, do1);
        int status = record.getStatus();
        // A non-zero status gives null, which fetchExpressBeans turns into an empty list.
        if (status != 0) {
            return null;
        }
        DataObject expressDO = ConfigReader.parse(device, configTemplateName, record);
        Util.printLog("ExpressDO is " + expressDO);
        Row system = expressDO.getFirstRow("SystemTable");
        if (system == null) {
            system = new Row("SystemTable");
        }
        setIpAddress(system, expressDO);
        setGateway(system, expressDO);
        setDnsServer(system, expressDO);

        // dhcpEnable defaults to false when the device output did not carry it.
        if (!system.isColumnPresent("dhcpEnable")) {
            system.set("dhcpEnable", false);
        }
        // The row is renamed so that the bean's data matches the table used by
        // ExpressBeanTemplate.
        system.setTableName("ExpressBeanTable");
        return new ExpressBean(system);

    }
    /**
     * sets the dns server, preferring the primary entry
     *
     * @param system
     * @param expressDO
     */
    private static void setDnsServer(Row system, DataObject expressDO) {
        String dnsServer = null;
        Collection dnsCollection = expressDO.getRows("DNSTable");
        int size = dnsCollection.size();
        // Scanning backwards means that among several primary entries the first one wins.
        for (int index = size - 1; index >= 0; index--) {
            Row dnsRow = (Row) ((List) dnsCollection).get(index);
            String value = dnsRow.getString("IP Address");
            // Type is read without a null check, so a DNS row with no Type column would throw.
            if (dnsRow.getString("Type").equalsIgnoreCase("primary")) {
                dnsServer = value;
            }
        }
        // With no primary entry the last DNS row is used; with no DNS rows the value is set to
        // null.
        if (dnsServer == null) {
            Row dnsRow = expressDO.getLastRow("DNSTable");
            if (dnsRow != null) {
                dnsServer = dnsRow.getString("IP Address");
            }
        }
        system.set("dnsServer", dnsServer);
    }
    /**
     * sets the gateway ip
     *
     * @param system
     * @param expressDO
     */
    private static void setGateway(Row system, DataObject expressDO) {
        Row row = expressDO.getFirstRow("GatewayTable");
        if (row == null) {
            return;
        }
        system.set("gatewayIP", row.getString("Gateway"));
    }

    /**
     * sets the ip address and subnet mask of the interface on VLAN 1
     *
     * @param system
     * @param expressDO
     */
    private static void setIpAddress(Row system, DataObject expressDO) {
        Collection colls = expressDO.getRows("InterfaceTable");
        Iterator it = colls.iterator();
        while (it.hasNext()) {
            Row ip = (Row) it.next();
            int vlanId = ip.getInt("VLAN");
            // Only the interface on VLAN 1 supplies the address and mask; with none found both
            // stay unset.
            if (vlanId != 1) {
                continue;
            }
            String ipAddress = ip.getString("Address");
             String subnetMask = ip.getString("Mask");
            system.set("ipAddress", ipAddress);
            system.set("subnetMask", subnetMask);
            break;
        }
    }

    /**
     * returns the enable command
     * @param device
     * @return cmd
     */
    public String getEnableCommand(Device device) {
        return "enable\r";
    }

    /**
     *
     * @param device
     * @return DataObject
     * @exception MediationException
     */
    public static DataObject fetchApStatus(Device device)
            throws MediationException {
        String configTemplateName = "APStatusTemplate";
        DataObject do1 = new DataObject();
        Row row = new Row("APStatusTable");

        do1.add(row);
        DataObject objectResult = ConfigReader.fetch(device,
                configTemplateName, do1);

        // splits manufacturer data to different columns.
        List portRows = objectResult.getRows("Port");
        for (int i = 0; i < portRows.size(); i++) {
            Row portRow = (Row) portRows.get(i);
            splitManufacturer(portRow);
        }

        Util.printLog("DataObject is " + objectResult);
        return objectResult;
    }

    /**
     *
     * @param row
     */
    private static void splitManufacturer(Row row) {
        // splits the manufacturer column into vendor and name.
        List columns = row.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            String column = (String) columns.get(i);

            // Only the first "manufac" column is handled, since a failed match returns at once;
            // the regex runs on the column name, not on its value.
            if (column.startsWith("manufac")) {
                String value = row.getAsString(column);
                row.remove(column);

                // Ex : manufac DLINK Cooperation, Model:AP"
                String regex = "(.*?)\\s+(.*?),(.*)";// first group
                // contains "manufac".
                Matcher matcher = Pattern.compile(regex).matcher(column);
                if (!matcher.find()) {
                    return;
                }

                String temp = matcher.group(2);
                if (temp != null) {
                    temp = temp.trim();
                    row.set("vendor", temp);
                }
                temp = matcher.group(3);
                if (temp != null) {
                    // name is set to the whole column value, not to the third group; the group
                    // only decides whether the column is set.
                    row.set("name", value);
                }
            }
        }
        return;
    }

    /**
     *
     * @param device
     * @return DataObject
     * @exception MediationException
     */
    public static DataObject fetchApStatusTerse(Device device)
            throws MediationException {
        String tempName = "APStatusTerseTemplate";
        DataObject inputDO = new DataObject();
        inputDO.add(new Row("APStatusTerseTable"));

        DataObject resultDO = ConfigReader.fetch(device, tempName, inputDO);
        // splits the flag column and converts the uptime to milliseconds
        List apDetails = resultDO.getRows("APDetails");
        for (int i = 0; i < apDetails.size(); i++) {
            Row row = (Row) apDetails.get(i);
            splitFlags(row);
            String upTimeStr = row.getString("sysUpTime");
            // Converts the terse form, for example "2d3h4m5s", to "2 days 3:4:5" so that
            // parseUptime can read it.
            upTimeStr = upTimeStr.replaceFirst("h", ":").replaceFirst("m", ":").replaceFirst("s", "")
                    .replaceFirst("d", " days ");
            long upTime = parseUptime(upTimeStr);
            row.set("sysUpTime", upTime);
        }
        Util.printLog("DataObject is " + resultDO);
        return resultDO;
    }

    /**
     *
     * @param row
     */
    private static void splitFlags(Row row) {

        String flag = row.getString("flag");
        String regex = "(.*?)-(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(flag);
        // The defaults are overwritten whenever the regex matches, since both groups of
        // "(.*?)-(.*)" always participate and are never null.
        String[] flagAc = new String[] { "opStatus", "security" };
        if (!matcher.find()) {
            return;
        }
        if (null != matcher.group(1)) {
            flagAc[0] = (matcher.group(1)).trim();
        }
        if (null != matcher.group(2)) {
            flagAc[1] = (matcher.group(2)).trim();
        }
        if (flagAc[0] == null || flagAc[1] == null) {
            return;
        }
        mapFlagCodes(flagAc, row);
    }

    /**
     *
     * @param flagAc
     * @param row
     */
    private static void mapFlagCodes(String[] flagAc, Row row) {
        String[] colName = { "opStatus", "security" };
        // Example: an opStatus code "b" maps to 1 and a security code "u" maps to 2; an unknown
        // code leaves that column unset.
        String[] flagCom1 = { "o", "b", "d", "c", "f" }, flagCom2 = {
                "i", "e", "u" }, currentFlagCom = flagCom1;
        int[] number = { 0, 1, 2, 3, 4 };
        for (int i = 0; i < colName.length; i++) {
            for (int j = 0; j < currentFlagCom.length; j++) {
                if (flagAc[i].equalsIgnoreCase(currentFlagCom[j])) {
                    row.set(colName[i], number[j]);
                    break;
                }
            }
            // The first column is matched against the first code list, and every later column
            // against the second list.
            currentFlagCom = flagCom2;
        }
    }

    /**
     *
     * @param device
     * @return DataObject
     * @exception MediationException
     */
    public static DataObject fetchApDetails(Device device)
                        throws MediationException {
        DataObject statusDO = fetchApStatus(device);
        DataObject inputDO2 = fetchApStatusTerse(device);
        List apDetails = inputDO2.getRows("APDetails");
        for (int i = 0; i < apDetails.size(); i++) {
            Row row = (Row) apDetails.get(i);
            // rows without a macAddress are dropped
            String macAddr = row.getString("macAddress");
            // The row is removed and i stepped back, but the merge below still runs on the removed
            // row.
            if (macAddr == null || macAddr.trim().length() == 0) {
                apDetails.remove(row);
                i--;
            }
            mergeRelatedRow(row, statusDO, "Port");
        }
        return inputDO2;
    }

    /**
     * this is used to fetch port details
     *
     * @param device
     * @return DataObject ;
     * @exception MediationException
     */
    public static DataObject fetchPortDetails(Device device)
            throws MediationException {
        String templateName = "PortDetailsTemplate";
        DataObject inputDO = new DataObject();

        DataObject resultDO = ConfigReader.fetch(device, templateName, inputDO);
        List allRows = resultDO.getRows("PortDetailsTable");
        for (int i = 0; i < allRows.size(); i++) {
            Row row = (Row) allRows.get(i);
            splitSpeedAndDuplex(row, "speedAndDuplex");
            splitSpeedAndDuplex(row, "actualSpeedAndDuplex");
            // Copies in the first PortPOETable row related to this port; that table is dropped
            // afterward so that only the merged port rows remain.
            mergeRelatedRow(row, resultDO, "PortPOETable");
        }
        resultDO.removeTable("PortPOETable");
        return resultDO;
    }

    /**
     *
     * @param row
     * @param rowName
     */
    private static void splitSpeedAndDuplex(Row row, String rowName) {
        String speedColumn = "speed", duplexColumn = "duplex";
        if ("actualSpeedAndDuplex".equals(rowName)) {
            speedColumn = "actualSpeed";
            duplexColumn = "actualDuplex";
        }
        String speedAndDup = row.getString(rowName);
        // A missing column leaves the row untouched; otherwise the combined column is always
        // removed, even when it cannot be split.
        if (speedAndDup == null) {
            return; // no need to change
        }
        String regex = "(.*?)/(.*)";
        Matcher matcher = Pattern.compile(regex).matcher(speedAndDup);
        row.remove(rowName);

        if (!matcher.find()) {
            // A single value of "auto" maps to speed 0 and duplex -1; any other unsplittable value
            // just drops the column.
            if ("auto".equals(speedAndDup)) {
                row.set(speedColumn, 0);
                row.set(duplexColumn, -1);
            }
            return;
        } // this means that just one value has come

        if (null != matcher.group(1)) {
            int speedValue = Integer.parseInt(matcher.group(1).trim());
            row.set(speedColumn, speedValue);
        }
        if (null != matcher.group(2)) {
            int duplex = 0;
            // Only "full" gives duplex 1; any other text after the slash gives 0.
            if ((matcher.group(2)).trim().equals("full")) {
                duplex = 1;
            }
            row.set(duplexColumn, duplex);
        }
    }

    /**
     * merges two related rows in a dataobject
     *
     * @param objectRow Row
     * @param objectDO DataObject second row added to this dataobject to the objectRow 
     * @param relatedTable String name of the related table
     */
    private static void mergeRelatedRow(Row objectRow, DataObject objectDO, String relatedTable) {
        List relatedRows = objectDO.getRows(relatedTable, objectRow);
        if (relatedRows == null || relatedRows.isEmpty()) {
            return; // no need to do anything.
        }
        Row tempRow = (Row) relatedRows.get(0);
        objectRow.copyValues(tempRow);
        return;
    }
    /**builds Services configuration for snmp
     * @param device
     * @param servBean ServicesBean
     * @return ConfigOperation
     * @exception MediationException
     */
    public ConfigOperation buildServicesConfig(Device device,
            ServicesBean servBean) throws MediationException {
        DataObject inputDO = new DataObject();

        Row snmpRow = (Row) servBean.getData();

        inputDO.addRow(snmpRow);

        DataObject resultDO = fetchServicesData(device, null);
        // The device's trap id for the default profile is fetched before configuring, and "1" is
        // used when none is reported.
        String trapId = findDefaultTrapId(resultDO);
        if (trapId == null) {
            trapId = "1"; // default trap id.
        }
        snmpRow.set("trapId", trapId);
        return new ConfigOperation("ServicesConfigurationTemplate", inputDO);
    }

    /**
     * fetches service beans like dns,snmp.
     *
     * @param device Device
     * @return List
     * @exception MediationException
     */
    private List fetchServicesBeans(Device device) throws MediationException {

        List servicesBeans = new ArrayList(5);
        ServicesBean servBean = new ServicesBean();

        DataObject inputDO = new DataObject();
        inputDO.add(new Row("DefaultTable"));
        inputDO.add(new Row("TrapTable"));

        DataObject resultDO = fetchServicesData(device, inputDO);

        applySnmpCommunities(servBean, resultDO);
        Row row = resultDO.getFirstRow("NTPTable");
        if (null != row) { // ntp address available.
            if (row.isColumnPresent("NTPAddress")) {
                String ip = row.getAsString("NTPAddress");
                servBean.setNTPServerAddress(ip);
            }
            // This assumes NTPStatusTable is present whenever NTPTable is, because row is not
            // null-checked again.
            row = resultDO.getFirstRow("NTPStatusTable");
            servBean.setNTPEnable(false); // initially set to false
            if (row.isColumnPresent("NTPStatus")) {
                boolean ntpstatus = row.getBoolean("NTPStatus");
                servBean.setNTPEnable(ntpstatus);
            }
        }
        row = resultDO.getFirstRow("TelnetTable");
        if (null != row) { // telnet status available.
            servBean.setTelnetEnable(false); // initially set to false
            if (row.isColumnPresent("telnetStatus")) { // default is disabled
                boolean telnetstatus = row.getBoolean("telnetStatus");
                servBean.setTelnetEnable(telnetstatus);
            }
        }

        // setting trap status.
        row = resultDO.getFirstRow("TrapStatusTable");
        if (null != row) { // trap status available.
            servBean.setTrapEnable(false); // initially set to false
            String profileType = row.getString("profileType");
            // Traps count as enabled only for the default profile with a non-zero send count.
            if ("default".equals(profileType)) {
                int sendTrapsCount = row.getInt("sendTrapsCount");
                if (sendTrapsCount != 0) {
                    servBean.setTrapEnable(true);
                }
            }
        }

        Collection rows = resultDO.getRows("SNMPEnableTable");
        // Starts as disabled; with several status rows the last one that has the column decides.
        servBean.setSNMPEnable(false);
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            row = (Row) iter.next();
            if (row.isColumnPresent("SNMPStatus")) {
                boolean snmpEnable = row.getBoolean("SNMPStatus");
                servBean.setSNMPEnable(snmpEnable);
            }
        }
        String trapId = findDefaultTrapId(resultDO);
        if (trapId != null) {
            String trapCommand = "TrapDetailsTemplate";
            DataObject inputTrapDO = new DataObject();
            Row inputRow = new Row("TrapDetailsTable");
            inputTrapDO.addRow(inputRow);
            inputRow.set("trapId", trapId);
            ConfigResult trapResult = ConfigExecutor.execute(device, trapCommand, inputTrapDO);
            DataObject trapDO = ConfigReader.parse(device, trapCommand, trapResult);
            applyTrapTargets(servBean, trapDO);
        }
        servicesBeans.add(servBean);
        Util.printLog("Service Bean is " + servBean);
        return servicesBeans;
    }

    /**
     * sets the community names to snmp bean
     *
     * @param servBean ServicesBean
     * @param resultDO DataObject
     */
    private static void applySnmpCommunities(ServicesBean servBean, DataObject resultDO) {
        Row populatedRow;

        List snmpRows = resultDO.getRows("SNMPTable");
        for (int i = 0; i < snmpRows.size(); i++) { // gets all community names from
            // device.
            populatedRow = (Row) snmpRows.get(i);

            if ("read-write".equals(populatedRow.getString("commType"))) {
                servBean.setWriteCommunity(populatedRow.getString("commName"));
            }
            if ("read-only".equals(populatedRow.getString("commType"))) {
                servBean.setReadCommunity(populatedRow.getString("commName"));
            }
        }

        // With no read-only community the read-write one is used for reads as well.
        if (servBean.getReadCommunity() == null) {
            servBean.setReadCommunity(servBean.getWriteCommunity());
        }
    }

    /**
     * searches for the trap row having the default profile and returns its id.
     *
     * @param resultDO
     * @return the trap id, or null if none is found
     */
    private String findDefaultTrapId(DataObject resultDO) {
        List trapRows = resultDO.getRows("TrapIdTable");
        for (int i = 0; i < trapRows.size(); i++) {
            Row row = (Row) trapRows.get(i);
            if (row.isColumnPresent("id") && "default".equals(row.getString("profile"))) {
                return row.getAsString("id");
            }
        }
        return null;

    }

    /**
     * sets trap details to the given servicesbean.
     *
     * @param servBean ServicesBean
     * @param resultDO DataObject
     */
    private void applyTrapTargets(ServicesBean servBean, DataObject resultDO) {
        List trapList = resultDO.getRows("TrapDestTable");
        for (int i = 0; i < trapList.size(); i++) {
            String trapdest = ((Row) trapList.get(i)).getAsString("trapDest");
            // Each call overwrites the previous value, so the last destination and the last
            // community listed are the ones kept.
            servBean.setTrapDestination(trapdest);
        }

        List trapCommList = resultDO.getRows("TrapCommTable");
        for (int i = 0; i < trapCommList.size(); i++) {
            String trapcomm = ((Row) trapCommList.get(i)).getAsString("community");
            servBean.setTrapCommunity(trapcomm);
        }

    }

    private DataObject fetchServicesData(Device device, DataObject inputDO) throws MediationException {

        // With no input, only TrapTable is requested, which is enough for findDefaultTrapId.
        if (inputDO == null) {
            inputDO = new DataObject();
            inputDO.add(new Row("TrapTable"));
        }
        String tempName = "GetServiceTemplate";

        ConfigResult result = ConfigExecutor.execute(device, tempName, inputDO);
        DataObject resultDO = ConfigReader.parse(device, tempName, result);

        Util.printLog("servicesDO is : " + resultDO);
        return resultDO;
    }

    /**
     * build radius beans here
     *
     * @param device Device
     * @return List
     * @exception MediationException
     */
    private List fetchRadiusBeans(Device device) throws MediationException {
        List radiusList = new ArrayList(5);

        String tempName = "RadiusServerFetchTemplate";
        DataObject inputDO = new DataObject();
        DataObject resultDO = ConfigReader.fetch(device, tempName, inputDO);

        Util.printLog("RadiusServer DO is " + resultDO);
        List rows = resultDO.getRows("RadiusTable");
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            RadiusBean newBean = new RadiusBean(row);
            // Duplicate rows, as judged by RadiusBean.equals, are kept only once.
            if (!radiusList.contains(newBean)) {
                radiusList.add(newBean);
            }
        }
        return radiusList;
    }
    /**
     * build ConfigOperation using DataObject
     *
     * @param device Device
     * @param inputDO DataObject
     * @return ConfigOperation
     */
    public static ConfigOperation buildPortConfig(Device device, DataObject inputDO) {

        Row portBeanRow = inputDO.getFirstRow("PortDetailsTable");
        Row portConfigRow = new Row("PortConfigurationTable");
        portConfigRow.copyValues(portBeanRow);
        // Without a type column the port row is sent as copied, with no network index or device
        // type.
        if (portBeanRow.isColumnPresent("type")) {
            portConfigRow.set("networkPortIndex", portConfigRow.get("index"));
            int type = portBeanRow.getInt("type");
            String devType = null;
            if (type == 1) { // means this port is connected to access point.
                devType = "ap";
                portConfigRow.set("model", "dwl-8220ap");
                boolean poePsuStatus = true;
                if (portBeanRow.isColumnPresent("poeStatus")) {
                    poePsuStatus = portBeanRow.getBoolean("poeStatus");
                    // This removes poeStatus from the caller's input row; portConfigRow copied it
                    // earlier, so it still carries the column too.
                    portBeanRow.remove("poeStatus");
                }
                portConfigRow.set("apPOEStatus", poePsuStatus);
            } else if (type == 2) {
                devType = "wired-auth";
            }
            if (devType != null) {
                portConfigRow.set("devType", devType);
            }
        }

        inputDO = new DataObject();
        inputDO.add(portConfigRow);
        return new ConfigOperation("PortConfigurationTemplate", inputDO);
    }

    /**
     * Copies the given row into a VLANPortClearTable row of resultDO so the template clears that
     * port's current VLAN assignment.
     */
    private static void addVlanClearRow(DataObject resultDO, Row matchingRow) {
        Row vpRow = new Row("VLANPortClearTable");
        vpRow.copyValues(matchingRow);
        resultDO.add(vpRow);
    }

    /**
     * builds vlan port configuration.
     *
     * @param device Device
     * @param inputDO DataObject
     * @return ConfigOperation
     * @exception MediationException
     */
    public static ConfigOperation buildVlanPortConfig(Device device, DataObject inputDO)
            throws MediationException {
        DataObject resultDO = new DataObject();
        List rows = inputDO.getRows("VLANPortTable");
        List vlanRows = fetchVlanTable(device);
        for (int i = 0; i < rows.size(); i++) {
            Row vpRow = (Row) rows.get(i);
            // A delete only clears the given port row; no lookup of the current assignment is done
            // for it.
            if (vpRow.getInt("operationType") == 3) {
                addVlanClearRow(resultDO, vpRow);
                continue;
            }

            // fetchVlanTable returns port rows carrying their VLANID, so a match gives the VLAN
            // the port is on now.
            Row matchingRow = findMatchingPort(vlanRows, vpRow);
            if (matchingRow != null) {
                // Nothing is emitted when the port already has the requested VLAN.
                if (vpRow.getInt("VLANID") == matchingRow.getInt("VLANID")) {
                    continue; // as same vlan id is already set to this port.
                }
                // A port on a different VLAN is cleared from it before the new assignment row is
                // added, so the clear row comes first in resultDO.
                addVlanClearRow(resultDO, matchingRow);
            }
            Row row = new Row("VLANPortTable");
            row.copyValues(vpRow);
            resultDO.add(row);
        }
        return new ConfigOperation("VLANConfigurationTemplate", resultDO);
    }

    /**
     * find out a matching port in the given list
     *
     * @param vlanRows List
     * @param vpRow Row
     * @return Row
     */
    private static Row findMatchingPort(List vlanRows, Row vpRow) {
        int vpPort = vpRow.getInt("port");
        for (int i = 0; i < vlanRows.size(); i++) {
            Row row = (Row) vlanRows.get(i);
            int port = row.getInt("port");
            if (port == vpPort) {
                return row;
            }
        }
        return null;
    }

    /**
     * retrieve the vlan information of a device
     *
     * @param device Device
     * @return List
     * @exception MediationException
     */
    public static List fetchVlanTable(Device device) throws MediationException {
        DataObject resultDO = fetchVlanData(device);
        List fetchedRows = resultDO.getRows("VLANTable");
        // -1 marks that no VLAN header row has been seen yet; port rows that come before any
        // header keep VLANID -1 and VLANName null.
        int vlanId = -1; // set this to -1, to identify whether this is
        // assigned for the first time.
        String vlanName = null;
        for (int i = 0; i < fetchedRows.size(); i++) {
            Row userRow = (Row) fetchedRows.get(i);
            // The parsed table interleaves header rows (VLANID other than -1) with port rows
            // (VLANID -1); each port row inherits the last header's id and name.
            int tempId = userRow.getInt("VLANID");
            if (tempId != -1) {
                vlanId = tempId;
                vlanName = userRow.getString("VLANName");
                // Header rows are removed in place, and i is stepped back so that the row shifted
                // into this index is not skipped; the returned list holds only port rows.
                fetchedRows.remove(i); // remove row.
                i--; // index is reversed by one.
            } else {
                // set previous vlan id and name to this row
                userRow.set("VLANID", vlanId);
                userRow.set("VLANName", vlanName);
            }
        }
        return fetchedRows;
    }

    private static DataObject fetchVlanData(Device device) throws MediationException {
        List vlanList = new ArrayList(10);
        String tempName = "VLANTemplate";
        DataObject inputDO = new DataObject();
        DataObject resultDO = ConfigReader.fetch(device, tempName, inputDO);
        Util.printLog("VLANDO is " + resultDO);
        return resultDO;
    }

    /**
     * retrieves vlan information from the device
     *
     * @param device Device
     * @return List
     * @exception MediationException
     */
    public static List fetchVlanBeans(Device device) throws MediationException {
        List vlanList = new ArrayList(10);
        DataObject resultDO = fetchVlanData(device);
        List fetchedRows = resultDO.getRows("VLANTable");
        for (int i = 0; i < fetchedRows.size(); i++) {
            Row userRow = (Row) fetchedRows.get(i);
            // Unlike fetchVlanTable, only header rows (VLANID not -1) become beans here, and the
            // port rows are ignored.
            int tempId = userRow.getInt("VLANID");
            if (tempId != -1) {
                vlanList.add(new VLANBean(userRow));
            }
        }
        return vlanList;
    }
    /**
     * FETCH USERS FROM THIS DEVICE.
     *
     * @param device
     * @return List
     * @exception MediationException
     */
    public static List fetchUsers(Device device) throws MediationException {
        return fetchUserRows(device, "UserTable");
    }

    /**
     * fetches the user group details from the device
     *
     * @param device
     * @return List
     * @exception MediationException
     */
    public static List fetchUserGroups(Device device) throws MediationException {
        return fetchUserRows(device, "UserGroupTable");
    }

    /**
     * fetches the DataObject having user details like username,password etc
     *
     * @param device Device
     * @return List of rows containing the user details like expiry time etc
     * @exception MediationException
     */
    private static List fetchUserRows(Device device, String tableName) throws MediationException {
        String configTemplateName = "GetUserDetailsTemplate";
        DataObject do1 = new DataObject();
        do1.addRow(new Row(tableName));

        ConfigResult configResult = ConfigExecutor.execute(device, configTemplateName, do1);
        DataObject resultDO = ConfigReader.parse(device, configTemplateName, configResult);
        Util.printLog("ResultDO is ::: " + resultDO);
        List userList = resultDO.getRows(tableName);

        // This is to change the string form of startDate and endDate to long
        // form.
        String colNames[] = { "startDate", "endDate" };
        for (int i = 0; i < userList.size(); i++) {
            Row row = (Row) userList.get(i);
            for (int j = 0; j < colNames.length; j++) {
                if (row.isColumnPresent(colNames[j])) {
                    String dateString = row.getString(colNames[j]);
                    parseDateField(dateString, row, colNames[j]);
                }
            }
        }
        return userList;
    }

    /**
     * parse the date string to long value based on format string
     *
     * @param dateString String
     * @param row Row
     * @param colName
     */
    private static void parseDateField(String dateString, Row row, String colName) {
        // Two-digit year with minutes precision, parsed in the default time zone; example
        // "09/03/15-14:30".
        String formatStr = "yy/MM/dd-HH:mm";
        // On a parse failure the column is set to -1 rather than left as text, so readers always
        // get a long.
        long startDate = -1;
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        try {
            Date date = format.parse(dateString);
            startDate = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        row.set(colName, startDate);
    }

    /**
     * builds the user delete configuration.
     *
     * @param device the device implementing DLink_DWS_1008 device.
     * @param inputDO This has row(s) of the type UserTable
     * @return returns the built ConfigOperation.
     * @exception MediationException If any exception occurs while fetching users/building the configuration.
     *
     */
    public static ConfigOperation buildUserDeleteConfig(Device device, DataObject inputDO)
            throws MediationException {
        DataObject delDO = new DataObject();
        List userList = inputDO.getRows("UserTable");
        submitUserChanges(delDO, userList, "UserDeleteTable", device);
        return new ConfigOperation("UserConfigurationTemplate", delDO);
    }

    /**
     * builds User Group Deletion DataObject.
     *
     * @param device Device to which config is to be done
     * @param inputDO input to the operation
     * @return the Configuration Operation
     * @exception MediationException related to deleting of user group
     *
     */
    public static ConfigOperation buildUserGroupDeleteConfig(Device device,
            DataObject inputDO) throws MediationException {

        DataObject delDO = new DataObject();
        List userList = inputDO.getRows("UserGroupTable");
        submitUserChanges(delDO, userList, "UserGroupDeleteTable", device);
        return new ConfigOperation("UserGroupConfigurationTemplate", delDO);
    }

    /**
     * Use this method either to add or modify the users
     *
     * @param delDO
     * @param userList
     * @param tableName
     * @param device the device on which the clearing of added entries is executed
     * @exception MediationException
     */
    private static void submitUserChanges(DataObject delDO, List userList, String tableName, Device device)
            throws MediationException {
        String groupName = "userName";
        String templateName = "UserConfigurationTemplate";
        // Only the group delete table switches to the groupName key and the group template; any
        // other table name uses the user settings.
        if ("UserGroupDeleteTable".equals(tableName)) {
            groupName = "groupName";
            templateName = "UserGroupConfigurationTemplate";
        }
        DataObject deleteFromRelated = null;
        for (int i = 0; i < userList.size(); i++) {
            Row userRow = (Row) userList.get(i);

            // operationType is checked for presence only in this test; the next test calls getInt
            // on it unguarded.
            if (userRow.isColumnPresent("operationType")
                    && userRow.getInt("operationType") == 3) {
                addNamedRow(delDO, userRow, tableName, groupName);
                continue;
            }
            // For operation type 1 the named entry is also collected for a clear that runs on the
            // device right away, before the returned operation is executed.
            if (userRow.getInt("operationType") == 1) {
                if (deleteFromRelated == null) {
                    deleteFromRelated = new DataObject();
                }
                addNamedRow(deleteFromRelated, userRow, tableName, groupName);
            }
            addUserActionRow(delDO, userRow);
        }
        // entries being added are first cleared on the device here.
        if (deleteFromRelated != null) {
            ConfigOperation deleteOp = new ConfigOperation(
                    templateName, deleteFromRelated);
            // This runs as a side effect while the operation is being built, not when the caller
            // executes the returned ConfigOperation.
            ConfigExecutor.executeOperation(deleteOp, device);
        }
    }

    /**
     * Adds a row of type tableName which have group/user Name
     *
     * @param delDO DataObject to which rows has to be added
     * @param userRow userrow which will be added
     * @param tableName name of the table into which row has to be added
     * @param groupName name used to identify an group like "userName" for users and
     * "groupName" for groups.
     */
    private static void addNamedRow(DataObject delDO, Row userRow, String tableName,
            String groupName) {
        Row rowToAdd = new Row(tableName);
        rowToAdd.set(groupName, userRow.getString(groupName));
        delDO.addRow(rowToAdd);
    }

    /**
     * Adds the given row along with action based. For example if the userRow has username has only
     * one field that with value then it will generate two columns in returned row namely
     * actionUsername set or actionUsername clear based on if the value is null or not.
     *
     * @param delDO
     * @param userRow
     */
    private static void addUserActionRow(DataObject delDO, Row userRow) {

        // Column names are taken from userRow before the copy, so the action columns added below
        // are not looped over themselves.
        List colNames = userRow.getColumns();
        Row rowToAdd = new Row(userRow.getTableName());
        rowToAdd.copyValues(userRow);

        String timeCol[] = { "startDate", "endDate" };
        //converting the long format to date if at all there is any date value

        for (int j = 0; j < timeCol.length; j++) {
            if (rowToAdd.isColumnPresent(timeCol[j])) {
                // Dates are stored as epoch millis (see parseDateField) and turned back into the
                // same yy/MM/dd-HH:mm text the device prints.
                Long longValue = rowToAdd.getLong(timeCol[j]);
                Date dateStr = new Date(longValue.longValue());
                String stringDate = new SimpleDateFormat("yy/MM/dd-HH:mm").format(dateStr);
                rowToAdd.set(timeCol[j], stringDate);
            }
        }
        for (int i = 0; i < colNames.size(); i++) {
            String colName = (String) colNames.get(i);
            if ("operationType".equals(colName)) {
                continue;
            }
            Object value = rowToAdd.get(colName);
            String action = "set ";
            // Example: column userName gets a companion column actionUserName set to "set " or,
            // when the value is null, to "clear " with the value replaced by an empty string.
            char firstChar = Character.toUpperCase(colName.charAt(0));
            String newColName = new StringBuffer().append("action").append(firstChar).append(
                    colName.substring(1)).toString();
            if (value == null) {
                action = "clear ";
                value = "";
            }
            rowToAdd.set(newColName, action);
            rowToAdd.set(colName, value);
        }
        delDO.addRow(rowToAdd);
    }

    /**
     * this is used to fetch the switch authentication details like vlan ,port..etc from the device
     *
     * @param device the device on which operation has to be done
     * @return the row which contains switch authentication details
     * @exception MediationException the exception if occurs in fetching row information
     */
    public static List fetchAuthRows(Device device) throws MediationException {
        String tempName = "GetAuthDetailsTemplate";
        DataObject inputDO = new DataObject();
        ConfigResult result = ConfigExecutor.execute(device, tempName, inputDO);

        DataObject resultDO = ConfigReader.parse(device, tempName, result);
        Util.printLog("ResultDO is ::: " + resultDO);
        List swAuthList = resultDO.getRows("SwitchSSIDAuthTable");
        for (int i = 0; i < swAuthList.size(); i++) {
            Row row = (Row) swAuthList.get(i);
            // bonded is forced to false unless authType is 0 and the device reported the column.
            if (row.getInt("authType") != 0 || !row.isColumnPresent("bonded")) {
                // bonded is only kept for authType 0 when it is reported.
                row.set("bonded", false);
            }
        }
        return swAuthList;
    }

    /**
     * Builds the auth configuration based on the beans and tables to be deleted.
     *
     * @param device
     * @param inputDO
     * @return ConfigOperation
     * @exception MediationException Exception if occurs in fetching the related table details
     */
    public static ConfigOperation buildAuthConfig(Device device, DataObject inputDO)
            throws MediationException {
        DataObject delDO = new DataObject();
        List userList = inputDO.getRows("SwitchSSIDAuthTable");
        for (int i = 0; i < userList.size(); i++) {
            Row authRow = (Row) userList.get(i);
            Row rowToAdd = new Row(authRow.getTableName());
            rowToAdd.copyValues(authRow);

            String action = "set ";
            // protocolType and bonded are reset on every row; only a non-delete row with authType
            // 0 gets its own values back.
            rowToAdd.set("protocolType", null);
            rowToAdd.set("bonded", false);
            // Delete rows use the "clear " action and also drop AAAMethod.
            if (rowToAdd.getInt("operationType") == 3) {
                action = "clear ";
                rowToAdd.set("AAAMethod", null);
            } else if (rowToAdd.getInt("authType") == 0) {
                // protocol is not required for clearing operation.
                rowToAdd.set("bonded", authRow.getBoolean("bonded"));
                rowToAdd.set("protocolType", authRow.getInt("protocolType"));
            }

            // This check runs after the delete branch, so userGlob is dropped for authType 2
            // whether the row is a delete or not.
            if (rowToAdd.getInt("authType") == 2) {
                // userGlob is not sent for authType 2
                rowToAdd.set("userGlob", null);
            }
            rowToAdd.set("action", action);
            delDO.addRow(rowToAdd);
        }
        ConfigOperation configOperation = new ConfigOperation(
                "AuthConfigurationTemplate", delDO);
        return configOperation;
    }

    /**
     * fetch the neighbour APs from the device
     *
     * @param device the specified device on which command has to be executed
     * @return List list of neighbour APs.
     * @exception MediationException thrown when this device does not respond to this command
     */
    public static List fetchNeighbourAps(Device device) throws MediationException {
        String tempName = "NeighbourAPDetailsTemplate";
        DataObject inputDO = new DataObject();
        ConfigResult result = ConfigExecutor.execute(device, tempName, inputDO);

        DataObject resultDO = ConfigReader.parse(device, tempName, result);

        Util.printLog("ResultDO is ::: " + resultDO);
        return resultDO.getRows("NeighbourAPTable");

    }

    /**
     * fetch the mobile clients of the device.
     *
     * @param device the specified device on which command has to be executed.
     * @return List has list of mobile client beans.
     * @exception MediationException throws when mobile clients could not be fetched.
     */
    public static List fetchMobileClients(Device device) throws MediationException {
        List clientsList = new ArrayList(10);
        DataObject inputDO = fetchWithTemplate(device, "MobileClientDetailsTemplate", new DataObject());

        HashMap ssidRows = mapRowsByColumn(fetchApStatus(device),
                "SSIDTable", "bssid");
        HashMap apDetails = mapRowsByColumn(fetchApStatusTerse(device), "APDetails", "port");
        // clients by mac address, removed once their ip address is found.
        HashMap clients = new HashMap();
        Collection mobileClients = inputDO.getRows("MobileClientTable");
        List ipList = inputDO.getRows("IPAddressTable");
        for (Iterator iter = mobileClients.iterator(); iter.hasNext();) {
            Row originalRow = (Row) iter.next();

            // Clients whose AP bssid is not in the SSID table are left out of the result entirely.
            if (!ssidRows.containsKey(originalRow.getAsString("apMacAddress"))) {

                continue;
            }
            Row row = new Row("MobileClientTable");
            row.copyValues(originalRow);
            DataObject tempDO = new DataObject();
            tempDO.add(row);
            // Signal strength is fetched per client with the copied row as input, so each kept
            // client costs one extra device command.
            tempDO = fetchWithTemplate(device, "SignalStrengthTemplate", tempDO);
            Row signalRow = tempDO.getFirstRow("SignalStrengthTable");
            row.copyValues(signalRow);

            String macAddress = originalRow.getString("macAddress");
            macAddress = ConfigLoader.formatAddress(
                    macAddress, ":", 4, ".");
            row.set("macAddress", macAddress);

            // The client is keyed by the reformatted macAddress, so the IP rows matched in
            // assignIpAddresses must carry the address in that same format.
            clients.put(row.getString("macAddress"), row);

			// ssidRow is never null here, because rows whose apMacAddress is not a key of ssidRows
			// were skipped above.
			Row ssidRow = (Row) ssidRows.get(originalRow
					.getAsString("apMacAddress"));
			row.set("radioIndex", ssidRow.getInt("port"));

			// Looks up the terse AP details by the SSID row's port, which is now radioIndex; a
			// port with no APDetails row makes this get return null and the dereference throws.
			Object radioMac = ((Row) apDetails.get(row.get("radioIndex")))
					.get("macAddress");
			row.set("radioMAC", radioMac);

			clientsList.add(new MobileClientBean(row));
		}

        // First matches clients against the IP rows of the client details output; each match
        // removes the client from the map, so the map ends up holding only clients still without
        // an address.
        assignIpAddresses(ipList, clients);
        // A second command is run only when some client is still unmatched, which spares a device
        // round trip when every address was found.
        if (!clients.isEmpty()) {
            // if at all there are still clients whose ip address is not found.
            // then cross check with fetchIPAddress command.
            ipList = fetchWithTemplate(device, "GetIPAddressTemplate", new DataObject()).getRows("IPTable");
            assignIpAddresses(ipList, clients);

        }

        return clientsList;
    }

    /**
     * returns the rows of a table as hashmap keyed by the given column
     *
     * @param statusDO DataObject holding the table
     * @param tableName name of the table to fetch value from.
     * @param columnIndex name of the column to use in uniquely identifying given row
     * @return HashMap containing the rows
     */
    private static HashMap mapRowsByColumn(DataObject statusDO, String tableName, String columnIndex) {
        HashMap statusList = new HashMap();

        List rows = statusDO.getRows(tableName);
        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            Row row = (Row) iter.next();
            // Rows sharing the same key value overwrite each other, so the last row with a given
            // value wins.
            statusList.put(row.get(columnIndex), row);
        }
        return statusList;
    }

    /**
     * invokes the template with the give inputDO
     *
     * @param device Device
     * @param template template name
     * @param inputDO input dataobject
     * @return DataObject
     * @exception MediationException
     */
    private static DataObject fetchWithTemplate(Device device, String template, DataObject inputDO)
            throws MediationException {
        ConfigResult result = ConfigExecutor.execute(device, template, inputDO);
        DataObject resultDO = ConfigReader.parse(device, template, result);
        Util.printLog("ResultDO is ::: " + resultDO);
        return resultDO;
    }

    /**
     * associates Ip address with the clients specified in a list.
     *
     * @param ipList List has rows with both ip address and clientMac address.
     * @param clients HashMap contains clientMac address as key, and the client row as value.
     */
    private static void assignIpAddresses(List ipList, HashMap clients) {
        for (int i = 0; i < ipList.size(); i++) {
            Row ipRow = (Row) ipList.get(i);
            // Removing rather than getting means a client is assigned at most once; a later IP row
            // with the same mac finds nothing and is ignored.
            Row client = (Row) clients.remove(ipRow
                    .getString("macAddress"));
            if (client != null) {
                client.set("ipAddress", ipRow.getString("ipAddress"));
            }
        }
    }

    /**
     * this is used to fetch the data collection details from the device.
     *
     * @param device
     * @return List
     * @exception MediationException
     */
    public static List fetchDataCollection(Device device)
            throws MediationException {
        List dataCollectionList = new ArrayList(10);
        String tempName = "DataCollectionTemplate";
        DataObject inputDO = new DataObject();
        ConfigResult result = ConfigExecutor.execute(device, tempName, inputDO);

        DataObject resultDO = ConfigReader.parse(device, tempName, result);

        Util.printLog("ResultDO is ::: " + resultDO);
        return collectDataBeans(resultDO);
    }

   /**this is used to add the tx and rx error and build the DataBeans for the given DataObject
     * @param resultDO
     * @return List has the data bean containing the tx and rx errors for the device
     */
   private static List collectDataBeans(final DataObject resultDO) {
       List dataBeans = new ArrayList(10);
       List dcRows = resultDO.getRows("DataCollectionTable");
       List rxErrorRows = resultDO.getRows("RxErrorTable");
       List txErrorRows = resultDO.getRows("TxErrorTable");
       List[] lists = new List[]{rxErrorRows, txErrorRows};
       String[] rxColNames = new String[]{"rxCrc", "rxShort",
           "rxOverRun", "rxOtherErrors"};
       String[] txColNames = new String[]{"txCrc", "txShort",
           "txFragment", "txAbort"};
       String[] errorColumns = rxColNames;

       String[] newNames = new String[]{"rxErrors", "txErrors"};

       //each iteration is for moving the error values to its corresponding
       //fields in data collection table. loop is to reuse this code for both
       //rx and tx error values.
       for (int k = 0; k < 2; k++) {
           //rx and tx error rows come separately, in the same order as the
           //data collection rows; only the column names are different.
           List errorRows = lists[k];
           // On the first pass (k == 0) every data collection row becomes a DataBean before any
           // error check, so a missing error row never drops a bean; such a row only skips the
           // error summing.
           for (int i = 0; i < dcRows.size(); i++) {
            Row dcRow = (Row) dcRows.get(i);
            if (k == 0) { // only add during the first iteration of k.
                dataBeans.add(new DataBean(dcRow));
            }
            if (errorRows.size() <= i) {
                continue; // no error row pairs with this dcRow.
            }
            Row errorRow = (Row) errorRows.get(i);
            // errorColumns starts as the rx names and is switched to the tx names only once a
            // TxErrorTable row is seen; it is never switched back, so the rx pass must run first.
            if (errorRow.getTableName().equalsIgnoreCase(
                                                        "TxErrorTable")) {
                errorColumns = txColNames;
            }
            // Example: rxCrc 2, rxShort 0, rxOverRun 1, rxOtherErrors 4 gives rxErrors 7 on the
            // paired data collection row.
            long value = sumErrorCounts(
                    errorRow, errorColumns);

            dcRow.set(newNames[k], value);
           }
       }

       return dataBeans;

   }


    /**
     * sums the values in a row which is at the corresponding colNames
     *
     * @param row Row
     * @param colNames String[]
     * @return long of the summed row values
     */
    private static long sumErrorCounts(Row row, String[] colNames) {
        // Sums into a long so that many int counters cannot overflow the total; each column is
        // read with getInt.
        long sums = 0;
        for (int i = 0; i < colNames.length; i++) {
            sums = sums + row.getInt(colNames[i]);
        }
        return sums;
    }
}
