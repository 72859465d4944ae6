/*
 * Re-runs discovery of one named discovery table for a device already in the device cache. run
 * calls the no-argument startReDiscovery, which fetches credentials either by the device name
 * alone or by device name and credential name. It then hands them to the Properties overload,
 * which does the work. That overload reads the device type and category from the cache and
 * resolves the polling host to IP and DNS names. It looks up the device config, logs in, runs
 * either the full table APIs or a single hit with the pending extra properties, and logs out in a
 * finally block. setTobeSendProps must be called before run for the extra properties to take part.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.parsers.xml.CategoryRestAPIMapXMLParser;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.Properties;

/**
 * Rediscovers one discovery table of an existing device; the boolean returned is false on most
 * failures, and exceptions are printed.
 */
public class ReDiscoveryHandler extends RestAPIHitter implements Runnable{
    Properties discoveryProperty = new Properties();
    String dataToBeReDiscovered;
    String parentDeviceMoName;
    String cred;

    public ReDiscoveryHandler(String dataToBeReDiscovered, String parentDeviceMoName,String cred)
    {
        this.dataToBeReDiscovered=dataToBeReDiscovered;
        this.parentDeviceMoName = parentDeviceMoName;
        this.cred=cred;
    }


    /**
     * Pending extra properties for the next run only; startReDiscovery consumes them and resets
     * the field to null.
     */
    private Properties tobeSendProps = null;
     public void setTobeSendProps(Properties props)
    {
         this.tobeSendProps = props;
    }

    public void run()
    {
        // The boolean outcome is dropped here; callers that need it call startReDiscovery
        // directly.
        startReDiscovery();
    }
    public boolean startReDiscovery()
    {
        // A null cred selects the lookup by device name only; otherwise the named credential is
        // fetched for that device.
        return cred==null?startReDiscovery(dataToBeReDiscovered,parentDeviceMoName):startReDiscovery(dataToBeReDiscovered,parentDeviceMoName,cred);
    }
    /**
     * Returns false when no credentials are found for the device or the lookup throws; otherwise
     * it returns the result of the Properties overload.
     */
    public boolean startReDiscovery(String dataToBeReDiscovered, String moname) {
        try {
            Properties credentialDetails = RestAPIV2Util.getCredentialsForDevice(moname);
            if(credentialDetails==null)
            {
                return false;
            }
            return startReDiscovery(dataToBeReDiscovered,moname,credentialDetails);
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only after an exception, which is reported as false.
        return false;
    }

    public boolean startReDiscovery(String dataToBeReDiscovered, String moname,String credentialName)
    {
        try {
            Properties credentialDetails = RestAPIV2Util.getCredentialsForDevice(moname,credentialName);
            if(credentialDetails==null)
            {
                return false;
            }
            return startReDiscovery(dataToBeReDiscovered,moname,credentialDetails);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The passed credentialDetails object is changed in place: hostIP, hostName and isIPAddress
     * are added to it.
     */
    public boolean startReDiscovery(String dataToBeReDiscovered, String moname,Properties credentialDetails) {

        try {
            // Throws if moname is not in the device cache; the catch prints it and the method
            // returns false.
            String deviceType = DeviceCacheHandler.getInstance().getDevice(moname).getDeviceType();
            String category =DeviceCacheHandler.getInstance().getDevice(moname).getCategory();
            Properties additionalProps = new Properties();
            additionalProps.putAll(credentialDetails);
            // The port must be a numeric string here; any other type or text throws, and the
            // method returns false.
            Integer port = Integer.parseInt((String) credentialDetails.get("port"));
            String protocol = (String) credentialDetails.get("protocol");
            String authorization = "";
            // parentObj carries the existing device's name into the request properties.
            additionalProps.put("parentObj", moname);
            // The REST host is the device's polling address, not moname; a null address returns
            // false before any connection is made.
            String hostName = APIUtil.getInstance().getPollUsing(moname);
            if(hostName==null)
            {
                RESTAPILogger.critical("Unable to get the for url for hosted server ... ");
                return false;
            }
            // Whichever form the polling address has is kept and the other is looked up; both are
            // stored in credentialDetails below.
            boolean isIP = DiscoveryUtil.getInstance().isIPAddress(hostName);
            String ipaddress = isIP?hostName:((String) RestAPIV2Util.preProcessData("GETIP", new String[]{hostName}, additionalProps));
            String dns = isIP?((String) RestAPIV2Util.preProcessData("GETDNS", new String[]{hostName}, additionalProps)):hostName;
            String moName = ((String) RestAPIV2Util.preProcessData("APPENDPROBEID", new String[]{dns}, additionalProps));

            credentialDetails.put("hostIP",ipaddress);
            credentialDetails.put("hostName",dns);
            credentialDetails.put("isIPAddress",String.valueOf(isIP));
            additionalProps.putAll(credentialDetails);
            // versionBuilder serves the model lookup and builder serves login, the calls and
            // logout; both get the same endpoint and timeout.
            RESTAPIInstanceBuilder versionBuilder = new RESTAPIInstanceBuilder(hostName, port + "", protocol, authorization);
            RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder(hostName, port + "", protocol, authorization);
            // A bad timeout value is only logged, and the builders keep their defaults.
            try {
                String timeOut = String.valueOf(credentialDetails.get("timeout"));
                if (timeOut != null) {
                    versionBuilder.timeout = Integer.parseInt(timeOut);
                    builder.timeout = Integer.parseInt(timeOut);
                }
            } catch (Exception e) {
                RESTAPILogger.error("Exception when getting timeout :: ", e);
            }

            DeviceConfig deviceModel = CategoryRestAPIMapXMLParser.getInstance().getModelFile(category, deviceType, versionBuilder);
            // sendProps keeps this run's extra properties after the field is cleared; the device
            // config's properties are merged after them and win on shared keys.
            Properties sendProps = tobeSendProps;
            if(tobeSendProps!=null) {
                additionalProps.putAll(tobeSendProps);
                // Cleared for later runs; sendProps keeps them for this run.
                tobeSendProps=null;
            }
            additionalProps.putAll(deviceModel.getAdditionalProps());
            deviceModel.login(builder, additionalProps);
            try {
                TableConfig currentDiscoveryTable = deviceModel.getDiscoveryTableConfig(dataToBeReDiscovered);
                // Without extra properties the whole table goes through startAPIs; with them,
                // hitAndStoreData is called for that table with those properties.
                if(sendProps==null) {
                    RESTAPILogger.critical("Additional Props are null ");
                    startAPIs(deviceModel, currentDiscoveryTable, builder);
                }else
                {
                    RESTAPILogger.critical("Additional Props are :: "+ sendProps);
                    hitAndStoreData(deviceModel, currentDiscoveryTable, builder, sendProps);
                }
            } finally {
                deviceModel.logout(builder);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        // True means no exception was thrown from the cache lookup through logout.
        return true;
    }

    public Properties getResult() {
        return discoveryProperty;
    }
}
