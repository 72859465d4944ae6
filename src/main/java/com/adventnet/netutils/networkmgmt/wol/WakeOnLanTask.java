/*
 * Runs a scheduled Wake-on-LAN job for a group task. doTask starts a Worker thread, and the worker
 * calls doWork. doWork reads the task's packet type and wait interval, builds a SQL query for the
 * task's resources, and sets resource and group status to 5. It then calls wakeUpData, which hands
 * each IP and MAC to WakeOnLan.wakeUP, waits the interval, checks each host with getSysstatus and
 * records the result through updateResult. Afterwards the group is set to 1 and any resource still
 * at 5 is set to 0. The logger is created lazily by getLogger and shared by both threads.
 */
package com.adventnet.netutils.networkmgmt.wol;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.fw.util.IDCValidator;
import com.adventnet.netutils.fw.util.SchedulerTask;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

/**
 * This class is to give schedule for the selected computers for specific time
 * 
 */
public class WakeOnLanTask extends SchedulerTask {

	/**
	 * Set on the first getLogger call. doTask calls getLogger before it starts a Worker, so the
	 * direct use of this field in Worker.run's catch block finds it already set.
	 */
	private Logger logger;

	/**
	 * This method is executed when the scheduler task executes . This method is
	 * to call the doWork() method which performs the main task of the scheduler.
	 * 
	 */

	public void doTask() throws Exception {
		try {
			// When this check is true, the task returns without reading the database or starting a
			// thread.
			boolean isIDC_Ext = IDCValidator.isIDC_Ext();
			
			if (isIDC_Ext) {
				return;
			}
			
			// The tool name serves as the task id. getTaskDetails matches it against
			// GroupTaskName.TASK_ID, and doWork parses it as an int when no configuration row
			// exists.
			String groupTaskId = getToolName();
			getLogger().log(Level.WARNING,"WakeOnLanTask : executeTask (doTask ): called with taskId -->"+groupTaskId);
			// The Worker constructor starts its own thread, so doTask returns at once. Exceptions
			// from doWork are logged on that thread and never reach the scheduler.
			new Worker(groupTaskId);
		}catch (Exception e) {
			getLogger().log(Level.WARNING,"WakeOnLanTask : executeTask (doTask ): Exception while executing scheduled task in WakeOnLan",e);
		}
	}
	
	// Runs the scheduled work on its own thread
	class Worker implements Runnable{

		String groupTaskId = null;
		Thread t;
		public Worker(String groupTaskId){
			
			this.groupTaskId = groupTaskId;
			// The thread is started inside the constructor, so run may begin before the
			// constructor has returned to doTask.
			t = new Thread(this,"WOL_Schedule_Thread");
			t.start();
		}
		public void run() {
			try {
				System.out.println("Alex  "+groupTaskId);
				doWork(groupTaskId);
				getLogger().log(Level.WARNING,"WakeOnLanTask : executeTask (doTask ): End");

			}catch (Exception e) {
				// This uses the field directly rather than getLogger. It relies on doTask having
				// already set the field.
				logger.log(Level.WARNING,"WakeOnLanTask : executeTask (doTask ): Exception while executing scheduled task in WakeOnLan",e);
			}
		}
	}

	/**
	 * This method is to call the other nessacery methods to complete the task on
	 * hand. This method is called from the worker thread.
	 */

