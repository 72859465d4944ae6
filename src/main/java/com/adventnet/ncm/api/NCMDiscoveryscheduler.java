/*
 * Adds devices to NCM in the background on a named scheduler, "ncm_sched_disc", which is created
 * and started when the singleton is first built. addNewDeviceToNCM wraps each request in
 * NCMDiscoveryScheduleThread and schedules it for the current time. Its run method adds the device
 * and, when the ncm.discovery.autoAdd property (default true) is set and the add succeeded,
 * records the OpManager-to-NCM id mapping. It then assigns the NCM SNMP profile mapped to the
 * object's OpManager credential.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMDiscoveryscheduler {

    private static Logger logger = Logger.getLogger(NCMDiscoveryscheduler.class.getName());


    Scheduler schedule = null;
    private static NCMDiscoveryscheduler instance = null;

    //Discovery Status constants
    public static final String DISCOVERY_STATUS_YET_TO_ADD ="0_YET_TO_ADD";
    public static final String DISCOVERY_STATUS_SUCCESS ="1_SUCCESS";
    public static final String DISCOVERY_STATUS_MANUALLY_ADDED ="1_SUCCESS_MANUALLY";
    public static final String DISCOVERY_STATUS_DEVICE_ALREADY_EXISTS ="2_DEVICE_ALREADY_EXISTS";
    public static final String DISCOVERY_STATUS_YET_TO_DISCOVER ="3_YET_TO_DISCOVER";
    public static final String DISCOVERY_STATUS_FAILED="4_FAILURE";
    public static final String DISCOVERY_STATUS_SYSOID_NOT_FOUND="4_SysOID_NOT_FOUND";
    public static final String DISCOVERY_STATUS_INTERRUPTED="5_INTERRUPTED";
    public static final String DISCOVERY_STATUS_UNKNOWN="6_UNKNOWN";
    public static final String DISCOVERY_STATUS_MULTIPLE_IP="7_MULTIPLE_IP";

	/**
	 * The singleton getInstance method
	 * @return NCMDiscoveryscheduler object
	 */
	public static NCMDiscoveryscheduler getInstance(){
		if(instance==null){
			instance = new NCMDiscoveryscheduler();
		}
		return instance;
	}
	
	private NCMDiscoveryscheduler(){
		//max no of threads 30
		schedule = Scheduler.createScheduler("ncm_sched_disc", 30);
		schedule.start();
	}

	/**
	 * Update max thread count; values below 10 are raised to 10
	 *
	 * @param maxThread
	 */
	public void setMaxThreadCount(int maxThread){
        if(maxThread<10){
            maxThread=10;
        }
		// setMaxThreads is applied while the scheduler is stopped, and start resumes it with the
		// new limit.
		schedule.stopThis();
		schedule.setMaxThreads(maxThread);
		schedule.start();
	}

	/**
	 * Initialize a runnable thread
	 * @param ipAddress
	 * @param userName
	 * @param devTemplateSysOID
	 * @param params
	 * @param manage
	 * @param moName
	 * @param moid
	 */
	public void addNewDeviceToNCM(String ipAddress, String userName, String devTemplateSysOID, Map params, boolean manage, String moName, Long moid){
		NCMDiscoveryScheduleThread moduleObj = new NCMDiscoveryScheduleThread(ipAddress, userName, devTemplateSysOID, params, manage, moName, moid);
		// Scheduling at the current time lets the task run as soon as a scheduler thread is free.
		schedule.scheduleTask(moduleObj,System.currentTimeMillis());
	}

	/**
	 * Schedule the runnable threads
	 *
	 */
	class NCMDiscoveryScheduleThread extends Thread{

		private String ipAddress;
		private String userName;
		private String devTemplateSysOID;
		private String moName;
		private Map params = null;
		private boolean manage = true;
		private Long moid = -1L;

		public NCMDiscoveryScheduleThread(String ipAddress, String userName, String devTemplateSysOID, Map params, boolean manage, String moName, Long moid){
			this.ipAddress = ipAddress;
			this.userName = userName;
			this.devTemplateSysOID = devTemplateSysOID;
			this.params = params;
			this.manage = manage;
			this.moName = moName;
			this.moid = moid;
		}

		@Override
		public void run() {

			try {
			     long time = System.currentTimeMillis();
				 Map resultMap =
						RESTApiQueryUtil.getInstance().addDevice(ipAddress, userName, devTemplateSysOID, params, manage,
								moName);
				 // The property is read on every run, so a change affects later tasks without a
				 // restart.
				 boolean addByDefault = Boolean.parseBoolean(SystemProperties.getInstance().get("ncm.discovery.autoAdd", "true"));
				 if(addByDefault && resultMap!=null) {
	                  Long resourceID = (Long)resultMap.get("resourceID");
		              // An add counts as successful only when there is no statusMsg and a
		              // resourceID came back.
		              if(resultMap.get("statusMsg")==null && resourceID!=null){
		                  addOPMToNCMMapping(moid,  resourceID);
		                  Connection conn = null;
		                  DataSet ds = null;
		                  try
		                  {
		                      // Joins SNMPCredentialMap.CREDENTIALID to
		                      // NCMOPMSNMPProfileMapping.OPMPROFILEID for this MOID to find the
		                      // NCM SNMP profile for the object's OpManager credential. Only the
		                      // first row is used.
		                      SelectQuery sq = new SelectQueryImpl(new Table("SNMPCredentialMap"));
		                      sq.addSelectColumn(new Column("NCMOPMSNMPProfileMapping", "NCMPROFILEID"));
		                      sq.addJoin(new Join("SNMPCredentialMap", "NCMOPMSNMPProfileMapping", new String[] {
		                              "CREDENTIALID"
		                      }, new String[] {
		                          "OPMPROFILEID"
		                      }, Join.INNER_JOIN));
		                      sq.setCriteria(new Criteria(new Column("SNMPCredentialMap", "MOID"), moid, QueryConstants.EQUAL));
		                      conn = RelationalAPI.getInstance().getConnection();
		                      ds = RelationalAPI.getInstance().executeQuery(sq, conn);
		                      if (ds.next()) {
		                          long snmpProfileID = ds.getAsLong("NCMPROFILEID");
		                          RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(new long[]{resourceID}, snmpProfileID);
		                      }

		                  }
		                  catch (Exception ex) {
		                      // A failure here is printed only; the mapping row already added
		                      // stays.
		                      ex.printStackTrace();
		                  }
		                  finally {
		                      NCMServerUtil.closeConnection(conn);
		                      NCMServerUtil.closeDataSet(ds);
		                  }

		              }
				   }
				 // Logged whether or not auto-add ran, but skipped when addDevice throws.
				 logger.log(Level.INFO,"Time taken to add device " +ipAddress+ " in NCM : "+(System.currentTimeMillis()-time) +" milliseconds");
			} catch(Exception e) {
			   e.printStackTrace();
               logger.log(Level.SEVERE, "Exception in NCMDiscoveryScheduleThread ",e);
			}
		  }

            /**
             * Persists the mapping row first, then updates both in-memory maps in OpManagerDBUtil.
             * If DataAccess.add throws, the maps are left unchanged.
             */
            public void addOPMToNCMMapping(long moID, long resourceID){
                try {
                    DataObject newDO = new WritableDataObject();
                    Row row = new Row("OPMToNCMMapping");
                    row.set("MOID", moID);
                    row.set("RESOURCEID", resourceID);
                    newDO.addRow(row);
                    DataAccess.add(newDO);
                    logger.log(Level.SEVERE, "OPMToNCMMapping::: moid ("+moID+") and resourceid("+resourceID+")");
                    OpManagerDBUtil.opmToNCMMapping.put(moID,resourceID);
                    OpManagerDBUtil.ncmToOPMMapping.put(resourceID,moID);
                    logger.log(Level.SEVERE, "opmToNCMMapping size::  "+OpManagerDBUtil.opmToNCMMapping.size());
                    // The new mapping is sent to the central server only when the server role is 2
                    // and the installation is valid.
                    if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()){
                    NCMEEDataCollector.getInstance().sendOPMToNCMMappingDataToCentral(newDO);
                    }


                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
	}
}
