package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.CustomIntegration;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The custom integration templates (CITemplate), their mapping to the profiles that trigger them
 * (CITemplateVsActionProfileMapping, by feature of CITemplateFeatures) and the webhooks they call.
 */
public class WebhookCIDao {

	private static final String TEMPLATE = WebhookConstants.CUSTOM_INTEGRATION_TEMPLATE_TABLE;
	private static final String MAPPING = WebhookConstants.CUSTOM_INTEGRATION_PROFILE_MAPPING_TABLE;
	private static final String FEATURES = WebhookConstants.CUSTOM_INTEGRATION_FEATURE_TABLE;

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	private static Long asLong(Object value) {
		return value == null ? null : ((Number) value).longValue();
	}

	private static Map<String, Object> templateRow(CustomIntegration ci) {
		return map("TEMPLATENAME", ci.getTemplateName(), "TEMPLATETYPE", ci.getTemplateType(), //No I18N
				"TEMPLATEDESCRIPTION", ci.getTemplateDescription(), "REOPENDAYS", ci.getReopenDays(), "EXPRESSION", ci.getExpression(), //No I18N
				"ADDWEBHOOKID", ci.getAddwebhookId(), "UPDATEWEBHOOKID", ci.getUpdateWebhookId(), //No I18N
				"CLOSEWEBHOOKID", ci.getCloseWebhookId(), "REOPENWEBHOOKID", ci.getReopenWebhookId(), "ISINTERNAL", ci.isInternal()); //No I18N
	}

	private static CustomIntegration toModel(Map<String, Object> row) {
		Object reopenDays = row.get("REOPENDAYS"); //No I18N
		CustomIntegration ci = new CustomIntegration(asLong(row.get("TEMPLATEID")), (String) row.get("TEMPLATENAME"), (String) row.get("TEMPLATETYPE"), //No I18N
				(String) row.get("TEMPLATEDESCRIPTION"), reopenDays == null ? 0 : ((Number) reopenDays).longValue()); //No I18N
		ci.setExpression((String) row.get("EXPRESSION")); //No I18N
		ci.setAddwebhookId(asLong(row.get("ADDWEBHOOKID"))); //No I18N
		ci.setUpdateWebhookId(asLong(row.get("UPDATEWEBHOOKID"))); //No I18N
		ci.setCloseWebhookId(asLong(row.get("CLOSEWEBHOOKID"))); //No I18N
		ci.setReopenWebhookId(asLong(row.get("REOPENWEBHOOKID"))); //No I18N
		ci.setInternal(Boolean.TRUE.equals(row.get("ISINTERNAL"))); //No I18N
		return ci;
	}

	/** Null when no template has the ID. */
	public static CustomIntegration getCustomIntegration(Long integrationId, TPIService service) {
		List<Map<String, Object>> rows = service.getDBHandler().queryRecordWithCriteria(TEMPLATE, map("TEMPLATEID", integrationId), service); //No I18N
		return rows == null || rows.isEmpty() ? null : toModel(rows.get(0));
	}

	/** Every template: integrationId, integrationName, integrationType, integrationDesc, reopenDays, isInternal. */
	public static JSONArray getAllCustomIntegration(TPIService service) throws TPIException {
		JSONArray all = new JSONArray();
		for (Map<String, Object> row : service.getDBHandler().queryRecord(TEMPLATE, service)) {
			CustomIntegration ci = toModel(row);
			JSONObject json = new JSONObject();
			json.put("integrationId", ci.getTemplateId()); //No I18N
			json.put("integrationName", ci.getTemplateName()); //No I18N
			json.put("integrationType", ci.getTemplateType()); //No I18N
			json.put("integrationDesc", ci.getTemplateDescription()); //No I18N
			json.put("reopenDays", ci.getReopenDays()); //No I18N
			json.put("isInternal", ci.isInternal()); //No I18N
			all.put(json);
		}
		return all;
	}

	/** Adds the template; its generated ID is set on it. False when the row could not be written. */
	public static boolean addCustomIntegration(CustomIntegration customIntegration, TPIService service) {
		Map<String, Object> added = service.getDBHandler().addAndFetchRecord(TEMPLATE, templateRow(customIntegration), service);
		if (added == null) {
			return false;
		}
		customIntegration.setTemplateId(asLong(added.get("TEMPLATEID"))); //No I18N
		return true;
	}

