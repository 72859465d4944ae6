package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/**
 * A custom integration template (table CITemplate): its name, type and description, the webhooks
 * called when a ticket is added, updated, closed and reopened, the expression that reads the
 * ticket ID from the add reply, and the days within which a closed ticket is reopened. An internal
 * template stands for a built-in integration (its settings are in TPISettings).
 */
public class CustomIntegration implements TPIModelInterface {

	private Long templateId;
	private final String templateName;
	private final String templateType;
	private final String templateDescription;
	private final long reopenDays;
	private String expression;
	private Long addwebhookId;
	private Long updateWebhookId;
	private Long closeWebhookId;
	private Long reopenWebhookId;
	private boolean internal = false;

	public CustomIntegration(String templateName, String templateType, String templateDescription, long reopenDays) {
		this(null, templateName, templateType, templateDescription, reopenDays);
	}

	public CustomIntegration(Long templateId, String templateName, String templateType, String templateDescription, long reopenDays) {
		this.templateId = templateId;
		this.templateName = templateName;
		this.templateType = templateType;
		this.templateDescription = templateDescription;
		this.reopenDays = reopenDays;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(Long templateId) {
		this.templateId = templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	public String getTemplateType() {
		return templateType;
	}

	public String getTemplateDescription() {
		return templateDescription;
	}

	public long getReopenDays() {
		return reopenDays;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public Long getAddwebhookId() {
		return addwebhookId;
	}

	public void setAddwebhookId(Long addwebhookId) {
		this.addwebhookId = addwebhookId;
	}

	public Long getUpdateWebhookId() {
		return updateWebhookId;
	}

	public void setUpdateWebhookId(Long updateWebhookId) {
		this.updateWebhookId = updateWebhookId;
	}

	public Long getCloseWebhookId() {
		return closeWebhookId;
	}

	public void setCloseWebhookId(Long closeWebhookId) {
		this.closeWebhookId = closeWebhookId;
	}

	public Long getReopenWebhookId() {
		return reopenWebhookId;
	}

	public void setReopenWebhookId(Long reopenWebhookId) {
		this.reopenWebhookId = reopenWebhookId;
	}

	public boolean isInternal() {
		return internal;
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}
}
