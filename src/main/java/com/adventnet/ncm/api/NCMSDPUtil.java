package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Raises the module's requests in the integrated on-premise service desk (its REST API v3 at the
 * saved server URL, authenticated by the saved API key): backup failures of a device (one request
 * a device, closed when the alert clears) and pending upload requests with their approval. The
 * request of each upload request or alert entity is kept in NCMSDPOnDemandTicketDetails under the
 * product SDPRESTAPI.
 */
public class NCMSDPUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMSDPUtil.class.getName());

	static final String PRODUCT_NAME = SDPTPIHandler.SDP_PRODUCT;
	static final String BACKUP_ALERT_KEY = "NCM_SDP_BACKUP_ALERT";

	private static volatile NCMSDPUtil instance = null;

	private NCMSDPUtil()
	{
	}

	public static NCMSDPUtil getInstance()
	{
		if(instance == null)
		{
			synchronized(NCMSDPUtil.class)
			{
				instance = instance == null ? new NCMSDPUtil() : instance;
			}
		}
		return instance;
	}

	/** True when the service desk settings are saved and enabled (status 1) with URL and API key. */
	public boolean isSDPConnected()
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		return settings != null && settings.getStatus() == 1 && settings.getServerURL() != null && !settings.getServerURL().isEmpty()
				&& settings.getApikey() != null && !settings.getApikey().isEmpty();
	}

	/** Whether backup failures raise requests (off unless turned on). */
	public boolean isSDPBackupFailureEnabled()
	{
		return Boolean.parseBoolean(SystemProperties.getInstance().get(BACKUP_ALERT_KEY, "false"));
	}

	/**
	 * Who ran the last operation (the backup) of the device named source; empty when the device or
	 * its operation is unknown.
	 */
	public String getOperatorForBackup(String source) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationStateHolder"));
		sq.addJoin(new Join("NCMOperationStateHolder", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "*"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCENAME"), source, QueryConstants.EQUAL)
				.or(new Criteria(new Column("NCMResource", "ADDRESS"), source, QueryConstants.EQUAL)));
		DataObject dobj = DataAccess.get(sq);
		Object invokedBy = dobj.isEmpty() ? null : dobj.getFirstValue("NCMOperationStateHolder", "INVOKEDBY");
		return invokedBy == null ? "" : String.valueOf(invokedBy);
	}

	/** The request raised for the upload request (reqId not 0) or the alert entity; null when none. */
	public Long getTicketIDForRequest(Long reqId, String entity)
	{
		try
		{
			String ticketId = NCMServiceDeskTickets.getTicketId(PRODUCT_NAME, reqId, entity);
			return ticketId == null ? null : Long.valueOf(ticketId);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "::: Exception in NCM SDP -> getTicketIDForRequest :::", e);
			return null;
		}
	}

	private JSONObject call(String method, String path, JSONObject request) throws Exception
	{
		TPISettings settings = NCMServiceDeskTickets.settings(PRODUCT_NAME);
		Map<String, String> headers = new HashMap<>();
		headers.put("authtoken", settings.getApikey());
		String body = "input_data=" + URLEncoder.encode(new JSONObject().put("request", request).toString(), StandardCharsets.UTF_8.name());
		return NCMServiceDeskTickets.send(method, NCMServiceDeskTickets.base(settings) + "/api/v3/requests" + path, headers, body, "application/x-www-form-urlencoded");
	}

	/** The request fields of an alert (backup) or of an upload request's ticket properties. */
	private static JSONObject fields(Properties props, boolean isBackup)
	{
		JSONObject request = new JSONObject();
		if(isBackup)
		{
			request.put("subject", props.getProperty("entity"));
			request.put("description", String.valueOf(props.getProperty("message")));
			String requester = props.getProperty("resourceID");
			if(requester != null && !requester.isEmpty())
			{
				request.put("requester", new JSONObject().put("name", requester));
			}
		}
		else
		{
			request.put("subject", props.getProperty("title"));
			request.put("description", props.getProperty("ticketDescription"));
			request.put("requester", new JSONObject().put("name", props.getProperty("requester")));
		}
		return request;
	}

	/**
	 * Adds a request for the alert (backup: its entity) or the upload request (requestID,
	 * requestType of the map) and keeps its id.
	 */
	public void addRequest(Properties props, Map map, boolean isBackup) throws Exception
	{
		JSONObject answer = call("POST", "", fields(props, isBackup));
		JSONObject request = answer.optJSONObject("request");
		if(request == null || !request.has("id"))
		{
			throw new Exception("The service desk added no request: " + answer);
		}
		Object requestId = map.get("requestID");
		if(requestId != null && ("-1".equals(String.valueOf(requestId)) || "-1L".equals(String.valueOf(requestId))))
		{
			requestId = null;
		}
		NCMServiceDeskTickets.saveTicketId(PRODUCT_NAME, String.valueOf(request.get("id")), requestId, String.valueOf(map.get("requestType")), isBackup);
	}

	/** Updates the request with the alert's (or the ticket's) latest subject and description. */
	public void updateRequest(Properties props, Long ticketId, boolean isBackup) throws Exception
	{
		if(ticketId == null)
		{
			return;
		}
		call("PUT", "/" + ticketId, fields(props, isBackup));
	}

	/** Closes the request with the alert message (or ticket description) as comment and forgets it. */
	public void closeRequest(Properties props, Long ticketId) throws Exception
	{
		if(ticketId == null)
		{
			return;
		}
		String comments = props.getProperty("message", props.getProperty("ticketDescription", ""));
		JSONObject request = new JSONObject().put("closure_info", new JSONObject().put("closure_comments", comments));
		call("PUT", "/" + ticketId + "/close", request);
		NCMServiceDeskTickets.deleteTicket(PRODUCT_NAME, String.valueOf(ticketId));
	}

	/** Closes the request of the upload request (requestID) with its outcome (status). */
	public void approveTicket(Map requestMap) throws Exception
	{
		if(!isSDPConnected())
		{
			return;
		}
		Long ticketId = getTicketIDForRequest(Long.valueOf(String.valueOf(requestMap.get("requestID"))), "");
		Properties props = new Properties();
		props.setProperty("ticketDescription", "The requested ticket has been " + requestMap.get("status"));
		closeRequest(props, ticketId);
	}

	/** Adds a request for a pending upload request (numeric loginID and queryID). */
	public void processTicket(Map map) throws Exception
	{
		if(!isSDPConnected())
		{
			return;
		}
		NCMServiceDeskTickets.describeUploadRequest(map);
		Properties props = new Properties();
		props.setProperty("title", String.valueOf(map.get("requestedOperation")));
		props.setProperty("ticketDescription", String.valueOf(map.get("description")));
		props.setProperty("requester", String.valueOf(map.get("requester")));
		addRequest(props, map, false);
	}
}
