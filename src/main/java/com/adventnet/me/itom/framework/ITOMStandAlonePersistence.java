/*
 * Starts the database and persistence layer outside the running server so a command-line tool can
 * work with its data, and can then require the super-admin password before returning. Every
 * constructor runs startServer, which loads system properties, starts the database, exits on a
 * cold start, loads the Authentication and then the OpManager module, registers a shutdown hook
 * that stops the database, and finally prompts for the password. The other public helpers read a
 * yes/no answer from standard input, log messages, or insert an audit row whose table and
 * operation id are looked up first in MetaTable and Operation.
 */
package com.adventnet.me.itom.framework;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.mfw.Starter;
import com.adventnet.nms.util.FrameworkAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.StandAlonePersistence;
import com.adventnet.tools.prevalent.ConsoleOut;

import java.io.Console;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMStandAlonePersistence extends StandAlonePersistence { 
    /**
     * Defaults to true, so only the boolean constructors can skip the password prompt.
     */
    public boolean isSuperAdminVerificationNeeded = true;
    public Logger logger = Logger.getLogger(ITOMStandAlonePersistence.class.getName());

    public ITOMStandAlonePersistence() throws Exception {
        startServer();
    }

    public ITOMStandAlonePersistence(boolean isSuperAdminVerificationNeeded) throws Exception {
        this.isSuperAdminVerificationNeeded = isSuperAdminVerificationNeeded;
        startServer();
    }

    public ITOMStandAlonePersistence(boolean isSuperAdminVerificationNeeded, Logger logger) throws Exception {
        this.isSuperAdminVerificationNeeded = isSuperAdminVerificationNeeded;
        this.logger = logger;
        startServer();
    }

    public void startServer() throws Exception {
    	showMsgInConsoleAndLog("\n Initializing DB Connection. Please wait...");
        try {
            Starter.loadSystemProperties();
            // In FIPS mode the trust store settings loaded by Starter are removed from the system
            // properties before the database starts.
            if(OpmCommonUtil.isFIPSModeEnabled()) {
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStoreType");
            }
            serverHome = System.getProperty("server.home");
            // If server.home is unset, System.setProperty throws NullPointerException here, and
            // startServer rethrows it.
            System.setProperty("server.dir", System.getProperty("server.home"));
            System.setProperty("skipOpmPreProcessor", "true");
            startDB();
            // On a cold start the database is stopped and the process exits with status 1 before
            // any module is loaded.
            if (PersistenceInitializer.isColdStart()) {
            	ConsoleOut.println("\n----------------------------FAILED TO EXECUTE SCRIPT-------------------------------------------- ");
            	showMsgInConsoleAndLog("Database has been corrupted as the script executed in FreshStart. Please reintialize database or re-install. Two-Factor Authentication is not enabled in fresh start.");
                ConsoleOut.println("\n----------------------------------------------------------------------------------------------- ");
            	stopDB();
            	System.exit(1);
            }
            // If either module fails to load, the database is stopped before the exception is
            // rethrown, because the shutdown hook is not registered yet.
            try {
            ConsoleOut.print("Loading module...\n");
            ConsoleOut.print("Authentication");
            loadModule("Authentication");
            ConsoleOut.print("OpManager");
            loadModule("OpManager");
            populateServerStatus();
            } catch (Exception ex) {
            	stopDB();
            	throw ex;
            }
            // The hook is added only after both modules load, so every later exit, including the
            // status 2 exit below, stops the database.
            Runtime.getRuntime().addShutdownHook(new Thread(){
                public void run(){
                        try
                        {
                        stopDB();
                        }
                        catch (Exception ex)
                        {
                        	ex.printStackTrace();
                        }
                    }
            });
            // With no console, or an empty entry, getPassword returns an empty string, which is
            // checked like any other password.
            if (isSuperAdminVerificationNeeded) {
                ConsoleOut.println("\nPlease enter super-admin password : ");
                String password = getPassword();
                if (!validateSuperAdminPassword(password)) {
                    showMsgInConsoleAndLog("\nInvalid super-admin user password.");
                    System.exit(2);
                }
            }
        }
        catch(Exception e)
        {
        	throw e;
        }
    }
    
    public void showMsgInConsoleAndLog(String msg) {
    	ConsoleOut.println(msg);
   		logger.log(Level.INFO, msg);
    }
    
    public void logInfoMsg(String msg) {
        logger.log(Level.INFO, msg);
    }
    
    /**
     * Reads one whitespace-delimited token: y or Y gives true; n, N, any other token, or end of
     * input gives false. Closing the Scanner also closes System.in, so input cannot be read from
     * it after this call.
     */
    public boolean isUserPromptSuccess() {
        String option = "n";
        try (Scanner scanner = new Scanner (System.in)) {
        	option = scanner.next();
            if (option == null || option.isEmpty()) {
                return false;
            }
            logger.log(Level.INFO, "Option chosen:"+option);
            switch (option) {
                case "y":
                case "Y":
                		return true;
                case "n":
                case "N":
                	return false;
                default:
                    showMsgInConsoleAndLog("\n Invalid Option!");
            }
        } catch(Exception ex) {
        	//Ignore
        }
        return false;
    }
    
    private String getPassword(){
    	Console console = System.console();
        if (console == null) {
            showMsgInConsoleAndLog("\nNo interactive console is available to read the super-admin password.");
            return "";
        }
        // readPassword returns null at end of input; both null and an empty array become an empty
        // string.
        char[] passwordArray = console.readPassword();
        if(passwordArray != null && passwordArray.length != 0)
        {
            return String.valueOf(passwordArray);
        }
        return "";
    }
    
    private boolean validateSuperAdminPassword(String password) {
        try {
            // Checks the password against the super-admin's local credentials; any exception is
            // logged and treated as a failed check.
            return ITOMAAAUtil.verifyLocalAuth(ITOMAAAUtil.getSuperAdminUserName(), password);
        } catch (Exception e) {
        	logger.log(Level.SEVERE, "ITOMStandAlonePersistence.validateSuperAdminPassword() :: Exception occurred while validating superadmin password:: ", e);
        }
        return false;
    }
    
    /**
     * The first vararg is a resource key and the rest fill its MessageFormat placeholders; for
     * example, a key resolving to "Removed {0} items" with "3" stores "Removed 3 items". Calling
     * with no varargs makes messageWithArgs[0] throw, and the exception is printed, so no row is
     * added.
     */
    public void addStandAloneAuditEntry(String operationName, String ... messageWithArgs){
    	try {
    		FrameworkAPI.initializeResourceBundle();
    		DataObject dObj = DataAccess.constructDataObject();
    		String currentAuditTable = getAuditTableName();
    		Row adRow = new Row(currentAuditTable);
    		// Gets -1 when the operation name has no Operation row.
    		adRow.set("OPERATIONID", getAuditOperationId(operationName));
    		// The timestamp is stored as a string of epoch milliseconds.
    		adRow.set("TIME", System.currentTimeMillis() + "");
    		adRow.set("USERNAME", "System");
    		adRow.set("HOSTADDRESS", "localhost");
    		String auditMsg;
    		int srcLen = messageWithArgs.length;
    		if (srcLen > 1) {
    			auditMsg = MessageFormat.format(NmsUtil.GetString(messageWithArgs[0]),Arrays.copyOfRange(messageWithArgs,1, srcLen));
    		} else {
    			auditMsg = NmsUtil.GetString(messageWithArgs[0]);
    		}
    		adRow.set("DESCRIPTION", auditMsg);
    		adRow.set("ENTITY_ID", -1);
    		dObj.addRow(adRow);
    		DataAccess.add(dObj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }
    
    private String getAuditTableName() {
        try {
            // The current ITOMAudit table is the MetaTable row with this lookup name whose ENDTIME
            // is -1; its ARCHIVETABLENAME names the table that audit rows are written to.
            Criteria crit = new Criteria(new Column("MetaTable", "LOOKUPTABLENAME"),"ITOMAudit",QueryConstants.EQUAL);
            crit = crit.and(new Criteria(new Column("MetaTable","ENDTIME"),-1,QueryConstants.EQUAL));
            DataObject dObj = DataAccess.get("MetaTable",crit);
            // Returns null when there is no such row, when its name is null, or when the query
            // throws.
            if(dObj.isEmpty()) {
            	return null;
            }
            Row tableRow = dObj.getRow("MetaTable");
            if (tableRow.get("ARCHIVETABLENAME") == null) {
            	return null;
            }
            return (String)tableRow.get("ARCHIVETABLENAME");
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return null;
    }
    
    private long getAuditOperationId(String operName) {
        try {
            Criteria crit = new Criteria(new Column("Operation", "OPERATIONNAME"),operName,QueryConstants.EQUAL);
            DataObject dObj = DataAccess.get("Operation",crit);
            if(dObj.isEmpty()) {
            	return -1;
            }
            Row operRow = dObj.getRow("Operation");
            if (operRow.get("OPERATIONID") == null) {
            	return -1;
            }
            // The cast unboxes the value only if it is a Long; any other type throws
            // ClassCastException, and the method returns -1.
            return (long)operRow.get("OPERATIONID");
        } catch(Exception ex) {
        	ex.printStackTrace();
        }
        return -1;
    }
}
