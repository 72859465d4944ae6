package com.adventnet.me.opmanager.service.tpiservice.service;

import com.adventnet.me.opmanager.server.util.ProxyUtil;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;

import java.beans.PropertyChangeEvent;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The ServiceNow instance at the server URL of the integration's settings: its table API,
 * authenticated with the user name and password of the settings (basic authentication),
 * through the server's proxy unless the instance's host is one of its excluded hosts.
 */
public class ServiceNowService extends TPIService {

	static final int TIMEOUT_SECONDS = 60;

	/** The server's proxy settings in use; null when no proxy is set. */
	private ProxyProps proxyProps;

	public ServiceNowService(TPIServiceFactoryModel model) {
		super(model);
	}

	@Override
	protected void construct() {
		initializeHTTPClient();
		propertyChangeConstruct(new PropertyChangeEvent(this, "proxyProps", null, ProxyUtil.getInstance().getProxyProps())); //No I18N
	}

	@Override
	protected void destroy() {
		getHttpClient().closeClient();
		if (getHttpClientWithProxy() != null) {
			getHttpClientWithProxy().closeClient();
		}
	}

	@Override
	protected void propertyChangeConstruct(PropertyChangeEvent evt) {
		getTpilogout().log(Level.INFO, "ServiceNowService :: settings changed {0}", evt.getPropertyName());
		if ("proxyProps".equals(evt.getPropertyName())) { //No I18N
			if (getHttpClientWithProxy() != null) {
				getHttpClientWithProxy().closeClient();
			}
			proxyProps = propsToProxyprops((Properties) evt.getNewValue());
			initializeHTTPClientWithProxy(proxyProps);
		}
	}

	/** Adds a record to the table; returns its sys_id, or null when the answer has none. */
	public String addRecord(String table, JSONObject record) throws TPIException {
		JSONObject result = send(new HttpPost(tableURL(table)), record);
		return result != null && result.has("sys_id") ? result.getString("sys_id") : null; //No I18N
	}

	/** Sets the fields of record on the table's record sysId. */
	public void updateRecord(String table, String sysId, JSONObject record) throws TPIException {
		send(new HttpPatch(tableURL(table) + "/" + sysId), record); //No I18N
	}

	private String tableURL(String table) throws TPIException {
		TPISettings settings = getTpiSettings();
		if (settings == null || settings.getServerURL() == null || settings.getServerURL().isEmpty()) {
			throw new TPIException("The ServiceNow instance is not configured"); //No I18N
		}
		String server = settings.getServerURL();
		return trimSlash(server) + "/api/now/table/" + table; //No I18N
	}

	/** Sends the record as JSON; returns the answer's result. */
	private JSONObject send(HttpEntityEnclosingRequestBase request, JSONObject record) throws TPIException {
		TPISettings settings = getTpiSettings();
		String credentials = settings.getUserName() + ":" + (settings.getPassword() != null ? settings.getPassword() : ""); //No I18N
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8))); //No I18N
		request.setHeader("Accept", "application/json"); //No I18N
		request.setEntity(new StringEntity(record.toString(), ContentType.APPLICATION_JSON));
		OpManagerResponse response;
		try {
			ProxyProps proxy = proxyProps;
			boolean direct = proxy == null || proxy.getExcludedHosts().stream().anyMatch(host -> host.equalsIgnoreCase(request.getURI().getHost()));
			response = (direct ? getHttpClient() : getHttpClientWithProxy()).execute(request, TIMEOUT_SECONDS);
		} catch (Exception ex) {
			getTpilogerr().log(Level.SEVERE, "ServiceNowService :: " + request.getMethod() + " " + request.getURI() + " failed", ex); //No I18N
			throw new TPIException(String.valueOf(ex.getMessage()));
		}
		if (!response.isSuccess()) {
			throw new TPIException("ServiceNow answered " + response.getStatusLine() + ": " + response.getContent()); //No I18N
		}
		return new JSONObject(response.getContent()).optJSONObject("result"); //No I18N
	}
}
