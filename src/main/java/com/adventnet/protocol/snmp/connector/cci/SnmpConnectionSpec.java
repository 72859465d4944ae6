/*
 * SNMP connection settings kept in the map of CciConnectionSpec, with defaults Protocol "SNMP" and
 * AutoInformAck "true". Numbers and booleans are stored as strings and parsed by the getters. The
 * overridden put and get send the four host and port keys to the nested TransportParams object
 * stored under "TransportParams". getRemoteAddress and getRemotePort read those values through
 * IPParams. clone gives the copy its own transport params.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.IPParams;
import com.adventnet.protocol.connector.cci.TransportParams;

public class SnmpConnectionSpec extends CciConnectionSpec
{
	public SnmpConnectionSpec()
	{
		// These calls go through the overridden put; neither key is a host or port key, so both
		// land in this map and no transport params are needed yet.
		put("Protocol","SNMP");
		put("AutoInformAck","true");
	}

	public void setAutoInformAck(boolean bool)
	{
		this.put("AutoInformAck", new Boolean (bool).toString());
	}

	public boolean isAutoInformAck()
	{
		// Boolean(String) yields true only for "true", ignoring case, so an absent or any other
		// value reads as false.
		return  new Boolean((String) this.get("AutoInformAck")).booleanValue();
	}

	public void setConnectionID(String connectionID)
	{
		this.put("ConnectionID",connectionID);
	}

	public String getConnectionID()
	{
		return (String)this.get("ConnectionID");
	}

	public void setTransportParamsID(String transportParamsID)
	{
		this.put("TransportParamsID",transportParamsID);
	}

	public String getTransportParamsID()
	{
		return (String) this.get("TransportParamsID");
	}

	public void setTransportParams(TransportParams tp)
	{
		this.put("TransportParams",tp);
	}

	public TransportParams getTransportParams()
	{
		return (TransportParams) this.get("TransportParams");
	}

	public void setSnmpVersion(int version)
	{
		this.put("SnmpVersion",String.valueOf(version));
	}

	public int getSnmpVersion()
	{
		// There is no default: if no version was set, parseInt receives null and throws
		// NumberFormatException. The same holds for getInterPacketDelay.
		return Integer.parseInt((String)this.get("SnmpVersion"));
	}

	public void setWriteCommunity(String community)
	{
		this.put("WriteCommunity", community);
	}

	public void setCommunity (String community)
	{
		this.put("Community",community);
	}

	public String getCommunity()
	{
		return (String)this.get("Community");
	}

	public String getWriteCommunity()
	{
		return (String)this.get("WriteCommunity");
	}

	public void setInterPacketDelay(int interPacketDelay)
	{
		this.put("InterPacketDelay",String.valueOf(interPacketDelay));
	}

	public int getInterPacketDelay()
	{
		return Integer.parseInt((String)this.get("InterPacketDelay"));
	}

	public void setThreadPriority(int priority)
	{
		this.put("ThreadPriority",String.valueOf(priority));
	}

	public int getThreadPriority()
	{
		if(containsKey("ThreadPriority"))
		{
			return Integer.parseInt((String)this.get("ThreadPriority"));
		}
		// Unlike the version and the delay, a missing priority reads as 0.
		return 0;
	}
	public String getRemoteAddress()
	{
		String remoteAddress = null;
		TransportParams tp = getTransportParams();
		// Only an IPParams transport carries a host. A null or non-IP transport, or an exception
		// from the getter, gives null.
		if( tp != null && tp instanceof  com.adventnet.protocol.connector.cci.IPParams)
		{
			try
			{
				remoteAddress = ((IPParams)tp).getRemoteHost();
			}
			catch(Exception exp)
			{
			}
		}
		return remoteAddress;
	}
	public int getRemotePort()
	{
		// -1 stands for "no port", as in IPParameters.
		int remotePort		= -1;
		TransportParams tp = getTransportParams();
		if( tp != null && tp instanceof  com.adventnet.protocol.connector.cci.IPParams)
		{
			try
			{
				remotePort = ((IPParams)tp).getRemotePort();
			}
			catch(Exception exp)
			{
			}
		}
		return remotePort;
	}
	public Object clone()
	{
		SnmpConnectionSpec snmpSpecNew = (SnmpConnectionSpec)super.clone();
		// the clone gets its own copy of the transport params
		TransportParams tp = (TransportParams)getTransportParams().clone();
		snmpSpecNew.setTransportParams(tp);
		return snmpSpecNew;
        }
	public Object put(Object key,Object value)
	{
		// The key must be a String, or the cast throws ClassCastException. For example,
		// put("RemotePort", "161") stores the value in the transport params, not in this map, and
		// returns that map's previous value. Transport params must therefore be set before any
		// host or port key is written.
		String keyStr = (String)key;
		if(keyStr.equals("RemoteHost")	||
			keyStr.equals("RemotePort") 	||
			keyStr.equals("LocalHost")  	||
			keyStr.equals("LocalPort") 
			)
		{
			TransportParams tp=getTransportParams();
			return tp.put(key,value);
		}
		return super.put(key,value);
	}
	public Object get(Object key)
	{
		String keyStr = (String)key;
		if(keyStr.equals("RemoteHost")	||
			keyStr.equals("RemotePort") 	||
			keyStr.equals("LocalHost")  	||
			keyStr.equals("LocalPort") 
			)
		{
			// Reads of host and port keys are served from the transport params, matching the
			// routing in put.
			TransportParams tp=getTransportParams();
			return tp.get(key);
		}
		return super.get(key);
	}
}
