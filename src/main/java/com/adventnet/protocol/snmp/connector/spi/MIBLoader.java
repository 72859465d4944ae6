package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.snmp.mibs.MibModule;
import com.adventnet.snmp.mibs.MibOperations;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/** 
 * This class contains methods to load the necessary MIBs. 
 */
public class MIBLoader{

	File mibsdir = null;

	/*
	 * Reference to the Composite Mib Operations
	 */
	MibOperations mibOps = null;

	String loadingOption = "";

	String db_driver = "";

	String db_url = "";

	String db_userName = "";
	
	String db_password = "";
	
	String db_name = "";

	private transient LogManager logMgr;

	private transient Logger out;

	/* fields required to support mibutil*/
	Vector loadedmibs = null;

	Hashtable fileModule = null;

	/**
	 * Package-private, so instances come only from code in this package. The MibOperations created
	 * here can later be replaced with setMibOperations.
	 */
	MIBLoader() {
		/* Reference to Mib Operations. This can be changed using the setter method */
		mibOps = new MibOperations();

		/* needed only for mibutil */
		loadedmibs = new Vector();

		fileModule = new Hashtable();

		// The "global" logger is used when the named logger is unavailable, so later logging calls
		// do not need a null check.
		out = Logger.getLogger("SNMPOUT");

		if (out == null) {
			out = Logger.getLogger("global");
		}
	}

	public Vector getLoadedMibFiles() {
		return loadedmibs;
	}
	public Hashtable getFileModuleMapping(){
		return fileModule;
	}

	/**
	 * Loads the Mib Modules in the Application Server at an early stage
	 */
	public void loadMibs(File mibsdir) {

		StringBuffer mibFiles = new StringBuffer();

		// The loading option is applied before any module is loaded.
		finalizeLoadingOption();

		/* get the MIB files from the mib directory */
		File[] files = mibsdir.listFiles();
		if (files == null) {
			files = new File[0];
		}

		/*determine the mib files that have to be loaded */
		for (int i=0; i<files.length; i++) {

			/* pick up only the mib files that are present, ignoring the subdirectories */

			if (!files[i].isDirectory()) {/* dont enter if it is a subdirectory */
				String mibfile = files[i].toString();

				try{
					// Both the mapping and the list are filled before the URL conversion. A file
					// whose module name cannot be read is skipped silently and still goes through
					// the extension check below.
					fileModule.put(mibOps.getModuleNameDefinition(mibfile), mibfile);
					loadedmibs.addElement(mibfile);
					// From here on the value is a URL string. If the conversion fails, the plain
					// path is kept.
					mibfile= (new File(mibfile)).toURL().toString();
				}catch(Exception e){
				}
				// .cds and .xml files are never loaded individually. .cmi files are loaded only
				// when the loading option starts with "CMI".
				if (!mibfile.endsWith(".cds") && !mibfile.endsWith(".xml") && (!mibfile.endsWith(".cmi")|| (loadingOption != null && loadingOption.startsWith("CMI")))) {
					try{
						mibOps.loadMibModule(mibfile);
					}catch(Exception e){
						out.log(Level.SEVERE,"Exception while loading the mib file '"+mibfile+"'.",e);
					}
				}	    	

			}
		}

		try {
			// mibFiles is never appended to, so this message and the bulk load below both receive
			// an empty string.
			out.log(Level.INFO, "MIBLoader Loading MIB(s): {0}", new String(mibFiles.toString()));

			mibOps.loadMibModules(mibFiles.toString());
		}catch (Exception e) {
			out.throwing("MIBLoader : MibLoading Failed", null, e);
		 e.printStackTrace();
		}
	}

	/**
	 * Unloads the desired Mib Module
	 * 
     */
	public void unloadMibs(String mibf) {
		try{
			out.log(Level.INFO, "MIBLoader : unloading MIB(s) {0}", new String(mibf) );

			// Failures are only logged, so the caller cannot tell whether the module was unloaded.
			mibOps.unloadMibModule(mibf);
		}catch (Exception e) {
			out.throwing("MIBLoader: Unloading MIB(s) Failed ", null, e);
		}
	}

	/**
	 * Returns the Object Representing the mibOps
	 * 
	 * @return <code>MibOperations</code>
	 */
	public MibOperations getMibOperations() {

		return mibOps;
	}

	/**
	 * Sets The Passed Object to the Object Representing the mibOps<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>com.adventnet.snmp.mibs.MibOperations</code>
	 */
	public void setMibOperations(MibOperations mibOperations) {
		mibOps = mibOperations;
	}

