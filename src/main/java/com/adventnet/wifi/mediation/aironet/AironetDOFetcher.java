/*
 * Turns configuration beans into table rows, wraps them in a ConfigOperation named after a
 * configuration template, and reads device data back into beans. Write methods build a fresh
 * DataObject of Row objects for each call. Read methods fetch a DataObject through
 * TemplateDataFetcher and convert its rows into beans, with getBeans choosing which reader runs
 * from a numeric kind. The class declares no fields, so calls share no state. The work that needs
 * device lookups goes through other classes: SSIDConfigurator, FirmwareConfig, BeanFlagChecker and
 * RadioConfigHelper.
 */
package com.adventnet.wifi.mediation.aironet;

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
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.config.FirmwareConfig;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateParser;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateFiller;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.Template;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields of its own; the radio interface lookup used by configureSSID and configureRadio is
 * not declared here, so it comes from ConfigBase.
 */
public class AironetDOFetcher extends ConfigBase{

    /**
     * Reads the device's current RADIUS server table through the "RadiusServerConfiguration"
     * template; the write methods use it to resolve existing server indexes.
     */
    private DataObject fetchRadiusDO(Device device) throws MediationException{
        return TemplateDataFetcher.fetchDataObject(device,"RadiusServerConfiguration");
    }

    /**
     * Returns the device-side index of the server whose hostName equals ip after both are trimmed,
     * or -1 when the table is empty, missing or has no match. When radiusDO is null it fetches the
     * table itself, but that copy is not returned, so callers that need several lookups should
     * pass one in.
     */
    private int findRadiusServerIndex(Device d, String ip, DataObject radiusDO) throws MediationException{
        if(radiusDO == null){
            radiusDO = fetchRadiusDO(d);
            Util.printLog(new StringBuffer( ).append("Radius DO is ").append(radiusDO).toString());
        }
        List servers = radiusDO.getRows("RadiusServerTable");
        if((servers == null) || (servers.size() == 0)){
            return -1;
        }
        for(int i=0;i<servers.size();i++){
            Row serverRow = (Row) servers.get(i);
            String hostName = (String) serverRow.get("hostName");
            if((hostName !=null) && hostName.trim().equals(ip.trim())){
                return ((Integer)serverRow.get("index")).intValue();
            }
        }
        return -1;
    }

    /**
     * A delete is sent as a row that sets hostName to an empty string at the server's existing
     * index; a server that isn't on the device fails with a MediationException instead of
     * producing a row.
     */
    private Row buildRadiusDeleteRow(Device d, RadiusBean bean, DataObject radiusDO) throws MediationException{
        Row x = new Row("RadiusServerTable");
        String ip = bean.getIPAddress();
        int index = findRadiusServerIndex(d,ip,radiusDO);
        if(index == -1){
            throw new MediationException(new StringBuffer( )
                    .append("Deletion failed as RadiusServer: ").append(ip).append(" is not present").toString());
        }
        x.set("hostName","");
        x.set("index",new Integer(index));
        return x;
    }

    /**
     * Only hostName and index are always set. Each optional column is written only when the bean
     * holds a value other than -1 (or non-null for the key), so unset fields are left out of the
     * row rather than sent as defaults.
     */
    Row buildRadiusRow(RadiusBean bean, int index) {
        Row x = new Row("RadiusServerTable");
        //required
        x.set("hostName", bean.getIPAddress());

        //optional
        if(bean.getAuthPort() != -1){
            x.set("authPort",bean.getAuthPort());
        }
        if(bean.getAccountingPort() != -1){
            x.set("acctPort",bean.getAccountingPort());
        }
        if(bean.getTimeout() != -1){
            x.set("timeOut",bean.getTimeout());
        }
        if(bean.getSecretKey() != null){
            x.set("key", bean.getSecretKey());
        }
        if(bean.getRetries() != -1){
            x.set("retries",bean.getRetries());
        }
        //index
        x.set("index", new Integer(index));
        return x;
    }
    
