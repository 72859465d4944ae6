/*
 * Static entry points for reading and configuring a wireless switch. Each method forwards to
 * DLink_DWS1008_DOFetcher, RadioProfileOps, SSIDProfileOps or ConfigExecutor, then calls
 * DeviceSessionReleaser.release on the same Device in a finally block. The session is therefore
 * released whether the call returns or throws. associateServiceProfile is the one exception: it
 * reaches the release through associateServiceProfiles. Read methods return a DataObject, Row,
 * List or SSIDBean from the helpers, and write methods return a ConfigResult. The class has no
 * fields, so each call stands alone.
 */
package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.DeviceSessionReleaser;
import com.adventnet.wifi.mediation.dlink.DLink_DWS1008_DOFetcher;
import com.adventnet.wifi.mediation.dlink.RadioProfileOps;
import com.adventnet.wifi.mediation.dlink.SSIDProfileOps;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WirelessSwitchAPI 
{
    /**
     * Reads the attached access points through fetchApDetails. Any MediationException from the
     * fetch reaches the caller only after the session is released.
     */
    public static DataObject getConnectedAPs(Device apSwitch) throws MediationException 
    {
        try 
        {
            return DLink_DWS1008_DOFetcher.fetchApDetails(apSwitch);
        }
        finally 
        {
            // The return expression is evaluated before this finally block runs, so release
            // happens after the fetch completes. If release itself throws, that exception replaces
            // the result or any exception from the fetch. Every try/finally below behaves the same
            // way.
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    public static DataObject getPortDetails(Device apSwitch) throws MediationException 
    {
        try 
        {
            return DLink_DWS1008_DOFetcher.fetchPortDetails(apSwitch);
        }
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    //Radio Operations
    public static ConfigResult createRadioProfile(Device apSwitch, String radioListName, RadioBean radioBean) throws MediationException 
        {
        // The radio profile methods pass the switch, the profile name and, for create and update,
        // the RadioBean straight to RadioProfileOps. The ConfigResult comes back unchanged.
        try 
        {
            return RadioProfileOps.createProfile(apSwitch, radioListName, radioBean);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    public static ConfigResult updateRadioProfile(Device apSwitch, String radioListName, RadioBean radioBean) throws MediationException 
    {
        try 
        {
            return RadioProfileOps.updateProfile(apSwitch, radioListName, radioBean);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    public static ConfigResult deleteRadioProfile(Device apSwitch, String radioListName) throws MediationException 
    {
        try 
        {
            return RadioProfileOps.deleteProfile(apSwitch, radioListName);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    /**
     * This overload forwards deleteAssociatedAPs to the three-argument
     * RadioProfileOps.deleteProfile. The two-argument form above calls the two-argument helper, so
     * that helper decides what happens to associated access points.
     */
    public static ConfigResult deleteRadioProfile(Device d, String radioListName, boolean deleteAssociatedAPs) throws MediationException 
    {
        try
        {
            return RadioProfileOps.deleteProfile(d, radioListName, deleteAssociatedAPs);
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static List getRadioProfiles(Device apSwitch) throws MediationException 
    {
        try 
        {
            return RadioProfileOps.getProfiles(apSwitch);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    public static Row getRadioProfileDetails(Device apSwitch, String radioProfileName) throws MediationException
    {
        try 
        {
            return RadioProfileOps.getProfileDetails(apSwitch, radioProfileName);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    /**
     * portIndex selects the port whose access point data RadioProfileOps.getApDataObject returns.
     */
    public static DataObject getAPDO(Device apSwitch, int portIndex) throws MediationException
    {
        try 
        {
            return RadioProfileOps.getApDataObject(apSwitch, portIndex);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    /**
     * indices and radioConfigItems are passed through as given; only
     * RadioProfileOps.associateProfile interprets them.
     */
    public static ConfigResult associateRadioProfile(Device apSwitch, String radioListName, int[] indices, int radioConfigItems) throws MediationException
    {
        try 
        {
            return RadioProfileOps.associateProfile(apSwitch, radioListName, indices, radioConfigItems);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }

    public static List getRadioBeans(Device apSwitch) throws MediationException
    {
        try 
        {
            return RadioProfileOps.getRadioBeans(apSwitch);
        } 
        finally 
        {
            DeviceSessionReleaser.release(apSwitch);
        }
    }
    
    //Service Operations
    /**
     * Creates a Service Profile.
     */
    public static ConfigResult createSSIDProfile(Device d, String servicename, SSIDBean ssidBean) throws MediationException
    {
        // SSIDProfileOps takes the bean before the service name, so the argument order is swapped
        // at this call.
        try 
        {
            return SSIDProfileOps.createProfile(d, ssidBean, servicename);
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static ConfigResult updateSSIDProfile(Device d, String servicename, SSIDBean ssidBean) throws MediationException
    {
        try 
        {
            return SSIDProfileOps.updateProfile(d, ssidBean, servicename);
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static ConfigResult deleteSSIDProfile(Device d, String servicename) throws MediationException
    {
        try 
        {
            return SSIDProfileOps.deleteProfile(d, servicename);
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    /**
     * Overload carrying the deleteAssociatedAPs flag, in the same way as deleteRadioProfile.
     */
    public static ConfigResult deleteSSIDProfile(Device d, String ssid, boolean deleteAssociatedAPs) throws MediationException
    {
        try
        {
            return SSIDProfileOps.deleteProfile(d, ssid, deleteAssociatedAPs);  
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static List getSSIDProfiles(Device d) throws MediationException
    {
        try 
        {
            return SSIDProfileOps.getProfiles(d);   
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static SSIDBean getServiceProfileAsSSIDBean(Device d, String Profilename) throws MediationException
    {
        try 
        {
            return SSIDProfileOps.getProfileAsSSIDBean(d, Profilename);
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }

    /**
     * Wraps the single name in a list and delegates to associateServiceProfiles, which sends true
     * rather than false.
     */
    public static ConfigResult associateServiceProfile(Device d, String servicename, String portlist) throws MediationException
    {
        final List servicenames = new ArrayList(2);
        servicenames.add(servicename);
        // There is no try/finally here because associateServiceProfiles already releases the
        // session. Wrapping this call as well would call release a second time.
        return associateServiceProfiles(d, servicenames, portlist);
    }

    /**
     * Specifying true applies all and false appends
     */
    public static ConfigResult associateServiceProfiles(Device d, List servicenames, String portlist) throws MediationException
    {
        try 
        {
            // The fixed true flag is what separates this path from appendServiceProfile, which
            // sends false to the same helper.
            return SSIDProfileOps.associateProfiles(d, servicenames, portlist, true);
        } 
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    /**
     * Unlike associateServiceProfile, this method builds the one-name list itself and calls the
     * helper directly with false, so it releases the session on its own.
     */
    public static ConfigResult appendServiceProfile(Device d, String servicename, String portlist) throws MediationException
    {
        try
        {
            final List servicenames = new ArrayList(2);
            servicenames.add(servicename);
            return SSIDProfileOps.associateProfiles(d, servicenames, portlist, false);
        }
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static ConfigResult disassociateServiceProfile(Device d, String servicename, String portlist) throws MediationException
    {
        try
        {
            return SSIDProfileOps.disassociateProfile(d, servicename, portlist);
        }
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static ConfigResult rebootAP(Device d, int index) throws MediationException
    {
        try
        {
            // The reboot goes through a named template. One RebootPortTable row carries the index,
            // so index 3 gives a row with portIndex 3. That row is wrapped in a new DataObject and
            // passed with the template name to ConfigExecutor.executeTemplate.
            final String wdoTemplateName = "RebootPortTemplate";
            final Row row = new Row("RebootPortTable");
            row.set("portIndex", index);

            final DataObject inputDO = new DataObject();
            inputDO.add(row);

            return ConfigExecutor.executeTemplate(d, wdoTemplateName, inputDO);
        }
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static ConfigResult configureAP(Device d, DataObject inputDO) throws MediationException
    {
        // Stays null unless one of the table checks below matches.
        ConfigOperation configOperation= null;
        try
        {
            // These checks are separate ifs, not else-ifs, so each match overwrites
            // configOperation and only the last matching table counts. The order is
            // PortDetailsTable, VLANPortTable, UserTable, UserGroupTable, SwitchSSIDAuthTable. For
            // example, input holding PortDetailsTable and UserTable builds both operations but
            // executes only the one from buildUserDeleteConfig. A null inputDO throws
            // NullPointerException here, and the session is still released.
            if(inputDO.containsTable("PortDetailsTable"))
            {
                configOperation = DLink_DWS1008_DOFetcher.buildPortConfig(d, inputDO);
            }
            if(inputDO.containsTable("VLANPortTable"))
            {
                configOperation= DLink_DWS1008_DOFetcher.buildVlanPortConfig(d, inputDO);
            }

            if(inputDO.containsTable("UserTable"))
            {
                configOperation= DLink_DWS1008_DOFetcher.buildUserDeleteConfig(d, inputDO);
            }
            if(inputDO.containsTable("UserGroupTable"))
            {
                configOperation= DLink_DWS1008_DOFetcher.buildUserGroupDeleteConfig(d, inputDO);
            }  
            if(inputDO.containsTable("SwitchSSIDAuthTable"))
            {
                configOperation= DLink_DWS1008_DOFetcher.buildAuthConfig(d, inputDO);
            }  
            // If no table matched, the log shows null and execute receives null.
            Util.printLog("WDO to configure is "+configOperation);
            return ConfigExecutor.execute(configOperation, d);
        }
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    /**
     * The remaining read methods return the List from the matching DLink_DWS1008_DOFetcher call,
     * with the same release in finally.
     */
    public static List getVLANPortDetails(Device d) throws MediationException
    {
        try
        {
            return DLink_DWS1008_DOFetcher.fetchVlanTable(d);
        }
        finally 
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static List getUserDetails(Device d) throws MediationException
    {
        try
        {
            return DLink_DWS1008_DOFetcher.fetchUsers(d);
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static List getUserGroupDetails(Device d) throws MediationException
    {
        try
        {
            return DLink_DWS1008_DOFetcher.fetchUserGroups(d);
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }
    
    public static List getAuthenticationDetails(Device d) throws MediationException
    {
        try
        {
            return DLink_DWS1008_DOFetcher.fetchAuthRows(d);
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }

    public static List getNeighbourAPDetails(Device d) throws MediationException
    {
        try
        {
            return DLink_DWS1008_DOFetcher.fetchNeighbourAps(d);
        }
        finally
        {
            DeviceSessionReleaser.release(d);
        }
    }
}
