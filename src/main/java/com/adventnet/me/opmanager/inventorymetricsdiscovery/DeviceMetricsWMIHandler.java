/*
 * Wraps a WMI data fetcher for one device. The constructor builds a base property set from
 * host-resource details: remote machine, authentication method and optional credentials. Each
 * getWmiValues call clones that set, adds the class, namespace, criteria and columns, runs the
 * query and turns the returned table into a list of row maps keyed by the requested column names.
 * After clearWmiProperties, queries fail inside their own catch and return an empty list.
 */
package com.adventnet.me.opmanager.inventorymetricsdiscovery;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.hostresource.WMIUtil;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherInterface;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.table.DefaultTableModel;

public class DeviceMetricsWMIHandler {

    /**
     * Base connection properties shared by every query; queries work on a clone, so this set is
     * not changed after construction.
     */
    private Properties wmiProps;
    private WMIDataFetcherInterface dataFetcher = null;
    /**
     * During discovery with NTLM-based WMI discovery enabled, the target comes from getPollUsing
     * and the auth method is 0. Otherwise it comes from getPollUsingForWMI and WMIUtil.authMethod.
     * If initialisation fails, the error is logged and the handler keeps whatever was set.
     */
    public DeviceMetricsWMIHandler(HRDetails hrd,boolean isDiscovery) {
        String username = null;
        String password = null;
        try {
            dataFetcher = WMIDataFetcherUtil.getWMIDataFetcherInterface();
            wmiProps = new Properties();
            String deviceName = hrd.getAgentName();
            String remoteDevice = (isDiscovery && WMIUtil.isNTLMBasedDiscoveryForWMI()) ? APIUtil.getInstance().getPollUsing(deviceName, true) : APIUtil.getInstance().getPollUsingForWMI(deviceName, true);
            username = hrd.getUserName();
            password = hrd.getPassWord();
            int authMethod = (isDiscovery && WMIUtil.isNTLMBasedDiscoveryForWMI()) ? 0 : WMIUtil.authMethod;
            wmiProps.setProperty("REMOTE_MACHINE_NAME", remoteDevice);
            // put is used because the value is an autoboxed Integer, and Properties.setProperty
            // only takes strings.
            wmiProps.put("AUTH_METHOD", authMethod);
            // A password is stored only together with a non-empty user name.
            if (!DeviceMetricsUtil.isNullOrEmpty(username)) {
                wmiProps.setProperty("USER_NAME", username);
                if (password != null) {
                    wmiProps.setProperty("PASSWORD", password);
                }
            }
        } catch (Exception ex) {
            DeviceMetricsLogger.error(1, "DeviceMetricsWMIHandler :: Exception occured while initializing WMI data collection properties...", ex);
        } finally {
            username = null;
            password = null;
            hrd = null;
        }
    }

    /**
     * Passes a null namespace, so the ROOT\CIMV2 default applies.
     */
    public List getWmiValues(String className, ArrayList columns, String criteria) {
        return getWmiValues(className, columns, criteria, null);
    }

    public List getWmiValues(String className, ArrayList columns, String criteria, String namespace) {
        DefaultTableModel wmiTable = null;
        Properties wmiPropsClone = null;
        List<Map> wmiData = new ArrayList<>();
        try {
            // The clone keeps per-query keys such as TABLE_NAME and CRITERIA out of the base set
            // and out of later queries.
            wmiPropsClone = (Properties) wmiProps.clone();
            wmiPropsClone.setProperty("TABLE_NAME", className);
            if(!DeviceMetricsUtil.isNullOrEmpty(namespace))
                wmiPropsClone.setProperty("NAME_SPACE", namespace);
            else
                wmiPropsClone.put("NAME_SPACE", "ROOT\\CIMV2");
            if (!DeviceMetricsUtil.isNullOrEmpty(criteria)) {
                wmiPropsClone.setProperty("CRITERIA", criteria);
            }
            if (!DeviceMetricsUtil.isNullOrEmpty(columns)) {
                // Stored with put because the value is the list itself, not a string.
                wmiPropsClone.put("COLUMNS", columns);
            }
            if (dataFetcher != null) {
                wmiTable = dataFetcher.getWMIDataAsTableModel(wmiPropsClone);
                if (wmiTable != null && wmiTable.getRowCount() != 0) {
                    // Column j of the table is keyed by the j-th requested column name. The
                    // fetcher must therefore return columns in request order and no more columns
                    // than were requested.
                    for (int i = 0; i < wmiTable.getRowCount(); i++) {
                        Map<String, Object> tempMap = new HashMap<>();
                        for (int j = 0; j < wmiTable.getColumnCount(); j++) {
                            tempMap.put(columns.get(j).toString(), wmiTable.getValueAt(i, j));
                        }
                        wmiData.add(tempMap);
                    }
                } else {
                    // No data and a failed query both end in an empty list, so callers cannot tell
                    // them apart from the return value.
                    DeviceMetricsLogger.error(1, "DeviceMetricsWMIHandler :: getWmiValues : Got no data from the WMI query...", null);
                }
            } else {
                DeviceMetricsLogger.error(1, "DeviceMetricsWMIHandler :: getWmiValues : WMI Data Fetcher Interface is NULL...", null);
            }
        } catch (Exception e) {
            DeviceMetricsLogger.error(1, "DeviceMetricsWMIHandler :: getWmiValues : Exception occured while collecting WMI data...", e);
        } finally {
            wmiPropsClone = null;
        }
        return wmiData;
    }
    
    public void clearWmiProperties(){
        this.wmiProps = null;
        this.dataFetcher = null;
    }
}