    /**
     * Operation type 3 deletes, type 1 adds at the index passed in, and every other type is
     * treated as a modify. A modify ignores the passed index and uses the index of the existing
     * server with the same address, failing if there is none.
     */
    private Row buildRadiusRowForOperation(Device d, RadiusBean bean, int index, DataObject radiusDO) throws MediationException{
        int operationType = bean.getOperationType();
        if(operationType == 3){
            return buildRadiusDeleteRow(d, bean, radiusDO);
        }
        if(operationType != 1){
            index = findRadiusServerIndex(d, bean.getIPAddress(), radiusDO);
            if(index == -1){
                throw new MediationException(new StringBuffer( )
                        .append("Modification failed as RadiusServer: ").append(bean.getIPAddress()).append(" is not present").toString());
            }
        }
        return buildRadiusRow(bean, index);
    }

    /**
     * Performs Configure, Modify and Delete Radius bean on Aironet Device
     * @return ConfigOperation object constructed based on data provided in bean
     * @throws MediationException
     */
    public ConfigOperation configureRadius(Device d, RadiusBean bean) throws MediationException{
        List al = new ArrayList(10);
        al.add(bean);
        RadiusBeanList l = new RadiusBeanList();
        l.addRadiusBean(bean);
        return configureRadiusList(d,l);
    }

    /**
     * Performs Configure, Modify and Delete Radius bean list on Aironet Device
     * @return ConfigOperation object constructed based on data provided in bean
     * @throws MediationException
     */
    public ConfigOperation configureRadiusList(Device d, RadiusBeanList l) throws MediationException{
        String configName = "RadiusServerConfiguration";
        DataObject dataObject = new DataObject();
        List beans = l.getRadiusBeanList();
        int index = 0;
        DataObject radiusDO = null;

        //For Servers which are configured
        List sameIndexRows = new ArrayList(10);
        //For Servers which are being added
        List diffIndexRows = new ArrayList(10);
        // Add beans get indexes 1, 2, 3 in the order they appear. Only add beans move the counter,
        // so with beans [add, modify, add] the adds get 1 and 2, and the modify is built with the
        // index of the matching existing server. The existing servers table is fetched at most once, and only when a non-add
        // bean is present.
        for(int i=0;i<beans.size();i++){
            boolean isAdd = false;
            Object obj = beans.get(i);
            // Each element is checked before the cast, so a foreign object in the list gives a
            // MediationException naming its class rather than a ClassCastException.
            if(!(obj instanceof RadiusBean)){
                throw new MediationException(new StringBuffer( ).append("One of the Objects in RadiusBeanList ")
                        .append(obj.getClass()).append(" is not an instance of RadiusBean").toString());
            }
            RadiusBean bean = (RadiusBean) beans.get(i);
            int operationType = bean.getOperationType();
            if(operationType == 1){
                isAdd = true;
                index++;
            }
            else{
                if(radiusDO == null){
                    radiusDO = fetchRadiusDO(d);
                }
            }
            Row x = buildRadiusRowForOperation(d,bean,index,radiusDO);
            if(isAdd){
                diffIndexRows.add(x);
            }
            else{
                sameIndexRows.add(x);
            }
        }//end of for loop
        // Modify and delete rows go into the DataObject before the rows for new servers, whatever
        // their order in the bean list.
        dataObject.addRows(sameIndexRows);
        dataObject.addRows(diffIndexRows);
        return new ConfigOperation(configName,dataObject);
    }//end of method

    /**
     * Performs Configure, Modify and Delete SSID bean on Aironet Device
     * @return ConfigOperation object constructed based on SSID bean
     * @throws MediationException
     */
    public ConfigOperation configureSSID(Device device,SSIDBean bean) throws MediationException{
        // The SSID bean carries a radio mode, while the configurator needs the device's radio
        // index, so the mode is resolved to an index first.
        int originalRadioIndex = getRadioInterfaceInfo(device, bean.getRadioMode()).getRadioIndex();
        SSIDConfigurator configurator = new SSIDConfigurator(device, bean, originalRadioIndex);
        //register the radius DO fetcher onto the SSID Configurator
        configurator.setDOFetcher(this);
        return configurator.configure(device);
    }

