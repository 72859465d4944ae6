/*
 * Trims each tool's alert table down to a configured count, removes IP and port history older than
 * a configured number of months, and then runs audit exports. doTask guards a run with a static
 * flag and calls deleteAlerts, deleteHistory and deleteAudits in that order. When export is
 * enabled, rows are written to CSV files under the server.dir OpUtilsAudit folder before they are
 * deleted. checkSource picks the folder, createCsvFiles appends the rows, and renameOldFile rolls
 * the files over once a line limit is passed. The instance field counter carries the line count of
 * the newest CSV file through these calls. It is seeded from PERSIST_LINE_NUMBER, collected per
 * tool in the static lineProp map, and written back by persistFileLineNumber.
 */
package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilsData;
import com.adventnet.netutils.fw.util.SchedulerTask;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

/**
 * Alert Delete Task to delete the alerts from the database
 */
public class AlertDeleteTask extends SchedulerTask
{
    private static Logger logger = Logger.getLogger(AlertDeleteTask.class.getName());

    /**
     * Platform path separator, used in every CSV folder and file path built below.
     */
    private static String fs = File.separator;

    /**
     * Maps a tool ID to the value of counter after that tool's batches. It is static and entries
     * are only ever added, so tools from earlier runs stay in it and persistFileLineNumber writes
     * all of them on every run.
     */
    private static HashMap lineProp = new HashMap();

    /**
     * The tool whose config row deleteAlerts is processing, kept as the string form of TOOL_ID and
     * compared against names such as SWITCH_PORT_MAPPER.
     */
    String toolID = null;

    /**
     * Shared by every instance because it is static. doTask sets it before work starts and clears
     * it afterwards, so a run scheduled while another is going only logs a warning and skips.
     */
    private static boolean isInProgress = false;
    /**
     * Number of data rows already in the current "<name>0.csv" file. createCsvFiles adds one per
     * row written, and renameOldFile resets it to 0 when it starts a new file.
     */
    private int counter;

    @Override
    public void doTask() throws Exception 
    {
    	// Records whether this call claimed the flag, so the finally block clears the flag only
    	// for the run that set it and never for a skipped run.
    	boolean startedHere = false;
    	try 
    	{
    		if (!isInProgress) 
    		{
    			// The flag is set before any work starts, so a run that arrives during the three
    			// phases below finds it already true.
    			isInProgress = true;
    			startedHere = true;
    			logger.log(Level.INFO, "<<<<<<<<<<<<<< AlertDeleteTask Started>>>>>>>>>>>>>>>");
    			// The order is fixed: alerts first, then IP and port history, then audits. Each
    			// phase catches its own exceptions, so a failure in one phase does not stop the
    			// next.
    			deleteAlerts();
    			deleteHistory();
    			deleteAudits();
    			logger.log(Level.INFO, "<<<<<<<<<<<<<< AlertDeleteTask finished>>>>>>>>>>>>>>>");
    		} 
    		else 
    		{
    			logger.log(Level.WARNING, "Alert delete task already in progress, so this scheduled task is going to be Skipped.");
    		}
		} 
    	catch (Exception ex) 
		{
			isInProgress = false;
			logger.log(Level.WARNING, "Exception Occured in deleteAlerts() in AlertDeleteTask.java || Exception : ", ex);
		}
    	finally
    	{
    		// Executes on success and on failure alike, so a later run is never locked out by an
    		// exception from this one.
    		if (startedHere)
    		{
    			isInProgress = false;
    		}
    	}
    }

