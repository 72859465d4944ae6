/*
 * Picks the command-line device type option for a resource from its device template or personality
 * name. A static map from names to option strings is filled once when the class loads, and some
 * entries are added only when running on Windows. The lookup loads the resource's template and
 * personality through joins, tries the template name first and then the personality, and returns
 * null when neither name is mapped. On Windows "--ios-switch" is returned as "--ios-catalyst".
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NipperReportViewController
{
    private static Logger logger = Logger.getLogger(NipperReportViewController.class.getName());
    /**
     * A raw map keyed by template or personality name; it is shared by all instances and only read
     * after the static block.
     */
    private static HashMap deviceTypeOptionMap = null;

    static {
        try
        {
            deviceTypeOptionMap = new HashMap();
            deviceTypeOptionMap.put("CiscoFirewall", "--pix");
            deviceTypeOptionMap.put("CiscoASA", "--asa");
            deviceTypeOptionMap.put("Cisco_PIX_Firewall_FWSM", "--fwsm");
            deviceTypeOptionMap.put("CiscoRouter", "--ios-router");
            deviceTypeOptionMap.put("CiscoSwitch", "--ios-switch");
            deviceTypeOptionMap.put("CiscoCatOSSwitch", "--catos");
            deviceTypeOptionMap.put("CiscoContentSwitch", "--css");
            deviceTypeOptionMap.put("NetscreenFirewall", "--netscreen");
            deviceTypeOptionMap.put("NortelPassportSwitch", "--passport");
            deviceTypeOptionMap.put("CheckPointFirewall", "--fw1");
            deviceTypeOptionMap.put("HPEProcurveSwitch", "--procurve");
            // Two spellings of the same switch name map to the same option.
            deviceTypeOptionMap.put("HPE_Procurve_Switch", "--procurve");
            // os.name is read at class load, so the Windows-only entries depend on the platform
            // when the class is first loaded.
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                deviceTypeOptionMap.put("FortiGateFirewall", "--fortigate");
                deviceTypeOptionMap.put("FortiGateFortiAnalyzer", "--fortigate");
                deviceTypeOptionMap.put("FortiGateFirewallVER4", "--fortigate");
            }
        }
        catch (Exception ex)
        {
            // If anything fails here, the map keeps whatever entries were added before the
            // failure.
            logger.log(Level.SEVERE, "Exception while initializing the DeviceTypeOption map.", ex);
        }
    }

    public String getDeviceTypeOption(Long resourceID) throws Exception
    {
        // Prepare a SelectQuery
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
        // Selects every column of the resource, personality and template tables for the one
        // resource ID.
        sq.addSelectColumn(new Column("NCMResource", "*"));
        sq.addSelectColumn(new Column("NCMPersonality", "*"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
        // Chain of type 2 joins: resource, then resource info, then template; the personality is
        // reached through NCMDevicePersonality by the template ID.
        sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
        sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 2));
        Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceID, 0);
        sq.setCriteria(criteria);
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

        // Get DeviceTemplate and Personality from the above query
        String personalityName = (String) dobj.getFirstValue("NCMPersonality", "PERSONALITYNAME");
        // getFirstValue reads only the first matching row, so if a template has several
        // personalities, only one name is used.
        String deviceTemplateName = (String) dobj.getFirstValue("NCMDeviceTemplate", "TEMPLATENAME");
        logger.log(Level.INFO, "Retrived info for ResourceID={0} => PersonalityName={1}, DeviceTemplateName={2}", new Object[] { resourceID, personalityName, deviceTemplateName });

        // Find TypeOption for Nipper report tool
        String deviceTypeOption = (String) deviceTypeOptionMap.get(deviceTemplateName);
        // The template name wins. For example, a template named "CiscoASA" gives "--asa" even if
        // its personality is mapped to something else.
        if (deviceTypeOption == null)
        {
            deviceTypeOption = (String) deviceTypeOptionMap.get(personalityName);
            if (deviceTypeOption == null)
            {
                logger.log(Level.SEVERE, "Nipper report not supported this personality. PersonalityName={0}, DeviceTemplateName={1}", new Object[] { personalityName, deviceTemplateName });
            }
        }
        logger.log(Level.INFO, "DeviceTypeOption = "+deviceTypeOption);

        // The null check comes first because an unmapped resource reaches here with no option.
        if(deviceTypeOption != null && deviceTypeOption.equalsIgnoreCase("--ios-switch")){
        	deviceTypeOption = System.getProperty("os.name").toLowerCase().contains("windows") ? "--ios-catalyst" : deviceTypeOption;
        
        }
        return deviceTypeOption;
    }
}
