/*
 * Wraps one received SNMP notification PDU as a protocol notification record. The constructor
 * reads every header value once into fields, and the getters and the keyed get method then serve
 * those copies. The varbinds are also turned once into a one-row table that getTabularData returns
 * until setTabularData replaces it. The trap-only enterprise and type values are filled only for
 * the V1 trap command.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.ProtocolNotificationRecord;
import com.adventnet.protocol.connector.cci.ProtocolRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.util.ArrayList;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.cci.Record;

public class SnmpTrapRecord implements ProtocolNotificationRecord
{
	public static final byte SNMP_V1_TRAP = (byte)164;
	public static final byte SNMP_V2_TRAP = (byte)167;	
	public static final byte SNMP_INFORM = (byte)166;	
	
	public static final String AGENT_ADDRESS  = "AGENT_ADDRESS";
	public static final String REMOTE_HOST    = "REMOTE_HOST";
	public static final String GENERIC_TRAP   = "GENERIC_TRAP";
	public static final String SPECIFIC_TRAP  = "SPECIFIC_TRAP";
	public static final String ENTERPRISE     = "ENTERPRISE";
	public static final String SYSUPTIME      = "SYSUPTIME";
	public static final String TRAPOID        = "TRAPOID";
	public static final String VERSION        = "VERSION";

	private SnmpPDU pdu;
    private byte type;
	private String community;
	private int version;

	private String agentAddress;

	private UDPProtocolOptions udpOptions;

	private boolean authenStatus;

	private String trapOID;
	private String enterpriseOID;

	private int genericType;
	private int specificType;
	private long sysUpTime;

	private ProtocolTableRecord snmpTableRecord = null;

	/**
	 * The key must be a String, since it is cast before matching. A name outside the eight
	 * constants yields null, and numeric fields come back boxed, for example GENERIC_TRAP as an
	 * Integer.
	 */
	public Object get(Object key)
	{
		String name = (String)key;
		Object value = null;
		if( name.equals(AGENT_ADDRESS) )
		{
			value =  agentAddress;
		}
		else if( name.equals(REMOTE_HOST) )
		{
			value = getRemoteHost();
		}
		else if( name.equals(GENERIC_TRAP) )
		{
			value = new Integer(genericType);
		}
		else if( name.equals(SPECIFIC_TRAP) )
		{
			value = new Integer(specificType);
		}
		else if( name.equals(ENTERPRISE) )
		{
			value = enterpriseOID;
		}
		else if( name.equals(SYSUPTIME) )
		{
			value = new Long(sysUpTime);
		}
		else if( name.equals(TRAPOID) )
		{
			value = trapOID;
		}
		else if( name.equals(VERSION) )
		{
			value = new Integer(version);
		}
		return value;
	}

	public SnmpPDU getPDU()
	{
		return pdu;
	}

	public SnmpTrapRecord(SnmpPDU pdu, MibOperations mibOps)
	{
		this.pdu = pdu;
        type = pdu.getCommand();
		version = pdu.getVersion(); 
		community = pdu.getCommunity();
		udpOptions = (UDPProtocolOptions)(pdu.getProtocolOptions());
		if(pdu.getAgentAddress() != null)
			agentAddress = pdu.getAgentAddress().getHostAddress();

		SnmpOID tempTrapOID = pdu.getTrapOID();
		if (tempTrapOID!=null)
		trapOID = tempTrapOID.toString();

		// Only version 3 PDUs are asked about authentication, by casting their message to
		// Snmp3Message; for other versions authenStatus keeps its default of false.
		if(pdu.getVersion() == 3 )
		{
		    Snmp3Message msg = (Snmp3Message)pdu.getMsg();
		    authenStatus =  msg.isAuthenticationFailed();
		}

		sysUpTime = pdu.getUpTime();
        
        // For commands other than the V1 trap, genericType and specificType stay 0 and
        // enterpriseOID stays null, so get returns 0 or null for those keys.
        if(type == SNMP_V1_TRAP) 
        {
		    specificType = pdu.getSpecificType();
		    genericType  = pdu.getTrapType();
		    enterpriseOID = pdu.getEnterprise().toString();
        }

		// The table is built from the static SnmpVarbindToTableUtil.mibOps field, not from the
		// constructor's mibOps argument.
		snmpTableRecord = getSnmpTableRecord(pdu, SnmpVarbindToTableUtil.mibOps);
	}
	
	/**
	 * Builds a table with exactly one row in which each varbind is a column, and each column's
	 * label and name are both its OID string. For example, three varbinds give three columns and
	 * getRowCount() of 1. With no varbinds, an empty record comes back with no rows and no labels.
	 * No MibOperations is set on it, so its getString and getObject use the varbind's own
	 * formatting.
	 */
	private SnmpTableRecord getSnmpTableRecord(SnmpPDU pdu, MibOperations mibOps)
	{
		SnmpTableRecord tableRecord = new SnmpTableRecord();
		Vector vec = new Vector();
		Vector varbinds = pdu.getVariableBindings();
		if(varbinds.size() > 0)
		{
			String[] columnLabels = new String[varbinds.size()];
			ArrayList list = new ArrayList();
			SnmpVarBind[] varbindArray = new SnmpVarBind[varbinds.size()];			
			for (int i=0;i<varbindArray.length;i++)
			{
				varbindArray[i] = (SnmpVarBind)varbinds.elementAt(i);
				columnLabels[i]= varbindArray[i].getObjectID().toString();
				list.add(columnLabels[i]);
			}				
			vec.addElement(varbindArray);
			tableRecord.setVariables(vec);
			tableRecord.setColumnLabels(columnLabels);
			tableRecord.setColumnNames(list);			
		}
		return tableRecord;
	}

	/**
	 * Unlike the no-argument getTabularData, this builds a new table each time through
	 * SnmpVarbindToTableUtil, shaped by the given mapper record, and passes it pdu.copy() rather
	 * than the held PDU.
	 */
	public ProtocolTableRecord getTabularData(ProtocolRecord viewMapperRecord) throws ResourceException
	{
		SnmpTableRecord trapViewTableRecord = null;
		trapViewTableRecord = SnmpVarbindToTableUtil.getMappedSnmpTableRecord(viewMapperRecord, pdu.copy());
		return trapViewTableRecord;
	}

	public byte getCommand()
	{
		return type;
	}
	
	public int getSnmpVersion()
	{
		return version;
	}

	private static final SnmpOID snmpTrapOID=  new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0");
	
	/**
	 * This method is used to get the trapOID value.
	 * Returns the trap OID of the PDU as a string, or null if the PDU has none.
	 */
	public String getTrapOID()
	{
	   return trapOID;
	}

	public String getAgentAddress()
	{
		return agentAddress;
	}

	public String getRemoteHost()
	{
		if(udpOptions != null)
		{
			return udpOptions.getRemoteHost();
		}
		return null;
	}

	/**
	 * Returns 0 when the PDU carried no UDP protocol options.
	 */
	public int getRemotePort()
	{
		if(udpOptions != null)
		{
			return udpOptions.getRemotePort();
		}
		return 0;
	}

	public boolean isAuthenticationFailed()
	{
		return authenStatus;
	}

	public String getCommunity()
	{
		return community;
	}

	public String getEnterpriseOID()
	{
		return enterpriseOID;
	}

	public int getGenericTrap()
	{
		return genericType;
	}

	public int getSpecificTrap()
	{
		return specificType;
	}

	public long getSysUpTime()
	{
		return sysUpTime;
	}

	public Record getData() throws ResourceException
	{
		throw new ResourceException("This method is not implemented");
	}

    public ProtocolTableRecord getTabularData() throws ResourceException
	{
		return snmpTableRecord;
	}

	public void setTabularData(ProtocolTableRecord ptr)
	{
		snmpTableRecord = ptr;
	}

	public String getRecordName()
	{
		return "TRAP";
	}

	public void setRecordName(String name)
	{
		//not supported
	}

	public void setRecordShortDescription(String description)
	{
	    //not supported
	}

	public String getRecordShortDescription()
	{
		return null;
	}

	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException("NOT SUPPORTED");
	}

	public String getRecordID()
	{
		return null;
	}

	public void setRecordID(String recordID)
	{
		//not supported
	}
	
	String recType = "SnmpTrapRecord";	
	public String getRecordType()
	{
		return recType;
	}
	
	public void setRecordType(String type)
	{
		recType = type;
	}	

	String protocol = "SNMP";
	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocolName)
	{
		protocol = protocolName;
	}
}
