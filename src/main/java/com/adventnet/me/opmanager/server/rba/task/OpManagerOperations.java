/*
 * Runs one run-book task against a device, choosing the action from the numeric TASK_TYPE
 * property: entering or leaving maintenance, rediscovery, a status poll, ping, traceroute, DNS
 * lookup or alarm suppression. Each branch records its outcome by passing a TaskLog to
 * result.addLog, and the failure paths pass 1 or 2 as the extra code. When a branch replaces or
 * reloads the task's device and that device has the same name as the task input's device, the
 * input's device is updated too, so later steps see the current object. Traceroute output is
 * parsed line by line against a Windows or non-Windows hop pattern.
 */
package com.adventnet.me.opmanager.server.rba.task;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.rba.RBExecutionResult;
import com.adventnet.me.opmanager.server.rba.RunBookTask;
import com.adventnet.me.opmanager.server.rba.RunBookUtil;
import com.adventnet.me.opmanager.server.rba.TaskInput;
import com.adventnet.me.opmanager.server.rba.TaskLog;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.DiscoverySettingsApi;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>OpManagerOperations</code> class contains the most of the operations like Enter/Exit Maintenance,
 * Rediscover and so on
 */

public class OpManagerOperations extends AbstractExecution {

	/**
	 * Codes compared with the TASK_TYPE property in executeTask; any other value falls through to
	 * return 0 and writes no log.
	 */
	public static final int ENTER_MAINTENANCE = 1;
	public static final int EXIT_MAINTENANCE = 2;
	public static final int REDISCOVER = 3;
	public static final int CHECK_DEVICE_STATUS = 4;
	public static final int PING_DEVICE = 5;
	public static final int TRACE_ROUTE = 6;
	public static final int DNS_LOOKUP = 7;
	public static final int ALARM_SUPPRESS = 8;
	
	private TopoAPI tApi = NmsWrapperUtil.getTopoAPI();
	
	/**
	 * A Windows hop line must start with a hop number from 1 to 30, followed by three round-trip
	 * columns that are each a time in ms or an asterisk. Groups 1 to 3 capture these columns, and
	 * the trailing host text is ignored.
	 */
	private String windows_pattern = "(?:[1-9]|[12]\\d|30)(\\s+<?\\d*.\\d*\\sms|\\*)(\\s+<?\\d*.\\d*\\sms|\\*)(\\s+<?\\d*.\\d*\\sms|\\*)(?:.*)";
	/**
	 * A non-Windows hop line starts with a hop number from 1 to 30, and its last three round-trip
	 * columns are captured in groups 1 to 3 after any host text.
	 */
	private String linux_pattern = "(?:[1-9]|[12]\\d|30)(?:.*)(\\s+\\d*.\\d*\\sms|\\*)(\\s+\\d*.\\d*\\sms|\\*)(\\s+\\d*.\\d*\\sms|\\*)";	

