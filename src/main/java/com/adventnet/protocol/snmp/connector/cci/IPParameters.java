/*
 * Holds IP transport settings as entries in a HashMap under fixed keys and turns them into UDP
 * protocol options for the SNMP stack. Typed setters store ports and buffer size as decimal
 * strings, and the matching getters parse them back. An absent port reads as -1 and an absent
 * buffer size as 0. getObject reads the host and port getters and copies only the values that are
 * set onto a new UDPProtocolOptions.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.IPParams;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.io.Serializable;
import java.util.HashMap;

import javax.resource.ResourceException;

public class IPParameters extends HashMap implements IPParams, Serializable
{
	public String getTransportParamsID()
	{
		return (String) this.get("TransportParamsID");
	}

	public void setTransportParamsID(String transportParamsID)
	{
		this.put("TransportParamsID",transportParamsID);
	}

	public String getTransportProtocol ()
	{
		return (String) this.get("TransportProtocol");
	}

	public void setTransportProtocol (String transportProtocol)
	{
		this.put("TransportProtocol", transportProtocol);
	}

	public String getSubNetMask() throws ResourceException
	{
		return (String) this.get("SubNetMask");
	}

	public void setSubNetMask(String subNetMask) throws ResourceException
	{
		this.put("SubNetMask",subNetMask);
	}

	public void setLocalHost(String localHost) throws ResourceException
	{
		this.put("LocalHost",localHost);
	}

	public String getLocalHost() throws ResourceException
	{
		return (String) this.get("LocalHost");
	}

	public void setLocalPort(int localPort) throws ResourceException
	{
		// The port is stored as a decimal string, e.g. 161 becomes "161". Placeholder substitution
		// over a transport params map accepts only String values.
		this.put("LocalPort",String.valueOf(localPort));
	}

	public int getLocalPort() throws ResourceException
	{
		// -1 marks an unset port, and getObject tests for it. A stored value that is not numeric
		// makes parseInt throw NumberFormatException.
		if(containsKey("LocalPort"))
		{			
			return Integer.parseInt((String)	this.get("LocalPort"));
		}
		return -1;
	}

	public void setRemoteHost(String remoteHost) throws ResourceException
	{
		this.put("RemoteHost",remoteHost);
	}

	public String getRemoteHost() throws ResourceException
	{
		return (String) this.get("RemoteHost");
	}

	public void setRemotePort(int remotePort) throws ResourceException
	{
		this.put("RemotePort",String.valueOf(remotePort));
	}

	public int getRemotePort() throws ResourceException
	{
		if(containsKey("RemotePort"))
		{
			return Integer.parseInt((String)	this.get("RemotePort"));
		}
		return -1;
	}
	public void setReceiveBufferSize(int bufferSize)
	{
		this.put("ReceiveBufferSize",String.valueOf(bufferSize));
	}

	public int getReceiveBufferSize()
	{
		if(containsKey("ReceiveBufferSize"))
		{
			return Integer.parseInt((String)	this.get("ReceiveBufferSize"));
		}
		// An unset buffer size reads as 0. getObject never copies this value onto the UDP options.
		return 0;
	}

	public Object getObject()
	{
		UDPProtocolOptions udp=null;
		try
		{
			udp=new UDPProtocolOptions();
			String localHost=getLocalHost();
			String la[]=null;
			// The local host goes in as a one-element address array, e.g. "h1" becomes {"h1"}. A
			// null host leaves the UDP options' local addresses untouched.
			if(localHost!=null )
			{
				la=new String[1];
				la[0]=localHost;
				udp.setLocalAddresses(la);
			}
			// Each getter is called again inside its branch, so the value is parsed twice. Unset
			// ports (-1) and a null remote host leave the UDPProtocolOptions defaults in place.
			if(getLocalPort()!=-1)
				udp.setLocalPort(getLocalPort());
			if(getRemoteHost()!=null)
				udp.setRemoteHost(getRemoteHost());
			if(getRemotePort()!=-1)
				udp.setRemotePort(getRemotePort());
		}
		catch(Exception exp)
		{
			// Any failure, such as a port string that is not numeric, is rethrown unchecked with
			// only its message, because getObject declares no checked exceptions.
			exp.printStackTrace();
			throw new RuntimeException(exp.getMessage());
		}
		return udp;
	}
	public Object clone()
	{
               // HashMap.clone makes a shallow copy: the copy has its own entries, but the value
               // objects are shared.
               return (IPParameters)super.clone();
        }

}