	public void doWork(String taskid) throws Exception {
		getLogger().log(Level.WARNING,"WakeOnLanTask : doWork :called with taskID -->"+taskid);

		String ip = null;
		String mac = null;
		String subnetAdd = null;
		String resID = null;
		boolean packetType = false;
		int timeIntravel = 3;
		String query = null;
		try{
			Criteria c1 = null;
			// getTaskDetails returns null when no WOLConfig row matches or when the query fails.
			// The else branch then falls back to parsing the raw id, using unicast and a 3-minute
			// wait.
			Hashtable taskDetails = getTaskDetails(taskid);
			int taskID = 0;
			if(taskDetails != null){
				// Values are turned into strings by concatenation. A missing value becomes "null",
				// parseInt throws, and the catch at the end of doWork stops the whole run.
				taskID = Integer.parseInt(taskDetails.get("TASK_ID")+"");
				packetType = Boolean.parseBoolean(taskDetails.get("PACKET_TYPE")+"");
				timeIntravel = Integer.parseInt(taskDetails.get("TIME_INTERVAL")+"");
			}
			else{
				taskID = Integer.parseInt(taskid);
				packetType = false;
				timeIntravel = 3; /* 3 minutes */
			}

			// This can return null if building the SQL fails. In that case wakeUpData receives a
			// null query string.
			query  = getWakeUpResource(taskID);
			Criteria criteria = getUpdateCriteria(taskID);
			// Statuses are written in a fixed order: resources and group go to 5 before any packet
			// is sent, and the group goes to 1 after wakeUpData returns. For example, with
			// resources 11 and 12 in task 7, if only 11 gets a result written, 12 is still at 5
			// and is reset to 0 on the next statements.
			statusChange(criteria,"WOLTaskResource","5");
			c1 = new Criteria(new Column("GroupTaskName","TASK_ID"),taskID,0);
			statusChange(c1,"GroupTaskName","5");
			getLogger().log(Level.WARNING,"WakeOnLanTask : doWork  Method : wakeupscheduler  start");
			wakeUpData(query,packetType,timeIntravel,taskID);
			statusChange(c1,"GroupTaskName","1");
			Criteria criteria1 = new Criteria(new Column("WOLTaskResource","TASK_ID"),taskID,0);
			criteria1 = criteria1.and(new Criteria(new Column("WOLTaskResource","STATUS"),"5",0));
			statusChange( criteria1,"WOLTaskResource","0");
			getLogger().log(Level.WARNING,"WakeOnLanTask : doWork  Method : wakeupscheduler  End");
		}catch (Exception e){
			getLogger().log(Level.WARNING,"WakeOnLanTask : doWork : Exception from  doWork",e);
		}
	}

	/**
	 * This method is to give criteria for update
	 * 
	 * @param taskID
	 * @return
	 */
	private Criteria getUpdateCriteria(int taskID) {
		
		getLogger().log(Level.WARNING,"WakeOnLanTask : getUpdateCriteria  Method : called");
		// Matches every WOLTaskResource row of the task. statusChange uses it to mark them all
		// together.
		Criteria c1 = new Criteria(new Column("WOLTaskResource","TASK_ID"),taskID,0);
		getLogger().log(Level.WARNING,"WakeOnLanTask : getUpdateCriteria  Method : End");
		return c1;
	}

	/**
	 * This method builds the task criteria for the wake up resources
	 * @param taskid
	 * @return select sql query of the task's resources
	 */
	private String getWakeUpResource(int taskid) {
		try{
			// Converts the id into an Integer and delegates to the public overload, using
			// WOLTaskResource.RESOURCEID as the join column.
			Criteria taskCri = new Criteria(new Column("WOLTaskResource","TASK_ID"),new Integer(taskid),0);
			return getWakeUpResource(taskCri, "WOLTaskResource", "RESOURCEID");
		}catch (Exception e) {
			getLogger().log(Level.WARNING,"WakeOnLanTask : getWakeUpResource : Exception from  getWakeUpResource",e);
		}
		return null;
	}


