package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.Row;

/**
 *The <code>MobileClientBean</code> represents the information of a single wireless client.
 */
public class MobileClientBean extends AbstractBean
{
    /**
     *@ignore
     */
    public MobileClientBean(Object data)
    {
        // Only a Row is accepted. A null argument fails the instanceof test and then throws
        // NullPointerException at data.getClass().
        if(data instanceof Row)
        {
          dataRow=(Row)data;
        }
        else
          throw new IllegalArgumentException("Obj "+data.getClass() + " not supported");
    }

    /**
     *For internal use, to get the data sent by the device.
     *@return the device data populated in the Bean object.
     *@ignore
     */
    public Object getData()
    {
        // getData and getAllData both return the same full row.
        return dataRow;
    }

    /**
     *Gets the Mac Address of the Client.
     *@return Client Macaddress
     */
    public String getMacAddress()
    {
        return dataRow.getString("macAddress");
    }

    /**
     *Gets the IP Address of the client.
     *@return Client IP address
     */
    public String getIPAddress()
    {
        return dataRow.getString("ipAddress");
    }

    /**
     *Gets the signal strength of the client
     *@return Signal Strength
     */
    public int getSignalStrength()
    {
        return dataRow.getInt("signalStrength");
    }

    /**
     *Gets the signal quality of the client
     *@return Signal Quality
     */
    public int getSignalQuality()
    {
        return dataRow.getInt("signalQuality");
    }

    /**
     *For internal use.
     *@return the allData which has been sent by the device.
     *@ignore
     */
    public Object getAllData()
    {
        return dataRow;
    }

    /**
     *String representation of the MobileClientBean
     *@return String representation of the bean.
     */
    public String toString()
    {
        // The check is needed because dataRow is never null after the constructor only if the base
        // class never clears it.
        if(dataRow==null)
          return "Values Not Assigned";

        StringBuffer buffer=new StringBuffer();
        buffer.append("MobileClientBean Details ->");
        buffer.append(" Row is "+dataRow+"\n");
        buffer.append(" RadioIndex "+getRadioIndex());
        buffer.append(" RadioMode "+getRadioMode());
        buffer.append(" RadioMac "+getRadioMac());
        // SSID is read straight from the row because this class has no getter for it.
        buffer.append(" SSID "+dataRow.getString("ssid"));
        buffer.append(" MacAddress "+getMacAddress());
        buffer.append(" IPAddress "+getIPAddress());
        buffer.append(" SignalQuality "+getSignalQuality());
        buffer.append(" SignalStrength "+getSignalStrength());
        return buffer.toString();
    }
}
