package com.calvodex.opmanager.server.restapi.configs;

import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

/**
 *  This class is a mappping from a Model  to Versions and respective configuration file associated with it
 *  Model
 *        |----> Version 1 => config file 1
 *        |----> Version 2 => config file 2
 *        ...
 *
 */
public class ModelMapConfig
{
    /**
     * One model maps each API version string to a config file path and to a parsed DeviceConfig.
     */
    private String modelName;
    private APIConfig apiconfig;
    Map<String,String> versionVsFile = new HashMap<>();
    Map<String,DeviceConfig> versionVsDeviceConfig = new HashMap<>();


    /**
     * return the model name
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * To set the model name
     * @param modelName
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * For a particular vendor is there any APIs to get the version of a device.
     * This is used if the all device under a model is having different version
     * @param apiconfig
     */
    public void setApiConfig(APIConfig apiconfig)
    {
        this.apiconfig = apiconfig;
    }

    /**
     * @return version versus path of the config file
     */
    public Map<String, String> getVersionVsFile() {
        return versionVsFile;
    }

    /**
     * To set the configuration path and its version
     * @param versionVsFile Version versus the config file path
     */
    public void setVersionVsFile(Map<String, String> versionVsFile) {
        this.versionVsFile = versionVsFile;
    }

    /**
     * Fetch the version for a particular deviceconfiguration
     * @param builder
     * @return version as string
     */
    public String getVersionForServer(RESTAPIInstanceBuilder builder)
    {
        try
        {
            if(apiconfig == null)
            {
                return "DEFAULT";
            }
            // A fresh context and cookie store are created, so the version probe does not reuse
            // another session's cookies.
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            apiconfig.sendAPI(builder);
            // Only the first response row is read. A missing "ROW_0" throws, and the catch then
            // returns "DEFAULT".
            Map versionMap = (Map) apiconfig.getResponseMap().get("ROW_0");
            return (String) versionMap.get("apiversion");

        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "DEFAULT";
        }

    }

    /**
     * The version parameter is the API version. The configuration is added against each version
     * @param version
     * @param config
     */
    public void addDeviceConfig(String version, DeviceConfig config)
    {
        versionVsDeviceConfig.put(version, config);
    }

    /**
     * The version parameter is the API version. It returns the appropriate device config
     * @param version
     */
    public DeviceConfig getDeviceConfig(String version)
    {
        if(versionVsDeviceConfig.containsKey(version))
        {
            return versionVsDeviceConfig.get(version);
        }
        return null;
    }
}
