package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

/**
 * One property of a webhook (table WebHookProps): type (header, authentication,
 * form-urlencoded, form-data or a raw body type), name and value.
 */
public class WebhookProps implements TPIModelInterface {

	private Long wid;
	private Long id;
	private final String type;
	private final String key;
	private String value;

	public WebhookProps(String type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public WebhookProps(Long wid, Long id, String type, String key, String value) {
		this(type, key, value);
		this.wid = wid;
		this.id = id;
	}

	public Long getWid() {
		return wid;
	}

	public void setWid(Long wid) {
		this.wid = wid;
	}

	public Long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
