// Stand-in for the HTTP client framework's client builder (itom.framework.http.ITOMHttpClientBuilder):
// a named client over the shared pooled HttpClient of ITOMHttpClientManager.
package itom.framework.http;

public class ITOMHttpClientBuilder {
	private ITOMHttpClientBuilder() {
	}

	public static ITOMHttpClient getDefaultClient(String name) {
		return new ITOMHttpClient(name, ITOMHttpClientManager.getInstance().getHttpClient());
	}
}
