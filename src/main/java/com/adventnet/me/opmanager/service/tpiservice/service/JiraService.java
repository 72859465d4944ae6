package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.beans.PropertyChangeEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Jira (Service Management) server at the server URL of the integration's settings: its REST
 * API (v2), authenticated with the user name and the API token of the settings (or the password
 * when no token is saved).
 */
public class JiraService extends TPIService {

	static final int TIMEOUT_SECONDS = 60;

	public JiraService(TPIServiceFactoryModel model) {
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
		getTpilogout().log(Level.INFO, "JiraService :: settings changed {0}", evt.getPropertyName());
	}

	/** Basic authorization with the user name and the API key (else the password). */
	private static void authorize(HttpRequestBase request, TPISettings settings) {
		String secret = settings.getApikey() != null && !settings.getApikey().isEmpty() ? settings.getApikey() : settings.getPassword();
		String credentials = settings.getUserName() + ":" + (secret != null ? secret : ""); //No I18N
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))); //No I18N
	}

	/** The version that the Jira server reports (rest/api/2/serverInfo). */
	public String getServerVersion() throws TPIException {
		TPISettings settings = getTpiSettings();
		if (settings == null || settings.getServerURL() == null || settings.getServerURL().isEmpty()) {
			throw new TPIException("The Jira server is not configured"); //No I18N
		}
		String server = settings.getServerURL();
		HttpGet get = new HttpGet(trimSlash(server) + "/rest/api/2/serverInfo"); //No I18N
		authorize(get, settings);
		get.setHeader("Accept", "application/json"); //No I18N
		OpManagerResponse response;
		try {
			response = getHttpClient().execute(get, TIMEOUT_SECONDS);
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "JiraService :: GET " + get.getURI() + " failed", ex); //No I18N
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
		if (!response.isSuccess()) {
			throw new TPIException("Jira answered " + response.getStatusLine() + ": " + response.getContent()); //No I18N
		}
		String version = new JSONObject(response.getContent()).optString("version", null); //No I18N
		if (version == null || version.isEmpty()) {
			throw new TPIException("Jira reported no version: " + response.getContent()); //No I18N
		}
		return version;
	}

	/**
	 * Raises an issue (rest/api/2/issue) with the profile's Jira fields (a value written as JSON
	 * is sent as that JSON), the summary and description, and props as issue properties; returns
	 * the issue's key.
	 */
	public String createIssue(Map<String, String> fields, Map<String, String> props, String summary, String description) throws TPIException {
		TPISettings settings = getTpiSettings();
		if (settings == null || settings.getServerURL() == null || settings.getServerURL().isEmpty()) {
			throw new TPIException("The Jira server is not configured"); //No I18N
		}
		JSONObject issueFields = new JSONObject().put("summary", summary).put("description", description); //No I18N
		for (Map.Entry<String, String> field : fields.entrySet()) {
			String value = field.getValue() != null ? field.getValue().trim() : "";
			issueFields.put(field.getKey(), value.startsWith("{") ? new JSONObject(value) : value.startsWith("[") ? new JSONArray(value) : value); //No I18N
		}
		JSONArray properties = new JSONArray();
		for (Map.Entry<String, String> prop : props.entrySet()) {
			properties.put(new JSONObject().put("key", prop.getKey()).put("value", new JSONObject().put("value", prop.getValue()))); //No I18N
		}
		String server = settings.getServerURL();
		HttpPost post = new HttpPost(trimSlash(server) + "/rest/api/2/issue"); //No I18N
		authorize(post, settings);
		post.setEntity(new StringEntity(new JSONObject().put("fields", issueFields).put("properties", properties).toString(), ContentType.APPLICATION_JSON)); //No I18N
		OpManagerResponse response;
		try {
			response = getHttpClient().execute(post, TIMEOUT_SECONDS);
		} catch (Exception ex) {
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
		if (!response.isSuccess()) {
			throw new TPIException("Jira answered " + response.getStatusLine() + ": " + response.getContent()); //No I18N
		}
		return new JSONObject(response.getContent()).optString("key", null); //No I18N
	}
}