	/**
	 * This method is to get the task details from the DB
	 * 
	 * @param taskID
	 * @return hashtable of task details
	 */
	private Hashtable getTaskDetails(String taskID)  {
		
		getLogger().log(Level.WARNING,"WakeOnLanTask : getTaskDetails  Method : called with taskID -->"+taskID);
		DataObject dataobj = null;
		Hashtable taskProperties = new Hashtable();
		try
		{
			// c1 is the join condition between WOLConfig and GroupTaskName on TASK_ID. c2 filters
			// on the id passed in as a string.
			Criteria c1 = new Criteria(new Column("WOLConfig","TASK_ID"),new Column("GroupTaskName","TASK_ID"),0);
			Criteria c2 = new Criteria(new Column("GroupTaskName","TASK_ID"),taskID,0);
			SelectQuery query = new SelectQueryImpl(new Table("WOLConfig"));
			query.addSelectColumn(new Column(null,"*"));
			query.addJoin(new Join("WOLConfig","GroupTaskName",c1,2));
			query.setCriteria(c2);
			String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
			getLogger().log(Level.INFO,"WakeOnLanTask : getTaskDetails  Method : actualSQL String  --> {0}",actualSQL);
			dataobj =DataAccess.get(query);
			getLogger().log(Level.INFO,"WakeOnLanTask : getTaskDetails  Method : dataobj  -->"+dataobj);
			// Only the single row returned by getRow is read, so at most one configuration is used
			// per task.
			if(dataobj.getRow("WOLConfig") != null){
				Row r = dataobj.getRow("WOLConfig");
				taskProperties.put("TASK_ID",r.getOriginalValue("TASK_ID"));			
				taskProperties.put("PACKET_TYPE",r.getOriginalValue("PACKET_TYPE"));
				// TIME_INTERVAL is read by column position 2 rather than by name. Its value
				// therefore depends on the column order of the WOLConfig row.
				taskProperties.put("TIME_INTERVAL",r.getOriginalValue(2));
				System.out.println(RelationalAPI.getInstance().getSelectSQL(query));
				// The group's last scan time is stamped while the details are being read, before
				// any packet is sent.
				updateTaskScanTime(Integer.parseInt(r.getOriginalValue("TASK_ID").toString()));
				getLogger().log(Level.WARNING,"WakeOnLanTask : getTaskDetails  Method : End");
				return taskProperties;
			}
			else{
				getLogger().log(Level.WARNING,"WakeOnLanTask : getTaskDetails  Method : dataobj is null for this taskid  -->"+taskID+"Check it ");
			}
		}
		catch(Exception e)
		{
			getLogger().log(Level.WARNING,"WakeOnLanTask : getTaskDetails : Exception from  getTaskDetails",e);
		}
		return null;
	}

	/**
	 * This method is to update the result from powerup
	 * @param taskID
	 * @param resID
	 * @param status
	 * @param packetType
	 */
	private void updateResult(int taskID, int resID, int status,boolean packetType) {
		
		getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult  Method : called with taskID -->"+taskID);
		try
		{
			// A taskID of 0 selects the run-now path, which writes to WakeUpNow. Any other id
			// updates the matching WOLTaskResource row.
			if(taskID != 0){
				getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult  Method : WakeUpScheduled  Update");
				Persistence persistence = (Persistence)BeanUtil.lookup("Persistence");
				SelectQuery query = new SelectQueryImpl(new Table("WOLTaskResource"));
				Criteria c1 = new Criteria(new Column("WOLTaskResource","TASK_ID"),taskID,0);
				// TASK_ID and RESOURCEID together pick out one resource row of the scheduled task.
				Criteria criteria = c1.and(new Criteria(new Column("WOLTaskResource","RESOURCEID"),resID,0));
				if(criteria != null){
					query.setCriteria(criteria);
				}
				query.addSelectColumn(new Column(null,"*"));
				String strQuery  = RelationalAPI.getInstance().getSelectSQL(query);
				System.out.print(strQuery);
				DataObject data = DataAccess.get(query);
				if(data!= null && data.size("WOLTaskResource") >0){
					Row updateRow = data.getRow("WOLTaskResource");
					updateRow.set("STATUS",status);
					String remarks = "Successfully powered up.";
					// Status 0 produces a failure remark and any other status a success remark.
					// The packet type chooses between "Broadcast" and "Unicast". For example,
					// status 1 with packetType false gives "Unicast Success.", so the initial
					// remark is always replaced.
					if(status == 0){
						remarks = (packetType)?"Broadcast Failed.":"Unicast Failed.";
					}
					else{
						remarks = (packetType)?"Broadcast Success.":"Unicast Success.";
					}
					getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult  Method : remarks -->"+remarks);
					updateRow.set("REMARKS",remarks);
					data.updateRow(updateRow);
				}
				persistence.update(data);
			}
			else{
				getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult  Method : WakeUpNow  Update resourceid -->"+resID+"Status -->"+status);
				UpdateQuery updateQuery = new UpdateQueryImpl("WakeUpNow");		
				updateQuery.setUpdateColumn("STATUS",status);
				// The run-now path stores a full Timestamp together with the status.
				updateQuery.setUpdateColumn("LAST_SCAN_TIME",new Timestamp(System.currentTimeMillis()));
				Criteria criteria = new Criteria(new Column("WakeUpNow","RESOURCEID"),resID,0);
				updateQuery.setCriteria(criteria);
				DataAccess.update(updateQuery);
			}
			getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult  Method : End");
		}catch (Exception e) {
			getLogger().log(Level.WARNING,"WakeOnLanTask : updateResult : Exception from  updateResult",e);
		}
	}

