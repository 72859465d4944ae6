/*
 * Reads an nmap XML output file into plain objects: parse walks every host element and builds one
 * Host per element, filling its address list and its name list from the matching child elements.
 * The resulting NmapScan holds the hosts in document order and is only filled by parse.
 */
package com.adventnet.netutils.fw.nmap.objects;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One nmap run read from its XML output (-oX): the hosts it reports, with their addresses and names.
 */
public class NmapScan
{
	private final List<Host> hostList = new ArrayList<Host>();

	public List<Host> getHostList()
	{
		return hostList;
	}

	/** The run of an nmap XML output file. */
	public static NmapScan parse(File xmlFile) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The parser does not fetch the external DTD that nmap's XML names, and it leaves entity
		// references unexpanded, so reading the file needs only the file itself.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		Document document = factory.newDocumentBuilder().parse(xmlFile);
		NmapScan scan = new NmapScan();
		NodeList hosts = document.getElementsByTagName("host");
		for (int i = 0; i < hosts.getLength(); i++)
		{
			Element hostElement = (Element) hosts.item(i);
			Host host = new Host();
			// getElementsByTagName searches all descendants of the host element, not only its
			// direct children, so an address or hostname element nested deeper is also collected.
			NodeList addresses = hostElement.getElementsByTagName("address");
			for (int j = 0; j < addresses.getLength(); j++)
			{
				Element address = (Element) addresses.item(j);
				// A missing attribute gives an empty string rather than null, so every HostAddress
				// and HostName has non-null values.
				host.getAddressList().add(new HostAddress(address.getAttribute("addr"), address.getAttribute("addrtype")));
			}
			NodeList names = hostElement.getElementsByTagName("hostname");
			for (int j = 0; j < names.getLength(); j++)
			{
				host.getHostNameList().add(new HostName(((Element) names.item(j)).getAttribute("name")));
			}
			scan.hostList.add(host);
		}
		return scan;
	}
}
