package com.calvodex.opmanager.server.restapi.configs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 *                This represents each row of the JSON config file for the monitor or discovery. It holds all the information required for processing.
 *                This implementation support pagination and iteration of API with in the table.
 *                **/
public class TableConfig
{
    private Properties additionalProperties = new Properties();
    private String additionalPropsKey;
    private String name;
    private boolean isDiscovery = false;
    private String classInstance;
    private String templateName;
    private String tableName;
    private String deleteColumn;
    private String deleteValue;
    private String listenerClass;
    private String operation;
    private List<String> nextTableConfig = new LinkedList<>();
    private String executionCount = "1";
    private List<APIConfig> apis = new ArrayList<>();
    private List<PrePropLoaderConfig> preProps = new ArrayList<>();
    private List<PDConfig> pds = new ArrayList<>();
    private Map<String, String> responsePropagationData = new HashMap<>();
    private Properties tableProps = new Properties();
    private String needAddition = "ALL";
    private boolean pdAdded = false;
    private String filterClass = null;

    public TableConfig(String name, String classInstance)
    {
        this.name = name;
        this.classInstance = classInstance;
    }

    public String getExecutionCount()
    {
        // A value that starts with "#" but has no "." is read up to its end.
        if(executionCount.startsWith("#")){
            int dotIndex = executionCount.indexOf(".");
            return this.executionCount.substring(1, dotIndex < 0 ? executionCount.length() : dotIndex);
        }
        return "1";
    }
    /**
     * @desc Allows us to execute a table more than once as expected by the device configuration
     * @param executionCount number of times to execute the current table
     */
    public void setExecutionCount(String executionCount) {
        this.executionCount = executionCount;
    }

    public String getTemplateName()
    {
        return templateName;
    }


    /**
     * @desc Which would be the next table to be executed after this table. This is needed to ensure not additional tables are executed
     * unnecessarily in case of failure.
     * @param data
     */
    public void setNextTableConfig(String data)
    {
        // Names are split on commas without trimming, so "a, b" yields "a" and " b". Null or blank
        // input adds nothing.
        if(data != null && !data.trim().equals(""))
            this.nextTableConfig.addAll(Arrays.asList(data.split(",")));
    }

    public List getNextTableConfig()
    {
        return nextTableConfig;
    }

    public boolean isDiscovery()
    {
        return isDiscovery;
    }

