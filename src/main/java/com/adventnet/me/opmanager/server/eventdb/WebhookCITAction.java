package com.adventnet.me.opmanager.server.eventdb;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.adventnet.me.opmanager.server.util.TPINotificationReportHandler;
import com.adventnet.me.opmanager.service.tpiservice.constants.WebhookConstants;
import com.adventnet.me.opmanager.service.tpiservice.service.WebhookService;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.severity.SeverityInfo;

/**
 * The custom-integration notification: runs the custom-integration template mapped to the
 * profile (CITemplateVsActionProfileMapping) for the alarm; the trigger is the alarm's severity
 * name and the record it adds, updates or closes is keyed by the alarm's entity; $name in the
 * template's webhooks stands for the alarm's property name (as for WebhookAction). The outcome goes
 * to the notification-log report.
 */
public class WebhookCITAction extends FilterAction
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

	public void actionTrigger(Alert alert, String profileId) throws Exception
	{
		Properties alertProps = alert.getProperties();
		if (profileName != null)
		{
			alertProps.setProperty("profileName", profileName);//No I18N
		}
		Map<String, Properties> dynamicVariableProps = WebhookAction.variables(alertProps);
		Properties notification = new Properties();
		notification.setProperty("entity", alert.getEntity());//No I18N
		notification.setProperty("source", alert.getSource());//No I18N
		notification.setProperty("profileID", profileId);//No I18N
		notification.setProperty("ticketDescription", alert.getMessage() == null ? "" : alert.getMessage());//No I18N
		Map<String, Properties> otherProps = new HashMap<String, Properties>();
		otherProps.put("NotificationProfile", notification);//No I18N
		Map<String, Object> outcome = new WebhookService().triggerCITemplateProfile(WebhookConstants.NOTIFICATION_PROFILE_FEATURE, profileId,
				SeverityInfo.getInstance().getName(alert.getSeverity()), alert.getEntity(), dynamicVariableProps, otherProps, false);
		if (outcome.get("npReportProps") != null)
		{
			TPINotificationReportHandler.getInstance().report(Boolean.TRUE.equals(outcome.get("npTriggersuccess")), (Properties) outcome.get("npReportProps"));
		}
		if (!Boolean.TRUE.equals(outcome.get("triggerSuccess")))
		{
			throw new Exception("Custom integration of notification profile " + profileId + " failed for " + alert.getEntity());//No I18N
		}
	}
}
