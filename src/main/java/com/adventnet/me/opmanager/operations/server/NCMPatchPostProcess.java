/*
 * Holds one-off data migration and setup steps that run after a patch is applied, each reached
 * through the lazily created shared instance. Most public methods only raise a named flag in
 * NCMClientProps through addUpdatePropertyForPPMChange. Others rewrite rows directly with select
 * queries and DataAccess or Persistence. removeNMSNGDependencyInAddDevice copies device data from
 * shared tables into NCM-owned tables and then repoints stored select queries, the id sequence,
 * connection specs and saved filters in a fixed order. installTrayIcon runs external batch
 * commands and records success as a flag row so it installs only once.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.tools.DisasterRecoveryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMSelectQueryUpdateUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMPatchPostProcess {

    private static final Logger LOGGER = Logger.getLogger(NCMPatchPostProcess.class.getName());

    /**
     * Created on the first getInstance call and reused afterwards; there is no reset, so every
     * caller shares the same vendorNamesMap.
     */
    private static NCMPatchPostProcess instance = null;

    /**
     * Filled once in the constructor with twelve pairs, each mapping a short vendor label to a
     * longer display label; nothing else in this class writes to it.
     */
    private HashMap<String, String> vendorNamesMap = new HashMap<>();

    private NCMPatchPostProcess(){
    	vendorNamesMap.put("HP", "HPE");
    	vendorNamesMap.put("3Com", "HPE (3Com)");
    	vendorNamesMap.put("Netscreen", "Juniper (NetScreen)");
    	vendorNamesMap.put("Enterasys", "Extreme (Enterasys)");
    	vendorNamesMap.put("BlueCoat", "Symantec (Blue Coat)");
    	vendorNamesMap.put("MRV", "ADVA (MRV)");
    	vendorNamesMap.put("Meru", "Fortinet (Meru)");
    	vendorNamesMap.put("RuggedCom", "Siemens (RuggedCom)");
    	vendorNamesMap.put("Tippingpoint", "Trend Micro (TippingPoint)");
    	vendorNamesMap.put("Avocent", "Emerson (Avocent)");
    	vendorNamesMap.put("Trapeze", "Belden (Trapeze)");
    	vendorNamesMap.put("Garderos", "Siemens (Garderos)");
    }
    
    /**
     * Lazy creation with a plain null check, so the first call builds the object and every later
     * call returns that same object.
     */
    public static NCMPatchPostProcess getInstance()
    {
        if(instance==null)
        {
            instance = new NCMPatchPostProcess();
        }
        return instance;
    }
    
    /**
     * Deletes a fixed list of tray icon executables from dir if they are present. A failed delete
     * is ignored, and any exception is only logged, so this never stops installTrayIcon.
     */
    private void deleteOtherModuleTrayIcon(String dir)
    {
        try
        {
            String[] otherModules = {"OpManagerTrayIcon.exe","OpManagerProbeTrayIcon.exe","OpManagerCentralTrayIcon.exe","FirewallAnalyzerTrayIcon.exe","NetFlowAnalyzerTrayIcon.exe","OpUtilsTrayIcon.exe","OpManagerPlusCentralTrayIcon.exe","OpManagerPlusProbeTrayIcon.exe"};
            for(int i=0;i<otherModules.length;i++)
            {
                // The file name is appended directly, so dir must already end with a separator;
                // installTrayIcon passes the bin path followed by File.separator.
                File f = new File (dir+otherModules[i]);
                if(f.exists())
                {
                    f.delete();
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING,"Network Configuration Manager Unable to delete other module trayicon files : ");
        }
    }
    
    /**
     * Runs only on a Windows host whose proType system property is "NCM". It does the work only
     * when no TrayIconStatus row exists in NCMClientProps. Every exception is logged, and the
     * brand properties output stream is closed in the finally block.
     */
    public void installTrayIcon()
    {
            FileOutputStream defaultRebrandOutput = null;
            try {
                String osName = System.getProperty("os.name");
                String edition =  System.getProperty("proType");
                LOGGER.log(Level.WARNING,"install Network Configuration Manager method:: Trayicon intall osName : {0} , edition : {1}", new Object[]{osName, edition});
                // osName is tested first, so on a non-Windows host proType is never read. A
                // missing proType on Windows raises a NullPointerException, which the outer catch
                // logs.
                if( (osName.startsWith("Win")) && (edition.equals("NCM"))){
                    String productHome = PureUtils.rootDir + File.separator;
                    deleteOtherModuleTrayIcon(productHome +"bin"+File.separator);
                    boolean result=false;
                    // The TrayIconStatus row acts as a once-only marker. It is written only after
                    // the shortcut command succeeds, so a failed install is tried again on the
                    // next call.
                    DataObject obj = DataAccess.get("NCMClientProps",new Criteria(new Column("NCMClientProps", "PROPERTYNAME"),"TrayIconStatus",QueryConstants.EQUAL));
                    if(obj.isEmpty())
                    {
                        // The brand file is read fully into a Properties object and then written
                        // back over the same path, with trayDisplayName replaced. Any other keys
                        // in the file are kept, but its comments and ordering are not.
                        File defaultRebrandFile=new File(productHome+"conf"+File.separator+"OpManager"+File.separator+"DefaultBrandProps.properties");
                        Properties defaultBrandProps = new Properties();
                        try (FileInputStream defaultRebrandInput = new FileInputStream(defaultRebrandFile)) {
                            defaultBrandProps.load(defaultRebrandInput);
                        }
                        defaultBrandProps.setProperty("trayDisplayName", "CalvoDex Network Configuration Manager");
                        defaultRebrandOutput = new FileOutputStream(defaultRebrandFile);
                        defaultBrandProps.store(defaultRebrandOutput, null);
                        ArrayList<String> commands = new ArrayList<>();
                        commands.add(productHome +"bin"+File.separator+ "trayIcon.bat");
                        commands.add("-r");
                        commands.add("1");
                        // The result of this first command is not checked; only the second command
                        // decides whether the marker row is written.
                        runCommand(commands, productHome +"bin");
                        int trayIconType = 5;
                        commands = new ArrayList<>();
                        commands.add(productHome +"bin"+File.separator+ "trayIcon.bat");
                        commands.add("-shortcut");
                        commands.add("" + trayIconType);
                        // Both calls pass the bin directory as the working directory. runCommand
                        // returns true only for exit code 0 within its timeout.
                        result = runCommand(commands, productHome +"bin");
                        if(result)
                        {
                            DataObject dobj=DataAccess.constructDataObject();
                            Row sRow=new Row("NCMClientProps");
                            sRow.set("PROPERTYNAME","TrayIconStatus");
                            sRow.set("PROPERTYVALUE", "true");
                            dobj.addRow(sRow);
                            DataAccess.add(dobj);
                        }
                        else{LOGGER.log(Level.WARNING, "Network Configuration Manager Error installing tray icon");}
                        
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception occurred in Network Configuration Manager installTrayIcon() in NCMPatchPostProcessor.java || Exception :: {0}", ex);
                ex.printStackTrace();
            }
            finally
            {
                try
                {
                    if( defaultRebrandOutput != null){
                        defaultRebrandOutput.close();
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
    }
    
    /**
     * Starts the command in workingDir and waits for it to end. It returns true only if the process
     * exited with code 0. It returns false if it was destroyed at the timeout, exited with any
     * other code, or if the start or the wait throws.
     */
    private boolean runCommand(ArrayList<String> commands, String workingDir){
        try {
            ProcessBuilder builder = new ProcessBuilder(commands);
            builder.directory(new File(workingDir));
            builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
            Process p = builder.start();
            // stderr is closed. stdout goes to this process's own output.
            p.getErrorStream().close();
            long now = System.currentTimeMillis();
            // 90000 ms is a 90 second limit, measured from just after the process starts.
            long timeoutInMillis = 90000;
            long finish = now + timeoutInMillis;
            boolean timedOut = false;
            // Polls every 10 ms. After destroy the loop keeps waiting until the process really
            // ends, and timedOut makes the result false even if the killed process reports exit
            // code 0.
            while ( isAlive( p ) )
            {
                Thread.sleep( 10 );
                if ( System.currentTimeMillis() > finish )
                {
                    p.destroy();
                    timedOut = true;
                }
            }
            return !timedOut && p.exitValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
       /**
        * Process.exitValue throws IllegalThreadStateException while the process is still running.
        * That exception is turned into true, and a normal return into false.
        */
       public boolean isAlive( Process p ) {
            try
            {
                p.exitValue();
                return false;
            } catch(IllegalThreadStateException e) {
                return true;
            }
        }
       
       /**
        * Upserts a single name/value pair in NCMClientProps. The row is looked up by PROPERTYNAME;
        * a new row is added if none exists, otherwise the first matching row gets the new value.
        * Only DataAccessException is caught, and it is printed rather than rethrown.
        */
       public void addUpdatePropertyForPPMChange(String propName,String propValue)
       {
           try {
               SelectQuery query=new SelectQueryImpl(new Table("NCMClientProps"));
               query.addSelectColumn(new Column("NCMClientProps", "*"));
               query.setCriteria(new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), propName, QueryConstants.EQUAL));
               DataObject dobj =DataAccess.get(query);
               Row row=null;
               // An empty result has no NCMClientProps table, so the same DataObject is reused to
               // insert the new row.
               if (!dobj.containsTable("NCMClientProps")){
                    row = new Row("NCMClientProps");
                    row.set("PROPERTYNAME",propName);
                    row.set("PROPERTYVALUE",propValue);
                    dobj.addRow(row);
                    DataAccess.add(dobj);
               }
              else {
                   // If duplicate rows share the name, only the first one returned is updated.
                   row = dobj.getFirstRow("NCMClientProps");
                   row.set("PROPERTYVALUE", propValue);
                   dobj.updateRow(row);
                   DataAccess.update(dobj);
               }
           } catch (DataAccessException e) {
                    e.printStackTrace();
           }
       }
       
       /**
        * For each AdvancedBlockCriteria compliance rule whose BLOCK_CONDITION is not NONE, adds
        * one extra NCMCompRuleCriteria row flagged IS_BLOCK_CRITERIA. That row holds the old block
        * condition and value as the next criteria in sequence.
        */
       public void updateBlockCriteriaData() {
		Connection conn = null;
		DataSet ds = null;
		try {
			String criteriaType = "AdvancedBlockCriteria";
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();    
			Column ruleIdCol = new Column("NCMComplianceRule", "COMPRULE_ID");
			Column blockCondCol = new Column("NCMComplianceRule", "BLOCK_CONDITION");
			Column blockCondValCol = new Column("NCMComplianceRule", "BLOCK_COND_VALUE");
			SelectQuery sq =new SelectQueryImpl(new Table("NCMComplianceRule"));
			sq.addSelectColumn(ruleIdCol);
			sq.addSelectColumn(blockCondCol);
			sq.addSelectColumn(blockCondValCol);
			List list = new ArrayList();
			list.add(ruleIdCol);
			list.add(blockCondCol);
			list.add(blockCondValCol);
			sq.setGroupByClause(new GroupByClause(list));
			Column countColumn = new Column("NCMCompRuleCriteria", "SEQUENCE_NO").maximum();                             
			countColumn.setColumnAlias("MAX");
			sq.addSelectColumn(countColumn);
			// The inner join with a MAX aggregate grouped per rule means rules with no existing
			// criteria rows return no row and get no block criteria added.
			Join join1 = new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, Join.INNER_JOIN);
			sq.addJoin(join1);
			Criteria advBlockCri = new Criteria(new Column("NCMComplianceRule", "CRITERIA_TYPE"), criteriaType, QueryConstants.EQUAL);
			Criteria blockCondCri = new Criteria(new Column("NCMComplianceRule", "BLOCK_CONDITION"), "NONE", QueryConstants.NOT_EQUAL);
			sq.setCriteria(advBlockCri.and(blockCondCri));
			ds = relapi.executeQuery((Query)sq, conn);
			DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
			while(ds.next()){
				String compRuleId = ds.getAsString("COMPRULE_ID");
				// The new row takes the slot after the highest existing one; for example, a rule
				// whose criteria run to SEQUENCE_NO 3 gets the new row at 4.
				int seqNo = (int) ds.getValue("MAX")+1;
				String blockCondition = ds.getAsString("BLOCK_CONDITION");
				String blockConditionValue = ds.getAsString("BLOCK_COND_VALUE");
				Integer condition;
				// CONTAINS maps to condition code 80, and every other non-NONE block condition
				// maps to 90.
				if(blockCondition.equals("CONTAINS")){
					condition = 80;
				}
				else {
					condition = 90;
				}
				Row compRuleCriteria = new Row("NCMCompRuleCriteria");
				compRuleCriteria.set("COMPRULE_ID", compRuleId);
				compRuleCriteria.set("SEQUENCE_NO", seqNo);
				compRuleCriteria.set("CONDITION", condition);
				compRuleCriteria.set("PATTERN", blockConditionValue);
				compRuleCriteria.set("IS_BLOCK_CRITERIA", Boolean.TRUE);
				dObj.addRow(compRuleCriteria);
			}
			// All new rows go in one add after the loop, so an exception in any row leaves nothing
			// written. The connection and data set are closed in finally whether or not the add
			// succeeds.
			NCMLookupUtil.getInstance().getPersistence().add(dObj);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally {
			NCMServerUtil.closeConnection(conn);
			NCMServerUtil.closeDataSet(ds);
		}
		   
	}

       /**
        * Raises the DELETE_NCM_STALE_ALARMS flag to "true" through the upsert helper.
        */
       public void updateNCMAlarmDeletionData() {

		   String propertyName = "DELETE_NCM_STALE_ALARMS";
		   addUpdatePropertyForPPMChange(propertyName, "true");
	   }

       /**
        * No criteria is set on the update, so PROPVAL becomes "true" in every EESettings row.
        */
       public void updateSUMPropertyForSmartUpgrade() {
   		try {
   			LOGGER.severe("Adding ee settings to enable smart upgrade in NCMEE");
   			UpdateQuery query = new UpdateQueryImpl("EESettings");
	        query.setUpdateColumn("PROPVAL", "true");
			DataAccess.update(query);	
		} catch (DataAccessException e) {
			LOGGER.severe("Error occurred while adding ee settings to enable smart upgrade in NCMEE, in db");
			e.printStackTrace();
		}	
   	}
       
       /**
        * Runs the migration steps in a fixed order. Rows are first copied into NCM tables, then
        * the stored select queries, the id sequence, connection specs and saved inventory filters
        * are adjusted. Each helper catches and prints its own exceptions, so the later steps still
        * run and their log lines still print after an earlier helper failed.
        */
       public void removeNMSNGDependencyInAddDevice(){
           try{
        	   removeNEDetailsDependency();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - M1 NEDetails removed successfully");
               removeManagedStateHolderDependency();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - M2 ManagedStateHolder removed successfully");
               removeNCMDevicesDependency();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - M3 NCMDevices removed successfully");
               // The ResourceConnection copy is skipped when the server role is 1 and runs for
               // every other role value.
               if(NmsUtil.getServerRole() != 1){
                   removeResourceConnectionDependency();
                   LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - M4 ResourceConnection removed successfully");
               }
               removeNMSNGTablesFromSelectQueries();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - All SelectQueries udpated successfully");
               insertSeqGenStateForNCMResource();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - NCMResource SeqGenState added successfully");
               LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG Depedency removed successfully");
               removeConnectionSpecEntries();
               LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor.installPatch() :: ConnectionSpec - Stale entries are removed from ConnectionSpec table successfully");
               updateNCMInventoryFilterDetails();
               LOGGER.log(Level.INFO,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG - NCM Inventory Filter Details updated successfully");
           }
           catch(Exception ex){
               LOGGER.log(Level.SEVERE,"OpmPatchPostProcessor.installPatch() :: NCM - NMSNG Depedency removal failed");
               ex.printStackTrace();
           }
       }
       
        /**
         * Copies SYSTEMLOCATION, SYSTEMDESCRIPTION and SYSTEMCONTACT from every NEDetails row onto
         * the NCMResource row with the same RESOURCEID. Resources without an NCMResource row are
         * skipped.
         */
        private void removeNEDetailsDependency(){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NEDetails"));
            sq.addSelectColumn(new Column("NEDetails", "RESOURCEID"));
            sq.addSelectColumn(new Column("NEDetails", "SYSTEMLOCATION"));
            sq.addSelectColumn(new Column("NEDetails", "SYSTEMDESCRIPTION"));
            sq.addSelectColumn(new Column("NEDetails", "SYSTEMCONTACT"));
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                if(ds!=null){
                    try{
                        DataObject dObj = DataAccess.constructDataObject();
                        DataObject ncmRsrcDO = null;
                        long resourceId = -1L;
                        while(ds.next()){
                            resourceId = ds.getAsLong("RESOURCEID");
                            Row ncmRow = new Row("NCMResource");
                            ncmRow.set("RESOURCEID",resourceId);
                            // Each NEDetails row fetches its own NCMResource DataObject, sets the
                            // three values and merges it into dObj. This gives a single batched
                            // update at the end instead of one update per row.
                            ncmRsrcDO = DataAccess.get("NCMResource", ncmRow);
                            if(ncmRsrcDO.containsTable("NCMResource")){
                                ncmRsrcDO.set("NCMResource", "SYSTEMLOCATION", ds.getAsString("SYSTEMLOCATION"));
                                ncmRsrcDO.set("NCMResource", "SYSTEMDESCRIPTION", ds.getAsString("SYSTEMDESCRIPTION"));
                                ncmRsrcDO.set("NCMResource", "SYSTEMCONTACT", ds.getAsString("SYSTEMCONTACT"));
                                dObj.merge(ncmRsrcDO);
                            }
                        }
                        // The check avoids an update call when no NEDetails row matched an
                        // NCMResource row.
                        if(dObj.containsTable("NCMResource")){
                                DataAccess.update(dObj);
                        }
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
                NCMServerUtil.closeDataSet(ds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        }
        
        /**
         * Inserts one NCMManagedStateHolder row per ManagedStateHolder row, carrying RESOURCEID
         * and MANAGED across. The rows are written as new rows in a single add.
         */
        private void removeManagedStateHolderDependency(){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("ManagedStateHolder"));
            sq.addSelectColumn(new Column("ManagedStateHolder", "RESOURCEID"));
            sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
            // The inner join on RESOURCEID limits the copy to resources that already exist in
            // NCMResource.
            Join join = new Join("ManagedStateHolder","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            sq.addJoin(join);
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                if(ds!=null){
                    try{
                        DataObject dObj = DataAccess.constructDataObject();
                        while(ds.next()){
                            Row ncmRow = new Row("NCMManagedStateHolder");
                            ncmRow.set("RESOURCEID",ds.getAsLong("RESOURCEID"));
                            ncmRow.set("MANAGED", ds.getAsBoolean("MANAGED"));
                            dObj.addRow(ncmRow);
                        }
                        if(dObj.containsTable("NCMManagedStateHolder")){
                                DataAccess.add(dObj);
                        }
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
                NCMServerUtil.closeDataSet(ds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        }
        
        /**
         * Copies RESOURCENAME and DISPLAYTYPE from NCMDevices, and an IPv4 ADDRESS reached through
         * the device's interfaces, onto the matching NCMResource row.
         */
        private void removeNCMDevicesDependency(){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
            sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
            // The join chain goes NCMDevices to NEComponent (RESOURCEID to NETWORKELEMENTID), then
            // to NEInterface and then to IPv4Address. Because all of these are inner joins, a
            // device with no interface address returns no row and its NCMResource values stay
            // unchanged.
            sq.addJoin(new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"},new String[]{"NETWORKELEMENTID"},Join.INNER_JOIN));
            sq.addJoin(new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN));
            sq.addJoin(new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"},new String[]{"ADDRESSID"},Join.INNER_JOIN));
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                if(ds!=null){
                    try{
                        DataObject dObj = DataAccess.constructDataObject();
                        DataObject ncmRsrcDO = null;
                        long resourceId = -1L;
                        // A device with several addresses yields several rows, and each row
                        // refetches and sets the same NCMResource values with that row's ADDRESS
                        // before merging.
                        while(ds.next()){
                            resourceId = ds.getAsLong("RESOURCEID");
                            Row ncmRow = new Row("NCMResource");
                            ncmRow.set("RESOURCEID",resourceId);
                            ncmRsrcDO = DataAccess.get("NCMResource", ncmRow);
                            if(ncmRsrcDO.containsTable("NCMResource")){
                                ncmRsrcDO.set("NCMResource", "RESOURCENAME", ds.getAsString("RESOURCENAME"));
                                ncmRsrcDO.set("NCMResource", "DISPLAYTYPE", ds.getAsString("DISPLAYTYPE"));
                                ncmRsrcDO.set("NCMResource", "ADDRESS", ds.getAsString("ADDRESS"));
                                dObj.merge(ncmRsrcDO);
                            }
                        }
                        if(dObj.containsTable("NCMResource")){
                                DataAccess.update(dObj);
                        }
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
                NCMServerUtil.closeDataSet(ds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        }
        
        /**
         * Inserts one NCMResourceConnection row for each ResourceConnection row whose RESOURCEID
         * exists in NCMResource, carrying CONNECTIONSPECID across.
         */
        private void removeResourceConnectionDependency(){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("ResourceConnection"));
            sq.addSelectColumn(new Column("ResourceConnection", "RESOURCEID"));
            sq.addSelectColumn(new Column("ResourceConnection", "CONNECTIONSPECID"));
            Join join = new Join("ResourceConnection","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            sq.addJoin(join);
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                if(ds!=null){
                    try{
                        DataObject dObj = DataAccess.constructDataObject();
                        while(ds.next()){
                            Row ncmRow = new Row("NCMResourceConnection");
                            ncmRow.set("RESOURCEID",ds.getAsLong("RESOURCEID"));
                            ncmRow.set("CONNECTIONSPECID",ds.getAsString("CONNECTIONSPECID"));
                            dObj.addRow(ncmRow);
                        }
                        if(dObj.containsTable("NCMResourceConnection")){
                                DataAccess.add(dObj);
                        }
                    }
                    catch(SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
                NCMServerUtil.closeDataSet(ds);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        }
        
        /**
         * To identify the sql tables in all the select queries under NCM and then to rectify them
         */
        private void removeNMSNGTablesFromSelectQueries(){
            // get all the select_query ids from all the tables under NCM
            List<Long> selQueryIDs = new ArrayList<>();
            // The IDs are gathered from eight tables into a List, not a Set, so an ID stored in
            // two tables is processed twice.
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMDeviceGroup", "SELECTQUERYID")); // Device Group
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMCredentialsRule", "QUERYID"));    // Credential Rule
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMPollingCriteria", "QUERYID"));    // Polling Rule
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMApprovalDevicesRQ","QUERY_ID"));  // Approval Rules
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMUserDevicesInfo", "QUERY_ID"));    // Userdevice Info
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMConfigAutomationQuery", "QUERYID")); // Configlet
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("NCMDeviceQueryFilters", "QUERYID")); // Search Devices
            selQueryIDs.addAll(NCMSelectQueryUpdateUtil.getSelectQueryIDs("Default_Task_Input", "VARIABLE_VALUE")); // Admin Tasks
            
            // for each select query id the qury will be pulled out and remove the NMSNG tables
           for(Long sqId : selQueryIDs){
               // The try sits inside the loop, so a query that fails to rewrite is logged and the
               // remaining IDs are still processed.
               try{
           	   NCMSelectQueryUpdateUtil.removeNMSNGTablesFromSelectQuery(sqId); 
               }
               catch(Exception e){
                   LOGGER.log(Level.SEVERE, "Error while removing NMSNG tables from SelectQuery ID: "+sqId, e);
                   e.printStackTrace();
               }
           	  
           }
        }
        
        /**
         * To insert the seqgenstate for NCMResource table
         */
        private void insertSeqGenStateForNCMResource(){
            // Creates the SeqGenState row for NCMResource.RESOURCEID, using the batch end of the
            // NCMDevices.RESOURCEID sequence so the new sequence starts from the old position. For
            // example, an old CURRENTBATCHEND of 5000 is written as 5000 for the new sequence
            // name.
            try{
            	long maxResId = 1L;
            	SelectQuery sq = new SelectQueryImpl(new Table("SeqGenState"));
                sq.addSelectColumn(new Column("SeqGenState","CURRENTBATCHEND"));
                Criteria cri = new Criteria(new Column("SeqGenState","SEQNAME"),"NCMDevices.RESOURCEID",QueryConstants.EQUAL);
                sq.setCriteria(cri);
                Connection conn = null;
                DataSet ds = null;
                try
                {
                    conn = RelationalAPI.getInstance().getConnection();
                    ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                    if(ds!=null){
                    	try{
	                    	// Only the first matching row is read, because SEQNAME is matched by
	                    	// equality.
	                    	if(ds.next()){
	                    		maxResId = ds.getAsLong("CURRENTBATCHEND");
	                    	}else if (NmsUtil.getServerRole() == 2) {
	                    		maxResId = getCurrentProbeStartID();
	                    	}
                    	}catch(SQLException e){
                    		e.printStackTrace();
                    	}
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    NCMServerUtil.closeConnection(conn);
                    NCMServerUtil.closeDataSet(ds);
                }
            	// The insert runs even when the read above failed, in which case it writes the
            	// fallback value.
            	DataObject dobj = new WritableDataObject();
            	Row seqGenStateRow = new Row("SeqGenState");
            	seqGenStateRow.set("SEQNAME" , "NCMResource.RESOURCEID");
            	seqGenStateRow.set("CURRENTBATCHEND" , maxResId);
            	dobj.addRow(seqGenStateRow);
            	DataAccess.add(dobj);
            	LOGGER.log(Level.SEVERE, "In SeqGenState, the CurrentBatchEnd for NCMResource.RESOURCEID is set as "+maxResId);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Error while inserting seqgenstate for NCMResource.RESOURCEID : ", e);
                e.printStackTrace();
            }
        }
        
        /**
         * Returns STARTID from the first RegionalServerInfo row. It returns 1 if the table is
         * empty or the query throws.
         */
        private long getCurrentProbeStartID() {
        	long startId=1;
        	try {
        		SelectQuery sq = new SelectQueryImpl(new Table("RegionalServerInfo"));
        		sq.addSelectColumn(new Column("RegionalServerInfo","STARTID"));
        		Connection conn = null;
        		DataSet ds = null;
        		try {
        			conn = RelationalAPI.getInstance().getConnection();
        			ds = RelationalAPI.getInstance().executeQuery((Query) sq, conn);
        			if (ds != null) {
        				if (ds.next()) {
        					startId = ds.getAsLong("STARTID");
        				}
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		} finally {
        			NCMServerUtil.closeConnection(conn);
        			NCMServerUtil.closeDataSet(ds);
        		}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return startId;
		}

		/**
         * Remove stale entries from connectionspec table, which are not valid for device management
         */
        private void removeConnectionSpecEntries(){
            // Deletes ConnectionSpec rows whose ConnectionID is not in the valid list for this
            // server role. Role 1 keeps SNMP spec IDs only; role 2 keeps SNMP and CLI spec IDs
            // plus three fixed discovery IDs.
            try {
                List<String> snmpConnectionIds = getConnectionIds("SnmpConnectionSpec", "ConnectionID");
                List<String> cliConnectionIds = getConnectionIds("CLIConnectionSpec", "ConnectionID");
                List<String> defaultConnectionIds = Arrays.asList("$nediscovery", "$nediscovery_v1", "$nediscovery_custom1");
                List<String> validConnectionIds = new ArrayList<>();
                // For any role value other than 1 or 2 the list stays empty and nothing is
                // deleted.
                if(NmsUtil.getServerRole() == 1){
                    validConnectionIds.addAll(snmpConnectionIds);
                }
                if(NmsUtil.getServerRole() == 2){
                    validConnectionIds.addAll(snmpConnectionIds);
                    validConnectionIds.addAll(cliConnectionIds);
                    validConnectionIds.addAll(defaultConnectionIds);
                }
                // The empty check matters because a NOT IN criteria with no values would not limit
                // the delete. This also means that under role 1 with no SnmpConnectionSpec rows,
                // nothing is deleted.
                if(!(validConnectionIds.isEmpty())){
                    Criteria cri = new Criteria(new Column("ConnectionSpec", "ConnectionID"),validConnectionIds.toArray(),QueryConstants.NOT_IN);
                    DataAccess.delete(cri);
                    LOGGER.log(Level.SEVERE, "Stale entries are removed from ConnectionSpec table successfully.");
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error while inserting seqgenstate for NCMResource.RESOURCEID : ", e);
                e.printStackTrace();
            }
        }
        
        /**
         * To get connectionids from SnmpConnectionSpec/CliConnectionSpec tables
         * @param tableName
         * @param columnName
         * @return List<String> connectionids
         */
        private List<String> getConnectionIds(String tableName, String columnName){
            // Returns every value of columnName in tableName as a string. It never returns null;
            // on any failure it returns whatever was collected before the error, possibly an empty
            // list.
            List<String> connectionids = new ArrayList<>();
            try{
                SelectQuery sq = new SelectQueryImpl(new Table(tableName));
                sq.addSelectColumn(new Column(tableName,columnName));
                Connection conn = null;
                DataSet ds = null;
                try
                {
                    conn = RelationalAPI.getInstance().getConnection();
                    ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
                    if(ds!=null){
                        try{
                            while(ds.next()){
                                connectionids.add(ds.getAsString(columnName));
                            }
                        }catch(SQLException e){
                            LOGGER.log(Level.SEVERE, "Error while getting connectionids from DataSet: "+tableName, e);
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Error while executing SQ to get connectionids: "+tableName, e);
                    e.printStackTrace();
                }
                finally
                {
                    NCMServerUtil.closeConnection(conn);
                    NCMServerUtil.closeDataSet(ds);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error while getting connectionids from the table: "+tableName, e);
                e.printStackTrace();
            }
            return connectionids;
        }

        /**
         * Raises the updateFvDiscoveryprops flag. This and the similar one-line methods below
         * differ only in the property name, and each sets its value to "true" except where noted.
         */
        public void addFVDiscoveryProps() {
		String propertyName = "updateFvDiscoveryprops";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void updateNCMEEStartupData() {
		String propertyName = "UPDATE_NCMEE_STARTUP_DATA";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void updateCustomColumnData() {
		String propertyName = "updateCustomColumnDataProps";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void updateSystemDetailsData() {
		String propertyName = "updateSystemDetailsDataProps";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void addNcmTagsUserSyncProps() {
		String propertyName = "ncmTagUserMappingCentralSync";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        /**
         * Raises NCM_INV_SYNC_FOR_UPGRADE_FAILURE to "true"; calling it again just rewrites the
         * same value.
         */
        public void addInvSyncPropForSyncIssueFix() {
		String propertyName = "NCM_INV_SYNC_FOR_UPGRADE_FAILURE";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void addPropForFVAlarmsAutoClear() {
		String propertyName = "NCM_FV_ALARMS_AUTO_CLEAR_SERVER_STARTUP";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void updateNCMFvSchema1_3Data() {
		String propertyName = "updateNcmFvSchema1_3DataProps";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

        public void addPropForGenericNoLoggingCmdUpdate() {
		String propertyName = "NCM_UPDATE_GENERIC_NO_LOGGING_COMMAND";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}
	
	/**
	 * Rewrites every saved NCM_INV_FILTERS preference so that references to
	 * ManagedStateHolder__MANAGED point at NCMManagedStateHolder__MANAGED. This matches the table
	 * created by removeManagedStateHolderDependency.
	 */
	private void updateNCMInventoryFilterDetails() {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Criteria cri = new Criteria(new Column("UserPreference", "PROPERTYNAME"), "NCM_INV_FILTERS", QueryConstants.EQUAL);
			DataObject dObj = persistence.get("UserPreference", cri);
			if (dObj.containsTable("UserPreference")) {
				Iterator itr = dObj.getRows("UserPreference");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					String currFilter = row.getString("PROPERTYVALUE");
					// The pattern includes the surrounding double quotes, so an already-renamed
					// key "NCMManagedStateHolder__MANAGED" does not match and a second run changes
					// nothing.
					currFilter = currFilter.replaceAll("\"ManagedStateHolder__MANAGED\"", "\"NCMManagedStateHolder__MANAGED\"");
					row.set("PROPERTYVALUE", currFilter);
					dObj.updateRow(row);
				}
				DataAccess.update(dObj);
				LOGGER.log(Level.SEVERE, "NCM Inventory Filter Details - UserPreference table updated successfully");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while updating NCM Inventory filter details: ", e);
			e.printStackTrace();
		}
	}

	/**
	 * Re-links export configuration task inputs. For a device group input, the group value is
	 * passed to updateSelectQueryIDForDG. For a device list input, its stored select query is
	 * resolved to resource IDs and passed to updateSelectQueryIDForDevices. Any exception is
	 * logged and ends the method.
	 */
	public void updateConfigExportEntries() {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			SelectQuery sq = new SelectQueryImpl(new Table("Default_Task_Input"));
			sq.addSelectColumn(new Column("Default_Task_Input", "INSTANCE_ID"));
			sq.addSelectColumn(new Column("Default_Task_Input", "VARIABLE_NAME"));
			sq.addSelectColumn(new Column("Default_Task_Input", "VARIABLE_VALUE"));
			sq.addJoin(new Join("Default_Task_Input", "Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"},Join.INNER_JOIN));
			sq.addJoin(new Join("Task_Input", "TaskEngine_Task", new String[]{"TASK_ID"}, new String[]{"TASK_ID"},Join.INNER_JOIN));
			
			Criteria task_criteria =new Criteria(new Column("TaskEngine_Task","TASK_NAME"),"ExportConfigurationWF",QueryConstants.EQUAL);
			Criteria device_group_criteria =new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DG",QueryConstants.EQUAL);
			Criteria devices_criteria =new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DEVICES",QueryConstants.EQUAL);
			// for Export Configuration under Device Group
			sq.setCriteria(task_criteria.and(device_group_criteria));
			// Only the first matching task input is used in each branch, even if several export
			// tasks match.
			DataObject dObj = persistence.get(sq);
			if(dObj != null && !dObj.isEmpty()){
				String associated_dg = (String)dObj.getFirstValue("Default_Task_Input", "VARIABLE_VALUE");
				DisasterRecoveryUtil.getInstance().updateSelectQueryIDForDG(associated_dg);
			}
			// for Export Configuration under Search Devices
			sq.setCriteria(task_criteria.and(devices_criteria));
			dObj = persistence.get(sq);
			if(dObj != null && !dObj.isEmpty()){
				String variable_value = (String)dObj.getFirstValue("Default_Task_Input", "VARIABLE_VALUE");    
				// "None" in any letter case means no device query is stored. Any other value must
				// parse as a long, or NumberFormatException ends the method through the catch.
				if(!(variable_value.equalsIgnoreCase("None"))){
					Long sel_devices_query_id = Long.valueOf(variable_value);
					SelectQuery sel_devices_query = QueryUtil.getSelectQuery(sel_devices_query_id);
					Criteria criteria = sel_devices_query.getCriteria();
					// The stored query's top-level criteria value is read directly as an array of
					// IP address strings, which are then resolved to resource IDs.
					String [] ip_addresses = (String[])criteria.getValue();
					ArrayList res_ids_list = (ArrayList) NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(ip_addresses);
					DisasterRecoveryUtil.getInstance().updateSelectQueryIDForDevices(res_ids_list);
				}		
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "### Exception while updating export configuration entries : ",e);
		}
	}
	public void initiateCompliancePolicyChecks() {
		String propertyName = "initiateCompliancePolicyChecks";
		addUpdatePropertyForPPMChange(propertyName, "true");
	}

	   /**
	    * Trims surrounding whitespace from the ENTITY of ALERT rows matched by two script
	    * execution patterns. All changed rows are saved in a single persistence update.
	    */
	   public void updateAlarmEntityWithSpace() {
		   SelectQuery sq =new SelectQueryImpl(new Table("ALERT"));
			sq.addSelectColumn(new Column("ALERT","*"));
			// Both patterns end with a space, and trim removes leading and trailing whitespace.
			// For example, an entity stored as "X_Script_Execution " is saved as
			// "X_Script_Execution".
			Criteria cri1 =new Criteria(new Column("ALERT","ENTITY"),"*Script_Execution* ",QueryConstants.LIKE);
			Criteria cri2 =new Criteria(new Column("ALERT","ENTITY"),"*REST_API_Configlet_Execution* ",QueryConstants.LIKE);
			sq.setCriteria(cri1.or(cri2));
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			try {
				DataObject dobj =persistence.get(sq);
				if (dobj.containsTable("ALERT")){
					Iterator iter = dobj.getRows("ALERT");
					while(iter.hasNext()){
						Row alertRow =(Row)iter.next();
						String entity =(String)alertRow.get("ENTITY");
						alertRow.set("ENTITY", entity.trim());
						dobj.updateRow(alertRow);
					}
					persistence.update(dobj);
				}
				LOGGER.log(Level.SEVERE, "Updating entity in Alert");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Error while updating Script entity in Alert",e);
				e.printStackTrace();
			}
	}
	/**
	 * Adds an NCMMultiConfigTemplates row with CONFIGCOUNT 2 for each of the four named device
	 * templates found in NCMDeviceTemplate. Names that are missing from the table are simply not
	 * found.
	 */
	public void addMultiConfigTemplates() {

		// Create SelectQuery to get Device Template IDs
		List<Long> devTempIds = new ArrayList<Long>();

		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate","DEVICETEMPLATEID"));
		String[] templateNames = new String[] {"FortiGate_Firewall_Version6","Cisco_ASA_MultiContext","Infoblox_NIOS","PaloAlto_Firewall"};
		Criteria cri = new Criteria(new Column("NCMDeviceTemplate","TEMPLATENAME"), templateNames, QueryConstants.IN);
		sq.setCriteria(cri);
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery((Query)sq,conn);
			if(ds!=null){
				try{
					while(ds.next()){
						devTempIds.add(ds.getAsLong("DEVICETEMPLATEID"));
					}
				}catch(SQLException e){
					e.printStackTrace();
				}

				// Each row is added with its own DataAccess.add call. An exception from one add
				// leaves the rows before it written and skips the rest.
				for(long tempId : devTempIds) {
					DataObject dobj = new WritableDataObject();
					Row multiCfgTempRow = new Row("NCMMultiConfigTemplates");
					multiCfgTempRow.set("DEVICETEMPLATEID",tempId);
					multiCfgTempRow.set("CONFIGCOUNT",2);
					dobj.addRow(multiCfgTempRow);
					DataAccess.add(dobj);	
				}
				LOGGER.log(Level.SEVERE, "Addition rows to NCMMULTICONFIGTEMPLATES");
			}
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Error while inserting into NCMMULTICONFIGTEMPLATES",e);
			e.printStackTrace();
		}finally {
			NCMServerUtil.closeConnection(conn);
			NCMServerUtil.closeDataSet(ds);
		}
	}
	/**
	 * Raises the updateConfigSizeForExistingVersions flag to "true" through the same upsert as the
	 * other flag methods.
	 */
	public void updateConfigSizeForExistingVersions() {
		String propertyName = "updateConfigSizeForExistingVersions";
		addUpdatePropertyForPPMChange(propertyName,"true");
	}
	public void populateCISPoliciesV2() {
		String propertyName = "populateCISPoliciesV2";
		addUpdatePropertyForPPMChange(propertyName,"true");
	}
	
	/**
	 * Unlike the other flag methods, this stores "false" for ncm.current.config.search,
	 * overwriting any existing value for that name.
	 */
	public void addPropForCurrentConfigSearch() {
		String propertyName = "ncm.current.config.search";
		addUpdatePropertyForPPMChange(propertyName,"false");
	}

	public void clearNCMOperAuditForSuccessfulBackup() {
		String propertyName = "clearNCMOperAuditForSuccessfulBackup";
		addUpdatePropertyForPPMChange(propertyName,"true");
		
	}
	
	/**
	 * Raises updateFvDashWidgetData to "true"; like every flag method, it only writes
	 * NCMClientProps and does no other work here.
	 */
	public void updateFvDashWidgetData() {
		String propertyName = "updateFvDashWidgetData";
		addUpdatePropertyForPPMChange(propertyName,"true");	
	}
	public void updateNewColumnsForConfiglet() {
		String propertyName = "updateNewColumnsForConfiglet";
		addUpdatePropertyForPPMChange(propertyName,"true");	
	}
}