	@Override
	public int executeTask(RunBookTask rbTask, TaskInput taskInput, RBExecutionResult result) {
		// get the task type
		OpManagerLogger.RBA_OUT.log(MessageFormat.format("OpManagerOperations executeTask called for the task {0}, " +
				"task input is {1}",rbTask, taskInput),4);
		// Integer.parseInt throws NumberFormatException when TASK_TYPE is missing or not numeric,
		// and nothing in this method catches it.
		switch (Integer.parseInt(rbTask.definition.additionalProp.getProperty("TASK_TYPE"))) {
			case ENTER_MAINTENANCE:
				return setToMaintenance(rbTask,taskInput,result,false);
			case EXIT_MAINTENANCE:
				return setToMaintenance(rbTask,taskInput,result,true);
			case REDISCOVER:
				// The input's device is replaced only when rediscovery cleared and returned a new
				// object, and only if the task's device has the same name as the input's.
				DiscoverySettingsApi.RediscoverResult reResult = DiscoverySettingsApi.getHandle().rediscoverNow(rbTask.devObj);
				if(reResult.status == CLEAR_STATUS) {
					if(reResult.newObj != null) {
						//update the devObj with new object
						if(rbTask.devObj.getName().equals(taskInput.devObj.getName())){
							taskInput.devObj = reResult.newObj;
						}
					}
				}		
				// The extra code is 0 when the status is CLEAR_STATUS and 1 otherwise.
				return result.addLog(rbTask, new TaskLog(reResult.status, reResult.message),
						(reResult.status == CLEAR_STATUS) ? 0 : 1);
		case CHECK_DEVICE_STATUS:
			rbTask.devObj.pollStatus();
			// The device object is reloaded after polling, so the state check below reads the
			// refreshed object and not the one held before the poll.
			rbTask.reloadDeviceObject();
			if(rbTask.devObj.getName().equals(taskInput.devObj.getName())){
				taskInput.reloadDeviceObject();
			}
			// Only state 1 counts as up; every other state is reported as down with code 2.
			if (rbTask.devObj.getState() == 1) {
				return result.addLog(rbTask, new TaskLog(CLEAR_STATUS, NmsUtil.GetString("webclient.general.deviceup")));
			} else {
				return result.addLog(rbTask, new TaskLog(ERROR_STATUS, NmsUtil.GetString("webclient.general.devicedown")),
						2);
			}
		case PING_DEVICE:
			return pingDevice(rbTask, taskInput, result);

		case TRACE_ROUTE: {
			Properties traceRouteProp = rbTask.additionalProp;
			Properties traceRouteResult = OpManagerPing.traceRoute(rbTask.devObj,
														   traceRouteProp.getProperty("maxHops").toString(),
														   traceRouteProp.getProperty("timeout"));
			//Add traceroute command used
			result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.traceroute.command"), traceRouteResult.getProperty("command"))));
			
			//Analyse the result
			String output=traceRouteResult.getProperty("output");
			if(!isTraceRouteSuccess(output)) {
				return result.addLog(rbTask, new TaskLog(ERROR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.traceroute.failed"), output)), 2);					
			}
			else {
				return result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.traceroute.success"), output)));					
			}
		}

		case DNS_LOOKUP: {
			OpManagerObject dObj = rbTask.devObj;
			Properties resultProp = OpManagerPing.resolveDNS(dObj);
			result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.dnslookup.command"), resultProp.getProperty("command"))));
			
			String output=resultProp.getProperty("output");
			
			// The lookup counts as successful only if the output contains "Name:"; otherwise it is
			// logged as an error with code 2.
			if(output.indexOf("Name:") != -1) {
				return result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.dnslookup.success"), output)));					
			}		
			
			return result.addLog(rbTask, new TaskLog(ERROR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.tasks.dnslookup.failed"), output)), 2);
		}
		
		case ALARM_SUPPRESS:
			return configureSuppressAlarm(rbTask, taskInput, result);

		}

		return 0;
	}

	private int configureSuppressAlarm(RunBookTask rbTask, TaskInput taskInput, RBExecutionResult result) {
		try{
			Properties suppressProperties = rbTask.additionalProp;
			String deviceName = suppressProperties.getProperty("deviceName");
			// When no deviceName is configured, the task's own device name is used.
			if(deviceName == null) {
				deviceName=rbTask.devObj.getName();
			}
			String suppressInterval = suppressProperties.getProperty("suppressInterval");
			String startTime = suppressProperties.getProperty("startTime");
			String endTime = suppressProperties.getProperty("endTime");
			
			// The interval must be a non-blank long. The value "-2" selects a custom window, which
			// also needs both startTime and endTime.
			if(deviceName == null || suppressInterval == null || "".equals(suppressInterval.trim())
					|| !ReportUtil.isValidLong(suppressInterval)
					|| (suppressInterval.equals("-2") &&
					(startTime == null || endTime == null ) )) {
				return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
						NmsUtil.GetString("webclient.action.suppressalarms.add.failure")), 2);
			}
			// For a non-custom interval, the start and end times stay at 1 when they are passed to
			// APIUtil.
			long startTimeLong =1; long endTimeLong =1; String msg=null;
			if(suppressInterval.equals("-2")){
				// Times are parsed as year-month-day hour:minute. For example, a start of
				// "2030-01-01 10:00" with an end of "2030-01-01 09:00" is rejected because start
				// is after end. A start time at or before now is rejected as well.
				SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
				Date date = sdf.parse(startTime);
				startTimeLong = date.getTime();
				date = sdf.parse(endTime);
				endTimeLong = date.getTime();
				if((startTimeLong > endTimeLong) || (startTimeLong <= System.currentTimeMillis())){
					return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
							NmsUtil.GetString("webclient.action.suppressalarms.add.failure")), 2);
				}
			}
			Long moID = new Long(MODBUtil.getInstance().getMoID(deviceName));				
			msg =  APIUtil.getInstance().configureSuppressAlarm(deviceName,moID, 
				suppressInterval,startTimeLong,endTimeLong, true);
			// Failure is detected only by comparing the returned message with the localized
			// add-failure and update-failure strings; any other message counts as success.
			if(msg.equals(NmsUtil.GetString("webclient.action.suppressalarms.add.failure")) ||
					msg.equals(NmsUtil.GetString("webclient.action.suppressalarms.update.failure"))){
				return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
						NmsUtil.GetString("webclient.action.suppressalarms.add.failure")), 2);
			}
			else
				return result.addLog(rbTask, new TaskLog(CLEAR_STATUS,
						NmsUtil.GetString("webclient.device.add.alarmsuppression.success")));
		}
		catch(Exception ex){
			// Any exception, including a ParseException from badly formatted times, is reported as
			// an add failure with code 2.
			ex.printStackTrace();
			return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
					NmsUtil.GetString("webclient.action.suppressalarms.add.failure")), 2);
		}

	}
	
	/**
	 * A toSet of true means exit maintenance (mark the device managed), and false means enter
	 * maintenance.
	 */
	private int setToMaintenance(RunBookTask rbTask, TaskInput taskInput, RBExecutionResult result, boolean toSet) {
		try {
			// The moID property must parse as a long; an external MO is refused with code 1 before
			// the device's state is touched.
			Long moID = Long.valueOf(rbTask.devObj.getProperties().getProperty("moID"));
			if( RunBookUtil.getInstance().isExternalMO(moID) ){
				return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
						NmsUtil.GetString("Unable to retrieve device details from database.")
					), 1);
			}
			
			if(rbTask.devObj.getName().equals(taskInput.devObj.getName())){
				taskInput.devObj = rbTask.devObj;
			}
			
			if(toSet){  // to exit maintenance
				// Exiting maintenance on a device that is already managed only logs a warning and
				// changes nothing.
				if (rbTask.devObj.getManaged()) {
					return result.addLog(rbTask, new TaskLog(WARNING_STATUS, NmsUtil.GetString("webclient.wf.tasks.exitmaintenance.failedmsg")));
				} else {
					DBServer.topodb.setManaged(rbTask.devObj, true);
					result.addLog(rbTask, new TaskLog(CLEAR_STATUS, 
							NmsUtil.GetString("webclient.wf.tasks.exitmaintenance.successmsg")));
					// The success paths return 0 directly instead of returning the value from
					// addLog.
					return 0;
				}
			} else{ // to enter maintenance
				// Entering maintenance on a device that is already unmanaged logs a warning and
				// leaves the device as it is.
				if (rbTask.devObj.getManaged()) {
					DBServer.topodb.setManaged(rbTask.devObj, false, 5);
					result.addLog(rbTask, new TaskLog(CLEAR_STATUS, 
							NmsUtil.GetString("webclient.wf.tasks.entermaintenance.successmsg")));
					return 0;
				} else {
					return result.addLog(rbTask, new TaskLog(WARNING_STATUS, 
						NmsUtil.GetString("webclient.wf.tasks.entermaintenance.failedmsg")));
				}
			}
		} catch (Exception e) {
			// Any exception is logged along with the task input and returned as an error with code
			// 2, using the exception text as the message.
			OpManagerLogger.RBA_ERR.fail("OpManagerOperations - setToMaintenance for "+taskInput, e);
			return result.addLog(rbTask, new TaskLog(ERROR_STATUS, e.toString()), 2);
		}
	}
	
	/*
	 * Method will do a validation by parsing the trace route output
	 * @param
	 * output  =  The traceroute command output
	 * @return 
	 * success = true, failure = false
	 */
	private boolean isTraceRouteSuccess(String output) {
		
		// The output is split on newlines, and blank lines are dropped after trimming, so the
		// indexes below count non-empty lines only.
		StringTokenizer tokens = new StringTokenizer(output,"\n");
		String line = "";
		boolean isSuccess = true;
		boolean isWindows = OpManagerUtil.getInstance().isWinServer();		
		Vector<String> lines = new Vector<String>();	
		
		while(tokens.hasMoreElements()) {
			line = tokens.nextToken().trim();
			if(!line.equals("")) {
				lines.add(line);
			}
		}
		
		int size = lines.size();

		if(isWindows) {
			// On Windows the output needs at least four lines, the "Tracing route to" header and
			// the "Trace complete." footer.
			if(size < 4 || (!lines.get(0).startsWith("Tracing route to")) || (!lines.get(size-1).endsWith("Trace complete."))) {
				isSuccess = false;
			}	
		}
		else {
			// Elsewhere the output needs three lines and the "traceroute to" header; the last line
			// is not checked for any footer.
			if(size < 3 || !lines.get(0).startsWith("traceroute to")){
				isSuccess = false;
			}
		}
		
		if(isSuccess){
			Pattern pattern = Pattern.compile(isWindows ? windows_pattern : linux_pattern);
			Matcher matcher = null;	
			// Index 0, index 1 and the final line are never checked. With five lines, only indexes
			// 2 and 3 are matched. With exactly three lines, the loop body never runs, so the
			// header alone decides the result.
			for (int i = 2; i < lines.size() - 1; i++) { // skip the leading header lines and the last line
				matcher = pattern.matcher(lines.get(i));
				if (matcher.matches()) {
					// A hop fails only when all three columns are asterisks; a hop where some
					// probes answered still passes.
					if (matcher.group(1).equals("*") && matcher.group(2).equals("*")
							&& matcher.group(3).equals("*")) {
						isSuccess = false;
					}
				} else {
					// A line that does not match the hop pattern at all also fails the trace.
					isSuccess = false;
				}
				/**
				 * An invalid hop line was found, so there is no need to check the other lines;
				 * break from for loop and return as false.
				 */
				if(!isSuccess) break;
			}
		}
		return isSuccess;
	}
	
	private int pingDevice(RunBookTask rbTask,TaskInput taskInput,RBExecutionResult result) {
			
		Properties resultProp = OpManagerPing.getPingResult(rbTask.devObj, rbTask.additionalProp,true);
		// The ping command is logged first, and the output is added only when it is present.
		result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.wf.tasks.pingcmd.cmdused"), resultProp.getProperty("command"))));
		String output = resultProp.getProperty("output");
		if(output != null){
			result.addLog(rbTask, new TaskLog(CLEAR_STATUS, MessageFormat.format(NmsUtil.GetString("webclient.wf.tasks.pingcmd.cmdoutput"), output)));
		}
		// A missing "result" property defaults to reachable. Any value other than a
		// case-insensitive "true" means unreachable, which is reported with code 2.
		boolean isReachable = Boolean.parseBoolean(resultProp.getProperty("result","true"));
		if (!isReachable) {
			return result.addLog(rbTask, new TaskLog(ERROR_STATUS, 
					NmsUtil.GetString("webclient.wf.tasks.pingcmd.failedmsg")),2);
		} else {
			return result.addLog(rbTask, new TaskLog(CLEAR_STATUS, 
					NmsUtil.GetString("webclient.wf.tasks.pingcmd.successmsg")));
		}
	}

}
