/*
 * Runs scheduled bulk SNMP refreshes for managed devices and retunes the daily schedule that
 * triggers them. A lazily created singleton holds the persistence handle used for schedule
 * lookups. Each update method fetches the ids of devices that have an SNMP profile and hands them
 * to NCMSnmpUtil or InventoryRESTApiModule, logging and swallowing any exception. The interface
 * update also covers devices that have no mapping row. updateSNMPSchedule reads the named
 * schedule's rows, rewrites the calendar, stores the rows and pushes the result to the task
 * engine's scheduler.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMSnmpScheduleUtil {

	private static Logger logger = Logger.getLogger(NCMSnmpScheduleUtil.class.getName());

	private static NCMSnmpScheduleUtil instance = null;

	private Persistence persistence = null;

	private ScheduledThreadPoolExecutor threadPoolExecutor = null;

	/**
	 * Same text as the schedule name that updateSNMPSchedule passes as a literal to getScheduleDO.
	 */
	public static final String SNMP_SCHEDULE_UPDATE = "NCMSnmpScheduleUpdate";
	
	public static final String SNMP_INTERFACE_UPDATE = "ncm.interface.update";
	
	public static final String SNMP_VLAN_UPDATE = "ncm.vlan.update";
	
	public static final String SNMP_SYSOID_UPDATE = "ncm.sysoid.update";
	
	public static final String SNMP_SYSLOC_DESC_UPDATE = "ncm.syslocation.description.update";

	private NCMSnmpScheduleUtil() {

	}

	/**
	 * Creates the instance and loads its persistence handle on the first call; later calls return
	 * the same object.
	 */
	public static NCMSnmpScheduleUtil getInstance() {
		if (instance == null) {
			instance = new NCMSnmpScheduleUtil();
			instance.initialize();
		}
		return instance;
	}

	private void initialize() {
		persistence = NCMLookupUtil.getInstance().getPersistence();
	}

	
	/**
	 *  Updates system location and description details in bulk for devices with an SNMP profile
	 */
	public void updateDeviceSysLocationAndDescription() {
		try{
			// A null array means no ids came back; this is logged and nothing is started.
			long[] resourceIds = RESTApiQueryUtil.getInstance().getDevicesWithAssociatedSNMPProfile();
			if(resourceIds != null) {
				// Runs under the super-admin user name, with an empty string array as the last
				// argument.
				NCMSnmpUtil.getInstance().startSyslocDescUpdation(resourceIds, ITOMAAAUtil.getSuperAdminUserName(), new String[] {});
				logger.severe("NCM Snmp Schedule Syslocation and description updated successfully");
			}
			else {
				logger.severe("NCM Snmp Schedule Syslocation and description Received null value from getDevicesWithAssociatedSNMPProfile method");
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "NCM Snmp Schedule Error occurred while updating System Location and Description", ex);
		}
	}
	
	/**
	 *  Updates device sysOID mapping details in bulk for devices with an SNMP profile
	 */
	public void updateDeviceSysOIDMapping() {
		try{
			long[] resourceIds = RESTApiQueryUtil.getInstance().getDevicesWithAssociatedSNMPProfile();
			if(resourceIds != null) {
				// startSysOIDUpdation takes a List, so the primitive ids are boxed one by one.
				List<Long> list = new ArrayList<Long>();
				for(long resourceID : resourceIds) {
					list.add(resourceID);
				}
				NCMSnmpUtil.getInstance().startSysOIDUpdation(list, ITOMAAAUtil.getSuperAdminUserName(), new String[] {});
				logger.severe("NCM Snmp Schedule SysOID mapping updated successfully");
			}
			else {
				logger.severe("NCM Snmp Schedule SysOID Received null value from getDevicesWithAssociatedSNMPProfile method");
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "NCM Snmp Schedule SysOID Error occurred while updating Device SysOID Mapping", ex);
		}
	}

	/**
	 *  Updates device interface details in bulk, via SNMP for devices with an SNMP profile
	 */
	public void updateInterfaceDetails() {
		List list = null;
		String personality = null;
		try{
			long[] resourceIds = RESTApiQueryUtil.getInstance().getDevicesWithAssociatedSNMPProfile();
			if(resourceIds != null) {
				list = new ArrayList();
				for(long resourceID : resourceIds) {
					// The personality is looked up for each id and passed with the "SNMP" source
					// and a true flag.
					personality =  NCMServerUtil.getPersonality(resourceID);
					InventoryRESTApiModule.updateNCMInterfaceDetails(resourceID, "SNMP", personality, true);
				}
				logger.severe("NCM Snmp Schedule Interface details updated successfully");
			}

			// Devices without a profile are refreshed with no source or personality and a false
			// flag. Both loops share one try, so an exception in the first loop skips this pass.
			long[] resourceIdArr = getDevicesWithoutSNMPProfile();
			if(resourceIdArr != null) {
				list = new ArrayList();
				for(long resourceID : resourceIdArr) {
					InventoryRESTApiModule.updateNCMInterfaceDetails(resourceID, null, null, false);
				}
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "NCM Snmp Schedule Error occurred while updating Device SysOID Mapping", ex);
		}
	}
	
	/**
	 *  Updates device VLAN details in bulk for devices with an SNMP profile
	 */
	public void updateVLANDetails() {
		List list = null;
		try{
			long[] resourceIds = RESTApiQueryUtil.getInstance().getDevicesWithAssociatedSNMPProfile();
			if(resourceIds != null) {
				list = new ArrayList();
				for(long resourceID : resourceIds) {
					// An exception for one id stops the remaining ids, because the loop sits
					// inside the single try.
					InventoryRESTApiModule.discoverVlanDetails(resourceID);
				}
				logger.severe("NCM Snmp Schedule VLAN details updated successfully");
			}
			else {
				logger.severe("NCM Snmp Schedule Received null value from getDevicesWithAssociatedSNMPProfile method");
			}
		}
		catch(Exception ex) {
			logger.log(Level.SEVERE, "NCM Snmp Schedule Error occurred while updating Device SysOID Mapping", ex);
		}
	}
	
	/**
	 * Returns the ids of NCMResource rows that have no NCMDeviceToSNMPMapping row. When none are
	 * found or the query throws, it returns null rather than an empty array, which is why callers
	 * test for null. The data set and connection are closed in finally either way.
	 */
	public long[] getDevicesWithoutSNMPProfile() {
		long[] arrayToReturn = null;
		List list = new ArrayList();
		SelectQuery sq = null;
		Criteria cri = null;
		Connection conn = null;
		RelationalAPI relApi = null;
		DataSet ds  = null;
		sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn( new Column("NCMResource","RESOURCEID"));
		sq.addSelectColumn( new Column("NCMDeviceToSNMPMapping","RESOURCEID"));
		sq.addJoin(new Join("NCMResource","NCMDeviceToSNMPMapping", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		// devices with no matching SNMP mapping row
		cri = new Criteria(new Column("NCMDeviceToSNMPMapping","RESOURCEID"), null, 0);		
		sq.setCriteria(cri);
		relApi = RelationalAPI.getInstance();
		conn = null;
		
		try {
			conn = relApi.getConnection();
			ds = relApi.executeQuery(sq, conn);
			if(ds != null) {
				while(ds.next()) {
					list.add(ds.getAsLong("RESOURCEID"));
				}
			}
			int size = list.size();
			if(size > 0) {
				arrayToReturn = new long[size];
				for(int i = 0; i < size; i++ ) {
					// Unboxes each Long that getAsLong added to the list.
					arrayToReturn[i] = (long) list.get(i);
				}
			}
		} catch (Exception e) {
			logger.severe("Error occurred while fetching list of devices that have SNMP association");
			e.printStackTrace();
		}
		finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return arrayToReturn;

	}

	
	/**
	 * Loads the Schedule row matched by name, together with its Calendar, Scheduled_Task and
	 * Task_Input rows joined on SCHEDULE_ID, as one DataObject that updateSNMPSchedule edits in
	 * place.
	 */
	private DataObject getScheduleDO(String scheduleStartName) throws Exception {

		final SelectQuery sq = new SelectQueryImpl(new Table("Schedule"));
		sq.addSelectColumn(new Column("Schedule", "*"));

		sq.addSelectColumn(new Column("Calendar", "*"));
		sq.addSelectColumn(new Column("Scheduled_Task", "*"));
		sq.addSelectColumn(new Column("Task_Input", "*"));

		sq.addJoin(new Join("Schedule", "Calendar", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" },
				2));
		sq.addJoin(new Join("Schedule", "Scheduled_Task", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" },
				2));
		sq.addJoin(new Join("Schedule", "Task_Input", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" },
				2));

		final Criteria cri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleStartName,
				10);
		sq.setCriteria(cri);
		return persistence.get(sq);
	}

	/**
	 * Disables the schedule, rewrites its calendar to run daily at hour:minutes expressed in
	 * minutes, pushes it to the scheduler, then enables it again. Any failure is logged and
	 * rethrown, and the schedule may be left disabled.
	 */
	public void updateSNMPSchedule(Long hour, Long minutes) throws Exception {

		try {
			DataObject scheduleDO = getScheduleDO("NCMSnmpScheduleUpdate");
			Row scheduleRow = scheduleDO.getRow("Schedule");
			Long scheduleID = (Long) scheduleRow.get("SCHEDULE_ID");
			ScheduleUtils.updateScheduleStatus(new long[] { scheduleID }, "DISABLE");
			Row calendarRow = scheduleDO.getRow("Calendar");
			Row scheduledWorkflowRow = scheduleDO.getRow("Scheduled_Task");
			calendarRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
			// Example: hour 2 and minutes 15 store TIME_OF_DAY 135 with the unit set to minutes.
			final Long timeInMins = getTimeInMinutes(hour, minutes);
			calendarRow.set("TIME_OF_DAY", timeInMins);
			calendarRow.set("UNIT_OF_TIME", "minutes");
			calendarRow.set("REPEAT_FREQUENCY", "daily");

			// Schedule mode 0 goes on the task row, which is staged with the calendar row so that
			// one persistence update stores both.
			scheduledWorkflowRow.set("SCHEDULE_MODE", new Integer(0));
			scheduleDO.updateRow(scheduledWorkflowRow);
			try {
				scheduleDO.updateRow(calendarRow);
				// The DataObject returned by the update is what the scheduler receives next.
				scheduleDO = persistence.update(scheduleDO);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "###Exception while updating calendar row : ", e);
				throw e;
			}
			final Scheduler sch = NCMTaskEngine.getInstance().getScheduler();
			sch.updateSchedule(scheduleDO);
			// Re-enabling runs only after the scheduler has accepted the new definition.
			ScheduleUtils.updateScheduleStatus(new long[] { scheduleID }, "ENABLE");

		} catch (Exception e) {
			logger.log(Level.SEVERE, "### Exception while updating snmp schedule settings : ", e);
			throw e;
		}
	}

	/**
	 * Converts hours and minutes to minutes since midnight; for example, 14 and 30 give 870. The
	 * arguments are not range-checked, and a null argument throws NullPointerException on
	 * unboxing.
	 */
	public Long getTimeInMinutes(Long hours, Long minutes) {
		Long timeInMins = null;
		timeInMins = hours * 60 + minutes;
		return timeInMins;
	}

}