    /**
     * Accepts only operation types 1, 3 and 4. Types 3 and 4, and type 1 with ACL disabled, all
     * give the same single default ACLTable row.
     */
    public ConfigOperation configureACL(Device device,ACLBean aclBean) throws MediationException {
        String configName = "ACLConfiguration";
        DataObject dataObject = new DataObject();
        int operationType = aclBean.getOperationType();

        if(operationType != 4 && operationType != 1
                && operationType != 3)
        {
            throw new MediationException(new StringBuffer( ).append("Operation Type ")
                    .append(operationType).append(" not supported for ACLBean").toString());
        }
        if(operationType == 4 || operationType == 3){
            addDefaultACLRow(configName, device, dataObject);
            return new ConfigOperation(configName, dataObject);
        }
        if(operationType == 1){
            // When the bean has ACL disabled, only the default row is added and no enable or MAC
            // rows follow.
            if(!aclBean.isACLEnabled()){
                addDefaultACLRow(configName, device, dataObject);
                return new ConfigOperation(configName, dataObject);
            }
            // The default row's enable value follows the default action: action 1 gives
            // '00:00:00:00', and any other action gives 'ff:ff:ff:ff'. The quotes are part of the
            // stored string.
            String defaultEnableValue = "'ff:ff:ff:ff'";
            int defaultAction = aclBean.getDefaultAction();
            if(defaultAction == 1){
                defaultEnableValue = "'00:00:00:00'";
            }
            Row defaultRow = new Row("ACLTable");
            defaultRow.set("enable", defaultEnableValue);
            dataObject.addRow(defaultRow);
            //fill the values
            Template t = getTemplate2(device,configName);
            // The filler runs before the MAC rows are added, so at the time of this call the
            // DataObject holds only the ACLTable row.
            new TemplateFiller(device,dataObject,t).fill();
            List allowedMacList = aclBean.getAllowedMACList();
            List deniedMacList = aclBean.getDisallowedMACList();
            // Allowed addresses get the same enable value as the permissive default, and denied
            // addresses get the other one. fetchACLs sorts rows back into the two lists by this
            // value.
            addMacAddressRows(allowedMacList,dataObject,"'ff:ff:ff:ff'");
            addMacAddressRows(deniedMacList,dataObject,"'00:00:00:00'");

        }
        return new ConfigOperation(configName,dataObject);
    }
    
    /**
     * A null list adds nothing, and null entries inside the list are skipped. Each address is
     * reformatted with ConfigLoader before it is stored, and every row is written with port 0.
     */
    private void addMacAddressRows(List macList, DataObject dataObject, String enableValue){
        if(macList == null){
            return;
        }
        for(int i=0;i<macList.size();i++){
            String macAddress = (String)macList.get(i);
            if(macAddress != null){
                String converted = ConfigLoader.insertDelimiter(macAddress,".",2,".");
                String formatted = ConfigLoader.replace(converted,".",".") ;
                Row row = new Row("MacAddressTable");
                row.set("enable", enableValue);
                row.set("macAddress",formatted);
                row.set("port",new Integer(0));
                dataObject.addRow(row);
            }
        }
    }

    /**
     * Writes the single ACLTable row with enable 'ff:ff:ff:ff' and lets the template filler
     * complete it. The ACL reset types and a disabled ACL both use this row.
     */
    private void addDefaultACLRow(String configName, Device device,DataObject dataObject) throws MediationException{
        Row defaultRow = new Row("ACLTable");
        dataObject.addRow(defaultRow);
        defaultRow.set("enable", "'ff:ff:ff:ff'");
        //fill the values
        Template t = getTemplate2(device,configName);
        new TemplateFiller(device,dataObject,t).fill();
    }


