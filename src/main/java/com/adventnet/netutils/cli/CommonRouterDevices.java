/*
 * Picks a vendor-specific CLIRouter from the deviceType entry of a credential Hashtable and uses
 * it to read ARP and DHCP data from a router. compareMacIP chooses the vendor's ARP command, runs
 * it through the router object and lets that object parse the output into a caller's table.
 * updateArpInfo then merges such a table into a MAC-to-IP-list map and empties it. The DHCP
 * methods catch every exception and return an empty list instead. The static helpers getMacAddress
 * and getHardwareToMacAddress reformat MAC text into space-separated character pairs.
 */
package com.adventnet.netutils.cli;

import com.adventnet.netutils.fw.logging.NetUtilsLogManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonRouterDevices {

    private static Logger logger;

    /*
     * run the arp command on the device and parse
     * its output into newHash
     */
    public void compareMacIP(Hashtable newHash, String deviceName, Hashtable credentialTab) throws Exception {
        // A null deviceType throws NullPointerException in getShowArpCommand, before the
        // unsupported-type check. An unlisted type gets plain show arp but then fails that check.
        String deviceType = (String) credentialTab.get("deviceType");
        String clicommand = getShowArpCommand(deviceType);
        CLIRouter reference = getRouterCLIReference(deviceName, credentialTab);
        if (reference == null) {
            throw new Exception("Unsupported device type: " + deviceType);
        }
        // The raw text from processLoginInfo goes straight back to the same router object to be
        // parsed into newHash.
        String arpData = reference.processLoginInfo(clicommand);
        reference.parsingArpInfo(newHash, arpData);
    }

    /*
     * get the dhcp scopes of the device
     */
    public List getdhcpScopeList(String deviceName,Hashtable credentialTab) {
        List<Properties> dhcpScopeList = new ArrayList<Properties>();
        try {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getdhcpScopeList() deviceName--->{0}", deviceName);
            CLIRouter reference = getRouterCLIReference(deviceName, credentialTab);
             // An unsupported deviceType makes getRouterCLIReference return null. The resulting
             // NullPointerException is caught, so the caller gets the empty list.
             dhcpScopeList = reference.getdhcpScope();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         return dhcpScopeList;
    }

    /**
     * Same error handling as getdhcpScopeList: any failure, including an unsupported device type,
     * yields an empty list.
     */
    public List getDHCPDetails(String deviceName,Hashtable credentialTab){
       List<Properties> dhcpProps = new ArrayList<Properties>();
        try {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getdhcpScopeList() deviceName--->{0}", deviceName);
            CLIRouter reference = getRouterCLIReference(deviceName, credentialTab);
             dhcpProps = reference.getDHCPDetails();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         return dhcpProps;
    }

    /*
     * get the dhcp scope lease details of the device
     */
    public List getdhcpScopeInformation(String deviceName,Hashtable credentialTab) {
        List<Properties> dhcpScopeLeaseList = new ArrayList<Properties>();
        try {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getdhcpScopeInformation() deviceName--->{0}", deviceName);
            CLIRouter reference = getRouterCLIReference(deviceName, credentialTab);
             dhcpScopeLeaseList = reference.getdhcpScopeLease();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
         return dhcpScopeLeaseList;
    }

    /*
     * return the router implementation based on the credential deviceType,
     * or null for an unknown type
     */
    private CLIRouter getRouterCLIReference(String deviceName, Hashtable credentialTab) {
        String deviceType = (String) credentialTab.get("deviceType");
        getLogger().log(Level.WARNING, "CommonRouterDevices :getRouterCLIReference() deviceName--{0} ", new Object[]{deviceName});

        // deviceType must be non-null, and the match is exact and case-sensitive, so a value such
        // as Cisco returns null.
        if (deviceType.equals("cisco")) {
            return new CiscoDevices(deviceName, credentialTab);
        } else if (deviceType.equals("hp")) {
            return new HPDevices(deviceName, credentialTab);
        } else if (deviceType.equals("foundry")) {
            return new FoundryDevices(deviceName, credentialTab);
        } else if (deviceType.equals("paloalto")) {
            return new PaloAltoDevices(deviceName, credentialTab);
        } else if (deviceType.equals("fortinet")) {
            return new FortinetDevices(deviceName, credentialTab);
        } else if (deviceType.equals("huawei")) {
            return new HuaweiDevice(deviceName, credentialTab);
        }
        return null;
    }

    /*
     * Get the Command for Arp Query based on device type
     */
    private String getShowArpCommand(String deviceType) {
        // cisco, hp and any unlisted type use plain show arp; foundry gets the same command with a
        // trailing carriage return.
        String arpCommand = "show arp";

        if (deviceType.equals("foundry")) {
            arpCommand = "show arp\r";

        } else if (deviceType.equals("paloalto")) {
            arpCommand = "show arp all";
        } else if (deviceType.equals("huawei")) {
            arpCommand = "disp arp all";
        } else if (deviceType.equals("fortinet")) {
            arpCommand = "get system arp";
        }
        return arpCommand;
    }

    /*
     * strip dots or hyphens from the mac and insert a space
     * after every two characters
     */
    public static String getMacAddress(String mac) {
        String get = null;
        try {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getMacAddress() from arp Data {0}", mac);
            // Only one kind of separator is removed, so text containing dots keeps any hyphens.
            if (mac.contains(".")) {
                mac = mac.replace(".", "");
            } else if (mac.contains("-")) {
                mac = mac.replace("-", "");
            }

            char[] getMac = mac.toCharArray();
            // Room for five spaces fits exactly twelve digits: 0011.2233.4455 becomes 001122334455
            // and then 00 11 22 33 44 55 (17 chars). Longer input overruns the array, and the
            // caught exception makes the method return null. Input under eleven characters leaves
            // trailing NUL characters in the result.
            char[] getCopyMac = new char[mac.length() + 5];
            int k = 0, j = 0;
            for (int i = 0; i < getMac.length; i++) {
                if (k == 2) {
                    getCopyMac[j++] = ' ';
                    k = 0;
                }
                getCopyMac[j++] = getMac[i];
                k++;
            }
            get = new String(getCopyMac);
            getLogger().log(Level.INFO, "CommonRouterDevices :getMacAddress() ######## from get --->{0}", get);
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getMacAddress() form mac exception {0}", e);
        }
        return get;
    }
    /**
     * Same formatting as getMacAddress, but the first two characters of the stripped text are
     * dropped first. For example, 01-00-11-22-33-44-55 becomes 001122334455 and then 00 11 22 33
     * 44 55. The same length limits apply to what remains, and a null or one-character input
     * throws and gives null.
     */
    public static String getHardwareToMacAddress(String mac) {
        String get = null;
        try {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getHardwareToMacAddress() from arp Data {0}", mac);
            if (mac.contains(".")) {
                mac = mac.replace(".", "");
            } else if (mac.contains("-")) {
                mac = mac.replace("-", "");
            }
            getLogger().log(Level.WARNING, "CommonRouterDevices :getHardwareToMacAddress() from arp Data {0}", mac);
            mac = mac.substring(2);
            getLogger().log(Level.WARNING, "CommonRouterDevices :getHardwareToMacAddress() from arp Data {0}", mac);
            char[] getMac = mac.toCharArray();
            char[] getCopyMac = new char[mac.length() + 5];
            int k = 0, j = 0;
            for (int i = 0; i < getMac.length; i++) {
                if (k == 2) {
                    getCopyMac[j++] = ' ';
                    k = 0;
                }
                getCopyMac[j++] = getMac[i];
                k++;
            }
            get = new String(getCopyMac);
            getLogger().log(Level.INFO, "CommonRouterDevices :getHardwareToMacAddress() ######## from get --->{0}", get);
        } catch (Exception e) {
            getLogger().log(Level.WARNING, "CommonRouterDevices :getHardwareToMacAddress() form mac exception {0}", e);
        }
        return get;
    }

    /*
     * merge the new arp table (mac -> ip) into hashSnmp
     * Key - mac , Value - List of IP;
     */
    public void updateArpInfo(Hashtable newArpTable, Hashtable hashSnmp) {
        Iterator iterate = newArpTable.keySet().iterator();
        getLogger().log(Level.WARNING, "CommonRouterDevices :before updateArpInfo() hashSnmp.sizes()--->{0}", hashSnmp.size());
        while (iterate.hasNext()) {
            String getKeyAsMac = iterate.next().toString();
            String getValueAsIP = newArpTable.get(getKeyAsMac).toString();

            // Existing values must be ArrayList. The list is updated in place, so an IP already
            // listed for that MAC is not added twice.
            List ipList = (ArrayList) hashSnmp.get(getKeyAsMac);
            if (ipList == null) {
                ipList = new ArrayList();
            }
            if (!ipList.contains(getValueAsIP)) {
                ipList.add(getValueAsIP);
            }
            hashSnmp.put(getKeyAsMac, ipList);
        }
        // Empties the caller's newArpTable after the merge, so its entries are not merged again if
        // the table is passed in a second time.
        newArpTable.clear();
    }
    /**
     * Looks up the framework_util logger on first use and keeps it in the static field, as CLIUtil
     * does.
     */
    private static Logger getLogger() {
        if (logger == null) {
            NetUtilsLogManager.getInstance();
            logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
        }
        return logger;
    }
}
