// Stand-in for the HTTP client framework's client manager (itom.framework.http.ITOMHttpClientManager):
// builds, on first use, the one pooled Apache HttpClient that the server's HTTP clients share, with
// the SSL context of ITOMHttpSSLConfig when one is set.
package itom.framework.http;

import javax.net.ssl.SSLContext;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class ITOMHttpClientManager {
	private static ITOMHttpClientManager instance;
	private final CloseableHttpClient httpClient;

	private ITOMHttpClientManager() {
		HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties().setMaxConnTotal(50).setMaxConnPerRoute(10);
		SSLContext ssl = ITOMHttpSSLConfig.getInstance().getTrustManagerSSLContext();
		if (ssl != null) {
			builder.setSSLContext(ssl);
		}
		httpClient = builder.build();
	}

	public static synchronized ITOMHttpClientManager getInstance() {
		if (instance == null) {
			instance = new ITOMHttpClientManager();
		}
		return instance;
	}

	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}
}