    /**
     * Looks up the named template for this device from the shared TemplateParser instance.
     */
    private Template getTemplate2(Device device, String configName) throws MediationException {
        return TemplateParser.getInstance().getTemplate(device,configName);
    }

    /**
     * Static so that other classes can build VLAN rows without an instance. A delete (type 3)
     * writes only vlanID and rowstatus 6. Any other type writes rowstatus 1 and activateVLAN 1,
     * plus the name wrapped in single quotes when one is set, so "guest" is stored as "'guest'".
     */
    static Row buildVLANRow(VLANBean bean, int operationType) {
        Row r = new Row("VLANTable");
        //Set the vlan id
        int id = bean.getVLANID();
        r.set("vlanID",new Integer(id));

        //Set the vlan name if present
        String vlanName = bean.getVLANName();
        int rowstatus = 1;
        if(operationType == 3){
            rowstatus = 6;
        }
        else{
            if(vlanName != null){
                r.set("vlanName",new StringBuffer().append("'").append(vlanName).append("'").toString());
            }
            r.set("activateVLAN",new Integer(1));
        }
        r.set("rowstatus",new Integer(rowstatus));
        return r;
    }

    /**
     * Builds a single VLANTable row from the bean and places it in the "VLANConfiguration"
     * operation.
     */
    public ConfigOperation configureVLAN(Device device, VLANBean bean) throws MediationException {
        int type = bean.getOperationType();
        DataObject dataObject = new DataObject();
        dataObject.addRow(buildVLANRow(bean,type));
        return new ConfigOperation("VLANConfiguration",dataObject);
    }

    public ConfigOperation configureFirmware(Device d,FirmwareBean bean) throws MediationException {
        return FirmwareConfig.configure(d,bean);
    }

    public String fetchFirmwareVersion(Device d) throws MediationException {
        return FirmwareConfig.fetchFirmwareVersion(d);
    }
    
    /**
     * Returns the code after getting a status from a device which conveys its apply status
     * @throws MediationException
     */
    public int getFirmwareUpgradeCode(Device d, FirmwareBean bean, String x, ConfigResult c) throws MediationException{
        Row deviceStatus = null;
        deviceStatus = FirmwareConfig.fetchUpgradeStatus(d);
        int status = deviceStatus.getInt("firmwareUpgradeStatus");
        String firmwareVersion = deviceStatus.getString("firmwareVersion");
        int resultCode;
        int DEVICE_BOOTING_STATUS_CODE = 503;
        int DEVICE_TIMED_OUT = -1;
        
        if(status == DEVICE_TIMED_OUT){
            resultCode = 509;
        }
        else if(status == 0){
            resultCode = 503;
        }
        else if(status == 12){
            resultCode = 506;
        }
        else if(status == 22){
            resultCode = 505;
        }
        else if(status == 68){
            resultCode = 508;
        }
        else{
            resultCode = 509;
        }
        return resultCode;
    }

