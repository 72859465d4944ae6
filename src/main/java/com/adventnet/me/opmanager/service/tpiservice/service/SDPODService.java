package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.constants.SDPODConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OauthClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCI;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIFields;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIMetaInfo;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODCIType;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODInputData;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODIntegrations;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODPortal;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequest;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestFieldValues;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODRequestStatus;
import com.adventnet.me.opmanager.service.tpiservice.model.sdpod.SDPODTechnician;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud service desk: its REST API (v3) under the server URL of the integration's settings
 * (SDPODConstants.SDPOD_API_URL with the portal's name), authorised with the OAuth access token of
 * the integration's OauthClient. Requests carry their input as the form/query parameter
 * input_data (JSON); answers carry a response_status whose status_code tells a failure
 * (TPIException with that code; 404 when the record is not there).
 */
public class SDPODService extends TPIService {

	static final int TIMEOUT_SECONDS = SDPODConstants.CUSTOM_TIME_OUT / 1000;

	private OauthClient sdpOauthClient;

	public SDPODService(TPIServiceFactoryModel model) {
		super(model);
	}

	@Override
	protected void construct() {
		initializeHTTPClient();
	}

	@Override
	protected void destroy() {
		getHttpClient().closeClient();
	}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt) {
		getTpilogout().log(Level.INFO, "SDPODService :: settings changed {0}", evt.getPropertyName());
	}

	public OauthClient getSdpOauthClient() {
		return sdpOauthClient;
	}

	public void setSdpOauthClient(OauthClient sdpOauthClient) {
		this.sdpOauthClient = sdpOauthClient;
	}

	// ---- plumbing ----

	private String serverURL() throws TPIException {
		if (getTpiSettings() == null || getTpiSettings().getServerURL() == null || getTpiSettings().getServerURL().isEmpty()) {
			throw new TPIException("The cloud service desk is not configured"); //No I18N
		}
		return trimSlash(getTpiSettings().getServerURL());
	}

	private String apiURL(String portalName, String path) throws TPIException {
		if (portalName == null || portalName.isEmpty()) {
			throw new TPIException("No portal of the cloud service desk is selected"); //No I18N
		}
		return serverURL() + SDPODConstants.SDPOD_API_URL.replace("<SDPPORTAL_NAME>", portalName) + path; //No I18N
	}

	private String portal() throws TPIException {
		return getTpiSettings() != null ? getTpiSettings().getTPIPropValueWithKey("OnDemandPortal") : null; //No I18N
	}

	private static String withInput(String url, JSONObject input) {
		return input == null || input.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + "input_data=" + URLEncoder.encode(input.toString(), StandardCharsets.UTF_8); //No I18N
	}

	private static <T extends HttpEntityEnclosingRequestBase> T withForm(T request, JSONObject input) {
		request.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("input_data", input.toString())), StandardCharsets.UTF_8)); //No I18N
		return request;
	}

	private JSONObject send(HttpRequestBase request, OauthClient client) throws TPIException {
		OauthClient oauth = client != null ? client : sdpOauthClient;
		if (oauth == null) {
			throw new TPIException("The cloud service desk is not authorised"); //No I18N
		}
		request.setHeader("Authorization", "Bearer " + oauth.getAccessToken()); //No I18N
		request.setHeader("Accept", "application/vnd.manageengine.sdp.v3+json"); //No I18N
		OpManagerResponse response;
		try {
			response = getHttpClient().execute(request, TIMEOUT_SECONDS);
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "SDPODService :: " + request.getMethod() + " " + request.getURI() + " failed", ex); //No I18N
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
		getTpilogout().log(Level.FINE, "SDPODService :: {0} {1} -> {2}", new Object[]{request.getMethod(), request.getURI(), response.getStatusLine()});
		JSONObject json;
		try {
			json = response.getContent() == null || response.getContent().isEmpty() ? new JSONObject() : new JSONObject(response.getContent());
		} catch (JSONException ex) {
			throw new TPIException("The cloud service desk answered " + response.getStatusLine() + ": " + response.getContent(), response.getStatusLine().getStatusCode()); //No I18N
		}
		JSONObject status = json.optJSONObject("response_status"); //No I18N
		boolean failed = !response.isSuccess() || (status != null && "failed".equalsIgnoreCase(status.optString("status"))); //No I18N
		if (failed) {
			int code = response.getStatusLine().getStatusCode();
			String message = response.getStatusLine().getReasonPhrase();
			JSONArray messages = status != null ? status.optJSONArray("messages") : null; //No I18N
			if (code != 404 && messages != null && messages.length() > 0) {
				JSONObject first = messages.getJSONObject(0);
				code = first.optInt("status_code", code); //No I18N
				message = first.optString("message", message); //No I18N
			} else if (code != 404 && status != null) {
				code = status.optInt("status_code", code); //No I18N
			}
			throw new TPIException(String.valueOf(message), code);
		}
		return json;
	}

	/** The records of a list answer: the one array beside response_status and list_info. */
	private static JSONArray records(JSONObject answer) {
		for (String key : answer.keySet()) {
			if (!"response_status".equals(key) && !"list_info".equals(key) && answer.opt(key) instanceof JSONArray) { //No I18N
				return answer.getJSONArray(key);
			}
		}
		return new JSONArray();
	}

	private TPIModelList<JSONObject> list(String path, JSONObject input) throws TPIException {
		TPIModelList<JSONObject> list = new TPIModelList<>();
		JSONArray records = records(send(new HttpGet(withInput(apiURL(portal(), path), input)), null));
		for (int i = 0; i < records.length(); i++) {
			list.add(records.getJSONObject(i));
		}
		return list;
	}

	// ---- portals, request form values ----

	public TPIModelList<SDPODPortal> getPortals(OauthClient oauthClient, String baseUrl) throws TPIException {
		TPIModelList<SDPODPortal> portals = new TPIModelList<>();
		JSONArray records = records(send(new HttpGet(trimSlash(baseUrl) + SDPODConstants.SDPOD_PORTAL), oauthClient));
		for (int i = 0; i < records.length(); i++) {
			portals.add(new SDPODPortal(records.getJSONObject(i)));
		}
		return portals;
	}

	public TPIModelList<SDPODRequestStatus> getAllRequestStatus() throws TPIException {
		TPIModelList<SDPODRequestStatus> statuses = new TPIModelList<>();
		for (JSONObject status : list(SDPODConstants.SDPOD_STATUS, null)) {
			statuses.add(new SDPODRequestStatus(status));
		}
		return statuses;
	}

	public TPIModelList<JSONObject> getAllCategories() throws TPIException {
		return list(SDPODConstants.SDPOD_CAT, null);
	}

	public TPIModelList<JSONObject> getAllSubCategories(String categoryID) throws TPIException {
		return list(SDPODConstants.SDPOD_CAT + "/" + categoryID + SDPODConstants.SDPOD_SUBCAT, null); //No I18N
	}

	public TPIModelList<JSONObject> getAllItems(String categoryID, String subCategoryID) throws TPIException {
		return list(SDPODConstants.SDPOD_CAT + "/" + categoryID + SDPODConstants.SDPOD_SUBCAT + "/" + subCategoryID + SDPODConstants.SDPOD_ITEM, null); //No I18N
	}

	public TPIModelList<JSONObject> getAllSites() throws TPIException {
		return list(SDPODConstants.SDPOD_SITE, null);
	}

	public TPIModelList<JSONObject> getAllGroups() throws TPIException {
		return list(SDPODConstants.SDPOD_GROUP, null);
	}

	/** The groups of one site. */
	public TPIModelList<JSONObject> getAllGroups(String siteID) throws TPIException {
		if (siteID == null || siteID.isEmpty()) {
			return getAllGroups();
		}
		return list(SDPODConstants.SDPOD_GROUP, searchInput("site.id", siteID)); //No I18N
	}

	/** The technicians, of one group and/or one site when those are given. */
	public TPIModelList<SDPODTechnician> getAllTechnicians(String groupID, String siteID) throws TPIException {
		JSONArray criteria = new JSONArray();
		if (groupID != null && !groupID.isEmpty()) {
			criteria.put(new JSONObject().put("field", "groups.id").put("condition", "is").put("value", groupID)); //No I18N
		}
		if (siteID != null && !siteID.isEmpty()) {
			criteria.put(new JSONObject().put("field", "associated_sites.id").put("condition", "is").put("value", siteID)); //No I18N
		}
		JSONObject input = criteria.isEmpty() ? null : new JSONObject().put("list_info", new JSONObject().put("search_criteria", criteria)); //No I18N
		TPIModelList<SDPODTechnician> technicians = new TPIModelList<>();
		for (JSONObject technician : list(SDPODConstants.SDPOD_TECH, input)) {
			technicians.add(new SDPODTechnician(technician));
		}
		return technicians;
	}

	private static JSONObject searchInput(String field, String value) {
		JSONObject criterion = new JSONObject().put("field", field).put("condition", "is").put("value", value); //No I18N
		return new JSONObject().put("list_info", new JSONObject().put("search_criteria", new JSONArray().put(criterion))); //No I18N
	}

	public SDPODRequestFieldValues getRequestFieldValues() throws TPIException {
		JSONObject input = new JSONObject().put("fields_required", new JSONArray().put("priority").put("urgency").put("impact")); //No I18N
		JSONObject answer = send(new HttpGet(withInput(apiURL(portal(), SDPODConstants.SDPOD_REQUEST_FIELDS), input)), null);
		JSONObject values = answer.optJSONObject("allowed_values"); //No I18N
		return new SDPODRequestFieldValues(values != null ? values : answer);
	}

	// ---- requests ----

	private static SDPODRequest answered(JSONObject answer, SDPODRequest sent) {
		JSONObject request = answer.optJSONObject("request"); //No I18N
		SDPODRequest result = sent;
		if (request != null) {
			if (request.has("id")) { //No I18N
				result.setId(String.valueOf(request.get("id"))); //No I18N
			}
			if (request.has("display_id")) { //No I18N
				result.setDisplayId(String.valueOf(request.get("display_id"))); //No I18N
			}
		}
		return result;
	}

	/** Raises the request; the answer carries the ID and display ID the desk gave it. */
	public SDPODRequest addRequest(SDPODRequest request, String portalName) throws TPIException {
		request.setId(null);
		return answered(send(withForm(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_REQ)), request.toJSONObject()), null), request);
	}

	/** Adds the request's notes (SDPODRequest.getNotes) to the request of its ID. */
	public SDPODRequest addNotes(SDPODRequest request, String portalName) throws TPIException {
		if (request.getNotes() == null) {
			throw new TPIException("No note to add"); //No I18N
		}
		send(withForm(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_REQ + "/" + request.getId() + SDPODConstants.SDPOD_NOTE)), request.getNotes().toJSONObject()), null); //No I18N
		if (request.getDisplayId() == null) {
			request.setDisplayId(request.getId());
		}
		return request;
	}

	/**
	 * Sets the request's status to its status ID; when closing, with the closure code and the
	 * resolution of the server parameters. A failure is TPIException 9911.
	 */
	public SDPODRequest changeRequestStatus(SDPODRequest request, String portalName, boolean close) throws TPIException {
		JSONObject body = new JSONObject().put("status", new JSONObject().put("id", request.getStatusId())); //No I18N
		if (close) {
			JSONObject closure = new JSONObject();
			if (SDPODConstants.closureCode != null && !SDPODConstants.closureCode.isEmpty()) {
				closure.put("closure_code", new JSONObject().put("name", SDPODConstants.closureCode)); //No I18N
			}
			if (SDPODConstants.resolutionNotes != null && !SDPODConstants.resolutionNotes.isEmpty()) {
				body.put("resolution", new JSONObject().put("content", SDPODConstants.resolutionNotes)); //No I18N
			}
			if (!closure.isEmpty()) {
				body.put("closure_info", closure); //No I18N
			}
		}
		try {
			send(withForm(new HttpPut(apiURL(portalName, SDPODConstants.SDPOD_REQ + "/" + request.getId())), new JSONObject().put("request", body)), null); //No I18N
		} catch (TPIException ex) {
			getTpilogerr().log(Level.WARNING, "SDPODService :: status of request " + request.getId() + " not changed: " + ex.getMessage()); //No I18N
			throw new TPIException(ex.getMessage(), 9911);
		}
		request.setStatusChanged(true);
		return request;
	}

	private JSONObject getRequest(String requestID, String portalName) throws TPIException {
		JSONObject request = send(new HttpGet(apiURL(portalName, SDPODConstants.SDPOD_REQ + "/" + requestID)), null).optJSONObject("request"); //No I18N
		if (request == null) {
			throw new TPIException("Request " + requestID + " not found", 404); //No I18N
		}
		return request;
	}

	public boolean isRequestTrashed(SDPODRequest request, String portalName) throws TPIException {
		return getRequest(request.getId(), portalName).optBoolean("is_trashed", false); //No I18N
	}

	/** True when the request is there; false when the desk does not know it (404). */
	public boolean checkRequestAvailability(String requestID, String portalName) throws TPIException {
		try {
			getRequest(requestID, portalName);
			return true;
		} catch (TPIException ex) {
			if (ex.getErrorCode() != null && ex.getErrorCode() == 404) {
				return false;
			}
			throw ex;
		}
	}

	/** True when notes may still be added: the request's status is none of closedStatuses (404 when it is gone). */
	public boolean checkTicketValidity(SDPODRequest request, String portalName, List<String> closedStatuses) throws TPIException {
		JSONObject status = getRequest(request.getId(), portalName).optJSONObject("status"); //No I18N
		String statusID = status != null && status.has("id") ? String.valueOf(status.get("id")) : null; //No I18N
		return statusID == null || closedStatuses == null || !closedStatuses.contains(statusID);
	}

	// ---- integrations, CMDB ----

	public JSONArray getAllIntegrations(OauthClient oauthClient, String portalName, SDPODInputData inputData) throws TPIException {
		return records(send(new HttpGet(withInput(apiURL(portalName, SDPODConstants.SDPOD_INTEGRATIONS), inputData.toJSONObject())), oauthClient));
	}

	public void enableIntegration(OauthClient oauthClient, String portalName, SDPODIntegrations integration, String integrationID) throws TPIException {
		send(withForm(new HttpPut(apiURL(portalName, SDPODConstants.SDPOD_INTEGRATIONS + "/" + integrationID)), integration.toJSONObject()), oauthClient); //No I18N
	}

	public JSONArray getCITypes(OauthClient oauthClient, String portalName, SDPODInputData inputData) throws TPIException {
		return records(send(new HttpGet(withInput(apiURL(portalName, SDPODConstants.SDPOD_CITYPES), inputData.toJSONObject())), oauthClient));
	}

	/** Creates the CI type; the answer carries its ID and API name. */
	public SDPODCIType addCitype(String portalName, SDPODCIType ciType) throws TPIException {
		JSONObject created = send(withForm(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_CITYPES)), ciType.toJSONObject()), null).optJSONObject("ci_type"); //No I18N
		if (created == null || !created.has("id")) { //No I18N
			throw new TPIException("The CI type was not created"); //No I18N
		}
		ciType.setCi_id(String.valueOf(created.get("id"))); //No I18N
		ciType.setApi_plural_name(created.optString("api_plural_name", ciType.getApi_plural_name())); //No I18N
		return ciType;
	}

	public void deleteciType(String ciTypeID, String portalName) throws TPIException {
		send(new HttpDelete(apiURL(portalName, SDPODConstants.SDPOD_CITYPES + "/" + ciTypeID)), null); //No I18N
	}

	public SDPODCIFields addUDFields(OauthClient oauthClient, String portalName, SDPODCIFields fields) throws TPIException {
		send(withForm(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_UDFIELDS)), fields.toJSONObject()), oauthClient);
		fields.setIsSucess(true);
		return fields;
	}

	public void autoGenerateTemplate(OauthClient oauthClient, String portalName, String ciTypeID) throws TPIException {
		send(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_CITYPES + "/" + ciTypeID + SDPODConstants.AUTO_GEN_TEMPLATE)), oauthClient); //No I18N
	}

	/** The meta information of the CI type of apiName; its fields are the "fields" of the answer's metainfo. */
	public SDPODCIMetaInfo getMetaInfo(OauthClient oauthClient, String portalName, String apiName, SDPODCIMetaInfo metaInfo) throws TPIException {
		JSONObject input = new JSONObject().put("fields_required", metaInfo.getFieldsRequired()); //No I18N
		JSONObject answer = send(new HttpGet(withInput(apiURL(portalName, "/cmdb/" + apiName + SDPODConstants.SDPOD_META_INFO), input)), oauthClient); //No I18N
		JSONObject info = answer.optJSONObject("metainfo"); //No I18N
		if (info == null || info.optJSONObject("fields") == null) { //No I18N
			return null;
		}
		metaInfo.setFields(info.getJSONObject("fields")); //No I18N
		return metaInfo;
	}

	private String ciURL(String portalName, String apiName, Long ciid) throws TPIException {
		return apiURL(portalName, "/cmdb/" + apiName + (ciid != null ? "/" + ciid : "")); //No I18N
	}

	/** The first CI of the type that the search finds; a CI without an ID when there is none. */
	public SDPODCI getCIDetails(SDPODInputData inputData, String apiName, String portalName) throws TPIException {
		JSONArray found = records(send(new HttpGet(withInput(ciURL(portalName, apiName, null), inputData.toJSONObject())), null));
		SDPODCI ci = new SDPODCI();
		ci.setApiName(apiName);
		if (found.length() > 0) {
			JSONObject first = found.getJSONObject(0);
			ci.setCi_id(first.has("id") ? String.valueOf(first.get("id")) : null); //No I18N
		}
		return ci;
	}

	public SDPODCI addCi(String portalName, SDPODCI ci, String apiName) throws TPIException {
		JSONObject answer = send(withForm(new HttpPost(ciURL(portalName, apiName, null)), ci.toJSONObject()), null);
		JSONObject created = answer.optJSONObject(apiName);
		ci.setCi_id(created != null && created.has("id") ? String.valueOf(created.get("id")) : ""); //No I18N
		return ci;
	}

	public void updateCi(String portalName, SDPODCI ci, String apiName, long ciid) throws TPIException {
		send(withForm(new HttpPut(ciURL(portalName, apiName, ciid)), ci.toJSONObject()), null);
	}

	public void deleteCI(String portalName, String apiName, Long ciid) throws TPIException {
		send(new HttpDelete(ciURL(portalName, apiName, ciid)), null);
	}

	public JSONArray getRelationshipTypes(String portalName, SDPODInputData inputData) throws TPIException {
		return records(send(new HttpGet(withInput(apiURL(portalName, SDPODConstants.SDPOD_RELATIONSHIPTYPES), inputData.toJSONObject())), null));
	}

	/** Relates the parent CI to the child CI by the CMDB's relationship type; returns the relationship's ID. */
	public String addRelationship(String portalName, Long parentCIID, Long childCIID, String relationshipTypeID) throws TPIException {
		JSONObject relationship = new JSONObject();
		relationship.put("parent_ci", new JSONObject().put("id", String.valueOf(parentCIID))); //No I18N
		relationship.put("child_ci", new JSONObject().put("id", String.valueOf(childCIID))); //No I18N
		relationship.put("relationship_type", new JSONObject().put("id", relationshipTypeID)); //No I18N
		JSONObject answer = send(withForm(new HttpPost(apiURL(portalName, SDPODConstants.SDPOD_RELATIONSHIP)), new JSONObject().put("ci_relationship", relationship)), null); //No I18N
		JSONObject created = answer.optJSONObject("ci_relationship"); //No I18N
		return created != null && created.has("id") ? String.valueOf(created.get("id")) : null; //No I18N
	}

	// ---- bulk import ----

	/**
	 * Uploads the zip of CI files for import; input is the import's input_data, already
	 * URL-encoded (SDPODConstants.BULK_LOAD_CI_INPUT). Returns the import job's ID.
	 */
	public String bulkLoadCI(String portalName, String encodedInput, String zipPath) throws TPIException {
		HttpPost post = new HttpPost(apiURL(portalName, SDPODConstants.UPLOADS_API) + "?input_data=" + encodedInput); //No I18N
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("filename", new File(zipPath)).build()); //No I18N
		JSONObject answer = send(post, null);
		JSONObject job = answer.optJSONObject("import"); //No I18N
		if (job == null) {
			throw new TPIException("The import was not started"); //No I18N
		}
		JSONObject jobID = job.optJSONObject("job_id"); //No I18N
		return jobID != null ? String.valueOf(jobID.get("id")) : String.valueOf(job.get("id")); //No I18N
	}

	/** The status of the import job (SCHEDULED, RUNNING, COMPLETED, ...). */
	public String pollJobId(String jobID, String portalName) throws TPIException {
		JSONObject job = send(new HttpGet(apiURL(portalName, SDPODConstants.SDPOD_IMPORTS + "/" + jobID)), null).optJSONObject("import"); //No I18N
		return job != null ? job.optString("status", null) : null; //No I18N
	}

	/** The import history page that the input asks for, as answered (import_history, list_info). */
	public JSONObject importUploadHistory(SDPODInputData inputData, String portalName) throws TPIException {
		return send(new HttpGet(withInput(apiURL(portalName, SDPODConstants.SDPOD_UPLOAD_HISTORY), inputData.toJSONObject())), null);
	}
}
