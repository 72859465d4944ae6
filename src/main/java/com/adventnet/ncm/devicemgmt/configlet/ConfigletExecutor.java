/*
 * Runs commands against one network resource through DeviceExecutor and exposes lazily cached
 * facts about that resource. Each execute variant writes the command and prompt into the shared
 * user-input map and adjusts the shared ExecutableRecord before running. Only that map and record
 * differ between runs, because the same ExecutableTarget is passed to executeTask every time. Each
 * successful run is recorded under a sequence number in three parallel collections. The accessors
 * fetch interfaces, VLANs, custom columns, IP and a device summary on first use and reuse them
 * afterwards.
 */
package com.adventnet.ncm.devicemgmt.configlet;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.config.DeviceExecutor;
import com.adventnet.ncm.config.ExecutableRecord;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTarget;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.config.NEResult;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class ConfigletExecutor {
	
	
	
	private static Logger logger = Logger.getLogger(ConfigletExecutor.class.getName());

	private Long resourceId;
	private ExecutableTarget exeTarget;
	/**
	 * The caller's map is changed in place by every execute call, so after a call it still holds
	 * the last command and prompt.
	 */
	private HashMap userInputMap;
	private String enablePrompt;
	private ExecutableRecord exeRecord;
	/**
	 * Fixed keys under which each call stores the command to run and the prompt to use.
	 */
	private String iterationKey = "{UserInput:CommandToExecute}";
	private String enablePromptKey = "{UserInput:EnablePrompt}";
	/**
	 * Next sequence number, advanced only after a run completes and its response has been read.
	 */
	private int seq = 0;
	private ExecutableTargetResult targetResult = null;
	private List interfaces = new ArrayList();
	/**
	 * Each flag separates "fetched but empty" from "not fetched yet". A fetch that throws leaves
	 * its flag false, so the next call tries again.
	 */
	private boolean interfaceFetched = false;
	private List vlans = new ArrayList();
	private boolean vlansFetched = false;
	private List cclist = new ArrayList();
	private boolean ccfetched = false;
	private String resourceName = null;
	private String ip = null;
	private HashMap devSummary = null;
	private DeviceMgmtUtils mgmtUtil = null;


	/**
	 * Parallel records keyed by seq. The list keeps run order, the result map keeps insertion
	 * order, and mainExeUserDOMap holds a per-run copy of the inputs.
	 */
	ArrayList mainExeSeqList = new ArrayList();
	HashMap mainExeResultMap = new LinkedHashMap();
	HashMap mainExeUserDOMap = new HashMap();

	/**
	 * If DeviceMgmtUtils cannot be obtained, mgmtUtil stays null. interfaces, vlans and
	 * customcolumns then print the exception and return empty lists, while the summary getters
	 * throw.
	 */
	public ConfigletExecutor(Long resoucrId, ExecutableTarget exeTarget, HashMap userInputMap, ExecutableRecord exeRecord, String enablePrompt, String resourceName) throws Exception {
		this.resourceId = resoucrId;
		this.exeTarget = exeTarget;
		this.userInputMap = userInputMap;
		this.enablePrompt = enablePrompt;
		this.exeRecord = exeRecord;
		this.resourceName = resourceName;
		try {
			this.mgmtUtil = DeviceMgmtUtils.getInstance();
		}
		catch (Exception exp) {
			// Ignore...
		}
	}

	public ArrayList getMainExeSeqList() {
		return mainExeSeqList;
	}

	public void setMainExeSeqList(ArrayList mainExeSeqList) {
		this.mainExeSeqList = mainExeSeqList;
	}

	public HashMap getMainExeResultMap() {
		return mainExeResultMap;
	}

	public void setMainExeResultMap(HashMap mainExeResultMap) {
		this.mainExeResultMap = mainExeResultMap;
	}

	public HashMap getMainExeUserDOMap() {
		return mainExeUserDOMap;
	}

	public void setMainExeUserDOMap(HashMap mainExeUserDOMap) {
		this.mainExeUserDOMap = mainExeUserDOMap;
	}


	public ExecutableTargetResult getTargetResult() {
		return targetResult;
	}

	public void setTargetResult(ExecutableTargetResult targetResult) {
		this.targetResult = targetResult;
	}

	/**
	 * Runs cmd with the stored enable prompt, a cleared message suffix, timeout -1 and no delay.
	 * It returns the Response text, or an empty string if execution throws.
	 */
	public String execute(String cmd) {
		this.userInputMap.put(this.iterationKey, cmd);
		this.userInputMap.put(this.enablePromptKey,this.enablePrompt);
		this.exeRecord.setMessageSuffix(null);
		this.exeRecord.setTimeout(-1);
		this.exeRecord.setDelayTime(0);
		String response = "";
		try {
			this.targetResult = new DeviceExecutor().executeTask(exeTarget);
			// Entries are stored before getResponse runs. If reading the response throws, seq is
			// not advanced, so the next run adds the same number to the list again and replaces
			// both map entries.
			this.mainExeSeqList.add(new Integer(seq));
			this.mainExeResultMap.put(new Integer(seq), this.targetResult);
			// A copy is kept because the live map is overwritten by the next call. HashMap.clone
			// is shallow, so only the key bindings are captured.
			this.mainExeUserDOMap.put(new Integer(seq), this.userInputMap.clone());
			response = getResponse(this.targetResult);
			this.seq = this.seq + 1; // lets increase the sequence by 1
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while executing command due to ", e);
		}
		return response;
	}


	/**
	 * Parses a JSON array of command strings and runs them in order with the same defaults as
	 * execute(String). A failing command is logged and skipped, so the result can be shorter than
	 * the array. For example, ["a","b","c"] with b failing yields two responses, those for a and
	 * c. An exception outside the per-command try, such as a parse error, ends the loop and
	 * returns what was collected.
	 */
	public List<String>executeBulk(String cmdJsonArray) {
		List<String> cmResponseList=new ArrayList<String>();
		try {
			JSONArray cmdArr=new JSONArray(cmdJsonArray);
			for(int i=0;i<cmdArr.length();i++) {
				String cmd=cmdArr.getString(i);
				this.userInputMap.put(this.iterationKey, cmd);
				this.userInputMap.put(this.enablePromptKey,this.enablePrompt);
				this.exeRecord.setMessageSuffix(null);
				this.exeRecord.setTimeout(-1);
				this.exeRecord.setDelayTime(0);
				String response = "";
				try {
					this.targetResult = new DeviceExecutor().executeTask(exeTarget);
					this.mainExeSeqList.add(new Integer(seq));
					this.mainExeResultMap.put(new Integer(seq), this.targetResult);
					this.mainExeUserDOMap.put(new Integer(seq), this.userInputMap.clone());
					response = getResponse(this.targetResult);
					cmResponseList.add(response);
					this.seq = this.seq + 1; // lets increase the sequence by 1
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Exception while executing command due to ", e);
				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while executing bulk commands due to ", e);
		}
		return cmResponseList;
	}	

	/**
	 * Same as execute(String), but the given prompt is stored as is, even when it is null or
	 * blank.
	 */
	public String execute(String cmd, String prompt) {
		this.userInputMap.put(this.iterationKey, cmd);
		this.userInputMap.put(this.enablePromptKey, prompt);
		this.exeRecord.setMessageSuffix(null);
		this.exeRecord.setTimeout(-1);
		this.exeRecord.setDelayTime(0);
		String response = "";
		try {
			this.targetResult = new DeviceExecutor().executeTask(exeTarget);
			this.mainExeSeqList.add(new Integer(seq));
			this.mainExeResultMap.put(new Integer(seq), this.targetResult);
			this.mainExeUserDOMap.put(new Integer(seq), this.userInputMap.clone());
			response = getResponse(this.targetResult);
			this.seq = this.seq + 1; // lets increase the sequence by 1
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while executing command due to ", e);
		}
		return response;
	}

	/**
	 * Only a positive timeout or delay is used, multiplied by 1000, so a timeout of 30 is stored
	 * as 30000. Values above 2147483 overflow the int product. Zero or negative values fall back
	 * to -1 and 0. A null or blank prompt falls back to enablePrompt, and a blank suffix is
	 * cleared to null.
	 */
	public String execute(String cmd, String prompt, int timeout, int delay, String msgSuffix) {
		this.userInputMap.put(this.iterationKey, cmd);
		if (prompt != null && prompt.trim().length() > 0) {
			this.userInputMap.put(this.enablePromptKey, prompt);
		}
		else {
			this.userInputMap.put(this.enablePromptKey, this.enablePrompt);
		}
		if (timeout > 0) {
			this.exeRecord.setTimeout(timeout * 1000);
		}
		else {
			this.exeRecord.setTimeout(-1);
		}
		if (delay > 0) {
			this.exeRecord.setDelayTime(delay*1000);
		}
		else {
			this.exeRecord.setDelayTime(0);
		}
		if (msgSuffix != null && msgSuffix.trim().length() > 0) {
			this.exeRecord.setMessageSuffix(msgSuffix);
		}
		else {
			this.exeRecord.setMessageSuffix(null);
		}

		String response = "";
		try {
			this.targetResult = new DeviceExecutor().executeTask(exeTarget);
			this.mainExeSeqList.add(new Integer(seq));
			this.mainExeResultMap.put(new Integer(seq), this.targetResult);
			this.mainExeUserDOMap.put(new Integer(seq), this.userInputMap.clone());
			response = getResponse(this.targetResult);
			this.seq = this.seq + 1; // lets increase the sequence by 1
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Exception while executing command due to ", e);
		}
		return response;
	}

	/**
	 * Reads the Response field of the first record result only. An empty result list throws, and
	 * the callers turn that into an empty response.
	 */
	private String getResponse(ExecutableTargetResult targetResult) {
		List recordResult = targetResult.getExecutableRecordResults();
		ExecutableRecordResult resultRecord = (ExecutableRecordResult)recordResult.get(0);
		NEResult neresult = resultRecord.getNEResult();
		ProtocolResponseRecord respondRecord = neresult.getResponseRecord();
		return (String)respondRecord.get("Response");
	}

	public List interfaces() {
		if (!this.interfaceFetched) {
			try {
				this.interfaces = mgmtUtil.getInterfaceList(resourceId);
				this.interfaceFetched = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this.interfaces;
	}

	public List vlans() {
		if (!this.vlansFetched) {
			try {
				this.vlans = mgmtUtil.getVlans(resourceId);
				this.vlansFetched = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this.vlans;
	}

	public List customcolumns() {
		if (!this.ccfetched) {
			try {
				this.cclist = mgmtUtil.getCustomColValues(resourceId);
				this.ccfetched = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this.cclist;
	}

	/**
	 * The cache test is a null check, so a lookup that returns null or throws DataAccessException
	 * is retried on every call.
	 */
	public String ip() {
		if (this.ip == null) {
			try {
				this.ip = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}

		return this.ip;
	}

	public String hostname() {
		return this.resourceName;
	}

	/**
	 * All summary getters share one devSummary, fetched by whichever is called first. A missing
	 * key is logged and yields an empty string, while a key mapped to null returns null.
	 */
	public String imgfile() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("imgfile")) {
			return (String)devSummary.get("imgfile");
		}
		else {
			logger.log(Level.SEVERE,"imgfile received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String macaddr() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("macaddr")) {
			return (String)devSummary.get("macaddr");
		}
		else {
			logger.log(Level.SEVERE,"macaddr received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String serialno() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("serialno")) {
			return (String)devSummary.get("serialno");
		}
		else {
			logger.log(Level.SEVERE,"serialno received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String ostype() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("ostype")) {
			return (String)devSummary.get("ostype");
		}
		else {
			logger.log(Level.SEVERE,"ostype received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String osversion() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("osversion")) {
			return (String)devSummary.get("osversion");
		}
		else {
			logger.log(Level.SEVERE,"osversion received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String series() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("series")) {
			return (String)devSummary.get("series");
		}
		else {
			logger.log(Level.SEVERE,"series received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String model() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("model")) {
			return (String)devSummary.get("model");
		}
		else {
			logger.log(Level.SEVERE,"model received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String template() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("template")) {
			return (String)devSummary.get("template");
		}
		else {
			logger.log(Level.SEVERE,"template received as null for the resource :: " + resourceName);
			return "";
		}
	}


	public String devicetype() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("devicetype")) {
			return (String)devSummary.get("devicetype");
		}
		else {
			logger.log(Level.SEVERE,"devicetype received as null for the resource :: " + resourceName);
			return "";
		}
	}

	public String vendor() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("vendor")) {
			return (String)devSummary.get("vendor");
		}
		else {
			logger.log(Level.SEVERE,"vendor received as null for the resource :: " + resourceName);
			return "";
		}
	}

	/**
	 * Like the other summary getters, this one never refetches devSummary, so it does not see
	 * device changes made after the first fetch.
	 */
	public String protocol() {
		if (this.devSummary == null) {
			this.devSummary = mgmtUtil.getDeviceSummary(resourceId);
		}

		if (this.devSummary.containsKey("protocol")) {
			return (String)devSummary.get("protocol");
		}
		else {
			logger.log(Level.SEVERE,"protocol received as null for the resource :: " + resourceName);
			return "";
		}
	}
}