    /**
     * Edits the bean's own data row in place and sends that same row. Each adjustment below runs
     * only when its column is already present, so columns the caller left out are never added by
     * it, apart from autoChannel and the channel columns that the channel step writes.
     */
    public ConfigOperation configureRadio(Device d,RadioBean bean) throws MediationException{
        //Get the RadioInterfaceInfo object from RadioMode
        RadioInterfaceInfo rii = getRadioInterfaceInfo(d,bean.getRadioMode());
        //First fetch the Row from the radio bean
        Row r = (Row) bean.getData();
        //Now using the bean replace the values in the Row
        //using RadioMode, replace the radioIndex
        r.set("radioMode",new Integer(rii.getRadioIndex()));

        //if bean has radioEnabledInfo
        //then modify shutdown value
        if(r.isColumnPresent("shutdown")){
            if(bean.isRadioEnabled()){
                r.set("shutdown",1);
            }
            else{
                r.set("shutdown",2);
            }
            
        }

        //if bean has auto channel selection info
        //then modify autoChannel value
        if(r.isColumnPresent("autoChannel")){
            if(bean.isAutoChannelSelectionEnabled()){
                r.set("autoChannel",1);
            }
            else{
                r.set("autoChannel",2);
            }
        }

        //if bean has channel info
        //then modify channel value
        if(r.isColumnPresent("channel")){
            int channel = bean.getChannel();
            if(channel == -95){
                r.set("autoChannel",1);//1 -> auto channel enabled
            }
            else{
                r.set("autoChannel",2);//auto channel disabled
                if(rii.getPhyType() == 1){
                    r.set("DSSSChannel",channel);
                }
                else if(rii.getPhyType() == 0){
                    r.set("FHSSChannel",channel);
                }
                else{
                    r.set("OFDMChannel",channel);
                }
            }
        }

        //peamble
        if(r.isColumnPresent("preamble")){
            int peamble = bean.getPreamble();
            if(peamble == 2){//short == 2
                r.set("preambleShort",1);
            }
            else{
                r.set("preambleShort",2);
            }
        }


        //antenna
        String[] updateable = new String[]{"receiveAntenna","transmitAntenna"};
        for(int i=0;i<updateable.length;i++){
            if(!r.isColumnPresent(updateable[i])){
                continue;
            }
            int antennaIndex = r.getInt(updateable[i]);
            int newVal = 3;//default value
            if(antennaIndex == 1){
                newVal = 2;
            }
            else if(antennaIndex == 2){
                newVal = 1;
            }
            r.set(updateable[i],newVal);
        }//end of for

        // The WEP and access-control values are filled in after the bean-driven edits, on the same
        // row.
        RadioConfigHelper.setWEPValues(d,r);

        RadioConfigHelper.setAccessControlValues(d,r);

        DataObject dataObject = new DataObject();
        dataObject.addRow(r);
        return new ConfigOperation("RadioConfigurationTemplate",dataObject);
    }

    /**
     * This method fetches the relevant information for a radio from a device and accordingly
     * returns corresponding instances of RadioInterfaceInfo containing that information
     */
    public List fetchRadioInterfaces(Device d) throws MediationException{
        return BeanFlagChecker.fetchRadioInterfaces(d);
    }

    /**
     * The kind selects the reader: 1 radio, 2 RADIUS, 3 SSID, 4 ACL, 5 VLAN, 6 mobile clients, 7
     * express and 10 services. Any other value throws a MediationException before anything is
     * fetched.
     */
    public AbstractBean[] getBeans(Device device, int i) throws MediationException{
        List beanList = null;
        if(i == 4){
            beanList = fetchACLs(device);
        }
        else if(i == 2){
            beanList = fetchRadiusBeans(device);
        }
        else if(i == 1){
            beanList = fetchRadioBeans(device);
        }
        else if(i == 3){
            beanList = fetchSSIDs(device);
        }
        else if(i == 5){
            beanList = fetchVLANs(device);
        }
        else if(i == 6){
            beanList = fetchMobileClients(device);
        }
        else if(i == 10){
            beanList = fetchServices(device);
        }
        else if(i == 7){
            beanList = fetchExpress(device);
        }
        else{
            throw new MediationException(new StringBuffer().append("Invalid Argument ").append(i).toString());
        }
        return Util.returnAsArray(beanList);
    }


    /**
     * Reads the "MobileClientTemplate" data, logs it, and converts the client rows into beans.
     */
    private List fetchMobileClients(Device d) throws MediationException{
        String templateName = "MobileClientTemplate";
        DataObject dataObject = TemplateDataFetcher.fetchDataObject(d,templateName);
        Util.printLog(dataObject);
        return extractMobileClients(dataObject);
    }

