/*
 * Holds a device's basic system and IP settings (name, location, contact, DHCP flag, address,
 * mask, gateway, DNS server) in two rows, both named ExpressBeanTable. Every setter writes its
 * value to both the inherited dataRow and the private shadowRow, while every getter reads dataRow
 * only. getData hands out shadowRow and getAllData hands out dataRow, so callers choose which of
 * the two rows to pass on.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.ExpressBeanConstants;
import com.adventnet.wifi.mediation.relational.Row;

public class ExpressBean extends AbstractBean implements ExpressBeanConstants
{
    /**
     * Second row kept alongside dataRow; it receives each value passed to a setter and is what
     * getData returns.
     */
    private Row shadowRow;
    
    public ExpressBean()
    {
        // The no-argument constructor names both rows ExpressBeanTable: shadowRow through its
        // constructor, the inherited dataRow through setTableName.
        shadowRow = new Row("ExpressBeanTable");
        dataRow.setTableName("ExpressBeanTable");
    }
    
    /**
       For internal use.
       @ignore
     */
    public ExpressBean(Object data)
    {
        // The argument must be a Row or the cast throws ClassCastException; its table name is kept
        // as it is, and only shadowRow is named here.
        dataRow = (Row) data;
        shadowRow = new Row("ExpressBeanTable");
        // shadowRow takes values from the wrapped row through copyValues before any setter can add
        // to it.
        shadowRow.copyValues(dataRow);
    }
    
    public void setSysName(String sysName)
    {
        dataRow.set("sysName",sysName);
        shadowRow.set("sysName",sysName);
    }
    
    public String getSysName()
    {
        return dataRow.getString("sysName");
    }
    
    public void setSysLocation(String sysLocation)
    {
        dataRow.set("sysLocation",sysLocation);
        shadowRow.set("sysLocation",sysLocation);
    }
    
    public String getSysLocation()
    {
        return dataRow.getString("sysLocation");
    }
    
    public void setSysContact(String sysContact)
    {
        dataRow.set("sysContact",sysContact);
        shadowRow.set("sysContact",sysContact);
    }
    
    public String getSysContact()
    {
        return dataRow.getString("sysContact");
    }
    
    public void setDHCP(boolean flag)
    {
        // The flag is stored as a primitive boolean, and isDHCPEnabled reads it back from dataRow
        // with getBoolean.
        dataRow.set("dhcpEnable",flag);
        shadowRow.set("dhcpEnable",flag);
    } 
    
    public boolean isDHCPEnabled()
    {
        return dataRow.getBoolean("dhcpEnable");
    }
    
    public void setIPAddress(String ipaddress)
    {
        dataRow.set("ipAddress",ipaddress);
        shadowRow.set("ipAddress",ipaddress);
    }
    
    public String getIPAddress()
    {
        return dataRow.getString("ipAddress");
    }
    
    public void setSubnetMask(String mask)
    {
        dataRow.set("subnetMask",mask);
        shadowRow.set("subnetMask",mask);
    }
    
    public String getSubnetMask()
    {
        return dataRow.getString("subnetMask");
    }
    
    public void setGatewayIP(String gatewayIP)
    {
        dataRow.set("gatewayIP",gatewayIP);
        shadowRow.set("gatewayIP",gatewayIP);
    }
    
    public String getGatewayIP()
    {
        return dataRow.getString("gatewayIP");
    }
    
    public void setDNSServer(String dnsserver)
    {
        dataRow.set("dnsServer",dnsserver);
        shadowRow.set("dnsServer",dnsserver);
    }
    
    public String getDNSServerIP()
    {
        return dataRow.getString("dnsServer");
    }
    
    /**
     * Returns shadowRow, the row the setters also write to; getAllData is the way to reach
     * dataRow.
     */
    public Object getData()
    {
        return shadowRow;
    }
    
    public Object getAllData()
    {
        return dataRow;
    }
    
    public String toString()
    {
        StringBuffer temp = new StringBuffer(50);
        // The dump shows dataRow, then each field through its getter, then shadowRow through
        // getData, so both rows appear side by side.
        temp.append("Row "+dataRow.toString());
        temp.append("\n *******");
        temp.append("\n DNSServer "+getDNSServerIP());
        temp.append("\n GatewayIP "+getGatewayIP());
        temp.append("\n IPAddress "+getIPAddress());
        temp.append("\n Mask "+getSubnetMask());
        temp.append("\n SysName "+getSysName());
        temp.append("\n SysContact "+getSysContact());
        temp.append("\n SysLocation "+getSysLocation());
        temp.append("\n DHCP "+isDHCPEnabled());
        temp.append("\n ** Modified Row is "+getData());
        temp.append("\n ******* \n");
        return temp.toString();
    }
}
