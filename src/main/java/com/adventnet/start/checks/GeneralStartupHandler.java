/*
 * Detects and repairs common startup failures through a lazily created singleton that holds one
 * StartupHandlerUtil. predictedModuleFailureErrorsExists reports module failure errors that are
 * already recorded or, when none are recorded, runs the table check. handleModuleLoadFailure
 * reruns that check and deletes the TABLEDETAILS rows it found. The check stores its results in
 * tablesMap, which the delete step then reads, so the check must run before the delete within the
 * same call. handleMSSQLMasterKeyError looks for a working master key in a default list or in
 * database settings, saves it in XML and in the database, and requests a restart.
 */
package com.adventnet.start.checks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.ExePpmCommonUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.netflow.dbutils.ChangeDBServer;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

// Handles common startup failure scenarios

public class GeneralStartupHandler {

    private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");

    private static GeneralStartupHandler generalStartupHandler = null;
    private StartupHandlerUtil startupHandlerUtil = null;

    /**
     * Filled by isTableLoadFailed, with TABLE_ID as a string key and TABLE_NAME as the value;
     * replaced by a new map on every check.
     */
    private Map<String, String> tablesMap = null;


    /**
     * Private, so instances come only from getInstance.
     */
    private GeneralStartupHandler() {
        startupHandlerUtil = StartupHandlerUtil.getInstance();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized GeneralStartupHandler getInstance() {
        if (generalStartupHandler == null) {
            generalStartupHandler = new GeneralStartupHandler();
        }
        return generalStartupHandler;
    }

    private boolean isTableLoadFailed() {

        ResultSet rs = null;
        // A fresh map drops the ids from any earlier call before the query refills it.
        tablesMap = new HashMap<String, String>();

        // The statement closes at the end of the try block, and the result set is closed in
        // finally.
        try (Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();) {
            // Selects every table in TABLEDETAILS except those with a column that PKDEFINITION
            // ties to a CONSTRAINTDEFINITION of the same table. What remains are tables without
            // primary-key metadata.
            String query = "SELECT TABLE_NAME,TABLE_ID FROM TABLEDETAILS EXCEPT (SELECT TD.TABLE_NAME,TD.TABLE_ID FROM TABLEDETAILS TD INNER JOIN COLUMNDETAILS CD ON CD.TABLE_ID = TD.TABLE_ID INNER JOIN PKDEFINITION PD ON PD.PK_COLUMN_ID = CD.COLUMN_ID INNER JOIN CONSTRAINTDEFINITION CON ON CON.CONSTRAINT_ID = PD.PK_ID AND CON.TABLE_ID = TD.TABLE_ID)";
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                tablesMap.put(rs.getInt("TABLE_ID") + "", rs.getString("TABLE_NAME"));
            }
            // Any such table counts as a failed load and is recorded under MODULE_FAILURE_ERRORS
            // as TABLE_LOAD_FAILED.
            boolean isTableLoadFailed = tablesMap.size() > 0;
            if (isTableLoadFailed) {
                startupHandlerUtil.setModuleFailureErrors("MODULE_FAILURE_ERRORS", "TABLE_LOAD_FAILED");
            }
            return isTableLoadFailed;
        } catch (Exception ex) {
            // A query error is printed and reported as no failure.
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public boolean handleModuleLoadFailure() {
        // Only table-load failures are handled here; the result is true only if stale rows were
        // deleted.
        boolean isTableLoadFailedHandled = handleTableLoadFailure();
        LOGGER.log(Level.INFO, "GeneralStartupHandler :: handleModuleLoadFailure :: isTableLoadFailedHandled :" + isTableLoadFailedHandled);
        return isTableLoadFailedHandled;
    }

    public boolean predictedModuleFailureErrorsExists() {
        // Errors that are already recorded return true without a query. Otherwise the table check
        // decides, and it records its own failure for later calls.
        String moduleFailureErrors = startupHandlerUtil.getModuleFailureErrors();
        if (moduleFailureErrors == null) {
            boolean isTableLoadFailed = isTableLoadFailed();
            LOGGER.log(Level.INFO, "GeneralStartupHandler :: predictedModuleFailureErrorsExists :: isTableLoadFailed :" + isTableLoadFailed);
            return isTableLoadFailed;
        }
        LOGGER.log(Level.INFO, "GeneralStartupHandler :: getModuleFailureErrors() :: MODULE_FAILURE_ERRORS :" + moduleFailureErrors);
        return true;
    }

    private boolean handleTableLoadFailure() {
        // Reruns the check to refresh tablesMap; nothing is deleted when no table qualifies.
        if (!isTableLoadFailed()) {
            return false;
        }
        ResultSet rs = null;
        LOGGER.log(Level.INFO, "GeneralStartupHandler :: handleModuleLoadFailure :: tablesList :: " + tablesMap.values());
        try (Statement stmt = ConnectionPool.getInstance().getConnection().createStatement();) {
            List<String> tablesList = new ArrayList<String>(tablesMap.keySet());
            // Ids are quoted and comma-joined; for example, ids 12 and 40 give TABLE_ID IN
            // ('12','40').
            String query = "DELETE FROM TABLEDETAILS WHERE TABLE_ID IN ('" + StringUtils.join(tablesList.toArray(new String[tablesList.size()]), "','") + "')";
            LOGGER.log(Level.INFO, "GeneralStartupHandler :: handleModuleLoadFailure :: deleteQuery :: " + query);
            stmt.execute(query);
            // The deletion is written to the startup action log along with the deleted table
            // names.
            StartupLogUtil.getInstance().writeStartupAction("GeneralStartupHandler.handleTableLoadFailure() :: Deleted Stale entries in Table Details table :: " + tablesMap.values());
            return true;
        } catch (Exception ex) {
            // A delete failure is printed and the method returns false.
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public boolean handleMSSQLMasterKeyError() {
    	Connection conn = null;
	    try {
                // This connection tests the key stored in the database and is closed in finally.
                conn = RelationalAPI.getInstance().getConnection();
                boolean isMasterKeyValid = false;
		List<String> defaultMasterKeyList = new ArrayList<>();
		defaultMasterKeyList.add("Password123");
		defaultMasterKeyList.add("Password@123");
		// A non-null result from testMasterKeyList is taken as a working key from the default
		// list.
		String validMasterKey = ExePpmCommonUtil.getInstance().testMasterKeyList(defaultMasterKeyList);
		if(validMasterKey != null) {
                    isMasterKeyValid = true;
                    StartupLogUtil.getInstance().writeStartupAction("GeneralStartupHandler.handleMSSQLMasterKeyError() :: Test Master Key passed using default password list.  Saving details in XML and restarting service", true);
		}else{
                    /* Fall back to the master key details stored in DB */
                    Properties confProps = ExePpmCommonUtil.getInstance().getConfigPropsFromDB();
                    // Falls back to the database config properties. Both MasterKey_Value and
                    // CryptTag_Key must be present; the decrypted key is then tested on the open
                    // connection.
                    String cryptTagKey = confProps.getProperty("CryptTag_Key");
                    if(confProps.getProperty("MasterKey_Value") != null && cryptTagKey != null) {
                        LOGGER.log(Level.INFO, " GeneralStartupHandler.handleMSSQLMasterKeyError() :: Validating old details ");
                    	String oldMasterKey = CryptoUtil.decrypt(confProps.getProperty("MasterKey_Value"), 2, cryptTagKey);
                    	isMasterKeyValid = ExePpmCommonUtil.getInstance().testMasterKey(oldMasterKey, conn);
                        LOGGER.log(Level.INFO, " GeneralStartupHandler.handleMSSQLMasterKeyError() :: isMasterKeyValid " + isMasterKeyValid);
                        if(isMasterKeyValid) {
                            StartupLogUtil.getInstance().writeStartupAction("GeneralStartupHandler.handleMSSQLMasterKeyError() :: Test Master Key Passed using old data available in DB. Saving details in XML and restarting service", true);
                            validMasterKey = oldMasterKey;
                    	}
                    }
            	}
            	// A working key is encrypted and written to the mssql persistence configuration,
            	// the config props are saved in the database, and a restart is requested with the
            	// HANDLED_MSSQL_FAILURE marker before returning true.
            	if(isMasterKeyValid && validMasterKey != null) {
                    // Save in XML
                    ChangeDBServer.setPersistence("mssql", OpmCommonUtil.encryptPassword(validMasterKey));
                    // Save in DB
                    ExePpmCommonUtil.getInstance().checkAndsaveConfigPropsInDB(false);
                    ConsoleOut.println("Restart service after updating valid master key");
                    startupHandlerUtil.updateHandleErrorPropAndRestart("HANDLED_MSSQL_FAILURE");
                    return true;
            	}
		// Neither source produced a working key, so nothing is saved and no restart is requested.
		return false;
	    }catch (Exception ex) {
                // Any exception is printed and the method returns false.
                ex.printStackTrace();
            } finally {
		try{
                    if(conn!= null){
                        conn.close();
                    }
		} catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
	    return false;
	}
}