    /**
     * Builds one MobileClientBean per client row, dropping rows whose associationID is -1 or 2008.
     * When a client has linked IpAddressTable rows, the first one's address is copied onto the
     * client row as ipAddress before the bean is built, so the bean sees it as an ordinary column.
     */
    private List extractMobileClients(DataObject clientDO){
        List beans = new ArrayList(10);
        List rows = clientDO.getRows("MobileClientTable");
        for(int i=0;i<rows.size();i++){
            //skip clients whose association ID is -1 or 2008
            Row row = (Row)rows.get(i);
            int assocId = row.getInt("associationID");
            if((assocId != -1) && (assocId != 2008)){
                row.getInt("status");
                //take the ip address from the linked IpAddressTable row, if any
                List ipAddressRows = clientDO.getRows("IpAddressTable", row);
                if(ipAddressRows != null && ipAddressRows.size() != 0){
                    row.set("ipAddress",((Row)ipAddressRows.get(0)).getString("ipAddress"));
                }
                beans.add(new MobileClientBean(row));
            }
        }
        return beans;
    }
    
    /**
     * Only vlanID is carried into each VLANBean; the name and status columns of the fetched rows
     * are not read.
     */
    private List fetchVLANs(Device device) throws MediationException{
        String templateName = "VLANConfiguration";
        List vlanList = new ArrayList(10);
        DataObject dataObject = TemplateDataFetcher.fetchDataObject(device,templateName);
        Util.printLog(new StringBuffer().append("VLAN DO is ").append(dataObject).toString());
        List rows = dataObject.getRows("VLANTable");
        for(int i=0;i<rows.size();i++){
            Row r = (Row)rows.get(i);
            int id = r.getInt("vlanID");
            vlanList.add(new VLANBean(id));
        }
        return vlanList;
    }//end of method

    /**
     * SSIDConfigurator.getRadiusServerRows is expected to return a list holding two server lists.
     * The second list is appended onto the first list object itself, and then duplicates are
     * dropped by equals while the first occurrence's order is kept.
     */
    private List fetchRadiusBeans(Device device) throws MediationException{
        DataObject radiusDO = fetchRadiusDO(device);
        Util.printLog(new StringBuffer().append("Radius DO is ").append(radiusDO).toString());

        //two lists of radius server rows
        List ssidTemplateList = SSIDConfigurator.getRadiusServerRows(radiusDO);

        //unique entries of both lists
        List radiusAvailableList = new ArrayList(10);

        //First combine both the lists, then add each entry
        //of the combined list if not added earlier
        List serverList0 = (List)ssidTemplateList.get(0);
        serverList0.addAll((List)ssidTemplateList.get(1));
        int servers = serverList0.size();
        for(int i=0;i<servers;i++){
            Object obj = serverList0.get(i);
            if(!radiusAvailableList.contains(obj)){
                radiusAvailableList.add(obj);
            }
        }
        return radiusAvailableList;
    }

    /**
     * Only filter type 1 is defined. It selects the three channel columns of
     * RadioConfigurationTable, and any other type returns null.
     */
    private ColumnSelector buildRadioChannelFilter(int filterType) {
        switch(filterType){
            case 1:
                String table = "RadioConfigurationTable";
                ColumnSelector filter = new ColumnSelector();
                filter.addColumn(table,"DSSSChannel");
                filter.addColumn(table,"FHSSChannel");
                filter.addColumn(table,"OFDMChannel");
                return filter;
        }
        return null;//Unknown filter type
    }

    /**
     * Passes the channel column selector to RadioConfigHelper, which builds the radio beans from
     * the device.
     */
    private List fetchRadioBeans(Device d) throws MediationException{
        ColumnSelector channelFilter = buildRadioChannelFilter(1);
        return RadioConfigHelper.fetchRadioBeans(d,channelFilter);
    }

