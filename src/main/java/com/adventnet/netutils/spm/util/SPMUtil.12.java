package com.adventnet.netutils.spm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.spm.SNMPDCContext;
import com.adventnet.netutils.spm.SPMConstant;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Holds the helpers that parse Cisco MAC address table output into port-to-MAC maps,
 * normalise MAC formats, read CLI credentials from a properties file, and look up an
 * IP address from an IP resource record.
 */
public class SPMUtil {

    private static Logger logger = Logger.getLogger(SPMUtil.class.getName());

        public Map getPortMacAddressFromCisco(String mACData,SNMPDCContext snmpDC)throws Exception
    {
    Map portvsMac = new HashMap();
                try {
            if(mACData==null) return portvsMac;
            String macAddr = null;
            String type = null;
            Map ifnamevsIfIndex = (Map) snmpDC.getValue("IfNameVsIfIndex");
            Map indexVsPortMap = (Map) snmpDC.getValue(SPMConstant.INDEX_PORT);

            Map ifNameVsPort = new HashMap();
            Iterator ifnameItr = ifnamevsIfIndex.keySet().iterator();
            while (ifnameItr.hasNext()) {
                String ifname = (String) ifnameItr.next();
                Object ifIndex = ifnamevsIfIndex.get(ifname);

                Object portNum = indexVsPortMap.get(ifIndex);
                ifNameVsPort.put(ifname, portNum);
            }

            String ifname = null;
            boolean isCiscoNexusSwitch = false;
            int isendofline = 1;
            if (mACData.contains("MAC Address") && mACData.contains("Type") && mACData.contains("Secure") && mACData.contains("NTFY")) {
                isCiscoNexusSwitch = true;
                mACData = mACData.replaceAll("Po", "port-channel");
                mACData = mACData.replaceAll("Eth", "Ethernet");
                mACData = mACData.replaceAll("Gi", "GigabitEthernet");
                mACData = mACData.replaceAll("Fa", "FastEthernet");
            }
            mACData = mACData.replaceAll("-----------", "");
            mACData = mACData.replaceAll("----", "");
            mACData = mACData.replaceAll("--------", "");
            mACData = mACData.replaceAll("-----", "");
            mACData = mACData.replaceAll("Mac Address Table", "");
            mACData = mACData.replaceAll("Vlan", "");
            mACData = mACData.replaceAll("Mac Address", "");
            mACData = mACData.replaceAll("Type", "");
            mACData = mACData.replaceAll("Total Mac Addresses for this criterion", " ");
            mACData = mACData.replaceAll("-------------------------------------------", "");
            mACData = mACData.trim();
            StringTokenizer token = new StringTokenizer(mACData);
            String macformat = "^([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}$";
            boolean isMac = false;
            while (token.hasMoreElements()) {
                String stoken = token.nextToken();
                if (stoken != null) {
                    if (macAddr != null && type != null) {
                        // Nexus output has extra columns before the interface name
                        if (isCiscoNexusSwitch && isendofline != 4) {
                            isendofline++;
                            continue;
                        }
                        ifname = stoken;

                        logger.log(Level.WARNING, " getPortMacAddressFromCisco macaddr " + macAddr + " type " + type + "  ifname " + ifname);
                        String mac = getMACFormatCisco(macAddr);

                        Object swPort = ifNameVsPort.get(ifname);
                        if (swPort != null) {
                            Map macList = (Map) portvsMac.get("" + swPort);
                            if (macList == null) {
                                macList = new HashMap();
                                portvsMac.put("" + swPort, macList);
                            }
                            if (mac != null && mac.trim().length() > 0) {
                                macList.put(mac.toUpperCase(), "");
                            }
                        }
                        macAddr = null;
                        type = null;
                        ifname = null;
                        isendofline = 1;
                    }
                    Pattern.compile(macformat);
                    if (Pattern.matches(macformat, stoken)) {
                        macAddr = stoken;
                    }
                    if (stoken.equalsIgnoreCase("DYNAMIC") || stoken.equalsIgnoreCase("STATIC")) {
                        type = stoken;
                    }
                }
            }

       logger.log(Level.WARNING, " getPortMacAddressFromCisco portvsMac " + portvsMac);
                } catch (Exception ex) {
                    ex.printStackTrace();
                   logger.log(Level.WARNING, " Exception in getPortMacAddressFromCisco  "+ex);
            }
     return portvsMac;
    }

    String getMACFormatCisco(String macaddr)
    {
        String mac = macaddr.replaceAll("\\.", "");
        int len = mac.length() + 1;
        String macNew = "";
        for (int i = 1; i < (len ); i++) {
            macNew = macNew+""+mac.charAt(i - 1);
            if (i % 2 == 0 && i!=12) {
                macNew = macNew+":";
            }
        }
        return macNew;


    }


    public String getCLICredentialFromProp(String switchip) {
        try {
            String propFile = CommonUtil.getRootDir() + File.separator + "conf" + File.separator + "CiscoCLI.properties";
            File ciscoProp = new File(propFile);
            logger.log(Level.WARNING, "isGetMACAddressFromCLI ->  property file >> {0}", ciscoProp.getCanonicalPath());
            if (!ciscoProp.isFile()) {
                return null;
            } else {
                logger.log(Level.WARNING, "isGetMACAddressFromCLI ->  property file available into conf dir ");
                Properties allSwitches = CommonUtil.getPropertiesObject(ciscoProp);
                if (allSwitches.containsKey(switchip)) {
                    return (String) (allSwitches.get(switchip));
                } else {
                    return (String) (allSwitches.get("All"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING,"Exception getCLICredentialFromProp "+ex);
        }
        return null;
    }


    public static String getIPAddressFromIPResource(Long resourceID, String dns) throws Exception {
        String ipAdd = null;
        Criteria criteria = new Criteria(new Column("IPResources", "IPADDRESS"), null, 1);
        Criteria cr = null;
        if (resourceID != null) {
            cr = new Criteria(new Column("IPResources", "RESOURCEID"), resourceID, 0);
        }
        if (IPAMAPIUtil.isNotNull(dns)) {
            Criteria cr1 = new Criteria(new Column("IPResources", "DNSNAME"), dns, 0, false);
            cr = cr == null ? cr1 : cr.or(cr1);
        }
        if (cr != null) {
            criteria = criteria.and(cr);
        }
        DataObject dobj = DataAccess.get("IPResources", criteria);
        if (dobj != null && !dobj.isEmpty()) {
            Row ipResRow = dobj.getFirstRow("IPResources");
            ipAdd = (String) ipResRow.get("IPADDRESS");
        }
        return ipAdd;
    }
}
