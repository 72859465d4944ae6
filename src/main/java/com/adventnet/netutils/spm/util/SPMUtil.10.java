package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.persistence.cache.CacheManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

public class SPMUtil {
    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
    private static int importSwitchRetriesCount = 0;

    public static boolean getSPMSwitchPortCountDO(String switchID) {
        boolean status = false;
        try {
            Criteria c1 = new Criteria(new Column("SwitchPort", "LOCATION"), (Object) null, 1);
            Criteria c2 = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), (Object) switchID, 0);
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            c2 = c2.and(c1);
            sq.setCriteria(c2);
            sq.addSelectColumn(new Column(null, "*"));
            Join join = new Join("SPMInputConfig", "SwitchPort", new String[]{"SWITCH_ID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join);
            DataObject dataObject = DataAccess.get(sq);
            logger.log(Level.WARNING, "getSPMSwitchPortCountDO dataObject {0}", dataObject);
            if (dataObject == null || dataObject.size("SwitchPort") == -1) {
                status = true;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "getSPMSwitchPortCountDO Exception while the valid ip.", e);
        }
        return status;
    }

    public static long[] getPortIpLicenseProp(String toolId) {
        long total = 0;
        long used = 0;
        try {
            String checkLicense = "";
            String tableName = "SPMSummary";
            if (toolId.equals("IPAM")) {
                tableName = "IPAMSummary";
            }
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            selquery.addSelectColumn(new Column(tableName, "TOTAL").summation());
            selquery.addSelectColumn(new Column(tableName, "USED").summation());
            RelationalAPI relapi = RelationalAPI.getInstance();
            checkLicense = relapi.getSelectSQL(selquery);
            TableModel tm = SQLQueryAPI.getAsTableModel(checkLicense, null);
            if ((tm != null) && (tm.getRowCount() > 0)) {
                if (tm.getColumnCount() == 2) {
                    Number tot = (Number) tm.getValueAt(0, 0);
                    Number us = (Number) tm.getValueAt(0, 1);
                    total = tot == null ? 0 : tot.longValue();
                    used = us == null ? 0 : us.longValue();
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getPortIpLicenseProp() Exception-->{0}", ex);
        }
        long[] licenseProp = new long[2];
        licenseProp[0] = total;
        licenseProp[1] = used;
        return licenseProp;
    }

    public String getSwitchScanInfo() throws DataAccessException {
        String scanInfo = "";
        Criteria scanCr = new Criteria(new Column("SPMInputConfig", "STATUS"), 1, 0);
        DataObject swtichObj = DataAccess.get("SPMInputConfig", scanCr);
        if (swtichObj != null && !swtichObj.isEmpty()) {
            scanInfo = swtichObj.size("SPMInputConfig") + "";
            Iterator iter = swtichObj.getRows("SPMInputConfig");
            while (iter.hasNext()) {
                Row switchRow = (Row) iter.next();
                scanInfo = scanInfo + "," + switchRow.get("SWITCHNAME");
            }
        }
        logger.log(Level.INFO, "Switch scan info : {0} ", scanInfo);
        return scanInfo;
    }

    public String getGroupName(Long groupID) {
        String grpName = "";
        try {
            Criteria cr = new Criteria(new Column("GroupTaskName", "TASK_ID"), groupID, 0);
            Row gr = DataAccess.get("GroupTaskName", cr).getRow("GroupTaskName");
            if (gr != null) {
                grpName = (String) gr.get(3);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "getGroupName() exception : ", e);
        }
        logger.log(Level.INFO, "getGroupName() returns : ", grpName);
        return grpName;
    }

    public static HashMap getFlagsForSummary() {
        HashMap<String, Boolean> flagMap = new HashMap<String, Boolean>();
        flagMap.put("IPAM", false);
        flagMap.put("SPM", false);
        flagMap.put("TRAP", false);
        flagMap.put("NM", false);
        try {
            Iterator itr = flagMap.keySet().iterator();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                flagMap.put(key, getTableCount(key));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getFlagsForSummary() exception : ", ex);
        }
        return flagMap;
    }

    private static boolean getTableCount(String toolName) {
        try {
            String tableName = "";
            SelectQuery query = null;
            Column column = null;
            if (toolName.equals("IPAM")) {
                query = new SelectQueryImpl(new Table("SubNetwork"));
                column = new Column("SubNetwork", "NETID");
                tableName = "SubNetwork";
            } else if (toolName.equals("SPM")) {
                query = new SelectQueryImpl(new Table("SPMInputConfig"));
                column = new Column("SPMInputConfig", "CONFIG_ID");
                tableName = "SPMInputConfig";
            } else if (toolName.equals("TRAP")) {
                query = new SelectQueryImpl(new Table("TrapData"));
                column = new Column("TrapData", "ID");
                tableName = "TrapData";
            } else if (toolName.equals("NM")) {
                query = new SelectQueryImpl(new Table("NetworkMonitor"));
                column = new Column("NetworkMonitor", "IPADDRESS");
                tableName = "NetworkMonitor";
            }
            if (query == null) {
                return false;
            }
            query.addSelectColumn(column);
            query.addSortColumn(new SortColumn(column, true));
            // a single row is enough to tell whether the table has data
            Range range = new Range(0, 1);
            query.setRange(range);
            DataObject data = DataAccess.get(query);
            if (data.size(tableName) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getTableCount() exception : ", ex);
        }
        return false;
    }

    public static boolean isRememberOldMacData() {
        try {
            String remembermacaddr = getRememberMacAddrSettingOption();
            if (remembermacaddr == null || (!remembermacaddr.equals("2") && !remembermacaddr.equals("0"))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ isRememberOldMacData() exception : ", ex);
        }
        return true;
    }

    public static void setSPMRememberMacAddrSetting(HttpServletRequest request) {
        try {
            String remembermacaddress = request.getParameter("RememberMacAddress");
            if (remembermacaddress == null) {
                remembermacaddress = "0";
            }
            String previousSetting = (String) CacheManager.getCacheRepository().getFromCache("SPM_REMEMBER_MAC_ADDRESS");
            if ((previousSetting == null) || ((previousSetting != null) && (remembermacaddress != null) && (!remembermacaddress.equals(previousSetting)))) {
                CacheManager.getCacheRepository().addToCache("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
                CommonUtil.updateStaticPropertyValue("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ setSPMRememberMacAddrSetting() exception : ", ex);
        }
    }

    public static String getRememberMacAddrSettingOption() {
        String remembermacaddress = null;
        try {
            remembermacaddress = (String) CacheManager.getCacheRepository().getFromCache("SPM_REMEMBER_MAC_ADDRESS");
            if (remembermacaddress == null) {
                remembermacaddress = CommonUtil.getStaticPropertyValue("SPM_REMEMBER_MAC_ADDRESS");
                CacheManager.getCacheRepository().addToCache("SPM_REMEMBER_MAC_ADDRESS", remembermacaddress);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "SPMUtil$ getRememberMacAddrSettingOption() exception : ", ex);
        }
        return remembermacaddress;
    }

    public String addSPMSubnet(String configId, String subnetAddr, String subnetMask) {
        String status = I18nUtil.getMsg("opu.ipam.SUBNET_ADDED_SUCCESSFULLY");
        try {
            logger.log(Level.INFO, "addSPMSubnet configId ->: {0}  , subnetAddr ->: {1}  , subnetMask ->: {2} ", new Object[]{configId, subnetAddr, subnetMask});
            Criteria scanCr = new Criteria(new Column("SPMSubnets", "SUB_SWITCHID"), configId, 0).and(new Column("SPMSubnets", "SUBNETADDRESS"), subnetAddr, 0);
            DataObject subnetObj = DataAccess.get("SPMSubnets", scanCr);
            logger.log(Level.INFO, "addSPMSubnet scanCr ->: {0}  subnetObj ->: {1}  ", new Object[]{scanCr, subnetObj});
            if (subnetObj == null || subnetObj.isEmpty()) {
                Row row = new Row("SPMSubnets");
                row.set("SUB_SWITCHID", configId);
                row.set("SUBNETADDRESS", subnetAddr);
                row.set("SUBNETMASK", subnetMask);
                subnetObj.addRow(row);
                logger.log(Level.INFO, "addSPMSubnet new subnet row ->: {0} ", new Object[]{row});
                DataAccess.add(subnetObj);
            } else {
                status = I18nUtil.getMsg("opu.ipam.SUBNET_ALREADY_ADDED");
            }
            logger.log(Level.INFO, "addSPMSubnet status --->: {0} ", status);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in addSPMSubnet {0} ", ex);
        }
        return status;
    }

    public Hashtable getPublishedColumns(String toolName) {
        Hashtable ht = new Hashtable();
        try {
            logger.log(Level.INFO, "getPublishedColumns toolName ->: {0}   ", new Object[]{toolName});
            SelectQuery query = new SelectQueryImpl(new Table("OPPublishColumns"));
            query.addSelectColumn(new Column("OPPublishColumns", "*"));
            SortColumn sortColumn = new SortColumn(new Column("OPPublishColumns", "ViewOrder"), true);
            query.addSortColumn(sortColumn);
            Criteria toolCr = new Criteria(new Column("OPPublishColumns", "TOOL_ID"), toolName, 0);
            query.setCriteria(toolCr);
            DataObject oppublishColObj = DataAccess.get(query);
            Map available = new LinkedHashMap();
            Map selected = new LinkedHashMap();
            if (oppublishColObj != null) {
                Iterator itr = oppublishColObj.getRows("OPPublishColumns");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    if ((Boolean) row.get("IsVisible")) {
                        selected.put(row.get("OPPublishColumns_ID"), row.get("DisplayName"));
                    } else {
                        available.put(row.get("OPPublishColumns_ID"), row.get("DisplayName"));
                    }
                }
                ht.put("SelectedColumns", selected);
                ht.put("AvailableColumns", available);
            } else {
                logger.log(Level.WARNING, " getPublishedColumns toolCr ->: {0}  oppublishColObj ->: {1}  ", new Object[]{toolCr, oppublishColObj});
            }
            logger.log(Level.INFO, "getPublishedColumns ht ->: {0}  ", new Object[]{ht});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPublishedColumns {0} ", ex);
        }
        return ht;
    }

    public String getPubColOptions(Map ht) {
        StringBuffer options = new StringBuffer();
        try {
            Set set = ht.keySet();
            Iterator itr = set.iterator();
            while (itr.hasNext()) {
                Object id = itr.next();
                options.append("<option value=" + id + ">" + I18nUtil.getMsg(ht.get(id) + "") + "</option>");
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getPubColOptions {0} ", ex);
        }
        return options.toString();
    }

    public void updatePublishedColumns(String toolName, String ids) {
        try {
            List list = Arrays.asList(ids.split(","));
            Criteria toolCr = new Criteria(new Column("OPPublishColumns", "TOOL_ID"), toolName, 0);
            DataObject oppublishColObj = DataAccess.get("OPPublishColumns", toolCr);
            logger.log(Level.WARNING, "updatePublishedColumns toolCr ->: {0}  oppublishColObj ->: {1}  ", new Object[]{toolCr, oppublishColObj});
            if (oppublishColObj != null) {
                Iterator itr = oppublishColObj.getRows("OPPublishColumns");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String id = row.get("OPPublishColumns_ID") + "";
                    if (list.contains(id)) {
                        row.set("IsVisible", true);
                        row.set("ViewOrder", list.indexOf(id) + 1);
                    } else {
                        row.set("IsVisible", false);
                        row.set("ViewOrder", null);
                    }
                    oppublishColObj.updateRow(row);
                }
            }
            logger.log(Level.INFO, "updatePublishedColumns after updated oppublishColObj ->: {0}  ", new Object[]{oppublishColObj});
            DataAccess.update(oppublishColObj);
            setInCacheOfSelectedColsToPublsh();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in updatePublishedColumns {0} ", ex);
        }
    }

    public void addCustomColumnInPublishedCol(String colsForView, String columnname) {
        try {
            logger.log(Level.WARNING, "addCustomColumnInPublishedCol colsForView ->: {0}  columnname ->: {1}  ", new Object[]{colsForView, columnname});
            Row newRow = new Row("OPPublishColumns");
            if (colsForView != null && (colsForView.equals("IPAddressAvailabilityView") || colsForView.equals("SPMSwitchResultView"))) {
                String tableName = "IPAMIPLevelCustomField";
                if (colsForView.equals("IPAddressAvailabilityView")) {
                    newRow.set("TOOL_ID", "IP_ADDRESS_MANAGER");
                } else {
                    tableName = "SPMPortLevelCustomField";
                    newRow.set("TOOL_ID", "SWITCH_PORT_MAPPER");
                }
                newRow.set("ColumnName", tableName + "." + columnname);
                newRow.set("ColumnAlias", "\"" + tableName + "\".\"" + columnname + "\"");
                newRow.set("DisplayName", columnname);
                DataObject oppublishColObj = new WritableDataObject();
                oppublishColObj.addRow(newRow);
                DataAccess.add(oppublishColObj);
                logger.log(Level.WARNING, "addCustomColumnInPublishedCol new added in publish table  newRow ->: {0}  oppublishColObj ->: {1}  ", new Object[]{newRow, oppublishColObj});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "addCustomColumnInPublishedCol Exception {0}", ex);
        }
    }

    public Object getSelectedColsToPublsh(String toolName) {
        Object selectedCol = null;
        try {
            selectedCol = CacheManager.getCacheRepository().getFromCache(toolName + "_PublishedCols");
            if (selectedCol == null) {
                setInCacheOfSelectedColsToPublsh();
                selectedCol = CacheManager.getCacheRepository().getFromCache(toolName + "_PublishedCols");
            }
            logger.log(Level.INFO, "getSelectedColsToPublsh :: Tool Name --> {0}  selected columns is null -->{1}  ", new Object[]{toolName, selectedCol == null});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in getSelectedColsToPublsh {0} ", ex);
        }
        return selectedCol;
    }

    public void setInCacheOfSelectedColsToPublsh() {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("OPPublishColumns"));
            query.addSelectColumn(new Column("OPPublishColumns", "*"));
            SortColumn sortColumn = new SortColumn(new Column("OPPublishColumns", "ViewOrder"), true);
            query.addSortColumn(sortColumn);
            Criteria orderCr = new Criteria(new Column("OPPublishColumns", "IsVisible"), true, 0);
            query.setCriteria(orderCr);
            DataObject oppublishColObj = DataAccess.get(query);
            List spmCol = new ArrayList();
            List ipamCol = new ArrayList();
            Iterator itr1 = oppublishColObj.getRows("OPPublishColumns");
            Row row;
            while (itr1.hasNext()) {
                row = (Row) itr1.next();
                if ("SWITCH_PORT_MAPPER".equals(row.get("TOOL_ID"))) {
                    spmCol.add(row);
                } else {
                    ipamCol.add(row);
                }
            }
            CacheManager.getCacheRepository().addToCache("SWITCH_PORT_MAPPER_PublishedCols", spmCol);
            CacheManager.getCacheRepository().addToCache("IP_ADDRESS_MANAGER_PublishedCols", ipamCol);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception in setInCacheOfSelectedColsToPublsh {0} ", ex);
        }
    }

    private static int getRetriesCountForImportSwitch() {
        return importSwitchRetriesCount;
    }

    public static String getDefaultGroupNameAdminI18NStr(String groupName) {
        if (groupName != null) {
            if (groupName.equals("Default Task") || groupName.equals("Default_Task")) {
                return I18nUtil.getAdminMsg("opu.common.DEFAULT_TASK");
            } else if (groupName.equals("Default Group") || groupName.equals("Default_Group")) {
                return I18nUtil.getAdminMsg("opu.common.DEFAULT_GROUP");
            }
        }
        return groupName;
    }

    private static String getErrorMsgForEmailAlert(String errorCode, String source) {
        if (errorCode == null) {
            return errorCode;
        } else if (errorCode.contains("1001")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.common.UnknownHost", source);
        } else if (errorCode.contains("1002")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.UNREACHABLE_HOST", source);
        } else if (errorCode.contains("1003")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.NOT_A_SWITCH", source);
        } else if (errorCode.contains("2001") || errorCode.toLowerCase().contains("no response to snmp queries - ")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.ql.NO_RESPONSE_SNMP", source);
        } else if (errorCode.contains("4005")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.NOT_A_CISCO_DEVICE", source);
        } else if (errorCode.contains("5003")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.errorcode.UNABLE_TO_BIND_TO_PORT", source);
        } else if (errorCode.toLowerCase().contains("added") || errorCode.toLowerCase().contains("exist") || errorCode.toLowerCase().contains("write permission")
                || errorCode.contains("License") || errorCode.contains("sales@vendor.example")) {
            return errorCode;
        } else if (errorCode.contains("opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP")) {
            return ErrorUtil.getErrorMsgForEmailOSLocale("opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP", source);
        }
        return null;
    }
}
