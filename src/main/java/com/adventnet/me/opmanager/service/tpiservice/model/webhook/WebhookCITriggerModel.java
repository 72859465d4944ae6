package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * What a custom-integration template does for one trigger: the template's webhooks (0 when
 * absent), expression and reopen days (CITemplate), the enabled triggers
 * (CITemplateFeatureTriggers), the mapping (CITemplateVsActionProfileMapping) and the state of
 * the outside record (CITemplateActionDetails; times as millisecond strings, null when unset).
 */
public class WebhookCITriggerModel implements TPIModelInterface {

	private final String cit_templateName;
	private final long cit_addWebhookId;
	private final long cit_updateWebhookId;
	private final long cit_closeWebhookId;
	private final long cit_reopenWebhookId;
	private final String cit_expression;
	private final int cit_reopenDays;
	private final boolean citFTriggers_addTrigger;
	private final boolean citFTriggers_updateTrigger;
	private final boolean citFTriggers_closeTrigger;
	private final boolean citFTriggers_reopenTrigger;
	private final Long citVsProfileMap_citMapId;
	private final Long citActionData_id;
	private final String citActionData_addedtime;
	private final String citActionData_closedtime;
	private final String citActionData_responseAttribute;

	/** From the joined template rows, keyed by table name. */
	public WebhookCITriggerModel(Map<String, Map<String, Object>> tableData) {
		Map<String, Object> template = table(tableData, "CITemplate"); //No I18N
		Map<String, Object> triggers = table(tableData, "CITemplateFeatureTriggers"); //No I18N
		Map<String, Object> mapping = table(tableData, "CITemplateVsActionProfileMapping"); //No I18N
		Map<String, Object> action = table(tableData, "CITemplateActionDetails"); //No I18N
		cit_templateName = asString(template.get("TEMPLATENAME")); //No I18N
		cit_addWebhookId = asLong(template.get("ADDWEBHOOKID")); //No I18N
		cit_updateWebhookId = asLong(template.get("UPDATEWEBHOOKID")); //No I18N
		cit_closeWebhookId = asLong(template.get("CLOSEWEBHOOKID")); //No I18N
		cit_reopenWebhookId = asLong(template.get("REOPENWEBHOOKID")); //No I18N
		cit_expression = asString(template.get("EXPRESSION")); //No I18N
		cit_reopenDays = (int) asLong(template.get("REOPENDAYS")); //No I18N
		citFTriggers_addTrigger = asBoolean(triggers.get("ADDTRIGGER")); //No I18N
		citFTriggers_updateTrigger = asBoolean(triggers.get("UPDATETRIGGER")); //No I18N
		citFTriggers_closeTrigger = asBoolean(triggers.get("CLOSETRIGGER")); //No I18N
		citFTriggers_reopenTrigger = asBoolean(triggers.get("REOPENTRIGGER")); //No I18N
		citVsProfileMap_citMapId = asLongOrNull(mapping.get("CITMAPID")); //No I18N
		citActionData_id = asLongOrNull(action.get("ID")); //No I18N
		citActionData_addedtime = asString(action.get("ADDEDTIME")); //No I18N
		citActionData_closedtime = asString(action.get("CLOSEDTIME")); //No I18N
		citActionData_responseAttribute = asString(action.get("RESPONSEATTRIBUTE")); //No I18N
	}

	private static Map<String, Object> table(Map<String, Map<String, Object>> tableData, String name) {
		Map<String, Object> t = tableData != null ? tableData.get(name) : null;
		return t != null ? t : new HashMap<String, Object>();
	}

	private static long asLong(Object value) {
		return value == null ? 0L : Long.parseLong(value.toString());
	}

	private static Long asLongOrNull(Object value) {
		return value == null ? null : Long.valueOf(value.toString());
	}

	private static boolean asBoolean(Object value) {
		return value != null && (Boolean.parseBoolean(value.toString()) || "1".equals(value.toString())); //No I18N
	}

	private static String asString(Object value) {
		return value == null ? null : value.toString();
	}

	public String getCit_templateName() {
		return cit_templateName;
	}

	public long getCit_addWebhookId() {
		return cit_addWebhookId;
	}

	public long getCit_updateWebhookId() {
		return cit_updateWebhookId;
	}

	public long getCit_closeWebhookId() {
		return cit_closeWebhookId;
	}

	public long getCit_reopenWebhookId() {
		return cit_reopenWebhookId;
	}

	public String getCit_expression() {
		return cit_expression;
	}

	public int getCit_reopenDays() {
		return cit_reopenDays;
	}

	public boolean isCitFTriggers_addTrigger() {
		return citFTriggers_addTrigger;
	}

	public boolean isCitFTriggers_updateTrigger() {
		return citFTriggers_updateTrigger;
	}

	public boolean isCitFTriggers_closeTrigger() {
		return citFTriggers_closeTrigger;
	}

	public boolean isCitFTriggers_reopenTrigger() {
		return citFTriggers_reopenTrigger;
	}

	public Long getCitVsProfileMap_citMapId() {
		return citVsProfileMap_citMapId;
	}

	public Long getCitActionData_id() {
		return citActionData_id;
	}

	public String getCitActionData_addedtime() {
		return citActionData_addedtime;
	}

	public String getCitActionData_closedtime() {
		return citActionData_closedtime;
	}

	public String getCitActionData_responseAttribute() {
		return citActionData_responseAttribute;
	}
}
