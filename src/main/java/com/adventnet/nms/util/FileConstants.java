/*
 * Builds the installation's directory and file paths once, when the class is first loaded, by
 * joining fixed names onto PureUtils.rootDir with the platform's separator. Static finals are set
 * in the order they are written, so CONF_DIR, LIB_DIR, LOGS_DIR, BIN_DIR and PATCH_DIR must stay
 * above the constants built from them. No separator is added after ROOT_DIR, so every path here is
 * correct only when rootDir already ends with one. The constants are not compile-time constants,
 * so other classes read them at run time rather than holding their own copies.
 */
package com.adventnet.nms.util;

import java.io.File;

/**
 * Locations of the directories and files of the installation. Directories end with the
 * file separator; all paths but FLUIDICV2_IMG_DIR (a path inside the web root) are absolute.
 */
public class FileConstants
{
	/**
	 * The platform's name separator: "\" on Windows and "/" elsewhere. Every directory path ends
	 * with it, so a file name can be appended directly.
	 */
	private static final String fs = File.separator;

	/**
	 * Read once, when this class is initialised. Changing PureUtils.rootDir afterwards leaves
	 * every path below unchanged.
	 */
	public static final String ROOT_DIR = PureUtils.rootDir;
	public static final String CONF_DIR = ROOT_DIR + "conf" + fs;
	/**
	 * The same string as CONF_DIR. It is not built separately.
	 */
	public static final String CONF_ACTUALDIR = CONF_DIR;
	public static final String CONF_APPLICATION_DIR = CONF_DIR + "application" + fs;
	public static final String CONF_BACKUP_DIR = CONF_DIR + "backup" + fs;
	public static final String CONF_DO_DIR = CONF_DIR + "DO" + fs;
	public static final String BIN_DIR = ROOT_DIR + "bin" + fs;
	public static final String LIB_DIR = ROOT_DIR + "lib" + fs;
	public static final String CLASSES_DIR = ROOT_DIR + "classes" + fs;
	public static final String LOGS_DIR = ROOT_DIR + "logs" + fs;
	public static final String PATCH_DIR = ROOT_DIR + "Patch" + fs;
	public static final String MIBS_DIR = ROOT_DIR + "mibs" + fs;
	public static final String USERS_DIR = ROOT_DIR + "users" + fs;
	public static final String SUPPORT_DIR = ROOT_DIR + "support" + fs;
	public static final String BLOG_DIR = ROOT_DIR + "blog" + fs;
	public static final String FILEBACKUP_DIR = ROOT_DIR + "backup" + fs;
	public static final String ANCILLARY_DIR = ROOT_DIR + "ancillary" + fs;
	public static final String JAR_TRACKER = ROOT_DIR + "jartracker" + fs;
	public static final String HTML_DIR = ROOT_DIR + "html" + fs;
	/**
	 * Not joined to ROOT_DIR. On Linux it is "webclient/common/images/".
	 */
	public static final String FLUIDICV2_IMG_DIR = "webclient" + fs + "common" + fs + "images" + fs;
	public static final String NETWORK_PATH_DIR = ROOT_DIR + "networkpath" + fs;
	/**
	 * Ends without a separator, like WLC_TEMPLATE_RESTAPI_DIR_NAME, PGSQL_DATA_DIR,
	 * FIPS_TOOLS_FOLDER and FOS_LINUX_LOCAL_SHARE_DIR. Callers must add fs before appending a file
	 * name.
	 */
	public static final String FORTI_OS_SCHEMA_DIR = CONF_DIR + "fortios";
	public static final String WLC_TEMPLATE_RESTAPI_DIR_NAME = CONF_DIR + "wlc" + fs + "restapi";
	public static final String APMCONF_DIR = ROOT_DIR + "apm" + fs + "conf" + fs;
	public static final String APMWORKINGCONF_DIR = ROOT_DIR + "apm" + fs + "working" + fs + "conf" + fs;
	public static final String APMLOGS_DIR = ROOT_DIR + "apm" + fs + "logs" + fs;
	public static final String PGSQL_DATA_DIR = ROOT_DIR + "pgsql" + fs + "data";
	public static final String PGSQL_LOGS_DIR = ROOT_DIR + "pgsql" + fs + "data" + fs + "pg_log" + fs;
	public static final String PGSQL_ERR_FILE = LOGS_DIR + "pgsql_err.txt";
	public static final String FIPS_LIB_JAR_FOLDER = LIB_DIR + "fips" + fs;
	public static final String FIPS_TOOLS_FOLDER = ROOT_DIR + "tools" + fs + "fips";
	public static final String FOS_LINUX_LOCAL_SHARE_DIR = ROOT_DIR + "fos_share";
	/**
	 * Uses backslashes rather than fs, so the result is a Windows path on every platform. When
	 * SystemRoot is unset it falls back to C:\Windows. For example, SystemRoot "D:\Win" gives
	 * "D:\Win\system32\".
	 */
	public static final String WIN_SYS_ROOT = (System.getenv("SystemRoot") != null ? System.getenv("SystemRoot") : "C:\\Windows") + "\\system32\\";

