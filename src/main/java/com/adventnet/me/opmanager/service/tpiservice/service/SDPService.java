package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;

import java.beans.PropertyChangeEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The on-premises service desk: its CMDB relationship API (v3) at the server URL of the
 * integration's settings, authenticated by the technician key in the authtoken header.
 */
public class SDPService extends TPIService {

	static final int TIMEOUT_SECONDS = 60;

	public SDPService(TPIServiceFactoryModel model) {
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
		getTpilogout().log(Level.INFO, "SDPService :: settings changed {0}", evt.getPropertyName());
	}

	private String url(String path) throws TPIException {
		if (getTpiSettings() == null || getTpiSettings().getServerURL() == null) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		String server = getTpiSettings().getServerURL();
		return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + "/api/v3/" + path; //No I18N
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private JSONObject send(HttpRequestBase request) throws TPIException {
		return send(request, getTpiSettings().getApikey());
	}

	private JSONObject send(HttpRequestBase request, String apiKey) throws TPIException {
		request.setHeader("authtoken", apiKey); //No I18N
		request.setHeader("Accept", "application/vnd.manageengine.sdp.v3+json"); //No I18N
		try {
			OpManagerResponse response = getHttpClient().execute(request, TIMEOUT_SECONDS);
			String content = response.getContent();
			getTpilogout().log(Level.FINE, "SDPService :: {0} {1} -> {2}", new Object[]{request.getMethod(), request.getURI(), response.getStatusLine()});
			return content == null || content.isEmpty() ? new JSONObject() : new JSONObject(content);
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "SDPService :: " + request.getMethod() + " " + request.getURI() + " failed", ex);
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
	}

	private static boolean isSuccess(JSONObject response) {
		Object status = response.opt("response_status"); //No I18N
		JSONObject first = status instanceof JSONArray ? ((JSONArray) status).optJSONObject(0) : (JSONObject) (status instanceof JSONObject ? status : null);
		return first != null && "success".equalsIgnoreCase(first.optString("status")); //No I18N
	}

	private static String url(String serverURL, String path) throws TPIException {
		if (serverURL == null || serverURL.isEmpty()) {
			throw new TPIException("The service desk is not configured"); //No I18N
		}
		return (serverURL.endsWith("/") ? serverURL.substring(0, serverURL.length() - 1) : serverURL) + "/api/v3/" + path; //No I18N
	}

	/** The request statuses of the service desk at serverURL: status name to its ID. */
	public Map<String, String> getStatuses(String serverURL, String apiKey) throws TPIException {
		JSONObject response = send(new HttpGet(url(serverURL, "statuses")), apiKey); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Request statuses not listed: " + response); //No I18N
		}
		Map<String, String> statuses = new HashMap<>();
		JSONArray list = response.optJSONArray("statuses"); //No I18N
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject status = list.getJSONObject(i);
			statuses.put(status.optString("name"), String.valueOf(status.opt("id"))); //No I18N
		}
		return statuses;
	}

	/** The build number that the service desk at serverURL reports (server_info). */
	public String getBuildNumber(String serverURL, String apiKey) throws TPIException {
		JSONObject response = send(new HttpGet(url(serverURL, "server_info")), apiKey); //No I18N
		JSONObject info = response.optJSONObject("server_info"); //No I18N
		if (!isSuccess(response) || info == null || !info.has("build_number")) { //No I18N
			throw new TPIException("Build number not reported: " + response); //No I18N
		}
		return String.valueOf(info.get("build_number")); //No I18N
	}

	/** The relationship types of the CMDB; input is the list_info request. */
	public JSONArray getRelationshipTypes(JSONObject input) throws TPIException {
		JSONObject response = send(new HttpGet(url("cmdb/relationship_types?input_data=" + encode(input.toString())))); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Relationship types not listed: " + response); //No I18N
		}
		return response.optJSONArray("relationship_types") != null ? response.getJSONArray("relationship_types") : new JSONArray(); //No I18N
	}

	/** The relationships of the parent CI: "childCIID_typeID" to the relationship ID. */
	public Map<String, String> getRelationships(String parentCIID) throws TPIException {
		JSONObject response = send(new HttpGet(url("cmdb/ci/" + encode(parentCIID) + "/relationships"))); //No I18N
		if (!isSuccess(response)) {
			throw new TPIException("Relationships of " + parentCIID + " not listed: " + response); //No I18N
		}
		Map<String, String> result = new HashMap<>();
		JSONArray relationships = response.optJSONArray("ci_relationships"); //No I18N
		for (int i = 0; relationships != null && i < relationships.length(); i++) {
			JSONObject rel = relationships.getJSONObject(i);
			JSONObject child = rel.optJSONObject("child_ci"); //No I18N
			JSONObject type = rel.optJSONObject("type"); //No I18N
			if (child != null && type != null) {
				result.put(child.opt("id") + "_" + type.opt("id"), String.valueOf(rel.opt("id"))); //No I18N
			}
		}
		return result;
	}

	/** Adds the relationships of input under the parent CI; returns the service desk's reply. */
	public String addRelationship(JSONObject input, String parentCIID) throws TPIException {
		HttpPost post = new HttpPost(url("cmdb/ci/" + encode(parentCIID) + "/relationships")); //No I18N
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("input_data", input.toString())); //No I18N
		post.setEntity(new UrlEncodedFormEntity(form, StandardCharsets.UTF_8));
		return send(post).toString();
	}

	/** Deletes the relationship of the parent CI; returns its ID, or null when the service desk refused. */
	public String deleteRelationship(String relationshipID, String parentCIID, String inputData) throws TPIException {
		String path = "cmdb/ci/" + encode(parentCIID) + "/relationships/" + encode(relationshipID); //No I18N
		if (inputData != null && !inputData.isEmpty()) {
			path += "?input_data=" + encode(inputData); //No I18N
		}
		return isSuccess(send(new HttpDelete(url(path)))) ? relationshipID : null;
	}
}
