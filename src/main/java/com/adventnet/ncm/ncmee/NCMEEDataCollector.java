/*
 * Packs the module's data into messages and sends them through ITOMEEDataTransfer. Each public
 * method puts its arguments, often a HashMap under fixed keys, into send, which wraps them with
 * the operation name and hands them over under NCM_DATA_MESSAGE. Methods that send to the central
 * pass a null probe. The distribute methods target one probe, or loop over every region id from
 * NCMEEUtil and send the same map once per probe. Exceptions from the transfer reach the caller.
 */
package com.adventnet.ncm.ncmee;

import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands the module's data between the servers of an enterprise installation: a probe sends its
 * results to the central (no probe named), the central distributes settings to its probes. Each
 * message carries the operation and the data, under the module's message type.
 */
public class NCMEEDataCollector
{
	private static final Logger LOGGER = Logger.getLogger(NCMEEDataCollector.class.getName());

	/** Message type of the module's central/probe data. */
	public static final int NCM_DATA_MESSAGE = 2600;

	private static NCMEEDataCollector instance = null;

	private NCMEEDataCollector()
	{
	}

	public static synchronized NCMEEDataCollector getInstance()
	{
		if(instance == null)
		{
			instance = new NCMEEDataCollector();
		}
		return instance;
	}

	/**
	 * The operation string goes both to sendData and into the OPERATION key of the payload. A null
	 * probe takes the central route, and null data is allowed because HashMap accepts null values.
	 */
	private void send(String operation, Object data, String probe) throws Exception
	{
		HashMap<String, Object> message = new HashMap<>();
		message.put("OPERATION", operation);
		message.put("DATA", data);
		LOGGER.log(Level.FINE, "Sending " + operation + (probe == null ? " to central" : " to probe " + probe));
		ITOMEEDataTransfer.getInstance().sendData(operation, message, NCM_DATA_MESSAGE, probe, 1);
	}

	public void sendComplianceDataToCentral(Object resourceCompStatus, Object sendToCentralType) throws Exception
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("COMPLIANCE_STATUS", resourceCompStatus);
		data.put("TYPE", sendToCentralType);
		send("COMPLIANCE_DATA", data, null);
	}

	public void sendEOLDataToCentral(HashMap eolData) throws Exception
	{
		send("EOL_DATA", eolData, null);
	}

	public void sendEditDeviceDetToCentral(Object deviceDetails) throws Exception
	{
		send("EDIT_DEVICE", deviceDetails, null);
	}

	public void sendCustomToCentral(Object updated, Object added) throws Exception
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("UPDATE", updated);
		data.put("ADD", added);
		send("CUSTOM_COLUMN", data, null);
	}

	public void sendLastOperationDataToCentral(Object data, boolean isAdd, int type) throws Exception
	{
		HashMap<String, Object> message = new HashMap<>();
		message.put("OBJECT", data);
		// isAdd and type are autoboxed, so the payload carries a Boolean and an Integer.
		message.put("IS_ADD", isAdd);
		message.put("TYPE", type);
		send("LAST_OPERATION", message, null);
	}

	public void sendOPMToNCMMappingDataToCentral(Object mapping) throws Exception
	{
		send("OPM_TO_NCM_MAPPING", mapping, null);
	}

	public void sendSysOIDDataToCentral(Object sysOidData) throws Exception
	{
		send("SYSOID_DATA", sysOidData, null);
	}

	public void sendFirmwareVulnerableDeviceUpdateToCentral(Object data) throws Exception
	{
		// The one-argument form sends DELETED as null and IS_ADD as false.
		sendFirmwareVulnerableDeviceUpdateToCentral(data, null, false);
	}

	public void sendFirmwareVulnerableDeviceUpdateToCentral(Object data, Object deleted, boolean isAdd) throws Exception
	{
		HashMap<String, Object> message = new HashMap<>();
		message.put("OBJECT", data);
		message.put("DELETED", deleted);
		message.put("IS_ADD", isAdd);
		send("FIRMWARE_VULNERABLE_DEVICE", message, null);
	}

	public void notifyCisPolicyReqToCentral(List selectQueryIds) throws Exception
	{
		send("CIS_POLICY_REQUEST", selectQueryIds, null);
	}

	public void disCisIosPolicyToProbe(Object policyData, String regionId) throws Exception
	{
		// A null regionId takes send's central branch instead of a probe.
		send("CIS_POLICY", policyData, regionId);
	}

	public void distributeVulnerabilityToProbes(HashMap vulnerabilityData, String probe) throws Exception
	{
		send("VULNERABILITY_DATA", vulnerabilityData, probe);
	}

	public void distributeFirmwareVulnerabilityScheduleTime(Object scheduleTime, Object uiTimeInMins) throws Exception
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("SCHEDULE_TIME", scheduleTime);
		data.put("UI_TIME_IN_MINS", uiTimeInMins);
		// getRegionIds returns an empty list off a central or when its read fails, so nothing is
		// sent and no error is raised. An exception from one send stops the loop, and the probes
		// after it get nothing.
		for(String probe : NCMEEUtil.getInstance().getRegionIds())
		{
			send("FV_SCHEDULE_TIME", data, probe);
		}
	}

	public void distributeCustomReportAdd(Object reportData, String reportName) throws Exception
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("REPORT", reportData);
		data.put("REPORT_NAME", reportName);
		// The one data map is shared across every probe's send. As at 576, with no probes nothing
		// is sent.
		for(String probe : NCMEEUtil.getInstance().getRegionIds())
		{
			send("CUSTOM_REPORT_ADD", data, probe);
		}
	}

	public void distributeCustomReportDelete(Object deleteCriteria) throws Exception
	{
		// The same deleteCriteria object is sent to each probe in turn, and the loop stops at the
		// first failing send.
		for(String probe : NCMEEUtil.getInstance().getRegionIds())
		{
			send("CUSTOM_REPORT_DELETE", deleteCriteria, probe);
		}
	}
}
