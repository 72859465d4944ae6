// Stand-in for the HTTP client framework's response (itom.framework.http.ITOMHttpResponse): the
// status, headers and body of an open response; close releases its connection.
package itom.framework.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.util.EntityUtils;

public class ITOMHttpResponse {
	private final CloseableHttpResponse response;

	ITOMHttpResponse(CloseableHttpResponse response) {
		this.response = response;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	public String getHeader(String name) {
		Header h = response.getFirstHeader(name);
		return h == null ? null : h.getValue();
	}

	/** The header as a number; -1 when it is missing or not a number. */
	public int getHeaderAsInt(String name) {
		String value = getHeader(name);
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public boolean isContentAvailable() {
		return response.getEntity() != null;
	}

	/** The body stream; null when there is no body. */
	public InputStream getInputStream() throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : entity.getContent();
	}

	/** The body as text; null when there is no body. */
	public String getResponseAsString() throws IOException {
		HttpEntity entity = response.getEntity();
		return entity == null ? null : EntityUtils.toString(entity);
	}

	public void close() {
		try {
			response.close();
		} catch (IOException e) {
			// the connection is released either way
		}
	}
}
