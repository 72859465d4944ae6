/*
 * Scans Active Directory domains on a schedule and records each domain's scan status in the
 * ADDomain table. doTask returns unless os.name contains "windows"; otherwise it starts a Worker
 * thread that runs doWork. doWork loads the domain rows, raises a static busy flag, scans each row
 * through scanADbyRow, then writes LAST_AD_SCAN_TIME and clears the flag. scanADbyRow marks a
 * domain in progress, validates its credentials, fetches computers, waits for ADPersistQue to
 * drain, and marks the domain completed, or failed on an exception. Every status write goes
 * through updateStatus, which also pushes a refresh notice to connected sessions.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.rogue.RogueAPIUtil;
import com.adventnet.netutils.fw.exceptions.OputilsException;
import com.adventnet.netutils.ipam.ADUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ADScanTask extends SchedulerTask {
    private Logger logger = Logger.getLogger(ADScanTask.class.getName());

    /**
     * Static busy flag shared by all instances: 0 is idle and 1 is scanning.
     */
    private static int adscanInProgress = 0;

    /**
     * Status codes are stored as strings in the LAST_SCAN_STATUS_INT column.
     */
    public static final String SCAN_STATUS_IN_PROGRESS = "1";
    public static final String SCAN_STATUS_COMPLETED = "2";
    public static final String SCAN_STATUS_FAILED = "3";
    public static final String SCAN_STATUS_YET_TO_SCAN = "4";

    public static int getADScanStatus() {
        return adscanInProgress;
    }

    public static void setADScanStatus(int adScanProgress) {
        // Other values are ignored, e.g. setADScanStatus(2) leaves the flag unchanged.
        if (adScanProgress == 0 || adScanProgress == 1) {
            adscanInProgress = adScanProgress;
        }
    }

    @Override
    public void doTask() throws Exception {
        try {
            // For example, "Windows Server" lower-cased contains "windows" and goes on; "Linux"
            // returns without scanning.
            if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1 || System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") == -1) {
                return;
            }
            String taskId = getToolName();
            logger.log(Level.WARNING, "ADScanTask : executeTask (doTask ): called with taskId -->{0}", taskId);
            // The Worker constructor starts its own thread, so doTask returns before the scan
            // ends, and doWork's exceptions are logged in that thread.
            new Worker(taskId);
        } catch (Exception e) {
            logger.log(Level.WARNING, "ADScanTask : executeTask (doTask ): Exception while executing scheduled task in WakeOnLan", e);
        }
    }
    
    class Worker implements Runnable {
       String taskId = null;
       Thread t;
       
       public Worker(String taskId) {
           this.taskId = taskId;
           t = new Thread(this,"AD_Schedule_Thread");
           t.start();
       }
       
       @Override
       public void run() {
           try {
               doWork(taskId);
               logger.log(Level.WARNING, "ADScanTask : executeTask (doTask ): End");
           }
           catch (Exception e) {
               logger.log(Level.WARNING, "ADScanTask : executeTask (doTask ): Exception while executing scheduled task in WakeOnLan", e);
           }
       }
    }

    /**
     * Synchronized on this instance, so status writes made through one task object do not
     * interleave.
     */
    public synchronized void updateStatus(String tableName,String columnName,Long domainID,String scanStatus,HashMap resultMap)
    {
        try
        {
			Criteria criteria 				= new Criteria(new Column(tableName,columnName), domainID, 0);
			UpdateQuery query 				= new UpdateQueryImpl(tableName);
			
			// Columns are set only for ADDomain; the remarks come from the credential validation
			// result.
			if(tableName.equalsIgnoreCase("ADDomain"))
			{
				query.setUpdateColumn("LAST_SCAN_STATUS_INT", scanStatus);

				// The success time is stamped only for status "2".
				if(scanStatus.equals(SCAN_STATUS_COMPLETED)){
					query.setUpdateColumn("LAST_SUCCESS_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
				}

				if(resultMap!= null) 
				{		
					query.setUpdateColumn("REMARKS_I18NKEY",resultMap.get("KEY"));
					query.setUpdateColumn("REMARKS_I18NARGS",resultMap.get("ARGS"));
				}
			}
			
			query.setCriteria(criteria);
			DataAccess.update(query);

			JSONObject notifObj = new JSONObject();
			notifObj.put("AdScanStatusRevAjax", "refreshPage");

			// Sent after the update, so refreshed pages read the new status.
			PNSProvider.sendToAllConnectedSessions(notifObj.toString());
         }
         catch (Exception ex)
         {
        	 // The failure is logged but not rethrown, so the scan goes on.
        	 logger.log(Level.WARNING,"Scan status updation failed for the domain : {0} ",domainID);
             ex.printStackTrace();
         }
    }


    public void scanADbyRow(Row domainRow) throws Exception {
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1 || System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("windows") == -1) {
            return;
        }

		Long domainID					= null;
		HashMap<String,String> resultMap= null;

        ADComputer adObj = new ADComputer();
        try
        {
        	// Returns before the domain is marked in progress, so its stored status stays as it
        	// was.
        	if (NmsUtil.getServerRole() == 1 || NmsUtil.isRMMCentral || NmsUtil.isMSPCentral) {
				return;
			}

			// Row columns are read by position: 1 domain id, 2 admin name, 3 password, 4 domain
			// name, 5 controller name.
			domainID = (Long)domainRow.get(1);
			updateStatus("ADDomain", "DOMAIN_ID", domainID, SCAN_STATUS_IN_PROGRESS,null);
			String adminName 			= (String)domainRow.get(2);
			String pswd 				= null;
			if(domainRow.get(3) != null)
				{
					pswd 					= (String)domainRow.get(3);
				}

			// Missing credentials are only logged; the scan still proceeds with them.
			if(IPAMAPIUtil.isNull(pswd) || IPAMAPIUtil.isNull(adminName)) {			
					logger.log(Level.INFO, "Unable to perform ADScanning due to Invalid credentials ==> User Name : {0}", new Object[]{adminName});
			}
			
			String domainName 		= (String)domainRow.get(4);
			String domainControllerName = (String)domainRow.get(5);
			
			try
			{
					// If validation reports an incorrect domain name and supplies one in ARGS,
					// that name is used for the fetch and for later log lines. A failure here is
					// logged and leaves resultMap null.
					resultMap = new ADComputer().validateDomainCredentials(domainName,domainControllerName,adminName,pswd);

					if(!resultMap.get("KEY").equals("SUCCESS")) {
						if(resultMap.get("KEY").equals("opu.ipam.DOMAIN_NAME_INCORRECT_THE_CORRECTNAME_IS")) {
							if(resultMap.get("ARGS") != null)
							domainName = (String)resultMap.get("ARGS");
						}
					}
			}
			catch (Exception ex) {
				logger.log(Level.WARNING,"Exception in ADScanTask validateDomainCredentials() while validating the domain : {0} ",domainName);
			   	ex.printStackTrace();
			}

            ADPersistQue.status 			= 1;			
            adObj.getADComputers(domainID,domainName,domainControllerName,adminName,pswd);
            // Polls each second until ADPersistQue holds no records; e.g. with three queued, it
            // keeps sleeping until the count reaches 0.
            while(ADPersistQue.getInstance().getQueSize()>0){
                Thread.sleep(1000);
                logger.log(Level.INFO,"Waiting to finish domain : {0} scanning {1}",new Object[]{domainName,new Date()});
            }
            
            try{
            	// "2" equals SCAN_STATUS_COMPLETED; resultMap supplies the remark written with it.
            	updateStatus("ADDomain", "DOMAIN_ID", domainID,"2",resultMap);
                
                if(NmsUtil.getServerRole() == 1)
					RogueAPIUtil.getDiscoveredDevices();
            }
            catch (Exception ex) {
            	logger.log(Level.WARNING,"Exception in updateStatus(netId,status) method in SubnetNmapScanManager.java===>{0}",ex);
            }   
        }
	catch (OputilsException e){
	    	e.printStackTrace();
	    	updateStatus("ADDomain","DOMAIN_ID", domainID,SCAN_STATUS_FAILED,resultMap);
	}
        catch (Exception e){
        	e.printStackTrace();
        	try
        	{
        		updateStatus("ADDomain","DOMAIN_ID", domainID,"3",resultMap);
        	}
        	catch(Exception ex) {
        		logger.log(Level.WARNING,"Exception in ADScanTask doWork() while scanning for the domain");
        		ex.printStackTrace();
        	}
        }	
    }

    /**
     * Scans every domain, except that task id "IPAM_AD_FETCH" skips domains whose status is "4".
     * The flag is cleared and the scan time written on both the normal and exception paths, even
     * when no domains exist.
     */
    public void doWork(String taskid) throws Exception{
        try
        {
            DataObject adDomainDO = null;
            ADUtil adutil = new ADUtil();
            adDomainDO = adutil.getADDomainDO();
            setADScanStatus(1);
            if(adDomainDO!=null && !adDomainDO.isEmpty()){

                Iterator domainIter = adDomainDO.getRows("ADDomain");
                while(domainIter.hasNext()){
                            Row domainRow = (Row)domainIter.next();
                            // String concatenation turns a null column into "null", which is not
                            // "4", so such a domain is scanned.
                            String lastScanStatus =""+domainRow.get("LAST_SCAN_STATUS_INT");     
                            if((taskid.equals("IPAM_AD_FETCH")) && lastScanStatus.equals(SCAN_STATUS_YET_TO_SCAN))
                            {
                                continue;
                            }
                            scanADbyRow(domainRow);
                        }
            }
            updateADScanTime();
            setADScanStatus(0);
        }
        catch (Exception ex) {
            setADScanStatus(0);
            updateADScanTime();
            logger.log(Level.WARNING,"ADScanTask : doWork : Exception from  doWork",ex);
        }
        
    }

    /**
     * Writes the current time as text into VALUE for the IPAMProperty row whose KEY is
     * LAST_AD_SCAN_TIME.
     */
    private void updateADScanTime() throws Exception
    {
        UpdateQuery updateQuery = new UpdateQueryImpl("IPAMProperty");
        updateQuery.setUpdateColumn("VALUE",""+new Timestamp(System.currentTimeMillis()));
        Criteria cr = new Criteria(new Column("IPAMProperty", "KEY"),"LAST_AD_SCAN_TIME",0);
        updateQuery.setCriteria(cr);

        DataAccess.update(updateQuery);
    }
}
