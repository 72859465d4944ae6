/*
 * Computes, for every availability element, how many minutes it has been down,
 * dependent-unavailable or parent-down in the current window, and inserts one row per element into
 * CurrentDownElements during startup migration. The lazily created singleton holds no state.
 * updateDownTimeDataForAvailability gets a table list from AvailRepGenerator, splices the first
 * table into the query, lets AvailabilityQueryGenerator fill in the $VARIABLE placeholders, and
 * runs the statement through NmsUtil.relapi. Any failure is printed and swallowed, so callers
 * never see an exception.
 */
package com.calvodex.opmanager.upgrade;

import com.adventnet.me.opmanager.server.availability.AvailRepGenerator;
import com.adventnet.me.opmanager.server.availability.AvailabilityQueryGenerator;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.nms.util.NmsUtil;

import java.util.List;

//this class is to handle PPM startUp special migration
public class PPMStartUpMigrationHandler
{
    private static PPMStartUpMigrationHandler handler = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized PPMStartUpMigrationHandler getInstance()
    {
        if(handler == null)
        {
            handler = new PPMStartUpMigrationHandler();
        }
        return handler;
    }

    private PPMStartUpMigrationHandler()
    {

    }
    //Inserts the downtime values of the elements into the CurrentDownElements table.
    public void updateDownTimeDataForAvailability(){
        try{
            // Only the first entry of tablesList is used, as the eah table; an empty list throws
            // inside the try and ends in the printed stack trace.
            TimeObject tObj = AvailRepGenerator.getInstance().getTimeQuery("6", null, null);
            List targetTable = tObj.tablesList;
            // For each of three states the seconds are: time from the later of the open start and
            // START_OF_HOURTIME up to CURRENT_TIME, divided by 1000, plus the hourly temp-table
            // duration, plus the summed eah column. CASE turns null or non-positive parts into 0.
            // The three totals are divided by 60 and rounded. Example: a down start 120000 ms
            // before CURRENT_TIME and inside the hour, with no other rows, gives 120 s, which is 2
            // minutes.
            StringBuffer query = new StringBuffer("select ae.ELEMENTID as MOID, ROUND((ROUND(AVG((CASE WHEN dts.STARTTIME > 0 THEN (($VARIABLE(CURRENT_TIME) - CASE WHEN dts.STARTTIME > $VARIABLE(START_OF_HOURTIME) THEN dts.STARTTIME ELSE $VARIABLE(START_OF_HOURTIME) END)/1000)ELSE 0 END) + (CASE WHEN tdh.DURATION > 0 THEN tdh.DURATION ELSE 0 END))+(CASE WHEN SUM(eah.ELEMENTDOWN) > 0 THEN SUM(eah.ELEMENTDOWN) ELSE 0 END),0) + ROUND(AVG((CASE WHEN dds.STARTTIME > 0 THEN (($VARIABLE(CURRENT_TIME) - CASE WHEN dds.STARTTIME > $VARIABLE(START_OF_HOURTIME) THEN dds.STARTTIME ELSE $VARIABLE(START_OF_HOURTIME) END)/1000)ELSE 0 END) + (CASE WHEN tddh.DURATION > 0 THEN tddh.DURATION ELSE 0 END))+(CASE WHEN SUM(eah.DEPENDENTUNAVAILABLE) > 0 THEN SUM(eah.DEPENDENTUNAVAILABLE) ELSE 0 END),0)+ ROUND(AVG((CASE WHEN pds.STARTTIME > 0 THEN (($VARIABLE(CURRENT_TIME) - CASE WHEN pds.STARTTIME > $VARIABLE(START_OF_HOURTIME) THEN pds.STARTTIME ELSE $VARIABLE(START_OF_HOURTIME) END)/1000)ELSE 0 END) + (CASE WHEN tpdh.DURATION > 0 THEN tpdh.DURATION ELSE 0 END)) +(CASE WHEN SUM(eah.PARENTDOWN) > 0 THEN SUM(eah.PARENTDOWN) ELSE 0 END),0))/60,0) as DownMinutes FROM AvailabilityElementID as ae LEFT JOIN DownTimeStart as dts ON dts.ELEMENTID=ae.ELEMENTID LEFT JOIN $VARIABLE(TempDownTimeHourly) as tdh ON tdh.ELEMENTID=ae.ELEMENTID AND tdh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN DependentUnavailableStart as dds ON dds.ELEMENTID=ae.ELEMENTID LEFT JOIN $VARIABLE(TempDependentUnavailableHourly) as tddh ON tddh.ELEMENTID=ae.ELEMENTID AND tddh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN OnHoldStart as ohs ON ohs.ELEMENTID=ae.ELEMENTID LEFT JOIN $VARIABLE(TempOnHoldHourly) as toh ON toh.ELEMENTID=ae.ELEMENTID AND toh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN MaintenanceStart as oms ON oms.ELEMENTID=ae.ELEMENTID LEFT JOIN $VARIABLE(TempOnMaintenanceHourly) as tomh ON tomh.ELEMENTID=ae.ELEMENTID AND tomh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN ParentDownStart as pds ON pds.ELEMENTID=ae.ELEMENTID LEFT JOIN $VARIABLE(TempParentDownHourly) as tpdh ON tpdh.ELEMENTID=ae.ELEMENTID AND tpdh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN $VARIABLE(TempNotMonitoredHourly) as tnmh ON tnmh.ELEMENTID=ae.ELEMENTID AND tnmh.HOURTIME > '$VARIABLE(START_OF_HOUR)' LEFT JOIN ");             
            query.append(targetTable.get(0));
            // eah rows are limited to COLLECTIONTIME after HOUR_AND_DAY and up to START_OF_HOUR.
            // Grouping by ELEMENTID yields one row per element.
            query.append(" as eah ON eah.ELEMENTID=ae.ELEMENTID AND eah.COLLECTIONTIME > '$VARIABLE(HOUR_AND_DAY)' AND COLLECTIONTIME <=  '$VARIABLE(START_OF_HOUR)' GROUP BY ae.ELEMENTID");
            // The placeholders must be substituted here, because the statement cannot run while
            // $VARIABLE tokens remain.
            String finalSelectQuery = AvailabilityQueryGenerator.getInstance().replaceQueryWithVariables(-1L, query.toString());
            // INSERT ... SELECT without a column list maps MOID and DownMinutes to the table's
            // columns by position.
            NmsUtil.relapi.executeUpdate(NmsUtil.relapi.getPreparedStatement("INSERT INTO CurrentDownElements "+finalSelectQuery));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
