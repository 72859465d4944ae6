/*
 * Builds one HTTP request for a webhook and sends it through the given OpManagerHTTPClient,
 * returning that client's OpManagerResponse. The public entry points differ only in the body:
 * URL-encoded form fields, multipart text fields, a caller-built entity, or no body for HEAD and
 * GET. Every path first runs uri to add the query parameters. Body requests then get their class
 * from bodyRequest, and send sets the headers and executes with the timeout. A bad URL, an unknown
 * method or a failed execution is rethrown as TPIException with code INVOKE_FAILED.
 */
package com.adventnet.me.opmanager.service.tpiservice.api;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.httpclient.OpManagerHTTPClient;
import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Sends one webhook request through an integration's HTTP client.
 */
public class WebhookInvoker {

	/** Code of a webhook that could not be sent (bad URL, connection or timeout). */
	static final int INVOKE_FAILED = 7050;

	/**
	 * Query parameters are appended to those already in the URL, so a URL ending in ?a=1 with b=2
	 * added ends in ?a=1&b=2. A null list leaves the URL as given.
	 */
	private static URI uri(String url, List<NameValuePair> queryParams) throws TPIException {
		try {
			URIBuilder builder = new URIBuilder(url);
			if (queryParams != null) {
				builder.addParameters(queryParams);
			}
			return builder.build();
		} catch (Exception ex) {
			throw new TPIException("Invalid webhook URL " + url + " : " + ex.getMessage(), INVOKE_FAILED); //No I18N
		}
	}

	/** POST, PUT, PATCH, or DELETE with a body. */
	private static HttpEntityEnclosingRequestBase bodyRequest(String methodType, URI uri) throws TPIException {
		// The method name is upper-cased, so "post" and "Post" both select POST.
		switch (methodType.toUpperCase()) {
			case "POST": //No I18N
				return new HttpPost(uri);
			case "PUT": //No I18N
				return new HttpPut(uri);
			case "PATCH": //No I18N
				return new HttpPatch(uri);
			case "DELETE": //No I18N
				// HttpDelete in Apache HttpClient 4 cannot carry an entity, so an entity-enclosing
				// request that reports DELETE as its method is built instead. This lets sendBody
				// attach a body to it.
				HttpEntityEnclosingRequestBase delete = new HttpEntityEnclosingRequestBase() {
					@Override
					public String getMethod() {
						return HttpDelete.METHOD_NAME;
					}
				};
				delete.setURI(uri);
				return delete;
			// GET and HEAD are rejected here because they are sent by invokeGetWebhook and
			// invokeHeadWebhook.
			default:
				throw new TPIException("Unsupported webhook method " + methodType, INVOKE_FAILED); //No I18N
		}
	}

	private static OpManagerResponse send(OpManagerHTTPClient httpclient, HttpRequestBase request, int timeOut, Header[] headers) throws TPIException {
		// setHeaders replaces any headers already on the request, and a null array leaves them as
		// they are.
		if (headers != null) {
			request.setHeaders(headers);
		}
		try {
			// Connection and timeout errors are caught here, and only their message is carried
			// into the TPIException.
			return httpclient.execute(request, timeOut);
		} catch (Exception ex) {
			throw new TPIException("Webhook " + request.getMethod() + " " + request.getURI() + " failed : " + ex.getMessage(), INVOKE_FAILED); //No I18N
		}
	}

	private static OpManagerResponse sendBody(OpManagerHTTPClient httpclient, String url, String methodType, int timeOut, Header[] headers, HttpEntity entity, List<NameValuePair> queryParams) throws TPIException {
		HttpEntityEnclosingRequestBase request = bodyRequest(methodType, uri(url, queryParams));
		// With no entity, the request goes out without a body.
		if (entity != null) {
			request.setEntity(entity);
		}
		return send(httpclient, request, timeOut, headers);
	}

	public static OpManagerResponse invokeWebhookwithURLEncodedContent(OpManagerHTTPClient httpclient, String url, String methodType, int timeOut, Header[] headers, List<NameValuePair> urlEncodeParams, List<NameValuePair> queryParams) throws TPIException {
		// The pairs are form-encoded in UTF-8, and a null list sends no body.
		HttpEntity entity = urlEncodeParams != null ? new UrlEncodedFormEntity(urlEncodeParams, StandardCharsets.UTF_8) : null;
		return sendBody(httpclient, url, methodType, timeOut, headers, entity, queryParams);
	}

	public static OpManagerResponse invokeWebhookwithFormDataContent(OpManagerHTTPClient httpclient, String url, String methodType, int timeOut, Header[] headers, List<NameValuePair> formDataParams, List<NameValuePair> queryParams) throws TPIException {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(StandardCharsets.UTF_8);
		if (formDataParams != null) {
			// Each pair becomes one text part, and a null list still sends a multipart body that
			// has no parts.
			for (NameValuePair pair : formDataParams) {
				builder.addTextBody(pair.getName(), pair.getValue());
			}
		}
		return sendBody(httpclient, url, methodType, timeOut, headers, builder.build(), queryParams);
	}

	public static OpManagerResponse invokeWebhookwithRawContent(OpManagerHTTPClient httpclient, String url, String methodType, int timeOut, Header[] headers, HttpEntity entity, List<NameValuePair> queryParams) throws TPIException {
		return sendBody(httpclient, url, methodType, timeOut, headers, entity, queryParams);
	}

	/**
	 * HEAD and GET carry no body, so they skip bodyRequest and sendBody.
	 */
	public static OpManagerResponse invokeHeadWebhook(OpManagerHTTPClient httpclient, String url, int timeOut, Header[] headers, List<NameValuePair> queryParams) throws TPIException {
		return send(httpclient, new HttpHead(uri(url, queryParams)), timeOut, headers);
	}

	public static OpManagerResponse invokeGetWebhook(OpManagerHTTPClient httpclient, String url, int timeOut, Header[] headers, List<NameValuePair> queryParams) throws TPIException {
		return send(httpclient, new HttpGet(uri(url, queryParams)), timeOut, headers);
	}
}
