/*
 * Loads a named block of properties for a table, either from the device cache or from a
 * parameterized SQL query, and stores each result row as a nested Properties under ROW_0, ROW_1
 * and so on. setQuery runs the SQL through APIDBUtil's validator before accepting it. getProps
 * does not throw: each failure is printed or logged and ends in an empty Properties.
 * TableConfig.loadPreProps calls getProps with its login row data and stores the result under
 * propName.
 */
package com.calvodex.opmanager.server.restapi.configs;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PrePropLoaderConfig
{
    private String propName;
    private String criteriaValue;
    private String query;
    private boolean isDeviceCache = false;
    private String[] keyFromCache;
    private String[] keysInProp;

    public boolean isDeviceCache()
    {
        return isDeviceCache;
    }

    public void setDeviceCache(boolean deviceCache)
    {
        isDeviceCache = deviceCache;
    }

    public String[] getKeyFromCache()
    {
        return keyFromCache;
    }

    public void setKeyFromCache(String[] keyFromCache)
    {
        this.keyFromCache = keyFromCache;
    }

    public String[] getKeysInProp()
    {
        return keysInProp;
    }

    public void setKeysInProp(String[] keysInProp)
    {
        this.keysInProp = keysInProp;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) throws Exception
    {
        // A rejected query leaves the previous value in place and throws, with the query text in
        // the message.
        if(APIDBUtil.getInstance().isValidQuery(query)){
            this.query = query;
        }
        else{
            throw new Exception("Vulnerable Query has been configured "+query);
        }
    }

    public String getPropName()
    {
        return propName;
    }

    public void setPropName(String propName)
    {
        this.propName = propName;
    }

    public String getCriteriaValue()
    {
        return criteriaValue;
    }

    public void setCriteriaValue(String criteriaValue)
    {
        this.criteriaValue = criteriaValue;
    }

    /**
     * Loads the properties either from the device cache or by executing the configured query with the criteria value
     * @param additionalProps
     */
    public Properties getProps(Properties additionalProps)
    {
        try
        {
            Properties prop = new Properties();
            if(isDeviceCache)
            {
                // The device is looked up by the agent value as a string; a missing agent key
                // gives the lookup the text null.
                DeviceCache cache = DeviceCacheHandler.getInstance().getDevice(String.valueOf(additionalProps.get("agent")));
                if(cache == null){
                    // A missing device is only logged; the following getValueForProp call then
                    // throws, and the outer catch returns an empty Properties.
                    RESTAPILogger.critical("Device not available in cache");
                }
                Properties rowProp = new Properties();
                // The two arrays are paired by index and the loop runs over keyFromCache: with
                // keyFromCache {a,b} and keysInProp {x,y}, ROW_0 becomes {x=value of a, y=value of
                // b}.
                for(int i=0;i<keyFromCache.length;i++){
                    rowProp.put(keysInProp[i], cache.getValueForProp(keyFromCache[i]));
                }
                prop.put("ROW_0",rowProp);
                return prop;
            }
            int row = 0;
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet resultSet = null;
            List<Properties> list = new ArrayList<>();
            try
            {
                RelationalAPI relAPI = RelationalAPI.getInstance();
                conn = relAPI.getConnection();
                stmt = conn.prepareStatement(query);
                // The first placeholder gets the value stored under the criteriaValue key; an
                // absent key binds the text null.
                stmt.setString(1, String.valueOf(additionalProps.get(criteriaValue)));
                resultSet = stmt.executeQuery();
                ResultSetMetaData meta = resultSet.getMetaData();
                int columnCount = meta.getColumnCount();
                while (resultSet.next())
                {
                    Properties rowProp = new Properties();
                    for (int index = 1; index <= columnCount; index++)
                    {
                        // Columns are keyed by their metadata name and every value is turned into
                        // a String, so a SQL NULL is stored as the text null.
                        rowProp.put(meta.getColumnName(index), String.valueOf(resultSet.getObject(index)));
                    }
                    // Rows are numbered in result order, so three rows give ROW_0 to ROW_2; no
                    // rows leave prop empty.
                    prop.put("ROW_" + row, rowProp);
                    row++;
                }
            }
            catch (Exception ee)
            {
                ee.printStackTrace();
                RESTAPILogger.critical("Failed to load properties with query " + query + " : " + ee);
                // On failure any rows already read are dropped; the finally block still closes the
                // resources.
                return new Properties();
            }
            finally
            {
                // Resources are closed in the reverse order of opening, and close errors are only
                // printed, leaving the returned value unchanged.
                try
                {
                    if (resultSet != null)
                    {
                        resultSet.close();
                    }
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
                catch (Exception ee)
                {
                    ee.printStackTrace();
                }

            }
            return prop;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only when the outer catch has fired.
        return new Properties();
    }

    @Override
    public String toString() {
        return "PrePropLoaderConfig{" +
                "propName='" + propName + '\'' +
                ", query=" + query +
                ", criteriaValue='" + criteriaValue + '\'' +
                '}';
    }
}
