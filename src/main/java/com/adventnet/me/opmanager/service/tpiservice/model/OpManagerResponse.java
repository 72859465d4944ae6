package com.adventnet.me.opmanager.service.tpiservice.model;

import org.apache.http.StatusLine;

/**
 * The reply of an integration endpoint: status line and body text.
 */
public class OpManagerResponse implements TPIModelInterface {

	private final StatusLine statusLine;
	private final String content;

	public OpManagerResponse(StatusLine statusLine, String content) {
		this.statusLine = statusLine;
		this.content = content;
	}

	public StatusLine getStatusLine() {
		return statusLine;
	}

	public String getContent() {
		return content;
	}

	/** True for a 2xx status. */
	public boolean isSuccess() {
		return statusLine != null && statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300;
	}
}
