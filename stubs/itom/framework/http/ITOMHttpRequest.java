// Stand-in for the HTTP client framework's request (itom.framework.http.ITOMHttpRequest): a URL,
// headers, query parameters and a timeout; a request given form data or a string body is sent as
// a POST, else as a GET.
package itom.framework.http;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import itom.framework.http.attr.NVPair;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class ITOMHttpRequest {
	private String url;
	private int timeout = -1;
	private final List<NVPair> headers = new ArrayList<NVPair>();
	private final List<NVPair> queryParams = new ArrayList<NVPair>();
	private List<NVPair> formData;
	private String stringBody;

	private ITOMHttpRequest() {
	}

	public static ITOMHttpRequest create() {
		return new ITOMHttpRequest();
	}

	public ITOMHttpRequest Get(String url) {
		this.url = url;
		return this;
	}

	/** Connect and read timeout in milliseconds. */
	public ITOMHttpRequest setTimeout(int millis) {
		this.timeout = millis;
		return this;
	}

	/** Adds the headers (a header of the same name is replaced). */
	public ITOMHttpRequest setHeaders(List<NVPair> list) {
		if (list != null) {
			for (NVPair pair : list) {
				removeHeader(pair.getName());
				headers.add(pair);
			}
		}
		return this;
	}

	public ITOMHttpRequest removeHeader(String name) {
		headers.removeIf(p -> p.getName().equalsIgnoreCase(name));
		return this;
	}

	public ITOMHttpRequest addQueryParams(List<NVPair> list) {
		if (list != null) {
			queryParams.addAll(list);
		}
		return this;
	}

	public ITOMHttpRequest addFormData(List<NVPair> list) {
		if (formData == null) {
			formData = new ArrayList<NVPair>();
		}
		formData.addAll(list);
		return this;
	}

	public ITOMHttpRequest setStringBody(String body) {
		this.stringBody = body;
		return this;
	}

	HttpRequestBase toHttpRequest() throws UnsupportedEncodingException {
		URI uri;
		try {
			URIBuilder builder = new URIBuilder(url);
			for (NVPair p : queryParams) {
				builder.addParameter(p.getName(), p.getValue());
			}
			uri = builder.build();
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("Bad URL " + url, e);
		}
		HttpRequestBase req;
		if (formData != null || stringBody != null) {
			HttpPost post = new HttpPost(uri);
			if (formData != null) {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				for (NVPair p : formData) {
					pairs.add(new BasicNameValuePair(p.getName(), p.getValue()));
				}
				post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
			} else {
				post.setEntity(new StringEntity(stringBody, StandardCharsets.UTF_8));
			}
			req = post;
		} else {
			req = new HttpGet(uri);
		}
		for (NVPair p : headers) {
			req.addHeader(p.getName(), p.getValue());
		}
		if (timeout > 0) {
			req.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout).setConnectionRequestTimeout(timeout).build());
		}
		return req;
	}
}
