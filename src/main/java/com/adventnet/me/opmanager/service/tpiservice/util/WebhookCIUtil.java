package com.adventnet.me.opmanager.service.tpiservice.util;

import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.Webhook;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookCITriggerModel;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookProps;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.WebhookDao;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers of the custom-integration templates: trigger data from the template tables and the
 * webhook call of a template step.
 */
public class WebhookCIUtil {

	/** "Basic base64(user:password)". */
	public static String getBasicAuthAsEncodedString(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)); //No I18N
	}

	/** The trigger model from the joined template rows, keyed by table name. */
	public static WebhookCITriggerModel getTriggerDataToModel(Map<String, Map<String, Object>> tableData) {
		return new WebhookCITriggerModel(tableData);
	}

	/** Replaces each dynamic variable (entry "key") by its value (entry "value"). */
	private static String substitute(String text, Map<String, Properties> dynamicVariableProps) {
		if (text == null || dynamicVariableProps == null) {
			return text;
		}
		for (Properties variable : dynamicVariableProps.values()) {
			String key = variable != null ? variable.getProperty("key") : null; //No I18N
			String value = variable != null ? variable.getProperty("value") : null; //No I18N
			if (key != null && !key.isEmpty() && value != null) {
				text = text.replace(key, value);
			}
		}
		return text;
	}

	/**
	 * The call of webhook webhookId of a template step, with the dynamic variables of the
	 * trigger put into its URL and properties: headers, basic or OAuth authentication,
	 * form-urlencoded or form-data fields, else a raw body; query parameters of the URL are kept.
	 */
	public static WebhookParams processAndGetWebhookModelForId(String featureName, long webhookId, Map<String, Properties> dynamicVariableProps, TPIService service) throws TPIException {
		Webhook data = WebhookDao.getInstance().getWebhookData(webhookId);
		if (data == null || data.getUrl() == null) {
			throw new TPIException(featureName + " : no webhook with id " + webhookId, 8010); //No I18N
		}
		String requestBodyType = "";
		List<Header> headerList = new ArrayList<>();
		List<NameValuePair> formDataParams = new ArrayList<>();
		List<NameValuePair> urlEncodeParams = new ArrayList<>();
		List<NameValuePair> queryParams = new ArrayList<>();
		StringEntity entity = null;
		if (!data.getUserAgent().isEmpty()) {
			headerList.add(new BasicHeader("User-Agent", data.getUserAgent())); //No I18N
		}
		boolean noBody = data.getMethodType().equals("GET") || data.getMethodType().equals("HEAD"); //No I18N
		for (WebhookProps prop : data.getWebhookProps()) {
			String value = substitute(prop.getValue(), dynamicVariableProps);
			if (prop.getType().equals("header")) { //No I18N
				if (prop.getKey().equals("User-Agent") && !data.getUserAgent().isEmpty()) { //No I18N
					continue;
				}
				if (prop.getKey().equals("Content-Type") && "multipart/form-data".equalsIgnoreCase(value)) { //No I18N
					continue;
				}
				headerList.add(new BasicHeader(prop.getKey(), value));
			} else if (prop.getType().equals("authentication")) { //No I18N
				if (prop.getKey().equals("Oauth")) { //No I18N
					Map<String, Object> criteria = new HashMap<>();
					criteria.put("OAUTH_ID", Long.valueOf(value)); //No I18N
					List<Map<String, Object>> oauth = service.getDBHandler().queryRecordWithCriteria("OAuthProviderDetails", criteria, service); //No I18N
					if (oauth != null && !oauth.isEmpty() && oauth.get(0).get("ACCESS_TOKEN") != null) { //No I18N
						headerList.add(new BasicHeader("Authorization", "Bearer " + oauth.get(0).get("ACCESS_TOKEN"))); //No I18N
					}
				} else {
					headerList.add(new BasicHeader("Authorization", getBasicAuthAsEncodedString(prop.getKey(), value))); //No I18N
				}
			} else if (noBody) {
				continue;
			} else if (prop.getType().equals("form-urlencoded")) { //No I18N
				requestBodyType = prop.getType();
				urlEncodeParams.add(new BasicNameValuePair(prop.getKey(), value));
			} else if (prop.getType().equals("form-data")) { //No I18N
				requestBodyType = prop.getType();
				formDataParams.add(new BasicNameValuePair(prop.getKey(), value));
			} else {
				requestBodyType = prop.getType();
				entity = new StringEntity(value, StandardCharsets.UTF_8);
			}
		}
		String url = data.getUrl();
		int query = url.indexOf('?');
		if (query >= 0) {
			for (NameValuePair pair : URLEncodedUtils.parse(url.substring(query + 1), StandardCharsets.UTF_8)) {
				queryParams.add(new BasicNameValuePair(substitute(pair.getName(), dynamicVariableProps), substitute(pair.getValue(), dynamicVariableProps)));
			}
			url = url.substring(0, query).trim();
		}
		url = substitute(url, dynamicVariableProps);
		WebhookParams params = new WebhookParams();
		params.setUrl(url);
		params.setMethodType(data.getMethodType());
		params.setEntity(entity);
		params.setFormDataParams(formDataParams);
		params.setUrlEncodeParams(urlEncodeParams);
		params.setQueryParams(queryParams);
		params.setRequestBodyType(requestBodyType);
		params.setHeaderArray(headerList.toArray(new Header[0]));
		params.setTimeOut(data.getTimeOut() != null ? data.getTimeOut() : 0);
		TPIConstants.getDebugLogger().debugLog("CITemplate : WebhookCIUtil : " + featureName + " : webhook " + webhookId + " -> " + params.getMethodType() + " " + url); //No I18N
		return params;
	}

	/**
	 * A webhook from the template form: headers and body fields as [{key, value}] (a body field may
	 * name its "type": form-urlencoded, form-data or a raw body type), authentication as {key, value}
	 * (user and password, or "Oauth" and the OAuth profile ID); a timeout that is not a number is none.
	 */
	public static Webhook paramsToWebhookObject(Long id, String url, String methodType, String userAgent, String timeOut, JSONArray headers, JSONArray customs, JSONObject auth, TPIService service) {
		Webhook webhook = new Webhook();
		webhook.setId(id);
		webhook.setUrl(url);
		webhook.setMethodType(methodType);
		webhook.setUserAgent(userAgent != null ? userAgent : "");
		try {
			webhook.setTimeOut(timeOut != null && !timeOut.trim().isEmpty() ? Integer.valueOf(timeOut.trim()) : null);
		} catch (NumberFormatException ex) {
			TPIConstants.getDebugLogger().log("CITemplate : WebhookCIUtil : timeout not a number : " + timeOut); //No I18N
		}
		List<WebhookProps> props = new ArrayList<>();
		for (int i = 0; headers != null && i < headers.length(); i++) {
			JSONObject header = headers.getJSONObject(i);
			props.add(new WebhookProps("header", header.optString("key"), header.optString("value"))); //No I18N
		}
		for (int i = 0; customs != null && i < customs.length(); i++) {
			JSONObject custom = customs.getJSONObject(i);
			props.add(new WebhookProps(custom.optString("type", "form-urlencoded"), custom.optString("key"), custom.optString("value"))); //No I18N
		}
		if (auth != null && auth.has("key")) { //No I18N
			props.add(new WebhookProps("authentication", auth.getString("key"), String.valueOf(auth.opt("value")))); //No I18N
		}
		webhook.setWebhookProps(props);
		return webhook;
	}

	/** The webhook in the form of paramsToWebhookObject, under the names of the template form. */
	public static JSONObject webhookToJSONObject(Webhook webhook) {
		JSONObject json = new JSONObject();
		json.put("webhookId", webhook.getId()); //No I18N
		json.put("webhookurl", webhook.getUrl()); //No I18N
		json.put("webhookmethodtype", webhook.getMethodType()); //No I18N
		json.put("webhookuseragent", webhook.getUserAgent()); //No I18N
		json.put("webhooktimeout", webhook.getTimeOut() != null ? String.valueOf(webhook.getTimeOut()) : ""); //No I18N
		JSONArray headers = new JSONArray();
		JSONArray customs = new JSONArray();
		for (WebhookProps prop : webhook.getWebhookProps()) {
			JSONObject item = new JSONObject().put("key", prop.getKey()).put("value", prop.getValue()); //No I18N
			if ("header".equals(prop.getType())) { //No I18N
				headers.put(item);
			} else if ("authentication".equals(prop.getType())) { //No I18N
				json.put("webhookAuth", item); //No I18N
			} else {
				customs.put(item.put("type", prop.getType())); //No I18N
			}
		}
		json.put("webhookheaders", headers); //No I18N
		json.put("webhookcustoms", customs); //No I18N
		return json;
	}
}
