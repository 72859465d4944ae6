/*
 * Discovers one device over its REST API on a worker thread and records the outcome as a status
 * string. The constructor fixes the device name, model, category and credential name, and
 * setTobeSendProps may add extra properties before run calls doDiscover. doDiscover resolves the
 * IP and DNS names and rejects devices already in the device cache. It then loads credentials,
 * looks up the device config for the category and model, logs in, walks the discovery tables
 * through startDiscovery and logs out. getResult returns the status, which is null until
 * doDiscover has set one.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.calvodex.opmanager.server.restapi.configs.DeviceConfig;
import com.calvodex.opmanager.server.restapi.configs.TableConfig;
import com.calvodex.opmanager.server.restapi.parsers.xml.CategoryRestAPIMapXMLParser;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.util.List;
import java.util.Properties;

public class DiscoveryHandler extends RestAPIHitter implements Runnable {
     /**
      * Outcome of doDiscover: DEVICE_ALREADY_EXISTS, CREDENTIAL_NOT_FOUND, MODEL_NOT_AVAILABLE,
      * CREDENTIAL_FAILURE, FAILURE, or SUCCESS followed by a comma and the managed-object name.
      */
     String discoveryProperty = null;
    String deviceName ;
    String model ;
    String credential;
    String category ;
    /**
     * Optional extra request properties, set through setTobeSendProps before run.
     */
    Properties tobeSendProps;
    public DiscoveryHandler(String deviceName, String model,String category,String credential)
    {
        this.deviceName =deviceName;
       this.model = model;
       this.category =category;
       this.credential=credential;
    }
    
    public void run()
    {
        doDiscover();
    }
        
   public void doDiscover() {
    //deviceName , type , category ,credential
        try {
            Properties additionalProps = new Properties();
            boolean isIP = DiscoveryUtil.getInstance().isIPAddress(deviceName);
            String ipaddress = isIP?deviceName:((String) RestAPIV2Util.preProcessData("GETIP", new String[]{deviceName}, additionalProps));
           String dns = isIP?((String) RestAPIV2Util.preProcessData("GETDNS", new String[]{deviceName}, additionalProps)):deviceName;
            // The managed-object name is built from the DNS name, so the duplicate check below
            // uses the same name that a SUCCESS result reports.
            String moName = ((String) RestAPIV2Util.preProcessData("APPENDPROBEID", new String[]{dns}, additionalProps));

            if(DeviceCacheHandler.getInstance().getDevice(moName)!=null)
            {
                discoveryProperty="DEVICE_ALREADY_EXISTS";
                return;
            }

            Properties credentialDetails = RestAPIV2Util.getCredentialsForDevice(deviceName,credential);
            if(credentialDetails==null)
            {
                discoveryProperty="CREDENTIAL_NOT_FOUND";
                return;
            }
            credentialDetails.put("hostIP",ipaddress);
                credentialDetails.put("hostName",dns);
            credentialDetails.put("isIPAddress",String.valueOf(isIP));
            // Merge order decides which value wins on a shared key: credentials first, then
            // tobeSendProps, then the device config's own properties at the later putAll.
            additionalProps.putAll(credentialDetails);
            if(tobeSendProps!=null) {
                additionalProps.putAll(tobeSendProps);
            }
            // The credential port must be stored as a numeric string; anything else throws and
            // ends in FAILURE.
            Integer port = Integer.parseInt((String) credentialDetails.get("port"));
            String protocol = (String) credentialDetails.get("protocol");
            String authorization = "";
            // Two builders with the same endpoint: versionBuilder is handed to the model lookup,
            // builder to login, discovery and logout.
            RESTAPIInstanceBuilder versionBuilder = new RESTAPIInstanceBuilder(deviceName, port + "", protocol, authorization);
            RESTAPIInstanceBuilder builder = new RESTAPIInstanceBuilder(deviceName, port + "", protocol, authorization);
            // A bad timeout value is only logged; the builders keep their default timeout and
            // discovery goes on.
            try {
                String timeOut = String.valueOf(credentialDetails.get("timeout"));
                if (timeOut != null) {
                    versionBuilder.timeout = Integer.parseInt(timeOut);
                    builder.timeout = Integer.parseInt(timeOut);
                }
            } catch (Exception e) {
                RESTAPILogger.error("Exception when getting timeout :: ", e);
            }
            DeviceConfig config = null;
            try {
                // A lookup failure whose message is MODEL_NOT_AVAILABLE stops here with that
                // status; other lookup errors are only logged at this point.
                config = CategoryRestAPIMapXMLParser.getInstance().getModelFile(category, model, versionBuilder);
            } catch (Exception e) {
                RESTAPILogger.error("Error while getting Device config", e);
                if(e.getMessage().equals("MODEL_NOT_AVAILABLE"))  {
                    discoveryProperty="MODEL_NOT_AVAILABLE";
                    return;
                }
            }
              additionalProps.putAll(config.getAdditionalProps());
            // A false login leaves the status CREDENTIAL_FAILURE; nothing is discovered and no
            // logout is made.
            if(config.login(builder, additionalProps)){
                // Logout runs whether or not discovery returns normally; an exception inside
                // discovery still ends in FAILURE.
                try {
                    startDiscovery(config,builder);
                } finally {
                    config.logout(builder);
                }
                discoveryProperty="SUCCESS,"+moName;
                return;
            }
            discoveryProperty="CREDENTIAL_FAILURE";
            return;

        }catch (Exception e)
        {
            e.printStackTrace();
        }
       discoveryProperty= "FAILURE";
    }
    public String getResult()
    {
        return discoveryProperty;
    }

    public void setTobeSendProps(Properties probeProps) {
        this.tobeSendProps=probeProps;
    }

    /**
     * Runs startAPIs in list order for each of the config's discovery tables whose isDiscovery
     * flag is set, using the builder that is already logged in.
     */
    public void startDiscovery(DeviceConfig config,RESTAPIInstanceBuilder builder) {
        List<TableConfig> otherTableConfigList = config.getDiscoveryTables();
        for (TableConfig otherTable : otherTableConfigList) {
            if(otherTable.isDiscovery()) {
                startAPIs(config, otherTable, builder);
            }
        }
    }
}
