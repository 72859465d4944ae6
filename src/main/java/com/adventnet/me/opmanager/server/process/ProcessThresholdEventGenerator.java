/*
 * Turns one poll result for a monitored process into stored status and alarms.
 * generateThresholdEvent loads the monitor's saved status and thresholds, and uses the polled
 * state to choose between down handling and up handling. It raises or clears the down alarm and
 * the availability downtime, runs the CPU, memory and instance-count thresholds through
 * compareThresholdValue, and saves the combined result with insertProcessStatus. Each threshold
 * behaves as a small state machine: a run of consecutive violating samples flips it to violated, a
 * rearm condition flips it back, and the generate*ThresholdEvent methods raise alarms only on
 * those flips.
 */
package com.adventnet.me.opmanager.server.process;

import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ElementState;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.regex.Pattern;

public class ProcessThresholdEventGenerator implements ElementState {
	public static ProcessThresholdEventGenerator handle = null;
	/**
	 * Read once when the singleton is built. clearSeverity marks a non-violated threshold and is
	 * compared by value in every event method.
	 */
	private int clearSeverity = OpManagerUtil.getInstance().getClearSeverity();
	private int troubleSeverity = OpManagerUtil.getInstance().getTroubleSeverity();
	private static final String CPUCODE = "ProcessMonitor_CPU_";
	private static final String MEMCODE = "ProcessMonitor_MEM_";
	private static final String ICCODE  = "ProcessMonitor_IC_";
	/**
	 * matches() needs the whole condition to be exactly "<=" or "=", so ">=" never qualifies for
	 * the zero instance-count rule.
	 */
	private Pattern condnMatch = Pattern.compile("<=|=");
	private ProcessThresholdEventGenerator() {
		
	}
	public static synchronized ProcessThresholdEventGenerator getInstance() {
		if(handle == null) {
			handle = new ProcessThresholdEventGenerator();
		}
		return handle;
	}
	