    public void setDiscovery(boolean discovery)
    {
        isDiscovery = discovery;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public List<PDConfig> getPds()
    {
        return pds;
    }

    /**
     * @desc Selected data to be propagated to topmost level. For ex: if one table has gateway specific subtables. We need a gateway ID to be propagated to the top level for each row of output
     * @param key
     */
    public void addResponsePropagationData(String key, String data)
    {
        responsePropagationData.put(key, data);
    }

    public String getAdditionalPropsKey()
    {
        return additionalPropsKey;
    }

    public void setAdditionalPropsKey(String additionalPropsKey)
    {
        this.additionalPropsKey = additionalPropsKey;
    }

    public String getListenerClass() {
        return listenerClass;
    }

    //Discovery Listener
    /**
     *
     * @param listenerClass
     */
    public void setListenerClass(String listenerClass) {
        this.listenerClass = listenerClass;
    }


    public String getTableName() {
        return tableName;
    }


    /**
     * To set the table name
     * @param tableName
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getName() {
        return name;
    }

    /**
     * internal use for identifying the configuration
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getClassInstance() {
        return classInstance;
    }

    /**
     * The configuration class instance. It is the parser of the JSON. If you are having any different format of the configuration then use the default parser and for variable configurations provide your own parser as needed.
     * @param classInstance
     */
    public void setClassInstance(String classInstance) {
        this.classInstance = classInstance;
    }

    public String getOperation() {
        return operation;
    }

    /**
     *  To delete the XLD and PolledData for the given discovered MO
     * @param operation
     */
    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDeleteColumn() {
        return deleteColumn;
    }

    /**
     *  To delete the XLD and PolledData for the given discovered MO
     * @param deleteColumn
     */
    public void setDeleteColumn(String deleteColumn) {
        this.deleteColumn = deleteColumn;
    }

    public String getDeleteValue() {
        return deleteValue;
    }

    /**
     * To delete the XLD and PolledData for the given discovered MO
     * @param deleteValue
     */
    public void setDeleteValue(String deleteValue) {
        this.deleteValue = deleteValue;
    }

    /**
     * Add an API inside this table
     * @param api
     */
    public void addAPI(APIConfig api) {
        this.apis.add(api);
    }

    /**
     * Configure PDAddition require only for monitor tables
     * @param pd
     */
    public void addPD(PDConfig pd)
    {
        pds.add(pd);
    }

    /**
     * To add any prepropLoaderConfigs which are available for current table in order of execution
     * @param pre
     */
    public void addPreprop(PrePropLoaderConfig pre)
    {
        preProps.add(pre);
    }

    /**
     * To return a list of APIs for this table
     * @return list
     */
    public List<APIConfig> getAPIs()
    {
        return apis;
    }


    /**
     * After execution the response is parsed and stored locally. This method will be used to load all the output into a single properties tableProps
     */
    public void parseAndLoadTableProps()
    {
        for(APIConfig api: apis)
        {
            Map data = api.getResponseMap();
            Iterator itr = data.keySet().iterator();
            while(itr.hasNext())
            {
                String key = (String) itr.next();
                if(tableProps.containsKey(key))
                {
                    Properties previousProp = (Properties)tableProps.get(key);
                    Properties currentProp = (Properties) data.get(key);
                    previousProp.putAll(currentProp);
                    tableProps.put(key, previousProp);
                }
                else
                {
                    if( tableProps.isEmpty())
                    {
                        tableProps.put(key, (Properties) data.get(key));
                    }
                    else
                    {
                        tableProps.put(key, (Properties) data.get(key));
                    }
                }
            }
        }
    }

    /**
     * @return Additional properties to be added to top level monitor propd
     */
    public Object storeAdditionalProps()
    {
        Iterator itr = tableProps.keySet().iterator();
        while(itr.hasNext())
        {
            String rowKey = (String) itr.next();
            Properties apiResponseProps = (Properties) tableProps.get(rowKey);
            Iterator additionalKeysItr = responsePropagationData.keySet().iterator();
            while(additionalKeysItr.hasNext())
            {
                String additionalKey = (String) additionalKeysItr.next();
                if(apiResponseProps.containsKey(additionalKey))
                {
                    String val = responsePropagationData.get(additionalKey);
                    if(additionalProperties.containsKey(rowKey))
                    {
                        ((Properties)additionalProperties.get(rowKey)).put(val, apiResponseProps.get(additionalKey));
                    }
                    else
                    {
                        Properties tempProp = new Properties();
                        tempProp.put(val, apiResponseProps.get(additionalKey));
                        additionalProperties.put(rowKey, tempProp);
                    }
                }
            }
        }
        return additionalProperties;
    }

    /**
     * Whole response of this table
     */
    public Properties getResponseProps()
    {
        return tableProps;
    }

    @Override
    public String toString() {
        return "TableConfig{" +
                "additionalProperties=" + additionalProperties +
                ", additionalPropsKey='" + additionalPropsKey + '\'' +
                ", name='" + name + '\'' +
                ", isDiscovery=" + isDiscovery +
                ", classInstance='" + classInstance + '\'' +
                ", templateName='" + templateName + '\'' +
                ", tableName='" + tableName + '\'' +
                ", deleteColumn='" + deleteColumn + '\'' +
                ", deleteValue='" + deleteValue + '\'' +
                ", listenerClass='" + listenerClass + '\'' +
                ", operation='" + operation + '\'' +
                ", executionCount='" + executionCount + '\'' +
                ", preProps=" + preProps +
                ", pds=" + pds +
                ", responsePropagationData=" + responsePropagationData +
                ", tableProps=" + tableProps +
                "\n apis=" + apis +
                '}';
    }

    public Properties loadPreProps(Properties previousProps)
    {
        // Requires "LOGIN" -> "ROW_0", as set by DeviceConfig.login. The "PDProps" first row is
        // merged into that login row object itself, so the login row keeps these values
        // afterwards.
        Properties toLoadData = (Properties) ((Properties) previousProps.get("LOGIN")).get("ROW_0");
        if(previousProps.containsKey("PDProps") && ((Properties) previousProps.get("PDProps")).containsKey("ROW_0"))
        {
            toLoadData.putAll((Properties) ((Properties) previousProps.get("PDProps")).get("ROW_0"));
        }
        Properties additionalProps = new Properties();
        // Loaders run in the order they were added. Every loader's query runs, but a result is
        // kept only when previousProps lacks its propName.
        for(int i=0;i<preProps.size();i++)
        {
            PrePropLoaderConfig config = preProps.get(i);
            Properties prop = config.getProps(toLoadData);
            if (!previousProps.containsKey(config.getPropName()))
            {
                additionalProps.put(config.getPropName(),prop);
            }
        }
        return additionalProps;
    }
    /**
     * Clears every API response and pagination state, so that the next execution does not merge
     * stale rows.
     */
    public void resetPreviousResponse(){
        for(APIConfig api: apis)
        {
            api.setResponseMap(new HashMap<>());
            if(api.getPagination() != null) {
                api.getPagination().reset();
            }
        }
        tableProps = new Properties();
    }

    public void setFilterClass(String filterClass) {
        this.filterClass = filterClass;
    }

    public String getFilterClass() {
        return filterClass;
    }

    public void setPDAddition(String needAddition) {
        this.needAddition = needAddition;
    }

    /**
     * The flag is recorded only when PD addition is "ONCE". With the default "ALL", getPDAdded
     * stays false.
     */
    public void setPDAdded(boolean pdAdded) {
        if(this.needAddition.equals("ONCE")) {
            this.pdAdded = pdAdded;
        }
    }

    public boolean getPDAdded(){
        return this.pdAdded;
    }


}