    /**
     * Deletes the alerts exceeding the configured count of each tool,
     * exporting them to CSV history files first when history is enabled.
     */
    public synchronized void deleteAlerts()
    {
        try {
        	// Runs once per call with no criteria, before any tool's alert count is checked.
        	DataAccess.delete("GlobalAlertView",(Criteria) null);
            SelectQuery query = new SelectQueryImpl(new Table("AlertCountConfig"));
            // The inner join drops config rows with no matching Tool row. The loaded DataObject
            // holds rows of both tables and is updated again at the end by persistFileLineNumber.
            query.addJoin(new Join("AlertCountConfig","Tool",new String[]{"TOOL_ID"},new String[]{"TOOL_ID"},Join.INNER_JOIN));
            query.addSelectColumn(new Column("AlertCountConfig","TOOL_ID"));
            query.addSelectColumn(new Column("AlertCountConfig","HISTORY_STATUS"));
            query.addSelectColumn(new Column("AlertCountConfig","COUNT"));
            query.addSelectColumn(new Column("AlertCountConfig", "NUMBEROFLINES"));
            query.addSelectColumn(new Column("AlertCountConfig","MAINTAIN_NUMBER_OF_FILE"));
            query.addSelectColumn(new Column("AlertCountConfig","PERSIST_LINE_NUMBER"));
            query.addSelectColumn(new Column("Tool","TOOL_ID"));
            query.addSelectColumn(new Column("Tool","DISPLAY"));
            DataObject alertConfigDO = DataAccess.get(query);
            Iterator itr = alertConfigDO.getRows("AlertCountConfig");

            while(itr.hasNext())
            {
                Row alertConfigRow = (Row) itr.next();
                toolID = ""+alertConfigRow.get("TOOL_ID");

                // The allowed count and the history flag are read by column position, while the
                // remaining fields are read by name.
                Long allowedCount = (Long) alertConfigRow.get(3);
                Integer isHistorySatatus = (Integer) alertConfigRow.get(2);
                Long noOfLinesPerFile = (Long) alertConfigRow.get("NUMBEROFLINES");
                Integer noOfFile = (Integer) alertConfigRow.get("MAINTAIN_NUMBER_OF_FILE");
                Integer curLineNoOfFile = (Integer) alertConfigRow.get("PERSIST_LINE_NUMBER");
                
                // Carries the rollover settings into createCsvFiles and renameOldFile: the line
                // limit per file and the number of files to keep.
                HashMap fileProp = new HashMap();
                fileProp.put("noOfFile", noOfFile);
                fileProp.put("noOfLinesPerFile", noOfLinesPerFile);
                fileProp.put("curLineNoOfFile", curLineNoOfFile);
                // Seeds the line counter from the stored value so a run keeps appending to the
                // same file. If PERSIST_LINE_NUMBER is null, unboxing throws, and the outer catch
                // abandons all remaining tools and the persist step.
                counter = curLineNoOfFile;
                
                Row toolsRow = new Row("Tool");
                toolsRow.set("TOOL_ID", toolID);
                // Finds the matching Tool row in the same DataObject by using a template row that
                // carries only TOOL_ID. DISPLAY is then read by position and becomes the CSV
                // folder and file name.
                toolsRow = alertConfigDO.getRow("Tool", toolsRow);
                String displayName = (String) toolsRow.get(2);

                long totalCount = getTotalAlertCount(toolID);
                // Total number of rows the rotated CSV files are configured to hold, for example
                // 10000 lines per file times 5 files gives 50000.
                long configuredAlertCountInFile = noOfLinesPerFile * noOfFile;
                
                if(totalCount > allowedCount)
                {
                	logger.log(Level.WARNING, "Alert Delete Task :: Total No.Of Alerts in {0} is {1}", new Object[]{toolID,totalCount});
                }

                // Deletes the excess in batches of at most 2000, oldest first. For example, with
                // 4500 alerts and 1000 allowed, the first batch is 2000 (leaving 2500) and the
                // second is 1500 (leaving 1000), and then the loop stops.
                while(totalCount > allowedCount)
                {
                	//Number of alerts to handle in this batch
                	long fetchCount = 2000;
                	if((totalCount - allowedCount) <= 2000){
                		fetchCount = totalCount - allowedCount;
                	}
                	
                	logger.log(Level.WARNING, "Total Alerts(approx) to be maintain for \"{0}\" in CSV File is : {1} And Now Total Alert count in Database is : {2}", new Object[]{toolID, configuredAlertCountInFile,totalCount});
                
                	//Alert History data fetching (and store to csv file)
	                String csvHistoryQuery = null;
	
	                // Export happens only when history is on and the remaining total fits in the
	                // CSV capacity. Otherwise batches are deleted without export until it fits.
	                // With capacity 50000, 60000 alerts and 10000 allowed, the first five batches
	                // of 2000 are deleted unwritten, and export starts once the total reaches
	                // 50000.
	                if(isHistorySatatus != null && isHistorySatatus.equals(new Integer(1)) && totalCount <= configuredAlertCountInFile)
	                {
	                    // Yields null for tool IDs the builder does not know, which skips the
	                    // export for that batch but still lets the delete run.
	                    csvHistoryQuery = getSQLQueryForCSVHistoryGeneration(toolID, fetchCount);
	                    if(csvHistoryQuery!=null)
	                    {
	                        TableModel tableModel = getTableModel(csvHistoryQuery);
	                        checkSource("AlertsHistory", displayName, tableModel,fileProp);
	                    }
	                }
                
                	// The export query and the delete both order ascending by the same ID column
                	// of the tool's table, so each batch written to CSV is taken from the same
                	// oldest end that is then deleted.
                	deleteAllAlerts(toolID,""+fetchCount);//Deleting Alert Data
                	
                	// The total is reduced by the batch size rather than counted again, so the
                	// loop runs a fixed number of times based on the count taken before the loop.
                	totalCount = totalCount - fetchCount;
                }
                // Only non-negative line counts are kept for persisting.
                if(counter >= 0){
                	lineProp.put(toolID, counter);
                }
            }
            // Runs once after all tools, writing every collected line count into the config rows
            // loaded at the start.
            persistFileLineNumber(alertConfigDO);
            
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception Occured in deleteAlerts() in AlertDeleteTask.java || Exception : ", ex);
        }
    }
    
    /**
     * Purges IP history and then port history. Resetting counter between the two calls keeps the
     * port history file's line count from starting at the value IP history left.
     */
    public void deleteHistory()
    {
    	deleteHistory("IPHistory");   //Delete IP History
        counter=0;
        deleteHistory("PortHistory"); //Delete Port History
    }
    