	/** Updates the process status and raises down/up and threshold alarms. If the unit of the mem threshold
	 * is not percentage, abspmem is converted to that unit and used instead of pmem.
	 *
	 * @param id
	 * @param pcpu
	 * @param pmem
	 * @param abspmem
	 * @param icValue
	 * @param ct
	 * @param state
	 * @param dispName
	 * @param resObj
	 */
	public void generateThresholdEvent(long id, float pcpu,float pmem, long abspmem, int icValue, Timestamp ct, int state, String dispName, OpManagerObject resObj)
	{
		// Defaults for a threshold that is not violated and has no failures. Any threshold skipped
		// in this call is saved with a failure count of zero, for example CPU and memory while the
		// process is down.
		int prevCPUFailureCount = 0, prevMEMFailureCount = 0, prevICFailureCount = 0;
		int cpuFailureCount = 0, memFailureCount = 0, icFailureCount = 0;
		int cpuSeverity = clearSeverity, memSeverity = clearSeverity, icSeverity = clearSeverity;
		boolean prevCpuState = true, prevMemState = true, prevIcState = true;
		boolean cpuState = true, memState = true, icState = true;
		boolean syncToCentral = false;
	    long t1 = System.currentTimeMillis();
	    String entity, alarmCode;
	    try {
	    	Properties monitorProps = new Properties();
	    	monitorProps.put("monitorDisplayName", dispName);
	    	
	    	DataObject editDO = ProcessMonitorDBUtil.getInstance().getProcessDetails(id);
			String proId = Long.toString(id);
			Row statusRow = editDO.getRow("ProcessStatus");
			int prevStat = (Integer)statusRow.get("STATE");
			int prevStatus = (Integer)statusRow.get("STATUS");
			int downSeverity =  (Integer) editDO.getRow("ProcessDetails").get("DOWNSEVERITY");
			entity = "ProcessMonitor_"+proId;// NO I18N
			// The polled state is part of the code, so the down alarm and the up alarm of one
			// monitor share an entity but carry different codes.
			alarmCode = "ProcessMonitor_"+state+"_"+proId;// NO I18N
			Object[] param = {dispName};
			String clearMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.clearalarm"), param);
			String alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.downalarm"), param);
			
			// While suppressed, no new down alarm is raised, and thresholds are evaluated only if
			// they are already violated, so they can clear but cannot newly fire.
			boolean isAlarmSuppressed = SuppressAlarmDBUtil.isDeviceOrMonitorInSuppressionState(resObj.getName(), SuppressAlarmDBUtil.PROCESS_MONITOR, proId);
			
			prevCpuState = cpuState = (boolean)statusRow.get("CPUSTATE");
	    	prevMemState = memState = (boolean)statusRow.get("MEMSTATE");
	    	prevIcState = icState = (boolean)statusRow.get("ICSTATE");
			
			Row icRow = editDO.getRow("ProcessInstanceCountThreshold");
			int status;
			// State 2 is handled as down: downtime is started in this branch and ended in the else
			// branch.
			if (state == 2) {
				// A zero instance count threshold with "<=" or "=" decides the down state through the instance count check.
				if (icRow != null && icRow.get("THRESHOLDVALUE").equals(0) && condnMatch.matcher(icRow.get("THRESHOLDCONDITION").toString()).matches()) {
					// Previous state and status carry over unless the instance-count check returns
					// a violation, which then marks the process down.
					status = prevStatus;
					state = prevStat;
					ResultObject result = compareICThreshold(statusRow, icRow, resObj , icValue, proId, dispName, isAlarmSuppressed);
					if(result != null) {
						icState = result.state;
						icFailureCount = result.failureCount;
						icSeverity = result.severity;
						if(!icState) {
							status = downSeverity;
							state = 2;
							AvailabilityHandler.getInstance().startDownState(id, System.currentTimeMillis());							
						}
					}
				}
				else
				{
					status = downSeverity;
					// First down poll after an up state or a cleared status. The down alarm is
					// raised unless suppressed, in which case the previous status is kept;
					// downtime starts either way.
					if((prevStat == 1) || (prevStatus == clearSeverity))
					{
						if(!isAlarmSuppressed) {
						OpManagerServerUtil.generateEvent(resObj.getName(),status , entity, resObj.getCategory(),
								alarmMessage, alarmCode, resObj.getDisplayName(), "Process Monitor DOWN", monitorProps);
						}
						else {
							status = prevStatus;
						}	
						AvailabilityHandler.getInstance().startDownState(id, System.currentTimeMillis());
					}
					else if((prevStat == 2) && (prevStatus != downSeverity) && (!isAlarmSuppressed))
					{
						if (downSeverity == 6) { // schedule for clear/delete alarm
							OpManagerServerUtil omServerUtil = new OpManagerServerUtil();
							omServerUtil.actionForClearOrDeleteAlarm(resObj.getName(), entity, "Clear", "System");
						}
						OpManagerServerUtil.generateEvent(resObj.getName(),status , entity, resObj.getCategory(),
								alarmMessage, alarmCode, resObj.getDisplayName(), "Process Monitor DOWN", monitorProps);
					}
				}
			}
			else {
				status = clearSeverity;
				if (prevStat == 2) {
					AvailabilityHandler.getInstance().endDownState(id, System.currentTimeMillis());

					// generate clear alarm for the process
					if (prevStatus != clearSeverity) {
						// The up alarm is skipped under the zero instance-count rule; the
						// instance-count check below raises its own clear event when its state
						// flips back.
						if (icRow == null || !icRow.get("THRESHOLDVALUE").equals(0) || !condnMatch.matcher(icRow.get("THRESHOLDCONDITION").toString()).matches()) {
							OpManagerServerUtil.generateEvent(resObj.getName(), status, entity, resObj.getCategory(),
									clearMessage, alarmCode, resObj.getDisplayName(), "Process Monitor UP", proId, monitorProps);
						}
					}	
				}
				Row cpuRow = null;
				if((cpuRow  = editDO.getRow("ProcessCPUThreshold")) != null) {  
					boolean prevCPUState = cpuState;
					prevCPUFailureCount = (Integer)statusRow.get("CPUFAILURECOUNT");
					// Equivalent to !isAlarmSuppressed || !prevCPUState: a suppressed monitor may
					// clear a CPU violation but cannot start one.
					if(!isAlarmSuppressed || (isAlarmSuppressed && !prevCPUState))
					{
						ResultObject result = compareThresholdValue(cpuRow, prevCPUState, prevCPUFailureCount, pcpu);
						cpuState = result.state;
						cpuFailureCount = result.failureCount;
						cpuSeverity = result.severity;
						// Alarms fire only on a change of state. Repeated violating samples update
						// counts but raise nothing.
						if(cpuState != prevCPUState) {
							if(cpuState) {
								generateCPUThresholdEvent(resObj, proId, dispName, clearSeverity, pcpu);
							}
							else {
								//Generate from current state
								generateCPUThresholdEvent(resObj, proId, dispName, cpuSeverity, pcpu);
							}
						}
					}
				}
				Row memRow = null;
				if((memRow = editDO.getRow("ProcessMEMThreshold")) != null) {  
					String unit = (String)memRow.get("THRESHOLDUNIT");
					// For KB, MB or GB, memory is compared using abspmem converted from bytes,
					// e.g. 536,870,912 with unit MB gives 512.0. With "%", pmem is used as polled.
					pmem = !"%".equals(unit) ? convertToUnit((float) abspmem, unit) : pmem;

					boolean prevMEMState = memState;
					prevMEMFailureCount = (Integer)statusRow.get("MEMFAILURECOUNT");
					if(!isAlarmSuppressed || (isAlarmSuppressed && !prevMEMState))
					{
						ResultObject result = compareThresholdValue(memRow, prevMEMState, prevMEMFailureCount, pmem);
						memState = result.state;
						memFailureCount = result.failureCount;
						memSeverity = result.severity;
						if(memState != prevMEMState) {
							if(memState) {
								generateMEMThresholdEvent(resObj, proId, dispName, clearSeverity, pmem, unit);
							}
							else {
								//Generate from current state
								generateMEMThresholdEvent(resObj, proId, dispName, memSeverity, pmem, unit);
							}
						}
				
					}
				}
				if (icRow != null) {
					boolean prevICState = icState;
					prevICFailureCount = (Integer)statusRow.get("ICFAILURECOUNT");
					if(!isAlarmSuppressed || (isAlarmSuppressed && !prevICState))
					{
						// compareICThreshold re-reads ICSTATE and ICFAILURECOUNT from statusRow
						// and raises its own alarms. A null result means it was skipped, and the
						// saved count stays zero.
						ResultObject result = compareICThreshold(statusRow, icRow, resObj , icValue, proId, dispName, isAlarmSuppressed);
						if(result != null) {
							icState = result.state;
							icFailureCount = result.failureCount;
							icSeverity = result.severity;
						}
					}
				}
				// The overall status is the smallest number among the violated thresholds'
				// severities, with each non-violated threshold contributing clearSeverity.
				if(!(cpuState && memState && icState)) {
					//Violated. Now choose the least severity among 3
					status = Math.min(icState ? clearSeverity : icSeverity,Math.min(cpuState ? clearSeverity : cpuSeverity,memState ? clearSeverity : memSeverity));
				}
			}
			// Any change in state, status or one of the three threshold states sets syncToCentral,
			// which is passed to the save; changes in failure counts alone only trigger the log
			// line.
			try {
				if (!(prevStat == state) || !(prevStatus == status) || !(prevCpuState ==  cpuState) || !(prevMemState == memState) 
						|| !(prevIcState == icState))
				{
					syncToCentral = true;
				}
		   		ProcessMonitorDBUtil.getInstance().insertProcessStatus(id, status, state, cpuState, memState, icState, ct, cpuFailureCount, memFailureCount, icFailureCount, syncToCentral);
		   		if (syncToCentral || !(prevCPUFailureCount == cpuFailureCount) || !(prevMEMFailureCount == memFailureCount) || !(prevICFailureCount == icFailureCount)) {
		   		    MonitoringLogger.printLog(4, "ProcessThresholdEventGenerator.generateThresholdEvent machineName:"+resObj.getName()+", id:"+id+", monitorName:"+dispName+", prevState:"+prevStat+", state:"+state+", prevStatus:"+prevStatus+", status:"+status+", prevCpuState:"+prevCpuState+", cpuState:"+cpuState+", prevMemState:"+prevMemState+", memState:"+memState+", prevIcState:"+prevIcState+", icState:"+icState+", prevCPUFailureCount:"+prevCPUFailureCount+", cpuFailureCount:"+cpuFailureCount+", prevMEMFailureCount:"+prevMEMFailureCount+", memFailureCount:"+memFailureCount+", prevICFailureCount:"+prevICFailureCount+", icFailureCount:"+icFailureCount+", syncToCentral:"+syncToCentral);
				}
			} catch (Exception ex) {
				MonitoringLogger.printErr(1, "ProcessThresholdEventGenerator.generateThresholdEvent :: Exception while updating ProcessStatus data", ex);
		   	}
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }		
	}
	
