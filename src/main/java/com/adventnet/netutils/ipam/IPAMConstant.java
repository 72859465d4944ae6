package com.adventnet.netutils.ipam;

import java.io.File;

/**
 * Constants of IP address management.
 */
public class IPAMConstant
{
	/** Directory of the bundled nmap and its installers. */
	public static final String NMAP_DIR = System.getProperty("server.dir") + File.separator + "Nmap";
}
