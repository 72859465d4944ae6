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
		String url = substitute(data.getUrl(), dynamicVariableProps);
		int query = url.indexOf('?');
		if (query >= 0) {
			queryParams.addAll(URLEncodedUtils.parse(url.substring(query + 1), StandardCharsets.UTF_8));
			url = url.substring(0, query).trim();
		}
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
}