	/**
	 * Integer version: treats the value as bytes and truncates, e.g. 1,610,612,736 in GB gives 1,
	 * not 1.5; an unknown unit returns the input.
	 */
	public float convertToUnit(long absMem, String unit) {
		//Convert absmem to required unit.
		if("GB".equals(unit)) {
			absMem = absMem/ (1024 * 1024 * 1024);
		}
		else if("MB".equals(unit)) {
			absMem = (absMem/ (1024 * 1024) );
		}
		else if("KB".equals(unit)) {
			absMem = absMem/1024;
		}
		return absMem ;
	}
	
	/**
	 * Float version keeps fractions, e.g. 1,610,612,736 in GB gives 1.5. KB divides by 1024 and MB
	 * by 1,048,576; any other unit returns the value unchanged.
	 */
	public float convertToUnit(float absMem, String unit) {
		//Convert absmem to required unit.
		if("GB".equals(unit)) {
			absMem = (float) (absMem / (1024.0 * 1024 * 1024));
		}
		else if("MB".equals(unit)) {
			absMem = absMem/ (1024 * 1024);
		}
		else if("KB".equals(unit)) {
			absMem = absMem/1024;
		}
		return absMem ;
	}
		
	/**
	 * Severity equal to clearSeverity gives the clear message; any other severity gives the
	 * violation message quoting pcpu. The entity is ProcessMonitor_CPU_<id> in both cases, while
	 * the UP and DOWN codes differ.
	 */
	public void generateCPUThresholdEvent(OpManagerObject resObj, String proId, String dispName, int severity, float pcpu)
	{
		String entity = CPUCODE;
		String alarmCode = CPUCODE;
		
		entity += proId;// NO I18N
		Properties monitorProps = new Properties();
    	monitorProps.put("monitorDisplayName", dispName);
    	String alarmMessage, eventType;;
    	if(severity == clearSeverity)
		{
    		Object[] param = {dispName};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.cputhreshold.clearalarm"), param);
			alarmCode += "UP_"+proId;
			eventType = "Process Monitor UP";
		}
		else   
		{
			Object[] param = {dispName, pcpu};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.cputhreshold.violatedalarm"), param);
			alarmCode += "DOWN_ "+proId; // No I18N
			eventType = "Process Monitor DOWN";
		}
		OpManagerServerUtil.generateEvent(resObj.getName(), severity,
				entity, resObj.getCategory(), alarmMessage, alarmCode,
				resObj.getDisplayName(), eventType, proId, monitorProps);
	}