	/** Writes the template's fields; webhooks not given keep the ones stored. */
	public static boolean updateCustomIntegration(CustomIntegration customIntegration, TPIService service) {
		Map<String, Object> row = templateRow(customIntegration);
		row.remove("ISINTERNAL"); //No I18N
		row.values().removeIf(v -> v == null);
		service.getDBHandler().updateRecord(TEMPLATE, row, map("TEMPLATEID", customIntegration.getTemplateId()), service); //No I18N
		return true;
	}

	/** Deletes the template, its profile mappings and its webhooks. */
	public static void deleteCustomIntegration(Long integrationId, TPIService service) {
		CustomIntegration ci = getCustomIntegration(integrationId, service);
		service.getDBHandler().deleteRecord(MAPPING, map("TEMPLATEID", integrationId), service); //No I18N
		service.getDBHandler().deleteRecord(TEMPLATE, map("TEMPLATEID", integrationId), service); //No I18N
		if (ci != null) {
			for (Long webhookId : Arrays.asList(ci.getAddwebhookId(), ci.getUpdateWebhookId(), ci.getCloseWebhookId(), ci.getReopenWebhookId())) {
				if (webhookId != null && webhookId != 0) {
					deleteWebhook(webhookId, service);
				}
			}
		}
	}

	public static void updateCITReopenDaysForInternalInteg(Long integrationId, Long reopenDays, TPIService service) {
		service.getDBHandler().updateRecord(TEMPLATE, map("REOPENDAYS", reopenDays), map("TEMPLATEID", integrationId), service); //No I18N
	}

	/** Drops the custom field definitions of a built-in integration's product. */
	public static void deleteCustomFieldsTable(String productName, TPIService service) {
		service.getDBHandler().deleteRecord(WebhookConstants.CUSTOM_INTEGRATION_FIELDS_TABLE, map("PRODUCTNAME", productName), service); //No I18N
	}

	/** Deletes the webhook (WebHookSettings) and its properties (WebHookProps). */
	public static boolean deleteWebhook(Long webhookId, TPIService service) {
		try {
			service.getDBHandler().deleteRecord("WebHookProps", map("WEBHOOKID", webhookId), service); //No I18N
			service.getDBHandler().deleteRecord("WebHookSettings", map("ID", webhookId), service); //No I18N
			return true;
		} catch (Exception ex) {
			service.getTpilogerr().log(Level.WARNING, "WebhookCIDao.deleteWebhook() :: " + webhookId, ex);
			return false;
		}
	}

	/** Maps the template to the profile that triggers it for the feature; false for an unknown feature. */
	public static boolean addProfileMapping(String feature, Long templateId, Long profileId, TPIService service) {
		Long featureId = getFeatureId(feature, service);
		if (featureId == null) {
			return false;
		}
		return service.getDBHandler().addAndFetchRecord(MAPPING, map("FEATUREID", featureId, "TEMPLATEID", templateId, "TRIGGERINGPROFILEID", String.valueOf(profileId)), service) != null; //No I18N
	}

	/** Null when no feature has the name. */
	public static Long getFeatureId(String feature, TPIService service) {
		return asLong(service.getDBHandler().queryColumnRecordWithCriteria(FEATURES, map("FEATURE", feature), "FEATUREID", service)); //No I18N
	}

	/** The template of a profile mapping (CITMAPID). */
	public static Long getTemplateId(Long citMapId, TPIService service) {
		return asLong(service.getDBHandler().queryColumnRecordWithCriteria(MAPPING, map("CITMAPID", citMapId), "TEMPLATEID", service)); //No I18N
	}

	/** Whether a webhook of a custom integration authenticates with the OAuth profile. */
	public static boolean isOauthConfigured(long oauthId, TPIService service) {
		List<Map<String, Object>> rows = service.getDBHandler().queryRecordWithCriteria("WebHookProps", //No I18N
				map("TYPE", "authentication", "NAME", "Oauth", "VALUE", String.valueOf(oauthId)), service); //No I18N
		return rows != null && !rows.isEmpty();
	}
}