	/**
	 * This method is to updateTaskScanTime after complete the task
	 * @param taskid
	 */
	private void updateTaskScanTime(int taskid) {
		getLogger().log(Level.WARNING,"WakeOnLanTask : updateTaskScanTime  Method : called with taskID -->"+taskid);
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("Persistence");
			SelectQuery query = new SelectQueryImpl(new Table("GroupTaskName"));
			Criteria c1 = new Criteria(new Column("GroupTaskName","TASK_ID"),taskid,0);
			query.addSelectColumn(new Column(null,"*"));
			query.setCriteria(c1);
			DataObject dataobj = DataAccess.get(query);
			if(dataobj!= null && dataobj.size("GroupTaskName") >0){
				Row updateRow = dataobj.getRow("GroupTaskName");
				// A java.sql.Date is written here, whereas the WakeUpNow path writes a Timestamp.
				updateRow.set("LAST_SCAN_TIME", new Date(System.currentTimeMillis()));
				dataobj.updateRow(updateRow);
			}
			persistence.update(dataobj);	
			getLogger().log(Level.WARNING,"WakeOnLanTask : updateTaskScanTime  Method : end");
		}catch (Exception e) {
			getLogger().log(Level.WARNING,"WakeOnLanTask : updateTaskScanTime : Exception from  updateTaskScanTime",e);
		}
	}



	/**
	 * This method is to get the wakeUP resource
	 * @param c3 - criteria
	 * @param tablename
	 * @param resourceid
	 * @return select sql query 
	 */

	public String getWakeUpResource(Criteria c3, String tablename, String resourceid){
		getLogger().log(Level.WARNING,"WakeOnLanTask : getWakeUpResource  Method : called with tablename -->"+tablename+"resourceid -->"+resourceid);
		DataObject dataobj = null;
		try
		{
			// Ties each IP resource to a SubNetwork row by comparing its ADDRINLONG with
			// HOSTIPSTART and HOSTIPEND. The subnet mask can then be read in the same query.
			Criteria c1 = new Criteria(new Column("IPResources","ADDRINLONG"),new Column("SubNetwork","HOSTIPSTART"),4).and(new Column("IPResources","ADDRINLONG"),new Column("SubNetwork","HOSTIPEND"),6);
			Criteria c2 = new Criteria(new Column("IPResources","RESOURCEID"),new Column(tablename,resourceid),0);
			SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
			// The order of the selected columns matters: wakeUpData reads index 0 as the resource
			// id, 1 as the IP, 2 as the MAC and 3 as the subnet mask.
			query.addSelectColumn(new Column("IPResources","RESOURCEID"));
			query.addSelectColumn(new Column("IPResources","IPADDRESS"));
			query.addSelectColumn(new Column("IPResources","MACADDRESS"));
			query.addSelectColumn(new Column("SubNetwork","SUBNETMASKADDRESS"));
			query.addJoin(new Join("IPResources","SubNetwork",c1,1));
			query.addJoin(new Join("IPResources",tablename,c2,2));
			query.setCriteria(c3);
			// Only the SQL text is built here and returned. wakeUpData runs it later through
			// SQLQueryAPI.getAsTableModel.
			String sqlQuery = RelationalAPI.getInstance().getSelectSQL(query);
			getLogger().log(Level.INFO,"WakeOnLanTask : getWakeUpResource  Method : return  sqlQuery -->"+sqlQuery);
			return sqlQuery;
		}catch (Exception e){
			getLogger().log(Level.WARNING,"WakeOnLanTask : getWakeUpResource : Exception from  getWakeUpResource",e);
		}
		return null;
	}

	/**
	 * This method is to change the status 
	 * @param criteria
	 * @param tableName
	 * @param changeValue
	 */
	public  void statusChange(Criteria criteria,String tableName,String changeValue)
	{
		try {
			getLogger().log(Level.WARNING,"WakeOnLanTask : statuChange 4 parameter Method: called with tableName --->"+" "+tableName + " changeValue -->"+" "+changeValue);
			UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
			System.out.println("tableName----->"+tableName);
			// changeValue is parsed as an int. A non-numeric value throws, the exception is caught
			// below, and no row is updated.
			updateQuery.setUpdateColumn("STATUS",Integer.parseInt(changeValue));
			System.out.println("changeValue----->"+changeValue);
			updateQuery.setCriteria(criteria);
			DataAccess.update(updateQuery);
			System.out.println("End successfully");
			getLogger().log(Level.WARNING,"WakeOnLanTask : statuChange 4 parameter Method : End");
		}
		catch (Exception e)
		{
			getLogger().log(Level.WARNING,"WakeOnLanTask : statuChange 4 parameter Method  : Exception from  statuChange",e);
		}   	       	
	}


	/**
	 * This method is to start the wake up for selected computers based on 
	 * Unicasting /Broadcasting and update the result in DB.
	 * 
	 * @param query
	 * @param packetType
	 * @param timeIntravel
	 */
	public void wakeUpData(String query,boolean packetType,int timeIntravel,int taskID){

		getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : called with taskID -->"+taskID);
		TableModel tm;
		// This object is local and serves only as the monitor for the timed wait. No other code
		// can notify it, so the wait normally lasts the full interval.
		Object obj = new Object();
		String ip = null;
		String mac = null;
		String subnetAdd = null;
		String resID = null;
		WakeOnLan wol = new WakeOnLan();
		try {
			tm = SQLQueryAPI.getAsTableModel(query, null);
			getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : total num of computer to wakeUP  -->"+tm.getRowCount());
			for(int rowCount = 0;rowCount < tm.getRowCount();rowCount++){
				resID = (tm.getValueAt(rowCount,0)+"").trim();
				ip = (tm.getValueAt(rowCount,1)+"").trim();
				mac = (tm.getValueAt(rowCount,2)+"").trim();
				// subnetAdd is filled only for broadcast. For unicast it stays null when passed to
				// wakeUP.
				if(packetType){
					subnetAdd = (tm.getValueAt(rowCount,3)+"").trim();
				}
				wol.wakeUP(ip,mac,subnetAdd,packetType,timeIntravel);
			}

			synchronized (obj) {
				getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : Waiting for"+timeIntravel+"Minutes");
				// The interval is converted from minutes to milliseconds. For example,
				// timeIntravel 3 gives 3 * 60 * 1000 = 180000 ms.
				obj.wait(timeIntravel * 60 * 1000);
			}
			getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : Waiting time over & start to ping");
			// The second pass reads the same table model rows, so each resource sent a packet is
			// checked once.
			for(int rowCount = 0;rowCount < tm.getRowCount();rowCount++){

				resID = (tm.getValueAt(rowCount,0)+"").trim();
				ip = (tm.getValueAt(rowCount,1)+"").trim();
				int result = wol.getSysstatus(ip);
				// The getSysstatus result is stored as the status. A resource id that is not
				// numeric throws and ends the loop, leaving the remaining rows at status 5 until
				// doWork resets them.
				updateResult(taskID,Integer.parseInt(resID),result,packetType);				
				System.out.println("Result :"+result);
			}
			getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : ping over");
			getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData  Method : End");
		}catch (Exception e) {
			getLogger().log(Level.WARNING,"WakeOnLanTask : wakeUpData : Exception from  wakeUpData",e);
		}
	}
	/**
	 * Not synchronized. If the scheduler thread and the worker race here, both simply get the
	 * logger registered under the class name.
	 */
	private Logger getLogger() {
		if (logger == null) {
			logger = Logger.getLogger(WakeOnLanTask.class.getName());
		}
		return logger;
	}
}
