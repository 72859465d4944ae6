// Stand-in for the HTTP client framework's client (itom.framework.http.ITOMHttpClient): sends an
// ITOMHttpRequest and hands back the open response, which the caller closes.
package itom.framework.http;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;

public class ITOMHttpClient {
	private final String name;
	private final CloseableHttpClient httpClient;

	ITOMHttpClient(String name, CloseableHttpClient httpClient) {
		this.name = name;
		this.httpClient = httpClient;
	}

	public String getName() {
		return name;
	}

	public ITOMHttpResponse executeOpen(ITOMHttpRequest request) throws IOException {
		CloseableHttpResponse response = httpClient.execute(request.toHttpRequest());
		return new ITOMHttpResponse(response);
	}
}
