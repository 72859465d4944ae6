/*
 * Holds one ICMP port entry: a name, a description, a type, a code and a single packed port
 * number. Either the packed port or the type and code may be set, and the getters fill in
 * whichever is missing. The static isValid checks that the two forms agree.
 */
package com.adventnet.netflow.nba.meta;

/**
ICMP port record: type and code packed into one port number (type in the high byte, code in the low byte).
*/
public class IcmpPort
{
	/**
	 * Shifts type left eight bits and XORs in code, so type 3 and code 1 give 768 ^ 1 = 769.
	 * Returns null if either part is null.
	 */
	public static Long getPort(Long type,Long code)
	{
		return (type==null || code==null) ? null : new Long(((type.longValue() << 8)) ^ code.longValue());
	}

	public static Long getType(Long port)
	{
		// Keeps bits 8 to 15, so 769 & 0xff00 is 768, which shifts down to 3.
		return (port==null) ? null : new Long((port.longValue() & 0xff00) >> 8);
	}

	public static Long getCode(Long port)
	{
		// Keeps the low byte, so 769 & 0xff gives 1.
		return (port==null) ? null : new Long(port.longValue() & 0xff);
	}

	public static boolean isValid(IcmpPort iport)
	{
		if(iport==null) return false;
		if(iport.getPort()==null || iport.getPort() < 0) return false;
		if(iport.getName()==null || iport.getName().trim().equals("")) return false;
		if(iport.getType()==null || iport.getType() < 0) return false;
		if(iport.getCode()==null || iport.getCode() < 0) return false;
		// The port must equal the value packed from type and code.
		if(!iport.getPort().equals(IcmpPort.getPort(iport.getType(),iport.getCode()))) return false;

		return true;
	}
	
	public static boolean isValid(Long port)
	{
		// Valid here means the catalog instance holds an entry for this port.
		return (IcmpPortCatalog.getInstance().get(port) != null);
	}

	private Long port=null;
	private String name=null;
	private Long type=null;
	private Long code=null;
	private String desp=null;

	//package protected
	IcmpPort() {}
	
	IcmpPort(Long port,String name,Long type,Long code,String desp)
	{
		this.port=port;
		this.name=name;
		this.type=type;
		this.code=code;
		this.desp=desp;
	}
	
//accessors & mutators
	public Long getPort()
	{
		return (port != null) ? port : IcmpPort.getPort(getType(),getCode());
	}

	public void setPort(Long port)
	{
		this.port=port;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name=name;
	}
	
	public Long getType()
	{
		// Unpacks from the port field rather than from getPort, so this returns null when neither
		// type nor port is set.
		return (type !=null) ? type : IcmpPort.getType(port);
	}

	public void setType(Long type)
	{
		this.type=type;
	}
	
	public Long getCode()
	{
		return (code !=null) ? code : IcmpPort.getCode(port);
	}

	public void setCode(Long code)
	{
		this.code=code;
	}
	
	public String getDesp()
	{
		return desp;
	}

	public void setDesp(String desp)
	{
		this.desp=desp;
	}

	/**
	String represn
	@return formatted data
	*/
	public String toString()
	{
		StringBuffer content=new StringBuffer();

		content.append("<IcmpPort");

			content.append(" isValid=\"" + IcmpPort.isValid(this) +"\"");
			content.append(" port=\"" + getPort() +"\"");
			content.append(" type=\"" + getType() +"\"");
			content.append(" code=\"" + getCode() +"\"");
			content.append(" desp=\"" + getDesp() +"\"");

		content.append("/>");

		return content.toString();
	}

}
