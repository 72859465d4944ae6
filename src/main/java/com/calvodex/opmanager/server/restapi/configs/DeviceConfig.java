package com.calvodex.opmanager.server.restapi.configs;

import com.calvodex.opmanager.server.restapi.RESTAPIInstanceBuilder;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.BasicHttpContext;

/**
 *  This class holds all the configurations of a particular model of a particular Vendor.
 */
public class DeviceConfig
{
    private String modelName;
    private APIConfig loginAPI = null;
    private APIConfig logoutAPI = null;
    /**
     * Discovery and monitor tables are kept in insertion order; the lookups below return the first
     * table whose name matches, so a duplicate name added later is never found.
     */
    private List<TableConfig> discoveryTables = new LinkedList<>();
    private List<TableConfig> monitorTables = new LinkedList<>();
    /**
     * Shared by every API of every table added after an entry is put here; see
     * addHeadersAndParamsToAPIs.
     */
    private Map<String, String> globalHeaders = new HashMap<>();
    private Map<String, String> globalParams = new HashMap<>();
    /**
     * Holds the login response under "LOGIN" after login(), along with each first-row login value
     * under its own key.
     */
    private Properties additionalProps = new Properties();

    public DeviceConfig(String modelName)
    {
        this.modelName = modelName;
    }

    public Properties getAdditionalProps()
    {
        return additionalProps;
    }

    public void setAdditionalProps(Properties additionalProps)
    {
        this.additionalProps = additionalProps;
    }

    public void addAdditionalProps(String key, Object value)
    {
        additionalProps.put(key, value);
    }


    public APIConfig getLoginAPI()
    {
        return loginAPI;
    }

    public void setLoginAPI(APIConfig loginAPI)
    {
        this.loginAPI = loginAPI;
    }

    public APIConfig getLogoutAPI()
    {
        return logoutAPI;
    }

    public void setLogoutAPI(APIConfig logoutAPI)
    {
        this.logoutAPI = logoutAPI;
    }

    /**
    * @desc The parsed configuration is added to a list
    * @param tableConfig
    */
    public void addDiscoveryTableConfig(TableConfig tableConfig)
    {
        discoveryTables.add(tableConfig);
        addHeadersAndParamsToAPIs(tableConfig);
    }
    /**
     * @desc The parsed configuration is added to a list
     * @param tableConfig
     *
     */
    public void addMonitorTableConfig(TableConfig tableConfig)
    {
        monitorTables.add(tableConfig);
        addHeadersAndParamsToAPIs(tableConfig);
    }

    /**
     *
     * @return list containing all discovery configurations
     */
    public List<TableConfig> getDiscoveryTables()
    {
        return discoveryTables;
    }

    /**
     *
     * @param monitorName
     * @return true if monitor is available in this device config
     */
    public boolean hasMonitor(String monitorName)
    {
        for(TableConfig config : monitorTables)
        {
            if(config.getName().equals(monitorName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param discoveryName
     * @return true if discovery config is available in this device config
     */
    public boolean hasDiscoveryConfig(String discoveryName)
    {
        for(TableConfig config : discoveryTables)
        {
            if(config.getName().equals(discoveryName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param discoveryName
     * @return table config for the given name
     */
    public TableConfig getDiscoveryTableConfig(String discoveryName)
    {
        for(TableConfig config : discoveryTables)
        {
            if(config.getName().equals(discoveryName))
            {
                return config;
            }
        }
        return null;
    }

    /**
     *
     * @param monitorName
     * @return table config for the given name
     */
    public TableConfig getMonitor(String monitorName)
    {
        for(TableConfig config : monitorTables)
        {
            if(config.getName().equals(monitorName))
            {
                return config;
            }
        }
        return null;
    }

    /**
     * To add the global headers to all APIs in all tables
     * @param key
     * @param value
     *
     */
    public void addHeadersMap(String key, String value)
    {
        globalHeaders.put(key, value);
    }

    /**
     * To add the global req parameters to all APIs in all tables
     *
     */
    public void addRequestMap(String key, String value)
    {
        globalParams.put(key, value);
    }

    /**
     * creates the session and initiate login to init session
     * @param builder
     * @param additionalProps
     */
    public boolean login(RESTAPIInstanceBuilder builder, Properties additionalProps)
    {
        try
        {
            builder.localContext = new BasicHttpContext();
            builder.cookieStore = new BasicCookieStore();
            builder.localContext.setAttribute("http.cookie-store", builder.cookieStore);
            APIConfig loginAPI = getLoginAPI();
            Properties loginProps = new Properties();
            loginProps.putAll(additionalProps);
            // loginProps collects the caller's props, the host and the first response row. It is
            // what gets stored under "LOGIN".
            loginProps.put("cloudHostName",builder.host);
            if(loginAPI != null)
            {
                String response = loginAPI.sendAPI(builder, additionalProps);
                // A null response throws here, and the catch turns that into a false result.
                if(response.startsWith("Error")){
                    return false;
                }
                if(!loginAPI.getResponseMap().isEmpty())
                {
                    Map<Object,Object> map= (Map)loginAPI.getResponseMap().get("ROW_0");
                    loginProps.putAll(map);
                    for(Map.Entry<Object,Object> entry:map.entrySet()){
                        Object originalKey = entry.getKey();
                        Object value = entry.getValue();
                        if(originalKey instanceof String) {
                            String key = (String) originalKey; // Convert Object to String
                            if (this.additionalProps.contains(key)) {
                                this.additionalProps.put(key, value);
                            }
                        }
                        this.additionalProps.put(originalKey, value);
                    }
                    this.additionalProps.putAll((Map)loginAPI.getResponseMap().get("ROW_0"));
                }
            }
            Properties rowProps = new Properties();
            // TableConfig.loadPreProps reads "LOGIN" -> "ROW_0" and casts it without a null check.
            // Login must therefore run before any table loads its pre-props.
            rowProps.put("ROW_0",loginProps);
            this.additionalProps.put("LOGIN",rowProps);
            if(loginAPI != null)
            {
                loginAPI.setResponseMap(new HashMap());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;

        }
        return true;
    }

    /**
     * To initate logout
     * @param builder
     */
    public boolean logout(RESTAPIInstanceBuilder builder)
    {
        try
        {
            RESTAPILogger.critical("Logout initiated for device "+builder.host);
            APIConfig logoutAPI = getLogoutAPI();
            if(logoutAPI == null)
            {
                return true;
            }
            // Sends the instance's own additionalProps, which include the values captured at
            // login.
            logoutAPI.sendAPI(builder, additionalProps);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Adds the global headers and data as the APIs of the table config
     * @param tableConfig
     */
    public void addHeadersAndParamsToAPIs(TableConfig tableConfig)
    {
        for(APIConfig apiConfig :tableConfig.getAPIs())
        {
            apiConfig.addHeadersMap(globalHeaders);
            apiConfig.addRequestMap(globalParams);
        }
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public String toString() {
        return "DeviceConfig{" +
                "modelName='" + modelName + '\'' +
                ", loginAPI=" + loginAPI +
                ", logoutAPI=" + logoutAPI +
                ", globalHeaders=" + globalHeaders +
                ", globalParams=" + globalParams +
                ", additionalProps=" + additionalProps +
                "\n discoveryTables=" + discoveryTables +
                "\n monitorTables=" + monitorTables +
                '}';
    }
}
