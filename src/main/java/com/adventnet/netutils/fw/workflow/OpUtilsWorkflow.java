/*
 * Runs OpUtils workflow tasks. executeTask reads TASK_TYPE from the task definition's properties
 * and passes the call to wolTask or disablePorts, while those handlers read their own inputs from
 * rbTask.additionalProp. wolTask only queues a HostWakener job on a queue over the common thread
 * pool and logs success straight away; the wake-up itself runs later on a pool thread.
 * disablePorts resolves the switch, loads credentials when a credential name is given, and asks
 * SPMCsvModifyAction to block the port, logging either its error message or a success message.
 */
package com.adventnet.netutils.fw.workflow;

import com.adventnet.me.opmanager.server.rba.RBExecutionResult;
import com.adventnet.me.opmanager.server.rba.RunBookTask;
import com.adventnet.me.opmanager.server.rba.TaskInput;
import com.adventnet.me.opmanager.server.rba.TaskLog;
import com.adventnet.me.opmanager.server.rba.task.AbstractExecution;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.api.wakeonlan.WOLActions;
import com.adventnet.netutils.fw.threadpool.QueuedThreadPool;
import com.adventnet.netutils.fw.threadpool.TaskRunnable;
import com.adventnet.netutils.fw.threadpool.ThreadPool;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.spm.SPMCsvModifyAction;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Properties;

public class OpUtilsWorkflow extends AbstractExecution {

	/**
	 * TASK_TYPE values matched by the switch in executeTask.
	 */
	static final int OPU_WOL_EXECUTION =1;
	static final int OPU_DISABLED_PORTS=2;
	
	 /**
	  * Replaced with a new queue on every wolTask call, so it holds only the queue built by the
	  * latest call.
	  */
	 private QueuedThreadPool qt = null;
	
	 
	public int executeTask(RunBookTask rbTask, TaskInput tInput, RBExecutionResult rbResult) {
		try {
			
			// A missing or non-numeric TASK_TYPE makes parseInt throw, so the call ends in the
			// catch below and returns 1.
			int taskType = Integer.parseInt(rbTask.definition.additionalProp.getProperty("TASK_TYPE"));
			
			switch(taskType){
			case OPU_WOL_EXECUTION:return wolTask(rbTask,tInput,rbResult);
			case OPU_DISABLED_PORTS:return disablePorts(rbTask,tInput,rbResult);
			// Unknown task types return the same value as the exception path but log nothing.
			default: return 1;
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 1;
		}
	}
	
	
	
	public int wolTask(RunBookTask rbTask, TaskInput tInput, RBExecutionResult rbResult) {
		try {
			Properties additionalProp = rbTask.additionalProp;
			String HostName = additionalProp.getProperty("HostName");
			String MACAddress = additionalProp.getProperty("MACAddress");
			String Subnet=additionalProp.getProperty("Subnet");
			// The queue wraps the shared common pool, so the wake-up job competes with other work
			// using that pool.
			ThreadPool threadPool = CommonUtil.getCommonThreadPool();

	        qt = new QueuedThreadPool(threadPool);

			HostWakener hostWakener = new HostWakener(HostName, MACAddress, Subnet);
			

	        qt.addJob(hostWakener);

	        
	        // The queue is started only once; later jobs added to a running queue are not started
	        // again.
	        if (!qt.isThreadPoolStarted()) {
	            qt.startThreadPool();
	        }				
			
			// Success is logged once the job is queued, before it runs; exceptions inside
			// HostWakener.run are only printed and never reach rbResult.
			return rbResult.addLog(rbTask, new TaskLog(CLEAR_STATUS,NmsUtil.GetString("webclient.wf.tasks.WOL.successmsg")));
		} catch (Exception ex) {
			OpManagerLogger.RBA_ERR.logException(ex, 1 );
			return rbResult.addLog(rbTask,new TaskLog(ERROR_STATUS,
							NmsUtil.GetString("webclient.wf.tasks.WOL.unsuccessmsg")), 2);
		}
	}
	
	public int disablePorts(RunBookTask rbTask, TaskInput tInput, RBExecutionResult rbResult) {
		String errorMessage = null;
		try {
			Properties additionalProp = rbTask.additionalProp;
			String switchName = additionalProp.getProperty("switchName");
			String credentialNames = additionalProp.getProperty("credentialName");
			String ifIndex = additionalProp.getProperty("ifIndex");
			
			String switchID = null;
			
			// The IP is looked up from the name as given, before switchName is replaced by the
			// name SPMUtil resolves.
			String ipofswitch = NetUtilities.getIP(switchName);
			
			switchName = SPMUtil.getSwitchName(switchName,switchName);
			
			// switchID stays null when the switch is not found, and that null is passed on to
			// blockOrUnblockPort.
			if(SPMUtil.isExist(ipofswitch,switchName))
			{
				switchID = SPMUtil.getConfigIDWithSwitchName(switchName)+"";
			}
			
			String deviceCredVersion = null;
			Hashtable deviceCredentialTable = null;
			
			
			
			// With no credential name, both the table and the version stay null and are passed as
			// null.
			if(IPAMAPIUtil.isNotNull(credentialNames))
			{
				deviceCredentialTable = SPMAPIUtil.getCredentialTable(switchName,credentialNames,false);
				
				// A table without snmpVersion counts as failure, and the method returns before any
				// port is touched.
				if(deviceCredentialTable == null || deviceCredentialTable.get("snmpVersion") == null)
				{
					  return rbResult.addLog(rbTask, new TaskLog(ERROR_STATUS,NmsUtil.GetString("webclient.wf.tasks.DisablePorts.unsuccessmsg")), 2 );					
				}
				
				deviceCredVersion = deviceCredentialTable.get("snmpVersion")+"";
			}
			
			SPMCsvModifyAction modifyAction = new SPMCsvModifyAction();
			
			// A non-null return is taken as an error message and logged as it is; null means
			// success.
			errorMessage = modifyAction.blockOrUnblockPort(deviceCredentialTable,switchName,deviceCredVersion,ifIndex,"blockPort",null,switchID);
			
		if(errorMessage != null)
		{
			return rbResult.addLog(rbTask,new TaskLog(ERROR_STATUS,errorMessage), 2 );
		}
		
		return rbResult.addLog(rbTask,new TaskLog(CLEAR_STATUS, NmsUtil.GetString("webclient.wf.tasks.DisablePorts.successmsg")));
			
		} catch (Exception ex) {
			OpManagerLogger.RBA_ERR.logException(ex, 1 );
			return rbResult.addLog(rbTask,new TaskLog(ERROR_STATUS,
					NmsUtil.GetString("webclient.wf.tasks.DisablePorts.unsuccessmsg")), 2);
		}
		
	}

	
	
	/**
	 * Holds the inputs for one wake-up; the field named mask receives the Subnet value from
	 * wolTask.
	 */
	class HostWakener implements TaskRunnable {
		String macAddress = null;
		String host = null;
		String  mask = null;
		
		HostWakener(String host, String macAddress, String mask) {
			this.host = host;
			this.macAddress = macAddress;
			this.mask= mask;
		}

		/**
		 * Empty, so stopping the runnable has no effect on a wake-up in progress.
		 */
		@Override
		public void stopRunnable() {

		}

		@Override
		public void run() {
			try {
				  WOLActions wol = new WOLActions();

				  // Any exception here is printed only; the workflow result was already logged in
				  // wolTask.
				  wol.wakeUpHost(host, mask, 7, macAddress);
				} catch (Exception e) {
				  e.printStackTrace();
				}
		}

	}

}