	public static final String SERVERPARAMETERS_CONF = CONF_DIR + "serverparameters.conf";
	public static final String DBPARAMS_CONF = CONF_DIR + "database_params.conf";
	public static final String SYSTEM_PROPERTIES = CONF_DIR + "system_properties.conf";
	public static final String LOGGING_PARAMETERS_CONF = CONF_DIR + "logging_parameters.conf";
	public static final String PERSISTENCE_CONF = CONF_DIR + "persistence-configurations.xml";
	public static final String POLLING_CONF = CONF_DIR + "polling.conf";
	public static final String THRESHOLD_CONF = CONF_DIR + "threshold.conf";
	/**
	 * Built from ROOT_DIR rather than PGSQL_DATA_DIR. It gives the same path as PGSQL_DATA_DIR +
	 * fs + "postgresql.conf".
	 */
	public static final String POSTGRESQL_CONF = ROOT_DIR + "pgsql" + fs + "data" + fs + "postgresql.conf";
	public static final String ITOM_FOS_CONF = CONF_DIR + "itom_fos.conf";
	public static final String ITOM_FOS_TEMPLATE_FILE = CONF_DIR + "itom_fos_template.conf";
	public static final String ITOM_CIPHER_PROPS = CONF_DIR + "itom_cipher.properties";
	public static final String ITOM_CERTIFICATE_STORE_PROPS = CONF_DIR + "itom_certificate_store.properties";
	/**
	 * The bare file name is kept on its own so it can be used without a directory.
	 * WRAPPER_CONF_FILE joins it to CONF_DIR.
	 */
	public static final String WRAPPER_CONF_FILE_NAME = "wrapper.conf";
	public static final String WRAPPER_CONF_FILE = CONF_DIR + WRAPPER_CONF_FILE_NAME;
	/**
	 * A second wrapper configuration kept beside wrapper.conf in the same directory.
	 */
	public static final String FIPS_WRAPPER_CONF_FILE = CONF_DIR + "fips_wrapper.conf";
	public static final String MODULE_STARTSTOP_PROCESSORS_XML = CONF_DIR + "module-startstop-processors.xml";
	/**
	 * Sits in the OpManager subdirectory of conf, not directly in conf.
	 */
	public static final String CONF_FILES_XML = CONF_DIR + "OpManager" + fs + "conf-files.xml";
	public static final String CUSTOMER_CONFIG_XML = CONF_DIR + "customer-config.xml";
	public static final String COMMUNICATIONINFO_XML = CONF_DIR + "CommunicationInfo.xml";
	public static final String NOCSERVERDETAILS_XML = CONF_DIR + "NOCServerDetails.xml";
	public static final String SUPPORTINFO_XML = CONF_DIR + "SupportInfo.xml";
	public static final String SMARTUPDATEMANAGER_XML = CONF_DIR + "SmartUpdateManager.xml";
	public static final String HARDWARE_MONITORING_XML = CONF_DIR + "HardwareMonitoring.xml";
	public static final String SERVER_XML = CONF_DIR + "server.xml";
	public static final String NCM_DYNAMIC_DT_FILE = CONF_DIR + "NCMdynamicDTSchema.xml";
	public static final String DOWNLOAD_DO_CONF = CONF_DIR + "downloadDO.conf";
	public static final String ABOUT_PROPERTIES = CONF_DIR + "About.properties";
	public static final String BRANDPROP_PROPERTIES = CONF_DIR + "brandProps.properties";
	public static final String DEFAULTBRANDPROP_PROPERTIES = CONF_DIR + "DefaultBrandProps.properties";
	public static final String PORT_PROPERTIES = CONF_DIR + "Ports.properties";
	public static final String PING_PROPERTIES = CONF_DIR + "Ping.properties";
	public static final String SNMPPOLLING_PROPERTIES = CONF_DIR + "SnmpPolling.properties";
	public static final String LAYER2_PROPERTIES = CONF_DIR + "Layer2.properties";
	public static final String DISCOVERY_PROPERTIES = CONF_DIR + "Discovery.properties";
	public static final String PRIMARYSERVER_PROPERTIES = CONF_DIR + "primaryserver.properties";
	public static final String EE_ERROR_PROPERTIES = CONF_DIR + "EEError.properties";
	public static final String EE_BUILDNO_PROPERTIES = CONF_DIR + "EEBuildNo.properties";
	public static final String STARTUP_LOGACTION_FILE = CONF_DIR + "StartupLogAction.properties";
	public static final String OPMANAGER_KEYSTORE = CONF_DIR + "server.keystore";
	public static final String OPMANAGER_TRUSTSTORE = CONF_DIR + "server.truststore";
	/**
	 * The package and its certificate on the next line both sit in PATCH_DIR.
	 */
	public static final String NFA_NPS_SMART_PPM = PATCH_DIR + "nps_smart.ppm";
	public static final String NFA_NPS_SMART_PPM_CERTIFICATE = PATCH_DIR + "nps_smart.crt";
	public static final String PRODUCT_ZIP = ROOT_DIR + "product.zip";
	/**
	 * These scripts carry Windows extensions (.bat, .vbs) and sit in BIN_DIR.
	 */
	public static final String FOS_REPLICATEFILES = BIN_DIR + "replicateFiles.bat";
	public static final String FOS_IPHANDLER = BIN_DIR + "iphandler.bat";
	public static final String EVENT_VBS = BIN_DIR + "event.vbs";
	/**
	 * The Windows executable name. NmsUtil.isBCPFilePresent checks this path and also BIN_DIR +
	 * "bcp", so a Linux install without the .exe still counts as having bcp.
	 */
	public static final String BCP_EXECUTABLE_FILENAME = "bcp.exe";
	public static final String BCP_EXECUTABLE = BIN_DIR + BCP_EXECUTABLE_FILENAME;
}
