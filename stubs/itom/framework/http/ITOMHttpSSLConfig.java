// Stand-in for the HTTP client framework's SSL settings (itom.framework.http.ITOMHttpSSLConfig): the
// SSL context (its trust managers) with which the server's HTTP clients open TLS connections.
package itom.framework.http;

import javax.net.ssl.SSLContext;

public class ITOMHttpSSLConfig {
	private static final ITOMHttpSSLConfig INSTANCE = new ITOMHttpSSLConfig();
	private volatile SSLContext trustManagerSSLContext;

	private ITOMHttpSSLConfig() {
	}

	public static ITOMHttpSSLConfig getInstance() {
		return INSTANCE;
	}

	public void setTrustManagerSSLContext(SSLContext sslContext) {
		this.trustManagerSSLContext = sslContext;
	}

	public SSLContext getTrustManagerSSLContext() {
		return trustManagerSSLContext;
	}
}
