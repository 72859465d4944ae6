/*
 * Holds one webhook's stored settings as a mutable bean: its ID, target URL, HTTP method, user
 * agent, timeout and properties, plus the repeat-alarm flag. The user agent and the property list
 * start out empty, and their setters turn null into an empty value, so their getters do not return
 * null. The other object fields stay null until they are set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A webhook (table WebHookSettings) with its properties; recurring tells whether the alarm that
 * triggers it is a repeat.
 */
public class Webhook implements TPIModelInterface {

	private Long id;
	private String url;
	private String methodType;
	private String userAgent = "";
	/**
	 * Boxed, so it stays null until set, unlike the int timeout of WebhookParams.
	 */
	private Integer timeOut;
	private boolean recurring = false;
	private List<WebhookProps> webhookProps = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		// A null user agent is stored as "", so callers can append or compare it without a null
		// check.
		this.userAgent = userAgent != null ? userAgent : "";
	}

	public Integer getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	public boolean getRecurring() {
		return recurring;
	}

	public void setRecurring(boolean recurring) {
		this.recurring = recurring;
	}

	public List<WebhookProps> getWebhookProps() {
		return webhookProps;
	}

	public void setWebhookProps(List<WebhookProps> webhookProps) {
		// The given list itself is kept, not copied, so later changes by the caller show here;
		// null becomes a new empty list.
		this.webhookProps = webhookProps != null ? webhookProps : new ArrayList<WebhookProps>();
	}
}