	/**
	 * Same pattern as the CPU event, except that the message value is pmem followed by the unit,
	 * e.g. "512.0 MB".
	 */
	public void generateMEMThresholdEvent(OpManagerObject resObj, String proId, String dispName, int severity, float pmem, String unit)
	{
		String entity = MEMCODE;
		String alarmCode = MEMCODE;
		
		entity += proId;// NO I18N
		Properties monitorProps = new Properties();
    	monitorProps.put("monitorDisplayName", dispName);
    	String alarmMessage, eventType;
    	if(severity == clearSeverity)
		{
    		Object[] param = {dispName};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.memthreshold.clearalarm"), param);
			alarmCode += "UP_"+proId;
			eventType = "Process Monitor UP";
		}
		else   
		{
			Object[] param = {dispName, pmem+" "+unit};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.memthreshold.violatedalarm"), param);
			alarmCode += "DOWN_ "+proId; // No I18N
			eventType = "Process Monitor DOWN";
		}
		OpManagerServerUtil.generateEvent(resObj.getName(), severity,
				entity, resObj.getCategory(), alarmMessage, alarmCode,
				resObj.getDisplayName(), eventType, proId, monitorProps);
	}
	
	/**
	 * Same pattern again for instance count, with icValue quoted in the violation message.
	 */
	public void generateICThresholdEvent(OpManagerObject resObj, String proId, String dispName, int severity, int icValue)
	{
		String entity = ICCODE;
		String alarmCode = ICCODE;
		
		entity += proId;// NO I18N
		Properties monitorProps = new Properties();
    	monitorProps.put("monitorDisplayName", dispName);
    	String alarmMessage, eventType;
    	if(severity == clearSeverity)
		{
    		Object[] param = {dispName};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.icthreshold.clearalarm"), param);
			alarmCode += "UP_"+proId;
			eventType = "Process Monitor UP";
		}
		else   
		{
			Object[] param = {dispName, icValue};
			alarmMessage = MessageFormat.format(NmsUtil.GetString("webclient.process.icthreshold.violatedalarm"), param);
			alarmCode += "DOWN_ "+proId; // No I18N
			eventType = "Process Monitor DOWN";
		}
		OpManagerServerUtil.generateEvent(resObj.getName(), severity,
				entity, resObj.getCategory(), alarmMessage, alarmCode,
				resObj.getDisplayName(), eventType, proId, monitorProps);
	}
	
