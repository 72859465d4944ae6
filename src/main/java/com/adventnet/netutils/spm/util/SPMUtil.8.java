package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.SnmpUtil;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

public class SPMUtil {
    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());
    private static Logger opuAPIlogger = Logger.getLogger("OpUtilsAPI");
    // Validates the imported device against its SNMP credentials (v3, else v2 with v1 fallback) before adding it.
    private static boolean addDataFetchBean(Row spmRow, HashMap errorRemarks, String pns_username, String pns_sessionid) throws Exception {
        String remarksStr = null;
        String switchName = (String) spmRow.get(2);
        String deviceCredential = (String) spmRow.get("CREDENTIALLIST");
        String[] deviceCredentialArr = deviceCredential.split(",");
        String validCred = null;
        deviceCredentialArr = SPMAPIUtil.trimArray(deviceCredentialArr);
        boolean isOPMCredentialPassed = false;
        for (String credName : deviceCredentialArr) {
            CredentialTest ct = new CredentialTest();
            String result = ct.checkSnmpWithRetries(switchName, credName).getProperty("result");
            if (result != null && result.equalsIgnoreCase("true")) {
                isOPMCredentialPassed = true;
                validCred = credName;
                logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: OPMANAGER CREDENTIAL TEST PASSED : The device {0} is passed for the SNMP Credential ({1})", new Object[]{switchName, validCred});
                break;
            }
        }
        if (!isOPMCredentialPassed) {
            remarksStr = I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP");
            logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: OPMANAGER CREDENTIAL TEST FAILED for the device : {0} || Error Message :: {1}", new Object[]{switchName, I18nUtil.getENMsg("opu.ql.NO_RESPONSE_SNMP")});
            opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: NO RESPONSE TO SNMP QUERIES :: {1}", new Object[]{switchName, deviceCredential});
            errorRemarks.put(switchName, remarksStr);
            return false;
        }
        HashMap snmpCredential = new HashMap();
        DataObject credInfoDO = CredentialsUtil.getInstance().getSnmpCredentialDO(validCred);
        String community = null;
        Long credentialID = null;
        Hashtable defaults = null;
        if (!credInfoDO.isEmpty()) {
            Row snmpv3Row;
            if ((snmpv3Row = credInfoDO.getRow("SNMPV3CREDENTIALDETAILS")) != null) {
                credentialID = (Long)snmpv3Row.get("CREDENTIALID");
                snmpCredential.put("snmpVersion", "v3");
                spmRow.set("CREDENTIALID", credentialID.longValue());
                spmRow.set("SNMP_VERSION", new Integer(3));
                snmpCredential.put("username", (String) snmpv3Row.get("USERNAME"));
                snmpCredential.put("coname", (String) snmpv3Row.get("CONTEXTNAME"));
                snmpCredential.put("authID", (String) snmpv3Row.get("AUTHPROTOCOL"));
                snmpCredential.put("authPassID", (String) snmpv3Row.get("AUTHPASSWORD"));
                snmpCredential.put("privID", (String) snmpv3Row.get("PRIVPROTOCOL"));
                snmpCredential.put("privPassID", (String) snmpv3Row.get("PRIVPASSWORD"));
                SPMCsvModifyAction spmcsv = new SPMCsvModifyAction();
                defaults = spmcsv.getSnmpV3Settings(snmpCredential, switchName);
                if (!SnmpUtil.getIsSwitch(Integer.parseInt("" + snmpv3Row.get("PORT")), 3, 5, defaults)) {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V3 :: NOT A SWITCH :: While trying to add v3 device ({0}) with credential ({1})", new Object[]{switchName, deviceCredential});
                    remarksStr = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
                } else {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V3 :: getIsSwitch test passed :: The device ({0}) is a valid v3 switch", switchName);
                }
            } else if ((snmpv3Row = credInfoDO.getRow("SnmpCredentialDetails")) != null) {
                credentialID = (Long)snmpv3Row.get("CREDENTIALID");
                spmRow.set("CREDENTIALID", credentialID.longValue());
                snmpCredential.put("snmpVersion", "v1");
                snmpCredential.put("readCommunity", (String) snmpv3Row.get("READCOMMUNITY"));
                community = (String) snmpv3Row.get("READCOMMUNITY");
                snmpCredential.put("writeCommunity", (String) snmpv3Row.get("WRITECOMMUNITY"));
                spmRow.set("SNMP_VERSION", new Integer(2));
                if (!SnmpUtil.getIsSwitch(switchName, community, Integer.parseInt("" + snmpv3Row.get("PORT")), 5, 3, 2)) {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V2 :: NOT A SWITCH :: While trying to add v2 device ({0}) with credential ({1}), going to try with SNMP V1", new Object[]{switchName, deviceCredential});
                    spmRow.set("SNMP_VERSION", new Integer(1));
                    if (!SnmpUtil.getIsSwitch(switchName, community, Integer.parseInt("" + snmpv3Row.get("PORT")), 5, 3, 1)) {
                        logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V1 :: NOT A SWITCH :: While trying to add v1 device ({0}) with credential ({1})", new Object[]{switchName, deviceCredential});
                        remarksStr = I18nUtil.getMsg("opu.errorcode.NOT_A_SWITCH");
                        opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: NOT A SWITCH :: {1}", new Object[]{switchName, deviceCredential});
                        errorRemarks.put(switchName, remarksStr);
                        return false;
                    } else {
                        logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: V1 CREDENTIAL TEST PASSED :: getIsSwitch test passed :: The device ({0}) is a valid V2 switch", switchName);
                    }
                } else {
                    logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: SNMP V2 CREDENTIAL TEST PASSED :: getIsSwitch test passed :: The device ({0}) is a valid V2 switch", switchName);
                }
            }
            if (SPMAPIUtil.isNotNull(remarksStr)) {
                remarksStr = ErrorUtil.getRemarksMsg(remarksStr, switchName);
                logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION TEST FAILED :: errorMessage :: {0}", remarksStr);
                opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: {1}", new Object[]{switchName, remarksStr});
                errorRemarks.put(switchName, remarksStr);
                return false;
            } else {
                SPMAPIUtil.spmDeviceMap.put(switchName, credentialID);
                checkAndAddDataCollection(switchName, spmRow, defaults, errorRemarks, pns_username, pns_sessionid);
                return true;
            }
        } else {
            logger.log(Level.WARNING, "SPM IMPORT DEVICE : PRE_VALIDATION :: CREDENTIAL {0} NOT EXISTS IN DB for the device {1}", new Object[]{deviceCredential, switchName});
            remarksStr = MessageFormat.format(NmsUtil.GetString("webclient.api.adddevice.crednotexist"), deviceCredential);
            opuAPIlogger.log(Level.WARNING, "ADD SWITCH :: IMPORT CSV :: FAILED :: Device {0} not added :: CREDENTIALS NOT AVAILABLE :: {1}", new Object[]{switchName, deviceCredential});
            errorRemarks.put(switchName, remarksStr);
            return false;
        }
    }
    public static boolean isExist(String switchIp, String hostNameOrIP) throws Exception {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            Join jo = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(jo);
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            sq.addSelectColumn(new Column("IPResources", "RESOURCEID"));
            sq.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            Criteria ipCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIp, 0);
            Criteria hostCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), hostNameOrIP, 0, false);
            ipCriteria = ipCriteria.or(hostCriteria);
            sq.setCriteria(ipCriteria);
            DataObject dataObject = DataAccess.get(sq);
            if (dataObject.size("SPMInputConfig") > 0) {
                return true;
            }
            logger.log(Level.INFO, "isExist......... switchIP :: {0} is not exist in db ", new Object[]{switchIp});
            return false;
        } catch (Exception exp) {
            exp.printStackTrace();
            return false;
        }
    }
    public static String getSwitchName(String switchIp, String hostNameOrIP) {
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            Join jo = new Join("SPMInputConfig", "IPResources", new String[] { "SWITCH_ID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(jo);
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            sq.addSelectColumn(new Column("IPResources", "RESOURCEID"));
            sq.addSelectColumn(new Column("IPResources", "IP_INDEX"));
            sq.addSelectColumn(new Column("IPResources", "IPADDRESS"));
            Criteria ipCriteria = new Criteria(new Column("IPResources", "IPADDRESS"), switchIp, 0);
            Criteria hostCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), hostNameOrIP, 0, false);
            ipCriteria = ipCriteria.or(hostCriteria);
            sq.setCriteria(ipCriteria);
            DataObject do1 = DataAccess.get(sq);
            String switchName = null;
            if (do1.size("SPMInputConfig") > 0) {
                switchName = (String)do1.getFirstValue("SPMInputConfig", "SWITCHNAME");
                if (SPMAPIUtil.isNotNull(switchName)) {
                    return switchName;
                }
            }
            logger.log(Level.INFO, "getSwitchName......... Given SwitchIP :: {0} || Given ipOrHost :: {1} || switchName in SPM :: {2}", new Object[]{switchIp, hostNameOrIP, "" + switchName});
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return null;
    }
    public static String getConfigIDWithSwitchName(String switchName) {
        String confId = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("SPMInputConfig"));
            sq.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCHNAME"));
            sq.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID"));
            Criteria ipCriteria = new Criteria(new Column("SPMInputConfig", "SWITCHNAME"), switchName, 0);
            sq.setCriteria(ipCriteria);
            DataObject do1 = DataAccess.get(sq);
            Row row = do1.getRow("SPMInputConfig");
            confId = "" + row.get("CONFIG_ID");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return confId;
    }
    public static Map getCSVOptionMap() {
        Map csvOptMap = new HashMap();
        csvOptMap.put(I18nUtil.getMsg("opu.common.ALL"), "0");
        csvOptMap.put(I18nUtil.getMsg("opu.common.YET_TO_SCAN"), "1");
        csvOptMap.put(I18nUtil.getMsg("opu.spm.FAILED_SWITCHES"), "2");
        return csvOptMap;
    }
    public static boolean isSwitchScanning() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "STATUS"), "1", 0));
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isSwitchScanning......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    public static boolean isSwitchAvailable() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isSwitchAvailable......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    public static int addedSwitchCount() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMInputConfig"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "addedSwitchCount......... QueryConstructionException {0}", ex);
        }
        return getCountValue(swtichStausQuery);
    }
    public static int getQueryCount(String tableName) {
        String selqueryString = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table(tableName));
            selquery.addSelectColumn(new Column(null, "*").count());
            selqueryString = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (Exception ex) {
        }
        return getCountValue(selqueryString);
    }
    public static synchronized int getCountValue(String swtichStausQuery) {
        try {
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() == -1) {
                logger.log(Level.INFO, " No of switches added in SPM :: 0 ");
                return 0;
            } else {
                int count = Integer.parseInt("" + tModel.getValueAt(0, 0));
                logger.log(Level.INFO, " No of switches added in SPM :: {0} ", new Object[]{count});
                if (count == 0) {
                    return 0;
                } else {
                    return count;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return 0;
        }
    }
    public static long getSumValue(String swtichStausQuery) {
        try {
            if (NFAEEUtil.getInstance().isCollectorServer()) {
                long noOfPortsAdded = LicenseQueryUtil.getTotalSpmPortCount();
                noOfPortsAdded = new Long(NetFlowUtil.spmCumulativeCount + LicenseQueryUtil.getTotalSpmPortCount() + "");
                noOfPortsAdded = noOfPortsAdded <= 0 ? 0 : noOfPortsAdded;
                return noOfPortsAdded;
            }
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() <= 0) {
                return 0;
            } else {
                Number longValue = (Number) tModel.getValueAt(0, 0);
                if (longValue == null) {
                    return 0;
                }
                long count = longValue.longValue();
                return count;
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return 0;
        }
    }
    public static boolean isRouterAvailable() {
        String swtichStausQuery = "";
        try {
            SelectQuery selquery = new SelectQueryImpl(new Table("RouterDetails"));
            selquery.addSelectColumn(new Column(null, "*").count());
            swtichStausQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
        } catch (QueryConstructionException ex) {
            logger.log(Level.INFO, "isRouterAvailable......... QueryConstructionException {0}", ex);
        }
        return isAvailable(swtichStausQuery);
    }
    private static synchronized boolean isAvailable(String swtichStausQuery) {
        long count;
        try {
            TableModel tModel = SQLQueryAPI.getAsTableModel(swtichStausQuery, null);
            if (tModel == null || tModel.getRowCount() == -1) {
                return false;
            } else {
                count = Integer.parseInt("" + tModel.getValueAt(0, 0));
                if (count == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isSwitchScanning()  Exception ", e);
            return false;
        }
    }
    public static boolean isKeyValue(String key) {
        try {
            String scanState = CommonUtil.getStaticPropertyValue(key);
            if (scanState == null || scanState.length() <= 0) {
                logger.log(Level.INFO, " isKeyValue() : Table Model : null ");
                return false;
            } else {
                logger.log(Level.INFO, " isKeyValue() : Table Model : {0} ", new Object[]{scanState});
                int count = Integer.parseInt(scanState);
                if (count == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.log(Level.INFO, " isKeyValue()  Exception ", e);
            return false;
        }
    }
    public static boolean isCSVImporting() {
        return isKeyValue("SPM_IMPORT_IN_PROGRESS");
    }
    public static boolean isInputFieldEnable() {
        return isKeyValue("SPM_INPUT_FIELD");
    }
    public static boolean isRouterInputFieldEnable() {
        return isKeyValue("ROUTER_INPUT_FIELD");
    }
    public static boolean isTrunkPortExportdEnable() {
        return isKeyValue("SPM_EXPORT_EXCLUDE_TRUNKPORT");
    }
    public static boolean isScanStarted() {
        return isKeyValue("SPM_SCAN_ALL_STARTED");
    }
    public static boolean isBackUpSpmHistory() {
        return isKeyValue("SPM_BACKUP_HISTORY");
    }
    public static boolean isBackUpSpmMasterHistory() {
        return isKeyValue("SPM_BACKUP_MASTER_HISTORY");
    }
    public static boolean isResolveDnsForRouter() {
        try {
            return getResolveDNS(CommonUtil.getDefaultAdminUser());
        } catch (Exception ex) {
            logger.log(Level.WARNING, " isResolveDnsForRouter()  Exception ", ex);
        }
        return false;
    }
    public static void updateExcludeTrunkPortOption(String key, String actionFrom) {
        try {
            if (actionFrom.equals("true")) {
                actionFrom = "1";
            } else {
                actionFrom = "0";
            }
            CommonUtil.updateStaticPropertyValue(key, actionFrom);
        } catch (Exception e) {
            logger.log(Level.INFO, " updateExcludeTrunkPortOption()  Exception ", e);
        }
    }
    public static void updateInputFieldOption(String actionFrom, String key) {
        try {
            if (actionFrom.equals("enbleInputField")) {
                actionFrom = "0";
            } else {
                actionFrom = "1";
            }
            CommonUtil.updateStaticPropertyValue(key, actionFrom);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, " updateInputFieldOption()  Exception ", e);
        }
    }
    public static void updateInputFieldOption(String actionFrom, String key, String value) {
        try {
            CommonUtil.updateStaticPropertyValue(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            logger.log(Level.INFO, " updateInputFieldOption()  Exception ", e);
        }
    }
    private static DataObject createSPMSaticPropertyRow(DataObject dO, String key) throws Exception {
        Row row = new Row("StaticProperty");
        row.set("KEY", key);
        row.set("VALUE", "1");
        dO.addRow(row);
        return dO;
    }
    public static ArrayList groupNameList = new ArrayList();
    public static boolean flag = true;
}
