/*
 * Removes threshold associations from polled data that uses an adaptive-threshold-enabled
 * threshold but has no ATDETAILS row. executeUpdate runs two steps in order: the non-stat step
 * clears the PolledData threshold flag and list, then the second step deletes Device and
 * Packet_Loss rows from polltothresholdmap. Each step prepares one statement on the connection
 * from DBConnection, runs it, closes it and logs the row count. executeRevert does nothing.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import java.sql.PreparedStatement;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdaptiveThresholdsRevertHandler implements DBMigrationIfc {

    private static final Logger LOGGER = Logger.getLogger(AdaptiveThresholdsRevertHandler.class.getName());

    @Override
    public void executeUpdate(Hashtable hashtable) {
        try {
            // Both steps share one try block, so if the non-stat update throws, the
            // polltothresholdmap delete is skipped and the exception is only logged.
            disableThresholdsForATDisabledNonStatPDs();
            disableThresholdsForATDisabledStatPDs();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdsRevertHandler.executeUpdate :: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void executeRevert(Hashtable hashtable) {

    }

    private void disableThresholdsForATDisabledStatPDs() throws Exception {

        // A poll id qualifies if any of its polltothresholdmap rows names an AT-enabled threshold
        // and it has no ATDETAILS row; only that id's Device and Packet_Loss rows are then
        // deleted.
        String query = "delete from polltothresholdmap where instance in ('Device','Packet_Loss') and pollid in (select pollid from polltothresholdmap ptmap inner join thresholdobjects thobj on ptmap.thresholdname=thobj.name where thobj.IS_AT_ENABLED='true' and pollid not in (select POLLID FROM ATDETAILS));";

        PreparedStatement stmt = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
        int affectedRows = stmt.executeUpdate();

        closePreparedStatement(stmt);

        LOGGER.log(Level.INFO, "AdaptiveThresholdsRevertHandler.disableThresholdsForATDisabledStatPDs :: successfully affected " + affectedRows);
    }

    private void disableThresholdsForATDisabledNonStatPDs() throws Exception {

        String dbType = DBConnection.getInstance().getDatabaseType();
        String query = "";
        // THRESHOLDLIST is comma separated; each dialect splits it differently to match AT-enabled thresholds
        if (dbType.equalsIgnoreCase("MSSQL")) {
            // The three UNION ALL branches take the first entry, the second entry and the last
            // entry of THRESHOLDLIST; for 'a,b,c,d' they yield a, b and d, and for the single
            // entry 'a' all three yield a. A matched row is reset only when its NAME is not 'stat'
            // and its ID has no ATDETAILS row.
            query = "Update Polleddata set THRESHOLD='false',THRESHOLDLIST='' where ID IN ( Select Distinct Temp.ID from (Select Distinct Temp.NAME,Temp.AGENT,Temp.OID,ID from (SELECT ID,NAME,OID,POLICYNAME,SUBSTRING(LEFT(THRESHOLDLIST,CHARINDEX(',', THRESHOLDLIST +',')-1),1,LEN(LEFT(THRESHOLDLIST,CHARINDEX(',', THRESHOLDLIST +',')-1)))AS 'ThresholdName',AGENT FROM (SELECT ID,NAME,OID,POLICYNAME,THRESHOLDLIST,AGENT FROM PolledData WHERE THRESHOLDLIST!='') as t1 union all SELECT ID,NAME,OID,POLICYNAME,SUBSTRING(THRESHOLDLIST, CHARINDEX (',', THRESHOLDLIST)+1, CHARINDEX (',', THRESHOLDLIST+',', CHARINDEX (',', THRESHOLDLIST)+1)-CHARINDEX (',', THRESHOLDLIST)-1)AS 'ThresholdName',AGENT FROM (SELECT ID,NAME,OID,POLICYNAME,THRESHOLDLIST,AGENT FROM PolledData WHERE THRESHOLDLIST!='') as t1 Union all SELECT ID,NAME,OID,POLICYNAME,SUBSTRING(RIGHT(THRESHOLDLIST,CHARINDEX(',', REVERSE(THRESHOLDLIST) +',')-1),1,LEN(RIGHT(THRESHOLDLIST,CHARINDEX(',', REVERSE(THRESHOLDLIST) +',')-1)))AS 'ThresholdName',AGENT FROM (SELECT ID,NAME,OID,POLICYNAME,THRESHOLDLIST,AGENT FROM PolledData WHERE THRESHOLDLIST!='') as t1) as Temp join ThresholdObjects on ThresholdName = ThresholdObjects.NAME where ThresholdObjects.IS_AT_ENABLED='true') as temp where temp.NAME!='stat' and temp.ID NOT IN (SELECT POLLID FROM ATDETAILS))";
        } else if (dbType.equalsIgnoreCase("POSTGRESQL")) {
            // regexp_split_to_table yields one row per comma-separated entry, so every entry of
            // THRESHOLDLIST is compared with the AT-enabled names.
            query = "Update Polleddata set THRESHOLD='false',THRESHOLDLIST='' where ID IN (SELECT distinct pd.ID FROM (SELECT ID,NAME,AGENT,OID,POLICYNAME,regexp_split_to_table(thresholdlist, ',') as thresholdname from polleddata) as pd inner join thresholdobjects th on pd.thresholdname=th.name where th.is_at_enabled='true' and pd.NAME!='stat' and id not in (select POLLID FROM ATDETAILS));";
        }

        PreparedStatement stmt = DBConnection.getInstance().getDatabaseConnection().prepareStatement(query);
        int affectedRows = stmt.executeUpdate();

        closePreparedStatement(stmt);
        LOGGER.log(Level.INFO, "AdaptiveThresholdsRevertHandler.disableThresholdsForATDisabledStatPDs :: successfully affected " + affectedRows);
    }

    /**
     * Any exception from close is logged at INFO and not rethrown, so it never reaches the caller.
     */
    private void closePreparedStatement(PreparedStatement preStmt)
    {
        try{
	if(preStmt!=null)
	{
	preStmt.close();
	}
	}
	catch (Exception ex){
		LOGGER.log(Level.INFO, "AdaptiveThresholdsRevertHandler.closePreparedStatement :: successfully closed ");
	}
    }
}
