/*
 * Holds everything needed to send one webhook request as a mutable bean that is filled through
 * setters before the call is made. The body kind starts as "" and its setter turns null into "".
 * The header array starts empty, while the three parameter lists, the entity, the URL and the
 * method stay null until set.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.webhook;

import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * One outbound webhook call: URL, method, body kind ("form-urlencoded", "form-data" or raw),
 * body, headers, query parameters and timeout in seconds.
 */
public class WebhookParams implements TPIModelInterface {

	private String url;
	private String methodType;
	/**
	 * Kept non-null so the body kind can be compared with equals without a null check.
	 */
	private String requestBodyType = "";
	private HttpEntity entity;
	/**
	 * These three lists are null, not empty, until set; their setters keep the given list itself.
	 */
	private List<NameValuePair> formDataParams;
	private List<NameValuePair> urlEncodeParams;
	private List<NameValuePair> queryParams;
	/**
	 * Starts as an empty array, but setHeaderArray stores its argument as given, so null can be
	 * stored there.
	 */
	private Header[] headerArray = new Header[0];
	/**
	 * A primitive, so it reads 0 until setTimeOut is called.
	 */
	private int timeOut;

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

	public String getRequestBodyType() {
		return requestBodyType;
	}

	public void setRequestBodyType(String requestBodyType) {
		this.requestBodyType = requestBodyType != null ? requestBodyType : "";
	}

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public List<NameValuePair> getFormDataParams() {
		return formDataParams;
	}

	public void setFormDataParams(List<NameValuePair> formDataParams) {
		this.formDataParams = formDataParams;
	}

	public List<NameValuePair> getUrlEncodeParams() {
		return urlEncodeParams;
	}

	public void setUrlEncodeParams(List<NameValuePair> urlEncodeParams) {
		this.urlEncodeParams = urlEncodeParams;
	}

	public List<NameValuePair> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(List<NameValuePair> queryParams) {
		this.queryParams = queryParams;
	}

	public Header[] getHeaderArray() {
		return headerArray;
	}

	public void setHeaderArray(Header[] headerArray) {
		this.headerArray = headerArray;
	}

	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * Takes an int, so passing a null Integer, such as an unset Webhook.getTimeOut(), throws
	 * NullPointerException on unboxing.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
