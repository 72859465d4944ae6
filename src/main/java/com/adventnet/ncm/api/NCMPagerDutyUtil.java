package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.nms.alertdb.Alert;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Raises the module's incidents in PagerDuty through the events endpoint and integration key of
 * the saved PagerDuty integration (Events API v2): backup failures of a device (triggered, and
 * resolved when the alert clears) and pending upload requests (resolved when approved or
 * rejected). The dedup key of each request or alert entity is kept in NCMSDPOnDemandTicketDetails
 * under the product PagerDuty.
 */
public class NCMPagerDutyUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMPagerDutyUtil.class.getName());

	static final String PRODUCT_NAME = "PagerDuty";

	private static volatile NCMPagerDutyUtil instance = null;

	private NCMPagerDutyUtil()
	{
	}

	public static NCMPagerDutyUtil getInstance()
	{
		if(instance == null)
		{
			synchronized(NCMPagerDutyUtil.class)
			{
				instance = instance == null ? new NCMPagerDutyUtil() : instance;
			}
		}
		return instance;
	}

	/** True when the PagerDuty integration is saved with its events URL and integration key. */
	public boolean isPagerDutyConnected()
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		return settings != null && settings.getServerURL() != null && !settings.getServerURL().isEmpty()
				&& settings.getApikey() != null && !settings.getApikey().isEmpty();
	}

	public String getTicketId(Long reqId, String entity)
	{
		try
		{
			return NCMServiceDeskTickets.getTicketId(PRODUCT_NAME, reqId, entity);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "::: Exception in NCM PagerDuty -> getTicketId :::", e);
			return null;
		}
	}

	/** The PagerDuty severity of an alert severity: critical, error (major), warning (trouble), else info. */
	private static String severity(String alertSeverity)
	{
		switch(String.valueOf(alertSeverity))
		{
			case "1":
				return "critical";
			case "2":
				return "error";
			case "3":
				return "warning";
			default:
				return "info";
		}
	}

	/**
	 * Sends one event (trigger or resolve) for the dedup key; returns the dedup key PagerDuty
	 * answers with.
	 */
	private String sendEvent(String action, String dedupKey, String summary, String source, String severity) throws Exception
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		JSONObject event = new JSONObject();
		event.put("routing_key", settings.getApikey());
		event.put("event_action", action);
		if(dedupKey != null)
		{
			event.put("dedup_key", dedupKey);
		}
		if("trigger".equals(action))
		{
			JSONObject payload = new JSONObject();
			payload.put("summary", summary);
			payload.put("source", source);
			payload.put("severity", severity);
			event.put("payload", payload);
		}
		JSONObject answer = NCMServiceDeskTickets.send("POST", NCMServiceDeskTickets.base(settings), null, event.toString(), "application/json");
		return answer.optString("dedup_key", dedupKey);
	}

	/**
	 * Triggers the incident of a device's backup failure (again, when one is open, under its
	 * dedup key) and keeps it for the alert's entity "<source>_NCM_Backup_Failure".
	 */
	public void raisePagerDutyBackFailureTicket(Alert alert, String ticketId) throws Exception
	{
		if(!isPagerDutyConnected())
		{
			return;
		}
		Properties props = alert.getProperties();
		String source = props.getProperty("source");
		String entity = source + "_NCM_Backup_Failure";
		String dedupKey = sendEvent("trigger", ticketId == null ? entity : ticketId, entity + ": " + props.getProperty("message"), source, severity(props.getProperty("severity")));
		if(dedupKey != null && !dedupKey.equals(ticketId))
		{
			NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, dedupKey, null, entity, true);
		}
	}

	/** Resolves the incident and forgets it. */
	public void closeTicket(Properties properties, String ticketId, boolean isBackup)
	{
		if(ticketId == null)
		{
			return;
		}
		try
		{
			sendEvent("resolve", ticketId, null, null, null);
			NCMServiceDeskTickets.deleteTicket(PRODUCT_NAME, ticketId);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "::: Exception in NCM PagerDuty -> closeTicket :::", e);
		}
	}

	/** Resolves the incident of the request (requestID) once it is approved or rejected. */
	public void approveTicket(Map requestMap)
	{
		if(!isPagerDutyConnected())
		{
			return;
		}
		Long requestId = Long.valueOf(String.valueOf(requestMap.get("requestID")));
		closeTicket(new Properties(), getTicketId(requestId, ""), false);
	}

	/**
	 * Triggers an incident for a pending upload request (numeric loginID and queryID) and keeps it
	 * for the request.
	 */
	public void processTicket(Map map) throws Exception
	{
		if(!isPagerDutyConnected())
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
		String dedupKey = sendEvent("trigger", ticketId, map.get("requestedOperation") + ": " + map.get("description"), String.valueOf(map.get("requester")), "info");
		if(dedupKey != null && !dedupKey.isEmpty())
		{
			NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, dedupKey, requestId, String.valueOf(map.get("requestType")), false);
		}
	}
}
