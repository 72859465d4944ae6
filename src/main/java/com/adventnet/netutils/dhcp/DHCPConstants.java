/*
 * Holds shared constants for DHCP filtering: the numeric filter types, the filter operation names,
 * a timeout value, a script file name and two command-line templates with ${...} placeholders.
 * FILTERTYPEMAP links each filter type to a string key and is filled once, when the class loads.
 */
package com.adventnet.netutils.dhcp;

import java.util.HashMap;

public class DHCPConstants {
    public static final int FILTER_TYPE_ALLOW = new Integer(1);
    public static final int FILTER_TYPE_DENY = new Integer(2);
    
    public static final int DHCP_FILTER_TIMEOUT = new Integer(40);
    public static final String[] DHCP_FILTER_OPERATION_CONST = {"block","unblock", "removeMac","allFilters"};
    
    public static final HashMap FILTERTYPEMAP = new HashMap();
    
    public static final String TRUSTED_HOST_LIST_FILTER_SCRIPT_FILE = "DHCPScripts.ps1";
    
    public static final String DHCP_FILTER_COMMAND_LINE = "cmd /c powershell.exe -ExecutionPolicy RemoteSigned .\\${FileName}"
			+ " ${DeviceName} ${UserName} ${Password} ${Operation} ${macList} ${description} svchost.exe";

    /**
     * Same as DHCP_FILTER_COMMAND_LINE but without the ${macList} and ${description} placeholders.
     */
    public static final String DHCP_ALL_FILTER_COMMAND_LINE = "cmd /c powershell.exe -ExecutionPolicy RemoteSigned .\\${FileName}"
        +" ${DeviceName} ${UserName} ${Password} ${Operation} svchost.exe";
    static {
        // The int constants are autoboxed, so the map keys are Integer 1 and 2, and lookups must
        // use Integer keys.
        FILTERTYPEMAP.put(FILTER_TYPE_ALLOW,"webclient.fwa.allowed");
        FILTERTYPEMAP.put(FILTER_TYPE_DENY,"opu.common.BLOCKED");
    }
}
