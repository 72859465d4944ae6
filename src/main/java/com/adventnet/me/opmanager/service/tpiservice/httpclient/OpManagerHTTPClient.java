/*
 * Builds one Apache HttpClient when the object is constructed, either direct or routed through a
 * proxy with optional basic credentials, and sends requests through it. execute applies
 * per-request timeouts, reads the whole body into an OpManagerResponse and returns it without
 * judging the status code. The same client serves every execute call until closeClient closes it.
 */
package com.adventnet.me.opmanager.service.tpiservice.httpclient;

import com.adventnet.me.opmanager.service.tpiservice.model.OpManagerResponse;
import com.adventnet.me.opmanager.service.tpiservice.model.ProxyProps;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client of an integration service, direct or through the server's proxy.
 */
public class OpManagerHTTPClient {

	private static final Logger LOGGER = Logger.getLogger(OpManagerHTTPClient.class.getName());

	private final CloseableHttpClient httpClient;
	private final HttpHost proxy;

	public OpManagerHTTPClient() {
		this(null);
	}

	public OpManagerHTTPClient(ProxyProps proxyProps) {
		// useSystemProperties makes the builder honour the JVM's standard networking and SSL
		// system properties; an explicit proxy set below takes over routing.
		HttpClientBuilder builder = HttpClients.custom().useSystemProperties();
		// A null ProxyProps or a null host means a direct connection, and proxy stays null for
		// execute.
		if (proxyProps != null && proxyProps.getHost() != null) {
			proxy = new HttpHost(proxyProps.getHost(), proxyProps.getPort());
			// Credentials are registered only for a non-empty user name; the password is passed as
			// given, even if null.
			if (proxyProps.getUserName() != null && !proxyProps.getUserName().isEmpty()) {
				CredentialsProvider credentials = new BasicCredentialsProvider();
				// AuthScope(proxy) limits the credentials to that proxy's host and port, so they
				// are not offered to target servers.
				credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(proxyProps.getUserName(), proxyProps.getPassword()));
				builder.setDefaultCredentialsProvider(credentials);
			}
			builder.setProxy(proxy);
		} else {
			proxy = null;
		}
		httpClient = builder.build();
	}

	/**
	 * Requests sent straight through this client skip the timeouts and proxy config that execute
	 * sets.
	 */
	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	/** Sends the request with timeOut seconds for connect and read, and reads the whole reply. */
	public OpManagerResponse execute(HttpRequestBase request, int timeOut) throws IOException {
		// For example, 30 seconds gives 30000 ms; zero or a negative value gives 0, which
		// HttpClient treats as no timeout.
		int millis = timeOut > 0 ? timeOut * 1000 : 0;
		RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(millis).setSocketTimeout(millis).setConnectionRequestTimeout(millis);
		if (proxy != null) {
			// Repeated in the request's own config, because that config replaces the client
			// defaults for this request.
			config.setProxy(proxy);
		}
		request.setConfig(config.build());
		// Closing the response releases the connection once the body has been read.
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			// Decodes with the charset from the reply's Content-Type, falling back to UTF-8; with
			// no entity, content is null.
			String content = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8") : null; //No I18N
			// Non-2xx replies come back as normal results for isSuccess to check; connect, read
			// and timeout failures surface as IOException.
			return new OpManagerResponse(response.getStatusLine(), content);
		}
	}

	public void closeClient() {
		try {
			httpClient.close();
		} catch (IOException ex) {
			// A failed close is logged at FINE and swallowed.
			LOGGER.log(Level.FINE, "OpManagerHTTPClient.closeClient()", ex);
		}
	}
}
