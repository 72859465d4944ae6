package com.adventnet.me.opmanager.server.eventdb;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.webhook.WebhookParams;
import com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao.WebhookDao;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.adventnet.me.opmanager.service.tpiservice.util.WebhookCIUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;

/**
 * The webhook notification: calls the webhook that the profile is mapped to (NPWebHookMapping),
 * with $name in its URL, headers and body standing for the alarm's property name (and
 * $profileName for the profile's name). A call answered with other than 2xx fails the action.
 */
public class WebhookAction extends FilterAction
{
	public Alert runAction(Alert alert)
	{
		try
		{
			actionTrigger(alert, profileID);
		}
		catch (Exception e)
		{
			addErrorLog(alert, e);
		}
		return alert;
	}

	/** Calls the profile's webhook for the alarm; fails when the profile has no webhook or the call does not go through. */
	public void actionTrigger(Alert alert, String profileId) throws Exception
	{
		Long webhookId = WebhookDao.getInstance().getWebhookID(Long.valueOf(profileId));
		if (webhookId == null)
		{
			throw new Exception("Notification profile " + profileId + " has no webhook");//No I18N
		}
		Properties alertProps = alert.getProperties();
		if (profileName != null)
		{
			alertProps.setProperty("profileName", profileName);//No I18N
		}
		WebhookService service = new WebhookService();
		WebhookParams params = WebhookCIUtil.processAndGetWebhookModelForId(WebhookConstants.NOTIFICATION_PROFILE_FEATURE, webhookId.longValue(), variables(alertProps), service);
		OpManagerResponse response = service.invokeWebhook(params, service.getHttpClient());
		int code = response == null || response.getStatusLine() == null ? -1 : response.getStatusLine().getStatusCode();
		if (response == null || !(response.isSuccess() || (code >= 200 && code <= 299)))
		{
			throw new Exception("Webhook " + webhookId + " of notification profile " + profileId + " failed: " + code + (response == null ? "" : " " + response.getContent()));//No I18N
		}
	}

	/** The alarm's properties as the template variables: $name stands for the property name. */
	static Map<String, Properties> variables(Properties alertProps)
	{
		Map<String, Properties> variables = new HashMap<String, Properties>();
		for (Enumeration e = alertProps.propertyNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			Properties variable = new Properties();
			variable.setProperty("key", "$" + name);//No I18N
			variable.setProperty("value", alertProps.getProperty(name));//No I18N
			variables.put(name, variable);
		}
		return variables;
	}
}