	/**
	 * Sets The Passed String Value to Constant Represent the Loading Options<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */
	public void setLoadingOption(String loadOpt) {
		loadingOption = loadOpt;
	}

	/**
	 * Prints the Details of Loaded Mibs
	 */
	public void printLoadedMibs() {
		int count = 0;

		// Prints each module name with a zero-based index; count then equals the number of modules
		// printed.
		Enumeration en = mibOps.getMibModuleNames();

		while (en.hasMoreElements()) {
			System.out.println("MIB  " + count++ + " : " + en.nextElement());
		}

		System.out.println("No of mibs loaded at present : " + count);
	}

	/**
	 * Sets the Parameters According to MIB Loading option<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 */
	void finalizeLoadingOption() {

		out.log(Level.FINE, "MIBLoader LOADING OPTION is {0}", loadingOption );

		// An unrecognised or empty option falls through to the default branch and changes nothing.
		if (loadingOption != null) {
			if (loadingOption.startsWith("CMI")) {
				// If MIB Loading option is CMI
				mibOps.setLoadFromCompiledMibs(true);

				if (loadingOption.equals("CMI_OVERWRITE"))
					mibOps.setOverwriteCMI(true);

				if (loadingOption.equals("CMI_NO_READDESC"))
					mibOps.setReadDesc(false);

			} else if (loadingOption.startsWith("DB")) {
				// Only "ORACLE" sets a database name; any other value leaves the MibOperations
				// default. The JDBC setup below runs for every DB option.
				if (db_name.equals("ORACLE"))
					mibOps.setDatabaseName((byte) 2);
					try {
						// A failed JDBC init is only logged, and database loading is still
						// switched on afterwards.
						mibOps.initJdbcParams(db_driver,db_url,db_userName,
								db_password);
					} catch (Exception e) {
						out.throwing("MIBLoader ", null, e);
					}
					mibOps.setLoadFromDatabase(true);

				if (loadingOption.equals("DB_OVERWRITE"))
					mibOps.setOverwriteDatabase(true);

			} else {
				out.fine("MIBLoader : Default MIB Loading Option Enabled");
			}

		}

	}

	/**
	 * Sets the Parameters According to Db Driver<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */

	public void setDB_Driver(String driver) throws Exception {
		db_driver = driver;
	}

	/**
	 * Sets the Parameters According to Db Url<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */

	public void setDB_URL(String url) throws Exception {
		db_url = url;
	}
	
	/**
	 * Sets the Parameters According to DB UserName<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */

	public void setDB_UserName(String userName) throws Exception {
		db_userName = userName;
	}
	
	/**
	 * Sets the Parameters According to DB Password<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */

	public void setDB_Password(String password) throws Exception {
		db_password = password;
	}
	
	/**
	 * Sets the Parameters According to DB Name<br>
	 * <B>NOTE:</B> This method is a convenient method for the advanced users.
	 * 
	 * @param <code>String</code>
	 */

	public void setDBName(String dbName) throws Exception {
		db_name = dbName;
	}

	/**
	 * Builds a fresh Vector on each call, so changing it has no effect on the loaded modules.
	 */
	public Vector getLoadedMibs(){
		Vector allMibs = new Vector();
		int count = 0;

		Enumeration en = mibOps.getMibModuleNames();

		while (en.hasMoreElements()) {
			allMibs.addElement(en.nextElement());
		}
		return allMibs;
	}

    public String getModuleNameDefinition(String mibfile){
	// The empty string is returned when the module name cannot be read.
	String moduleNameDefn = "";
	try{
	    moduleNameDefn = mibOps.getModuleNameDefinition(mibfile);
	}catch(Exception e){
	    out.throwing("MIBLoader: Could not get ModuleName Definition ", null, e);
	}
	return moduleNameDefn;
    }

    /**
     * True only when module is loaded and lists moduleName among its imports. An unloaded module
     * gives false.
     */
    public boolean isDependantModule(String module, String moduleName){
	boolean isDependant = false;
	MibModule mibMod = mibOps.getMibModule(module);
	if(mibMod != null){
	    Hashtable imports = mibMod.getImports();
	    Enumeration keys = imports.keys();
	    String depMod;
	    while(keys.hasMoreElements()){
		depMod = (String)keys.nextElement();
		if(depMod.equals(moduleName)){
		    isDependant = true;
		    break;
		}
	    }
	}
	return isDependant;
    }
}
