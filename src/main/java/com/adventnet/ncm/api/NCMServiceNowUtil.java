package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.nms.alertdb.Alert;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Raises the module's incidents in the integrated ServiceNow instance (its table API, basic
 * authentication with the saved user): backup failures of a device (one incident a device,
 * resolved when the alert clears), pending upload requests and their approval, and firmware
 * vulnerabilities of devices. The incident of each request or alert entity is kept in
 * NCMSDPOnDemandTicketDetails under the product SERVICENOW.
 */
public class NCMServiceNowUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMServiceNowUtil.class.getName());

	static final String PRODUCT_NAME = "SERVICENOW";
	/** The ServiceNow incident state Resolved. */
	static final String STATE_RESOLVED = "6";

	private static volatile NCMServiceNowUtil instance = null;

	private NCMServiceNowUtil()
	{
	}

	public static NCMServiceNowUtil getInstance()
	{
		if(instance == null)
		{
			synchronized(NCMServiceNowUtil.class)
			{
				instance = instance == null ? new NCMServiceNowUtil() : instance;
			}
		}
		return instance;
	}

	/** True when ServiceNow settings are saved and enabled (status 1) with an instance URL. */
	public boolean isServiceNowConnected()
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		return settings != null && settings.getStatus() == 1 && settings.getServerURL() != null && !settings.getServerURL().isEmpty();
	}

	public String getTicketId(Long reqId, String entity)
	{
		try
		{
			return NCMServiceDeskTickets.getTicketId(PRODUCT_NAME, reqId, entity);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "::: Exception in NCM ServiceNow -> getTicketId :::", e);
			return null;
		}
	}

	private Map<String, String> headers(TPISettings settings)
	{
		String credentials = settings.getUserName() + ":" + (settings.getPassword() == null ? "" : settings.getPassword());
		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		return headers;
	}

	/**
	 * Adds an incident (no ticket yet) or updates the open one; returns the incident's sys_id.
	 */
	private String saveIncident(JSONObject fields, String ticketId) throws Exception
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		String url = NCMServiceDeskTickets.base(settings) + "/api/now/table/incident";
		JSONObject answer = ticketId == null
				? NCMServiceDeskTickets.send("POST", url, headers(settings), fields.toString(), "application/json")
				: NCMServiceDeskTickets.send("PATCH", url + "/" + ticketId, headers(settings), fields.toString(), "application/json");
		JSONObject result = answer.optJSONObject("result");
		return result != null && result.has("sys_id") ? result.getString("sys_id") : ticketId;
	}

	/** The urgency and impact of an alert severity: critical 1, major 2, any other 3. */
	private static String urgency(String severity)
	{
		return "1".equals(severity) ? "1" : "2".equals(severity) ? "2" : "3";
	}

	/**
	 * Raises (or updates) the incident of a device's backup failure; the incident is kept for the
	 * alert's entity "<source>_NCM_Backup_Failure".
	 */
	public void raiseServiceNowBackFailureTicket(Alert alert, String ticketId) throws Exception
	{
		if(!isServiceNowConnected())
		{
			return;
		}
		Properties props = alert.getProperties();
		String entity = props.getProperty("source") + "_NCM_Backup_Failure";
		JSONObject fields = new JSONObject();
		fields.put("short_description", entity);
		fields.put("description", String.valueOf(props.getProperty("message")));
		fields.put("urgency", urgency(props.getProperty("severity")));
		fields.put("impact", urgency(props.getProperty("severity")));
		fields.put("correlation_id", entity);
		String id = saveIncident(fields, ticketId);
		if(id != null && !id.equals(ticketId))
		{
			NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, id, null, entity, true);
		}
	}

	/**
	 * Resolves the incident with the ticket description (or, for a cleared backup alert, its
	 * message) as close notes, and forgets it.
	 */
	public void closeTicket(Properties properties, String ticketId, boolean isBackup)
	{
		if(ticketId == null)
		{
			return;
		}
		try
		{
			String notes = isBackup ? String.valueOf(properties.getProperty("message")) : String.valueOf(properties.getProperty("ticketDescription"));
			JSONObject fields = new JSONObject();
			fields.put("state", STATE_RESOLVED);
			fields.put("close_code", "Solved (Permanently)");
			fields.put("close_notes", notes);
			saveIncident(fields, ticketId);
			NCMServiceDeskTickets.deleteTicket(PRODUCT_NAME, ticketId);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "::: Exception in NCM ServiceNow -> closeTicket :::", e);
		}
	}

	/**
	 * Sends the approval outcome (requestType, status, requestID) to the incident of the request
	 * and resolves it.
	 */
	public void approveTicket(Map requestMap)
	{
		if(!isServiceNowConnected())
		{
			return;
		}
		Long requestId = Long.valueOf(String.valueOf(requestMap.get("requestID")));
		String ticketId = getTicketId(requestId, "");
		Properties props = new Properties();
		props.setProperty("ticketDescription", "The requested ticket has been " + requestMap.get("status"));
		props.setProperty("title", String.valueOf(requestMap.get("requestType")));
		closeTicket(props, ticketId, false);
	}

	/**
	 * Raises an incident for a pending upload request (numeric loginID and queryID) and keeps it
	 * for the request.
	 */
	public void processTicket(Map map) throws Exception
	{
		if(!isServiceNowConnected())
		{
			return;
		}
		NCMServiceDeskTickets.describeUploadRequest(map);
		Object requestId = map.get("requestID");
		if(requestId != null && ("-1".equals(String.valueOf(requestId)) || "-1L".equals(String.valueOf(requestId))))
		{
			requestId = null;
		}
		String ticketId = requestId == null ? null : getTicketId(Long.valueOf(String.valueOf(requestId)), "");
		JSONObject fields = new JSONObject();
		fields.put("short_description", String.valueOf(map.get("requestedOperation")));
		fields.put("description", String.valueOf(map.get("description")));
		fields.put("caller_id", String.valueOf(map.get("requester")));
		String id = saveIncident(fields, ticketId);
		if(id != null && !"".equals(id))
		{
			NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, id, requestId, String.valueOf(map.get("requestType")), false);
		}
	}

	/**
	 * Raises an incident for each firmware vulnerability of a device in the list (each a map of
	 * its details: RESOURCEID, VULID and what else it has, such as RESOURCENAME and CVEID), one a
	 * device and vulnerability (entity "<RESOURCEID>_<VULID>_NCM_Firmware_Vulnerability"); one
	 * already raised is updated.
	 */
	public void processFirmwareVulnerabilityTickets(ArrayList firmwareVulnDetails) throws Exception
	{
		if(!isServiceNowConnected() || firmwareVulnDetails == null)
		{
			return;
		}
		for(Object obj : firmwareVulnDetails)
		{
			Map details = (Map) obj;
			String entity = details.get("RESOURCEID") + "_" + details.get("VULID") + "_NCM_Firmware_Vulnerability";
			StringBuilder description = new StringBuilder();
			for(Object key : details.keySet())
			{
				description.append(key).append(": ").append(details.get(key)).append('\n');
			}
			JSONObject fields = new JSONObject();
			fields.put("short_description", details.get("RESOURCENAME") + ": " + details.get("CVEID"));
			fields.put("description", description.toString().trim());
			fields.put("correlation_id", entity);
			String ticketId = getTicketId(0L, entity);
			String id = saveIncident(fields, ticketId);
			if(id != null && !id.equals(ticketId))
			{
				NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, id, null, entity, true);
			}
		}
	}
}
