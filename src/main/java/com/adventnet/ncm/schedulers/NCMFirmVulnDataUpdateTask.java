/*
 * Probe-side receiver for data sent from the central server; it is chosen by the "action" property
 * and uses the resource as the table name. "audit" records an import outcome: INPROGRESS marks
 * sync as running and disables vulnerability checks, and any other status re-enables them,
 * requires the previous status to be INPROGRESS, then stores the version and status, writes a user
 * audit entry and refreshes the cache. "deleteTable" passes the table name to deleteTable.
 * "dataUpdate" decrypts the row payload and inserts its rows as batched SQL INSERT statements. Any
 * exception sets the sync state to FAILURE.
 */
package com.adventnet.ncm.schedulers;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPrioritizedTask;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class NCMFirmVulnDataUpdateTask extends NCMPrioritizedTask{
    
    private static final Logger LOGGER = Logger.getLogger(NCMFirmVulnDataUpdateTask.class.getName());

    /**
     * Optional sign, then digits with an optional fraction or a fraction alone, then an optional
     * exponent: "42", "-3.", ".5" and "+1.2e-3" match; "e5", "1,000" and "0x1F" do not.
     */
    private static final Pattern NUMERIC_LITERAL = Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

    /**
     * Checks a value for a non-character column before it is written into the SQL without quotes,
     * and returns it trimmed: " 42 " gives "42", "null" is kept as typed, and "abc" throws an
     * IllegalArgumentException that aborts the whole data update.
     */
    private static String nonCharLiteral(final String val) {
        final String v = val.trim();
        if (NUMERIC_LITERAL.matcher(v).matches() || v.equalsIgnoreCase("NULL") || v.equalsIgnoreCase("TRUE") || v.equalsIgnoreCase("FALSE")) {
            return v;
        }
        throw new IllegalArgumentException("Unexpected value for non-character column: " + val);
    }
	
    public NCMFirmVulnDataUpdateTask(final Properties taskProperties) {
        super(4, taskProperties);
    }
    
    @Override
    public void run() {
        // Counts the statements in the current batch; it is reset to 0 after each executeBatch.
        int queryCount = 0;
        try {
            String action = String.valueOf(taskProperties.getOrDefault("action", ""));
            if(action.equals("")) {
                return;
            }
            String tableName = String.valueOf(this.resource);
            Statement stmt = null;
            final RelationalAPI relapi = com.adventnet.db.api.RelationalAPI.getInstance();
            Connection conn = null;
            switch(action)
            {
                case "audit":
                {
                    // A non-numeric version throws a NumberFormatException, which reaches the
                    // outer catch and sets FAILURE.
                    double version = Double.parseDouble(String.valueOf(taskProperties.getOrDefault("File_version", "-1")));
                    // The cast needs a String; any other type throws a ClassCastException.
                    String operationStaus = (String)taskProperties.getOrDefault("status", "FAILURE");
                    if(!operationStaus.equals("INPROGRESS")) {
                        // enable runs before the status check, so checks come back on even when
                        // that check fails.
                        NCMFirmVulnCheckManager.getInstance().enable();
                        if(!NCMFirmwareVulnerabilityUtil.getLastOperationStatus().equals("INPROGRESS")) {
                            // This exception reaches the outer catch, which sets the sync state to
                            // FAILURE without storing the version.
                            throw new NCMFirmVulnDataUpdateException(1);
                        }
                        NCMFirmwareVulnerabilityUtil.getInstance().updateOperationStatus(version,operationStaus);
                        LOGGER.severe("######### Updating version in probe DB "+version);
                        // Errors here are only printed; the operation status stored just above
                        // stays in place.
                        try {
                            ImportUsersUtil.userAudit(String.valueOf(taskProperties.get("userName")), 
                                    "N/A", 
                                    String.valueOf(taskProperties.get("ipAddress")), 
                                    "", 
                                    NmsUtil.GetString("ncm.firmvuln.vuln.import.audit.central"));
                            NCMFirmVulnCheckManager.getInstance().clearCacheAndUpdateVuln();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An INPROGRESS message starts a sync, and checks stay disabled until a
                        // later audit message with another status arrives.
                        NCMFirmVulnManager.getInstance().updateSyncProgressState(operationStaus);
                        NCMFirmVulnCheckManager.getInstance().disable();
                    }
                    break;
                }
                case "deleteTable":
                {
                    NCMFirmwareVulnerabilityUtil.getInstance().deleteTable(tableName);
                    break;
                }
                case "dataUpdate": {
                    try {
                        conn = relapi.getConnection();
                        stmt = conn.createStatement();
                        final Row rowObj = new Row(tableName);
                        // The column types come from the table's definition, and their count sets
                        // how many values each INSERT takes, so the payload must list the columns
                        // in the same order.
                        final List<String> colTypeArr = rowObj.getColumnTypes();
                        String tableVal = NCMClientUtil.decrypt(String.valueOf(taskProperties.get("rowData")));
                        // Split drops trailing empty entries, so a payload that ends with the
                        // separator yields no blank final row.
                        final String[] rowArr = tableVal.split("\r\n</EOR>\r\n");
                        final int numberOfRows = rowArr.length;
                        LOGGER.severe("################################# RECIEVED IN PROBE ROWDATA "+tableName+" size="+(String.valueOf(taskProperties.get("rowData")).getBytes().length/1024) +"Kb" + " noOfRows="+numberOfRows);
                        // A payload in which no row separator is found is skipped and inserts
                        // nothing; each row ends with one, so a single row is inserted.
                        if(tableVal.contains("\r\n</EOR>\r\n")) {
                            for(int rowInd=0; rowInd < numberOfRows; ++rowInd) {
                                final String colVal = rowArr[rowInd];
                                // A limit of -1 keeps trailing empty fields: "5\0\0\t\0\0" gives
                                // ["5", ""]. Fewer fields than columns throws an
                                // ArrayIndexOutOfBoundsException, and extra fields are ignored.
                                final String[] colArr = colVal.split("\0\0\t\0\0", -1);
                                final int numberOfCol = colTypeArr.size();
                                final StringBuilder sb = new StringBuilder("INSERT INTO ").append(tableName).append(" VALUES(");
                                for (int index = 1; index <= numberOfCol; ++index) {
                                    final String val = colArr[index - 1];
                                    final String colType = colTypeArr.get(index - 1);
                                    if (colType.equalsIgnoreCase("CHAR") || colType.equalsIgnoreCase("VARCHAR") || colType.equalsIgnoreCase("LONGVARCHAR")) {
                                        String val2 = val;
                                        // A literal backslash-N stands for an empty string in
                                        // character columns only; in a numeric column it fails
                                        // nonCharLiteral.
                                        if(val2.equals("\\N")){
                                            val2 ="";
                                        }
                                        // escape quotes inside the SQL string literal
                                        sb.append("'").append(val2.replace("'", "''")).append("'");
                                    } else {
                                        // Example: "3" goes in as 3, while " 3 " also goes in as 3
                                        // because nonCharLiteral trims it.
                                        sb.append(nonCharLiteral(val));
                                    }
                                    if (index != numberOfCol) {
                                        sb.append(",");
                                    }
                                }
                                sb.append(");");
                                stmt.addBatch(sb.toString());
                                ++queryCount;
                                // Example: 2500 rows run as batches of 1000, 1000 and 500, each
                                // followed by a one-second pause.
                                if ((queryCount == 1000) || ((rowInd == numberOfRows - 1) && queryCount > 0)) {
                                    try {
                                        stmt.executeBatch();
                                        Thread.sleep(1 * 1000);
                                        queryCount = 0;
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                        // Rethrown to the enclosing catch, which logs and rethrows
                                        // to the outer catch; batches already executed are not
                                        // undone by this code.
                                        throw ex;
                                    }
                                }
                            }
                        }
                    } catch(Exception e) { 
                        LOGGER.severe("################################# Exception in updateProbeVulnData "+e);
                        e.printStackTrace();
                        throw e;
                    } finally {
                        // Runs whether or not the inserts succeeded; errors while closing are only
                        // printed.
                        try {
                            if (stmt != null) {
                                stmt.close();
                            }
                            if (conn != null) {
                                NCMServerUtil.closeConnection(conn);
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:{
                    // An unknown action is only logged and does not set FAILURE.
                    LOGGER.severe("################################# NCMFirmVulnDataUpdateTask NO ACTION FOUND IN PROBE RECEIVER");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from every action end here, including rethrown insert errors and the status
            // mismatch.
            NCMFirmVulnManager.getInstance().updateSyncProgressState("FAILURE");
        } finally {
            // This finally also covers the early return for an empty action, so post-processing
            // still runs then.
            if(NCMPrioritizedScheduler.getScheduler(this.type).allowsPostProcessing())
            {
                postProcessing();
            }
        }
    }
}
