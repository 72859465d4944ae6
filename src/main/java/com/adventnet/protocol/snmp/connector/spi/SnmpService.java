/*
 * Runs the SNMP service lifecycle. create loads every MIB under the server's protocol/mibs
 * directory into a fresh MIBLoader. start looks up the "SNMP" connection factory bean and wires it
 * to a new SnmpManagedConnectionFactory, which uses that loader's MibOperations, and to a pooled
 * ProtocolConnectionManager. The private helpers keep a table of application keys to MIB module
 * lists and decide which modules belong to, or can be unloaded for, a key.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.protocol.connector.spi.JCAMCPoolManager;
import com.adventnet.protocol.connector.spi.ProtocolConnectionManager;
import com.adventnet.protocol.snmp.config.SnmpConfigurationFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

public class SnmpService implements Service
{

	Hashtable organizedMibs = null;
	MIBLoader loader = null;
	private static final Logger LOG=Logger.getLogger(SnmpService.class.getName());
	
	public void create(DataObject dobj) throws Exception {
	 
		File mibsDir = null;
		loader = new MIBLoader();	
		// If the server.dir property is unset, string concatenation makes the path start with
		// "null".
		mibsDir = new File(System.getProperty("server.dir")+File.separator+"protocol"+File.separator+"mibs");
		
		if(mibsDir.exists())
		{	
			loader.loadMibs(mibsDir);
			File files[]=mibsDir.listFiles();
			String mibFileNames[] = new String[files.length];
			for(int i=0;i<files.length;i++)
			{
				// Directory entries leave their slot in mibFileNames null.
				if(!files[i].isDirectory())
				{
					mibFileNames[i]=files[i].toString();
				}
			}
		}
	}
	
	public void start() throws Exception 
	{
		
		SnmpConnectionFactory scf = (SnmpConnectionFactory) BeanUtil.lookup("SNMP");
		scf.setProtocolConfigurationFactory(new SnmpConfigurationFactory());
		SnmpManagedConnectionFactory smcf = new SnmpManagedConnectionFactory();
		// loader must already be set by create or setMibLoader, or this throws
		// NullPointerException.
		smcf.setMibOperations(loader.getMibOperations()); 
		scf.setManagedConnectionFactory(smcf);
		ProtocolConnectionManager pcm = new ProtocolConnectionManager();
		pcm.setMCPoolManager(new JCAMCPoolManager());
		scf.setConnectionManager(pcm);
		
	}
	public void stop() throws Exception {}
	public void destroy() throws Exception {}	

	public void setMibLoader(MIBLoader ml)
	{
		loader = ml;	
	}	

	/**
	 * Removes from allMibs each module already recorded under any key that none of mibFiles
	 * defines or depends on, then stores allMibs under appKey. Example: allMibs [A, B], another
	 * key holds [B], and mibFiles define only A; B is removed and [A] is stored.
	 */
	private void organizeLoadedMibs(String appKey, String[] mibFiles, Vector allMibs)
	{
		String moduleName;
		if(organizedMibs == null)
		{
			organizedMibs = new Hashtable();
		}
		for(Enumeration en=organizedMibs.keys();en.hasMoreElements();)
		{
			String key = (String)en.nextElement();
			Vector mibs = (Vector)organizedMibs.get(key);
			for(int k=0;k<mibs.size();k++)
			{
				moduleName = (String)mibs.elementAt(k);
				if(!isTheMibForThisModule(mibFiles, moduleName))
				{
					allMibs.removeElement(moduleName);
				}
			}
		}
		organizedMibs.put(appKey, allMibs);
	}

	private boolean isTheMibForThisModule(String[] mibFiles, String moduleName)
	{
		String mibfile, module;
		boolean isThisMyMib = false;
		for(int i=0;i<mibFiles.length;i++)
		{
			mibfile = mibFiles[i];
			module = "";
			// .cds and .xml files are skipped. A .cmi name yields its module by dropping the path
			// and the 4-character extension, so "/m/IF-MIB.cmi" gives "IF-MIB"; other files are
			// parsed by the loader.
			if(mibfile.endsWith(".cds") || mibfile.endsWith(".xml"))
			{
				continue;
			}
			else if(mibfile.endsWith(".cmi"))
			{
				int index = mibfile.lastIndexOf(File.separator);
				module = mibfile.substring(index+1,mibfile.length()-4);	
			}
			else
			{
				module = loader.getModuleNameDefinition(mibfile);
			}
			if(module.equals(moduleName) || loader.isDependantModule(module,moduleName))
			{
				isThisMyMib= true;
				break;
			}
		}
		return isThisMyMib;
	}

	/**
	 * Returns true only when no key other than appKey lists modname; the scan stops at the first
	 * other key that lists it.
	 */
	private boolean isCanBeUnloaded(String modname, String appKey)
	{
		boolean unload = true;	
		String key;
		for(Enumeration en=organizedMibs.keys();en.hasMoreElements();)
		{
			key = (String)en.nextElement();
			if(key.equals(appKey))
			{
				continue;
			}
			Vector mibs = (Vector)organizedMibs.get(key);
			for(int k=0;k<mibs.size();k++)
			{
				String mib = (String)mibs.elementAt(k);
				if(mib.equals(modname))
				{
					unload = false;
					break;
				}	
			}
			if(!unload)
			{
				break;
			}
		}
		return unload;
	}
}