    /**
     * A null or empty result is returned as is, so the radio interfaces are only fetched when
     * there are beans to label.
     */
    private List fetchSSIDs(Device d) throws MediationException{
        String SSID_MAIN_FETCH_TEMPLATE = "MainSSIDFetchTemplate";
        DataObject dataObject = TemplateDataFetcher.fetchDataObject(d,SSID_MAIN_FETCH_TEMPLATE);
        Util.printLog(new StringBuffer().append("Constructed DO is ").append(dataObject).toString());
        List beans = SSIDConfigurator.extractSSIDBeans(d,dataObject);
        if(beans == null || beans.size() == 0){
            return beans;
        }
        Util.printLog("Assigning Radio Mode for SSID Beans");
        List radioInterfaces = fetchRadioInterfaces(d);
        // Each bean's radio mode is set from the radio interface with the same radio index. Beans
        // with no match are logged and keep whatever mode they already had, and null entries stay
        // in the list.
        for(int i=0;i<beans.size();i++){
            SSIDBean bean = (SSIDBean) beans.get(i);
            if(bean == null){
                continue;
            }
            int index = bean.getRadioIndex();
            RadioInterfaceInfo radioInfo = BeanFlagChecker.findByRadioIndex(radioInterfaces,index);
            if(radioInfo == null){
                Util.printLog(new StringBuffer().append("Failed to obtain RadioInterfaceInfo for RadioIndex ").append(index).toString());
                continue;
            }
            bean.setRadioMode(radioInfo.getRadioMode());
        }
        return beans;
    }

    /**
     * Always returns a list with exactly one ACLBean marked as enabled, even when the device has
     * no MAC rows. In that case the MAC lists and the default action stay at the bean's own
     * defaults.
     */
    private List fetchACLs(Device device) throws MediationException{
        String templateName = "ACLReadTemplate";
        DataObject dataObject = TemplateDataFetcher.fetchDataObject(device,templateName);
        List rows = dataObject.getRows("MacAddressTable");

        //prepare the ACLBean and populate it
        ACLBean bean = new ACLBean();
        populateACLMacLists(bean,rows);

        //default action from the main SSID rows
        setACLDefaultAction(bean,dataObject.getRows("MainSSIDTable"));
        bean.setEnableACL(true);
        List listOfBeans = new ArrayList(10);
        listOfBeans.add(bean);
        return listOfBeans;
    }

    /**
     * Rows whose trimmed enable equals "ff ff ff ff", ignoring case, are allowed. Any other
     * non-null enable counts as denied, and rows with a null enable are skipped. A list is set on
     * the bean only when it ends up non-empty.
     */
    private void populateACLMacLists(ACLBean aclBean, List rows){
        if(rows == null || rows.size() == 0){
            return;
        }
        List allowedList = new ArrayList(10);
        List deniedList = new ArrayList(10);

        for(int i=0;i<rows.size();i++){
            Row r = (Row) rows.get(i);
            String macAddress = (String)r.get("macAddress");
            String enable = (String)r.get("enable");
            if(enable != null){
                boolean isAllowed = false;
                if("ff ff ff ff".equalsIgnoreCase(enable.trim())){
                    isAllowed = true;
                }
                if(isAllowed){
                    allowedList.add(macAddress);
                }
                else{
                    deniedList.add(macAddress);
                }
            }
        }
        //set the allowed and denied mac address list
        if(allowedList != null && allowedList.size() != 0){
            aclBean.setAllowedMACList(allowedList);
        }
        if(deniedList != null && deniedList.size() != 0){
            aclBean.setDisallowedMACList(deniedList);
        }
    }

    /**
     * Default action 0 is chosen when any MainSSIDTable row has enable "ff ff ff ff", and 1
     * otherwise. This matches configureACL, which writes '00:00:00:00' for action 1. With no rows,
     * the bean's action is left untouched.
     */
    private void setACLDefaultAction(ACLBean acl, List rows){
        if(rows == null || rows.size() == 0){
            return;
        }
        boolean allowedList = false;

        for(int i=0;i<rows.size();i++){
            Row r = (Row) rows.get(i);
            String enable = (String)r.get("enable");
            if(enable != null && "ff ff ff ff".equalsIgnoreCase(enable.trim())){
                allowedList = true;
                break;
            }
        }

        if(allowedList){
            acl.setDefaultAction(0);
        }
        else{
            acl.setDefaultAction(1);
        }
    }

