/*
 * Configures a UDP echo monitor across two rows: the inherited dataRow for
 * IpslaMonitorCtrlAdminTable and ipslaMonEchoTable for IpslaMonitorEchoAdminTable. Both rows are
 * bundled in one DataObject, which getData returns. Target, source, port, VRF and TOS setters
 * write only the echo row, the rising threshold goes only to dataRow, and setRequestDataSize
 * writes both.
 */
package com.adventnet.wifi.mediation.beans;

import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

public class IpslaUDPEchoBean extends IpslaMonitorBean
{
    public static final int UDP_PROTOCOL = 2;
    private Row udpEchoRow;
    protected DataObject dataObject = null;
    /**
     * Public field; the VoIP jitter subclass writes codec settings into it directly.
     */
    public Row ipslaMonEchoTable;
    
    public IpslaUDPEchoBean()
    {
        udpEchoRow = new Row("UDPEchoTable");
        ipslaMonEchoTable =  new Row("IpslaMonitorEchoAdminTable");
        // init runs twice: once from the IpslaMonitorBean constructor through dynamic dispatch,
        // and again here. Each call replaces ipslaMonEchoTable, so the row created on the line
        // above is discarded.
        init();
        
        // dataObject is built only after the last init, so it holds the echo row that carries the
        // echoProtocol and tos defaults; calling init again later would point the field at a row
        // outside dataObject.
        dataObject =  new DataObject();
        dataObject.addRow(dataRow);
        dataObject.addRow(ipslaMonEchoTable);
    }
   
    /**
     * @ignore
     */
    public void init()
    {
        dataRow.setTableName("IpslaMonitorCtrlAdminTable");
        
        ipslaMonEchoTable =  new Row("IpslaMonitorEchoAdminTable");
        // Every new echo row starts with protocol UDP_PROTOCOL and tos 1; the jitter subclass
        // overwrites echoProtocol when a codec is set.
        ipslaMonEchoTable.set("echoProtocol", UDP_PROTOCOL);
        ipslaMonEchoTable.set("tos", 1);
        // saveConfig is stored as the string "1", not as an int.
        dataRow.set("saveConfig","1");
    }
        
    public void setTargetHostDPNAME(String targethostDpName)
    {
        ipslaMonEchoTable.set("targetHostDPName", targethostDpName);
    }

    public void setTargetHost(String targetHost)
    {
        ipslaMonEchoTable.set("targetHost", targetHost);
    } 

    public void setTargetPort(int targetPort)
    {
        ipslaMonEchoTable.set("targetPort", targetPort);
    }

    /**
     * Ports are stored as int but read back through getLong.
     */
    public Long getSourcePort()
    {
      return  ipslaMonEchoTable.getLong("sourcePort");
    }
    
    public Long getTargetPort()
    {
      return  ipslaMonEchoTable.getLong("targetPort");
    } 
    
    public String getTargetHostDPNAME()
    {
      return ipslaMonEchoTable.getString("targetHostDPName");
    } 

    public String getTargetHost()
    {
      return ipslaMonEchoTable.getString("targetHost");
    } 
    

    public void setSourceHost(String sourceHost)
    {
        ipslaMonEchoTable.set("sourceHost", sourceHost);
    }

    public String getSourceHost()
    {
	return ipslaMonEchoTable.getString("sourceHost");
    }
    
    public void setSourcePort(int sourcePort)
    {
        ipslaMonEchoTable.set("sourcePort", sourcePort);
    }

    public void setVrfName(String vrfName)
    {
       ipslaMonEchoTable.set("vrfName", vrfName);
    }

    public void setRequestDataSize( int size )
    {
        // A value of -1 means no size was given; any other size goes to both rows, and
        // getRequestDataSize reads the dataRow copy.
        if(size != -1)
        {
            ipslaMonEchoTable.set("requestPktSize", size);
            dataRow.set("requestPktSize", size);
        }
    }
    public void setTOS(int typeofService)
    {
        ipslaMonEchoTable.set("tos", typeofService);
    }

    public Integer getTOS()
    {
        return ipslaMonEchoTable.getInteger("tos"); 
    }

    /** Set the Rising threshold that needs be set on the device on the Reaction configs.
     */
    public void setRisingThreshold(int risingThreshold)
    {
        // Stores risingThreshold on the control row itself, not in a reaction bean; -1 leaves it
        // unset.
        if( risingThreshold != -1)
          dataRow.set("risingThreshold", risingThreshold);
    }

    public int getRisingThreshold()
    {
        return dataRow.getInt("risingThreshold");
    }
    
    public Object getRequestDataSize( )
    {
      return dataRow.getInteger("requestPktSize");
    }
 
    /**
     * Gets the IPSLA Operation Type.
     * This is used internally within the API to identify the type of IpslaMonitorObject
     *@return <code>int</code> constant representing the type of the monitor.
     *@ignore
     */
    public int getIpslaOperationType()
    {
      return UDP_ECHO;
    }

    /**
     * @ignore
     */
    public Object getData()
    {
      // Returns the DataObject holding both rows rather than dataRow alone.
      return dataObject;
    }
    public String toString()
    {
        StringBuffer temp = new StringBuffer();
        temp.append(" ------------------------------------- /n");
        temp.append(" "+ getData() +"/n");
        temp.append(" ------------------------------------- /n");
        return temp.toString();
    }
}
