/*
 * Fills in discovery seed configuration before it is stored. populate walks the
 * Ipv4AddressConfiguration rows and resolves two keyword addresses: "localNet" uses the IP API's
 * "localip" response, and "LAN" uses a UDP broadcast probe in getOtherNetworks. getAddressfilledDO
 * writes the first network found into the existing row and adds a new pair of address rows for
 * each further network. The finished object is added through the persistence service, and the
 * stored result is kept in seedConfiguration.
 */
package com.adventnet.nms.topo.discovery.config.internal;

import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.ConfigurationPopulationException;
import com.adventnet.persistence.xml.ConfigurationPopulator;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalNetPopulator implements ConfigurationPopulator {
	
    private String className= LocalNetPopulator.class.getName();
    private Logger logger=Logger.getLogger(className); 
    /**
     * Holds what the persistence add in populate returned; it stays null until populate succeeds.
     */
    private DataObject seedConfiguration=null;
    
	/**
	 * Constructor for LocalNetPopulator.
	 */
	public LocalNetPopulator() throws ConfigurationPopulationException {
		
	}
	
	/**
	 * @see com.adventnet.persistence.xml.ConfigurationPopulator#update(DataObject)
	 */
	public void update(DataObject fullDataObject) throws ConfigurationPopulationException {
	}

	/**
	 * @see com.adventnet.persistence.xml.ConfigurationPopulator#populate(DataObject)
	 */
	public void populate(DataObject fullDataObject) throws ConfigurationPopulationException {
		logger.entering("LocalNetPopulator","populate");
		try {
			Iterator it = fullDataObject.getRows("Ipv4AddressConfiguration");
			while (it.hasNext()) {
				Row row = (Row) it.next();
				String ipAddress = (String) row.get("IPADDRESS");
				List ipList = null;
				// Rows whose IPADDRESS is neither keyword (compared ignoring case) are stored
				// unchanged.
				if(ipAddress.equalsIgnoreCase("localNet"))
					ipList = DiscoveryUtil.getIpAPI().getParsedResponse("localip",null);
				else if(ipAddress.equalsIgnoreCase("LAN"))
					ipList = getOtherNetworks();
				// A null or empty lookup leaves the keyword row as it is, so it is stored with its
				// keyword address.
				if(ipList != null && ipList.size() != 0)	
					fullDataObject = getAddressfilledDO(fullDataObject,row,ipList);
			}
			
			this.seedConfiguration= DiscoveryUtil.getPersistence().add(fullDataObject);
			return;
		} catch (Exception e) {
			logger.logp(Level.WARNING,"LocalNetPopulator","populate",e.getMessage(),e);
			// Only the message is carried into the new exception; the cause appears only in the
			// warning log.
			throw new ConfigurationPopulationException(e.getMessage());
		}
	}
	
	/**
	 * Each ipList element is a two-item list of address, then netmask. Entry 0 overwrites the
	 * given row in place. Each later entry becomes a new AddressConfiguration row and a new
	 * Ipv4AddressConfiguration row, reusing NETWORKNAME and ADDRESSTYPE from the original address
	 * row and ISDHCP from the original IPv4 row. For example, three networks give one updated row
	 * and two new pairs.
	 */
	private DataObject getAddressfilledDO(DataObject fullDataObject, Row ipv4addrRow, List ipList) throws DataAccessException
	{
		for(int i=0; i< ipList.size(); i++){
			List addrList = (List)ipList.get(i);
			String address = (String)addrList.get(0);
			String netmask = (String)addrList.get(1);
			
			if(i ==0)
			{
				ipv4addrRow.set("IPADDRESS",IpUtil.getNetAddr(address,netmask));
				ipv4addrRow.set("NETMASK",netmask);
				fullDataObject.updateRow(ipv4addrRow);
				
			}
			else
			{
				Object addressId = ipv4addrRow.get("ADDRESSID");
				Row addressRow = new Row("AddressConfiguration");
				addressRow.set("ADDRESSID",addressId);
				addressRow = fullDataObject.findRow(addressRow);
				String networkName = (String)addressRow.get("NETWORKNAME");
				String addressType = (String)addressRow.get("ADDRESSTYPE");
				Boolean isDhcp = (Boolean)ipv4addrRow.get("ISDHCP");
			
				Row newAddrRow = new Row("AddressConfiguration");
				newAddrRow.set("NETWORKNAME",networkName);
				newAddrRow.set("ADDRESSTYPE",addressType);//No I18N
			
				Row newipv4AddrRow = new Row("Ipv4AddressConfiguration");
				newipv4AddrRow.set("IPADDRESS",IpUtil.getNetAddr(address,netmask));
				newipv4AddrRow.set("NETMASK",netmask);
				newipv4AddrRow.set("ISDHCP",isDhcp);
				
				// Links the new IPv4 row to the new address row through the ADDRESSID the new Row
				// already carries before either is added.
				newipv4AddrRow.set("ADDRESSID",newAddrRow.get("ADDRESSID"));
				
				fullDataObject.addRow(newAddrRow);
				fullDataObject.addRow(newipv4AddrRow);
			}
		}
		
		return fullDataObject;
	}
	
	private List getLocalNetAddress(Row ipvo,List ipList) throws ConfigurationPopulationException {
		Object [] param ={ipvo};
		logger.entering(className,"getLocalNetAddress",param);
		List retList = null;
		try{
			if(ipList == null || ipList.size() == 0){
				String msg="Could not find localNet address assuming 192.168.1.0 as default net";
				logger.log(Level.WARNING,msg);
				ipList = new ArrayList();
				List tempList = new ArrayList();
				tempList.add("192.168.1.0");
				tempList.add("255.255.255.0");
				ipList.add(tempList);
			}
				
			retList = new ArrayList();
			for(int i =0 ;i < ipList.size(); i++)
			{
				Row tempipvo = new Row("Ipv4AddressConfiguration");
				tempipvo.set("DOMAINNAME",tempipvo.get("DOMAINNAME"));
				List tempList = (List)ipList.get(i);
				
				String ipAddress = (String)tempList.get(0);
				String netmask = (String) tempList.get(1);
	
				tempipvo.set("IPADDRESS",IpUtil.getNetAddr(ipAddress,netmask));
				tempipvo.set("NETMASK",netmask);
				if(ipvo.get("DOMAINNAME") != null)
				tempipvo.set("DOMAINNAME",ipvo.get("DOMAINNAME"));
				
				boolean alreadyExist = false;
				for(int j=0; j< retList.size(); j++ )
				{
					if(isEqual((Row)retList.get(j), tempipvo))
					{
						alreadyExist = true;
						break;
					}
				}
				if(!alreadyExist)
					retList.add(tempipvo);
			}
			return retList;
		}finally{
			// The exit is logged in finally so it is recorded even when building rows fails;
			// retList is then still null.
			logger.exiting(className,"getLocalNetAddress",retList);
		}
	}
	
	private boolean isEqual(Row prevIPv4, Row newIPv4){
		if( prevIPv4.get("IPADDRESS").equals(newIPv4.get("IPADDRESS")) &&
			prevIPv4.get("NETMASK").equals(newIPv4.get("NETMASK")) && 
			prevIPv4.get("DOMAINNAME").equals(newIPv4.get("DOMAINNAME")))
		{
			return true;
		}
		return false;
	}
	
	private List getOtherNetworks()
	{
		List retList  =new ArrayList();
		List ipList = new ArrayList();
		List netList = new ArrayList();
		DatagramSocket sock = null;
				
		try
		{
			
			sock = new DatagramSocket();
			// Each receive waits at most 1000 ms, so the probe ends one second after the last
			// reply.
			sock.setSoTimeout(1000);
			DatagramPacket packet = null;
			packet = new DatagramPacket(new byte[1],1,InetAddress.getByName("255.255.255.255"),7); 
			sock.send(packet);
			
			// Collect responders until the receive times out
			while(true){
				packet = new DatagramPacket(new byte[100],100);
				sock.receive(packet);
				InetAddress inetAddr = packet.getAddress();
				String hostAddr = inetAddr.getHostAddress();
				if(ipList.contains(hostAddr))
					continue;
				ipList.add(hostAddr);
				
				//TODO currently netmask is hard coded as 255.255.255.0
				String netmask = "255.255.255.0";
				String netAddr = IpUtil.getNetAddr(hostAddr,netmask);
				
				// Two responders whose derived network address is the same add only one pair.
				if(netList.contains(netAddr))
					continue;
				
				List tempList = new ArrayList();
				tempList.add(netAddr);
				tempList.add(netmask);
				netList.add(netAddr);
				retList.add(tempList);
			}
		}
		catch(Exception e){
			// A receive timeout is the usual way out of the endless loop, so reaching here is
			// normal, and every network gathered so far is still returned.
			logger.log(Level.WARNING," Exception "+e);
		}
		finally{
			// Closing in finally releases the socket whether the loop ended by timeout or by
			// another failure.
			if(sock != null)
				sock.close();
		}
		
		logger.log(Level.INFO," ipList {0} size {1} ",new Object[]{ipList,String.valueOf(ipList.size())});
		logger.log(Level.INFO," netList {0} size {1} ",new Object[]{netList,String.valueOf(netList.size())});
		return retList;
	}
	
}