	/**
	 * Evaluates the instance-count threshold from the stored state and count, and raises an IC
	 * alarm when the state flips. Returns null without evaluating when the monitor is suppressed
	 * and the threshold is not violated.
	 */
	private ResultObject compareICThreshold(Row statusRow, Row icRow, OpManagerObject resObj , int icValue, String proId, String dispName, boolean isAlarmSuppressed) {
		ResultObject result = null;
		boolean icState = (boolean)statusRow.get("ICSTATE");
		int icFailureCount = (Integer) statusRow.get("ICFAILURECOUNT");
		if (!isAlarmSuppressed || (isAlarmSuppressed && !icState)) {
			result = compareThresholdValue(icRow, icState, icFailureCount, icValue);
			if(result.state != icState) {
				if(result.state) {
					generateICThresholdEvent(resObj, proId, dispName, clearSeverity, icValue);
				}
				else {
					generateICThresholdEvent(resObj, proId, dispName, result.severity, icValue);
				}
			}
		}
		return result;
	}
	
	/**
	 * State true means not violated. A matching sample adds one failure, and reaching
	 * FAILURETHRESHOLD flips the state to false with count 0. For example, with limit 3 and ">="
	 * 80, samples 85 and 90 give counts 1 and 2, and 95 flips it. A non-matching sample returns
	 * count 0, so failures must be consecutive. An unrecognised condition never matches.
	 */
	public ResultObject compareThresholdValue(Row thresRow, boolean state, int currentFailureCount, float val) {
		float threshold = ((Number)thresRow.get("THRESHOLDVALUE")).floatValue();//In % or value
		// Without REARMVALUE the rearm is -1, so a ">=" violation clears only for values at or
		// below -1, while a "<=" violation clears on any value of at least -1.
		float rearm = -1;
		if(thresRow.get("REARMVALUE") != null) rearm = ((Number)thresRow.get("REARMVALUE")).floatValue();
		int failureCount = ((Number)thresRow.get("FAILURETHRESHOLD")).intValue();
		String condition = ((String)thresRow.get("THRESHOLDCONDITION")).trim();
		// Severity starts as the row's SEVERITY and is set to clearSeverity only on rearm; callers
		// ignore it while the state is true.
		ResultObject toRet = new ResultObject(0, state, (Integer)thresRow.get("SEVERITY"));
		boolean check = false;
		if(state) {
			//Currently the threshold is not violated. If it is violated now, failure count is incremented.
			if(condition.equals(">=")) {
				check = val >= threshold;
			}
			else if(condition.equals("<=")) {
				check = val <= threshold;
			}
			else if(condition.equals("=")) {
				check = val == threshold;
			}
			if(check) {
				//Failure occured
				currentFailureCount++;
				if(currentFailureCount >= failureCount) {
					toRet.state = false;
					return toRet;
				}
				toRet.failureCount = currentFailureCount;
				return toRet;
			}
		}
		else {
			//Rearm value to be checked
			if(condition.equals(">=")) {
				check = val <= rearm;
			}
			else if(condition.equals("<=")) {
				check = val >= rearm;
			}
			else if(condition.equals("=")) {
				check = val != threshold;
			}
			if(check) {
				//Move the current state to On with clear severity.
				toRet.state = true;
				toRet.severity = clearSeverity;
				return toRet;
			}
		}
		return toRet;
	}
	/**
	 * Outcome of one threshold check: state true means not violated, failureCount is the count to
	 * store, and severity is the violated or cleared severity.
	 */
	class ResultObject {
		int failureCount ;
		boolean state;
		int severity;
		public ResultObject(int failureCount, boolean state, int severity) {
			this.failureCount = failureCount;
			this.state = state;
			this.severity = severity;
		}
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Failure Count : ").append(failureCount);
			sb.append(" State : ").append(state);
			sb.append(" Severity : ").append(severity);
			return sb.toString();
		}
	}
}
