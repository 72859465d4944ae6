package com.adventnet.protocol.snmp.connector.spi;

import javax.resource.ResourceException;

/**
 * Any class that wants to deploy into the resource adapter to get the
 * manage the mapping between mib files and its module names for loading and
 * unloading of mib files, should implement this interface.
 *  */
public interface MIBDeployer {

	/**
	 * The loader passed in is the one whose file-to-module mapping and MIB operations the deployer
	 * works with.
	 */
	public void setMibLoader(MIBLoader mibLoader)throws ResourceException;

}
