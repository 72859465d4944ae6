package com.adventnet.netutils.spm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.alert.SPMAlert;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.table.TableModel;

public class SPMUtil
{
    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

    private static void getMailConfigValues(String ipOrHost, String senderAddr, String toAddress, String headerMsg, String subject, String key, String severity, Object id, Long oldMaxId, Object taskId, Object swRid)
    {
        try
        {
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : sending new alerts key-->{0} severity -->{1} ipOrHost-->{2} id-->{3} oldMaxId-->{4} taskId-->{5} swRid-->{6}", new Object[] { key, severity, ipOrHost, id, oldMaxId, taskId, swRid });

            final Integer alertSeveriry = new Integer(severity);
            SelectQuery selquery = new SelectQueryImpl(new Table("SPMAlerts"));
            selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
            selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
            selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
            selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
            selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
            selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
            selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
            selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
            selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
            selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
            selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
            Criteria criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
            criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
            selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
            criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
            criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
            selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
            criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
            criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
            selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
            selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
            selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
            Criteria cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
            cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
            cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
            selquery.setCriteria(cri1);
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
            // Choose the columns and joins of the alert query by severity
            if (alertSeveriry != 1 && alertSeveriry != 11)
            {
                if (alertSeveriry == 6)
                {
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                    selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                    selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                    selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                    selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                    selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                    selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                    selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                    selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                    selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                    criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                    criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                    selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                    criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                    criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                    selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                    criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                    criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                    selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                    selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                    selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
                else if (alertSeveriry == 8)
                {
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                    selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
                else if (alertSeveriry != 9 && alertSeveriry != 10)
                {
                    if (alertSeveriry == 11)
                    {
                        selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                        selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                        selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                        selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0);
                        criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                        cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                        selquery.setCriteria(cri1);
                        actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                    }
                    else if (alertSeveriry == 2 || alertSeveriry == 4 || alertSeveriry == 7)
                    {
                        selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                        selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                        selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "CONDITION", "opu.views.DESCRIPTION"));
                        selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                        selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                        selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                        selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NKEY"));
                        selquery.addSelectColumn(new Column("SPMAlerts", "DESCRIPTION_I18NARGS"));
                        selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                        selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0));
                        selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                        criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                        selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                        criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                        criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                        selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                        selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                        selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                        cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                        cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                        selquery.setCriteria(cri1);
                        actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                    }
                }
                else
                {
                    selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                    selquery.addSelectColumn(new Column("SPMSummary", "TOTAL", "opu.views.TOTAL"));
                    selquery.addSelectColumn(new Column("SPMSummary", "USED", "opu.views.USED"));
                    selquery.addSelectColumn(new Column("SPMSummary", "PORTUSAGE", "opu.views.PORT_USAGE"));
                    selquery.addJoin(new Join("SPMAlerts", "SPMSummary", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 2));
                    cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                    cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                    selquery.setCriteria(cri1);
                    actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
                }
            }
            else
            {
                selquery = new SelectQueryImpl(new Table("SPMAlerts"));
                selquery.addSelectColumn(new Column("SwitchPort", "PORTNO", "opu.views.PORT_NO"));
                selquery.addSelectColumn(new Column("SwitchPort", "IFNAME", "opu.views.IFNAME"));
                selquery.addSelectColumn(new Column("SwitchPort", "IFALIASNAME", "opu.common.IF_ALIAS"));
                selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFDESCR", "opu.views.IF_DESCR"));
                selquery.addSelectColumn(new Column("SwitchPort", "LOCATION", "opu.views.PHYSICAL_LOCATION"));
                selquery.addSelectColumn(new Column("IPResources", "IPADDRESS", "opu.views.IP_ADDRESS"));
                selquery.addSelectColumn(new Column("IPResources", "MACADDRESS", "opu.views.MAC_ADDRESS"));
                selquery.addSelectColumn(new Column("IPResources", "DNSNAME", "opu.views.DNS_NAME"));
                selquery.addSelectColumn(new Column("SPMAlerts", "IFINDEX", "opu.views.IFINDEX"));
                selquery.addSelectColumn(new Column("OpUtilsSNMPInterface", "IFTYPE", "opu.views.IF_TYPE"));
                selquery.addJoin(new Join("SPMAlerts", "SPMInputConfig", new String[] { "SWITCHCONFIGID" }, new String[] { "CONFIG_ID" }, 1));
                criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 0);
                criexp = criexp.and(new Criteria(new Column("SPMAlerts", "IFINDEX"), new Column("SwitchPort", "IFINDEX"), 0));
                criexp = criexp.and(new Criteria(new Column("SwitchPort", "RESOURCEID"), swRid, 0));
                selquery.addJoin(new Join("SPMInputConfig", "SwitchPort", criexp, 1));
                criexp = new Criteria(new Column("SwitchPort", "RESOURCEID"), new Column("OpUtilsSNMPInterface", "RESOURCEID"), 0);
                criexp = criexp.and(new Criteria(new Column("SwitchPort", "IFINDEX"), new Column("OpUtilsSNMPInterface", "IFINDEX"), 0));
                selquery.addJoin(new Join("SwitchPort", "OpUtilsSNMPInterface", criexp, 1));
                criexp = new Criteria(new Column("OpUtilsSNMPInterface", "RESOURCEID"), new Column("SPMVlan", "RESOURCEID"), 0);
                criexp = criexp.and(new Criteria(new Column("OpUtilsSNMPInterface", "IFINDEX"), new Column("SPMVlan", "IFINDEX"), 0));
                selquery.addJoin(new Join("OpUtilsSNMPInterface", "SPMVlan", criexp, 1));
                selquery.addJoin(new Join("SPMVlan", "FDBTable", new String[] { "ID" }, new String[] { "VLAN_ID" }, 1));
                selquery.addJoin(new Join("FDBTable", "IPResources", new String[] { "MACADDRESS" }, new String[] { "MACADDRESS" }, 1));
                cri1 = new Criteria(new Column("SPMAlerts", "SWITCHCONFIGID"), id, 0);
                cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "SEVERITY"), severity, 0));
                cri1 = cri1.and(new Criteria(new Column("SPMAlerts", "ALERTID"), oldMaxId, 5));
                selquery.setCriteria(cri1);
                actualSQL = RelationalAPI.getInstance().getSelectSQL(selquery);
            }
            TableModel tm = SQLQueryAPI.getAsTableModel(actualSQL, null);
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : severity -->{0} actualSQL -->{1} tm -->{2}", new Object[] { severity, actualSQL, CommonUtil.getTableModelAsString(tm) });
            if (tm != null && tm.getRowCount() > 0)
            {
                SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : rowCount -->{0} ", Integer.valueOf(tm.getRowCount()));
                String message = "";
                if (SPMAlert.getInstance().isSelectedFor(key, "EMAIL_ENABLED"))
                {
                    String sysName = "";
                    final Criteria snmpCrit = new Criteria(new Column("SNMPResources", "RESOURCEID"), (Long)swRid, 0);
                    final DataObject snmpObj = DataAccess.get("SNMPResources", snmpCrit);
                    if (snmpObj != null && !snmpObj.isEmpty())
                    {
                        final Row tableRow = snmpObj.getRow("SNMPResources");
                        if (tableRow != null)
                        {
                            sysName = (String)tableRow.get("SYSNAME");
                        }
                    }
                    if (alertSeveriry >= 8 && alertSeveriry <= 10)
                    {
                        message = getMessageForMail(tm, severity, ipOrHost, headerMsg, id, taskId, sysName);
                    }
                    else
                    {
                        message = construtctMessageForMail(selquery, severity, ipOrHost, headerMsg, id, taskId, sysName);
                    }
                    SPMUtil.logger.log(Level.WARNING, "getMailConfigValues : for host {0} ", new Object[] { ipOrHost });
                    MailSendingQue.getInstance().addToSendMail(message, subject, senderAddr, senderAddr, toAddress);
                }
                if (SPMAlert.getInstance().isSelectedFor(key, "SYSLOG_ENABLED"))
                {
                    try
                    {
                        sendSyslogMessage(tm, ipOrHost, alertSeveriry);
                    }
                    catch (Exception e)
                    {
                        SPMUtil.logger.log(Level.WARNING, "getMailConfigValues syslog exception: Exception has occured {0}", e);
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                SPMUtil.logger.log(Level.INFO, "getMailConfigValues is Not configured  :  for host {0} : Table Model is null  for Status : {1}", new Object[] { ipOrHost, key });
            }
        }
        catch (Exception e2)
        {
            SPMUtil.logger.log(Level.WARNING, "getMailConfigValues() Exception  ", e2);
        }
    }
}
