/*
 * Reads and updates the scheduling setup of tools stored in persistence tables.
 * modifyScheduledConfig takes a request, creates the tool's schedule through SchedulerUtil, then
 * calls updateRecurrenceDetails. That method sets the scheduled task's admin status and
 * skip-missed flag and writes the recurrence type and details into OputilsScheduler.
 * getToolsForScheduler builds one vector per tool from a multi-table fetch, and getToolDetails
 * picks one of those vectors by tool ID.
 */
package com.adventnet.netutils.fw.scheduler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.util.SchedulerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.QueryConstructor;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class WESchedulerBean{

/**
 * Last list returned by getToolsForScheduler; each getToolDetails call overwrites it.
 */
private Vector tools;
private static Logger logger =Logger.getLogger(WESchedulerBean.class.getName());

public WESchedulerBean(){
}

public void modifyScheduledConfig(HttpServletRequest request,String toolName){
		String groupName = request.getParameter("GROUP_NAME");
		// Falls back to GROUP_NAME_NEW when GROUP_NAME is missing; a group name containing
		// "Default IPv6 Task" switches the tool to the IPv6 address manager.
		if(!IPAMAPIUtil.isNotNull(groupName)){
			groupName = request.getParameter("GROUP_NAME_NEW");
		}
		if((groupName!=null) &&(groupName.indexOf("Default IPv6 Task")!=-1)){
			toolName = "IPADDRESS_MANAGER_IPV6";
		}
		logger.log(Level.WARNING,"In processRequest : actionFrom - Schedule, tool - {0}", new Object[]{toolName});

		HashMap data = SchedulerUtil.getInstance().getRecurrenceProperties(request);
		String adminStatus = request.getParameter("adminStatus");

		// The schedule must exist before updateRecurrenceDetails runs, because that method only
		// changes rows it finds by schedule name.
		SchedulerUtil.getInstance().createSchedule(toolName,data);
		// 1 makes the task skip missed schedules; updateRecurrenceDetail passes 0 instead.
		int pastSchedule = 1;
		updateRecurrenceDetails(toolName, data, adminStatus,pastSchedule);
}
public HashMap<String,String> getToolToDisplay(){
    // Builds a new map on each call, so callers may change it freely.
    HashMap toolMap = new HashMap();
    toolMap.put("ROUTER","opu.tools.ROUTERS");
    toolMap.put("CONFIGFILEVIEWER","opu.cisco.CONFIG_FILE_VIEWER");
    toolMap.put("DHCP_SCOPE_MONITOR","opu.tools.DHCP_SCOPE_MONITOR");
    return toolMap;
}

public Vector getToolDetails(String name){
 tools = getToolsForScheduler();
 Vector toolVec = new Vector();
 // Null means getToolsForScheduler hit an exception; that case and an unknown name both return an
 // empty vector.
 if( tools == null ){
   return toolVec;
 }
 Enumeration elements = tools.elements();
 while( elements.hasMoreElements() ){
   Vector vec = (Vector)elements.nextElement();
   // Element 0 of each entry is the tool's WFTOOL_ID, compared ignoring case.
   if( vec.get(0).toString().equalsIgnoreCase(name) ){
          toolVec = vec;
          break;
   }
 }
  return toolVec;
}





 public Vector getToolsForScheduler(){
        try{
      DataObject dataObject = getSchedulerDO();

      Iterator iterator = dataObject.getRows("OpUtilsToolToTask",(Criteria)null);
      Vector toolVec = new Vector();

      SelectQuery selectquery = new SelectQueryImpl(new Table("SchedulerType"));
      selectquery.addSelectColumn(new Column(null, "*"));
      // All SchedulerType rows are loaded once and searched in memory for each tool's TYPE, so
      // toolType stays null when no row matches.
      DataObject data = DataAccess.get(selectquery);
      while( iterator.hasNext() ){
        Vector vec = new Vector();
        Row toolRow = (Row)iterator.next();
        String tool = (String)toolRow.get("WFTOOL_ID");
        String toolName = (String)toolRow.get("TOOLNAME");
        Integer toolType = null;
        Criteria typeCriteria = new Criteria( new Column("SchedulerType","TYPE"),toolRow.get("TYPE"),QueryConstants.EQUAL);
        Row schTypeRow = data.getRow("SchedulerType", typeCriteria);
        if( schTypeRow != null ){
           toolType = (Integer)schTypeRow.get("TYPE_ID");
        }
        // The tool's schedule is looked up by a schedule name equal to its WFTOOL_ID; with no
        // match the tool is marked Disabled and its recurrence fields stay empty.
        Criteria crit = new Criteria( new Column("Schedule","SCHEDULE_NAME"),new String(""+toolRow.get("WFTOOL_ID")),QueryConstants.EQUAL );
        Row schRow = dataObject.getRow("Scheduled_Task",crit);
        String status = "";
        String recurType="";
        String recurDetails="";
        if( schRow != null ){

           Integer adminStatus = (Integer)schRow.get("ADMIN_STATUS");
           // ADMIN_STATUS 3 reads as Enabled and 4 as Disabled, the same codes
           // getAdminStatusIntValue writes; any other value leaves the status empty.
           if(adminStatus.intValue() == 3){
             status = "Enabled";
           }else if(adminStatus.intValue() == 4){
             status = "Disabled";
           }

            Criteria c3 = new Criteria( new Column("Schedule","SCHEDULE_ID"),schRow.get("SCHEDULE_ID"),QueryConstants.EQUAL);
            Row ouScheduler = dataObject.getRow("OputilsScheduler",c3);
            if(ouScheduler != null){
             recurType = (String)ouScheduler.get("RECURRENCE_TYPE");
             recurDetails = (String)ouScheduler.get("RECURRENCE_DETAILS");
            }
         }else{
          status = "Disabled";
        }
        // Entries are read by position: tool ID, status, recurrence type, recurrence details, type
        // ID and tool name, then time period and unit only when a Periodic row exists, so each
        // entry has six or eight elements.
        vec.add(tool);
        vec.add(status);
        vec.add(recurType);
  	vec.add(recurDetails);
        vec.add(toolType);
        vec.add(toolName);
        if( schRow != null ){
            Criteria c4 = new Criteria( new Column("Periodic","SCHEDULE_ID"),schRow.get("SCHEDULE_ID"),QueryConstants.EQUAL);
           Row periodicRow = dataObject.getRow("Periodic",c4);
           if(periodicRow != null){
             vec.add(""+periodicRow.get("TIME_PERIOD"));
             vec.add(""+periodicRow.get("UNIT_OF_TIME"));
           }
        }

        toolVec.add(vec);
      }

    return toolVec;
 }catch(Exception exp){
    exp.printStackTrace();
  }
 return null;

 }


public void  updateRecurrenceDetails(String toolName,HashMap data,String adminStatus,int pastSchedule){
        try{
    logger.log(Level.INFO,"In updateRecurrenceDetails : tool - {0}, adminStatus - {1}", new Object[]{toolName, adminStatus});
    Persistence persistence = (Persistence)BeanUtil.lookup("Persistence");
    SelectQuery selectquery = new SelectQueryImpl(new Table("Schedule"));
    selectquery.addSelectColumn(new Column(null, "*"));
    // Every Schedule row is fetched, and the one whose name equals the tool name is picked in
    // memory.
    DataObject schDataObject = DataAccess.get(selectquery);
    Criteria criteria = new Criteria( new Column("Schedule","SCHEDULE_NAME"),toolName,QueryConstants.EQUAL);
    Row schRow = schDataObject.getRow("Schedule", criteria);
    if( schRow != null ){
    selectquery = new SelectQueryImpl(new Table("Scheduled_Task"));
    selectquery.addSelectColumn(new Column(null, "*"));
    DataObject schWFDataObject = DataAccess.get(selectquery);
  Criteria criteria1 = new Criteria( new Column("Scheduled_Task","SCHEDULE_ID"),schRow.get("SCHEDULE_ID"),QueryConstants.EQUAL);
    Row schWFRow = schWFDataObject.getRow("Scheduled_Task",criteria1);
    if( schWFRow != null ){
        schWFRow.set("ADMIN_STATUS",getAdminStatusIntValue(adminStatus));
        boolean skippedmissedSch = true;
        // Only 0 turns skipping off; any other value, such as 1 from modifyScheduledConfig, skips
        // missed runs.
        if(pastSchedule == 0){
        	skippedmissedSch = false;
        }
        schWFRow.set("SKIP_MISSED_SCHEDULE",Boolean.valueOf(skippedmissedSch));
	
	//task completion time is 30 mins for network monitor and router
	if(toolName.equals("NETWORK_MONITOR") || toolName.equals("ROUTER")){
		schWFRow.set("TRANSACTION_TIME",new Integer(1800)); 
	}
        schWFDataObject.updateRow(schWFRow);
        // Writes back only the task row changed above.
        persistence.update(schWFDataObject);


  }
   }

    // Recurrence is saved only when a schedule exists for the tool; the new row is keyed by
    // SCHEDULE_ID and filled from the SCHEDULE_TYPE and RECURRENCE_DETAILS entries of data.
    if(data != null && schRow != null){
      String recur_type = (String)data.get("SCHEDULE_TYPE");
      String recur_details = (String)data.get("RECURRENCE_DETAILS");

      DataObject schedule = persistence.constructDataObject();
      Row ouScheduler  = new Row("OputilsScheduler");
      ouScheduler.set("SCHEDULE_ID",schRow.get("SCHEDULE_ID"));
      ouScheduler.set("RECURRENCE_TYPE",recur_type);
      ouScheduler.set("RECURRENCE_DETAILS",recur_details);
      schedule.addRow(ouScheduler);

      persistence.update(schedule);
    } }catch(Exception e){
        // Any exception, including a null adminStatus reaching getAdminStatusIntValue, is logged
        // at FINE and ends the method, so a failure in the task update also skips the recurrence
        // write.
        logger.log(Level.FINE,"In updateRecurrenceDetails : Exception occured : {0}",new Object[]{e});
        e.printStackTrace();
    }
  }

  /**
   * Passes 0 for pastSchedule, so missed schedules are kept.
   */
  public void  updateRecurrenceDetail(String toolName,HashMap data,String adminStatus){
        updateRecurrenceDetails(toolName, data, adminStatus, 0);
    }


private DataObject getSchedulerDO() throws Exception{
 ArrayList parentList = new ArrayList();
 parentList.add("OpUtilsToolToTask");
 parentList.add("TaskEngine_Task");
 parentList.add("Schedule");
 parentList.add("Periodic");
 parentList.add("Scheduled_Task");
 parentList.add("Calendar");
 parentList.add("OputilsScheduler");
parentList.add("Task_Input");

 ArrayList list = new ArrayList();
 list.add("Schedule");
 list.add("Periodic");
 list.add("Scheduled_Task");
 list.add("Calendar");
 list.add("Task_Input");
 list.add("OputilsScheduler");
 // Fetches only tool-to-task rows with a non-null TOOL_ID, along with their linked schedule, task
 // and recurrence rows.
 Criteria c1 = new Criteria(new Column("OpUtilsToolToTask", "TOOL_ID"), null, QueryConstants.NOT_EQUAL);
 SelectQuery sq = QueryConstructor.get(parentList,list,c1);
 return DataAccess.get(sq);
}
 private Integer getAdminStatusIntValue(String adminStatus){
  int value = 3;
  // Any value other than "Disabled" maps to 3, so an unknown string enables the task.
  if(adminStatus.equals("Disabled")){
    value = 4;
  }
  return new Integer(value);
}

}
