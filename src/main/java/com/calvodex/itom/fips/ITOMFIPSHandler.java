/*
 * Switches an installation into FIPS mode, as a subclass of DefaultFIPSHandler whose hooks run
 * around the base enabling work. The constructor refuses a setup already in FIPS mode, and
 * preHandle refuses four unsupported setups; each refusal stops the database and exits with code
 * 100. postHandle then loads the OpManager module and runs a fixed sequence of steps: it edits
 * configuration files, writes TLS settings, rewrites server.xml to HTTPS, changes database state
 * and runs a child JVM that converts certificates. Most steps log their own failures and let the
 * sequence go on, but a failed module load or certificate conversion stops it.
 */
package com.calvodex.itom.fips;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmStartupUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.opm.util.DBParamsParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.StandAlonePersistence;
import com.me.opmanager.extranet.utils.common.XmlParseUtil;
import com.zoho.mickey.fips.DefaultFIPSHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ITOMFIPSHandler extends DefaultFIPSHandler {

    private static final Logger LOGGER = Logger.getLogger(ITOMFIPSHandler.class.getName());

    /**
     * Written as the server.https.ciphers value by updateItomCiphersForFIPSMode, next to
     * jdk.tls.server.protocols limited to TLSv1.2 and TLSv1.3.
     */
    private static final String FIPS_CIPHERS = "TLS_AES_128_GCM_SHA256,TLS_AES_256_GCM_SHA384,TLS_CHACHA20_POLY1305_SHA256,TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384," +
            "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384,TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256," +
            "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_DHE_RSA_WITH_AES_256_GCM_SHA384," +
            "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384,TLS_DHE_DSS_WITH_AES_256_CBC_SHA256,TLS_DHE_RSA_WITH_AES_256_CBC_SHA256,TLS_DHE_RSA_WITH_AES_128_GCM_SHA256," +
            "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256,TLS_DHE_DSS_WITH_AES_128_CBC_SHA256,TLS_DHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA," +
            "TLS_ECDH_RSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDH_ECDSA_WITH_AES_256_CBC_SHA,TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA," +
            "TLS_ECDH_ECDSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA,TLS_ECDH_ECDSA_WITH_3DES_EDE_CBC_SHA,TLS_ECDH_RSA_WITH_3DES_EDE_CBC_SHA," +
            "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_ECDH_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA,TLS_DHE_RSA_WITH_AES_256_CBC_SHA," +
            "TLS_DHE_DSS_WITH_AES_256_CBC_SHA,TLS_RSA_WITH_AES_256_CBC_SHA,TLS_DHE_DSS_WITH_AES_128_CBC_SHA,TLS_DHE_RSA_WITH_AES_128_CBC_SHA,TLS_RSA_WITH_AES_128_CBC_SHA," +
            "SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA,SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA,SSL_RSA_WITH_3DES_EDE_CBC_SHA,TLS_EMPTY_RENEGOTIATION_INFO_SCSV";
    /**
     * Whether this file exists decides if convertCerts hands the push-notification keystore
     * password to the conversion process.
     */
    private static String pnsKeystore = FileConstants.LIB_DIR + "OPM_APNS_Cert.p12";

    /**
     * Calling isFIPSModeEnabled with true makes building this handler end the process with code
     * 100 when FIPS mode is already on, so no later hook runs a second time.
     */
    public ITOMFIPSHandler() throws Exception {
        super();
        isFIPSModeEnabled(true);
    }

    @Override
    public void preHandle() {
        // The checks run in this order and each one ends the process with exit code 100, so the
        // first matching condition is the only one reported on the console and in the log.
        if (OpmCommonUtil.getInstance().isPPMSetup()) {
            ConsoleOut.println("*****************************************************************************************************");
            ConsoleOut.println("**  FIPS mode can only be enabled in a fresh setup. Please reinstall a fresh setup and try again.  **");
            ConsoleOut.println("*****************************************************************************************************");
            LOGGER.log(Level.INFO, "FIPS mode can only be enabled in a fresh setup. Please reinstall a fresh setup and try again.");
            exitProcess(100);
        }
        if (ITOMFosUtil.getInstance().isMickeyFosEnabled()) {
            ConsoleOut.println("************************************************************************************************************************");
            ConsoleOut.println("**  FIPS mode can't be enabled in a Failover configured setup. Please enable FIPS first and then configure Failover.  **");
            ConsoleOut.println("************************************************************************************************************************");
            LOGGER.log(Level.INFO, "FIPS mode can't be enabled in a Failover configured setup. Please enable FIPS first and then configure Failover.");
            exitProcess(100);
        }
        if (NmsUtil.isRMMEdition) {
            ConsoleOut.println("*********************************************************");
            ConsoleOut.println("**  FIPS mode can't be enabled in a RMM installation.  **");
            ConsoleOut.println("*********************************************************");
            LOGGER.log(Level.INFO, "FIPS mode can't be enabled in a RMM installation.");
            exitProcess(100);
        }
        if (isMSSQLWithWindowsAuth()) {
            ConsoleOut.println("***********************************************************************************************");
            ConsoleOut.println("**  FIPS mode cannot be enable in a setup using MSSQL database with Windows authentication.  **");
            ConsoleOut.println("***********************************************************************************************");
            LOGGER.log(Level.INFO, "FIPS mode cannot be enable in a setup using MSSQL database with Windows authentication.");
            exitProcess(100);
        }
    }

    /**
     * Steps run in this order after the base handler's work. Only the module load throws, and
     * convertCerts ends the process with code 1 on failure. Every other step logs its exception
     * and lets the next step run.
     */
    @Override
    public void postHandle() {
        try {
            com.adventnet.mfw.ConsoleOut.print("Loading module...\n");
            com.adventnet.mfw.ConsoleOut.print("OpManager");
            // Loads the OpManager module before any step uses DataAccess or database tables. A
            // failure is rethrown unchecked, so no file or database change below is attempted.
            new StandAlonePersistence().loadModule("OpManager");
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "ITOMFIPSHandler.postHandle() :: Exception while loading OpManager module.", e);
            throw new RuntimeException(e);
        }
        updateSystemPropertiesForFIPSMode();
        updateWrapperConfForFIPSMode();
        updateFIPSWrapperConf();
        updateItomCiphersForFIPSMode();
        updateSSLForFIPSMode();
        // The read-only user's password algorithm is changed only when the configured DBName is
        // exactly "postgres".
        if ("postgres".equals(PersistenceInitializer.getConfigurationValue("DBName"))) {
            updatePostgresUserAlgorithm();
        }
        updateSystemSettingsTable();
        convertCerts();
        updateAPMUserSyncStatusTable();
        successMessage();
    }

    /**
     * With consolePrint true an enabled setup never returns, because the process exits with code
     * 100. With false the method only reports the flag from OpmCommonUtil.
     */
    public static boolean isFIPSModeEnabled(boolean consolePrint) {
        LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.isFIPSModeEnabled()");
        if (OpmCommonUtil.isFIPSModeEnabled()) {
            if (consolePrint) {
                ConsoleOut.println("*********************************************************");
                ConsoleOut.println("**  FIPS mode has already been enabled in this setup.  **");
                ConsoleOut.println("*********************************************************");
                LOGGER.log(Level.INFO, "FIPS mode has already been enabled in this setup.");
                exitProcess(100);
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the database before System.exit, so the database server is shut down before the JVM
     * ends on any refusal or conversion failure.
     */
    private static void exitProcess(int exitCode) {
        try {
            LOGGER.log(Level.INFO, "ITOMFIPSHandler.exitProcess() :: Going to exit process..");
            PersistenceInitializer.stopDB();
            System.exit(exitCode);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "ITOMFIPSHandler.exitProcess() :: Exception occured while trying to stop DB Server ", ex);
        }
    }

    private void updateSystemPropertiesForFIPSMode() {
        LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateSystemPropertiesForFIPSMode()");
        updateFiles(FileConstants.SYSTEM_PROPERTIES);
    }

    private void updateWrapperConfForFIPSMode() {
        LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateWrapperConfForFIPSMode()");
        updateFiles(FileConstants.WRAPPER_CONF_FILE);
    }

    private void updateFIPSWrapperConf() {
        LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateFIPSWrapperConf()");
        updateFiles(FileConstants.FIPS_WRAPPER_CONF_FILE);
    }

    /**
     * Reads the whole file into memory, rewrites chosen lines, appends fixed lines and then
     * overwrites the file with the result. The appended text depends on which path constant the
     * name contains: a property for the system properties file, an include line for the wrapper
     * conf, or two classpath entries for the FIPS wrapper conf. Each call appends again, because
     * nothing checks whether those lines are already there.
     */
    private void updateFiles(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        FileWriter fileWriter = null;
        try (BufferedReader bf = new BufferedReader(new FileReader(fileName))) {
            String line;
            while ((line = bf.readLine()) != null) {
                // Any line containing the key is replaced as a whole, including commented-out
                // lines. For example "https.protocols=TLSv1" becomes
                // "https.protocols=TLSv1.2,TLSv1.3". The two checks are independent, so a line
                // matching both ends with the https value.
                if (fileName.contains(FileConstants.SYSTEM_PROPERTIES)) {
                    if (line.contains("mail.smtp.ssl.protocols")) {
                        line = "mail.smtp.ssl.protocols=TLSv1.2 TLSv1.3";
                    }
                    if (line.contains("https.protocols")) {
                        line = "https.protocols=TLSv1.2,TLSv1.3";
                    }
                }
                // Lines are rejoined with "\n" whatever separator the file used before.
                stringBuilder.append(line).append("\n");
            }
            if (fileName.contains(FileConstants.SYSTEM_PROPERTIES)) {
                stringBuilder.append("org.bouncycastle.jsse.client.assumeOriginalHostName=true").append("\n");
            } else if (fileName.contains(FileConstants.WRAPPER_CONF_FILE)) {
                stringBuilder.append("#include.required ../conf/fips_wrapper.conf").append("\n");
            } else if (fileName.contains(FileConstants.FIPS_WRAPPER_CONF_FILE)) {
                stringBuilder.append("wrapper.java.classpath.2011=../lib/fips/bctls-fips.jar").append("\n");
                stringBuilder.append("wrapper.java.classpath.2012=../lib/fips/bcpkix-fips.jar").append("\n");
            }
            String data = stringBuilder.toString();
            File file = new File(fileName);
            fileWriter = new FileWriter(file);
            fileWriter.write(data);
            fileWriter.flush();
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "ITOMFIPSHandler.updateFiles() :: Exception occurred while trying to updating "+fileName, ex);
        } finally {
            try {
                fileWriter.close();
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, "ITOMFIPSHandler.updateFiles() :: Exception occurred while closing FileWriter for "+fileName, ex);
            }
        }
    }

    /**
     * Builds a new Properties object holding only the two TLS keys and stores it through
     * ITOMSecurityUtil with the given header comment, instead of merging into existing contents.
     */
    private void updateItomCiphersForFIPSMode() {
        LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateItomCiphersForFIPSMode()");
        File itomCipherPropsFile = new File(FileConstants.ITOM_CIPHER_PROPS);
        Properties itomCipherProps = new Properties();
        itomCipherProps.put("jdk.tls.server.protocols", "TLSv1.2,TLSv1.3");
        itomCipherProps.put("server.https.ciphers", FIPS_CIPHERS);
        ITOMSecurityUtil.getInstance().storeFile(itomCipherPropsFile, itomCipherProps, "ITOM - TLS and Ciphers updated for FIPS mode.");
    }

    private void updateSSLForFIPSMode() {
        String filePath = com.adventnet.nms.util.FileConstants.SERVER_XML;
        File serverXml = new File(filePath);
        OpmStartupUtil startupUtil = OpmStartupUtil.getInstance();
        try {
            LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateSSLForFIPSMode()");
            Element root = XmlParseUtil.getXmlDocument(new File(filePath), false);
            NodeList nodeList = root.getElementsByTagName("Connector");
            // More than one Connector element is taken to mean that both HTTP and HTTPS are
            // configured, and OpmStartupUtil is asked to rewrite server.xml to HTTPS only.
            if (nodeList.getLength() > 1) {
                if (startupUtil.updateAndReplaceServerXML()) {
                    LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSSLForFIPSMode() :: Updated from HTTP & HTTPS to HTTPS only");
                } else {
                    LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSSLForFIPSMode() :: Failed to update from HTTP & HTTPS to HTTPS only");
                }
            } else {
                // With a single connector, getAttribute returns an empty string when SSLEnabled is
                // absent. That compares unequal to "true", so such a connector is switched to
                // HTTPS.
                Element connector = (Element) nodeList.item(0);
                if(!connector.getAttribute("SSLEnabled").equals("true")){
                    startupUtil.setHttpsProperties("https", "Enable");
                    LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSSLForFIPSMode() :: Updated from HTTP to HTTPS");
                }else {
                    LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSSLForFIPSMode() :: Already in HTTPS.");
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSSLForFIPSMode() :: Exception occurred while updating SSL state",ex);
        }
    }

    /**
     * Takes the read-only user's name and password from the DB params conf file and passes them to
     * modifyPostgresUserAlgorithm from DefaultFIPSHandler. Any exception is only logged.
     */
    private void updatePostgresUserAlgorithm() {
        DBParamsParser parser= null;
        try {
            LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updatePostgresUserAlgorithm()");
            parser = DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
            String roUsername = parser.getROUserName();
            String roPassword = parser.getROPassword();
            modifyPostgresUserAlgorithm(roUsername, roPassword);
        } catch (Exception ex) {
            LOGGER.log(Level.INFO,"ITOMFIPSHandler.updatePostgresUserAlgorithm() :: Exception occurred while updating PGSQL algorithm",ex);
        }
    }

    /**
     * Sets the FIPS_Mode_Enabled flag with plain SQL on a RelationalAPI connection. If no row has
     * that PROPNAME, the UPDATE changes zero rows and raises no error.
     */
    private void updateSystemSettingsTable() {
        PreparedStatement updatePS = null;
        Connection con = null;
        try {
            LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateSystemSettingsTable()");
            String updateQuery = "UPDATE SystemSettings SET PROPVAL='true' WHERE PROPNAME='FIPS_Mode_Enabled'";
            con = RelationalAPI.getInstance().getConnection();
            updatePS = con.prepareStatement(updateQuery);
            updatePS.execute();
        } catch (Exception ex) {
            LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSystemSettingsTable() :: Exception occurred while updating SystemSettings table",ex);
        } finally {
            try {
                if (updatePS != null) {
                    updatePS.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSystemSettingsTable() :: Exception occurred while closing statement",e);
            }
            try {
                con.close();
            } catch (Exception e) {
                LOGGER.log(Level.INFO,"ITOMFIPSHandler.updateSystemSettingsTable() :: Exception occurred while closing connection",e);
            }
        }
    }

    /**
     * Reads the JDBC url from dbProps, inherited from DefaultFIPSHandler. A "Domain=" part in the
     * url is taken as the sign of MSSQL with Windows authentication.
     */
    private boolean isMSSQLWithWindowsAuth(){
        String url = dbProps.getProperty("url");
        return url.contains("Domain=");
    }

    /**
     * Runs the certificate conversion in a separate JVM from the install's own jre, so it gets a
     * classpath that starts with the Bouncy Castle FIPS jars. Any failure, by non-zero exit or by
     * exception, prints a console message and ends the process with code 1.
     */
    private void convertCerts() {
        try {
            LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.convertCerts()");

            // The path separator follows the host OS. For example, on Linux the three FIPS jars
            // join as ".../fips/bc-fips.jar:.../fips/bcpkix-fips.jar:.../fips/bctls-fips.jar", and
            // on Windows with ";".
            String jarSeparator = (System.getProperty("os.name").indexOf("Windows") != -1)? ";" : ":";
            String javaPath = PureUtils.rootDir + File.separator + "jre" + File.separator + "bin" + File.separator + "java";
            String fipsJarDirectory = FileConstants.LIB_DIR + "fips" + File.separator;
            String fipsJar = fipsJarDirectory + "bc-fips.jar" + jarSeparator + fipsJarDirectory + "bcpkix-fips.jar" + jarSeparator + fipsJarDirectory + "bctls-fips.jar";
            // The FIPS jars come before run.jar and the lib, ear and classes wildcards, so their
            // classes are found first. The lib directory is also listed on its own to expose
            // non-jar resources.
            String classPath = fipsJar + jarSeparator + FileConstants.BIN_DIR + "run.jar" + jarSeparator + FileConstants.LIB_DIR + "*" + jarSeparator + FileConstants.LIB_DIR + jarSeparator+ FileConstants.LIB_DIR + "ear" + File.separator + "*" + jarSeparator+ FileConstants.CLASSES_DIR + "*";

            List<String> command = new ArrayList<>();
            command.add(javaPath);
            command.add("-cp");
            command.add(classPath);
            command.add("com.calvodex.itom.fips.ConvertCertForFIPS");

            LOGGER.log(Level.INFO, "ITOMFIPSHandler.convertCerts() :: Command to be executed: "+command);

            ProcessBuilder processBuilder = new ProcessBuilder(command);
            // Secured keys are loaded before the push keystore password is read. The password
            // reaches the child only through the pnsKeystorePassword environment variable, not the
            // logged command line.
            if (new File(pnsKeystore).exists()) {
                ITOMSecurityUtil.getInstance().loadSecuredKeys();
                Map<String, String> env = processBuilder.environment();
                env.put("pnsKeystorePassword", ITOMSecurityUtil.getInstance().getExternalAuthKey("opm", "apnsKeystore"));
            }
            Process process = processBuilder.start();
            // Blocks until the child exits, so exitValue below is defined and the later steps in
            // postHandle run only after the conversion has finished.
            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue == 0)
                LOGGER.log(Level.INFO, "ITOMFIPSHandler.convertCerts() :: Certificates converted successfully..!");
            else {
                LOGGER.log(Level.INFO, "ITOMFIPSHandler.convertCerts() :: Error while migrating the certificates to BCFKS type for enabling FIPS mode.");
                ConsoleOut.println("Error while migrating the certificates to BCFKS type for enabling FIPS mode.");
                exitProcess(1);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.INFO,"ITOMFIPSHandler.convertCerts() :: Exception occurred while migrating the certificates to BCFKS type for enabling FIPS mode.", ex);
            ConsoleOut.println("Error while migrating the certificates to BCFKS type for enabling FIPS mode.");
            exitProcess(1);
        }
    }

    private void successMessage(){
        com.adventnet.tools.prevalent.ConsoleOut.println("********************************************************");
        com.adventnet.tools.prevalent.ConsoleOut.println("******  FIPS Mode has been enabled successfully.  ******");
        com.adventnet.tools.prevalent.ConsoleOut.println("********************************************************");
        LOGGER.log(Level.INFO, "FIPS Mode has been enabled successfully..!");
    }

    /**
     * Runs only when Applications Manager is installed. It loads every APMUSERSYNC row (null
     * criteria), sets SYNC_STATUS to false on each, and writes all changes back in one
     * DataAccess.update call. An empty table leads to an update with no changed rows.
     */
    private void updateAPMUserSyncStatusTable(){
        try{
            LOGGER.log(Level.INFO, "Inside ITOMFIPSHandler.updateAPMUserSyncStatusTable()");
            if(AppManagerAuthUtil.isAppManagerInstalled()){
                DataObject rows = DataAccess.get("APMUSERSYNC", (Criteria) null);
                Iterator<Row> iterator = rows.getRows("APMUSERSYNC");
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    row.set("SYNC_STATUS", false);
                    rows.updateRow(row);
                }
                DataAccess.update(rows);
            }
        }catch (Exception e) {
            LOGGER.log(Level.INFO, "ITOMFIPSHandler.updateAPMUserSyncStatusTable() :: Exception occurred while updating the apm password sync status to false.", e);
        }
    }
    /**
     * Sets SHA-256 as the default password algorithm in two places: it appends a defaultvalue line
     * to extended_dd.attr, then alters the AaaPassword.ALGORITHM column. postHandle does not call
     * it.
     */
    public void updatePasswordHash() {
    	appendFile(serverHome+"/conf/Authentication/extended_dd.attr",
                            "\nAaaPassword.ALGORITHM.defaultvalue = SHA-256");
    	
    	ColumnDefinition cd = null;
        try {
    		// Loads the Authentication module so that MetaDataUtil can resolve the AaaPassword
    		// table definition.
    		PersistenceInitializer.loadModule("Authentication"); 
        	AlterTableQuery atq = new AlterTableQueryImpl("AaaPassword");
        	// A clone of the current ALGORITHM definition is edited and passed to modifyColumn.
        	// The new default is applied through the ALTER TABLE query rather than by editing the
        	// loaded definition directly.
        	cd = (ColumnDefinition)MetaDataUtil.getTableDefinitionByName("AaaPassword").getColumnDefinitionByName("ALGORITHM").clone();
            cd.setDefaultValue("SHA-256");
            atq.modifyColumn("ALGORITHM", cd);
            DataAccess.alterTable(atq);
		} catch (Exception e) {
			// Only the exception message is kept in the log and in the rethrown RuntimeException,
			// so the original stack trace is not carried along.
			LOGGER.log(Level.SEVERE, "Exception while changing default value of AaaPassword.ALGORITHM colum to SHA-256 : "+ e.getMessage());
			throw new RuntimeException("Exception while changing default value of AaaPassword.ALGORITHM colum to SHA-256 : "+ e.getMessage());
		} 	
    }
    
    /**
     * Opens the file with APPEND alone and without CREATE, so a missing file throws
     * NoSuchFileException. Like any other failure here, it is only logged as a warning.
     */
    private static void appendFile(String fileName, String data) {
        Path path = Paths.get(fileName);
        try (BufferedWriter bufferedWriter = Files.newBufferedWriter(path, StandardOpenOption.APPEND)) {
            bufferedWriter.write(data);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "IOException while appending content to a file:", ex);
        }
    }

}
