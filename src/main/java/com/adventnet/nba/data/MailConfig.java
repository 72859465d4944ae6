package com.adventnet.nba.data;

/**
 * What the engine's alert mailer sends for one alert: the base of the kinds of alert mails
 * (such as the flow module's behaviour alerts), which carry the alert's profile and details.
 */
public abstract class MailConfig
{
	protected MailConfig()
	{
	}
}
