/*
 * Models a network in the topology database as a TopoObject container holding lists of member
 * nodes, interface addresses, subnets and subnet masks, plus parent network details and a
 * discovery flag and state. getProperties flattens the lists into space-separated strings under
 * fixed keys and setProperties parses the same keys back, so the two must stay in step for
 * properties round trips. checkStatus derives severity either from the stored status of the
 * network's interfaces or, for other tester names, from checkObjStatus, which pings, SNMP-pings or
 * runs a cached user test class.
 */
package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.Ping;
import com.adventnet.nms.util.WatchUtil;
import com.adventnet.util.NVProperties;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Network extends TopoObject implements ContainerInterface 
{
    /**
     * Interface address strings; setProperties keeps only entries NetWatchUtil.getAddrArray
     * accepts. The getter and setter pass the Vector itself, not a copy.
     */
    private Vector ipaddrs = new Vector();

	public Vector getIpaddrs(){
		return ipaddrs;
	}

	public Vector getInterfacesList()
	{
		return NetWatchUtil.getPureIpAddresses(ipaddrs);
	}

	public void setIpaddrs(Vector ipaddrs){
		this.ipaddrs = ipaddrs;
	}

	/**
	 * Member node names; unlike the address lists, they are stored from properties without
	 * validation.
	 */
	private Vector nodes = new Vector();

	public Vector getNodes()
	{
		return nodes;
	}

	public void setNodes(Vector nodes)
	{
		this.nodes = nodes;
	}
	/**
	 * Null by default and written out as the text "null", so reading those properties back stores
	 * the string "null" rather than null.
	 */
	private String parentNetwork;
	public void setParentNetwork(String net)
	{
		parentNetwork = net;
	}

	public String getParentNetwork()
	{
		return parentNetwork;
	}
	private String parentNetmask = "";

	public void setParentNetmask(String net)
	{
		parentNetmask = net;
	}

	public String getParentNetmask()
	{
		return parentNetmask;
	}
	private boolean discover=true;

	public boolean getDiscover()
	{	
		return discover;
	}

	public void setDiscover(boolean discover)
	{
		this.discover = discover;
	}

	private Vector subNets=new Vector();

	public Vector getSubNets(){
		return subNets;
	}
	
	public void setSubNets(Vector subNets){
		this.subNets = subNets;
	}

	private Vector subNetMasks =new Vector() ;
	/**
	 * Discovery states held in discoveryStatus; setDiscoveryStatus accepts only 1 to 4 and ignores
	 * others, so 0 or 5 leaves the current state.
	 */
	final static int YET_TO_BEGIN = 1,
	IN_PROGRESS = 2,
	FINISHED = 3,
	DISCOVERY_DISABLED = 4;

	public Vector getSubNetMasks()
	{
		return subNetMasks;
	}

	public void setSubNetMasks(Vector subNetMasks)
	{
		this.subNetMasks = subNetMasks;
	}
	private int discoveryStatus = YET_TO_BEGIN;

	public int getDiscoveryStatus()
	{
		return discoveryStatus;
	}

	public void setDiscoveryStatus(int discoveryStatus)
	{
		if ( discoveryStatus > 0 && discoveryStatus<5)
			this.discoveryStatus=discoveryStatus;
	}

	public String getDiscoveryStringStatus()
	{
		String discStatus=null;
		// A value outside 1 to 4, which only setProperties can store, yields null.
		switch(discoveryStatus)
		{
		case YET_TO_BEGIN:
			discStatus="YET_TO_BEGIN";
			break;
		case IN_PROGRESS:
			discStatus="IN_PROGRESS";
			break;
		case FINISHED:
			discStatus="FINISHED";
			break;

		case DISCOVERY_DISABLED:
			discStatus="DISCOVERY_DISABLED";
			break;
		default:

		};
		return discStatus;
	}

	public Network()
	{
		setClassname("Network");
		setIsNetwork(true);
		setTester("max");
		setNetmask("255.255.255.0");
		setType("Network");

	}

	public Network(String netaddr, String mask)
	{
		setClassname("Network");
		setIsNetwork(true);
		setTester("max");
		setName(netaddr.trim());
		setIpAddress(netaddr.trim());
		setNetmask(mask);
		setType("Network");
	}

	/**
	 * The name keeps the full address text, while the IP address is stored with domainName
	 * truncated by NetWatchUtil.
	 */
	public Network(String netaddr, String mask, String domainName)
	{
		setClassname("Network");
		setDomainName(domainName);
		setIsNetwork(true);
		setTester("max");
		setName(netaddr.trim());

		setIpAddress(NetWatchUtil.truncateDomainName(netaddr.trim(), domainName));
		setNetmask(mask);
		setType("Network");
	}

	/**
	 * Sets nothing of its own, unlike the other constructors; all state comes from the given
	 * object's properties.
	 */
	public Network(TopoObject o)
	{
		setProperties(o.getProperties());
	}

	/* The keys have to be the same as what setProperties uses to get
		its info.
	*/

	public Properties getProperties()
	{
		NVProperties p = (NVProperties) super.getProperties();
		// Presizes each buffer at 16 characters per entry, with a minimum of 16; every entry is
		// followed by a space, so nodes a and b give "a b ".
		int nodesize = ( nodes.size() * 16 ); 
		int ipsize = ( ipaddrs.size() * 16 );
		if ( nodesize < 16 ) nodesize = 16;
		if ( ipsize < 16 ) ipsize = 16;
		StringBuffer nodestr = new StringBuffer( nodesize );
		StringBuffer istr = new StringBuffer( ipsize );
		StringBuffer subnetstr=new StringBuffer();
		StringBuffer subnetmaskstr=new StringBuffer();

		for(int i = 0 ; i < nodes.size() ; i ++) {
			nodestr.append(((String)nodes.elementAt(i))+" "); //separate multiple entries 
		}
		for(int i = 0 ; i < ipaddrs.size() ; i ++) {
			istr.append(((String)ipaddrs.elementAt(i))+" ");

		}
		for(int i=0 ; i < subNets.size() ; i++)
			subnetstr.append(((String)subNets.elementAt(i))+" ");
		for(int i=0 ; i < subNetMasks.size() ; i++)
			subnetmaskstr.append (((String)subNetMasks.elementAt(i))+" ");

		p.put("NodeList",nodestr.toString());
		p.put("InterfaceList",istr.toString());
		p.put("discover",String.valueOf(discover));
		p.put("discoveryStatus",(new Integer(discoveryStatus)).toString());

		p.put("subNets",subnetstr.toString());
		p.put("subNetNetmasks",subnetmaskstr.toString());
		if (parentNetwork != null)
			p.put("parentNetwork",parentNetwork);
		else
			p.put("parentNetwork","null");
		if (parentNetmask != null)
			p.put("parentNetmask",parentNetmask);
		else
			p.put("parentNetmask","null");

		return p;
	}


	public Object clone(){
		// The four Vectors are cloned so the copy's lists change independently; the strings inside
		// them are shared.
		Network cloneObj= (Network)super.clone();

		if (nodes!= null ) //clone only if non-null
			cloneObj.nodes = (Vector)nodes.clone();
		if (ipaddrs!= null )
			cloneObj.ipaddrs = (Vector)ipaddrs.clone();
		if (subNets!= null )
			cloneObj.subNets = (Vector)subNets.clone();
		if (subNetMasks!= null )
			cloneObj.subNetMasks = (Vector)subNetMasks.clone();

		return cloneObj;

	}


	public void setProperties(Properties p)
	{

		if ( p == null ) {
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Properties object is Null"),2);
			return;
		}

		// prop is the same object as p, so each key handled here is removed from the caller's
		// Properties and super.setProperties sees only the rest.
		Properties prop = p;
		String s;
		if((s = p.getProperty("name")) != null){

			// The name cannot change: a different value is only logged, and the key is dropped
			// either way so the superclass never applies it.
			if(!s.equals(getName()))
			{
				NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Error: Object Name cannot be changed"),2);
			}


			prop.remove("name");
		}
		if((s = p.getProperty("parentNetwork")) != null)
		{
			parentNetwork = s;
			prop.remove("parentNetwork");
		}
		if((s = p.getProperty("parentNetmask")) != null)
		{
			parentNetmask=s;
			prop.remove("parentNetmask");
		}
		if((s = p.getProperty("NodeList")) != null) {
			Vector v = new Vector();
			// Splits on whitespace, so the trailing space from getProperties adds no empty entry
			// and an empty string gives an empty list.
			StringTokenizer st = new StringTokenizer(s);
			while(st.hasMoreTokens()) {
				String iname = st.nextToken();
				v.addElement(iname);
			}
			nodes = v;
			prop.remove("NodeList");
		}
		if((s = p.getProperty("InterfaceList")) != null){
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(s);
			while(st.hasMoreTokens()) {
				String iname = st.nextToken();
				// Entries NetWatchUtil rejects are logged and dropped, so the list may come out
				// shorter than the input.
				if(NetWatchUtil.getAddrArray(iname) != null){
					v.addElement(iname);
				} 
				else
				{
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In set properties of Network: invalid IP address values for interfaces.")+iname,2);
				}

			}
			ipaddrs = v;
			prop.remove("InterfaceList");
		}
		if((s = p.getProperty("subNets")) != null){
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(s);
			while(st.hasMoreTokens()) {
				String iname = st.nextToken();
				// Subnets and their masks are checked with WatchUtil.getAddrArray instead of
				// NetWatchUtil.
				if(WatchUtil.getAddrArray(iname) != null){
					v.addElement(iname);
				} 
				else
				{
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In setProperties of Network: invalid IP address values for Sub Nets.")+iname,2);
				}

			}
			subNets = v;
			prop.remove("subNets");
		}
		if((s = p.getProperty("subNetNetmasks")) != null){
			Vector v = new Vector();
			StringTokenizer st = new StringTokenizer(s);
			while(st.hasMoreTokens()) {
				String iname = st.nextToken();
				if(WatchUtil.getAddrArray(iname) != null){
					v.addElement(iname);
				} 
				else
				{
					NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("In set Properties of Network: invalid IP address values for SubNet Netmasks.")+iname,2);
				}

			}
			subNetMasks = v;
			prop.remove("subNetNetmasks");
		}
		if((s = p.getProperty("discover")) != null){
			// Only "true", in any letter case, gives true; any other text turns discovery off.
			discover = new Boolean(s).booleanValue();
			prop.remove("discover");
		}

		if((s = p.getProperty("discoveryStatus")) != null){	

			// Stored without the 1 to 4 check of setDiscoveryStatus; non-numeric text makes
			// parseInt throw NumberFormatException.
			discoveryStatus =  
				Integer.parseInt(s);
			prop.remove("discoveryStatus");
		}
		super.setProperties(prop);
	}


	protected int checkStatus() throws RemoteException
	{
		// Starts at clear and rises to the most severe interface status, as ordered by
		// SeverityInfo.compare.
		int if_status_min = SeverityInfo.getInstance().getClear();

		if(getTester() != null) {

			if(getTester().equals("max")||getTester().equals("latest")) {
				Enumeration e = ipaddrs.elements();
				while(e.hasMoreElements()) {
					String tempName = "IF-" + (String) e.nextElement();
					String stat=null;

					try{
						stat = DBServer.topodb.childrenStatus.getProperty(tempName);
					}catch(Exception ex){
						NmsLogMgr.TOPOERR.fail("Exception in checkStatus for Network "+getKey(), ex);
					}

					if ( stat == null ) continue;

					int intStat = Integer.parseInt(stat);

					SeverityInfo sevInfo = SeverityInfo.getInstance();
					if (sevInfo.contains(intStat) && 
						sevInfo.getUnknown() != intStat )
					{
						if( sevInfo.compare(intStat,if_status_min) > 0)
							if_status_min = intStat;
					} 
				}

				// Writes the status only when it changed.
				if( getStatus() != if_status_min )
					setStatus (if_status_min);
				
				//Provision for Special Purpose Severity in Relations.
				if( if_status_min == SeverityInfo.getInstance().getClear()){
					// When no interface raised the status and special-purpose severity for
					// relations is not "NONE", the superclass result is applied unless it is the
					// special-purpose severity.
					if (! (DBServer.enableSPForRelations.equalsIgnoreCase("NONE")) )
					{
						int statusVal = super.checkStatus();
						if (statusVal != SeverityInfo.getInstance().getSpecialPurposeSeverity())
							setStatus(statusVal);
					}
				}
			} 
			else  
			{
				// Other tester names return checkObjStatus directly without storing it; a null
				// tester returns the current status unchanged.
				return checkObjStatus();
			}
		}
		return getStatus();
	}

		//checkObjStatus(): checks the status using the configured tester
	int checkObjStatus() {
		// A null or unrecognised tester gives the special-purpose severity.
		int spStatus = SeverityInfo.getInstance().getSpecialPurposeSeverity();
		SeverityIterator iterator = SeverityInfo.getInstance().getIterator();

		if(getTester() == null)
			return spStatus;
		else if(getTester().equals("ping")) {
			if(Ping.ping(getIpAddress())){
				return SeverityInfo.getInstance().getClear();
			}
			else {
				// A failed ping reports the criticality the severity iterator gives as previous
				// after moving to the highest.
				iterator.moveToHighest();
				return iterator.getPreviousCriticality();
			}
		}
		else if(getTester().equals("snmpping")) {
			if(DBServer.topodb.sping.snmpping(getIpAddress(), getCommunity())) {
				return SeverityInfo.getInstance().getClear();
			}
			else {
				iterator.moveToHighest();
				return iterator.getPreviousCriticality();
			}
		}
		else if(getTester().equals("usertest")) {
			// User test instances are cached in DBServer.userTesters by class name, so later calls
			// reuse them; a missing class name or any loading or instantiation failure gives the
			// special-purpose severity.
			if ( (uTest = (UserTester)DBServer.userTesters.get(getUClass()))==null)
			{
				if(getUClass()==null) return spStatus;
				try {
					Class cls = Class.forName(getUClass());
					if ( cls == null ) {
						NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("No User Test class found: ")+getUClass(),2); 
						return spStatus ;
					}
					uTest = (UserTester)cls.newInstance();
					DBServer.userTesters.put(getUClass(), uTest);
				}
				catch ( Exception e ) { NmsLogMgr.TOPOUSER.log(e.toString(),2); return spStatus; }
			}

			return uTest.test(this,DBServer.topodb);
		}
		else 
			return spStatus;

	}
}
