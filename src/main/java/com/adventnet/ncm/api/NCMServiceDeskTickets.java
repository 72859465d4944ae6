package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;

/**
 * What the module's service-desk clients (NCMSDPUtil, NCMServiceNowUtil, NCMPagerDutyUtil) share:
 * the saved settings of a service desk, the ticket raised for a request or an alert entity (one
 * NCMSDPOnDemandTicketDetails row a ticket, by product), the ticket text of a pending upload
 * request, and one JSON call to the service desk.
 */
final class NCMServiceDeskTickets
{
	private static final String TABLE = "NCMSDPOnDemandTicketDetails";
	private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();

	private NCMServiceDeskTickets()
	{
	}

	/** The saved settings of the service desk; null when it is not integrated. */
	static TPISettings settings(String productName)
	{
		return TPIDao.getInstance().getTPISerivce(productName);
	}

	/**
	 * The ticket raised in the product for the request (reqId not 0) or for the alert entity
	 * (reqId 0); null when there is none.
	 */
	static String getTicketId(String productName, Long reqId, String entity) throws Exception
	{
		Criteria cri = new Criteria(new Column(TABLE, "PRODUCTNAME"), productName, QueryConstants.EQUAL);
		cri = reqId == null || reqId == 0 ? cri.and(new Criteria(new Column(TABLE, "REQUESTTYPE"), entity, QueryConstants.EQUAL))
				: cri.and(new Criteria(new Column(TABLE, "REQUESTID"), reqId, QueryConstants.EQUAL));
		DataObject dobj = DataAccess.get(TABLE, cri);
		Row row = dobj.isEmpty() ? null : dobj.getFirstRow(TABLE);
		return row == null || row.get("TICKETID") == null ? null : String.valueOf(row.get("TICKETID"));
	}

	/**
	 * Keeps the ticket of the request (requestId; -1 for an alert) or of the alert entity
	 * (requestType): an alert's row is found by its entity, a request's by the ticket.
	 */
	static void saveTicketId(String productName, String ticketId, Object requestId, String requestType, boolean byEntity) throws Exception
	{
		Criteria cri = new Criteria(new Column(TABLE, "PRODUCTNAME"), productName, QueryConstants.EQUAL)
				.and(byEntity ? new Criteria(new Column(TABLE, "REQUESTTYPE"), requestType, QueryConstants.EQUAL)
						: new Criteria(new Column(TABLE, "TICKETID"), ticketId, QueryConstants.EQUAL));
		DataObject dobj = DataAccess.get(TABLE, cri);
		Row row = dobj.isEmpty() ? null : dobj.getFirstRow(TABLE);
		boolean isNew = row == null;
		if(isNew)
		{
			row = new Row(TABLE);
		}
		row.set("REQUESTID", requestId == null ? -1L : Long.valueOf(String.valueOf(requestId)));
		row.set("REQUESTTYPE", requestType);
		row.set("TICKETID", ticketId);
		row.set("PRODUCTNAME", productName);
		if(isNew)
		{
			dobj.addRow(row);
			DataAccess.add(dobj);
		}
		else
		{
			dobj.updateRow(row);
			DataAccess.update(dobj);
		}
	}

	/** Forgets the ticket (closed). */
	static void deleteTicket(String productName, String ticketId) throws Exception
	{
		DataAccess.delete(new Criteria(new Column(TABLE, "PRODUCTNAME"), productName, QueryConstants.EQUAL)
				.and(new Criteria(new Column(TABLE, "TICKETID"), ticketId, QueryConstants.EQUAL)));
	}

	/**
	 * Fills the ticket text of a pending upload request (numeric loginID and queryID, requestType)
	 * into the map: requester, requestedOperation and description (with the approval page).
	 */
	static void describeUploadRequest(Map map) throws Exception
	{
		Long loginId = Long.valueOf(String.valueOf(map.get("loginID")));
		Long queryId = Long.valueOf(String.valueOf(map.get("queryID")));
		String devices = "";
		try
		{
			devices = DownloadRequestUtil.getInstance().getDevicesListForEmail(queryId, loginId);
		}
		catch(Exception ex)
		{
			// the device list is optional in the ticket description
		}
		String approvalLink = DownloadRequestUtil.getInstance().getClientURL() + "apiclient/ember/index.jsp#/NCMChangeManagement/PendingRequests";
		String operation = DownloadRequestUtil.getInstance().getSourceValue((String) map.get("requestType")) + " Upload";
		map.put("requester", NCMUserMgmtUtil.getInstance().getLoginName(loginId));
		map.put("requestedOperation", operation);
		map.put("description", "Requesting " + operation + " for " + devices + ". Visit here " + approvalLink);
	}

	/**
	 * Sends one request to the service desk and returns its JSON answer (an empty object for an
	 * empty answer); an answer other than 2xx fails.
	 */
	static JSONObject send(String method, String url, Map<String, String> headers, String body, String contentType) throws Exception
	{
		HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60)).header("Accept", "application/json");
		if(headers != null)
		{
			for(Map.Entry<String, String> e : headers.entrySet())
			{
				builder.header(e.getKey(), e.getValue());
			}
		}
		if(body != null)
		{
			builder.header("Content-Type", contentType);
		}
		builder.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		HttpResponse<String> response = CLIENT.send(builder.build(), HttpResponse.BodyHandlers.ofString());
		if(response.statusCode() / 100 != 2)
		{
			throw new Exception(method + " " + url + " answered " + response.statusCode() + ": " + response.body());
		}
		String text = response.body();
		return text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	/** The server URL of the settings without a trailing slash. */
	static String base(TPISettings settings)
	{
		String url = settings.getServerURL();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}
}
