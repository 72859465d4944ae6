package com.adventnet.nba.meta;

/**
 * An alert profile of the behaviour analysis engine: how many occurrences of the problems it
 * watches raise it, and whom it tells by mail and by SMS. Its id, name, category, state and
 * field ranges are those of the engine rule it is.
 */
public class NbaAlertProfile extends com.adventnet.nba.rules.Rule
{
	private long count;
	private String emailAddress;
	private Boolean sendMail = Boolean.FALSE;
	private String sms;
	private Boolean sendSMS = Boolean.FALSE;

	public void setCount(long count)
	{
		this.count = count;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public boolean isSendMail()
	{
		return Boolean.TRUE.equals(sendMail);
	}

	public void setSendMail(Boolean sendMail)
	{
		this.sendMail = sendMail;
	}

	public String getSMS()
	{
		return sms;
	}

	public void setSMS(String sms)
	{
		this.sms = sms;
	}

	public boolean isSendSMS()
	{
		return Boolean.TRUE.equals(sendSMS);
	}

	public void setSendSMS(Boolean sendSMS)
	{
		this.sendSMS = sendSMS;
	}

	public String toString()
	{
		return "<NbaAlertProfile count=\"" + count + "\" mail=\"" + emailAddress + "\" sms=\"" + sms + "\"/>";
	}
}