    /**
     * The bean's data row is sent unchanged; nothing is validated or rewritten here.
     */
    public ConfigOperation configureServices(Device d,ServicesBean bean) throws MediationException{
        //First fetch the Row from the bean
        Row r = (Row) bean.getData();
        //put this row in the DO
        DataObject dataObject = new DataObject();
        dataObject.addRow(r);
        return new ConfigOperation("ServicesConfigurationTemplate",dataObject);
    }

    /**
     * Builds one ServicesBean from the first ServicesTable row of the fetched data.
     */
    private List fetchServices(Device d) throws MediationException{
        List serviceList = new ArrayList(3);
        DataObject servicesDO = TemplateDataFetcher.fetchDataObject(d,"ServicesConfigurationTemplate");
        Util.printLog(new StringBuffer().append("Services dataObj : ").append(servicesDO).toString());
        Row sysRow = servicesDO.getFirstRow("ServicesTable");
        //row fetched, so construct bean and return
        serviceList.add(new ServicesBean(sysRow));
        return serviceList;
    }

    /**
     * The flat express row is split for the device: an IPAddressTable row is added only when both
     * ipAddress and subnetMask are present, and a DNSTable row only when dnsServer is present. The
     * original row is then added as well.
     */
    public ConfigOperation configureExpress(Device d,ExpressBean bean) throws MediationException{
        DataObject dataObject = new DataObject();
        Row r = (Row) bean.getData();
                  
        if(r.isColumnPresent("ipAddress") && r.isColumnPresent("subnetMask")){
            dataObject.add(buildIPAddressRow(r));
        }
        
        if(r.isColumnPresent("dnsServer")){
            dataObject.add(buildDNSRow(r));        
        }        
        dataObject.addRow(r);
        return new ConfigOperation("ExpressBeanConfigTemplate",dataObject);
    }
    
    /**
     * Uses interface index 1 and copies the address and mask values over unchanged.
     */
    private Row buildIPAddressRow(Row ExpressRow) {
    	Row row = new Row("IPAddressTable");
        row.set("ifIndex", 1);
        row.set("ipAddress", ExpressRow.get("ipAddress"));
        row.set("subnetMask", ExpressRow.get("subnetMask"));
        return row;
    }
    
    /**
     * Writes the DNS server at priority index 1, so only one server is written.
     */
    private Row buildDNSRow(Row ExpressRow) {
    	Row row = new Row("DNSTable");
        row.set("priorityIndex", 1);
        row.set("dnsServer", ExpressRow.get("dnsServer"));
    	return row;
    }
    
    /**
     * Reverses configureExpress: the first IPAddressTable and DNSTable rows, when present, have
     * their values copied onto the first ExpressBeanTable row, and one ExpressBean is built from
     * that merged row.
     */
    private List fetchExpress(Device d) throws MediationException{
        List expressList = new ArrayList(3);
        DataObject expressDO = TemplateDataFetcher.fetchDataObject(d,"ExpressBeanConfigTemplate");
        Util.printLog(new StringBuffer().append("SystemDO is : ").append(expressDO).toString());
        Row expressRow = expressDO.getFirstRow("ExpressBeanTable");
        Row ipRow = expressDO.getFirstRow("IPAddressTable");
        if(ipRow != null){
            expressRow.copyValues(ipRow);
        }        
        Row dnsRow = expressDO.getFirstRow("DNSTable");
        if(dnsRow != null){
            expressRow.copyValues(dnsRow);
        }        
        expressList.add(new ExpressBean(expressRow));
        return expressList;        
    }
}