    private void deleteHistory(String history)
    {
        // The cutoff criteria is kept outside the try block so the finally block can delete by it
        // even after a failure. It stays null if the month value cannot be parsed, and then the
        // finally block deletes nothing.
        Criteria criteria = null;
        int rowCount = 0;
        TableModel tableModel  = null;
        try
        {
            String numberOfMonth = "1";
            long beforeMonthTime = 0L;
            String tableName = "IPHistory";
            if(history.equals("IPHistory"))
            {
                // The number of months to keep comes from a static property and defaults to "1"
                // when it is unset. A non-numeric value throws at the Integer parse and ends this
                // method before any criteria is built.
                numberOfMonth = CommonUtil.getStaticPropertyValue("IPAM_HISTORY_MONTH");//No I18N
                if(IPAMAPIUtil.isNull(numberOfMonth))
                {
                    numberOfMonth = "1";
                }
                int month = new Integer(numberOfMonth).intValue();
                beforeMonthTime = IPAMUtil.getOlderMonthInLong(month);
                criteria = new Criteria(new Column("IPHistory","LASTUPDATETIME"), new Timestamp(beforeMonthTime), QueryConstants.LESS_THAN);//No I18N
            }
            else
            {
                tableName = "PortHistory";
                numberOfMonth = CommonUtil.getStaticPropertyValue("PORT_HISTORY_MONTH");//No I18N
                if(IPAMAPIUtil.isNull(numberOfMonth))
                {
                    numberOfMonth = "1";
                }
                beforeMonthTime = IPAMUtil.getOlderMonthInLong(new Integer(numberOfMonth).intValue());
                criteria = new Criteria(new Column("PortHistory","DETECTEDTIME"),new Timestamp(beforeMonthTime),QueryConstants.LESS_THAN);//No I18N
            }
            // The query selects export columns ordered by ascending ID. Here it gets the age
            // cutoff, so each fetch returns up to 2000 of the rows older than the cutoff.
            SelectQuery query = generateDeleteQueryForHistory(history);
            query.setCriteria(criteria);
            int fetchCount = 2000;
            do
            {
                query.setRange(new Range(0,fetchCount));
                String selQuery = RelationalAPI.getInstance().getSelectSQL(query);
                tableModel = getTableModel(selQuery);
                rowCount = tableModel.getRowCount();
                // A short fetch means this is the last batch of old rows. The table is then
                // checked against a fixed cap of 50000 rows in total.
                if(rowCount < fetchCount){
                    long allowedCount = 50000;
                    long totalCount = getTotalAlertCount(tableName);
                    // Under the cap, the last batch is only exported here. The finally block
                    // removes it, together with any other rows older than the cutoff.
                    if(totalCount <= allowedCount){
                        checkSource(history, null, tableModel,null);
                        break;
                    }else{
                        // Over the cap, the query is rebuilt without the age cutoff, and the
                        // oldest 2000 rows by ID are exported and deleted repeatedly. For example,
                        // 53000 rows become 51000 and then 49000, and the loop stops.
                        query = generateDeleteQueryForHistory(history);
                        query.setRange(new Range(0,fetchCount));
                        while(totalCount > allowedCount){
                            selQuery = RelationalAPI.getInstance().getSelectSQL(query);
                            tableModel = getTableModel(selQuery);
                            checkSource(history,null, tableModel,null);
                            // The delete has no criteria, only the ascending ID sort and a limit,
                            // so it removes the lowest-ID rows of the whole table.
                            DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
                            deleteQuery.addSortColumns(query.getSortColumns());
                            deleteQuery.setLimit(fetchCount);
                            DataAccess.delete(deleteQuery);
                            totalCount = totalCount - fetchCount;
                        }
                        break;
                    }
                }
                // A full batch of 2000 old rows is exported and then the 2000 lowest-ID rows are
                // deleted. The loop fetches again until a fetch comes back short.
                checkSource(history, null, tableModel,null);
                DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
                deleteQuery.addSortColumns(query.getSortColumns());
                deleteQuery.setLimit(fetchCount);
                DataAccess.delete(deleteQuery);
            }
            while(tableModel != null && (rowCount >= fetchCount));

        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"AlertDeleteTask$ deleteIPHistory() : Exception--> {0} ",ex);
        }
        finally
        {
            try
            {
                // This block runs even when the export above failed, so rows older than the cutoff
                // are removed whether or not they were written to CSV.
                if(criteria != null)
                {
                    DataAccess.delete(criteria);
                }
            }
            catch(Exception ex)
            {
            	logger.log(Level.WARNING,"AlertDeleteTask$ deleteIPHistory() : Exception--> {0} ",ex);
            }
        }
    }

    /**
     * queryFor corresponds to the module which corresponds to the particular tool
     * @param queryFor
     * @return
     */
    private static SelectQuery generateDeleteQueryForHistory(String queryFor)
    {
        try
        {
            // Any value other than "IPHistory" gets the PortHistory query. The left joins keep
            // history rows that have no matching resource, switch or OS row. The ascending ID sort
            // is reused by deleteHistory for its deletes. On an exception this returns null, and
            // the caller then fails on setCriteria and logs it.
            if(queryFor.equals("IPHistory"))//No I18N
            {
                SelectQuery query = new SelectQueryImpl(new Table("IPHistory"));//No i18N
                query.addJoin(new Join("IPHistory","IPResources",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN));//No I18N
                query.addJoin(new Join("IPHistory","SNMPResources",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN));//No I18N
                query.addJoin(new Join("IPHistory","IPResourcesExt",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.LEFT_JOIN));//No I18N
                query.addJoin(new Join("IPResourcesExt","OSType",new String[]{"OSID"},new String[]{"OSID"},Join.LEFT_JOIN));//No I18N

                // The third Column argument is the alias that names the exported column, and
                // createCsvFiles writes these names as the CSV header.
                query.addSelectColumn(new Column("IPHistory","IPADDRESS","IP Address"));//No I18N
                query.addSelectColumn(new Column("IPHistory","DNSNAME","DNS Name"));//No I18N
                query.addSelectColumn(new Column("IPResources","MACADDRESS","MAC Address"));    //No I18N
                query.addSelectColumn(new Column("IPResources","ALIAS_NAME","Alias Name"));//No I18N
                query.addSelectColumn(new Column("IPResources","TELEPHONE_NUMBER","Telephone Number"));//No I18N
                query.addSelectColumn(new Column("IPResources","ASSERT_TAG","Assert Tag"));    //No I18N
                query.addSelectColumn(new Column("IPHistory","LASTUPDATETIME","Device Change Time"));//No I18N
                query.addSelectColumn(new Column("OSType","OSNAME","Device Type"));//No I18N
                query.addSelectColumn(new Column("SNMPResources","SYSCONTACT","System Contact"));//No I18N
                query.addSelectColumn(new Column("SNMPResources","SYSLOCATION","System  Location"));//No I18N
                query.addSelectColumn(new Column("SNMPResources","SYSDESCR","System Description"));//No I18N
                query.addSelectColumn(new Column("IPResourcesExt","OS_CD_KEY","CD Key"));//No I18N
                query.addSelectColumn(new Column("IPResourcesExt","SERIAL_NUMBER","Serial"));//No I18N
                query.addSortColumn(new SortColumn(new Column("IPHistory","ID"),true));//No I18N
                return query;
            }
            else
            {
                SelectQuery query = new SelectQueryImpl(new Table("PortHistory"));//No i18N
                query.addJoin(new Join("PortHistory","SPMInputConfig",new String[]{"SWITCH_ID"},new String[]{"SWITCH_ID"},Join.LEFT_JOIN));//No I18N

                query.addSelectColumn(new Column("SPMInputConfig","SWITCHNAME","Switch Name"));//No I18N
                //Connected Port Information
                query.addSelectColumn(new Column("PortHistory","DETECTEDTIME","Detected Time"));//No I18N
                query.addSelectColumn(new Column("PortHistory","PORTNO","Port No"));//No I18N
                query.addSelectColumn(new Column("PortHistory","IPADDRESS","Connected IP"));//No I18N
                query.addSelectColumn(new Column("PortHistory","DNSNAME","Connected DNS"));//No I18N
                query.addSelectColumn(new Column("PortHistory","MACADDRESS","Connected MAC"));//No I18N
                query.addSelectColumn(new Column("PortHistory","VLAN","Vlan ID"));//No I18N
                query.addSelectColumn(new Column("PortHistory","VLAN_NAME","Vlan Name"));//No I18N
                //Port Details Information
                query.addSelectColumn(new Column("PortHistory","IFINDEX","IfIndex"));//No I18N
                query.addSelectColumn(new Column("PortHistory","DESCRIPTION","Details of Changes"));//No I18N
                query.addSelectColumn(new Column("PortHistory","IFDESCR","ifDesc"));//No I18N
                query.addSelectColumn(new Column("PortHistory","BAUDRATE","ifSpeed"));//No I18N
                query.addSelectColumn(new Column("PortHistory","IFTYPE","ifType"));//No I18N
                query.addSelectColumn(new Column("PortHistory","IFMTU","ifMtu"));//No I18N
                query.addSelectColumn(new Column("PortHistory","IFALIASNAME","ifAliasName"));//No I18N
                query.addSelectColumn(new Column("PortHistory","DUPLEX","Duplex"));            ///No I18N
                query.addSortColumn(new SortColumn(new Column("PortHistory","ID"),true));//No I18N
                return query;
            }
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"AlertDeleteTask$ generateDeleteQueryForHistory() : Exception -->{0}",ex);
            return null;
        }
    }


    /**
     * Accepts sql query as argument used to
     * fetch data from database
     * @param query
     * @return
     */
    private TableModel getTableModel(String query)
    {
        try
        {
            // Returns null on any failure, so every caller must check the result.
            // getTotalAlertCount does check; the other callers pass the result on.
            return SQLQueryAPI.getAsTableModel(query, null);
        }catch(Exception ex) {
        	
        	logger.log(Level.WARNING, "Exception occured in getTableModel() in AlertDeleteTask.java -->{0} ",ex);
        	
        }

        return null;
    }

    /**
     * Delete the oldest alerts of this Tool, up to the given count
     * @param toolID
     * @param alertCount
     */
    public static void deleteAllAlerts(String toolID,String alertCount)
    {
        try
        {
            String tableName = null;
            String columnName = null;
            // Picks each tool's alert table and the key column that decides deletion order. This
            // is the same key its export query sorts by.
            if(toolID.equals("SWITCH_PORT_MAPPER"))
            {
                tableName = "SPMAlerts";
                columnName = "ALERTID";
            }
            else if(toolID.equals("NETWORK_MONITOR"))
            {
                tableName = "NetMonState";
                columnName = "ID";
            }
            else if(toolID.equals("BANDWIDTH_MONITOR"))
            {
                tableName = "BWMonitorAlerts";
                columnName = "ID";
            }
            else if(toolID.equals("IP_ADDRESS_MANAGER"))
            {
                tableName = "IPAddressManagerAlerts";
                columnName = "ALERTID";
            }
            else if(toolID.equals("DHCP_SCOPE_MONITOR"))
            {
                tableName = "DHCPAlerts";
                columnName = "ALERTID";
            }
            else if(toolID.equals("TRAP_VIEWER"))
            {
                tableName = "TrapData";
                columnName = "ID";
            }
            SelectQuery selQuery = new SelectQueryImpl(new Table(tableName));
            selQuery.addSelectColumn(new Column(tableName, columnName));
            selQuery.addSortColumn(new SortColumn(new Column(tableName,columnName),true));
            // Selects the IDs of the oldest alertCount rows in ascending order. The last of them
            // becomes the upper bound of the delete.
            selQuery.setRange(new Range(1,Integer.parseInt(alertCount)));
            DataObject dataObject = DataAccess.get(selQuery);

            if(dataObject != null && dataObject.size(tableName) > 0)
            {
                Row alertTableRow = dataObject.getLastRow(tableName);
                if(alertTableRow != null)
                {
                    // Deletes every row whose ID is at most the highest ID selected. For example,
                    // with IDs 5, 7, 9 and 12 and a count of 3, the bound is 9 and three rows are
                    // removed.
                    long idValue = Long.parseLong(""+alertTableRow.get(columnName));
                    DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
                    deleteQuery.setCriteria(new Criteria(new Column(tableName,columnName),new Long(idValue),QueryConstants.LESS_EQUAL));
                    DataAccess.delete(deleteQuery);
                }
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception Occured in deleteAllAlerts() in AlertDeleteTask.java || {0} ", ex);
        }
    }

    /**
     * Builds the SQL query fetching the oldest alerts of the tool for the history export.
     * @param toolID
     * @param fetchCount         
     * @return String
     */
    private static String getSQLQueryForCSVHistoryGeneration(String toolID,Long fetchCount)
    {
        String alertHistoryQuery = null;
        try
        {
            // An empty or blank tool ID returns null, and so does an ID matching none of the
            // branches below. deleteAlerts skips the export when it gets null.
            if(toolID == null || toolID.trim().length() == 0)
            {
                return null;
            }
            if(toolID.equals("SWITCH_PORT_MAPPER"))
            {
                SelectQuery selquery = new SelectQueryImpl(new Table("SPMAlerts"));

                selquery.addSelectColumn(new Column("SPMInputConfig","SWITCHNAME","Switch Name"));
                selquery.addSelectColumn(new Column("SPMAlerts","IFINDEX","ifIndex"));
                selquery.addSelectColumn(new Column("SPMAlerts","CONDITION","Description"));
                selquery.addSelectColumn(new Column("SPMAlerts","LASTUPDATETIME","Alert Generated Time"));

                // The inner join to SPMInputConfig means an alert with no matching switch config
                // is left out of the export, although the delete that follows still removes it.
                selquery.addJoin(new Join("SPMAlerts","SPMInputConfig",new String[]{"SWITCHCONFIGID"},new String[]{"CONFIG_ID"},Join.INNER_JOIN));
                selquery.addSortColumn(new SortColumn(new Column("SPMAlerts","ALERTID"),true));
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            }
            else if(toolID.equals("NETWORK_MONITOR"))
            {
                SelectQuery selquery = new SelectQueryImpl(new Table("NetMonState"));

                selquery.addSelectColumn(new Column("NetMonState","IPADDRESS","IP Address"));
                selquery.addSelectColumn(new Column("NetworkMonitor","DNS","DNS Name"));
                selquery.addSelectColumn(new Column("IntegerCategorySet","DESCRIPTION","Status"));
                selquery.addSelectColumn(new Column("NetMonState","RESPONSE_TIME","Response Time"));
                selquery.addSelectColumn(new Column("NetMonState","THRESHOLD","Threshold Value"));
                selquery.addSelectColumn(new Column("NetMonState","STATECHANGETIME","Alert Generated Time"));

                selquery.addJoin(new Join("NetMonState","NetworkMonitor",new String[]{"IPADDRESS"},new String[]{"IPADDRESS"},Join.LEFT_JOIN));
                selquery.addJoin(new Join("NetMonState","ParentConfig",new String[]{"ALERT_ID"},new String[]{"PID"},Join.LEFT_JOIN));
                // The status description comes through ParentConfig. Because IntegerCategorySet is
                // inner-joined and filtered to one set name, alerts without a matching severity
                // entry are not exported.
                selquery.addJoin(new Join("ParentConfig","IntegerCategorySet",new String[]{"SEVERITY"},new String[]{"INTVAL"},Join.INNER_JOIN));

                selquery.setCriteria(new Criteria(new Column("IntegerCategorySet","SETNAME"),"NetworkMonitorAlert_STATUS",QueryConstants.EQUAL));
                selquery.addSortColumn(new SortColumn(new Column("NetMonState","ID"),true));
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            }
            else if(toolID.equals("BANDWIDTH_MONITOR"))
            {
                SelectQuery selquery = new SelectQueryImpl(new Table("BWMonitorAlerts"));

                selquery.addSelectColumn(new Column("BandWidthHost","NAME","DNS Name"));
                selquery.addSelectColumn(new Column("BandWidthHost","IPADDRESS","IP Address"));
                selquery.addSelectColumn(new Column("BWInterfaces","IFINDEX","ifIndex"));
                selquery.addSelectColumn(new Column("IntegerCategorySet1","DESCRIPTION","Traffic Type"));
                selquery.addSelectColumn(new Column("IntegerCategorySet","DESCRIPTION","Alert Type"));

                selquery.addSelectColumn(new Column("BWMonitorAlerts","ALERT_DATETIME"));

                selquery.addJoin(new Join("BWMonitorAlerts","BandWidthHost",new String[]{"HOSTID"},new String[]{"ID"},Join.LEFT_JOIN));

                selquery.addJoin(new Join("BWMonitorAlerts","BWInterfaces",new String[]{"IFID"},new String[]{"ID"},Join.LEFT_JOIN));

                Criteria criteria1 = new Criteria(new Column("BWMonitorAlerts","ALERTTYPE"),new Column("IntegerCategorySet","INTVAL"),QueryConstants.EQUAL);
                Criteria criteria2 = new Criteria(new Column("IntegerCategorySet","SETNAME"),"BWAlert_Severity",QueryConstants.EQUAL);
                criteria1 = criteria1.and(criteria2);
                // IntegerCategorySet is joined twice. The second join uses the alias
                // IntegerCategorySet1, so one copy resolves the BWAlert_Severity code and the
                // other the BWAlert_Type code.
                selquery.addJoin(new Join("BWMonitorAlerts","IntegerCategorySet",criteria1,Join.INNER_JOIN));//For IntegerCategorySet

                Criteria criteria3 = new Criteria(new Column("BWMonitorAlerts","TRAFFIC_TYPE"),new Column("IntegerCategorySet1","INTVAL"),QueryConstants.EQUAL);
                Criteria criteria4 = new Criteria(new Column("IntegerCategorySet1","SETNAME"),"BWAlert_Type",QueryConstants.EQUAL);
                criteria3 = criteria3.and(criteria4);
                selquery.addJoin(new Join(new Table("BWMonitorAlerts"),new Table("IntegerCategorySet","IntegerCategorySet1"),criteria3,Join.INNER_JOIN));//For IntegerCategorySet1


                selquery.addSortColumn(new SortColumn(new Column("BWMonitorAlerts","ID"),true));
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            }
            else if(toolID.equals("IP_ADDRESS_MANAGER"))
            {
                SelectQuery selquery = new SelectQueryImpl(new Table("IPAddressManagerAlerts"));                

                selquery.addSelectColumn(new Column("IPResources","IPADDRESS","IP Address"));
                selquery.addSelectColumn(new Column("IPResources","DNSNAME","DNS Name"));
                selquery.addSelectColumn(new Column("IntegerCategorySet","DESCRIPTION","State Change to"));
                selquery.addSelectColumn(new Column("IPAddressManagerAlerts","LASTCHANGETIME","Alert Generated Time"));

                selquery.addJoin(new Join ("IPAddressManagerAlerts","IPResources",new String[] {"ADDRINLONG"},new String[] {"ADDRINLONG"},Join.LEFT_JOIN));
                Criteria criteria = new Criteria(new Column("IPResources","STATUS"),new Column("IntegerCategorySet","INTVAL"),QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("IntegerCategorySet","SETNAME"),"IPResources_STATUS",QueryConstants.EQUAL));
                // The category join depends on the left-joined IPResources row, so an alert with
                // no resource row fails the inner join and is not exported.
                selquery.addJoin(new Join ("IPResources","IntegerCategorySet",criteria,Join.INNER_JOIN));

                selquery.addSortColumn(new SortColumn(new Column("IPAddressManagerAlerts","ALERTID"),true));
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);                
            }
            else if(toolID.equals("DHCP_SCOPE_MONITOR"))
            {                
                
                SelectQuery selquery = new SelectQueryImpl(new Table("DHCPAlerts"));                
                selquery.addSelectColumn(new Column("DHCPServer","DNSNAME","Server Name"));
                selquery.addSelectColumn(new Column("DHCPServer","IPADDRESS","Server IP"));
                selquery.addSelectColumn(new Column("DHCPScope","SCOPE_NAME","Scope Name"));
                selquery.addSelectColumn(new Column("DHCPAlerts","MESSAGE","Description"));
                selquery.addSelectColumn(new Column("DHCPAlerts","LASTUPDATETIME","Alert Generated Time"));

                selquery.addJoin(new Join("DHCPAlerts","DHCPScope", new String[] {"SCOPE_ID"},new String[] {"SCOPE_ID"},Join.LEFT_JOIN));
                selquery.addJoin(new Join("DHCPScope","DHCPServer", new String[] {"SID"},new String[] {"SID"},Join.LEFT_JOIN));
                
                Criteria criteria = new Criteria(new Column("DHCPAlerts","TYPE"),new Column("IntegerCategorySet","INTVAL"),QueryConstants.EQUAL);
                criteria = criteria.and(new Criteria(new Column("IntegerCategorySet","SETNAME"),"DHCP_STATUS",QueryConstants.EQUAL));
                selquery.addJoin(new Join("DHCPAlerts","IntegerCategorySet",criteria,Join.INNER_JOIN));               

                selquery.addSortColumn(new SortColumn(new Column("DHCPAlerts","ALERTID"),true));
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);                
            }
            else if(toolID.equals("TRAP_VIEWER"))
            {
                 SelectQuery selquery = new SelectQueryImpl(new Table("TrapData"));

                 selquery.addSelectColumn(new Column("TrapData","TRAP_OID","Trap OID"));
                 selquery.addSelectColumn(new Column("TrapData","SOURCE","Source"));
                 selquery.addSelectColumn(new Column("TrapData","TRAP_OID_NUMBER","OID"));
                 selquery.addSelectColumn(new Column("TrapData","TIME_STAMP","Time Stamp"));
                 selquery.addSelectColumn(new Column("TrapData","TRAP_RECIVED_TIME","Received Time"));
                 selquery.addSelectColumn(new Column("TrapDetails","VARBINDS_VALUES","Varbind Values"));
                 selquery.addSelectColumn(new Column("TrapDetails","VARBINDS_DESC","Varbind Description"));

                selquery.addJoin(new Join("TrapData","TrapDetails",new String[]{"ID"},new String[]{"ID"},Join.LEFT_JOIN));

                selquery.addSortColumn(new SortColumn(new Column("TrapData","ID"),true));
                // Each branch limits the rows to fetchCount in ascending key order, the same rows
                // deleteAllAlerts takes from the oldest end.
                selquery.setRange(new Range(0,fetchCount.intValue()));
                alertHistoryQuery = RelationalAPI.getInstance().getSelectSQL(selquery);
            }

        }
        catch(Exception e)
        {
        	logger.log(Level.INFO,"getSQLQueryForCSVHistoryGeneration() exception in AlertDeleteTask.java for the tool -->{0}",toolID);
            e.printStackTrace();
        }
        return alertHistoryQuery;
    }

    /**
     * Creates the history folder and writes the table model data
     * to the CSV files in it
     * @param moduleName    Used to identify the given tool
     * @param displayName   used to identify different output location for same tool
     * @param tableModel
     * @param fileProp
     */

    private void checkSource(String moduleName,String displayName,TableModel tableModel,Map fileProp)
    {
        try
        {
            // All CSV output is rooted in the folder named by the server.dir system property.
            String homeDir = System.getProperty("server.dir");    //Defining home directory for the Csv file to be created
            String alertHistoryFile = ""; 
             // History exports pass no display name, so the module name is used both as the folder
             // and as the file prefix. PortHistory files go to the folder returned by
             // CommonUtil.getSPMAuditRoot instead.
             if(displayName == null)
            {
                 displayName = moduleName;
                 if(displayName.equals("PortHistory")){
                     alertHistoryFile = CommonUtil.getSPMAuditRoot(NetUtilsData.portHistoryDir);
                 }else{
                     alertHistoryFile = homeDir + fs + "OpUtilsAudit" + fs + moduleName;
                 }
            }
             else
             {
                 // Spaces in a tool's display name become underscores, giving each tool its own
                 // subfolder, for example OpUtilsAudit/AlertsHistory/Switch_Port_Mapper.
                 displayName = displayName.replaceAll(" ","_");
                 alertHistoryFile = homeDir + fs + "OpUtilsAudit" + fs + moduleName + fs + displayName;
             }
            File csvFile = new File(alertHistoryFile);
            String canonicalDestinationFile = csvFile.getCanonicalPath();
            // Nothing is written unless the resolved folder lies strictly below the OpUtilsAudit
            // folder. This check also applies to the PortHistory folder.
            if(!canonicalDestinationFile.startsWith(new File(homeDir + fs + "OpUtilsAudit").getCanonicalPath() + File.separator))
            {
                return;
            }
            if(!csvFile.exists())
            {
                // Creates the whole folder chain on first use.
                csvFile.mkdirs();
            }
            createCsvFiles(alertHistoryFile,displayName,tableModel,fileProp);  //Creation of Csv file with required alert data
         }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"AlertDeleteTask$ checkSource() Exception ",ex);
        }
    }

    /**
     * Create a CSV file in that folder where
     * Alert CSV History Data is to be stored
     *
     * @param path
     * @param displayName
     * @param tableModel
     * @param fileProp
     * @throws Exception
     */
    private void createCsvFiles(String path,String displayName,TableModel tableModel, Map fileProp) throws Exception
    {
        FileOutputStream fos = null;
        PrintStream ps = null;
        // The line limit per file comes from the tool's config. History exports, which pass no
        // fileProp, use 10000.
        Long noOfLine = new Long(0);
    	if(fileProp != null)
    	{
    		noOfLine = (Long) fileProp.get("noOfLinesPerFile");
    	}
    	else
    	{
    		noOfLine = 10000L;
    	}
        try
        {
	    	displayName = displayName.contains(" ")?displayName.replace(" ",""):displayName;
	        // New rows are always appended to the file numbered 0. Older files carry higher
	        // numbers after rollover.
	        File csvFile = new File(path + fs + displayName + "0.csv");
	
	        StringBuilder sb = new StringBuilder();
	
	        int rowCount = tableModel.getRowCount();
	        int colCount = tableModel.getColumnCount();
	
	        // A missing file is created after a one-second pause, and the column names are queued
	        // as its first line.
	        if (!csvFile.exists())
	        {
	            try
	            {
	                Thread.sleep(1000);
	            }
	            catch (Exception ex)
	            {
	                logger.log(Level.WARNING, "Exception Occured in AlertDeleteTask.java {0}", ex);
	            }
	            csvFile.createNewFile();                //Creating the file since it does not exist yet
	
	            // Appending columnnames.
	            for (int j=0;j< colCount;j++)            //Creation of columns in the new csv file
	            {
	                sb.append(tableModel.getColumnName(j) + ",");
	            }
	            // Replaces the trailing comma of the header with a newline.
	            sb.replace(sb.lastIndexOf(","), sb.length(), "\n");
	        }
	        else if(noOfLine < counter){
	        	renameOldFile(csvFile,path,displayName,fileProp);
	        	if(counter == 0)
	        	{
	        		for (int j=0;j< colCount;j++)            //Creation of columns in the new csv file
	        		{
	        			sb.append(tableModel.getColumnName(j) + ",");
	        		}
	        		sb.replace(sb.lastIndexOf(","), sb.length(), "\n");
	        	}
	        }
	        fos = new FileOutputStream(csvFile, true);
	        ps = new PrintStream(fos);
	
	        for (int i = 0; i < rowCount; i++) 
	        {
	            for (int j = 0; j < colCount; j++) 
	            {
	                Object value = tableModel.getValueAt(i, j);
	                String resValue = "";
	                if (value instanceof Timestamp)
	                {
	                    // Timestamps are always quoted. Other values are quoted only when they
	                    // contain a comma, so the comma is not read as a column separator.
	                    resValue = "\"" + value.toString() + "\"";
	                }
	                else if (value == null)
	                {
	                    resValue = "";
	                }
	                else
	                {
	                    resValue = "" + value;
	                }
	                if (resValue.contains(",")) //No I18N
	                {
	                    resValue = "\"" + resValue + "\"";   //To make sure the commas in the value are not taken as delimiters
	                }
	                sb.append(resValue + ",");
	            }
	            sb.replace(sb.lastIndexOf(","), sb.length(), "\n");
	            // The counter counts data rows only, not the header line.
	            counter++;
	            // Rollover happens once the counter passes the limit. For example, with a limit of
	            // 10000 and the counter at 9999, the first row makes 10000, the second makes 10001
	            // and triggers rollover after it is written, and the third row starts the new file
	            // at 1.
	            if(noOfLine < counter)
	            {
	            	//Appending data to the current file
	                ps.print(sb);
	
	                fos.flush();
	                ps.flush();
	
	                fos.close();//Closing current file which has reached the maximum
	                ps.close(); // limit of generation of lines
	                renameOldFile(csvFile,path,displayName,fileProp);
	                sb = new StringBuilder();
	                
	                if(counter == 0 )
	                {
	                	// Append Column names.
	                	for (int j=0;j< colCount;j++)            //Creation of columns in the new csv file
	                	{
	                		sb.append(tableModel.getColumnName(j) + ",");
	                	}
	                	sb.replace(sb.lastIndexOf(","), sb.length(), "\n");
	                }
	                //Opening the csv file again under the old name
	                fos = new FileOutputStream(csvFile, true);
	                ps = new PrintStream(fos);	                
	            } 
	        }
	        // Writes whatever is buffered since the last rollover, including a header queued for a
	        // new file.
	        ps.print(sb);
	
	        fos.flush();
	        ps.flush();
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"AlertDeleteTask$ createCsvFiles() Exception ",ex);
        }
        finally
        {
            // The file stream is closed before the print stream.
            if(fos != null){
                fos.close();
            }
            if(ps != null){
                ps.close();
            }
        }
    }
    
    /**
     * To rename older File to new file name and create new file with old file name.
     * @param csvFile
     * @param path
     * @param displayName
     * @throws Exception
     */
    private void renameOldFile(File csvFile, String path, String displayName, Map fileProp) throws Exception
    {
    	try
        {
            // Waits one second before renaming files in the folder.
            Thread.sleep(1000);
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception Occured in AlertDeleteTask.java {0}", ex);
        }

    	File tempFile=new File(path);

    	// The number of entries in the folder decides the next file number in the history branch.
    	String[] listOfFiles = tempFile.list();

    	if(listOfFiles != null)
    	{
    		// Any file already using the next free number is deleted first.
    		File newFile = new File(path + fs + displayName +listOfFiles.length + ".csv");
    		if(newFile.exists()){
    			newFile.delete();
    		}
    		//According to provisioning renaming the file.
    		if(displayName != null && fileProp != null && !displayName.equalsIgnoreCase("PortHistory"))
    		{
    			Arrays.sort(listOfFiles, new Comparator<String>() {
    				public int compare(String a, String b) {
    					// Longer names sort first, and names of equal length sort in descending
    					// order, so higher numbers come first: A10.csv, A9.csv, A2.csv. Shifting
    					// from the top means no rename lands on a file that has not yet moved.
    					return a.length() != b.length() ? b.length() - a.length() : b.compareTo(a);
    				}
    			});
    			// For example, with a count of 3 and files 0 to 3, file 3 is deleted, 2 becomes 3,
    			// 1 becomes 2 and 0 becomes 1. A new empty 0 file is then created.
    			int noOfFilesToBeMaintain = (Integer) fileProp.get("noOfFile");
    			for (int i = 0; i < listOfFiles.length; i++)
    			{
    				String fileName = listOfFiles[i];
    				if(fileName.startsWith(displayName))
    				{
    					// The number is the text between the display name and ".csv". A name in
    					// this folder that starts with the display name but has no number there
    					// fails the parse and throws to the caller.
    					String fileNumber = fileName.substring(fileName.indexOf(displayName)+displayName.length(),fileName.indexOf(".csv"));
    					int fileNo = Integer.parseInt(fileNumber);
    					if(fileNo < noOfFilesToBeMaintain)
    					{
    						File fileToBeRenamed = new File(path + fs + displayName +fileNumber+ ".csv");
    						String newFileName = path + fs + displayName +(fileNo+1)+ ".csv";
    						File newlyNamedFile = new File(newFileName);
    						if(newlyNamedFile.exists() && CommonUtil.isValidFilePath(newlyNamedFile)) 
    						{
    							newlyNamedFile.delete();
    						}
    						fileToBeRenamed.renameTo(newlyNamedFile);
    					}
    					else
    					{
    						//Deleting the old file which already exists
    						File oldFile = new File(path + fs + displayName + fileNo + ".csv");
    						oldFile.delete();
    					}
    				}
    			}
    			csvFile.createNewFile();                //Creating new file which replaces the older one
    			counter = 0;
    		}
    		else if(csvFile.exists() && CommonUtil.isValidFilePath(csvFile))
    		{
    			// History and port history files are never shifted. The 0 file takes the next
    			// number after the folder's entry count, for example IPHistory3.csv when three
    			// files exist, so their number is not capped here.
    			csvFile.renameTo(new File(path + fs + displayName + listOfFiles.length + ".csv"));
		        csvFile.createNewFile();                //Creating new file which replaces the older one
		        // The counter resets only when a rename took place. The branch that logs "file not
		        // found" leaves it unchanged.
		        counter = 0;
    		}
    		else
    		{
    			logger.log(Level.WARNING,"AlertDeleteTask$ renameOldFile() file not found");
    		}     		    		    		    		
    	}    	    	
    }
    
    /**
     * Stores the current line number of the last created file of each tool in the database,
     * so that the next run continues writing into that file
     * @param dObj
     */
    private static void persistFileLineNumber( DataObject dObj)
    {
    	try
    	{
    		// Each tool's config row is looked up in the DataObject loaded by deleteAlerts and
    		// updated in memory. One DataAccess.update call then saves all of them.
    		Iterator itr = lineProp.keySet().iterator();
    		while(itr.hasNext())
    		{
    			String toolID = (String) itr.next(); 
    			Criteria criteria = new Criteria(new Column("AlertCountConfig", "TOOL_ID"), toolID, QueryConstants.EQUAL);
    			Row row = dObj.getRow("AlertCountConfig", criteria);
    			Integer value = (Integer) lineProp.get(toolID);
    			// A missing count is stored as 0.
    			value = value == null?0:value;
    			row.set("PERSIST_LINE_NUMBER", value);
    			dObj.updateRow(row);
    		}
    		DataAccess.update(dObj);
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.WARNING,"AlertDeleteTask$persistFileLineNumber() : Exception ",ex);
    	}
    }

    private long getTotalAlertCount(String toolID)
    {
        try
        {
            String countQuery = null;
            SelectQuery selquery = null;
            // A blank ID returns 0. The alert tool IDs and the two history table names each map to
            // a table, and any other ID leaves the query null, so the call below throws and the
            // method returns 0.
            if(toolID == null || toolID.trim().length() == 0)
            {
                return 0;
            }
            if(toolID.equals("SWITCH_PORT_MAPPER"))
            {
                selquery = new SelectQueryImpl(new Table("SPMAlerts"));
            }
            else if(toolID.equals("NETWORK_MONITOR"))
            {
                selquery = new SelectQueryImpl(new Table("NetMonState"));
            }
            else if(toolID.equals("BANDWIDTH_MONITOR"))
            {
                selquery = new SelectQueryImpl(new Table("BWMonitorAlerts"));
            }
            else if(toolID.equals("IP_ADDRESS_MANAGER"))
            {
                selquery = new SelectQueryImpl(new Table("IPAddressManagerAlerts"));
            }
            else if(toolID.equals("DHCP_SCOPE_MONITOR"))
            {
                selquery = new SelectQueryImpl(new Table("DHCPAlerts"));
            }
            else if(toolID.equals("TRAP_VIEWER"))
            {
                selquery = new SelectQueryImpl(new Table("TrapData"));
            }
            else if(toolID.equals("IPHistory"))
            {
                selquery = new SelectQueryImpl(new Table("IPHistory"));
            }
            else if(toolID.equals("PortHistory"))
            {
                selquery = new SelectQueryImpl(new Table("PortHistory"));
            }

            // A count of all rows in the chosen table, run as plain SQL through getTableModel.
            selquery.addSelectColumn(new Column(null,"*").count());
            countQuery = RelationalAPI.getInstance().getSelectSQL(selquery);

            TableModel tm = getTableModel(countQuery);
            if(tm != null && tm.getRowCount() > 0)
            {
                // The count is parsed from its string form. A value above the int range fails to
                // parse, and the method returns 0.
                Integer count = Integer.parseInt(""+tm.getValueAt(0,0));
                if(count == null){
                    return 0;
                }
                return count.longValue();
            }
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"Exception occured  in AlertDeleteTask.java while getting total Alert count in the tool {0} || Exception : {1}", new Object[]{toolID,ex});
        }
        // Every failure path yields 0, which makes deleteAlerts delete nothing for that tool and
        // makes deleteHistory treat the table as under its cap.
        return 0;
    }

    private void deleteAudits()
    {
        try
        {
            // Each AuditData2Xml is constructed and discarded, so whatever it does happens in its
            // constructor. An exception from one of them skips the ones after it.
            new AuditData2Xml("IP_ADDRESS_MANAGER");
            new AuditData2Xml("SWITCH_PORT_MAPPER");
            new AuditData2Xml("ROGUE_RESOLVER");
        }
        catch(Exception ex)
        {
        	logger.log(Level.WARNING,"Exception occured  in deleteAudits() in AlertDeleteTask.java || {0}",ex);
        }
    }
}
